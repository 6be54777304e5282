/*
 * Loops ten light images chosen by variant, anchored at the rectangle's horizontal position and
 * bottom edge, with the rectangle sized to the first image. Each image stays for three draw calls,
 * so one loop takes 30 calls. transform applies one matrix to all ten layers, so every image in
 * the loop carries the same transform.
 */
package game.effect;

import android.graphics.Matrix;
import app.sprite.ImageLayer;
import app.battle6.ImageLoader;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class ReincarnationLight extends Sprite {

    private int tick;
    private int frameIndex;
    private ImageLayer[] lightFrames = new ImageLayer[10];

    public ReincarnationLight(int variant) {
        for (int i = 0; i < lightFrames.length; i++) {
            lightFrames[i] = new ImageLayer(ImageLoader.acquireImage("reincarnation_light_" + variant + "_" + i + ".png", 52));
        }
        setRect(posX, posY, lightFrames[0].getWidth(), lightFrames[0].getHeight(), alignment);
    }

    public void transform(Matrix matrix) {
        for (int i = 0; i < lightFrames.length; i++) {
            lightFrames[i].setTransform(matrix);
        }
    }

    @Override
    public void draw(Graphics g) {
        lightFrames[frameIndex].place(getPosX(), getBottom(), 33);
        lightFrames[frameIndex].draw(g);

        if (tick < 2) {
            tick++;
        } else {
            tick = 0;
            if (frameIndex < lightFrames.length - 1) {
                frameIndex++;
            } else {
                frameIndex = 0;
            }
        }
    }

}
