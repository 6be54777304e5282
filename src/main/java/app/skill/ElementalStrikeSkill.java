/*
 * Assembles the presentation of a strike skill whose caption is chosen by level, in four
 * constructor forms: single target, single target with an optional extra target, and multi-target
 * with or without extra target ids. Each form looks up creatures in the shared table by the
 * decimal string of their id and records the involved ids in the inherited ids list. It then
 * appends steps to the inherited queued list in order, each built with that list as its parent.
 * The single-target forms end in a ShotGroup; the multi-target forms hand every target to one
 * StaggeredEffectGroup.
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
import game.battle2.LabelWidget;
import game.battle2.MarkerEffect;
import game.battle2.ShieldSkillB;
import game.battle2.ShotGroup;
import game.battle2.StaggeredEffectGroup;
import game.battle2.TextBlock;

public class ElementalStrikeSkill extends EffectGroup {
    /**
     * Single-target form: appends an ActionSetter on the caster, the level caption and a
     * MarkerEffect on the caster, then the mode-dependent steps, and finally a ShotGroup that
     * receives damage, hitCount, flag and level unchanged. An id missing from the table yields a
     * null creature, which is passed on as is.
     */
    public ElementalStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, byte kind, byte mode, int damage, byte hitCount, boolean flag, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        // Mode 3 inserts a detour before the shot: an ActionSetter on the target, a LabelWidget on
        // the target with a fixed byte of 2, and an ActionSetter back on the caster. Any other
        // mode only adds the ActionSetter on the target.
        if (mode == 3) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
            this.queued.addElement(new LabelWidget(this.queued, effectList, target, frameCache, (byte) 2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        } else {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
        }
        this.queued.addElement(new ShotGroup(this.queued, unitList, effectList, overlayList, this.children, caster, target, frameCache, damageTextManager, kind, mode, damage, hitCount, flag, false, level));
    }

    /**
     * Variant taking an extra target id, where 0 means none. With an extra target, the main shot
     * is built with its flag off, and the flag goes with the split damage to a ShieldSkillB on the
     * extra target. Without one, the flag is moved to the shot and the local flag is cleared.
     */
    public ElementalStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, byte kind, byte mode, int damage, byte hitCount, boolean flag, int extraTargetId, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        Creature extraTarget = (Creature) creatures.get(String.valueOf(extraTargetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        boolean shotFlag;
        // A nonzero extra id records that id and forces mode to 4, so the mode-3 detour below
        // cannot run in this case.
        if (extraTargetId != 0) {
            extraTarget = (Creature) creatures.get(String.valueOf(extraTargetId));
            shotFlag = false;
            this.ids.addElement(new Integer(extraTargetId));
            mode = 4;
        } else {
            shotFlag = flag;
            flag = false;
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        if (mode == 3) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
            this.queued.addElement(new LabelWidget(this.queued, effectList, target, frameCache, (byte) 2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        } else {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
        }
        // The shot here is built with a damage of 0. The damage argument is used only in the split
        // below, and only when an extra target is present.
        this.queued.addElement(new ShotGroup(this.queued, unitList, effectList, overlayList, this.children, caster, target, frameCache, damageTextManager, kind, mode, 0, hitCount, shotFlag, false, level));
        if (extraTargetId != 0) {
            // A hit count below 1 is treated as a single hit, so the division below never divides
            // by zero or builds an empty array.
            byte hits = hitCount;
            if (hitCount < 1) {
                hits = 1;
            }
            // Split the damage evenly over the hits; the last hit also takes the remainder.
            int remainder = damage % hits;
            // Example: damage 10 over 3 hits gives remainder 1 and 10 / 3 = 3 per hit, and the
            // last hit gets 3 + 1, so the array is [3, 3, 4], summing back to 10.
            int[] hitDamages = new int[hits];
            for (int hit = 0; hit < hits; hit++) {
                int hitDamage = damage / hits;
                if (remainder > 0 && hit == hits - 1) {
                    hitDamage += remainder;
                }
                hitDamages[hit] = hitDamage;
            }
            byte[] kindCopy = new byte[1];
            kindCopy[0] = kind;
            // The extra target's step gets the per-hit values, a fixed byte of 2, the original
            // flag and the inherited kind field rather than the kind parameter passed just before
            // it.
            this.queued.addElement(new ShieldSkillB(this.queued, unitList, effectList, overlayList, this.children, caster, extraTarget, frameCache, damageTextManager, kind, (byte) 2, hitDamages, flag, this.kind, (short) 0));
        }
    }

    /**
     * Multi-target form. targetIds must have at least one element, because its first entry is read
     * for the second ActionSetter. Every id is recorded after the caster's, duplicates included.
     * withActions controls both ActionSetter steps and showName controls the caption. The
     * MarkerEffect on the caster is always added, and all per-target arrays go straight to
     * StaggeredEffectGroup.
     */
    public ElementalStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int[] targetIds, byte[] targetKinds, byte[] targetModes, int[] targetDamages, byte attackKind, boolean[] targetFlags, boolean withActions, boolean showName, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        if (withActions) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        }
        if (showName) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        }
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        if (withActions) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) firstTarget));
        }
        this.queued.addElement(new StaggeredEffectGroup(this.queued, creatures, unitList, effectList, overlayList, frameCache, damageTextManager, casterId, targetIds, targetKinds, targetModes, targetDamages, attackKind, targetFlags, level));
    }

    /**
     * Same as the form above, except that extraTargetIds are recorded too, skipping entries equal
     * to 0. The whole extraTargetIds array, zeros included, is still passed to
     * StaggeredEffectGroup.
     */
    public ElementalStrikeSkill(Vector parent, Hashtable creatures, Vector unitList, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int[] targetIds, byte[] targetKinds, byte[] targetModes, int[] targetDamages, byte attackKind, boolean[] targetFlags, boolean withActions, boolean showName, int[] extraTargetIds, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        for (int index = 0; index < extraTargetIds.length; index++) {
            if (extraTargetIds[index] != 0) {
                this.ids.addElement(new Integer(extraTargetIds[index]));
            }
        }
        if (withActions) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        }
        if (showName) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        }
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        if (withActions) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) firstTarget));
        }
        this.queued.addElement(new StaggeredEffectGroup(this.queued, creatures, unitList, effectList, overlayList, frameCache, damageTextManager, casterId, targetIds, targetKinds, targetModes, targetDamages, attackKind, targetFlags, extraTargetIds, level));
    }

    /**
     * Level 0 and 1 pick the first two captions; every other value, negative ones included, picks
     * the third.
     */
    private String elementName(byte b) {
        return b == 0 ? "风刃" : b == 1 ? "狂风术" : "复仇风暴";
    }

    /**
     * Returns 18; unlike the other skills here, this class declares no skillType field.
     */
    @Override
    public int getType() {
        return 18;
    }
}
