/*
 * Builds the visuals for one battle action in two phases. The constructor preloads sprites on the
 * two creatures and creates the effect objects that a given facing and style will need. build()
 * later queues draw operations for those objects into the shared vectors, through the inherited
 * addOp, addPart, addExtra and addTail helpers. Both phases branch first on the primary creature's
 * facing (0 or 1) and then on style, and build() relies on objects that only the matching
 * constructor branch creates. The overlays array runs in step with the action sequence's effect
 * list: drawItems reads entry i of overlays to decide how to place effect i.
 */
package game.battle2;

import app.FrameCache;
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderC;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderE;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.BallSwarm;
import game.effect2.Birds;
import game.effect2.CriticalEffect;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.NbsEffect;
import game.effect2.OrbitSprite;
import game.effect2.ParticleSwarm;
import game.effect2.PetrifyEffect;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effects.EffectSet;
import game.effects.IceEffect;
import game.effects.NumberDisplay;
import game.effects.StateRecord;

import java.util.Vector;

/**
 * The drawing targets are layers, effects, labels and the inherited items vector, chosen case by
 * case. Each order number passed alongside a part decides where it sits among the others, so
 * moving a part to another vector or order changes what overlaps it.
 */
public class BattleRenderer extends AbstractPainter {
    /**
     * Set only by createWeapon, for kinds 4 and 5. It guards every use of auraSprite, which stays
     * null otherwise.
     */
    private boolean hasAura;
    /**
     * Created by createEffects when the creature's state is 1 and the renderer is animated. The
     * poses only queue it when they see state 1 again at build time.
     */
    private RiseEffect burst;
    /**
     * Stays null when the overlays array is empty, or for styles 4 and 5 where no overlay set is
     * made; drawItems returns early in that case.
     */
    private EffectSet actionSequence;
    /**
     * Created together with topY by createEffects for state 0; the pose methods pass both to the
     * same addOp calls.
     */
    private Effect topSprite;
    /**
     * Sprite index read from the target's getSpriteWidth() and loaded in the constructor; later
     * handed back to addOp by the poses.
     */
    private int topY;
    /**
     * A BallSwarm for kinds 4 and 5; drawAura sets its depth on each call before queuing it.
     */
    private Effect auraSprite;
    /**
     * Null unless style 4 and kind is 0, 1, 4, 5 or 6; drawPose4 and drawPose4b test for null
     * before use.
     */
    private Effect levelBadge;
    private Effect binSprite;
    private Vector sprites;
    private Vector effects;
    private Vector labels;
    private Vector layers;
    private Creature primary;
    private Creature secondary;
    private DamageTextManager palette;
    /**
     * Selects the weapon aura (createWeapon), the badge variant (createCharacterParts) and which
     * addOp overload drawPart uses.
     */
    private byte kind;
    /**
     * Selects both the constructor setup branch and the build branch; the two switches must agree
     * case for case, because build uses fields that only the matching setup branch fills.
     */
    private byte style;
    /**
     * Passed to drawPart and to the level badge, and also to the kind-10 overlay part; a level of
     * 0 hides the badge in drawPose4 and drawPose4b.
     */
    private int level;
    private short variant;
    /**
     * When false, no topSprite, burst or shadow is made, and the poses fall back to a single
     * static body op.
     */
    private boolean animated;
    private byte bodyType;
    private SmokeEmitter nameBanner;
    private Effect titleText;
    private CriticalEffect titleTag;
    private PetrifyEffect frameTimer;
    private FrameCache canvas;
    /**
     * Indexed with the same position as the action sequence's effects, so it must hold at least as
     * many entries as that list.
     */
    private StateRecord[] overlays;
    /**
     * Exists only for animated creatures with bodyType 7 in styles 0 and 2. Its presence pushes
     * the body orders up by 5 (pose 0) or 7 (pose 2).
     */
    private NbsEffect shadow;
    /**
     * Required by drawPose2 and drawPose2b, which call methods on it without a null check; only
     * the style 2 setup creates it.
     */
    private Effect shieldSprite;
    /**
     * Required by drawPose3 and drawPose3b without a null check; only the style 3 setup creates
     * it.
     */
    private Effect ringSprite;
    /**
     * Only style 5 creates this orbiting sprite, and only style 5 queues it in build().
     */
    private Effect tailSprite;
    /**
     * Defaults to false. It only suppresses the extra primary op that facing-0 builds add for
     * tiles 27 to 34.
     */
    private boolean skipTags;

    public BattleRenderer(Vector parent, Vector sprites, Vector effects, Vector labels, Vector layers,
            Creature primary, Creature secondary, FrameCache canvas, DamageTextManager palette, byte kind, byte style,
            int level, boolean animated, byte bodyType, StateRecord[] overlays) {
        // Shorthand that uses variant 0; skipTags keeps its default of false.
        this(parent, sprites, effects, labels, layers, primary, secondary, canvas, palette, kind, style, level,
                animated, bodyType, overlays, (short) 0);
    }

    /**
     * All constructors end here, so the title, tag, smoke and timer objects below exist for every
     * instance. drawLabels and drawLabelsAlt, which every build branch reaches, use titleText and
     * titleTag.
     */
    public BattleRenderer(Vector parent, Vector sprites, Vector effects, Vector labels, Vector layers,
            Creature primary, Creature secondary, FrameCache canvas, DamageTextManager palette, byte kind, byte style,
            int level, boolean animated, byte bodyType, StateRecord[] overlays, short variant) {
        super(parent);
        this.sprites = sprites;
        this.effects = effects;
        this.labels = labels;
        this.layers = layers;
        this.primary = primary;
        this.secondary = secondary;
        this.palette = palette;
        this.kind = kind;
        this.style = style;
        this.level = level;
        this.variant = variant;
        this.animated = animated;
        this.bodyType = bodyType;
        nameBanner = new SmokeEmitter(canvas);
        titleText = new AnimatedSprite2(canvas, "fengc", 3);
        titleTag = new CriticalEffect(canvas, "zhangji", 3, 2);
        // The tag's alpha is set once here; the facing-1 branch below changes only its state.
        titleTag.setAlpha(3);
        frameTimer = new PetrifyEffect();
        this.canvas = canvas;
        this.overlays = overlays;
        // Facing 0 preloads primary animation 10, the one drawLabels later plays. Facing 1
        // preloads 15, which drawLabelsAlt plays.
        if (primary.getFacing() == 0) {
            primary.loadSprite(10);
            switch (style) {
                case 0:
                    // Shadow sits 4 px right of the target's centre and 10 px below its bottom.
                    // For example, x 100, width 40, y 50, height 60 gives (124, 120). Facing 1
                    // uses 4 px left instead.
                    if (animated && bodyType == 7) {
                        shadow = new NbsEffect(canvas, secondary.getX() + (secondary.getWidth3() >> 1) + 4,
                                secondary.getY() + secondary.getHeight3() + 10);
                    }
                    createEffects(secondary, canvas);
                    // Preloads the hurt animation that drawPose0 queues at order offset + 10.
                    secondary.loadSprite(secondary.getHurtAnim());
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 2:
                    if (animated && bodyType == 7) {
                        shadow = new NbsEffect(canvas, secondary.getX() + (secondary.getWidth3() >> 1) + 4,
                                secondary.getY() + secondary.getHeight3() + 10);
                    }
                    createEffects(secondary, canvas);
                    // Facing 0 uses the "shield1" sheet and facing 1 "shield0"; drawPose2 and
                    // drawPose2b then place it on opposite sides of the target.
                    shieldSprite = new AnimatedSprite2(canvas, "shield1");
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 3:
                    createEffects(primary, canvas);
                    // These -24 and -30 offsets from the target's centre match offX and offY in
                    // drawPose3; change them together or the ring and its later placement
                    // disagree.
                    ringSprite = new MirrorSprite(canvas, (byte) 1,
                            secondary.getX() + (secondary.getWidth3() >> 1) - 24,
                            secondary.getY() + (secondary.getHeight3() >> 1) - 30, (byte) 1);
                    // Style 3 animates the primary rather than the target: drawPose3 queues
                    // exactly these two animations at orders 15 and 23.
                    primary.loadSprite(primary.getHurtAnim());
                    primary.loadSprite(primary.getAttackAnim());
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 4:
                    // Style 4 calls no createWeapon, so there is no aura, and no createEffects, so
                    // no birds or burst; drawPose4 needs only the bin sprite and badge.
                    createCharacterParts(canvas, secondary);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 5:
                    // No overlay set is created for style 5, which is fine because build() never
                    // calls drawItems for it.
                    tailSprite = new OrbitSprite(secondary, 6, 5);
                    break;
                default:
                    break;
            }
        } else if (primary.getFacing() == 1) {
            // Facing 1 switches the title sprite and tag to their mirrored states before anything
            // is queued.
            titleText.setState((byte) 1);
            titleTag.setState((byte) 4);
            primary.loadSprite(15);
            switch (style) {
                case 0:
                    if (animated && bodyType == 7) {
                        shadow = new NbsEffect(canvas, secondary.getX() + (secondary.getWidth3() >> 1) - 4,
                                secondary.getY() + secondary.getHeight3() + 10);
                    }
                    createEffects(secondary, canvas);
                    secondary.loadSprite(secondary.getHurtAnim());
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 2:
                    if (animated && bodyType == 7) {
                        shadow = new NbsEffect(canvas, secondary.getX() + (secondary.getWidth3() >> 1) - 4,
                                secondary.getY() + secondary.getHeight3() + 10);
                    }
                    createEffects(secondary, canvas);
                    shieldSprite = new AnimatedSprite2(canvas, "shield0");
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 3:
                    createEffects(primary, canvas);
                    // Offsets +5 and -13 mirror the facing-0 ring and match offX and offY in
                    // drawPose3b.
                    ringSprite = new MirrorSprite(canvas, (byte) 0,
                            secondary.getX() + (secondary.getWidth3() >> 1) + 5,
                            secondary.getY() + (secondary.getHeight3() >> 1) - 13, (byte) 1);
                    primary.loadSprite(primary.getHurtAnim());
                    primary.loadSprite(primary.getAttackAnim());
                    createWeapon(canvas);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 4:
                    createCharacterParts(canvas, secondary);
                    createOverlay(secondary, canvas, (byte) 1, overlays);
                    break;
                case 5:
                    tailSprite = new OrbitSprite(secondary, 6, 5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same as the main constructor, but lets the caller suppress the tile-based primary op in
     * facing-0 builds.
     */
    public BattleRenderer(Vector parent, Vector sprites, Vector effects, Vector labels, Vector layers,
            Creature primary, Creature secondary, FrameCache canvas, DamageTextManager palette, byte kind, byte style,
            int level, boolean animated, byte bodyType, StateRecord[] overlays, short variant, boolean skipTags) {
        this(parent, sprites, effects, labels, layers, primary, secondary, canvas, palette, kind, style, level,
                animated, bodyType, overlays, variant);
        this.skipTags = skipTags;
    }

    /**
     * Maps an overlay entry's level to one of the two creatures; slot 2 gives the opposite
     * creature from any other slot. Outside style 3: level 0 with slot 0 gives secondary, and with
     * slot 2 gives primary. Style 3 swaps both answers, because there the primary is the one being
     * acted on. A level other than 0 or 1 yields null, which is passed on to the skill renderers
     * unchanged.
     */
    private Creature findSprite(int index, int slot) {
        Creature result = null;
        if (style == 3) {
            if (overlays[index].getLevel() == 0) {
                result = slot == 2 ? secondary : primary;
            } else if (overlays[index].getLevel() == 1) {
                result = slot == 2 ? primary : secondary;
            }
        } else if (overlays[index].getLevel() == 0) {
            result = slot == 2 ? primary : secondary;
        } else if (overlays[index].getLevel() == 1) {
            result = slot == 2 ? secondary : primary;
        }
        return result;
    }

    private void drawOutline(int mode) {
        if (mode == 0) {
            Vector layerList = this.layers;
            DamageTextManager paletteRef = this.palette;
            int baseX = secondary.getX();
            int centerX = (secondary.getWidth3() >> 1) + baseX;
            int baseY = secondary.getY();
            // Queued at the secondary's centre; x 100, width 40, y 50, height 60 gives (120, 80).
            // Mode 0 passes flag 1 and any other mode passes 0, so build's random 0 or 1 picks one
            // of two variants.
            addOp(layerList, paletteRef, 6, centerX, (secondary.getHeight3() >> 1) + baseY, 1, 3);
        } else {
            Vector layerList = this.layers;
            DamageTextManager paletteRef = this.palette;
            int baseX = secondary.getX();
            int centerX = (secondary.getWidth3() >> 1) + baseX;
            int baseY = secondary.getY();
            addOp(layerList, paletteRef, 6, centerX, (secondary.getHeight3() >> 1) + baseY, 0, 3);
        }
    }

    private void drawAura(int x, int y, int depth, int order) {
        // Does nothing unless createWeapon set up an aura, so callers need no null check of their
        // own.
        if (hasAura) {
            auraSprite.setDepth(depth);
            addPart(layers, effects, auraSprite, order, x, y);
            addExtra(layers, effects, auraSprite);
        }
    }

    /**
     * Walks the action sequence's effects in order, placing each by the kind stored in the
     * matching overlays entry. Every entry is chained to the titleText sprite when it is first, or
     * otherwise to the effect before it with that effect's state. Entries of an unlisted kind are
     * not queued but still become the predecessor of the next one.
     */
    private void drawItems(Creature target) {
        if (actionSequence != null && !actionSequence.getEffects().isEmpty()) {
            Effect previous = null;
            byte[] states = actionSequence.getStates();
            // Queued once, before any entry, at order 9 for facing 0 or 14 for facing 1.
            if (primary.getFacing() == 0) {
                addPart(layers, primary, 13, 9);
            } else if (primary.getFacing() == 1) {
                addPart(layers, primary, 13, 14);
            }

            // count only rises for handled kinds and feeds spacing such as count * 8 + 8: 8 for
            // the first handled entry, 16 for the second, and so on.
            int index = 0;
            byte count = 0;

            // Each entry after the first is chained to the effect placed before it.
            while (index < actionSequence.getEffects().size()) {
                Effect current = (Effect) actionSequence.getEffects().elementAt(index);
                // Kind 9: chained at the secondary's centre into layers, then the sequence fires
                // its value on the primary in style 3 and on the secondary otherwise.
                if (overlays[index].getKind() == 9) {
                    if (previous == null) {
                        // The first entry has no predecessor, so it hangs off titleText with fixed
                        // state 1.
                        addOp(layers, labels, titleText, (byte) 1, current,
                                secondary.getX() + (secondary.getWidth3() >> 1),
                                secondary.getY() + (secondary.getHeight3() >> 1));
                    } else {
                        // states[index - 1] is the state belonging to the previous effect; this is
                        // reachable only when index is at least 1, because previous is null at
                        // index 0.
                        addOp(layers, labels, previous, states[index - 1], current,
                                secondary.getX() + (secondary.getWidth3() >> 1),
                                secondary.getY() + (secondary.getHeight3() >> 1));
                    }
                    addExtra(layers, labels, current);
                    if (style == 3) {
                        actionSequence.fire(primary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    } else {
                        actionSequence.fire(secondary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    }
                    count++;
                } else if (overlays[index].getKind() == 1) {
                    NumberDisplay number;
                    // Kind 1: a positive value creates a rising number and a particle swarm at the
                    // primary. With zero or less, number stays null and the second addOp below is
                    // skipped, so it never sees a null.
                    if (overlays[index].getValue() > 0) {
                        // x is the primary's centre, but the start y mixes primary.getY() with
                        // half of the target's height; the number rises to 10 px above the
                        // primary.
                        number = new NumberDisplay(canvas, overlays[index].getValue(),
                                primary.getX() + (primary.getWidth3() >> 1),
                                primary.getY() + (target.getHeight3() >> 1) - 7, primary.getY() - 10, primary,
                                secondary, (byte) 2, 1, 3);
                        ParticleSwarm particles = new ParticleSwarm(items, effects, canvas,
                                primary.getX() + (primary.getWidth3() >> 1), primary.getY() + primary.getHeight3(),
                                primary.getY() - 3, 0, 0, 0, (byte) 0);
                        // The swarm goes straight into items rather than through an add helper.
                        items.addElement(particles);
                    } else {
                        number = null;
                    }
                    // Offsets from the secondary's centre depend on the primary's facing: (+8, +8)
                    // for facing 0 and (-8, -6) for facing 1. For x 100, width 40, y 50, height 60
                    // with facing 1, the anchor is (112, 74).
                    int shiftX = 8;
                    if (primary.getFacing() == 1) {
                        shiftX = -8;
                    }
                    int shiftY;
                    if (primary.getFacing() == 1) {
                        shiftY = -6;
                    } else {
                        shiftY = 8;
                    }
                    if (previous == null) {
                        addOp(items, labels, titleText, (byte) 2, current,
                                secondary.getX() + (secondary.getWidth3() >> 1) + shiftX,
                                shiftY + (secondary.getY() + (secondary.getHeight3() >> 1)));
                    } else {
                        addOp(items, labels, previous, states[index - 1], current,
                                secondary.getX() + (secondary.getWidth3() >> 1) + shiftX,
                                shiftY + (secondary.getY() + (secondary.getHeight3() >> 1)));
                    }
                    addExtra(items, labels, current);
                    // The number is chained after the effect with value 5, at the primary's centre
                    // lifted 7 px.
                    if (overlays[index].getValue() > 0) {
                        addOp(items, labels, current, number, 5, primary.getX() + (primary.getWidth3() >> 1),
                                primary.getY() + (primary.getHeight3() >> 1) - 7);
                        addExtra(items, labels, number);
                    }
                    count++;
                } else if (overlays[index].getKind() == 3) {
                    // Kind 3: drawing is handed to SkillRenderA, built from the entry's flag. The
                    // renderer gets the secondary unless style is 3 or 4, where the primary is
                    // used.
                    SkillRenderA skill = new SkillRenderA(overlays[index].isFlag());
                    // Stays 0 for the first entry, because there is no earlier state to pass.
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }
                    if (style != 3 && style != 4) {
                        skill.draw(layers, labels, secondary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    } else {
                        skill.draw(layers, labels, primary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    }
                    // As with kind 9, the value is fired on the primary only in style 3.
                    if (style == 3) {
                        actionSequence.fire(primary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    } else {
                        actionSequence.fire(secondary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    }
                    count++;
                } else if (overlays[index].getKind() == 7) {
                    if (previous == null) {
                        // Kind 7: a first entry is placed directly at the secondary's centre with
                        // spacing count * 8 + 8 instead of being chained to titleText.
                        addOp(layers, labels, current, count * 8 + 8, secondary.getX() + (secondary.getWidth3() >> 1),
                                secondary.getY() + (secondary.getHeight3() >> 1), (byte) 0);
                    } else {
                        addOp(layers, labels, previous, states[index - 1], current,
                                secondary.getX() + (secondary.getWidth3() >> 1),
                                secondary.getY() + (secondary.getHeight3() >> 1));
                    }
                    addExtra(layers, labels, current);
                    if (style == 3) {
                        actionSequence.fire(primary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    } else {
                        actionSequence.fire(secondary, overlays[index].getValue(), current, 1, 2, layers,
                                palette, this, 0);
                    }
                    count++;
                } else if (overlays[index].getKind() == 10) {
                    int posX = 0;
                    int posY = 0;
                    // Kind 10: the anchor depends on the secondary's own facing; facing 1 moves it
                    // 35 px right and 10 px down from the centre. Any other facing leaves it at
                    // (0, 0).
                    if (secondary.getFacing() == 0) {
                        posX = secondary.getX() + (secondary.getWidth3() >> 1);
                        posY = secondary.getY() + (secondary.getHeight3() >> 1);
                    } else if (secondary.getFacing() == 1) {
                        posX = secondary.getX() + (secondary.getWidth3() >> 1) + 35;
                        posY = secondary.getY() + (secondary.getHeight3() >> 1) + 10;
                    }
                    if (previous == null) {
                        addOp(layers, labels, current, count * 8 + 8, posX, posY, (byte) 0);
                    } else {
                        addOp(layers, labels, previous, states[index - 1], current, posX, posY);
                    }
                    addExtra(layers, labels, current);
                    // A part carrying level is always added at the target's centre; a second one
                    // carrying the entry's value follows only when that value is positive.
                    addPart(layers, current, (byte) 0, palette, level, target.getX() + (target.getWidth3() >> 1),
                            target.getY() + (target.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, target);
                    if (overlays[index].getValue() > 0) {
                        if (style == 3) {
                            addPart(layers, current, (byte) 0, palette, overlays[index].getValue(),
                                    primary.getX() + (primary.getWidth3() >> 1),
                                    primary.getY() + (primary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0,
                                    primary);
                        } else {
                            addPart(layers, current, (byte) 0, palette, overlays[index].getValue(),
                                    secondary.getX() + (secondary.getWidth3() >> 1),
                                    secondary.getY() + (secondary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0,
                                    secondary);
                        }
                    }
                    count++;
                } else if (overlays[index].getKind() == 8) {
                    ((IceEffect) current).setTargetY(secondary.getY() + (secondary.getHeight3() >> 1));
                    if (secondary.getFacing() == 0) {
                        ((IceEffect) current).setX(secondary.getX() + (secondary.getWidth3() >> 1) - 6);
                    } else {
                        ((IceEffect) current).setX(secondary.getX() + (secondary.getWidth3() >> 1) + 6);
                    }
                    ((IceEffect) current).setY(target.getY() - 70);
                    ((IceEffect) current).reset();
                    // Queued 70 px above the secondary, which matches the IceEffect start height
                    // set just above.
                    if (previous == null) {
                        addOp(layers, labels, current, count * 8 + 8, secondary.getX() + (secondary.getWidth3() >> 1),
                                secondary.getY() - 70, (byte) 0);
                    } else {
                        addOp(layers, labels, previous, current, states[index - 1],
                                secondary.getX() + (secondary.getWidth3() >> 1), secondary.getY() - 70);
                    }
                    addExtra(layers, labels, current);
                    if (overlays[index].getValue() > 0) {
                        if (style == 3) {
                            addPart(layers, current, (byte) 0, palette, overlays[index].getValue(),
                                    primary.getX() + (primary.getWidth3() >> 1),
                                    primary.getY() + (primary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0,
                                    primary);
                        } else {
                            addPart(layers, current, (byte) 0, palette, overlays[index].getValue(),
                                    secondary.getX() + (secondary.getWidth3() >> 1),
                                    secondary.getY() + (secondary.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0,
                                    secondary);
                        }
                    }
                    count++;
                } else if (overlays[index].getKind() == 4) {
                    // Kind 4 hands drawing to SkillRenderD, queued into items instead of layers,
                    // and no value is fired.
                    SkillRenderD skill = new SkillRenderD(overlays[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }
                    if (style != 3 && style != 4) {
                        skill.draw(items, labels, secondary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    } else {
                        skill.draw(items, labels, primary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    }
                    count++;
                } else if (overlays[index].getKind() == 5) {
                    // Kind 5 uses SkillRenderE in layers, with the same creature choice as kinds 3
                    // and 4 and no fire call.
                    SkillRenderE skill = new SkillRenderE(overlays[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }
                    if (style != 3 && style != 4) {
                        skill.draw(layers, labels, secondary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    } else {
                        skill.draw(layers, labels, primary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    }
                    count++;
                } else if (overlays[index].getKind() == 6) {
                    // Kind 6 uses SkillRenderB in the same way as kind 5.
                    SkillRenderB skill = new SkillRenderB(overlays[index].isFlag());
                    byte previousState = 0;
                    if (previous != null) {
                        previousState = states[index - 1];
                    }
                    if (style != 3 && style != 4) {
                        skill.draw(layers, labels, secondary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    } else {
                        skill.draw(layers, labels, primary, canvas, current, previous, count, this, palette,
                                previousState, style, findSprite(index, 0), animated);
                    }
                    count++;
                } else if (overlays[index].getKind() == 2) {
                    // Kind 2: SkillRenderC gets the secondary, findSprite with slot 2 (the
                    // opposite creature from the other kinds) and the entry's value. No
                    // predecessor is passed.
                    new SkillRenderC(overlays[index].isFlag()).draw(layers, labels, items, canvas, secondary,
                            (byte) 10, this, palette, style, findSprite(index, 2), animated,
                            overlays[index].getValue());
                    count++;
                } else if (overlays[index].getKind() == 11) {
                    // Kind 11 repeats kind 1 with a NumberDisplay that takes no secondary, and a
                    // particle swarm built with -80, -20 and 70 instead of zeros.
                    NumberDisplay number;
                    if (overlays[index].getValue() > 0) {
                        number = new NumberDisplay(canvas, overlays[index].getValue(),
                                primary.getX() + (primary.getWidth3() >> 1),
                                primary.getY() + (target.getHeight3() >> 1) - 7, primary.getY() - 10, primary,
                                (byte) 1, 2, 3);
                        ParticleSwarm particles = new ParticleSwarm(items, effects, canvas,
                                primary.getX() + (primary.getWidth3() >> 1), primary.getY() + primary.getHeight3(),
                                primary.getY() - 3, -80, -20, 70, (byte) 0);
                        items.addElement(particles);
                    } else {
                        number = null;
                    }
                    int shiftX = 8;
                    if (primary.getFacing() == 1) {
                        shiftX = -8;
                    }
                    int shiftY;
                    if (primary.getFacing() == 1) {
                        shiftY = -6;
                    } else {
                        shiftY = 8;
                    }
                    if (previous == null) {
                        addOp(items, labels, titleText, (byte) 2, current,
                                secondary.getX() + (secondary.getWidth3() >> 1) + shiftX,
                                shiftY + (secondary.getY() + (secondary.getHeight3() >> 1)));
                    } else {
                        addOp(items, labels, previous, states[index - 1], current,
                                secondary.getX() + (secondary.getWidth3() >> 1) + shiftX,
                                shiftY + (secondary.getY() + (secondary.getHeight3() >> 1)));
                    }
                    addExtra(items, labels, current);
                    if (overlays[index].getValue() > 0) {
                        addOp(items, labels, current, number, 5, primary.getX() + (primary.getWidth3() >> 1),
                                primary.getY() + (primary.getHeight3() >> 1) - 7);
                        addExtra(items, labels, number);
                    }
                    count++;
                }
                // previous moves forward for every entry, handled or not, so the next entry always
                // chains to its immediate predecessor.
                index++;
                previous = current;
            }
        }
    }

    /**
     * Does nothing for a non-animated renderer; states other than 0 and 1 also create nothing.
     */
    private void createEffects(Creature target, FrameCache cache) {
        if (animated) {
            if (target.getState() == 0) {
                topSprite = new Birds(cache, target, (target.getWidth3() >> 1) + 1, -3);
                // topY is read from the target's getSpriteWidth() and loaded now, together with
                // the dead animation, so that the poses can queue both at build time.
                topY = target.getSpriteWidth();
                target.loadSprite(topY);
                target.loadSprite(target.getDeadAnim());
            } else if (target.getState() == 1) {
                // The burst is built with the sprites and effects vectors and the fixed values
                // 100, 100, 100.
                burst = new RiseEffect(cache, sprites, effects, target, 100, 100, 100);
            }
        }

    }

    private void createOverlay(Creature target, FrameCache cache, byte mode, StateRecord[] states) {
        // An empty array leaves actionSequence null, and drawItems then queues nothing.
        if (states.length != 0) {
            actionSequence = new EffectSet(target, cache, mode, states);
        }

    }

    /**
     * Only kinds 4 and 5 get an aura; any other kind leaves hasAura false and auraSprite null.
     */
    private void createWeapon(FrameCache cache) {
        switch (kind) {
            case 4:
            case 5:
                auraSprite = new BallSwarm(cache);
                hasAura = true;
                break;
        }

    }

    /**
     * binSprite is always created. levelBadge is created only for kinds 0, 1, 6, 4 and 5; the badge
     * drawing skips it for other kinds.
     */
    private void createCharacterParts(FrameCache cache, Creature target) {
        // The bin sprite is centred on the target now, and drawPose4 and drawPose4b place it at
        // the same centre again.
        binSprite = new AnimatedSprite2(cache, "bin", 6, 2);
        binSprite.setAlpha(3);
        binSprite.setX(target.getX() + (target.getWidth3() >> 1));
        binSprite.setY(target.getY() + (target.getHeight3() >> 1));
        switch (kind) {
            case 0:
            case 1:
            case 6:
                // This local shadows the level field. Cases 4 and 5 reuse the locals declared
                // here, which Java allows because a switch body is one scope; each case assigns
                // them before use.
                int level = this.level;
                int baseX = target.getX();
                int centerX = (target.getWidth3() >> 1) + baseX;
                int textY = target.getY() + (target.getHeight3() >> 1) - 7;
                int riseY = (target.getY() - 10);
                levelBadge = new DamageNumber(cache, level, centerX, textY, riseY, target, (byte) 0, 1);
                break;
            case 4:
            case 5:
                // Same placement as kinds 0, 1 and 6, but with badge arguments 1 and 2 instead of
                // 0 and 1.
                level = this.level;
                centerX = target.getX() + (target.getWidth3() >> 1);
                textY = target.getY() + (target.getHeight3() >> 1) - 7;
                riseY = (target.getY() - 10);
                levelBadge = new DamageNumber(cache, level, centerX, textY, riseY, target, (byte) 1, 2);
                break;
        }

    }

    /**
     * Adds the kind-specific part at the target's centre, passing lift (build's random 0 or 1)
     * through. Kinds 0, 1, 4 and 5 also pass level, variant, the kind number and a fresh random
     * value. Kind 2 uses a shorter overload, and kind 3 or any other kind adds nothing.
     */
    private void drawPart(Creature target, int order, int lift) {
        switch (kind) {
            case 0:
                addOp(layers, palette, order, level, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), lift, 0, target, variant, MathUtil.randomRange(0, 1));
                break;
            case 1:
                addOp(layers, palette, order, level, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), lift, 1, target, variant, MathUtil.randomRange(0, 1));
                break;
            case 2:
                addOp(layers, palette, order, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), lift, 2);
                break;
            case 3:
            default:
                break;
            case 4:
                addOp(layers, palette, order, level, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), lift, 4, target, variant, MathUtil.randomRange(0, 1));
                break;
            case 5:
                addOp(layers, palette, order, level, target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1), lift, 5, target, variant, MathUtil.randomRange(0, 1));
        }

    }

    /**
     * Facing 0, style 0: draws the target's hurt body, the aura, the animated extras and the
     * smoke, then the shared labels.
     */
    private void drawPose0() {
        int offset;
        // With a shadow, orders move up by 5: body 10, 18 and 28 become 15, 23 and 33, while the
        // shadow itself sits at 7 in items.
        if (shadow != null) {
            offset = 5;
        } else {
            offset = 0;
        }

        // The aura is 15 px right and 10 px down from the secondary's centre, with its depth 1 px
        // below the secondary's bottom edge.
        drawAura(secondary.getX() + (secondary.getWidth3() >> 1) + 15,
                secondary.getY() + (secondary.getHeight3() >> 1) + 10,
                secondary.getY() + secondary.getHeight3() + 1, offset + 10);
        addOp(layers, secondary, offset + 10, secondary.getHurtAnim());
        if (animated) {
            if (secondary.getState() == 0) {
                addPart(layers, secondary, offset + 18, secondary.getDeadAnim());
                addOp(layers, secondary, topSprite, offset + 18, 1);
                addOp(layers, secondary, offset + 28, secondary.getSpriteX(), secondary.getSpriteY(), 3, false);
                addOp(layers, secondary, topSprite, secondary.getSpriteX(), secondary.getSpriteY(),
                        offset + 28, topY, 0);
            } else if (secondary.getState() == 1) {
                addPart(layers, secondary, offset + 18, secondary.getHeroTile());
                addPart(layers, effects, burst, offset + 18);
                addTail(layers, effects, burst, offset + 18);
            }
        } else {
            // The static fallback uses fixed order 18, without the shadow offset, since no shadow
            // exists unless the renderer is animated.
            addOp(layers, secondary, 18, secondary.getHeroTile());
        }

        SmokeEmitter smoke = nameBanner;
        int baseX = secondary.getX();
        int baseY = secondary.getY();
        // The smoke emitter is aimed at the secondary's bottom-left corner with values 250 and 2;
        // facing 1 aims at the bottom-right with 310.
        addOp(smoke, baseX, secondary.getHeight3() + baseY, 250, 2);
        addOp(layers, labels, nameBanner, 2);
        addExtra(layers, labels, nameBanner);
        if (shadow != null) {
            addOp(items, labels, shadow, 7);
            addTail(items, labels, shadow, 7);
        }

        drawLabels();
    }

    /**
     * Style 1 for facing 0: two secondary ops at orders 6 and 15 plus labels, with no aura, smoke
     * or overlay.
     */
    private void drawBuffs() {
        addOp(layers, secondary, 6, secondary.getX() + 10, secondary.getY() - 6);
        addOp(layers, secondary, 15, secondary.getX(), secondary.getY());
        drawLabels();
    }

    /**
     * Facing 0, style 2: the target holds up a shield on its left before the body and smoke are
     * queued.
     */
    private void drawPose2() {
        int offset = 0;
        if (shadow != null) {
            offset = 7;
        }

        // Shield y sits 16 px above the vertical centre; a height of 60 gives dy = 14 and a shield
        // at (x - 15, y + 14).
        int dy = (secondary.getHeight3() >> 1) - 16;
        int cx = secondary.getX() + (secondary.getWidth3() >> 1) + 5;
        int cy = secondary.getY() + (secondary.getHeight3() >> 1);
        int bottomY = secondary.getY() + secondary.getHeight3() + 10;
        // Aura order ends as 10 without a shadow and 17 with one.
        offset += 10;
        drawAura(cx, cy, bottomY, offset);
        // Facing 0 gives the shield a depth just above the secondary's top edge, while facing 1
        // uses its bottom edge plus 1.
        shieldSprite.setDepth(secondary.getY() - 1);
        addPart(layers, secondary, 6, 40, 3, 8, false);
        addOp(layers, effects, shieldSprite, 6, secondary.getX() - 15, secondary.getY() + dy);
        addOp(layers, shieldSprite, secondary, 6, -15, dy, 8);
        addExtra(layers, effects, shieldSprite, 14);
        if (animated) {
            if (secondary.getState() == 0) {
                // The state-0 pieces are collected in their own vector and handed to layers as one
                // op.
                Vector parts = new Vector();
                addOp(parts, secondary, topSprite, 14, secondary.getDeadAnim(), 1);
                addOp(parts, secondary, 10, secondary.getSpriteX(), secondary.getSpriteY(), 3, true);
                addOp(parts, secondary, topSprite, secondary.getSpriteX(), secondary.getSpriteY(), topY, 0);
                addOp(layers, parts);
            } else if (secondary.getState() == 1) {
                addPart(layers, secondary, 10, secondary.getHeroTile());
                addPart(layers, effects, burst, 10);
                addTail(layers, effects, burst, 10);
            }
        } else if (bodyType != 35 && bodyType != 42) {
            addOp(layers, secondary, 16, secondary.getX(), secondary.getY());
        } else {
            addOp(layers, secondary, 16, secondary.getSpriteX(), secondary.getSpriteY());
        }

        SmokeEmitter smoke = nameBanner;
        int baseX = secondary.getX();
        int baseY = secondary.getY();
        addOp(smoke, baseX, secondary.getHeight3() + baseY, 250, 2);
        addOp(layers, labels, nameBanner, 2);
        addExtra(layers, labels, nameBanner);
        if (shadow != null) {
            addOp(items, labels, shadow, 4);
            addTail(items, labels, shadow, 4);
        }

        drawLabels();
    }

    /**
     * Facing 0, style 3: the primary is the animated figure, and the ring is placed on the
     * secondary using the offsets the constructor used.
     */
    private void drawPose3() {
        int offX = (secondary.getWidth3() >> 1) - 24;
        int offY = (secondary.getHeight3() >> 1) - 30;
        // The aura is centred 10 px left of the primary's centre, with depth 10 px below its
        // bottom edge.
        drawAura(primary.getX() + (primary.getWidth3() >> 1) - 10, primary.getY() + (primary.getHeight3() >> 1),
                primary.getY() + primary.getHeight3() + 10, 15);
        addOp(items, primary, 15, primary.getHurtAnim());
        addPart(items, primary, 23, primary.getAttackAnim());
        if (animated) {
            if (primary.getState() == 0) {
                addPart(layers, primary, 24, secondary.getDeadAnim());
                addOp(layers, primary, topSprite, 24, 1);
                addOp(layers, primary, 34, primary.getSpriteX(), primary.getSpriteY(), 3, false);
                addOp(layers, primary, topSprite, primary.getSpriteX(), primary.getSpriteY(), 34, topY, 0);
            } else if (primary.getState() == 1) {
                addPart(layers, primary, 24, primary.getHeroTile());
                addPart(layers, effects, burst, 24);
                addTail(layers, effects, burst, 24);
            }
        }

        // The ring's depth is 5 px above the secondary's bottom edge; facing 1 uses 5 px below it.
        ringSprite.setDepth(secondary.getY() + secondary.getHeight3() - 5);
        addPart(items, effects, ringSprite, 6, secondary.getX() + offX, secondary.getY() + offY);
        addPart(items, ringSprite, 15, 1);
        addExtra(items, effects, ringSprite, 23);
        SmokeEmitter smoke = nameBanner;
        // The smoke starts 10 px inside the primary's bottom-right corner, with values 330 and 4.
        addOp(smoke, primary.getX() + primary.getWidth3() - 10, primary.getY() + primary.getHeight3() - 10,
                330, 4);
        // Unlike poses 0 and 2, the smoke is queued into effects instead of labels.
        addOp(layers, effects, nameBanner, 11);
        addExtra(layers, effects, nameBanner);
        drawLabels();
    }

    /**
     * Labels are queued before the bin and badge, unlike the other poses, which queue them last.
     */
    private void drawPose4() {
        drawLabels();
        int centerX = (secondary.getWidth3() >> 1) + secondary.getX();
        int centerY = (secondary.getHeight3() >> 1) + secondary.getY();
        addPart(layers, labels, binSprite, 10, centerX, centerY);
        addTail(layers, labels, binSprite, 10);
        // A level of 0 hides the badge even when the kind created one.
        if (level != 0 && levelBadge != null) {
            int badgeX = (secondary.getWidth3() >> 1) + secondary.getX();
            addPart(layers, labels, levelBadge, 10, badgeX, (secondary.getY() + (secondary.getHeight3() >> 1) - 7));
            addExtra(layers, labels, levelBadge);
        }
    }

    /**
     * Queues the facing-0 title sprite at three positions plus the tag, all relative to the
     * primary.
     */
    private void drawLabels() {
        int offsetX;
        int offsetY;
        // Shifts every label for primary tiles 35 to 38 by (20, 0), 39 to 42 by (25, 5) and 43 to
        // 46 by (28, 5). For tile 40 at primary (100, 50), the first title op lands at (105, 33).
        if (primary.getTileId() >= 35 && primary.getTileId() <= 38) {
            offsetX = 20;
            offsetY = 0;
        } else if (primary.getTileId() >= 39 && primary.getTileId() <= 42) {
            offsetX = 25;
            offsetY = 5;
        } else if (primary.getTileId() >= 43 && primary.getTileId() <= 46) {
            offsetX = 28;
            offsetY = 5;
        } else {
            offsetX = 0;
            offsetY = 0;
        }

        // Plays animation 10, which the facing-0 constructor branch preloaded.
        primary.playAnimation(10);
        // The title steps through states 2, 1 and 2 at orders 2, 6 and 10, then an extra is added
        // at 14.
        addOp(items, labels, titleText, 2, primary.getX() - 20 + offsetX,
                primary.getY() - 22 + offsetY);
        addOp(items, titleText, 6, 1, primary.getX() + 10 + offsetX, primary.getY() - 6 + offsetY);
        addOp(items, titleText, 10, 2, primary.getX() + 24 + offsetX, primary.getY() + 7 + offsetY);
        addExtra(items, labels, titleText, 14);
        // The tag sits 30 px right and 32 px below the primary's origin plus the tile shift.
        addPart(items, labels, titleTag, 6, primary.getX() + 30 + offsetX,
                primary.getY() + 32 + offsetY);
        addExtra(items, labels, titleTag, 14);
    }

    /**
     * Facing 1 mirror of drawPose0. Aura and smoke are anchored on the other side, and the smoke
     * at secondary's bottom-right.
     */
    private void drawPose0b() {
        int offset;
        if (shadow != null) {
            offset = 5;
        } else {
            offset = 0;
        }

        // The aura is 10 px left and 3 px up from the secondary's centre, with depth 10 px below
        // its bottom edge.
        drawAura(secondary.getX() + (secondary.getWidth3() >> 1) - 10,
                secondary.getY() + (secondary.getHeight3() >> 1) - 3,
                secondary.getY() + secondary.getHeight3() + 10, offset + 10);
        addOp(layers, secondary, offset + 10, secondary.getHurtAnim());
        if (animated) {
            if (secondary.getState() == 0) {
                addPart(layers, secondary, offset + 18, secondary.getDeadAnim());
                addOp(layers, secondary, topSprite, offset + 18, 1);
                addOp(layers, secondary, offset + 28, secondary.getSpriteX(), secondary.getSpriteY(), 3, false);
                addOp(layers, secondary, topSprite, secondary.getSpriteX(), secondary.getSpriteY(),
                        offset + 28, topY, 0);
            } else if (secondary.getState() == 1) {
                addPart(layers, secondary, offset + 18, secondary.getHeroTile());
                addPart(layers, effects, burst, offset + 18);
                addTail(layers, effects, burst, offset + 18);
            }
        } else {
            // The static fallback keeps fixed order 18, as in drawPose0.
            addOp(layers, secondary, 18, secondary.getHeroTile());
        }

        SmokeEmitter smoke = nameBanner;
        int baseX = secondary.getX();
        int baseY = secondary.getY();
        // The smoke emitter takes values 310 and 2 here, versus 250 and 2 in drawPose0.
        addOp(smoke, secondary.getWidth3() + baseX, secondary.getHeight3() + baseY, 310, 2);
        addOp(layers, labels, nameBanner, 10);
        addExtra(layers, labels, nameBanner);
        if (shadow != null) {
            addOp(items, labels, shadow, 7);
            addTail(items, labels, shadow, 7);
        }

        drawLabelsAlt();
    }

    /**
     * Facing 1, style 2: the shield goes on the right side, and its height depends on the
     * secondary's tile.
     */
    private void drawPose2b() {
        int offset = 0;
        if (shadow != null) {
            offset = 7;
        }

        int yShift = 0;
        // Vertical shift: tiles 15 to 18 move the shield down 5, tiles 23 to 26 up 8, tiles 35 to
        // 58 down 12; any other tile leaves it in place.
        if (secondary.getTileId() >= 15 && secondary.getTileId() <= 18) {
            yShift = 5;
        } else if (secondary.getTileId() >= 23 && secondary.getTileId() <= 26) {
            yShift = -8;
        } else if (secondary.getTileId() >= 35 && secondary.getTileId() <= 58) {
            yShift = 12;
        }

        // dx depends on the shield's getLayer(); width 40 with a layer of 20 gives 40 - 20 + 12 =
        // 32.
        int dx = secondary.getWidth3() - shieldSprite.getLayer() + 12;
        int dy = (secondary.getHeight3() >> 1) - 14 + yShift;
        int cx = secondary.getX() + (secondary.getWidth3() >> 1);
        int cy = secondary.getY() + (secondary.getHeight3() >> 1);
        int bottomY = secondary.getY() + secondary.getHeight3() + 10;
        offset += 10;
        drawAura(cx, cy, bottomY, offset);
        // Depth 1 past the secondary's bottom edge, the opposite end from drawPose2.
        shieldSprite.setDepth(secondary.getY() + secondary.getHeight3() + 1);
        addPart(layers, secondary, 6, 220, 3, 8, false);
        addOp(layers, effects, shieldSprite, 6, secondary.getX() + dx, secondary.getY() + dy);
        addOp(layers, shieldSprite, secondary, 6, dx, dy, 8);
        addExtra(layers, effects, shieldSprite, 14);
        if (animated) {
            if (secondary.getState() == 0) {
                Vector parts = new Vector();
                addOp(parts, secondary, topSprite, 14, secondary.getDeadAnim(), 1);
                addOp(parts, secondary, 10, secondary.getSpriteX(), secondary.getSpriteY(), 3, true);
                addOp(parts, secondary, topSprite, secondary.getSpriteX(), secondary.getSpriteY(), topY, 0);
                addOp(layers, parts);
            } else if (secondary.getState() == 1) {
                addPart(layers, secondary, 10, secondary.getHeroTile());
                addPart(layers, effects, burst, 10);
                addTail(layers, effects, burst, 10);
            }
        } else {
            // The same bodyType 35 or 42 rule as drawPose2 chooses the sprite coordinates.
            if (bodyType != 35 && bodyType != 42) {
                addOp(layers, secondary, 16, secondary.getX(), secondary.getY());
            } else {
                addOp(layers, secondary, 16, secondary.getSpriteX(), secondary.getSpriteY());
            }
        }

        SmokeEmitter smoke = nameBanner;
        int baseX = secondary.getX();
        int baseY = secondary.getY();
        // Aimed at the bottom-right corner with 310 and 2, matching drawPose0b.
        addOp(smoke, secondary.getWidth3() + baseX, secondary.getHeight3() + baseY, 310, 2);
        addOp(layers, labels, nameBanner, 10);
        addExtra(layers, labels, nameBanner);
        if (shadow != null) {
            addOp(items, labels, shadow, 4);
            addTail(items, labels, shadow, 4);
        }

        drawLabelsAlt();
    }

    /**
     * Facing 1, style 3: the mirror of drawPose3 with offsets +5 and -13, matching the
     * constructor's ring.
     */
    private void drawPose3b() {
        int offX = (secondary.getWidth3() >> 1) + 5;
        int offY = (secondary.getHeight3() >> 1) - 13;
        // The aura is 10 px right and 10 px down from the primary's centre.
        drawAura(primary.getX() + (primary.getWidth3() >> 1) + 10, primary.getY() + (primary.getHeight3() >> 1) + 10,
                primary.getY() + primary.getHeight3() + 10, 15);
        addOp(items, primary, 15, primary.getHurtAnim());
        addPart(items, primary, 23, primary.getAttackAnim());
        if (animated) {
            if (primary.getState() == 0) {
                addPart(layers, primary, 24, secondary.getDeadAnim());
                addOp(layers, primary, topSprite, 24, 1);
                addOp(layers, primary, 34, primary.getSpriteX(), primary.getSpriteY(), 3, false);
                addOp(layers, primary, topSprite, primary.getSpriteX(), primary.getSpriteY(), 34, topY, 0);
            } else if (primary.getState() == 1) {
                addPart(layers, primary, 24, primary.getHeroTile());
                addPart(layers, effects, burst, 24);
                addTail(layers, effects, burst, 24);
            }
        }

        // Depth 5 px below the secondary's bottom edge.
        ringSprite.setDepth(secondary.getY() + secondary.getHeight3() + 5);
        addPart(items, effects, ringSprite, 6, secondary.getX() + offX, secondary.getY() + offY);
        addPart(items, ringSprite, 15, 1);
        addExtra(items, effects, ringSprite, 23);
        SmokeEmitter smoke = nameBanner;
        int baseX = primary.getX();
        int baseY = primary.getY();
        // The smoke starts at the primary's bottom-left, with values 230 and 4.
        addOp(smoke, baseX, baseY + primary.getHeight3(), 230, 4);
        addOp(layers, effects, nameBanner, 11);
        addExtra(layers, effects, nameBanner);
        drawLabelsAlt();
    }

    /**
     * Same as drawPose4, but with the facing-1 labels.
     */
    private void drawPose4b() {
        drawLabelsAlt();
        int centerX = (secondary.getWidth3() >> 1) + secondary.getX();
        int centerY = (secondary.getHeight3() >> 1) + secondary.getY();
        addPart(layers, labels, binSprite, 10, centerX, centerY);
        addTail(layers, labels, binSprite, 10);
        if (level != 0 && levelBadge != null) {
            int badgeX = (secondary.getWidth3() >> 1) + secondary.getX();
            addPart(layers, labels, levelBadge, 10, badgeX, (secondary.getY() + (secondary.getHeight3() >> 1) - 7));
            addExtra(layers, labels, levelBadge);
        }
    }

    /**
     * Same as drawBuffs, but with the facing-1 labels.
     */
    private void drawPose1b() {
        addOp(layers, secondary, 6, secondary.getX() + 10, secondary.getY() - 6);
        addOp(layers, secondary, 15, secondary.getX(), secondary.getY());
        drawLabelsAlt();
    }

    /**
     * Facing-1 labels use fixed offsets from the primary and ignore its tile id.
     */
    private void drawLabelsAlt() {
        // Plays animation 15, which the facing-1 constructor branch preloaded.
        primary.playAnimation(15);
        addOp(items, labels, titleText, 2, primary.getX() + 7, primary.getY() - 30);
        addOp(items, titleText, 6, 1, primary.getX() - 14, primary.getY() - 28);
        addOp(items, titleText, 10, 2, primary.getX() - 13, primary.getY() - 11);
        addExtra(items, labels, titleText, 14);
        // The tag is placed 32 px left of the primary's x and 10 px above its y.
        addPart(items, labels, titleTag, 6, primary.getX() - 32, primary.getY() - 10);
        addExtra(items, labels, titleTag, 14);
    }

    /**
     * Replays the constructor's facing and style choice, queuing the matching pieces. A facing
     * other than 0 or 1, or style 5 without a tail sprite, queues nothing useful.
     */
    @Override
    void build() {
        // One random value feeds both drawPart's lift and drawOutline's mode, so those two calls
        // always pick the same variant.
        int rand = MathUtil.randomRange(0, 1);
        // In facing 0, every style ends with an optional primary op at order 8, added only when
        // skipTags is false.
        if (primary.getFacing() == 0) {
            switch (style) {
                case 0:
                    drawPart(secondary, 6, rand);
                    drawPose0();
                    drawItems(secondary);
                    // The tile check uses the low 8 bits: tile 286 masks to 30, which falls in 27
                    // to 34, so the op is added.
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 1:
                    drawPart(secondary, 6, rand);
                    drawBuffs();
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    drawPart(secondary, 6, rand);
                    drawOutline(rand);
                    drawPose2();
                    drawItems(secondary);
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    drawPart(primary, 15, rand);
                    drawPose3();
                    drawItems(secondary);
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    drawPose4();
                    drawItems(secondary);
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
                    break;
                // Style 5: drawPart, the orbiting tail sprite, then labels; there is no drawItems
                // call.
                case 5:
                    drawPart(secondary, 6, rand);
                    addOp(layers, effects, tailSprite);
                    addExtra(layers, effects, tailSprite);
                    drawLabels();
                    if (!skipTags && (primary.getTileId() & 255) >= 27 && (primary.getTileId() & 255) <= 34) {
                        addOp(items, primary, 8, 3, 0, false, 10);
                    }
            }
        } else if (primary.getFacing() == 1) {
            // Facing 1 mirrors facing 0 but never adds the tile-based primary op, so skipTags has
            // no effect here.
            switch (style) {
                case 0:
                    drawPart(secondary, 6, rand);
                    drawPose0b();
                    drawItems(secondary);
                    break;
                case 1:
                    drawPart(secondary, 6, rand);
                    drawPose1b();
                    break;
                case 2:
                    drawPart(secondary, 6, rand);
                    drawOutline(rand);
                    drawPose2b();
                    drawItems(secondary);
                    break;
                case 3:
                    drawPart(primary, 15, rand);
                    drawPose3b();
                    drawItems(secondary);
                    break;
                case 4:
                    drawPose4b();
                    drawItems(secondary);
                    break;
                // The mirror of facing-0 style 5, with the facing-1 labels.
                case 5:
                    drawPart(secondary, 6, rand);
                    addOp(layers, effects, tailSprite);
                    addExtra(layers, effects, tailSprite);
                    drawLabelsAlt();
            }
        }

    }
}
