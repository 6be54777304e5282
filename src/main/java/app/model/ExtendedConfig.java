/*
 * Extends BaseConfig with position, size, margin, flag, label, state and expiry fields and a list
 * of Channel objects. The copy constructor first lets BaseConfig copy the inherited values, then
 * copies its own fields, and finally appends the source's channels one by one to this object's own
 * list.
 */
package app.model;

import java.util.Vector;

public class ExtendedConfig extends BaseConfig {
    private byte level;
    private short offsetX;
    private short offsetY;
    private short width;
    private short height;
    private short marginLeft;
    private short marginTop;
    private int flags;
    private String label;
    private boolean visible;
    private boolean locked;
    /**
     * expiry is a long stored as given, and nothing here compares it with a clock.
     */
    private long expiry;
    private byte kind;
    private int weight;

    public ExtendedConfig() {
    }

    public ExtendedConfig(ExtendedConfig b) {
        // Java requires super(b) to come first. It copies every BaseConfig value, including the
        // shared equalizer array.
        super(b);
        setLevel(b.getLevel());
        setOffsetX(b.getOffsetX());
        setOffsetY(b.getOffsetY());
        setWidth(b.getWidth());
        setHeight(b.getHeight());
        setMarginLeft(b.getMarginLeft());
        setMarginTop(b.getMarginTop());
        setWeight(b.getWeight());
        setFlags(b.getFlags());
        setLabel(b.getLabel());
        setVisible(b.getVisible());
        setLocked(b.getLocked());
        setExpiry(b.getExpiry());
        setKind(b.getKind());
        // Walks the source's channels in order and appends each reference. The two configs
        // therefore have separate lists that point to the same Channel objects, and a change made
        // to a channel through one is seen by the other.
        Vector items = b.getChannels();
        for (int i = 0; i < items.size(); i++) {
            addChannel((Channel) items.elementAt(i));
        }
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Created by the field initializer. That initializer runs after super(b) returns and before
     * the rest of the copy constructor, so the list already exists when the loop calls addChannel.
     */
    private Vector channels = new Vector(); // Vector<Channel>

    /**
     * Appends without checking for null or duplicates. getChannels returns this same list.
     */
    public void addChannel(Channel item) {
        channels.addElement(item);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOffsetX(short offsetX) {
        this.offsetX = offsetX;
    }

    public short getOffsetX() {
        return offsetX;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOffsetY(short offsetY) {
        this.offsetY = offsetY;
    }

    public short getOffsetY() {
        return offsetY;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public short getWidth() {
        return width;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public short getHeight() {
        return height;
    }

    public void setMarginLeft(short marginLeft) {
        this.marginLeft = marginLeft;
    }

    public short getMarginLeft() {
        return marginLeft;
    }

    public void setMarginTop(short marginTop) {
        this.marginTop = marginTop;
    }

    public short getMarginTop() {
        return marginTop;
    }

    public int getWeight() {
        return weight;
    }

    public int getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getLocked() {
        return locked;
    }

    public long getExpiry() {
        return expiry;
    }

    public Vector getChannels() {
        return channels;
    }

    public byte getKind() {
        return kind;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
