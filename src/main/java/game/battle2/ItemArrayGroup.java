/*
 * Adds a fixed array of effect groups to the painter: the constructor sets each group's owner to
 * the inherited items field, and build appends the groups in array order.
 */
package game.battle2;

import java.util.Vector;

import app.skill.EffectGroup;

public class ItemArrayGroup extends AbstractPainter {

    private EffectGroup[] groups;

    public ItemArrayGroup(Vector items, EffectGroup[] groups) {
        super(items);
        for (int i = 0; i < groups.length; i++) {
            groups[i].setOwner(this.items);
        }
        this.groups = groups;
    }

    @Override
    void build() {
        for (int i = 0; i < groups.length; i++) {
            items.addElement(groups[i]);
        }
    }
}
