/*
 * Advances only the first child on each tick, and removes itself from its list once children is
 * empty.
 */
package game.action;

import java.util.Vector;

import game.Tickable;

public class SequenceAction extends Action {
    private Vector list;
    public Vector children;

    public SequenceAction(Vector list) {
        this.list = list;
        this.children = new Vector();
    }

    @Override
    public void advance() {
        // Children are not removed here, so the first child stays current until something else
        // removes it from the public children vector.
        if (!children.isEmpty()) {
            Tickable act = (Tickable) children.firstElement();
            act.advance();
        } else {
            list.removeElement(this);
        }
    }

    public void addChild(Tickable child) {
        children.addElement(child);
    }
}
