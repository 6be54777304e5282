/*
 * Keeps a looping field of sparkles inside the system's rectangle. Each Particle wraps one
 * SparkleEffect at a random offset from the system's top-left corner. On each draw, every particle
 * is re-anchored to that corner and drawn. When a particle's sparkle finishes, it is reset with a
 * fresh random delay and offset and started again, so particles cycle for as long as the system is
 * active. Nothing is drawn until start has been called.
 */
package app.effects2;

import app.battle6.Interpolator;
import app.sprite.Sprite;
import app.splash.SparkleEffect;
import javax.graphics.Graphics;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Renders sparkle particles at random offsets, respawning each one when it finishes.
 */
public class ParticleSystem extends Sprite implements Playable {
	private boolean active;

	private boolean finished;

	private Vector particles;

	/**
	 * Constructor for ParticleSystem.
	 */
	public ParticleSystem() {
		particles = new Vector();
	}

	public ParticleSystem(int particleCount, int width, int height) {
		this(particleCount, 0, 0, width, height, 20);
	}

	/**
	 * Constructor for ParticleSystem.
	 */
	public ParticleSystem(int particleCount, int x, int y, int width, int height,
			int alignment) {
		// The rectangle must be set before spawn, because spawn takes each offset from getWidth
		// and getHeight.
		setRect(x, y, width, height, alignment);
		particles = new Vector();
		spawn(particleCount);
	}

	public void spawn(int particleCount) {
		for (int i = 0; i < particleCount; i++) {
			// Each sparkle gets a random value between 1000 and 5000 at creation, the same range
			// setDelay uses when the particle respawns.
			Particle p = new Particle(new SparkleEffect(Interpolator.randomBetween(1000,
					5000)));
			p.setOffset(Interpolator.randomBetween(0, getWidth()), Interpolator
					.randomBetween(0, getHeight()));
			particles.addElement(p);
		}
	}

	public void draw(Graphics g) {
		if (active) {
			Enumeration e = particles.elements();
			while (e.hasMoreElements()) {
				Particle p = (Particle) e.nextElement();
				// Placing the particle on every frame keeps it attached to the system's current
				// corner. For example, with the system's left at 40, its top at 100 and an offset
				// of (15, 7), the sparkle is drawn at (55, 107).
				p.place(getLeft(), getTop(), 20);
				p.draw(g);
				if (p.isFinished()) {
					p.restart();
					p.setDelay(Interpolator.randomBetween(1000, 5000));
					p.setOffset(Interpolator.randomBetween(0, getWidth()), Interpolator
							.randomBetween(0, getHeight()));
					p.start();
				}
			}
		}
	}

	public void start() {
		active = true;
		Enumeration e = particles.elements();
		while (e.hasMoreElements()) {
			Particle p = (Particle) e.nextElement();
			p.start();
		}
	}

	protected void onDetach() {
		Enumeration e = particles.elements();
		while (e.hasMoreElements()) {
			Particle p = (Particle) e.nextElement();
			p.dispose();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	private class Particle extends Sprite implements Playable {
		private SparkleEffect sprite;

		private int offsetX, offsetY;

		/**
		 * Constructor for Particle.
		 */
		public Particle(SparkleEffect sprite) {
			this.sprite = sprite;
			setRect(posX, posY, sprite.getWidth(), sprite.getHeight(), alignment);
		}

		private void setDelay(long delay) {
			sprite.setStartTime(delay);
		}

		private void restart() {
			sprite.reset();
		}

		public void draw(Graphics g) {
			sprite.place(getLeft() + offsetX, getTop() + offsetY, 20);
			sprite.draw(g);
		}

		public void start() {
			sprite.start();
		}

		/**
		 * Sets offset for sparkle image.
		 */
		public void setOffset(int offsetX, int offsetY) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		protected void onDetach() {
			sprite.dispose();
		}

		public boolean isFinished() {
			return sprite.isFinished();
		}

	}
}
