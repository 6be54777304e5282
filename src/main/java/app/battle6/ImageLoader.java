/*
 * Keeps one FrameCache per numeric resource type, loaded from a fixed path table by loadAll, which
 * must run before any other method because both tables start null. acquireImage and releaseImage
 * count references under "type@path" keys and free an image from its cache when its count reaches
 * zero. getImage reads an image without counting it. releaseStream and releaseAll free cached
 * images in bulk.
 */
package app.battle6;

import app.FrameCache;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.graphics.Image;

/**
 * 图片流容器和搜索类
 */
public class ImageLoader {
    /**
     * Keys are decimal strings of the type id, so every lookup converts the id with
     * String.valueOf.
     */
    private static Hashtable streamsById;
    private static Hashtable usageCounts;
    /**
     * Shared 1 by 1 image that acquireImage returns for any missing image; it is made the first
     * time one is needed.
     */
    private static Image fallbackImage;
    private static byte[] typeFlags = {2};
    /**
     * Pairs of a type id string and a resource path. Their order does not matter, because loadAll
     * keys each cache by its id, and a path that fails to open leaves its id without an entry.
     */
    private static final String[][] imagePaths = new String[][]{{String.valueOf(1), "/res/source/battlemap.img"}, {String.valueOf(2), "/res/source/itemicon.img"}, {String.valueOf(4), "/res/source/effect.img"}, {String.valueOf(5), "/res/source/ui.img"}, {String.valueOf(6), "/res/source/icon.img"}, {String.valueOf(7), "/res/source/word.img"}, {String.valueOf(8), "/res/source/number.img"}, {String.valueOf(10), "/res/source/headstate.img"}, {String.valueOf(12), "/res/source/battle.img"}, {String.valueOf(13), "/res/source/state.img"}, {String.valueOf(14), "/res/source/buff.img"}, {String.valueOf(15), "/res/source/mapname.img"}, {String.valueOf(3), "/res/source/skillicon.img"}, {String.valueOf(16), "/res/source/jobicon.img"}, {String.valueOf(17), "/res/source/bust.img"}, {String.valueOf(18), "/res/source/scenario.img"}, {String.valueOf(19), "/res/source/cover.img"}, {String.valueOf(20), "/res/source/config.img"}, {String.valueOf(21), "/res/source/map.img"}, {String.valueOf(22), "/res/source/battleeffect.img"}, {String.valueOf(23), "/res/source/battleskillicon.img"}, {String.valueOf(24), "/res/source/licon.img"}, {String.valueOf(25), "/res/source/cloud.png"}, {String.valueOf(26), "/res/source/npcpart.png"}, {String.valueOf(28), "/res/source/jobicon.png"}, {String.valueOf(31), "/res/source/stone.png"}, {String.valueOf(32), "/res/source/status.png"}, {String.valueOf(33), "/res/source/face.png"}, {String.valueOf(35), "/res/source/npcfunction.img"}, {String.valueOf(30), "/res/source/chatscreenui.img"}, {String.valueOf(29), "/res/source/collectshow.img"}, {String.valueOf(34), "/res/source/itemprompt.img"}, {String.valueOf(36), "/res/source/a_begin.img"}, {String.valueOf(37), "/res/source/paim.img"}, {String.valueOf(9), "/res/source/competitive.img"}, {String.valueOf(11), "/res/source/leg.img"}, {String.valueOf(38), "/res/source/eateffect.img"}, {String.valueOf(39), "/res/source/missionline.img"}, {String.valueOf(40), "/res/source/misnpceffect.img"}, {String.valueOf(41), "/res/source/coverbegin.img"}, {String.valueOf(42), "/res/source/cpv.img"}, {String.valueOf(27), "/res/source/help.img"}, {String.valueOf(43), "/res/source/npcaim.img"}, {String.valueOf(44), "/res/source/calculator.img"}, {String.valueOf(46), "/res/source/bigmap.img"}, {String.valueOf(47), "/res/source/worldboss.img"}, {String.valueOf(48), "/res/source/expeditionskill.img"}, {String.valueOf(49), "/res/source/chatui.img"}, {String.valueOf(50), "/res/source/autowalk.img"}, {String.valueOf(51), "/res/source/smallmap.img"}, {String.valueOf(52), "/res/source/inherenteffect.img"}, {String.valueOf(53), "/res/source/topbutton.img"}, {String.valueOf(45), "/res/source/object.png"}};


    public ImageLoader() {
    }

    /**
     * Returns null for an unknown type or path and leaves the usage counts untouched, so its
     * result must not be passed to releaseImage.
     */
    public static Image getImage(String imagePath, int framesId) {
        Image ima = null;

        try {
            FrameCache imageFrame = (FrameCache) streamsById.get(String.valueOf(framesId));
            if (imageFrame != null) {
                ima = imageFrame.getImage(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ima == null) {
            System.out.println("未找到图片<" + imagePath + ">类型" + framesId);
        }

        return ima;
    }

    /**
     * String.valueOf on a byte gives the same decimal text as on an int, so (byte) 7 gives "7";
     * the result is null when that type failed to load.
     */
    public static FrameCache getStreamByType(byte framesId) {
        return (FrameCache) streamsById.get(String.valueOf(framesId));
    }

    //初始化图片流
    public static void loadAll() {
        // Replacing both tables discards any earlier counts and caches.
        usageCounts = new Hashtable();
        streamsById = new Hashtable();
        for (int i = 0; i < imagePaths.length; ++i) {
            // 47 is '/', so "/res/source/ui.img" yields "ui.img" for the error message.
            String errMsg = imagePaths[i][1].substring(imagePaths[i][1].lastIndexOf(47) + 1);
            FrameCache imageFrames = null;
            try {
                imageFrames = new FrameCache(imagePaths[i][1]);
            } catch (Exception e) {
                System.out.println("未找到图片流文件<" + errMsg + ">");
                e.printStackTrace();
            }
            if (imageFrames != null) {
                streamsById.put(imagePaths[i][0], imageFrames);
            }
        }
    }

    //根据类型关闭图片流并删除其中的图片对象
    public static void releaseStream(int type) {
        try {
            // The cache stays registered after closing, so later lookups for this type still
            // return it, and the usage counts for its images are kept.
            FrameCache is = (FrameCache) streamsById.get(String.valueOf(type));
            if (is != null) {
                is.closeStream();
                is.clearAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    //从流里面根据imagePath、framesId获取图片对象，图片使用次数增加1，如果图片不存在，图片为空白图片
    public static Image acquireImage(String imagePath, int framesId) {
        Image ima = null;
        try {
            FrameCache cache = (FrameCache) streamsById.get(String.valueOf(framesId));
            if (cache != null) {
                ima = cache.getImage(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing image is not counted, so a later releaseImage for it finds no key and does
        // nothing.
        if (ima == null) {
            System.out.println("未找到图片<" + imagePath + ">类型" + framesId);
        } else {
            String key = framesId + "@" + imagePath;
            if (!usageCounts.containsKey(key)) {
                usageCounts.put(key, new Integer(1));
            } else {
                int count = ((Integer) usageCounts.get(key)).intValue();
                usageCounts.put(key, new Integer(++count));
            }
        }
        if (ima == null) {
            if (fallbackImage == null) {
                fallbackImage = Image.createEmpty(1, 1);
            }
            ima = fallbackImage;
        }
        return ima;
    }

    //删除流里面的所有图片，清空图片使用次数数据
    public static void releaseAll() {
        // Every cache is cleared but not closed, and all counts are wiped, so releaseImage calls
        // for earlier acquires do nothing.
        Enumeration e = streamsById.elements();
        while (e.hasMoreElements()) {
            FrameCache cache = (FrameCache) e.nextElement();
            try {
                cache.clearAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        usageCounts.clear();
        System.gc();
    }

    //图片使用次数减1，如果图片使用次数小于等于0，从流里面删除图片
    public static void releaseImage(String imagePath, int framesId) {
        // With a count of 2 this stores 1; with a count of 1 it removes the key and calls
        // cache.release; an unknown key is ignored.
        String key = framesId + "@" + imagePath;
        if (usageCounts.containsKey(key)) {
            int count = ((Integer) usageCounts.get(key)).intValue();
            count--;
            if (count <= 0) {
                usageCounts.remove(key);
                FrameCache cache = (FrameCache) streamsById.get(String.valueOf(framesId));
                if (cache != null) {
                    cache.release(imagePath);
                }
            } else {
                usageCounts.put(key, new Integer(count));
            }
        }
    }
}
