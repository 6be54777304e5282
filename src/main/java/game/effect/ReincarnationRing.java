/*
 * Loops seven ring images chosen by variant, anchored at the rectangle's horizontal position and
 * bottom edge, with the rectangle sized to the first image. Each image stays for three draw calls,
 * so one loop takes 21 calls. transform gives every layer the same matrix, so the ring keeps one
 * shape whichever image is showing.
 */
package game.effect;

import android.graphics.Matrix;
import app.sprite.ImageLayer;
import app.battle6.ImageLoader;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class ReincarnationRing extends Sprite {

    private int tick;
    private int frameIndex;
    private ImageLayer[] ringFrames = new ImageLayer[7];

    public ReincarnationRing(int variant) {
        for (int i = 0; i < ringFrames.length; i++) {
            ringFrames[i] = new ImageLayer(ImageLoader.acquireImage("reincarnation_ring_" + variant + "_" + i + ".png", 52));
        }
        setRect(posX, posY, ringFrames[0].getWidth(), ringFrames[0].getHeight(), alignment);
    }

    public void transform(Matrix matrix) {
        for (int i = 0; i < ringFrames.length; i++) {
            ringFrames[i].setTransform(matrix);
        }
    }

    @Override
    public void draw(Graphics g) {
        ringFrames[frameIndex].place(getPosX(), getBottom(), 33);
        ringFrames[frameIndex].draw(g);

        if (tick < 2) {
            tick++;
        } else {
            tick = 0;
            if (frameIndex < ringFrames.length - 1) {
                frameIndex++;
            } else {
                frameIndex = 0;
            }
        }
    }
}
