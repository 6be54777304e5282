/*
 * Draws one static image at the unit's centre x and tile y; it never animates and never reports
 * finished, so it stays until removed.
 */
package app.effect.anim;

import app.battle6.ImageLoader;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ReadyEffect implements Effect {
	private Image image;

	public ReadyEffect() {
		this.image = ImageLoader.acquireImage("ready.png", 13);
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		g.drawImageAligned(this.image, unit.getCenterX(), unit.getTileY(), 36);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
	}
}
