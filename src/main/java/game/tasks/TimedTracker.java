/*
 * Pins one effect to another's position plus an offset for limit ticks, then removes itself from
 * list without a callback. Unlike TimedFollower, it never calls advance on the pinned effect.
 */
package game.tasks;

import game.Tickable;
import game.effect2.Effect;
import java.util.Vector;

public class TimedTracker implements Tickable {
	private int count;
	private Vector list;
	
	private Effect actor;
	private Effect target;
	
	private int offsetX;
	private int offsetY;

	private int limit;
	
	public TimedTracker(Vector list, Effect actor, Effect target, int offsetX, int offsetY, int limit) {
		this.list = list;
		
		this.actor = actor;
		this.target = target;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.limit = limit;
		
		// Set at construction, so the effect is in place before the first tick.
		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
	}
	
	public void advance() {
		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
		
		count++;
		if(count >= limit) {
			list.removeElement(this);
		}
	}
}
