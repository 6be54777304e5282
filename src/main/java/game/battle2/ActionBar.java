/*
 * Queues the battle ops for one creature's action. The constructor preloads the hurt animation
 * and, only when isFirst is set, prepares one of two effects chosen by the creature's state: a
 * Birds effect for state 0 or a RiseEffect for state 1. build() then plays the creature's combat
 * draw and hurt frame. When isFirst is set, it adds the ops for whichever effect the constructor
 * prepared. Otherwise it adds a single op that returns the creature to its hero tile.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.Birds;
import game.effect2.RiseEffect;
import java.util.Vector;

public class ActionBar extends AbstractPainter{
	
	private Birds skillActionBar;
	private RiseEffect shadowEffect;
	private int idxSkill;
	/**
	 * Receives the constructor's list argument, not its list1 argument; list2 receives list1. Both
	 * go to the RiseEffect, and list2 is also passed to build()'s state-1 ops.
	 */
	private Vector list1;
	private Vector list2;
	private Vector whiteEffect;
	private Creature creature;
	private DamageTextManager playerBattleController;
	private int round;
	private boolean isFirst;
	
	public ActionBar(Vector items, Vector list, 
			Vector list1, Vector whiteEffect, Creature creature,
			FrameCache resources, DamageTextManager playerBattleController, 
			int round, boolean isFirst){
		super(items);
		this.list1=list;
		this.list2=list1;
		this.whiteEffect=whiteEffect;
		this.creature=creature;
		this.playerBattleController=playerBattleController;
		this.round=round;
		this.isFirst=isFirst;
		creature.loadSprite(creature.getHurtAnim());
		// The state test here must match the one in build(), because skillActionBar and
		// shadowEffect are only created for state 0 and state 1 respectively.
		prepareSkill(creature, resources);
	}
	
	private void prepareSkill(Creature creature, FrameCache resources){
		if(isFirst){
			if(creature.getState()==0){
				// Birds is anchored one pixel right of the creature's horizontal middle and 3
				// above it; for getWidth3() of 20 the x offset is (20>>1)+1 = 11.
				skillActionBar=new Birds(resources, creature, (creature.getWidth3()>>1)+1, -3);
				// The value from getSpriteWidth() is kept as a sprite index: it is loaded here and
				// passed as the last frame argument of the final Birds op in build().
				idxSkill=creature.getSpriteWidth();
				creature.loadSprite(idxSkill);
				creature.loadSprite(creature.getDeadAnim());
			}else if(creature.getState() == 1)
				shadowEffect = new RiseEffect(resources, list1, list2, creature, 100, 100, 100);
		}
	}
	
	@Override
	void build(){
		MathUtil.randomRange(0, 1);
		creature.drawWithCombatants(playerBattleController, round, 0);
		addOp(creature, creature.getHurtAnim());
		if(isFirst){
			if(creature.getState()==0){
				addPart(items, creature, 9, creature.getDeadAnim());
				addOp(items, creature, skillActionBar, 9, 1);
				addOp(items, creature, 19, creature.getSpriteX(), creature.getSpriteY(), 3, false);
				addOp(items, creature, skillActionBar, creature.getSpriteX(), creature.getSpriteY(), 19, idxSkill, 0);
			}else if(creature.getState()==1){
				addPart(items, creature, 9, creature.getHeroTile());
				addPart(items, list2, shadowEffect, 9);
				addTail(items, list2, shadowEffect, 9);
			}
		}else{
			// Not the first action: no effect is prepared, so only the return to the hero tile is
			// queued.
			addOp(items, creature, 9, creature.getHeroTile());
		}
	}

}
