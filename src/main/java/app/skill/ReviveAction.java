/*
 * Queues a revive sequence in one of two forms: one sender handed to a CellEffect, or an array of
 * targets handed together to a CellGroup. Both forms start with a camera step on the receiver,
 * then a label and a marker on it. Both record the receiver id first in ids.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.CellEffect;
import game.battle2.CellGroup;
import game.battle2.Creature;
import game.battle2.MarkerEffect;
import game.battle2.TextBlock;

public class ReviveAction extends EffectGroup {
    public final int typeId = 44;
    
    /**
     * The CellEffect gets both creatures plus pathIndex and pathLength unchanged, and the sender
     * id follows the receiver in ids.
     */
    public ReviveAction(Vector actions, Hashtable creatures, Vector flashes1, Vector flashes2, Camera camera, FrameCache cache, int receiverId, int senderId, int pathIndex, int pathLength) {
        super(actions);
        final Creature receiver = (Creature)creatures.get(String.valueOf(receiverId));
        final Creature sender = (Creature)creatures.get(String.valueOf(senderId));
        this.ids.addElement(new Integer(receiverId));
        this.ids.addElement(new Integer(senderId));
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)receiver));
        this.queued.addElement(new TextBlock(this.queued, cache, "复活", this.children, flashes2, receiver));
        this.queued.addElement(new MarkerEffect(this.queued, flashes1, receiver, cache));
        this.queued.addElement(new CellEffect(this.queued, flashes1, flashes2, receiver, sender, cache, pathIndex, pathLength));
    }
    
    /**
     * targetIds must hold at least one id because targetIds[0] is read before the loop; an empty
     * array throws ArrayIndexOutOfBoundsException. Duplicate ids are recorded in ids as often as
     * they appear.
     */
    public ReviveAction(Vector actions, Hashtable creatures, Vector flashes1, Vector flashes2, Camera camera, FrameCache cache, int receiverId, int[] targetIds, int recoverMood2, int[] values) {
        super(actions);
        final Creature receiver = (Creature)creatures.get(String.valueOf(receiverId));
        final Creature firstTarget = (Creature)creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(receiverId));
        for (int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)receiver));
        this.queued.addElement(new TextBlock(this.queued, cache, "复活", this.children, flashes2, receiver));
        this.queued.addElement(new MarkerEffect(this.queued, flashes1, receiver, cache));
        // The camera moves to the first target before CellGroup. CellGroup is given the whole
        // creatures map and the raw id arrays, recoverMood2 and values rather than resolved
        // creatures.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)firstTarget));
        this.queued.addElement(new CellGroup(this.queued, creatures, flashes1, flashes2, cache, receiverId, targetIds, recoverMood2, values));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
