package app.effect.anim;

import game.BattleUnit;

import javax.a.b.e_2;

/**
 * Contract for effects held by EffectManager: draw against a unit, update each tick, finished
 * effects are dropped.
 */
public interface Effect {
	void draw(e_2 g, BattleUnit unit);

	boolean isFinished();

	void update();
}
