/*
 * Runs one hit reaction as a per-tick Tickable: the constructor picks the creature and prepares
 * effects by kind, and advance, after an optional delay, drives one of three step routines. Kinds
 * 0 and 3 play a fire burst, a sprite created with the damage amount and a hurt pose with a small
 * knock-back, then a recovery pose, a state-dependent extra sequence or a RiseEffect. Kind 3 acts
 * on the source, may add an arrow near the target and waits 10 ticks first. Kind 4 shows the
 * burst, a bin icon and a damage number on the target. Each finished part sets a bit in doneFlags,
 * and the effect leaves ownerList once every bit its routine uses is set.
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
import game.effect2.FireBurst;
import game.effect2.MirrorSprite;
import game.effect2.RiseEffect;

import java.util.Vector;

public class ShotEffect implements Tickable {
    /**
     * Created at step 0 by createSprite and executed once at step 2; it has package visibility.
     */
    ArrowSprite mainSprite;
    private Effect bubble;
    private Vector extraList;
    private Vector spriteList;
    private Vector counterList;
    private Vector ownerList;
    private Creature source;
    private Creature target;
    private DamageTextManager world;
    /**
     * Selects the createSprite variant (0, 1, 2, 4, 5) and the damage number style in
     * initCounters.
     */
    private byte mode;
    /**
     * Selects the routine: kinds 0 and 4 act on target, kind 3 on source, and any other kind does
     * nothing per tick.
     */
    private byte kind;
    private int amount;
    private byte style;
    private boolean hasExtra;
    private boolean hasArrow;
    /**
     * Ticks to wait before any step routine runs; step does not move while delay is positive.
     */
    private int delay;
    // frame counter; a negative value holds the sequence back
    private int step;
    private Effect arrow;
    /**
     * Arrow offsets from the target's position, set once when the arrow starts.
     */
    int offsetX = 0;
    int offsetY = 0;
    private Effect auxSprite;
    private Effect shadowSprite;
    private Effect binIcon;
    /**
     * Built only when hasExtra is set and the creature's state is 1; it is cleared to null once it
     * finishes.
     */
    private RiseEffect cart;
    /**
     * Holds the value from getSpriteWidth at setup, which is loaded as a sprite and later played
     * as an animation id at step 24 to restore the creature.
     */
    private int savedValue;
    private byte variant;
    // one bit per finished part; the effect removes itself once all bits are set
    private byte doneFlags;
    /**
     * Creature position captured in initSprites; the hurt pose offsets at step 4 are relative to
     * it, not to the current position.
     */
    private int startX;
    private int startY;

    public ShotEffect(Vector ownerList, Vector extraList, Vector spriteList, Vector counterList, Vector effectList, Creature source, Creature target, FrameCache frameCache, DamageTextManager damageTextManager, byte mode, byte kind, int amount, byte style, boolean hasExtra, boolean hasArrow, byte variant, int delay) {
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
        this.hasArrow = hasArrow;
        this.amount = amount;
        this.style = style;
        this.variant = variant;
        this.delay = delay;
        // Kind 0 prepares the burst on the target, kind 4 does the same and adds the bin icon and
        // number, and kind 3 prepares them on the source; any other kind prepares nothing.
        switch (this.kind) {
            case 0:
                this.initSprites(this.target, frameCache, variant);
                break;
            // The arrow's sprite flag is chosen by the source's facing, although stepArrow later
            // repositions it by the target's facing. Setting step to -10 makes stepSequence count
            // up for 10 ticks before step 0, and it lets stepArrow recognise its first tick by
            // step == -10.
            case 3:
                if (this.hasArrow) {
                    if (source.getFacing() == 0) {
                        this.arrow = new MirrorSprite(frameCache, (byte)1, target.getX() + (target.getWidth3() >> 1) - 24, target.getY() + (target.getHeight3() >> 1) - 30, (byte)2);
                    } else if (source.getFacing() == 1) {
                        this.arrow = new MirrorSprite(frameCache, (byte)0, target.getX() + (target.getWidth3() >> 1) + 5, target.getY() + (target.getHeight3() >> 1) - 13, (byte)2);
                    }
                }
                this.initSprites(this.source, frameCache, variant);
                this.step = -10;
                break;
            case 4:
                this.initSprites(this.target, frameCache, variant);
                this.initCounters(frameCache, target);
        }
    }

    /**
     * Advances the hit sequence one tick. Example with delay 0 and kind 0: the first tick is step
     * 0 (sprite created, burst added), step 2 executes the sprite and step 4 starts the hurt pose.
     * Without hasExtra, step 16 restores the hero tile and sets bit 2, and bit 1 arrives whenever
     * the burst finishes. Step grows after every non-negative tick, and this effect is removed
     * from ownerList once doneFlags equals 3.
     */
    private void stepSequence(Creature entity) {
        if (this.step < 0) {
            ++this.step;
        } else {
            if (this.step == 0) {
                // mainSprite must be created here because step 2 calls execute on it; its
                // last-but-one argument comes from MathUtil.randomRange(0, 1).
                this.createSprite(entity, MathUtil.randomRange(0, 1));
            }
            if (this.step == 2) {
                this.mainSprite.execute();
            }
            if (this.step == 0) {
                // The burst joins spriteList at step 0 and is advanced from the same tick; when it
                // finishes it is removed, the field is cleared and bit 1 is set.
                this.spriteList.addElement(this.bubble);
            }
            if (this.bubble != null) {
                if (this.bubble.isFinished()) {
                    this.spriteList.removeElement(this.bubble);
                    this.bubble = null;
                    this.doneFlags = (byte)(this.doneFlags | 1);
                } else {
                    this.bubble.advance();
                }
            }
            // Facing 0 shifts the sprite 10 left and 5 up from startX and startY; facing 1, below,
            // shifts it 8 right and 4 down. A start of (50, 80) gives (40, 75) or (58, 84).
            if (entity.getFacing() == 0) {
                if (this.step == 4) {
                    entity.playAnimation(entity.getHurtAnim());
                    entity.setSpriteX(this.startX - 10);
                    entity.setSpriteY(this.startY - 5);
                }
                if (this.hasExtra) {
                    new Vector();
                    // State 0 plays the dead animation with auxSprite in mode 1 from step 13 to
                    // step 24, when the animation stored in savedValue comes back and bit 2 is
                    // set.
                    if (entity.getState() == 0) {
                        if (this.step == 13) {
                            entity.playAnimation(entity.getDeadAnim());
                            entity.setAnimationWithMode(this.auxSprite, (byte)1);
                        }
                        if (this.step == 24) {
                            entity.playAnimation(this.savedValue);
                            entity.setAnimation(this.auxSprite);
                            entity.setAnimMode((byte) 0);
                            this.doneFlags = (byte)(this.doneFlags | 2);
                        }
                    } else if (entity.getState() == 1 && this.cart != null) {
                        if (this.step == 13) {
                            this.cart.reset();
                            this.spriteList.addElement(this.cart);
                        }
                        if (this.step >= 13) {
                            this.cart.advance();
                            if (this.cart.isFinished()) {
                                this.spriteList.removeElement(this.cart);
                                this.cart = null;
                                this.doneFlags = (byte)(this.doneFlags | 2);
                            }
                        }
                    }
                } else if (this.step == 16) {
                    entity.playAnimation(entity.getHeroTile());
                    entity.setSpriteX(entity.getSpriteX());
                    entity.setSpriteY(entity.getSpriteY());
                    this.doneFlags = (byte)(this.doneFlags | 2);
                }
            } else if (entity.getFacing() == 1) {
                if (this.step == 4) {
                    entity.playAnimation(entity.getHurtAnim());
                    entity.setSpriteX(this.startX + 8);
                    entity.setSpriteY(this.startY + 4);
                }
                if (this.hasExtra) {
                    if (entity.getState() == 0) {
                        if (this.step == 13) {
                            entity.playAnimation(entity.getDeadAnim());
                            entity.setAnimationWithMode(this.auxSprite, (byte)1);
                        }
                        if (this.step == 24) {
                            entity.playAnimation(this.savedValue);
                            entity.setAnimation(this.auxSprite);
                            entity.setAnimMode((byte) 0);
                            this.doneFlags = (byte)(this.doneFlags | 2);
                        }
                    } else if (entity.getState() == 1 && this.cart != null) {
                        if (this.step == 13) {
                            this.cart.reset();
                            this.spriteList.addElement(this.cart);
                        }
                        if (this.step >= 13) {
                            this.cart.advance();
                            if (this.cart.isFinished()) {
                                this.spriteList.removeElement(this.cart);
                                this.cart = null;
                                this.doneFlags = (byte)(this.doneFlags | 2);
                            }
                        }
                    }
                } else if (this.step == 16) {
                    entity.playAnimation(entity.getHeroTile());
                    entity.setSpriteX(entity.getSpriteX());
                    entity.setSpriteY(entity.getSpriteY());
                    this.doneFlags = (byte)(this.doneFlags | 2);
                }
            }
            ++this.step;
            // Only bits 1 and 2 are used here, so removal waits for the burst and for the pose or
            // extra step; the arrow is not counted.
            if (this.doneFlags == 3) {
                this.ownerList.removeElement(this);
            }
        }
    }

    /**
     * Builds the sprite centred on the creature. Modes 0, 1, 4 and 5 pass the amount and the
     * creature along with the mode number, while mode 2 uses a shorter constructor without them;
     * other modes leave mainSprite as it was.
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
     * Records the start position and prepares the burst and extra effects for the given creature,
     * so kind 3 builds them around the source. With hasExtra, state 0 preloads the savedValue
     * animation and the dead animation for steps 13 and 24, and state 1 builds the RiseEffect
     * instead.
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
        // The burst is centred 3 left of the creature's middle for facing 0 and 4 right for facing
        // 1, 5 below the bottom edge, with depth 6 below it. Facing must be 0 or 1, because bubble
        // is dereferenced below.
        if (entity.getFacing() == 0) {
            this.bubble = new FireBurst(frameCache, entity.getX() + (entity.getWidth3() >> 1) - 3, entity.getY() + entity.getHeight3() + 5, variant);
        } else if (entity.getFacing() == 1) {
            this.bubble = new FireBurst(frameCache, entity.getX() + (entity.getWidth3() >> 1) + 4, entity.getY() + entity.getHeight3() + 5, variant);
        }
        // Preloads the hurt animation that step 4 plays.
        entity.loadSprite(entity.getHurtAnim());
        this.bubble.setDepth(entity.getY() + entity.getHeight3() + 6);
    }

    /**
     * Remainder and division by 1 leave n at 0 and n2 equal to amount, and the loop runs once, so
     * a single number shows the whole amount; for example, amount 37 gives n2 37.
     */
    private void initCounters(FrameCache frameCache, Creature entity) {
        int n = this.amount % 1;
        for (int i = 0; i < 1; ++i) {
            int n2 = this.amount / 1;
            if (n > 0 && i == 0) {
                n2 += n;
            }
            // Modes 0 and 1 use number style 0 and modes 4 and 5 use style 1. Other modes leave
            // shadowSprite null, and stepCounters then shows no number.
            switch (this.mode) {
                case 0:
                case 1:
                    this.shadowSprite = new DamageNumber(frameCache, n2, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)0, 1);
                    break;
                case 4:
                case 5:
                    this.shadowSprite = new DamageNumber(frameCache, n2, entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte)1, 2);
                    break;
            }
        }
        // The bin icon gets alpha 3 and starts at the creature's centre; stepCounters sets its
        // position again from the target when it appears.
        this.binIcon = new AnimatedSprite2(frameCache, "bin", 6, 2);
        this.binIcon.setAlpha(3);
        this.binIcon.setX(entity.getX() + (entity.getWidth3() >> 1));
        this.binIcon.setY(entity.getY() + (entity.getHeight3() >> 1));
    }

    /**
     * Advances the kind 4 display. The bin icon appears at step n and the number at step n2:
     * variant 0 gives 5 and 9, variant 2 gives 15 and 23, and any other variant gives 4 and 9. The
     * bin stays unadvanced until step n2, then advances until it finishes, which sets bit 2. The
     * number is advanced at steps n2 - 2 and n2 - 1, reset and shown at n2, and its finish sets
     * bit 4. The burst sets bit 1, and the effect leaves ownerList when doneFlags reaches 7.
     */
    private void stepCounters(Creature entity) {
        if (this.step == 0) {
            // Here the burst goes to counterList, while kinds 0 and 3 use spriteList.
            this.counterList.addElement(this.bubble);
        }
        if (this.bubble != null) {
            if (this.bubble.isFinished()) {
                this.counterList.removeElement(this.bubble);
                this.bubble = null;
                this.doneFlags |= 1;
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
                this.doneFlags |= 2;
            } else {
                this.binIcon.advance();
            }
        }
        if (this.amount != 0 && this.shadowSprite != null) {
            // The number is placed from the target's position at step n2, so it follows any
            // movement since construction.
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
                    this.doneFlags |= 4;
                } else {
                    this.shadowSprite.advance();
                }
            }
        } else {
            // With no damage or no damage number there is no number, so bit 4 is set at once and
            // only the burst and bin icon need to finish.
            this.doneFlags |= 4;
        }
        ++this.step;
        if (this.doneFlags == 7) {
            this.ownerList.removeElement(this);
        }
    }

    /**
     * Runs only for kind 3 with hasArrow. Advance calls it before stepSequence, so on the first
     * tick after the delay step is still -10 and the arrow is placed. Offsets come from the
     * target's facing: facing 0 puts the arrow 5 right of centre and 13 above the middle with
     * depth 5 below the bottom edge, and facing 1 puts it 24 left and 30 above with depth 5 above
     * the edge. After that it only advances, in mode 1, from a fixed position.
     */
    private void stepArrow(Creature entity) {
        if (this.step == -10) {
            if (entity.getFacing() == 0) {
                this.offsetX = (entity.getWidth3() >> 1) + 5;
                this.offsetY = (entity.getHeight3() >> 1) - 13;
                this.arrow.setDepth(entity.getY() + entity.getHeight3() + 5);
            } else if (entity.getFacing() == 1) {
                this.offsetX = (entity.getWidth3() >> 1) - 24;
                this.offsetY = (entity.getHeight3() >> 1) - 30;
                this.arrow.setDepth(entity.getY() + entity.getHeight3() - 5);
            }
            this.arrow.setX(entity.getX() + this.offsetX);
            this.arrow.setY(entity.getY() + this.offsetY);
            this.spriteList.addElement(this.arrow);
        }
        if (this.arrow != null) {
            this.arrow.advance();
            this.arrow.setMode((byte)1);
            // Arrow completion sets no doneFlags bit, so removal from ownerList does not wait for
            // it.
            if (this.arrow.isFinished()) {
                this.spriteList.removeElement(this.arrow);
                this.arrow = null;
            }
        }

    }

    /**
     * Each call first spends one tick of delay, and the routine for kind runs only once delay is
     * 0. A delay of 3 therefore means the first step happens on the fourth call.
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
