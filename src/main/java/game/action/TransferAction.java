/*
 * On its first advance, appends the item to dest and removes itself from source, so the handover
 * takes exactly one tick.
 */
package game.action;

import java.util.Vector;

import game.Tickable;

public class TransferAction extends Action {
	private Vector source;
	private Vector dest;
	private Tickable item;

	public TransferAction(Vector source, Vector dest, Tickable item) {
		this.source = source;
		this.dest = dest;
		this.item = item;
	}

	@Override
	public void advance() {
		dest.addElement(item);
		source.removeElement(this);
	}
}
