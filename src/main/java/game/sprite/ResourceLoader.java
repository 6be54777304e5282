/*
 * Builds sprites from a packed resource file and keeps them in a Hashtable keyed by the 1-based
 * frame number as a string. The file starts with a frame count byte and a table of 4-byte ints,
 * followed by one block per frame read with readShortByteArray. load reads every block in order,
 * while loadFrame uses openFrameStream to fetch a single block on demand. Both pass a block's
 * bytes to readFrame, which switches on a type byte and pairs a header with a SpriteFrame subclass
 * in a PositionedSprite.
 */
package game.sprite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.game2.Animation;
import app.game2.AnimationCache;
import app.game2.Util;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import io.data.ExtendedDataInput;

import javax.graphics.Image;

import app.frame.AnimFrameC;
import app.frame.AnimFrameH;
import app.frame.AnimFrameJ;
import app.frame.AnimFrameI;
import app.frame.AnimFrameG;
import app.frame.AnimFrameA;
import app.frame.AnimFrameF;
import app.frame.AnimFrameB;
import app.frame.AnimFrameE;
import app.frame.AnimFrameD;
import app.draw.StaticLayeredSprite;
import app.draw.TileGridSprite;
import app.draw.EmptySprite;
import app.draw.TiledLayeredSprite;
import app.draw.LayeredSprite;
import app.draw.ShortOffsetSprite;
import app.draw.WrapperSprite;
import app.draw.ImageListSprite;
import app.draw.ImageSprite;
import app.draw.SequenceSprite;

public class ResourceLoader {

    private String resourceName;
    private Hashtable frames;

    public ResourceLoader(String resourceName) {
        this.resourceName = resourceName;
        frames = new Hashtable();

        new AnimationCache();
    }

    // The first byte selects the frame type; a failed type 8 and type 9 both load an object animation.
    private PositionedSprite readFrame(ExtendedDataInput input) throws IOException {
        PositionedSprite nsprite;
        byte imageCount;
        byte[] imageIds;
        Image[] frames;
        byte[][] data = null;
        int objectId;

        // In every case the body data is read first and the header constructor takes the stream
        // last, so within each block the header fields follow the body. Reordering the reads
        // changes the expected layout.
        byte type = input.readByte();
        switch (type) {
            case 0: {
                imageCount = input.readByte();
                frames = new Image[1];
                // Image ids are bytes masked with 0xFF, so they name 0.png to 255.png; a stored -1
                // loads 255.png.
                frames[0] = ImageLoader.acquireImage((imageCount & 0xFF) + ".png", 45);
                nsprite = new PositionedSprite(new AnimFrameE(input, frames[0].getHeight()), new ImageSprite(frames[0]));
                break;
            }

            case 1: {
                imageIds = input.readShortByteArray();
                frames = new Image[imageIds.length];

                // The header below uses the height of frames[0], so the id list must hold at least
                // one entry.
                for (int i = 0; i < frames.length; ++i) {
                    frames[i] = ImageLoader.acquireImage((imageIds[i] & 0xFF) + ".png", 45);
                }

                short[][] shorts = input.readShortArrays();
                nsprite = new PositionedSprite(new AnimFrameA(input, frames[0].getHeight()), new ShortOffsetSprite(frames, shorts));
                break;
            }

            case 2: {
                imageIds = input.readShortByteArray();
                frames = new Image[imageIds.length];
                for (int i = 0; i < frames.length; ++i) {
                    frames[i] = ImageLoader.acquireImage((imageIds[i] & 0xFF) + ".png", 45);
                }

                data = input.readByteArrays();
                byte[] bytes = input.readShortByteArray();
                nsprite = new PositionedSprite(new AnimFrameB(input, frames[0].getHeight()), new ImageListSprite(frames, data, bytes));
                break;
            }

            case 3: {
                imageIds = input.readShortByteArray();
                frames = new Image[imageIds.length];
                for (int i = 0; i < frames.length; ++i) {
                    frames[i] = ImageLoader.acquireImage((imageIds[i] & 0xFF) + ".png", 45);
                }

                data = input.readByteArrays();
                byte[][] bytes = input.readByteArrays();
                // A count byte, then that many groups of byte arrays.
                byte[][][] bytes1 = new byte[input.readByte()][][];
                for (int i = 0; i < bytes1.length; ++i) {
                    bytes1[i] = input.readByteArrays();
                }
                nsprite = new PositionedSprite(new AnimFrameC(input, frames[0].getHeight()),
                        new StaticLayeredSprite(frames, data, bytes, bytes1));
                break;
            }

            case 4: {
                imageCount = input.readByte();
                Image image = ImageLoader.acquireImage((imageCount & 0xFF) + ".png", 45);
                data = input.readByteArrays();
                // This header gets the number of arrays just read, not an image height.
                nsprite = new PositionedSprite(new AnimFrameH(input, data.length), new TileGridSprite(image, data));
                break;
            }

            case 5: {
                imageIds = input.readShortByteArray();
                // When the first id is 0, 2, 4 or 7, every slot takes one id picked with
                // Util.randomInt; ids {2,5,9} could become {5,5,5}.
                if (imageIds[0] == 0 || imageIds[0] == 2 || imageIds[0] == 4 || imageIds[0] == 7) {
                    byte n = imageIds[Util.randomInt(imageIds.length)];
                    for (int i = 0; i < imageIds.length; ++i) {
                        imageIds[i] = n;
                    }
                }
                frames = new Image[imageIds.length];
                for (int k = 0; k < frames.length; ++k) {
                    frames[k] = ImageLoader.acquireImage((imageIds[k] & 0xFF) + ".png", 45);
                }

                byte[] bytes = input.readShortByteArray();
                data = input.readByteArrays();
                nsprite = new PositionedSprite(new AnimFrameD(input, frames[0].getHeight()), new SequenceSprite(frames, bytes, data));
                break;
            }

            case 6:
                // Takes no image data: only the header is read, and EmptySprite is the body.
                nsprite = new PositionedSprite(new AnimFrameJ(input), new EmptySprite());

                break;

            case 7: {
                imageIds = input.readShortByteArray();
                frames = new Image[imageIds.length];
                for (int k = 0; k < frames.length; ++k) {
                    frames[k] = ImageLoader.acquireImage((imageIds[k] & 0xFF) + ".png", 45);
                }

                byte[][] bytes = input.readByteArrays();
                byte[][] bytes1 = input.readByteArrays();
                byte[][] bytes2 = input.readByteArrays();
                byte[][] bytes3 = input.readByteArrays();
                byte[][] bytes4 = input.readByteArrays();
                // LayeredSprite takes these arrays in a different order from the read order
                // (bytes5 third), so keep both sides in step when editing.
                byte[][][] bytes5 = new byte[input.readByte()][][];
                for (int i = 0; i < bytes5.length; ++i) {
                    bytes5[i] = input.readByteArrays();
                }

                nsprite = new PositionedSprite(new AnimFrameG(input, frames[0].getHeight()),
                        new LayeredSprite(frames, bytes, bytes1, bytes5, bytes2, bytes3, bytes4));
                break;
            }

            case 8: {
                try {
                    // One id list per image set: data {{1,2},{3}} loads {1.png,2.png} and {3.png}.
                    // The header takes its height from the first image of the first set.
                    data = input.readByteArrays();
                    Image[][] images = new Image[data.length][];

                    for (int k = 0; k < images.length; ++k) {
                        if (images[k] == null) {
                            images[k] = new Image[data[k].length];
                        }

                        for (int i = 0; i < images[k].length; ++i) {
                            images[k][i] = ImageLoader.acquireImage((data[k][i] & 0xFF) + ".png", 45);
                        }
                    }

                    data = input.readByteArrays();
                    byte[][] bytes = input.readByteArrays();
                    byte[][] m = input.readByteArrays();
                    byte[][][] bytes1 = new byte[input.readByte()][][];
                    for (int i = 0; i < bytes1.length; ++i) {
                        bytes1[i] = input.readByteArrays();
                    }
                    byte[][] bytes2 = input.readByteArrays();
                    byte[][] bytes3 = input.readByteArrays();

                    nsprite = new PositionedSprite(new AnimFrameI(input, images[0][0].getHeight()),
                            new TiledLayeredSprite(images, data, bytes, bytes2, bytes3, bytes1, m));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            case 9: {
                // An unsigned id picks the file, so 12 loads /res/source/object12.img.
                objectId = input.readByte() & 0xFF;
                Animation animation = AnimationCache.load("/res/source/object" + objectId + ".img");
                animation.setLoopCount(-1);
                nsprite = new PositionedSprite(new AnimFrameF(input, animation.getHeight()), new WrapperSprite(animation));
                break;
            }

            default:

                // An unknown type reads nothing more and yields null.
                return null;
        }

        return nsprite;
    }

    /**
     * Returns null when index is past the last frame, which loadFrame skips.
     */
    private ByteArrayInputStream openFrameStream(String fileName, int index) throws IOException {
        ByteArrayInputStream stream;
        ExtendedDataInput input = new ExtendedDataInput(GameMain.openFileStream(fileName));
        // The count is unsigned, so valid indexes run from 0 to count-1; index 3 with a count of 3
        // returns null.
        int frameCount = input.readByte() & 0xFF;

        if (index > frameCount - 1) {
            stream = null;
        } else {
            // Moves to the index-th table entry, reads that int and skips that many bytes past the
            // entry. For index 2 it skips 8 bytes, reads the int and then jumps ahead by its
            // value.
            input.skip(index * 4);
            input.skip(input.readInt());
            stream = new ByteArrayInputStream(input.readShortByteArray());
        }

        input.close();
        return stream;
    }

    public void load() throws IOException {
        // Rebuilds every frame from the start of the file, storing them under keys "1" to count.
        ExtendedDataInput input = new ExtendedDataInput(GameMain.openFileStream(resourceName));
        int count = input.readByte() & 0xFF;
        // skip the offset table
        input.skip((count + 1) * 4);

        for (int frame = 0; frame < count; ++frame) {
            // Each block gets its own stream, so readFrame cannot read into the next frame's
            // bytes.
            ExtendedDataInput nin = new ExtendedDataInput(new ByteArrayInputStream(input.readShortByteArray()));
            frames.put(String.valueOf(frame + 1), readFrame(nin));
        }

        input.close();
    }

    /**
     * frameNumber is 1-based to match the keys from load; 0 is ignored and frame n reads table
     * index n-1.
     */
    public void loadFrame(int frameNumber) {
        if (frameNumber != 0) {
            String key = String.valueOf(frameNumber);

            // A frame already stored is not read again.
            if (!containsFrame(key)) {
                try {
                    ByteArrayInputStream stream = openFrameStream(resourceName, frameNumber - 1);
                    if (stream != null) {
                        ExtendedDataInput input = new ExtendedDataInput(stream);

                        frames.put(key, readFrame(input));
                        input.close();
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    public boolean containsFrame(String key) {
        return frames.containsKey(key);
    }

    /**
     * Returns null for a missing key, and also for a null key, since Hashtable.get then throws and
     * the catch is taken.
     */
    public Object getFrame(String key) {
        Object obj = null;

        try {
            obj = frames.get(key);
        } catch (Exception e) {

        }

        return obj;
    }

    public Hashtable getFrames() {
        return frames;
    }

    /**
     * Leaves the table empty; a null table is left untouched.
     */
    public void clear() {
        if (frames != null) {
            Enumeration keys = frames.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                frames.remove(key);
            }

            frames.clear();
        }
    }

    /**
     * Reads every frame again, replacing each stored entry with a newly built sprite under the
     * same key.
     */
    public void reload() throws IOException {
        load();
    }

    /**
     * Drops every stored frame; load or loadFrame must run again before getFrame returns sprites.
     */
    public void release() {
        clear();
    }
}
