/*
 * Plays a lift effect above a target creature, then releases it and starts particles. The
 * constructor builds a LiftSprite centred on the target and a ParticleSwarm at the target's bottom
 * centre. build() optionally applies an HP step to the acting creature and registers the
 * LiftSprite in the lists. It then queues a ConditionalAction on the LiftSprite whose follow-up
 * group clears the target's flag, sends it to its hero tile and adds the particles to items.
 */
package game.battle2;

import app.FrameCache;
import game.action.ConditionalAction;
import game.action.ListAdder;
import game.action.FlagAction;
import game.action.DeferredCall;
import game.action.ActionGroup;
import game.effect2.LiftSprite;
import game.effect2.ParticleSwarm;
import java.util.Vector;

public class CellEffect extends AbstractPainter{
	private Vector list;
	private Creature actingCreature;
	private Creature revivedCreature;
	private int prepareHP;
	private LiftSprite blinkBlock;
	private ParticleSwarm fluid;
	
	public CellEffect(Vector items, Vector list1, Vector list2, 
			Creature creature1, Creature creature2, FrameCache resources, 
			int amount, int prepareHP){
		super(items);
		this.list=list2;
		this.actingCreature=creature1;
		this.revivedCreature=creature2;
		// The field prepareHP stores the amount argument; the constructor's own prepareHP argument
		// is only passed to the LiftSprite.
		this.prepareHP=amount;
		blinkBlock=new LiftSprite(resources, creature2.getX()+(creature2.getWidth3()>>1), creature2.getY()-13, 100, 100, 100, creature2, prepareHP);
		// Depth is one past the target's bottom edge: with getY() 50 and getHeight3() 30 it is 81.
		blinkBlock.setDepth(creature2.getY()+creature2.getHeight3()+1);
		fluid=new ParticleSwarm(items, list1, resources, creature2.getX()+(creature2.getWidth3()>>1), creature2.getY()+creature2.getHeight3(), creature2.getY()-3, 0, 0, 0, (byte)0);
	}
	
	@Override
	void build(){
		// The HP change applies to actingCreature, the acting creature, not to revivedCreature.
		if(prepareHP!=0)
			actingCreature.setMoveSteps(actingCreature.getMinLevel()+prepareHP);
		addOp(items, list, blinkBlock);
		addExtra(items, list, blinkBlock);
		
		// The chain runs after blinkBlock: revivedCreature's flag is cleared, it returns to its hero
		// tile, and then the particles start.
		ConditionalAction lc=new ConditionalAction(items, blinkBlock, (byte)3);
		ActionGroup chain=new ActionGroup();
		FlagAction flagAction=new FlagAction(revivedCreature, false);
		DeferredCall frameAction=new DeferredCall(revivedCreature, revivedCreature.getHeroTile());
		ListAdder battleAction=new ListAdder(items, fluid);
		chain.addChild(flagAction);
		chain.addChild(frameAction);
		chain.addChild(battleAction);
		lc.setNext(chain);
		items.addElement(lc);
	}
}
