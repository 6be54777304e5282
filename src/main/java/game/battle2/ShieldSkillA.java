/*
 * Builds a shield-skill animation cast by owner onto target; only mode 2 produces anything. The
 * constructor creates the smoke and "zhuanguang" effects and preloads owner sprites by facing. In
 * mode 2 it also prepares the target's attachment and the facing-specific shield sprite. build()
 * queues five timed per-hit entries on canvasRef with random sides and five matching side entries.
 * It then calls drawLayersA for facing 0 or drawLayersB for facing 1, which place the shield on
 * the target, queue the target's reaction, and add a smoke burst under the target and the glow
 * near the owner. All ops go into mainLayers, with the front, back and overlay vectors as
 * secondary lists.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.Effect;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;

/**
 * 护盾技能A的动画效果类
 * 护盾技能A
 */
public class ShieldSkillA extends AbstractPainter {

    /**
     * Created only when active and the target's state is 0; the state-0 paths of drawLayersA and
     * drawLayersB read it.
     */
    private Effect shieldAttach;
    /**
     * Holds the target's idle animation id, captured in createAttachment and replayed after the
     * dead animation.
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
     * Per-hit kind codes for drawSpriteLayer. build() reads indices 0–4, so mode 2 needs at least
     * five entries.
     */
    private byte[] offsets;
    /**
     * Only mode 2 builds an animation; any other value loads the sprites but queues nothing.
     */
    private byte mode;
    /**
     * Per-hit angles, read at indices 0–4 alongside offsets.
     */
    private int[] angles;
    /**
     * May be null or shorter than five; getShortAt supplies 0 for the missing entries.
     */
    private short[] shorts;
    /**
     * Chooses between the attachment sequence and a single plain reaction op on the target.
     */
    private boolean active;
    private Effect zhuangguangEffect;
    private SmokeEmitter bounceEffect;
    /**
     * Assigned only in mode 2 for facing 0 or 1; both drawLayers methods dereference it.
     */
    private Effect shieldEffect;

    public ShieldSkillA(Vector items, Vector frontLayers, Vector backLayers, Vector overlayLayers, Vector mainLayers,
                        Creature owner, Creature target, FrameCache frameCache, DamageTextManager canvasRef, byte[] offsets, byte mode,
                        int[] angles, boolean active, short[] shorts) {
        super(items);
        this.frontLayers = frontLayers;
        this.backLayers = backLayers;
        this.overlayLayers = overlayLayers;
        this.mainLayers = mainLayers;
        this.owner = owner;
        this.target = target;
        this.canvasRef = canvasRef;
        this.offsets = offsets;
        this.mode = mode;
        this.angles = angles;
        this.shorts = shorts;
        this.active = active;
        this.zhuangguangEffect = new AnimatedSprite2(frameCache, "zhuanguang");
        this.bounceEffect = new SmokeEmitter(frameCache);
        if (owner.getFacing() == 0) {
            owner.loadSprite(23);
            owner.loadSprite(18);
            switch (mode) {
                case 2:
                    createAttachment(target, frameCache);
                    this.shieldEffect = new AnimatedSprite2(frameCache, "shield1");
                    break;
            }
        } else if (owner.getFacing() == 1) {
            owner.loadSprite(24);
            owner.loadSprite(13);
            switch (mode) {
                case 2:
                    createAttachment(target, frameCache);
                    this.shieldEffect = new AnimatedSprite2(frameCache, "shield0");
                    break;
            }
        }
    }

    /**
     * Example: with shorts of length 3, indices 0–2 return their stored values and indices 3 and 4
     * return 0.
     */
    private short getShortAt(int index) {
        return ((this.shorts != null) && (index < this.shorts.length)) ? this.shorts[index] : 0;
    }

    /**
     * Queues a type-3 entry at the target's centre. The side flag is inverted on the way out: side
     * 0 passes 1, and any other side passes 0. For a target at x 100 with width3 31, the centre x
     * is 100 + 15 = 115.
     */
    private void drawFacing(int delay, int side) {
        if (side == 0) {
            addOp(this.mainLayers, this.canvasRef, delay, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), 1, 3);
        } else {
            addOp(this.mainLayers, this.canvasRef, delay, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), 0, 3);
        }
    }

    /**
     * Kinds 0, 1, 4 and 5 pass the angle, the fighter, the extra value and a fresh random 0 or 1
     * along with the kind. Kind 2 passes only the centre and side. Any other kind, such as 3,
     * queues nothing.
     */
    private void drawSpriteLayer(Creature fighter, byte kind,
                                 int delay, int angle, int side, short extra) {
        switch (kind) {
            case 0:
                addOp(this.mainLayers, this.canvasRef, delay,
                        angle, fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY() + (fighter.getHeight3() >> 1), side, 0, fighter, extra, MathUtil.randomRange(0, 1));
                return;
            case 1:
                addOp(this.mainLayers, this.canvasRef, delay,
                        angle, fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY() + (fighter.getHeight3() >> 1), side, 1, fighter, extra, MathUtil.randomRange(0, 1));
                return;
            case 2:
                addOp(this.mainLayers, this.canvasRef, delay, fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY() + (fighter.getHeight3() >> 1), side, 2);
                return;
            case 4:
                addOp(this.mainLayers, this.canvasRef, delay,
                        angle, fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY() + (fighter.getHeight3() >> 1), side, 4, fighter, extra, MathUtil.randomRange(0, 1));
                return;
            case 5:
                addOp(this.mainLayers, this.canvasRef, delay,
                        angle, fighter.getX() + (fighter.getWidth3() >> 1), fighter.getY() + (fighter.getHeight3() >> 1), side, 5, fighter, extra, MathUtil.randomRange(0, 1));
                return;
        }
    }

    /**
     * Does nothing when inactive. State 0 attaches Birds at half the width plus 1 across and 3 up,
     * and preloads the idle and dead animations. State 1 builds a RiseEffect. Any other state
     * leaves both attachments null.
     */
    private void createAttachment(Creature fighter, FrameCache frameCache) {
        if (this.active) {
            if (fighter.getState() == 0) {
                this.shieldAttach = new Birds(frameCache, fighter, (fighter.getWidth3() >> 1) + 1, -3);
                this.attachFrame = fighter.getIdleAnim();
                fighter.loadSprite(this.attachFrame);
                fighter.loadSprite(fighter.getDeadAnim());
            } else if (fighter.getState() == 1) {
                this.attachEffect = new RiseEffect(frameCache, this.frontLayers, this.backLayers, fighter, 100, 100, 100);
            }
        }
    }

    /**
     * The shield sits 15 px left of the target and i below its top, with its depth one above the
     * target's y. For a height3 of 48, i is 24 - 16 = 8.
     */
    private void drawLayersA() {
        int i = (this.target.getHeight3() >> 1) - 16;
        this.shieldEffect.setDepth(this.target.getY() - 1);
        addOp(this.mainLayers, this.backLayers, this.shieldEffect, 4, this.target.getX() - 15, this.target.getY() + i);
        addOp(this.mainLayers, this.shieldEffect, this.target, 4, -15, i, 8);
        addExtra(this.mainLayers, this.backLayers, this.shieldEffect, 30);
        if (this.active) {
            if (this.target.getState() == 0) {
                // The dead animation and Birds are queued at step 30. The return to the idle frame
                // is grouped in its own vector, which is then handed to addOp with mainLayers.
                addOp(this.mainLayers, this.target, 30, this.target.getDeadAnim());
                addOp(this.mainLayers, this.target, this.shieldAttach, 30, 1);

                Vector vector = new Vector();

                addOp(vector, this.target, 36, this.target.getSpriteX(), this.target.getSpriteY(), 3, true);
                addOp(vector, this.target, this.shieldAttach, this.target.getSpriteX(), this.target.getSpriteY(), this.attachFrame, 0);
                addOp(this.mainLayers, vector);
            } else if (this.target.getState() == 1) {
                // State 1 swaps in the hero tile and runs the rise effect's part and tail, all at
                // step 30.
                addPart(this.mainLayers, this.target, 30, this.target.getHeroTile());
                addPart(this.mainLayers, this.backLayers, this.attachEffect, 30);
                addTail(this.mainLayers, this.backLayers, this.attachEffect, 30);
            }
        } else {
            // When inactive, the target gets a single op 35 at its own position.
            addOp(this.mainLayers, this.target, 35, this.target.getX(), this.target.getY());
        }

        SmokeEmitter bounce = this.bounceEffect;
        int px = this.target.getX();
        int py = this.target.getY();

        // The smoke bursts at the target's bottom-left corner (x, y + height3) with angle 230.
        addOp(bounce, px, this.target.getHeight3() + py, 230, 2);
        addOp(this.mainLayers, this.overlayLayers, this.bounceEffect, 2);
        addExtra(this.mainLayers, this.overlayLayers, this.bounceEffect);
        // The glow is placed relative to the owner, 3 px left and 15 px down, not relative to the
        // target.
        addOp(this.mainLayers, this.overlayLayers, this.zhuangguangEffect, 6, this.owner.getX() - 3, this.owner.getY() + 15);
        addExtra(this.mainLayers, this.overlayLayers, this.zhuangguangEffect, 8);
    }

    /**
     * The shield offset depends on the raw tile id: 15–18 adds 5, 23–26 adds -8, and 35–58 adds 12
     * to the vertical offset. Example: width3 32, layer 20, height3 40 and tile 16 give m = 32 -
     * 20 + 12 = 24 and n = 20 - 14 + 5 = 11.
     */
    private void drawLayersB() {
        int i = this.target.getX() - 15;
        int j = this.target.getY() - 8;

        int k = 0;

        if ((this.target.getTileId() >= 15) && (this.target.getTileId() <= 18)) {
            k = 5;
        } else if ((this.target.getTileId() >= 23) && (this.target.getTileId() <= 26)) {
            k = -8;
        } else if ((this.target.getTileId() >= 35) && (this.target.getTileId() <= 58)) {
            k = 12;
        }

        int m = this.target.getWidth3() - this.shieldEffect.getLayer() + 12;
        int n = (this.target.getHeight3() >> 1) - 14 + k;

        i += m;
        j += n;

        // Depth here is one past the target's bottom edge, whereas drawLayersA uses one above its
        // top.
        this.shieldEffect.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        addOp(this.mainLayers, this.backLayers, this.shieldEffect, 4, this.target.getX() + m, this.target.getY() + n);
        addOp(this.mainLayers, this.shieldEffect, this.target, 4, m, n, 8);
        addExtra(this.mainLayers, this.backLayers, this.shieldEffect, 30);
        if (this.active) {
            if (this.target.getState() == 0) {
                addOp(this.mainLayers, this.target, 30, this.target.getDeadAnim());
                addOp(this.mainLayers, this.target, this.shieldAttach, 30, 1);

                Vector vector = new Vector();

                addOp(vector, this.target, 36, this.target.getSpriteX(), this.target.getSpriteY(), 3, true);
                addOp(vector, this.target, this.shieldAttach, this.target.getSpriteX(), this.target.getSpriteY(), this.attachFrame, 0);
                addOp(this.mainLayers, vector);
            } else if (this.target.getState() == 1) {
                addPart(this.mainLayers, this.target, 30, this.target.getHeroTile());
                addPart(this.mainLayers, this.backLayers, this.attachEffect, 30);
                addTail(this.mainLayers, this.backLayers, this.attachEffect, 30);
            }
        } else {
            addOp(this.mainLayers, this.target, 35, this.target.getX(), this.target.getY());
        }

        SmokeEmitter bounce = this.bounceEffect;
        int px = this.target.getX();
        int py = this.target.getY();

        addOp(bounce, px, this.target.getHeight3() + py, 230, 2);
        addOp(this.mainLayers, this.overlayLayers, this.bounceEffect, 2);
        addExtra(this.mainLayers, this.overlayLayers, this.bounceEffect);
        addOp(this.mainLayers, this.overlayLayers, this.zhuangguangEffect, 6, this.owner.getX() - 3, this.owner.getY() + 15);
        addExtra(this.mainLayers, this.overlayLayers, this.zhuangguangEffect, 8);
    }

    @Override
    void build() {
        // Mode 2 always draws exactly five hits, so offsets and angles must have at least five
        // elements.
        int[] sides = new int[5];
        if (this.owner.getFacing() == 0) {
            switch (this.mode) {
                case 2:
                    for (int i = 0; i < sides.length; i++) {
                        sides[i] = MathUtil.randomRange(0, 1);
                        // Hits are spaced 4 steps apart: delays 4, 8, 12, 16 and 20. Each side is
                        // kept so drawFacing reuses it.
                        drawSpriteLayer(this.target, this.offsets[i], i * 4 + 4, this.angles[i], sides[i], getShortAt(i));
                    }

                    for (int i = 0; i < sides.length; i++) {
                        // For facing 0 the side entries share the hit delays (4 to 20).
                        drawFacing(i * 4 + 4, sides[i]);
                    }

                    drawLayersA();
                    break;
            }

        } else if (this.owner.getFacing() == 1) {
            switch (this.mode) {
                case 2:
                    for (int i = 0; i < sides.length; i++) {
                        sides[i] = MathUtil.randomRange(0, 1);
                        drawSpriteLayer(this.target, this.offsets[i], i * 4 + 4, this.angles[i], sides[i], getShortAt(i));
                    }

                    for (int i = 0; i < sides.length; i++) {
                        // For facing 1 the spacing is 5, giving delays 4, 9, 14, 19 and 24, so
                        // later side entries trail their hits.
                        drawFacing(i * 5 + 4, sides[i]);
                    }

                    drawLayersB();
                    break;
            }

        }
    }
}
