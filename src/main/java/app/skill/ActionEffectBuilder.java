/*
 * Builds the queued visual steps of one battle action as an effect group whose kind and type are
 * both 3. Each constructor looks up the acting creature and the target creature in the creature
 * table, using the string form of their ids, and records those ids. It then appends effects to the
 * inherited queued vector in play order: an optional camera step on the actor, an optional text
 * block, a counter step in the forms that take one, a sprite placed relative to the target, the
 * action view, and the actor's hero piece with an optional flash. The actor's facing (0 or 1) and
 * the layout code by2 decide the sprite position and which pieces follow. Some overloads add a
 * per-tile-range offset to the sprite position. Others take a third creature id, which forces
 * layout 4 and splits the result between two views.
 */
package app.skill;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.CharacterSprite;
import game.battle2.CharacterView;
import game.battle2.CounterItem;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.TextBlock;
import game.effects.StateRecord;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no state of its own beyond kind. Everything it builds goes into the inherited queued, ids
 * and children collections, and each effect receives the same queued vector it is added to.
 */
public class ActionEffectBuilder extends EffectGroup {
    /**
     * Set to 3 by every constructor that does not delegate, the same value getType returns.
     */
    public final int kind;

    /**
     * Base form: the caller supplies the text for the text block and a value for the counter step.
     * No tile-based offset is applied and layout 7 has no case, so a by2 outside 0 to 5 queues
     * only the steps that come before the sprite.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, String string, int n4, StateRecord[] arrstateRecord, short s) {
        super(vector);
        this.kind = 3;
        // The table is keyed by the decimal string of the id, so id 12 is looked up as "12". Both
        // n and n2 must be present: a missing entry yields null, and the first method called on it
        // throws NullPointerException.
        Creature creature = (Creature)hashtable.get(String.valueOf(n));
        Creature creature2 = (Creature)hashtable.get(String.valueOf(n2));
        // The actor id goes first and the target id second; the two-target overloads append the
        // third id after these.
        this.ids.addElement(new Integer(n));
        this.ids.addElement(new Integer(n2));
        // Added before anything else, so when bl2 is set the camera step on the actor is the first
        // entry in the queue.
        if (bl2) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        }
        // For action types 4 and 5 with bl3 set, a fixed text replaces the caller's string. In
        // every other case the caller's string is used, so this form always queues exactly one
        // text block.
        if (by == 4 || by == 5) {
            if (bl3) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, vector4, creature));
            } else {
                this.queued.addElement(new TextBlock(this.queued, frameCache, string, this.children, vector4, creature));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, frameCache, string, this.children, vector4, creature));
        }
        // Queued after the text block and before any sprite, and carries n4 unchanged.
        this.queued.addElement(new CounterItem(this.queued, n4));
        // Facing 0 puts the sprite left of the target and above its vertical middle, while facing
        // 1 puts it past the target's right edge. Any other facing adds no sprite, view or piece.
        if (creature.getFacing() == 0) {
            switch (by2) {
                case 2: {
                    // Layout 2 puts the sprite 40 left of the target's x and 42 above its middle.
                    // For a target at x 100 and y 50 with height 40, the middle is 50 + 20 and the
                    // sprite lands at (60, 28).
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40, creature2.getY() + (creature2.getHeight3() >> 1) - 42));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    // The flash depends on the low byte of the tile id and is added only for
                    // values 35 through 58 inclusive. A tile id of 296 masks to 40 and gets the
                    // flash; 59 does not.
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                // Layouts 0, 1, 4 and 5 share one placement, 10 closer to the target on both axes
                // than layouts 2 and 3.
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    // With the same target (100, 50, height 40), the sprite lands at (70, 38).
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30, creature2.getY() + (creature2.getHeight3() >> 1) - 32));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                // Layout 3 uses the layout-2 position, but bl can end the sequence early.
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40, creature2.getY() + (creature2.getHeight3() >> 1) - 42));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    // When bl is set, neither the hero piece nor the flash is queued, though the
                    // view above still received bl.
                    if (bl) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        } else if (creature.getFacing() == 1) {
            // No flash is ever queued in the facing-1 branch, whatever the tile id.
            switch (by2) {
                case 2: {
                    // The sprite goes right of the target's right edge: x + width + 26, and middle
                    // + 6 on y. A target at x 100 and y 50 with width 30 and height 40 gives (156,
                    // 76).
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    // The same target gives (146, 66), which is 10 less on each axis than layouts
                    // 2 and 3.
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    // On this side layout 3 again takes layout 2's position, and bl again stops
                    // the sequence before the hero piece.
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    if (bl) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        }
    }

    /**
     * Same as the base form, plus n5, an optional third creature id where zero means none.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, String string, int n4, StateRecord[] arrstateRecord, short s, int n5) {
        super(vector);
        this.kind = 3;
        Creature creature = (Creature)hashtable.get(String.valueOf(n));
        Creature creature2 = (Creature)hashtable.get(String.valueOf(n2));
        this.ids.addElement(new Integer(n));
        this.ids.addElement(new Integer(n2));
        // Stays null unless n5 is non-zero, and it is used only in the branches that check n5.
        Creature creature3 = null;
        boolean bl4;
        // An extra target forces layout 4 and gets its own view
        if (n5 != 0) {
            // By2 becomes 4, so only the layout 0/1/4/5 branches below ever see an extra target.
            // Layouts 2 and 3 are reached only when n5 is zero.
            creature3 = (Creature)hashtable.get(String.valueOf(n5));
            bl4 = false;
            this.ids.addElement(new Integer(n5));
            by2 = 4;
        } else {
            // bl4 holds the flag for the main view. Without an extra target it takes bl and bl is
            // cleared. With an extra target the main view gets false, and bl is kept for the
            // second view.
            bl4 = bl;
            bl = false;
        }
        // Camera and text steps follow the same rules as the base form, and here too a text block
        // is always queued.
        if (bl2) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        }
        if (by == 4 || by == 5) {
            if (bl3) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, vector4, creature));
            } else {
                this.queued.addElement(new TextBlock(this.queued, frameCache, string, this.children, vector4, creature));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, frameCache, string, this.children, vector4, creature));
        }
        this.queued.addElement(new CounterItem(this.queued, n4));
        if (creature.getFacing() == 0) {
            switch (by2) {
                case 2: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40, creature2.getY() + (creature2.getHeight3() >> 1) - 42));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30, creature2.getY() + (creature2.getHeight3() >> 1) - 32));
                    // With an extra target the output is split. The view against creature2 gets 0
                    // in place of n3, along with bl4, which is false here. The second view gets n3
                    // and bl.
                    if (n5 != 0) {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, 0, bl4, by3, arrstateRecord, s));
                        // This second view is for creature3 and takes layout byte 2 instead of
                        // by2, plus two trailing zeros. It is queued right after the first view
                        // and before the hero piece.
                        this.queued.addElement(new BattleLayout(this.queued, vector2, vector3, vector4, this.children, creature, creature3, frameCache, damageTextManager, by, (byte)2, n3, bl, by3, arrstateRecord, s, 0, 0));
                    } else {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40, creature2.getY() + (creature2.getHeight3() >> 1) - 42));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    // This branch is reached only without an extra target, so bl4 here equals the
                    // caller's bl.
                    if (bl4) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        } else if (creature.getFacing() == 1) {
            switch (by2) {
                case 2: {
                    // The facing-1 positions match the base form; no flash is added on this side.
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    // The same split as in the facing-0 branch: a zeroed value for creature2's
                    // view, and n3 with bl for creature3's view.
                    if (n5 != 0) {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, 0, bl4, by3, arrstateRecord, s));
                        this.queued.addElement(new BattleLayout(this.queued, vector2, vector3, vector4, this.children, creature, creature3, frameCache, damageTextManager, by, (byte)2, n3, bl, by3, arrstateRecord, s, 0, 0));
                    } else {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    if (bl4) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        }
    }

    /**
     * A form with no caller string and no counter value. It passes s as 0 and continues in the
     * tile-offset constructor below, which queues no counter step.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, StateRecord[] arrstateRecord) {
        this(vector, hashtable, vector2, vector3, vector4, camera, frameCache, damageTextManager, n, n2, by, by2, n3, bl, bl2, bl3, by3, arrstateRecord, (short)0);
    }

    /**
     * The same, with n4 as an extra target id. It forwards to the two-target tile-offset
     * constructor with s as 0.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, StateRecord[] arrstateRecord, int n4) {
        this(vector, hashtable, vector2, vector3, vector4, camera, frameCache, damageTextManager, n, n2, by, by2, n3, bl, bl2, bl3, by3, arrstateRecord, (short)0, n4);
    }

    /**
     * Tile-offset form with no caller string and no counter step. Text comes only from fixed
     * strings, and in the facing-0 branch a per-tile offset moves the sprite. Unlike the string
     * forms, it also handles layout 7.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, StateRecord[] arrstateRecord, short s) {
        super(vector);
        this.kind = 3;
        Creature creature = (Creature)hashtable.get(String.valueOf(n));
        Creature creature2 = (Creature)hashtable.get(String.valueOf(n2));
        this.ids.addElement(new Integer(n));
        this.ids.addElement(new Integer(n2));
        if (bl2) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        }
        // For types 4 and 5 a text block appears only when bl3 is set. Type 6 gets a second fixed
        // text, and any other type queues no text at all.
        if (by == 4 || by == 5) {
            if (bl3) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, vector4, creature));
            }
        } else if (by == 6) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u5077\u7a83", this.children, vector4, creature));
        }
        // Sprite offsets per tile id range: n4 shifts x, n5 shifts y
        int n4 = 0;
        // Both offsets start at zero. A tile id outside every listed range, or a layout with no
        // table such as 7, leaves the sprite position unchanged.
        int n5 = 0;
        // Ranges are tested on the raw tile id, not on the low byte used by the flash checks
        // below, and the first range that matches wins.
        switch (by2) {
            case 2: {
                // For layout 2, tile id 40 falls in 39 to 42 and gives x -8 and y +7. With the
                // target (100, 50, height 40) the facing-0 sprite moves from (60, 28) to (52, 35).
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n5 = 5;
                    n4 = -2;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n5 = 7;
                    n4 = -8;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n5 = 7;
                    n4 = -10;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    n5 = 5;
                    n4 = 10;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    n5 = 10;
                    n4 = 10;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    n5 = 5;
                    n4 = 10;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    n5 = 5;
                    n4 = 10;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 34) {
                    n5 = 8;
                    n4 = 10;
                }
                break;
            }
            case 0: 
            case 1: 
            case 4: 
            case 5: {
                // Layouts 0, 1, 4 and 5 split 27 to 34 into two ranges. Tile ids 19 to 22 appear
                // in none of these tables and get no offset.
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n5 = 0;
                    n4 = -12;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n5 = -5;
                    n4 = -16;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n5 = 0;
                    n4 = -16;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    n5 = 3;
                    n4 = 3;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    n5 = 3;
                    n4 = 3;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    n5 = -6;
                    n4 = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    n5 = 8;
                    n4 = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    n5 = 5;
                    n4 = 5;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    n5 = 0;
                    n4 = 0;
                }
                break;
            }
            // Layout 3 adjusts only tile ids 35 to 46 and leaves every other tile id at zero.
            case 3: {
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n5 = 11;
                    n4 = -7;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n5 = 8;
                    n4 = -13;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n5 = 8;
                    n4 = -13;
                }
                break;
            }
        }
        // The offsets are added only in the facing-0 branch. Facing 1 uses the same unadjusted
        // positions as the base form.
        if (creature.getFacing() == 0) {
            switch (by2) {
                case 2: {
                    // The layout-2 base position, x - 40 and middle - 42, plus the x and y
                    // offsets.
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40 + n4, creature2.getY() + (creature2.getHeight3() >> 1) - 42 + n5));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30 + n4, creature2.getY() + (creature2.getHeight3() >> 1) - 32 + n5));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40 + n4, creature2.getY() + (creature2.getHeight3() >> 1) - 42 + n5));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    if (bl) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                // Layout 7 places the sprite like layouts 0, 1, 4 and 5 but has no offset table,
                // so both offsets are zero here. It always queues the hero piece and applies the
                // same low-byte flash check.
                case 7: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30 + n4, creature2.getY() + (creature2.getHeight3() >> 1) - 32 + n5));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        } else if (creature.getFacing() == 1) {
            // Facing 1 matches the base form, including the layout-3 cut-off on bl.
            switch (by2) {
                case 2: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    if (bl) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                // On facing 1, layout 7 uses the layout-0 position, x + width + 16 and middle - 4,
                // and always queues the hero piece.
                case 7: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        }
    }

    /**
     * Tile-offset form with n4 as an optional extra target id. It combines the offset tables with
     * the two-view split.
     */
    public ActionEffectBuilder(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, Vector vector4, Camera camera, FrameCache frameCache, DamageTextManager damageTextManager, int n, int n2, byte by, byte by2, int n3, boolean bl, boolean bl2, boolean bl3, byte by3, StateRecord[] arrstateRecord, short s, int n4) {
        super(vector);
        this.kind = 3;
        Creature creature = (Creature)hashtable.get(String.valueOf(n));
        Creature creature2 = (Creature)hashtable.get(String.valueOf(n2));
        this.ids.addElement(new Integer(n));
        this.ids.addElement(new Integer(n2));
        Creature creature3 = null;
        boolean bl4;
        // An extra target forces layout 4 and gets its own view
        if (n4 != 0) {
            // As in the string two-target form, the extra target forces by2 to 4. The offset
            // switch below reads by2 after that change, so an extra target always uses the
            // layout-4 row.
            creature3 = (Creature)hashtable.get(String.valueOf(n4));
            bl4 = false;
            this.ids.addElement(new Integer(n4));
            by2 = 4;
        } else {
            // Without an extra target, bl moves into bl4 and bl is cleared. bl4 then drives every
            // main view and the layout-3 cut-off.
            bl4 = bl;
            bl = false;
        }
        if (bl2) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)creature));
        }
        // The text rules match the single-target tile-offset form: types 4 and 5 need bl3, type 6
        // gets its own fixed text, and no counter step follows.
        if (by == 4 || by == 5) {
            if (bl3) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, vector4, creature));
            }
        } else if (by == 6) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u5077\u7a83", this.children, vector4, creature));
        }
        // Sprite offsets per tile id range: n5 shifts x, n6 shifts y
        int n5 = 0;
        // n5 shifts x and n6 shifts y. For example, tile id 36 under the forced layout 4 gives x
        // -12 and y 0, so the facing-0 sprite of the target (100, 50, height 40) moves from (70,
        // 38) to (58, 38).
        int n6 = 0;
        switch (by2) {
            case 2: {
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n6 = 5;
                    n5 = -2;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n6 = 7;
                    n5 = -8;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n6 = 7;
                    n5 = -10;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    n6 = 5;
                    n5 = 10;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    n6 = 10;
                    n5 = 10;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    n6 = 5;
                    n5 = 10;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    n6 = 5;
                    n5 = 10;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 34) {
                    n6 = 8;
                    n5 = 10;
                }
                break;
            }
            case 0: 
            case 1: 
            case 4: 
            case 5: {
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n6 = 0;
                    n5 = -12;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n6 = -5;
                    n5 = -16;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n6 = 0;
                    n5 = -16;
                } else if (creature.getTileId() >= 7 && creature.getTileId() <= 10) {
                    n6 = 3;
                    n5 = 3;
                } else if (creature.getTileId() >= 11 && creature.getTileId() <= 14) {
                    n6 = 3;
                    n5 = 3;
                } else if (creature.getTileId() >= 15 && creature.getTileId() <= 18) {
                    n6 = -6;
                    n5 = 5;
                } else if (creature.getTileId() >= 23 && creature.getTileId() <= 26) {
                    n6 = 8;
                    n5 = 8;
                } else if (creature.getTileId() >= 27 && creature.getTileId() <= 30) {
                    n6 = 5;
                    n5 = 5;
                } else if (creature.getTileId() >= 31 && creature.getTileId() <= 34) {
                    n6 = 0;
                    n5 = 0;
                }
                break;
            }
            case 3: {
                if (creature.getTileId() >= 35 && creature.getTileId() <= 38) {
                    n6 = 11;
                    n5 = -7;
                } else if (creature.getTileId() >= 39 && creature.getTileId() <= 42) {
                    n6 = 8;
                    n5 = -13;
                } else if (creature.getTileId() >= 43 && creature.getTileId() <= 46) {
                    n6 = 8;
                    n5 = -13;
                }
                break;
            }
        }
        // The offsets take effect only in this facing-0 branch.
        if (creature.getFacing() == 0) {
            switch (by2) {
                case 2: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40 + n5, creature2.getY() + (creature2.getHeight3() >> 1) - 42 + n6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30 + n5, creature2.getY() + (creature2.getHeight3() >> 1) - 32 + n6));
                    // Split when an extra target exists: creature2's view gets 0 for n3 and false,
                    // and creature3's view gets layout byte 2, n3 and bl.
                    if (n4 != 0) {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, 0, bl4, by3, arrstateRecord, s));
                        this.queued.addElement(new BattleLayout(this.queued, vector2, vector3, vector4, this.children, creature, creature3, frameCache, damageTextManager, by, (byte)2, n3, bl, by3, arrstateRecord, s, 0, 0));
                    } else {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 40 + n5, creature2.getY() + (creature2.getHeight3() >> 1) - 42 + n6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    // Reached only without an extra target, so bl4 here is the caller's flag.
                    if (bl4) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 7: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() - 30 + n5, creature2.getY() + (creature2.getHeight3() >> 1) - 32 + n6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    if ((creature.getTileId() & 255) < 35 || (creature.getTileId() & 255) > 58) break;
                    this.queued.addElement(new FlashEffect(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        } else if (creature.getFacing() == 1) {
            // Facing 1 ignores the offsets and never adds a flash.
            switch (by2) {
                case 2: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    // The two-view split applies on this side as well, with the same argument swap
                    // as the facing-0 branch.
                    if (n4 != 0) {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, 0, bl4, by3, arrstateRecord, s));
                        this.queued.addElement(new BattleLayout(this.queued, vector2, vector3, vector4, this.children, creature, creature3, frameCache, damageTextManager, by, (byte)2, n3, bl, by3, arrstateRecord, s, 0, 0));
                    } else {
                        this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                case 3: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 26, creature2.getY() + (creature2.getHeight3() >> 1) + 6));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    if (bl4) break;
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
                // On facing 1, layout 7 always queues the hero piece, with no flash.
                case 7: {
                    this.queued.addElement(new CharacterSprite(this.queued, vector3, this.children, creature, frameCache, 12, creature2.getX() + creature2.getWidth3() + 16, creature2.getY() + (creature2.getHeight3() >> 1) - 4));
                    this.queued.addElement(new CharacterView(this.queued, vector2, vector3, vector4, this.children, creature, creature2, frameCache, damageTextManager, by, by2, n3, bl4, by3, arrstateRecord, s));
                    this.queued.addElement(new HeroPiece(this.queued, vector3, this.children, creature, frameCache, 12));
                    break;
                }
            }
        }
    }

    @Override
    public int getType() {
        // Matches the kind field, so code that reads either one gets 3.
        return 3;
    }
}
