/*
 * Plays the mover's animation and appends a WaitForState, built from the target creature and an
 * effect id, to the shared items vector.
 */
package game.battle2;

import game.tasks.WaitForState;
import java.util.Vector;

public class DelayedEffectTask extends AbstractPainter {
    private int effectId;
    private Creature target;
    private int stateValue;
    private Creature mover;

    /**
     * Unlike ActionTask, no sprite is loaded ahead of build.
     */
    public DelayedEffectTask(Vector vec, Creature mover2, Creature tgt, int state, int id) {
        super(vec);
        mover = mover2;
        target = tgt;
        stateValue = state;
        effectId = id;
    }

    @Override
    void build() {
        mover.playAnimation(stateValue);
        items.addElement(new WaitForState(items, null, target, effectId));
    }
}
