/*
 * Polls condition's isFinished each tick. On the first true it runs the optional callback and
 * removes itself from list, and it moves nothing.
 */
package game.tasks;

import game.Tickable;
import game.effect2.Effect;
import game.effects2.Action;
import java.util.Vector;

public class WaitForCondition implements Tickable {
	private Vector list;
	private Effect condition;
	private Action callback;
	
	public WaitForCondition(Vector list, Action callback, Effect condition) {
		this.list = list;
		this.callback = callback;
		this.condition = condition;
	}
	
	public void advance() {
		if(condition.isFinished()) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
