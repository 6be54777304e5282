/*
 * Stages one battle action's visuals around a unit. The constructor stores the caller's draw
 * lists, the two creatures and the display numbers, then builds the sprites and effects the chosen
 * mode will need. Later, build() queues them through the inherited add helpers into items,
 * spriteObjects, overlayObjects and effectObjects. Both the constructor and build() branch first
 * on the unit's facing (0 or 1) and then on mode, so each draw helper relies on fields that only
 * its mode's constructor branch sets: shieldSprite for mode 2, flashSprite for mode 3, binSprite
 * for mode 4 and statusSprite for mode 5. variant chooses how amount is shown, and effectSpecs
 * drives a per-step effect chain that drawEffectChain walks.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderC;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderE;
import app.math.AngleMath;
import game.Camera;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.BallSwarm;
import game.effect2.Birds;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.NbsEffect;
import game.effect2.OrbitSprite;
import game.effect2.ParticleSwarm;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effects.EffectSet;
import game.effects.IceEffect;
import game.effects.NumberDisplay;
import game.effects.StateRecord;

/**
 * items, which most helpers below write into, is not declared here and comes from AbstractPainter;
 * build() at the end overrides the superclass hook.
 */
public class BattleUnitView extends AbstractPainter {
    /**
     * Set only by initBinSprite, and only for variants 0, 1, 4, 5 and 6; for any other variant it
     * stays null, and drawBin then skips the number.
     */
    private Effect damageText;
    /**
     * Created only in mode 4 by initBinSprite; drawBin uses it without a null check, so drawBin
     * must only run in mode 4.
     */
    private Effect binSprite;
    /**
     * Created, together with setting chargeActive, only for variants 4 and 5 in modes 0, 2 and 3;
     * drawChargeEffect tests chargeActive, so a null chargeEffect is never used.
     */
    private Effect chargeEffect;
    private boolean chargeActive;
    /**
     * Stays null when effectSpecs is empty and in modes 1 and 5, which never call initEffectChain;
     * drawEffectChain checks for null first.
     */
    private EffectSet effectChain;
    /**
     * The four lists are kept by reference from the caller and shared with every effect queued
     * here; the only direct removal in this class is drawBin's removal of marker from
     * overlayObjects.
     */
    private Vector spriteObjects;
    private Vector overlayObjects;
    private Vector effectObjects;
    private Vector sceneObjects;
    private Camera stage;
    /**
     * Angle input to AngleMath.cosScaled and sinScaled when the mode 1 and mode 5 draws move the
     * marker.
     */
    private int frameIndex;
    private Creature unit;
    private DamageTextManager renderer;
    private int anchorX;
    private int anchorY;
    /**
     * Supplied by the caller; the constructor sets its level to style, and each panel sets its
     * phase to style after adding it to items.
     */
    private Effect marker;
    /**
     * Chooses the amount display in drawProjectile, drawOverlay, initChargeEffect and
     * initBinSprite; a value that none of those switches lists adds nothing there.
     */
    private byte variant;
    /**
     * Action kind from 0 to 5; mode 3 also makes drawEffectChain act on secondUnit and reverses
     * pickUnit's choice.
     */
    private byte mode;
    /**
     * The value shown; variants 4 and 5 also pass -amount to the unit's addMoveSteps in
     * drawProjectile.
     */
    private int amount;
    /**
     * drawProjectile adds its extra op for variants 0 to 2 only when range is positive;
     * drawOverlay passes it on unchanged.
     */
    private short range;
    private byte style;
    private boolean hasModifier;
    private boolean isBoss;
    /**
     * A value of 7 adds the sparkle in modes 0 and 2 when hasModifier is set; a value of 32 makes
     * the plain-unit op in the two shield panels use the sprite position instead of getX and getY.
     */
    private byte displayKind;
    /**
     * Built in every mode, but queued only by the mode 0 and mode 2 panels.
     */
    private SmokeEmitter glow;
    private FrameCache graphics;
    /**
     * Read in step with effectChain's effects by the same index, so it must hold at least as many
     * entries as the chain has effects.
     */
    private StateRecord[] effectSpecs;
    private Creature secondUnit;
    /**
     * trail and trailId are set only with hasModifier and creature state 0; in mode 3,
     * initSpecialEffect replaces the unit's values with ones built for secondUnit.
     */
    private Effect trail;
    private int trailId;
    /**
     * Built only with hasModifier and creature state 1; in mode 3 it may likewise be replaced by
     * secondUnit's.
     */
    private RiseEffect orbitEffect;
    /**
     * Non-null only with hasModifier, displayKind 7 and mode 0 or 2; the panels test it both to
     * queue it and to raise their layer numbers.
     */
    private NbsEffect sparkle;
    private Effect shieldSprite;
    private Effect flashSprite;
    private Effect statusSprite;

    /**
     * Every field is assigned before the per-mode setup because initChargeEffect,
     * initSpecialEffect and initBinSprite read variant, amount, hasModifier, sceneObjects and
     * overlayObjects from fields rather than from parameters.
     */
    public BattleUnitView(Vector items, Vector sceneObjects, Vector overlayObjects, Vector effectObjects, Vector spriteObjects, Camera stage, Creature secondUnit, Creature unit, FrameCache graphics, DamageTextManager renderer, Effect marker, int anchorX, int anchorY, int frameIndex, byte variant, byte mode, int amount, byte style, boolean hasModifier, boolean isBoss, byte displayKind, StateRecord[] effectSpecs, short range) {
        super(items);
        this.sceneObjects = sceneObjects;
        this.overlayObjects = overlayObjects;
        this.effectObjects = effectObjects;
        this.spriteObjects = spriteObjects;
        this.stage = stage;
        this.unit = unit;
        this.marker = marker;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.frameIndex = frameIndex;
        this.variant = variant;
        this.mode = mode;
        this.amount = amount;
        this.range = range;
        this.style = style;
        this.hasModifier = hasModifier;
        this.isBoss = isBoss;
        this.displayKind = displayKind;
        glow = new SmokeEmitter(graphics);
        this.renderer = renderer;
        this.graphics = graphics;
        this.effectSpecs = effectSpecs;
        this.secondUnit = secondUnit;
        // Prepares the unit's modifier assets. State 0 gets a Birds trail with offsets (width3 >>
        // 1) + 1 and -3, and loads the sprite ids from getSpriteWidth() and getDeadAnim(). State 1
        // gets a RiseEffect. Any other state builds neither, so the panels must see the same state
        // in build().
        if (hasModifier) {
            if (unit.getState() == 0) {
                trail = new Birds(graphics, unit, (unit.getWidth3() >> 1) + 1, -3);
                trailId = unit.getSpriteWidth();
                unit.loadSprite(trailId);
                unit.loadSprite(unit.getDeadAnim());
            } else if (unit.getState() == 1)
                orbitEffect = new RiseEffect(graphics, sceneObjects, overlayObjects, unit, 100, 100, 100);
        }
        // Facing 0 and facing 1 build the same objects for each mode with mirrored offsets; any
        // other facing builds nothing, and build() then draws nothing either.
        if (unit.getFacing() == 0) {
            marker.setLevel(style);
            // Mode 1 has no case, because drawTarget and drawTargetAlt use only the unit and
            // marker; mode 0 loads the hurt animation that the panel later queues.
            switch (mode) {
                case 0:
                    // Example: with x 100, width3 40, y 50 and height3 30, the sparkle starts at
                    // (120, 90), which is the horizontal centre and 10 past the unit's bottom.
                    if (hasModifier && displayKind == 7) {
                        sparkle = new NbsEffect(graphics, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + unit.getHeight3() + 10);
                    }
                    unit.loadSprite(unit.getHurtAnim());
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 2:
                    if (hasModifier && displayKind == 7) {
                        sparkle = new NbsEffect(graphics, unit.getX() + (unit.getWidth3() >> 1) - 11, unit.getY() + unit.getHeight3() + 8);
                    }
                    // The shield name depends on facing ("shield0" here, "shield1" for facing 1);
                    // drawShieldPanel and drawSidePanel need it to be non-null.
                    shieldSprite = new AnimatedSprite2(graphics, "shield0");
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 3:
                    // Rebuilds trail or orbitEffect for secondUnit, overwriting whatever was built
                    // above for unit, because the mode 3 draws render secondUnit with these
                    // fields.
                    initSpecialEffect(secondUnit, graphics);
                    // Built with mirror flag 1 at centre offset (-24, -30); drawFlashAlt
                    // repositions it from the unit box, and drawFlashSequence, which mode 3 uses
                    // for facing 0, places it at (+5, -13) instead.
                    flashSprite = new MirrorSprite(graphics, (byte) 1, unit.getX() + (unit.getWidth3() >> 1) - 24, unit.getY() + (unit.getHeight3() >> 1) - 30, (byte) 1);
                    // secondUnit's hurt animation is loaded here, and drawUnitFront and
                    // drawUnitBack load it again at draw time.
                    secondUnit.loadSprite(secondUnit.getHurtAnim());
                    secondUnit.loadSprite(secondUnit.getAttackAnim());
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 4:
                    // Mode 4 calls no initChargeEffect, so chargeActive stays false; the bin
                    // sprite and its optional damage number take the amount's place.
                    initBinSprite(graphics, unit);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 5:
                    // Mode 5 sets only statusSprite and no effect chain; drawSpecialMarker and
                    // drawCharge use it, and build() does not run drawEffectChain for this mode.
                    statusSprite = new OrbitSprite(unit, 0, 0);
                    break;
            }
        } else if (unit.getFacing() == 1) {
            marker.setLevel(style);
            switch (mode) {
                case 0:
                    if (hasModifier && displayKind == 7) {
                        // Facing 1 shifts the mode 0 sparkle one pixel right of centre and keeps
                        // 10 past the bottom.
                        sparkle = new NbsEffect(graphics, unit.getX() + (unit.getWidth3() >> 1) + 1, unit.getY() + unit.getHeight3() + 10);
                    }
                    unit.loadSprite(unit.getHurtAnim());
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 2:
                    if (hasModifier && displayKind == 7) {
                        // In mode 2 the sparkle sits at centre + 9 for facing 1, against centre -
                        // 11 and bottom + 8 for facing 0.
                        sparkle = new NbsEffect(graphics, unit.getX() + (unit.getWidth3() >> 1) + 9, unit.getY() + unit.getHeight3() + 10);
                    }
                    shieldSprite = new AnimatedSprite2(graphics, "shield1");
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 3:
                    initSpecialEffect(secondUnit, graphics);
                    // For facing 1 the flash uses mirror flag 0 and centre offset (+5, -13).
                    flashSprite = new MirrorSprite(graphics, (byte) 0, unit.getX() + (unit.getWidth3() >> 1) + 5, unit.getY() + (unit.getHeight3() >> 1) - 13, (byte) 1);
                    secondUnit.loadSprite(secondUnit.getHurtAnim());
                    secondUnit.loadSprite(secondUnit.getAttackAnim());
                    initChargeEffect(graphics);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 4:
                    initBinSprite(graphics, unit);
                    initEffectChain(unit, graphics, (byte) 1, effectSpecs);
                    break;
                case 5:
                    statusSprite = new OrbitSprite(unit, 0, 0);
                    break;
            }
        }
    }

    // Chooses the main or the second unit by the spec's level; mode 3 swaps the sides.
    private Creature pickUnit(int index, int slot) {
        // Returns null when the spec's level is neither 0 nor 1. Example: with mode 0 and level 0,
        // slot 0 gives unit and slot 2 gives secondUnit; in mode 3 the same spec gives secondUnit
        // and unit. Callers pass slot 0, except the kind 2 branch, which passes 2.
        Creature picked = null;
        if (mode == 3) {
            if (effectSpecs[index].getLevel() == 0) {
                picked = slot == 2 ? unit : secondUnit;
            } else if (effectSpecs[index].getLevel() == 1) {
                picked = slot == 2 ? secondUnit : unit;
            }
        } else if (effectSpecs[index].getLevel() == 0) {
            picked = slot == 2 ? secondUnit : unit;
        } else if (effectSpecs[index].getLevel() == 1) {
            picked = slot == 2 ? unit : secondUnit;
        }
        return picked;
    }

    /**
     * Queues how amount appears on the unit, using the roll that build() shares. Variants 3 and 6,
     * and any unlisted variant, add nothing here.
     */
    private void drawProjectile(int roll) {
        switch (variant) {
            case 0:
                // Variants 0 and 1 differ only in the flag passed as the last argument to
                // drawWithCombatants.
                unit.drawWithCombatants(this.renderer, amount, 0);
                // A positive range adds one more op at the unit's centre; zero or a negative range
                // skips it. Variant 2 does the same check.
                if (range > 0) {
                    Vector spriteObjects = this.spriteObjects;
                    DamageTextManager renderer = this.renderer;
                    short range = this.range;
                    int baseX = unit.getX();
                    // Example: x 100 and width3 40 give centreX 120; y 50 and height3 30 give a
                    // centre y of 65.
                    int centerX = (unit.getWidth3() >> 1) + baseX;
                    int baseY = unit.getY();
                    addOp(spriteObjects, renderer, 5, range, centerX, (unit.getHeight3() >> 1) + baseY, roll, 4, unit);
                }
                break;
            case 1:
                unit.drawWithCombatants(this.renderer, amount, 1);
                if (range > 0) {
                    Vector spriteObjects = this.spriteObjects;
                    DamageTextManager renderer = this.renderer;
                    short range = this.range;
                    int baseX = unit.getX();
                    int centerX = (unit.getWidth3() >> 1) + baseX;
                    int baseY = unit.getY();
                    addOp(spriteObjects, renderer, 5, range, centerX, (unit.getHeight3() >> 1) + baseY, roll, 4, unit);
                }
                break;
            case 2:
                // Variant 2 shows no amount: addNumber receives the centre, the roll, a negated
                // MathUtil.randomRange(6, 8) value and style 2.
                this.renderer.addNumber(unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, -MathUtil.randomRange(6, 8), 2);
                if (range > 0) {
                    Vector spriteObjects = this.spriteObjects;
                    DamageTextManager renderer = this.renderer;
                    short range = this.range;
                    int baseX = unit.getX();
                    int centerX = (unit.getWidth3() >> 1) + baseX;
                    int baseY = unit.getY();
                    addOp(spriteObjects, renderer, 5, range, centerX, (unit.getHeight3() >> 1) + baseY, roll, 4, unit);
                }
                break;
            case 4:
                this.renderer.addStyledNumber(amount, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, -MathUtil.randomRange(6, 8), 4);
                // Variants 4 and 5 show the styled number and subtract amount through
                // addMoveSteps; unlike variants 0 to 2, they add no range op.
                unit.addMoveSteps(-amount);
                break;
            case 5:
                this.renderer.addStyledNumber(amount, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, -MathUtil.randomRange(6, 8), 5);
                unit.addMoveSteps(-amount);
                break;
        }
    }

    /**
     * Sets the depth on the single shared chargeEffect before queuing it, so each call replaces
     * the previous depth. The chargeActive guard covers every variant other than 4 and 5.
     */
    private void drawChargeEffect(int x, int y, int depth, int delay) {
        if (chargeActive) {
            chargeEffect.setDepth(depth);
            addPart(spriteObjects, overlayObjects, chargeEffect, delay, x, y);
            addExtra(spriteObjects, overlayObjects, chargeEffect);
        }
    }

    /**
     * Draws secondUnit for mode 3 when the unit faces 0. The dead animation is offset (+21, +12)
     * from the creature, where drawUnitBack uses (-20, -12). trail or orbitEffect must already
     * exist for the creature's state, as initSpecialEffect builds them.
     */
    private void drawUnitFront(Creature target) {
        target.loadSprite(target.getHurtAnim());
        if (hasModifier) {
            if (target.getState() == 0) {
                addOp(spriteObjects, target, 9, target.getDeadAnim(), target.getX() + 21, target.getY() + 12);
                addOp(spriteObjects, target, trail, 9, 1);
                addOp(spriteObjects, target, 19, target.getSpriteX(), target.getSpriteY(), 3, false);
                addOp(spriteObjects, target, trail, target.getSpriteX(), target.getSpriteY(), 19, trailId, 0);
            } else if (target.getState() == 1) {
                addPart(spriteObjects, target, 9, target.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, 9);
                addTail(spriteObjects, overlayObjects, orbitEffect, 9);
            }
        } else {
            // Without the modifier, the plain creature is queued into items at layer 10, not into
            // spriteObjects.
            addOp(items, target, 10, target.getHeroTile());
        }
    }

    /**
     * Repeats the constructor's modifier setup for the given creature; both write the same trail,
     * trailId and orbitEffect fields, so the last call decides which creature they follow.
     */
    private void initSpecialEffect(Creature target, FrameCache graphics) {
        if (hasModifier) {
            if (target.getState() == 0) {
                trail = new Birds(graphics, target, (target.getWidth3() >> 1) + 1, -3);
                trailId = target.getSpriteWidth();
                target.loadSprite(trailId);
                target.loadSprite(target.getDeadAnim());
            } else if (target.getState() == 1)
                orbitEffect = new RiseEffect(graphics, sceneObjects, overlayObjects, target, 100, 100, 100);
        }
    }

    /**
     * specs must not be null. An empty array leaves effectChain null, and every constructor call
     * passes slot 1.
     */
    private void initEffectChain(Creature target, FrameCache graphics, byte slot, StateRecord[] specs) {
        if (specs.length != 0) {
            effectChain = new EffectSet(target, graphics, slot, specs);
        }
    }

    /**
     * Only variants 4 and 5 get a BallSwarm; every other variant leaves both chargeEffect and
     * chargeActive unset.
     */
    private void initChargeEffect(FrameCache graphics) {
        switch (variant) {
            case 4:
            case 5:
                chargeEffect = new BallSwarm(graphics);
                chargeActive = true;
                break;
        }
    }

    private void initBinSprite(FrameCache graphics, Creature target) {
        // Made for every variant, but damageText is set only for variants 0, 1, 4, 5 and 6, so
        // drawBin shows no number for another variant, whatever the amount.
        binSprite = new AnimatedSprite2(graphics, "bin", 6, 2);
        // The bin is centred on the target; its alpha is set once here and not changed later in
        // this class.
        binSprite.setAlpha(3);
        binSprite.setX(target.getX() + (target.getWidth3() >> 1));
        binSprite.setY(target.getY() + (target.getHeight3() >> 1));
        switch (variant) {
            case 0:
            case 1:
            case 6:
                // Variables declared in this case stay in scope in the later cases of the same
                // switch, which is why cases 4 and 5 assign them instead of declaring them again.
                int amount = this.amount;
                int baseX = target.getX();
                int screenX = (target.getWidth3() >> 1) + baseX;
                int screenY = target.getY() + (target.getHeight3() >> 1) - 7;
                int minY = target.getY() - 10;
                // Example: x 100, width3 40, y 50 and height3 30 place the number at (120, 58)
                // with minY 40.
                damageText = new DamageNumber(graphics, amount, screenX, screenY, minY, target, (byte) 0, 1);
                break;
            case 4:
            case 5:
                amount = this.amount;
                screenX = target.getX() + (target.getWidth3() >> 1);
                screenY = target.getY() + (target.getHeight3() >> 1) - 7;
                minY = target.getY() - 10;
                // Differs from cases 0, 1 and 6 only in the trailing (byte) 1 and 2 arguments.
                damageText = new DamageNumber(graphics, amount, screenX, screenY, minY, target, (byte) 1, 2);
                break;
        }
    }

    /**
     * Facing 0, mode 0 panel. It queues the charge effect, the glow, the hurt animation, the
     * modifier layers, then the marker and, if present, the sparkle, in that order.
     */
    private void drawMainPanel() {
        int extraA;
        int extraB;
        // The sparkle raises each modifier layer by 8. With it, the dead animation goes to 9 + 5 +
        // 3 = 17 and the sprite to 27; without it they are 9 and 19. The charge delay becomes 7
        // instead of 2.
        if (sparkle != null) {
            extraA = 3;
            extraB = 5;
        } else {
            extraA = 0;
            extraB = 0;
        }
        drawChargeEffect(unit.getX() + (unit.getWidth3() >> 1) - 10, unit.getY() + (unit.getHeight3() >> 1) - 3, unit.getY() + unit.getHeight3() + 10, extraB + 2);
        SmokeEmitter smoke = glow;
        int baseX = unit.getX();
        // The glow emits from the unit's bottom-right corner with 310 and 2, while the facing 1
        // panel uses the bottom-left corner and 230.
        int emitX = unit.getWidth3() + baseX;
        int baseY = unit.getY();
        addOp(smoke, emitX, unit.getHeight3() + baseY, 310, 2);
        addOp(items, effectObjects, glow, 2);
        addExtra(items, effectObjects, glow);
        addOp(spriteObjects, unit, 9, unit.getHurtAnim());
        if (hasModifier) {
            if (unit.getState() == 0) {
                // Dead-animation offset (-20, -12) here matches drawUnitBack; drawPanelAlt uses
                // (+21, +12), like drawUnitFront.
                addOp(spriteObjects, unit, extraB + 9 + extraA, unit.getDeadAnim(), unit.getX() - 20, unit.getY() - 12);
                addOp(spriteObjects, unit, trail, extraB + 9 + extraA, 1);
                addOp(spriteObjects, unit, extraB + 19 + extraA, unit.getSpriteX(), unit.getSpriteY(), 3, false);
                addOp(spriteObjects, unit, trail, unit.getSpriteX(), unit.getSpriteY(), extraB + 19 + extraA, trailId, 0);
            } else if (unit.getState() == 1) {
                addPart(spriteObjects, unit, extraB + 9 + extraA, unit.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, extraB + 9 + extraA);
                addTail(spriteObjects, overlayObjects, orbitEffect, extraB + 9 + extraA);
            }
        } else {
            addOp(items, unit, 10, unit.getHeroTile());
        }
        // marker goes into items before its phase is set. Three ops then step it through anchor
        // offsets (-13, -9), (-18, -11) and (-20, -12), which drawPanelAlt mirrors as positive
        // offsets.
        items.addElement(marker);
        marker.setPhase(style);
        addOp(items, marker, 2, anchorX - 13, anchorY - 9);
        addOp(items, marker, 4, anchorX - 18, anchorY - 11);
        addOp(items, marker, 6, anchorX - 20, anchorY - 12);
        addExtra(items, overlayObjects, marker);
        if (sparkle != null) {
            addOp(spriteObjects, overlayObjects, sparkle);
            addExtra(spriteObjects, overlayObjects, sparkle);
        }
    }

    /**
     * Passes the opposite of side: 1 when side is 0, and 0 for any other value. With build()'s
     * roll, this is the opposite of the roll that drawProjectile received.
     */
    private void emitEffect(int side) {
        if (side == 0) {
            renderer.addNumber(unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), 1, -MathUtil.randomRange(6, 8), 3);
        } else {
            renderer.addNumber(unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), 0, -MathUtil.randomRange(6, 8), 3);
        }
    }

    /**
     * Facing 1 counterpart of drawUnitFront; the only difference is the dead-animation offset
     * (-20, -12).
     */
    private void drawUnitBack(Creature target) {
        target.loadSprite(target.getHurtAnim());
        if (hasModifier) {
            if (target.getState() == 0) {
                addOp(spriteObjects, target, 9, target.getDeadAnim(), target.getX() - 20, target.getY() - 12);
                addOp(spriteObjects, target, trail, 9, 1);
                addOp(spriteObjects, target, 19, target.getSpriteX(), target.getSpriteY(), 3, false);
                addOp(spriteObjects, target, trail, target.getSpriteX(), target.getSpriteY(), 19, trailId, 0);
            } else if (target.getState() == 1) {
                addPart(spriteObjects, target, 9, target.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, 9);
                addTail(spriteObjects, overlayObjects, orbitEffect, 9);
            }
        } else {
            addOp(items, target, 10, target.getHeroTile());
        }
    }

    /**
     * lane is 12 from build(). Variant 2 leaves out amount, range and the random pick, and
     * variants 3 and 6 queue nothing. Each other case draws a new MathUtil.randomRange(0, 1),
     * separate from build()'s roll.
     */
    private void drawOverlay(Creature target, int lane, int slot) {
        switch (variant) {
            case 0:
                addOp(spriteObjects, renderer, lane, amount, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), slot, 0, target, range, MathUtil.randomRange(0, 1));
                break;
            case 1:
                addOp(spriteObjects, renderer, lane, amount, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), slot, 1, target, range, MathUtil.randomRange(0, 1));
                break;
            case 2:
                addOp(spriteObjects, renderer, lane, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), slot, 2);
                break;
            case 4:
                addOp(spriteObjects, renderer, lane, amount, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), slot, 4, target, range, MathUtil.randomRange(0, 1));
                break;
            case 5:
                addOp(spriteObjects, renderer, lane, amount, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), slot, 5, target, range, MathUtil.randomRange(0, 1));
                break;
        }
    }

    /**
     * Repositions flashSprite from the current unit box instead of reusing its constructor
     * position. With width3 40 and height3 30 it lands at (x + 25, y + 2), with depth at the
     * unit's bottom plus 5.
     */
    private void drawFlashSequence() {
        int flashX = (unit.getWidth3() >> 1) + 5;
        int flashY = (unit.getHeight3() >> 1) - 13;
        flashSprite.setDepth(unit.getY() + unit.getHeight3() + 5);
        addOp(items, overlayObjects, flashSprite, unit.getX() + flashX, flashY + unit.getY());
        flashSprite.setMode((byte) 1);
        addExtra(items, overlayObjects, flashSprite, 7);
        // The marker gets its phase here but no position op, unlike the panels.
        items.addElement(marker);
        marker.setPhase(style);
        addExtra(items, overlayObjects, marker);
    }

    /**
     * Walks effectChain's effects in order, using effectSpecs[index] as each one's spec. When an
     * earlier effect exists, that effect and states[index - 1] are passed in place of a fixed
     * delay.
     */
    private void drawEffectChain(Creature target) {
        // Nothing is drawn when the chain was never built (empty specs, or modes 1 and 5) or holds
        // no effects.
        if (effectChain != null && !effectChain.getEffects().isEmpty()) {
            Effect prevEffect = null;
            byte[] states = effectChain.getStates();
            int index = 0;
            // count tallies handled effects and gives the first-effect delay count * 8 + 8, which
            // is 8, 16 and 24 for counts 0, 1 and 2. Unknown kinds leave count unchanged but still
            // become prevEffect.
            byte count = 0;
            while (index < effectChain.getEffects().size()) {
                Effect effect = (Effect) effectChain.getEffects().elementAt(index);
                if (effectSpecs[index].getKind() == 9) {
                    if (prevEffect == null) {
                        Vector spriteObjects = this.spriteObjects;
                        Vector effectObjects = this.effectObjects;
                        int baseX = target.getX();
                        int centerX = (target.getWidth3() >> 1) + baseX;
                        int baseY = target.getY();
                        addPart(spriteObjects, effectObjects, effect, 1, centerX, (target.getHeight3() >> 1) + baseY);
                    } else {
                        addOp(this.spriteObjects, effectObjects, prevEffect, states[index - 1], effect, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1));
                    }
                    addExtra(this.spriteObjects, effectObjects, effect);
                    // In mode 3, fire targets secondUnit instead of target; the kinds 3 and 7
                    // branches below follow the same rule.
                    if (mode == 3) {
                        effectChain.fire(secondUnit, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    } else {
                        effectChain.fire(target, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 1) {
                    NumberDisplay numberDisplay;
                    // A value of 0 or less skips both the number and the particles, so
                    // numberDisplay stays null and is used only under the same test.
                    if (effectSpecs[index].getValue() > 0) {
                        numberDisplay = new NumberDisplay(graphics, effectSpecs[index].getValue(), secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1) - 7, secondUnit.getY() - 10, secondUnit, target, (byte) 2, 1, 3);
                        ParticleSwarm particles = new ParticleSwarm(items, overlayObjects, graphics, secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + secondUnit.getHeight3(), secondUnit.getY() - 3, 0, 0, 0, (byte) 0);
                        items.addElement(particles);
                    } else {
                        numberDisplay = null;
                    }
                    // Offset from target's centre is (+8, +8), or (-8, -6) when secondUnit faces
                    // 1.
                    int offsetX = 8;
                    if (secondUnit.getFacing() == 1) {
                        offsetX = -8;
                    }
                    int offsetY = secondUnit.getFacing() == 1 ? -6 : 8;
                    addPart(this.spriteObjects, effectObjects, effect, 2, target.getX() + (target.getWidth3() >> 1) + offsetX, offsetY + (target.getY() + (target.getHeight3() >> 1)));
                    addTail(this.spriteObjects, effectObjects, effect, 2);
                    if (effectSpecs[index].getValue() > 0) {
                        addOp(items, effectObjects, effect, numberDisplay, 5, secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1) - 7);
                        addExtra(items, effectObjects, numberDisplay);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 3) {
                    // Kinds 3, 4, 5 and 6 build their renderer with the spec's flag and pass the
                    // previous effect's state, or 0 for the first effect.
                    SkillRenderA renderA = new SkillRenderA(effectSpecs[index].isFlag());
                    byte prevState = 0;
                    if (prevEffect != null) {
                        prevState = states[index - 1];
                    }
                    // In modes 3 and 4 the renderer draws on secondUnit instead of target, and
                    // pickUnit with slot 0 supplies the other creature.
                    if (mode != 3 && mode != 4) {
                        renderA.draw(this.spriteObjects, effectObjects, target, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    } else {
                        renderA.draw(this.spriteObjects, effectObjects, secondUnit, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    }
                    // Among the renderer kinds, only kind 3 also fires effectChain here; kinds 4,
                    // 5 and 6 only draw.
                    if (mode == 3) {
                        effectChain.fire(secondUnit, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    } else {
                        effectChain.fire(target, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 7) {
                    if (prevEffect == null) {
                        Vector spriteObjects = this.spriteObjects;
                        Vector effectObjects = this.effectObjects;
                        int baseX = target.getX();
                        int centerX = (target.getWidth3() >> 1) + baseX;
                        int baseY = target.getY();
                        // The first effect of kind 7 starts at target's centre after the
                        // count-based delay.
                        addOp(spriteObjects, effectObjects, effect, count * 8 + 8, centerX, (target.getHeight3() >> 1) + baseY, (byte) 0);
                    } else {
                        addOp(this.spriteObjects, effectObjects, prevEffect, states[index - 1], effect, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1));
                    }
                    addExtra(this.spriteObjects, effectObjects, effect);
                    if (mode == 3) {
                        effectChain.fire(secondUnit, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    } else {
                        effectChain.fire(target, effectSpecs[index].getValue(), effect, 1, 2, this.spriteObjects, renderer, this, 0);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 10) {
                    int spawnX = 0;
                    int spawnY = 0;
                    // Spawn point is the centre for facing 0, the centre plus (35, 10) for facing
                    // 1, and (0, 0) for any other facing.
                    if (target.getFacing() == 0) {
                        spawnX = target.getX() + (target.getWidth3() >> 1);
                        spawnY = target.getY() + (target.getHeight3() >> 1);
                    } else if (target.getFacing() == 1) {
                        spawnX = target.getX() + (target.getWidth3() >> 1) + 35;
                        spawnY = target.getY() + (target.getHeight3() >> 1) + 10;
                    }
                    if (prevEffect == null) {
                        addOp(this.spriteObjects, effectObjects, effect, count * 8 + 8, spawnX, spawnY, (byte) 0);
                    } else {
                        addOp(this.spriteObjects, effectObjects, prevEffect, states[index - 1], effect, spawnX, spawnY);
                    }
                    addExtra(this.spriteObjects, effectObjects, effect);
                    // A positive spec value adds a number at the centre of secondUnit in mode 3,
                    // or of target otherwise, with its own random 0 or 1 pick.
                    if (effectSpecs[index].getValue() > 0) {
                        if (mode == 3) {
                            addPart(this.spriteObjects, effect, (byte) 0, renderer, effectSpecs[index].getValue(), secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, secondUnit);
                        } else {
                            addPart(this.spriteObjects, effect, (byte) 0, renderer, effectSpecs[index].getValue(), target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, target);
                        }
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 8) {
                    ((IceEffect) effect).setTargetY(target.getY() + (target.getHeight3() >> 1));
                    // For this kind the effect must be an IceEffect, or the casts throw. Its x is
                    // centre - 6 for facing 0 and centre + 6 otherwise, its y is 70 above the
                    // target's top, and reset() runs before it is queued.
                    if (target.getFacing() == 0) {
                        ((IceEffect) effect).setX(target.getX() + (target.getWidth3() >> 1) - 6);
                    } else {
                        ((IceEffect) effect).setX(target.getX() + (target.getWidth3() >> 1) + 6);
                    }
                    ((IceEffect) effect).setY(target.getY() - 70);
                    ((IceEffect) effect).reset();
                    if (prevEffect == null) {
                        Vector spriteObjects = this.spriteObjects;
                        Vector effectObjects = this.effectObjects;
                        int baseX = target.getX();
                        addOp(spriteObjects, effectObjects, effect, count * 8 + 8, (target.getWidth3() >> 1) + baseX, target.getY() - 70, (byte) 0);
                    } else {
                        // The previous effect and its state are passed in the order effect then
                        // state here, the reverse of the other kinds' calls.
                        addOp(this.spriteObjects, effectObjects, prevEffect, effect, states[index - 1], target.getX() + (target.getWidth3() >> 1), target.getY() - 70);
                    }
                    addExtra(this.spriteObjects, effectObjects, effect);
                    if (effectSpecs[index].getValue() > 0) {
                        if (mode == 3) {
                            addPart(this.spriteObjects, effect, (byte) 0, renderer, effectSpecs[index].getValue(), secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, secondUnit);
                        } else {
                            addPart(this.spriteObjects, effect, (byte) 0, renderer, effectSpecs[index].getValue(), target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, target);
                        }
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 4) {
                    SkillRenderD renderD = new SkillRenderD(effectSpecs[index].isFlag());
                    byte prevState = 0;
                    if (prevEffect != null) {
                        prevState = states[index - 1];
                    }
                    if (mode != 3 && mode != 4) {
                        // Unlike the other renderers, SkillRenderD draws into items instead of
                        // spriteObjects.
                        renderD.draw(items, effectObjects, target, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    } else {
                        renderD.draw(items, effectObjects, secondUnit, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 5) {
                    SkillRenderE renderE = new SkillRenderE(effectSpecs[index].isFlag());
                    byte prevState = 0;
                    if (prevEffect != null) {
                        prevState = states[index - 1];
                    }
                    if (mode != 3 && mode != 4) {
                        renderE.draw(this.spriteObjects, effectObjects, target, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    } else {
                        renderE.draw(this.spriteObjects, effectObjects, secondUnit, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 6) {
                    SkillRenderB renderB = new SkillRenderB(effectSpecs[index].isFlag());
                    byte prevState = 0;
                    if (prevEffect != null) {
                        prevState = states[index - 1];
                    }
                    if (mode != 3 && mode != 4) {
                        renderB.draw(this.spriteObjects, effectObjects, target, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    } else {
                        renderB.draw(this.spriteObjects, effectObjects, secondUnit, graphics, effect, prevEffect, count, this, renderer, prevState, mode, pickUnit(index, 0), hasModifier);
                    }
                    count++;
                } else if (effectSpecs[index].getKind() == 2) {
                    // SkillRenderC receives pickUnit with slot 2, which is the opposite creature
                    // from slot 0, together with the spec value; it gets no previous effect or
                    // state.
                    new SkillRenderC(effectSpecs[index].isFlag()).draw(this.spriteObjects, effectObjects, items, graphics, target, (byte) 10, this, renderer, mode, pickUnit(index, 2), hasModifier, effectSpecs[index].getValue());
                    count++;
                } else if (effectSpecs[index].getKind() == 11) {
                    NumberDisplay numberDisplay;
                    if (effectSpecs[index].getValue() > 0) {
                        // Works like kind 1, except the NumberDisplay is built without target and
                        // with different trailing numbers, and the particles receive -80, -20 and
                        // 70.
                        numberDisplay = new NumberDisplay(graphics, effectSpecs[index].getValue(), secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1) - 7, secondUnit.getY() - 10, secondUnit, (byte) 1, 2, 3);
                        ParticleSwarm particles = new ParticleSwarm(items, overlayObjects, graphics, secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + secondUnit.getHeight3(), secondUnit.getY() - 3, -80, -20, 70, (byte) 0);
                        items.addElement(particles);
                    } else {
                        numberDisplay = null;
                    }
                    int offsetX = 8;
                    if (secondUnit.getFacing() == 1) {
                        offsetX = -8;
                    }
                    int offsetY = secondUnit.getFacing() == 1 ? -6 : 8;
                    addPart(this.spriteObjects, effectObjects, effect, 2, target.getX() + (target.getWidth3() >> 1) + offsetX, offsetY + (target.getY() + (target.getHeight3() >> 1)));
                    addTail(this.spriteObjects, effectObjects, effect, 2);
                    if (effectSpecs[index].getValue() > 0) {
                        addOp(items, effectObjects, effect, numberDisplay, 5, secondUnit.getX() + (secondUnit.getWidth3() >> 1), secondUnit.getY() + (secondUnit.getHeight3() >> 1) - 7);
                        addExtra(items, effectObjects, numberDisplay);
                    }
                    count++;
                }
                // prevEffect advances for every index, handled or not, so states[index - 1] always
                // refers to the element just before.
                index++;
                prevEffect = effect;
            }
        }
    }

    /**
     * Mode 4 draw for either facing. The bin goes at the unit's centre, and the damage number goes
     * 7 above the centre only when amount is non-zero and initBinSprite built a number.
     */
    private void drawBin() {
        Vector spriteObjects = this.spriteObjects;
        Vector effectObjects = this.effectObjects;
        Effect bin = binSprite;
        int baseX = unit.getX();
        int centerX = (unit.getWidth3() >> 1) + baseX;
        int baseY = unit.getY();
        addPart(spriteObjects, effectObjects, bin, 2, centerX, (unit.getHeight3() >> 1) + baseY);
        addTail(this.spriteObjects, effectObjects, binSprite, 2);
        if (amount != 0 && damageText != null) {
            Vector sprites = this.spriteObjects;
            Vector effects = this.effectObjects;
            Effect damage = damageText;
            int baseX2 = unit.getX();
            addPart(sprites, effects, damage, 2, (unit.getWidth3() >> 1) + baseX2, unit.getY() + (unit.getHeight3() >> 1) - 7);
            addExtra(this.spriteObjects, effectObjects, damageText);
        }
        // After the bin, marker is taken out of overlayObjects; mode 4 never queues it.
        overlayObjects.removeElement(marker);
    }

    /**
     * Facing 1 counterpart of drawMainPanel. Here the sparkle adds 3 + 7 = 10 to each layer (dead
     * animation 19, sprite 29), and the glow layer becomes 2 + 7 = 9 instead of 2.
     */
    private void drawPanelAlt() {
        int extraA;
        int extraB;
        if (sparkle != null) {
            extraA = 3;
            extraB = 7;
        } else {
            extraA = 0;
            extraB = 0;
        }
        // The charge effect sits at centre + (15, 10) with depth one past the unit's bottom.
        drawChargeEffect(unit.getX() + (unit.getWidth3() >> 1) + 15, unit.getY() + (unit.getHeight3() >> 1) + 10, unit.getY() + unit.getHeight3() + 1, extraB + 2);
        SmokeEmitter smoke = glow;
        int baseX = unit.getX();
        int baseY = unit.getY();
        addOp(smoke, baseX, unit.getHeight3() + baseY, 230, 2);
        addOp(items, effectObjects, glow, extraB + 2);
        addExtra(items, effectObjects, glow);
        addOp(spriteObjects, unit, 9, unit.getHurtAnim());
        if (hasModifier) {
            if (unit.getState() == 0) {
                addOp(spriteObjects, unit, extraB + 9 + extraA, unit.getDeadAnim(), unit.getX() + 21, unit.getY() + 12);
                addOp(spriteObjects, unit, trail, extraB + 9 + extraA, 1);
                addOp(spriteObjects, unit, extraB + 19 + extraA, unit.getSpriteX(), unit.getSpriteY(), 3, false);
                addOp(spriteObjects, unit, trail, unit.getSpriteX(), unit.getSpriteY(), extraB + 19 + extraA, trailId, 0);
            } else if (unit.getState() == 1) {
                addPart(spriteObjects, unit, extraB + 9 + extraA, unit.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, extraB + 9 + extraA);
                addTail(spriteObjects, overlayObjects, orbitEffect, extraB + 9 + extraA);
            }
        } else {
            addOp(items, unit, 10, unit.getHeroTile());
        }
        items.addElement(marker);
        marker.setPhase(style);
        addOp(items, marker, 2, anchorX + 15, anchorY + 8);
        addOp(items, marker, 4, anchorX + 19, anchorY + 10);
        addOp(items, marker, 6, anchorX + 21, anchorY + 12);
        addExtra(items, overlayObjects, marker);
        if (sparkle != null) {
            addOp(spriteObjects, overlayObjects, sparkle);
            addExtra(spriteObjects, overlayObjects, sparkle);
        }
    }

    /**
     * Facing 0, mode 2 panel: glow, shield, optional sparkle, modifier layers or plain unit, then
     * the marker anchored on the shield.
     */
    private void drawShieldPanel() {
        int extraA;
        int extraB;
        if (sparkle != null) {
            extraA = 3;
            extraB = 5;
        } else {
            extraA = 0;
            extraB = 0;
        }
        drawChargeEffect(unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), unit.getY() + unit.getHeight3() + 10, extraB + 2);
        SmokeEmitter smoke = glow;
        int baseX = unit.getX();
        int baseY = unit.getY();
        addOp(smoke, baseX, unit.getHeight3() + baseY, 310, 2);
        addOp(items, effectObjects, glow, 2);
        addExtra(items, effectObjects, glow);
        // Shield height follows the unit's current animation frame.
        int shieldOffset = 0;
        // Example: tile 16 adds 5, tile 24 subtracts 8 and tile 40 adds 12; tiles outside 15–18,
        // 23–26 and 35–58 add nothing.
        if (unit.getTileId() >= 15 && unit.getTileId() <= 18) {
            shieldOffset = 5;
        } else if (unit.getTileId() >= 23 && unit.getTileId() <= 26) {
            shieldOffset = -8;
        } else if (unit.getTileId() >= 35 && unit.getTileId() <= 58) {
            shieldOffset = 12;
        }
        // Both offsets are relative to the unit's top-left. Example: width3 40 and layer 10 give
        // shieldX 42; height3 30 with tile 16 gives shieldY 15 - 16 + 5 = 4.
        int shieldX = unit.getWidth3() - shieldSprite.getLayer() + 12;
        int shieldY = (unit.getHeight3() >> 1) - 16 + shieldOffset;
        // The shield's depth is set to one past the unit's bottom before it is queued.
        shieldSprite.setDepth(unit.getY() + unit.getHeight3() + 1);
        addTail(items, unit, 220, 3, 8);
        addOp(overlayObjects, shieldSprite, unit.getX() + shieldX, unit.getY() + shieldY);
        addOp(items, shieldSprite, unit, shieldX, shieldY, 8);
        addExtra(items, overlayObjects, shieldSprite, 8);
        if (sparkle != null) {
            addOp(items, effectObjects, sparkle);
            addExtra(items, effectObjects, sparkle);
        }
        if (hasModifier) {
            if (unit.getState() == 0) {
                // State 0 collects its three modifier ops in a new Vector and then passes that
                // list to addOp with items, instead of writing to spriteObjects as the other
                // panels do.
                Vector list = new Vector();
                addOp(list, unit, trail, 8, unit.getDeadAnim(), 1);
                addOp(list, unit, extraB + 10 + extraA, unit.getSpriteX(), unit.getSpriteY(), 3, true);
                addOp(list, unit, trail, unit.getSpriteX(), unit.getSpriteY(), trailId, 0);
                addOp(items, list);
            } else if (unit.getState() == 1) {
                addPart(spriteObjects, unit, extraB + 10 + extraA, unit.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, extraB + 10 + extraA);
                addTail(spriteObjects, overlayObjects, orbitEffect, extraB + 10 + extraA);
            }
        } else if (displayKind == 32) {
            addOp(items, unit, 10, unit.getSpriteX(), unit.getSpriteY());
        } else {
            addOp(items, unit, 10, unit.getX(), unit.getY());
        }
        items.addElement(marker);
        marker.setPhase(style);
        // The marker is tied to shieldSprite with offset (17, 15) and layer 8.
        addOp(items, marker, shieldSprite, 17, 15, 8);
        addExtra(items, overlayObjects, marker);
    }

    /**
     * Mode 5, facing 0. It needs statusSprite from the constructor and moves the marker back by
     * cosScaled and sinScaled of frameIndex with 20, the same steps drawCharge takes for facing 1.
     */
    private void drawSpecialMarker() {
        addOp(spriteObjects, overlayObjects, statusSprite);
        addExtra(spriteObjects, overlayObjects, statusSprite);
        addOp(marker, marker.getX() - AngleMath.cosScaled(frameIndex, 20), marker.getY() - AngleMath.sinScaled(frameIndex, 20));
        addPart(items, marker, frameIndex, 20, 5);
        addExtra(items, overlayObjects, marker, 5);
    }

    /**
     * Facing 1, mode 2 panel. The shield sits 15 left of x with depth y - 1, with no tile-based
     * offset, and the panel uses 40 and 10 where drawShieldPanel uses 220 and 8.
     */
    private void drawSidePanel() {
        int extraA;
        int extraB;
        if (sparkle != null) {
            extraA = 3;
            extraB = 5;
        } else {
            extraA = 0;
            extraB = 0;
        }
        // The charge effect sits at centre + (8, 0) here, against the plain centre in
        // drawShieldPanel.
        drawChargeEffect(unit.getX() + (unit.getWidth3() >> 1) + 8, unit.getY() + (unit.getHeight3() >> 1), unit.getY() + unit.getHeight3() + 10, extraB + 2);
        SmokeEmitter smoke = glow;
        int baseX = unit.getX();
        int baseY = unit.getY();
        addOp(smoke, baseX, unit.getHeight3() + baseY, 230, 2);
        addOp(items, effectObjects, glow, 2);
        addExtra(items, effectObjects, glow);
        int shieldY = (unit.getHeight3() >> 1) - 16;
        shieldSprite.setDepth(unit.getY() - 1);
        addTail(items, unit, 40, 3, 10);
        addOp(overlayObjects, shieldSprite, unit.getX() - 15, unit.getY() + shieldY);
        addOp(items, shieldSprite, unit, -15, shieldY, 10);
        addExtra(items, overlayObjects, shieldSprite, 10);
        if (hasModifier) {
            if (unit.getState() == 0) {
                Vector list = new Vector();
                addOp(list, unit, trail, 10, unit.getDeadAnim(), 1);
                addOp(list, unit, extraB + 10 + extraA, unit.getX(), unit.getY(), 3, true);
                addOp(list, unit, trail, unit.getX(), unit.getY(), trailId, 0);
                addOp(items, list);
            } else if (unit.getState() == 1) {
                addPart(spriteObjects, unit, extraB + 10 + extraA, unit.getHeroTile());
                addPart(spriteObjects, overlayObjects, orbitEffect, extraB + 10 + extraA);
                addTail(spriteObjects, overlayObjects, orbitEffect, extraB + 10 + extraA);
            }
        } else if (displayKind == 32) {
            addOp(items, unit, 12, unit.getSpriteX(), unit.getSpriteY());
        } else {
            addOp(items, unit, 12, unit.getX(), unit.getY());
        }
        // Here the sparkle goes to overlayObjects after the unit, whereas drawShieldPanel queues
        // it to effectObjects before the unit.
        if (sparkle != null) {
            addOp(items, overlayObjects, sparkle);
            addExtra(items, overlayObjects, sparkle);
        }
        items.addElement(marker);
        marker.setPhase(style);
        // The marker is tied to the shield with offset (-30, -5) and layer 10.
        addOp(items, marker, shieldSprite, -30, -5, 10);
        addExtra(items, overlayObjects, marker);
    }

    /**
     * With width3 40 and height3 30, the flash lands at (x - 4, y - 15) with depth at bottom - 5,
     * and the marker's depth is set to bottom - 7.
     */
    private void drawFlashAlt() {
        int flashX = (unit.getWidth3() >> 1) - 24;
        int flashY = (unit.getHeight3() >> 1) - 30;
        flashSprite.setDepth(unit.getY() + unit.getHeight3() - 5);
        addOp(items, overlayObjects, flashSprite, unit.getX() + flashX, flashY + unit.getY());
        flashSprite.setMode((byte) 1);
        addExtra(items, overlayObjects, flashSprite, 7);
        items.addElement(marker);
        marker.setPhase(style);
        marker.setDepth(unit.getY() + unit.getHeight3() - 7);
        addExtra(items, overlayObjects, marker);
    }

    /**
     * Mode 1, facing 0; it runs the same steps as drawTargetAlt and uses no prebuilt effect, which
     * is why the constructor has no mode 1 case.
     */
    private void drawTarget() {
        addOp(spriteObjects, unit, 6, unit.getX(), unit.getY());
        // Moves the unit to (x + 10, y - 6) after the layer 6 op has been queued with the old
        // position.
        addOp(unit, unit.getX() + 10, unit.getY() - 6);
        addOp(marker, marker.getX() - AngleMath.cosScaled(frameIndex, 20), marker.getY() - AngleMath.sinScaled(frameIndex, 20));
        addPart(items, marker, frameIndex, 20, 5);
        addExtra(items, overlayObjects, marker, 5);
    }

    /**
     * Mode 1, facing 1; the same steps as drawTarget.
     */
    private void drawTargetAlt() {
        addOp(spriteObjects, unit, 6, unit.getX(), unit.getY());
        addOp(unit, unit.getX() + 10, unit.getY() - 6);
        addOp(marker, marker.getX() - AngleMath.cosScaled(frameIndex, 20), marker.getY() - AngleMath.sinScaled(frameIndex, 20));
        addPart(items, marker, frameIndex, 20, 5);
        addExtra(items, overlayObjects, marker, 5);
    }

    /**
     * Mode 5, facing 1; it needs statusSprite, which both constructor facings create for mode 5.
     */
    private void drawCharge() {
        addOp(spriteObjects, overlayObjects, statusSprite);
        addExtra(spriteObjects, overlayObjects, statusSprite);
        addOp(marker, marker.getX() - AngleMath.cosScaled(frameIndex, 20), marker.getY() - AngleMath.sinScaled(frameIndex, 20));
        addPart(items, marker, frameIndex, 20, 5);
        addExtra(items, overlayObjects, marker, 5);
    }

    @Override
    void build() {
        if (isBoss) {
        }
        // One roll is drawn per build() call and shared by drawProjectile, emitEffect and
        // drawOverlay.
        int roll = MathUtil.randomRange(0, 1);
        if (unit.getFacing() == 0) {
            // Within each mode, the amount display comes first, then the panel or marker, then the
            // effect chain; mode 3 starts with the flash instead.
            switch (mode) {
                case 0:
                    drawProjectile(roll);
                    drawMainPanel();
                    drawEffectChain(unit);
                    break;
                case 1:
                    drawProjectile(roll);
                    drawTarget();
                    break;
                case 2:
                    drawProjectile(roll);
                    emitEffect(roll);
                    drawShieldPanel();
                    drawEffectChain(unit);
                    break;
                case 3:
                    drawFlashSequence();
                    // Mode 3 draws secondUnit with the trail or orbit effect that
                    // initSpecialEffect built for it, then queues the amount over secondUnit on
                    // lane 12.
                    drawUnitFront(secondUnit);
                    drawOverlay(secondUnit, 12, roll);
                    drawEffectChain(unit);
                    break;
                case 4:
                    // Mode 4 skips drawProjectile; drawBin's damage number carries the amount
                    // instead.
                    drawBin();
                    drawEffectChain(unit);
                    break;
                case 5:
                    drawProjectile(roll);
                    drawSpecialMarker();
                    break;
            }
        } else if (unit.getFacing() == 1) {
            switch (mode) {
                case 0:
                    drawProjectile(roll);
                    drawPanelAlt();
                    drawEffectChain(unit);
                    break;
                case 1:
                    drawProjectile(roll);
                    drawTargetAlt();
                    break;
                case 2:
                    drawProjectile(roll);
                    emitEffect(roll);
                    drawSidePanel();
                    drawEffectChain(unit);
                    break;
                case 3:
                    // Facing 1, mode 3 uses the bottom - 5 flash depth and the unit-back offsets.
                    drawFlashAlt();
                    drawUnitBack(secondUnit);
                    drawOverlay(secondUnit, 12, roll);
                    drawEffectChain(unit);
                    break;
                case 4:
                    drawBin();
                    drawEffectChain(unit);
                    break;
                case 5:
                    drawProjectile(roll);
                    drawCharge();
                    break;
            }
        }
    }
}
