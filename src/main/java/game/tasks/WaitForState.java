/*
 * Waits until target's getSpriteWidth() equals state, then runs the optional callback and removes
 * itself from list. The values are compared exactly each tick.
 */
package game.tasks;

import game.Tickable;
import game.battle2.Creature;
import game.effects2.Action;
import java.util.Vector;

public class WaitForState implements Tickable {
	private Vector list;
	private Creature target;
	private Action callback;
	
	private int state;
	
	public WaitForState(Vector list, Action callback, Creature target, int state) {
		this.list = list;
		this.target = target;
		this.callback = callback;
		
		this.state = state;
	}
	
	public void advance() {
		if(target.getSpriteWidth() == state) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
