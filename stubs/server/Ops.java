/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * Ops: one group of the game server's replies, kept in a file of its own and handed its ops by
 * GameServer's dispatch.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

interface Ops {
    /** Answers one request of a session; false when the op is not this group's. */
    boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException;

    /** Told once the session's role has been sent its map (27), for what the server pushes then. */
    default void entered(GameServer.Session session) throws IOException {
    }

    /**
     * Told once the role's own position has been sent (23, which the field scene asks for when it
     * is built and after each map change), for what stands on the map.
     */
    default void placed(GameServer.Session session) throws IOException {
    }

    /**
     * Told once the field's HUD has been built (234, which the field scene asks for right after it),
     * for what its chat shows.
     */
    default void built(GameServer.Session session) throws IOException {
    }

    /** Told after each tile step of the session's role (25), for what a walk brings about. */
    default void stepped(GameServer.Session session) throws IOException {
    }
}
