/*
 * Spins six lixing particles around a point on a flat ellipse while their base y decreases, and
 * removes itself once all of them have passed floorY. The first advance adds every particle to
 * activeList and plays the up sound; the caller draws the particles from that list, since the
 * swarm's own draw does nothing. Later advances step each particle. A particle that passes floorY
 * removes itself from activeList and increments killedCount. When that count reaches
 * particleCount, the swarm sets finished and removes itself from targetList.
 */
package game.effect2;

import audio.SoundManager;
import app.FrameCache;
import app.ImageFilter;
import app.math.AngleMath;
import game.Sprite;
import game.Tickable;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ParticleSwarm implements Effect, Tickable {

	private Vector targetList;
	private Vector activeList;
	private int depth;
	private int floorY;
	private int particleCount;
	private int killedCount;
	private boolean finished;
	private boolean started;
	private Particle[] particles;

	public ParticleSwarm(Vector targetList, Vector activeList, FrameCache frameCache, int x, int depth, int floorY, int hueShift, int saturationShift, int brightnessShift, byte flip) {
		this.targetList = targetList;
		this.activeList = activeList;
		this.depth = depth;
		this.floorY = floorY;
		Image[] frames = new Image[6];
		int i;
		
		if (hueShift == 0) {
			for (i = 0; i < frames.length; i++) {
				frames[i] = frameCache.getImage("lixing" + i + ".png");
			}
		} else {
			for (i = 0; i < frames.length; i++) {
				frames[i] = ImageFilter.adjustColor(frameCache.getImage("lixing" + i + ".png"), 0, hueShift, saturationShift, brightnessShift);
			}
		}
		
		this.particleCount = 6;
		this.particles = new Particle[this.particleCount];
		// depth must already be stored at this point, because each Particle reads it for its
		// starting z order.
		for (i = 0; i < this.particleCount; i++) {
			// Particle i waits i * 2 advances before it appears, so the particles enter two
			// advances apart; the swarm depth is passed in as each particle's base y.
			this.particles[i] = new Particle(frames, x, depth, i * 2, flip);
		}

		SoundManager.load("/res/music/up.wav", "up");
	}

	public void advance() {
		int i;
		
		if (!started) {
			for (i = 0; i < particleCount; i++) {
				activeList.addElement(particles[i]);
				particles[i].advance();
			}
			started = true;
			SoundManager.play("up", 1);
		} else {
			for (i = 0; i < particleCount; i++) {
				particles[i].advance();
			}

			if (killedCount >= particleCount) {
				finished = true;
				targetList.removeElement(this);
			}
		}
	}

	public byte getGroup() {
		return 0;
	}

	public int getLayer() {
		return 0;
	}

	public int getLife() {
		return 0;
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public void reset() {
	}

	public void setAlpha(int alpha) {
	}

	public void draw(Graphics g, int w, int h) {
	}

	public void setX(int x) {
	}

	public void setY(int y) {
	}

	public void setDepth(int depth) {
	}

	public void setLevel(byte level) {
	}

	public void setState(byte phase) {
	}

	public void setScale(int scale) {
	}

	public void setPhase(byte phase) {
	}

	public void setMode(byte flip) {
	}

	public void setTimer(int timer) {
	}

	public byte getStatus() {
		return 0;
	}

	public boolean isFinished() {
		return this.finished;
	}

	private class Particle implements Sprite {
		private byte phase;
		private Image[] frames;
		private int frameIndex;
		private int frameCount;
		private int tick;
		private int baseX;
		private int baseY;
		private int angle;
		private int offsetX;
		private int offsetY;
		private int duration;
		private int depth;
		private byte flip;

		private Particle(Image[] frames, int x, int y, int duration, byte flip) {
			this.frames = frames;
			frameCount = this.frames.length;
			baseX = x;
			baseY = y;
			this.duration = duration;
			this.flip = flip;
			depth = ParticleSwarm.this.depth + 1;
			offsetX = AngleMath.cosScaled(angle, 20);
			offsetY = AngleMath.sinScaled(angle, 5);
		}

		private void advance() {
			switch (phase) {
			case 0:
				tick += 1;
				// A duration of 0 still takes one advance, because tick is incremented before the
				// check.
				if (tick >= duration) {
					tick = 0;
					offsetX = AngleMath.cosScaled(angle, 20);
					offsetY = AngleMath.sinScaled(angle, 5);
					phase = 1;
				}
				return;
			case 1:
				// The angle runs 60, 120, ..., 300, 360 and then wraps from 420 to 0, so one turn
				// takes seven advances.
				angle += 60;
				if (angle > 360) {
					angle = 0;
				}
				// A radius of 15 across and 5 down gives a flat ellipse around the moving base
				// point.
				offsetX = AngleMath.cosScaled(angle, 15);
				offsetY = AngleMath.sinScaled(angle, 5);
				baseY -= 3;
				// behind the target on the far half of the orbit
				if (angle > 180) {
					depth = ParticleSwarm.this.depth - 10;
				} else {
					depth = ParticleSwarm.this.depth + 3;
				}
				tick += 1;
				// The frame advances on every second step and loops over all six frames.
				if (tick > 1) {
					tick = 0;
					frameIndex += 1;
					if (frameIndex >= frameCount) {
						frameIndex = 0;
					}
				}

				// baseY drops by 3 per step, so a base of 200 with floorY 150 passes the floor on
				// the 17th step, at 149.
				if (baseY < floorY) {
					ParticleSwarm swarm = ParticleSwarm.this;
					swarm.killedCount += 1;
					activeList.removeElement(this);
					phase = 2;
				}
			}
		}

		public int getHeight() {
			return 0;
		}

		public int getWidth() {
			return 0;
		}

		public int getZOrder() {
			return depth;
		}

		public void draw(Graphics g, int w, int h) {
			if (phase == 1) {
				// A non-zero flip negates both offsets, which mirrors the orbit through the base
				// point.
				if (flip == 0)
					g.drawImageAligned(frames[frameIndex], baseX + offsetX - w, baseY + offsetY - h, 3);
				else
					g.drawImageAligned(frames[frameIndex], baseX - offsetX - w, baseY - offsetY - h, 3);
			}
		}
	}
}
