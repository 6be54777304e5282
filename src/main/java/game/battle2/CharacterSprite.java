/*
 * Casts a smoke projectile from the creature toward a target point. The constructor picks the
 * emitter offset from the facing and preloads the cast animation. For tile IDs whose low byte is
 * 27 to 34, it also queues an IdleEffect and forces the final frame argument to 30. build() aims
 * the emitter at the target, registers it, adds the cast op, then the part op toward the target.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.SmokeEmitter;
import app.math.AngleMath;
import java.util.Vector;

public class CharacterSprite extends AbstractPainter{

	private Vector list1;
	private Vector list2;
	private Creature creature;
	private int offsetX, offsetY;
	private int depth;
	private int endX, endY;
	private SmokeEmitter characterItem;
	
	public CharacterSprite(Vector items, Vector list1, Vector list2,
			Creature creature, FrameCache resources, int index, int xPos, int yPos){
		super(items);
		this.list1=list1;
		this.list2=list2;
		this.creature=creature;
		// Field names are shifted: offsetX holds index, offsetY holds xPos and depth holds yPos,
		// so offsetY and depth are the target point.
		this.offsetX=index;
		this.offsetY=xPos;
		this.depth=yPos;
		if(creature.getFacing()==0){
			this.endX=-10;
			this.endY=30;
		}else if(creature.getFacing()==1){
			this.endX=16;
			this.endY=38;
		}
		characterItem=new SmokeEmitter(resources, creature, endX, endY);
		creature.loadSprite(creature.getCastAnim());
		if((creature.getTileId()&255)>=27&&(creature.getTileId()&255)<=34){
			IdleEffect playerEffect= new IdleEffect(items, list1, list2, creature, resources, 5, creature.getX()-10, creature.getY()-60);
			items.addElement(playerEffect);
			this.offsetX=30;
		}
	}
	
	@Override
	void build(){
		// The angle runs from the target point (offsetY, depth) to the emitter's start point at
		// the creature plus (endX, endY).
		addOp(characterItem, creature.getX()+endX, creature.getY()+endY, AngleMath.angleBetween(offsetY, depth, creature.getX()+endX, creature.getY()+endY), 2);
		addOp(list2, list1, characterItem);
		addOp(list2, list1, characterItem, creature, offsetY, depth);
		addOp(creature, creature.getCastAnim());
		addPart(items, creature, offsetY, depth, offsetX);
	}
}
