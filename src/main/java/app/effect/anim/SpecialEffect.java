/*
 * Base for looping frame animations: subclasses supply the images and a position, and draw steps
 * through ImageLayer wrappers of those images.
 */
package app.effect.anim;

import app.sprite.ImageLayer;
import game.BattleUnit;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class SpecialEffect implements Effect {
	protected Image[] images;
	protected ImageLayer[] parts;
	protected int frameIndex;
	protected int frameDelay;
	protected int tickCount;
	protected boolean stopped;
	protected boolean enabled;

	public SpecialEffect() {
		// loadImages runs inside this constructor, before any subclass field initialisers or
		// constructor body, so it must not rely on subclass state.
		this.images = loadImages();

		try {
			this.parts = new ImageLayer[this.images.length];

			for (int i = 0; i < this.parts.length; ++i) {
				this.parts[i] = new ImageLayer(this.images[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setFrameDelay(int delay) {
		this.frameDelay = delay;
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		int[] array = getPosition(unit);

		this.parts[this.frameIndex].place(array[0], array[1], array[2]);
		this.parts[this.frameIndex].draw(g);
		// Each frame stays for frameDelay + 1 draws: with delay 2 the tick goes 0, 1, 2 and the
		// third draw advances; with the default delay of 0, every draw advances.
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

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	protected abstract int[] getPosition(BattleUnit unit);

	@Override
	public boolean isFinished() {
		// While stopped is true this returns false, so EffectManager keeps the effect.
		return !this.stopped && this.enabled;
	}

	protected abstract Image[] loadImages();

	@Override
	public void update() {
	}
}
