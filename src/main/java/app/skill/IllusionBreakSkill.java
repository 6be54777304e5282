/*
 * Builds the queued step sequence for skill type 28 on a single target: camera to the caster,
 * fixed text and a marker on the caster, camera to the target, then a BadgeWidget. Creatures are
 * looked up by the decimal string of their ids, and every step shares the group's queued vector.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BadgeWidget;
import game.battle2.Creature;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

public class IllusionBreakSkill extends EffectGroup {
    public final int skillId = 28;
    
    public IllusionBreakSkill(Vector effectQueue, Hashtable creatureTable, Vector uiItems, Vector activeEffects,
                            Camera camera, FrameCache frameCache, DamageTextManager damageTextManager,
                            int casterId, int targetId, byte displayType, byte displaySubType) {
        super(effectQueue);

        Creature caster = (Creature)creatureTable.get(String.valueOf(casterId));
        Creature target = (Creature)creatureTable.get(String.valueOf(targetId));
        
        this.ids.addElement(new Integer(casterId));
        this.ids.addElement(new Integer(targetId));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)caster));
        this.queued.addElement(new TextBlock(this.queued, frameCache, "破幻", this.children, activeEffects, caster));
        this.queued.addElement(new MarkerEffect(this.queued, uiItems, caster, frameCache));
        
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        // Unlike the caster-side steps, BadgeWidget is given both caster and target and the two
        // display bytes exactly as received.
        this.queued.addElement(new BadgeWidget(this.queued, uiItems, caster, target,
            frameCache, damageTextManager, displayType, displaySubType));
    }
    
    @Override
    public int getType() {
        return this.skillId;
    }
}
