/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * FieldOps: the replies for field, NPCs, quests and battle (J13-J26).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class FieldOps implements Ops {
    private final GameServer server;

    FieldOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        return false;
    }
}
