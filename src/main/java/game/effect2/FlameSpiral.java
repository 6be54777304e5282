/*
 * Plays a 13-frame curen animation at a fixed point and plays the up sound on its first advance.
 * The frames are colour-adjusted through ImageFilter when a hue shift is given. advance steps the
 * animation until it finishes, and draw stops drawing at that same moment. getStatus and getZOrder
 * expose the frame index and the depth set by setDepth.
 */
package game.effect2;

import audio.SoundManager;
import app.FrameCache;
import app.ImageFilter;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FlameSpiral implements Effect, Tickable, Sprite {
	private Image[] frames;
	private FrameAnimation animation;
	private int x;
	private int y;
	private int depth;
	private boolean soundPlayed;

	public FlameSpiral(FrameCache frameCache, int x, int y, int hueShift, int saturationShift, int brightnessShift) {
		this.frames = new Image[13];
		int i;
		// Saturation and brightness shifts are applied only when hueShift is non-zero; with
		// hueShift 0 the cached images are used unchanged.
		if (hueShift == 0) {
			for (i = 0; i < this.frames.length; i++) {
				this.frames[i] = frameCache.getImage("curen" + i + ".png");
			}
		} else {
			for (i = 0; i < this.frames.length; i++) {
				this.frames[i] = ImageFilter.adjustColor(frameCache.getImage("curen" + i + ".png"), 0, hueShift, saturationShift, brightnessShift);
			}
		}

		this.animation = new FrameAnimation(this.frames, 3);
		this.x = x;
		this.y = y;
		
		SoundManager.load("/res/music/up.wav", "up");
	}

	public void advance() {
		if (!this.animation.finished) {
			this.animation.advance();
			// soundPlayed limits the sound to the first advance that still has frames to play.
			if (!soundPlayed) {
				soundPlayed = true;
				SoundManager.play("up", 1);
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
			this.animation.draw(g, this.x - w, this.y - h, 33);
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

	public void setPhase(byte phase) {
	}

	public void setMode(byte flip) {
	}

	public void setTimer(int timer) {
	}
}
