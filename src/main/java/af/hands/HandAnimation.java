/*
 * Plays a hand gesture by stepping through entries 0, 1, 2, 1 of three loaded images, so the
 * middle image shows on the way back too. advance moves to the next entry every second call and
 * wraps to the start, setting done on the first wrap. draw only renders the current entry.
 */
package af.hands;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class HandAnimation
extends Sprite {
    private byte tickCounter;
    private byte frameIndex;
    private boolean done;
    private byte[] frameOrder;
    public Image[] frames;

    public HandAnimation() {
        // frameIndex walks this order, not the image array.
        this.frameOrder = new byte[]{0, 1, 2, 1};
        this.frames = new Image[3];
        int i = 0;
        while (i < 3) {
            this.frames[i] = this.loadImage("hand" + i + ".png", 43);
            ++i;
        }
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[1].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(this.frames[this.frameOrder[this.frameIndex]], this.getPosX(), this.getBottom(), 33);
    }

    public void advance() {
        if (this.tickCounter < 1) {
            ++this.tickCounter;
        } else {
            this.tickCounter = 0;
            if (this.frameIndex < this.frameOrder.length - 1) {
                ++this.frameIndex;
            } else {
                this.frameIndex = 0;
                // done stays true from the first wrap on, while the sequence keeps looping.
                this.done = true;
            }
        }
    }
}
