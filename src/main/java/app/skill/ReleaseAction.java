/*
 * Queues no steps; instead it overrides advance to reset the target creature's state and drop
 * itself.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import game.battle2.Creature;

public class ReleaseAction extends EffectGroup {
    public final int typeId = 40;
    private Creature target;
    
    public ReleaseAction(final Vector actions, final Hashtable map, final int targetId) {
        super(actions);
        this.target = (Creature)map.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(targetId));
    }
    
    @Override
    public void advance() {
        // The state goes to 0 and the group removes itself from owner in the same call, so the
        // work happens on a single advance. A target id missing from the map makes this throw
        // NullPointerException.
        this.target.setState((byte)0);
        this.owner.removeElement(this);
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
