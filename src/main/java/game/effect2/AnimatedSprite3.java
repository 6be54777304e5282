/*
 * Loads one image or a set of numbered frame images through a FrameCache, steps through the frames
 * on a tick counter, and draws the current frame relative to a camera. Frames can be flipped
 * through GameCanvas.inputState.drawTransformed and shifted by per-frame offsets. The constructors
 * fill frames, size and timing; advance moves frame and sets ended; draw, drawAt and drawAnchored
 * read frame, flip and position, and each calls the onDraw hook first. Width and height come from
 * the first frame and feed the center values that getWidth and getHeight return.
 */
package game.effect2;

import app.FrameCache;
import app.ImageFilter;
import app.engine.GameCanvas;
import game.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedSprite3 implements Sprite {
    /**
     * True only on the advance call where the frame index ran past the last frame; the next
     * advance that leaves the index in range clears it again.
     */
    public boolean ended;
    /**
     * Current index into frames; it is kept as a byte, so it only holds indexes up to 127.
     */
    byte frame;
    /**
     * Counts advance calls since the last frame step.
     */
    int tick;
    /**
     * Transform code: 0 draws plainly and other values go to drawTransformed; on the offsets path
     * only 0, 1, 4 and 5 draw anything.
     */
    private byte flip;
    private int posX;
    private int posY;
    private int depth;
    /**
     * Passed as the last drawImageAligned argument on the animated path without offsets, where the
     * other plain paths pass 20.
     */
    private int alpha = 20;
    private boolean animated;
    private Image image;
    private int width;
    private int height;
    public int frameCount;
    private Image[] frames;
    /**
     * Set only by the constructors that take an offsets table; draw then reads offsets[frame][0]
     * and offsets[frame][1].
     */
    private boolean usesOffsets;
    int frameDelay;
    /**
     * Decides what advance does past the last frame: true holds the last frame, false wraps to
     * frame 0.
     */
    private boolean looping;
    private byte[][] offsets;

    /**
     * Single-image form: loads prefix plus ".png" and leaves animated false, so frames stays null
     * and each method takes the image branch or draws nothing.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix) {
        this.animated = false;
        this.image = frameCache.getImage(new StringBuffer().append(prefix).append(".png").toString());
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    /**
     * Loads prefix + i + ".png" for i from 0 to count - 1; count must be at least 1 because the
     * size is read from frames[0]. frameDelay stays 0, so advance steps a frame on every call.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, int count) {
        this.animated = true;
        this.frameCount = count;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    /**
     * Each frame shows for delay + 1 advance calls, because tick must exceed delay before the
     * frame steps.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, int count, int delay) {
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    /**
     * Each loaded frame goes through ImageFilter.adjustColor with 0 and the three adjust values
     * before it is stored.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, int count, int delay, int adjustA, int adjustB, int adjustC) {
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = ImageFilter.adjustColor(frameCache.getImage(new StringBuffer().append(prefix).append(i).append(".png").toString()), 0, adjustA, adjustB, adjustC);
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    public AnimatedSprite3(FrameCache frameCache, String prefix, int count, int delay, boolean looping) {
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
        this.looping = looping;
    }

    /**
     * offsets needs a row of at least two values for every frame index that is drawn.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, int count, int delay, byte[][] offsets) {
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.offsets = offsets;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
        }
        this.usesOffsets = true;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    /**
     * Names come from suffixes rather than the loop index; prefix "a" with suffixes {3, 1} loads
     * "a3.png" then "a1.png". suffixes must hold at least count entries.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, int count, byte[] suffixes) {
        this.animated = true;
        this.frameCount = count;
        this.frames = new Image[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(suffixes[i]).append(".png").toString());
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    /**
     * The frame count is taken from suffixes.length here.
     */
    public AnimatedSprite3(FrameCache frameCache, String prefix, byte[] suffixes, int delay) {
        this.animated = true;
        this.frameCount = suffixes.length;
        this.frameDelay = delay;
        this.frames = new Image[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(suffixes[i]).append(".png").toString());
        }
        this.usesOffsets = false;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    public AnimatedSprite3(FrameCache frameCache, String prefix, byte[] suffixes, int delay, byte[][] offsets) {
        this.animated = true;
        this.frameCount = suffixes.length;
        this.frameDelay = delay;
        this.offsets = offsets;
        this.frames = new Image[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frames[i] = frameCache.getImage(new StringBuffer().append(prefix).append(suffixes[i]).append(".png").toString());
        }
        this.usesOffsets = true;
        this.width = this.frames[0].getWidth();
        this.height = this.frames[0].getHeight();
    }

    /**
     * With frameDelay 2 and 3 frames, calls 1 and 2 keep frame 0 and call 3 resets tick and moves
     * to frame 1; the step past frame 2 is caught below.
     */
    public void advance() {
        this.tick++;
        if (this.tick > this.frameDelay) {
            this.tick = 0;
            this.frame = (byte) (this.frame + 1);
        }
        // This check runs on every call, so an index set past the end through setMode is also
        // pulled back here.
        if (this.frame >= this.frameCount) {
            if (this.looping) {
                this.frame = (byte) (this.frameCount - 1);
            } else {
                this.frame = 0;
            }
            this.ended = true;
            return;
        }
        this.ended = false;
    }

    @Override
    public int getZOrder() {
        return this.depth;
    }

    public int getLayer() {
        // Returns the pixel width of the frame now shown, not the stored width of frame 0.
        return this.animated ? this.frames[this.frame].getWidth() : this.image.getWidth();
    }

    /**
     * Sets the frame index with no bounds check; draw indexes frames with it, so it must stay
     * below frameCount.
     */
    public void setMode(byte frame) {
        this.frame = frame;
    }

    public void setX(int x) {
        this.posX = x;
    }

    @Override
    public void draw(Graphics graphics, int cameraX, int cameraY) {
        // The hook runs even when the branches below draw nothing.
        onDraw();
        if (this.animated) {
            if (this.usesOffsets) {
                switch (this.flip) {
                    case 0:
                        graphics.drawImageAligned(this.frames[this.frame], (this.posX + this.offsets[this.frame][0]) - cameraX, (this.posY + this.offsets[this.frame][1]) - cameraY, 20);
                        return;
                    case 1:
                        // Mirrors the x placement: the current frame's right edge lines up with
                        // frame 0's right edge and the x offset is subtracted. posX 100, frame 0
                        // width 40, current width 30, x offset 5 and cameraX 0 give 100 + 40 - 30
                        // - 5 = 105.
                        GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], (((this.posX + this.frames[0].getWidth()) - this.frames[this.frame].getWidth()) - this.offsets[this.frame][0]) - cameraX, (this.posY + this.offsets[this.frame][1]) - cameraY, this.flip);
                        return;
                    case 4:
                        // Applies the same alignment and offset subtraction on both axes, using
                        // the heights of frame 0 and the current frame for y.
                        GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], (((this.posX + this.frames[0].getWidth()) - this.frames[this.frame].getWidth()) - this.offsets[this.frame][0]) - cameraX, (((this.posY + this.frames[0].getHeight()) - this.frames[this.frame].getHeight()) - this.offsets[this.frame][1]) - cameraY, this.flip);
                        return;
                    case 5:
                        // Keeps the x offset as given and mirrors only the y placement against
                        // frame 0's height.
                        GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], (this.posX + this.offsets[this.frame][0]) - cameraX, (((this.posY + this.frames[0].getHeight()) - this.frames[this.frame].getHeight()) - this.offsets[this.frame][1]) - cameraY, this.flip);
                        return;
                    default:
                        return;
                }
            } else if (this.flip == (byte) 0) {
                graphics.drawImageAligned(this.frames[this.frame], this.posX - cameraX, this.posY - cameraY, this.alpha);
            } else {
                GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], this.posX - cameraX, this.posY - cameraY, this.flip);
            }
        } else if (this.flip == (byte) 0) {
            graphics.drawImageAligned(this.image, this.posX - cameraX, this.posY - cameraY, 20);
        } else {
            GameCanvas.inputState.drawTransformed(graphics, this.image, this.posX - cameraX, this.posY - cameraY, this.flip);
        }
    }

    /**
     * Draws the current frame at screen coordinates with no camera and the caller's value as the
     * last argument; a single-image sprite draws nothing.
     */
    public void drawAt(Graphics graphics, int x, int y, int alpha) {
        onDraw();
        if (this.animated) {
            graphics.drawImageAligned(this.frames[this.frame], x, y, alpha);
        }
    }

    /**
     * Anchor 3 centers the current frame on x, y by subtracting half its width and height (a width
     * of 31 shifts by 15); anchor 20 uses x, y as given; other anchors and single-image sprites
     * draw nothing.
     */
    public void drawAnchored(Graphics graphics, int x, int y, int anchor, int flipMode) {
        onDraw();
        if (this.animated) {
            switch (anchor) {
                case 3:
                    GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], x - (this.frames[this.frame].getWidth() >> 1), y - (this.frames[this.frame].getHeight() >> 1), flipMode);
                    return;
                case 20:
                    GameCanvas.inputState.drawTransformed(graphics, this.frames[this.frame], x, y, flipMode);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public int getWidth() {
        // Returns the horizontal center of the sprite box; posX 50 with width 20 gives 60.
        return this.posX + (this.width >> 1);
    }

    public void setState(byte state) {
        this.flip = state;
    }

    public void setY(int y) {
        this.posY = y;
    }

    @Override
    public int getHeight() {
        // Vertical center, using the height of frame 0 or of the single image.
        return this.posY + (this.height >> 1);
    }

    // Hook called before every draw.
    public void onDraw() {
    }

    public byte getStatus() {
        return this.frame;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isFinished() {
        return this.ended;
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public int getLife() {
        // Returns the pixel height of the frame now shown.
        return this.animated ? this.frames[this.frame].getHeight() : this.image.getHeight();
    }
}
