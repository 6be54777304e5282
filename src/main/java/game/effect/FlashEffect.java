/*
 * Plays the 19 images flash0 to flash18 once, then shows nothing for a random pause before playing
 * them again. draw counts the pause in delay against nextDelay, which comes from
 * Interpolator.randomBetween(20, 100), then shows one image per call. After the last image it
 * picks a new pause length and resets delay and frameIndex.
 */
package game.effect;

import app.sprite.Sprite;
import app.battle6.Interpolator;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class FlashEffect extends Sprite {

    private int frameIndex;
    private int tick;
    private int delay;
    private final byte frameCount;
    private Image[] frames;
    private int nextDelay;

    public FlashEffect() {
        this(0, 0, 20);
    }

    public FlashEffect(int posX, int posY, int alignment) {
        frameCount = 0;
        frames = new Image[19];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadImage("flash" + i + ".png", 4);
        }
        nextDelay = Interpolator.randomBetween(20, 100);
        setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        // With nextDelay 20, calls 1 to 20 draw nothing and call 21 shows image 0.
        if (delay < nextDelay) {
            delay++;
        } else {
            g.drawImageAligned(frames[frameIndex], getPosX(), getPosY(), 3);

            if (tick < 0) {
                tick++;
            } else {
                tick = 0;

                if (frameIndex < frames.length - 1) {
                    frameIndex++;
                } else {
                    nextDelay = Interpolator.randomBetween(20, 100);

                    delay = 0;
                    frameIndex = 0;
                }
            }
        }
    }
}
