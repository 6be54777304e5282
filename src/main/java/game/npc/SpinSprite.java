/*
 * Looping four-image spinner. nextFrame steps through the 15-entry frameOrder table, and draw
 * shows the image that entry names, so the images play in the listed order rather than 0 to 3. The
 * same table length sets when the loop wraps and when finished is raised.
 */
package game.npc;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SpinSprite extends Sprite {
    private byte frameIndex;
    private byte frameCount;
    private Image[] frames = new Image[4];
    private byte[] frameOrder = new byte[]{0, 3, 0, 0, 3, 3, 2, 2, 2, 1, 1, 1, 1, 0, 0};
    private boolean finished;

    public SpinSprite() {
        for (int i = 0; i < 4; ++i) {
            this.frames[i] = this.loadImage("zhuanzhu" + i + ".png", 29);
        }

        this.frameCount = (byte) this.frameOrder.length;
        this.setRect(this.posX, this.posY, this.frames[1].getWidth(), this.frames[1].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics ctx) {
        ctx.drawImageAligned(this.frames[this.frameOrder[this.frameIndex]], this.getPosX(), this.getPosY(), 3);
    }

    public void nextFrame() {
        if (this.frameIndex < this.frameCount - 1) {
            ++this.frameIndex;
        } else {
            this.frameIndex = 0;
        }

        // finished is set when the index lands on the last entry, 14, and stays set after the wrap
        // back to 0.
        if (this.frameIndex == this.frameCount - 1) {
            this.finished = true;
        }

    }
}
