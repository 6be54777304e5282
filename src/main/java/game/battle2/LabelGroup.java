/*
 * Shows one animated label sprite for a creature: the constructor loads it, sets alpha 33 and
 * places it at the creature's horizontal centre 10 pixels below its bottom edge, and build hands
 * it to addOp and addExtra with the stored list.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.AnimatedSprite2;

import java.util.Vector;

public class LabelGroup extends AbstractPainter {
    private Vector list;
    private AnimatedSprite2 label;

    public LabelGroup(Vector items, Vector list, Creature creature, FrameCache frameCache) {
        super(items);
        this.list = list;
        this.label = new AnimatedSprite2(frameCache, "junengn", 8, 2);
        this.label.setAlpha(33);
        // The position is fixed at construction, so it reflects where the creature stood then, not
        // at build time.
        this.label.setX(creature.getX() + (creature.getWidth3() >> 1));
        this.label.setY(creature.getY() + (creature.getHeight3() + 10));
    }

    @Override
    void build() {
        this.addOp(this.items, this.list, this.label);
        this.addExtra(this.items, this.list, this.label);
    }
}
