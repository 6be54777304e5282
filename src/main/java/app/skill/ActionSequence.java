/*
 * Builds the queue of battle animation steps for one creature attacking another, and optionally
 * for a shield creature as well. Each constructor looks up the creatures in the id table and
 * records their ids. It then appends steps to the inherited queued vector in play order: an
 * optional move, optional label text, a shadow, and then a group of character sprite, skill
 * effect, hero piece and flash steps chosen by facing and mode. The second constructor adds a
 * shield creature, forces mode 4 and splits the effect flag between the main attack and a
 * ShieldSkillB step.
 */
package app.skill;

import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.CharacterSprite;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.ShadowTask;
import game.battle2.ShieldSkillB;
import game.battle2.SkillEffectPlayer;
import game.battle2.TextBlock;
import app.FrameCache;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 角色动作 base
 * <p>
 * 播放角色的动作，并根据结果播放效果
 */
public class ActionSequence extends EffectGroup {
	/**
	 * Both constructors set this to 11, the same value getType returns.
	 */
	public final int kind;

	/**
	 * Requires attacker and defender to be keys in cs. A facing other than 0 or 1, or a mode
	 * outside 0 to 5, queues only the move, text and shadow steps.
	 */
	public ActionSequence(Vector layer, Hashtable cs, Vector layerSet,
			Vector spriteLayer, Vector textLayer, Camera t, FrameCache da,
			DamageTextManager damageText, int attacker, int defender,
			byte width, byte mode, int[] index, boolean effect,
			boolean hasActionSetter, boolean canShowText, byte effectResult,
			short effectDuration) {
		super(layer);
		this.kind = 11;

		// Keys are decimal strings, so id 7 is looked up as "7". A missing id gives null here, and
		// the later calls on a or b would then throw NullPointerException.
		Creature a = (Creature) cs.get(String.valueOf(attacker));
		Creature b = (Creature) cs.get(String.valueOf(defender));

		// The attacker id is always added first and the defender id second.
		this.ids.addElement(new Integer(attacker));
		this.ids.addElement(new Integer(defender));

		// 播放移动动作
		if (hasActionSetter) {
			// Elements are appended in the order they should play. Every step also receives this
			// same queued vector.
			this.queued.addElement(new ActionSetter(this.queued, t,
					(Sprite) a));
		}
		// 播放文字
		if (canShowText) {
			// The label is this fixed literal, whatever skill is actually used.
			this.queued.addElement(new TextBlock(this.queued, da, "爆裂斩", children,
					textLayer, a));
		}
		// 播发阴影
		this.queued.addElement(new ShadowTask(this.queued, spriteLayer, a, da));

		// 位置修正
		int offset_x = 0, offset_y = 0;
		// Only tile ids 35 to 46 get an offset, and any other tile leaves both offsets at 0. For
		// modes 0, 1, 4 and 5, all three tile bands give the same pair (6, -5).
		switch (mode) {
		case 0:
		case 4:
		case 1:
		case 5:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 6;
				offset_y = -5;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 6;
				offset_y = -5;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = 6;
				offset_y = -5;
			}
			break;
		// Mode 2 shifts every tile band by 10 on offset_x only.
		case 2:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 10;
				offset_y = 0;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 10;
				offset_y = 0;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = 10;
				offset_y = 0;
			}
			break;
		// Mode 3 is the only mode where the three bands differ. Tiles 35–38 get offset_x 2, 39–42
		// get 0, and 43–46 get -2, each with offset_y -5.
		case 3:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 2;
				offset_y = -5;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 0;
				offset_y = -5;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = -2;
				offset_y = -5;
			}
			break;
		}
		// 播放攻击效果
		if (a.getFacing() == 0) {
			// 左
			switch (mode) {
			case 0:
			case 4:
			case 1:
			case 5:
				// Here offset_y is added to the x coordinate and offset_x to the y coordinate. For
				// example, with b at (100, 80), getHeight3() 30, tile 36 and mode 0, the sprite
				// goes to x = 100 - 30 - 5 = 65 and y = 80 + 15 - 42 + 6 = 59.
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 30 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 42 + offset_x));
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				// The flash test masks the tile id to its low 8 bits and accepts 35 to 58. The
				// offset tests above use the unmasked id and accept only 35 to 46.
				if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued, spriteLayer,
							children, a, da, 12));
				}
				break;
			case 2:
				// Mode 2 sets the sprite 18 pixels further left and 10 pixels higher than modes 0,
				// 1, 4 and 5, before the offsets are applied.
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 48 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 52 + offset_x));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued, spriteLayer,
							children, a, da, 12));
				}
				break;
			case 3:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 48 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 52 + offset_x));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				// In mode 3, a set effect flag leaves out the hero piece and flash steps, so the
				// skill effect is the last step queued.
				if (!effect) {
					this.queued.addElement(new HeroPiece(this.queued, spriteLayer,
							children, a, da, 12));
					if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
						this.queued.addElement(new FlashEffect(this.queued,
								spriteLayer, children, a, da, 12));
					}
				}
				break;
			}

		} else if (a.getFacing() == 1) {
			// 右
			switch (mode) {
			case 0:
			case 4:
			case 1:
			case 5:
				// Facing right ignores offset_x and offset_y. The sprite is placed 16 pixels past
				// the defender's right edge and 4 pixels above its vertical middle. No flash step
				// is queued in any right-facing mode.
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 16, b.getY()
								+ (b.getHeight3() >> 1) - 4));
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				break;
			case 2:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 36, b.getY()
								+ (b.getHeight3() >> 1) + 6));
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				break;
			case 3:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 36, b.getY()
								+ (b.getHeight3() >> 1) + 6));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, effect, effectResult, effectDuration));
				if (!effect)
					this.queued.addElement(new HeroPiece(this.queued, spriteLayer,
							children, a, da, 12));
				break;
			}
		}
	}

	/**
	 * Same sequence as the first constructor, plus a shield creature id; 0 means there is none.
	 * The value of shieldSkillA decides which of the two effect flags is set.
	 */
	public ActionSequence(Vector layer, Hashtable cs, Vector layerSet,
			Vector spriteLayer, Vector textLayer, Camera t, FrameCache da,
			DamageTextManager damageText, int attacker, int defender,
			byte width, byte mode, int[] index, boolean effect,
			boolean hasActionSetter, boolean canShowText, byte effectResult,
			short effectDuration, int shieldSkillA) {
		super(layer);
		this.kind = 11;
		Creature a = (Creature) cs.get(String.valueOf(attacker));
		Creature b = (Creature) cs.get(String.valueOf(defender));
		Creature s = null;
		boolean mainEffect;

		this.ids.addElement(new Integer(attacker));
		this.ids.addElement(new Integer(defender));
		// With a shield target, mode is overwritten with 4. The attack therefore always takes the
		// mode 0, 1, 4, 5 branch, and the offsets for tiles 35–46 become (6, -5).
		if (shieldSkillA != 0) {
			s = (Creature) cs.get(String.valueOf(shieldSkillA));
			mainEffect = false;
			this.ids.addElement(new Integer(shieldSkillA));
			mode = 4;
		} else {
			// 没有护盾目标时，效果标志只交给主攻击
			mainEffect = effect;
			// Clearing effect here leaves the ShieldSkillB step with a false flag, while the main
			// SkillEffectPlayer gets the caller's value through mainEffect.
			effect = false;
		}

		// 播放移动动作
		if (hasActionSetter) {
			this.queued.addElement(new ActionSetter(this.queued, t,
					(Sprite) a));
		}
		// 播放文字
		if (canShowText) {
			this.queued.addElement(new TextBlock(this.queued, da, "爆裂斩", children,
					textLayer, a));
		}
		// 播发阴影
		this.queued.addElement(new ShadowTask(this.queued, spriteLayer, a, da));

		// 位置修正
		int offset_x = 0, offset_y = 0;
		switch (mode) {
		case 0:
		case 4:
		case 1:
		case 5:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 6;
				offset_y = -5;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 6;
				offset_y = -5;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = 6;
				offset_y = -5;
			}
			break;
		case 2:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 10;
				offset_y = 0;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 10;
				offset_y = 0;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = 10;
				offset_y = 0;
			}
			break;
		case 3:
			if (a.getTileId() >= 35 && a.getTileId() <= 38) {
				offset_x = 2;
				offset_y = -5;
			} else if (a.getTileId() >= 39 && a.getTileId() <= 42) {
				offset_x = 0;
				offset_y = -5;
			} else if (a.getTileId() >= 43 && a.getTileId() <= 46) {
				offset_x = -2;
				offset_y = -5;
			}
			break;
		}
		// 播放攻击效果
		if (a.getFacing() == 0) {
			// 左
			switch (mode) {
			case 0:
			case 4:
			case 1:
			case 5:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 30 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 42 + offset_x));
				// The main effect receives a zero-filled array of the same length as index. The
				// caller's index values go only to the ShieldSkillB step queued next.
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, new int[index.length], mainEffect, effectResult,
						effectDuration));
				// The shield step always uses mode 2 and targets s. When shieldSkillA is 0 and
				// mode is 0, 1, 4 or 5, it still runs, with s null and effect false.
				this.queued
						.addElement(new ShieldSkillB(this.queued, layerSet,
								spriteLayer, textLayer, children, a, s, da, damageText, width,
								(byte) 2, index, effect, effectResult,
								effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued, spriteLayer,
							children, a, da, 12));
				}
				break;
			// Modes 2 and 3 are reached only when shieldSkillA is 0, because a shield target
			// forces mode 4. In these modes mainEffect equals the caller's effect and no shield
			// step is queued.
			case 2:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 48 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 52 + offset_x));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, mainEffect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
					this.queued.addElement(new FlashEffect(this.queued, spriteLayer,
							children, a, da, 12));
				}
				break;
			case 3:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() - 48 + offset_y, b.getY()
								+ (b.getHeight3() >> 1) - 52 + offset_x));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, mainEffect, effectResult, effectDuration));
				// The test uses mainEffect rather than effect, which is always false by this
				// point.
				if (!mainEffect) {
					this.queued.addElement(new HeroPiece(this.queued, spriteLayer,
							children, a, da, 12));
					if ((a.getTileId() & 0xff) >= 35 && (a.getTileId() & 0xff) <= 58) {
						this.queued.addElement(new FlashEffect(this.queued,
								spriteLayer, children, a, da, 12));
					}
				}
				break;
			}

		} else if (a.getFacing() == 1) {
			// 右
			switch (mode) {
			case 0:
			case 4:
			case 1:
			case 5:
				// Facing right queues the zeroed-index main effect, the shield step and the hero
				// piece, but no flash step.
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 16, b.getY()
								+ (b.getHeight3() >> 1) - 4));
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, new int[index.length], mainEffect, effectResult,
						effectDuration));
				this.queued
						.addElement(new ShieldSkillB(this.queued, layerSet,
								spriteLayer, textLayer, children, a, s, da, damageText, width,
								(byte) 2, index, effect, effectResult,
								effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				break;
			case 2:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 36, b.getY()
								+ (b.getHeight3() >> 1) + 6));
				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, mainEffect, effectResult, effectDuration));
				this.queued
						.addElement(new HeroPiece(this.queued, spriteLayer, children, a,
								da, 12));
				break;
			case 3:
				this.queued.addElement(new CharacterSprite(this.queued, spriteLayer,
						children, a, da, 12, b.getX() + b.getWidth3() + 36, b.getY()
								+ (b.getHeight3() >> 1) + 6));

				this.queued.addElement(new SkillEffectPlayer(this.queued,
						layerSet, spriteLayer, textLayer, children, a, b, da, damageText, width,
						mode, index, mainEffect, effectResult, effectDuration));
				// In mode 3 facing right, a set flag leaves out the hero piece, so the main skill
				// effect is the last step queued.
				if (!mainEffect)
					this.queued.addElement(new HeroPiece(this.queued, spriteLayer,
							children, a, da, 12));
				break;
			}
		}
	}
	
	/**
	 * This value matches the kind field that both constructors set.
	 */
	@Override
	public int getType() {
		return 11;
	}

}
