/*
 * Forwards each tick to the head of actions only, and removes itself from list once actions is
 * empty. This class never removes items from actions.
 */
package game.tasks;

import game.Tickable;
import java.util.Vector;

public class ActionQueue implements Tickable {
	private Vector list;
	private Vector actions;
	
	public ActionQueue(Vector list, Vector actions) {
		this.list = list;
		this.actions = actions;
	}
	
	public void advance() {
		if(!actions.isEmpty()) {
			((Tickable)actions.elementAt(0)).advance();
		} else {
			list.removeElement(this);
		}
	}
}
