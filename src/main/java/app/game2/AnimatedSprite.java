/*
 * Loads one animation frame set from a stream, then draws it with an optional rotation or mirror
 * and steps a frame counter. The constructor reads the fields in a fixed order and registers any
 * named sound. update plays that sound once and advances frameIndex up to frameCount, and reset
 * rewinds both so the sound plays again. draw and drawRotated choose between the anchored draw and
 * drawTransformed; on the transformed path, heightOffset and widthOffset apply the anchor by hand.
 */
package app.game2;

import app.engine.GameCanvas;
import audio.SoundManager;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedSprite {
    int frameIndex;
    boolean started;
    int offsetX;
    int offsetY;
    int frameCount;
    Image image;
    String sound;
    /**
     * Bit set built in the constructor; 0 means the image is drawn without drawTransformed.
     */
    byte transform;

    public AnimatedSprite(ExtendedDataInput stream) throws IOException {
        // The leading string is read only to advance the stream; the order of reads here must
        // match the order the data was written.
        stream.readUTF();
        this.offsetX = stream.readInt();
        this.offsetY = stream.readInt();
        this.frameCount = stream.readInt();
        byte flag = stream.readByte();
        int angle = stream.readInt();
        // The image bytes are length-prefixed: an int count followed by that many bytes.
        byte[] data = new byte[stream.readInt()];
        stream.readFully(data);
        this.image = Image.fromStream(new ByteArrayInputStream(data));
        this.sound = stream.readUTF();
        if (this.sound.length() > 0) {
            SoundManager.load("/res/music/" + this.sound, this.sound);
        }

        // rotation bits: 2 = 90, 4 = 180, 8 = 270; bit 1 = mirrored
        if (angle > 0) {
            // Angles other than 90, 180 and 270 leave transform at 0, so only the mirror bit can
            // still be set.
            switch (angle) {
                case 90:
                    this.transform = 2;
                    break;
                case 180:
                    this.transform = 4;
                    break;
                case 270:
                    this.transform = 8;
            }
        }

        if (flag == 1) {
            this.transform = (byte)(this.transform | 1);
        }

    }

    /**
     * Combines two transform bit sets: quarter turns add modulo 4, and the low bit of the result
     * comes from second alone. Example: first 2 and second 4 give (1 + 2) % 4 = 3, so bits = 1 <<
     * 3 = 8; second & 1 is 0, so the result is 8.
     */
    private int computeRotation(int first, int second) {
        int sum = (this.quadrant(first) + this.quadrant(second)) % 4;
        int bits = 0;
        if (sum > 0) {
            bits |= 1 << sum;
        }

        // & binds tighter than ^, so this is bits ^ (second & 1).
        return bits ^ second & 1;
    }

    /**
     * Maps the first set bit among 2, 4 and 8 to 1, 2 and 3; a value with none of them gives 0.
     */
    private byte quadrant(int flags) {
        return (byte)((flags & 2) > 0 ? 1 : ((flags & 4) > 0 ? 2 : ((flags & 8) > 0 ? 3 : 0)));
    }

    /**
     * Horizontal shift taken from the image width: half the width for anchors 3, 17 and 33, the
     * full width for 10, 24 and 40, else 0. A width of 40 with anchor 3 gives -20.
     */
    int heightOffset(int anchor) {
        int offset;
        switch (anchor) {
            case 3:
            case 17:
            case 33:
                offset = -(this.image.getWidth() >> 1);
                break;
            case 10:
            case 24:
            case 40:
                offset = -this.image.getWidth();
                break;
            default:
                offset = 0;
        }

        return offset;
    }

    void reset() {
        this.frameIndex = 0;
        this.started = false;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if (this.transform == 0) {
            g.drawImageAligned(this.image, this.offsetX + x, this.offsetY + y, anchor);
        } else {
            // drawTransformed is passed no anchor, so the two offsets supply it here.
            GameCanvas.inputState.drawTransformed(g, this.image, this.offsetX + x + this.heightOffset(anchor), this.offsetY + y + this.widthOffset(anchor), this.transform);
        }

    }

    public void drawRotated(Graphics g, int x, int y, int anchor, int rot) {
        if (rot == 0) {
            if (this.transform == 0) {
                g.drawImageAligned(this.image, this.offsetX + x, this.offsetY + y, anchor);
            } else {
                GameCanvas.inputState.drawTransformed(g, this.image, this.offsetX + x + this.heightOffset(anchor), this.offsetY + y + this.widthOffset(anchor), this.transform);
            }
        } else {
            // When transform is 0, rot is used as the transform outright.
            int rotated = rot;
            if (this.transform != 0) {
                rotated = this.computeRotation(this.transform, rot);
            }

            GameCanvas.inputState.drawTransformed(g, this.image, this.offsetX + x + this.heightOffset(anchor), this.offsetY + y + this.widthOffset(anchor), rotated);
        }

    }

    /**
     * Vertical counterpart of heightOffset using the image height: half for anchors 3, 6 and 10,
     * the full height for 33, 36 and 40, else 0.
     */
    int widthOffset(int anchor) {
        int width;
        switch (anchor) {
            case 3:
            case 6:
            case 10:
                width = -(this.image.getHeight() >> 1);
                break;
            case 33:
            case 36:
            case 40:
                width = -this.image.getHeight();
                break;
            default:
                width = 0;
        }

        return width;
    }

    public void update() {
        if (!this.started) {
            this.started = true;
            if (this.sound.length() > 0) {
                SoundManager.play(this.sound, 1);
            }
        }

        // frameIndex stops at frameCount; a frameCount of 0 or less leaves it at 0.
        if (this.frameIndex < this.frameCount) {
            ++this.frameIndex;
        }

    }

    /**
     * Only recycles the image; every field keeps its value.
     */
    public void stop() {
        if (this.image != null) {
            this.image.recycle();
        }

    }
}
