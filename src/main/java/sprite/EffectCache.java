/*
 * Loads weapon effect frames from per-file image sheets and caches them by name. It also sends
 * pixel, offset and palette requests to static FrameTable readers chosen by a type code from 1 to
 * 6. clear drops both Hashtables.
 */
package sprite;

import app.FrameCache;
import app.game4.GameMain;
import java.io.InputStream;
import java.util.Hashtable;
import javax.graphics.Image;

public class EffectCache {

    private static final byte TYPE_CLAW = 1;
    private static final byte TYPE_STAB = 2;
    private static final byte TYPE_SHOOT = 3;
    private static final byte TYPE_SPIN = 4;
    private static final byte TYPE_JUMP = 5;
    private static final byte TYPE_ROLL = 6;

    private Hashtable imageFiles;
    public Hashtable cache;
    private final String weaponType = "weaponlight";

    public EffectCache() {
        imageFiles = new Hashtable();
        cache = new Hashtable();
    }

    public Image getFrame(int weapon, int frame, int action)
    {

        FrameCache ic = null;

        // The key joins weapon and the low byte of frame as text. For example, weapon 3 with frame
        // 0x205 gives key "35", loads 35.img, and then takes frame 2 from the image named after
        // action.
        if (!imageFiles.containsKey(weapon + "" + (frame & 0xff)))
        {
            try {
                InputStream is = GameMain.openFileStream(weapon + "" + (frame & 0xff) + ".img");
                ic = new FrameCache(is);
                imageFiles.put(weapon + "" + (frame & 0xff), ic);
            } catch (Exception ex) {
                // On failure ic stays null and nothing is cached, so a later call tries the file
                // again.
                ex.printStackTrace();
            }
        }
        else
        {
            ic = (FrameCache) imageFiles.get(weapon + "" + (frame & 0xff));

        }

        // the low byte of frame selects the file, the bits above it the frame inside it
        return ic.getFrame(action + ".png", frame >>> 8);
    }

    public void clear() {
        imageFiles.clear();
        cache.clear();
    }

    /**
     * Any type outside 1 to 6 matches no case and returns null.
     */
    public byte[] getPixels(int type, int i, int j, int k) {
        byte[] pixels = null;

        switch (type) {
            case TYPE_CLAW:
                pixels = FrameTable.readType1(i, j, k);
                break;
            case TYPE_STAB:
                pixels = FrameTable.readType2(i, j, k);
                break;
            case TYPE_SHOOT:
                pixels = FrameTable.readType3(i, j, k);
                break;
            case TYPE_SPIN:
                pixels = FrameTable.readType4(i, j, k);
                break;
            case TYPE_JUMP:
                pixels = FrameTable.readType5(i, j, k);
                break;
            case TYPE_ROLL:
                pixels = FrameTable.readType6(i, j, k);
                break;
        }

        return pixels;
    }

    public int[] getOffsets(int type) {
        return FrameTable.loadOffsets(type);
    }

    public byte[][] getPalettes(int type) {
        return FrameTable.loadPalettes(type);
    }
}
