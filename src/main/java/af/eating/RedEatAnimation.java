/*
 * Same mechanics as the blue animation but with images eatred0 to eatred6. Seven frames are shown
 * bottom-anchored, draw renders and then advances, and after each pass a pause runs until the loop
 * count reaches zero.
 */
package af.eating;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class RedEatAnimation
extends Sprite {
    private byte frameIndex;
    private byte tickCounter;
    private byte delay;
    private boolean finished;
    private boolean looping;
    /**
     * Passes remaining; decremented at each wrap while looping is false, and finished is set when
     * it hits exactly 0.
     */
    private byte loopCount = 3;
    private Image[] frames;

    public RedEatAnimation() {
        this.frames = new Image[7];
        int i = 0;
        while (i < this.frames.length) {
            byte frame = (byte)i;
            this.frames[frame] = this.loadImage("eatred" + frame + ".png", 38);
            ++i;
        }
        // Sprite bounds are taken from the first frame.
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[0].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // Draw is suppressed while delay is positive, and draw does not decrement delay itself, so
        // the pause only drains through outside advance calls.
        if (this.delay <= 0) {
            g.drawImageAligned(this.frames[this.frameIndex], this.getPosX(), this.getBottom(), 33);
            this.advance();
        }
    }

    public void advance() {
        if (this.delay > 0) {
            --this.delay;
        } else if (this.tickCounter < 6) {
            ++this.tickCounter;
        } else {
            this.tickCounter = 0;
            if (this.frameIndex < this.frames.length - 1) {
                ++this.frameIndex;
            } else if (this.frameIndex >= this.frames.length - 1) {
                this.frameIndex = 0;
                this.delay = 10;
                if (!this.looping) {
                    --this.loopCount;
                }
                if (this.loopCount == 0) {
                    this.finished = true;
                }
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setLoopCount(int count) {
        this.loopCount = (byte)count;
    }
}
