/*
 * Advances an effect each tick while pinning it at target's position plus a fixed offset. Once
 * that pinned position equals endX and endY exactly, it runs the optional callback and removes
 * itself.
 */
package game.tasks;

import game.battle2.Creature;
import game.effect2.Effect;
import game.effects2.Action;
import game.Tickable;
import java.util.Vector;

public class OffsetFollower implements Tickable {
	private Vector list;
	private Action callback;
	
	private Effect actor;
	private Creature target;
	
	private int offsetX;
	private int offsetY;

	private int endX;
	private int endY;

	public OffsetFollower(Vector list, Action callback, Effect actor, Creature target, int offsetX, int offsetY, int endX, int endY) {
		this.list = list;
		this.callback = callback;
		
		this.actor = actor;
		this.target = target;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.endX = endX;
		this.endY = endY;
		
		// Placed before the first tick, so the effect starts at the offset.
		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
	}

	public void advance() {
		actor.advance();	

		actor.setX(target.getX() + offsetX);
		actor.setY(target.getY() + offsetY);
		
		// This holds when target reaches end minus offset: offset (10, -5) with end (110, 95)
		// needs target at (100, 100).
		if((actor.getX() == endX) && (actor.getY() == endY)) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
