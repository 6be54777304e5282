/*
 * Builds the timed sequence of sprite and animation operations for one battle exchange between
 * mainUnit and otherUnit, handing each step to the inherited addOp, addPart, addExtra and addTail
 * calls together with the shared items, spriteList and layer vectors. The constructor reads the
 * main unit's facing (0 or 1) and the mode, then creates only the effect objects and preloads only
 * the sprites that the matching layout will use. build() later reads the same facing and mode,
 * plays the main animation, and calls drawAttackEffect, one layout method and drawSkillItems. The
 * layouts dereference fields that are created for just one facing and mode, and they re-test the
 * target unit's state that initTarget tested, so build() relies on all of these being unchanged
 * since construction.
 */
package game.battle2;

import java.util.Vector;
import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.BallSwarm;
import game.effect2.Birds;
import game.effect2.CriticalEffect2;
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
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderC;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderE;

/**
 * The items vector goes up to the superclass through super; every other vector is kept here and
 * passed explicitly to each inherited call, so one instance writes into the lists supplied by its
 * creator.
 */
public class BattleRenderer2 extends AbstractPainter {
    /**
     * Outside mode 3 this unit acts and otherUnit takes the hit. Mode 3 reverses the roles: the
     * constructor loads mainUnit's hurt and attack animations, the far layouts play them on
     * mainUnit, and skill values are fired at mainUnit.
     */
    private Creature mainUnit;
    private Creature otherUnit;
    private FrameCache screen;
    private DamageTextManager drawContext;
    /**
     * Read by index alongside the effects of skillEffects, so entry i describes effect i: its kind
     * picks the branch in drawSkillItems, its level picks the unit in selectUnit, and its value is
     * the amount fired or shown. An empty array leaves skillEffects null.
     */
    private StateRecord[] skillDefs;
    /**
     * Used only as the first layer handed to the RiseEffect built by initTarget.
     */
    private Vector backLayer;
    /**
     * Holds the depth-sorted middle entries: aura, shield, beam, panel and, in the far layouts,
     * bgBar and topSprite.
     */
    private Vector midLayer;
    private Vector frontLayer;
    /**
     * Most operations in this class go into this list; items gets the far-layout unit animations,
     * the beam, particle swarms and the kind 1, 4 and 11 skill entries instead.
     */
    private Vector spriteList;
    /**
     * A Birds effect made by initTarget for a player-side target whose state is 0; the layouts
     * touch it only under that same test.
     */
    private Effect sideSprite;
    /**
     * A BallSwarm set by initAura for kinds 4 and 5 only; drawEffect checks hasEffect before using
     * it.
     */
    private Effect auxSprite;
    private Effect effectSprite;
    /**
     * Created only in mode 4 by initBin and used only by the mode-4 layouts drawBackLayout and
     * drawAltLayout.
     */
    private Effect binSprite;
    /**
     * Created only for facing 0, so only the facing-0 layouts read it.
     */
    private Effect topSprite;
    /**
     * Created for both facings and placed near the main unit by every layout except
     * drawLeftLayout.
     */
    private Effect bottomSprite;
    /**
     * Null when skillDefs is empty and in modes 1 and 5, which never call initEffects;
     * drawSkillItems checks for null before use.
     */
    private EffectSet skillEffects;
    /**
     * Built in modes 0, 2, 3 and 4 with different constructor arguments; some branches then set
     * its state to 4.
     */
    private CriticalEffect2 mainSprite;
    /**
     * Made only in mode 3; the far layouts move it again to the same offsets from otherUnit's
     * centre that the constructor used.
     */
    private Effect beamSprite;
    /**
     * Made only in mode 2, from "shield1" when facing 0 and "shield0" when facing 1;
     * drawRightLayout and drawRightSide dereference it unguarded.
     */
    private Effect shieldSprite;
    /**
     * An OrbitSprite around otherUnit, created only in mode 5.
     */
    private Effect specialSprite;
    /**
     * A RiseEffect made by initTarget for a player-side unit whose state is 1.
     */
    private RiseEffect panel;
    /**
     * Exists only for a player-side action with form 7 in modes 0 and 2; when present the layouts
     * shift the target's timings by 8 or 5 and add it to midLayer.
     */
    private NbsEffect shieldFrame;
    /**
     * Created for every mode; each layout first places it with its own numbers (230, 310 or 330,
     * then 2 or 4) and then adds it to a layer.
     */
    private SmokeEmitter bgBar;
    /**
     * Holds getSpriteWidth() of the unit from initTarget; that number is loaded as a sprite and
     * later passed as an argument in the last step of the state-0 sequence.
     */
    private int savedValue;
    /**
     * Zero unless given to the longer constructors; read only by drawAttackEffect for kinds 0, 1,
     * 4 and 5.
     */
    private short effectStyle;
    /**
     * Selects the drawAttackEffect branch, whether initAura makes the aura (4 and 5) and which
     * DamageNumber style initBin builds.
     */
    private byte kind;
    /**
     * With isPlayerSide, form 7 enables shieldFrame; on the enemy side forms 35 and 42 make the
     * shield layouts use sprite coordinates instead of the unit's position.
     */
    private byte form;
    /**
     * Selects what the constructor creates and what build() draws; values 0 to 5 have branches,
     * any other value creates and draws nothing beyond the main animation.
     */
    private byte mode;
    /**
     * Passed to drawAttackEffect and to DamageNumber; zero keeps the damage number out of the
     * mode-4 layouts.
     */
    private int level;
    /**
     * Gates every initTarget and state-dependent branch, so on the enemy side sideSprite, panel
     * and shieldFrame stay null.
     */
    private boolean isPlayerSide;
    /**
     * Set together with auxSprite in initAura, so it is true only when auxSprite is non-null.
     */
    private boolean hasEffect;
    /**
     * False unless set by the longest constructor; when true it suppresses the facing-0 extra step
     * for main tiles whose low byte is 27 to 34.
     */
    private boolean skipExtra;

    /**
     * Delegates with effectStyle 0, leaving skipExtra false.
     */
    public BattleRenderer2(Vector items, Vector backLayer, Vector midLayer, Vector frontLayer, Vector spriteList, Creature mainUnit, Creature otherUnit, FrameCache screen, DamageTextManager drawContext, byte kind, byte mode, int level, boolean isPlayerSide, byte form, StateRecord[] skillDefs) {
        this(items, backLayer, midLayer, frontLayer, spriteList, mainUnit, otherUnit, screen, drawContext, kind, mode, level, isPlayerSide, form, skillDefs, (short)0);
    }

    /**
     * Copies the arguments, builds bgBar, then prepares the effects for the main unit's facing; a
     * facing other than 0 or 1 leaves every effect field except bgBar null.
     */
    public BattleRenderer2(Vector items, Vector backLayer, Vector midLayer, Vector frontLayer, Vector spriteList, Creature mainUnit, Creature otherUnit, FrameCache screen, DamageTextManager drawContext, byte kind, byte mode, int level, boolean isPlayerSide, byte form, StateRecord[] skillDefs, short effectStyle) {
        super(items);
        this.backLayer = backLayer;
        this.midLayer = midLayer;
        this.frontLayer = frontLayer;
        this.spriteList = spriteList;
        this.mainUnit = mainUnit;
        this.otherUnit = otherUnit;
        this.drawContext = drawContext;
        this.effectStyle = effectStyle;
        this.kind = kind;
        this.mode = mode;
        this.isPlayerSide = isPlayerSide;
        this.level = level;
        this.form = form;
        this.screen = screen;
        this.skillDefs = skillDefs;
        this.bgBar = new SmokeEmitter(screen);
        // Three coordinate pairs passed to CriticalEffect2 in the branches that use the
        // five-argument constructor; the constructor's own handling of them is not shown here.
        byte[][] offsets = new byte[][]{{0, 0}, {-9, -6}, {-3, 0}};
        // Facing 0 loads sprites 19 and 18, which build() later plays and passes to addOp for this
        // facing.
        if (mainUnit.getFacing() == 0) {
            this.topSprite = new AnimatedSprite2(screen, "quanguang");
            this.bottomSprite = new AnimatedSprite2(screen, "zhuanguang");
            mainUnit.loadSprite(19);
            mainUnit.loadSprite(18);
            switch(mode) {
                case 0:
                    if (isPlayerSide && form == 7) {
                        // Centred on otherUnit plus 4 and 10 below its bottom edge; the facing-1
                        // branches use minus 4 instead. Example: x 100, width 40, y 60, height 48
                        // gives (124, 118).
                        this.shieldFrame = new NbsEffect(screen, otherUnit.getX() + (otherUnit.getWidth3() >> 1) + 4, otherUnit.getY() + otherUnit.getHeight3() + 10);
                    }

                    // In modes 0 and 2 the target is otherUnit, whose state decides between
                    // sideSprite and panel.
                    this.initTarget(otherUnit, screen);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3);
                    // Preloads the hurt animation that drawLeftLayout plays on the target.
                    otherUnit.loadSprite(otherUnit.getHurtAnim());
                    this.initAura(screen);
                    // The side argument is 1 in every branch that builds skill effects.
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                default:
                    break;
                case 2:
                    if (isPlayerSide && form == 7) {
                        this.shieldFrame = new NbsEffect(screen, otherUnit.getX() + (otherUnit.getWidth3() >> 1) + 4, otherUnit.getY() + otherUnit.getHeight3() + 10);
                    }

                    this.initTarget(otherUnit, screen);
                    // Mode 2 needs shieldSprite as well, which drawRightLayout requires non-null.
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1);
                    this.shieldSprite = new AnimatedSprite2(screen, "shield1");
                    this.initAura(screen);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 3:
                    // Mode 3 prepares sideSprite or panel for mainUnit, matching drawFarLayout,
                    // which checks mainUnit's state.
                    this.initTarget(mainUnit, screen);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1, offsets);
                    this.mainSprite.setState((byte)4);
                    // Placed 24 left of and 30 above otherUnit's centre, the same offsets
                    // drawFarLayout reapplies through beamX and beamY.
                    this.beamSprite = new MirrorSprite(screen, (byte)1, otherUnit.getX() + (otherUnit.getWidth3() >> 1) - 24, otherUnit.getY() + (otherUnit.getHeight3() >> 1) - 30, (byte)1);
                    mainUnit.loadSprite(mainUnit.getHurtAnim());
                    mainUnit.loadSprite(mainUnit.getAttackAnim());
                    this.initAura(screen);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 4:
                    this.initAura(screen);
                    // Mode 4 builds the bin and the damage number instead of target effects;
                    // initAura is still called first so kinds 4 and 5 get an aura.
                    this.initBin(screen, otherUnit);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1, offsets);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 5:
                    // Mode 5 creates only the orbit; skillEffects stays null, and build() never
                    // calls drawSkillItems for this mode.
                    this.specialSprite = new OrbitSprite(otherUnit, 1, 3);
            }
        } else if (mainUnit.getFacing() == 1) {
            // Facing 1 creates no topSprite, so its layouts never read it; sprites 20 and 13 are
            // loaded for build() to play and pass.
            this.bottomSprite = new AnimatedSprite2(screen, "zhuanguang");
            mainUnit.loadSprite(20);
            mainUnit.loadSprite(13);
            switch(mode) {
                case 0:
                    if (isPlayerSide && form == 7) {
                        // Mirrors the facing-0 position but 4 pixels to the left of otherUnit's
                        // centre.
                        this.shieldFrame = new NbsEffect(screen, otherUnit.getX() + (otherUnit.getWidth3() >> 1) - 4, otherUnit.getY() + otherUnit.getHeight3() + 10);
                    }

                    this.initTarget(otherUnit, screen);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3);
                    this.mainSprite.setState((byte)4);
                    otherUnit.loadSprite(otherUnit.getHurtAnim());
                    this.initAura(screen);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                default:
                    break;
                case 2:
                    if (isPlayerSide && form == 7) {
                        this.shieldFrame = new NbsEffect(screen, otherUnit.getX() + (otherUnit.getWidth3() >> 1) - 4, otherUnit.getY() + otherUnit.getHeight3() + 10);
                    }

                    this.initTarget(otherUnit, screen);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1, offsets);
                    this.mainSprite.setState((byte)4);
                    this.shieldSprite = new AnimatedSprite2(screen, "shield0");
                    this.initAura(screen);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 3:
                    this.initTarget(mainUnit, screen);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1);
                    // The beam sits 5 right of and 13 above otherUnit's centre, matching the
                    // offsets drawFarSide uses.
                    this.beamSprite = new MirrorSprite(screen, (byte)0, otherUnit.getX() + (otherUnit.getWidth3() >> 1) + 5, otherUnit.getY() + (otherUnit.getHeight3() >> 1) - 13, (byte)1);
                    mainUnit.loadSprite(mainUnit.getHurtAnim());
                    mainUnit.loadSprite(mainUnit.getAttackAnim());
                    this.initAura(screen);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 4:
                    this.initAura(screen);
                    this.initBin(screen, otherUnit);
                    this.mainSprite = new CriticalEffect2(screen, "bizha", 3, 1, offsets);
                    this.mainSprite.setState((byte)4);
                    this.initEffects(otherUnit, screen, (byte)1, skillDefs);
                    break;
                case 5:
                    this.specialSprite = new OrbitSprite(otherUnit, 1, 3);
            }
        }

    }

    /**
     * Sets skipExtra after full construction; nothing in the constructors reads it, so the order
     * is harmless.
     */
    public BattleRenderer2(Vector items, Vector backLayer, Vector midLayer, Vector frontLayer, Vector spriteList, Creature mainUnit, Creature otherUnit, FrameCache screen, DamageTextManager drawContext, byte kind, byte mode, int level, boolean isPlayerSide, byte form, StateRecord[] skillDefs, short effectStyle, boolean skipExtra) {
        this(items, backLayer, midLayer, frontLayer, spriteList, mainUnit, otherUnit, screen, drawContext, kind, mode, level, isPlayerSide, form, skillDefs, effectStyle);
        this.skipExtra = skipExtra;
    }

    // Picks the unit a skill entry applies to, depending on its level, the role and the mode.
    private Creature selectUnit(int index, int role) {
        // Level 0 and 1 give opposite units, and mode 3 swaps both results. Example: level 0 with
        // role 0 gives otherUnit normally and mainUnit in mode 3; role 2 reverses each. Any other
        // level returns null, which is passed on to the skill renderers as it is.
        Creature unit = null;
        if (this.mode == 3) {
            if (this.skillDefs[index].getLevel() == 0) {
                unit = role == 2 ? this.otherUnit : this.mainUnit;
            } else if (this.skillDefs[index].getLevel() == 1) {
                unit = role == 2 ? this.mainUnit : this.otherUnit;
            }
        } else if (this.skillDefs[index].getLevel() == 0) {
            unit = role == 2 ? this.mainUnit : this.otherUnit;
        } else if (this.skillDefs[index].getLevel() == 1) {
            unit = role == 2 ? this.otherUnit : this.mainUnit;
        }

        return unit;
    }

    /**
     * Both branches target otherUnit's centre with the same delay and final argument; only the
     * sixth argument differs, 1 for variant 0 and 0 for variant 1, using the same random variant
     * build() gave drawAttackEffect.
     */
    private void drawStatus(int variant) {
        if (variant == 0) {
            this.addOp(this.spriteList, this.drawContext, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), 1, 3);
        } else {
            this.addOp(this.spriteList, this.drawContext, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), 0, 3);
        }

    }

    /**
     * Does nothing unless initAura ran for kind 4 or 5. The depth is set before the aura is added
     * so it sorts against the units in midLayer.
     */
    private void drawEffect(int x, int y, int depth, int delay) {
        if (this.hasEffect) {
            this.auxSprite.setDepth(depth);
            this.addPart(this.spriteList, this.midLayer, this.auxSprite, delay, x, y);
            this.addExtra(this.spriteList, this.midLayer, this.auxSprite);
        }

    }

    /**
     * Walks skillEffects' list and skillDefs together by index, so skillDefs must have at least as
     * many entries as there are effects. Each recognised kind adds its own steps; for most, the
     * first entry gets a fixed delay while later ones are chained to the previous effect and that
     * effect's state from getStates(), read at index minus 1.
     */
    private void drawSkillItems(Creature target) {
        if (this.skillEffects != null && !this.skillEffects.getEffects().isEmpty()) {
            Effect previous = null;
            byte count = 0;
            // Index i minus 1 of this array is the state of the effect that the current entry
            // follows.
            byte[] states = this.skillEffects.getStates();
            // Before any skill entry, one step is added on mainUnit with 7 and a facing-dependent
            // value: 9 for facing 0, 14 for facing 1.
            if (this.mainUnit.getFacing() == 0) {
                this.addPart(this.spriteList, this.mainUnit, 7, 9);
            } else if (this.mainUnit.getFacing() == 1) {
                this.addPart(this.spriteList, this.mainUnit, 7, 14);
            }

            for(int index = 0; index < this.skillEffects.getEffects().size(); ++index) {
                Effect current = (Effect)this.skillEffects.getEffects().elementAt(index);
                // Kind 9: placed at otherUnit's centre, then the value is fired at mainUnit in
                // mode 3 and at otherUnit otherwise.
                if (this.skillDefs[index].getKind() == 9) {
                    // previous is null only for the first entry, because it is reassigned at the
                    // end of every pass, matched kind or not.
                    if (previous == null) {
                        this.addOp(this.spriteList, this.frontLayer, current, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), (byte)0);
                    } else {
                        this.addOp(this.spriteList, this.frontLayer, previous, states[index - 1], current, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1));
                    }

                    this.addExtra(this.spriteList, this.frontLayer, current);
                    if (this.mode == 3) {
                        this.skillEffects.fire(this.mainUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    } else {
                        this.skillEffects.fire(this.otherUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 1) {
                    NumberDisplay number = null;
                    // A positive value adds a particle swarm straight into items and builds a
                    // number display at mainUnit; with zero or less, number stays null and the
                    // later block that uses it is skipped by the same test.
                    if (this.skillDefs[index].getValue() > 0) {
                        ParticleSwarm swarm = new ParticleSwarm(this.items, this.midLayer, this.screen, this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + this.mainUnit.getHeight3(), this.mainUnit.getY() - 3, 0, 0, 0, (byte)0);
                        number = new NumberDisplay(this.screen, this.skillDefs[index].getValue(), this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (target.getHeight3() >> 1) - 7, this.mainUnit.getY() - 10, this.mainUnit, this.otherUnit, (byte)2, 1, 3);
                        this.items.addElement(swarm);
                    }

                    // Offsets from otherUnit's centre flip with the main unit's facing: (8, 8) for
                    // facing 0 and (-8, -6) for facing 1. Example: centre (120, 84) with facing 1
                    // gives (112, 78).
                    int offsetX = 8;
                    if (this.mainUnit.getFacing() == 1) {
                        offsetX = -8;
                    }

                    int offsetY;
                    if (this.mainUnit.getFacing() == 1) {
                        offsetY = -6;
                    } else {
                        offsetY = 8;
                    }

                    if (previous == null) {
                        this.addPart(this.items, this.frontLayer, current, 3, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + offsetX, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + offsetY);
                    } else {
                        this.addOp(this.items, this.frontLayer, previous, states[index - 1], current, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + offsetX, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + offsetY);
                    }

                    this.addExtra(this.items, this.frontLayer, current);
                    // The number follows current with delay 5 at mainUnit's centre raised by 7,
                    // and is only added when the swarm was made above.
                    if (this.skillDefs[index].getValue() > 0) {
                        this.addOp(this.items, this.frontLayer, current, number, 5, this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1) - 7);
                        this.addExtra(this.items, this.frontLayer, number);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 3) {
                    // Kinds 3, 4, 5 and 6 share one pattern: a renderer built from the entry's
                    // flag draws with the previous effect's state, or 0 for the first entry, and
                    // the running count.
                    SkillRenderA renderer = new SkillRenderA(this.skillDefs[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }

                    // Modes 3 and 4 give the renderer mainUnit as its first unit, other modes give
                    // otherUnit; the selectUnit result is passed separately.
                    if (this.mode != 3 && this.mode != 4) {
                        renderer.draw(this.spriteList, this.frontLayer, this.otherUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    } else {
                        renderer.draw(this.spriteList, this.frontLayer, this.mainUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    }

                    // Only kind 3 among the renderer kinds also fires the value here, at mainUnit
                    // in mode 3 and otherUnit otherwise.
                    if (this.mode == 3) {
                        this.skillEffects.fire(this.mainUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    } else {
                        this.skillEffects.fire(this.otherUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 7) {
                    if (previous == null) {
                        // With previous null this is the first entry and count is still 0, so the
                        // delay works out to 8.
                        this.addOp(this.spriteList, this.frontLayer, current, count * 8 + 8, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), (byte)0);
                    } else {
                        this.addOp(this.spriteList, this.frontLayer, previous, states[index - 1], current, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1));
                    }

                    this.addExtra(this.spriteList, this.frontLayer, current);
                    if (this.mode == 3) {
                        this.skillEffects.fire(this.mainUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    } else {
                        this.skillEffects.fire(this.otherUnit, this.skillDefs[index].getValue(), current, 1, 2, this.spriteList, this.drawContext, this, 0);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 10) {
                    // Facing 0 uses otherUnit's centre, facing 1 moves it 35 right and 10 down,
                    // and any other facing leaves (0, 0). Example: centre (120, 84) with facing 1
                    // gives (155, 94).
                    int targetX = 0;
                    int targetY = 0;
                    if (this.otherUnit.getFacing() == 0) {
                        targetX = this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1);
                        targetY = this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1);
                    } else if (this.otherUnit.getFacing() == 1) {
                        targetX = this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + 35;
                        targetY = this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + 10;
                    }

                    if (previous == null) {
                        this.addOp(this.spriteList, this.frontLayer, current, count * 8 + 8, targetX, targetY, (byte)0);
                    } else {
                        this.addOp(this.spriteList, this.frontLayer, previous, states[index - 1], current, targetX, targetY);
                    }

                    this.addExtra(this.spriteList, this.frontLayer, current);
                    // Only a positive value adds the damage-value step, at mainUnit in mode 3 and
                    // otherUnit otherwise, with a random 0 or 1.
                    if (this.skillDefs[index].getValue() > 0) {
                        if (this.mode == 3) {
                            this.addPart(this.spriteList, current, (byte)0, this.drawContext, this.skillDefs[index].getValue(), this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.mainUnit);
                        } else {
                            this.addPart(this.spriteList, current, (byte)0, this.drawContext, this.skillDefs[index].getValue(), this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.otherUnit);
                        }
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 8) {
                    ((IceEffect)current).setTargetY(this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1));
                    // Kind 8 requires the effect at this index to be an IceEffect, or the cast
                    // throws ClassCastException. It starts 70 above the unit and gets a target Y
                    // at otherUnit's centre, 6 left of centre for facing 0 and 6 right otherwise;
                    // reset() is called after all four values are set.
                    if (this.otherUnit.getFacing() == 0) {
                        ((IceEffect)current).setX(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) - 6);
                    } else {
                        ((IceEffect)current).setX(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + 6);
                    }

                    ((IceEffect)current).setY(target.getY() - 70);
                    ((IceEffect)current).reset();
                    // Both branches use the drop's start height, 70 above otherUnit's top; the
                    // chained call passes the previous state after current rather than before.
                    if (previous == null) {
                        this.addOp(this.spriteList, this.frontLayer, current, count * 8 + 8, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() - 70, (byte)0);
                    } else {
                        this.addOp(this.spriteList, this.frontLayer, previous, current, states[index - 1], this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() - 70);
                    }

                    this.addExtra(this.spriteList, this.frontLayer, current);
                    if (this.skillDefs[index].getValue() > 0) {
                        if (this.mode == 3) {
                            this.addPart(this.spriteList, current, (byte)0, this.drawContext, this.skillDefs[index].getValue(), this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.mainUnit);
                        } else {
                            this.addPart(this.spriteList, current, (byte)0, this.drawContext, this.skillDefs[index].getValue(), this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.otherUnit);
                        }
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 4) {
                    // Kind 4 goes into items instead of spriteList, and unlike kind 3 fires
                    // nothing here.
                    SkillRenderD renderer = new SkillRenderD(this.skillDefs[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }

                    if (this.mode != 3 && this.mode != 4) {
                        renderer.draw(this.items, this.frontLayer, this.otherUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    } else {
                        renderer.draw(this.items, this.frontLayer, this.mainUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 5) {
                    SkillRenderE renderer = new SkillRenderE(this.skillDefs[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }

                    if (this.mode != 3 && this.mode != 4) {
                        renderer.draw(this.spriteList, this.frontLayer, this.otherUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    } else {
                        renderer.draw(this.spriteList, this.frontLayer, this.mainUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 6) {
                    SkillRenderB renderer = new SkillRenderB(this.skillDefs[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }

                    if (this.mode != 3 && this.mode != 4) {
                        renderer.draw(this.spriteList, this.frontLayer, this.otherUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    } else {
                        renderer.draw(this.spriteList, this.frontLayer, this.mainUnit, this.screen, current, previous, count, this, this.drawContext, previousState, this.mode, this.selectUnit(index, 0), this.isPlayerSide);
                    }

                    ++count;
                } else if (this.skillDefs[index].getKind() == 2) {
                    // Kind 2 takes all three lists and the entry's value in a single call, with
                    // the unit picked by selectUnit using role 2.
                    SkillRenderC renderer = new SkillRenderC(this.skillDefs[index].isFlag());
                    renderer.draw(this.spriteList, this.frontLayer, this.items, this.screen, this.otherUnit, (byte)10, this, this.drawContext, this.mode, this.selectUnit(index, 2), this.isPlayerSide, this.skillDefs[index].getValue());
                    ++count;
                } else if (this.skillDefs[index].getKind() == 11) {
                    // Kind 11 follows the kind 1 pattern with different swarm numbers (-80, -20,
                    // 70) and a different number display constructor.
                    NumberDisplay number = null;
                    if (this.skillDefs[index].getValue() > 0) {
                        ParticleSwarm swarm = new ParticleSwarm(this.items, this.midLayer, this.screen, this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + this.mainUnit.getHeight3(), this.mainUnit.getY() - 3, -80, -20, 70, (byte)0);
                        number = new NumberDisplay(this.screen, this.skillDefs[index].getValue(), this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (target.getHeight3() >> 1) - 7, this.mainUnit.getY() - 10, this.mainUnit, (byte)1, 2, 3);
                        this.items.addElement(swarm);
                    }

                    int offsetX = 8;
                    if (this.mainUnit.getFacing() == 1) {
                        offsetX = -8;
                    }

                    int offsetY;
                    if (this.mainUnit.getFacing() == 1) {
                        offsetY = -6;
                    } else {
                        offsetY = 8;
                    }

                    if (previous == null) {
                        this.addPart(this.items, this.frontLayer, current, 3, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + offsetX, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + offsetY);
                    } else {
                        this.addOp(this.items, this.frontLayer, previous, states[index - 1], current, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + offsetX, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + offsetY);
                    }

                    this.addExtra(this.items, this.frontLayer, current);
                    if (this.skillDefs[index].getValue() > 0) {
                        this.addOp(this.items, this.frontLayer, current, number, 5, this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1), this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1) - 7);
                        this.addExtra(this.items, this.frontLayer, number);
                    }

                    ++count;
                }

                // Runs for every entry, so an entry of an unhandled kind still becomes the
                // predecessor the next entry chains to, and count is not raised for it.
                previous = current;
            }
        }

    }

    /**
     * Adds the attack effect at the given unit's centre, or nothing for kind 3 and unlisted kinds.
     * Kinds 0, 1, 4 and 5 pass the level, effectStyle and a random 0 or 1, with the kind repeated
     * after variant; kind 2 uses the short overload without them.
     */
    private void drawAttackEffect(Creature unit, int delay, int variant) {
        switch(this.kind) {
            case 0:
                this.addOp(this.spriteList, this.drawContext, delay, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 0, unit, this.effectStyle, MathUtil.randomRange(0, 1));
                break;
            case 1:
                this.addOp(this.spriteList, this.drawContext, delay, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 1, unit, this.effectStyle, MathUtil.randomRange(0, 1));
                break;
            case 2:
                this.addOp(this.spriteList, this.drawContext, delay, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 2);
                break;
            case 3:
            default:
                break;
            case 4:
                this.addOp(this.spriteList, this.drawContext, delay, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 4, unit, this.effectStyle, MathUtil.randomRange(0, 1));
                break;
            case 5:
                this.addOp(this.spriteList, this.drawContext, delay, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), variant, 5, unit, this.effectStyle, MathUtil.randomRange(0, 1));
        }

    }

    /**
     * Does nothing on the enemy side or for unit states other than 0 and 1; the layouts check the
     * same two values before using sideSprite, savedValue or panel.
     */
    private void initTarget(Creature unit, FrameCache cache) {
        if (this.isPlayerSide) {
            if (unit.getState() == 0) {
                // Anchored one pixel right of the unit's half width and 3 above; then the saved
                // sprite and the dead animation are preloaded for the layouts.
                this.sideSprite = new Birds(cache, unit, (unit.getWidth3() >> 1) + 1, -3);
                this.savedValue = unit.getSpriteWidth();
                unit.loadSprite(this.savedValue);
                unit.loadSprite(unit.getDeadAnim());
            } else if (unit.getState() == 1) {
                // The three 100s are passed as is to RiseEffect; backLayer and midLayer are given
                // to it here.
                this.panel = new RiseEffect(cache, this.backLayer, this.midLayer, unit, 100, 100, 100);
            }
        }

    }

    /**
     * Only called with side 1. An empty defs array leaves skillEffects null, which drawSkillItems
     * tests before use.
     */
    private void initEffects(Creature unit, FrameCache cache, byte side, StateRecord[] defs) {
        if (defs.length != 0) {
            this.skillEffects = new EffectSet(unit, cache, side, defs);
        }

    }

    /**
     * Kinds 4 and 5 get the aura; every other kind leaves auxSprite null and hasEffect false.
     */
    private void initAura(FrameCache cache) {
        switch(this.kind) {
            case 4:
            case 5:
                this.auxSprite = new BallSwarm(cache);
                this.hasEffect = true;
        }

    }

    private void initBin(FrameCache cache, Creature unit) {
        // Centred on the given unit, with alpha 3 set before any layout adds it.
        this.binSprite = new AnimatedSprite2(cache, "bin", 6, 2);
        this.binSprite.setAlpha(3);
        this.binSprite.setX(unit.getX() + (unit.getWidth3() >> 1));
        this.binSprite.setY(unit.getY() + (unit.getHeight3() >> 1));
        // The damage number appears only for kinds 0, 1, 4, 5 and 6, with kinds 4 and 5 in a
        // second style. For the other kinds effectSprite stays null, and the layouts guard it by
        // level != 0 and by its being set.
        switch(this.kind) {
            case 0:
            case 1:
            case 6:
                this.effectSprite = new DamageNumber(cache, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte)0, 1);
                break;
            case 2:
            case 3:
            default:
                break;
            case 4:
            case 5:
                this.effectSprite = new DamageNumber(cache, this.level, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte)1, 2);
        }

    }

    /**
     * Facing-0, mode-0 layout: the target flinches, then either dies or rises depending on its
     * state, while topSprite and mainSprite play near the attacker. A shieldFrame pushes the
     * target's steps 8 later.
     */
    private void drawLeftLayout() {
        int delay;
        if (this.shieldFrame != null) {
            delay = 8;
        } else {
            delay = 0;
        }

        // The aura's depth is one past the target's bottom edge.
        this.drawEffect(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + 15, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) + 10, this.otherUnit.getY() + this.otherUnit.getHeight3() + 1, delay + 2);
        // The hurt animation starts 2 after the base delay; death or rise follows at delay plus 9,
        // and the state-0 sequence ends at delay plus 19.
        this.addOp(this.spriteList, this.otherUnit, delay + 2, this.otherUnit.getHurtAnim());
        if (this.isPlayerSide) {
            if (this.otherUnit.getState() == 0) {
                this.addPart(this.spriteList, this.otherUnit, delay + 9, this.otherUnit.getDeadAnim());
                this.addOp(this.spriteList, this.otherUnit, this.sideSprite, delay + 9, 1);
                this.addOp(this.spriteList, this.otherUnit, delay + 19, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), 3, false);
                this.addOp(this.spriteList, this.otherUnit, this.sideSprite, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), delay + 19, this.savedValue, 0);
            } else if (this.otherUnit.getState() == 1) {
                this.addPart(this.spriteList, this.otherUnit, delay + 9, this.otherUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, delay + 9);
                this.addTail(this.spriteList, this.midLayer, this.panel, delay + 9);
            }
        } else {
            // Enemy side plays the hero tile at a fixed 9, without the shieldFrame delay.
            this.addOp(this.spriteList, this.otherUnit, 9, this.otherUnit.getHeroTile());
        }

        int offsetY;
        // Main tiles 35 to 46 raise the attacker-side effects by 10, all other tiles by 0.
        // Example: tile 40 puts the first mainSprite step at y plus 8 plus 21 minus 10, that is y
        // plus 19.
        if (this.mainUnit.getTileId() < 35 || this.mainUnit.getTileId() > 38) {
            if (this.mainUnit.getTileId() >= 39 && this.mainUnit.getTileId() <= 42) {
                offsetY = -10;
            } else if (this.mainUnit.getTileId() >= 43 && this.mainUnit.getTileId() <= 46) {
                offsetY = -10;
            } else {
                offsetY = 0;
            }
        } else {
            offsetY = -10;
        }

        // bgBar is placed at the target's bottom-left before being added to frontLayer.
        this.addOp(this.bgBar, this.otherUnit.getX(), this.otherUnit.getY() + this.otherUnit.getHeight3(), 230, 2);
        this.addOp(this.spriteList, this.frontLayer, this.bgBar, 2);
        this.addExtra(this.spriteList, this.frontLayer, this.bgBar);
        if (this.shieldFrame != null) {
            this.addOp(this.spriteList, this.midLayer, this.shieldFrame);
            this.addExtra(this.spriteList, this.midLayer, this.shieldFrame);
        }

        // topSprite starts at delay 2 and moves at 4; mainSprite uses steps 0, 1 and 2 at delays
        // 2, 2 and 4, each further right and lower along the attacker.
        this.addOp(this.spriteList, this.frontLayer, this.topSprite, 2, this.mainUnit.getX() + 10 + 4, this.mainUnit.getY() + 8 + 18 + offsetY);
        this.addOp(this.spriteList, this.topSprite, 4, this.mainUnit.getX() + 28 + 4, this.mainUnit.getY() + 18 + 18 + offsetY);
        this.addExtra(this.spriteList, this.frontLayer, this.topSprite, 6);
        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 2, this.mainUnit.getX() + 10 + 10, this.mainUnit.getY() + 8 + 21 + offsetY);
        this.addOp(this.spriteList, this.mainSprite, 2, 1, this.mainUnit.getX() + 28 + 9, this.mainUnit.getY() + 18 + 10 + offsetY);
        this.addOp(this.spriteList, this.mainSprite, 4, 2, this.mainUnit.getX() + 50, this.mainUnit.getY() + 46 + offsetY);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 8);
    }

    /**
     * Facing-0, mode-2 layout: shieldSprite and the target move together, the target dies, rises
     * or stays depending on side and state, then mainSprite, bgBar and the attacker's glows
     * follow. A shieldFrame adds 5 to the target's timings.
     */
    private void drawRightLayout() {
        int delay;
        if (this.shieldFrame != null) {
            delay = 5;
        } else {
            delay = 0;
        }

        // Places the shield 16 above the target's middle. Example: height 48 gives 8.
        int shieldY = (this.otherUnit.getHeight3() >> 1) - 16;
        this.drawEffect(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) + 8, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), this.otherUnit.getY() + this.otherUnit.getHeight3() + 10, delay + 2);
        // Depth just above the target's top, so the shield sorts behind the target in midLayer.
        this.shieldSprite.setDepth(this.otherUnit.getY() - 1);
        this.addPart(this.spriteList, this.otherUnit, 2 + delay, 40, 3, 8, false);
        this.addOp(this.spriteList, this.midLayer, this.shieldSprite, 2 + delay, this.otherUnit.getX() - 15, this.otherUnit.getY() + shieldY);
        this.addOp(this.spriteList, this.shieldSprite, this.otherUnit, 2 + delay, -15, shieldY, 8);
        this.addExtra(this.spriteList, this.midLayer, this.shieldSprite, delay + 10);
        if (this.isPlayerSide) {
            if (this.otherUnit.getState() == 0) {
                // In this layout the three death steps are collected into a new vector that is
                // then added as one entry, instead of being added to spriteList one by one as the
                // left layout does.
                Vector group = new Vector();
                this.addOp(group, this.otherUnit, this.sideSprite, delay + 10, this.otherUnit.getDeadAnim(), 1);
                this.addOp(group, this.otherUnit, delay + 10, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), 3, true);
                this.addOp(group, this.otherUnit, this.sideSprite, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), this.savedValue, 0);
                this.addOp(this.spriteList, group);
            } else if (this.otherUnit.getState() == 1) {
                this.addPart(this.spriteList, this.otherUnit, delay + 10, this.otherUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, delay + 10);
                this.addTail(this.spriteList, this.midLayer, this.panel, delay + 10);
            }
        } else if (this.form != 35 && this.form != 42) {
            this.addOp(this.spriteList, this.otherUnit, 12, this.otherUnit.getX(), this.otherUnit.getY());
        } else {
            this.addOp(this.spriteList, this.otherUnit, 12, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY());
        }

        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 2);
        // mainSprite's second step is tied to shieldSprite, so shieldSprite must exist here.
        this.addOp(this.spriteList, this.mainSprite, this.shieldSprite, 2, 1, 3, 8);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 10);
        this.addOp(this.bgBar, this.otherUnit.getX(), this.otherUnit.getY() + this.otherUnit.getHeight3(), 230, 2);
        this.addOp(this.spriteList, this.frontLayer, this.bgBar, 2);
        this.addExtra(this.spriteList, this.frontLayer, this.bgBar);
        if (this.shieldFrame != null) {
            this.addOp(this.spriteList, this.midLayer, this.shieldFrame);
            this.addExtra(this.spriteList, this.midLayer, this.shieldFrame);
        }

        // topSprite goes into midLayer with a depth one below the attacker's bottom edge, unlike
        // drawLeftLayout, which puts it in frontLayer.
        this.topSprite.setDepth(this.mainUnit.getY() + this.mainUnit.getHeight3() + 1);
        this.addOp(this.spriteList, this.midLayer, this.topSprite, 2, this.mainUnit.getX() + 10 + 4, this.mainUnit.getY() + 8 + 18);
        this.addOp(this.spriteList, this.topSprite, 4, this.mainUnit.getX() + 28 + 4, this.mainUnit.getY() + 18 + 18);
        this.addExtra(this.spriteList, this.midLayer, this.topSprite, 6);
        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() - 3, this.mainUnit.getY() + 15);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
    }

    /**
     * Facing-0, mode-3 layout: the roles are reversed, so mainUnit is hurt, plays its attack, and
     * dies or rises depending on its state, while the beam appears at otherUnit. Several steps go
     * into items rather than spriteList.
     */
    private void drawFarLayout() {
        // The same offsets the constructor used for the beam, reapplied when it is added.
        int beamX = (this.otherUnit.getWidth3() >> 1) - 24;
        int beamY = (this.otherUnit.getHeight3() >> 1) - 30;
        this.drawEffect(this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1) - 10, this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1), this.mainUnit.getY() + this.mainUnit.getHeight3() + 10, 8);
        // Hurt at 8 and attack at 16, both in items; the state-dependent steps follow at 17 and
        // 27.
        this.addOp(this.items, this.mainUnit, 8, this.mainUnit.getHurtAnim());
        this.addPart(this.items, this.mainUnit, 16, this.mainUnit.getAttackAnim());
        if (this.isPlayerSide) {
            if (this.mainUnit.getState() == 0) {
                this.addPart(this.spriteList, this.mainUnit, 17, this.otherUnit.getDeadAnim());
                this.addOp(this.spriteList, this.mainUnit, this.sideSprite, 17, 1);
                this.addOp(this.spriteList, this.mainUnit, 27, this.mainUnit.getSpriteX(), this.mainUnit.getSpriteY(), 3, false);
                this.addOp(this.spriteList, this.mainUnit, this.sideSprite, this.mainUnit.getSpriteX(), this.mainUnit.getSpriteY(), 27, this.savedValue, 0);
            } else if (this.mainUnit.getState() == 1) {
                this.addPart(this.spriteList, this.mainUnit, 17, this.mainUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, 17);
                this.addTail(this.spriteList, this.midLayer, this.panel, 17);
            }
        }

        // Depth 5 above the target's bottom edge so the beam sorts behind it.
        this.beamSprite.setDepth(this.otherUnit.getY() + this.otherUnit.getHeight3() - 5);
        this.addOp(this.items, this.midLayer, this.beamSprite, this.otherUnit.getX() + beamX, this.otherUnit.getY() + beamY);
        this.addPart(this.items, this.beamSprite, 8, 1);
        this.addExtra(this.items, this.midLayer, this.beamSprite, 16);
        this.topSprite.setDepth(this.mainUnit.getY() + this.mainUnit.getHeight3() + 1);
        this.addOp(this.items, this.midLayer, this.topSprite, 2, this.mainUnit.getX() + 10 + 4, this.mainUnit.getY() + 8 + 18);
        this.addOp(this.items, this.topSprite, 4, this.mainUnit.getX() + 28 + 4, this.mainUnit.getY() + 18 + 18);
        this.addExtra(this.items, this.midLayer, this.topSprite, 6);
        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() - 3, this.mainUnit.getY() + 15);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
        // bgBar is anchored near the attacker's lower right, 10 inside each edge, with 330 and 4.
        this.addOp(this.bgBar, this.mainUnit.getX() + this.mainUnit.getWidth3() - 10, this.mainUnit.getY() + this.mainUnit.getHeight3() - 10, 330, 4);
        this.addOp(this.spriteList, this.midLayer, this.bgBar, 2);
        this.addExtra(this.spriteList, this.midLayer, this.bgBar);
        // mainSprite steps 0 to 2 at delays 8, 10 and 12 move leftwards from the attacker's right
        // edge.
        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 8, this.mainUnit.getX() + this.mainUnit.getWidth3() - 9, this.mainUnit.getY() + 12);
        this.addOp(this.spriteList, this.mainSprite, 10, 1, this.mainUnit.getX() + this.mainUnit.getWidth3() - 27, this.mainUnit.getY() + 5);
        this.addOp(this.spriteList, this.mainSprite, 12, 2, this.mainUnit.getX() + this.mainUnit.getWidth3() - 38, this.mainUnit.getY() - 4);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 14);
    }

    /**
     * Facing-0, mode-4 layout: no target animation, only the glows, mainSprite, the bin at the
     * target's centre and the damage number. Main tiles 35 to 38 shift it by (8, -10), tiles 39 to
     * 46 by (15, -10), others by none.
     */
    private void drawBackLayout() {
        int offsetX;
        int offsetY;
        if (this.mainUnit.getTileId() >= 35 && this.mainUnit.getTileId() <= 38) {
            offsetX = 8;
            offsetY = -10;
        } else if (this.mainUnit.getTileId() >= 39 && this.mainUnit.getTileId() <= 42) {
            offsetX = 15;
            offsetY = -10;
        } else if (this.mainUnit.getTileId() >= 43 && this.mainUnit.getTileId() <= 46) {
            offsetX = 15;
            offsetY = -10;
        } else {
            offsetX = 0;
            offsetY = 0;
        }

        this.addOp(this.spriteList, this.frontLayer, this.topSprite, 2, this.mainUnit.getX() + 10 + 4 + offsetX, this.mainUnit.getY() + 8 + 18 + offsetY);
        this.addOp(this.spriteList, this.topSprite, 4, this.mainUnit.getX() + 28 + 4 + offsetX, this.mainUnit.getY() + 18 + 18 + offsetY);
        this.addExtra(this.spriteList, this.frontLayer, this.topSprite, 6);
        // mainSprite and binSprite each get a start and an end at delay 2.
        this.addPart(this.spriteList, this.frontLayer, this.mainSprite, 2, this.mainUnit.getX() + 30 + offsetX, this.mainUnit.getY() + 30 + offsetY);
        this.addTail(this.spriteList, this.frontLayer, this.mainSprite, 2);
        this.addPart(this.spriteList, this.frontLayer, this.binSprite, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1));
        this.addTail(this.spriteList, this.frontLayer, this.binSprite, 2);
        // The damage number is queued only for a nonzero level and a kind that has one.
        if (this.level != 0 && this.effectSprite != null) {
            this.addPart(this.spriteList, this.frontLayer, this.effectSprite, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) - 7);
            this.addExtra(this.spriteList, this.frontLayer, this.effectSprite);
        }

        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() - 3, this.mainUnit.getY() + 15);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
    }

    /**
     * Facing-1, mode-0 layout, the counterpart of drawLeftLayout without topSprite: the same hurt,
     * death and rise timings, then mainSprite moving up and left from the attacker and
     * bottomSprite below it.
     */
    private void drawDefenseLayout() {
        int delay;
        if (this.shieldFrame != null) {
            delay = 8;
        } else {
            delay = 0;
        }

        // The aura sits 10 left of and 3 above the target's centre, with depth 10 below its bottom
        // edge.
        this.drawEffect(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1) - 10, this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) - 3, this.otherUnit.getY() + this.otherUnit.getHeight3() + 10, delay + 2);
        this.addOp(this.spriteList, this.otherUnit, delay + 2, this.otherUnit.getHurtAnim());
        if (this.isPlayerSide) {
            if (this.otherUnit.getState() == 0) {
                this.addPart(this.spriteList, this.otherUnit, delay + 9, this.otherUnit.getDeadAnim());
                this.addOp(this.spriteList, this.otherUnit, this.sideSprite, delay + 9, 1);
                this.addOp(this.spriteList, this.otherUnit, delay + 19, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), 3, false);
                this.addOp(this.spriteList, this.otherUnit, this.sideSprite, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), delay + 19, this.savedValue, 0);
            } else if (this.otherUnit.getState() == 1) {
                this.addPart(this.spriteList, this.otherUnit, delay + 9, this.otherUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, delay + 9);
                this.addTail(this.spriteList, this.midLayer, this.panel, delay + 9);
            }
        } else {
            this.addOp(this.spriteList, this.otherUnit, 9, this.otherUnit.getHeroTile());
        }

        // bgBar is anchored at the target's bottom-right corner with 310, where the facing-0
        // layout uses the bottom-left corner and 230.
        this.addOp(this.bgBar, this.otherUnit.getX() + this.otherUnit.getWidth3(), this.otherUnit.getY() + this.otherUnit.getHeight3(), 310, 2);
        this.addOp(this.spriteList, this.frontLayer, this.bgBar, 2);
        this.addExtra(this.spriteList, this.frontLayer, this.bgBar);
        if (this.shieldFrame != null) {
            this.addOp(this.spriteList, this.midLayer, this.shieldFrame);
            this.addExtra(this.spriteList, this.midLayer, this.shieldFrame);
        }

        // mainSprite steps 0 to 2 at delays 2, 4 and 6 move from 26 left and 6 up to 49 left and
        // 20 up of the attacker.
        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 2, this.mainUnit.getX() - 10 - 16, this.mainUnit.getY() + 1 - 7);
        this.addOp(this.spriteList, this.mainSprite, 4, 1, this.mainUnit.getX() - 18 - 29, this.mainUnit.getY() - 5 - 15);
        this.addOp(this.spriteList, this.mainSprite, 6, 2, this.mainUnit.getX() - 49, this.mainUnit.getY() - 20);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 8);
        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() + 0, this.mainUnit.getY() + 17);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
    }

    /**
     * Facing-1, mode-2 layout, the counterpart of drawRightLayout: the shield's position also
     * depends on the target's tile and on shieldSprite's getLayer(). A shieldFrame adds 5 to the
     * target's timings.
     */
    private void drawRightSide() {
        int delay;
        if (this.shieldFrame != null) {
            delay = 5;
        } else {
            delay = 0;
        }

        int tileOffset = 0;
        // Target tiles 15 to 18 move the shield 5 down, 23 to 26 move it 8 up, 35 to 58 move it 12
        // down; other tiles add nothing.
        if (this.otherUnit.getTileId() >= 15 && this.otherUnit.getTileId() <= 18) {
            tileOffset = 5;
        } else if (this.otherUnit.getTileId() >= 23 && this.otherUnit.getTileId() <= 26) {
            tileOffset = -8;
        } else if (this.otherUnit.getTileId() >= 35 && this.otherUnit.getTileId() <= 58) {
            tileOffset = 12;
        }

        // Example: width 40 with getLayer() 30 gives shieldX 22; height 48 on tile 16 gives
        // shieldY 24 minus 14 plus 5, that is 15.
        int shieldX = this.otherUnit.getWidth3() - this.shieldSprite.getLayer() + 12;
        int shieldY = (this.otherUnit.getHeight3() >> 1) - 14 + tileOffset;
        this.drawEffect(this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1), this.otherUnit.getY() + this.otherUnit.getHeight3() + 10, delay + 2);
        // Here the shield's depth is one past the target's bottom edge, where drawRightLayout sets
        // it above the target's top.
        this.shieldSprite.setDepth(this.otherUnit.getY() + this.otherUnit.getHeight3() + 1);
        this.addPart(this.spriteList, this.otherUnit, 2 + delay, 220, 3, 8, false);
        this.addOp(this.spriteList, this.midLayer, this.shieldSprite, 2 + delay, this.otherUnit.getX() + shieldX, this.otherUnit.getY() + shieldY);
        this.addOp(this.spriteList, this.shieldSprite, this.otherUnit, 2 + delay, shieldX, shieldY, 8);
        this.addExtra(this.spriteList, this.midLayer, this.shieldSprite, delay + 10);
        this.addOp(this.bgBar, this.otherUnit.getX() + this.otherUnit.getWidth3(), this.otherUnit.getY() + this.otherUnit.getHeight3(), 310, 2);
        // Unlike drawRightLayout, bgBar here waits for the shieldFrame delay.
        this.addOp(this.spriteList, this.frontLayer, this.bgBar, delay + 2);
        this.addExtra(this.spriteList, this.frontLayer, this.bgBar);
        if (this.isPlayerSide) {
            if (this.otherUnit.getState() == 0) {
                Vector group = new Vector();
                this.addOp(group, this.otherUnit, this.sideSprite, delay + 10, this.otherUnit.getDeadAnim(), 1);
                this.addOp(group, this.otherUnit, delay + 10, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), 3, true);
                this.addOp(group, this.otherUnit, this.sideSprite, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY(), this.savedValue, 0);
                this.addOp(this.spriteList, group);
            } else if (this.otherUnit.getState() == 1) {
                this.addPart(this.spriteList, this.otherUnit, delay + 10, this.otherUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, delay + 10);
                this.addTail(this.spriteList, this.midLayer, this.panel, delay + 10);
            }
        } else if (this.form != 35 && this.form != 42) {
            this.addOp(this.spriteList, this.otherUnit, 12, this.otherUnit.getX(), this.otherUnit.getY());
        } else {
            this.addOp(this.spriteList, this.otherUnit, 12, this.otherUnit.getSpriteX(), this.otherUnit.getSpriteY());
        }

        if (this.shieldFrame != null) {
            this.addOp(this.spriteList, this.midLayer, this.shieldFrame);
            this.addExtra(this.spriteList, this.midLayer, this.shieldFrame);
        }

        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 2);
        // mainSprite's step is tied to shieldSprite with 5 where the facing-0 layout passes 3.
        this.addOp(this.spriteList, this.mainSprite, this.shieldSprite, 2, 1, 5, 8);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 10);
        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() + 0, this.mainUnit.getY() + 17);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
    }

    /**
     * Facing-1, mode-3 layout, the counterpart of drawFarLayout without topSprite, using beam
     * offsets of 5 right and 13 up that match the constructor.
     */
    private void drawFarSide() {
        int beamX = (this.otherUnit.getWidth3() >> 1) + 5;
        int beamY = (this.otherUnit.getHeight3() >> 1) - 13;
        this.drawEffect(this.mainUnit.getX() + (this.mainUnit.getWidth3() >> 1) + 10, this.mainUnit.getY() + (this.mainUnit.getHeight3() >> 1) + 10, this.mainUnit.getY() + this.mainUnit.getHeight3() + 10, 8);
        this.addOp(this.items, this.mainUnit, 8, this.mainUnit.getHurtAnim());
        this.addPart(this.items, this.mainUnit, 16, this.mainUnit.getAttackAnim());
        if (this.isPlayerSide) {
            if (this.mainUnit.getState() == 0) {
                this.addPart(this.spriteList, this.mainUnit, 17, this.otherUnit.getDeadAnim());
                this.addOp(this.spriteList, this.mainUnit, this.sideSprite, 17, 1);
                this.addOp(this.spriteList, this.mainUnit, 27, this.mainUnit.getSpriteX(), this.mainUnit.getSpriteY(), 3, false);
                this.addOp(this.spriteList, this.mainUnit, this.sideSprite, this.mainUnit.getSpriteX(), this.mainUnit.getSpriteY(), 27, this.savedValue, 0);
            } else if (this.mainUnit.getState() == 1) {
                this.addPart(this.spriteList, this.mainUnit, 17, this.mainUnit.getHeroTile());
                this.addPart(this.spriteList, this.midLayer, this.panel, 17);
                this.addTail(this.spriteList, this.midLayer, this.panel, 17);
            }
        }

        this.beamSprite.setDepth(this.otherUnit.getY() + this.otherUnit.getHeight3() + 5);
        this.addOp(this.items, this.midLayer, this.beamSprite, this.otherUnit.getX() + beamX, this.otherUnit.getY() + beamY);
        this.addPart(this.items, this.beamSprite, 8, 1);
        this.addExtra(this.items, this.midLayer, this.beamSprite, 16);
        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() + 0, this.mainUnit.getY() + 17);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
        // bgBar is anchored at the attacker's bottom-left with 230 and 4.
        this.addOp(this.bgBar, this.mainUnit.getX(), this.mainUnit.getY() + this.mainUnit.getHeight3(), 230, 4);
        this.addOp(this.spriteList, this.midLayer, this.bgBar, 2);
        this.addExtra(this.spriteList, this.midLayer, this.bgBar);
        // mainSprite steps 0 to 2 at delays 8, 10 and 12 move right from the attacker's left edge.
        this.addOp(this.spriteList, this.frontLayer, this.mainSprite, 8, this.mainUnit.getX(), this.mainUnit.getY() + 15);
        this.addOp(this.spriteList, this.mainSprite, 10, 1, this.mainUnit.getX() + 9, this.mainUnit.getY() + 13);
        this.addOp(this.spriteList, this.mainSprite, 12, 2, this.mainUnit.getX() + 16, this.mainUnit.getY() + 20);
        this.addExtra(this.spriteList, this.frontLayer, this.mainSprite, 14);
    }

    /**
     * Facing-1, mode-4 layout: mainSprite 35 left and 10 above the attacker, the bin at the
     * target's centre, the damage number under the same guard as drawBackLayout, then
     * bottomSprite.
     */
    private void drawAltLayout() {
        this.addPart(this.spriteList, this.frontLayer, this.mainSprite, 2, this.mainUnit.getX() - 35, this.mainUnit.getY() - 10);
        this.addTail(this.spriteList, this.frontLayer, this.mainSprite, 2);
        this.addPart(this.spriteList, this.frontLayer, this.binSprite, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1));
        this.addTail(this.spriteList, this.frontLayer, this.binSprite, 2);
        if (this.level != 0 && this.effectSprite != null) {
            this.addPart(this.spriteList, this.frontLayer, this.effectSprite, 2, this.otherUnit.getX() + (this.otherUnit.getWidth3() >> 1), this.otherUnit.getY() + (this.otherUnit.getHeight3() >> 1) - 7);
            this.addExtra(this.spriteList, this.frontLayer, this.effectSprite);
        }

        this.addOp(this.spriteList, this.frontLayer, this.bottomSprite, 6, this.mainUnit.getX() + 0, this.mainUnit.getY() + 17);
        this.addExtra(this.spriteList, this.frontLayer, this.bottomSprite, 8);
    }

    @Override
    void build() {
        // One random 0 or 1, shared by drawAttackEffect and drawStatus for the whole build.
        int variant = MathUtil.randomRange(0, 1);
        if (this.mainUnit.getFacing() == 0) {
            // Plays sprite 19, which the facing-0 constructor branch preloaded.
            this.mainUnit.playAnimation(19);
            // Only the tile id's low byte is compared: 35 to 58 adds the step with 15, other
            // values with 6. Example: tile id 296 has low byte 40 and takes the 15 path.
            if ((this.mainUnit.getTileId() & 255) < 35 || (this.mainUnit.getTileId() & 255) > 58) {
                this.addOp(this.items, this.mainUnit, 6, 18);
            } else {
                this.addOp(this.items, this.mainUnit, 15, 18);
            }

            switch(this.mode) {
                case 0:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    this.drawLeftLayout();
                    // The extra step only applies to facing 0, only when skipExtra is false and
                    // only for main tiles whose low byte is 27 to 34.
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }

                    this.drawSkillItems(this.otherUnit);
                    break;
                case 1:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    // Mode 1 uses neither layout nor skill effects. The stun value is the vertical
                    // gap to the target plus 1. Example: target y 120 and main y 80 give 41.
                    this.mainUnit.setStunTicks(this.otherUnit.getY() - this.mainUnit.getY() + 1);
                    // The target gets a step at delay 2 shifted 10 right and 6 up, then one at
                    // delay 8 back at its own position.
                    this.addOp(this.spriteList, this.otherUnit, 2, this.otherUnit.getX() + 10, this.otherUnit.getY() - 6);
                    this.addOp(this.spriteList, this.otherUnit, 8, this.otherUnit.getX(), this.otherUnit.getY());
                    this.addExtra(this.spriteList, this.mainUnit, 8, 0);
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    this.drawStatus(variant);
                    this.drawRightLayout();
                    this.drawSkillItems(this.otherUnit);
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    // In mode 3 the attack effect lands on mainUnit at delay 8, matching the
                    // reversed roles of drawFarLayout.
                    this.drawAttackEffect(this.mainUnit, 8, variant);
                    this.drawFarLayout();
                    this.drawSkillItems(this.otherUnit);
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    // Mode 4 has no attack effect; the bin and damage number from initBin take its
                    // place.
                    this.drawBackLayout();
                    this.drawSkillItems(this.otherUnit);
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }
                    break;
                case 5:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    // Same as mode 1 but with the gap plus 10. Example: target y 120 and main y 80
                    // give 50.
                    this.mainUnit.setStunTicks(this.otherUnit.getY() - this.mainUnit.getY() + 10);
                    this.addOp(this.spriteList, this.midLayer, this.specialSprite);
                    this.addExtra(this.spriteList, this.midLayer, this.specialSprite);
                    this.addExtra(this.spriteList, this.mainUnit, 8, 0);
                    if (!this.skipExtra && (this.mainUnit.getTileId() & 255) >= 27 && (this.mainUnit.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.mainUnit, 8, 3, 0, false, 10);
                    }
            }
        } else if (this.mainUnit.getFacing() == 1) {
            // Plays sprite 20 and passes 13, the two sprites the facing-1 constructor branch
            // preloaded; this facing has no tile-dependent step and no extra step.
            this.mainUnit.playAnimation(20);
            this.addOp(this.items, this.mainUnit, 6, 13);
            switch(this.mode) {
                case 0:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    this.drawDefenseLayout();
                    this.drawSkillItems(this.otherUnit);
                    break;
                case 1:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    // Unlike facing 0, mode 1 here sets no stun ticks and adds no mainUnit step.
                    this.addOp(this.spriteList, this.otherUnit, 2, this.otherUnit.getX() + 10, this.otherUnit.getY() - 6);
                    this.addOp(this.spriteList, this.otherUnit, 8, this.otherUnit.getX(), this.otherUnit.getY());
                    break;
                case 2:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    this.drawStatus(variant);
                    this.drawRightSide();
                    this.drawSkillItems(this.otherUnit);
                    break;
                case 3:
                    this.drawAttackEffect(this.mainUnit, 8, variant);
                    this.drawFarSide();
                    this.drawSkillItems(this.otherUnit);
                    break;
                case 4:
                    this.drawAltLayout();
                    this.drawSkillItems(this.otherUnit);
                    break;
                case 5:
                    this.drawAttackEffect(this.otherUnit, 2, variant);
                    this.mainUnit.setStunTicks(this.otherUnit.getY() - this.mainUnit.getY() + 10);
                    this.addOp(this.spriteList, this.midLayer, this.specialSprite);
                    this.addExtra(this.spriteList, this.midLayer, this.specialSprite);
                    this.addExtra(this.spriteList, this.mainUnit, 8, 0);
            }
        }

    }
}
