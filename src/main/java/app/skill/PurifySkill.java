/*
 * Builds the presentation of a purifying skill whose caption depends on level. The single-target
 * form runs the caster's steps, moves the ActionSetter to the target and ends with an
 * OverlayEffect carrying the flag. The multi-target form ends with one SkillSealEffect over all
 * target ids and flags, and its withActions switch decides whether any ActionSetter is added at
 * all.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.MarkerEffect;
import game.battle2.OverlayEffect;
import game.battle2.SkillSealEffect;
import game.battle2.TextBlock;

public class PurifySkill extends EffectGroup {
    public final int skillType = 22;

    /**
     * Records the caster id, then the target id; the flag reaches only the OverlayEffect on the
     * target.
     */
    public PurifySkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, int casterId, int targetId, boolean flag, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
        this.queued.addElement(new OverlayEffect(this.queued, overlayList, target, frameCache, flag));
    }

    /**
     * targetIds must be non-empty, because its first entry is read whether or not withActions is
     * set. targetIds and targetFlags are passed together, index by index, to SkillSealEffect.
     */
    public PurifySkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, int casterId, int[] targetIds, boolean[] targetFlags, boolean withActions, boolean showName, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        // With actions, the order is ActionSetter on the caster, optional caption, MarkerEffect,
        // ActionSetter on the first target, then the seal. The early return keeps the steps below
        // from being added a second time.
        if (withActions) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
            if (showName) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
            }
            this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) firstTarget));
            this.queued.addElement(new SkillSealEffect(this.queued, creatures, overlayList, frameCache, targetIds, targetFlags));
            return;
        }
        // Without actions, the same sequence runs minus both ActionSetter steps.
        if (showName) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        }
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        this.queued.addElement(new SkillSealEffect(this.queued, creatures, overlayList, frameCache, targetIds, targetFlags));
    }

    /**
     * 0 and 1 pick the first two captions, and any other level picks the third.
     */
    private String elementName(byte b) {
        return b == 0 ? "祈祷" : b == 1 ? "圣水术" : "洁净仪式";
    }

    /**
     * Returns 22, matching skillType.
     */
    @Override
    public int getType() {
        return 22;
    }
}
