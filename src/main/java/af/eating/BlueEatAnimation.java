/*
 * Plays a seven-frame eating animation from images eatblue0 to eatblue6, drawn bottom-anchored at
 * the sprite's position. Each draw renders the current frame and then calls advance, so timing
 * also depends on how often draw runs. After the last frame it pauses, then repeats until the loop
 * count runs out.
 */
package af.eating;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BlueEatAnimation
extends Sprite {
    private byte frameIndex;
    private byte tickCounter;
    private byte delay;
    private boolean finished;
    private boolean looping;
    /**
     * Number of full passes left before finished is set; it drops by one at each wrap while
     * looping is false.
     */
    private byte loopCount = 3;
    private Image[] frames;

    public BlueEatAnimation() {
        this.frames = new Image[7];
        int i = 0;
        while (i < this.frames.length) {
            byte frame = (byte)i;
            this.frames[frame] = this.loadImage("eatblue" + frame + ".png", 38);
            ++i;
        }
        // Bounds are sized from frame 0 only.
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[0].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // During the pause after a pass nothing is drawn, and draw does not count the pause down,
        // so only external advance calls end it.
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
