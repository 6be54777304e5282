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

/**
 * Skill with single and multi-target forms. Both always show the name and move the camera from the
 * caster to the target.
 */
public class SleepSkill extends Fighter {
    public final int skillType = 23;

    public SleepSkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int targetId, boolean flag, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.items.addElement(new ActionSetter(this.items, camera, (Sprite) caster));
        this.items.addElement(new TextBlock(this.items, frameCache, elementName(level), this.camera, overlayList, caster));
        this.items.addElement(new MarkerEffect(this.items, effectList, caster, frameCache));
        this.items.addElement(new ActionSetter(this.items, camera, (Sprite) target));
        // flag and damageTextManager are passed to the target mark effect.
        this.items.addElement(new TargetMarkEffect(this.items, overlayList, target, frameCache, damageTextManager, flag));
    }

    /**
     * targetIds must not be empty; the camera goes to its first entry, and targetFlags is paired
     * with targetIds.
     */
    public SleepSkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int casterId, int[] targetIds, boolean[] targetFlags, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        this.items.addElement(new ActionSetter(this.items, camera, (Sprite) caster));
        this.items.addElement(new TextBlock(this.items, frameCache, elementName(level), this.camera, overlayList, caster));
        this.items.addElement(new MarkerEffect(this.items, effectList, caster, frameCache));
        this.items.addElement(new ActionSetter(this.items, camera, (Sprite) firstTarget));
        this.items.addElement(new MultiTargetGroup(this.items, creatures, overlayList, frameCache, damageTextManager, targetIds, targetFlags));
    }

    /**
     * Any level other than 0 or 1 gets the third name.
     */
    private String elementName(byte b) {
        return b == 0 ? "昏睡" : b == 1 ? "睡眠术" : "沉睡之云";
    }

    @Override
    public int getType() {
        return 23;
    }
}
