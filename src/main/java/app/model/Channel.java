/*
 * Stores the attributes of one channel, from its name and number to size, dimensions, offset,
 * limit and several ranking bytes. A copy constructor duplicates every field into a new instance.
 * The setters assign without checks, and no field is computed from another.
 */
package app.model;

public class Channel {
    private short number;
    private String name;
    /**
     * type, status, quality, mode, level, rank and priority are bytes, so each holds -128 to 127.
     */
    private byte type;
    private int size;
    private int count;
    private byte status;
    private byte quality;
    /**
     * width, height and depth are shorts, so a caller must narrow any int above 32767 before
     * setting them.
     */
    private short width;
    private short height;
    private short depth;
    /**
     * Defaults to the empty string, while name stays null until setName is called.
     */
    private String summary = "";
    private boolean enabled;
    /**
     * offset and limit are stored independently. Nothing here checks that offset lies within
     * limit.
     */
    private short offset;
    private short limit;
    private byte mode;
    private byte level;
    private byte rank;
    private byte priority;

    public Channel() {
    }

    /**
     * Reads each value through the source's getters and writes the fields directly, so all
     * eighteen fields are copied. Strings are shared references, and because Java strings are
     * immutable, neither object can change the other's text through them. A null argument throws
     * NullPointerException on the first getter call.
     */
    public Channel(Channel ch) {
        number = ch.getNumber();
        name = ch.getName();
        type = ch.getType();
        size = ch.getSize();
        count = ch.getCount();
        status = ch.getStatus();
        quality = ch.getQuality();
        width = ch.getWidth();
        height = ch.getHeight();
        depth = ch.getDepth();
        summary = ch.getSummary();
        enabled = ch.getEnabled();
        offset = ch.getOffset();
        limit = ch.getLimit();
        mode = ch.getMode();
        level = ch.getLevel();
        rank = ch.getRank();
        priority = ch.getPriority();
    }

    public short getNumber() {
        return number;
    }


    public void setType(byte type) {
        this.type = type;
    }


    public void setSize(int size) {
        this.size = size;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(short number) {
        this.number = number;
    }


    public String getName() {
        return name;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWidth(short width) {
        this.width = width;
    }


    public void setCount(int count) {
        this.count = count;
    }


    public void setQuality(byte quality) {
        this.quality = quality;
    }


    public void setHeight(short height) {
        this.height = height;
    }


    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setDepth(short depth) {
        this.depth = depth;
    }


    public void setMode(byte mode) {
        this.mode = mode;
    }


    public void setOffset(short offset) {
        this.offset = offset;
    }


    public void setLevel(byte level) {
        this.level = level;
    }


    public void setLimit(short limit) {
        this.limit = limit;
    }


    public void setRank(byte rank) {
        this.rank = rank;
    }


    public byte getType() {
        return type;
    }


    public int getSize() {
        return size;
    }


    public int getCount() {
        return count;
    }


    public byte getStatus() {
        return status;
    }


    public void setStatus(byte status) {
        this.status = status;
    }


    public byte getQuality() {
        return quality;
    }


    public short getWidth() {
        return width;
    }


    public short getHeight() {
        return height;
    }


    public short getDepth() {
        return depth;
    }


    public String getSummary() {
        return summary;
    }


    public boolean getEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public short getOffset() {
        return offset;
    }

    public short getLimit() {
        return limit;
    }


    public byte getMode() {
        return mode;
    }


    public byte getLevel() {
        return level;
    }


    public byte getRank() {
        return rank;
    }


    public byte getPriority() {
        return priority;
    }

}
