/*
 * Builds the queued step sequence for skill type 31, with a first target plus a list of further
 * targets. Both constructors record the caster, the first target and each other target id, then
 * move the camera to the first target. They show the same fixed text over the caster and then the
 * first target, and end with one MultiBubbleGroup carrying every per-target array. The two differ
 * only in whether thirdCount and thirdCounts are forwarded.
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
import game.battle2.MultiBubbleGroup;
import game.battle2.TextBlock;

public class WindDanceSkill extends EffectGroup {
    public final int skillId = 31;
    
    public WindDanceSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activityList,
                         Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                         int casterId, int firstTargetId, int[] otherTargetIds, byte mainSubType,
                         byte primaryQuality, int[] primaryCounts, boolean primaryIsPetOrYuanshen,
                         byte[] otherSubTypes, byte[] otherQualities, int[] otherCounts,
                         byte secondaryDisplayType, boolean[] otherIsPetOrYuanshen, short mpChange) {
        super(effectQueue);
        
        // otherTargetIds must not be null, since its length is read; a duplicate of firstTargetId
        // in it is simply recorded twice.
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(firstTargetId));
        
        for (int i = 0; i < otherTargetIds.length; i++) {
            this.ids.addElement(new Integer(otherTargetIds[i]));
        }
        
        // Camera focus goes to the first target, not the caster, and the text comes caster first,
        // the reverse of the order used in FlameSlashSkill.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "风之舞", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(casterId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "风之舞", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(firstTargetId))));
            
        // The arrays otherSubTypes, otherQualities, otherCounts and otherIsPetOrYuanshen are
        // passed through untouched; their lengths are not compared with otherTargetIds here.
        this.queued.addElement(new MultiBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
            camera, frameCache, damageTextManager, casterId, firstTargetId, otherTargetIds,
            mainSubType, primaryQuality, primaryCounts, primaryIsPetOrYuanshen,
            otherSubTypes, otherQualities, otherCounts, secondaryDisplayType, otherIsPetOrYuanshen, mpChange));
    }
    
    /**
     * Extended form with identical steps, but thirdCount and the whole thirdCounts array are
     * forwarded to the matching MultiBubbleGroup overload instead of being tested here as
     * FlameSlashSkill does.
     */
    public WindDanceSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activityList,
                         Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                         int casterId, int firstTargetId, int[] otherTargetIds, byte mainSubType,
                         byte primaryQuality, int[] primaryCounts, boolean primaryIsPetOrYuanshen,
                         byte[] otherSubTypes, byte[] otherQualities, int[] otherCounts,
                         byte secondaryDisplayType, boolean[] otherIsPetOrYuanshen, short mpChange,
                         int thirdCount, int[] thirdCounts) {
        super(effectQueue);
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(firstTargetId));
        
        for (int i = 0; i < otherTargetIds.length; i++) {
            this.ids.addElement(new Integer(otherTargetIds[i]));
        }
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creatureTable.get(String.valueOf(firstTargetId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "风之舞", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(casterId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "风之舞", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(firstTargetId))));
            
        this.queued.addElement(new MultiBubbleGroup(this.queued, creatureTable, uiItems, activityList, messageQueue,
            camera, frameCache, damageTextManager, casterId, firstTargetId, otherTargetIds,
            mainSubType, primaryQuality, primaryCounts, primaryIsPetOrYuanshen,
            otherSubTypes, otherQualities, otherCounts, secondaryDisplayType, otherIsPetOrYuanshen, mpChange,
            thirdCount, thirdCounts));
    }
    
    /**
     * Returns skillId, a final per-instance field set to the same constant for every instance.
     */
    @Override
    public int getType() {
        return this.skillId;
    }
}
