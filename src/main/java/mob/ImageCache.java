/*
 * Keeps one FrameCache per file path in a Hashtable, so repeated loads of a sheet share one
 * instance. A failed load prints its trace and returns null without caching anything, so the next
 * call tries again.
 */
package mob;

import app.FrameCache;
import java.io.IOException;
import java.util.Hashtable;

public class ImageCache {
    private Hashtable images;

    public ImageCache() {
        images = new Hashtable();
    }

    public FrameCache loadImage(String file) {
        FrameCache ic = null;

        if (!images.containsKey(file)) {
            try {
                ic = new FrameCache(file);
                images.put(file, ic);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            ic = (FrameCache) images.get(file);
        }

        return ic;
    }

    public void clear() {
        images.clear();
    }
}
