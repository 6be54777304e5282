/*
 * Wraps an array of existing effect groups in one ItemArrayGroup step, so they occupy a single
 * entry in queued; no ids are recorded.
 */
package app.skill;

import java.util.Vector;

import game.battle2.ItemArrayGroup;

public class GroupAction extends EffectGroup {
    public final int typeId = 46;
    
    public GroupAction(Vector listeners, final EffectGroup[] animations) {
        super(listeners);
        this.queued.addElement(new ItemArrayGroup(this.queued, animations));
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
