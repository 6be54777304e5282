/*
 * Queues two steps for a single creature: a camera step on it, then an ActionBar. The ActionBar
 * receives heightA and criticalHit together with both effect vectors, children and the damage text
 * manager. Only that creature's id is recorded in ids.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionBar;
import game.battle2.ActionSetter;
import game.battle2.Creature;

public class ChainAction extends EffectGroup {
    public final int typeId = 41;
    
    public ChainAction(Vector actions, Hashtable creatures, Vector flashes, Vector markers2, Camera camera, FrameCache cache, DamageTextManager damageText, int creatureId, int heightA, boolean criticalHit) {
        super(actions);
        // A creatureId that is not a key in creatures yields null, which is passed on to both
        // steps unchecked.
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        this.queued.addElement(new ActionBar(this.queued, flashes, markers2, this.children, creature, cache, damageText, heightA, criticalHit));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
