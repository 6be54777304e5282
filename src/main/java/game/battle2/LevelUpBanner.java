/*
 * Shows a rising text image from a creature's centre, either the level-up image for code 0 or the
 * skill-up image for code 1. build() registers the effect in the list.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.Effect;
import game.effect2.RisingTextEffect;
import java.util.Vector;

public class LevelUpBanner extends AbstractPainter{
	private Vector list;
	private Effect banner;
	
	public LevelUpBanner(Vector items, Vector list, Creature creature, 
			FrameCache resources, byte code){
		super(items);
		this.list=list;
		// Codes other than 0 and 1 leave banner null.
		switch(code){
			case 0:
				banner=new RisingTextEffect(resources, "levelup.png", 
						creature.getX()+(creature.getWidth3()>>1), creature.getY()+(creature.getHeight3()>>1), 
						creature.getY()-5);break;
			case 1:
				banner=new RisingTextEffect(resources, "skillup.png", 
						creature.getX()+(creature.getWidth3()>>1), creature.getY()+(creature.getHeight3()>>1), 
						creature.getY()-5);break;
		}
	}
	
	@Override
	void build(){
		addOp(items, list, banner);
		addExtra(items,list, banner);
	}
}
