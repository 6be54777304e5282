/*
 * Builds a second shield-skill animation from owner onto target; only phase 2 produces anything.
 * The constructor preloads owner sprites by facing and, in phase 2, prepares the target
 * attachment, a "bizha" critical effect and the facing-specific shield sprite. build() queues one
 * entry per element of offsets, all using the single layerType, plus matching side entries 8 steps
 * apart. When extraShort is positive it adds one more value entry. It then calls drawLayersA for
 * facing 0 or drawLayersB for facing 1, which place the shield, queue the target's reaction, tie
 * the bizha effect to the shield and add a smoke burst. All ops go into mainLayers.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.CriticalEffect2;
import game.effect2.Effect;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effect2.SwordSprite;

/**
 * 护盾技能B的动画效果类 护盾技能B
 */
public class ShieldSkillB extends AbstractPainter {

    /**
     * Birds attachment, created only when active and the target's state is 0.
     */
    private Effect attachSprite;
    /**
     * The target's idle animation id, queued after the dead animation in the state-0 path.
     */
    private int attachFrame;
    /**
     * Created only when active and the target's state is 1.
     */
    private RiseEffect attachEffect;
    private Vector frontLayers;
    private Vector backLayers;
    private Vector overlayLayers;
    private Vector mainLayers;
    private Creature owner;
    private Creature target;
    private DamageTextManager canvasRef;
    /**
     * One kind code shared by every hit, passed to drawSpriteLayer.
     */
    private byte layerType;
    /**
     * Only phase 2 builds an animation; other phases just preload the owner sprites.
     */
    private byte phase;
    /**
     * Its length sets the number of hits, and each element is the offset value for one hit; an
     * empty array queues no hits.
     */
    private int[] offsets;
    /**
     * Queued as one extra entry only when it is positive; 0 or a negative value adds nothing.
     */
    private short extraShort;
    private boolean active;
    /**
     * Used only when inactive: 39 places the reaction at the sprite coordinates, and any other
     * value uses the plain position.
     */
    private byte flag;
    private Effect bifengEffect;
    private Effect zhuangguangEffect;
    private SmokeEmitter bounceEffect;
    /**
     * Built in phase 2 from three frames and offsets; facing 1 also sets its state to 4.
     */
    private CriticalEffect2 bizhaEffect;
    /**
     * Assigned only in phase 2 for facing 0 or 1; both drawLayers methods dereference it.
     */
    private Effect shieldEffect2;
    private SwordSprite fengbEffect;

    public ShieldSkillB(Vector items, Vector frontLayers,
                        Vector backLayers, Vector overlayLayers, Vector mainLayers,
                        Creature owner, Creature target, FrameCache frameCache,
                        DamageTextManager canvasRef, byte layerType, byte phase,
                        int[] offsets, boolean active, byte flag,
                        short extraShort) {
        super(items);
        this.frontLayers = frontLayers;
        this.backLayers = backLayers;
        this.overlayLayers = overlayLayers;
        this.mainLayers = mainLayers;
        this.owner = owner;
        this.target = target;
        this.canvasRef = canvasRef;
        this.layerType = layerType;
        this.phase = phase;
        this.offsets = offsets;
        this.extraShort = extraShort;
        this.active = active;
        this.flag = flag;
        this.bifengEffect = new AnimatedSprite2(frameCache, "bifeng", 2);
        this.zhuangguangEffect = new AnimatedSprite2(frameCache, "zhuanguang");
        this.bounceEffect = new SmokeEmitter(frameCache);
        // these two tables are not used below
        byte[][] frameOffsets = {{0, 0}, {-8, -4}, {-7, -5}};
        byte[][] extraFrameOffsets = {{0, 0}, {-6, -6}, {-10, -11}, {-11, -11}};
        if (owner.getFacing() == 0) {
            // The frame order and per-frame offsets are the same for both facings; they differ
            // only in the state set below.
            byte[][] bizhaOffsets = {{0, 0}, {-3, 0}, {-9, -6}};
            byte[] bizhaFrames = {0, 2, 1};
            owner.loadSprite(23);
            owner.loadSprite(18);
            switch (phase) {
                case 2:
                    createAttachment(target, frameCache);

                    this.bizhaEffect = new CriticalEffect2(frameCache, "bizha", bizhaFrames,
                            1, bizhaOffsets);

                    this.shieldEffect2 = new AnimatedSprite2(frameCache, "shield1");
                    this.fengbEffect = new SwordSprite(frameCache, "fengb", 2);
            }

        } else if (owner.getFacing() == 1) {
            byte[][] bizhaOffsets = {{0, 0}, {-3, 0}, {-9, -6}};
            byte[] bizhaFrames = {0, 2, 1};
            owner.loadSprite(24);
            owner.loadSprite(13);
            switch (phase) {
                case 2:
                    createAttachment(target, frameCache);

                    this.bizhaEffect = new CriticalEffect2(frameCache, "bizha", bizhaFrames,
                            1, bizhaOffsets);
                    // Only the facing-1 bizha gets state 4; facing 0 keeps whatever state the
                    // constructor leaves.
                    this.bizhaEffect.setState((byte) 4);
                    this.shieldEffect2 = new AnimatedSprite2(frameCache, "shield0");
                    this.fengbEffect = new SwordSprite(frameCache, "fengb", 2);
            }

        }

    }

    /**
     * Unlike per-hit entries, this is placed at a fixed (8, 20) from the target's origin, not its
     * centre. The side flag is inverted: 0 passes 1, and anything else passes 0.
     */
    private void drawFacing(int delay, int side) {
        if (side == 0)
            addOp(this.mainLayers, this.canvasRef, delay, this.target.getX()
                    + 8, this.target.getY() + 20, 1, 3);
        else
            addOp(this.mainLayers, this.canvasRef, delay, this.target.getX()
                    + 8, this.target.getY() + 20, 0, 3);
    }

    /**
     * layerType 0, 1, 4 or 5 passes the offset and the fighter with the kind. Type 2 passes only
     * the centre and side. Any other type, such as 3, queues nothing.
     */
    private void drawSpriteLayer(Creature fighter, int delay,
                                 int offset, int side) {
        switch (this.layerType) {
            case 0:
                addOp(this.mainLayers, this.canvasRef, delay, offset,
                        fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY()
                                + (fighter.getHeight3() >> 1), side, 0, fighter);
                break;
            case 1:
                addOp(this.mainLayers, this.canvasRef, delay, offset,
                        fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY()
                                + (fighter.getHeight3() >> 1), side, 1, fighter);
                break;
            case 2:
                addOp(this.mainLayers, this.canvasRef, delay, fighter.getX()
                                + (fighter.getWidth3() >> 1),
                        fighter.getY() + (fighter.getHeight3() >> 1), side,
                        2);
                break;
            case 4:
                addOp(this.mainLayers, this.canvasRef, delay, offset,
                        fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY()
                                + (fighter.getHeight3() >> 1), side, 4, fighter);
                break;
            case 5:
                addOp(this.mainLayers, this.canvasRef, delay, offset,
                        fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY()
                                + (fighter.getHeight3() >> 1), side, 5, fighter);
        }
    }

    /**
     * Does nothing when inactive. State 0 attaches Birds at half the width plus 1 across and 3 up,
     * and preloads the idle and dead animations. State 1 builds a RiseEffect. Other states leave
     * both null.
     */
    private void createAttachment(Creature fighter, FrameCache frameCache) {
        if (this.active)
            if (fighter.getState() == 0) {
                this.attachSprite = new Birds(frameCache, fighter,
                        (fighter.getWidth3() >> 1) + 1, -3);
                this.attachFrame = fighter.getIdleAnim();
                fighter.loadSprite(this.attachFrame);
                fighter.loadSprite(fighter.getDeadAnim());
            } else if (fighter.getState() == 1) {
                this.attachEffect = new RiseEffect(frameCache, this.frontLayers,
                        this.backLayers, fighter, 100, 100, 100);
            }
    }

    /**
     * The shield sits 15 px left of the target and (height3 / 2 - 16) below its top, one depth
     * above the target. Its ops use step 2, and its extra uses 21.
     */
    private void drawLayersA() {
        int i = (this.target.getHeight3() >> 1) - 16;
        this.shieldEffect2.setDepth(this.target.getY() - 1);

        addOp(this.mainLayers, this.backLayers, this.shieldEffect2, 2,
                this.target.getX() - 15, this.target.getY() + i);
        addOp(this.mainLayers, this.shieldEffect2, this.target, 2, -15, i, 8);
        addExtra(this.mainLayers, this.backLayers, this.shieldEffect2, 21);
        if (this.active) {
            if (this.target.getState() == 0) {
                // State 0 runs the dead animation with Birds at step 20, then op 29 at the sprite
                // position, then the return to the idle frame.
                addOp(this.mainLayers, this.target, this.attachSprite, 20,
                        this.target.getDeadAnim(), 1);
                addOp(this.mainLayers, this.target, 29, this.target.getSpriteX(),
                        this.target.getSpriteY(), 3, false);
                addOp(this.mainLayers, this.target, this.attachSprite,
                        this.target.getSpriteX(), this.target.getSpriteY(), 29,
                        this.attachFrame, 0);
            } else if (this.target.getState() == 1) {
                addPart(this.mainLayers, this.target, 20,
                        this.target.getHeroTile());
                addPart(this.mainLayers, this.backLayers, this.attachEffect, 20);
                addTail(this.mainLayers, this.backLayers, this.attachEffect, 20);
            }
        } else if (this.flag == 39)
            addOp(this.mainLayers, this.target, 21, this.target.getSpriteX(),
                    this.target.getSpriteY());
        else {
            addOp(this.mainLayers, this.target, 21, this.target.getX(),
                    this.target.getY());
        }
        addOp(this.mainLayers, this.overlayLayers, this.bizhaEffect, 2);

        // Links bizha to the shield with a vertical value of 3; drawLayersB uses 5 in the same
        // slot.
        addOp(this.mainLayers, this.bizhaEffect, this.shieldEffect2, 2, 1, 3,
                8);
        addExtra(this.mainLayers, this.overlayLayers, this.bizhaEffect, 10);

        SmokeEmitter bounce = this.bounceEffect;
        int px = this.target.getX();
        int py = this.target.getY();

        // The smoke bursts at the target's bottom-left corner with angle 230; drawLayersB uses the
        // bottom-right corner and 310.
        addOp(bounce, px, this.target.getHeight3() + py, 230, 2);
        addOp(this.mainLayers, this.overlayLayers, this.bounceEffect, 2);
        addExtra(this.mainLayers, this.overlayLayers, this.bounceEffect);
    }

    /**
     * Offsets depend on the raw tile id, and k pushes the shield's depth 30 further for ids 7–58.
     * Example: tile 24 gives i = -8 and j = -3. With width3 32, layer 20 and height3 40, that
     * yields m = 32 - 20 + 12 - 3 = 21 and n = 20 - 14 - 8 = -2.
     */
    private void drawLayersB() {
        int i = 0;
        int j = 0;

        int k = 0;

        // Ids 7–58 outside the listed sub-ranges (for example 12–14) keep i and j at 0 but still
        // get k = 30.
        if (this.target.getTileId() >= 7 && this.target.getTileId() <= 58) {
            k = 30;
            j = 0;
        }

        if (this.target.getTileId() >= 7 && this.target.getTileId() <= 11) {
            i = 5;
            j = 5;
        } else if (this.target.getTileId() >= 15 && this.target.getTileId() <= 18) {
            i = 5;
            j = 5;
        } else if (this.target.getTileId() >= 23 && this.target.getTileId() <= 26) {
            i = -8;
            j = -3;
        } else if (this.target.getTileId() >= 31 && this.target.getTileId() <= 34) {
            j = -8;
        } else if (this.target.getTileId() >= 35 && this.target.getTileId() <= 58) {
            i = 8;
            j = 0;
        } else if (this.target.getTileId() >= 39 && this.target.getTileId() <= 58) {
            i = 3;
            j = 5;
        }

        int m = this.target.getWidth3() - this.shieldEffect2.getLayer() + 12
                + j;
        int n = (this.target.getHeight3() >> 1) - 14 + i;

        // For a target at y 100 and tile 24 the depth is 30 + 99 = 129; tiles outside 7–58 get 99.
        this.shieldEffect2.setDepth(k + (this.target.getY() - 1));

        addOp(this.mainLayers, this.backLayers, this.shieldEffect2, 2,
                this.target.getX() + m, this.target.getY() + n);
        addOp(this.mainLayers, this.shieldEffect2, this.target, 2, m, n, 8);
        addExtra(this.mainLayers, this.backLayers, this.shieldEffect2, 21);
        if (this.active) {
            if (this.target.getState() == 0) {
                addOp(this.mainLayers, this.target, this.attachSprite, 20,
                        this.target.getDeadAnim(), 1);
                addOp(this.mainLayers, this.target, 29, this.target.getSpriteX(),
                        this.target.getSpriteY(), 3, false);
                addOp(this.mainLayers, this.target, this.attachSprite,
                        this.target.getSpriteX(), this.target.getSpriteY(), 29,
                        this.attachFrame, 0);
            } else if (this.target.getState() == 1) {
                addPart(this.mainLayers, this.target, 20,
                        this.target.getHeroTile());
                addPart(this.mainLayers, this.backLayers, this.attachEffect, 20);
                addTail(this.mainLayers, this.backLayers, this.attachEffect, 20);
            }
        } else if (this.flag == 39)
            addOp(this.mainLayers, this.target, 21, this.target.getSpriteX(),
                    this.target.getSpriteY());
        else {
            addOp(this.mainLayers, this.target, 21, this.target.getX(),
                    this.target.getY());
        }
        addOp(this.mainLayers, this.overlayLayers, this.bizhaEffect, 2);
        addOp(this.mainLayers, this.bizhaEffect, this.shieldEffect2, 2, 1, 5, 8);
        addExtra(this.mainLayers, this.overlayLayers, this.bizhaEffect, 10);
        SmokeEmitter bounce = this.bounceEffect;
        int px = this.target.getX();
        int py = this.target.getY();

        // The smoke starts at the target's bottom-right corner (x + width3, y + height3) with
        // angle 310.
        addOp(bounce, px + this.target.getWidth3(),
                this.target.getHeight3() + py, 310, 2);
        addOp(this.mainLayers, this.overlayLayers, this.bounceEffect, 2);
        addExtra(this.mainLayers, this.overlayLayers, this.bounceEffect);
    }

    @Override
    void build() {
        // Sides are drawn once up front and shared by the hit entries and the side entries at the
        // same index.
        int[] sides = new int[this.offsets.length];
        for (int i = 0; i < sides.length; i++) {
            sides[i] = MathUtil.randomRange(0, 1);
        }
        if (this.owner.getFacing() == 0) {
            switch (this.phase) {
                case 2:
                    for (int i = 0; i < this.offsets.length; i++) {
                        // Hits are spaced 8 steps apart from 6: three offsets give delays 6, 14
                        // and 22.
                        drawSpriteLayer(this.target, i * 8 + 6, this.offsets[i],
                                sides[i]);
                    }
                    for (int i = 0; i < sides.length; i++) {
                        drawFacing(i * 8 + 6, sides[i]);
                    }
                    // The extra value is queued at fixed delay 7, at the target's centre, with its
                    // own random side and depth 4.
                    if (this.extraShort > 0) {
                        Vector mainLayers = this.mainLayers;
                        DamageTextManager canvas = this.canvasRef;
                        short extra = this.extraShort;
                        int px = this.target.getX();
                        int cx = (this.target.getWidth3() >> 1) + px;
                        int py = this.target.getY();
                        int cy = (this.target.getHeight3() >> 1) + py;
                        int i = MathUtil.randomRange(0, 1);
                        int depth = 4;

                        addOp(mainLayers, canvas, 7, extra, cx, cy, i, depth,
                                this.target);
                    }
                    // The facing-0 and facing-1 branches are the same up to this point; only the
                    // choice of drawLayersA or drawLayersB differs.
                    drawLayersA();
            }
        } else if (this.owner.getFacing() == 1)
            switch (this.phase) {
                case 2:
                    for (int i = 0; i < this.offsets.length; i++) {
                        drawSpriteLayer(this.target, i * 8 + 6, this.offsets[i],
                                sides[i]);
                    }
                    for (int i = 0; i < sides.length; i++) {
                        drawFacing(i * 8 + 6, sides[i]);
                    }
                    if (this.extraShort > 0) {
                        Vector mainLayers = this.mainLayers;
                        DamageTextManager canvas = this.canvasRef;
                        short extra = this.extraShort;
                        int px = this.target.getX();
                        int cx = (this.target.getWidth3() >> 1) + px;
                        int py = this.target.getY();
                        int cy = (this.target.getHeight3() >> 1) + py;
                        int i = MathUtil.randomRange(0, 1);
                        int depth = 4;

                        addOp(mainLayers, canvas, 7, extra, cx, cy, i, depth,
                                this.target);
                    }

                    drawLayersB();
            }
    }
}
