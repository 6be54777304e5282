/*
 * Slides a creature until it leaves the screen, with a lead-in for tile ids 47 to 58. On its first
 * two ticks it lowers that creature's positive limb period by 1 and effect period by 2, and shifts
 * it back 2 on each axis, mirroring StateMover. After that, and from the first tick for other ids,
 * each tick moves the creature by the AngleMath step, with dx in the angle slot and dy in the size
 * slot.
 */
package game.tasks;

import app.engine.GameCanvas;
import app.math.AngleMath;
import game.MapUnit;
import game.MathUtil;
import game.Tickable;
import game.battle2.Creature;
import game.monster.MonsterSprite;
import java.util.Vector;

public class WalkerCollide implements Tickable {
	private byte steps;
	private Vector list;
	
	private Creature target;
	
	private int dx;
	private int dy;
	
	public WalkerCollide(Vector list, Creature target, int dx, int dy) {
		this.list = list;
		
		this.target = target;
		
		this.dx = dx;
		this.dy = dy;
	}
	
	private void slideMove() {
		target.setPosX(target.getX() + AngleMath.cosScaled(dx, dy));
		target.setPosY(target.getY() + AngleMath.sinScaled(dx, dy));

		// The box spans width3 by height3 from the creature's position. While any part of it
		// overlaps the screen rectangle, the task keeps running.
		if (!(MathUtil.rectsOverlap(target.getX(), target.getY(), target.getX()+ target.getWidth3(), target.getY() + target.getHeight3(), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight))) {
			list.removeElement(this);	
		}
	}
	
	
	private void drainOne() {
	if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
		// The casts require target to be a MapUnit whose actionSprite.monster is a MonsterSprite.
		if (((MonsterSprite) ((MapUnit) target).actionSprite.action).getLimbPeriod() > 0) {
			((MonsterSprite) ((MapUnit) target).actionSprite.action).setLimbPeriod(((MonsterSprite) ((MapUnit) target).actionSprite.action).getLimbPeriod()-1);
		}
	}
	}
	
	private void drainTwo() {
	if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
		if (((MonsterSprite) ((MapUnit) target).actionSprite.action).getEffectPeriod() > 0) {
			((MonsterSprite) ((MapUnit) target).actionSprite.action).setEffectPeriod(((MonsterSprite) ((MapUnit) target).actionSprite.action).getEffectPeriod()-2);
		}
	}
	}
	
	public void advance() {
		if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
			// steps stops at 2, so the lead-in runs on exactly two ticks and every later tick
			// slides.
			if (steps < 2) {
			steps++;
			drainOne();
			drainTwo();
			target.setPosX(target.getX() - 2);
			target.setPosY(target.getY() - 2);
			} else {
				slideMove();
			}
		} else {
			slideMove();
		}
	}
}
