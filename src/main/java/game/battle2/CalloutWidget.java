/*
 * Plays a facing-dependent action animation on one creature and moves a label effect along a short
 * path beside it. The constructor preloads animation 12 for facing 0 or 17 for facing 1. Build
 * plays that same animation, queues a creature step on itemsB, and queues the label's moves on
 * items. A facing other than 0 or 1 leaves build with nothing to add.
 */
package game.battle2;

import java.util.Vector;

import game.effect2.Effect;

public class CalloutWidget extends AbstractPainter {
    private Vector itemsA;
    private Vector itemsB;
    private Creature sprite;
    private Effect label;
    private int offsetA;
    private int offsetB;
    private int offsetC;
    private byte modeA;
    private byte modeB;

    public CalloutWidget(Vector items, Vector itemsA, Vector itemsB, Creature sprite, Effect label, int offsetA, int offsetB, int offsetC) {
        super(items);
        this.itemsA = itemsA;
        this.itemsB = itemsB;
        this.sprite = sprite;
        this.label = label;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.offsetC = offsetC;
        this.modeA = modeA;
        this.modeB = modeB;
        // The preloaded index matches the one build plays for the same facing.
        if (sprite.getFacing() == 0) {
            sprite.loadSprite(12);
        } else if (sprite.getFacing() == 1) {
            sprite.loadSprite(17);
        }
    }

    @Override
    void build() {
        if (this.sprite.getFacing() == 0) {
            int x1 = this.sprite.getX() + 5;
            // y1 stays 0 unless the unit class is 4 or 5, so the label's first and third points
            // have y 0 for other classes.
            int y1 = 0;
            int x2 = this.sprite.getX() - 5;
            int y2 = this.sprite.getY() + 11;
            if (this.sprite.getUnitClass() == 4) {
                y1 = this.sprite.getY() + 16;
            } else if (this.sprite.getUnitClass() == 5) {
                y1 = this.sprite.getY() + 18;
            }
            this.sprite.playAnimation(12);
            addOp(this.itemsB, this.sprite, 15, 9);
            // Facing 0 sets the label depth 300 past the sprite's y, while facing 1 uses only 38.
            this.label.setDepth(this.sprite.getY() + 300);
            // The label visits (x1,y1), then (x2,y2), then (x1,y1) again, before a final op that
            // uses the three stored offsets. The leading arguments rise 3, 7, 11, 15.
            addOp(this.items, this.itemsA, this.label, 3, x1, y1);
            addOp(this.items, this.label, 7, x2, y2);
            addOp(this.items, this.label, 11, x1, y1);
            addOp(this.items, this.label, 15, this.offsetA, this.offsetB, this.offsetC, false);
        } else if (this.sprite.getFacing() == 1) {
            // For example, with x 100 and y 50 this gives x1 75, y1 58, x2 85 and y2 62.
            int x1 = this.sprite.getX() - 25;
            int y1 = this.sprite.getY() + 8;
            int x2 = this.sprite.getX() - 15;
            int y2 = this.sprite.getY() + 12;
            this.sprite.playAnimation(17);
            addOp(this.itemsB, this.sprite, 15, 14);
            this.label.setDepth(this.sprite.getY() + 38);
            addOp(this.items, this.itemsA, this.label, 3, x1, y1);
            addOp(this.items, this.label, 7, x2, y2);
            addOp(this.items, this.label, 11, x1, y1);
            addOp(this.items, this.label, 15, this.offsetA, this.offsetB, this.offsetC, false);
        }
    }
}
