/*
 * On each tick, checks whether an effect has reached an expected status. On a match it removes
 * itself from its list and fires next if one was set.
 */
package game.action;

import java.util.Vector;

import game.effect2.Effect;

public class ConditionalAction extends Action {
    private Action next;
    private Vector list;
    private Effect target;
    private byte expected;

    public ConditionalAction(Vector list, Effect target, byte expected) {
        this.list = list;
        this.target = target;
        this.expected = expected;
    }

    @Override
    public void advance() {
        if (target.getStatus() == expected) {
            list.removeElement(this);
            // next may be set at any time before the match; if it is still null, the action just
            // ends.
            if (next != null) {
                next.fire();
            }
        }
    }

    public void setNext(Action action) {
        next = action;
    }
}
