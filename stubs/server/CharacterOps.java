/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * CharacterOps: the replies for character, items, forge and mercenaries (J27-J43).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class CharacterOps implements Ops {
    private final GameServer server;

    CharacterOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        return false;
    }
}
