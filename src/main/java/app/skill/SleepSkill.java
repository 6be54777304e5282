/*
 * Builds the presentation of a sleep skill named by level. It appends an ActionSetter, the caption
 * and a MarkerEffect on the caster, then an ActionSetter on the target or first target, then the
 * effect step. The single-target form ends with a TargetMarkEffect carrying the flag and the
 * damage text manager. The multi-target form ends with a MultiTargetGroup over all ids and flags.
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
import game.battle2.MarkerEffect;
import game.battle2.MultiTargetGroup;
import game.battle2.TargetMarkEffect;
import game.battle2.TextBlock;

public class SleepSkill extends EffectGroup {
    public final int skillType = 23;

    /**
     * The caster id is recorded before the target id; the flag reaches only TargetMarkEffect.
     */
    public SleepSkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, boolean flag, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
        this.queued.addElement(new TargetMarkEffect(this.queued, overlayList, target, frameCache, damageTextManager, flag));
    }

    /**
     * targetIds must be non-empty, because its first entry picks the second ActionSetter's sprite.
     * Unlike the multi-target purify form, every step here is unconditional.
     */
    public SleepSkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int[] targetIds, boolean[] targetFlags, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) firstTarget));
        this.queued.addElement(new MultiTargetGroup(this.queued, creatures, overlayList, frameCache, damageTextManager, targetIds, targetFlags));
    }

    /**
     * 0 and 1 pick the first two captions, and any other level picks the third.
     */
    private String elementName(byte b) {
        return b == 0 ? "昏睡" : b == 1 ? "睡眠术" : "沉睡之云";
    }

    /**
     * Returns 23, matching skillType.
     */
    @Override
    public int getType() {
        return 23;
    }
}
