/*
 * Shows a "plaint" sprite above the owner. In build it is placed 24 above the owner's y, at the
 * owner's x for facing 0 or 10 further right for facing 1, and passed to addOp and addExtra with
 * the given vector.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.AnimatedSprite2;
import game.effect2.Effect;
import java.util.Vector;

public class PlaintEffectTask extends AbstractPainter {
    private Creature owner;
    private Effect plaintSprite;
    private Vector list;

    public PlaintEffectTask(Vector vec, Vector vec2, Creature self, FrameCache fc) {
        super(vec);
        list = vec2;
        owner = self;
        byte[][] position = new byte[][]{{0, 0}, {-7, -10}};
        plaintSprite = new AnimatedSprite2(fc, "plaint", 2, 3, position);
    }

    @Override
    void build() {
        if (owner.getFacing() == 0) {
            this.addOp(this.items, this.list, this.plaintSprite, this.owner.getX(), this.owner.getY() - 24);
            this.addExtra(this.items, this.list, this.plaintSprite);
        } else if (owner.getFacing() == 1) {
            // Facing 1 also switches the sprite to state 1; facing 0 keeps its initial state, and
            // any other facing adds nothing.
            plaintSprite.setState((byte) 1);
            this.addOp(this.items, this.list, this.plaintSprite, this.owner.getX() + 10, this.owner.getY() - 24);
            this.addExtra(this.items, this.list, this.plaintSprite);
        }
    }
}
