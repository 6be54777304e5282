/*
 * Describes a program by rank, description, length, frame count and an array of StreamInfo
 * entries. It also owns one BaseStats object, created when the ProgramInfo is built.
 */
package app.model;

import game.stats.BaseStats;

public class ProgramInfo {
    private short rank;

    public short getRank() {
        return this.rank;
    }

    private String description;
    private int length;
    private int frameCount;
    private StreamInfo[] streams;

    public void setLength(int length) {
        this.length = length;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setRank(short rank) {
        this.rank = rank;
    }


    /**
     * Stores the array reference. streams is null until this is called.
     */
    public void setStreams(StreamInfo[] streams) {
        this.streams = streams;
    }

    public int getLength() {
        return length;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    private BaseStats device;

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Creates a new BaseStats for each instance, and no method replaces it. As a result getDevice
     * never returns null, and two ProgramInfo objects never share one.
     */
    public ProgramInfo() {
        this.device = new BaseStats();
    }

    public BaseStats getDevice() {
        return this.device;
    }

    public StreamInfo[] getStreams() {
        return streams;
    }
}
