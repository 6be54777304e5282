/*
 * Moves a creature every tick by the AngleMath step, with dx in the angle slot and dy in the size
 * slot. It removes itself from list once count passes limit, so limit 3 makes four moves, and it
 * has no callback.
 */
package game.tasks;

import app.math.AngleMath;
import game.Tickable;
import game.battle2.Creature;
import java.util.Vector;

public class DriftMover implements Tickable {
	private int count;
	private Vector list;
	
	private Creature target;
	
	private int dx;
	private int dy;
	private int limit;
	
	public DriftMover(Vector list, Creature target, int dx, int dy, int limit) {
		this.list = list;
		
		this.target = target;
		
		this.dx = dx;
		this.dy = dy;
		this.limit = limit;
	}
	
	public void advance() {
		target.setPosX(target.getX() + AngleMath.cosScaled(dx, dy));
		target.setPosY(target.getY() + AngleMath.sinScaled(dx, dy));
		
		count++;
		if(count > limit) {
			list.removeElement(this);
		}
		
	}
}
