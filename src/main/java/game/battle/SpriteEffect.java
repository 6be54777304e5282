/*
 * Runs a particle effect made of rising sprites. draw renders each particle in fadingParticles
 * three pixels below the given point. Each particle's render both draws its FrameAnimation and
 * moves the particle up. At the top, a particle restarts when the owner is looping, or else
 * removes itself from one of its owner's two lists. isFinished turns true once both lists are
 * empty.
 */
package game.battle;

import app.game2.Util;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SpriteEffect {

    private byte frames;
    private byte len;
    private byte id;
    private boolean looping;
    private Vector activeParticles;
    private Vector fadingParticles;

    /**
     * Works as a two-level counter: id runs from 0 up to len, then wraps, and each wrap steps
     * frames through 0 to 6. With len 3, four calls starting from id 0 bring id back to 0 and
     * raise frames by one. A wrap when frames is 6 sets it back to 0.
     */
    public void advanceFrame() {
        if (id < len) {
            ++id;
        } else {
            id = 0;
            if (frames < 6) {
                ++frames;
            } else {
                frames = 0;
            }
        }
    }

    public void draw(Graphics o, int n, int n2) {
        for (final Enumeration elements = this.fadingParticles.elements(); elements.hasMoreElements(); ((Particle) elements.nextElement()).render(o, n, n2 + 3)) {
        }
    }

    public void setLooping(boolean b) {
        this.looping = b;
    }

    public boolean isFinished() {
        boolean b = false;
        if (this.activeParticles.isEmpty() && this.fadingParticles.isEmpty()) {
            b = true;
        }
        return b;
    }

    public class Particle {
        private byte t;
        private byte t2;
        private byte t3;
        private byte ticks;
        private byte len1;
        SpriteEffect owner;
        private FrameAnimation animation;
        private boolean repeat;

        /**
         * Picks a new horizontal offset t and rise height len1 from Util.randomInt, with the wider
         * and higher ranges when b is false, and a climb step t2 of randomInt(2) plus 2.
         */
        private void reset(final boolean b) {
            if (b) {
                this.t = (byte) (Util.randomInt(50) - 10);
                this.len1 = (byte) (Util.randomInt(10) + 40);
            } else {
                this.t = (byte) (Util.randomInt(70) - 11);
                this.len1 = (byte) (Util.randomInt(10) + 60);
            }
            this.t2 = (byte) (Util.randomInt(2) + 2);
        }

        // Draws the particle and moves it up every third call; when it reaches its height it restarts or is removed.
        public void render(final Graphics o, final int n, final int n2) {
            // t3 is subtracted from the y position, so the sprite moves up as t3 grows; the x
            // position is the random offset t plus n, less 18.
            this.animation.draw(o, this.t + n - 18, n2 - this.t3);
            // ticks counts 0, 1, 2, so t3 grows by t2 only on every third call. With t2 3 and len1
            // 40, the top is reached on the 14th step (t3 42), that is after 42 calls.
            if (this.ticks < 2) {
                ++this.ticks;
            } else {
                this.ticks = 0;
                this.t3 += this.t2;
                if (this.t3 >= this.len1) {
                    this.t3 = 0;
                    // When the owner is looping, t3 is already back at 0 and the particle is given
                    // fresh random values, so it never leaves its list.
                    if (this.owner.looping) {
                        this.reset(this.repeat);
                        return;
                    }
                    if (this.repeat) {
                        this.owner.fadingParticles.removeElement(this);
                    } else {
                        this.owner.activeParticles.removeElement(this);
                    }
                }
            }
        }
    }

    public class FrameAnimation {
        private Image[] sprites;
        private byte frameIndex;
        private byte[] sequence;

        public void draw(final Graphics graphics, final int x, final int n) {
            // The sequence entry chooses the sprite, so one image can appear at several positions
            // in the sequence; the frame moves on after every draw.
            graphics.drawImageAligned(SpriteEffect.FrameAnimation.this.sprites[SpriteEffect.FrameAnimation.this.sequence[SpriteEffect.FrameAnimation.this.frameIndex]], x, n, 3);
            this.advance();
        }

        public void advance() {
            // Wraps to 0 after the last sequence entry; a sequence of length 4 plays indices 0, 1,
            // 2, 3 and then 0 again.
            if (SpriteEffect.FrameAnimation.this.frameIndex < SpriteEffect.FrameAnimation.this.sequence.length - 1) {
                ++SpriteEffect.FrameAnimation.this.frameIndex;
            } else {
                SpriteEffect.FrameAnimation.this.frameIndex = 0;
            }
        }
    }


}
