/*
 * Plays animation index on a creature. fire plays it at once; advance plays it on the next tick
 * and then removes itself from its list. Only the first constructor sets list, which advance
 * needs.
 */
package game.action;

import java.util.Vector;

import game.battle2.Creature;

public class DeferredCall extends Action {
    private Vector list;
    private Creature target;
    private int index;

    public DeferredCall(Vector list, Creature target, int index) {
        this.list = list;
        this.target = target;
        this.index = index;
    }

    public DeferredCall(Creature target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void advance() {
        target.playAnimation(index);
        list.removeElement(this);
    }

    @Override
    public void fire() {
        target.playAnimation(index);
    }
}
