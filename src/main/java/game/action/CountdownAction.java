/*
 * Removes itself from its list after limit advances. With limit 3 it leaves on the third tick;
 * with limit 0 or less it leaves on the first.
 */
package game.action;

import java.util.Vector;

public class CountdownAction extends Action {
	private int count;
	private Vector list;
	private int limit;

	public CountdownAction(Vector list, int limit) {
		this.list = list;
		this.limit = limit;
	}

	@Override
	public void advance() {
		count++;
		if (count >= limit) {
			this.list.removeElement(this);
		}
	}
}
