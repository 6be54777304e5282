/*
 * Handles message type 11, which carries the list of game servers. Each call empties servers, then
 * reads a byte count of records. Each record becomes a ServerInfo that is added both to servers
 * and to Fonts.tableCache, keyed by server name, so a repeated name replaces the earlier entry. A
 * notice string and a short-counted list of names follow, and the names are joined with '$' into
 * serverNames. loaded is set only after the whole message parsed.
 */
package app.net2;

import android.util.Log;
import app.battle6.Fonts;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import net.prinono.MessageHandler;

/**
 * Server list message handler implementation
 */
public class ServerListPacket implements MessageHandler {
    private String notice;
    private boolean loaded;
    private Vector servers;
    private int lastServerId;
    private String serverAddress;
    private String serverNames;

    public ServerListPacket() {
        this.servers = new Vector();
    }

    @Override
    public String prepare() {
        return String.valueOf(11);
    }

    @Override
    public void handle(ByteArrayInputStream stream) {
        // Cleared before parsing, so a message that throws midway leaves a partial list while
        // loaded stays as it was.
        this.servers.removeAllElements();

        try {
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            byte serverCount = reader.readByte();

            ServerInfo info;
            int serverId;
            boolean open;
            String serverName;
            byte type;
            String address;
            int port;
            int capacity;
            // Each record, in wire order: int id, boolean open, name, byte type, address, int
            // port, int capacity, an int stored as the load, and a trailing string.
            for (int i = 0; i < serverCount; ++i) {
                serverId = reader.readInt();
                open = reader.readBoolean();
                serverName = reader.readUTF();
                type = reader.readByte();
                address = reader.readUTF();
                port = reader.readInt();
                capacity = reader.readInt();
                this.lastServerId = reader.readInt();
                // Overwritten by every record, so after the loop it holds the last record's value.
                this.serverAddress = reader.readUTF();
                info = new ServerInfo();
                info.setServerId(serverId);
                info.setServerName(serverName);
                info.setType(type);
                info.setCapacity(capacity);
                info.setOpen(open);
                info.setLoad(this.lastServerId);
                info.setAddress(address);
                info.setPort(String.valueOf(port));
                this.servers.addElement(info);

                Fonts.tableCache.put(info.getServerName(), info);

                Log.i("moveber", info.getServerName() + "  " + info.getAddress() + ":" + info.getPort());
            }

            this.notice = reader.readUTF();
            StringBuffer names = new StringBuffer();

            short nameCount = reader.readShort();
            for (int i = 0; i < nameCount; ++i) {
                names.append(reader.readUTF());
                // No separator follows the last name: "A", "B", "C" give "A$B$C", and a count of
                // zero gives an empty string.
                if (i < nameCount - 1) {
                    names.append('$');
                }
            }

            this.serverNames = names.toString();
            reader.close();
            this.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Vector getServers() {
        return this.servers;
    }

    public String getNotice() {
        return this.notice;
    }

    public String getServerNames() {
        return this.serverNames;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
