/*
 * Shows a semi-transparent marker centred on a creature. The marker's tint depends on markType,
 * and build() registers it in the list.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.AnimatedSprite2;
import game.effect2.Effect;
import java.util.Vector;

public class ItemIcon extends AbstractPainter{
	private Vector list;
	private Creature creature;
	private Effect itemMark;
	
	public ItemIcon(Vector items, Vector list, Creature creature, 
			FrameCache resources, byte markType){
		super(items);
		this.list=list;
		this.creature=creature;
		// Only markType 1 or 2 assigns itemMark, so callers must pass one of them before setAlpha
		// runs.
		if(markType==1)
			itemMark=new AnimatedSprite2(resources, "bin", 6, 2, 0, 0, 0);
		else if(markType==2)
			itemMark=new AnimatedSprite2(resources, "bin", 6, 2, 100, 100, 100);
		itemMark.setAlpha(3);
	}
	
	@Override
	void build(){
		// The centre is getX()+(getWidth3()>>1) and getY()+(getHeight3()>>1).
		addOp(items, list, itemMark, creature.getX()+(creature.getWidth3()>>1), creature.getY()+(creature.getHeight3()>>1));
		addExtra(items,list,itemMark);
	}
}
