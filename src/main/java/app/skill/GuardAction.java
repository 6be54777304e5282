/*
 * Queues a camera step on one creature and an AttackEffect that gets both effect vectors,
 * children, the creature and effectType.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.AttackEffect;
import game.battle2.Creature;

public class GuardAction extends EffectGroup {
    public final int typeId = 42;
    
    public GuardAction(Vector listeners, Hashtable creatures, Vector effectGroup1, Vector effectGroup2, Camera camera, FrameCache cache, int creatureId, boolean effectType) {
        super(listeners);
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        this.queued.addElement(new AttackEffect(this.queued, effectGroup1, effectGroup2, this.children, creature, cache, effectType));
        // The inactive flag is set now, while the queue is being built, rather than by the
        // AttackEffect step. With effectType false, the creature's flag is left untouched.
        if (effectType) {
            creature.setInactive(true);
        }
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
