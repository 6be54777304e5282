/*
 * Builds the animation script for one skill use between a caster and a target. The constructor
 * picks and preloads effect sprites by the caster's facing (0 or 1) and by stage (0 to 5). build()
 * later takes the same facing and stage branch to queue operations through the inherited addOp,
 * addPart, addExtra and addTail helpers. Each private layer method holds the sequence for one
 * stage and one facing, and the typed-effect helpers route damage values through mode. The effects
 * live in shared fields, so build() relies on the constructor having created every effect its
 * branch touches. For any other facing, only the three always-built effects exist and build()
 * queues nothing.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.CriticalEffect2;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.OrbitSprite;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effect2.SwordSprite;
import java.util.Vector;

/**
 * Keeps the state that the constructor fills and build() reads: the target lists, the two
 * creatures, and one field per effect. An effect field stays null unless the constructor's facing
 * and stage branch assigns it, and the layer methods dereference these fields without checks.
 */
public class SkillEffectPlayer extends AbstractPainter{
    private Vector unitList;
    /**
     * Receives the effects that get an explicit setDepth call before they are queued (wind,
     * barrier, aura and blast in some sequences), plus the shield and pet effects.
     */
    private Vector shadowList;
    /**
     * Receives the remaining effects, such as strike, fire, halo, glow, light, bin and the chain
     * damage numbers.
     */
    private Vector effectList;
    private Vector drawList;
    private Creature caster;
    private Creature target;
    /**
     * Passed to every numeric op that drawTypedEffect, drawEffectAt and the bonus lines queue.
     */
    private DamageTextManager animSet;
    /**
     * Selects the addOp overload and the trailing code in drawTypedEffect and
     * drawTypedEffectOffset, and the DamageNumber arguments in createChainEffects. Modes 3 and
     * unlisted values queue nothing in the typed helpers.
     */
    private byte mode;
    /**
     * Chooses the sequence in both the constructor and build(). Values 0 to 5 are handled; stage 1
     * and unlisted stages create no effects in the constructor.
     */
    private byte stage;
    /**
     * One value per hit. build() starts entry i at step i*8+6 and reads randomFlags[i] for it.
     * Because randomFlags has two slots, the arrays line up only for at most two entries. Stages 1
     * and 5 read entry 0, so those stages need a non-empty array.
     */
    private int[] chainIds;
    /**
     * Queued as an extra number at step 7 only when it is above zero. Zero or a negative value
     * adds nothing.
     */
    private short bonusAmount;
    /**
     * Gates both createSpiritEffect and the spirit branches of every layer method. Those branches
     * then also depend on the creature's state being 0 or 1.
     */
    private boolean hasSpirit;
    /**
     * Set from getSpriteWidth() in createSpiritEffect, loaded as a sprite there, and passed again
     * as the trailing index in the state-0 spirit ops.
     */
    private int savedIndex;
    private Effect spiritEffect;
    private RiseEffect shieldEffect;
    /**
     * Only the value 39 is tested (in drawBackLayers and drawCornerLayers). There it places the
     * target op at its sprite coordinates instead of its plain x and y.
     */
    private byte variant;
    private Effect windEffect;
    private Effect lightEffect;
    private SmokeEmitter glowEffect;
    private Effect fireEffect;
    private Effect haloEffect;
    private CriticalEffect2 strikeEffect;
    private SwordSprite windBlast;
    private Effect barrierEffect;
    private Effect auraEffect;
    private Effect petEffect;
    private Effect binEffect;
    /**
     * Built only in stage 4 by createChainEffects. It is empty when every chain id is zero, and
     * its length matches chainIds otherwise.
     */
    private Effect[] chainEffects;

    /**
     * Stores the arguments, then builds the effects for the facing and stage. For facings 0 and 1
     * it also preloads the caster sprites that build() plays, so that loading happens at
     * construction rather than while the script is queued.
     */
    public SkillEffectPlayer(Vector vector, Vector unitList, Vector shadowList, Vector effectList, Vector drawList, Creature caster, Creature target, FrameCache frameCache, DamageTextManager animSet, byte mode, byte stage, int[] chainIds, boolean hasSpirit, byte variant, short bonusAmount) {
        super(vector);
        this.unitList = unitList;
        this.shadowList = shadowList;
        this.effectList = effectList;
        this.drawList = drawList;
        this.caster = caster;
        this.target = target;
        this.animSet = animSet;
        this.mode = mode;
        this.stage = stage;
        this.chainIds = chainIds;
        this.bonusAmount = bonusAmount;
        this.hasSpirit = hasSpirit;
        this.variant = variant;
        // The wind, light and glow effects are created for every facing and stage, because several
        // sequences use them without a null check.
        this.windEffect = new AnimatedSprite2(frameCache, "bifeng", 2);
        this.lightEffect = new AnimatedSprite2(frameCache, "zhuanguang");
        this.glowEffect = new SmokeEmitter(frameCache);
        // Per-frame offset rows for the fire and halo sprites. The three and four rows match the
        // frame counts 3 and 4 that those sprites are given below.
        byte[][] fireOffsets = new byte[][]{{0, 0}, {-8, -4}, {-7, -5}};
        byte[][] haloOffsets = new byte[][]{{0, 0}, {-6, -6}, {-10, -11}, {-11, -11}};
        // Facing 0 preloads sprites 23 and 18, the same indices that build() plays and queues for
        // this facing.
        if (caster.getFacing() == 0) {
            byte[][] strikeOffsets = new byte[][]{{0, 0}, {-3, 0}, {-9, -6}};
            byte[] strikeFrames = new byte[]{0, 2, 1};
            caster.loadSprite(23);
            caster.loadSprite(18);
            // Stage 1 and unlisted stages fall into the empty case, so they only have the
            // always-built effects. Stage 5 builds just the pet effect.
            switch(stage) {
                case 0:
                    // Stages 0 and 2 attach the spirit effect to the target. Stage 3 attaches it
                    // to the caster, because drawCenterLayers checks the caster's state.
                    this.createSpiritEffect(target, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", 3);
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    // drawFrontLayers queues the target's hurt and attack animations, so both are
                    // loaded here.
                    target.loadSprite(target.getHurtAnim());
                    target.loadSprite(target.getAttackAnim());
                    break;
                case 1:
                default:
                    break;
                case 2:
                    this.createSpiritEffect(target, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    // From stage 2 on, the strike uses the explicit frame order {0, 2, 1} with its
                    // own offsets, not the plain 3-frame form used in stage 0.
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", strikeFrames, 1, strikeOffsets);
                    this.barrierEffect = new AnimatedSprite2(frameCache, "shield1");
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    break;
                case 3:
                    this.createSpiritEffect(caster, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", strikeFrames, 1, strikeOffsets);
                    this.barrierEffect = new AnimatedSprite2(frameCache, "shield1");
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    // The aura's position uses the same offsets as drawCenterLayers: x + width3/2
                    // - 24 and y + height3/2 - 30. For x 100, width3 48, y 80 and height3 60, that
                    // is (100, 80).
                    this.auraEffect = new MirrorSprite(frameCache, (byte)1, target.getX() + (target.getWidth3() >> 1) - 24, target.getY() + (target.getHeight3() >> 1) - 30, (byte)1);
                    caster.loadSprite(caster.getHurtAnim());
                    caster.loadSprite(caster.getAttackAnim());
                    break;
                case 4:
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", strikeFrames, 1, strikeOffsets);
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    // Only stage 4 builds the chain damage numbers and the bin effect that
                    // drawChainLayers and drawAltChainLayers read.
                    this.createChainEffects(frameCache, target);
                    break;
                case 5:
                    // The orbit effect follows the target and is the only effect that stage 5
                    // queues in build().
                    this.petEffect = new OrbitSprite(target, 0, 3);
            }
        } else if (caster.getFacing() == 1) {
            byte[][] strikeOffsets = new byte[][]{{0, 0}, {-3, 0}, {-9, -6}};
            byte[] strikeFrames = new byte[]{0, 2, 1};
            caster.loadSprite(24);
            caster.loadSprite(13);
            switch(stage) {
                case 0:
                    this.createSpiritEffect(target, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", 3);
                    this.strikeEffect.setState((byte)4);
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    target.loadSprite(target.getHurtAnim());
                    target.loadSprite(target.getAttackAnim());
                    break;
                case 1:
                default:
                    break;
                case 2:
                    this.createSpiritEffect(target, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", strikeFrames, 1, strikeOffsets);
                    this.strikeEffect.setState((byte)4);
                    // Facing 1 uses the "shield0" barrier, while facing 0 uses "shield1".
                    this.barrierEffect = new AnimatedSprite2(frameCache, "shield0");
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    break;
                case 3:
                    this.createSpiritEffect(caster, frameCache);
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.barrierEffect = new AnimatedSprite2(frameCache, "shield0");
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", 3, strikeFrames);
                    // These aura offsets (+5 and -13) match the ones drawAltLayers computes for
                    // the same target.
                    this.auraEffect = new MirrorSprite(frameCache, (byte)0, target.getX() + (target.getWidth3() >> 1) + 5, target.getY() + (target.getHeight3() >> 1) - 13, (byte)1);
                    caster.loadSprite(caster.getHurtAnim());
                    caster.loadSprite(caster.getAttackAnim());
                    break;
                case 4:
                    this.fireEffect = new AnimatedSprite2(frameCache, "fire", 3, 1, fireOffsets);
                    this.haloEffect = new AnimatedSprite2(frameCache, "halo", 4, 1, haloOffsets);
                    this.strikeEffect = new CriticalEffect2(frameCache, "bizha", strikeFrames, 1, strikeOffsets);
                    this.strikeEffect.setState((byte)4);
                    this.windBlast = new SwordSprite(frameCache, "fengb", 2);
                    this.createChainEffects(frameCache, target);
                    break;
                case 5:
                    this.petEffect = new OrbitSprite(target, 0, 3);
            }
        }

    }

    /**
     * Queues one numeric op 8 right of and 20 below the target's origin with trailing code 3, and
     * inverts the flag it is given. A random flag of 0 is passed as 1, and any other value is
     * passed as 0.
     */
    private void drawEffectAt(int frame, int flip) {
        if (flip == 0) {
            this.addOp(this.drawList, this.animSet, frame, this.target.getX() + 8, this.target.getY() + 20, 1, 3);
        } else {
            this.addOp(this.drawList, this.animSet, frame, this.target.getX() + 8, this.target.getY() + 20, 0, 3);
        }

    }

    /**
     * Queues a damage value at the target's centre, x + width3/2 and y + height3/2. For x 100 and
     * width3 40, the x is 120. Modes 0, 1, 4 and 5 pass the value, the mode as the code, and the
     * creature.
     */
    private void drawTypedEffect(Creature creature, int frame, int value, int flip) {
        switch(this.mode) {
            case 0:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), flip, 0, creature);
                break;
            case 1:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), flip, 1, creature);
                break;
            case 2:
                // Mode 2 uses the shorter overload, which drops both the value and the creature.
                this.addOp(this.drawList, this.animSet, frame, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), flip, 2);
                break;
            // Mode 3 and any unlisted mode queue nothing, so that hit shows no number.
            case 3:
            default:
                break;
            case 4:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), flip, 4, creature);
                break;
            case 5:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1), flip, 5, creature);
        }

    }

    /**
     * Works like drawTypedEffect but shifts the centre by offsetX and offsetY. Stage 3 uses (-20,
     * -12) for facing 0 and (21, 12) for facing 1.
     */
    private void drawTypedEffectOffset(Creature creature, int frame, int value, int flip, int offsetX, int offsetY) {
        switch(this.mode) {
            case 0:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1) + offsetX, creature.getY() + (creature.getHeight3() >> 1) + offsetY, flip, 0, creature);
                break;
            case 1:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1) + offsetX, creature.getY() + (creature.getHeight3() >> 1) + offsetY, flip, 1, creature);
                break;
            case 2:
                this.addOp(this.drawList, this.animSet, frame, creature.getX() + (creature.getWidth3() >> 1) + offsetX, creature.getY() + (creature.getHeight3() >> 1) + offsetY, flip, 2);
                break;
            case 3:
            default:
                break;
            case 4:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1) + offsetX, creature.getY() + (creature.getHeight3() >> 1) + offsetY, flip, 4, creature);
                break;
            case 5:
                this.addOp(this.drawList, this.animSet, frame, value, creature.getX() + (creature.getWidth3() >> 1) + offsetX, creature.getY() + (creature.getHeight3() >> 1) + offsetY, flip, 5, creature);
        }

    }

    /**
     * Does nothing without hasSpirit. Otherwise it picks between two effects by the creature's
     * state. Any state other than 0 or 1 leaves both spiritEffect and shieldEffect null.
     */
    private void createSpiritEffect(Creature creature, FrameCache frameCache) {
        if (this.hasSpirit) {
            if (creature.getState() == 0) {
                // The Birds effect is anchored one pixel right of the creature's horizontal centre
                // and 3 above its origin.
                this.spiritEffect = new Birds(frameCache, creature, (creature.getWidth3() >> 1) + 1, -3);
                this.savedIndex = creature.getSpriteWidth();
                // Both the saved sprite and the death animation are loaded up front, because the
                // state-0 layer ops queue them.
                creature.loadSprite(this.savedIndex);
                creature.loadSprite(creature.getDeadAnim());
            } else if (creature.getState() == 1) {
                // State 1 builds the rise effect with both lists and three values of 100. The
                // layers later queue it through shadowList with addPart and addTail.
                this.shieldEffect = new RiseEffect(frameCache, this.unitList, this.shadowList, creature, 100, 100, 100);
            }
        }

    }

    /**
     * Builds one damage number per chain id, unless every id is zero, and always builds the bin
     * effect at the creature's centre.
     */
    private void createChainEffects(FrameCache frameCache, Creature creature) {
        boolean allZero = true;

        int index;
        // Stops at the first non-zero id. An empty chainIds skips the loop and counts as all zero.
        for(index = 0; index < this.chainIds.length; ++index) {
            if (this.chainIds[index] != 0) {
                allZero = false;
                break;
            }
        }

        if (allZero) {
            // An empty array makes the chain loops in drawChainLayers and drawAltChainLayers queue
            // no numbers.
            this.chainEffects = new Effect[0];
        } else {
            this.chainEffects = new Effect[this.chainIds.length];

            for(index = 0; index < this.chainIds.length; ++index) {
                // Modes 0, 1 and 6 build the number with (byte)0 and 1, and modes 4 and 5 with
                // (byte)1 and 2. Other modes leave the slot null.
                switch(this.mode) {
                    case 0:
                    case 1:
                    case 6:
                        // Each number starts 7 above the creature's centre and is also given the
                        // creature's y minus 10.
                        this.chainEffects[index] = new DamageNumber(frameCache, this.chainIds[index], creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7, creature.getY() - 10, creature, (byte)0, 1);
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                    case 5:
                        this.chainEffects[index] = new DamageNumber(frameCache, this.chainIds[index], creature.getX() + (creature.getWidth3() >> 1), creature.getY() + (creature.getHeight3() >> 1) - 7, creature.getY() - 10, creature, (byte)1, 2);
                }
            }
        }

        // The bin sprite gets alpha 3 and the creature's centre here. The chain layers pass that
        // same centre again when they queue it at step 16.
        this.binEffect = new AnimatedSprite2(frameCache, "bin", 6, 2);
        this.binEffect.setAlpha(3);
        this.binEffect.setX(creature.getX() + (creature.getWidth3() >> 1));
        this.binEffect.setY(creature.getY() + (creature.getHeight3() >> 1));
    }

    /**
     * Stage 0 sequence for facing 0. It queues the target's hurt and attack reaction, its spirit
     * or plain tile, and then the effect bursts around the caster. Each burst is bracketed by an
     * opening op and a closing addExtra at a later step.
     */
    private void drawFrontLayers() {
        this.addOp(this.drawList, this.target, 2, this.target.getHurtAnim());
        // The attack animation is offset 21 right and 12 down from the target's origin.
        // drawSideLayers uses -20 and -12 for the mirrored facing.
        this.addOp(this.drawList, this.target, 6, this.target.getAttackAnim(), this.target.getX() + 21, this.target.getY() + 12);
        if (this.hasSpirit) {
            // State 0 chains the death animation at step 21, the spirit at 21, a sprite op at 31,
            // and the spirit with savedIndex at 31. This order must match what createSpiritEffect
            // built.
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, 21, this.target.getDeadAnim(), this.target.getX() + 21, this.target.getY() + 12);
                this.addOp(this.drawList, this.target, this.spiritEffect, 21, 1);
                this.addOp(this.drawList, this.target, 31, this.target.getSpriteX(), this.target.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.target, this.spiritEffect, this.target.getSpriteX(), this.target.getSpriteY(), 31, this.savedIndex, 0);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 21, this.target.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 21);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 21);
            }
        } else {
            // Without a spirit, the target's hero tile is queued at step 22 at its sprite
            // coordinates.
            this.addOp(this.drawList, this.target, 22, this.target.getHeroTile(), this.target.getSpriteX(), this.target.getSpriteY());
        }

        // The glow emitter is configured with the target's bottom-left corner and values 230 and 2
        // before it is queued and closed.
        this.addOp(this.glowEffect, this.target.getX(), this.target.getY() + this.target.getHeight3(), 230, 2);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 2);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        // The wind runs from step 2 to 6, in two positions: the second is 27 right and 14 below
        // the first.
        this.addOp(this.drawList, this.effectList, this.windEffect, 2, this.caster.getX() + 10 + 2, this.caster.getY() + 8 + 20);
        this.addOp(this.drawList, this.windEffect, 4, 1, this.caster.getX() + 29 + 10, this.caster.getY() + 18 + 24);
        this.addExtra(this.drawList, this.effectList, this.windEffect, 6);
        // The strike goes through three positions at steps 2, 3 and 4 with frames 2 and 1 before
        // it closes at 6.
        this.addOp(this.drawList, this.effectList, this.strikeEffect, 2, this.caster.getX() + 10 + 17, this.caster.getY() + 8 + 30);
        this.addOp(this.drawList, this.strikeEffect, 3, 2, this.caster.getX() + 28, this.caster.getY() + 18 + 21);
        this.addOp(this.drawList, this.strikeEffect, 4, 1, this.caster.getX() + 28 + 14, this.caster.getY() + 18 + 19);
        this.addExtra(this.drawList, this.effectList, this.strikeEffect, 6);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX() - 3, this.caster.getY() + 15);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        // The first blast pass runs from step 6 to 12, moving from x+45 to x+65. The second pass,
        // from 14 to 20, is flagged (byte)1 and reverses the x order (70, 58, 52).
        this.addOp(this.drawList, this.effectList, this.windBlast, 6, 1, this.caster.getX() + 45, this.caster.getY() + 5);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() + 51, this.caster.getY() + 19);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() + 65, this.caster.getY() + 55);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 12);
        // Fire sits 8 right of and 4 below the halo in every step, which matches the x+8/y+4 gap
        // in the fire positions.
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() + 19 + 31 + 8, this.caster.getY() + 10 + 35 + 4);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() + 21 + 31 + 8, this.caster.getY() + 12 + 35 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addPart(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() + 19 + 31, this.caster.getY() + 10 + 35);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() + 21 + 31, this.caster.getY() + 12 + 35);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() + 70, this.caster.getY() + 5, (byte)1);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() + 58, this.caster.getY() + 19);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() + 52, this.caster.getY() + 55);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() + 19 + 31 + 8, this.caster.getY() + 10 + 35 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        // The last halo op adds only the (byte)1 flag and no coordinates, and its span closes at
        // step 21.
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)1);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 2 sequence for facing 0. It puts the barrier on the target, then the spirit or plain
     * target, the strike and glow, and then the same caster bursts as the front layers shifted 14
     * left. It reads barrierEffect, which the constructor creates only in stages 2 and 3.
     */
    private void drawBackLayers() {
        // Centres the barrier vertically on the target, less 16. For height3 48 this gives 8.
        int barrierOffsetY = (this.target.getHeight3() >> 1) - 16;
        // The depth is one above the target's y, so the barrier sorts against the target itself.
        this.barrierEffect.setDepth(this.target.getY() - 1);
        this.addPart(this.drawList, this.target, 2, 40, 3, 8, false);
        this.addOp(this.drawList, this.shadowList, this.barrierEffect, 2, this.target.getX() - 15, this.target.getY() + barrierOffsetY);
        // The barrier is tied to the target with offset (-15, barrierOffsetY), the same offset
        // used for the absolute position just above.
        this.addOp(this.drawList, this.barrierEffect, this.target, 2, -15, barrierOffsetY, 8);
        this.addExtra(this.drawList, this.shadowList, this.barrierEffect, 21);
        if (this.hasSpirit) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, this.spiritEffect, 20, this.target.getDeadAnim(), 1);
                this.addOp(this.drawList, this.target, 29, this.target.getSpriteX(), this.target.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.target, this.spiritEffect, this.target.getSpriteX(), this.target.getSpriteY(), 29, this.savedIndex, 0);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 20, this.target.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 20);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 20);
            }
        } else if (this.variant == 39) {
            this.addOp(this.drawList, this.target, 21, this.target.getSpriteX(), this.target.getSpriteY());
        } else {
            this.addOp(this.drawList, this.target, 21, this.target.getX(), this.target.getY());
        }

        this.addOp(this.drawList, this.effectList, this.strikeEffect, 2);
        // Links the strike to the barrier with values 2, 1, 3 and 8. drawCornerLayers passes 5
        // instead of 3.
        this.addOp(this.drawList, this.strikeEffect, this.barrierEffect, 2, 1, 3, 8);
        this.addExtra(this.drawList, this.effectList, this.strikeEffect, 10);
        this.addOp(this.glowEffect, this.target.getX(), this.target.getY() + this.target.getHeight3(), 230, 2);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 2);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        // The wind depth is one below the caster's y, and the wind goes into shadowList so that
        // this depth counts.
        this.windEffect.setDepth(this.caster.getY() + 1);
        this.addOp(this.drawList, this.shadowList, this.windEffect, 2, this.caster.getX() + 10 + 2, this.caster.getY() + 8 + 20);
        this.addOp(this.drawList, this.windEffect, 4, 1, this.caster.getX() + 28 + 4, this.caster.getY() + 18 + 18);
        this.addExtra(this.drawList, this.shadowList, this.windEffect, 6);
        // windEffect is queued a second time at step 6, in the spot where the front sequence
        // places lightEffect.
        this.addOp(this.drawList, this.effectList, this.windEffect, 6, this.caster.getX() - 3, this.caster.getY() + 15);
        this.addExtra(this.drawList, this.effectList, this.windEffect, 8);
        // The blast coordinates are 14 left of drawFrontLayers' (31 versus 45), and fire and halo
        // follow the same shift (17 versus 31).
        this.addOp(this.drawList, this.effectList, this.windBlast, 6, 1, this.caster.getX() + 31, this.caster.getY() + 7);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() + 37, this.caster.getY() + 21);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() + 51, this.caster.getY() + 57);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 12);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() + 19 + 17 + 8, this.caster.getY() + 10 + 33 + 4);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() + 21 + 17 + 8, this.caster.getY() + 12 + 33 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addPart(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() + 19 + 17, this.caster.getY() + 10 + 33);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() + 21 + 17, this.caster.getY() + 12 + 33);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() + 56, this.caster.getY() + 7, (byte)1);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() + 44, this.caster.getY() + 21);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() + 38, this.caster.getY() + 57);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() + 19 + 17 + 8, this.caster.getY() + 10 + 33 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)1);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 3 sequence for facing 0. The caster reacts and carries the spirit, while the aura and
     * the bursts centre on the target. Base offsets: for width3 48 and height3 60, offsetX and
     * offsetY are 0. With the target at (100, 80), the left blast starts at (93, 55), the right at
     * (109, 55), the halo at (95, 90) and the fire at (103, 94).
     */
    private void drawCenterLayers() {
        int offsetX = (this.target.getWidth3() >> 1) - 24;
        int offsetY = (this.target.getHeight3() >> 1) - 30;
        int leftBlastX = this.target.getX() + offsetX - 7;
        int leftBlastY = this.target.getY() + offsetY - 25;
        int rightBlastX = this.target.getX() + offsetX + 9;
        int rightBlastY = this.target.getY() + offsetY - 25;
        int haloX = this.target.getX() + offsetX - 5;
        int haloY = this.target.getY() + offsetY + 10;
        int fireX = this.target.getX() + offsetX - 5 + 8;
        int fireY = this.target.getY() + offsetY + 10 + 4;
        // The caster's reaction goes into the inherited items list rather than drawList, and most
        // of this sequence does the same.
        this.addOp(this.items, this.caster, 6, this.caster.getHurtAnim());
        this.addPart(this.items, this.caster, 15, this.caster.getAttackAnim());
        // Spirit ops use the caster here because createSpiritEffect attached them to the caster in
        // stage 3.
        if (this.hasSpirit) {
            if (this.caster.getState() == 0) {
                this.addPart(this.drawList, this.caster, 31, this.target.getDeadAnim());
                this.addOp(this.drawList, this.caster, this.spiritEffect, 31, 1);
                this.addOp(this.drawList, this.caster, 41, this.caster.getSpriteX(), this.caster.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.caster, this.spiritEffect, this.caster.getSpriteX(), this.caster.getSpriteY(), 41, this.savedIndex, 0);
            } else if (this.caster.getState() == 1) {
                this.addPart(this.drawList, this.caster, 31, this.caster.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 31);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 31);
            }
        }

        // The aura sorts at the target's bottom edge less 5 and runs from step 6 to 23.
        this.auraEffect.setDepth(this.target.getY() + this.target.getHeight3() - 5);
        this.addPart(this.items, this.shadowList, this.auraEffect, 6, this.target.getX() + offsetX, this.target.getY() + offsetY);
        this.addPart(this.items, this.auraEffect, 15, 1);
        this.addExtra(this.items, this.shadowList, this.auraEffect, 23);
        // The glow is set near the caster's bottom-right corner (10 in from each side) with 330
        // and 4, and is queued at step 11.
        this.addOp(this.glowEffect, this.caster.getX() + this.caster.getWidth3() - 10, this.caster.getY() + this.caster.getHeight3() - 10, 330, 4);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 11);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        // The strike moves up and left from the caster's right edge, to 22, 30 and then 38 pixels
        // in, at steps 8, 10 and 12.
        this.addOp(this.drawList, this.effectList, this.strikeEffect, 8, this.caster.getX() + this.caster.getWidth3() - 22, this.caster.getY() + 9);
        this.addOp(this.drawList, this.strikeEffect, 10, 1, this.caster.getX() + this.caster.getWidth3() - 30, this.caster.getY() + 2);
        this.addOp(this.drawList, this.strikeEffect, 12, 2, this.caster.getX() + this.caster.getWidth3() - 38, this.caster.getY() - 4);
        this.addExtra(this.drawList, this.effectList, this.strikeEffect, 14);
        this.windEffect.setDepth(this.caster.getY() + 1);
        this.addOp(this.items, this.shadowList, this.windEffect, 2, this.caster.getX() + 10 + 2, this.caster.getY() + 8 + 20);
        this.addOp(this.items, this.windEffect, 4, 1, this.caster.getX() + 28 + 4, this.caster.getY() + 18 + 18);
        this.addExtra(this.items, this.shadowList, this.windEffect, 6);
        this.addOp(this.items, this.effectList, this.lightEffect, 6, this.caster.getX() - 3, this.caster.getY() + 15);
        this.addExtra(this.items, this.effectList, this.lightEffect, 8);
        // Unlike the other facing-0 sequences, both blast passes start at the target-based points
        // computed at the top of the method. The second pass moves left (by -12 and -18) instead
        // of right.
        this.addOp(this.items, this.effectList, this.windBlast, 6, 1, leftBlastX, leftBlastY);
        this.addOp(this.items, this.windBlast, 8, 0, leftBlastX + 6, leftBlastY + 14);
        this.addOp(this.items, this.windBlast, 10, 1, leftBlastX + 20, leftBlastY + 50);
        this.addExtra(this.items, this.effectList, this.windBlast, 12);
        this.addPart(this.items, this.effectList, this.fireEffect, 6, fireX, fireY);
        this.addOp(this.items, this.fireEffect, 8, fireX + 2, fireY + 2);
        this.addExtra(this.items, this.effectList, this.fireEffect, 12);
        this.addPart(this.items, this.effectList, this.haloEffect, 6, haloX, haloY);
        this.addOp(this.items, this.haloEffect, 8, haloX + 2, haloY + 2);
        this.addExtra(this.items, this.effectList, this.haloEffect, 14);
        this.addOp(this.items, this.effectList, this.windBlast, 14, 1, rightBlastX, rightBlastY, (byte)1);
        this.addOp(this.items, this.windBlast, 16, 0, rightBlastX - 12, rightBlastY + 14);
        this.addOp(this.items, this.windBlast, 18, 1, rightBlastX - 18, rightBlastY + 50);
        this.addExtra(this.items, this.effectList, this.windBlast, 20);
        this.addPart(this.items, this.effectList, this.fireEffect, 14, fireX, fireY);
        this.addExtra(this.items, this.effectList, this.fireEffect, 20);
        this.addOp(this.items, this.effectList, this.haloEffect, 14, (byte)1);
        this.addExtra(this.items, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 4 sequence for facing 0. It reuses drawBackLayers' caster burst moved 8 left and 8 up,
     * adds the bin effect on the target, and then the chain damage numbers.
     */
    private void drawChainLayers() {
        // The strike is a single part and tail pair at step 2, 16 right of the caster's right
        // edge.
        this.addPart(this.drawList, this.effectList, this.strikeEffect, 2, this.caster.getX() + this.caster.getWidth3() + 16, this.caster.getY() + 33);
        this.addTail(this.drawList, this.effectList, this.strikeEffect, 2);
        this.windEffect.setDepth(this.caster.getY() + 1);
        this.addOp(this.drawList, this.shadowList, this.windEffect, 2, this.caster.getX() + 10 + 2, this.caster.getY() + 8 + 20);
        this.addOp(this.drawList, this.windEffect, 4, 1, this.caster.getX() + 28 + 4, this.caster.getY() + 18 + 18);
        this.addExtra(this.drawList, this.shadowList, this.windEffect, 6);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX() - 3, this.caster.getY() + 15);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        // Each coordinate is drawBackLayers' value minus 8 on both axes, which keeps the whole
        // burst rigid.
        this.addOp(this.drawList, this.effectList, this.windBlast, 6, 1, this.caster.getX() + 31 - 8, this.caster.getY() + 7 - 8);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() + 37 - 8, this.caster.getY() + 21 - 8);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() + 51 - 8, this.caster.getY() + 57 - 8);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 12);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() + 19 + 17 + 8 - 8, this.caster.getY() + 10 + 33 + 4 - 8);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() + 21 + 17 + 8 - 8, this.caster.getY() + 12 + 33 + 4 - 8);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addPart(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() + 19 + 17 - 8, this.caster.getY() + 10 + 33 - 8);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() + 21 + 17 - 8, this.caster.getY() + 12 + 33 - 8);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() + 56 - 8, this.caster.getY() + 7 - 8, (byte)1);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() + 44 - 8, this.caster.getY() + 21 - 8);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() + 38 - 8, this.caster.getY() + 57 - 8);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() + 19 + 17 + 8 - 8, this.caster.getY() + 10 + 33 + 4 - 8);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)1);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
        // The bin opens and closes at step 16 on the target's centre.
        this.addPart(this.drawList, this.effectList, this.binEffect, 16, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1));
        this.addTail(this.drawList, this.effectList, this.binEffect, 16);

        // Number i runs at step i*8+6, 7 above the centre. With two numbers, they run at steps 6
        // and 14.
        for(int index = 0; index < this.chainEffects.length; ++index) {
            this.addPart(this.drawList, this.effectList, this.chainEffects[index], index * 8 + 6, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1) - 7);
            this.addTail(this.drawList, this.effectList, this.chainEffects[index], index * 8 + 6);
        }

    }

    /**
     * Stage 0 sequence for facing 1, the mirror of drawFrontLayers. Its offsets are negative, the
     * glow anchors at the target's right edge, and the blasts are queued in shadowList with an
     * explicit depth.
     */
    private void drawSideLayers() {
        this.addOp(this.drawList, this.target, 2, this.target.getHurtAnim());
        this.addOp(this.drawList, this.target, 6, this.target.getAttackAnim(), this.target.getX() - 20, this.target.getY() - 12);
        if (this.hasSpirit) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, 21, this.target.getDeadAnim(), this.target.getX() - 20, this.target.getY() - 12);
                this.addOp(this.drawList, this.target, this.spiritEffect, 21, 1);
                this.addOp(this.drawList, this.target, 31, this.target.getSpriteX(), this.target.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.target, this.spiritEffect, this.target.getSpriteX(), this.target.getSpriteY(), 31, this.savedIndex, 0);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 21, this.target.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 21);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 21);
            }
        } else {
            this.addOp(this.drawList, this.target, 22, this.target.getHeroTile(), this.target.getSpriteX(), this.target.getSpriteY());
        }

        // The glow uses the target's bottom-right corner and 310 where the front version uses the
        // bottom-left and 230.
        this.addOp(this.glowEffect, this.target.getX() + this.target.getWidth3(), this.target.getY() + this.target.getHeight3(), 310, 2);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 2);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        this.addOp(this.drawList, this.effectList, this.strikeEffect, 2, this.caster.getX() - 26, this.caster.getY() - 6);
        this.addOp(this.drawList, this.strikeEffect, 3, 2, this.caster.getX() - 29, this.caster.getY() - 10);
        // The third strike point is 47 left and 20 up from the caster.
        this.addOp(this.drawList, this.strikeEffect, 4, 1, this.caster.getX() - 18 - 29, this.caster.getY() - 5 - 15);
        this.addExtra(this.drawList, this.effectList, this.strikeEffect, 8);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX() + 0, this.caster.getY() + 17);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        // Setting the blast depth one below the target's bottom edge sorts the blast in front of
        // the target.
        this.windBlast.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addOp(this.drawList, this.shadowList, this.windBlast, 6, 1, this.caster.getX() - 35, this.caster.getY() - 55, (byte)1);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() - 45, this.caster.getY() - 45);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() - 50, this.caster.getY() - 15);
        this.addExtra(this.drawList, this.shadowList, this.windBlast, 12);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() - 47 + 8, this.caster.getY() - 15 + 4);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() - 49 + 8, this.caster.getY() - 17 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() - 47, this.caster.getY() - 15, (byte)1);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() - 49, this.caster.getY() - 17);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        // The pass flags are swapped from the front version: (byte)1 for the first pass and
        // (byte)0 for the second and for the final halo.
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() - 58, this.caster.getY() - 55, (byte)0);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() - 54, this.caster.getY() - 45);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() - 41, this.caster.getY() - 15);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() - 49 + 8, this.caster.getY() - 17 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)0);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 2 sequence for facing 1. It places the barrier by tile-dependent corrections and then
     * follows drawSideLayers' pattern with the strike tied to the barrier.
     */
    private void drawCornerLayers() {
        int correctionX = 0;
        int correctionY = 0;
        int depthOffset = 0;
        // Tiles 7 to 58 push the barrier's depth 30 lower. Tiles 12 to 14, 19 to 22 and 27 to 30
        // get this depth change but no position correction.
        if (this.target.getTileId() >= 7 && this.target.getTileId() <= 58) {
            depthOffset = 30;
            correctionX = 0;
        }

        // The first matching range wins. Tile 9 gives (5, 5), tile 24 gives (-3, -8), tile 32
        // gives (-8, 0) and tile 40 gives (0, 8).
        if (this.target.getTileId() >= 7 && this.target.getTileId() <= 11) {
            correctionY = 5;
            correctionX = 5;
        } else if (this.target.getTileId() >= 15 && this.target.getTileId() <= 18) {
            correctionY = 5;
            correctionX = 5;
        } else if (this.target.getTileId() >= 23 && this.target.getTileId() <= 26) {
            correctionY = -8;
            correctionX = -3;
        } else if (this.target.getTileId() >= 31 && this.target.getTileId() <= 34) {
            correctionX = -8;
        } else if (this.target.getTileId() >= 35 && this.target.getTileId() <= 58) {
            correctionY = 8;
            correctionX = 0;
        } else if (this.target.getTileId() >= 39 && this.target.getTileId() <= 58) {
            correctionY = 3;
            correctionX = 5;
        }

        System.out.println("corx" + correctionX);
        // The x offset is measured from the target's right edge minus the barrier's layer. For
        // width3 40, a layer of 24 and tile 9, it is 40-24+12+5 = 33.
        int barrierX = this.target.getWidth3() - this.barrierEffect.getLayer() + 12 + correctionX;
        int barrierY = (this.target.getHeight3() >> 1) - 14 + correctionY;
        // For tile 9 and target y 100, the barrier depth is 30 + 99 = 129.
        this.barrierEffect.setDepth(depthOffset + (this.target.getY() - 1));
        // The same part call as drawBackLayers, but with 220 in place of 40.
        this.addPart(this.drawList, this.target, 2, 220, 3, 8, false);
        this.addOp(this.drawList, this.shadowList, this.barrierEffect, 2, this.target.getX() + barrierX, this.target.getY() + barrierY);
        this.addOp(this.drawList, this.barrierEffect, this.target, 2, barrierX, barrierY, 8);
        this.addExtra(this.drawList, this.shadowList, this.barrierEffect, 21);
        if (this.hasSpirit) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, this.spiritEffect, 20, this.target.getDeadAnim(), 1);
                this.addOp(this.drawList, this.target, 29, this.target.getSpriteX(), this.target.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.target, this.spiritEffect, this.target.getSpriteX(), this.target.getSpriteY(), 29, this.savedIndex, 0);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 20, this.target.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 20);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 20);
            }
        } else if (this.variant == 39) {
            this.addOp(this.drawList, this.target, 21, this.target.getSpriteX(), this.target.getSpriteY());
        } else {
            this.addOp(this.drawList, this.target, 21, this.target.getX(), this.target.getY());
        }

        this.addOp(this.drawList, this.effectList, this.strikeEffect, 2);
        this.addOp(this.drawList, this.strikeEffect, this.barrierEffect, 2, 1, 5, 8);
        this.addExtra(this.drawList, this.effectList, this.strikeEffect, 10);
        this.addOp(this.glowEffect, this.target.getX() + this.target.getWidth3(), this.target.getY() + this.target.getHeight3(), 310, 2);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 2);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX(), this.caster.getY() + 17);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        this.windBlast.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addOp(this.drawList, this.shadowList, this.windBlast, 6, 1, this.caster.getX() - 37, this.caster.getY() - 55, (byte)1);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() - 50, this.caster.getY() - 45);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() - 52, this.caster.getY() - 15);
        this.addExtra(this.drawList, this.shadowList, this.windBlast, 12);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() - 49 + 8, this.caster.getY() - 20 + 4);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() - 51 + 8, this.caster.getY() - 22 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() - 47, this.caster.getY() - 20, (byte)1);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() - 49, this.caster.getY() - 22);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() - 57, this.caster.getY() - 55, (byte)0);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() - 52, this.caster.getY() - 45);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() - 42, this.caster.getY() - 15);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() - 51 + 8, this.caster.getY() - 22 + 4);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)0);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 3 sequence for facing 1, the mirror of drawCenterLayers. For width3 48, height3 60 and
     * the target at (100, 80), offsetX is 29 and offsetY is 17. The left blast starts at (142,
     * 77), the right at (128, 77), the halo at (134, 108) and the fire at (140, 112).
     */
    private void drawAltLayers() {
        int offsetX = (this.target.getWidth3() >> 1) + 5;
        int offsetY = (this.target.getHeight3() >> 1) - 13;
        int leftBlastX = this.target.getX() + offsetX + 13;
        int leftBlastY = this.target.getY() + offsetY - 20;
        int rightBlastX = this.target.getX() + offsetX - 1;
        int rightBlastY = this.target.getY() + offsetY - 20;
        int haloX = this.target.getX() + offsetX + 5;
        int haloY = this.target.getY() + offsetY + 11;
        int fireX = this.target.getX() + offsetX + 5 + 6;
        int fireY = this.target.getY() + offsetY + 11 + 4;
        this.addOp(this.items, this.caster, 6, this.caster.getHurtAnim());
        this.addPart(this.items, this.caster, 15, this.caster.getAttackAnim());
        if (this.hasSpirit) {
            if (this.caster.getState() == 0) {
                this.addPart(this.drawList, this.caster, 31, this.target.getDeadAnim());
                this.addOp(this.drawList, this.caster, this.spiritEffect, 31, 1);
                this.addOp(this.drawList, this.caster, 41, this.caster.getSpriteX(), this.caster.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.caster, this.spiritEffect, this.caster.getSpriteX(), this.caster.getSpriteY(), 41, this.savedIndex, 0);
            } else if (this.caster.getState() == 1) {
                this.addPart(this.drawList, this.caster, 31, this.caster.getHeroTile());
                this.addPart(this.drawList, this.shadowList, this.shieldEffect, 31);
                this.addTail(this.drawList, this.shadowList, this.shieldEffect, 31);
            }
        }

        // The aura sorts 5 below the target's bottom edge, where the facing-0 version sorts 5
        // above it.
        this.auraEffect.setDepth(this.target.getY() + this.target.getHeight3() + 5);
        this.addPart(this.items, this.shadowList, this.auraEffect, 6, this.target.getX() + offsetX, this.target.getY() + offsetY);
        this.addPart(this.items, this.auraEffect, 15, 1);
        this.addExtra(this.items, this.shadowList, this.auraEffect, 23);
        // The glow anchors at the caster's bottom-left with 230 and 4 at step 11.
        this.addOp(this.glowEffect, this.caster.getX(), this.caster.getY() + this.caster.getHeight3(), 230, 4);
        this.addOp(this.drawList, this.effectList, this.glowEffect, 11);
        this.addExtra(this.drawList, this.effectList, this.glowEffect);
        // The strike moves right of the caster, to x+13, +22 and +29, at steps 8, 10 and 12.
        this.addOp(this.items, this.effectList, this.strikeEffect, 8, this.caster.getX() + 13, this.caster.getY() + 15 + 5);
        this.addOp(this.items, this.strikeEffect, 10, 1, this.caster.getX() + 9 + 13, this.caster.getY() + 13 + 11);
        this.addOp(this.items, this.strikeEffect, 12, 2, this.caster.getX() + 16 + 13, this.caster.getY() + 9 + 11);
        this.addExtra(this.items, this.effectList, this.strikeEffect, 14);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX(), this.caster.getY() + 17);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        // The blast depth is 6 below the target's bottom edge, and both passes go into shadowList
        // so that it applies.
        this.windBlast.setDepth(this.target.getY() + this.target.getHeight3() + 6);
        this.addOp(this.items, this.shadowList, this.windBlast, 6, 1, leftBlastX, leftBlastY, (byte)1);
        this.addOp(this.items, this.windBlast, 8, 0, leftBlastX - 13, leftBlastY + 10);
        this.addOp(this.items, this.windBlast, 10, 1, leftBlastX - 15, leftBlastY + 40);
        this.addExtra(this.items, this.shadowList, this.windBlast, 12);
        this.addPart(this.items, this.effectList, this.fireEffect, 6, fireX, fireY);
        this.addOp(this.items, this.fireEffect, 8, fireX - 2, fireY - 2);
        this.addExtra(this.items, this.effectList, this.fireEffect, 12);
        this.addOp(this.items, this.effectList, this.haloEffect, 6, haloX, haloY, (byte)1);
        this.addOp(this.items, this.haloEffect, 8, haloX - 2, haloY - 2);
        this.addExtra(this.items, this.effectList, this.haloEffect, 14);
        this.addOp(this.items, this.shadowList, this.windBlast, 14, 1, rightBlastX, rightBlastY, (byte)0);
        this.addOp(this.items, this.windBlast, 16, 0, rightBlastX + 5, rightBlastY + 10);
        this.addOp(this.items, this.windBlast, 18, 1, rightBlastX + 15, rightBlastY + 40);
        this.addExtra(this.items, this.shadowList, this.windBlast, 20);
        this.addPart(this.items, this.effectList, this.fireEffect, 14, fireX, fireY);
        this.addExtra(this.items, this.effectList, this.fireEffect, 20);
        this.addOp(this.items, this.effectList, this.haloEffect, 14, (byte)0);
        this.addExtra(this.items, this.effectList, this.haloEffect, 21);
    }

    /**
     * Stage 4 sequence for facing 1. It reuses drawCornerLayers' caster burst shifted 13 right and
     * 13 down, then adds the bin on the target and the chain numbers.
     */
    private void drawAltChainLayers() {
        this.addPart(this.drawList, this.effectList, this.strikeEffect, 2, this.caster.getX() - 30, this.caster.getY() - 3);
        this.addTail(this.drawList, this.effectList, this.strikeEffect, 2);
        this.addOp(this.drawList, this.effectList, this.lightEffect, 6, this.caster.getX(), this.caster.getY() + 17);
        this.addExtra(this.drawList, this.effectList, this.lightEffect, 8);
        this.windBlast.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        // Each coordinate is drawCornerLayers' value plus 13 on both axes.
        this.addOp(this.drawList, this.shadowList, this.windBlast, 6, 1, this.caster.getX() - 37 + 13, this.caster.getY() - 55 + 13, (byte)1);
        this.addOp(this.drawList, this.windBlast, 8, 0, this.caster.getX() - 50 + 13, this.caster.getY() - 45 + 13);
        this.addOp(this.drawList, this.windBlast, 10, 1, this.caster.getX() - 52 + 13, this.caster.getY() - 15 + 13);
        this.addExtra(this.drawList, this.shadowList, this.windBlast, 12);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 6, this.caster.getX() - 49 + 8 + 13, this.caster.getY() - 20 + 4 + 13);
        this.addOp(this.drawList, this.fireEffect, 8, this.caster.getX() - 51 + 8 + 13, this.caster.getY() - 22 + 4 + 13);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 12);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 6, this.caster.getX() - 47 + 13, this.caster.getY() - 20 + 13, (byte)1);
        this.addOp(this.drawList, this.haloEffect, 8, this.caster.getX() - 49 + 13, this.caster.getY() - 22 + 13);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 14);
        this.addOp(this.drawList, this.effectList, this.windBlast, 14, 1, this.caster.getX() - 57 + 13, this.caster.getY() - 55 + 13, (byte)0);
        this.addOp(this.drawList, this.windBlast, 16, 0, this.caster.getX() - 52 + 13, this.caster.getY() - 45 + 13);
        this.addOp(this.drawList, this.windBlast, 18, 1, this.caster.getX() - 42 + 13, this.caster.getY() - 15 + 13);
        this.addExtra(this.drawList, this.effectList, this.windBlast, 20);
        this.addPart(this.drawList, this.effectList, this.fireEffect, 14, this.caster.getX() - 51 + 8 + 13, this.caster.getY() - 22 + 4 + 13);
        this.addExtra(this.drawList, this.effectList, this.fireEffect, 20);
        this.addOp(this.drawList, this.effectList, this.haloEffect, 14, (byte)0);
        this.addExtra(this.drawList, this.effectList, this.haloEffect, 21);
        this.addPart(this.drawList, this.effectList, this.binEffect, 16, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1));
        this.addTail(this.drawList, this.effectList, this.binEffect, 16);

        // The numbers here are spaced 4 steps apart starting at 4, so two numbers run at steps 4
        // and 8, tighter than the facing-0 spacing of 8.
        for(int index = 0; index < this.chainEffects.length; ++index) {
            this.addPart(this.drawList, this.effectList, this.chainEffects[index], index * 4 + 4, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1) - 7);
            this.addTail(this.drawList, this.effectList, this.chainEffects[index], index * 4 + 4);
        }

    }

    /**
     * Queues the whole script. It draws two random flags, plays and queues the caster's facing
     * animation, and then runs the stage's number ops before the stage's layer method. Within each
     * stage, number ops come first and the layer method follows.
     */
    @Override
    void build() {
        // Two flags, each drawn from MathUtil.randomRange(0, 1). They pick the flip of hit i's
        // number and drive the two drawEffectAt calls in stage 2.
        int[] randomFlags = new int[2];

        for(int i = 0; i < randomFlags.length; ++i) {
            randomFlags[i] = MathUtil.randomRange(0, 1);
        }

        int index;
        if (this.caster.getFacing() == 0) {
            this.caster.playAnimation(23);
            // The same sprites the constructor preloaded for facing 0: 23 is played and 18 is
            // queued at step 6.
            this.addOp(this.items, this.caster, 6, 18);
            switch(this.stage) {
                case 0:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        // Hit i is queued at step i*8+6, so hits 0 and 1 land at steps 6 and 14,
                        // each with its own random flip.
                        this.drawTypedEffect(this.target, index * 8 + 6, this.chainIds[index], randomFlags[index]);
                    }

                    if (this.bonusAmount > 0) {
                        // The bonus number is placed at the target's centre at step 7 with code 4,
                        // and its flip is drawn afresh rather than taken from randomFlags.
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    this.drawFrontLayers();
                    // Only the low byte of the tile id is compared. Tile 0x11E masks to 30, which
                    // is inside 27 to 34 and adds the extra caster op.
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
                    break;
                case 1:
                    // Stage 1 shows just the first chain value, whatever the length of chainIds.
                    this.drawTypedEffect(this.target, 6, this.chainIds[0], randomFlags[0]);
                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    // Sets the stun to the vertical gap plus 1. With the target at y 120 and the
                    // caster at y 80, that is 41.
                    this.caster.setStunTicks(this.target.getY() - this.caster.getY() + 1);
                    // The target is queued at step 2 offset (10, -6) and back at its own position
                    // at step 8, and the caster's op closes at step 8.
                    this.addOp(this.drawList, this.target, 2, this.target.getX() + 10, this.target.getY() - 6);
                    this.addOp(this.drawList, this.target, 8, this.target.getX(), this.target.getY());
                    this.addExtra(this.drawList, this.caster, 8, 0);
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        this.drawTypedEffect(this.target, index * 8 + 6, this.chainIds[index], randomFlags[index]);
                    }

                    for(index = 0; index < randomFlags.length; ++index) {
                        // Two extra ops at steps 6 and 14, one per random flag, with the flip
                        // inverted by drawEffectAt.
                        this.drawEffectAt(index * 8 + 6, randomFlags[index]);
                    }

                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    this.drawBackLayers();
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        // In stage 3 the numbers sit on the caster, shifted 20 left and 12 up.
                        this.drawTypedEffectOffset(this.caster, index * 8 + 6, this.chainIds[index], randomFlags[index], -20, -12);
                    }

                    if (this.bonusAmount > 0) {
                        // The stage 3 bonus is also centred on the caster, not the target.
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.caster.getX() + (this.caster.getWidth3() >> 1), this.caster.getY() + (this.caster.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.caster);
                    }

                    this.drawCenterLayers();
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    // Stage 4 queues no typed numbers here, because its chain values come from the
                    // DamageNumber effects built by createChainEffects.
                    this.drawChainLayers();
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
                    break;
                case 5:
                    this.drawTypedEffect(this.target, 6, this.chainIds[0], randomFlags[0]);
                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    // The stun is the vertical gap plus 10, so a 40 pixel gap gives 50.
                    this.caster.setStunTicks(this.target.getY() - this.caster.getY() + 10);
                    // The pet effect opens and closes in shadowList with no step argument.
                    this.addOp(this.drawList, this.shadowList, this.petEffect);
                    this.addExtra(this.drawList, this.shadowList, this.petEffect);
                    this.addExtra(this.drawList, this.caster, 8, 0);
                    if ((this.caster.getTileId() & 255) >= 27 && (this.caster.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.caster, 8, 3, 0, false, 10);
                    }
            }
        } else if (this.caster.getFacing() == 1) {
            // Facing 1 plays 24 and queues 13 at step 6, as the constructor preloaded. None of its
            // stages has the low-byte tile check.
            this.caster.playAnimation(24);
            this.addOp(this.items, this.caster, 6, 13);
            switch(this.stage) {
                case 0:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        this.drawTypedEffect(this.target, index * 8 + 6, this.chainIds[index], randomFlags[index]);
                    }

                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    this.drawSideLayers();
                    break;
                case 1:
                    this.drawTypedEffect(this.target, 6, this.chainIds[0], randomFlags[0]);
                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    // Stage 1 for facing 1 queues the same two target ops as facing 0 but sets no
                    // stun and adds no closing caster op.
                    this.addOp(this.drawList, this.target, 2, this.target.getX() + 10, this.target.getY() - 6);
                    this.addOp(this.drawList, this.target, 8, this.target.getX(), this.target.getY());
                    break;
                case 2:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        this.drawTypedEffect(this.target, index * 8 + 6, this.chainIds[index], randomFlags[index]);
                    }

                    for(index = 0; index < randomFlags.length; ++index) {
                        this.drawEffectAt(index * 8 + 6, randomFlags[index]);
                    }

                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    this.drawCornerLayers();
                    break;
                case 3:
                    for(index = 0; index < this.chainIds.length; ++index) {
                        // The caster-based numbers shift 21 right and 12 down, the mirror of
                        // facing 0's (-20, -12).
                        this.drawTypedEffectOffset(this.caster, index * 8 + 6, this.chainIds[index], randomFlags[index], 21, 12);
                    }

                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.caster.getX() + (this.caster.getWidth3() >> 1), this.caster.getY() + (this.caster.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.caster);
                    }

                    this.drawAltLayers();
                    break;
                case 4:
                    this.drawAltChainLayers();
                    break;
                case 5:
                    this.drawTypedEffect(this.target, 6, this.chainIds[0], randomFlags[0]);
                    if (this.bonusAmount > 0) {
                        this.addOp(this.drawList, this.animSet, 7, this.bonusAmount, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 4, this.target);
                    }

                    // As in facing 0, stage 5 stuns the caster for the vertical gap plus 10 before
                    // queuing the pet effect.
                    this.caster.setStunTicks(this.target.getY() - this.caster.getY() + 10);
                    this.addOp(this.drawList, this.shadowList, this.petEffect);
                    this.addExtra(this.drawList, this.shadowList, this.petEffect);
                    this.addExtra(this.drawList, this.caster, 8, 0);
            }
        }

    }
}
