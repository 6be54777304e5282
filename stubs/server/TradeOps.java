/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * TradeOps: the replies for shops, payment, trade and social (J44-J59).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class TradeOps implements Ops {
    private final GameServer server;

    TradeOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        return false;
    }
}
