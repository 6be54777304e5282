/*
 * Pulses a rectangular frame with three nine-patch images of growing width. It steps through a
 * 16-entry sequence one entry per draw call, so images 0, 1, 2, 1 each hold for four calls, and it
 * disposes the images on detach.
 */
package game.effect;

import app.sprite.Sprite;
import app.ui.frame.NinePatch;

import javax.graphics.Graphics;

public class RectFlashEffect extends Sprite {

    private int frameIndex;
    private final byte[] frameSequence = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1};
    private NinePatch[] frames;

    public RectFlashEffect(int posX, int posY) {
        // The constructor arguments set the size, not the position: (100, 40) gives 114 by 54,
        // with image 1 four pixels wider and image 2 ten pixels wider.
        int width = posX + 14;
        int height = posY + 14;
        frames = new NinePatch[3];
        frames[0] = new NinePatch(loadImage("rect_flash0.png", 4), width, height);
        frames[1] = new NinePatch(loadImage("rect_flash1.png", 4), width + 4, height);
        frames[2] = new NinePatch(loadImage("rect_flash2.png", 4), width + 10, height);
        setRect(this.posX, this.posY, width, height, this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        frames[frameSequence[frameIndex]].place(getPosX(), getPosY(), 3);
        frames[frameSequence[frameIndex]].draw(g);

        if (frameIndex < frameSequence.length - 1) {
            frameIndex++;
        } else {
            frameIndex = 0;
        }
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < frames.length; i++) {
            frames[i].dispose();
        }
    }
}
