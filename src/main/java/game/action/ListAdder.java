/*
 * When fired, appends the effect to the list; firing twice adds it twice.
 */
package game.action;

import java.util.Vector;

import game.effect2.Effect;

public class ListAdder extends Action {
	private Vector list;
	private Effect item;

	public ListAdder(Vector list, Effect item) {
		this.list = list;
		this.item = item;
	}

	@Override
	public void fire() {
		list.addElement(item);
	}
}
