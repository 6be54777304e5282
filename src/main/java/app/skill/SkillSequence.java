/*
 * Builds one scripted sword-skill animation for a battle. Each constructor looks up the attacker
 * and defender by id, records their ids in the inherited ids list, and appends effect objects to
 * the inherited queued list. Every run starts with an ActionSetter, a TextBlock with a fixed text
 * and a StandingEffect. The attacker's facing and the effect code then decide the rest: a
 * CharacterSprite placed near the defender, a CharacterRenderer for the hit, and optional
 * HeroPiece and FlashEffect entries. The second constructor also takes a trigger id; when it is
 * nonzero, a ShieldSkillA aimed at that creature is queued and receives the damage data.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.CharacterRenderer;
import game.battle2.CharacterSprite;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.ShieldSkillA;
import game.battle2.StandingEffect;
import game.battle2.TextBlock;

/**
 * All setup happens in the constructors; nothing in this class touches queued or ids after
 * construction.
 */
public class SkillSequence extends EffectGroup {

	/**
	 * A final field set from a constant, so every instance holds the same value of 10.
	 */
	public final int comboCount = 10;
	
	/**
	 * The caller's playerStates, effectIds, skipHit and effectDamages go unchanged to
	 * CharacterRenderer. With a facing other than 0 or 1, or an effect code outside 0–5, the queue
	 * holds only the three opening entries.
	 */
	public SkillSequence(Vector effects, Hashtable indexedCharacterList,
			Vector bodiesToWalk, Vector nextEffects, Vector characters,
			Camera camera, FrameCache imageCache, DamageTextManager dtm, int attackerId,
			int defenderId, byte[] playerStates, byte effect, int[] effectIds,
			boolean skipHit, short[] effectDamages) {

		super(effects);

		// init
		Creature character = (Creature) indexedCharacterList.get(String
				.valueOf(attackerId));
		Creature defender = (Creature) indexedCharacterList.get(String
				.valueOf(defenderId));

		// Attacker id goes first and defender id second, so readers of ids can rely on that order.
		this.ids.addElement(new Integer(attackerId));
		this.ids.addElement(new Integer(defenderId));

		// These three entries are added before any branching, so each sequence begins with them
		// whatever the facing or effect.
		this.queued.addElement(new ActionSetter(this.queued, camera,
				(Sprite) character));
		this.queued.addElement(new TextBlock(this.queued, imageCache, "剑刃之舞",
				this.children, characters, character));
		this.queued.addElement(new StandingEffect(this.queued, nextEffects,
				characters, character, imageCache));

		// position offsets of the slash sprite, chosen by effect and tile id
		int X = 0;
		int Y = 0;
		switch (effect) {
		// Effects 0, 1, 4 and 5 share one offset table. For example, tile 0x24 falls in 0x23–0x26
		// and gives X = 6, Y = -12.
		case 0:
		case 1:
		case 4:
		case 5:

			// Each range spans four tile ids and no two ranges overlap, so at most one branch
			// matches and the order of the tests does not change the result.
			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 6;
				Y = -12;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 5;
				Y = -16;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 6;
				Y = -16;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 8;
				Y = 3;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 15;
				Y = 5;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 6;
				Y = 5;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 15;
				Y = 6;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 22;
				Y = 7;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x1e) {
				X = 5;
				Y = 5;
			} else if (character.getTileId() >= 0x1f
					&& character.getTileId() <= 0x22) {
				X = 0;
				Y = 0;
			}
			break;
		// Effect 2 merges 0x1b–0x22 into one range with a single offset pair, where the first
		// table splits it in two.
		case 2:

			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 15;
				Y = 5;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 10;
				Y = -5;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 7;
				Y = -2;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 18;
				Y = 16;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 25;
				Y = 18;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 10;
				Y = 15;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 18;
				Y = 19;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x22) {
				X = 13;
				Y = 19;
			}
			break;

		// Effect 3 uses the same ranges as effect 2 with partly different offsets; here 0x13–0x16
		// and 0x17–0x1a both give X = 25, Y = 16.
		case 3:

			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 18;
				Y = 5;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 10;
				Y = -5;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 7;
				Y = -2;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 11;
				Y = 16;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 18;
				Y = 18;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 10;
				Y = 15;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x22) {
				X = 13;
				Y = 13;
			}
			break;
		}

		// Only facing 0 uses the X/Y offsets. Facing 1 places the sprite from the defender's right
		// edge alone.
		switch (character.getFacing()) {
		case 0:

			switch (effect) {
			case 0:
			case 1:
			case 4:
			case 5:

				// The table's Y shifts the horizontal coordinate and X the vertical one. For a
				// defender at (100, 200) with getHeight3() of 40 and tile 0x24: x = 100 − 30 − 12
				// = 58 and y = 200 + 20 − 42 + 6 = 184. The value 12 goes unchanged to
				// CharacterSprite, HeroPiece and FlashEffect.
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 30 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 42 + X));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				// Masks the tile id to its low 8 bits and tests 35–58 (0x23–0x3a). Tile 0x24 = 36
				// passes and 0x10 = 16 does not; 0x2f–0x3a pass here although they got no offset
				// above.
				if ((character.getTileId() & 255) >= 35
						&& (character.getTileId() & 255) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;

			// Effect 2 starts from larger base offsets (−48 and −52) than the −30 and −42 of
			// effects 0, 1, 4 and 5.
			case 2:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 48 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 52 + X));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				if ((character.getTileId() & 255) >= 35
						&& (character.getTileId() & 255) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;

			case 3:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 48 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 52 + X));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				// Only effect 3 checks skipHit. When it is true, just the sprite and renderer are
				// queued and HeroPiece and FlashEffect are dropped.
				if (skipHit == false) {
					this.queued.addElement(new HeroPiece(this.queued,
							nextEffects, this.children, character, imageCache, 12));
					if ((character.getTileId() & 255) >= 35
							&& (character.getTileId() & 255) <= 58) {
						this.queued.addElement(new FlashEffect(this.queued,
								nextEffects, this.children, character, imageCache, 12));
					}
				}
				break;
			}
			break;

		case 1:

			switch (effect) {
			case 0:
			case 1:
			case 4:
			case 5:

				// Under facing 1 the computed X and Y are not applied: x = getX() + getWidth3() +
				// 22 and y = vertical centre − 4. No FlashEffect is queued under this facing.
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 22, defender
								.getY() + (defender.getHeight3() >> 1) - 4));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				break;

			case 2:

				// Effects 2 and 3 push the sprite further out than the other effects, to +36
				// horizontally and +6 below centre.
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 36, defender
								.getY() + (defender.getHeight3() >> 1) + 6));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				break;

			case 3:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 36, defender
								.getY() + (defender.getHeight3() >> 1) + 6));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, skipHit, effectDamages));
				// Same skipHit rule as facing 0: a skipped effect-3 hit leaves out HeroPiece.
				if (skipHit == false) {
					this.queued.addElement(new HeroPiece(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;
			}
			break;
		}
	}

	/**
	 * Extends the first constructor with triggerId, where 0 means no trigger. With 0 the queued
	 * entries match the first constructor called with the same arguments.
	 */
	public SkillSequence(Vector effects, Hashtable indexedCharacterList,
			Vector bodiesToWalk, Vector nextEffects, Vector characters,
			Camera camera, FrameCache imageCache, DamageTextManager dtm, int attackerId,
			int defenderId, byte[] playerStates, byte effect, int[] effectIds,
			boolean skipHit, short[] effectDamages, int triggerId) {
		super(effects);

		// init
		Creature character = (Creature) indexedCharacterList.get(String
				.valueOf(attackerId));
		Creature defender = (Creature) indexedCharacterList.get(String
				.valueOf(defenderId));
		// enemy is passed on only in the triggered branches below, so its value matters only when
		// triggerId is nonzero.
		Creature enemy = (Creature) indexedCharacterList.get(String
				.valueOf(triggerId));

		this.ids.addElement(new Integer(attackerId));
		this.ids.addElement(new Integer(defenderId));

		// skip flag for the main attack; skipHit goes to the triggered follow-up
		boolean mainSkipHit;
		// A trigger forces effect to 4; this changes only the local parameter, not the caller's
		// byte. The main hit is then never skipped, and the trigger id is appended as the third
		// entry in ids.
		if (triggerId != 0) {
			effect = 4;
			enemy = (Creature) indexedCharacterList.get(String
					.valueOf(triggerId));
			mainSkipHit = false;
			this.ids.addElement(new Integer(triggerId));
		} else {
			// Without a trigger, the caller's skip flag moves to the main hit and skipHit is
			// cleared; in this path nothing after this point reads skipHit.
			mainSkipHit = skipHit;
			skipHit = false;
		}

		this.queued.addElement(new ActionSetter(this.queued, camera,
				(Sprite) character));
		this.queued.addElement(new TextBlock(this.queued, imageCache, "剑刃之舞",
				this.children, characters, character));
		this.queued.addElement(new StandingEffect(this.queued, nextEffects,
				characters, character, imageCache));

		// position offsets of the slash sprite, chosen by effect and tile id
		int X = 0;
		int Y = 0;
		// When triggered, effect is already 4 here, so this table always uses its first column and
		// only the 0/1/4/5 branches below can run.
		switch (effect) {
		case 0:
		case 1:
		case 4:
		case 5:

			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 6;
				Y = -12;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 5;
				Y = -16;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 6;
				Y = -16;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 8;
				Y = 3;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 15;
				Y = 5;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 6;
				Y = 5;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 15;
				Y = 6;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 22;
				Y = 7;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x1e) {
				X = 5;
				Y = 5;
			} else if (character.getTileId() >= 0x1f
					&& character.getTileId() <= 0x22) {
				X = 0;
				Y = 0;
			}
			break;
		case 2:

			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 15;
				Y = 5;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 10;
				Y = -5;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 7;
				Y = -2;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 18;
				Y = 16;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 25;
				Y = 18;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 10;
				Y = 15;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 18;
				Y = 19;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x22) {
				X = 13;
				Y = 19;
			}
			break;

		case 3:

			if (character.getTileId() >= 0x23 && character.getTileId() <= 0x26) {
				X = 18;
				Y = 5;
			} else if (character.getTileId() >= 0x27
					&& character.getTileId() <= 0x2a) {
				X = 10;
				Y = -5;
			} else if (character.getTileId() >= 0x2b
					&& character.getTileId() <= 0x2e) {
				X = 7;
				Y = -2;
			} else if (character.getTileId() >= 0x07
					&& character.getTileId() <= 0x0a) {
				X = 11;
				Y = 16;
			} else if (character.getTileId() >= 0x0b
					&& character.getTileId() <= 0x0e) {
				X = 18;
				Y = 18;
			} else if (character.getTileId() >= 0x0f
					&& character.getTileId() <= 0x12) {
				X = 10;
				Y = 15;
			} else if (character.getTileId() >= 0x13
					&& character.getTileId() <= 0x16) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x17
					&& character.getTileId() <= 0x1a) {
				X = 25;
				Y = 16;
			} else if (character.getTileId() >= 0x1b
					&& character.getTileId() <= 0x22) {
				X = 13;
				Y = 13;
			}
			break;
		}

		switch (character.getFacing()) {
		case 0:

			switch (effect) {
			case 0:
			case 1:
			case 4:
			case 5:

				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 30 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 42 + X));
				// Triggered case: the main CharacterRenderer gets a fresh zero-filled int[5] and
				// null damages, so the caller's ids, damages and skipHit reach only ShieldSkillA.
				// ShieldSkillA is aimed at enemy with effect code 2 and queued right after the
				// main hit.
				if (triggerId != 0) {
					this.queued.addElement(new CharacterRenderer(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, defender, imageCache, dtm, playerStates,
							effect, new int[5], mainSkipHit, null));
					this.queued.addElement(new ShieldSkillA(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, enemy, imageCache, dtm, playerStates,
							(byte) 2, effectIds, skipHit, effectDamages));
				} else {
					// Untriggered case: same entry as the first constructor, with mainSkipHit
					// holding the caller's skipHit.
					this.queued.addElement(new CharacterRenderer(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, defender, imageCache, dtm, playerStates,
							effect, effectIds, mainSkipHit, effectDamages));
				}

				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				if ((character.getTileId() & 255) >= 35
						&& (character.getTileId() & 255) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;

			case 2:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 48 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 52 + X));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, mainSkipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				if ((character.getTileId() & 255) >= 35
						&& (character.getTileId() & 255) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;

			case 3:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() - 48 + Y, defender.getY()
								+ (defender.getHeight3() >> 1) - 52 + X));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates, effect,
						effectIds, mainSkipHit, effectDamages));
				// Effect 3 cannot occur when triggered, so mainSkipHit here always equals the
				// caller's skipHit.
				if (mainSkipHit == false) {
					this.queued.addElement(new HeroPiece(this.queued,
							nextEffects, this.children, character, imageCache, 12));
					if ((character.getTileId() & 255) >= 35
							&& (character.getTileId() & 255) <= 58) {
						this.queued.addElement(new FlashEffect(this.queued,
								nextEffects, this.children, character, imageCache, 12));
					}
				}
				break;
			}
			break;

		case 1:

			switch (effect) {
			case 0:
			case 1:
			case 4:
			case 5:

				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 22, defender
								.getY() + (defender.getHeight3() >> 1) - 4));
				// Same triggered/untriggered split as under facing 0. As in the first constructor,
				// facing 1 never queues a FlashEffect.
				if (triggerId != 0) {
					this.queued.addElement(new CharacterRenderer(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, defender, imageCache, dtm, playerStates,
							effect, new int[5], mainSkipHit, null));
					this.queued.addElement(new ShieldSkillA(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, enemy, imageCache, dtm, playerStates,
							(byte) 2, effectIds, skipHit, effectDamages));
				} else {
					this.queued.addElement(new CharacterRenderer(this.queued,
							bodiesToWalk, nextEffects, characters, this.children,
							character, defender, imageCache, dtm, playerStates,
							effect, effectIds, mainSkipHit, effectDamages));
				}

				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				break;

			case 2:

				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 36, defender
								.getY() + (defender.getHeight3() >> 1) + 6));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, mainSkipHit, effectDamages));
				this.queued.addElement(new HeroPiece(this.queued, nextEffects,
						this.children, character, imageCache, 12));
				break;

			case 3:
				this.queued.addElement(new CharacterSprite(this.queued,
						nextEffects, this.children, character, imageCache, 12,
						defender.getX() + defender.getWidth3() + 36, defender
								.getY() + (defender.getHeight3() >> 1) + 6));
				this.queued.addElement(new CharacterRenderer(this.queued,
						bodiesToWalk, nextEffects, characters, this.children,
						character, defender, imageCache, dtm, playerStates,
						effect, effectIds, mainSkipHit, effectDamages));
				// HeroPiece is dropped when the main hit is skipped, matching the effect-3 rule
				// under facing 0.
				if (mainSkipHit == false) {
					this.queued.addElement(new HeroPiece(this.queued,
							nextEffects, this.children, character, imageCache, 12));
				}
				break;
			}
			break;
		}
	}

	@Override
	public int getType() {
		return 10;
	}
}
