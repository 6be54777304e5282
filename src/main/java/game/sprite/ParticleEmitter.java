/*
 * Animates a set of particles around a base point, each stepping through frame images 0 to 2 of a
 * shared array. The constructor spawns the particles, update steps every particle once and draw
 * renders them all at the caller's base point. While paused, a particle that finishes its last
 * image restarts with new random offsets; otherwise it removes itself. The emitter turns dead once
 * it is unpaused, the lifetime has elapsed and the list is empty.
 */
package game.sprite;

import java.util.Vector;

import game.MathUtil;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ParticleEmitter {

    private boolean dead;
    private Image[] frames;
    private boolean paused;
    private Vector particles;
    private byte count;
    private boolean active;
    public int spread;
    private short spreadX;
    private short spreadY;
    private long lifetime;
    private long startTime;

    public ParticleEmitter(Image[] frames, int count, int spreadX, int spreadY) {
        this.frames = frames;
        this.particles = new Vector();
        // Stored as a byte, so counts above 127 wrap: 200 becomes -56, and spawnParticles then
        // adds nothing.
        this.count = (byte) count;
        this.active = true;
        this.spreadX = (short) spreadX;
        this.spreadY = (short) spreadY;
        spawnParticles();
    }

    public class Particle {

        private byte frameIndex;
        private short offsetX;
        private short offsetY;
        private byte delay;
        private byte age;

        public Particle() {
            age = 1;
            reset();
        }

        private void reset() {
            // Reads the emitter's spread and spreadX at each reset, so setWidth and setSpreadX
            // only affect particles reset after the call.
            offsetX = (short) MathUtil.randomRange(ParticleEmitter.this.spread, spreadX);
            offsetY = (short) (-MathUtil.randomRange(0, spreadY));
            delay = (byte) MathUtil.randomRange(0, 10);
            age = 1;
            frameIndex = 0;
        }

        public void update() {
            if (delay > 0) {
                delay--;
            } else if (age++ % 3 == 0) {
                if (frameIndex < 2) {
                    frameIndex++;
                } else if (paused) {
                    frameIndex = 0;
                    reset();
                } else {
                    ParticleEmitter.this.particles.removeElement(this);
                }
            }
        }

        public void draw(Graphics g, Image[] frames, int baseX, int baseY) {
            g.drawImageAligned(frames[frameIndex], baseX + offsetX, baseY + offsetY, 3);
        }
    }

    public void spawnParticles() {
        for (byte i = 0; i < count; ++i) {
            particles.addElement(new Particle());
        }
        startTime = System.currentTimeMillis();
    }

    public void setSpreadX(int spreadX) {
        this.spreadX = (short) spreadX;
    }

    public void draw(Graphics g, int baseX, int baseY) {
        // Walks backwards because a particle may remove itself during update, and removing at
        // index i leaves the indexes below i unchanged.
        for (int i = particles.size() - 1; i >= 0; --i) {
            ((Particle) particles.elementAt(i)).draw(g, frames, baseX, baseY);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void update() {
        // Iterates in reverse so a particle removing itself does not shift the ones still to be
        // visited.
        for (int i = particles.size() - 1; i >= 0; --i) {
            ((Particle) particles.elementAt(i)).update();
        }

        if (!paused && System.currentTimeMillis() - startTime >= lifetime && particles.isEmpty()) {
            dead = true;
        }
    }

    public void setWidth(int width) {
        spread = width;
    }

    public boolean isDead() {
        return dead;
    }
}
