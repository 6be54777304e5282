/*
 * Builds the queued step sequence for skill type 29, where a caster acts on one target and item
 * details are handed to a UnitPanel. The caster gets camera focus, fixed text and a marker, then
 * the camera moves to the target. An extra label-and-refocus pair is inserted before the panel
 * only for item type 3.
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
import game.battle2.LabelWidget;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;
import game.battle2.UnitPanel;

public class ThiefSkill extends EffectGroup {
    public final int skillId = 29;
    
    public ThiefSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activityList,
                     Vector messageQueue, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                     int casterId, int targetId, byte itemType, int itemId, int count, int subType, int quantity,
                     byte quality, boolean isPetOrYuanshen, byte displayType) {
        super(effectQueue);
        
        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        Creature target = (Creature)creatureTable.get(String.valueOf(targetId));
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "窃魔", this.children, messageQueue, caster));
        // This marker is added to activityList, not uiItems as in the other skills; uiItems
        // reaches only the UnitPanel.
        this.queued.addElement(new MarkerEffect(this.queued, activityList, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        // item type 3 shows an extra label on the target and returns focus to the caster
        if(itemType == 3) {
            this.queued.addElement(new LabelWidget(this.queued, activityList, target, frameCache, (byte)2));
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        }
        // UnitPanel receives every item field unchanged plus both creatures, so for item type 3 it
        // is queued after focus has returned to the caster.
        this.queued.addElement(new UnitPanel(this.queued, uiItems, activityList, messageQueue, caster, target,
            frameCache, damageTextManager, itemType, itemId, count, subType, quantity, quality, isPetOrYuanshen, displayType));
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
