/*
 * Sends a smoke projectile from the creature to (x, y). The constructor picks the emitter offset
 * and the animation frame from the facing (18 for facing 0, 13 for facing 1) and preloads that
 * frame. build() aims the emitter, registers it, plays the frame and adds the part op toward the
 * target with idx.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.SmokeEmitter;
import app.math.AngleMath;
import java.util.Vector;

public class ItemSprite extends AbstractPainter{
	private Vector list1, list2;
	private Creature creature;
	private int x, y;
	private int endX, endY;
	private int frame;
	private int idx;
	private SmokeEmitter itemSprite;
	
	public ItemSprite(Vector items, Vector list1, Vector list2,
			Creature creature, FrameCache resources, int index, int xPos, int yPos){
		super(items);
		this.list1 = list1;
		this.list2 = list2;
		this.creature = creature;
		this.idx=index;
		this.x = xPos;
		this.y = yPos;
		if(creature.getFacing()==0){
			this.endX=16;
			this.endY=38;
			frame=18;
		}else if(creature.getFacing()==1){
			this.endX=-10;
			this.endY=30;
			frame=13;
		}
		itemSprite=new SmokeEmitter(resources, creature, endX, endY);
		creature.loadSprite(frame);
	}
	
	@Override
	void build(){
		// The angle is computed from the target (x, y) to the emitter start at creature position
		// plus (endX, endY).
		addOp(itemSprite, creature.getX()+endX, creature.getY()+endY, AngleMath.angleBetween(x, y, creature.getX()+endX, creature.getY()+endY), 2);
		addOp(list2, list1, itemSprite);
		addOp(list2, list1, itemSprite, creature, x, y);
		addOp(creature, frame);
		addPart(items, creature, x, y, idx);
	}
}
