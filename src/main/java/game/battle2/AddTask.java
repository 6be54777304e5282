/*
 * Plays an animation on the owner creature and then appends a different creature to a separate
 * vector; the constructor loads that animation's sprite beforehand.
 */
package game.battle2;

import java.util.Vector;

public class AddTask extends AbstractPainter {
    private Creature item;
    private int stateValue;
    private Vector list;
    private Creature owner;

    public AddTask(Vector vec, Vector vec2, Creature element, Creature self, int slotValue) {
        super(vec);
        list = vec2;
        item = element;
        owner = self;
        stateValue = slotValue;
        self.loadSprite(slotValue);
    }

    @Override
    void build() {
        owner.playAnimation(stateValue);
        list.addElement(item);
    }
}
