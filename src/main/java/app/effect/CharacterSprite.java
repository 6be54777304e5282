package app.effect;

import app.FrameCache;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * Looping animation whose frame images depend on type; only types 1 to 3 load images.
 */
public class CharacterSprite extends Sprite {
    private Image[] frames;
    private byte tick;
    private byte frame;
    private byte type;
    /**
     * Four counts cover types 1 to 4; type 5 from EffectFactory is outside this table and gets an
     * empty frames array.
     */
    private byte[] frameCounts = new byte[]{6, 6, 6, 6};
    private byte[] offsets = new byte[]{0, -1, -2};
    private int baseX;
    private int baseY;

    public CharacterSprite(FrameCache cache, int x, int y, int type) {
        this.baseX = x;
        this.baseY = y;
        this.type = (byte)type;
        // The frames array gets a length from the table for types it covers, but for type 4 its
        // slots stay empty; other types get no frames.
        this.frames = new Image[type <= this.frameCounts.length ? this.frameCounts[type - 1] : 0];
        int index;
        if (type == 1) {
            for(index = 0; index < this.frames.length; ++index) {
                this.frames[index] = this.loadImage("gan" + (index + 1) + ".png", 10);
            }
        } else if (type == 2) {
            for(index = 0; index < this.frames.length; ++index) {
                this.frames[index] = this.loadImage("swen" + (index + 1) + ".png", 10);
            }
        } else if (type == 3) {
            for(index = 0; index < this.frames.length; ++index) {
                this.frames[index] = this.loadImage("wen" + (index + 1) + ".png", 10);
            }
        }

    }

    @Override
    public void draw(Graphics g) {
    }

    /**
     * Draws the current frame bottom-center at the given point; types 4 and 5 draw nothing.
     */
    public void drawAt(Graphics g, int x, int y) {
        switch(this.type) {
            case 1:
                g.drawImageAligned(this.frames[this.frame], x, y, 33);
                break;
            case 2:
                g.drawImageAligned(this.frames[this.frame], x, y, 33);
                break;
            case 3:
                g.drawImageAligned(this.frames[this.frame], x, y, 33);
                break;
            case 4:
        }

    }

    public void advance() {
        switch(this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // move to the next frame every fourth tick
                if (this.tick++ == 3) {
                    ++this.frame;
                    // Wraps to 0 after the sixth frame, so a full loop takes 24 ticks.
                    if (this.frame > this.frameCounts[this.type - 1] - 1) {
                        this.frame = 0;
                    }

                    this.tick = 0;
                }
                break;
        }

    }

    public byte getType() {
        return this.type;
    }
}
