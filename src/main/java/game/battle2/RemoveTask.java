/*
 * Removes one creature from a vector in build; removeElement drops only its first occurrence and
 * does nothing if the creature is absent.
 */
package game.battle2;

import java.util.Vector;

public class RemoveTask extends AbstractPainter {
    private Vector list;
    private Creature item;

    public RemoveTask(Vector vec, Vector vec2, Creature element) {
        super(vec);
        list = vec2;
        item = element;
    }

    @Override
    void build() {
        this.list.removeElement(item);
    }
}
