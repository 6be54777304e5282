/*
 * Builds a LampSprite for the owner, passing its facing of 0 or 1 as the third argument, and
 * passes it to addOp and addExtra with the given vector.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.LampSprite;
import java.util.Vector;

public class SpawnTask extends AbstractPainter {
    private Creature owner;
    private LampSprite spawnAction;
    private Vector list;
    private FrameCache context;

    public SpawnTask(Vector vec, Vector vec2, Creature self, FrameCache fc) {
        super(vec);
        list = vec2;
        owner = self;
        context = fc;
    }

    @Override
    void build() {
        // The sprite is made in build rather than the constructor, so it uses the owner's facing
        // at build time.
        if (owner.getFacing() == 0) {
            this.spawnAction = new LampSprite(context, owner, 0);
        } else if (owner.getFacing() == 1) {
            this.spawnAction = new LampSprite(context, owner, 1);
        }
        this.addOp(this.items, this.list, this.spawnAction);
        this.addExtra(this.items, this.list, this.spawnAction);
    }
}
