/*
 * Animates twelve images in order, then reports finished; its rectangle is sized from the first
 * image.
 */
package app.effect.missile;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class MissileEndSprite extends Sprite {
    private Image[] frames = new Image[12];
    private byte frameIndex;
    private byte tick;
    private boolean finished;

    public MissileEndSprite() {
        for(int index = 0; index < this.frames.length; ++index) {
            this.frames[index] = this.loadImage("misend" + index + ".png", 40);
        }

        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[0].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // Each draw also advances the animation by one tick.
        g.drawImageAligned(this.frames[this.frameIndex], this.getPosX(), this.getBottom(), 33);
        this.advance();
    }

    /**
     * Each image stays for 10 calls: tick counts 0 to 9 and the tenth call resets it and moves on.
     * On the last image the tenth call sets finished instead, so the run takes 120 calls and then
     * holds the last image.
     */
    public void advance() {
        if (this.tick < 9) {
            ++this.tick;
        } else {
            this.tick = 0;
            if (this.frameIndex < this.frames.length - 1) {
                ++this.frameIndex;
            } else if (this.frameIndex >= this.frames.length - 1) {
                this.finished = true;
            }
        }

    }

    public boolean isFinished() {
        return this.finished;
    }
}
