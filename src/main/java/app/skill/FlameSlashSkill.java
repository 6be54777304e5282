/*
 * Builds the queued step sequence for skill type 30, which involves a caster and two targets. Both
 * constructors record the three ids and move the camera to the first target rather than the
 * caster. They show the same fixed text over the first target and then the caster, and finish with
 * one DualBubbleGroup that receives every display argument plus the shared lists, camera and
 * caches. The second constructor differs only in how it picks the DualBubbleGroup overload from
 * thirdCount and thirdCounts.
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
import game.battle2.DualBubbleGroup;
import game.battle2.TextBlock;

public class FlameSlashSkill extends EffectGroup {
    public final int skillId = 30;
    
    public FlameSlashSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activityList,
                          Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                          int casterId, int firstTargetId, int secondTargetId, byte firstSubType, byte secondSubType, 
                          int firstCount, boolean firstPetOrYuanshen, byte firstQuality, byte firstDisplayType, 
                          int secondCount, byte secondDisplayType, boolean secondPetOrYuanshen, short mpChange) {
        super(effectQueue);
        
        // ids lists caster, first and second target in that order; nothing here checks that they
        // differ.
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(firstTargetId));
        this.ids.addElement(new Integer(secondTargetId));
        
        // The camera step targets firstTargetId, so no step queued here focuses the caster.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "炎之斩", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "炎之斩", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(casterId))));
        this.queued.addElement(new DualBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
            camera, frameCache, damageTextManager, casterId, firstTargetId, secondTargetId,
            firstSubType, secondSubType, firstCount, firstPetOrYuanshen, firstQuality, firstDisplayType, secondCount, secondDisplayType, secondPetOrYuanshen, mpChange));
    }
    
    /**
     * Extended form taking a third count: only thirdCounts[0] is ever read, and thirdCounts must
     * not be null because its length is read.
     */
    public FlameSlashSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activityList,
                          Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                          int casterId, int firstTargetId, int secondTargetId, byte firstSubType, byte secondSubType, 
                          int firstCount, boolean firstPetOrYuanshen, byte firstQuality, byte firstDisplayType, 
                          int secondCount, byte secondDisplayType, boolean secondPetOrYuanshen, 
                          short mpChange, int thirdCount, int[] thirdCounts) {
        super(effectQueue);
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(firstTargetId));
        this.ids.addElement(new Integer(secondTargetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "炎之斩", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "炎之斩", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(casterId))));
            
        // Both counts zero, or an empty array, builds the plain overload exactly as the first
        // constructor does; for example, thirdCount 0 with thirdCounts {} or {0} lands here.
        if (thirdCount == 0 && (thirdCounts.length <= 0 || thirdCounts[0] == 0)) {
            this.queued.addElement(new DualBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
                camera, frameCache, damageTextManager, casterId, firstTargetId, secondTargetId,
                firstSubType, secondSubType, firstCount, firstPetOrYuanshen, firstQuality, firstDisplayType, 
                secondCount, secondDisplayType, secondPetOrYuanshen, mpChange));
        } else if (thirdCounts.length > 0 && thirdCounts[0] != 0) {
            this.queued.addElement(new DualBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
                camera, frameCache, damageTextManager, casterId, firstTargetId, secondTargetId,
                firstSubType, secondSubType, firstCount, firstPetOrYuanshen, firstQuality, firstDisplayType, 
                secondCount, secondDisplayType, secondPetOrYuanshen, mpChange, thirdCount, thirdCounts[0]));
        } else {
            this.queued.addElement(new DualBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
                camera, frameCache, damageTextManager, casterId, firstTargetId, secondTargetId,
                firstSubType, secondSubType, firstCount, firstPetOrYuanshen, firstQuality, firstDisplayType, 
                secondCount, secondDisplayType, secondPetOrYuanshen, mpChange, thirdCount, 0));
        }
    }
    
    /**
     * Returns the fixed skillId, so every instance of this class reports the same type.
     */
    @Override
    public int getType() {
        return this.skillId;
    }
}
