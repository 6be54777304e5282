/*
 * Places a mirrored sprite label beside a creature and queues it on the display layer. For facing
 * 0 it sits right of centre and for facing 1 up and to the left.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.effect2.Effect;
import game.effect2.MirrorSprite;

public class LabelWidget extends AbstractPainter {
    private Vector displayLayer;
    private Creature sprite;
    private Effect label;

    public LabelWidget(Vector items, Vector items7, Creature sprite, FrameCache frameCache, byte style) {
        super(items);
        this.displayLayer = items7;
        this.sprite = sprite;
        if (sprite.getFacing() == 0) {
            // Facing 0 offsets the label from the centre by +5 and -13, and facing 1 by -24 and
            // -30. For example, x 100 and width 20 give label x 115 for facing 0 and 86 for facing
            // 1.
            this.label = new MirrorSprite(frameCache, (byte) 0, sprite.getX() + (sprite.getWidth3() >> 1) + 5, (sprite.getY() + (sprite.getHeight3() >> 1)) - 13, style);
        } else if (sprite.getFacing() == 1) {
            this.label = new MirrorSprite(frameCache, (byte) 1, (sprite.getX() + (sprite.getWidth3() >> 1)) - 24, (sprite.getY() + (sprite.getHeight3() >> 1)) - 30, style);
        }
    }

    @Override
    void build() {
        // Build recomputes the same offsets, so the queued position uses the creature's
        // coordinates at build time.
        int offsetY = 0;
        int offsetX = 0;
        if (this.sprite.getFacing() == 0) {
            offsetX = (this.sprite.getWidth3() >> 1) + 5;
            offsetY = (this.sprite.getHeight3() >> 1) - 13;
            // The depth is 5 past the creature's bottom edge for facing 0 and 5 before it for
            // facing 1.
            this.label.setDepth(this.sprite.getY() + this.sprite.getHeight3() + 5);
        } else if (this.sprite.getFacing() == 1) {
            offsetX = (this.sprite.getWidth3() >> 1) - 24;
            offsetY = (this.sprite.getHeight3() >> 1) - 30;
            this.label.setDepth(this.sprite.getY() + this.sprite.getHeight3() - 5);
        }
        addOp(this.items, this.displayLayer, this.label, offsetX + this.sprite.getX(), this.sprite.getY() + offsetY);
        // The mode changes after the position op is queued and before addExtra runs.
        this.label.setMode((byte) 1);
        addExtra(this.items, this.displayLayer, this.label);
    }
}
