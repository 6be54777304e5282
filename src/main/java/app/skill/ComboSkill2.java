/*
 * Builds the queue of animation steps for a two-target combo: the attacker runs toward the first
 * target, the second target is moved to a spot beside that run's end point, then a hit effect
 * plays and a follow-up step is chosen. Each constructor looks up the three creatures by id,
 * records the ids, and appends steps to this.queued in a fixed order; every step gets this.queued
 * as its first argument. The constructors differ in their opening label and extra effects, and in
 * which hit step they queue. calcOffsetX and calcOffsetY turn the approach point into the second
 * target's position from its facing, the element and the attacker's unit class. addEffect chooses
 * the hit step for the single-damage constructor.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import app.math.AngleMath;
import game.Camera;
import game.DamageTextManager;
import game.MathUtil;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.AddTask;
import game.battle2.BattleActor;
import game.battle2.BattleRenderer;
import game.battle2.BattleRenderer2;
import game.battle2.BattleView;
import game.battle2.CharacterRenderer;
import game.battle2.CharacterSprite;
import game.battle2.CharacterView;
import game.battle2.TurnSequence;
import game.battle2.Creature;
import game.battle2.CombinedAttackEffect;
import game.battle2.HeroPiece;
import game.battle2.PlaintEffectTask;
import game.battle2.RemoveTask;
import game.battle2.ShadowTask;
import game.battle2.SkillEffectPlayer;
import game.battle2.StandingEffect;
import game.battle2.TextBlock;
import game.battle2.ZhuanzhuEffect;
import game.effects.StateRecord;

public class ComboSkill2 extends EffectGroup {
	/**
	 * Same value that getType returns.
	 */
	final public int kind = 13;

	public ComboSkill2(Vector animationList, Hashtable creatures, Vector effectList, Vector renderList, Vector hudList, Camera camera,
			FrameCache sprite, DamageTextManager numbers, int attackerID, int targetID1, int targetID2, byte dir, byte type, int totalDamage,
			byte elementType, boolean isDefending) {
		// With no state records, this passes an empty array so the full constructor and addEffect
		// never see null.
		this(animationList, creatures, effectList, renderList, hudList, camera, sprite, numbers, attackerID, targetID1, targetID2, dir, type,
				totalDamage, elementType, isDefending, new StateRecord[0]);
	}

	public ComboSkill2(Vector animationList, Hashtable creatures, Vector effectList, Vector renderList, Vector hudList, Camera camera,
			FrameCache sprite, DamageTextManager numbers, int attackerID, int targetID1, int targetID2, byte dir, byte type, int totalDamage,
			byte elementType, boolean isDefending, StateRecord[] stateRecords) {
		super(animationList);
		// Creatures are keyed by the id's decimal string. A missing id yields null, and the later
		// getFacing or getX calls then throw.
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerID));
		Creature target1 = (Creature) creatures.get(String.valueOf(targetID1));
		Creature target2 = (Creature) creatures.get(String.valueOf(targetID2));
		// Ids are recorded in the order attacker, first target, second target.
		this.ids.addElement(new Integer(attackerID));
		this.ids.addElement(new Integer(targetID1));
		this.ids.addElement(new Integer(targetID2));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
		// A dir of 4 or 5 adds an extra label over the attacker before any element label.
		if (dir == 4 || dir == 5)
			this.queued.addElement(new TextBlock(this.queued, sprite, "破魔", children, hudList, attacker));
		// Only elements 7 and 33 add a label here, and element 7 also queues a ZhuanzhuEffect;
		// other elements skip straight to the approach.
		switch (elementType) {
		case 7:
			this.queued.addElement(new TextBlock(this.queued, sprite, "凝神一击", children, hudList, attacker));
			this.queued.addElement(new ZhuanzhuEffect(this.queued, hudList, attacker, sprite));
			break;
		case 33:
			this.queued.addElement(new TextBlock(this.queued, sprite, "力斩", children, hudList, attacker));
			break;
		}
		// the attacker runs toward the first target and stops 30 short of the spot beside it
		int approachX = 0;
		int approachY = 0;
		// Facing 0 aims at a spot left of the first target: x = target1.x − (14 + attacker
		// width3), y = target1.y + height3/2 − 37. If distance gives 234 to that spot, the radius
		// is 204, and the approach point is the attacker's position minus cos/sin of the angle
		// scaled by 204.
		if (attacker.getFacing() == 0) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() - (14 + attacker.getWidth3()), target1.getY()
					+ 0 + (target1.getHeight3() >> 1) - 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() - (14 + attacker.getWidth3()), target1.getY() + 0 + (target1.getHeight3() >> 1) - 37,
					attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		} else if (attacker.getFacing() == 1) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37, attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		}
		// Any facing other than 0 or 1 leaves the approach point at (0, 0), and the run is still
		// queued toward it.
		this.queued.addElement(new CharacterSprite(this.queued, renderList, children, attacker, sprite, 12, approachX, approachY));
		this.queued.addElement(new RemoveTask(this.queued, effectList, attacker));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target2));
		this.queued.addElement(new PlaintEffectTask(this.queued, hudList, target2, sprite));
		// Both offsets are measured from the approach point. An element or facing that calcOffsetX
		// and calcOffsetY do not list makes them return 0.
		int x = calcOffsetX(attacker, target2, approachX, elementType);
		int y = calcOffsetY(attacker, target2, approachY, elementType);
		// The two facing branches queue the same step; a facing other than 0 or 1 queues no move
		// for the second target.
		if (target2.getFacing() == 0) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		} else if (target2.getFacing() == 1) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		}
		// Turns the attacker toward the second target using that target's hero tile; AddTask then
		// gets the same tile.
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker, 8, target2, target2.getHeroTile()));
		this.queued.addElement(new AddTask(this.queued, effectList, attacker, target2, target2.getHeroTile()));
		// The lists go in by position, so addEffect's first three list parameters receive
		// effectList, renderList and hudList in that order.
		addEffect(effectList, renderList, hudList, attacker, target2, sprite, numbers, totalDamage, dir, type, elementType, isDefending,
				stateRecords);
		// Without defence, types 2, 3 and 6 queue a TurnSequence that uses the second target's
		// moved spot, and type 4 queues a CombinedAttackEffect; any other type queues nothing
		// more.
		if (!isDefending) {
			switch (type) {
			case 2:
			case 3:
			case 6:
				this.queued.addElement(new TurnSequence(this.queued, renderList, children, attacker, target2, sprite, x, y));
				break;
			case 4:
				this.queued.addElement(new CombinedAttackEffect(this.queued, renderList, children, attacker, target2, sprite, elementType));
				break;
			}
		} else {
			// When defending, types 2 and 4 queue a HeroPiece for the attacker and type 3 queues
			// one for the second target.
			switch (type) {
			case 2:
			case 4:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, attacker, sprite, 12));
				break;
			case 3:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, target2, sprite, 12));
				break;
			}
		}
	}

	/**
	 * Variant that takes a damage array. It always shows its own label, uses the value 15 in the
	 * first ActionSetter and adds a shadow before the run. Its hit step is a SkillEffectPlayer
	 * rather than one chosen by addEffect.
	 */
	public ComboSkill2(Vector animationList, Hashtable creatures, Vector effectList, Vector renderList, Vector hudList, Camera camera,
			FrameCache sprite, DamageTextManager numbers, int attackerID, int targetID1, int targetID2, byte dir, byte type, int[] totalDamage,
			byte elementType, boolean isDefending) {
		super(animationList);
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerID));
		Creature target1 = (Creature) creatures.get(String.valueOf(targetID1));
		Creature target2 = (Creature) creatures.get(String.valueOf(targetID2));
		this.ids.addElement(new Integer(attackerID));
		this.ids.addElement(new Integer(targetID1));
		this.ids.addElement(new Integer(targetID2));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker, 15));
		this.queued.addElement(new TextBlock(this.queued, sprite, "爆裂斩", children, hudList, attacker));
		// the attacker runs toward the first target and stops 30 short of the spot beside it
		int approachX = 0;
		int approachY = 0;
		if (attacker.getFacing() == 0) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() - (14 + attacker.getWidth3()), target1.getY()
					+ 0 + (target1.getHeight3() >> 1) - 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() - (14 + attacker.getWidth3()), target1.getY() + 0 + (target1.getHeight3() >> 1) - 37,
					attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		} else if (attacker.getFacing() == 1) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37, attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		}
		// The shadow is queued ahead of the run, so it is already in the queue before the attacker
		// moves.
		this.queued.addElement(new ShadowTask(this.queued, renderList, attacker, sprite));
		this.queued.addElement(new CharacterSprite(this.queued, renderList, children, attacker, sprite, 12, approachX, approachY));
		this.queued.addElement(new RemoveTask(this.queued, effectList, attacker));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target2));
		this.queued.addElement(new PlaintEffectTask(this.queued, hudList, target2, sprite));
		int x = calcOffsetX(attacker, target2, approachX, elementType);
		int y = calcOffsetY(attacker, target2, approachY, elementType);
		if (target2.getFacing() == 0) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		} else if (target2.getFacing() == 1) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		}
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker, 8, target2, target2.getHeroTile()));
		this.queued.addElement(new AddTask(this.queued, effectList, attacker, target2, target2.getHeroTile()));
		// Passes the whole damage array with the fixed values 14 and 0. The state records of the
		// other constructor have no place here.
		this.queued.addElement(new SkillEffectPlayer(this.queued, effectList, renderList, hudList, children, attacker, target2, sprite, numbers, dir,
				type, totalDamage, isDefending, (byte) 14, (short) 0));
		// Unlike the single-damage constructor, type 6 is not routed to TurnSequence here.
		if (!isDefending) {
			switch (type) {
			case 2:
			case 3:
				this.queued.addElement(new TurnSequence(this.queued, renderList, children, attacker, target2, sprite, x, y));
				break;
			case 4:
				this.queued.addElement(new CombinedAttackEffect(this.queued, renderList, children, attacker, target2, sprite, elementType));
				break;
			}
		} else {
			switch (type) {
			case 2:
			case 4:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, attacker, sprite, 12));
				break;
			case 3:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, target2, sprite, 12));
				break;
			}
		}
	}

	/**
	 * Variant that takes arrays for both dir and damage. It queues a StandingEffect before the
	 * run, passes 8 rather than 12 to the attacker's CharacterSprite, and hits through a
	 * CharacterRenderer.
	 */
	public ComboSkill2(Vector animationList, Hashtable creatures, Vector effectList, Vector renderList, Vector hudList, Camera camera, FrameCache sprite,
			DamageTextManager numbers, int attackerID, int targetID1, int targetID2, byte[] dir, byte type, int[] totalDamage, byte elementType,
			boolean isDefending) {
		super(animationList);
		Creature attacker = (Creature) creatures.get(String.valueOf(attackerID));
		Creature target1 = (Creature) creatures.get(String.valueOf(targetID1));
		Creature target2 = (Creature) creatures.get(String.valueOf(targetID2));
		this.ids.addElement(new Integer(attackerID));
		this.ids.addElement(new Integer(targetID1));
		this.ids.addElement(new Integer(targetID2));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker));
		this.queued.addElement(new TextBlock(this.queued, sprite, "剑刃之舞", children, hudList, attacker));
		// the attacker runs toward the first target and stops 30 short of the spot beside it
		int approachX = 0;
		int approachY = 0;
		if (attacker.getFacing() == 0) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() - (14 + attacker.getWidth3()), target1.getY()
					+ 0 + (target1.getHeight3() >> 1) - 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() - (14 + attacker.getWidth3()), target1.getY() + 0 + (target1.getHeight3() >> 1) - 37,
					attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		} else if (attacker.getFacing() == 1) {
			int radius = MathUtil.distance(attacker.getX(), attacker.getY(), target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37)
					- 30;
			int angle = AngleMath.angleBetween(target1.getX() + 0 + target1.getWidth3() + (14 + attacker.getWidth3()), target1.getY()
					- (target1.getHeight3() >> 1) + 37, attacker.getX(), attacker.getY());
			approachX = attacker.getX() - AngleMath.cosScaled(angle, radius);
			approachY = attacker.getY() - AngleMath.sinScaled(angle, radius);
		}
		this.queued.addElement(new StandingEffect(this.queued, renderList, hudList, attacker, sprite));
		this.queued.addElement(new CharacterSprite(this.queued, renderList, children, attacker, sprite, 8, approachX, approachY));
		this.queued.addElement(new RemoveTask(this.queued, effectList, attacker));
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target2));
		this.queued.addElement(new PlaintEffectTask(this.queued, hudList, target2, sprite));
		int x = calcOffsetX(attacker, target2, approachX, elementType);
		int y = calcOffsetY(attacker, target2, approachY, elementType);
		if (target2.getFacing() == 0) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		} else if (target2.getFacing() == 1) {
			this.queued.addElement(new CharacterSprite(this.queued, renderList, children, target2, sprite, 20, x, y));
		}
		this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) attacker, 8, target2, target2.getHeroTile()));
		this.queued.addElement(new AddTask(this.queued, effectList, attacker, target2, target2.getHeroTile()));
		// The last argument is passed as null.
		this.queued.addElement(new CharacterRenderer(this.queued, effectList, renderList, hudList, children, attacker, target2, sprite, numbers, dir,
				type, totalDamage, isDefending, null));
		if (!isDefending) {
			switch (type) {
			case 2:
			case 3:
				this.queued.addElement(new TurnSequence(this.queued, renderList, children, attacker, target2, sprite, x, y));
				break;
			case 4:
				this.queued.addElement(new CombinedAttackEffect(this.queued, renderList, children, attacker, target2, sprite, elementType));
				break;
			}
		} else {
			switch (type) {
			case 2:
			case 4:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, attacker, sprite, 12));
				break;
			case 3:
				this.queued.addElement(new HeroPiece(this.queued, renderList, children, target2, sprite, 12));
				break;
			}
		}
	}

	// vertical spot where the second target is placed, by its facing, the element and the attacker's body kind
	private int calcOffsetY(Creature attacker, Creature target, int y, byte elementType) {
		// Facing 1 yields y − height3/2 + a constant. For element 7, 17, 31, 9, 47 or 49, unit
		// class 0 adds 37, class 1 adds 42 and classes 2, 3, 7, 8 and 9 add 32. Example: y 200,
		// height3 60, class 1 gives 200 − 30 + 42 = 212.
		if (target.getFacing() == 1) {
			switch (elementType) {
			case 31:
			case 17:
			case 7:
			case 9:
			case 47:
			case 49:
				switch (attacker.getUnitClass()) {
				case 0:
					return y - (target.getHeight3() >> 1) + 37;
				case 1:
					return y - (target.getHeight3() >> 1) + 42;
				case 2:
				case 3:
					return y - (target.getHeight3() >> 1) + 32;
				case 7:
				case 8:
				case 9:
					return y - (target.getHeight3() >> 1) + 32;
				}
				// A unit class not listed breaks out of the switch and ends at return 0.
				break;
			case 33:
				return y - (target.getHeight3() >> 1) + 32;
			case 8:
				return y - (target.getHeight3() >> 1) + 42;
			case 34:
				return y - (target.getHeight3() >> 1) + 42;
			}
		} else if (target.getFacing() == 0) {
			// With facing 0, every listed element and unit class adds 4, so only height3 changes
			// the result: y 200 with height3 60 gives 174.
			switch (elementType) {
			case 31:
			case 17:
			case 7:
			case 9:
			case 47:
			case 49:
				switch (attacker.getUnitClass()) {
				case 0:
					return y - (target.getHeight3() >> 1) + 4;
				case 1:
					return y - (target.getHeight3() >> 1) + 4;
				case 2:
				case 3:
					return y - (target.getHeight3() >> 1) + 4;
				case 7:
				case 8:
				case 9:
					return y - (target.getHeight3() >> 1) + 4;
				}
				break;
			case 33:
				return y - (target.getHeight3() >> 1) + 4;
			case 8:
				return y - (target.getHeight3() >> 1) + 4;
			case 34:
				return y - (target.getHeight3() >> 1) + 4;
			}
		}
		// An unlisted element or facing returns 0, which the caller uses as a coordinate as it
		// stands.
		return 0;
	}

	/**
	 * Queues the hit step for the single-damage constructor, and it is the only step that gets
	 * stateRecords. Elements 31, 17, 7, 9, 47 and 49 choose one of four step types by unit class,
	 * each with the fixed value 14.
	 */
	private void addEffect(Vector animationList, Vector effectList, Vector hudList, Creature attacker, Creature target, FrameCache sprite,
			DamageTextManager numbers, int totalDamage, byte dir, byte type, byte elementType, boolean isDefending, StateRecord[] stateRecords) {
		switch (elementType) {
		case 31:
		case 17:
		case 7:
		case 9:
		case 47:
		case 49:
			switch (attacker.getUnitClass()) {
			case 0:
				this.queued.addElement(new BattleRenderer2(this.queued, animationList, effectList, hudList, children, attacker, target, sprite, numbers,
						dir, type, totalDamage, isDefending, (byte) 14, stateRecords));
				break;
			case 1:
				this.queued.addElement(new BattleActor(this.queued, animationList, effectList, hudList, children, attacker, target, sprite, numbers, dir,
						type, totalDamage, isDefending, (byte) 14, stateRecords));
				break;
			case 2:
			case 3:
				this.queued.addElement(new CharacterView(this.queued, animationList, effectList, hudList, children, attacker, target, sprite, numbers, dir,
						type, totalDamage, isDefending, (byte) 14, stateRecords));
				break;
			case 7:
			case 8:
			case 9:
				this.queued.addElement(new BattleRenderer(this.queued, animationList, effectList, hudList, children, attacker, target, sprite, numbers, dir,
						type, totalDamage, isDefending, (byte) 14, stateRecords));
				break;
			}
			break;
		// Element 33 uses BattleView with no state records. Elements 8 and 34 have offsets in the
		// calc methods but queue nothing here.
		case 33:
			this.queued.addElement(new BattleView(this.queued, animationList, effectList, hudList, children, attacker, target, sprite, numbers, dir, type,
					totalDamage, isDefending, (byte) 14));
			break;
		}
	}

	// horizontal spot where the second target is placed, by its facing, the element and the attacker's body kind
	private int calcOffsetX(Creature attacker, Creature target, int x, byte elementType) {
		// Facing 1 always yields x + 30 for every listed element and unit class. Facing 0 yields x
		// − target width3 − 16, except for element 34.
		if (target.getFacing() == 1) {
			switch (elementType) {
			case 31:
			case 17:
			case 7:
			case 9:
			case 47:
			case 49:
				switch (attacker.getUnitClass()) {
				case 0:
					return x + 30;
				case 1:
					return x + 30;
				case 2:
				case 3:
					return x + 30;
				case 7:
				case 8:
				case 9:
					return x + 30;
				}
				break;
			case 33:
				return x + 30;
			case 8:
				return x + 30;
			case 34:
				return x + 30;
			}
		} else if (target.getFacing() == 0) {
			switch (elementType) {
			case 31:
			case 17:
			case 7:
			case 9:
			case 47:
			case 49:
				switch (attacker.getUnitClass()) {
				case 0:
					return x - target.getWidth3() - 16;
				case 1:
					return x - target.getWidth3() - 16;
				case 2:
				case 3:
					return x - target.getWidth3() - 16;
				case 7:
				case 8:
				case 9:
					return x - target.getWidth3() - 16;
				}
				break;
			case 33:
				return x - target.getWidth3() - 16;
			case 8:
				return x - target.getWidth3() - 16;
			case 34:
				// Element 34 uses 22 instead of 16: x 150 with width3 40 gives 150 − 40 − 22 = 88.
				return x - target.getWidth3() - 22;
			}
		}
		// An unlisted element or facing, or an unlisted unit class after the break, returns 0.
		return 0;
	}

	@Override
	public int getType() {
		// Same value as the kind field.
		return 13;
	}
}
