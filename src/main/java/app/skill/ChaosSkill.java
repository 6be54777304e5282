/*
 * Builds the queued step sequence for skill type 26 against one target or a list of targets. Each
 * constructor looks up the caster and target creatures by the decimal string of their ids and
 * records every involved id in ids. It then appends five steps to queued: a camera step, a text
 * block and a marker on the caster, a camera step on the (first) target, and a per-target effect.
 * Every step is handed queued itself, so all of them share the group's own queue.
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
import game.battle2.MarkerList;
import game.battle2.TargetMarker;
import game.battle2.TextBlock;

public class ChaosSkill extends EffectGroup {
    public final int skillId = 26;
    
    public ChaosSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                     Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                     int casterId, int targetId, boolean playAnimation, byte setSubType) {
        super(effectQueue);
        
        // Keys are the decimal form of the id, so id 7 is looked up as "7". An absent key yields
        // null, and the cast still succeeds.
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        Creature target = (Creature)creatureTable.get(String.valueOf(targetId));
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, getChaosActivitySubTypeName(setSubType), this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        this.queued.addElement(new TargetMarker(this.queued, activeEffects, target, frameCache, damageTextManager, playAnimation));
    }
    
    /**
     * Multi-target form: the camera only moves to the first target, while MarkerList receives the
     * whole id array together with the playAnimations flags.
     */
    public ChaosSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                     Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                     int casterId, int[] targetIds, boolean[] playAnimations, byte setSubType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        // targetIds must hold at least one element, otherwise this index throws before anything is
        // queued.
        Creature firstTarget = (Creature)creatureTable.get(String.valueOf(targetIds[0]));
        
        this.ids.addElement(new Integer(casterId));
        
        for(int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, getChaosActivitySubTypeName(setSubType), this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)firstTarget));
        this.queued.addElement(new MarkerList(this.queued, creatureTable, activeEffects, frameCache, damageTextManager, targetIds, playAnimations));
    }

    /**
     * Subtype 0 and 1 pick the first two labels; any other value, including negatives, falls
     * through to the third.
     */
    private String getChaosActivitySubTypeName(byte setSubType) {
        return setSubType == 0 ? "混乱" : setSubType == 1 ? "狂躁术" : "神经控制";
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
