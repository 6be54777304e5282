package app.effect.anim;

import app.resource.ImageLoader;
import game.BattleUnit;

import javax.a.b.e_2;
import javax.a.b.f_2;

/**
 * Static ready marker drawn at the unit centre; it never finishes.
 */
public class ReadyEffect implements Effect {
	private f_2 image;

	public ReadyEffect() {
		this.image = ImageLoader.load("ready.png", 13);
	}

	@Override
	public void draw(e_2 g, BattleUnit unit) {
		g.a(this.image, unit.getCenterX(), unit.getTileY(), 36);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void update() {
	}
}
