/*
 * Loads every table from one file into a single static Hashtable on the first lookup, then serves
 * them by string key. Tag-0 records are stored under "k"+kind and "o"+kind, part meta under
 * "type-slot-start-style", and templates under "g"+type-slot-start. The public readers build the
 * same keys, so a key format changed in load must also change in the matching getter. A missing
 * entry returns null. The file is never read again, so a failed load leaves those lookups null for
 * the rest of the run.
 */
package sprite;

import app.game4.GameMain;
import io.data.ExtendedDataInput;

import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Frame tables of the layered character sprites (AnimatedSprite, SpriteFrame): per action kind the
 * packed frame list and each frame's draw offset, per part type (1 body .. 6 headwear) the frame
 * meta of a slot value at a start frame and render style, and the step templates of the animated
 * parts 3, 5 and 6. They are read once from the downloaded file frame_table.dat, a run of records
 * until the end of the file, each opened by a tag byte:
 * 0: byte kind, int array frames (short count, ints), byte arrays offsets (one {dx, dy} a frame);
 * 1..6: byte slot, byte start frame, byte render style, short-length byte array meta;
 * 13, 15, 16 (10 + part type): byte slot, byte start frame, byte arrays template rows.
 */
public class FrameTable {
    private static final String FILE = "frame_table.dat";
    /**
     * Null until the first get. It is created before load runs, so load's puts have somewhere to
     * go.
     */
    private static Hashtable tables;

    private static Object get(String key) {
        if (tables == null) {
            tables = new Hashtable();
            load();
        }
        return tables.get(key);
    }

    /**
     * On a read error the records already read are kept and the rest are skipped.
     */
    private static void load() {
        try {
            InputStream in = GameMain.openFileStream(FILE);
            ExtendedDataInput dis = new ExtendedDataInput(in);
            try {
                while (true) {
                    // readByte is signed, and every tag other than 0..6 goes to the last branch.
                    // Example: tag 15 with slot 200 and start 2 is stored as "g5-200-2".
                    int tag = dis.readByte();
                    if (tag == 0) {
                        int kind = dis.readByte();
                        tables.put("k" + kind, dis.readIntArray());
                        tables.put("o" + kind, dis.readByteArrays());
                    } else if (tag >= 1 && tag <= 6) {
                        // Masked to 0..255 so slot bytes above 127 stay positive. start and style
                        // are not masked and keep their signed values.
                        int slot = dis.readByte() & 0xff;
                        int start = dis.readByte();
                        int style = dis.readByte();
                        // Example: tag 2, slot 7, start 0 and style 1 are stored as "2-7-0-1", the
                        // same key readType2(7, 0, 1) builds.
                        tables.put(tag + "-" + slot + "-" + start + "-" + style, dis.readShortByteArray());
                    } else {
                        int slot = dis.readByte() & 0xff;
                        int start = dis.readByte();
                        tables.put("g" + (tag - 10) + "-" + slot + "-" + start, dis.readByteArrays());
                    }
                }
            } catch (EOFException end) {
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readType(int type, int slot, int startFrame, int renderStyle) {
        // Returns null when the file held no record for that combination.
        return (byte[]) get(type + "-" + slot + "-" + startFrame + "-" + renderStyle);
    }

    public static byte[] readType1(int slot, int startFrame, int renderStyle) {
        return readType(1, slot, startFrame, renderStyle);
    }

    public static byte[] readType2(int slot, int startFrame, int renderStyle) {
        return readType(2, slot, startFrame, renderStyle);
    }

    public static byte[] readType3(int slot, int startFrame, int renderStyle) {
        return readType(3, slot, startFrame, renderStyle);
    }

    public static byte[] readType4(int slot, int startFrame, int renderStyle) {
        return readType(4, slot, startFrame, renderStyle);
    }

    public static byte[] readType5(int slot, int startFrame, int renderStyle) {
        return readType(5, slot, startFrame, renderStyle);
    }

    public static byte[] readType6(int slot, int startFrame, int renderStyle) {
        return readType(6, slot, startFrame, renderStyle);
    }

    /**
     * Packed frames of an action kind: draw flags in bits 0-3, render style 4-7, start frame 8-11,
     * layout 12-15 and border 16-19.
     */
    public static int[] loadOffsets(int kind) {
        // Example: the packed value 0x12345 gives draw flags 5, render style 4, start frame 3,
        // layout 2 and border 1.
        return (int[]) get("k" + kind);
    }

    public static byte[][] loadPalettes(int kind) {
        // Parallel to loadOffsets: the i-th {dx, dy} pair belongs to the i-th packed frame of the
        // same kind.
        return (byte[][]) get("o" + kind);
    }

    private static byte[][] getGroup(int type, int slot, int startFrame) {
        // type here is the part type, which is the record tag minus 10.
        return (byte[][]) get("g" + type + "-" + slot + "-" + startFrame);
    }

    public static byte[][] getGroupThree(int slot, int startFrame) {
        return getGroup(3, slot, startFrame);
    }

    public static byte[][] getGroupFive(int slot, int startFrame) {
        return getGroup(5, slot, startFrame);
    }

    public static byte[][] getGroupSix(int slot, int startFrame) {
        return getGroup(6, slot, startFrame);
    }
}
