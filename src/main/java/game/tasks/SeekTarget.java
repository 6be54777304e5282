/*
 * Moves an entity's posX and posY directly toward a destination taken from target's getWidth and
 * getHeight. These are read afresh each tick, so a changing value is followed. Stepping and
 * snapping match PointMover, and once both coordinates match it runs the optional callback and
 * removes itself.
 */
package game.tasks;

import app.math.AngleMath;
import game.Entity;
import game.Sprite;
import game.Tickable;
import game.effects2.Action;
import java.util.Vector;

public class SeekTarget implements Tickable {
	private Action callback;
	private Vector list;
	private Entity point;
	private Sprite target;

	private int speed;
	private int distance;

	public SeekTarget(Vector list, Action callback, Entity point,
			Sprite target, int speed) {
		this.list = list;
		this.callback = callback;
		this.point = point;
		this.target = target;
		this.speed = speed;
	}

	public void advance() {
		// distance holds the angle that AngleMath returns, not a length.
		distance = AngleMath.angleBetween(target.getWidth(), target.getHeight(), point.posX, point.posY);

		
		if (Math.abs(target.getWidth() - point.posX) > speed) {
			point.posX -= AngleMath.cosScaled(distance, speed);
		} else {
			point.posX = target.getWidth();
		}
		
		if (Math.abs(target.getHeight() - point.posY) > speed) {
			point.posY -= AngleMath.sinScaled(distance, speed);
		} else {
			point.posY = target.getHeight();
		}
		
		if ((point.posX == target.getWidth()) && (point.posY == target.getHeight())) {
			if (callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
