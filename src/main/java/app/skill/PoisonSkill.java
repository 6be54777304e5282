/*
 * Builds the queued step sequence for skill type 25 against one target or a list of targets. Each
 * constructor finds the creatures by the decimal string of their ids and records the involved ids.
 * It then appends five steps that share the group's queued vector: camera, text and marker on the
 * caster, camera on the (first) target, then a bar painter.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BarListPainter;
import game.battle2.BarPainter;
import game.battle2.Creature;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

public class PoisonSkill extends EffectGroup {
    public final int skillId = 25;
    
    public PoisonSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                      Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                      int casterId, int targetId, boolean renderEffect, byte setSubType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        Creature target = (Creature)creatureTable.get(String.valueOf(targetId));
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, getPoisonActivitySubTypeName(setSubType), this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        // The single-target painter gets only the target and the renderEffect flag; it is not
        // handed the creature table.
        this.queued.addElement(new BarPainter(this.queued, activeEffects, target, frameCache, damageTextManager, renderEffect));
    }
    
    /**
     * List form: BarListPainter receives creatureTable together with targetIds and renderEffects,
     * while this constructor resolves only the first target, for the camera.
     */
    public PoisonSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                      Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                      int casterId, int[] targetIds, boolean[] renderEffects, byte setSubType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        // An empty targetIds throws at this index before any step is queued.
        Creature firstTarget = (Creature)creatureTable.get(String.valueOf(targetIds[0]));
        
        this.ids.addElement(new Integer(casterId));
        
        for(int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, getPoisonActivitySubTypeName(setSubType), this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)firstTarget));
        this.queued.addElement(new BarListPainter(this.queued, creatureTable, activeEffects, frameCache, damageTextManager, targetIds, renderEffects));
    }
    
    /**
     * Subtype 0 and 1 choose the first two names; any other value, negative included, yields the
     * third.
     */
    private String getPoisonActivitySubTypeName(byte setSubType) {
        return setSubType == 0 ? "毒魔法" : setSubType == 1 ? "猛毒" : "毒云术";
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
