/*
 * Builds an idle animation for a Creature around one SmokeEmitter. The constructor picks a base
 * offset by facing ((0, 0) for facing 0, (16, 38) for facing 1) and preloads sprite 11. build()
 * then queues the emitter at the owner's position plus that base, with an angle from angleBetween
 * against the point (offsetY, offsetZ). It follows this with two layer ops, animation 11 on the
 * owner, and a part at (offsetY, offsetZ) carrying offsetX.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import game.effect2.SmokeEmitter;
import app.math.AngleMath;

/**
 * 待机效果类
 */
public class IdleEffect extends AbstractPainter {

    private Vector frontLayers;
    private Vector backLayers;
    private Creature owner;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int baseX;
    private int baseY;
    private SmokeEmitter idleEffect;

    public IdleEffect(Vector items, Vector frontLayers, Vector backLayers, Creature owner, FrameCache frameCache, int offsetX, int offsetY, int offsetZ) {
        super(items);
        this.frontLayers = frontLayers;
        this.backLayers = backLayers;
        this.owner = owner;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        if (owner.getFacing() == 0) {
            this.baseX = 0;
            this.baseY = 0;
        } else if (owner.getFacing() == 1) {
            this.baseX = 16;
            this.baseY = 38;
        }

        // baseX and baseY must be set before this line because the emitter receives them here;
        // facings other than 0 and 1 leave both at 0.
        this.idleEffect = new SmokeEmitter(frameCache, owner, this.baseX, this.baseY);

        owner.loadSprite(11);
    }

    @Override
    void build() {
        // For example, an owner at (40, 70) with facing 1 places the emitter at (56, 108). The
        // angle is then taken between that point and (offsetY, offsetZ).
        addOp(this.idleEffect, this.owner.getX() + this.baseX, this.owner.getY() + this.baseY, AngleMath.angleBetween(this.offsetY, this.offsetZ, this.owner.getX() + this.baseX, this.owner.getY() + this.baseY), 2);
        addOp(this.backLayers, this.frontLayers, this.idleEffect);
        addOp(this.backLayers, this.frontLayers, this.idleEffect, this.owner, this.offsetY, this.offsetZ);
        // 11 is the sprite preloaded in the constructor, so the animation is ready when this op
        // runs.
        addOp(this.owner, 11);
        addPart(this.items, this.owner, this.offsetY, this.offsetZ, this.offsetX);
    }
}
