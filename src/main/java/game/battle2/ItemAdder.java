/*
 * Appends the creature to list2 when the op is built.
 */
package game.battle2;

import java.util.Vector;

public class ItemAdder extends AbstractPainter{
	private Vector list2;
	private Creature creature;
	public ItemAdder(Vector items, Vector list2, Creature creature){
		super(items);
		this.list2 = list2;
		this.creature = creature;
	}
	@Override
	void build(){
		list2.addElement(creature);
	}
}
