/*
 * Places a "lixing" sprite beside the owner, with offset and vector chosen by facing. Facing 0
 * puts it at x + 16, y + 34 in rightList, and facing 1 at x - 1, y + 7 in leftList. Either branch
 * also appends it to items and calls addExtra; any other facing adds nothing.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.AnimatedSprite2;
import game.effect2.Effect;
import java.util.Vector;

public class StandingEffect extends AbstractPainter {
    private Creature owner;
    private Vector rightList;
    private Vector leftList;
    private Effect standingSprite;

    public StandingEffect(Vector vec, Vector left, Vector right, Creature who, FrameCache prov) {
        super(vec);
        leftList = left;
        rightList = right;
        owner = who;
        this.standingSprite = new AnimatedSprite2(prov, "lixing", 6, 2);
        // Alpha is set only once, here; build only moves and adds the sprite, so each call to
        // build appends it again.
        this.standingSprite.setAlpha(3);
    }

    @Override
    void build() {
        if (owner.getFacing() == 0) {
            this.standingSprite.setX(owner.getX() + 16);
            this.standingSprite.setY(owner.getY() + 34);
            items.addElement(this.standingSprite);
            this.rightList.addElement(this.standingSprite);
            this.addExtra(this.items, this.rightList, this.standingSprite);
        } else if (owner.getFacing() == 1) {
            this.standingSprite.setX(owner.getX() - 1);
            this.standingSprite.setY(owner.getY() + 7);
            this.standingSprite.setY(this.standingSprite.getY());
            items.addElement(this.standingSprite);
            this.leftList.addElement(this.standingSprite);
            this.addExtra(this.items, this.leftList, this.standingSprite);
        }
    }
}
