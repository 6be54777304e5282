/*
 * Builds the ordered animation sequence for one combo attack by appending tasks to the inherited
 * queued vector, which each task also receives as its first argument. Each of the three
 * constructors looks up the attacker and defender by their ids and records both ids. It queues a
 * camera ActionSetter on the attacker, then the skill-specific opening from addMoveEffects,
 * addBurstEffects or addSwordEffects. It then queues a pause task and the follow-up hits from
 * addHitEffects. When no trigger is flagged, it ends with HeroPiece and possibly FlashEffect. The
 * order of addElement calls is the playback order the group hands on, so reordering these calls
 * changes the sequence.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.effects.StateRecord;
import game.battle2.ActionSetter;
import game.battle2.ActionTask;
import game.battle2.BattleActor;
import game.battle2.BattleRenderer;
import game.battle2.BattleRenderer2;
import game.battle2.BattleView;
import game.battle2.CharacterRenderer;
import game.battle2.CharacterSprite;
import game.battle2.CharacterView;
import game.battle2.Creature;
import game.battle2.DelayedEffectTask;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.ShadowTask;
import game.battle2.SkillEffectPlayer;
import game.battle2.SpawnTask;
import game.battle2.StandingEffect;
import game.battle2.TextBlock;
import game.battle2.ZhuanzhuEffect;

/**
 * 连击技能效果，继承自EffectGroup。 根据不同的技能类型，构建不同的连击特效序列。
 */
public class ComboSkill extends EffectGroup {
	/**
	 * Passed unchanged to every CharacterSprite, HeroPiece and FlashEffect this class builds; it
	 * is the only field declared here, and every constructor reads it.
	 */
	public final int attackRange = 12;

	/**
	 * 构造函数：按触发类型构建的连击（如凝神一击、力斩）
	 */
	public ComboSkill(Vector vector, Hashtable creatures, Vector sprites, Vector effects, Vector triggers, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int damage, int attackerId, int defenderId, byte skillType, byte effectType, byte triggerType, boolean hasTrigger, int[] hitDamages, int[] hitAttackerIds, int[] hitDefenderIds, byte[] hitSkillTypes, byte[] hitEffectTypes, boolean[] hitTriggers, StateRecord[] stateRecords, short speed) {
		super(vector);
		// The creature table is keyed by the decimal string of the id, so id 5 is looked up as
		// "5". An unknown id gives null, and the first method call on that creature throws
		// NullPointerException.
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerId));
		Creature defender = (Creature) creatures.get(String.valueOf(defenderId));
		// The attacker id is always added before the defender id, so the group's id list holds
		// them in that order.
		this.ids.addElement(new Integer(attackerId));
		this.ids.addElement(new Integer(defenderId));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
		// Only trigger type 7 gets this extra caption and ZhuanzhuEffect, and they are queued
		// before the move effects so they play first.
		if (triggerType == 7) {
			this.queued.addElement(new TextBlock(this.queued, frameCache, "凝神一击", this.children, triggers, attacker));
			this.queued.addElement(new ZhuanzhuEffect(this.queued, triggers, attacker, frameCache));
		}
		// Queues nothing for trigger types outside 7, 9, 17, 31, 33, 47 and 49, for facings other
		// than 0 and 1, or for unit classes without a case. In those cases the sequence goes
		// straight from the camera setter to the pause below.
		addMoveEffects(sprites, effects, triggers, attacker, defender, frameCache, damageTextManager, damage, skillType, effectType, triggerType, stateRecords, speed);
		// Both creatures are given their hero tile here, which sets up the pause between the
		// opening strike and the follow-up hits.
		this.queued.addElement(new DelayedEffectTask(this.queued, attacker, defender, attacker.getHeroTile(), defender.getHeroTile()));
		// hitAttackerIds sets the number of hits, so every other hit array must be at least that
		// long or an ArrayIndexOutOfBoundsException is thrown. An empty array queues no hits at
		// all.
		for (int i = 0; i < hitAttackerIds.length; i++) {
			addHitEffects(sprites, effects, triggers, (Creature) creatures.get(String.valueOf(hitAttackerIds[i])), (Creature) creatures.get(String.valueOf(hitDefenderIds[i])), frameCache, damageTextManager, hitDamages[i], hitSkillTypes[i], hitEffectTypes[i], hitTriggers[i], attacker, i, hitAttackerIds.length, speed);
		}
		// With hasTrigger true the sequence ends after the last hit, and neither HeroPiece nor
		// FlashEffect is queued.
		if (!hasTrigger) {
			this.queued.addElement(new HeroPiece(this.queued, effects, this.children, attacker, frameCache, attackRange));
			// Only the low byte of the tile id is tested, with both ends inclusive. For example,
			// tile id 293 masks to 37 and gets the flash, while 315 masks to 59 and does not.
			if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
				this.queued.addElement(new FlashEffect(this.queued, effects, this.children, attacker, frameCache, attackRange));
			}
		}
	}

	/**
	 * 构造函数：爆裂类技能
	 */
	public ComboSkill(Vector vector, Hashtable creatures, Vector sprites, Vector effects, Vector triggers, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int[] damages, int attackerId, int defenderId, byte skillType, byte effectType, boolean hasTrigger, int[] hitDamages, int[] hitAttackerIds, int[] hitDefenderIds, byte[] hitSkillTypes, byte[] hitEffectTypes, boolean[] hitTriggers, short speed) {
		// The burst variant takes a damage array instead of a single damage, and it has no trigger
		// type or state records.
		super(vector);
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerId));
		Creature defender = (Creature) creatures.get(String.valueOf(defenderId));
		this.ids.addElement(new Integer(attackerId));
		this.ids.addElement(new Integer(defenderId));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
		// The whole damages array goes to one SkillEffectPlayer rather than to one task per entry.
		addBurstEffects(sprites, effects, triggers, attacker, defender, frameCache, damageTextManager, damages, skillType, effectType, speed);
		// Uses an ActionTask on the attacker alone with the value 20, where the trigger variant
		// uses a DelayedEffectTask on both creatures.
		this.queued.addElement(new ActionTask(this.queued, attacker, attacker.getHeroTile(), 20));
		for (int i = 0; i < hitAttackerIds.length; i++) {
			// Follow-up hits in this variant always get speed 0, whatever speed was passed to the
			// constructor.
			addHitEffects(sprites, effects, triggers, (Creature) creatures.get(String.valueOf(hitAttackerIds[i])), (Creature) creatures.get(String.valueOf(hitDefenderIds[i])), frameCache, damageTextManager, hitDamages[i], hitSkillTypes[i], hitEffectTypes[i], hitTriggers[i], attacker, i, hitAttackerIds.length, (short) 0);
		}
		if (!hasTrigger) {
			this.queued.addElement(new HeroPiece(this.queued, effects, this.children, attacker, frameCache, attackRange));
			if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
				this.queued.addElement(new FlashEffect(this.queued, effects, this.children, attacker, frameCache, attackRange));
			}
		}
	}

	/**
	 * 构造函数：剑刃之舞类技能
	 */
	public ComboSkill(Vector vector, Hashtable creatures, Vector sprites, Vector effects, Vector triggers, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int[] damages, int attackerId, int defenderId, byte[] comboTypes, byte skillType, boolean hasTrigger, int[] hitDamages, int[] hitAttackerIds, int[] hitDefenderIds, byte[] hitSkillTypes, byte[] hitEffectTypes, boolean[] hitTriggers, short[] speeds) {
		// The sword-dance variant takes one speed per hit, and it also passes comboTypes with its
		// own damages array to CharacterRenderer.
		super(vector);
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerId));
		Creature defender = (Creature) creatures.get(String.valueOf(defenderId));
		this.ids.addElement(new Integer(attackerId));
		this.ids.addElement(new Integer(defenderId));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
		// The whole speeds array goes into the opening here, and the loop below indexes the same
		// array per hit.
		addSwordEffects(sprites, effects, triggers, attacker, defender, frameCache, damageTextManager, damages, comboTypes, skillType, speeds);
		this.queued.addElement(new ActionTask(this.queued, attacker, attacker.getHeroTile(), 20));
		for (int i = 0; i < hitAttackerIds.length; i++) {
			// speeds[i] shares the loop index with the hit arrays, so speeds must be at least as
			// long as hitAttackerIds.
			addHitEffects(sprites, effects, triggers, (Creature) creatures.get(String.valueOf(hitAttackerIds[i])), (Creature) creatures.get(String.valueOf(hitDefenderIds[i])), frameCache, damageTextManager, hitDamages[i], hitSkillTypes[i], hitEffectTypes[i], hitTriggers[i], attacker, i, hitAttackerIds.length, speeds[i]);
		}
		if (!hasTrigger) {
			this.queued.addElement(new HeroPiece(this.queued, effects, this.children, attacker, frameCache, attackRange));
			if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
				this.queued.addElement(new FlashEffect(this.queued, effects, this.children, attacker, frameCache, attackRange));
			}
		}
	}

	/**
	 * Chooses both the sprite position and the renderer class. Facing 0 puts the sprite at
	 * defender x minus 30, and facing 1 puts it at defender x plus width3 plus 16. For example,
	 * with defender y 100 and height3 50 the vertical midpoint is 100 + 25 = 125.
	 */
	private void addMoveEffects(Vector vector, Vector vector2, Vector vector3, Creature attacker, Creature defender, FrameCache frameCache, DamageTextManager damageTextManager, int damage, byte skillType, byte effectType, byte triggerType, StateRecord[] stateRecords, short speed) {
		if (attacker.getFacing() == 0) {
			// Trigger types 7, 9, 17, 31, 47 and 49 take the per-class branch below, and 33 takes
			// the captioned BattleView branch. Any other type falls through and queues nothing.
			if (triggerType != 31 && triggerType != 17 && triggerType != 7 && triggerType != 9 && triggerType != 47 && triggerType != 49) {
				if (triggerType == 33) {
					this.queued.addElement(new TextBlock(this.queued, frameCache, "力斩", this.children, vector3, attacker));
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 32));
					// This is the only opening in addMoveEffects that takes the speed argument; it
					// does not take stateRecords.
					this.queued.addElement(new BattleView(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, speed));
				}
			} else {
				// Unit classes other than 0, 1, 2, 3, 7, 8 and 9 match no case and queue nothing.
				switch (attacker.getUnitClass()) {
				case 0:
					// Class 0 lifts the sprite 37 above the midpoint, so with the example midpoint
					// of 125 the sprite y is 88.
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 37));
					this.queued.addElement(new BattleRenderer2(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				case 1:
					// Class 1 lifts by 42 here, while classes 2, 3, 7, 8 and 9 lift by 32.
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 42));
					this.queued.addElement(new BattleActor(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				case 2:
				case 3:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 32));
					this.queued.addElement(new CharacterView(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				case 7:
				case 8:
				case 9:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 32));
					this.queued.addElement(new BattleRenderer(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				}
			}
		} else if (attacker.getFacing() == 1) {
			// Same trigger test as for facing 0. In this facing every case places the sprite 4
			// above the midpoint, so the y position does not depend on the unit class.
			if (triggerType != 31 && triggerType != 17 && triggerType != 7 && triggerType != 9 && triggerType != 47 && triggerType != 49) {
				if (triggerType == 33) {
					this.queued.addElement(new TextBlock(this.queued, frameCache, "力斩", this.children, vector3, attacker));
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
					this.queued.addElement(new BattleView(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, speed));
				}
			} else {
				switch (attacker.getUnitClass()) {
				case 0:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
					this.queued.addElement(new BattleRenderer2(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				case 1:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
					// Only class 1 in this facing passes an extra trailing (short) 0 to
					// BattleActor.
					this.queued.addElement(new BattleActor(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords, (short) 0));
					break;
				case 2:
				case 3:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
					this.queued.addElement(new CharacterView(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				case 7:
				case 8:
				case 9:
					this.queued.addElement(new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
					this.queued.addElement(new BattleRenderer(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache, damageTextManager, skillType, effectType, damage, false, (byte) 11, stateRecords));
					break;
				}
			}
		}
	}

	/**
	 * Queues one follow-up hit as a SpawnTask followed by a class-specific renderer. Every
	 * renderer gets an empty state record array, the hit's own trigger flag and a trailing true.
	 * The pause after the hit depends on whether this is the last hit.
	 */
	private void addHitEffects(Vector vector, Vector vector2, Vector vector3, Creature attacker, Creature defender, FrameCache frameCache,
			DamageTextManager damageTextManager, int damage, byte hitSkillType, byte hitEffectType, boolean hasTrigger, Creature prevAttacker,
			int effectIndex, int effectCount, short speed) {
		this.queued.addElement(new SpawnTask(this.queued, vector3, attacker, frameCache));
		// Unit classes without a case get only the SpawnTask, with no renderer.
		switch (attacker.getUnitClass()) {
		case 0:
			this.queued.addElement(new BattleRenderer2(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
					damageTextManager, hitSkillType, hitEffectType, damage, hasTrigger, (byte) 11, new StateRecord[0], speed, true));
			break;
		case 1:
			this.queued.addElement(new BattleActor(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
					damageTextManager, hitSkillType, hitEffectType, damage, hasTrigger, (byte) 11, new StateRecord[0], speed, true));
			break;
		case 2:
		case 3:
			this.queued.addElement(new CharacterView(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
					damageTextManager, hitSkillType, hitEffectType, damage, hasTrigger, (byte) 11, new StateRecord[0], speed, true));
			break;
		case 7:
		case 8:
		case 9:
			this.queued.addElement(new BattleRenderer(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
					damageTextManager, hitSkillType, hitEffectType, damage, hasTrigger, (byte) 11, new StateRecord[0], speed, true));
			break;
		}
		// Every hit but the last is followed by a pause using both hero tiles. For example, with
		// three hits, indices 0 and 1 always get one and index 2 goes to the checks below.
		if (effectIndex < effectCount - 1) {
			this.queued.addElement(new DelayedEffectTask(this.queued, attacker, defender, attacker.getHeroTile(), defender.getHeroTile()));
		} else if (attacker.hashCode() != prevAttacker.hashCode()) {
			if (!hasTrigger) {
				this.queued.addElement(new DelayedEffectTask(this.queued, attacker, defender, attacker.getHeroTile(), defender.getHeroTile()));
			} else if (defender.getState() == 0) {
				this.queued.addElement(new DelayedEffectTask(this.queued, attacker, defender, attacker.getHeroTile(), defender.getDeadAnim()));
			} else if (defender.getState() == 1) {
				this.queued.addElement(new DelayedEffectTask(this.queued, attacker, defender, attacker.getHeroTile(), defender.getHeroTile()));
			}
		}
	}

	/**
	 * Queues a fixed caption, then a ShadowTask on the attacker, then a positioned sprite and a
	 * SkillEffectPlayer. Facings other than 0 and 1 get only the caption and the shadow.
	 */
	private void addBurstEffects(Vector vector, Vector vector2, Vector vector3, Creature attacker, Creature defender, FrameCache frameCache,
			DamageTextManager damageTextManager, int[] damages, byte skillType, byte effectType, short speed) {
		this.queued.addElement(new TextBlock(this.queued, frameCache, "爆裂斩", this.children, vector3, attacker));
		this.queued.addElement(new ShadowTask(this.queued, vector2, attacker, frameCache));
		if (attacker.getFacing() == 0) {
			this.queued.addElement(
					new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30,
							(defender.getY() + (defender.getHeight3() >> 1)) - 42));
			// The SkillEffectPlayer arguments are the same in both facings, so only the sprite
			// placement depends on facing.
			this.queued.addElement(new SkillEffectPlayer(this.queued, vector, vector2, vector3, this.children, attacker, defender,
					frameCache, damageTextManager, skillType, effectType, damages, false, (byte) 11, speed));
		} else if (attacker.getFacing() == 1) {
			this.queued.addElement(
					new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange,
							defender.getX() + defender.getWidth3() + 16, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
			this.queued.addElement(new SkillEffectPlayer(this.queued, vector, vector2, vector3, this.children, attacker, defender,
					frameCache, damageTextManager, skillType, effectType, damages, false, (byte) 11, speed));
		}
	}

	/**
	 * Follows the same pattern as addBurstEffects, but uses a StandingEffect in place of the
	 * ShadowTask and a CharacterRenderer that takes comboTypes, damages and speeds.
	 */
	private void addSwordEffects(Vector vector, Vector vector2, Vector vector3, Creature attacker, Creature defender,
			FrameCache frameCache, DamageTextManager damageTextManager, int[] damages, byte[] comboTypes, byte skillType, short[] speeds) {
		this.queued.addElement(new TextBlock(this.queued, frameCache, "剑刃之舞", this.children, vector3, attacker));
		this.queued.addElement(new StandingEffect(this.queued, vector2, vector3, attacker, frameCache));
		if (attacker.getFacing() == 0) {
			this.queued.addElement(
					new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange, defender.getX() - 30, (defender.getY() + (defender.getHeight3() >> 1)) - 42));
			this.queued.addElement(
					new CharacterRenderer(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
							damageTextManager, comboTypes, skillType, damages, false, speeds));
		} else if (attacker.getFacing() == 1) {
			// Facing 1 offsets the sprite by 22 past the defender's right edge here, where the
			// other openings use 16.
			this.queued.addElement(
					new CharacterSprite(this.queued, vector2, this.children, attacker, frameCache, attackRange,
							defender.getX() + defender.getWidth3() + 22, (defender.getY() + (defender.getHeight3() >> 1)) - 4));
			this.queued.addElement(
					new CharacterRenderer(this.queued, vector, vector2, vector3, this.children, attacker, defender, frameCache,
							damageTextManager, comboTypes, skillType, damages, false, speeds));
		}
	}

	/**
	 * Returns the constant 12 whichever constructor built the group.
	 */
	@Override
	public int getType() {
		return 12;
	}
}
