/*
 * Queues the sprites, effects, damage texts and labels that show one creature acting on another,
 * filling the shared items, drawList and layer vectors through the inherited addOp, addPart,
 * addExtra and addTail helpers. The constructor reads primary's facing (0 or 1) and the layout (0
 * to 5) to load animations and create just the sprites that layout uses. build() later switches on
 * the same two values and draws with those objects, so each layout's draw routine depends on the
 * constructor having taken the matching branch. Facing 1 uses the Wide routines, which place the
 * sword and aura labels at negative x offsets from primary instead of positive ones. The
 * per-record effect chain is appended by buildEffects after the layout's own drawing.
 */
package game.battle2;

import app.FrameCache;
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
import game.effect2.SwordSprite;
import game.effects.EffectSet;
import game.effects.IceEffect;
import game.effects.NumberDisplay;
import game.effects.StateRecord;
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderC;
import app.draw.skill.SkillRenderE;

import java.util.Vector;

/**
 * For a facing other than 0 or 1, the constructor creates only the smoke, sword and aura sprites
 * and build() queues nothing.
 */
public class CharacterView extends AbstractPainter {
    private Vector layerA;
    private Vector layerB;
    private Vector layerC;
    /**
     * Most layout and effect operations are queued here. The labels, the layout 3 creature and
     * mount ops, the suppressible tag op and the kind 1, 4, 5 and 11 effect chains go to the
     * inherited items vector instead.
     */
    private Vector drawList;
    /**
     * Its facing selects every branch in the constructor and build(). Its tile id also shifts the
     * facing 0 labels and decides whether the tag op is queued.
     */
    private Creature primary;
    private Creature secondary;
    private DamageTextManager damageTexts;
    /**
     * Selects the damage text variant in drawPart, whether the ball swarm overlay exists (4 and 5)
     * and the DamageNumber style in initMarker.
     */
    private byte kind;
    /**
     * 0 to 5; picks the setup branch and draw routine. Layout 3 also swaps which creature pickUnit
     * returns and which one effects fire on.
     */
    private byte layout;
    /**
     * Passed to the damage text ops and to DamageNumber; a value of 0 keeps the trail layouts from
     * drawing the damage number.
     */
    private int power;
    /**
     * Forwarded unchanged to the damage text ops in drawPart; the shorter constructor passes 0.
     */
    private short flags;
    /**
     * When true, initStatus creates the birds or ring status sprites, and with unitType 7 the nbs
     * effect is created in layouts 0 and 2.
     */
    private boolean detailed;
    /**
     * 7 enables the nbs effect when detailed; 35 and 42 make the non-detailed shield layouts place
     * secondary at its sprite coordinates rather than its x and y.
     */
    private byte unitType;
    private FrameCache cache;
    /**
     * The smoke, sword and aura objects are created in every constructor call, so every draw
     * routine can use them without a null check.
     */
    private SmokeEmitter smoke;
    private SwordSprite sword;
    private Effect auraSprite;
    /**
     * Read by index alongside effectSet's effects: effect i takes its kind, value, flag and level
     * from records[i], so the array needs at least as many entries as the effect set has effects.
     */
    private StateRecord[] records;
    /**
     * Non-null only in layouts 0 and 2 when detailed and unitType is 7. Its presence adds 5 to the
     * depth offsets in those layouts' draw routines.
     */
    private NbsEffect nbsEffect;
    /**
     * Created only for layout 2, from "shield1" when facing 0 and "shield0" when facing 1.
     * drawWithShield and drawVariantWide use it without a null check.
     */
    private Effect shieldSprite;
    /**
     * Created only for layout 3, at the same offsets from secondary's center that drawFront and
     * drawHead later use to position it.
     */
    private Effect mount;
    /**
     * Created only for layout 5, orbiting secondary.
     */
    private Effect specialSprite;

    /**
     * Set together with swarm in initSpecial, so a true value means swarm is non-null. drawOverlay
     * checks it before touching swarm.
     */
    private boolean hasOverlay;
    /**
     * Created by initStatus when detailed and the target's state is 1.
     */
    private RiseEffect ring;
    /**
     * Stays null when records is empty and in layouts 1 and 5, which never call initItems;
     * buildEffects returns at once in those cases.
     */
    private EffectSet effectSet;
    /**
     * birds exists only after initStatus saw state 0. birdSeed holds the value read from the
     * target's getSpriteWidth, which is both loaded as a sprite and passed to the bird ops.
     */
    private Effect birds;
    private int birdSeed;
    private Effect swarm;
    /**
     * Set only by initMarker (layout 4) and only for kinds 0, 1, 4, 5 and 6.
     */
    private Effect damageNumber;
    /**
     * Created only by initMarker, so only layout 4's trail routines draw it.
     */
    private Effect binSprite;

    /**
     * Read only in the facing 0 branch of build(); true skips the tag op queued on primary.
     */
    private boolean suppressTag;

    /**
     * Delegates with flags set to 0 and leaves suppressTag false.
     */
    public CharacterView(Vector items, Vector layerA, Vector layerB, Vector layerC,
                         Vector drawList, Creature primary, Creature secondary,
                         FrameCache cache, DamageTextManager damageTexts,
                         byte kind, byte layout, int power,
                         boolean detailed, byte unitType, StateRecord[] records) {
        this(items, layerA, layerB, layerC, drawList, primary, secondary,
                cache, damageTexts, kind, layout, power, detailed, unitType, records, (short) 0);
    }

    /**
     * Copies every argument, creates the sprites shared by all layouts, then runs the setup branch
     * for primary's facing and the layout. Layout 1, and any layout outside 0 to 5, sets up
     * nothing beyond loading primary's facing animation.
     */
    public CharacterView(Vector items, Vector layerA, Vector layerB, Vector layerC,
                         Vector drawList, Creature primary, Creature secondary,
                         FrameCache cache, DamageTextManager damageTexts,
                         byte kind, byte layout, int power,
                         boolean detailed, byte unitType, StateRecord[] records, short flags) {
        super(items);
        this.layerA = layerA;
        this.layerB = layerB;
        this.layerC = layerC;
        this.drawList = drawList;
        this.primary = primary;
        this.secondary = secondary;
        this.damageTexts = damageTexts;
        this.kind = kind;
        this.layout = layout;
        this.power = power;
        this.flags = flags;
        this.detailed = detailed;
        this.unitType = unitType;
        this.cache = cache;
        this.smoke = new SmokeEmitter(cache);
        this.sword = new SwordSprite(cache, "fenga", 3);
        this.auraSprite = new AnimatedSprite2(cache, "fengb", 2);
        this.records = records;

        // Loads animation 10 here; drawLabels later plays animation 10 on primary. Facing 1 loads
        // 15 and drawLabelsWide plays 15.
        if (primary.getFacing() == 0) {
            primary.loadSprite(10);
            switch (layout) {
                case 0:
                    if (detailed && unitType == 7) {
                        // Places the nbs effect 4 right of secondary's horizontal center and 10
                        // below its bottom. For x=100, width3=40, y=50, height3=60 that is (124,
                        // 120); facing 1 uses -4, giving (116, 120).
                        nbsEffect = new NbsEffect(cache, secondary.getX() + (secondary.getWidth3() >> 1) + 4, secondary.getY() + secondary.getHeight3() + 10);
                    }
                    initStatus(secondary, cache);
                    secondary.loadSprite(secondary.getHurtAnim());
                    initSpecial(cache);
                    // Mode 1 is the only mode passed in this class. An empty records array leaves
                    // effectSet null.
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 2:
                    if (detailed && unitType == 7) {
                        nbsEffect = new NbsEffect(cache, secondary.getX() + (secondary.getWidth3() >> 1) + 4, secondary.getY() + secondary.getHeight3() + 10);
                    }
                    initStatus(secondary, cache);
                    shieldSprite = new AnimatedSprite2(cache, "shield1");
                    initSpecial(cache);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 3:
                    // Layout 3 puts the status sprites on primary rather than secondary, matching
                    // drawFront and drawHead, which draw primary's hurt and attack animations.
                    initStatus(primary, cache);
                    // The offsets (-24, -30) from secondary's center must stay equal to mountX and
                    // mountY in drawFront, or the mount jumps when drawn.
                    mount = new MirrorSprite(cache, (byte) 1, secondary.getX() + (secondary.getWidth3() >> 1) - 24, secondary.getY() + (secondary.getHeight3() >> 1) - 30, (byte) 1);
                    primary.loadSprite(primary.getHurtAnim());
                    primary.loadSprite(primary.getAttackAnim());
                    initSpecial(cache);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 4:
                    initSpecial(cache);
                    // Provides the bin sprite and damage number that drawTrail and drawTrailWide
                    // queue.
                    initMarker(cache, secondary);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 5:
                    // Layout 5 skips initItems, so it has no effect chain; build() draws this
                    // sprite and the labels instead.
                    specialSprite = new OrbitSprite(secondary, 6, 5);
                    break;
            }
        } else if (primary.getFacing() == 1) {
            // Facing 1 switches the sword and aura sprites to mode 1 before drawLabelsWide queues
            // them.
            sword.setMode((byte) 1);
            auraSprite.setMode((byte) 1);
            primary.loadSprite(15);
            switch (layout) {
                case 0:
                    if (detailed && unitType == 7) {
                        nbsEffect = new NbsEffect(cache, secondary.getX() + (secondary.getWidth3() >> 1) - 4, secondary.getY() + secondary.getHeight3() + 10);
                    }
                    initStatus(secondary, cache);
                    secondary.loadSprite(secondary.getHurtAnim());
                    initSpecial(cache);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 2:
                    if (detailed && unitType == 7) {
                        nbsEffect = new NbsEffect(cache, secondary.getX() + (secondary.getWidth3() >> 1) - 4, secondary.getY() + secondary.getHeight3() + 10);
                    }
                    initStatus(secondary, cache);
                    shieldSprite = new AnimatedSprite2(cache, "shield0");
                    initSpecial(cache);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 3:
                    initStatus(primary, cache);
                    // These offsets (+5, -13) must match mountX and mountY in drawHead.
                    mount = new MirrorSprite(cache, (byte) 0, secondary.getX() + (secondary.getWidth3() >> 1) + 5, secondary.getY() + (secondary.getHeight3() >> 1) - 13, (byte) 1);
                    primary.loadSprite(primary.getHurtAnim());
                    primary.loadSprite(primary.getAttackAnim());
                    initSpecial(cache);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 4:
                    initSpecial(cache);
                    initMarker(cache, secondary);
                    initItems(secondary, cache, (byte) 1, this.records);
                    break;
                case 5:
                    specialSprite = new OrbitSprite(secondary, 6, 5);
                    break;
            }
        }
    }

    /**
     * Adds the suppressTag option on top of the full constructor. Setting it after delegation is
     * enough because only build() reads it.
     */
    public CharacterView(Vector items, Vector layerA, Vector layerB, Vector layerC,
                         Vector drawList, Creature primary, Creature secondary,
                         FrameCache cache, DamageTextManager damageTexts,
                         byte kind, byte layout, int power,
                         boolean detailed, byte unitType, StateRecord[] records,
                         short flags, boolean suppressTag) {
        this(items, layerA, layerB, layerC, drawList, primary, secondary, cache, damageTexts, kind, layout, power, detailed, unitType, records, flags);
        this.suppressTag = suppressTag;
    }

    /**
     * Maps a record's level and the caller's role to a creature. Outside layout 3, level 0 gives
     * secondary for which 0 and primary for which 2, and level 1 gives the reverse; layout 3 swaps
     * both. Any other level returns null, which is then passed to the skill renderer.
     */
    private Creature pickUnit(int idx, int which) {
        Creature unit = null;
        if (layout == 3) {
            if (records[idx].getLevel() == 0) {
                unit = which == 2 ? secondary : primary;
            } else if (records[idx].getLevel() == 1) {
                unit = which == 2 ? primary : secondary;
            }
        } else {
            if (records[idx].getLevel() == 0) {
                unit = which == 2 ? primary : secondary;
            } else if (records[idx].getLevel() == 1) {
                unit = which == 2 ? secondary : primary;
            }
        }
        return unit;
    }

    /**
     * mode is build()'s roll, 0 or 1. Both cases queue op 6 with damageTexts at secondary's
     * center; roll 0 passes 1 and roll 1 passes 0, then 3.
     */
    private void drawFrame(int mode) {
        if (mode == 0) {
            addOp(drawList, damageTexts, 6, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), 1, 3);
        } else {
            addOp(drawList, damageTexts, 6, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), 0, 3);
        }
    }

    /**
     * z sets the swarm's depth and depth is passed to the op, so callers can sort the swarm
     * against the creature it surrounds. Does nothing unless kind 4 or 5 created the swarm.
     */
    private void drawOverlay(int x, int y, int z, int depth) {
        if (hasOverlay) {
            swarm.setDepth(z);
            addPart(drawList, layerB, swarm, depth, x, y);
            addExtra(drawList, layerB, swarm);
        }
    }

    /**
     * Walks effectSet's effects in order and queues each one according to records[i].getKind().
     * Each effect after the first is linked to the previous one with the previous state from
     * levels, so effects play one after another. count counts the entries handled by a kind
     * branch, and it is passed to the skill renderers. build() always passes secondary as target.
     */
    private void buildEffects(Creature target) {
        if (effectSet == null || effectSet.getEffects().isEmpty()) return;
        Effect prev = null;
        byte count = 0;
        // levels[i - 1] is read only when prev is non-null, that is for i of at least 1, so index
        // -1 is never used.
        byte[] levels = effectSet.getStates();

        // Queues op 13 on primary before any effect, with 9 for facing 0 and 14 for facing 1.
        if (primary.getFacing() == 0) {
            addPart(drawList, primary, 13, 9);
        } else if (primary.getFacing() == 1) {
            addPart(drawList, primary, 13, 14);
        }

        for (int i = 0; i < effectSet.getEffects().size(); ++i) {
            Effect effect = (Effect) effectSet.getEffects().elementAt(i);
            // The first effect is linked from the sword sprite with mode 1. Later ones follow
            // prev. Both are centered on secondary.
            if (records[i].getKind() == 9) {
                if (prev == null) {
                    addOp(drawList, layerC, sword, (byte) 1, effect, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1));
                } else {
                    addOp(drawList, layerC, prev, levels[i - 1], effect, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1));
                }
                addExtra(drawList, layerC, effect);
                if (layout == 3) {
                    // Layout 3 fires on primary and every other layout on secondary, the same swap
                    // pickUnit makes.
                    effectSet.fire(primary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                } else {
                    effectSet.fire(secondary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                }
                count++;
            } else if (records[i].getKind() == 1) {
                NumberDisplay code = null;
                if (records[i].getValue() > 0) {
                    code = new NumberDisplay(cache, records[i].getValue(), primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (target.getHeight3() >> 1) - 7, primary.getY() - 10, primary, secondary, (byte) 2, 1, 3);
                    ParticleSwarm setup = new ParticleSwarm(items, layerB, cache, primary.getX() + (primary.getWidth3() >> 1), primary.getY() + primary.getHeight3(), primary.getY() - 3, 0, 0, 0, (byte) 0);
                    items.addElement(setup);
                }
                int dx = 8;
                if (primary.getFacing() == 1) dx = -8;
                int dy;
                if (primary.getFacing() == 1) dy = -6;
                else dy = 8;
                if (prev == null) {
                    addOp(items, layerC, sword, (byte) 2, effect, secondary.getX() + (secondary.getWidth3() >> 1) + dx, dy + (secondary.getY() + (secondary.getHeight3() >> 1)));
                } else {
                    addOp(items, layerC, prev, levels[i - 1], effect, secondary.getX() + (secondary.getWidth3() >> 1) + dx, dy + (secondary.getY() + (secondary.getHeight3() >> 1)));
                }
                addExtra(items, layerC, effect);
                // code is non-null only under this same condition, so a zero or negative value
                // never queues the number display.
                if (records[i].getValue() > 0) {
                    addOp(items, layerC, effect, code, 5, primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (primary.getHeight3() >> 1) - 7);
                    addExtra(items, layerC, code);
                }
                count++;
            } else if (records[i].getKind() == 3) {
                // For the first effect, mod stays 0 and prev is null. Layouts 3 and 4 hand primary
                // to the renderer as the subject, and others hand target.
                SkillRenderA skill = new SkillRenderA(records[i].isFlag());
                byte mod = 0;
                if (prev != null) {
                    mod = levels[i - 1];
                }
                if (layout == 3 || layout == 4) {
                    skill.draw(drawList, layerC, primary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                } else {
                    skill.draw(drawList, layerC, target, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                }
                if (layout == 3) {
                    effectSet.fire(primary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                } else {
                    effectSet.fire(secondary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                }
                count++;
            } else if (records[i].getKind() == 7) {
                if (prev == null) {
                    // prev is null only when i is 0, and count is still 0 then, so count * 8 + 8
                    // evaluates to 8 here.
                    addOp(drawList, layerC, effect, count * 8 + 8, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), (byte) 0);
                } else {
                    addOp(drawList, layerC, prev, levels[i - 1], effect, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1));
                }
                addExtra(drawList, layerC, effect);
                if (layout == 3) {
                    effectSet.fire(primary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                } else {
                    effectSet.fire(secondary, records[i].getValue(), effect, 1, 2, drawList, damageTexts, this, 0);
                }
                count++;
            } else if (records[i].getKind() == 10) {
                // Secondary facing 0 anchors at its center, and facing 1 at 35 right and 10 below
                // it. Any other facing leaves the anchor at (0, 0).
                int cx = 0;
                int cy = 0;
                if (secondary.getFacing() == 0) {
                    cx = secondary.getX() + (secondary.getWidth3() >> 1);
                    cy = secondary.getY() + (secondary.getHeight3() >> 1);
                } else if (secondary.getFacing() == 1) {
                    cx = secondary.getX() + (secondary.getWidth3() >> 1) + 35;
                    cy = secondary.getY() + (secondary.getHeight3() >> 1) + 10;
                }
                if (prev == null) {
                    addOp(drawList, layerC, effect, count * 8 + 8, cx, cy, (byte) 0);
                } else {
                    addOp(drawList, layerC, prev, levels[i - 1], effect, cx, cy);
                }
                addExtra(drawList, layerC, effect);
                // Damage text is queued only for a positive value, on primary in layout 3 and on
                // secondary otherwise, with a random 0 or 1 variant.
                if (records[i].getValue() > 0) {
                    if (layout == 3) {
                        addPart(drawList, effect, (byte) 0, damageTexts, records[i].getValue(), primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (primary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, primary);
                    } else {
                        addPart(drawList, effect, (byte) 0, damageTexts, records[i].getValue(), secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, secondary);
                    }
                }
                count++;
            } else if (records[i].getKind() == 8) {
                ((IceEffect) effect).setTargetY(secondary.getY() + (secondary.getHeight3() >> 1));
                if (secondary.getFacing() == 0) {
                    ((IceEffect) effect).setX(secondary.getX() + (secondary.getWidth3() >> 1) - 6);
                } else {
                    ((IceEffect) effect).setX(secondary.getX() + (secondary.getWidth3() >> 1) + 6);
                }
                ((IceEffect) effect).setY(target.getY() - 70);
                ((IceEffect) effect).reset();
                if (prev == null) {
                    addOp(drawList, layerC, effect, count * 8 + 8, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() - 70, (byte) 0);
                } else {
                    addOp(drawList, layerC, prev, effect, levels[i - 1], secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() - 70);
                }
                addExtra(drawList, layerC, effect);
                if (records[i].getValue() > 0) {
                    if (layout == 3) {
                        addPart(drawList, effect, (byte) 0, damageTexts, records[i].getValue(), primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (primary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, primary);
                    } else {
                        addPart(drawList, effect, (byte) 0, damageTexts, records[i].getValue(), secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, secondary);
                    }
                }
                count++;
            } else if (records[i].getKind() == 4) {
                // Kinds 4 and 5 queue into items and kind 6 into drawList; otherwise they follow
                // the kind 3 pattern for mod and subject.
                SkillRenderD skill = new SkillRenderD(records[i].isFlag());
                byte mod = 0;
                if (prev != null) {
                    mod = levels[i - 1];
                }
                if (layout == 3 || layout == 4) {
                    skill.draw(items, layerC, primary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                } else {
                    skill.draw(items, layerC, secondary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                }
                count++;
            } else if (records[i].getKind() == 5) {
                SkillRenderE skill = new SkillRenderE(records[i].isFlag());
                byte mod = 0;
                if (prev != null) {
                    mod = levels[i - 1];
                }
                if (layout == 3 || layout == 4) {
                    skill.draw(items, layerC, primary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                } else {
                    skill.draw(items, layerC, secondary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                }
                count++;
            } else if (records[i].getKind() == 6) {
                SkillRenderB skill = new SkillRenderB(records[i].isFlag());
                byte mod = 0;
                if (prev != null) {
                    mod = levels[i - 1];
                }
                if (layout == 3 || layout == 4) {
                    skill.draw(drawList, layerC, primary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                } else {
                    skill.draw(drawList, layerC, secondary, cache, effect, prev, count, this, damageTexts, mod, layout, pickUnit(i, 0), detailed);
                }
                count++;
            } else if (records[i].getKind() == 2) {
                // This renderer takes no prev, level or count, so a kind 2 effect does not link to
                // the one before it. It gets secondary, the unit pickUnit returns for role 2, and
                // the record's value.
                SkillRenderC skill = new SkillRenderC(records[i].isFlag());
                skill.draw(drawList, layerC, items, cache, secondary, (byte) 10, this, damageTexts, layout, pickUnit(i, 2), detailed, records[i].getValue());
                count++;
            } else if (records[i].getKind() == 11) {
                // Same as kind 1, but the number display and particle swarm take different
                // arguments.
                NumberDisplay code = null;
                if (records[i].getValue() > 0) {
                    code = new NumberDisplay(cache, records[i].getValue(), primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (target.getHeight3() >> 1) - 7, primary.getY() - 10, primary, (byte) 1, 2, 3);
                    ParticleSwarm setup = new ParticleSwarm(items, layerB, cache, primary.getX() + (primary.getWidth3() >> 1), primary.getY() + primary.getHeight3(), primary.getY() - 3, -80, -20, 70, (byte) 0);
                    items.addElement(setup);
                }
                int dx = 8;
                if (primary.getFacing() == 1) dx = -8;
                int dy;
                if (primary.getFacing() == 1) dy = -6;
                else dy = 8;
                if (prev == null) {
                    addOp(items, layerC, sword, (byte) 2, effect, secondary.getX() + (secondary.getWidth3() >> 1) + dx, dy + (secondary.getY() + (secondary.getHeight3() >> 1)));
                } else {
                    addOp(items, layerC, prev, levels[i - 1], effect, secondary.getX() + (secondary.getWidth3() >> 1) + dx, dy + (secondary.getY() + (secondary.getHeight3() >> 1)));
                }
                addExtra(items, layerC, effect);
                if (records[i].getValue() > 0) {
                    addOp(items, layerC, effect, code, 5, primary.getX() + (primary.getWidth3() >> 1), primary.getY() + (primary.getHeight3() >> 1) - 7);
                    addExtra(items, layerC, code);
                }
                count++;
            }
            // Runs for every entry, including kinds no branch handles, so the next effect links
            // after an unhandled one too.
            prev = effect;
        }
    }

    /**
     * Does nothing unless detailed. State 0 creates birds 1 right of the target's horizontal
     * center and 3 above, and loads the birdSeed and dead animations that the draw routines queue.
     * State 1 creates the rise ring on layers A and B. Other states create neither.
     */
    private void initStatus(Creature target, FrameCache cache) {
        if (detailed) {
            if (target.getState() == 0) {
                birds = new Birds(cache, target, (target.getWidth3() >> 1) + 1, -3);
                birdSeed = target.getSpriteWidth();
                target.loadSprite(birdSeed);
                target.loadSprite(target.getDeadAnim());
            } else if (target.getState() == 1) {
                ring = new RiseEffect(cache, layerA, layerB, target, 100, 100, 100);
            }
        }
    }

    /**
     * The items parameter is the record array and hides the inherited items vector inside this
     * method.
     */
    private void initItems(Creature target, FrameCache cache, byte mode, StateRecord[] items) {
        if (items.length != 0) {
            effectSet = new EffectSet(target, cache, mode, items);
        }
    }

    /**
     * Only kinds 4 and 5 get the ball swarm; for other kinds swarm stays null and hasOverlay stays
     * false.
     */
    private void initSpecial(FrameCache cache) {
        switch (kind) {
            case 4:
            case 5:
                swarm = new BallSwarm(cache);
                hasOverlay = true;
                break;
        }
    }

    private void initMarker(FrameCache cache, Creature target) {
        // The bin sprite is set to alpha 3 and positioned at the target's center.
        binSprite = new AnimatedSprite2(cache, "bin", 6, 2);
        binSprite.setAlpha(3);
        binSprite.setX(target.getX() + (target.getWidth3() >> 1));
        binSprite.setY(target.getY() + (target.getHeight3() >> 1));
        // Kinds not listed here (2 and 3) leave damageNumber null. drawTrail reads it only when
        // it exists and power is nonzero.
        switch (kind) {
            case 0:
            case 1:
            case 6:
                // Kinds 0, 1 and 6 pass (byte) 0 and 1 while kinds 4 and 5 pass (byte) 1 and 2;
                // both start 7 above the target's center with 10 above its top as the last
                // position.
                damageNumber = new DamageNumber(cache, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1) - 7, target.getY() - 10, target, (byte) 0, 1);
                break;
            case 4:
            case 5:
                damageNumber = new DamageNumber(cache, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1) - 7, target.getY() - 10, target, (byte) 1, 2);
                break;
        }
    }

    /**
     * Queues the damage text for the kind at the target's center. Kinds 0, 1, 4 and 5 pass power,
     * flags, the target and a random 0 or 1. Kind 2 passes only the position, roll and 2. Kinds 3,
     * 6 and any other value queue nothing.
     */
    private void drawPart(Creature target, int layer, int roll) {
        switch (kind) {
            case 0:
                addOp(drawList, damageTexts, layer, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), roll, 0, target, flags, MathUtil.randomRange(0, 1));
                break;
            case 1:
                addOp(drawList, damageTexts, layer, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), roll, 1, target, flags, MathUtil.randomRange(0, 1));
                break;
            case 2:
                addOp(drawList, damageTexts, layer, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), roll, 2);
                break;
            case 4:
                addOp(drawList, damageTexts, layer, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), roll, 4, target, flags, MathUtil.randomRange(0, 1));
                break;
            case 5:
                addOp(drawList, damageTexts, layer, power, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), roll, 5, target, flags, MathUtil.randomRange(0, 1));
                break;
        }
    }

    /**
     * Layout 0 for facing 0. With the nbs effect present, every depth rises by 5: the hurt
     * animation goes from 10 to 15 and the status ops from 18 and 28 to 23 and 33. The
     * non-detailed hero tile stays at 18.
     */
    private void drawStandard() {
        int offset = 0;
        if (nbsEffect != null) {
            offset = 5;
        }
        drawOverlay(secondary.getX() + (secondary.getWidth3() >> 1) + 15, secondary.getY() + (secondary.getHeight3() >> 1) + 10, secondary.getY() + secondary.getHeight3() + 1, offset + 10);
        addOp(drawList, secondary, offset + 10, secondary.getHurtAnim());
        if (detailed) {
            if (secondary.getState() == 0) {
                addPart(drawList, secondary, offset + 18, secondary.getDeadAnim());
                addOp(drawList, secondary, birds, offset + 18, 1);
                addOp(drawList, secondary, offset + 28, secondary.getSpriteX(), secondary.getSpriteY(), 3, false);
                addOp(drawList, secondary, birds, secondary.getSpriteX(), secondary.getSpriteY(), offset + 28, birdSeed, 0);
            } else if (secondary.getState() == 1) {
                addPart(drawList, secondary, offset + 18, secondary.getHeroTile());
                addPart(drawList, layerB, ring, offset + 18);
                addTail(drawList, layerB, ring, offset + 18);
            }
        } else {
            addOp(drawList, secondary, 18, secondary.getHeroTile());
        }
        // The smoke is emitted at secondary's bottom-left corner with 250 and 2, and queued on
        // layer C.
        addOp(smoke, secondary.getX(), secondary.getHeight3() + secondary.getY(), 250, 2);
        addOp(drawList, layerC, smoke, 2);
        addExtra(drawList, layerC, smoke);
        if (nbsEffect != null) {
            addOp(drawList, layerB, nbsEffect, 7);
            addTail(drawList, layerB, nbsEffect, 7);
        }
        drawLabels();
    }

    /**
     * Layout 2 for facing 0, relying on shieldSprite from the constructor. With height3 of 60,
     * shieldY is 14, so the shield sits 15 left of secondary and 14 below its top.
     */
    private void drawWithShield() {
        int offset = 0;
        if (nbsEffect != null) {
            offset = 5;
        }
        int shieldY = (secondary.getHeight3() >> 1) - 16;
        drawOverlay(secondary.getX() + (secondary.getWidth3() >> 1) + 5, secondary.getY() + (secondary.getHeight3() >> 1), secondary.getY() + secondary.getHeight3() + 10, offset + 10);
        // Setting the depth just above secondary's top makes the shield sort in front of or behind
        // secondary by that value.
        shieldSprite.setDepth(secondary.getY() - 1);
        addPart(drawList, secondary, 6 + offset, 40, 3, 8, false);
        addOp(drawList, layerB, shieldSprite, 6 + offset, secondary.getX() - 15, secondary.getY() + shieldY);
        addOp(drawList, shieldSprite, secondary, 6 + offset, -15, shieldY, 8);
        addExtra(drawList, layerB, shieldSprite, offset + 14);
        if (detailed) {
            if (secondary.getState() == 0) {
                // For state 0, the three status ops are collected in their own vector and queued
                // as one op, unlike drawStandard, which queues them separately.
                Vector vector = new Vector();
                addOp(vector, secondary, birds, offset + 14, secondary.getDeadAnim(), 1);
                addOp(vector, secondary, offset + 10, secondary.getSpriteX(), secondary.getSpriteY(), 3, true);
                addOp(vector, secondary, birds, secondary.getSpriteX(), secondary.getSpriteY(), birdSeed, 0);
                addOp(drawList, vector);
            } else if (secondary.getState() == 1) {
                addPart(drawList, secondary, offset + 10, secondary.getHeroTile());
                addPart(drawList, layerB, ring, offset + 10);
                addTail(drawList, layerB, ring, offset + 10);
            }
        } else if (unitType == 35 || unitType == 42) {
            addOp(drawList, secondary, 16, secondary.getSpriteX(), secondary.getSpriteY());
        } else {
            addOp(drawList, secondary, 16, secondary.getX(), secondary.getY());
        }
        addOp(smoke, secondary.getX(), secondary.getHeight3() + secondary.getY(), 250, 2);
        addOp(drawList, layerC, smoke, 2);
        addExtra(drawList, layerC, smoke);
        if (nbsEffect != null) {
            addOp(drawList, layerB, nbsEffect, 7);
            addTail(drawList, layerB, nbsEffect, 7);
        }
        drawLabels();
    }

    /**
     * Layout 3 for facing 0: primary is the creature shown hurt and attacking, and the mount sits
     * on secondary 5 above its bottom edge for sorting.
     */
    private void drawFront() {
        int mountX = (secondary.getWidth3() >> 1) - 24;
        int mountY = (secondary.getHeight3() >> 1) - 30;
        drawOverlay(primary.getX() + (primary.getWidth3() >> 1) - 10, primary.getY() + (primary.getHeight3() >> 1), primary.getY() + primary.getHeight3() + 10, 15);
        addOp(items, primary, 15, primary.getHurtAnim());
        addPart(items, primary, 23, primary.getAttackAnim());
        if (detailed) {
            if (primary.getState() == 0) {
                addPart(drawList, primary, 24, secondary.getDeadAnim());
                addOp(drawList, primary, birds, 24, 1);
                addOp(drawList, primary, 34, primary.getSpriteX(), primary.getSpriteY(), 3, false);
                addOp(drawList, primary, birds, primary.getSpriteX(), primary.getSpriteY(), 34, birdSeed, 0);
            } else if (primary.getState() == 1) {
                addPart(drawList, primary, 24, primary.getHeroTile());
                addPart(drawList, layerB, ring, 24);
                addTail(drawList, layerB, ring, 24);
            }
        }
        mount.setDepth(secondary.getY() + secondary.getHeight3() - 5);
        addPart(items, layerB, mount, 6, secondary.getX() + mountX, secondary.getY() + mountY);
        addPart(items, mount, 15, 1);
        addExtra(items, layerB, mount, 23);
        // The smoke is emitted 10 inside primary's bottom-right corner with 330 and 4, and queued
        // on layer B.
        addOp(smoke, primary.getX() + primary.getWidth3() - 10, primary.getY() + primary.getHeight3() - 10, 330, 4);
        addOp(drawList, layerB, smoke, 11);
        addExtra(drawList, layerB, smoke);
        drawLabels();
    }

    /**
     * Layout 4 for facing 0. The labels are queued before the bin sprite and damage number, both
     * centered on secondary at op value 10.
     */
    private void drawTrail() {
        drawLabels();
        addPart(drawList, layerC, binSprite, 10, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1));
        addTail(drawList, layerC, binSprite, 10);
        // A zero power, or a kind without a damage number, shows no damage number.
        if (power != 0 && damageNumber != null) {
            addPart(drawList, layerC, damageNumber, 10, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1) - 7);
            addExtra(drawList, layerC, damageNumber);
        }
    }

    /**
     * Layout 1 for facing 0: two ops on secondary and the labels, with no overlay, status or
     * effect chain.
     */
    private void drawMinimal() {
        addOp(drawList, secondary, 6, secondary.getX() + 10, secondary.getY() - 6);
        addOp(drawList, secondary, 15, secondary.getX(), secondary.getY());
        drawLabels();
    }

    /**
     * Plays animation 10 on primary and queues three sword ops (2, 6, 10) and three aura ops (6,
     * 9, 12) around it on layer C. The sword positions shift right by primary's tile id: 35 to 38
     * adds 10, 39 to 46 adds 20, others 0. For tile 40, the first sword lands at primary's x. The
     * aura positions do not shift.
     */
    private void drawLabels() {
        int shift = 0;
        if (primary.getTileId() >= 35 && primary.getTileId() <= 38) {
            shift = 10;
        } else if (primary.getTileId() >= 39 && primary.getTileId() <= 42) {
            shift = 20;
        } else if (primary.getTileId() >= 43 && primary.getTileId() <= 46) {
            shift = 20;
        }
        primary.playAnimation(10);
        addOp(items, layerC, sword, 2, primary.getX() - 20 + shift, primary.getY() - 22);
        addOp(items, sword, 6, 1, primary.getX() + 10 + shift, primary.getY() - 6);
        addOp(items, sword, 10, 2, primary.getX() + 24 + shift, primary.getY() + 7);
        addExtra(items, layerC, sword, 14);
        addOp(items, layerC, auraSprite, 6, 1, primary.getX() + 26, primary.getY() - 13);
        addOp(items, auraSprite, 9, 0, primary.getX() + 26, primary.getY() - 9);
        addOp(items, auraSprite, 12, 1, primary.getX() + 31, primary.getY() + 11);
        addExtra(items, layerC, auraSprite, 15);
    }

    /**
     * Layout 0 for facing 1. It draws like drawStandard, but the smoke starts at secondary's
     * bottom-right corner with 310, is queued at 10 instead of 2, and the labels are the wide
     * ones.
     */
    private void drawWithShieldWide() {
        int offset = 0;
        if (nbsEffect != null) {
            offset = 5;
        }
        drawOverlay(secondary.getX() + (secondary.getWidth3() >> 1) - 10, secondary.getY() + (secondary.getHeight3() >> 1) - 3, secondary.getY() + secondary.getHeight3() + 10, offset + 10);
        addOp(drawList, secondary, offset + 10, secondary.getHurtAnim());
        if (detailed) {
            if (secondary.getState() == 0) {
                addPart(drawList, secondary, offset + 18, secondary.getDeadAnim());
                addOp(drawList, secondary, birds, offset + 18, 1);
                addOp(drawList, secondary, offset + 28, secondary.getSpriteX(), secondary.getSpriteY(), 3, false);
                addOp(drawList, secondary, birds, secondary.getSpriteX(), secondary.getSpriteY(), offset + 28, birdSeed, 0);
            } else if (secondary.getState() == 1) {
                addPart(drawList, secondary, offset + 18, secondary.getHeroTile());
                addPart(drawList, layerB, ring, offset + 18);
                addTail(drawList, layerB, ring, offset + 18);
            }
        } else {
            addOp(drawList, secondary, 18, secondary.getHeroTile());
        }
        addOp(smoke, secondary.getWidth3() + secondary.getX(), secondary.getHeight3() + secondary.getY(), 310, 2);
        addOp(drawList, layerC, smoke, 10);
        addExtra(drawList, layerC, smoke);
        if (nbsEffect != null) {
            addOp(drawList, layerB, nbsEffect, 7);
            addTail(drawList, layerB, nbsEffect, 7);
        }
        drawLabelsWide();
    }

    /**
     * Layout 2 for facing 1. tileShift is 5 for tiles 15 to 18, -8 for 23 to 26 and 12 for 35 to
     * 58. With height3 of 60 and tile 16, shieldY is 30 - 14 + 5 = 21. With width3 of 40 and a
     * shield layer of 20, shieldX is 32.
     */
    private void drawVariantWide() {
        int offset = 0;
        if (nbsEffect != null) {
            offset = 5;
        }
        int tileShift = 0;
        if (secondary.getTileId() >= 15 && secondary.getTileId() <= 18) {
            tileShift = 5;
        } else if (secondary.getTileId() >= 23 && secondary.getTileId() <= 26) {
            tileShift = -8;
        } else if (secondary.getTileId() >= 35 && secondary.getTileId() <= 58) {
            tileShift = 12;
        }
        int shieldX = secondary.getWidth3() - shieldSprite.getLayer() + 12;
        int shieldY = (secondary.getHeight3() >> 1) - 14 + tileShift;
        drawOverlay(secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1), secondary.getY() + secondary.getHeight3() + 10, offset + 10);
        // Unlike facing 0, the shield's depth is set just below secondary's bottom edge, and the
        // shadow-like op uses 220 instead of 40.
        shieldSprite.setDepth(secondary.getY() + secondary.getHeight3() + 1);
        addPart(drawList, secondary, 6 + offset, 220, 3, 8, false);
        addOp(drawList, layerB, shieldSprite, 6 + offset, secondary.getX() + shieldX, secondary.getY() + shieldY);
        addOp(drawList, shieldSprite, secondary, 6 + offset, shieldX, shieldY, 8);
        addExtra(drawList, layerB, shieldSprite, offset + 14);
        if (detailed) {
            if (secondary.getState() == 0) {
                Vector vector = new Vector();
                addOp(vector, secondary, birds, offset + 14, secondary.getDeadAnim(), 1);
                addOp(vector, secondary, offset + 10, secondary.getSpriteX(), secondary.getSpriteY(), 3, true);
                addOp(vector, secondary, birds, secondary.getSpriteX(), secondary.getSpriteY(), birdSeed, 0);
                addOp(drawList, vector);
            } else if (secondary.getState() == 1) {
                addPart(drawList, secondary, offset + 10, secondary.getHeroTile());
                addPart(drawList, layerB, ring, offset + 10);
                addTail(drawList, layerB, ring, offset + 10);
            }
        } else if (unitType == 35 || unitType == 42) {
            addOp(drawList, secondary, 16, secondary.getSpriteX(), secondary.getSpriteY());
        } else {
            addOp(drawList, secondary, 16, secondary.getX(), secondary.getY());
        }
        addOp(smoke, secondary.getWidth3() + secondary.getX(), secondary.getHeight3() + secondary.getY(), 310, 2);
        addOp(drawList, layerC, smoke, 10);
        addExtra(drawList, layerC, smoke);
        if (nbsEffect != null) {
            addOp(drawList, layerB, nbsEffect, 7);
            addTail(drawList, layerB, nbsEffect, 7);
        }
        drawLabelsWide();
    }

    /**
     * Layout 3 for facing 1. The mount's depth is set 5 below secondary's bottom rather than 5
     * above it. The smoke starts at primary's bottom-left corner with 230.
     */
    private void drawHead() {
        int mountX = (secondary.getWidth3() >> 1) + 5;
        int mountY = (secondary.getHeight3() >> 1) - 13;
        drawOverlay(primary.getX() + (primary.getWidth3() >> 1) + 10, primary.getY() + (primary.getHeight3() >> 1) + 10, primary.getY() + primary.getHeight3() + 10, 15);
        addOp(items, primary, 15, primary.getHurtAnim());
        addPart(items, primary, 23, primary.getAttackAnim());
        if (detailed) {
            if (primary.getState() == 0) {
                addPart(drawList, primary, 24, secondary.getDeadAnim());
                addOp(drawList, primary, birds, 24, 1);
                addOp(drawList, primary, 34, primary.getSpriteX(), primary.getSpriteY(), 3, false);
                addOp(drawList, primary, birds, primary.getSpriteX(), primary.getSpriteY(), 34, birdSeed, 0);
            } else if (primary.getState() == 1) {
                addPart(drawList, primary, 24, primary.getHeroTile());
                addPart(drawList, layerB, ring, 24);
                addTail(drawList, layerB, ring, 24);
            }
        }
        mount.setDepth(secondary.getY() + secondary.getHeight3() + 5);
        addPart(items, layerB, mount, 6, secondary.getX() + mountX, secondary.getY() + mountY);
        addPart(items, mount, 15, 1);
        addExtra(items, layerB, mount, 23);
        addOp(smoke, primary.getX(), primary.getHeight3() + primary.getY(), 230, 4);
        addOp(drawList, layerB, smoke, 11);
        addExtra(drawList, layerB, smoke);
        drawLabelsWide();
    }

    /**
     * Layout 4 for facing 1, identical to drawTrail apart from the wide labels.
     */
    private void drawTrailWide() {
        drawLabelsWide();
        addPart(drawList, layerC, binSprite, 10, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1));
        addTail(drawList, layerC, binSprite, 10);
        if (power != 0 && damageNumber != null) {
            addPart(drawList, layerC, damageNumber, 10, secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() + (secondary.getHeight3() >> 1) - 7);
            addExtra(drawList, layerC, damageNumber);
        }
    }

    /**
     * Layout 1 for facing 1.
     */
    private void drawMinimalWide() {
        addOp(drawList, secondary, 6, secondary.getX() + 10, secondary.getY() - 6);
        addOp(drawList, secondary, 15, secondary.getX(), secondary.getY());
        drawLabelsWide();
    }

    /**
     * Plays animation 15 and queues the same sword and aura sequence as drawLabels, at fixed
     * offsets left of primary and with no tile-based shift.
     */
    private void drawLabelsWide() {
        primary.playAnimation(15);
        addOp(items, layerC, sword, 2, primary.getX() - 9, primary.getY() - 25);
        addOp(items, sword, 6, 1, primary.getX() - 23, primary.getY() - 24);
        addOp(items, sword, 10, 2, primary.getX() - 22, primary.getY() - 7);
        addExtra(items, layerC, sword, 14);
        addOp(items, layerC, auraSprite, 6, 1, primary.getX() - 28, primary.getY() - 27);
        addOp(items, auraSprite, 9, 0, primary.getX() - 32, primary.getY() - 30);
        addOp(items, auraSprite, 12, 1, primary.getX() - 33, primary.getY() - 12);
        addExtra(items, layerC, auraSprite, 15);
    }

    /**
     * One roll of 0 or 1 is shared by drawPart and drawFrame for the whole build. Each layout
     * queues its damage text first (except layout 4), then its layout drawing, then the effect
     * chain. Layouts 1 and 5 never reach buildEffects.
     */
    @Override
    void build() {
        int roll = MathUtil.randomRange(0, 1);
        if (primary.getFacing() == 0) {
            switch (layout) {
                case 0:
                    drawPart(secondary, 6, roll);
                    drawStandard();
                    buildEffects(secondary);
                    // Only facing 0 queues this tag op on primary: suppressTag must be false and
                    // the low byte of the tile id must lie in 27 to 34. A tile id of 286 has low
                    // byte 30, so it qualifies.
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 1:
                    drawPart(secondary, 6, roll);
                    drawMinimal();
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    drawPart(secondary, 6, roll);
                    drawFrame(roll);
                    drawWithShield();
                    buildEffects(secondary);
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    // Layout 3 puts the damage text on primary at layer 15, matching drawFront,
                    // which shows primary hurt.
                    drawPart(primary, 15, roll);
                    drawFront();
                    buildEffects(secondary);
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    drawTrail();
                    buildEffects(secondary);
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 5:
                    drawPart(secondary, 6, roll);
                    // Layout 5 draws the orbit sprite created in the constructor on layer B,
                    // followed by the labels.
                    addOp(drawList, layerB, specialSprite);
                    addExtra(drawList, layerB, specialSprite);
                    drawLabels();
                    if (!suppressTag && (primary.getTileId() & 0xFF) >= 27 && (primary.getTileId() & 0xFF) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
            }
        } else if (primary.getFacing() == 1) {
            switch (layout) {
                case 0:
                    drawPart(secondary, 6, roll);
                    drawWithShieldWide();
                    buildEffects(secondary);
                    break;
                case 1:
                    drawPart(secondary, 6, roll);
                    drawMinimalWide();
                    break;
                case 2:
                    drawPart(secondary, 6, roll);
                    drawFrame(roll);
                    drawVariantWide();
                    buildEffects(secondary);
                    break;
                case 3:
                    drawPart(primary, 15, roll);
                    drawHead();
                    buildEffects(secondary);
                    break;
                case 4:
                    drawTrailWide();
                    buildEffects(secondary);
                    break;
                case 5:
                    drawPart(secondary, 6, roll);
                    addOp(drawList, layerB, specialSprite);
                    addExtra(drawList, layerB, specialSprite);
                    drawLabelsWide();
                    break;
            }
        }
    }
}
