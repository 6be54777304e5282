/*
 * Plays a creature's attack animation with a smoke emitter at a facing-dependent offset, then
 * queues a timed chain that ends the effect. The constructor picks offsets, depth and animation
 * index from the facing, preloads that animation and builds the emitter. build() places the
 * emitter and registers it in the lists. It then queues a SequenceAction: a 20-step countdown,
 * then either a return to the hero tile (noise false) or a MoveAction (noise true), then a
 * transfer that hands the emitter to a RemoveWhenDoneAction.
 */
package game.battle2;

import app.FrameCache;
import game.action.DeferredCall;
import game.action.MoveAction;
import game.action.TransferAction;
import game.action.SequenceAction;
import game.action.RemoveWhenDoneAction;
import game.action.CountdownAction;
import game.effect2.SmokeEmitter;
import java.util.Vector;

public class AttackEffect extends AbstractPainter{
	
	private Vector list1, list2, list3;
	private Creature creature;
	private boolean noise;
	private int offsetX, offsetY;
	private int depth;
	private int effectIndex;
	private SmokeEmitter attackSFX;
	public AttackEffect(Vector items, Vector list1, Vector list2, 
			Vector list3, Creature creature, FrameCache resources, boolean noise){
		super(items);
		this.list1=list1;
		this.list2=list2;
		this.list3=list3;
		this.creature=creature;
		this.noise=noise;
		// Facing values other than 0 and 1 leave offsets, depth and effectIndex at 0.
		if(creature.getFacing()==0){
			this.offsetX=16;
			this.offsetY=38;
			this.depth=220;
			this.effectIndex=18;
		}else if(creature.getFacing()==1){
			this.offsetX=-10;
			this.offsetY=30;
			this.depth=40;
			this.effectIndex=13;
		}
		creature.loadSprite(effectIndex);
		attackSFX=new SmokeEmitter(resources, creature, offsetX, offsetY);
	}
	
	@Override
	void build(){
		creature.playAnimation(effectIndex);
		// Emitter depth is depth+180: 400 for facing 0 and 220 for facing 1.
		addOp(attackSFX, creature.getX()+offsetX, creature.getY()+offsetY, this.depth+180, 2);
		addOp(list3, list2, attackSFX);
		SequenceAction chain = new SequenceAction(items);
		// cp is only built here; it goes into the list3 queue through the TransferAction at the
		// end of either branch.
		RemoveWhenDoneAction cp = new RemoveWhenDoneAction(list3, list3, list2, attackSFX);
		chain.addChild(new CountdownAction(chain.children, 20));
		if(noise==false){
			chain.addChild(new DeferredCall(chain.children, creature, creature.getHeroTile()));
			chain.addChild(new TransferAction(chain.children, list3, cp));
		}else{
			chain.addChild(new MoveAction(chain.children, creature, this.depth, 8, list1, list2));
			chain.addChild(new TransferAction(chain.children, list3, cp));
		}
		items.addElement(chain);
	}

}
