/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build. State lives in memory for the run.
 *
 * Settings (system properties):
 *   gateway.port  gateway port, 14999 by default (the client's channel 0 address)
 *   game.port     game server port, 15000 by default
 *   game.host     host the server list names for the game server, 127.0.0.1 by default
 *   server.name   name of the one server in the list, "Local" by default
 *   resources     folder whose files the gateway offers as resource updates; by default
 *                 stubs/server/data (from the project root), the client's plain working data set
 *   shutdown.notice true: after its two rumours, each login is sent the shutdown notice with its
 *                 sixty-second countdown (EventOps.poll); off by default
 */
package server;

import java.io.File;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        int gatewayPort = Integer.getInteger("gateway.port", 14999);
        int gamePort = Integer.getInteger("game.port", 15000);
        String gameHost = System.getProperty("game.host", "127.0.0.1");
        String serverName = System.getProperty("server.name", "Local");
        String resources = System.getProperty("resources", "stubs/server/data");

        GameServer game = new GameServer(gamePort);
        Gateway gateway = new Gateway(gatewayPort, gameHost, gamePort, serverName, new File(resources), game);
        new Thread(game, "game").start();
        new Thread(gateway, "gateway").start();
    }
}
