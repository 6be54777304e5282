/*
 * A six-image special effect that holds each image for three draws, an 18-draw loop, placed 2
 * pixels right of the unit's centre and 24 pixels below tile y plus getHeight3.
 */
package app.effect.anim;

import app.battle6.ImageLoader;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SpecialEffectOne extends SpecialEffect {
	public SpecialEffectOne() {
		super.setStopped(true);
		super.setFrameDelay(2);
	}

	/**
	 * Draws at a point the caller gives, not at the unit. It shares frameIndex and tickCount with
	 * draw, so calling both in one frame advances the animation twice.
	 */
	public void drawAt(Graphics g, int x, int y, int anchor) {
		this.parts[this.frameIndex].place(x, y, anchor);
		this.parts[this.frameIndex].draw(g);
		if (this.tickCount < this.frameDelay) {
			++this.tickCount;
		} else {
			this.tickCount = 0;
			if (this.frameIndex < this.parts.length - 1) {
				++this.frameIndex;
			} else {
				this.frameIndex = 0;
			}
		}
	}

	@Override
	protected int[] getPosition(BattleUnit unit) {
		int[] array = new int[3];
		array[0] = unit.getCenterX() + 2;
		array[1] = unit.getTileY() + unit.getHeight3() + 24;
		array[2] = 33;
		return array;
	}

	@Override
	protected Image[] loadImages() {
		Image[] array = new Image[] {ImageLoader.acquireImage("special_1_0.png", 4)
				, ImageLoader.acquireImage("special_1_1.png", 4)
				, ImageLoader.acquireImage("special_1_2.png", 4)
				, ImageLoader.acquireImage("special_1_3.png", 4)
				, ImageLoader.acquireImage("special_1_4.png", 4)
				, ImageLoader.acquireImage("special_1_5.png", 4)};
		return array;
	}
}
