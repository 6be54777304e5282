/*
 * Builds a movement animation from a GlowEffect and a SmokeEmitter bound to the owner, with the
 * owner's cast animation preloaded. build() plays animation 9 or 14 depending on facing and queues
 * the glow on items and frontLayers. It then places the smoke at the owner's position shifted by
 * (offsetY, offsetZ), with an angle from angleBetween against (startY, offsetX). A final op
 * carries animation 14, the cast animation, the point (startY, offsetX) and startX.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import app.math.AngleMath;
import game.effect2.GlowEffect;
import game.effect2.SmokeEmitter;

/**
 * 移动效果类
 */
public class MoveEffect extends AbstractPainter {

    private Vector frontLayers;
    private Vector backLayers;
    private Creature owner;
    private int startX;
    private int startY;
    private int offsetX;
    private int offsetY;
    private int offsetZ;

    private GlowEffect moveEffect;
    private SmokeEmitter bounceEffect;

    public MoveEffect(Vector items, Vector frontLayers, Vector backLayers, Creature owner, FrameCache frameCache, int startX, int startY, int offsetX, int offsetY, int offsetZ) {
        super(items);
        this.frontLayers = frontLayers;
        this.backLayers = backLayers;
        this.owner = owner;
        this.startX = startX;
        this.startY = startY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;

        this.moveEffect = new GlowEffect(frameCache, owner);
        // The emitter takes the same (offsetY, offsetZ) pair that build() adds to the owner's
        // position.
        this.bounceEffect = new SmokeEmitter(frameCache, owner, offsetY, offsetZ);

        owner.loadSprite(owner.getCastAnim());
    }

    @Override
    void build() {
        // A facing other than 0 or 1 plays no animation, but every op below is still queued.
        if (this.owner.getFacing() == 0)
            this.owner.playAnimation(9);
        else if (this.owner.getFacing() == 1) {
            this.owner.playAnimation(14);
        }
        addOp(this.items, this.frontLayers, this.moveEffect);
        addExtra(this.items, this.frontLayers, this.moveEffect);

        SmokeEmitter bounce = this.bounceEffect;
        int px = this.owner.getX();
        // Example: an owner at (50, 80) with offsetY 10 and offsetZ -5 gives a draw point of (60,
        // 75).
        int drawX = this.offsetY + px;
        int py = this.owner.getY();
        int drawY = this.offsetZ + py;

        addOp(bounce, drawX, drawY, AngleMath.angleBetween(this.startY, this.offsetX, this.owner.getX() + this.offsetY, this.owner.getY() + this.offsetZ), 2);

        addOp(this.backLayers, this.frontLayers, this.bounceEffect);
        addOp(this.backLayers, this.frontLayers, this.bounceEffect, this.owner, this.startY, this.offsetX);

        // (startY, offsetX) is the same point used for the angle above; startX is passed as a
        // separate value after it.
        addOp(this.items, this.owner, 14, this.owner.getCastAnim(), this.startY, this.offsetX, this.startX, false);
    }
}
