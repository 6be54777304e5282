/*
 * Queues a camera step on one creature followed by a LevelUpBanner built from flashes1, the
 * creature, the frame cache and imageType. flashesList goes only to the EffectGroup constructor.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.LevelUpBanner;

public class RecoverAction extends EffectGroup {
    public final int typeId = 43;
    
    public RecoverAction(Vector flashesList, Hashtable creatures, Vector flashes1, Camera camera, FrameCache cache, int creatureId, byte imageType) {
        super(flashesList);
        // creatureId must be a key in creatures as its decimal string; otherwise null reaches both
        // steps.
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        this.queued.addElement(new LevelUpBanner(this.queued, flashes1, creature, cache, imageType));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
