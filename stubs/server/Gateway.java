/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * Gateway: the update and server-list connection (app.net2.ConnectionManager,
 * app.game.ResourceUpdateScreen, app.game.ModuleScreen, app.ui.login.ServerListScreen).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

final class Gateway implements Runnable {
    /** Chunk size of a file download (app.cache.CacheEntry works in 1024-byte chunks). */
    private static final int CHUNK = 1024;

    private final int port;
    private final String gameHost;
    private final int gamePort;
    private final String serverName;
    private final File resources;
    private final GameServer game;

    Gateway(int port, String gameHost, int gamePort, String serverName, File resources, GameServer game) {
        this.port = port;
        this.gameHost = gameHost;
        this.gamePort = gamePort;
        this.serverName = serverName;
        this.resources = resources;
        this.game = game;
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("gateway on " + server.getLocalSocketAddress());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "gateway-link").start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            Wire.Link link = new Wire.Link(socket, "gateway");
            // Flag 0: authorized (ConnectionManager.FlagPacketHandler). The client sends nothing first.
            Wire.Out hello = new Wire.Out(0);
            hello.writeByte(0);
            link.send(hello);
            while (true) {
                Wire.Frame frame = link.read();
                switch (frame.op) {
                    case 14 -> link.send(version(frame));
                    case 12 -> link.send(resourceList());
                    case 13 -> sendFile(link, frame.in.readUTF());
                    case 11 -> link.send(serverList(frame));
                    default -> System.out.println("gateway: op " + frame.op + " ignored");
                }
            }
        } catch (IOException e) {
            System.out.println("gateway: link closed (" + e + ")");
        }
    }

    /** Version check: no newer client, so no update is forced (VersionInfoHandler). */
    private Wire.Out version(Wire.Frame frame) throws IOException {
        frame.in.readShort(); // channel id
        Wire.Out out = new Wire.Out(14);
        out.writeInt(0);
        out.writeUTF("");
        out.writeUTF("");
        out.writeBoolean(false);
        out.writeBoolean(false);
        return out;
    }

    /** The files offered for update, each with its version (AnnouncementPacket). */
    private Wire.Out resourceList() throws IOException {
        File[] files = servedFiles();
        int newest = 0;
        for (File file : files) {
            newest = Math.max(newest, versionOf(file));
        }
        Wire.Out out = new Wire.Out(12);
        out.writeUTF(String.valueOf(newest));
        out.writeShort(files.length);
        for (File file : files) {
            out.writeUTF(file.getName());
            out.writeInt(versionOf(file));
        }
        return out;
    }

    /** One file as op 8 chunks: name, chunk count, chunk index, u16 length and bytes (CacheRegistry). */
    private void sendFile(Wire.Link link, String name) throws IOException {
        File file = Arrays.stream(servedFiles()).filter(f -> f.getName().equals(name)).findFirst().orElse(null);
        if (file == null) {
            System.out.println("gateway: no resource file " + name);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int count = (data.length + CHUNK - 1) / CHUNK;
        for (int i = 0; i < count; i++) {
            int from = i * CHUNK;
            int length = Math.min(CHUNK, data.length - from);
            Wire.Out out = new Wire.Out(8);
            out.writeUTF(name);
            out.writeInt(count);
            out.writeInt(i);
            out.writeShort(length);
            out.write(data, from, length);
            link.send(out);
        }
    }

    /** One open test server on this machine (ServerListPacket); its load is who is online now. */
    private Wire.Out serverList(Wire.Frame frame) throws IOException {
        frame.in.readShort(); // channel id
        int online = game.online();
        Wire.Out out = new Wire.Out(11);
        out.writeByte(1);
        out.writeInt(1);
        out.writeBoolean(true);
        out.writeUTF(serverName);
        out.writeByte(2); // type 2: test server
        out.writeUTF(gameHost);
        out.writeInt(gamePort);
        out.writeInt(online);
        out.writeInt(online);
        out.writeUTF("");
        out.writeUTF(""); // notice
        out.writeShort(1);
        out.writeUTF(serverName);
        return out;
    }

    /** Non-empty plain files of the resources folder; an empty file could never count as loaded. */
    private File[] servedFiles() {
        File[] files = resources == null ? null : resources.listFiles(f -> f.isFile() && f.length() > 0);
        return files == null ? new File[0] : files;
    }

    private static int versionOf(File file) {
        return (int) (file.lastModified() / 1000);
    }
}
