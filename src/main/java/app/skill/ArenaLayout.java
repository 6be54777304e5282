/*
 * Builds the queued steps of a battle animation in which one creature acts on a target, and in
 * some overloads on a second target as well. Each constructor looks up the creatures in the actor
 * table by the decimal string of their ids and records those ids in ids. It then appends effect
 * objects to queued in a fixed order: an optional ActionSetter, a caption TextBlock, a CounterItem
 * (labelled overloads only), a CharacterSprite placed beside the target, the BattleActor (plus a
 * BattleLayout when there is a second target), then HeroPiece and FlashEffect parts. Placement
 * depends on the attacker's facing (0 or 1) and on style, and the overloads without label and
 * count also shift the facing-0 sprite by an offset chosen from the attacker's tile id. Every
 * effect object receives this group's queued vector, and most also receive children, so they share
 * those collections with the group.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleActor;
import game.battle2.BattleLayout;
import game.battle2.CharacterSprite;
import game.battle2.CounterItem;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.TextBlock;
import game.effects.StateRecord;

/**
 * Effect group with type code 2. All of its work happens in the constructors, which fill the
 * inherited ids, queued and children collections; nothing is recomputed after construction.
 */
public class ArenaLayout extends EffectGroup {
   /**
    * This field hides the superclass field of the same name. The super.kind arguments passed to
    * BattleLayout below read EffectGroup's field, not this 2, and getType returns its own literal
    * 2 without reading either field.
    */
   public final int kind = 2;

   /**
    * Labelled single-target form. It always queues one caption TextBlock: the label, or the fixed
    * string when the action type is 4 or 5 and dispel is set. It also always queues a CounterItem
    * with count, and places the sprite without any tile-based offset.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      String label,
      int count,
      StateRecord[] states,
      short extraValue
   ) {
      super(queue);
      // Actors are keyed by the decimal string of the id, so id 7 is looked up as "7". A missing
      // key yields null from the Hashtable, and the attacker is dereferenced at getFacing below,
      // which then throws NullPointerException.
      Creature attacker = (Creature)actors.get(String.valueOf(attackerId));
      // The target is only dereferenced inside the facing branches. A missing target therefore
      // fails only when facing is 0 or 1 and style is between 0 and 5.
      Creature target = (Creature)actors.get(String.valueOf(targetId));
      // The attacker id is added to ids first and the target id second, and every constructor
      // keeps this order.
      this.ids.addElement(new Integer(attackerId));
      this.ids.addElement(new Integer(targetId));
      // When present, ActionSetter is the first element queued by this constructor. The cast
      // requires the creature to also be a Sprite, otherwise a ClassCastException is thrown here.
      if (withAction) {
         this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)attacker));
      }

      // Any action type other than 4 and 5 uses the label. Types 4 and 5 use the fixed string only
      // when dispel is set and fall back to the label otherwise, so exactly one TextBlock is
      // queued on every path.
      if (actionType != 4 && actionType != 5) {
         this.queued.addElement(new TextBlock(this.queued, frames, label, this.children, textList, attacker));
      } else if (dispel) {
         this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, textList, attacker));
      } else {
         this.queued.addElement(new TextBlock(this.queued, frames, label, this.children, textList, attacker));
      }

      // The CounterItem receives count unchanged and sits directly after the caption and before
      // the positioned parts.
      this.queued.addElement(new CounterItem(this.queued, count));
      // Facing 0 places the sprite to the left of the target and above its vertical middle, and
      // facing 1 places it past the target's right edge. Any other facing value queues nothing
      // beyond the parts added above.
      if (attacker.getFacing() == 0) {
         // Styles 0, 1, 4 and 5 share one layout. A style outside 0 to 5 matches no case, so no
         // sprite, BattleActor or HeroPiece is added.
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               // Example: a target at x 100 and y 200 with height 40 gives x 100 - 30 = 70 and y
               // 200 + (40 >> 1) - 42 = 178. The shift halves the height, rounding down.
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 30, target.getY() + (target.getHeight3() >> 1) - 42));
               // In the single-target form BattleActor gets the full damage and the caller's
               // suppressHit unchanged, together with effectKind, states and extraValue.
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               // The tile id is masked to its low 8 bits before the range test. For example, 291
               // (0x123) masks to 35 and still gets a FlashEffect, so any id whose low byte is
               // between 35 and 58 qualifies.
               if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 2:
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48, target.getY() + (target.getHeight3() >> 1) - 52));
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 3:
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48, target.getY() + (target.getHeight3() >> 1) - 52));
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               // Style 3 differs from style 2 only here: when suppressHit is true it queues just
               // the sprite and BattleActor, and skips both HeroPiece and the FlashEffect.
               if (!suppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
                  if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                     this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
                  }
               }
         }
      } else if (attacker.getFacing() == 1) {
         // None of the facing-1 cases ever queues a FlashEffect, whatever the attacker's tile id.
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               // Example: a target at x 100 with width 30, y 200 and height 40 gives x 100 + 30 +
               // 16 = 146 and y 200 + 20 - 4 = 216.
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 2:
               // Styles 2 and 3 sit 20 further right and 10 lower than the group above. The same
               // target gives x 100 + 30 + 36 = 166 and y 200 + 20 + 6 = 226.
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               // As with facing 0, style 3 drops HeroPiece when suppressHit is set.
               if (!suppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               }
         }
      }
   }

   /**
    * Labelled form with an optional second target, where a secondTargetId of 0 means none. With 0
    * it queues the same parts as the first constructor; otherwise the damage moves to a
    * BattleLayout aimed at the second creature.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      String label,
      int count,
      StateRecord[] states,
      short extraValue,
      int secondTargetId
   ) {
      super(queue);
      Creature attacker = (Creature)actors.get(String.valueOf(attackerId));
      Creature target = (Creature)actors.get(String.valueOf(targetId));
      this.ids.addElement(new Integer(attackerId));
      this.ids.addElement(new Integer(targetId));
      // with a second target, its part carries the damage and the style is forced to 4
      Creature secondTarget = null;
      // mainSuppressHit is the flag given to the BattleActor on the first target. It keeps the
      // caller's value when there is no second target and is cleared when there is one, in which
      // case the caller's suppressHit goes to the BattleLayout instead.
      boolean mainSuppressHit = suppressHit;
      if (secondTargetId != 0) {
         // A second id that is missing from the table leaves secondTarget null. It is passed on to
         // BattleLayout without any check in this constructor.
         secondTarget = (Creature)actors.get(String.valueOf(secondTargetId));
         mainSuppressHit = false;
         // The second target's id becomes the third entry of ids, after the attacker and the
         // target.
         this.ids.addElement(new Integer(secondTargetId));
         // Because the style becomes 4, the switches below always take the 0/1/4/5 group when a
         // second target exists. Cases 2 and 3 therefore run only without one, where
         // mainSuppressHit equals the caller's suppressHit.
         style = 4;
      } else {
         suppressHit = false;
      }

      if (withAction) {
         this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)attacker));
      }

      if (actionType != 4 && actionType != 5) {
         this.queued.addElement(new TextBlock(this.queued, frames, label, this.children, textList, attacker));
      } else if (dispel) {
         this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, textList, attacker));
      } else {
         this.queued.addElement(new TextBlock(this.queued, frames, label, this.children, textList, attacker));
      }

      this.queued.addElement(new CounterItem(this.queued, count));
      if (attacker.getFacing() == 0) {
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 30, target.getY() + (target.getHeight3() >> 1) - 42));
               // The BattleActor on the main target gets damage 0, and the BattleLayout on the
               // second target gets the full damage, style byte 2, the superclass kind and two
               // trailing zeros. For example, damage 50 is passed as 0 for the target and 50 for
               // the second target.
               if (secondTargetId != 0) {
                  this.queued
                     .addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, 0, mainSuppressHit, effectKind, states, extraValue));
                  this.queued
                     .addElement(
                        new BattleLayout(this.queued, actorList, spriteList, textList, this.children, attacker, secondTarget, frames, damageText, actionType, (byte)2, damage, suppressHit, super.kind, states, extraValue, 0, 0)
                     );
               } else {
                  // Without a second target this is the same BattleActor call as in the first
                  // constructor.
                  this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               }

               // HeroPiece and the tile-based FlashEffect follow in both cases, after the
               // BattleLayout when there is one.
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 2:
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48, target.getY() + (target.getHeight3() >> 1) - 52));
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 3:
               this.queued
                  .addElement(new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48, target.getY() + (target.getHeight3() >> 1) - 52));
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               // This branch is reached only when secondTargetId is 0, so the test uses the
               // caller's original suppressHit.
               if (!mainSuppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
                  if ((attacker.getTileId() & 0xFF) >= 35 && (attacker.getTileId() & 0xFF) <= 58) {
                     this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
                  }
               }
         }
      } else if (attacker.getFacing() == 1) {
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4)
                  );
               // The facing-1 layout splits the damage the same way: 0 for the main target and the
               // full amount for the BattleLayout on the second target.
               if (secondTargetId != 0) {
                  this.queued
                     .addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, 0, mainSuppressHit, effectKind, states, extraValue));
                  this.queued
                     .addElement(
                        new BattleLayout(this.queued, actorList, spriteList, textList, this.children, attacker, secondTarget, frames, damageText, actionType, (byte)2, damage, suppressHit, super.kind, states, extraValue, 0, 0)
                     );
               } else {
                  this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               }

               // No FlashEffect is queued for facing 1 here either.
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 2:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               // This branch is reached only without a second target, because a second target
               // forces style 4.
               if (!mainSuppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               }
         }
      }
   }

   /**
    * Unlabelled single-target form. It has no label or count, so it delegates with extraValue 0 to
    * the constructor that uses tile offsets and adds no CounterItem.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      StateRecord[] states
   ) {
      // Casting the last argument to short makes this call resolve to the 19-argument constructor
      // that ends in states and a short.
      this(queue, actors, actorList, spriteList, textList, camera, frames, damageText, attackerId, targetId, actionType, style, damage, suppressHit, withAction, dispel, effectKind, states, (short)0);
   }

   /**
    * Unlabelled form with an optional second target. It delegates with extraValue 0 to the
    * constructor ending in a short and an int.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      StateRecord[] states,
      int secondTargetId
   ) {
      // The short-cast 0 followed by the int id selects the 20-argument constructor that handles
      // both tile offsets and a second target.
      this(queue, actors, actorList, spriteList, textList, camera, frames, damageText, attackerId, targetId, actionType, style, damage, suppressHit, withAction, dispel, effectKind, states, (short)0, secondTargetId);
   }

   /**
    * Unlabelled single-target form. It queues a caption only for action type 6 or for types 4 and
    * 5 with dispel set, never queues a CounterItem, and shifts the facing-0 sprite by a per-tile
    * offset.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      StateRecord[] states,
      short extraValue
   ) {
      super(queue);
      Creature attacker = (Creature)actors.get(String.valueOf(attackerId));
      Creature target = (Creature)actors.get(String.valueOf(targetId));
      this.ids.addElement(new Integer(attackerId));
      this.ids.addElement(new Integer(targetId));
      if (withAction) {
         this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)attacker));
      }

      // Action types 4 and 5 without dispel, and every type other than 4, 5 and 6, queue no
      // TextBlock at all in this form, so the sprite may directly follow the optional
      // ActionSetter.
      if (actionType != 4 && actionType != 5) {
         if (actionType == 6) {
            this.queued.addElement(new TextBlock(this.queued, frames, "偷窃", this.children, textList, attacker));
         }
      } else if (dispel) {
         this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, textList, attacker));
      }

      // sprite offsets chosen by tile id and style
      int offsetX = 0;
      int offsetY = 0;
      // Offsets use the raw tile id, not the low 8 bits used for the FlashEffect test, so an id
      // such as 291 gets no offset here. Tile ids below 7 or above 46, and styles outside 0 to 5,
      // leave both offsets at 0.
      switch (style) {
         case 0:
         case 1:
         case 4:
         case 5:
            // Example: style 0 with tile 36 gives offsetY 13 and offsetX -10. For a target at x
            // 100, y 200, height 40 the sprite lands at x 100 - 30 - 10 = 60 and y 200 + 20 - 42 +
            // 13 = 191.
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 13;
               offsetX = -10;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 8;
               offsetX = -10;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 8;
               offsetX = -12;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 8;
               offsetX = 8;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 15;
               offsetX = 8;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 8;
               offsetX = 8;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 5;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 13;
               offsetX = 8;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 30) {
               offsetY = 8;
               offsetX = 13;
            } else if (attacker.getTileId() >= 31 && attacker.getTileId() <= 34) {
               offsetY = 8;
               offsetX = 8;
            }
            break;
         case 2:
            // Style 2 uses its own table. Tiles 27 to 34 share a single pair here, whereas styles
            // 0, 1, 4 and 5 split them at 30.
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 15;
               offsetX = -1;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 7;
               offsetX = -6;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 7;
               offsetX = -6;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 16;
               offsetX = 16;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 19;
               offsetX = 16;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 12;
               offsetX = 16;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 16;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 21;
               offsetX = 16;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 34) {
               offsetY = 16;
               offsetX = 21;
            }
            break;
         case 3:
            // Style 3 matches style 2 for tiles 7 to 34 but differs for 35 to 46. For example,
            // tile 40 gets x -13 and y 8 here, instead of x -6 and y 7.
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 14;
               offsetX = -7;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 8;
               offsetX = -13;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 8;
               offsetX = -13;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 16;
               offsetX = 16;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 19;
               offsetX = 16;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 12;
               offsetX = 16;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 16;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 21;
               offsetX = 16;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 34) {
               offsetY = 16;
               offsetX = 21;
            }
      }

      // Only the facing-0 positions add the offsets. The facing-1 positions below are identical to
      // those in the labelled constructors.
      if (attacker.getFacing() == 0) {
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 30 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 2:
               // Example: style 2 with tile 12 gives offsetX 16 and offsetY 19. A target at x 100,
               // y 200, height 40 then places the sprite at x 100 - 48 + 16 = 68 and y 200 + 20 -
               // 52 + 19 = 187.
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48 + offsetX, target.getY() + (target.getHeight3() >> 1) - 52 + offsetY)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48 + offsetX, target.getY() + (target.getHeight3() >> 1) - 52 + offsetY)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               // As in the labelled form, suppressHit on style 3 skips both HeroPiece and
               // FlashEffect.
               if (!suppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
                  if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                     this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
                  }
               }
         }
      } else if (attacker.getFacing() == 1) {
         // The computed offsets are ignored for facing 1, so any tile id gets the same positions
         // here.
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 2:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, suppressHit, effectKind, states, extraValue));
               if (!suppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               }
         }
      }
   }

   /**
    * Unlabelled form with an optional second target. It combines the second-target damage split of
    * the labelled variant with the caption rule and tile offsets of the unlabelled single-target
    * constructor.
    */
   public ArenaLayout(
      Vector queue,
      Hashtable actors,
      Vector actorList,
      Vector spriteList,
      Vector textList,
      Camera camera,
      FrameCache frames,
      DamageTextManager damageText,
      int attackerId,
      int targetId,
      byte actionType,
      byte style,
      int damage,
      boolean suppressHit,
      boolean withAction,
      boolean dispel,
      byte effectKind,
      StateRecord[] states,
      short extraValue,
      int secondTargetId
   ) {
      super(queue);
      Creature attacker = (Creature)actors.get(String.valueOf(attackerId));
      Creature target = (Creature)actors.get(String.valueOf(targetId));
      this.ids.addElement(new Integer(attackerId));
      this.ids.addElement(new Integer(targetId));
      // with a second target, its part carries the damage and the style is forced to 4
      Creature secondTarget = null;
      boolean mainSuppressHit = suppressHit;
      // As in the labelled variant, a nonzero id adds a third id, clears mainSuppressHit and
      // forces style 4, so the offset table below then always uses the 0/1/4/5 values.
      if (secondTargetId != 0) {
         secondTarget = (Creature)actors.get(String.valueOf(secondTargetId));
         mainSuppressHit = false;
         this.ids.addElement(new Integer(secondTargetId));
         style = 4;
      } else {
         suppressHit = false;
      }

      if (withAction) {
         this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)attacker));
      }

      // The caption rule matches the single-target unlabelled form: the theft string only for type
      // 6, and the dispel string only for types 4 and 5 with dispel set.
      if (actionType != 4 && actionType != 5) {
         if (actionType == 6) {
            this.queued.addElement(new TextBlock(this.queued, frames, "偷窃", this.children, textList, attacker));
         }
      } else if (dispel) {
         this.queued.addElement(new TextBlock(this.queued, frames, "破魔", this.children, textList, attacker));
      }

      // sprite offsets chosen by tile id and style
      int offsetY = 0;
      int offsetX = 0;
      // With a second target only the first table can apply. For example, tile 20 then gives
      // offsetX 5 and offsetY 20 whatever style the caller passed.
      switch (style) {
         case 0:
         case 1:
         case 4:
         case 5:
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 13;
               offsetX = -10;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 8;
               offsetX = -10;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 8;
               offsetX = -12;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 8;
               offsetX = 8;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 15;
               offsetX = 8;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 8;
               offsetX = 8;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 5;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 13;
               offsetX = 8;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 30) {
               offsetY = 8;
               offsetX = 13;
            } else if (attacker.getTileId() >= 31 && attacker.getTileId() <= 34) {
               offsetY = 8;
               offsetX = 8;
            }
            break;
         case 2:
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 15;
               offsetX = -1;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 7;
               offsetX = -6;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 7;
               offsetX = -6;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 16;
               offsetX = 16;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 19;
               offsetX = 16;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 12;
               offsetX = 16;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 16;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 21;
               offsetX = 16;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 34) {
               offsetY = 16;
               offsetX = 21;
            }
            break;
         case 3:
            if (attacker.getTileId() >= 35 && attacker.getTileId() <= 38) {
               offsetY = 14;
               offsetX = -7;
            } else if (attacker.getTileId() >= 39 && attacker.getTileId() <= 42) {
               offsetY = 8;
               offsetX = -13;
            } else if (attacker.getTileId() >= 43 && attacker.getTileId() <= 46) {
               offsetY = 8;
               offsetX = -13;
            } else if (attacker.getTileId() >= 7 && attacker.getTileId() <= 10) {
               offsetY = 16;
               offsetX = 16;
            } else if (attacker.getTileId() >= 11 && attacker.getTileId() <= 14) {
               offsetY = 19;
               offsetX = 16;
            } else if (attacker.getTileId() >= 15 && attacker.getTileId() <= 18) {
               offsetY = 12;
               offsetX = 16;
            } else if (attacker.getTileId() >= 19 && attacker.getTileId() <= 22) {
               offsetY = 20;
               offsetX = 16;
            } else if (attacker.getTileId() >= 23 && attacker.getTileId() <= 26) {
               offsetY = 21;
               offsetX = 16;
            } else if (attacker.getTileId() >= 27 && attacker.getTileId() <= 34) {
               offsetY = 16;
               offsetX = 21;
            }
      }

      if (attacker.getFacing() == 0) {
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 30 + offsetX, target.getY() + (target.getHeight3() >> 1) - 42 + offsetY)
                  );
               // With a second target the main BattleActor gets damage 0 and mainSuppressHit
               // false, while the BattleLayout gets the full damage and the caller's suppressHit.
               if (secondTargetId != 0) {
                  this.queued
                     .addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, 0, mainSuppressHit, effectKind, states, extraValue));
                  this.queued
                     .addElement(
                        new BattleLayout(this.queued, actorList, spriteList, textList, this.children, attacker, secondTarget, frames, damageText, actionType, (byte)2, damage, suppressHit, super.kind, states, extraValue, 0, 0)
                     );
               } else {
                  this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               }

               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 2:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48 + offsetX, target.getY() + (target.getHeight3() >> 1) - 52 + offsetY)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                  this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
               }
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() - 48 + offsetX, target.getY() + (target.getHeight3() >> 1) - 52 + offsetY)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               // This branch is reached only when secondTargetId is 0, where mainSuppressHit still
               // holds the caller's flag.
               if (!mainSuppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
                  if ((attacker.getTileId() & 255) >= 35 && (attacker.getTileId() & 255) <= 58) {
                     this.queued.addElement(new FlashEffect(this.queued, spriteList, this.children, attacker, frames, 12));
                  }
               }
         }
      } else if (attacker.getFacing() == 1) {
         switch (style) {
            case 0:
            case 1:
            case 4:
            case 5:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 16, target.getY() + (target.getHeight3() >> 1) - 4)
                  );
               // The facing-1 layout splits the damage between the two targets in the same way,
               // with no offset applied to the sprite.
               if (secondTargetId != 0) {
                  this.queued
                     .addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, 0, mainSuppressHit, effectKind, states, extraValue));
                  this.queued
                     .addElement(
                        new BattleLayout(this.queued, actorList, spriteList, textList, this.children, attacker, secondTarget, frames, damageText, actionType, (byte)2, damage, suppressHit, super.kind, states, extraValue, 0, 0)
                     );
               } else {
                  this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               }

               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 2:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               break;
            case 3:
               this.queued
                  .addElement(
                     new CharacterSprite(this.queued, spriteList, this.children, attacker, frames, 12, target.getX() + target.getWidth3() + 36, target.getY() + (target.getHeight3() >> 1) + 6)
                  );
               this.queued.addElement(new BattleActor(this.queued, actorList, spriteList, textList, this.children, attacker, target, frames, damageText, actionType, style, damage, mainSuppressHit, effectKind, states, extraValue));
               if (!mainSuppressHit) {
                  this.queued.addElement(new HeroPiece(this.queued, spriteList, this.children, attacker, frames, 12));
               }
         }
      }
   }

   /**
    * Returns the literal type code 2, the same value as the kind field declared in this class,
    * without reading either kind field.
    */
   @Override
   public int getType() {
      return 2;
   }
}
