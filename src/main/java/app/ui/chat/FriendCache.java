package app.ui.chat;

import app.stats.FileStorage;
import io.data.ExtendedDataInput;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/**
 * Holds the stored friend names, keyed and valued by the name itself, so a duplicate name in
 * storage collapses to one entry.
 */
public class FriendCache {
    private static Hashtable entries;

    /**
     * Loads the stored names once: a short count followed by that many UTF strings.
     */
    public static void load() {
        // Reads storage only on the first call after start or after clear(); later calls keep the
        // table in memory.
        if (entries == null) {
            entries = new Hashtable();
            if (FileStorage.exists("FRIENDSPING_RMS")) {
                try {
                    byte[] data = FileStorage.readBytes
                            ("FRIENDSPING_RMS", null, 1);
                    ByteArrayInputStream bibais = new ByteArrayInputStream
                            (data);
                    ExtendedDataInput idis = new ExtendedDataInput
                            (bibais);
                    short s = idis.readShort();

                    for (int i = 0; i < s; ++i) {
                        String name = idis.readUTF();

                        entries.put(name, name);
                    }

                    bibais.close();
                    idis.close();
                } catch (Exception e) {
                    // A read or parse failure keeps whatever names were read before it, and the
                    // table stays non-null, so load() will not retry.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored name, or null when it is not stored or nothing has been loaded.
     */
    public String lookup(String name) {
        return entries == null ? null : (String) entries.get(name);
    }

    public static void clear() {
        if (entries != null) {
            entries.clear();
            // Nulling the table lets the next load() read storage again.
            entries = null;
        }
    }
}
