/*
 * Assembles the battle visuals for up to two creatures, with mode choosing which ones are
 * involved: 0 touches both, 3 only anchorA, and 4 only anchorB. The constructor prebuilds effect
 * objects and loads hurt animations, and build then queues ops on items and the three layer
 * vectors using those objects. These include a status icon, damage numbers, a link overlay, and a
 * halo or rise effect. subMode controls how many damage numbers appear and whether labels and
 * overlays run, while variant 22 to 25 selects a status icon. Build depends on fields that only
 * the constructor fills, so construction must finish first.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.ConfusionEffect;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.PetrifyEffect;
import game.effect2.PoisonEffect;
import game.effect2.RiseEffect;
import game.effect2.SleepEffect;

public class UnitPanel extends AbstractPainter {
    /**
     * Set from fighter.getSpriteWidth() in paintBadgeFor, then used as a sprite index there and as
     * a frame argument in paintLabels.
     */
    private int frameCount;
    private RiseEffect cornerEffect;
    private Birds halo;
    private AnimatedSprite2 linkEffect;
    private DamageNumber primaryLabel;
    private DamageNumber secondaryLabel;
    private Effect icon;
    private Vector itemsA;
    private Vector itemsB;
    private Vector itemsC;
    private Creature anchorA;
    private Creature anchorB;
    private DamageTextManager imageSource;
    private byte mode;
    /**
     * x1, y1, x2 and y2 are passed as the kind arguments of initMarkers: x1 and y1 for mode 0, x2
     * and y2 for mode 4. x2 and y2 also feed the text ops in paintHalo.
     */
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    /**
     * 2 enables one damage number, 3 enables two, and any value above 1 turns on the link overlay
     * and labels.
     */
    private byte subMode;
    private boolean flagged;
    /**
     * Values 22 to 25 pick the status icon. Any positive value also adds the tail ops in build.
     */
    private byte variant;
    private AnimatedSprite2 barEffect;

    public UnitPanel(Vector items, Vector itemsA, Vector itemsB, Vector itemsC, Creature anchorA, Creature anchorB, FrameCache frameCache, DamageTextManager imageSource, byte mode, int x1, int y1, int x2, int y2, byte subMode, boolean flagged, byte variant) {
        super(items);
        this.itemsA = itemsA;
        this.itemsB = itemsB;
        this.itemsC = itemsC;
        this.anchorA = anchorA;
        this.anchorB = anchorB;
        this.imageSource = imageSource;
        this.mode = mode;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.subMode = subMode;
        this.flagged = flagged;
        this.variant = variant;
        // The bar effect is built for every mode and plays its frames in the reverse order 3, 2,
        // 1, 0.
        byte[] frameOrder = new byte[]{3, 2, 1, 0};
        this.barEffect = new AnimatedSprite2(frameCache, "juneng", frameOrder, 2);
        this.barEffect.setAlpha(3);
        switch (mode) {
            case 0:
                initAnimator(frameCache);
                initMarkers(frameCache, anchorA, x1, y1);
                initOverlay(frameCache, anchorA);
                // anchorB's hurt animation is loaded before paintBadgeFor may load other sprites
                // on the same creature.
                anchorB.loadSprite(anchorB.getHurtAnim());
                paintBadgeFor(anchorB, frameCache);
                return;
            case 3:
                anchorA.loadSprite(anchorA.getHurtAnim());
                paintBadgeFor(anchorA, frameCache);
                return;
            case 4:
                initMarkers(frameCache, anchorB, x2, y2);
                initOverlay(frameCache, anchorB);
                return;
            // Modes other than 0, 3 and 4 prepare nothing, and build adds nothing for them.
            default:
                return;
        }
    }

    /**
     * Queues damage text at the fighter's centre. subMode 2 adds one op using x2. subMode 3 adds a
     * second op using y2 with the opposite random value, so a rand of 1 gives 0 for the second
     * text.
     */
    private void paintHalo(Creature fighter) {
        int rand = MathUtil.randomRange(0, 1);
        switch (this.subMode) {
            case 2:
                Vector list = this.items;
                DamageTextManager imageSource = this.imageSource;
                int i = this.x2;
                int px = fighter.getX();
                int cx = (fighter.getWidth3() >> 1) + px;
                int py = fighter.getY();
                addOp(list, imageSource, 4, i, cx, (fighter.getHeight3() >> 1) + py, rand, 0, fighter);
                return;
            case 3:
                Vector list2 = this.items;
                DamageTextManager imageSource2 = this.imageSource;
                int i2 = this.x2;
                int px2 = fighter.getX();
                int cx2 = (fighter.getWidth3() >> 1) + px2;
                int py2 = fighter.getY();
                addOp(list2, imageSource2, 4, i2, cx2, (fighter.getHeight3() >> 1) + py2, rand, 0, fighter);
                Vector list3 = this.items;
                DamageTextManager imageSource3 = this.imageSource;
                int i3 = this.y2;
                int px3 = fighter.getX();
                int cx3 = (fighter.getWidth3() >> 1) + px3;
                int py3 = fighter.getY();
                addOp(list3, imageSource3, 4, i3, cx3, (fighter.getHeight3() >> 1) + py3, rand == 0 ? 1 : 0, 7, fighter);
                return;
            default:
                return;
        }
    }

    /**
     * Runs only when flagged. State 0 builds a Birds halo, stores the sprite width in frameCount,
     * loads that sprite and then the dead animation. State 1 builds a RiseEffect on itemsA and
     * itemsB. paintLabels later uses whichever object was made, branching on the same state.
     */
    private void paintBadgeFor(Creature fighter, FrameCache frameCache) {
        if (this.flagged) {
            if (fighter.getState() == 0) {
                this.halo = new Birds(frameCache, fighter, (fighter.getWidth3() >> 1) + 1, -3);
                this.frameCount = fighter.getSpriteWidth();
                fighter.loadSprite(this.frameCount);
                fighter.loadSprite(fighter.getDeadAnim());
            } else if (fighter.getState() == 1) {
                this.cornerEffect = new RiseEffect(frameCache, this.itemsA, this.itemsB, fighter, 100, 100, 100);
            }
        }
    }

    /**
     * The outer check skips zero and negative variants, and values outside 22 to 25 leave icon
     * unset.
     */
    private void initAnimator(FrameCache frameCache) {
        if (this.variant > 0) {
            switch (this.variant) {
                case 22:
                    this.icon = new PoisonEffect();
                    break;
                case 23:
                    this.icon = new SleepEffect();
                    break;
                case 24:
                    this.icon = new PetrifyEffect();
                    break;
                case 25:
                    this.icon = new ConfusionEffect();
                    break;
            }
        }
    }

    /**
     * When subMode is above 1, creates the link overlay at the fighter's centre (x + width/2, y +
     * height/2) with alpha 3.
     */
    private void initOverlay(FrameCache frameCache, Creature fighter) {
        if (this.subMode > 1) {
            this.linkEffect = new AnimatedSprite2(frameCache, "bin", 4, 2, 100, 100, 100);
            this.linkEffect.setAlpha(3);
            this.linkEffect.setX(fighter.getX() + (fighter.getWidth3() >> 1));
            this.linkEffect.setY(fighter.getY() + (fighter.getHeight3() >> 1));
        }
    }

    /**
     * kind and secondKind become the kinds of the two numbers. Both take the centre less 7 and the
     * top less 10 as positions, and the (byte) 0/1 and 1/2 arguments tell the first and second
     * number apart.
     */
    private void initMarkers(FrameCache frameCache, Creature fighter, int kind, int secondKind) {
        switch (this.subMode) {
            case 2:
                this.primaryLabel = new DamageNumber(frameCache, kind, fighter.getX() + (fighter.getWidth3() >> 1), (fighter.getY() + (fighter.getHeight3() >> 1)) - 7, fighter.getY() - 10, fighter, (byte) 0, 1);
                return;
            case 3:
                this.primaryLabel = new DamageNumber(frameCache, kind, fighter.getX() + (fighter.getWidth3() >> 1), (fighter.getY() + (fighter.getHeight3() >> 1)) - 7, fighter.getY() - 10, fighter, (byte) 0, 1);
                this.secondaryLabel = new DamageNumber(frameCache, secondKind, fighter.getX() + (fighter.getWidth3() >> 1), (fighter.getY() + (fighter.getHeight3() >> 1)) - 7, fighter.getY() - 10, fighter, (byte) 1, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Queues on itemsC the damage numbers that initMarkers made. With subMode 3 both are queued,
     * with leading values 4 and 8.
     */
    private void drawLinks() {
        switch (this.subMode) {
            case 2:
                addOp(this.items, this.itemsC, this.primaryLabel);
                addExtra(this.items, this.itemsC, this.primaryLabel);
                return;
            case 3:
                addOp(this.items, this.itemsC, this.primaryLabel, 4);
                addExtra(this.items, this.itemsC, this.primaryLabel);
                addOp(this.items, this.itemsC, this.secondaryLabel, 8);
                addExtra(this.items, this.itemsC, this.secondaryLabel);
                return;
            default:
                return;
        }
    }

    /**
     * Recentres the shared bar effect on the given fighter at build time, so one object serves
     * whichever anchor the mode picks.
     */
    private void drawCursor(Creature fighter) {
        this.barEffect.setX(fighter.getX() + (fighter.getWidth3() >> 1));
        this.barEffect.setY(fighter.getY() + (fighter.getHeight3() >> 1));
        addOp(this.items, this.itemsC, this.barEffect);
        addExtra(this.items, this.itemsC, this.barEffect);
    }

    /**
     * Queues the hurt animation at a facing-dependent offset: -6,-4 for facing 0 and +4,+2 for
     * facing 1. Flagged fighters then either play the dead animation with the halo at the sprite
     * position (state 0) or switch to the hero tile with the rise effect (state 1). Unflagged
     * fighters return to the hero tile at op 12.
     */
    private void paintLabels(Creature fighter) {
        if (fighter.getFacing() == 0) {
            addOp(this.items, fighter, 4, fighter.getHurtAnim(), fighter.getX() - 6, fighter.getY() - 4);
        } else if (fighter.getFacing() == 1) {
            addOp(this.items, fighter, 4, fighter.getHurtAnim(), fighter.getX() + 4, fighter.getY() + 2);
        }
        if (this.flagged) {
            if (fighter.getState() == 0) {
                addOp(this.items, fighter, 12, fighter.getDeadAnim());
                addOp(this.items, fighter, this.halo, 12, 1);
                addOp(this.items, fighter, 22, fighter.getSpriteX(), fighter.getSpriteY(), 3, false);
                addOp(this.items, fighter, this.halo, fighter.getSpriteX(), fighter.getSpriteY(), 22, this.frameCount, 0);
            } else if (fighter.getState() == 1) {
                addOp(this.items, fighter, 22, fighter.getHeroTile());
                addPart(this.items, this.itemsB, this.cornerEffect, 22);
                addTail(this.items, this.itemsB, this.cornerEffect, 22);
            }
        } else {
            addOp(this.items, fighter, 12, fighter.getHeroTile(), fighter.getSpriteX(), fighter.getSpriteY());
        }
    }

    /**
     * Replays the prepared objects using the same mode numbering as the constructor, and every
     * case returns without falling through.
     */
    @Override
    void build() {
        switch (this.mode) {
            case 0:
                drawCursor(this.anchorB);
                if (this.subMode > 1) {
                    paintLabels(this.anchorB);
                    paintHalo(this.anchorB);
                    drawLinks();
                    Vector list = this.items;
                    Vector list2 = this.itemsC;
                    AnimatedSprite2 link = this.linkEffect;
                    int px = this.anchorA.getX();
                    int cx = (this.anchorA.getWidth3() >> 1) + px;
                    int py = this.anchorA.getY();
                    // Mode 0 places the link overlay at anchorA's centre with op 4, while mode 4
                    // uses anchorB's centre with op 6.
                    addPart(list, list2, link, 4, cx, (this.anchorA.getHeight3() >> 1) + py);
                    addTail(this.items, this.itemsC, this.linkEffect, 4);
                }
                if (this.variant > 0) {
                    // With a status variant, anchorB gets a tail op at 8, and the icon is attached
                    // to anchorA with offsets 3, 8 and -22, the same values BadgeWidget uses for
                    // confusion.
                    addTail(this.items, this.anchorB, 8, 0);
                    addPart(this.items, this.anchorA, this.icon, 8, 3, 8, -22);
                    return;
                }
                return;
            case 3:
                drawCursor(this.anchorA);
                if (this.subMode > 1) {
                    paintLabels(this.anchorA);
                    paintHalo(this.anchorA);
                }
                // In mode 3 a status variant adds only the tail op on anchorA, with no icon.
                if (this.variant > 0) {
                    addTail(this.items, this.anchorA, 8, 0);
                    return;
                }
                return;
            case 4:
                drawCursor(this.anchorB);
                drawLinks();
                addPart(this.items, this.itemsC, this.linkEffect, 6, this.anchorB.getX() + (this.anchorB.getWidth3() >> 1), this.anchorB.getY() + (this.anchorB.getHeight3() >> 1));
                addTail(this.items, this.itemsC, this.linkEffect, 6);
                return;
            default:
                return;
        }
    }
}
