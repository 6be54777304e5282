/*
 * Describes one stream of the kind ProgramInfo keeps in its array: frame count, bitrate, mode and
 * flag bytes, codec name, rotation and size, each set and read without checks.
 */
package app.model;

public class StreamInfo {

    public int getFrameCount() {
        return frameCount;
    }


    public void setMode(byte mode) {
        this.mode = mode;
    }


    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }


    public void setCodec(String codec) {
        this.codec = codec;
    }


    public int getBitrate() {
        return bitrate;
    }


    public void setFlags(byte flags) {
        this.flags = flags;
    }


    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public byte getMode() {
        return mode;
    }


    /**
     * rotation is stored as any int value. It is not reduced to a range such as 0 to 359.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int size) {
        this.size = size;
    }


    public String getCodec() {
        return codec;
    }


    public byte getFlags() {
        return flags;
    }


    public int getRotation() {
        return rotation;
    }


    public int getSize() {
        return size;
    }


    /**
     * The fields come after the methods, which Java allows. codec is null until setCodec is
     * called, and the numbers start at 0.
     */
    private int frameCount;
    private int bitrate;
    private byte mode;
    private String codec;
    private byte flags;
    private int rotation;
    private int size;


}
