/*
 * Plays a creature animation and appends an EffectQueue carrying an effect id to the shared items
 * vector.
 */
package game.battle2;

import game.tasks.EffectQueue;
import java.util.Vector;

public class ActionTask extends AbstractPainter {
    private int effectId;
    private int stateValue;
    private Creature owner;

    public ActionTask(Vector vec, Creature self, int state, int id) {
        super(vec);
        owner = self;
        stateValue = state;
        effectId = id;
        // Loads the state's sprite up front, so it is ready when build plays it.
        self.loadSprite(state);
    }

    @Override
    void build() {
        this.owner.playAnimation(this.stateValue);
        this.items.addElement(new EffectQueue(this.items, null, this.effectId));
    }
}
