/*
 * Describes one entry of the kind Category collects: an index, kind and mode bytes, a length and a
 * selection flag, each set and read directly.
 */
package app.model;

public class Episode {
    private short index;
    private byte kind;
    private byte mode;
    private short length;
    /**
     * selected starts false. index and length are shorts, so their range is -32768 to 32767.
     */
    private boolean selected;

    public short getIndex() {
        return index;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setIndex(short index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte getMode() {
        return mode;
    }


    public void setMode(byte mode) {
        this.mode = mode;
    }


    public void setLength(short length) {
        this.length = length;
    }


    public short getLength() {
        return length;
    }

    public boolean getSelected() {
        return selected;
    }

}
