/*
 * Shows a hit on one creature. A flagged creature of unit class 0 gets a confusion overlay, and
 * every other case gets damage text at the creature's centre. Every case then adds a bird swarm on
 * the display layer.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.BirdSwarm;
import game.effect2.ConfusionEffect;

public class TargetMarker extends AbstractPainter {
    private Vector displayLayer;
    private Creature sprite;
    private DamageTextManager image;
    private boolean flagged;
    private BirdSwarm effect;
    private ConfusionEffect overlay;

    public TargetMarker(Vector items, Vector items5, Creature sprite, FrameCache frameCache, DamageTextManager image, boolean flagged) {
        super(items);
        this.displayLayer = items5;
        this.sprite = sprite;
        this.image = image;
        this.flagged = flagged;
        // The swarm is offset (width/2 + 1, -3) relative to the creature, so width 30 gives an x
        // offset of 16.
        this.effect = new BirdSwarm(frameCache, sprite, (sprite.getWidth3() >> 1) + 1, -3);
        this.overlay = new ConfusionEffect();
    }

    @Override
    void build() {
        if (this.flagged) {
            if (this.sprite.getUnitClass() == 0) {
                addPart(this.items, this.sprite, this.overlay, 16, 3, 8, -22);
            } else {
                // Flagged creatures of any other class fall back to the same text op as unflagged
                // ones.
                addOp(this.items, this.image, 15, this.sprite.getX() + (this.sprite.getWidth3() >> 1), this.sprite.getY() + (this.sprite.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
            }
        } else {
            addOp(this.items, this.image, 15, this.sprite.getX() + (this.sprite.getWidth3() >> 1), this.sprite.getY() + (this.sprite.getHeight3() >> 1), MathUtil.randomRange(0, 1), 6);
        }
        addOp(this.items, this.displayLayer, this.effect);
        // The swarm's extra op uses 15, the same value as the text ops.
        addExtra(this.items, this.displayLayer, this.effect, 15);
    }
}
