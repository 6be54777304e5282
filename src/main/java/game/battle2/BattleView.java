/*
 * Builds the draw operations for one battle action between an acting unit (playerUnit) and a
 * target (targetUnit). The constructor branches on the acting unit's facing, 0 or 1, and on
 * skillType. It creates the effect objects and preloads sprites. build() later branches on the
 * same two values and calls frame methods that read those objects. An effect a frame method uses
 * therefore exists only if the constructor's matching case created it. Frame methods pass
 * positions, layers and effects to the inherited addOp, addPart, addTail and addExtra helpers,
 * targeting either the inherited items list or drawList. Each frame also calls a per-facing helper
 * that adds the fenga and ground effects around the acting unit.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.ExplosionEffect;
import game.effect2.MirrorSprite;
import game.effect2.OrbitSprite;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;

import java.util.Vector;

/**
 * Receives the items list through AbstractPainter's constructor and overrides its build() method.
 */
public class BattleView extends AbstractPainter {

    /**
     * Created by addAura only for multi-target actions whose unit is in state 1; frame methods
     * read it only under that same state check.
     */
    private RiseEffect auraEffect;
    /**
     * Birds effect created by addAura for multi-target units in state 0, constructed with offsets
     * (width3 >> 1) + 1 and -3 from that unit.
     */
    private Effect dodgeEffect;
    /**
     * Holds the unit's getSpriteWidth value taken in addAura; it is loaded as a sprite there and
     * passed again to the dodge ops in every state-0 branch.
     */
    private int savedState;
    /**
     * Stays null unless addBinEffect ran with attackStyle 0, 1, 4, 5 or 6, which is why both bin
     * frames test it before use.
     */
    private Effect damageEffect;
    /**
     * Created only for skillType 4, the bin skill, and drawn at the target's centre.
     */
    private Effect binEffect;
    /**
     * Field initializers run right after super(items) returns, so this array is already set when
     * the constructor passes it to the fenga sprite.
     */
    private byte[] frameOrder = {0, 1, 3};

    /**
     * Sprite collections owned by the caller; only the references are kept, and frame methods pass
     * them to the painter helpers together with an effect.
     */
    private Vector frontSprites;
    private Vector backSprites;
    private Vector overlaySprites;
    /**
     * Receives most per-frame ops; the fenga ops and the acting unit's ops in the two support
     * frames go to the inherited items list instead.
     */
    private Vector drawList;

    private Creature playerUnit;
    private Creature targetUnit;

    private DamageTextManager damageText;

    /**
     * Picks the op kind in drawSkillEffect and the damage number kind in addBinEffect; styles 2
     * and 3 get no damage number.
     */
    private byte attackStyle;
    /**
     * Read in both the constructor and build() together with facing; values 1 and 6 prepare
     * nothing extra in the constructor.
     */
    private byte skillType;
    /**
     * Carried into damage ops; a value of zero suppresses the damage number in both bin frames.
     */
    private int powerLevel;
    /**
     * Zero when the shorter constructor is used; passed unchanged into the damage ops of
     * drawSkillEffect.
     */
    private short effectCode;

    /**
     * Gates addAura and the state-0 and state-1 branches of every frame method.
     */
    private boolean isMultiTarget;

    /**
     * Only the value 38 is tested: in single-target shield frames it anchors the target op at its
     * sprite position instead of its unit position.
     */
    private byte stance;
    /**
     * One emitter is reused by every frame method, which gives it a new anchor point and a pair of
     * values before adding it to a sprite list.
     */
    private SmokeEmitter shadow;
    /**
     * Built once from frameOrder; the facing-1 branch switches it to state 1.
     */
    private Effect fengaEffect;
    /**
     * ExplosionEffect of kind 0 for facing 0 and 4 for facing 1; it stays null for any other
     * facing, in which case build() adds nothing at all.
     */
    private Effect groundEffect;
    /**
     * Created only for skillType 2, from "shield1" when facing 0 and "shield0" when facing 1.
     */
    private Effect shieldEffect;
    /**
     * Created only for skillType 3 and read by drawSupportFrame or drawGuardFrameB.
     */
    private Effect guardEffect;
    /**
     * Created only for skillType 5 and added directly by build() in that case.
     */
    private Effect sideEffect;

    /**
     * Delegates with effectCode 0.
     */
    public BattleView(Vector items, Vector frontSprites, Vector backSprites, Vector overlaySprites, Vector drawList, Creature playerUnit, Creature targetUnit, FrameCache frameCache, DamageTextManager damageText, byte attackStyle, byte skillType, int powerLevel, boolean isMultiTarget, byte stance) {
        this(items, frontSprites, backSprites, overlaySprites, drawList, playerUnit, targetUnit, frameCache, damageText, attackStyle, skillType, powerLevel, isMultiTarget, stance, (short) 0);
    }

    /**
     * Stores the references, creates the shared shadow and fenga effects, then prepares
     * facing-specific sprites and skill-specific effects.
     */
    public BattleView(Vector items, Vector frontSprites, Vector backSprites, Vector overlaySprites, Vector drawList, Creature playerUnit, Creature targetUnit, FrameCache frameCache, DamageTextManager damageText, byte attackStyle, byte skillType, int powerLevel, boolean isMultiTarget, byte stance, short effectCode) {
        super(items);

        this.frontSprites = frontSprites;
        this.backSprites = backSprites;
        this.overlaySprites = overlaySprites;

        this.drawList = drawList;
        this.playerUnit = playerUnit;
        this.targetUnit = targetUnit;
        this.damageText = damageText;
        this.attackStyle = attackStyle;
        this.skillType = skillType;

        this.powerLevel = powerLevel;
        this.effectCode = effectCode;
        this.isMultiTarget = isMultiTarget;
        this.stance = stance;

        this.shadow = new SmokeEmitter(frameCache);
        this.fengaEffect = new AnimatedSprite2(frameCache, "fenga", frameOrder, 2);

        // The facing 0 and facing 1 branches mirror each other and differ only in explosion kind,
        // player sprite (34 or 35), shield resource name and guard offsets.
        if (playerUnit.getFacing() == 0) {
            this.groundEffect = new ExplosionEffect(frameCache, (byte) 0);
            // Sprite 34 matches the animation drawShadowAndGround plays at the end of every
            // facing-0 frame.
            this.playerUnit.loadSprite(34);

            // Skill types without a case here, such as 1 and 6, rely only on the shared shadow,
            // fenga and ground effects.
            switch (skillType) {
                case 0:
                    // The aura goes on the target before its hurt animation is loaded, because
                    // drawAttackFrame uses both.
                    addAura(targetUnit, frameCache);
                    this.targetUnit.loadSprite(this.targetUnit.getHurtAnim());
                    break;
                case 2:
                    addAura(targetUnit, frameCache);
                    this.shieldEffect = new AnimatedSprite2(frameCache, "shield1");
                    break;
                case 3:
                    // The support skill decorates the acting unit rather than the target, matching
                    // drawSupportFrame's checks on playerUnit's state.
                    addAura(playerUnit, frameCache);

                    // The mirror is anchored at the target's centre shifted by -24 and -30, the
                    // same offsets drawSupportFrame recomputes; a target at (100, 50) with width3
                    // 60 and height3 40 gives (106, 40).
                    this.guardEffect = new MirrorSprite(frameCache, (byte) 1, targetUnit.getX() + (targetUnit.getWidth3() >> 1) - 24, targetUnit.getY() + (targetUnit.getHeight3() >> 1) - 30, (byte) 1);
                    // Both the hurt and attack animations are loaded because drawSupportFrame
                    // places them at layers 15 and 23 whenever attackStyle is not 2.
                    this.playerUnit.loadSprite(this.playerUnit.getHurtAnim());
                    this.playerUnit.loadSprite(this.playerUnit.getAttackAnim());
                    break;
                case 4:
                    addBinEffect(frameCache, targetUnit);
                    break;
                case 5:
                    // Built from the target with the values 6 and 5; build() adds it for skill 5
                    // in either facing.
                    this.sideEffect = new OrbitSprite(targetUnit, 6, 5);
            }
        } else if (playerUnit.getFacing() == 1) {
            this.groundEffect = new ExplosionEffect(frameCache, (byte) 4);
            // Facing 1 switches the fenga sprite to state 1 before any frame uses it.
            this.fengaEffect.setState((byte) 1);
            this.playerUnit.loadSprite(35);

            switch (skillType) {
                case 0:
                    addAura(targetUnit, frameCache);
                    this.targetUnit.loadSprite(this.targetUnit.getHurtAnim());
                    break;
                case 2:
                    addAura(targetUnit, frameCache);
                    this.shieldEffect = new AnimatedSprite2(frameCache, "shield0");
                    break;
                case 3:
                    addAura(playerUnit, frameCache);

                    // Facing 1 shifts the mirror 5 right of centre and 13 up, the offsets
                    // drawGuardFrameB reuses.
                    this.guardEffect = new MirrorSprite(frameCache, (byte) 0, targetUnit.getX() + (targetUnit.getWidth3() >> 1) + 5, targetUnit.getY() + (targetUnit.getHeight3() >> 1) - 13, (byte) 1);
                    this.playerUnit.loadSprite(this.playerUnit.getHurtAnim());
                    this.playerUnit.loadSprite(this.playerUnit.getAttackAnim());
                    break;
                case 4:
                    addBinEffect(frameCache, targetUnit);
                    break;
                case 5:
                    this.sideEffect = new OrbitSprite(targetUnit, 6, 5);
            }
        }
    }

    /**
     * Adds one layer-6 op centred on the target. Variant 0 sends 1 and variant 1 sends 0, so the
     * op always gets the opposite of the variant drawSkillEffect received in the same build.
     */
    private void addTrailSprites(int variant) {
        if (variant == 0) {
            addOp(this.drawList, this.damageText, 6, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1), 1, 3);
        } else {
            addOp(this.drawList, this.damageText, 6, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1), 0, 3);
        }
    }

    /**
     * Does nothing for single-target actions or for units whose state is neither 0 nor 1.
     */
    private void addAura(Creature unit, FrameCache frameCache) {
        if (this.isMultiTarget) {
            if (unit.getState() == 0) {
                this.dodgeEffect = new Birds(frameCache, unit, (unit.getWidth3() >> 1) + 1, -3);
                // The width value is passed to loadSprite as a sprite id and kept for the state-0
                // draw branches, which also use the dead animation loaded next.
                this.savedState = unit.getSpriteWidth();
                unit.loadSprite(this.savedState);
                unit.loadSprite(unit.getDeadAnim());
            } else if (unit.getState() == 1) {
                // RiseEffect gets both sprite lists so the frame methods can add and tail it
                // through backSprites.
                this.auraEffect = new RiseEffect(frameCache, this.frontSprites, this.backSprites, unit, 100, 100, 100);
            }
        }
    }

    /**
     * Centres the bin sprite on the unit. It then picks a damage number by attackStyle: styles 0,
     * 1 and 6 give kind 0 with 1; styles 4 and 5 give kind 1 with 2; any other style leaves
     * damageEffect null.
     */
    private void addBinEffect(FrameCache frameCache, Creature unit) {
        this.binEffect = new AnimatedSprite2(frameCache, "bin", 6, 2);
        this.binEffect.setAlpha(3);
        this.binEffect.setX(unit.getX() + (unit.getWidth3() >> 1));
        this.binEffect.setY(unit.getY() + (unit.getHeight3() >> 1));
        switch (this.attackStyle) {
            case 0:
            case 1:
            case 6:
                // The damage number receives the centre x, a y 7 above the centre, and y - 10
                // measured from the unit's top edge.
                this.damageEffect = new DamageNumber(frameCache, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte) 0, 1);
                break;
            case 4:
            case 5:
                this.damageEffect = new DamageNumber(frameCache, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte) 1, 2);
        }
    }

    /**
     * Styles 0, 1, 4 and 5 send a damage op tagged with the style number and carrying powerLevel,
     * the unit, effectCode and a fresh random 0 or 1. Styles 2 and 3 send a position-only op
     * tagged 2 and 6. Any other style adds nothing. build() passes layer 6 for target skills and
     * 15 for the support skill.
     */
    private void drawSkillEffect(Creature unit, int layer, int variant) {
        switch (this.attackStyle) {
            case 0:
                // The position is the unit's centre: x 40 with width3 30 gives 40 + (30 >> 1) =
                // 55.
                addOp(this.drawList, this.damageText, layer, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 0, unit, this.effectCode, MathUtil.randomRange(0, 1));
                break;
            case 1:
                addOp(this.drawList, this.damageText, layer, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 1, unit, this.effectCode, MathUtil.randomRange(0, 1));
                break;
            case 2:
                addOp(this.drawList, this.damageText, layer, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 2);
                break;
            case 3:
                addOp(this.drawList, this.damageText, layer, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 6);
                break;
            case 4:
                addOp(this.drawList, this.damageText, layer, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 4, unit, this.effectCode, MathUtil.randomRange(0, 1));
                break;
            case 5:
                addOp(this.drawList, this.damageText, layer, this.powerLevel, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 5, unit, this.effectCode, MathUtil.randomRange(0, 1));
        }
    }

    /**
     * Frame for facing 0 and skill 2. It sets the shield's depth one above the target's y, adds
     * the shield at a vertical offset 16 above the target's centre, then adds the target and
     * shadow.
     */
    private void drawDefendFrame() {
        int offsetY = (this.targetUnit.getHeight3() >> 1) - 16;
        this.shieldEffect.setDepth(this.targetUnit.getY() - 1);
        addPart(this.drawList, this.targetUnit, 6, 40, 3, 8, false);
        addOp(this.drawList, this.backSprites, this.shieldEffect, 6, this.targetUnit.getX() - 15, this.targetUnit.getY() + offsetY);
        addOp(this.drawList, this.shieldEffect, this.targetUnit, 6, -15, offsetY, 8);
        addExtra(this.drawList, this.backSprites, this.shieldEffect, 14);
        if (this.isMultiTarget) {
            if (this.targetUnit.getState() == 0) {
                // The three dodge ops are gathered in their own Vector and handed to drawList as a
                // single entry, while drawAttackFrame adds its dodge ops one by one.
                Vector ops = new Vector();
                addOp(ops, this.targetUnit, this.dodgeEffect, 14, this.targetUnit.getDeadAnim(), 1);
                addOp(ops, this.targetUnit, 10, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 3, true);
                addOp(ops, this.targetUnit, this.dodgeEffect, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), this.savedState, 0);
                addOp(this.drawList, ops);
            } else if (this.targetUnit.getState() == 1) {
                addPart(this.drawList, this.targetUnit, 10, this.targetUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 10);
                addTail(this.drawList, this.backSprites, this.auraEffect, 10);
            }
        } else if (this.stance == 38) {
            addOp(this.drawList, this.targetUnit, 16, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY());
        } else {
            addOp(this.drawList, this.targetUnit, 16, this.targetUnit.getX(), this.targetUnit.getY());
        }

        // The shadow sits at the target's left foot line: its x and its y plus height3.
        addOp(this.shadow, this.targetUnit.getX(), this.targetUnit.getY() + this.targetUnit.getHeight3(), 250, 2);
        addOp(this.drawList, this.overlaySprites, this.shadow, 2);
        addExtra(this.drawList, this.overlaySprites, this.shadow);
        this.drawShadowAndGround();
    }

    /**
     * Frame for facing 0 and skill 0. It adds the target's hurt animation, the aura or dodge ops,
     * a shadow under the target, and then the player effects.
     */
    private void drawAttackFrame() {
        addOp(this.drawList, this.targetUnit, 10, this.targetUnit.getHurtAnim());
        if (this.isMultiTarget) {
            if (this.targetUnit.getState() == 0) {
                // The dead animation is offset by +21, +12 here; drawAttackFrameB mirrors this
                // with -20, -12.
                addOp(this.drawList, this.targetUnit, 18, this.targetUnit.getDeadAnim(), this.targetUnit.getX() + 21, this.targetUnit.getY() + 12);
                addOp(this.drawList, this.targetUnit, this.dodgeEffect, 18, 1);
                addOp(this.drawList, this.targetUnit, 28, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 3, false);
                addOp(this.drawList, this.targetUnit, this.dodgeEffect, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 28, this.savedState, 0);
            } else if (this.targetUnit.getState() == 1) {
                addPart(this.drawList, this.targetUnit, 18, this.targetUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 18);
                addTail(this.drawList, this.backSprites, this.auraEffect, 18);
            }
        } else {
            addOp(this.drawList, this.targetUnit, 18, this.targetUnit.getHeroTile());
        }

        addOp(this.shadow, this.targetUnit.getX(), this.targetUnit.getY() + this.targetUnit.getHeight3(), 250, 2);
        addOp(this.drawList, this.overlaySprites, this.shadow, 2);
        addExtra(this.drawList, this.overlaySprites, this.shadow);
        this.drawShadowAndGround();
    }

    /**
     * Frame for facing 0 and skill 3. The acting unit's ops go to items. With attackStyle 2 only
     * its hero tile is added and no shadow is emitted.
     */
    private void drawSupportFrame() {
        int offsetX = (this.targetUnit.getWidth3() >> 1) - 24;
        int offsetY = (this.targetUnit.getHeight3() >> 1) - 30;
        if (this.attackStyle == 2) {
            addOp(this.items, this.playerUnit, 15, this.playerUnit.getHeroTile());
        } else {
            addOp(this.items, this.playerUnit, 15, this.playerUnit.getHurtAnim());
            addPart(this.items, this.playerUnit, 23, this.playerUnit.getAttackAnim());
            // This shadow is anchored 10 pixels in from the acting unit's bottom-right corner.
            addOp(this.shadow, this.playerUnit.getX() + this.playerUnit.getWidth3() - 10, this.playerUnit.getY() + this.playerUnit.getHeight3() - 10, 330, 4);
            addOp(this.drawList, this.backSprites, this.shadow, 11);
            addExtra(this.drawList, this.backSprites, this.shadow);
        }

        if (this.isMultiTarget) {
            if (this.playerUnit.getState() == 0) {
                addPart(this.drawList, this.playerUnit, 24, this.targetUnit.getDeadAnim());
                addOp(this.drawList, this.playerUnit, this.dodgeEffect, 24, 1);
                addOp(this.drawList, this.playerUnit, 34, this.playerUnit.getSpriteX(), this.playerUnit.getSpriteY(), 3, false);
                addOp(this.drawList, this.playerUnit, this.dodgeEffect, this.playerUnit.getSpriteX(), this.playerUnit.getSpriteY(), 34, this.savedState, 0);
            } else if (this.playerUnit.getState() == 1) {
                addPart(this.drawList, this.playerUnit, 24, this.playerUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 24);
                addTail(this.drawList, this.backSprites, this.auraEffect, 24);
            }
        }

        // The guard depth sits 5 above the target's bottom edge; drawGuardFrameB uses 5 below it.
        this.guardEffect.setDepth(this.targetUnit.getY() + this.targetUnit.getHeight3() - 5);
        addPart(this.items, this.backSprites, this.guardEffect, 6, this.targetUnit.getX() + offsetX, this.targetUnit.getY() + offsetY);
        addPart(this.items, this.guardEffect, 15, 1);
        addExtra(this.items, this.backSprites, this.guardEffect, 23);
        this.drawShadowAndGround();
    }

    /**
     * Adds the player effects first, then the bin sprite at the target's centre, then the damage
     * number only when powerLevel is non-zero and damageEffect exists.
     */
    private void drawBinFrame() {
        this.drawShadowAndGround();
        addPart(this.drawList, this.overlaySprites, this.binEffect, 10, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1));
        addTail(this.drawList, this.overlaySprites, this.binEffect, 10);
        if (this.powerLevel != 0 && this.damageEffect != null) {
            addPart(this.drawList, this.overlaySprites, this.damageEffect, 10, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1) - 7);
            addExtra(this.drawList, this.overlaySprites, this.damageEffect);
        }
    }

    /**
     * The target gets one op at its sprite position shifted by +10, -6 on layer 6, and one op at
     * the plain sprite position on layer 15.
     */
    private void drawSleepFrame() {
        addOp(this.drawList, this.targetUnit, 6, this.targetUnit.getSpriteX() + 10, this.targetUnit.getSpriteY() - 6);
        addOp(this.drawList, this.targetUnit, 15, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY());
        this.drawShadowAndGround();
    }

    /**
     * Adds only the acting unit's fenga and ground effects.
     */
    private void drawIdleFrame() {
        this.drawShadowAndGround();
    }

    /**
     * Plays animation 34, the sprite the constructor loaded for facing 0. It adds the three fenga
     * ops around the acting unit to items and the ground explosion at (+18, +13) to drawList.
     */
    private void drawShadowAndGround() {
        this.playerUnit.playAnimation(34);
        addOp(this.items, this.overlaySprites, this.fengaEffect, 2, this.playerUnit.getX() - 20, this.playerUnit.getY() - 22);
        addOp(this.items, this.fengaEffect, 6, 1, this.playerUnit.getX() + 10, this.playerUnit.getY() - 6);
        addOp(this.items, this.fengaEffect, 8, 2, this.playerUnit.getX() - 18, this.playerUnit.getY() + 27);
        addExtra(this.items, this.overlaySprites, this.fengaEffect, 14);

        addPart(this.drawList, this.overlaySprites, this.groundEffect, 6, this.playerUnit.getX() + 18, this.playerUnit.getY() + 13);
        addTail(this.drawList, this.overlaySprites, this.groundEffect, 6);
    }

    /**
     * Facing-1 counterpart of drawAttackFrame. It mirrors the dead-animation offset and puts the
     * shadow at the target's right edge with 310 on layer 10, then ends with drawFengaShadow.
     */
    private void drawAttackFrameB() {
        addOp(this.drawList, this.targetUnit, 10, this.targetUnit.getHurtAnim());
        if (this.isMultiTarget) {
            if (this.targetUnit.getState() == 0) {
                addOp(this.drawList, this.targetUnit, 18, this.targetUnit.getDeadAnim(), this.targetUnit.getX() - 20, this.targetUnit.getY() - 12);
                addOp(this.drawList, this.targetUnit, this.dodgeEffect, 18, 1);
                addOp(this.drawList, this.targetUnit, 28, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 3, false);
                addOp(this.drawList, this.targetUnit, this.dodgeEffect, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 28, this.savedState, 0);
            } else if (this.targetUnit.getState() == 1) {
                addPart(this.drawList, this.targetUnit, 18, this.targetUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 18);
                addTail(this.drawList, this.backSprites, this.auraEffect, 18);
            }
        } else {
            addOp(this.drawList, this.targetUnit, 18, this.targetUnit.getHeroTile());
        }

        addOp(this.shadow, this.targetUnit.getX() + this.targetUnit.getWidth3(), this.targetUnit.getY() + this.targetUnit.getHeight3(), 310, 2);
        addOp(this.drawList, this.overlaySprites, this.shadow, 10);
        addExtra(this.drawList, this.overlaySprites, this.shadow);
        this.drawFengaShadow();
    }

    /**
     * Frame for facing 1 and skill 2. It nudges the shield by tile range, checking the ranges in
     * order; tiles outside all four ranges get no extra offset.
     */
    private void drawAttackFrameC() {
        int extraX = 0;
        int extraY = 0;
        // For example, tile 24 falls in 23..26, so extraY is -8; with height3 40 the offsetY is 20
        // - 14 - 8 = -2.
        if (this.targetUnit.getTileId() >= 15 && this.targetUnit.getTileId() <= 18) {
            extraY = 5;
        } else if (this.targetUnit.getTileId() >= 23 && this.targetUnit.getTileId() <= 26) {
            extraY = -8;
        } else if (this.targetUnit.getTileId() >= 31 && this.targetUnit.getTileId() <= 34) {
            extraX = -8;
        } else if (this.targetUnit.getTileId() >= 35 && this.targetUnit.getTileId() <= 58) {
            extraY = 12;
        }

        // The horizontal offset is measured from the target's right edge: width3 60 with shield
        // layer 20 and no extraX gives 60 - 20 + 12 = 52.
        int offsetX = this.targetUnit.getWidth3() - this.shieldEffect.getLayer() + 12 + extraX;
        int offsetY = (this.targetUnit.getHeight3() >> 1) - 14 + extraY;
        this.shieldEffect.setDepth(this.targetUnit.getY() + this.targetUnit.getHeight3() + 1);
        addPart(this.drawList, this.targetUnit, 6, 220, 3, 8, false);
        addOp(this.drawList, this.backSprites, this.shieldEffect, 6, this.targetUnit.getX() + offsetX, this.targetUnit.getY() + offsetY);
        addOp(this.drawList, this.shieldEffect, this.targetUnit, 6, offsetX, offsetY, 8);
        addExtra(this.drawList, this.backSprites, this.shieldEffect, 14);
        Vector ops;
        if (this.isMultiTarget) {
            if (this.targetUnit.getState() == 0) {
                ops = new Vector();
                addOp(ops, this.targetUnit, this.dodgeEffect, 14, this.targetUnit.getDeadAnim(), 1);
                addOp(ops, this.targetUnit, 10, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), 3, true);
                addOp(ops, this.targetUnit, this.dodgeEffect, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY(), this.savedState, 0);
                addOp(this.drawList, ops);
            } else if (this.targetUnit.getState() == 1) {
                addPart(this.drawList, this.targetUnit, 10, this.targetUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 10);
                addTail(this.drawList, this.backSprites, this.auraEffect, 10);
            }
        } else if (this.stance == 38) {
            addOp(this.drawList, this.targetUnit, 16, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY());
        } else {
            addOp(this.drawList, this.targetUnit, 16, this.targetUnit.getX(), this.targetUnit.getY());
        }

        addOp(this.shadow, this.targetUnit.getX() + this.targetUnit.getWidth3(), this.targetUnit.getY() + this.targetUnit.getHeight3(), 310, 2);
        addOp(this.drawList, this.overlaySprites, this.shadow, 10);
        addExtra(this.drawList, this.overlaySprites, this.shadow);
        this.drawFengaShadow();
    }

    /**
     * Facing-1 counterpart of drawSupportFrame, using the guard offsets +5 and -13 and a shadow at
     * the acting unit's bottom-left with 230.
     */
    private void drawGuardFrameB() {
        int offsetX = (this.targetUnit.getWidth3() >> 1) + 5;
        int offsetY = (this.targetUnit.getHeight3() >> 1) - 13;
        if (this.attackStyle == 2) {
            addOp(this.items, this.playerUnit, 15, this.playerUnit.getHeroTile());
        } else {
            addOp(this.items, this.playerUnit, 15, this.playerUnit.getHurtAnim());
            addPart(this.items, this.playerUnit, 23, this.playerUnit.getAttackAnim());
            // Here the shadow sits at the acting unit's left foot line rather than 10 pixels in
            // from its bottom-right corner.
            addOp(this.shadow, this.playerUnit.getX(), this.playerUnit.getY() + this.playerUnit.getHeight3(), 230, 4);
            addOp(this.drawList, this.backSprites, this.shadow, 11);
            addExtra(this.drawList, this.backSprites, this.shadow);
        }

        if (this.isMultiTarget) {
            if (this.playerUnit.getState() == 0) {
                addPart(this.drawList, this.playerUnit, 24, this.targetUnit.getDeadAnim());
                addOp(this.drawList, this.playerUnit, this.dodgeEffect, 24, 1);
                addOp(this.drawList, this.playerUnit, 34, this.playerUnit.getSpriteX(), this.playerUnit.getSpriteY(), 3, false);
                addOp(this.drawList, this.playerUnit, this.dodgeEffect, this.playerUnit.getSpriteX(), this.playerUnit.getSpriteY(), 34, this.savedState, 0);
            } else if (this.playerUnit.getState() == 1) {
                addPart(this.drawList, this.playerUnit, 24, this.playerUnit.getHeroTile());
                addPart(this.drawList, this.backSprites, this.auraEffect, 24);
                addTail(this.drawList, this.backSprites, this.auraEffect, 24);
            }
        }

        this.guardEffect.setDepth(this.targetUnit.getY() + this.targetUnit.getHeight3() + 5);
        addPart(this.items, this.backSprites, this.guardEffect, 6, this.targetUnit.getX() + offsetX, this.targetUnit.getY() + offsetY);
        addPart(this.items, this.guardEffect, 15, 1);
        addExtra(this.items, this.backSprites, this.guardEffect, 23);
        this.drawFengaShadow();
    }

    /**
     * Same order as drawBinFrame, but it starts with the facing-1 player effects.
     */
    private void drawBinFrameB() {
        this.drawFengaShadow();
        addPart(this.drawList, this.overlaySprites, this.binEffect, 10, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1));
        addTail(this.drawList, this.overlaySprites, this.binEffect, 10);
        if (this.powerLevel != 0 && this.damageEffect != null) {
            addPart(this.drawList, this.overlaySprites, this.damageEffect, 10, this.targetUnit.getX() + (this.targetUnit.getWidth3() >> 1), this.targetUnit.getY() + (this.targetUnit.getHeight3() >> 1) - 7);
            addExtra(this.drawList, this.overlaySprites, this.damageEffect);
        }
    }

    /**
     * Same target ops as drawSleepFrame, followed by the facing-1 player effects.
     */
    private void drawSleepFrameB() {
        addOp(this.drawList, this.targetUnit, 6, this.targetUnit.getSpriteX() + 10, this.targetUnit.getSpriteY() - 6);
        addOp(this.drawList, this.targetUnit, 15, this.targetUnit.getSpriteX(), this.targetUnit.getSpriteY());
        this.drawFengaShadow();
    }

    /**
     * Adds only the facing-1 fenga and ground effects.
     */
    private void drawIdleFrameB() {
        this.drawFengaShadow();
    }

    /**
     * Plays animation 35, the sprite the constructor loaded for facing 1. Unlike the facing-0
     * helper, it sets the fenga depth one above the acting unit's y and adds the fenga to
     * backSprites; the ground explosion goes at (-30, -10).
     */
    private void drawFengaShadow() {
        this.playerUnit.playAnimation(35);
        this.fengaEffect.setDepth(this.playerUnit.getY() - 1);
        addOp(this.items, this.backSprites, this.fengaEffect, 2, this.playerUnit.getX() - 9, this.playerUnit.getY() - 25);
        addOp(this.items, this.fengaEffect, 6, 1, this.playerUnit.getX() - 23, this.playerUnit.getY() - 24);
        addOp(this.items, this.fengaEffect, 8, 2, this.playerUnit.getX() - 17, this.playerUnit.getY() + 25);
        addExtra(this.items, this.backSprites, this.fengaEffect, 14);

        addPart(this.drawList, this.overlaySprites, this.groundEffect, 6, this.playerUnit.getX() - 30, this.playerUnit.getY() - 10);
        addTail(this.drawList, this.overlaySprites, this.groundEffect, 6);
    }

    /**
     * Draws one random variant per build, so drawSkillEffect and addTrailSprites in the same call
     * see the same value.
     */
    @Override
    void build() {
        int variant = MathUtil.randomRange(0, 1);
        if (this.playerUnit.getFacing() == 0) {
            switch (this.skillType) {
                case 0:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawAttackFrame();
                    // Only the low 8 bits of the tile id are compared: tile 286 masks to 30, which
                    // is inside 27..34 and adds the extra op.
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 1:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawSleepFrame();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.addTrailSprites(variant);
                    this.drawDefendFrame();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    this.drawSkillEffect(this.playerUnit, 15, variant);
                    this.drawSupportFrame();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    this.drawBinFrame();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 5:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    // The orbit effect created for skill 5 is added without a layer, followed by
                    // its extra entry, before the player effects.
                    addOp(this.drawList, this.backSprites, this.sideEffect);
                    addExtra(this.drawList, this.backSprites, this.sideEffect);
                    this.drawShadowAndGround();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 6:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawIdleFrame();
                    if ((this.playerUnit.getTileId() & 255) >= 27 && (this.playerUnit.getTileId() & 255) <= 34) {
                        addOp(this.items, this.playerUnit, 8, 3, 0, false, 10);
                    }
            }
        } else if (this.playerUnit.getFacing() == 1) {
            // Facing 1 repeats the skill cases with the B-variant frames and has no tile-range
            // check on the acting unit.
            switch (this.skillType) {
                case 0:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawAttackFrameB();
                    break;
                case 1:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawSleepFrameB();
                    break;
                case 2:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.addTrailSprites(variant);
                    this.drawAttackFrameC();
                    break;
                case 3:
                    this.drawSkillEffect(this.playerUnit, 15, variant);
                    this.drawGuardFrameB();
                    break;
                case 4:
                    this.drawBinFrameB();
                    break;
                case 5:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    // Same orbit handling as facing 0, but it ends with the facing-1 player
                    // effects.
                    addOp(this.drawList, this.backSprites, this.sideEffect);
                    addExtra(this.drawList, this.backSprites, this.sideEffect);
                    this.drawFengaShadow();
                    break;
                case 6:
                    this.drawSkillEffect(this.targetUnit, 6, variant);
                    this.drawIdleFrameB();
            }
        }
    }
}
