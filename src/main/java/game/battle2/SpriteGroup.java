/*
 * Builds and queues a full attack round from three parts: the attacker's scene, a per-target round
 * of hits, and a camera step toward the first target. Both constructors look up the creature keyed
 * by battle and choose the scene builder by its unit class. They build a RoundActionBuilder for
 * the attacker key and every target, and an ActionSetter on the sprite of targets[0]. The second
 * constructor picks builder overloads that also take panel and extraFlags when these are non-zero.
 * build() adds the round directly, then queues the scene and the camera step with the same
 * arguments.
 */
package game.battle2;

import app.FrameCache;
import app.skill.ActionEffectBuilder;
import app.skill.ActorSceneBuilder;
import app.skill.LayoutBuilder;
import app.skill.RoundActionBuilder;
import app.skill.ArenaLayout;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import game.effects.StateRecord;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteGroup extends AbstractPainter {
	private Tickable primarySprite;
	private Tickable effectSprite;
	private ActionSetter shadow;

	public SpriteGroup(Vector items, Hashtable sprites,
			Vector effects, Vector animations, Vector targetBlinks, Camera projector,
			FrameCache resources, DamageTextManager damageEffects, int battle,
			int attacker, int[] targets, byte attackerAction,
			byte hitResultDirect, int deathResult, byte[] hitResult,
			byte[] hpChange, int[] spreadBuffs, byte evadeBuffs) {
		super(items);
		Creature creature=(Creature)sprites.get(String.valueOf(battle));
		// Class 0 uses LayoutBuilder, 1 ArenaLayout, 2 and 3 ActionEffectBuilder, 7 to 9
		// ActorSceneBuilder; any other class leaves primarySprite null. Each builder gets only
		// targets[0], so targets must not be empty.
		switch(creature.getUnitClass()){
		case 0:
			primarySprite=new LayoutBuilder(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, battle, targets[0], attackerAction,
					hitResultDirect, deathResult, false, false, false, (byte) 42, new StateRecord[0]);
			break;
		case 1:
			primarySprite=new ArenaLayout(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, battle, targets[0], attackerAction,
					hitResultDirect, deathResult, false, false, false, (byte) 42, new StateRecord[0]);
			break;
		case 2:
		case 3:
			primarySprite=new ActionEffectBuilder(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, battle, targets[0], attackerAction,
					hitResultDirect, deathResult, false, false, false, (byte) 42, new StateRecord[0]);
			break;
		case 7:
		case 8:
		case 9:
			primarySprite=new ActorSceneBuilder(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, battle, targets[0], attackerAction,
					hitResultDirect, deathResult, false, false, false, (byte) 42, new StateRecord[0]);
			break;
		}
		// Every target starts with its flag false.
		boolean[] targetFlags=new boolean[targets.length];
		for(int i=0;i<targetFlags.length;i++){
			targetFlags[i]=false;
		}
		// This builder uses the attacker key, not battle, and receives the whole targets array.
		effectSprite=new RoundActionBuilder(items, sprites, effects,
				animations, targetBlinks, projector, resources,
				damageEffects, attacker, targets, hitResult,
				hpChange, spreadBuffs, evadeBuffs,
				targetFlags, false, false);
		// The camera step is centred on the first target's sprite, looked up by its string key.
		shadow=new ActionSetter(items, projector, (Sprite) sprites.get(String.valueOf(targets[0])), 8);
	}

	public SpriteGroup(Vector items, Hashtable sprites,
			Vector effects, Vector animations, Vector targetBlinks, Camera projector,
			FrameCache resources, DamageTextManager damageEffects, int battle,
			int attacker, int[] targets, byte attackerAction,
			byte hitResultDirect, int deathResult, byte[] hitResult,
			byte[] hpChange, int[] spreadBuffs, byte evadeBuffs, 
			int panel, int[] extraFlags) {
		super(items);
		Creature creature=(Creature)sprites.get(String.valueOf(battle));
		switch(creature.getUnitClass()){
		case 0:
			// A panel of 0 selects the overload without panel, the same call as the first
			// constructor.
			if(panel!=0)
				primarySprite=new LayoutBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0], panel);
			else
				primarySprite=new LayoutBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0]);
			break;
		case 1:
			if(panel!=0)
				primarySprite=new ArenaLayout(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0], panel);
			else
				primarySprite=new ArenaLayout(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0]);
			break;
		case 2:
		case 3:
			if(panel!=0)
				primarySprite=new ActionEffectBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0], panel);
			else
				primarySprite=new ActionEffectBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0]);
			break;
		case 7:
		case 8:
		case 9:
			if(panel!=0)
				primarySprite=new ActorSceneBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0], panel);
			else
				primarySprite=new ActorSceneBuilder(items, sprites, effects,
						animations, targetBlinks, projector, resources,
						damageEffects, battle, targets[0], attackerAction,
						hitResultDirect, deathResult, false, false, false, (byte)42, new StateRecord[0]);
			break;
		}
		boolean[] extraCondition=new boolean[targets.length];
		for(int i=0;i<extraCondition.length;i++){
			extraCondition[i]=false;
		}
		// flag becomes true at the first non-zero entry: for {0, 0, 2} it stops at index 2. An
		// empty extraFlags leaves it false.
		boolean flag=false;
		for(int i=0;i<extraFlags.length;i++){
			if(extraFlags[i]!=0){
				flag=true;
				break;
			}
		}
		// The overload that takes extraFlags is used only when at least one flag is set; otherwise
		// the call matches the first constructor.
		if(flag)
			effectSprite=new RoundActionBuilder(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, attacker, targets, hitResult,
					hpChange, spreadBuffs, evadeBuffs,
					extraCondition, false, extraFlags, false);
		else
			effectSprite=new RoundActionBuilder(items, sprites, effects,
					animations, targetBlinks, projector, resources,
					damageEffects, attacker, targets, hitResult,
					hpChange, spreadBuffs, evadeBuffs,
					extraCondition, false, false);
		shadow=new ActionSetter(items, projector, (Sprite) sprites.get(String.valueOf(targets[0])), 8);
	}
	@Override
	void build(){
		// The round goes straight into items, while the scene and the camera step go through
		// addOp.
		items.addElement(effectSprite);
		addOp(items, primarySprite, 10, false);
		addOp(items, shadow, 10, false);
	}
}
