/*
 * Builds a queued sequence of battle steps for one creature drawing from another. The steps are a
 * camera step on the attacker, an optional label chosen by absorbType, a marker on the attacker,
 * then a camera step on the target and an icon built from absorbType. Every step receives the
 * shared queued vector, and the attacker and target ids are recorded in ids in that order.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.ItemIcon;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

public class AbsorbAction extends EffectGroup {
    public final int typeId = 37;
    
    public AbsorbAction(Vector actions, Hashtable creatures, Vector flashes, Vector items, Camera camera, FrameCache frameCache, int attackerId, int targetId, byte absorbType) {
        super(actions);
        // Creatures are keyed by the decimal string of their id, and an id absent from the map
        // gives null here.
        final Creature attacker = (Creature)creatures.get(String.valueOf(attackerId));
        final Creature target = (Creature)creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(targetId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)attacker));
        // Only absorbType 1 and 2 add a label; any other value goes straight on to the marker.
        if (absorbType == 1) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "能量吸收", this.children, items, attacker));
        }
        else if (absorbType == 2) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "魔力吸收", this.children, items, attacker));
        }
        this.queued.addElement(new MarkerEffect(this.queued, flashes, attacker, frameCache));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)target));
        this.queued.addElement(new ItemIcon(this.queued, items, target, frameCache, absorbType));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
