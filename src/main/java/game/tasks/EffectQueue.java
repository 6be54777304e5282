/*
 * Counts ticks, and on the delay-th one runs the optional callback and removes itself from list. A
 * delay of 1 or less fires on the first tick.
 */
package game.tasks;

import game.Tickable;
import game.effects2.Action;
import java.util.Vector;

public class EffectQueue implements Tickable {
	private int count;
	private int delay;
	
	private Action callback;
	private Vector list;
	
	public EffectQueue(Vector list, Action callback, int delay) {
		this.list = list;
		this.callback = callback;
		this.delay = delay;
	}
	
	public void advance() {
		count++;
		
		if(count >= delay) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
