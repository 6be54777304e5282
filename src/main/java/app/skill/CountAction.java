/*
 * Queues a camera step on one creature followed by a TwinHandleGroup. The TwinHandleGroup gets
 * both animation vectors, the creature and the yOffset and leftOffset values unchanged. The
 * creature's id is the only entry added to ids.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.TwinHandleGroup;

public class CountAction extends EffectGroup {
    public final int typeId = 45;
    
    public CountAction(Vector actions, Hashtable creatures, Vector flashAnimations, Vector markers, Camera camera, FrameCache cache, int creatureId, int yOffset, int leftOffset) {
        super(actions);
        // The creature is looked up by the decimal string of creatureId, so the id must match a
        // key in creatures.
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        this.queued.addElement(new TwinHandleGroup(this.queued, flashAnimations, markers, creature, cache, yOffset, leftOffset));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
