/*
 * Moves a creature toward a fixed point each tick, then runs the optional callback and removes
 * itself from list once both coordinates match. The angle is recomputed from the current position
 * on every tick. The constructor without a callback leaves it null.
 */
package game.tasks;

import app.math.AngleMath;
import game.battle2.Creature;
import game.effects2.Action;
import game.Tickable;
import java.util.Vector;

public class PointMover implements Tickable {
	private int targetX;
	private int targetY;
	private int speed;
	private int angle;

	private Vector list;
	private Creature target;
	private Action callback;

	public PointMover(Vector list, Action callback, Creature target, int targetX, int targetY, int speed) {
		setup(list, target, targetX, targetY, speed);
		this.callback = callback;
	}
	
	public PointMover(Vector list, Creature target, int targetX, int targetY, int speed) {
		setup(list, target, targetX, targetY, speed);
	}
	
	private void setup(Vector list, Creature target, int targetX, int targetY, int speed) {
		this.list = list;
		this.target = target;
		this.targetX = targetX;
		this.targetY = targetY;
		this.speed = speed;
	}

	public void advance() {
		angle = AngleMath.angleBetween(targetX, targetY, target.getX(), target.getY());
		
		// Each axis snaps to the target once the gap is within speed, so the exact match below is
		// reached. For example, at x 0 with targetX 10 and speed 4, the creature steps until the
		// gap is 4 or less, then x is set to 10.
		if(Math.abs(targetX - target.getX()) > speed ) {
			target.setPosX(target.getX() - AngleMath.cosScaled(angle, speed));
		} else {
			target.setPosX(targetX);
		}
		
		if(Math.abs(targetY - target.getY()) > speed ) {
			target.setPosY(target.getY() - AngleMath.sinScaled(angle, speed));
		} else {
			target.setPosY(targetY);
		}
		
		if(target.getX() == targetX && target.getY() == targetY) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
