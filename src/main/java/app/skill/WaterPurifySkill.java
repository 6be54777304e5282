/*
 * Builds the queued step sequence for skill type 32: camera on the caster, then the same fixed
 * text over the caster and over targetId. It ends with a single ItemBubbleGroup that receives
 * every id, subtype and mp change, plus the isSingleTarget byte, unchanged.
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
import game.battle2.ItemBubbleGroup;
import game.battle2.TextBlock;

public class WaterPurifySkill extends EffectGroup {
    public final int skillId = 32;
    
    public WaterPurifySkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                           Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                           int casterId, int targetId, int[] targetIds, byte[] setSubTypes, int[] mpChanges, byte isSingleTarget) {
        super(effectQueue);
        
        // ids holds caster, targetId, then each entry of targetIds. A repeated id is added again,
        // since Vector keeps duplicates, and a null targetIds throws on its length.
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        for(int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creatureTable.get(String.valueOf(casterId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "水之净化", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(casterId))));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "水之净化", this.children, messageQueue, 
            (Creature)creatureTable.get(String.valueOf(targetId))));
            
        // Creatures are looked up by decimal-string id here only for the camera and text steps;
        // the bubble group receives the raw ids.
        this.queued.addElement(new ItemBubbleGroup(this.queued, creatureTable, uiItems, activeEffects, messageQueue,
            camera, frameCache, damageTextManager, casterId, targetId, targetIds,
            setSubTypes, mpChanges, isSingleTarget));
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
