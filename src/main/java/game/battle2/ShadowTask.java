/*
 * Attaches a GlowEffect for the creature to a vector and plays an animation that depends on
 * facing: 11 for facing 0 and 16 for facing 1.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.GlowEffect;
import java.util.Vector;

public class ShadowTask extends AbstractPainter {
    private GlowEffect shadowEffect;
    private Vector list;
    private Creature owner;

    public ShadowTask(Vector vec, Vector vec2, Creature tgt, FrameCache prov) {
        super(vec);
        list = vec2;
        owner = tgt;
        this.shadowEffect = new GlowEffect(prov, tgt);
        // Preloads the same animation that build later plays; any other facing loads nothing and
        // plays nothing.
        if (owner.getFacing() == 0) {
            owner.loadSprite(11);
        } else if (owner.getFacing() == 1) {
            owner.loadSprite(16);
        }
    }

    @Override
    void build() {
        this.addOp(this.items, this.list, this.shadowEffect);
        this.addTail(this.items, this.list, this.shadowEffect, 16);
        if (owner.getFacing() == 0) {
            this.owner.playAnimation(11);
        } else if (owner.getFacing() == 1) {
            this.owner.playAnimation(16);
        }
    }
}
