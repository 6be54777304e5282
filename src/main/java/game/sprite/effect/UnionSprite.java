/*
 * Loops five images, switching frame on every third advance, and can draw them with reduced alpha.
 * startFade dims in steps of 20, and advance(false) brightens in steps of 10 until opaque drawing
 * resumes.
 */
package game.sprite.effect;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class UnionSprite extends Sprite {
    private byte state;
    private byte frame;
    private byte tick;
    private short brightness;
    private byte frameCount;
    private Image[] frames;

    public UnionSprite() {
        this.brightness = 70;
        this.frameCount = 5;
        this.frames = new Image[this.frameCount];
        for (byte b = 0; b < this.frames.length; ++b) {
            this.frames[b] = this.loadImage("union" + b + ".png", 38);
        }
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[0].getHeight(), this.alignment);
    }

    // state为1时按brightness半透明绘制
    @Override
    public void draw(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                graphics.drawImageAligned(this.frames[this.frame], this.getPosX(), this.getBottom(), 33);
                break;
            }
            case 1: {
                graphics.setAlpha(this.brightness);
                graphics.drawImageAligned(this.frames[this.frame], this.getPosX(), this.getBottom(), 33);
                graphics.setAlpha(255);
                break;
            }
        }
    }

    public void advance(final boolean b) {
        switch (this.state) {
            case 1: {
                // A true argument freezes brightness. For example, starting from 70, the 19th
                // false call reaches 260, which is clamped to 255 and returns state to 0.
                if (!b) {
                    if (this.brightness < 255) {
                        this.brightness += 10;
                    }
                    if (this.brightness >= 255) {
                        this.brightness = 255;
                        this.state = 0;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        // The frame steps on every third call and wraps from 4 back to 0.
        if (this.tick < 2) {
            ++this.tick;
        }
        else {
            this.tick = 0;
            if (this.frame < this.frameCount - 1) {
                ++this.frame;
            }
            else if (this.frame >= this.frameCount - 1) {
                this.frame = 0;
            }
        }
    }

    public void setFading(final boolean b) {
        // A false argument leaves the current state unchanged instead of clearing it.
        if (b) {
            this.state = 1;
        }
    }

    public void startFade() {
        this.state = 1;
        // Brightness can end below 70: from 255, nine calls give 75 and the tenth gives 55, where
        // it stops.
        if (this.brightness > 70) {
            this.brightness -= 20;
        }
        // startFade advances frames the same way advance does, so a caller uses one or the other
        // per frame.
        if (this.tick < 2) {
            ++this.tick;
        }
        else {
            this.tick = 0;
            if (this.frame < this.frameCount - 1) {
                ++this.frame;
            }
            else if (this.frame >= this.frameCount - 1) {
                this.frame = 0;
            }
        }
    }
}
