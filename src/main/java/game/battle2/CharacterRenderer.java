/*
 * Builds the draw steps for a creature acting on a target, branching first on the owner's facing
 * (0 or 1) and then on a mode byte from 0 to 5. The constructor creates the sprites a mode needs
 * and preloads the animations that build will play. Build plays the owner's opening animation,
 * adds one effect per slot from the parallel slotTypes, slotIds and slotDelays arrays, and then
 * calls one of eight renderState methods that feed drawList, items and the back and overlay
 * vectors. Modes 0, 1 and 5 share a path and mode 2 adds a shield sprite. Mode 3 places a
 * MirrorSprite at the target and applies hurt steps and extras to the owner, while mode 4 shows a
 * bin sprite and per-slot DamageNumber sprites. Any other facing does nothing in either the
 * constructor or build.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effect2.WindBlast;
import java.util.Vector;

public class CharacterRenderer extends AbstractPainter {
    private Creature owner;
    private Creature target;
    private Effect flashSprite;
    /**
     * Created only in mode 3; renderStateC and renderStateG read it.
     */
    private Effect missileSprite;
    private Vector frontList;
    private Vector backList;
    private Vector overlayList;
    private Vector drawList;
    private SmokeEmitter particleEmitter;
    /**
     * Per-slot type codes. Values 0, 1, 2, 4 and 5 select an addSlotEffect branch, and 0, 1 and 6
     * or 4 and 5 select the DamageNumber variant in mode 4. Only 0 and 1 produce hurt steps in
     * renderState A, C, E and G.
     */
    private byte[] slotTypes;
    /**
     * Created only in mode 2, with a sprite name that depends on facing; renderStateF also reads
     * its getLayer to place it.
     */
    private Effect shieldSprite;
    /**
     * Per-slot ids indexed alongside slotTypes. They are passed as the effect argument to
     * addSlotEffect and as a DamageNumber constructor argument, and an all-zero array means no
     * item sprites.
     */
    private int[] slotIds;
    /**
     * When false, initOwnerSprite creates nothing and the renderState methods skip the weapon and
     * spin steps; B and F instead add a single step at the target's position.
     */
    private boolean showExtras;
    private Effect weaponSprite;
    private RiseEffect spinEffect;
    /**
     * Animation index taken from getSpriteWidth in initOwnerSprite and preloaded there. It stays 0
     * unless showExtras is set and the creature's state is 0.
     */
    private int actionFrame;
    /**
     * Set only in mode 4. It is empty when every slot id is zero; otherwise it has one entry per
     * slot type, and types other than 0, 1, 4, 5 and 6 leave a null entry.
     */
    private Effect[] itemSprites;
    private Effect binSprite;
    private byte mode;
    private Effect baseSprite;
    /**
     * Optional per-slot durations. The array may be null or shorter than the slot count, and
     * getSlotDelay returns 0 for the missing slots.
     */
    private short[] slotDelays;
    private DamageTextManager tileMap;

    /**
     * Parameter order matters: slots, slots2 and slots3 become slotTypes, slotIds and slotDelays.
     * Build reads slotTypes and slotIds at indexes 0 to 4 in every mode except 4, so both need at
     * least five entries there.
     */
    public CharacterRenderer(Vector vec, Vector front, Vector back, Vector overlay, Vector draw, Creature self, Creature tgt, FrameCache prov, DamageTextManager theMap, byte[] slots, byte mode, int[] slots2, boolean extras, short[] slots3) {
        super(vec);
        frontList = front;
        backList = back;
        overlayList = overlay;
        drawList = draw;
        owner = self;
        target = tgt;
        tileMap = theMap;
        slotTypes = slots;
        this.mode = mode;
        slotIds = slots2;
        slotDelays = slots3;
        showExtras = extras;
        flashSprite = new AnimatedSprite2(prov, "zhuanguang");
        particleEmitter = new SmokeEmitter(prov);
        // Facing 0 preloads animations 23 and 18, which build plays and queues for that facing;
        // facing 1 uses 24 and 13 instead.
        if (owner.getFacing() == 0) {
            baseSprite = new WindBlast(prov, (byte) 0);
            owner.loadSprite(23);
            owner.loadSprite(18);
            switch (mode) {
                case 0:
                case 1:
                case 5:
                    this.initOwnerSprite(tgt, prov);
                    // The target's hurt animation is preloaded because renderStateA and
                    // renderStateE pass it to their hurt steps.
                    tgt.loadSprite(tgt.getHurtAnim());
                    break;
                case 2:
                    this.initOwnerSprite(tgt, prov);
                    this.shieldSprite = new AnimatedSprite2(prov, "shield1");
                    break;
                case 3:
                    // Mode 3 runs initOwnerSprite on the owner rather than the target, because
                    // renderStateC and renderStateG attach the extras to the owner.
                    this.initOwnerSprite(self, prov);
                    // The MirrorSprite is set at the target's centre minus fixed offsets. For
                    // example, a target at x 100 with width 40 gives 100 + 20 - 24 = 96.
                    // renderStateC recomputes the same -24 and -30 offsets.
                    this.missileSprite = new MirrorSprite(prov, (byte) 1, tgt.getX() + (tgt.getWidth3() >> 1) - 24, tgt.getY() + (tgt.getHeight3() >> 1) - 30, (byte) 1);
                    owner.loadSprite(owner.getHurtAnim());
                    break;
                case 4:
                    // Mode 4 loads no hurt animation and creates no weapon or spin extras;
                    // initSlotSprites builds the item and bin sprites around the target instead.
                    this.initSlotSprites(prov, tgt);
            }
        } else if (owner.getFacing() == 1) {
            this.baseSprite = new WindBlast(prov, (byte) 1);
            owner.loadSprite(24);
            owner.loadSprite(13);
            switch (mode) {
                case 0:
                case 1:
                case 5:
                    this.initOwnerSprite(tgt, prov);
                    tgt.loadSprite(tgt.getHurtAnim());
                    break;
                case 2:
                    this.initOwnerSprite(tgt, prov);
                    this.shieldSprite = new AnimatedSprite2(prov, "shield0");
                    break;
                case 3:
                    this.initOwnerSprite(self, prov);
                    // Facing 1 uses +5 and -13 rather than -24 and -30, and renderStateG
                    // recomputes these same offsets, so the two places must change together.
                    this.missileSprite = new MirrorSprite(prov, (byte) 0, tgt.getX() + (tgt.getWidth3() >> 1) + 5, tgt.getY() + (tgt.getHeight3() >> 1) - 13, (byte) 1);
                    owner.loadSprite(owner.getHurtAnim());
                    break;
                case 4:
                    this.initSlotSprites(prov, tgt);
            }
        }
    }

    /**
     * A null array, or an index past its end, yields 0. For example, slotDelays of length 3 gives
     * 0 for slots 3 and 4.
     */
    private short getSlotDelay(int i) {
        return slotDelays == null || i >= slotDelays.length ? 0 : slotDelays[i];
    }

    /**
     * The random value that build passes in chooses the last-but-one argument: 0 becomes 1 and any
     * other value becomes 0. The step is always centred on the target.
     */
    private void addSlotSprite(int depth, int facing) {
        if (facing == 0) {
            this.addOp(this.drawList, tileMap, depth, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), 1, 3);
        } else {
            this.addOp(this.drawList, tileMap, depth, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1), 0, 3);
        }
    }

    /**
     * Types 0, 1, 4 and 5 pass the type itself, the effect id, the duration and a fresh
     * MathUtil.randomRange(0, 1) value to the long addOp. Type 2 uses a shorter addOp with no id
     * or duration, and any other type adds nothing. xOff carries build's own random value, so each
     * slot draws two separate random numbers.
     */
    private void addSlotEffect(Creature who, byte slot, int depth, int eff, int xOff, short duration) {
        switch (slot) {
            case 0:
                this.addOp(this.drawList, this.tileMap, depth, eff, who.getX() + (who.getWidth3() >> 1), who.getY() + (who.getHeight3() >> 1), xOff, 0, who, duration, MathUtil.randomRange(0, 1));
                break;
            case 1:
                this.addOp(this.drawList, this.tileMap, depth, eff, who.getX() + (who.getWidth3() >> 1), who.getY() + (who.getHeight3() >> 1), xOff, 1, who, duration, MathUtil.randomRange(0, 1));
                break;
            case 4:
                this.addOp(this.drawList, this.tileMap, depth, eff, who.getX() + (who.getWidth3() >> 1), who.getY() + (who.getHeight3() >> 1), xOff, 4, who, duration, MathUtil.randomRange(0, 1));
                break;
            case 5:
                this.addOp(this.drawList, this.tileMap, depth, eff, who.getX() + (who.getWidth3() >> 1), who.getY() + (who.getHeight3() >> 1), xOff, 5, who, duration, MathUtil.randomRange(0, 1));
                break;
            case 2:
                this.addOp(this.drawList, this.tileMap, depth, who.getX() + (who.getWidth3() >> 1), who.getY() + (who.getHeight3() >> 1), xOff, 2);
        }
    }

    /**
     * Creates at most one extra sprite, chosen by who.getState(). State 0 makes a Birds sprite
     * offset by half the width plus 1 (width 40 gives 21, -3) and preloads actionFrame and the
     * dead animation. State 1 makes a RiseEffect built with the front and back vectors. The
     * renderState methods test getState again, so the state is expected to match at build time.
     */
    private void initOwnerSprite(Creature who, FrameCache prov) {
        if (!showExtras) {
            return;
        }
        if (who.getState() == 0) {
            weaponSprite = new Birds(prov, who, (who.getWidth3() >> 1) + 1, -3);
            actionFrame = who.getSpriteWidth();
            who.loadSprite(actionFrame);
            who.loadSprite(who.getDeadAnim());
        } else if (who.getState() == 1) {
            spinEffect = new RiseEffect(prov, frontList, backList, who, 100, 100, 100);
        }
    }

    private void initSlotSprites(FrameCache context, Creature entity) {
        // no item sprites when every slot id is zero
        boolean zeros = true;
        // Only slotIds is scanned here; slotTypes sizes the array below, so slotIds must cover
        // every slot whose type gets a sprite.
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] != 0) {
                zeros = false;
                break;
            }
        }
        if (zeros) {
            itemSprites = new Effect[0];
        } else {
            itemSprites = new Effect[slotTypes.length];
            for (int i = 0; i < slotTypes.length; i++) {
                switch (slotTypes[i]) {
                    // Types 0, 1 and 6 use variant 0 with a final argument of 1, and types 4 and 5
                    // use variant 1 with 2. Other types leave the entry null.
                    case 6:
                    case 1:
                    case 0:
                        // The sprite starts at the target's centre x and 7 above its centre y,
                        // with the target's y minus 10 as a further y value. For example, y 50 and
                        // height 40 give 63 and 40.
                        itemSprites[i] = new DamageNumber(context, slotIds[i], entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte) 0, 1);
                        break;
                    case 4:
                    case 5:
                        itemSprites[i] = new DamageNumber(context, slotIds[i], entity.getX() + (entity.getWidth3() >> 1), entity.getY() + (entity.getHeight3() >> 1) - 7, entity.getY() - 10, entity, (byte) 1, 2);
                }
            }
        }
        // The bin sprite is created and centred on the target even when itemSprites is empty;
        // renderStateD and renderStateH pass that same centre again.
        this.binSprite = new AnimatedSprite2(context, "bin", 6, 2);
        this.binSprite.setAlpha(3);
        this.binSprite.setX(entity.getX() + (entity.getWidth3() >> 1));
        this.binSprite.setY(entity.getY() + (entity.getHeight3() >> 1));
    }

    /**
     * Facing 0, modes 0, 1 and 5. Adds the base sprite near the target, hurt steps for slots typed
     * 0 or 1, and the target's extras, then the particle emitter at the target's bottom edge and
     * the flash sprite near the owner.
     */
    private void renderStateA() {
        // Depth is the target's bottom plus a margin: +3 here and in D, +5 in G, and +1 in the
        // other renderState methods.
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 3);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.target.getX() + 10, this.target.getY() - 10);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        for (int i = 0; i < slotTypes.length; i++) {
            switch (slotTypes[i]) {
                case 1:
                case 0:
                    // Slots below index 4 use layer 5 and later slots use 10. The index i * 4 + 4
                    // gives 4, 8, 12, 16 and 20, which match the depths build passed to
                    // addSlotEffect.
                    int layer = i < 4 ? 5 : 10;
                    this.addOp(this.drawList, target, i * 4 + 4, target.getHurtAnim(), target.getHurtAnim(), target.getX() + 2, target.getY() + 2, layer, target.getHeroTile(), target.getX(), target.getY());
                    break;
                default:
                    break;
            }
        }
        // The branch follows the same getState test that initOwnerSprite used to create either
        // weaponSprite or spinEffect.
        if (showExtras) {
            if (target.getState() == 0) {
                this.addOp(this.drawList, target, 31, target.getDeadAnim());
                this.addOp(this.drawList, target, weaponSprite, 31, 1);
                this.addMark(this.drawList, target, 50, actionFrame, 0);
            } else if (target.getState() == 1) {
                this.addPart(this.drawList, target, 32, target.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 32);
                this.addTail(this.drawList, this.backList, spinEffect, 32);
            }
        }
        // The emitter arguments differ per state: 230, 2 here and in B and F, 330, 4 in C, 310, 2
        // in E, and 230, 4 in G.
        addOp(particleEmitter, this.target.getX(), this.target.getY() + this.target.getHeight3(), 230, 2);
        addOp(this.drawList, this.overlayList, particleEmitter, 2);
        addExtra(this.drawList, this.overlayList, particleEmitter);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() - 3, owner.getY() + 15);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
    }

    /**
     * Facing 0, mode 2. Adds the same base sprite as A, then a step offset (15, 8) from the
     * target, the shield sprite 15 left of the target, and a step linking the shield to the
     * target.
     */
    private void renderStateB() {
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.target.getX() + 10, this.target.getY() - 10);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        int x = this.target.getX() + 15;
        int y = this.target.getY() + 8;
        // y2 is half the height minus 16. A height of 40 gives 4, so the shield sits at target y +
        // 4 and the linking step ends at (target x, target y + 12).
        int y2 = (this.target.getHeight3() >> 1) - 16;
        // The shield's depth is one less than the target's top y, while renderStateF uses the
        // bottom plus 1.
        shieldSprite.setDepth(this.target.getY() - 1);
        this.addOp(this.drawList, this.target, 4, x, y, 3, false);
        this.addOp(this.drawList, this.backList, shieldSprite, 4, this.target.getX() - 15, this.target.getY() + y2);
        this.addOp(this.drawList, this.shieldSprite, this.target, 4, -15, y2, x - 15, y + y2);
        this.addExtra(this.drawList, this.backList, shieldSprite, 30);
        if (showExtras) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, 30, this.target.getDeadAnim());
                this.addOp(this.drawList, this.target, weaponSprite, 30, 1);
                // A fresh vector collects two steps, which are then added to drawList through a
                // single addOp call.
                Vector vec = new Vector();
                this.addOp(vec, this.target, 36, this.target.getSpriteX(), this.target.getSpriteY(), 3, true);
                this.addOp(vec, this.target, weaponSprite, this.target.getSpriteX(), this.target.getSpriteY(), actionFrame, 0);
                this.addOp(this.drawList, vec);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 30, this.target.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 30);
                this.addTail(this.drawList, this.backList, spinEffect, 30);
            }
        } else {
            // Without extras, a single step at the target's position stands in for the weapon or
            // spin steps.
            this.addOp(this.drawList, this.target, 35, this.target.getX(), this.target.getY());
        }
        this.addOp(particleEmitter, this.target.getX(), this.target.getY() + this.target.getHeight3(), 230, 2);
        this.addOp(this.drawList, this.overlayList, particleEmitter, 2);
        this.addExtra(this.drawList, this.overlayList, particleEmitter);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() - 3, owner.getY() + 15);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
    }

    /**
     * Facing 0, mode 3. Part of the output goes to items rather than drawList. Hurt steps and
     * extras apply to the owner, while the base sprite and MirrorSprite sit at the target using
     * the same -24 and -30 offsets as the constructor.
     */
    private void renderStateC() {
        int offX = (this.target.getWidth3() >> 1) - 24;
        int offY = (this.target.getHeight3() >> 1) - 30;
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addPart(this.items, this.backList, this.baseSprite, 8, this.target.getX() + offX + 10, this.target.getY() + offY);
        this.addTail(this.items, this.backList, this.baseSprite, 8);
        for (int i = 0; i < slotTypes.length; i++) {
            switch (slotTypes[i]) {
                case 0:
                case 1:
                    int layer = i < 4 ? 11 : 16;
                    // The owner's hurt steps use indexes 10, 14, 18 and so on, matching mode 3's
                    // addSlotEffect depths in build; slots below 4 use layer 11, later slots 16.
                    this.addOp(this.items, this.owner, i * 4 + 10, owner.getHurtAnim(), owner.getHurtAnim(), owner.getX() - 5, owner.getY() - 2, layer, owner.getHeroTile(), owner.getX(), owner.getY());
                    break;
                default:
                    break;
            }
        }
        if (showExtras) {
            if (this.owner.getState() == 0) {
                this.addPart(this.drawList, this.owner, 34, target.getDeadAnim());
                this.addOp(this.drawList, this.owner, weaponSprite, 34, 1);
                this.addOp(this.drawList, this.owner, 44, this.owner.getSpriteX(), this.owner.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.owner, weaponSprite, this.owner.getSpriteX(), this.owner.getSpriteY(), 44, actionFrame, 0);
            } else if (this.owner.getState() == 1) {
                this.addPart(this.drawList, this.owner, 34, this.owner.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 34);
                this.addTail(this.drawList, this.backList, spinEffect, 34);
            }
        }
        // The MirrorSprite depth is the target's bottom minus 5.
        this.missileSprite.setDepth(this.target.getY() + this.target.getHeight3() - 5);
        this.addOp(this.items, this.backList, missileSprite, this.target.getX() + offX, this.target.getY() + offY);
        this.addPart(this.items, this.missileSprite, 8, 1);
        this.addExtra(this.items, this.backList, missileSprite, 36);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() - 3, owner.getY() + 15);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
        // The emitter sits 10 in from the owner's right and bottom edges, not at the target.
        this.addOp(particleEmitter, this.owner.getX() + this.owner.getWidth3() - 10, this.owner.getY() + this.owner.getHeight3() - 10, 330, 4);
        this.addOp(this.drawList, this.overlayList, particleEmitter, 10);
        this.addExtra(this.drawList, this.overlayList, particleEmitter);
    }

    /**
     * Facing 0, mode 4. Adds the base, bin and item sprites, all around the target; item i uses
     * index i * 4 + 4, so an empty itemSprites adds only the base and bin sprites.
     */
    private void renderStateD() {
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 3);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.target.getX() + 10, this.target.getY() - 10);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        this.addPart(this.drawList, this.overlayList, this.binSprite, 25, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1));
        this.addTail(this.drawList, this.overlayList, this.binSprite, 25);
        for (int i = 0; i < itemSprites.length; i++) {
            // Item sprites start 7 above the target's centre, the same y that initSlotSprites gave
            // them.
            this.addPart(this.drawList, this.overlayList, itemSprites[i], i * 4 + 4, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1) - 7);
            this.addTail(this.drawList, this.overlayList, itemSprites[i], i * 4 + 4);
        }
    }

    /**
     * Facing 1 counterpart of A. The base sprite sits 27 up and left of the owner, hurt steps use
     * the target's sprite coordinates, and the emitter is at the target's bottom-right corner.
     */
    private void renderStateE() {
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.owner.getX() - 27, this.owner.getY() - 27);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        for (int i = 0; i < this.slotTypes.length; i++) {
            switch (this.slotTypes[i]) {
                case 0:
                case 1:
                    // Layers are 5 and 11 here, compared with 5 and 10 in A.
                    int v2 = i < 4 ? 5 : 11;
                    this.addOp(this.drawList, this.target, i * 4 + 4, this.target.getHurtAnim(), this.target.getHurtAnim(), this.target.getSpriteX() - 5, this.target.getSpriteY() - 2, v2, this.target.getHeroTile(), this.target.getSpriteX(), this.target.getSpriteY());
                    break;
                default:
                    break;
            }
        }
        if (showExtras) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, 32, this.target.getDeadAnim());
                this.addOp(this.drawList, this.target, weaponSprite, 32, 1);
                this.addMark(this.drawList, this.target, 50, actionFrame, 0);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 32, this.target.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 32);
                this.addTail(this.drawList, this.backList, spinEffect, 32);
            }
        }
        addOp(particleEmitter, this.target.getX() + this.target.getWidth3(), this.target.getY() + this.target.getHeight3(), 310, 2);
        addOp(this.drawList, this.overlayList, particleEmitter, 2);
        addExtra(this.drawList, this.overlayList, particleEmitter);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() + 0, owner.getY() + 17);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
    }

    /**
     * Facing 1, mode 2. The base sprite sits 35 up and left of the owner, and the shield's
     * position comes from the target's tile id and the shield sprite's layer.
     */
    private void renderStateF() {
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.owner.getX() - 35, this.owner.getY() - 35);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        int x = this.target.getX() - 15;
        int y = this.target.getY() - 8;
        int y2 = 0;
        // Tile ids 15–18 add 5 to the shield's y offset, 23–26 subtract 8, 35–58 add 12, and any
        // other id adds nothing.
        if (this.target.getTileId() >= 15 && this.target.getTileId() <= 18) {
            y2 = 5;
        } else if (this.target.getTileId() >= 23 && this.target.getTileId() <= 26) {
            y2 = -8;
        } else if (this.target.getTileId() >= 35 && this.target.getTileId() <= 58) {
            y2 = 12;
        }
        // For example, width 40 and a shield layer of 20 give x2 = 40 - 20 + 12 = 32; height 40
        // with tile 16 gives y3 = 20 - 14 + 5 = 11.
        int x2 = this.target.getWidth3() - this.shieldSprite.getLayer() + 12;
        int y3 = (this.target.getHeight3() >> 1) - 14 + y2;
        this.shieldSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addOp(this.drawList, this.target, 4, x, y, 3, false);
        this.addOp(this.drawList, this.backList, shieldSprite, 4, this.target.getX() + x2, this.target.getY() + y3);
        this.addOp(this.drawList, this.shieldSprite, this.target, 4, x2, y3, x + x2, y + y3);
        this.addExtra(this.drawList, this.backList, shieldSprite, 30);
        if (showExtras) {
            if (this.target.getState() == 0) {
                this.addOp(this.drawList, this.target, 30, this.target.getDeadAnim());
                this.addOp(this.drawList, this.target, weaponSprite, 30, 1);
                Vector vec = new Vector();
                this.addOp(vec, this.target, 36, this.target.getSpriteX(), this.target.getSpriteY(), 3, true);
                this.addOp(vec, this.target, weaponSprite, this.target.getSpriteX(), this.target.getSpriteY(), actionFrame, 0);
                this.addOp(this.drawList, vec);
            } else if (this.target.getState() == 1) {
                this.addPart(this.drawList, this.target, 30, this.target.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 30);
                this.addTail(this.drawList, this.backList, spinEffect, 30);
            }
        } else {
            this.addOp(this.drawList, this.target, 35, this.target.getX(), this.target.getY());
        }
        this.addOp(particleEmitter, this.target.getX(), this.target.getY() + this.target.getHeight3(), 230, 2);
        this.addOp(this.drawList, this.overlayList, particleEmitter, 2);
        this.addExtra(this.drawList, this.overlayList, particleEmitter);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() - 3, owner.getY() + 15);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
    }

    /**
     * Facing 1 counterpart of C. It uses the same owner-side hurt steps and extras, with the
     * MirrorSprite at the +5 and -13 offsets used by the constructor and the base sprite 17
     * further right.
     */
    private void renderStateG() {
        int x = (this.target.getWidth3() >> 1) + 5;
        int y = (this.target.getHeight3() >> 1) - 13;
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 5);
        this.addPart(this.items, this.backList, this.baseSprite, 8, this.target.getX() + x + 17, this.target.getY() + y);
        this.addTail(this.items, this.backList, this.baseSprite, 8);
        for (int i = 0; i < slotTypes.length; i++) {
            switch (slotTypes[i]) {
                case 0:
                case 1:
                    // Layers are 10 and 15 here, compared with 11 and 16 in C.
                    int v2 = i < 4 ? 10 : 15;
                    this.addOp(this.items, this.owner, i * 4 + 10, owner.getHurtAnim(), owner.getHurtAnim(), owner.getX() + 2, owner.getY() + 2, v2, owner.getHeroTile(), owner.getX(), owner.getY());
                    break;
                default:
                    break;
            }
        }
        if (showExtras) {
            if (this.owner.getState() == 0) {
                this.addPart(this.drawList, this.owner, 33, this.target.getDeadAnim());
                this.addOp(this.drawList, this.owner, weaponSprite, 33, 1);
                this.addOp(this.drawList, this.owner, 43, this.owner.getSpriteX(), this.owner.getSpriteY(), 3, false);
                this.addOp(this.drawList, this.owner, weaponSprite, this.owner.getSpriteX(), this.owner.getSpriteY(), 43, actionFrame, 0);
            } else if (this.owner.getState() == 1) {
                this.addPart(this.drawList, this.owner, 34, this.owner.getHeroTile());
                this.addPart(this.drawList, this.backList, spinEffect, 34);
                this.addTail(this.drawList, this.backList, spinEffect, 34);
            }
        }
        this.missileSprite.setDepth(this.target.getY() + this.target.getHeight3() + 2);
        this.addOp(this.items, this.backList, missileSprite, this.target.getX() + x, this.target.getY() + y);
        this.addPart(this.items, this.missileSprite, 8, 1);
        this.addExtra(this.items, this.backList, missileSprite, 36);
        this.addOp(this.drawList, this.overlayList, flashSprite, 6, owner.getX() + 0, owner.getY() + 17);
        this.addExtra(this.drawList, this.overlayList, flashSprite, 8);
        // Same owner-corner position as C, but with 230 in place of 330.
        this.addOp(particleEmitter, this.owner.getX() + this.owner.getWidth3() - 10, this.owner.getY() + this.owner.getHeight3() - 10, 230, 4);
        this.addOp(this.drawList, this.overlayList, particleEmitter, 10);
        this.addExtra(this.drawList, this.overlayList, particleEmitter);
    }

    /**
     * Facing 1 counterpart of D; only the base sprite's position differs, 27 up and left of the
     * owner.
     */
    private void renderStateH() {
        this.baseSprite.setDepth(this.target.getY() + this.target.getHeight3() + 1);
        this.addPart(this.drawList, this.backList, this.baseSprite, 2, this.owner.getX() - 27, this.owner.getY() - 27);
        this.addTail(this.drawList, this.backList, this.baseSprite, 2);
        this.addPart(this.drawList, this.overlayList, this.binSprite, 25, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1));
        this.addTail(this.drawList, this.overlayList, this.binSprite, 25);
        for (int i = 0; i < itemSprites.length; i++) {
            this.addPart(this.drawList, this.overlayList, itemSprites[i], i * 4 + 4, this.target.getX() + (this.target.getWidth3() >> 1), this.target.getY() + (this.target.getHeight3() >> 1) - 7);
            this.addTail(this.drawList, this.overlayList, itemSprites[i], i * 4 + 4);
        }
    }

    @Override
    void build() {
        int i;
        // Holds one random value per slot, kept so that mode 2 can pass the same values to
        // addSlotSprite after addSlotEffect.
        int[] rands = new int[5];
        if (owner.getFacing() == 0) {
            owner.playAnimation(23);
            // Queues the second animation that the constructor preloaded for facing 0.
            this.addOp(this.items, this.owner, 6, 18);
            switch (mode) {
                case 0:
                case 1:
                case 5:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        // Target-side slot effects use depths 4, 8, 12, 16 and 20.
                        this.addSlotEffect(this.target, this.slotTypes[i], i * 4 + 4, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    this.renderStateA();
                    // Only the low 8 bits of the tile id are tested. For example, 0x11E has a low
                    // byte of 30 and qualifies; in facing 1 this extra owner step is never added.
                    if ((this.owner.getTileId() & 255) >= 27 && (this.owner.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.owner, 8, 3, 0, false, 10);
                    }
                    break;
                case 2:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        this.addSlotEffect(this.target, this.slotTypes[i], i * 4 + 4, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    for (i = 0; i < rands.length; ++i) {
                        this.addSlotSprite(i * 4 + 4, rands[i]);
                    }
                    this.renderStateB();
                    if ((this.owner.getTileId() & 255) >= 27 && (this.owner.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.owner, 8, 3, 0, false, 10);
                    }
                    break;
                case 3:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        // Mode 3 attaches slot effects to the owner at depths 10, 14, 18, 22 and
                        // 26.
                        this.addSlotEffect(this.owner, this.slotTypes[i], i * 4 + 10, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    this.renderStateC();
                    if ((this.owner.getTileId() & 255) >= 27 && (this.owner.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.owner, 8, 3, 0, false, 10);
                    }
                    break;
                case 4:
                    this.renderStateD();
                    if ((this.owner.getTileId() & 255) >= 27 && (this.owner.getTileId() & 255) <= 34) {
                        this.addOp(this.items, this.owner, 8, 3, 0, false, 10);
                    }
            }
        } else if (owner.getFacing() == 1) {
            owner.playAnimation(24);
            this.addOp(this.items, this.owner, 6, 13);
            switch (mode) {
                case 0:
                case 1:
                case 5:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        this.addSlotEffect(this.target, this.slotTypes[i], i * 4 + 4, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    this.renderStateE();
                    break;
                case 2:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        this.addSlotEffect(this.target, this.slotTypes[i], i * 4 + 4, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    for (i = 0; i < rands.length; ++i) {
                        // Facing 1 spaces slot sprites by 5 (4, 9, 14, 19, 24), while facing 0
                        // spaces them by 4.
                        this.addSlotSprite(i * 5 + 4, rands[i]);
                    }
                    this.renderStateF();
                    break;
                case 3:
                    for (i = 0; i < rands.length; i++) {
                        rands[i] = MathUtil.randomRange(0, 1);
                        this.addSlotEffect(this.owner, this.slotTypes[i], i * 4 + 10, this.slotIds[i], rands[i], this.getSlotDelay(i));
                    }
                    this.renderStateG();
                    break;
                case 4:
                    this.renderStateH();
            }
        }
    }
}
