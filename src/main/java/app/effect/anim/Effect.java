/*
 * An effect is drawn against a battle unit, advanced by update, and dropped by EffectManager once
 * finished.
 */
package app.effect.anim;

import game.BattleUnit;

import javax.graphics.Graphics;

public interface Effect {
	void draw(Graphics g, BattleUnit unit);

	boolean isFinished();

	void update();
}
