/*
 * Runs the same per-tick hit reaction as ShotEffect, but with a wind burst instead of a fire burst
 * and with different timing. Kind 3 starts at step 0 with no lead-in, the arrow follows the
 * target's position every tick, the sprite executes at step 4, and the extra pose runs from step 9
 * to step 20. The RiseEffect for state 1 starts when the burst reports status 8 and advances after
 * a countdown in cartTimer. Kind 4 uses the same bin icon and number timing, and the completion
 * bits in doneFlags decide when the effect leaves ownerList.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import game.effects2.ArrowSprite;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.RiseEffect;
import game.effect2.WindEffect;

import java.util.Vector;

public class ShotEffectAlt
        implements Tickable {
    ArrowSprite mainSprite;
    private Effect bubble;
    private Vector extraList;
    private Vector spriteList;
    private Vector counterList;
    private Vector ownerList;
    private Creature source;
    private Creature target;
    private DamageTextManager world;
    private byte mode;
    private byte kind;
    private int amount;
    private byte style;
    private boolean hasExtra;
    private boolean hasArrow;
    private int delay;
    /**
     * Step counter that starts at 0 for every kind; nothing here sets it negative.
     */
    private int step;
    private Effect arrow;
    int offsetX = 0;
    int offsetY = 0;
    private Effect auxSprite;
    private Effect shadowSprite;
    private Effect binIcon;
    /**
     * Built only for hasExtra with state 1, restarted from the burst's status and cleared to null
     * when finished.
     */
    private RiseEffect cart;
    /**
     * The getSpriteWidth value loaded in initSprites and played again as an animation at step 20.
     */
    private int savedValue;
    private byte variant;
    // one bit per finished part; the effect removes itself once all bits are set
    private byte doneFlags;
    // counts down from 8 after the cart starts; the cart runs while it is 1
    private byte cartTimer;
    private int startX;
    private int startY;

    public ShotEffectAlt(Vector ownerList, Vector extraList, Vector spriteList, Vector counterList, Vector effectList, Creature source, Creature target, FrameCache frameCache, DamageTextManager damageTextManager, byte mode, byte kind, int amount, byte style, boolean hasExtra, boolean hasArrow, byte variant, int delay) {
        this.extraList = extraList;
        this.spriteList = spriteList;
        this.counterList = counterList;
        this.ownerList = ownerList;
        this.source = source;
        this.target = target;
        this.world = damageTextManager;
        this.mode = mode;
        this.kind = kind;
        this.hasExtra = hasExtra;
        this.amount = amount;
        this.style = style;
        this.hasArrow = hasArrow;
        // variant is stored here and also passed to initSprites; stepCounters takes its timing
        // from it.
        this.variant = variant;
        this.delay = delay;
        // Kind 3 prepares the burst on the source and, with hasArrow, an arrow chosen by the
        // source's facing; because step stays 0, the arrow and the sequence begin on the same
        // tick.
        switch (this.kind) {
            case 0:
                this.initSprites(this.target, frameCache, variant);
                break;
            case 3:
                if (this.hasArrow) {
                    if (source.getFacing() == 0) {
                        this.arrow = new MirrorSprite(frameCache, (byte) 1, target.getX() + (target.getWidth3() >> 1) - 24, target.getY() + (target.getHeight3() >> 1) - 30, (byte) 2);
                    } else if (source.getFacing() == 1) {
                        this.arrow = new MirrorSprite(frameCache, (byte) 0, target.getX() + (target.getWidth3() >> 1) + 5, target.getY() + (target.getHeight3() >> 1) - 13, (byte) 2);
                    }
                }
                this.initSprites(this.source, frameCache, variant);
                break;
            case 4:
                this.initSprites(this.target, frameCache, variant);
                this.initCounters(frameCache, target);
        }
    }

    /**
     * Has the same outline as ShotEffect: the sprite is created at step 0 and executed at step 4,
     * and the burst is added at step 0 and retired with bit 1. The hurt pose at step 4 shifts the
     * sprite 4 right of startX, then 3 up for facing 0 or 2 down for facing 1; a start of (50, 80)
     * gives (54, 77) or (54, 82). Unlike ShotEffect, the extra and recovery steps below run
     * whatever the facing, and without hasExtra the hero tile returns at step 9 and sets bit 2.
     */
    private void stepSequence(Creature entity) {
        if (this.step == 0) {
            this.createSprite(entity, MathUtil.randomRange(0, 1));
        }
        if (this.step == 4) {
            this.mainSprite.execute();
        }
        if (this.step == 0) {
            this.spriteList.addElement(this.bubble);
        }
        if (this.bubble != null) {
            if (this.bubble.isFinished()) {
                this.spriteList.removeElement(this.bubble);
                this.bubble = null;
                this.doneFlags = (byte) (this.doneFlags | 1);
            } else {
                this.bubble.advance();
            }
        }
        if (entity.getFacing() == 0) {
            if (this.step == 4) {
                entity.playAnimation(entity.getHurtAnim());
                entity.setSpriteX(this.startX + 4);
                entity.setSpriteY(this.startY - 3);
            }
        } else if (entity.getFacing() == 1 && this.step == 4) {
            entity.playAnimation(entity.getHurtAnim());
            entity.setSpriteX(this.startX + 4);
            entity.setSpriteY(this.startY + 2);
        }
        if (this.hasExtra) {
            // State 0 plays the dead animation with auxSprite in mode 1 from step 9 to step 20,
            // then restores the savedValue animation and sets bit 2.
            if (entity.getState() == 0) {
                if (this.step == 9) {
                    entity.playAnimation(entity.getDeadAnim());
                    entity.setAnimationWithMode(this.auxSprite, (byte) 1);
                }
                if (this.step == 20) {
                    entity.playAnimation(this.savedValue);
                    entity.setAnimation(this.auxSprite);
                    entity.setAnimMode((byte) 0);
                    this.doneFlags = (byte) (this.doneFlags | 2);
                }
            } else if (entity.getState() == 1 && this.cart != null) {
                // The cart restarts on every tick in which the burst, already advanced this tick,
                // reports status 8. Trace from the last such tick t: the timer is set to 8 and
                // drops to 7 in the same tick, reaches 1 at the end of tick t+6, and the cart
                // advances from tick t+7 onward. When the cart finishes it is removed, bit 2 is
                // set and the timer is zeroed.
                if (this.bubble != null && this.bubble.getStatus() == 8) {
                    this.cart.reset();
                    this.spriteList.addElement(this.cart);
                    this.cartTimer = 8;
                }
                if (this.cartTimer == 1) {
                    this.cart.advance();
                    if (this.cart.isFinished()) {
                        this.spriteList.removeElement(this.cart);
                        this.cart = null;
                        this.doneFlags = (byte) (this.doneFlags | 2);
                        this.cartTimer = 0;
                    }
                }
                if (this.cartTimer > 1) {
                    --this.cartTimer;
                }
            }
        } else if (this.step == 9) {
            entity.playAnimation(entity.getHeroTile());
            entity.setSpriteX(entity.getSpriteX());
            entity.setSpriteY(entity.getSpriteY());
            this.doneFlags = (byte) (this.doneFlags | 2);
        }
        ++this.step;
        if (this.doneFlags == 3) {
            this.ownerList.removeElement(this);
        }
    }

    /**
     * Creates the same ArrowSprite variants as in ShotEffect, centred on the creature; modes
     * outside 0, 1, 2, 4 and 5 leave mainSprite unchanged.
     */
    private void createSprite(Creature entity, int n) {
        switch (this.mode) {
            case 0:
                this.mainSprite = new ArrowSprite(this.world, this.amount, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1), n, 0, entity);
                break;
            case 1:
                this.mainSprite = new ArrowSprite(this.world, this.amount, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1), n, 1, entity);
                break;
            case 2:
                this.mainSprite = new ArrowSprite(this.world, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1), n, 2);
                break;
            case 4:
                this.mainSprite = new ArrowSprite(this.world, this.amount, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1), n, 4, entity);
                break;
            case 5:
                this.mainSprite = new ArrowSprite(this.world, this.amount, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1), n, 5, entity);
        }
    }

    /**
     * Has the same setup as ShotEffect, but with a WindEffect burst: centred on the creature's
     * middle for facing 0 and 4 right for facing 1, 5 below the bottom edge, with depth 10 below
     * it. Facing must be 0 or 1, because bubble is dereferenced right after.
     */
    private void initSprites(Creature entity, FrameCache frameCache, byte variant) {
        this.startX = entity.getX();
        this.startY = entity.getY();
        if (this.hasExtra) {
            if (entity.getState() == 0) {
                this.auxSprite = new Birds(frameCache, entity, (entity.getWidth3() >> 1) + 1, -3);
                this.savedValue = entity.getSpriteWidth();
                entity.loadSprite(this.savedValue);
                entity.loadSprite(entity.getDeadAnim());
            } else if (entity.getState() == 1) {
                this.cart = new RiseEffect(frameCache, this.extraList, this.spriteList, entity, 100, 100, 100);
            }
        }
        if (entity.getFacing() == 0) {
            this.bubble = new WindEffect(frameCache, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + entity.getHeight3() + 5, variant);
        } else if (entity.getFacing() == 1) {
            this.bubble = new WindEffect(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 5, variant);
        }
        this.bubble.setDepth(entity.getY() + entity.getHeight3() + 10);
        entity.loadSprite(entity.getHurtAnim());
    }

    /**
     * Yields one DamageNumber for the whole amount (n is 0 and n2 equals amount). Modes other than
     * 0, 1, 4 and 5 leave shadowSprite null, so stepCounters marks the number as done at once.
     */
    private void initCounters(FrameCache frameCache, Creature entity) {
        int n = this.amount % 1;
        for (int i = 0; i < 1; ++i) {
            int n2 = this.amount / 1;
            if (n > 0 && i == 0) {
                n2 += n;
            }
            switch (this.mode) {
                case 0:
                case 1:
                    this.shadowSprite = new DamageNumber(frameCache, n2, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte) 0, 1);
                    break;
                case 4:
                case 5:
                    this.shadowSprite = new DamageNumber(frameCache, n2, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte) 1, 2);
            }
        }
        this.binIcon = new AnimatedSprite2(frameCache, "bin", 6, 2);
        this.binIcon.setAlpha(3);
        this.binIcon.setX(entity.getX() + (entity.getWidth3() >> 1));
        this.binIcon.setY(entity.getY() + (entity.getHeight3() >> 1));
    }

    /**
     * Starts the arrow at step 0, the first tick after the delay, because advance calls it before
     * stepSequence raises step. Offsets follow the target's facing as in ShotEffect. They are
     * re-applied every tick, so the arrow tracks the target through its knock-back. It advances in
     * mode 1 until it finishes, and that sets no doneFlags bit.
     */
    private void stepArrow(Creature entity) {
        if (this.step == 0) {
            if (entity.getFacing() == 0) {
                this.offsetX = (entity.getWidth3() >> 1) + 5;
                this.offsetY = (entity.getHeight3() >> 1) - 13;
                this.arrow.setDepth(entity.getY() + entity.getHeight3() + 5);
            } else if (entity.getFacing() == 1) {
                this.offsetX = (entity.getWidth3() >> 1) - 24;
                this.offsetY = (entity.getHeight3() >> 1) - 30;
                this.arrow.setDepth(entity.getY() + entity.getHeight3() - 5);
            }
            this.spriteList.addElement(this.arrow);
        }
        System.out.println("fffffddd3333fffbbbbbbbbbbbbbbbbbbbbbb");
        if (this.arrow != null) {
            System.out.println("ffffffffffffbbbbbbbbbbbbbbbbbbbbbb");
            this.arrow.setX(entity.getX() + this.offsetX);
            this.arrow.setY(entity.getY() + this.offsetY);
            this.arrow.advance();
            this.arrow.setMode((byte) 1);
            if (this.arrow.isFinished()) {
                this.spriteList.removeElement(this.arrow);
                this.arrow = null;
            }
        }
    }

    /**
     * Worked timing for variant 1: the burst enters at step 0, and the bin icon appears at step 4
     * and starts advancing at step 9. The number advances at steps 7 and 8, is reset and shown at
     * step 9, and advances until it finishes. Bits 1, 2 and 4 then bring doneFlags to 7, and the
     * effect leaves ownerList.
     */
    private void stepCounters(Creature entity) {
        if (this.step == 0) {
            this.counterList.addElement(this.bubble);
        }
        if (this.bubble != null) {
            if (this.bubble.isFinished()) {
                this.counterList.removeElement(this.bubble);
                this.bubble = null;
                this.doneFlags = (byte) (this.doneFlags | 1);
            } else {
                this.bubble.advance();
            }
        }
        int n = 4;
        if (this.variant == 0) {
            n = 5;
        }
        int n2;
        if (this.variant == 2) {
            n = 15;
            n2 = 23;
        } else {
            n2 = 9;
        }
        if (this.step == n) {
            this.binIcon.reset();
            this.binIcon.setX(this.target.getX() + (this.target.getWidth3() >> 1));
            this.binIcon.setY(this.target.getY() + (this.target.getHeight3() >> 1));
            this.counterList.addElement(this.binIcon);
        }
        if (this.step >= n2 && this.binIcon != null) {
            if (this.binIcon.isFinished()) {
                this.counterList.removeElement(this.binIcon);
                this.binIcon = null;
                this.doneFlags = (byte) (this.doneFlags | 2);
            } else {
                this.binIcon.advance();
            }
        }
        if (this.amount != 0 && this.shadowSprite != null) {
            if (this.step == n2) {
                this.shadowSprite.reset();
                this.shadowSprite.setX(this.target.getX() + (this.target.getWidth3() >> 1));
                this.shadowSprite.setY(this.target.getY() + (this.target.getHeight3() >> 1) - 7);
                this.counterList.addElement(this.shadowSprite);
            }
            if (this.step >= n2 - 2 && this.shadowSprite != null) {
                if (this.shadowSprite.isFinished()) {
                    this.counterList.removeElement(this.shadowSprite);
                    this.shadowSprite = null;
                    this.doneFlags = (byte) (this.doneFlags | 4);
                } else {
                    this.shadowSprite.advance();
                }
            }
        } else {
            // With amount 0 or no number, this bit is set on every tick, so only the burst and the
            // bin icon need to finish.
            this.doneFlags = (byte) (this.doneFlags | 4);
        }
        ++this.step;
        if (this.doneFlags == 7) {
            this.ownerList.removeElement(this);
        }
    }

    /**
     * Counts delay down by one per call before running the routine for kind; kind 3 runs stepArrow
     * before stepSequence, so both see the same step value.
     */
    @Override
    public void advance() {
        if (this.delay > 0) {
            --this.delay;
        } else {
            switch (this.kind) {
                case 0:
                    this.stepSequence(this.target);
                    break;
                case 3:
                    if (this.hasArrow) {
                        this.stepArrow(this.target);
                    }
                    this.stepSequence(this.source);
                    break;
                case 4:
                    this.stepCounters(this.target);
            }
        }
    }
}
