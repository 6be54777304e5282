/*
 * Blinks a Creature and slides a clip window down over it while sparks rise from its feet, then
 * restores the creature's state. reset must run first: it takes the actor out of activeList and
 * targetList, sets the depth, the spark spawn box, the clip box and riseSpeed, and places every
 * spark. advance blinks the actor for six steps, then steps the sparks and moves the clip box.
 * Once the box has passed the actor's bottom and every spark has died, the actor is set to state 1
 * and made visible, and the effect finishes.
 */
package game.effect2;

import app.FrameCache;
import app.ImageFilter;
import app.engine.GameCanvas;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RiseEffect implements Effect, Tickable, Sprite {

	private Vector activeList;
	private Vector targetList;
	private Creature actor;
	private Spark[] sparks;
	private int sparkCount;
	private int frameCounter;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int depth;
	private int deadCount;
	private boolean finished;
	private byte state;
	private int boxX;
	private int boxY;
	private int boxW;
	private int boxH;
	private boolean flip;
	private int riseSpeed;
	private int tick;

	public RiseEffect(FrameCache frameCache, Vector activeList, Vector targetList, Creature actor, int hueShift, int saturationShift, int brightnessShift) {
		this.activeList = activeList;
		this.targetList = targetList;
		this.actor = actor;
		Image[] flame;
		flame = new Image[6];

		// Every flame frame goes through adjustColor, even when all three shifts are 0.
		for (int i = 0; i < flame.length; i++) {
			flame[i] = ImageFilter.adjustColor(frameCache.getImage("lixing" + i + ".png"), 0, hueShift, saturationShift, brightnessShift);
		}

		this.sparkCount = 8;
		this.sparks = new Spark[this.sparkCount];

		for (int i = 0; i < this.sparkCount; i++) {
			this.sparks[i] = new Spark(flame);
		}

	}

	public void advance() {
		switch (state) {
		case 0:
			tick += 1;
			// flip toggles on every second advance, so the actor is drawn for two advances and
			// hidden for the next two.
			if (tick > 1) {
				tick = 0;
				flip = !flip;
			}

			frameCounter += 1;
			// frameCounter passes 5 on the sixth advance, which switches to the sliding phase.
			if (frameCounter > 5) {
				frameCounter = 0;
				state = 1;
			}
			break;
		case 1:
			tick += 1;
			if (tick > 1) {
				tick = 0;
				flip = !flip;
			}

			int i;
			for (i = 0; i < sparkCount; i++) {
				sparks[i].step();
			}

			// the clip box slides down until the actor is fully hidden
			if (boxY < actor.getY() + actor.getHeight3()) {
				// With actor y 100 and height 50, boxY starts at 90 and reaches 150 after 20 steps
				// of 3. After that, each advance only checks the spark count.
				boxY += riseSpeed;
			} else {
				if (deadCount >= sparkCount) {
					actor.setState((byte) 1);
					actor.setVisible(true);
					finished = true;
				}
			}
			break;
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

	public int getZOrder() {
		return depth;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void reset() {
		activeList.removeElement(actor);
		targetList.removeElement(actor);
		// The depth is two below the actor's bottom edge. Sparks spawn within 11 pixels either
		// side of the actor's centre, and from 20 above to 3 below its bottom.
		depth = actor.getY() + actor.getHeight3() + 2;
		minX = actor.getX() + (actor.getWidth3() >> 1) - 11;
		maxX = actor.getX() + (actor.getWidth3() >> 1) + 11;
		minY = actor.getY() + actor.getHeight3() - 20;
		maxY = actor.getY() + actor.getHeight3() + 3;

		for (int i = 0; i < this.sparkCount; i++) {
			this.sparks[i].randomize();
		}

		boxX = actor.getX() - 10;
		boxY = actor.getY() - 10;
		boxW = actor.getWidth3() + 15;
		boxH = actor.getHeight3() + 10;
		riseSpeed = 3;
	}

	public void setAlpha(int alpha) {
	}

	public void draw(Graphics g, int w, int h) {
		switch (this.state) {
		case 0:
			if (flip)
				actor.draw(g, w, h);
			break;
		case 1:
			g.clipRect(boxX - w, boxY - h, boxW, boxH);
			if (flip) {
				actor.draw(g, w, h);
			}
			g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			for (int i = 0; i < this.sparkCount; i++) {
				this.sparks[i].draw(g, w, h);

			}
		}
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

	public int getHeight() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	private class Spark {
		private int x;
		private int y;
		private int frame;
		private int tick;
		private int timer;
		private int lifetime;
		private int maxTicks = 1;
		private Image[] frames;
		private int frameCount;
		private byte phase;

		private Spark(Image[] frames) {
			this.frames = frames;
			frameCount = this.frames.length;
		}

		private void step() {
			switch (phase) {
			case 0:
				timer += 1;
				if (timer > lifetime) {
					phase = 1;
				}
				break;
			case 1:
				y -= 2;
				tick += 1;
			}

			// Frames advance on every second rising step. Reaching frameCount counts the spark as
			// dead exactly once, because phase 2 no longer increments tick.
			if (tick > maxTicks) {
				tick = 0;
				frame += 1;
				if (frame >= frameCount) {
					RiseEffect.this.deadCount += 1;
					phase = 2;
				}
			}

		}

		private void draw(Graphics g, int w, int h) {
			// Drawing only in phase 1 keeps frames[frame] from being read once frame has reached
			// frameCount.
			if (phase == 1)
				g.drawImageAligned(frames[frame], x - w, y - h, 3);
		}

		private void randomize() {
			x = MathUtil.randomRange(minX, maxX);
			y = MathUtil.randomRange(minY, maxY);
			// Sparks start at one of the first few frames and wait randomRange(0, 10) advances, so
			// they finish at different times.
			frame = MathUtil.randomRange(0, 2);
			lifetime = MathUtil.randomRange(0, 10);
		}
	}
}
