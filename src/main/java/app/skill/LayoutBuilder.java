/*
 * Builds the ordered list of visual steps for one skill use in battle; all of the work happens in
 * the constructors. Each constructor looks up the caster and target in the creature table, records
 * their ids in the inherited ids vector, and appends step objects to the inherited queued vector
 * in play order. That order is an optional camera action for a critical hit, an optional label, in
 * two forms a hit-frame counter, then a sprite placed beside the target, a renderer carrying
 * damage and hit data, and trailing effects chosen by animation id, caster facing and tile id. Two
 * forms accept a second target and add a separate step for it, and two short forms fill defaults
 * and delegate. Every step is given this.queued as its first argument, so all of them share one
 * list.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.BattleRenderer2;
import game.battle2.CharacterSprite;
import game.battle2.CounterItem;
import game.battle2.Creature;
import game.battle2.HeroPiece;
import game.battle2.TextBlock;
import game.battle2.FlashEffect;
import game.effects.StateRecord;

/** 组装一次技能演出所需的各个效果步骤。 */
public class LayoutBuilder extends EffectGroup {
    /**
     * Set to 1 by every constructor, the same constant that getType returns.
     */
    public final int groupType;

    /**
     * Single-target form with a skill name and hit frame. The label is always queued and a
     * CounterItem always follows it. Sprite placement and the trailing effects depend on the
     * caster's facing and on animId, and nothing is placed when the facing is neither 0 nor 1.
     */
    public LayoutBuilder(Vector parentEffects,
                         Hashtable allCreatures,
                         Vector effects,
                         Vector animations,
                         Vector extraRefs,
                         Camera camera,
                         FrameCache fc,
                         DamageTextManager dmgMgr,
                         int senderId,
                         int targetId,
                         byte skillCategory,
                         byte animId,
                         int damage,
                         boolean isHit,
                         boolean isCritical,
                         boolean isWealAnim,
                         byte hpChangeMode,
                         String skillName,
                         int hitFrame,
                         StateRecord[] activeStates,
                         short chantIconId)
    {
        // Must run first so that the inherited ids and queued vectors used below exist and the
        // group is tied to parentEffects.
        super(parentEffects);
        groupType = 1;

        Creature creature;
        // The table is keyed by the decimal string of the id, so an Integer key would not match. A
        // missing sender gives null here, and the later getFacing call then throws
        // NullPointerException.
        creature = (Creature) allCreatures.get(String.valueOf(senderId));

        Creature targetCreature;
        // A missing target is only dereferenced once a sprite position is computed, which happens
        // for animId 0 to 5 when the caster's facing is 0 or 1.
        targetCreature = (Creature) allCreatures.get(String.valueOf(targetId));

        // participantIds 是继承来的参与者ID列表
        this.ids.addElement(new Integer(senderId));
        // Sender is stored first and target second, with no check for duplicates, so a
        // self-targeted skill records the same id twice.
        this.ids.addElement(new Integer(targetId));

        // A critical hit puts the ActionSetter ahead of everything else, so it is the first step
        // in the queue.
        if (isCritical) {
            // The cast requires the Creature instance to also be a Sprite; otherwise a
            // ClassCastException is thrown before any other step is queued.
            this.queued.addElement(new ActionSetter(this.queued, camera, ((Sprite) creature)));
        }

        // Categories 4 and 5 show the fixed text "破魔" when isWealAnim is set and the skill name
        // otherwise; every other category shows the skill name. In this form exactly one TextBlock
        // is always queued.
        if (skillCategory == 4 || skillCategory == 5) {
            if (isWealAnim) {
                this.queued.addElement(new TextBlock(this.queued, fc, "破魔", children, extraRefs, creature));
            } else {
                this.queued.addElement(new TextBlock(this.queued, fc, skillName, children, extraRefs, creature));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, fc, skillName, children, extraRefs, creature));
        }

        // The counter carries hitFrame and sits between the label and the sprite, so it comes
        // before the renderer that applies damage.
        this.queued.addElement(new CounterItem(this.queued, hitFrame));

        // 施法者的站位取决于其所在一方
        if (creature.getFacing() == 0) {
            // Facing 0 places the sprite to the left of and above the target's vertical midpoint.
            // The height is halved with a right shift, which for a non-negative height is the same
            // as integer division by 2.
            switch (animId) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // Example: target at x=100, y=50 with getHeight3()=40 gives x = 100 - 30 = 70
                    // and y = 50 + 20 - 37 = 33.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 30, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 37));
                    // The renderer receives both creatures and the full damage, hit flag, HP
                    // change mode, states and chant icon. It follows the sprite so that it comes
                    // later in the queue.
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    // Only the low 8 bits of the tile id are compared. For example, 292 & 255 = 36
                    // lies in 35..58, so a FlashEffect is added after the HeroPiece.
                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                    break;
                // Animation 2 places the sprite 10 pixels further left and 10 higher than
                // animations 0, 1, 4 and 5. With the same target, that gives x=60, y=23.
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }
                    break;
                // Animation 3 uses the same position as animation 2 but may end the sequence
                // early.
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));

                    // On a hit the switch exits right after the renderer, so neither HeroPiece nor
                    // FlashEffect is queued. A miss continues to both.
                    if (isHit) {
                        break;
                    }

                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                    break;
                // Any other animId queues nothing after the counter, leaving only the optional
                // camera action, the label and the CounterItem.
                default:
                    break;
            }

        }
        else if (creature.getFacing() == 1) {

            // Facing 1 places the sprite to the right of the target's right edge. No FlashEffect
            // is queued in this facing, whatever the tile id.
            switch (animId) {

                case 0:
                case 1:
                case 4:
                case 5:
                    // Example: target at x=100, y=50 with getWidth3()=24 and getHeight3()=40 gives
                    // x = 100 + 24 + 16 = 140 and y = 50 + 20 - 4 = 66.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                    break;
                case 2:
                    // Animations 2 and 3 sit 20 further right and 10 lower than animations 0, 1, 4
                    // and 5. With the same target, that gives x=160, y=76.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));

                    // As in facing 0, a hit on animation 3 ends the queue after the renderer.
                    if (isHit) {
                        break;
                    }

                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                    break;
                default:
                    break;
            }
        }
    }

    // 多了第二目标: 不为 0 时另加一个对第二目标的演出
    public LayoutBuilder(Vector parentEffects,
                         Hashtable allCreatures,
                         Vector effects,
                         Vector animations,
                         Vector extraRefs,
                         Camera camera,
                         FrameCache fc,
                         DamageTextManager dmgMgr,

                         int senderId,
                         int targetId,
                         byte skillCategory,
                         byte animId,
                         int damage,
                         boolean isHit,
                         boolean isCritical,
                         boolean isWealAnim,
                         byte hpChangeMode,
                         String skillName,
                         int hitFrame,
                         StateRecord[] activeStates,

                         short chantIconId,
                         int secondTargetId)
    {
        // Same setup as the first constructor, with an extra branch for the second target.
        super(parentEffects);
        groupType = 1;

        Creature c1;

        // A missing sender in this table gives null, and the later getFacing call then throws
        // NullPointerException.
        c1 = (Creature) allCreatures.get(String.valueOf(senderId));
        Creature targetCreature = (Creature) allCreatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(senderId));
        // The sender and target ids are always recorded; the second target's id is appended as a
        // third entry only when it is non-zero.
        this.ids.addElement(new Integer(targetId));

        Creature tc2;
        boolean targetHit;

        // Zero means no second target. Any non-zero id is looked up and recorded, even if it
        // matches senderId or targetId.
        if (secondTargetId != 0) {
            // If this id is absent from the table, tc2 is null and is passed on as null to the
            // BattleLayout step.
            tc2 = (Creature) allCreatures.get(String.valueOf(secondTargetId));
            // With a second target, the first target's renderer gets false as its hit flag, while
            // the original isHit stays in isHit for the second target's step.
            targetHit = false;
            this.ids.addElement(new Integer(secondTargetId));
            // Forcing animId to 4 sends every second-target case into the 0/1/4/5 branch. Cases 2
            // and 3 therefore run only when secondTargetId is 0.
            animId = 4;
        } else {
            tc2 = null;
            // With no second target, the hit flag moves into targetHit and every renderer reads
            // it from there. isHit is cleared so it cannot also count as a hit.
            targetHit = isHit;
            isHit = false;
        }

        // As in the other forms, a critical hit queues the camera step before the label.
        if (isCritical) {
            this.queued.addElement(new ActionSetter(this.queued, camera, ((Sprite) c1)));
        }


        // Label rules match the first constructor: "破魔" only for categories 4 and 5 with
        // isWealAnim, otherwise the skill name, so one TextBlock is always queued.
        if (skillCategory == 4 || skillCategory == 5) {
            if (isWealAnim) {
                this.queued.addElement(new TextBlock(this.queued, fc, "破魔", children, extraRefs, c1));
            } else {
                this.queued.addElement(new TextBlock(this.queued, fc, skillName, children, extraRefs, c1));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, fc, skillName, children, extraRefs, c1));
        }


        // The hit-frame counter is queued after the label and before any sprite, as in the first
        // form.
        this.queued.addElement(new CounterItem(this.queued, hitFrame));
        if (c1.getFacing() == 0) {
            switch (animId)
            {
                case 0:
                case 1:

                case 4:
                case 5:
                    // The sprite is positioned from the first target only, even when a second
                    // target is present.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() - 30, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 37));
                    // With a second target, the first target's renderer gets damage 0 and a false
                    // hit flag. A BattleLayout for the second creature, fixed to animation 2 and
                    // ending in 0, 0, carries the real damage and the original isHit.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, 0, targetHit, hpChangeMode, activeStates, chantIconId));
                        this.queued.addElement(new BattleLayout(this.queued, effects, animations, extraRefs, children, c1, tc2, fc, dmgMgr, skillCategory, (byte)2, damage, isHit, hpChangeMode, activeStates, chantIconId, 0, 0));
                    } else {
                        // Without a second target, isHit has been cleared, so the full damage and
                        // hit flag reach the renderer only through damage and targetHit.
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    }

                    // HeroPiece follows the renderer steps, so with a second target it comes after
                    // both the renderer and the BattleLayout.
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));

                    // The same low-byte tile check as before. For example, a tile id of 58 adds
                    // the flash, while 59 does not.
                    if ((c1.getTileId() & 255) >= 35 && (c1.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, c1, fc, 12));
                    }

                break;
                case 2:

                    // Reachable only with no second target, so targetHit here equals the caller's
                    // isHit.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() - 40, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));
                    if ((c1.getTileId() & 255) >= 35 && (c1.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, c1, fc, 12));
                    }
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() - 40, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));

                    // targetHit holds the original hit flag here, so a hit on animation 3 skips
                    // the front and wind-flame effects, as in the single-target form.
                    if (targetHit) {
                        break;
                    }


                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));

                    if ((c1.getTileId() & 255) >= 35 && (c1.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, c1, fc, 12));
                    }

                break;
                // Any other animId, including values from 6 up, queues nothing after the counter.
                default:

                break;
            }

        }
        else if (c1.getFacing() == 1) {

            // Facing 1 uses the right-side offsets from the first constructor and never queues a
            // FlashEffect.
            switch (animId){
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));
                    // The same split as in facing 0: damage 0 and a false hit for the first
                    // target, and real damage plus the original isHit in the second target's
                    // BattleLayout.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, 0, targetHit, hpChangeMode, activeStates, chantIconId));
                        this.queued.addElement(new BattleLayout(this.queued, effects, animations, extraRefs, children, c1, tc2, fc, dmgMgr, skillCategory, (byte)2, damage, isHit, hpChangeMode, activeStates, chantIconId, 0, 0));
                    } else {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    }

                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));

                    break;
                case 2:

                    // Animations 2 and 3 use +36 and +6. With a target at x=100, y=50, width 24
                    // and height 40, the sprite goes to x=160, y=76.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));
                    break;
                case 3:

                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, c1, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, c1, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    // targetHit is the original isHit on this path, so a hit stops the sequence
                    // after the renderer.
                    if (targetHit) {
                        break;
                    }


                    this.queued.addElement(new HeroPiece(this.queued, animations, children, c1, fc, 12));
                break;
                default:
                break;
            }
        }
    }

    /**
     * The short cast on the trailing 0 selects the constructor whose last parameter is a short
     * chantIconId, the form without a skill name or hit frame. This form therefore never queues a
     * CounterItem or a skill-name label.
     */
    public LayoutBuilder(Vector parentEffects, Hashtable allCreatures, Vector effects, Vector animations, Vector extraRefs, Camera camera, FrameCache fc, DamageTextManager dmgMgr, int senderId, int targetId, byte skillCategory, byte animId, int damage, boolean isHit, boolean isCritical, boolean isWealAnim, byte hpChangeMode, StateRecord[] activeStates) {
        // The chant icon id defaults to 0; all other values are passed through unchanged.
        this(parentEffects, allCreatures, effects, animations, extraRefs, camera, fc, dmgMgr, senderId, targetId, skillCategory, animId, damage, isHit, isCritical, isWealAnim, hpChangeMode, activeStates, (short) 0);
    }

    /**
     * Passing a short 0 followed by the int selects the second-target constructor without a skill
     * name, and secondTargetId is forwarded as given.
     */
    public LayoutBuilder(Vector parentEffects, Hashtable allCreatures, Vector effects, Vector animations, Vector extraRefs, Camera camera, FrameCache fc, DamageTextManager dmgMgr, int senderId, int targetId, byte skillCategory, byte animId, int damage, boolean isHit, boolean isCritical, boolean isWealAnim, byte hpChangeMode, StateRecord[] activeStates, int secondTargetId) {
        this(parentEffects, allCreatures, effects, animations, extraRefs, camera, fc, dmgMgr, senderId, targetId, skillCategory, animId, damage, isHit, isCritical, isWealAnim, hpChangeMode, activeStates, (short) 0, secondTargetId);
    }

    // 不带技能名和计数: 站位按施法者外形微调
    public LayoutBuilder(Vector parentEffects, Hashtable allCreatures, Vector effects, Vector animations, Vector extraRefs, Camera camera, FrameCache fc, DamageTextManager dmgMgr, int senderId, int targetId, byte skillCategory, byte animId, int damage, boolean isHit, boolean isCritical, boolean isWealAnim, byte hpChangeMode, StateRecord[] activeStates, short chantIconId) {
        // This form queues no CounterItem, and it nudges the sprite position by the caster's tile
        // id, but only when facing is 0.
        super(parentEffects);
        groupType = 1;

        Creature creature;
        Creature targetCreature;

        creature = (Creature) allCreatures.get(String.valueOf(senderId));
        // A missing target is dereferenced only when a sprite position is computed, which happens
        // for animId 0 to 5 when the caster's facing is 0 or 1.
        targetCreature = (Creature) allCreatures.get(String.valueOf(targetId));

        this.ids.addElement(new Integer(senderId));
        // The ids are recorded in the same sender-then-target order as the other forms.
        this.ids.addElement(new Integer(targetId));

        if (isCritical) {
            // The camera step is queued first, ahead of any label, on a critical hit.
            this.queued.addElement(new ActionSetter(this.queued, camera, ((Sprite) creature)));
        }

        // Labels are optional here. Categories 4 and 5 get "破魔" only when isWealAnim is set,
        // category 6 gets "偷窃", and every other category gets no TextBlock.
        if (skillCategory == 4 || skillCategory == 5) {
            if (isWealAnim) {
                this.queued.addElement(new TextBlock(this.queued, fc, "破魔", children, extraRefs, creature));
            }
        } else if (skillCategory == 6) {
            this.queued.addElement(new TextBlock(this.queued, fc, "偷窃", children, extraRefs, creature));
        }

        // Both offsets start at 0, so any tile id outside the listed ranges, or any animId outside
        // 0 to 5, leaves the base position unchanged.
        int offsetY = 0;
        int offsetX = 0;
        // The ranges compare the whole value of getTileId(), not its low byte. Example: animId 2
        // with tile id 40 falls in 39..42, giving offsetY=7 and offsetX=-8.
        switch (animId)
        {
            case 0:
            case 1:

            case 4:
            case 5:
                // Ranges are tested in order, and the first match sets both offsets. The ranges do
                // not overlap, so at most one pair applies.
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 8;
                    offsetX = -12;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -12;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 34) {
                    offsetY = 0;
                    offsetX = 20;
                } else if (creature.getTileId() >= 47 && creature.getTileId() <= 58) {
                    offsetY = 10;
                    offsetX = 0;
                }

            break;
            // Animation 2 has offsets for tiles 7 to 46 in blocks of four, and tiles from 47 up
            // get none.
            case 2:

                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 15;
                    offsetX = -12;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 7;
                    offsetX = -8;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 7;
                    offsetX = -10;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    offsetY = 15;
                    offsetX = 8;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 19 && creature.getTileId() <= 22) {
                    offsetY = 20;
                    offsetX = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    offsetY = 13;
                    offsetX = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    offsetY = 8;
                    offsetX = 13;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    offsetY = 8;
                    offsetX = 8;
                }

            break;
            // Animation 3 differs from animation 2 only in the first two blocks: 35..38 gives (11,
            // -7) and 39..42 gives (8, -13).
            case 3:

                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 11;
                    offsetX = -7;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    offsetY = 15;
                    offsetX = 8;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 19 && creature.getTileId() <= 22) {
                    offsetY = 20;
                    offsetX = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    offsetY = 13;
                    offsetX = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    offsetY = 8;
                    offsetX = 13;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    offsetY = 8;
                    offsetX = 8;
                }

            break;
            // Other animIds keep offsets at 0. The switches below also queue nothing for them.
            default:
            break;
        }

        // Only this facing adds offsetX and offsetY to the sprite position.
        if (creature.getFacing() == 0) {
            switch (animId)
            {
                case 0:
                case 1:

                case 4:
                case 5:
                    // Example: target at x=100, y=50 with height 40 and caster tile 36 gives
                    // offsets (-12, 8), so x = 100 - 30 - 12 = 58 and y = 50 + 20 - 37 + 8 = 41.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 30 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 37 + offsetY));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                case 2:
                    // Example: animId 2, tile 36 and the same target give offsets (-12, 15), so x
                    // = 100 - 40 - 12 = 48 and y = 50 + 20 - 47 + 15 = 38.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47 + offsetY));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                case 3:
                    // The same base position as animation 2, with animation 3's own offsets added.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47 + offsetY));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));

                    // A hit ends the sequence after the renderer, so no HeroPiece or FlashEffect
                    // is queued.
                    if (isHit) break;
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                default:
                break;
            }

        }
        else if (creature.getFacing() == 1) {

            // The right-side positions do not use offsetX or offsetY, so the offset table above
            // affects only facing 0.
            switch (animId)
            {
                case 0:
                case 1:

                case 4:
                case 5:
                    // Example: target at x=100, y=50, width 24, height 40 gives x=140, y=66
                    // whatever the caster's tile.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));

                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, isHit, hpChangeMode, activeStates, chantIconId));
                    // A hit on animation 3 leaves the renderer as the last queued step.
                    if (isHit) break;
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                break;
                default:
                break;
            }

        }
    }

    public LayoutBuilder(Vector parentEffects, Hashtable allCreatures, Vector effects, Vector animations, Vector extraRefs, Camera camera, FrameCache fc, DamageTextManager dmgMgr, int senderId, int targetId, byte skillCategory, byte animId, int damage, boolean isHit, boolean isCritical, boolean isWealAnim, byte hpChangeMode, StateRecord[] activeStates, short chantIconId, int secondTargetId) {
        // This is the second-target form with the tile-based offsets and optional labels; like the
        // short form it queues no CounterItem.
        super(parentEffects);
        groupType = 1;

        Creature creature;  Creature secondCreature;
        Creature targetCreature;

        creature = (Creature) allCreatures.get(String.valueOf(senderId));
        targetCreature = (Creature) allCreatures.get(String.valueOf(targetId));

        // The sender and target ids are recorded before the second-target check, so any second id
        // always comes third.
        this.ids.addElement(new Integer(senderId));
        this.ids.addElement(new Integer(targetId));

        boolean targetHit;

        // A non-zero id is looked up, recorded, and forces animId to 4. A zero id leaves animId
        // unchanged and secondCreature null.
        if (secondTargetId != 0) {
            // If the id is not in the table, secondCreature is null and is passed to BattleLayout
            // as null.
            secondCreature = (Creature) allCreatures.get(String.valueOf(secondTargetId));
            targetHit = false;
            this.ids.addElement(new Integer(secondTargetId));
            // Because animId becomes 4, this form with a second target always uses the 0/1/4/5
            // offset table and branches.
            animId = 4;
        } else {
            secondCreature = null;
            // The hit flag moves into targetHit here too, and isHit is cleared for the
            // renderers.
            targetHit = isHit;
            isHit = false;
        }

        // A critical hit queues the camera step first, as in every form.
        if (isCritical) {
            this.queued.addElement(new ActionSetter(this.queued, camera, ((Sprite) creature)));
        }

        // The same label rules as the short single-target form: "破魔" only with isWealAnim for
        // categories 4 and 5, "偷窃" for category 6, and no label for the rest.
        if (skillCategory == 4 || skillCategory == 5) {
            if (isWealAnim) {
                this.queued.addElement(new TextBlock(this.queued, fc, "破魔", children, extraRefs, creature));
            }
        } else if (skillCategory == 6) {
            this.queued.addElement(new TextBlock(this.queued, fc, "偷窃", children, extraRefs, creature));
        }

        int offsetY = 0;
        int offsetX = 0;
        // Offsets start at 0 and, as in the other offset form, are added only on facing 0.
        switch (animId)
        {
            case 0:
            case 1:

            case 4:
            case 5:
                // For animations 0, 1, 4 and 5, only tiles 35 to 46 get offsets in this form.
                // Tiles 27 to 34 and 47 to 58 stay at (0, 0), unlike in the single-target offset
                // form.
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 8;
                    offsetX = -12;
                }
                else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -12;
                }
                else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                }

            break;
            // This offset table matches the single-target form row for row and is used only
            // without a second target.
            case 2:

                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 15;
                    offsetX = -12;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 7;
                    offsetX = -8;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 7;
                    offsetX = -10;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    offsetY = 15;
                    offsetX = 8;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 19 && creature.getTileId() <= 22) {
                    offsetY = 20;
                    offsetX = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    offsetY = 13;
                    offsetX = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    offsetY = 8;
                    offsetX = 13;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    offsetY = 8;
                    offsetX = 8;
                }

            break;
            // Animation 3's table also matches the single-target form and is reachable only when
            // secondTargetId is 0.
            case 3:

                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    offsetY = 11;
                    offsetX = -7;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    offsetY = 15;
                    offsetX = 8;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    offsetY = 8;
                    offsetX = 8;
                } else if (creature.getTileId() >= 19 && creature.getTileId() <= 22) {
                    offsetY = 20;
                    offsetX = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    offsetY = 13;
                    offsetX = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    offsetY = 8;
                    offsetX = 13;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    offsetY = 8;
                    offsetX = 8;
                }

            break;
            default:
            break;
        }

        // On this facing the offsets shift the sprite, and tiles whose low byte is in 35..58 add a
        // FlashEffect.
        if (creature.getFacing() == 0) {
            switch (animId)
            {
                case 0:
                case 1:

                case 4:
                case 5:
                    // Example: target at x=100, y=50, height 40, caster tile 44 gives offsets
                    // (-13, 8), so x = 100 - 30 - 13 = 57 and y = 50 + 20 - 37 + 8 = 41.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 30 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 37 + offsetY));
                    // With a second target, the first target's renderer gets damage 0 and a false
                    // hit. The BattleLayout for the second creature gets animation 2, the full
                    // damage and the original isHit.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, 0, targetHit, hpChangeMode, activeStates, chantIconId));
                        this.queued.addElement(new BattleLayout(this.queued, effects, animations, extraRefs, children, creature, secondCreature, fc, dmgMgr, skillCategory, (byte)2, damage, isHit, hpChangeMode, activeStates, chantIconId, 0, 0));
                    } else {
                        // With no second target, targetHit holds the hit flag and isHit has been
                        // cleared.
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                case 2:
                    // Reachable only without a second target, so targetHit is the caller's hit
                    // flag here.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47 + offsetY));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                case 3:
                    // Animation 3 uses the -40/-47 base position plus its own offsets.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() - 40 + offsetX, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 47 + offsetY));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));

                    // targetHit is the original hit flag whenever case 3 is reachable.
                    if (targetHit) break;
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                    if ((creature.getTileId() & 255) >= 35 && (creature.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, animations, children, creature, fc, 12));
                    }

                break;
                default:
                break;
            }

        }
        else if (creature.getFacing() == 1) {

            switch (animId)
            {
                case 0:
                case 1:

                case 4:
                case 5:
                    // The right side again ignores the offsets. Example: target at x=100, y=50,
                    // width 24, height 40 gives x=140, y=66.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 16, targetCreature.getY() + (targetCreature.getHeight3() >> 1) - 4));
                    // The same split of damage and hit flag between the two targets as in facing
                    // 0.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, 0, targetHit, hpChangeMode, activeStates, chantIconId));
                        this.queued.addElement(new BattleLayout(this.queued, effects, animations, extraRefs, children, creature, secondCreature, fc, dmgMgr, skillCategory, (byte)2, damage, isHit, hpChangeMode, activeStates, chantIconId, 0, 0));
                    } else {
                        this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    }

                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));

                break;
                case 2:
                    // Animations 2 and 3 use +36 and +6 on this side.
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, animations, children, creature, fc, 12, targetCreature.getX() + targetCreature.getWidth3() + 36, targetCreature.getY() + (targetCreature.getHeight3() >> 1) + 6));
                    this.queued.addElement(new BattleRenderer2(this.queued, effects, animations, extraRefs, children, creature, targetCreature, fc, dmgMgr, skillCategory, animId, damage, targetHit, hpChangeMode, activeStates, chantIconId));
                    // A hit on animation 3 ends the queue after the renderer, with no HeroPiece.
                    if (targetHit) break;
                    this.queued.addElement(new HeroPiece(this.queued, animations, children, creature, fc, 12));
                break;
                default:
                break;
            }

        }
    }

    @Override
    public int getType()
    {
        // A constant that matches the groupType value set in every constructor.
        return 1;
    }

}
