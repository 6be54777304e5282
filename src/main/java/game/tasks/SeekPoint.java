/*
 * Uses the same stepping as PointMover, applied to an effect through setX and setY. The angle is
 * recomputed each tick, and each axis snaps once within speed. When both coordinates match, it
 * runs the optional callback and removes itself from list.
 */
package game.tasks;

import app.math.AngleMath;
import game.Tickable;
import game.effect2.Effect;
import game.effects2.Action;
import java.util.Vector;

public class SeekPoint implements Tickable {
	private Action callback;
	
	private int targetX;
	private int targetY;
	
	private int speed;
	private int dir;
	
	private Effect actor;
	private Vector list;
	
	public SeekPoint(Vector list, Action callback, Effect actor, int targetX, int targetY, int speed) {
		setup(list, callback, actor, targetX, targetY, speed);
	}

	private void setup(Vector list, Action callback, Effect actor, int targetX, int targetY, int speed) {
		this.list = list;
		this.callback = callback;
		this.actor = actor;
		this.targetX = targetX;
		this.targetY = targetY;
		this.speed = speed;
	}

	public void advance() {
		dir = AngleMath.angleBetween(targetX, targetY, actor.getX(), actor.getY());		
		
		// Without this snap a fixed step could overshoot, and the exact equality check further
		// down might never hold.
		if(Math.abs(targetX - actor.getX()) > speed) {
			actor.setX(actor.getX() - AngleMath.cosScaled(dir, speed));
		} else {
			actor.setX(targetX);
		}
		
		if(Math.abs(targetY - actor.getY()) > speed) {
			actor.setY(actor.getY() - AngleMath.sinScaled(dir, speed));
		} else {
			actor.setY(targetY);
		}
		
		// Coordinates are compared exactly, so another task moving the same effect can delay the
		// finish.
		if(actor.getX() == targetX && actor.getY() == targetY) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
