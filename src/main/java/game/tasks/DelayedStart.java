/*
 * Waits for actor to report finished, then counts ticks. After delay of them it runs the optional
 * callback and removes itself from list.
 */
package game.tasks;

import game.Tickable;
import game.effect2.Effect;
import game.effects2.Action;
import java.util.Vector;

public class DelayedStart implements Tickable {
	private int count;
	private boolean started;
	
	private Vector list;
	private Action callback;
	
	private int delay;
	private Effect actor;
	
	public DelayedStart(Vector list, Action callback, int delay, Effect actor) {
		this.list = list;
		this.callback = callback;
		
		this.delay = delay;
		this.actor = actor;
	}
	
	public void advance() {
		if(actor.isFinished()) {
			// This is latched, so counting continues even if actor stops reporting finished. A
			// delay of 1 or less fires on that same tick.
			started = true;
		}
		
		if(started) {
			count++;
		
			if(count >= delay) {
				if(callback != null) {
					callback.execute();
				}
				list.removeElement(this);
			}
		}
	}
}
