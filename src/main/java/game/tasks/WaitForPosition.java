/*
 * Waits until a creature stands exactly on (x, y), then runs the optional callback and removes
 * itself from list. Because the check is exact, a creature that crosses the point between ticks
 * without stopping on it keeps this waiting.
 */
package game.tasks;

import game.Tickable;
import game.battle2.Creature;
import game.effects2.Action;
import java.util.Vector;

public class WaitForPosition implements Tickable {
	private Vector list;
	private Action callback;
	
	private Creature target;
	
	private int x;
	private int y;
	
	public WaitForPosition(Vector list, Action callback, Creature target, int x, int y) {
		this.list = list;
		this.callback = callback;
		
		this.target = target;
		
		this.x = x;
		this.y = y;
	}
	
	public void advance() {
		
		if((target.getX() == x) && (target.getY() == y)) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
