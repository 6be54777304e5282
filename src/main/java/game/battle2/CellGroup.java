/*
 * Fans one action out over several defenders. The constructor resolves the acting creature and one
 * CellEffect per defender from the sprites table by string key. build() applies the HP step once,
 * then queues each cell after a random delay.
 */
package game.battle2;

import app.FrameCache;
import game.MathUtil;
import game.Tickable;
import java.util.Hashtable;
import java.util.Vector;

public class CellGroup extends AbstractPainter{

	private Creature creature;
	private int prepareHP;
	private Tickable[] cells;
	public CellGroup(Vector items, Hashtable sprites, Vector list1, 
			Vector list2, FrameCache resources, int index, 
			int[] defenders, int prepareHP,
			int[] defaultHP){
		super(items);
		creature=(Creature)sprites.get(String.valueOf(index));
		this.prepareHP=prepareHP;
		cells=new Tickable[defenders.length];
		for(int i=0;i<defenders.length;i++){
			// The amount is passed as 0, so each CellEffect skips its own HP step and the step
			// happens once in build(). defaultHP must have at least as many entries as defenders.
			cells[i]=new CellEffect(items, list1, list2, creature, 
					(Creature)sprites.get(String.valueOf(defenders[i])), resources, 
					0, defaultHP[i]);
		}
	}
	
	@Override
	void build(){
		creature.setMoveSteps(creature.getMinLevel()+prepareHP);
		// Each cell's delay comes from randomRange(5, cells.length*5); with 3 defenders the range
		// is 5 to 15.
		for(int i=0;i<cells.length;i++)
			addOp(items, cells[i], MathUtil.randomRange(5, cells.length*5), false);
	}

}
