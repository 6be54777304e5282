/*
 * Builds one battle skill animation as an ordered queue of effect steps for an actor acting on a
 * target. Each constructor looks up the actor and the target in the creature table by the decimal
 * string of their ids and records those ids. It then appends steps to the inherited queue in a
 * fixed order: an optional action setter, text, sometimes a counter, a character sprite placed
 * beside the target, a battle renderer (plus a battle layout for a second target), a hero piece,
 * and for some tile ids a flash effect. Every step gets the same queue and child list, so they
 * share that state with the group.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleLayout;
import game.battle2.BattleRenderer;
import game.battle2.CharacterSprite;
import game.battle2.Creature;
import game.battle2.CounterItem;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.TextBlock;
import game.effects.StateRecord;

/**
 * 角色特效组合 — 位移 + 文字 + 计数 + 角色动画 + 渲染器 + 主角
 */
public class ActorSceneBuilder extends EffectGroup {
    /**
     * Fixed group kind, equal to the value getType returns, so code that reads the field and code
     * that calls the method both see 6.
     */
    public final int groupType = 6;

    /**
     * Full variant with caller text and a count. The actor and the target must both be stored in
     * creatures under String.valueOf(id). Hashtable.get returns null for a missing key, and the
     * first dereference of actor or target would then throw NullPointerException. A facing other
     * than 0 or 1, or an action type outside 0 to 5, queues only the optional action setter, the
     * text block and the counter.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             String text, int count, StateRecord[] states, short effectId) {

        // The superclass takes the group list and supplies the ids, queued and children
        // collections used below, so it must run before anything is appended.
        super(groupList);
        // Keys are decimal strings: actor id 12 is looked up as "12", never as an Integer.
        Creature actor = (Creature) creatures.get(String.valueOf(actorId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        // The actor id goes in first and the target id second, so code that reads ids by position
        // relies on this order.
        this.ids.addElement(new Integer(actorId));
        this.ids.addElement(new Integer(targetId));

        // The action setter is queued before the text, so it comes first among all steps. It gets
        // the actor cast to Sprite, which throws ClassCastException if that creature is not a
        // Sprite.
        if (setAction) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actor));
        }
        // For skill kinds 4 and 5, showBreakText replaces the caller text with a fixed literal.
        // Every other kind always uses the caller text, so this variant queues exactly one text
        // block on every path.
        if ((skillKind == 4) || (skillKind == 5)) {
            if (showBreakText) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, textList, actor));
            } else {
                this.queued.addElement(new TextBlock(this.queued, frameCache, text, this.children, textList, actor));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, frameCache, text, this.children, textList, actor));
        }

        // The counter is queued on every path, after the text and before the sprite steps, with
        // the caller's count passed unchanged.
        this.queued.addElement(new CounterItem(this.queued, count));
        // Facing 0 places the character sprite a fixed distance left of the target's x. Facing 1
        // places it past the target's right edge, using getWidth3.
        if (actor.getFacing() == 0) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // The sprite lands 30 left of the target and 32 above its vertical middle. For
                    // a target at (100, 50) with getHeight3 40, that gives x 70 and y 50 + 20 - 32
                    // = 38. The shift by one halves the height and rounds down for odd values.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 30, target.getY() + (target.getHeight3() >> 1) - 32));
                    // In facing 0 the renderer gets effectId, and skipPiece goes to it unchanged.
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    // Only the low eight bits of the tile id are tested against 35 to 58. For
                    // example, 36 queues a flash effect after the hero piece, and 59 does not.
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                // Action type 2 sits further out than types 0, 1, 4 and 5: 40 left and 42 above
                // the middle. The same target at (100, 50) with height 40 gives (60, 28).
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40, target.getY() + (target.getHeight3() >> 1) - 42));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                // Same position as type 2. Here skipPiece also decides whether the trailing steps
                // are queued.
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40, target.getY() + (target.getHeight3() >> 1) - 42));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    // When skipPiece is true, both the hero piece and the nested flash effect are
                    // dropped. The renderer above is still queued and still receives the flag.
                    if (!skipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                        if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                            this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (actor.getFacing() == 1) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // x is the target's right edge plus 16, and y is 4 above its middle. A target
                    // at x 100, getWidth3 20, y 50, height 40 gives (136, 66).
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 2:
                    // Types 2 and 3 sit 21 past the right edge at the exact vertical middle: (141,
                    // 70) for the same target.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states));
                    // As in facing 0, skipPiece removes only the trailing hero piece, and the
                    // renderer is still queued.
                    if (!skipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Variant with caller text and count that can also hit a second target; secondTargetId 0 means
     * there is none. This constructor queues no flash effect for either facing.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             String text, int count, StateRecord[] states, short effectId, int secondTargetId) {
        super(groupList);
        Creature actor = (Creature) creatures.get(String.valueOf(actorId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(actorId));
        this.ids.addElement(new Integer(targetId));
        // After the branch below, firstSkipPiece goes to the primary renderer and the type-3
        // hero-piece check. skipPiece goes only to the second target's layout.
        boolean firstSkipPiece;
        Creature secondTarget;
        // A second target gets its own layout and forces action type 4
        if (secondTargetId != 0) {
            secondTarget = (Creature) creatures.get(String.valueOf(secondTargetId));
            // With a second target, the primary renderer always gets false for skipping, and the
            // caller's skipPiece is kept for the layout. The second id becomes the third entry in
            // ids.
            firstSkipPiece = false;
            this.ids.addElement(new Integer(secondTargetId));
            // Forcing type 4 means only the first case of each switch below runs. The type-2 and
            // type-3 positions are never used when a second target is present.
            actionType = 4;
        } else {
            // Without a second target, the caller's flag moves into firstSkipPiece and skipPiece
            // is reset to false.
            secondTarget = null;
            firstSkipPiece = skipPiece;
            skipPiece = false;
        }
        if (setAction) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actor));
        }
        // The text choice matches the first variant: only kinds 4 and 5 with showBreakText swap in
        // the fixed literal.
        if ((skillKind == 4) || (skillKind == 5)) {
            if (showBreakText) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, textList, actor));
            } else {
                this.queued.addElement(new TextBlock(this.queued, frameCache, text, this.children, textList, actor));
            }
        } else {
            this.queued.addElement(new TextBlock(this.queued, frameCache, text, this.children, textList, actor));
        }

        // As in the first variant, the counter is queued on every path with the caller's count.
        this.queued.addElement(new CounterItem(this.queued, count));
        if (actor.getFacing() == 0) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // This position is the same as in the first variant and uses no per-tile
                    // offset.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 30, target.getY() + (target.getHeight3() >> 1) - 32));
                    // With a second target, the primary renderer gets 0 damage. The second
                    // target's layout gets the real value, with action type 2 and two trailing
                    // zeros. For example, damage 120 reaches the target's renderer as 0 and the
                    // layout as 120.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, 0, firstSkipPiece, effectType, states, effectId));
                        // The layout is queued right after the primary renderer and before the
                        // hero piece, so those steps stay in that order in the queue.
                        this.queued.addElement(new BattleLayout(this.queued, renderList, spriteList, textList, this.children, actor, secondTarget, frameCache, damageText, skillKind, (byte) 2, damage, skipPiece, effectType, states, effectId, 0, 0));
                    } else {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    }
                    // In types 0, 1, 4 and 5 the hero piece is queued whatever either skip flag
                    // holds.
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40, target.getY() + (target.getHeight3() >> 1) - 42));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40, target.getY() + (target.getHeight3() >> 1) - 42));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    // Only type 3 checks firstSkipPiece for the hero piece. Because a second
                    // target forces type 4, this check only ever sees the caller's own flag.
                    if (!firstSkipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                default:
                    break;
            }
        } else if (actor.getFacing() == 1) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // In facing 1 the primary renderer uses the overload without effectId, while
                    // the second target's layout still receives effectId.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4));
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, 0, firstSkipPiece, effectType, states));
                        this.queued.addElement(new BattleLayout(this.queued, renderList, spriteList, textList, this.children, actor, secondTarget, frameCache, damageText, skillKind, (byte) 2, damage, skipPiece, effectType, states, effectId, 0, 0));
                    } else {
                        // Without a second target, the single renderer gets the full damage and
                        // the caller's skip flag.
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states));
                    if (!firstSkipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shorthand that forwards to the tile-offset variant with effectId 0. That variant takes no
     * caller text and queues no counter.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             StateRecord[] states) {
        // The (short) cast picks the overload whose last parameter is a short effectId, not the
        // one ending in an int second-target id.
        this(groupList, creatures, renderList, spriteList, textList, camera, frameCache, damageText, actorId, targetId, skillKind, actionType, damage, skipPiece, setAction, showBreakText, effectType, states, (short) 0);
    }

    /**
     * Shorthand that forwards to the tile-offset second-target variant with effectId 0.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             StateRecord[] states, int secondTargetId) {
        // Passing (short) 0 before the int id selects the constructor that takes both effectId and
        // secondTargetId.
        this(groupList, creatures, renderList, spriteList, textList, camera, frameCache, damageText, actorId, targetId, skillKind, actionType, damage, skipPiece, setAction, showBreakText, effectType, states, (short) 0, secondTargetId);
    }

    /**
     * Variant without caller text or counter that shifts the facing-0 sprite position by an offset
     * chosen from the actor's tile id and the action type.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             StateRecord[] states, short effectId) {
        super(groupList);
        Creature actor = (Creature) creatures.get(String.valueOf(actorId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        this.ids.addElement(new Integer(actorId));
        this.ids.addElement(new Integer(targetId));

        if (setAction) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actor));
        }

        // Text is queued only for kind 6 (one fixed literal) or for kinds 4 and 5 with
        // showBreakText (another literal). Every other case queues no text block; for example,
        // kind 3 gets none.
        if ((skillKind != 4) && (skillKind != 5)) {
            if (skillKind == 6) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u5077\u7a83", this.children, textList, actor));
            }
        } else if (showBreakText) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, textList, actor));
        }

        // Sprite offsets depend on the actor's tile id range
        int offsetX;
        int offsetY;
        // Each case starts both offsets at 0, so a tile id outside the listed ranges keeps the
        // base position. The ranges are tested in order and the first match wins.
        switch (actionType) {
            case 0:
            case 1:
            case 4:
            case 5:
                offsetX = 0;
                offsetY = 0;
                // This table uses the full tile id, while the flash check further down masks it to
                // its low eight bits.
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 2;
                    offsetX = -12;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 0;
                    offsetX = -12;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = -2;
                    offsetX = -15;
                } else if (actor.getTileId() >= 7 && actor.getTileId() <= 10) {
                    offsetY = 0;
                    offsetX = 3;
                } else if (actor.getTileId() >= 15 && actor.getTileId() <= 18) {
                    offsetY = -3;
                    offsetX = 2;
                } else if (actor.getTileId() >= 23 && actor.getTileId() <= 26) {
                    offsetY = 1;
                    offsetX = 8;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 30)) {
                    offsetY = -2;
                    offsetX = 10;
                } else if ((actor.getTileId() >= 31) & (actor.getTileId() <= 34)) {
                    offsetY = -2;
                    offsetX = 3;
                }
                break;
            // The type-2 table adds tiles 11 to 14, which the type-0 table lacks, and gives 27 to
            // 34 a single shared entry.
            case 2:
                offsetX = 0;
                offsetY = 0;
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 5;
                    offsetX = -12;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 7;
                    offsetX = -8;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = 7;
                    offsetX = -10;
                } else if (actor.getTileId() >= 7 && actor.getTileId() <= 10) {
                    offsetY = 5;
                    offsetX = 10;
                } else if (actor.getTileId() >= 11 && actor.getTileId() <= 14) {
                    offsetY = 5;
                    offsetX = 5;
                } else if (actor.getTileId() >= 15 && actor.getTileId() <= 18) {
                    offsetY = 0;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 23) & (actor.getTileId() <= 26)) {
                    offsetY = 5;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 34)) {
                    offsetY = 5;
                    offsetX = 5;
                }
                break;
            // In the type-3 table, tiles 7 to 18 and 31 to 34 match no entry and keep zero
            // offsets.
            case 3:
                offsetX = 0;
                offsetY = 0;
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 11;
                    offsetX = -7;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                } else if ((actor.getTileId() >= 23) & (actor.getTileId() <= 26)) {
                    offsetY = 5;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 30)) {
                    offsetY = 5;
                    offsetX = 5;
                }
                break;
            // Any other action type gets zero offsets. Both variables must be assigned on every
            // path before they are used below.
            default:
                offsetX = 0;
                offsetY = 0;
                break;
        }

        // Offsets are added only in facing 0. For action 0 and tile 36 the offset is (-12, 2), so
        // a target at (100, 50) with height 40 gives x 100 - 30 - 12 = 58 and y 50 + 20 - 32 + 2 =
        // 40.
        if (actor.getFacing() == 0) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 30 + offsetX, target.getY() + (target.getHeight3() >> 1) - 32 + offsetY));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                case 3:
                    // For type 3 and tile 36 the offset is (-7, 11), so the same target gives (53,
                    // 39).
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    if (!skipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                        if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                            this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (actor.getFacing() == 1) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // Facing 1 ignores offsetX and offsetY, so the tile table only moves facing-0
                    // sprites. Unlike the text-and-count variant, this facing-1 renderer does
                    // receive effectId.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, skipPiece, effectType, states, effectId));
                    // In facing 1 skipPiece removes only the hero piece, and no flash effect is
                    // queued for this facing.
                    if (!skipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Variant without caller text or count, with an optional second target. It combines the tile
     * offsets with the second-target split. With a second target the primary BattleRenderer
     * receives 0 damage and the real damage value reaches the BattleLayout; without one the
     * primary BattleRenderer receives it.
     */
    public ActorSceneBuilder(Vector groupList, Hashtable creatures, Vector renderList, Vector spriteList,
                             Vector textList, Camera camera, FrameCache frameCache, DamageTextManager damageText,
                             int actorId, int targetId, byte skillKind, byte actionType, int damage,
                             boolean skipPiece, boolean setAction, boolean showBreakText, byte effectType,
                             StateRecord[] states, short effectId, int secondTargetId) {
        // Tile-offset variant with a second target. It combines the offset table with the split of
        // damage between the renderer and the layout.
        super(groupList);
        Creature actor = (Creature) creatures.get(String.valueOf(actorId));
        Creature target = (Creature) creatures.get(String.valueOf(targetId));
        // The second target is looked up before the id is checked; it is only passed on when
        // secondTargetId is nonzero.
        Creature secondTarget = (Creature) creatures.get(String.valueOf(secondTargetId));
        this.ids.addElement(new Integer(actorId));
        this.ids.addElement(new Integer(targetId));
        boolean firstSkipPiece;
        // A second target gets its own layout and forces action type 4
        if (secondTargetId != 0) {
            secondTarget = (Creature) creatures.get(String.valueOf(secondTargetId));
            firstSkipPiece = false;
            this.ids.addElement(new Integer(secondTargetId));
            // Forcing type 4 also selects the type 0/1/4/5 offset table. A caller asking for type
            // 3 with tile 36 and a second target gets offset (-12, 2), not (-7, 11).
            actionType = 4;
        } else {
            // Without a second target, the caller's flag becomes firstSkipPiece and skipPiece is
            // reset to false.
            firstSkipPiece = skipPiece;
            skipPiece = false;
        }
        if (setAction) {
            this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) actor));
        }
        // The text rules are the same as in the tile-offset variant: kind 6, or kinds 4 and 5 with
        // showBreakText, are the only cases that queue text.
        if ((skillKind != 4) && (skillKind != 5)) {
            if (skillKind == 6) {
                this.queued.addElement(new TextBlock(this.queued, frameCache, "\u5077\u7a83", this.children, textList, actor));
            }
        } else if (showBreakText) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u7834\u9b54", this.children, textList, actor));
        }

        // Sprite offsets depend on the actor's tile id range
        int offsetX;
        int offsetY;
        switch (actionType) {
            case 0:
            case 1:
            case 4:
            case 5:
                offsetX = 0;
                offsetY = 0;
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 2;
                    offsetX = -12;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 0;
                    offsetX = -12;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = -2;
                    offsetX = -15;
                } else if (actor.getTileId() >= 7 && actor.getTileId() <= 10) {
                    offsetY = 0;
                    offsetX = 3;
                } else if (actor.getTileId() >= 15 && actor.getTileId() <= 18) {
                    offsetY = -3;
                    offsetX = 2;
                } else if (actor.getTileId() >= 23 && actor.getTileId() <= 26) {
                    offsetY = 1;
                    offsetX = 8;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 30)) {
                    offsetY = -2;
                    offsetX = 10;
                } else if ((actor.getTileId() >= 31) & (actor.getTileId() <= 34)) {
                    offsetY = -2;
                    offsetX = 3;
                }
                break;
            case 2:
                offsetX = 0;
                offsetY = 0;
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 5;
                    offsetX = -12;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 7;
                    offsetX = -8;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = 7;
                    offsetX = -10;
                } else if (actor.getTileId() >= 7 && actor.getTileId() <= 10) {
                    offsetY = 5;
                    offsetX = 10;
                } else if (actor.getTileId() >= 11 && actor.getTileId() <= 14) {
                    offsetY = 5;
                    offsetX = 5;
                } else if (actor.getTileId() >= 15 && actor.getTileId() <= 18) {
                    offsetY = 0;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 23) & (actor.getTileId() <= 26)) {
                    offsetY = 5;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 34)) {
                    offsetY = 5;
                    offsetX = 5;
                }
                break;
            case 3:
                offsetX = 0;
                offsetY = 0;
                if (actor.getTileId() >= 35 && actor.getTileId() <= 38) {
                    offsetY = 11;
                    offsetX = -7;
                } else if (actor.getTileId() >= 39 && actor.getTileId() <= 42) {
                    offsetY = 8;
                    offsetX = -13;
                } else if (actor.getTileId() >= 43 && actor.getTileId() <= 46) {
                    offsetY = 8;
                    offsetX = -13;
                } else if ((actor.getTileId() >= 23) & (actor.getTileId() <= 26)) {
                    offsetY = 5;
                    offsetX = 5;
                } else if ((actor.getTileId() >= 27) & (actor.getTileId() <= 30)) {
                    offsetY = 5;
                    offsetX = 5;
                }
                break;
            default:
                offsetX = 0;
                offsetY = 0;
                break;
        }

        if (actor.getFacing() == 0) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // Facing-0 sprites include the tile offsets whether or not a second target is
                    // present.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 30 + offsetX, target.getY() + (target.getHeight3() >> 1) - 32 + offsetY));
                    // The damage goes either to the layout (second target) or to the primary
                    // renderer (no second target), never to both. The primary renderer then gets
                    // 0.
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, 0, firstSkipPiece, effectType, states, effectId));
                        this.queued.addElement(new BattleLayout(this.queued, renderList, spriteList, textList, this.children, actor, secondTarget, frameCache, damageText, skillKind, (byte) 2, damage, skipPiece, effectType, states, effectId, 0, 0));
                    } else {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    // Unlike the text-and-count second-target variant, this one still queues the
                    // flash effect when a second target is present.
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() - 40 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    // Only in type 3 does firstSkipPiece gate the hero piece and the flash effect.
                    // With a second target this branch is never reached.
                    if (!firstSkipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                        if ((actor.getTileId() & 0xFF) >= 35 && (actor.getTileId() & 0xFF) <= 58) {
                            this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, actor, frameCache, 12));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (actor.getFacing() == 1) {
            switch (actionType) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // Facing 1 keeps the fixed position without offsets. Here both the primary
                    // renderer and the layout receive effectId.
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4));
                    if (secondTargetId != 0) {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, 0, firstSkipPiece, effectType, states, effectId));
                        this.queued.addElement(new BattleLayout(this.queued, renderList, spriteList, textList, this.children, actor, secondTarget, frameCache, damageText, skillKind, (byte) 2, damage, skipPiece, effectType, states, effectId, 0, 0));
                    } else {
                        this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    }
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 2:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    break;
                case 3:
                    this.queued.addElement(new CharacterSprite(this.queued, spriteList, this.children, actor, frameCache, 12, target.getX() + target.getWidth3() + 21, target.getY() + (target.getHeight3() >> 1)));
                    this.queued.addElement(new BattleRenderer(this.queued, renderList, spriteList, textList, this.children, actor, target, frameCache, damageText, skillKind, actionType, damage, firstSkipPiece, effectType, states, effectId));
                    // Facing 1 queues no flash effect, and firstSkipPiece removes only the hero
                    // piece.
                    if (!firstSkipPiece) {
                        this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, actor, frameCache, 12));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the same 6 as groupType. This is the value seen by callers that hold the object as
     * an EffectGroup.
     */
    @Override
    public int getType() {
        return 6;
    }
}
