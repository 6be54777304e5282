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

/**
 * Stages an absorb on the target: focus the attacker, show a label for it, mark the attacker, then
 * focus the target and show the absorb icon there.
 */
public class AbsorbAction extends Fighter {
    public final int typeId = 37;
    
    public AbsorbAction(Vector actions, Hashtable creatures, Vector flashes, Vector items, Camera camera, FrameCache frameCache, int attackerId, int targetId, byte absorbType) {
        super(actions);
        // Creatures are keyed by the id as a decimal string. An unknown id yields null here.
        final Creature attacker = (Creature)creatures.get(String.valueOf(attackerId));
        final Creature target = (Creature)creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(targetId));
        this.parts.addElement(new ActionSetter(this.parts, camera, (Sprite)attacker));
        // Only types 1 and 2 get a label. Any other value skips the text, but the marker and icon
        // are still added.
        if (absorbType == 1) {
            this.parts.addElement(new TextBlock(this.parts, frameCache, "能量吸收", this.context, items, attacker));
        }
        else if (absorbType == 2) {
            this.parts.addElement(new TextBlock(this.parts, frameCache, "魔力吸收", this.context, items, attacker));
        }
        this.parts.addElement(new MarkerEffect(this.parts, flashes, attacker, frameCache));
        this.parts.addElement(new ActionSetter(this.parts, camera, (Sprite)target));
        this.parts.addElement(new ItemIcon(this.parts, items, target, frameCache, absorbType));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
