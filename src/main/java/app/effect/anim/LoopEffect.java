/*
 * Draws a looping overlay on a battle unit: a static base image at the unit's centre x and tile y,
 * with a six-image animation drawn 12 pixels below the base's top. The animation advances inside
 * draw, and isFinished is always false, so EffectManager keeps the effect until it is removed
 * explicitly.
 */
package app.effect.anim;

import app.sprite.Sprite;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class LoopEffect extends Sprite implements Effect {
	private LoopCore core = new LoopCore();

	@Override
	public void draw(Graphics g) {
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		this.core.place(unit.getCenterX(), unit.getTileY(), 36);
		this.core.draw(g);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
	}

	private class LoopCore extends Sprite {
		private Image image;
		private LoopEffect.LoopFrames frames;

		public LoopCore() {
			this.image = loadImage("0.png", 13);
			this.frames = new LoopEffect.LoopFrames();
			setRect(this.posX, this.posY, this.image.getWidth(), this.image.getHeight(),
					this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(this.image, this.getLeft(), this.getTop(), 20);
			this.frames.place(this.getPosX(), this.getTop() + 12, 3);
			this.frames.draw(g);
		}
	}

	private class LoopFrames extends Sprite {
		private byte frame;
		private byte tick;
		private Image[] images = new Image[6];

		public LoopFrames() {
			for (int i = 0; i < 6; ++i) {
				this.images[i] = loadImage("w" + i + ".png", 13);
			}
			setRect(this.posX, this.posY, this.images[0].getWidth(),
					this.images[0].getHeight(), this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(this.images[this.frame], this.getPosX(), this.getPosY(), 3);
			this.advance();
		}

		/**
		 * Each image stays for two draws: tick goes 0 to 1, the next call resets it and steps
		 * frame, wrapping 5 back to 0, so a full cycle takes 12 draws.
		 */
		public void advance() {
			if (this.tick < 1) {
				++this.tick;
			} else {
				this.tick = 0;
				++this.frame;
				if (this.frame > 5) {
					this.frame = 0;
				}
			}
		}
	}
}
