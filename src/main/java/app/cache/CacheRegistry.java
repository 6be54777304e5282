/*
 * Parses one chunk message and files it in a static map of entries keyed by name, creating the
 * entry on the first chunk for that name. The constructor replaces the map, so it must run before
 * read is used.
 */
package app.cache;

import io.data.ExtendedDataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class CacheRegistry {
    private static Hashtable entries = null;

    public CacheRegistry() {
        entries = new Hashtable();
    }

    public synchronized static CacheEntry read(InputStream stream) throws IOException {
        ExtendedDataInput reader = new ExtendedDataInput(stream);
        String name = reader.readUTF();
        int chunkCount = reader.readInt();
        int chunkIndex = reader.readInt();
        if (chunkCount <= 0 || chunkIndex < 0 || chunkIndex >= chunkCount) {
            throw new IOException("Invalid chunk " + chunkIndex + " of " + chunkCount + " for " + name);
        }
        CacheEntry entry = (CacheEntry) entries.get(name);
        if (entry == null) {
            entry = new CacheEntry(name, chunkCount);
            entries.put(name, entry);
        }

        // An existing entry keeps the chunk count it was created with. The check above only tests
        // against the packet's own count, so index 5 sent to an entry made with 4 chunks surfaces
        // as the IOException below.
        byte[] data = reader.readShortByteArray();
        try {
            entry.setChunk(chunkIndex, data);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Invalid chunk " + chunkIndex + " for " + name);
        }
        return entry;
    }
}
