/*
 * An eleven-image special effect, special_2_1 to special_2_11, that holds each image for two
 * draws, a 22-draw loop, placed 2 pixels left of the unit's centre and 6 pixels below tile y plus
 * getHeight3.
 */
package app.effect.anim;

import app.battle6.ImageLoader;
import game.BattleUnit;

import javax.graphics.Image;

public class SpecialEffectTwo extends SpecialEffect {
	public SpecialEffectTwo() {
		// Marked stopped, so isFinished stays false and EffectManager does not drop it.
		super.setStopped(true);
		super.setFrameDelay(1);
	}

	@Override
	protected int[] getPosition(BattleUnit unit) {
		int[] array = new int[3];
		array[0] = unit.getCenterX() - 2;
		array[1] = unit.getTileY() + unit.getHeight3() + 6;
		array[2] = 33;
		return array;
	}

	@Override
	protected Image[] loadImages() {
		Image[] array = new Image[] {ImageLoader.acquireImage("special_2_1.png", 4)
				, ImageLoader.acquireImage("special_2_2.png", 4)
				, ImageLoader.acquireImage("special_2_3.png", 4)
				, ImageLoader.acquireImage("special_2_4.png", 4)
				, ImageLoader.acquireImage("special_2_5.png", 4)
				, ImageLoader.acquireImage("special_2_6.png", 4)
				, ImageLoader.acquireImage("special_2_7.png", 4)
				, ImageLoader.acquireImage("special_2_8.png", 4)
				, ImageLoader.acquireImage("special_2_9.png", 4)
				, ImageLoader.acquireImage("special_2_10.png", 4)
				, ImageLoader.acquireImage("special_2_11.png", 4)};
		return array;
	}
}
