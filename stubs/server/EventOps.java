/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * EventOps: the replies for arena, tower, boss, dungeons, events and system (J60-J77).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class EventOps implements Ops {
    private final GameServer server;

    EventOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        return false;
    }
}
