/*
 * Pins a BoneStorm label, plus an optional PoisonEffect marker, to one creature. The label is
 * placed at construction, and build registers the pieces through the inherited addOp and addExtra
 * helpers.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.effect2.BoneStorm;
import game.effect2.PoisonEffect;

public class LabelledHandle extends AbstractPainter {

    private Vector labelItems;

    private Creature source;

    private DamageTextManager context;

    private boolean withMarker;

    private BoneStorm label;

    private PoisonEffect marker;

    public LabelledHandle(Vector items, Vector labelItems, Creature source, FrameCache cache, DamageTextManager context,
            boolean withMarker) {
        super(items);
        this.labelItems = labelItems;
        this.source = source;
        this.context = context;
        this.withMarker = withMarker;
        // The label is centred horizontally on the creature: x 40, width 30 and y 100 give the
        // label position (55, 110).
        this.label = new BoneStorm(cache, source.getX() + (source.getWidth3() >> 1), source.getY() + 10);
        this.marker = new PoisonEffect();
    }

    @Override
    void build() {
        if (withMarker) {
            // The marker is registered before the label's own entries.
            addOp(items, label, source, marker, 3, 8, -22);
        }
        addOp(items, labelItems, label);
        addExtra(items, labelItems, label);
    }
}
