/*
 * Builds the presentation of recovery actions, both level-named skills and item uses, selected by
 * a kind byte. The single-target and multi-target constructors move an ActionSetter from the
 * caster to the target and pick caption and marker steps by kind. They end with a ComboGroup or a
 * SpriteGroupEffect that also receives the kind and the amounts. A third constructor takes no
 * camera and adds only a MarkerEffect and a SpriteGroupEffect over the target ids.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.ComboGroup;
import game.battle2.Creature;
import game.battle2.MarkerEffect;
import game.battle2.SpriteGroupEffect;
import game.battle2.TextBlock;

public class RecoverySkill extends EffectGroup {
    public final int skillType = 20;

    /**
     * amount and kind are passed to the final ComboGroup on the target.
     */
    public RecoverySkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, int casterId, int targetId, int amount, byte kind, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        // Kind 1 shows the level caption and a MarkerEffect, kind 2 only a MarkerEffect, and kinds
        // 3 to 5 only a fixed caption. Any other kind adds neither, but the ActionSetter steps and
        // the ComboGroup still follow.
        switch (kind) {
            case 1:
                this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
                this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
                break;
            case 2:
                this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
                break;
            case 3:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "红药瓶", this.children, overlayList, caster));
                break;
            case 4:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "魔法瓶", this.children, overlayList, caster));
                break;
            case 5:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "使用道具", this.children, overlayList, caster));
                break;
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) target));
        this.queued.addElement(new ComboGroup(this.queued, effectList, overlayList, target, frameCache, amount, kind));
    }

    /**
     * targetIds must be non-empty, since its first entry picks the second ActionSetter's sprite.
     * amounts travel with the ids to SpriteGroupEffect, together with casterId and kind.
     */
    public RecoverySkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, Camera camera, FrameCache frameCache, int casterId, int[] targetIds, int[] amounts, byte kind, byte level) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        Creature firstTarget = (Creature) creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) caster));
        switch (kind) {
            case 1:
                this.queued.addElement(new TextBlock(this.queued, frameCache, elementName(level), this.children, overlayList, caster));
                this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
                break;
            // Unlike the single-target form, kind 2 here also shows a fixed caption before the
            // MarkerEffect.
            case 2:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "回魔", this.children, overlayList, caster));
                this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
                break;
            case 3:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "红药瓶", this.children, overlayList, caster));
                break;
            case 4:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "魔法瓶", this.children, overlayList, caster));
                break;
            case 5:
                this.queued.addElement(new TextBlock(this.queued, frameCache, "使用道具", this.children, overlayList, caster));
                break;
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) firstTarget));
        this.queued.addElement(new SpriteGroupEffect(this.queued, creatures, effectList, overlayList, frameCache, casterId, targetIds, amounts, kind));
    }

    /**
     * Form without a camera: it adds no ActionSetter steps and no caption. targetIds is only
     * recorded and passed on, so its first entry is never read here.
     */
    public RecoverySkill(Vector parent, Hashtable creatures, Vector effectList, Vector overlayList, FrameCache frameCache, int casterId, int[] targetIds) {
        super(parent);
        Creature caster = (Creature) creatures.get(String.valueOf(casterId));
        this.ids.addElement(new Integer(casterId));
        for (int index = 0; index < targetIds.length; index++) {
            this.ids.addElement(new Integer(targetIds[index]));
        }
        this.queued.addElement(new MarkerEffect(this.queued, effectList, caster, frameCache));
        this.queued.addElement(new SpriteGroupEffect(this.queued, creatures, effectList, overlayList, frameCache, targetIds));
    }

    /**
     * Level 0 and 1 pick the first two captions and any other level the third; only kind 1 uses
     * this.
     */
    private String elementName(byte b) {
        return b == 0 ? "恢复" : b == 1 ? "恢复之泉" : "大地复苏";
    }

    /**
     * Returns 20, matching skillType.
     */
    @Override
    public int getType() {
        return 20;
    }
}
