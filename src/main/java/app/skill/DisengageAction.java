/*
 * Queues the steps for a creature leaving the fight. For type -1 or -9 these are a camera step and
 * a label, each type with its own text. In every case a ShadowSprite on the creature, built from
 * both flash vectors, follows.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.Creature;
import game.battle2.ShadowSprite;
import game.battle2.TextBlock;

public class DisengageAction extends EffectGroup {
    public final int typeId = 38;
    
    public DisengageAction(Vector actions, Hashtable creatures, Vector flashes2, Vector flashes, Vector items, Camera camera, FrameCache frameCache, int creatureId, byte type) {
        super(actions);
        final Creature creature = (Creature)creatures.get(String.valueOf(creatureId));
        this.ids.addElement(new Integer(creatureId));
        // Any type other than -1 and -9 queues only the ShadowSprite and does not move the camera.
        if (type == -1) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
            this.queued.addElement(new TextBlock(this.queued, frameCache, "脱离战斗", this.children, items, creature));
        }
        else if (type == -9) {
            // Only the -9 case writes type into kind, so the other cases leave kind as set by
            // EffectGroup.
            this.kind = type;
            this.queued.addElement(new ActionSetter(this.queued, camera, creature));
            this.queued.addElement(new TextBlock(this.queued, frameCache, "掉线", this.children, items, creature));
        }
        this.queued.addElement(new ShadowSprite(this.queued, flashes2, flashes, creature, frameCache));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
