/*
 * Plays a looping 14-image shadow, shadow1.png to shadow14.png, at the unit's centre x and at tile
 * y plus getHeight3.
 */
package app.effect.anim;

import app.battle6.ImageLoader;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ShadowEffect implements Effect {
	private byte index;
	private byte tick;
	private Image[] frames;

	public ShadowEffect() {
		this.frames = new Image[14];

		for (int i = 0; i < this.frames.length; ++i) {
			this.frames[i] = ImageLoader.acquireImage("shadow" + (i + 1) + ".png", 12);
		}
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		g.drawImageAligned(this.frames[this.index], unit.getCenterX(), unit.getTileY() + unit.getHeight3(), 3);
		// The animation advances in draw, not update: each image stays for three draws, so one
		// loop takes 42 draws.
		if (this.tick < 2) {
			++this.tick;
		} else {
			this.tick = 0;
			if (this.index < this.frames.length - 1) {
				++this.index;
			} else {
				this.index = 0;
			}
		}
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
	}
}
