/*
 * Plays the firen frame animation as a fire burst, optionally scaled through a Matrix, and plays
 * the loaded fire sound once after a short wait. Each advance steps the animation until it reports
 * finished. The burst first counts duration advances, then on the next advance plays the sound and
 * steps the animation a second time. getStatus exposes the current frame index, and getZOrder
 * returns the depth set through setDepth.
 */
package game.effect2;

import android.graphics.Matrix;
import audio.SoundManager;
import app.FrameCache;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;

public class FireBurst implements Effect, Tickable, Sprite {
	private FrameAnimation animation;
	private int x;
	private int y;
	private int depth;
	private byte state;
	private byte duration = 5;
	private byte counter;
	private boolean fired;
	private Matrix transform;

	public FireBurst(FrameCache frameCache, int x, int y, int index) {
		this.animation = new FrameAnimation(frameCache, "firen", 8, 3);
		this.x = x;
		this.y = y;
		this.transform = new Matrix();
		// index selects the scale; the position is shifted to keep the fire anchored
		switch (index) {
		case 0:
			this.x -= this.animation.getHeight() / 2;
			this.y -= this.animation.getWidth();
			break;
		case 1:
			this.transform.setScale(1.2F, 1.2F);
			// With index 1 and an animation height of 40, x moves left by (int) (1.2 * 40) / 2 =
			// 24; the height drives the x shift and the width drives the y shift. An index other
			// than 0, 1 or 2 leaves the position unshifted and the transform at identity.
			this.x -= (int) (1.2F * this.animation.getHeight()) / 2;
			this.y -= (int) (1.2F * this.animation.getWidth());
			break;
		case 2:
			this.transform.setScale(1.5F, 1.5F);
			this.x -= (int) (1.5F * this.animation.getHeight()) / 2;
			this.y -= (int) (1.5F * this.animation.getWidth());
			break;
		}
		SoundManager.load("/res/music/fire.wav", "fire");
	}

	public void advance() {
		if (!this.animation.finished) {
			this.animation.advance();
			switch (this.state) {
			case 0:
				this.counter += 1;
				if (this.counter >= this.duration)
					this.state = 1;
				break;
			// Reached on the sixth advance when duration is 5. The extra animation step makes that
			// advance move two frames, and in state 2 only the single step above runs.
			case 1:
				playFireSound();
				this.animation.advance();
				this.state = 2;
				break;
			}
		}
	}

	public byte getGroup() {
		return 0;
	}

	public byte getStatus() {
		return this.animation.getFrameIndex();
	}

	public int getHeight() {
		return 0;
	}

	public int getLayer() {
		return 0;
	}

	public int getLife() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public int getZOrder() {
		return this.depth;
	}

	public boolean isFinished() {
		return this.animation.finished;
	}

	public void reset() {
	}

	public void setAlpha(int alpha) {
	}

	public void draw(Graphics g, int w, int h) {
		if (!this.animation.finished)
			this.animation.drawRotated(g, this.transform,
					this.x - w, this.y - h);
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setLevel(byte level) {
	}

	public void setState(byte phase) {
	}

	public void setScale(int scale) {
	}
	
	public void playFireSound(){
		if (!fired) {
			fired = true;
			SoundManager.play("fire", 1);
		}
	}

	public void setPhase(byte phase) {
	}

	public void setMode(byte flip) {
	}

	public void setTimer(int timer) {
	}
}
