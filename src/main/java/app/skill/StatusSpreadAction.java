/*
 * Records a source creature and all affected ids, then queues steps only for impact 22. Those
 * steps are a label on the source creature, then an ItemListGroup that receives creatures, the
 * frame cache, the damage text manager and the whole targetIds array.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.battle2.Creature;
import game.battle2.ItemListGroup;
import game.battle2.TextBlock;

public class StatusSpreadAction extends EffectGroup {
    public final int typeId = 47;
    
    public StatusSpreadAction(Vector actions, Hashtable creatures, Vector flashes1, Vector flashes2, Camera camera, FrameCache frameCache, DamageTextManager statusPainter, int targetId, final int[] targetIds, byte impact) {
        super(actions);
        final Creature attacker = (Creature)creatures.get(String.valueOf(targetId));
        // targetIds must be non-empty because element 0 is read here; an empty array throws
        // ArrayIndexOutOfBoundsException.
        final Creature firstTarget = (Creature)creatures.get(String.valueOf(targetIds[0]));
        this.ids.addElement(new Integer(targetId));
        for (int i = 0; i < targetIds.length; i++) {
            this.ids.addElement(new Integer(targetIds[i]));
        }
        System.out.println();
        switch (impact) {
            case 22: {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "瘟疫", this.children, flashes2, attacker));
                this.queued.addElement(new ItemListGroup(this.queued, creatures, flashes2, frameCache, statusPainter, targetIds));
                break;
            }
            // Any other impact value leaves queued empty, so only the ids are recorded.
            default: {
                break;
            }
        }
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
