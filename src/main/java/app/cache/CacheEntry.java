/*
 * Collects a named payload that arrives as numbered chunks in any order, then joins them once
 * every slot is filled. The slot array has a fixed size set at construction. setChunk fills one
 * slot, and countChunks counts the non-null slots for isComplete and getProgress. assemble
 * concatenates the slots and then clears them.
 */
package app.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CacheEntry {
    private String name;
    private byte[][] chunks;
    private final byte flags = 8;
    private final short chunkSize = 1024;


    public CacheEntry(String name, int numChunks) {
        this.name = name;
        this.chunks = new byte[numChunks][];
    }

    private synchronized int countChunks() {
        int count = 0;
        for (int i = 0; i < this.chunks.length; ++i) {
            if (this.chunks[i] != null) {
                ++count;
            }
        }

        return count;
    }

    public String getName() {
        return this.name;
    }

    protected synchronized void setChunk(int index, byte[] data) {
        this.chunks[index] = data;
    }

    public boolean isComplete() {
        return this.countChunks() == this.chunks.length;
    }

    /**
     * Gives the filled share as a whole percentage, rounded down: 2 of 3 chunks gives 200 / 3 =
     * 66.
     */
    public int getProgress() {
        return this.countChunks() * 100 / this.chunks.length;
    }

    /**
     * Returns null until every slot is filled. A successful call nulls each slot, so later calls
     * return null and progress falls back to zero.
     */
    public synchronized byte[] assemble() throws IOException {
        byte[] result = null;
        if (this.isComplete()) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            for (int i = 0; i < this.chunks.length; ++i) {
                stream.write(this.chunks[i]);
                this.chunks[i] = null;
            }

            result = stream.toByteArray();
        }
        return result;
    }

}
