/*
 * Queues a RiseEffect on a creature, resetting it first so that each build starts the effect over.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.RiseEffect;
import java.util.Vector;

public class ShadowSprite extends AbstractPainter{
	private Vector list;
	private RiseEffect shadow;
	public ShadowSprite(Vector items, Vector whiteEffect, Vector list, 
			Creature creature, FrameCache resources){
		super(items);
		this.list=list;
		shadow=new RiseEffect(resources, whiteEffect, list, creature, 100, 100, 100);
	}
	
	@Override
	void build(){
		shadow.reset();
		// The same shadow object goes into list and into items before addExtra registers it.
		list.addElement(shadow);
		items.addElement(shadow);
		addExtra(items, list, shadow);
	}
}
