/*
 * Builds the queued step sequence for skill type 24, either for one target through ItemPainter or
 * for a target list through ItemListPainter. Creatures are looked up by the decimal string of
 * their ids, every involved id goes into ids, and each step is handed the group's own queued
 * vector. The single-target form always queues camera, text and marker on the caster before moving
 * the camera to the target. The list form lets flags drop the camera moves and the text.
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
import game.battle2.ItemListPainter;
import game.battle2.ItemPainter;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

public class PetrifySkillA extends EffectGroup {
    public final int skillId = 24;
    
    public PetrifySkillA(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects, 
                        Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                        int casterId, int targetId, boolean paintEffect, boolean needMarker, byte setSubType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        Creature target = (Creature)creatureTable.get(String.valueOf(targetId));
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, getPetrifyActivitySubTypeName(setSubType), this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        this.queued.addElement(new ItemPainter(this.queued, uiItems, activeEffects, target, frameCache, damageTextManager, paintEffect, needMarker));
    }
    
    /**
     * List form: triggerAnimation decides whether camera steps are queued at all, and
     * doFirstAction decides whether the text block appears. The marker and the list painter are
     * queued in every case.
     */
    public PetrifySkillA(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                        Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                        int casterId, int[] targetIds, boolean[] paintEffects, boolean triggerAnimation,
                        boolean needMarker, boolean doFirstAction, byte setSubType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        // Read even when triggerAnimation is false and the creature goes unused, so an empty
        // targetIds throws here in both branches.
        Creature firstTarget = (Creature)creatureTable.get(String.valueOf(targetIds[0]));
        
        this.ids.addElement(new Integer(casterId));
        
        for(int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        
        // With animation the order is camera to caster, optional text, marker, camera to the first
        // target, then painter: five steps, or four without the text.
        if(triggerAnimation) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
            
            if(doFirstAction) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, getPetrifyActivitySubTypeName(setSubType), this.children, activeEffects, caster));
            }
            this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
            
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)firstTarget));
            this.queued.addElement(new ItemListPainter(this.queued, creatureTable, uiItems, activeEffects, 
                frameCache, damageTextManager, targetIds, paintEffects, needMarker));
        } else {
            if(doFirstAction) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, getPetrifyActivitySubTypeName(setSubType), this.children, activeEffects, caster));
            }
            this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
            this.queued.addElement(new ItemListPainter(this.queued, creatureTable, uiItems, activeEffects, 
                frameCache, damageTextManager, targetIds, paintEffects, needMarker));
        }
    }
    
    /**
     * 0 and 1 pick the first two labels; every other byte value falls to the third.
     */
    private String getPetrifyActivitySubTypeName(byte setSubType) {
        return setSubType == 0 ? "石化" : setSubType == 1 ? "石之诅咒" : "凝视之眼";
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
