/*
 * Builds the presentation of a focused strike. The caster acts, a fixed caption and a
 * ZhuanzhuEffect appear on the caster, and then one follow-up attack sequence, chosen by the
 * caster's unit class, is appended. Both constructors record the caster and target ids and share
 * the same dispatch; the second only threads an extra int through to whichever follow-up builder
 * it picks. Every follow-up receives the same queued list as parent, both ids, the damage inputs,
 * a fixed byte of 7, the state records and the status.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.TextBlock;
import game.battle2.ZhuanzhuEffect;
import game.effects.StateRecord;

public class FocusStrikeSkill extends EffectGroup {
    /**
     * Holds 21, the same number getType returns.
     */
    public final int skillType = 21;

    /**
     * Only the caster is looked up in the table; the target reaches the follow-up builders only as
     * an id.
     */
    public FocusStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, byte kind, byte mode, int damage, boolean flag, StateRecord[] states, short status) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "凝神一击", this.children, overlayList, caster));
        this.queued.addElement(new ZhuanzhuEffect(this.queued, overlayList, caster, frameCache));
        // The follow-up attack depends on the caster's category.
        switch (caster.getUnitClass()) {
            // Classes 0, 1 and 6 each get their own builder, while 2–3, 4–5 and 7–9 share one
            // each. Any other class adds nothing, leaving only the three caster steps. The 4–5 and
            // 6 builders take a fixed byte of 1 after damage, where the others take two false
            // flags after flag.
            case 0:
                this.queued.addElement(new LayoutBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status));
                // Returning ends the constructor; since nothing follows the switch, this acts like
                // a break.
                return;
            case 1:
                this.queued.addElement(new ArenaLayout(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status));
                return;
            case 2:
            case 3:
                this.queued.addElement(new ActionEffectBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status));
                return;
            case 4:
            case 5:
                // This builder also takes a trailing false after status, besides the fixed 1 and
                // 7.
                this.queued.addElement(new AttackAction(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, (byte) 1, flag, (byte) 7, states, status, false));
                return;
            case 6:
                this.queued.addElement(new SkillActionSequence(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, (byte) 1, flag, (byte) 7, states, status));
                return;
            case 7:
            case 8:
            case 9:
                this.queued.addElement(new ActorSceneBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status));
                return;
            default:
                return;
        }
    }

    /**
     * Identical to the constructor above, except that extraValue is appended as the last argument
     * of the chosen follow-up builder; for classes 4–5 it comes after the trailing false.
     */
    public FocusStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, byte kind, byte mode, int damage, boolean flag, StateRecord[] states, short status, int extraValue) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "凝神一击", this.children, overlayList, caster));
        this.queued.addElement(new ZhuanzhuEffect(this.queued, overlayList, caster, frameCache));
        // The follow-up attack depends on the caster's category.
        switch (caster.getUnitClass()) {
            // This mapping must stay in step with the first constructor's switch, so that both
            // overloads send each unit class to the same builder.
            case 0:
                this.queued.addElement(new LayoutBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status, extraValue));
                return;
            case 1:
                this.queued.addElement(new ArenaLayout(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status, extraValue));
                return;
            case 2:
            case 3:
                this.queued.addElement(new ActionEffectBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status, extraValue));
                return;
            case 4:
            case 5:
                this.queued.addElement(new AttackAction(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, (byte) 1, flag, (byte) 7, states, status, false, extraValue));
                return;
            case 6:
                this.queued.addElement(new SkillActionSequence(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, (byte) 1, flag, (byte) 7, states, status, extraValue));
                return;
            case 7:
            case 8:
            case 9:
                this.queued.addElement(new ActorSceneBuilder(this.queued, creatures, unitList, effectList, overlayList, camera, frameCache, damageTextManager, casterId, targetId, kind, mode, damage, flag, false, false, (byte) 7, states, status, extraValue));
                return;
            // Unknown classes again add no follow-up, and extraValue goes unused.
            default:
                return;
        }
    }

    /**
     * Returns 21, matching skillType.
     */
    @Override
    public int getType() {
        return 21;
    }
}
