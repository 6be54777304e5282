/*
 * Holds one server-list record as ServerListPacket fills it, with no behaviour beyond plain
 * getters and setters.
 */
package app.net2;

public class ServerInfo {
    private int serverId;
    private String serverName;
    private boolean open;
    /**
     * Written from the int that follows capacity in each record.
     */
    private int load;
    private int capacity;
    private String address;
    /**
     * Kept as text: ServerListPacket reads an int and converts it with String.valueOf before
     * storing it.
     */
    private String port;
    /**
     * Copied as read from the byte that follows the name in each record.
     */
    private byte type;

    public int getServerId() {
        return this.serverId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public boolean isOpen() {
        return this.open;
    }


    public String getAddress() {
        return this.address;
    }

    public String getPort() {
        return this.port;
    }

    public byte getType() {
        return this.type;
    }
}
