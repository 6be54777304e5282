/*
 * Advances an effect and pins it to target's position plus an offset each tick, as OffsetFollower
 * does, but ends by count. On the limit-th tick it runs the optional callback and removes itself,
 * so limit 30 gives 30 advances.
 */
package game.tasks;

import game.Tickable;
import game.battle2.Creature;
import game.effect2.Effect;
import game.effects2.Action;
import java.util.Vector;

public class TimedFollower implements Tickable {
	private int count;
	private Vector list;
	private Action callback;
	
	private Effect actor;
	private Creature target;
	
	private int offsetX;
	private int offsetY;

	private int limit;
	
	public TimedFollower(Vector list, Action callback, Effect actor, Creature target, int offsetX, int offsetY, int limit) {
		this.list = list;
		this.callback = callback;
		
		this.actor = actor;
		this.target = target;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.limit = limit;
		
		// Set before the first tick, so the effect starts in place.
		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
	}
	
	public void advance() {
		actor.advance();
		
		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
		
		count++;
		if(count >= limit) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
