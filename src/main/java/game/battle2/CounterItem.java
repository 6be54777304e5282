/*
 * When build runs, appends one EffectQueue made from the items vector, a null argument and the
 * stored count.
 */
package game.battle2;

import java.util.Vector;

import game.tasks.EffectQueue;

public class CounterItem extends AbstractPainter {

    private int count;

    public CounterItem(Vector items, int count) {
        super(items);
        this.count = count;
    }

    @Override
    void build() {
        items.addElement(new EffectQueue(items, null, count));
    }
}
