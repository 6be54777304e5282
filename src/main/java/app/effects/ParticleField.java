/*
 * Scatters 200 animated sprites at random points inside its rectangle, each waiting a random 1000
 * to 20000 milliseconds before playing its four frames once. Every draw call advances each sprite.
 * A sprite that has finished is given a new delay and a new random position at once, so the field
 * keeps replaying. Frame speed is counted in draw calls; only the start delay uses the clock.
 */
package app.effects;

import app.battle6.Interpolator;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class ParticleField extends Sprite {

    private class AnimatedSprite extends Sprite {

        private long duration;

        private ImageLayer[] frames = new ImageLayer[4];

        private byte frameIndex;

        private byte frameTick;

        private long startTime;

        private boolean finished;

        public AnimatedSprite() {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new ImageLayer(loadImage("zhuanzhu" + i + ".png", 22));
            }
            startTime = System.currentTimeMillis();
            setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
        }

        /**
         * The delay is in milliseconds, counted from now, and the finished flag is cleared. The
         * frame index goes back to the first image; the tick is left as it is.
         */
        public void reset(long number) {
            frameIndex = 0;
            duration = number;
            startTime = System.currentTimeMillis();
            finished = false;
        }

        @Override
        public void draw(Graphics graphics) {
            // nothing is shown until the delay has passed; each frame is held for four draws
            if (System.currentTimeMillis() - startTime > duration) {
                frames[frameIndex].place(getPosX(), getPosY(), 3);
                frames[frameIndex].draw(graphics);
                // Each frame shows for four draws (tick 0 to 3), so a full run takes 16 draws
                // after the delay. finished is set only after the last frame's fourth draw, and by
                // then frameTick is back to 0 for the next run.
                if (frameTick < 3) {
                    frameTick++;
                } else {
                    frameTick = 0;
                    if (frameIndex < frames.length - 1) {
                        frameIndex++;
                    } else {
                        finished = true;
                    }
                }
            }
        }

        public boolean isFinished() {
            return finished;
        }
    }

    private AnimatedSprite[] particles;

    public ParticleField(int x, int y, int width, int height, int alignment) {
        setRect(x, y, width, height, alignment);
        particles = new AnimatedSprite[200];
        for (int i = 0; i < particles.length; i = i + 1) {
            particles[i] = new AnimatedSprite();
            particles[i].reset(Interpolator.randomBetween(1000, 20000));
            particles[i].place(getLeft() + Interpolator.randomBetween(0, getWidth()), getTop() + Interpolator.randomBetween(0, getHeight()), 3);
        }
    }

    @Override
    public void draw(Graphics graphics) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].draw(graphics);
            // Checking right after drawing means a finished sprite is reset and moved before its
            // next draw, so its last frame never shows again at the old spot.
            if (particles[i].isFinished()) {
                particles[i].reset(Interpolator.randomBetween(1000, 20000));
                particles[i].place(getLeft() + Interpolator.randomBetween(0, getWidth()), getTop() + Interpolator.randomBetween(0, getHeight()), 3);
            }
        }
    }
}
