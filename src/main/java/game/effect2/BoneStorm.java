/*
 * Runs a three-bone debuff effect while the du_c frame animation plays over the anchor point. The
 * first advance plays the loaded debuff sound once, and after ten advances each bone waits out its
 * own delay and then falls with growing speed. Each bone adds itself to bonesDone when it stops,
 * and the effect reports finished once that count reaches boneCount. draw layers bones[1], then a
 * transformed draw of bones[2], then bones[0] on top. The position and size getters return 0 and
 * the setters do nothing.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import audio.SoundManager;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BoneStorm implements Effect, Tickable, Sprite {
	
	private Bone[] bones;
	private byte boneCount = 3;
	private FrameAnimation animation;
	private int x;
	private int y;
	private byte counter;
	private byte bonesDone;
	private boolean finished;
	private byte state;
	private boolean soundPlayed;
	
	public BoneStorm(FrameCache frameCache, int x, int y) {
		// Base delays step by five per bone, with randomRange(0, 2) added as jitter, so the bones
		// drop one after another.
		byte[] delays = new byte[this.boneCount];
		int i;
		
		for (i = 0; i < delays.length; i++) {
			delays[i] = (byte) (i * 5 + MathUtil.randomRange(0, 2));
		}
		
		// shuffle the drop delays
		i = delays.length - 1;
		// Each pass takes the entry at index randomRange(0, 2 - i2), shifts the later entries left
		// and puts the taken one in the last slot; for example {1, 6, 11} with rnd 0 becomes {6,
		// 11, 1}.
		for (int i2 = 0; i2 < delays.length; i2++) {
			int rnd = MathUtil.randomRange(0, i - i2);
			byte id = delays[rnd];
			for (int i3 = 0; i3 < delays.length - rnd - 1; i3++) {
				delays[rnd + i3] = delays[rnd + i3 + 1];
			}
			delays[i] = id;
		}
		
		this.bones = new Bone[this.boneCount];
		this.bones[0] = new Bone(frameCache.getImage("bone0.png"), x, y - 28, delays[0]);
		this.bones[1] = new Bone(frameCache.getImage("bone1.png"), x, y - 31, delays[1]);
		this.bones[2] = new Bone(frameCache.getImage("bone1.png"), x, y - 31, delays[2]);
		this.animation = new FrameAnimation(frameCache, "du_c", 14, 2);
		this.x = x;
		// The frame animation is drawn 10 pixels below the y given to the constructor.
		this.y = y + 10;
		SoundManager.load("/res/music/debuff.wav", "debuff");
	}
	
	public void advance() {
		switch (this.state) {
		case 0:
			playDebuffSound();
			this.counter += 1;
			// The counter reaches 10 on the tenth advance, so the bones start stepping from the
			// eleventh.
			if (this.counter >= 10) {
				this.state = 1;
			}
			if (!this.animation.finished)
				this.animation.advance();
			break;
		case 1:
			for (int i = 0; i < this.boneCount; i++) {
				this.bones[i].step();
			}
			
			if (this.bonesDone >= this.boneCount)
				this.finished = true;
			if(!this.animation.finished)
				this.animation.advance();
			break;
		}
	}

	public byte getGroup() {
		return 0;
	}

	public byte getStatus() {
		return 0;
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
		return 0;
	}

	public boolean isFinished() { return finished; }

	public void reset() { }

	public void setAlpha(int alpha) { }

	public void draw(Graphics g, int w, int h) {
		this.bones[1].draw(g, w, h);
		this.bones[2].drawShadow(g, w, h);
		this.bones[0].draw(g, w, h);
		if(!animation.finished)
			this.animation.draw(g, this.x - w, this.y - h, 3);
	}

	public void setX(int x) { }

	public void setY(int y) { }

	public void setDepth(int depth) { }

	public void setLevel(byte level) { }

	public void setState(byte phase) { }

	public void setScale(int scale) { }
	
	public void playDebuffSound(){
		if (!soundPlayed) {
			soundPlayed = true;
			SoundManager.play("debuff", 1);
		}
	}

	public void setPhase(byte phase) { }

	public void setMode(byte flip) { }

	public void setTimer(int timer) { }
	
	private class Bone {
		
		private Image frame;
		private int x;
		private int y;
		private byte state;
		private byte counter;
		private byte velocity;
		private byte delay;
		
		private Bone(Image frame, int x, int y, byte delay) {
			this.frame = frame;
			// Shifts x left by half the image width so the image is centred on the given x.
			this.x = x - (frame.getWidth() >> 1);
			this.y = y;
			this.delay = delay;
		}
		
		private void step() {
			switch (this.state) {
			case 0:
				this.counter += 1;
				// A delay of 0 still costs one step, because counter is incremented before the
				// comparison.
				if (this.counter >= this.delay) {
					this.state = 1;
				}
				break;
			// Velocity starts at 0 and grows by 1 per step, so a bone falls 0 + 1 + ... + 10 = 55
			// pixels over 11 steps; velocity then reaches 11 and the bone stops being drawn.
			case 1:
				this.y += this.velocity;
				this.velocity += 1;
				if (this.velocity > 10) {
					BoneStorm.this.bonesDone += 1;
					this.state = 2;
				}
				break;
			default:
				break;
			}
		}
		
		private void draw(Graphics g, int w, int h) {
			if (this. state < 2) {
				g.drawImageAligned(this.frame, x - w, y - h, 20);
			}
		}
		
		private void drawShadow(Graphics g, int w, int h) {
			if (state < 2) {
				GameCanvas.inputState.drawTransformed(g, this.frame, x - w, y - h, 1);
			}
		}
		
	}
}
