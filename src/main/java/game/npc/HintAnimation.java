/*
 * Plays a two-image flip animation: draw paints the current image and advance switches images on
 * every fourth call.
 */
package game.npc;

import app.battle6.ImageLoader;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class HintAnimation extends Sprite {

    private byte frame;
    private byte tick;
    private Image[] frames;

    public HintAnimation() {
        this.frames = new Image[2];
        this.frames[0] = ImageLoader.acquireImage("wen1.png", 29);
        this.frames[1] = ImageLoader.acquireImage("wen2.png", 29);
        // The bounds take their width from the first image and their height from the second.
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[1].getHeight(), 20);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(this.frames[this.frame], this.getLeft(), this.getTop(), 20);
    }

    // 每4次调用切换一帧
    public void advance() {
        // tick counts from 0 to 3; for example, calls 1 to 3 raise it to 3, and the fourth resets
        // it and toggles frame between 0 and 1.
        if (this.tick < 3) {
            ++this.tick;
        }
        else {
            this.tick = 0;
            ++this.frame;
            if (this.frame > 1) {
                this.frame = 0;
            }
        }
    }
}
