/*
 * Builds a flash animation for a Creature. The constructor picks spawn offsets and preloads two
 * sprites by facing, then may replace spawnX based on the low byte of the owner's tile id. build()
 * acts only for tile ids 35–58: it plays animation 13, shifts the owner's sprite position by a
 * scaled cosine and sine step, and queues a mover (facing 0) or a part (facing 1), plus an extra
 * entry, into the shared items vector. Facing values other than 0 and 1 leave spawnY and spawnZ at
 * 0 and preload nothing.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import app.math.AngleMath;
import game.MapUnit;
import game.tasks.StateMover;
import game.effect2.SmokeEmitter;
import game.monster.MonsterSprite;

/**
 * 闪现特效的动画效果类
 */
public class FlashEffect extends AbstractPainter {

    private Vector frontLayers;
    private Vector backLayers;
    private Creature owner;
    private int spawnX;
    private int spawnY;
    private int spawnZ;
    private SmokeEmitter flashEffect;

    public FlashEffect(Vector items, Vector frontLayers, Vector backLayers, Creature owner, FrameCache frameCache, int spawnX) {
        super(items);
        this.frontLayers = frontLayers;
        this.backLayers = backLayers;
        this.owner = owner;
        this.spawnX = spawnX;
        if (owner.getFacing() == 0) {
            this.spawnY = 16;
            this.spawnZ = 38;
            owner.loadSprite(9);
            owner.loadSprite(18);
        } else if (owner.getFacing() == 1) {
            this.spawnY = 0;
            this.spawnZ = 30;
            owner.loadSprite(14);
            owner.loadSprite(13);
        }
        // The emitter gets the spawnY and spawnZ pair chosen by the facing branch above, so that
        // branch has to run first.
        this.flashEffect = new SmokeEmitter(frameCache, owner, this.spawnY, this.spawnZ);
        // Only the low byte of the tile id is compared. The ranges 35–58 and 27–34 do not overlap,
        // so at most one override applies: a low byte of 40 gives spawnX 20, 30 gives 30, and 10
        // keeps the constructor argument.
        if ((owner.getTileId() & 0xFF) >= 35)
            if ((owner.getTileId() & 0xFF) <= 58)
                this.spawnX = 20;
        if ((owner.getTileId() & 0xFF) >= 27)
            if ((owner.getTileId() & 0xFF) <= 34)
                this.spawnX = 30;
        this.owner = owner;
    }

    @Override
    void build() {
        // i is the x correction subtracted from the mover target; it stays 0 except for tile ids
        // 47–58.
        int i = 0;
        // For tile ids outside 35–58, build() queues nothing at all.
        if ((this.owner.getTileId() & 0xFF) >= 35)
            if ((this.owner.getTileId() & 0xFF) <= 58) {
                this.owner.playAnimation(13);
                if (this.owner.getFacing() == 0) {
                    // Facing 0 moves the sprite back by the step for angle 40, scaled by its
                    // current coordinate; facing 1 below moves it forward using angle 220.
                    this.owner.setSpriteX(this.owner.getSpriteX() - AngleMath.cosScaled(40, this.owner.getSpriteX()));
                    this.owner.setSpriteY(this.owner.getSpriteY() - AngleMath.sinScaled(40, this.owner.getSpriteY()));
                    // Tile ids 47–58, a subset of 35–58, also lengthen the limb period by one. The
                    // cast requires the owner to be a MapUnit whose action is a MonsterSprite.
                    if ((this.owner.getTileId() & 0xFF) >= 47)
                        if ((this.owner.getTileId() & 0xFF) <= 58) {
                            ((MonsterSprite) ((MapUnit) this.owner).actionSprite.action).setLimbPeriod(((MonsterSprite) ((MapUnit) this.owner).actionSprite.action).getLimbPeriod() + 1);
                        }
                    int j;
                    // For tile ids 47–58 the mover target is pulled 4 pixels back on both axes: a
                    // sprite at (100, 60) gives a target of (96, 56). Other ids use the sprite
                    // position unchanged.
                    if ((this.owner.getTileId() & 0xFF) >= 47 && (this.owner.getTileId() & 0xFF) <= 58) {
                        j = 4;
                        i = 4;
                    } else {
                        j = 0;
                    }
                    // The target uses the sprite coordinates already shifted above, so the
                    // setSpriteX and setSpriteY calls must come first.
                    this.items.addElement(new StateMover(this.items, this.owner, this.owner.getSpriteX() - i, this.owner.getSpriteY() - j, this.spawnX));
                    // Extra ids 9 and 14 match the sprites preloaded in the constructor for facing
                    // 0 and facing 1.
                    addExtra(this.items, this.owner, this.owner.getSpriteX(), this.owner.getSpriteY(), 9);
                } else if (this.owner.getFacing() == 1) {
                    this.owner.setSpriteX(this.owner.getSpriteX() + AngleMath.cosScaled(220, this.owner.getSpriteX()));
                    this.owner.setSpriteY(this.owner.getSpriteY() + AngleMath.sinScaled(220, this.owner.getSpriteY()));
                    addPart(this.items, this.owner, this.owner.getSpriteX(), this.owner.getSpriteY(), this.spawnX);
                    addExtra(this.items, this.owner, this.owner.getSpriteX(), this.owner.getSpriteY(), 14);
                }
            }
    }
}
