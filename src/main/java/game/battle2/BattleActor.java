/*
 * Builds the queued draw steps for one battle action between selfUnit and opponentUnit, appending
 * sprite, effect and unit-animation operations to shared Vectors through the inherited addOp,
 * addPart, addExtra and addTail helpers. The constructor reads selfUnit's facing (0 or 1) and the
 * formation code, creates the sprites that combination needs and preloads unit animations. build
 * later reads the same facing and formation to pick one layout method, so each layout method
 * relies on the fields its matching constructor branch set. Shared state includes a SmokeEmitter,
 * an optional guard swarm, side effects that exist only with hasSpecial, and an EffectSet built
 * from the StateRecord array, which drawActionSequence walks in step with that array. When a hat
 * sprite exists, the start values passed to the helpers are moved 8 or 9 later.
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
import app.draw.skill.SkillRenderE;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderC;

/**
 * The unit roles depend on the formation. In formation 3, selfUnit receives the hurt and attack
 * animations and item effects fire on it. Skill renderers also get selfUnit in formations 3 and 4.
 * In the other formations most effects land on opponentUnit.
 */
public class BattleActor extends AbstractPainter {
   /**
    * Only initGuard sets this, for styles 4 and 5. drawGuard tests it, so for every other style
    * the null guardSprite is never touched.
    */
   private boolean guardActive;
   /**
    * initSideEffect makes this when hasSpecial is set and the side unit's getState() is 1. The
    * layout methods use it under those same two tests, so they expect the unit's state to be
    * unchanged since construction.
    */
   private RiseEffect auraEffect;
   /**
    * initItems builds this from actionSpecs. It stays null when the array is empty, or in
    * formations 1 and 5, which never call initItems. drawActionSequence then queues nothing.
    */
   private EffectSet itemEffects;
   /**
    * Birds effect that initSideEffect makes for a side unit in state 0 under hasSpecial. The
    * layout methods queue it together with that unit's dead animation.
    */
   private Effect sideSprite;
   /**
    * Taken from getSpriteWidth() of the side unit when sideSprite is made. initSideEffect loads it
    * as a sprite, and the layout methods pass it back alongside sideSprite.
    */
   private int sideIndex;
   /**
    * A BallSwarm for styles 4 and 5, otherwise null. It is drawn only through drawGuard.
    */
   private Effect guardSprite;
   /**
    * Only drawCenterLayout and drawBinOverlay read this, and both first check that it is set and
    * that variant is non-zero.
    */
   private Effect barSprite;
   /**
    * initBin creates this in formation 4. drawCenterLayout or drawBinOverlay then draws it centred
    * on the opponent.
    */
   private Effect binSprite;
   /**
    * Handed only to the RiseEffect constructor. Nothing in this class appends to it directly.
    */
   private Vector effectList;
   /**
    * Second list for ops that place effects such as the guard, shield, cover, hat, aura, particle
    * swarms and orbit sprite. In some layouts it also takes bifengSprite and the ground shadow.
    */
   private Vector displayList;
   /**
    * Second list for most strike, glow, shadow, bin, bar and item-effect ops.
    */
   private Vector overlayList;
   /**
    * First list in most helper calls. build's own selfUnit ops, the pose and cover ops of
    * drawDefenderFront and drawBehindGuard, and item kinds 1, 4 and 11 go to the inherited items
    * list instead.
    */
   private Vector spriteList;
   /**
    * The acting unit. Its facing (0 or 1) selects the whole constructor and build branch, and its
    * tile id picks the strike offsets in drawAttackerFront and drawCenterLayout.
    */
   private Creature selfUnit;
   /**
    * The other unit. It receives most effects outside formation 3 and is the unit
    * drawActionSequence is called with.
    */
   private Creature opponentUnit;
   /**
    * Passed to number, status and styled ops, to the skill renderers and to EffectSet.fire.
    */
   private DamageTextManager context;
   /**
    * Chooses the guard in initGuard, the bar in initBin and the branch in drawStyledEffect. Style
    * 3 adds none of the three, and style 2 adds only the styled op.
    */
   private byte styleId;
   /**
    * Layout code 0 to 5, read by both the constructor and build. Any other value makes both stop
    * after their facing setup.
    */
   private byte formation;
   /**
    * Passed to DamageNumber and to the style 0, 1, 4 and 5 ops. A value of 0 skips the bar in
    * formation 4.
    */
   private int variant;
   /**
    * Zero when the shortest constructor is used. It reaches only the ops created in
    * drawStyledEffect.
    */
   private short effectDelay;
   /**
    * Gates the side effects, both their creation in initSideEffect and their draw steps, and with
    * kind 7 the hat. It is also forwarded to the skill renderers.
    */
   private boolean hasSpecial;
   /**
    * With hasSpecial, kind 7 creates hatSprite in formations 0 and 2. In drawCasterBack and
    * drawRearGuard, kinds 35 and 42 place the opponent at getSpriteX/getSpriteY instead of
    * getX/getY.
    */
   private byte kind;
   /**
    * One emitter per instance, created for every formation. Whichever layout method build runs
    * reconfigures it with a position and two numbers that differ per layout. Formations 1 and 5
    * never draw it.
    */
   private SmokeEmitter groundShadow;
   private FrameCache resources;
   /**
    * Matches the effect list of itemEffects position by position. drawActionSequence and pickUnit
    * read the entry at the same index for kind, value, level and flag.
    */
   private StateRecord[] actionSpecs;
   /**
    * Created only when selfUnit faces 0. Only the facing-0 layout methods draw it, and none of the
    * facing-1 methods read it.
    */
   private Effect bifengSprite;
   /**
    * Created for both facings and queued by each of the eight layout methods, after an offset from
    * selfUnit.
    */
   private Effect glowSprite;
   /**
    * Exists only with hasSpecial and kind 7 in formations 0 and 2. When present, the layout method
    * moves its start values by frameShift.
    */
   private NbsEffect hatSprite;
   /**
    * Strike effect created for formations 0, 2, 3 and 4, the ones whose layout methods draw it.
    * Some paths call setState(4) on it right after creation.
    */
   private CriticalEffect2 mainSprite;
   /**
    * Created only in formation 2: "shield1" for facing 0 and "shield0" for facing 1.
    * drawCasterBack and drawRearGuard dereference it with no null check.
    */
   private Effect shieldSprite;
   /**
    * MirrorSprite made in formation 3. It starts at the same offsets from the opponent's centre
    * that drawDefenderFront and drawBehindGuard recompute.
    */
   private Effect coverSprite;
   /**
    * OrbitSprite made only in formation 5 and queued only by build's formation-5 branches.
    */
   private Effect effectSprite;
   /**
    * Set only by the longest constructor, after the others have run. When true, build skips the
    * tile 27 to 34 step in its facing-0 branch.
    */
   private boolean suppressExtra;

   /**
    * Delegates with effectDelay 0 and leaves suppressExtra false.
    */
   public BattleActor(Vector baseList, Vector effectList, Vector displayList, Vector overlayList, Vector spriteList, Creature selfUnit, Creature opponentUnit, FrameCache resources, DamageTextManager context, byte styleId, byte formation, int variant, boolean hasSpecial, byte kind, StateRecord[] actionSpecs) {
      this(baseList, effectList, displayList, overlayList, spriteList, selfUnit, opponentUnit, resources, context, styleId, formation, variant, hasSpecial, kind, actionSpecs, (short)0);
   }

   /**
    * Stores the inputs, then creates the sprites for selfUnit's facing and for the formation. It
    * also preloads the unit animations that build and the chosen layout method queue, so those
    * later calls find them loaded.
    */
   public BattleActor(Vector baseList, Vector effectList, Vector displayList, Vector overlayList, Vector spriteList, Creature selfUnit, Creature opponentUnit, FrameCache resources, DamageTextManager context, byte styleId, byte formation, int variant, boolean hasSpecial, byte kind, StateRecord[] actionSpecs, short effectDelay) {
      super(baseList);
      this.effectList = effectList;
      this.displayList = displayList;
      this.overlayList = overlayList;
      this.spriteList = spriteList;
      this.selfUnit = selfUnit;
      this.opponentUnit = opponentUnit;
      this.context = context;
      this.styleId = styleId;
      this.formation = formation;
      this.variant = variant;
      this.effectDelay = effectDelay;
      this.hasSpecial = hasSpecial;
      this.kind = kind;
      // Created from the resources parameter, before the field is assigned, for every formation.
      this.groundShadow = new SmokeEmitter(resources);
      this.resources = resources;
      this.actionSpecs = actionSpecs;
      // Rows of two numbers handed to the CriticalEffect2 constructors that take an extra array.
      // Both formation-0 paths and facing-1 formation 3 use shorter constructors and never read
      // it.
      byte[][] frameOffsets = new byte[][]{{0, 0}, {-9, -6}, {-3, 0}};
      // Facing 0 preloads animations 23 and 18, which build uses through playAnimation(23) and an
      // op on 18. A facing other than 0 or 1 leaves every sprite null, and build then adds
      // nothing.
      if (selfUnit.getFacing() == 0) {
         // Only facing 0 creates bifengSprite, matching the four facing-0 layout methods that
         // queue it.
         this.bifengSprite = new AnimatedSprite2(resources, "bifeng", 2);
         this.glowSprite = new AnimatedSprite2(resources, "zhuanguang");
         selfUnit.loadSprite(23);
         selfUnit.loadSprite(18);
         switch(formation) {
         case 0:
            // The hat sits below the opponent. For example, opponent x 100, width 40, y 60 and
            // height 48 give position (124, 121) with depth 123, two more than its y.
            if(hasSpecial && kind == 7) {
               this.hatSprite = new NbsEffect(resources, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) + 4, opponentUnit.getY() + opponentUnit.getHeight3() + 13);
               this.hatSprite.setDepth(opponentUnit.getY() + opponentUnit.getHeight3() + 15);
            }

            // The side effects follow the opponent here, which is the unit drawAttackerFront
            // animates.
            this.initSideEffect(opponentUnit, resources);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3);
            // Preloads the opponent hurt animation that drawAttackerFront queues at frameShift +
            // 2.
            opponentUnit.loadSprite(opponentUnit.getHurtAnim());
            // Builds the guard before the item effects. Both depend only on styleId and the specs,
            // so their order does not matter.
            this.initGuard(resources);
            // Mode 1 with the full actionSpecs array. Nothing is built when the array is empty.
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         // Formation 1 creates no sprites, because build queues only opponent ops for it. Unknown
         // formation codes land here too.
         case 1:
         default:
            break;
         case 2:
            if(hasSpecial && kind == 7) {
               this.hatSprite = new NbsEffect(resources, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) + 4, opponentUnit.getY() + opponentUnit.getHeight3() + 13);
               this.hatSprite.setDepth(opponentUnit.getY() + opponentUnit.getHeight3() + 15);
            }

            this.initSideEffect(opponentUnit, resources);
            // Unlike formation 0, this form takes the frameOffsets rows.
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1, frameOffsets);
            // drawCasterBack reads shieldSprite without a null check, so this path has to create
            // it.
            this.shieldSprite = new AnimatedSprite2(resources, "shield1");
            this.initGuard(resources);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 3:
            // In formation 3 the side effects follow selfUnit, matching drawDefenderFront, which
            // animates selfUnit as the hurt unit.
            this.initSideEffect(selfUnit, resources);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1, frameOffsets);
            this.mainSprite.setState((byte)4);
            // The cover starts at the opponent's centre minus (24, 30), the same offsets
            // drawDefenderFront recomputes before drawing it.
            this.coverSprite = new MirrorSprite(resources, (byte)1, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) - 24, opponentUnit.getY() + (opponentUnit.getHeight3() >> 1) - 30, (byte)1);
            // Preloads the selfUnit hurt and attack animations that drawDefenderFront queues at 8
            // and 16.
            selfUnit.loadSprite(selfUnit.getHurtAnim());
            selfUnit.loadSprite(selfUnit.getAttackAnim());
            this.initGuard(resources);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 4:
            // Formation 4 creates no guard and no side effects. Its layout methods never call
            // drawGuard and never read the side sprites.
            this.initBin(resources, opponentUnit);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1, frameOffsets);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 5:
            // Only the orbit sprite around the opponent is made. build's formation-5 branch queues
            // it after the styled effect.
            this.effectSprite = new OrbitSprite(opponentUnit, 1, 3);
         }
      } else if(selfUnit.getFacing() == 1) {
         // Facing 1 creates no bifengSprite, and none of the facing-1 layout methods draw it.
         // Animations 24 and 13 match build's facing-1 branch.
         this.glowSprite = new AnimatedSprite2(resources, "zhuanguang");
         selfUnit.loadSprite(24);
         selfUnit.loadSprite(13);
         switch(formation) {
         case 0:
            if(hasSpecial && kind == 7) {
               // The hat x offset is -6 here, -4 in formation 2 and +4 for facing 0. The y and
               // depth rule is the same in all three.
               this.hatSprite = new NbsEffect(resources, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) - 6, opponentUnit.getY() + opponentUnit.getHeight3() + 13);
               this.hatSprite.setDepth(opponentUnit.getY() + opponentUnit.getHeight3() + 15);
            }

            this.initSideEffect(opponentUnit, resources);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3);
            // Facing 1 formation 0 sets state 4 on the strike effect, which the facing-0
            // formation-0 path leaves unset.
            this.mainSprite.setState((byte)4);
            opponentUnit.loadSprite(opponentUnit.getHurtAnim());
            this.initGuard(resources);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
         case 1:
         default:
            break;
         case 2:
            if(hasSpecial && kind == 7) {
               this.hatSprite = new NbsEffect(resources, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) - 4, opponentUnit.getY() + opponentUnit.getHeight3() + 13);
               this.hatSprite.setDepth(opponentUnit.getY() + opponentUnit.getHeight3() + 15);
            }

            this.initSideEffect(opponentUnit, resources);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1, frameOffsets);
            this.mainSprite.setState((byte)4);
            // Facing 1 uses "shield0". drawRearGuard also reads getLayer() from it to place the
            // shield.
            this.shieldSprite = new AnimatedSprite2(resources, "shield0");
            this.initGuard(resources);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 3:
            this.initSideEffect(selfUnit, resources);
            // The four-argument form, without frameOffsets, unlike the facing-0 formation-3 path.
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1);
            // The cover offset from the opponent's centre is (+5, -13) here, repeated in
            // drawBehindGuard.
            this.coverSprite = new MirrorSprite(resources, (byte)0, opponentUnit.getX() + (opponentUnit.getWidth3() >> 1) + 5, opponentUnit.getY() + (opponentUnit.getHeight3() >> 1) - 13, (byte)1);
            selfUnit.loadSprite(selfUnit.getHurtAnim());
            selfUnit.loadSprite(selfUnit.getAttackAnim());
            this.initGuard(resources);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 4:
            this.initBin(resources, opponentUnit);
            this.mainSprite = new CriticalEffect2(resources, "bizha", 3, 1, frameOffsets);
            this.mainSprite.setState((byte)4);
            this.initItems(opponentUnit, resources, (byte)1, actionSpecs);
            break;
         case 5:
            this.effectSprite = new OrbitSprite(opponentUnit, 1, 3);
         }
      }

   }

   /**
    * Runs the full constructor first. suppressExtra is read only in build, so assigning it
    * afterwards is enough.
    */
   public BattleActor(Vector baseList, Vector effectList, Vector displayList, Vector overlayList, Vector spriteList, Creature selfUnit, Creature opponentUnit, FrameCache resources, DamageTextManager context, byte styleId, byte formation, int variant, boolean hasSpecial, byte kind, StateRecord[] actionSpecs, short effectDelay, boolean suppressExtra) {
      this(baseList, effectList, displayList, overlayList, spriteList, selfUnit, opponentUnit, resources, context, styleId, formation, variant, hasSpecial, kind, actionSpecs, effectDelay);
      this.suppressExtra = suppressExtra;
   }

   /**
    * Picks the unit handed to a skill renderer from the spec's level and the mode. Outside
    * formation 3, level 0 gives opponentUnit and level 1 gives selfUnit; mode 2 swaps them, and
    * formation 3 swaps them again. For example, formation 0, level 1, mode 2 returns opponentUnit.
    * Levels other than 0 and 1 return null.
    */
   private Creature pickUnit(int index, int mode) {
      Creature picked = null;
      if(this.formation == 3) {
         if(this.actionSpecs[index].getLevel() == 0) {
            picked = mode == 2?this.opponentUnit:this.selfUnit;
         } else if(this.actionSpecs[index].getLevel() == 1) {
            picked = mode == 2?this.selfUnit:this.opponentUnit;
         }
      } else if(this.actionSpecs[index].getLevel() == 0) {
         picked = mode == 2?this.selfUnit:this.opponentUnit;
      } else if(this.actionSpecs[index].getLevel() == 1) {
         picked = mode == 2?this.opponentUnit:this.selfUnit;
      }

      return picked;
   }

   /**
    * build passes its random 0-or-1 roll as flip. The op's sixth argument becomes 1 when the roll
    * is 0 and 0 when it is 1, and both forms are centred on the opponent.
    */
   private void drawStatusBar(int flip) {
      if(flip == 0) {
         addOp(this.spriteList, this.context, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), 1, 3);
      } else {
         addOp(this.spriteList, this.context, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), 0, 3);
      }

   }

   /**
    * Does nothing unless initGuard set guardActive. The depth is written onto the shared
    * guardSprite before its part and extra ops are queued.
    */
   private void drawGuard(int x, int y, int depth, int frame) {
      if(this.guardActive) {
         this.guardSprite.setDepth(depth);
         addPart(this.spriteList, this.displayList, this.guardSprite, frame, x, y);
         addExtra(this.spriteList, this.displayList, this.guardSprite);
      }

   }

   /**
    * Walks itemEffects' effect list and queues each entry according to
    * actionSpecs[index].getKind(). The first entry is placed on its own. Each later entry is
    * chained after the one before it, using states[index - 1]. Kinds outside 1 to 11, and kind 8
    * when it is not an IceEffect, are the cases that need care when adding a kind.
    */
   private void drawActionSequence(Creature target) {
      // Returns without queuing anything when initItems built no set or the set holds no effects.
      if(this.itemEffects != null && !this.itemEffects.getEffects().isEmpty()) {
         Effect previous = null;
         byte[] states = this.itemEffects.getStates();
         // A selfUnit op is queued first: animation 9 for facing 0, 14 for facing 1, both with 7.
         if(this.selfUnit.getFacing() == 0) {
            addPart(this.spriteList, this.selfUnit, 7, 9);
         } else if(this.selfUnit.getFacing() == 1) {
            addPart(this.spriteList, this.selfUnit, 7, 14);
         }

         // counts only the entries of a handled kind
         byte drawIndex = 0;

         // The loop runs to the effect count, so actionSpecs and states must have at least that
         // many entries.
         for(int index = 0; index < this.itemEffects.getEffects().size(); ) {
            Effect current = (Effect)this.itemEffects.getEffects().elementAt(index);
            // Kind 9 is centred on the opponent. The first entry is queued with 2 and a 0 byte;
            // later entries chain after previous with its state.
            if(this.actionSpecs[index].getKind() == 9) {
               if(previous == null) {
                  addOp(this.spriteList, this.overlayList, current, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), (byte)0);
               } else {
                  addOp(this.spriteList, this.overlayList, previous, states[index - 1], current, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1));
               }

               addExtra(this.spriteList, this.overlayList, current);
               // Formation 3 fires item effects on selfUnit, and every other formation fires them
               // on opponentUnit. Kinds 9, 3 and 7 all follow this rule.
               if(this.formation == 3) {
                  this.itemEffects.fire(this.selfUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
               } else {
                  this.itemEffects.fire(this.opponentUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
               }
               ++drawIndex;
            } else {
               NumberDisplay numberDisplay;
               int offsetX;
               int offsetY;
               // Kind 1 adds a number and a particle swarm at selfUnit only for a positive value.
               // Otherwise numberDisplay stays null, and the second value check below keeps it
               // from being queued.
               if(this.actionSpecs[index].getKind() == 1) {
                  if(this.actionSpecs[index].getValue() > 0) {
                     numberDisplay = new NumberDisplay(this.resources, this.actionSpecs[index].getValue(), this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (target.getHeight3() >> 1) - 7, this.selfUnit.getY() - 10, this.selfUnit, this.opponentUnit, (byte)2, 1, 3);
                     ParticleSwarm swarm = new ParticleSwarm(this.items, this.displayList, this.resources, this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + this.selfUnit.getHeight3(), this.selfUnit.getY() - 3, 0, 0, 0, (byte)0);
                     this.items.addElement(swarm);
                  } else {
                     numberDisplay = null;
                  }

                  // The offsets are (8, 8) for facing 0 and (-8, -6) for facing 1. With opponent x
                  // 100 and width 40, the effect lands at x 128 for facing 0 and 112 for facing 1.
                  offsetX = 8;
                  if(this.selfUnit.getFacing() == 1) {
                     offsetX = -8;
                  }

                  if(this.selfUnit.getFacing() == 1) {
                     offsetY = -6;
                  } else {
                     offsetY = 8;
                  }

                  // Unlike kinds 9 and 7, the first entry here is queued as a part with 3 on the
                  // inherited items list.
                  if(previous == null) {
                     addPart(this.items, this.overlayList, current, 3, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + offsetX, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + offsetY);
                  } else {
                     addOp(this.items, this.overlayList, previous, states[index - 1], current, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + offsetX, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + offsetY);
                  }

                  addExtra(this.items, this.overlayList, current);
                  // The number is chained after current with 5 and placed 7 above selfUnit's
                  // middle.
                  if(this.actionSpecs[index].getValue() > 0) {
                     addOp(this.items, this.overlayList, current, numberDisplay, 5, this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1) - 7);
                     addExtra(this.items, this.overlayList, numberDisplay);
                  }
                  ++drawIndex;
               } else if(this.actionSpecs[index].getKind() == 3) {
                  // Kinds 3, 4, 5 and 6 hand the drawing to a skill renderer built from the spec's
                  // flag. It receives opponentUnit, except in formations 3 and 4 where it receives
                  // selfUnit, plus pickUnit(index, 0) and the previous state, which is 0 for the
                  // first entry.
                  SkillRenderA skillRender = new SkillRenderA(this.actionSpecs[index].isFlag());
                  byte previousState = 0;
                  if(previous != null) {
                     previousState = states[index - 1];
                  }

                  if(this.formation != 3 && this.formation != 4) {
                     skillRender.draw(this.spriteList, this.overlayList, this.opponentUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                  } else {
                     skillRender.draw(this.spriteList, this.overlayList, this.selfUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                  }

                  if(this.formation == 3) {
                     this.itemEffects.fire(this.selfUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
                  } else {
                     this.itemEffects.fire(this.opponentUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
                  }
                  ++drawIndex;
               } else if(this.actionSpecs[index].getKind() == 7) {
                  // Like kind 9, but the first entry is queued with drawIndex * 8 + 8. On the
                  // first pass drawIndex is still 0, which gives 8.
                  if(previous == null) {
                     addOp(this.spriteList, this.overlayList, current, drawIndex * 8 + 8, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), (byte)0);
                  } else {
                     addOp(this.spriteList, this.overlayList, previous, states[index - 1], current, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1));
                  }

                  addExtra(this.spriteList, this.overlayList, current);
                  if(this.formation == 3) {
                     this.itemEffects.fire(this.selfUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
                  } else {
                     this.itemEffects.fire(this.opponentUnit, this.actionSpecs[index].getValue(), current, 1, 2, this.spriteList, this.context, this, 0);
                  }
                  ++drawIndex;
               } else {
                  if(this.actionSpecs[index].getKind() == 10) {
                     // The target point is the opponent's centre for facing 0, and 35 right and 10
                     // lower for facing 1. Any other facing leaves it at (0, 0).
                     int targetX = 0;
                     int targetY = 0;
                     if(this.opponentUnit.getFacing() == 0) {
                        targetX = this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1);
                        targetY = this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1);
                     } else if(this.opponentUnit.getFacing() == 1) {
                        targetX = this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + 35;
                        targetY = this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + 10;
                     }

                     if(previous == null) {
                        addOp(this.spriteList, this.overlayList, current, drawIndex * 8 + 8, targetX, targetY, (byte)0);
                     } else {
                        addOp(this.spriteList, this.overlayList, previous, states[index - 1], current, targetX, targetY);
                     }

                     addExtra(this.spriteList, this.overlayList, current);
                     // A positive value adds a damage op with a random 0-or-1 roll, centred on
                     // selfUnit in formation 3 and on the opponent otherwise.
                     if(this.actionSpecs[index].getValue() > 0) {
                        if(this.formation == 3) {
                           addPart(this.spriteList, current, (byte)0, this.context, this.actionSpecs[index].getValue(), this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.selfUnit);
                        } else {
                           addPart(this.spriteList, current, (byte)0, this.context, this.actionSpecs[index].getValue(), this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.opponentUnit);
                        }
                     }
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 8) {
                     ((IceEffect)current).setTargetY(this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1));
                     // Kind 8 needs current to be an IceEffect. Its x sits 6 left of the
                     // opponent's centre for facing 0 and 6 right otherwise, it starts 70 above
                     // the target parameter's y, and reset() runs after the positions are set.
                     if(this.opponentUnit.getFacing() == 0) {
                        ((IceEffect)current).setX(this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) - 6);
                     } else {
                        ((IceEffect)current).setX(this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + 6);
                     }

                     ((IceEffect)current).setY(target.getY() - 70);
                     ((IceEffect)current).reset();
                     // The queued position is 70 above the opponent's y, matching the starting
                     // height set on the effect.
                     if(previous == null) {
                        addOp(this.spriteList, this.overlayList, current, drawIndex * 8 + 8, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() - 70, (byte)0);
                     } else {
                        addOp(this.spriteList, this.overlayList, previous, current, states[index - 1], this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() - 70);
                     }

                     addExtra(this.spriteList, this.overlayList, current);
                     if(this.actionSpecs[index].getValue() > 0) {
                        if(this.formation == 3) {
                           addPart(this.spriteList, current, (byte)0, this.context, this.actionSpecs[index].getValue(), this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.selfUnit);
                        } else {
                           addPart(this.spriteList, current, (byte)0, this.context, this.actionSpecs[index].getValue(), this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), MathUtil.randomRange(0, 1), 0, this.opponentUnit);
                        }
                     }
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 4) {
                     // Same pattern as kind 3, but the ops go to the inherited items list and no
                     // fire call follows.
                     SkillRenderD skillRender = new SkillRenderD(this.actionSpecs[index].isFlag());
                     byte previousState = 0;
                     if(previous != null) {
                        previousState = states[index - 1];
                     }

                     if(this.formation != 3 && this.formation != 4) {
                        skillRender.draw(this.items, this.overlayList, this.opponentUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     } else {
                        skillRender.draw(this.items, this.overlayList, this.selfUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     }
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 5) {
                     // SkillRenderE writes to spriteList and, like kinds 4 and 6, does not call
                     // fire.
                     SkillRenderE skillRender = new SkillRenderE(this.actionSpecs[index].isFlag());
                     byte previousState = 0;
                     if(previous != null) {
                        previousState = states[index - 1];
                     }

                     if(this.formation != 3 && this.formation != 4) {
                        skillRender.draw(this.spriteList, this.overlayList, this.opponentUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     } else {
                        skillRender.draw(this.spriteList, this.overlayList, this.selfUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     }
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 6) {
                     // SkillRenderB follows the same call shape as kinds 3 and 5.
                     SkillRenderB skillRender = new SkillRenderB(this.actionSpecs[index].isFlag());
                     byte previousState = 0;
                     if(previous != null) {
                        previousState = states[index - 1];
                     }

                     if(this.formation != 3 && this.formation != 4) {
                        skillRender.draw(this.spriteList, this.overlayList, this.opponentUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     } else {
                        skillRender.draw(this.spriteList, this.overlayList, this.selfUnit, this.resources, current, previous, drawIndex, this, this.context, previousState, this.formation, this.pickUnit(index, 0), this.hasSpecial);
                     }
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 2) {
                     (new SkillRenderC(this.actionSpecs[index].isFlag())).draw(this.spriteList, this.overlayList, this.items, this.resources, this.opponentUnit, (byte)10, this, this.context, this.formation, this.pickUnit(index, 2), this.hasSpecial, this.actionSpecs[index].getValue());
                     // Kind 2, above, uses SkillRenderC with pickUnit mode 2 and the spec's value,
                     // and receives neither previous nor a state.
                     ++drawIndex;
                  } else if(this.actionSpecs[index].getKind() == 11) {
                     // Kind 11 mirrors kind 1, but uses a different NumberDisplay form and a swarm
                     // built with -80, -20 and 70 in place of zeros.
                     if(this.actionSpecs[index].getValue() > 0) {
                        numberDisplay = new NumberDisplay(this.resources, this.actionSpecs[index].getValue(), this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (target.getHeight3() >> 1) - 7, this.selfUnit.getY() - 10, this.selfUnit, (byte)1, 2, 3);
                        ParticleSwarm swarm = new ParticleSwarm(this.items, this.displayList, this.resources, this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + this.selfUnit.getHeight3(), this.selfUnit.getY() - 3, -80, -20, 70, (byte)0);
                        this.items.addElement(swarm);
                     } else {
                        numberDisplay = null;
                     }

                     offsetX = 8;
                     if(this.selfUnit.getFacing() == 1) {
                        offsetX = -8;
                     }

                     if(this.selfUnit.getFacing() == 1) {
                        offsetY = -6;
                     } else {
                        offsetY = 8;
                     }

                     if(previous == null) {
                        addPart(this.items, this.overlayList, current, 3, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + offsetX, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + offsetY);
                     } else {
                        addOp(this.items, this.overlayList, previous, states[index - 1], current, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + offsetX, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + offsetY);
                     }

                     addExtra(this.items, this.overlayList, current);
                     if(this.actionSpecs[index].getValue() > 0) {
                        addOp(this.items, this.overlayList, current, numberDisplay, 5, this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1), this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1) - 7);
                        addExtra(this.items, this.overlayList, numberDisplay);
                     }
                     ++drawIndex;
                  }
               }
            }

            // previous advances whatever the kind, so an entry of an unhandled kind still becomes
            // the effect that the next entry chains after.
            ++index;
            previous = current;
         }
      }

   }

   /**
    * Does nothing without hasSpecial. States other than 0 and 1 leave both sideSprite and
    * auraEffect null.
    */
   private void initSideEffect(Creature unit, FrameCache resources) {
      if(this.hasSpecial) {
         if(unit.getState() == 0) {
            this.sideSprite = new Birds(resources, unit, (unit.getWidth3() >> 1) + 1, -3);
            // The loaded sprite and the dead animation are the ones the layout methods queue for a
            // state-0 unit.
            this.sideIndex = unit.getSpriteWidth();
            unit.loadSprite(this.sideIndex);
            unit.loadSprite(unit.getDeadAnim());
         } else if(unit.getState() == 1) {
            // The aura receives both effectList and displayList, and the layout methods queue it
            // at the same value as the unit's hero tile.
            this.auraEffect = new RiseEffect(resources, this.effectList, this.displayList, unit, 100, 100, 100);
         }
      }

   }

   /**
    * An empty specs array leaves itemEffects null rather than building an empty set.
    */
   private void initItems(Creature unit, FrameCache resources, byte mode, StateRecord[] specs) {
      if(specs.length != 0) {
         this.itemEffects = new EffectSet(unit, resources, mode, specs);
      }

   }

   /**
    * Styles 4 and 5 create a BallSwarm and turn guardActive on. Other styles leave both untouched.
    */
   private void initGuard(FrameCache resources) {
      switch(this.styleId) {
      case 4:
      case 5:
         this.guardSprite = new BallSwarm(resources);
         this.guardActive = true;
      default:
      }
   }

   /**
    * Builds the formation 4 overlay centred on the unit. barSprite is created only for styles 0,
    * 1, 4, 5 and 6. For styles 2 and 3 it stays null, and the draw methods that use it add it only
    * when it is set and variant is non-zero.
    */
   private void initBin(FrameCache resources, Creature unit) {
      this.binSprite = new AnimatedSprite2(resources, "bin", 6, 2);
      this.binSprite.setAlpha(3);
      this.binSprite.setX(unit.getX() + (unit.getWidth3() >> 1));
      this.binSprite.setY(unit.getY() + (unit.getHeight3() >> 1));
      // Styles 4 and 5 differ from 0, 1 and 6 only in the last two DamageNumber arguments.
      switch(this.styleId) {
      case 0:
      case 1:
      case 6:
         this.barSprite = new DamageNumber(resources, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte)0, 1);
         break;
      case 4:
      case 5:
         this.barSprite = new DamageNumber(resources, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1) - 7, unit.getY() - 10, unit, (byte)1, 2);
      }

   }

   /**
    * Queues one op centred on unit for each style. Styles 0, 1, 4 and 5 pass variant, effectDelay
    * and a fresh random 0-or-1, with the style number itself after roll. Style 2 uses a shorter
    * form, and style 3 or any other value queues nothing.
    */
   private void drawStyledEffect(Creature unit, int frame, int roll) {
      switch(this.styleId) {
      case 0:
         addOp(this.spriteList, this.context, frame, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, 0, unit, this.effectDelay, MathUtil.randomRange(0, 1));
         break;
      case 1:
         addOp(this.spriteList, this.context, frame, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, 1, unit, this.effectDelay, MathUtil.randomRange(0, 1));
         break;
      case 2:
         addOp(this.spriteList, this.context, frame, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, 2);
         break;
      case 3:
      default:
         break;
      case 4:
         addOp(this.spriteList, this.context, frame, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, 4, unit, this.effectDelay, MathUtil.randomRange(0, 1));
         break;
      case 5:
         addOp(this.spriteList, this.context, frame, this.variant, unit.getX() + (unit.getWidth3() >> 1), unit.getY() + (unit.getHeight3() >> 1), roll, 5, unit, this.effectDelay, MathUtil.randomRange(0, 1));
      }

   }

   /**
    * Layout for facing 0, formation 0. It queues the opponent's guard, hurt pose and side effects,
    * then the shadow and hat, and then bifeng, strike and glow sprites placed from selfUnit's tile
    * offsets.
    */
   private void drawAttackerFront() {
      byte frameShift;
      if(this.hatSprite != null) {
         // With a hat present, every start value moves 9 later. For example, the hurt op starts at
         // 11 instead of 2.
         frameShift = 9;
      } else {
         frameShift = 0;
      }

      // The guard sits 15 right of and 10 below the opponent's centre, with depth one past the
      // opponent's bottom edge.
      this.drawGuard(this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + 15, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) + 10, this.opponentUnit.getY() + this.opponentUnit.getHeight3() + 1, frameShift + 2);
      addOp(this.spriteList, this.opponentUnit, frameShift + 2, this.opponentUnit.getHurtAnim());
      if(this.hasSpecial) {
         if(this.opponentUnit.getState() == 0) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 9, this.opponentUnit.getDeadAnim());
            addOp(this.spriteList, this.opponentUnit, this.sideSprite, frameShift + 9, 1);
            addOp(this.spriteList, this.opponentUnit, frameShift + 19, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), 3, false);
            addOp(this.spriteList, this.opponentUnit, this.sideSprite, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), frameShift + 19, this.sideIndex, 0);
         } else if(this.opponentUnit.getState() == 1) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 9, this.opponentUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, frameShift + 9);
            addTail(this.spriteList, this.displayList, this.auraEffect, frameShift + 9);
         }
      } else {
         // Without hasSpecial, the hero-tile op uses 9 with no frameShift added.
         addOp(this.spriteList, this.opponentUnit, 9, this.opponentUnit.getHeroTile());
      }

      // strike effect offsets depend on the caster's tile
      byte offsetX;
      byte offsetY;
      // The offset table covers tile ids 7 to 46 in contiguous ranges. For example, tile 30 falls
      // in 27 to 34 and gives (-15, -10), and ids outside 7 to 46 give (0, 0).
      if(this.selfUnit.getTileId() >= 35 && this.selfUnit.getTileId() <= 38) {
         offsetX = -5;
         offsetY = -15;
      } else if(this.selfUnit.getTileId() >= 39 && this.selfUnit.getTileId() <= 42) {
         offsetX = 5;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 43 && this.selfUnit.getTileId() <= 46) {
         offsetX = 5;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 7 && this.selfUnit.getTileId() <= 10) {
         offsetX = -10;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 11 && this.selfUnit.getTileId() <= 14) {
         offsetX = -5;
         offsetY = -15;
      } else if(this.selfUnit.getTileId() >= 15 && this.selfUnit.getTileId() <= 18) {
         offsetX = -15;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 19 && this.selfUnit.getTileId() <= 22) {
         offsetX = -8;
         offsetY = -22;
      } else if(this.selfUnit.getTileId() >= 23 && this.selfUnit.getTileId() <= 26) {
         offsetX = -15;
         offsetY = -15;
      } else if(this.selfUnit.getTileId() >= 27 && this.selfUnit.getTileId() <= 34) {
         offsetX = -15;
         offsetY = -10;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // The emitter is set at the opponent's bottom-left corner with 230 and 2 before its ops are
      // queued.
      addOp(this.groundShadow, this.opponentUnit.getX(), this.opponentUnit.getY() + this.opponentUnit.getHeight3(), 230, 2);
      addOp(this.spriteList, this.overlayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.overlayList, this.groundShadow);
      if(this.hatSprite != null) {
         addOp(this.spriteList, this.displayList, this.hatSprite);
         addExtra(this.spriteList, this.displayList, this.hatSprite);
      }

      // With self x 50 and tile 30 (offset -15), the first bifeng op lands at x 50 + 12 - 15 = 47.
      addOp(this.spriteList, this.overlayList, this.bifengSprite, 2, this.selfUnit.getX() + 10 + 2 + offsetX, this.selfUnit.getY() + 8 + 20 + offsetY);
      addOp(this.spriteList, this.bifengSprite, 4, 1, this.selfUnit.getX() + 29 + 10 + offsetX, this.selfUnit.getY() + 18 + 24 + offsetY);
      addExtra(this.spriteList, this.overlayList, this.bifengSprite, 6);
      // The strike effect gets three ops at 2, 4 and 6 with rising offsets from selfUnit, and its
      // extra at 8.
      addOp(this.spriteList, this.overlayList, this.mainSprite, 2, this.selfUnit.getX() + 10 + 17 + offsetX, this.selfUnit.getY() + 8 + 30 + offsetY);
      addOp(this.spriteList, this.mainSprite, 4, 1, this.selfUnit.getX() + 28 + 14 + offsetX, this.selfUnit.getY() + 18 + 19 + offsetY);
      addOp(this.spriteList, this.mainSprite, 6, 2, this.selfUnit.getX() + 55 + offsetX, this.selfUnit.getY() + 50 + offsetY);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 8);
      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() - 3, this.selfUnit.getY() + 15);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Layout for facing 0, formation 2: the opponent behind a shield, plus strike, shadow, hat,
    * bifeng and glow. It reads shieldSprite and bifengSprite, which only that constructor path
    * creates, and its hat shift is 8 rather than 9.
    */
   private void drawCasterBack() {
      byte frameShift;
      if(this.hatSprite != null) {
         frameShift = 8;
      } else {
         frameShift = 0;
      }

      // For an opponent of height 48, the shield sits 24 - 16 = 8 below the opponent's y.
      int shieldOffsetY = (this.opponentUnit.getHeight3() >> 1) - 16;
      this.drawGuard(this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) + 8, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1), this.opponentUnit.getY() + this.opponentUnit.getHeight3() + 10, frameShift + 2);
      // The shield's depth is one less than the opponent's y.
      this.shieldSprite.setDepth(this.opponentUnit.getY() - 1);
      addPart(this.spriteList, this.opponentUnit, 2 + frameShift, 40, 3, 8, false);
      addOp(this.spriteList, this.displayList, this.shieldSprite, 2 + frameShift, this.opponentUnit.getX() - 15, this.opponentUnit.getY() + shieldOffsetY);
      addOp(this.spriteList, this.shieldSprite, this.opponentUnit, 2 + frameShift, -15, shieldOffsetY, 8);
      addExtra(this.spriteList, this.displayList, this.shieldSprite, frameShift + 10);
      Vector layered;
      // For state 0, the three side ops go into a fresh Vector that is then queued as a single op.
      if(this.hasSpecial) {
         if(this.opponentUnit.getState() == 0) {
            layered = new Vector();
            addOp(layered, this.opponentUnit, this.sideSprite, frameShift + 10, this.opponentUnit.getDeadAnim(), 1);
            addOp(layered, this.opponentUnit, frameShift + 10, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), 3, true);
            addOp(layered, this.opponentUnit, this.sideSprite, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), this.sideIndex, 0);
            addOp(this.spriteList, layered);
         } else if(this.opponentUnit.getState() == 1) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 10, this.opponentUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, frameShift + 10);
            addTail(this.spriteList, this.displayList, this.auraEffect, frameShift + 10);
         }
      } else if(this.kind != 35 && this.kind != 42) {
         addOp(this.spriteList, this.opponentUnit, 12, this.opponentUnit.getX(), this.opponentUnit.getY());
      } else {
         addOp(this.spriteList, this.opponentUnit, 12, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY());
      }

      addOp(this.spriteList, this.overlayList, this.mainSprite, 2);
      // Ties the strike effect to shieldSprite with 2, 1, 3 and 8. drawRearGuard uses 5 in the
      // place of 3.
      addOp(this.spriteList, this.mainSprite, this.shieldSprite, 2, 1, 3, 8);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 10);
      addOp(this.groundShadow, this.opponentUnit.getX(), this.opponentUnit.getY() + this.opponentUnit.getHeight3(), 230, 2);
      addOp(this.spriteList, this.overlayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.overlayList, this.groundShadow);
      if(this.hatSprite != null) {
         addOp(this.spriteList, this.displayList, this.hatSprite, 3);
         addTail(this.spriteList, this.displayList, this.hatSprite, 3);
      }

      // Depth is one past selfUnit's y, so bifeng goes to displayList here, not overlayList as in
      // drawAttackerFront.
      this.bifengSprite.setDepth(this.selfUnit.getY() + 1);
      addOp(this.spriteList, this.displayList, this.bifengSprite, 2, this.selfUnit.getX() + 10 + 2, this.selfUnit.getY() + 8 + 20);
      addOp(this.spriteList, this.bifengSprite, 4, 1, this.selfUnit.getX() + 28 + 4, this.selfUnit.getY() + 18 + 18);
      addExtra(this.spriteList, this.displayList, this.bifengSprite, 6);
      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() - 3, this.selfUnit.getY() + 15);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Layout for facing 0, formation 3. selfUnit plays its hurt then attack animation on the items
    * list, the cover sits over the opponent, and the strike runs from selfUnit's right edge.
    */
   private void drawDefenderFront() {
      int coverOffsetX = (this.opponentUnit.getWidth3() >> 1) - 24;
      int coverOffsetY = (this.opponentUnit.getHeight3() >> 1) - 30;
      // The guard is placed on selfUnit, 10 left of its centre, because selfUnit is the hurt unit
      // in this formation.
      this.drawGuard(this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1) - 10, this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1), this.selfUnit.getY() + this.selfUnit.getHeight3() + 10, 8);
      addOp(this.items, this.selfUnit, 8, this.selfUnit.getHurtAnim());
      addPart(this.items, this.selfUnit, 16, this.selfUnit.getAttackAnim());
      if(this.hasSpecial) {
         if(this.selfUnit.getState() == 0) {
            addPart(this.spriteList, this.selfUnit, 17, this.opponentUnit.getDeadAnim());
            addOp(this.spriteList, this.selfUnit, this.sideSprite, 17, 1);
            addOp(this.spriteList, this.selfUnit, 27, this.selfUnit.getSpriteX(), this.selfUnit.getSpriteY(), 3, false);
            addOp(this.spriteList, this.selfUnit, this.sideSprite, this.selfUnit.getSpriteX(), this.selfUnit.getSpriteY(), 27, this.sideIndex, 0);
         } else if(this.selfUnit.getState() == 1) {
            addPart(this.spriteList, this.selfUnit, 17, this.selfUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, 17);
            addTail(this.spriteList, this.displayList, this.auraEffect, 17);
         }
      }

      // The cover's depth is 5 above the opponent's bottom edge; drawBehindGuard uses 5 below it.
      this.coverSprite.setDepth(this.opponentUnit.getY() + this.opponentUnit.getHeight3() - 5);
      addOp(this.items, this.displayList, this.coverSprite, this.opponentUnit.getX() + coverOffsetX, this.opponentUnit.getY() + coverOffsetY);
      addPart(this.items, this.coverSprite, 8, 1);
      addExtra(this.items, this.displayList, this.coverSprite, 16);
      this.bifengSprite.setDepth(this.selfUnit.getY() + 1);
      addOp(this.spriteList, this.displayList, this.bifengSprite, 2, this.selfUnit.getX() + 10 + 2, this.selfUnit.getY() + 8 + 20);
      addOp(this.spriteList, this.bifengSprite, 4, 1, this.selfUnit.getX() + 28 + 4, this.selfUnit.getY() + 18 + 18);
      addExtra(this.spriteList, this.displayList, this.bifengSprite, 6);
      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() - 3, this.selfUnit.getY() + 15);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
      // The shadow is set inside selfUnit's bottom-right corner, inset by 10 on both axes, with
      // 330 and 4.
      addOp(this.groundShadow, this.selfUnit.getX() + this.selfUnit.getWidth3() - 10, this.selfUnit.getY() + this.selfUnit.getHeight3() - 10, 330, 4);
      addOp(this.spriteList, this.displayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.displayList, this.groundShadow);
      // The three strike ops run at 8, 10 and 12, stepping left and up from selfUnit's right edge,
      // and the extra follows at 14.
      addOp(this.spriteList, this.overlayList, this.mainSprite, 8, this.selfUnit.getX() + this.selfUnit.getWidth3() - 9, this.selfUnit.getY() + 12);
      addOp(this.spriteList, this.mainSprite, 10, 1, this.selfUnit.getX() + this.selfUnit.getWidth3() - 27, this.selfUnit.getY() + 5);
      addOp(this.spriteList, this.mainSprite, 12, 2, this.selfUnit.getX() + this.selfUnit.getWidth3() - 38, this.selfUnit.getY() - 4);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 14);
   }

   /**
    * Layout for facing 0, formation 4: bifeng, the strike effect, the bin over the opponent, the
    * optional bar and the glow. The tile offsets differ from drawAttackerFront only for ids 35 to
    * 46.
    */
   private void drawCenterLayout() {
      // strike effect offsets depend on the caster's tile
      byte offsetX;
      byte offsetY;
      if(this.selfUnit.getTileId() >= 35 && this.selfUnit.getTileId() <= 38) {
         offsetX = -4;
         offsetY = -13;
      } else if(this.selfUnit.getTileId() >= 39 && this.selfUnit.getTileId() <= 42) {
         offsetX = 4;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 43 && this.selfUnit.getTileId() <= 46) {
         offsetX = 7;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 7 && this.selfUnit.getTileId() <= 10) {
         offsetX = -10;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 11 && this.selfUnit.getTileId() <= 14) {
         offsetX = -5;
         offsetY = -15;
      } else if(this.selfUnit.getTileId() >= 15 && this.selfUnit.getTileId() <= 18) {
         offsetX = -15;
         offsetY = -10;
      } else if(this.selfUnit.getTileId() >= 19 && this.selfUnit.getTileId() <= 22) {
         offsetX = -8;
         offsetY = -22;
      } else if(this.selfUnit.getTileId() >= 23 && this.selfUnit.getTileId() <= 26) {
         offsetX = -15;
         offsetY = -15;
      } else if(this.selfUnit.getTileId() >= 27 && this.selfUnit.getTileId() <= 34) {
         offsetX = -15;
         offsetY = -10;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // bifeng uses only offsetY here; offsetX applies just to the strike effect.
      this.bifengSprite.setDepth(this.selfUnit.getY() + this.selfUnit.getHeight3() + 1);
      addOp(this.spriteList, this.displayList, this.bifengSprite, 2, this.selfUnit.getX() + 10 + 2, this.selfUnit.getY() + 8 + 20 + offsetY);
      addOp(this.spriteList, this.bifengSprite, 4, 1, this.selfUnit.getX() + 29 + 10, this.selfUnit.getY() + 18 + 24 + offsetY);
      addExtra(this.spriteList, this.displayList, this.bifengSprite, 6);
      // With self x 50 and tile 40 (offset 4), the strike effect lands at x 50 + 39 + 4 = 93.
      addPart(this.spriteList, this.overlayList, this.mainSprite, 2, this.selfUnit.getX() + 39 + offsetX, this.selfUnit.getY() + 38 + offsetY);
      addTail(this.spriteList, this.overlayList, this.mainSprite, 2);
      // The bin is placed at the opponent's centre, which is also where initBin first set it.
      addPart(this.spriteList, this.overlayList, this.binSprite, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1));
      addTail(this.spriteList, this.overlayList, this.binSprite, 2);
      // Variant 0 skips the bar. For styles other than 0, 1, 4, 5 and 6 barSprite is null, and the
      // bar is skipped as well.
      if(this.variant != 0 && this.barSprite != null) {
         addPart(this.spriteList, this.overlayList, this.barSprite, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) - 7);
         addExtra(this.spriteList, this.overlayList, this.barSprite);
      }

      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() - 3, this.selfUnit.getY() + 15);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Layout for facing 1, formation 0. It follows drawAttackerFront, but the guard sits 10 left of
    * the opponent's centre, no tile offsets or bifeng are used, and the strike runs to selfUnit's
    * left.
    */
   private void drawSideGuard() {
      byte frameShift;
      if(this.hatSprite != null) {
         frameShift = 9;
      } else {
         frameShift = 0;
      }

      this.drawGuard(this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1) - 10, this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) - 3, this.opponentUnit.getY() + this.opponentUnit.getHeight3() + 10, frameShift + 2);
      addOp(this.spriteList, this.opponentUnit, frameShift + 2, this.opponentUnit.getHurtAnim());
      if(this.hasSpecial) {
         if(this.opponentUnit.getState() == 0) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 9, this.opponentUnit.getDeadAnim());
            addOp(this.spriteList, this.opponentUnit, this.sideSprite, frameShift + 9, 1);
            addOp(this.spriteList, this.opponentUnit, frameShift + 19, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), 3, false);
            addOp(this.spriteList, this.opponentUnit, this.sideSprite, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), frameShift + 19, this.sideIndex, 0);
         } else if(this.opponentUnit.getState() == 1) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 9, this.opponentUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, frameShift + 9);
            addTail(this.spriteList, this.displayList, this.auraEffect, frameShift + 9);
         }
      } else {
         addOp(this.spriteList, this.opponentUnit, 9, this.opponentUnit.getHeroTile());
      }

      // The shadow is set at the opponent's bottom-right corner with 310 and 2.
      addOp(this.groundShadow, this.opponentUnit.getX() + this.opponentUnit.getWidth3(), this.opponentUnit.getY() + this.opponentUnit.getHeight3(), 310, 2);
      addOp(this.spriteList, this.overlayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.overlayList, this.groundShadow);
      if(this.hatSprite != null) {
         addOp(this.spriteList, this.displayList, this.hatSprite);
         addExtra(this.spriteList, this.displayList, this.hatSprite);
      }

      // The strike ops are placed 26, 47 and 49 left of selfUnit's x at 2, 4 and 6.
      addOp(this.spriteList, this.overlayList, this.mainSprite, 2, this.selfUnit.getX() - 10 - 16, this.selfUnit.getY() + 1 - 7);
      addOp(this.spriteList, this.mainSprite, 4, 1, this.selfUnit.getX() - 18 - 29, this.selfUnit.getY() - 5 - 15);
      addOp(this.spriteList, this.mainSprite, 6, 2, this.selfUnit.getX() - 49, this.selfUnit.getY() - 20);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 8);
      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() + 0, this.selfUnit.getY() + 17);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Layout for facing 1, formation 2: the opponent behind a shield, placed from the opponent's
    * tile id and the shield's getLayer(). The rest mirrors drawCasterBack without bifeng.
    */
   private void drawRearGuard() {
      byte frameShift;
      if(this.hatSprite != null) {
         frameShift = 9;
      } else {
         frameShift = 0;
      }

      // Opponent tiles 15 to 18 shift the shield 5 down, 23 to 26 move it 8 up, 35 to 58 move it
      // 12 down, and any other id leaves it unshifted.
      byte tileShift = 0;
      if(this.opponentUnit.getTileId() >= 15 && this.opponentUnit.getTileId() <= 18) {
         tileShift = 5;
      } else if(this.opponentUnit.getTileId() >= 23 && this.opponentUnit.getTileId() <= 26) {
         tileShift = -8;
      } else if(this.opponentUnit.getTileId() >= 35 && this.opponentUnit.getTileId() <= 58) {
         tileShift = 12;
      }

      // For example, width 40 and layer 20 give an x offset of 32. Height 48 with tile 16 gives a
      // y offset of 24 - 14 + 5 = 15.
      int shieldOffsetX = this.opponentUnit.getWidth3() - this.shieldSprite.getLayer() + 12;
      int shieldOffsetY = (this.opponentUnit.getHeight3() >> 1) - 14 + tileShift;
      this.shieldSprite.setDepth(this.opponentUnit.getY() + this.opponentUnit.getHeight3() + 1);
      // 220 in place of drawCasterBack's 40. The other arguments match.
      addPart(this.spriteList, this.opponentUnit, 2 + frameShift, 220, 3, 8, false);
      addOp(this.spriteList, this.displayList, this.shieldSprite, 2 + frameShift, this.opponentUnit.getX() + shieldOffsetX, this.opponentUnit.getY() + shieldOffsetY);
      addOp(this.spriteList, this.shieldSprite, this.opponentUnit, 2 + frameShift, shieldOffsetX, shieldOffsetY, 8);
      addExtra(this.spriteList, this.displayList, this.shieldSprite, frameShift + 10);
      Vector layered;
      if(this.hasSpecial) {
         if(this.opponentUnit.getState() == 0) {
            layered = new Vector();
            addOp(layered, this.opponentUnit, this.sideSprite, frameShift + 10, this.opponentUnit.getDeadAnim(), 1);
            addOp(layered, this.opponentUnit, frameShift + 10, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), 3, true);
            addOp(layered, this.opponentUnit, this.sideSprite, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY(), this.sideIndex, 0);
            addOp(this.spriteList, layered);
         } else if(this.opponentUnit.getState() == 1) {
            addPart(this.spriteList, this.opponentUnit, frameShift + 10, this.opponentUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, frameShift + 10);
            addTail(this.spriteList, this.displayList, this.auraEffect, frameShift + 10);
         }
      } else if(this.kind != 35 && this.kind != 42) {
         addOp(this.spriteList, this.opponentUnit, 12, this.opponentUnit.getX(), this.opponentUnit.getY());
      } else {
         addOp(this.spriteList, this.opponentUnit, 12, this.opponentUnit.getSpriteX(), this.opponentUnit.getSpriteY());
      }

      addOp(this.spriteList, this.overlayList, this.mainSprite, 2);
      addOp(this.spriteList, this.mainSprite, this.shieldSprite, 2, 1, 5, 8);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 10);
      addOp(this.groundShadow, this.opponentUnit.getX() + this.opponentUnit.getWidth3(), this.opponentUnit.getY() + this.opponentUnit.getHeight3(), 310, 2);
      addOp(this.spriteList, this.overlayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.overlayList, this.groundShadow);
      if(this.hatSprite != null) {
         addOp(this.spriteList, this.displayList, this.hatSprite, 3);
         addTail(this.spriteList, this.displayList, this.hatSprite, 3);
      }

      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() + 0, this.selfUnit.getY() + 17);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Layout for facing 1, formation 3. It mirrors drawDefenderFront without bifeng: the guard sits
    * 10 right and 10 below selfUnit's centre, and the strike stays close to selfUnit.
    */
   private void drawBehindGuard() {
      int coverOffsetX = (this.opponentUnit.getWidth3() >> 1) + 5;
      int coverOffsetY = (this.opponentUnit.getHeight3() >> 1) - 13;
      this.drawGuard(this.selfUnit.getX() + (this.selfUnit.getWidth3() >> 1) + 10, this.selfUnit.getY() + (this.selfUnit.getHeight3() >> 1) + 10, this.selfUnit.getY() + this.selfUnit.getHeight3() + 10, 8);
      addOp(this.items, this.selfUnit, 8, this.selfUnit.getHurtAnim());
      addPart(this.items, this.selfUnit, 16, this.selfUnit.getAttackAnim());
      if(this.hasSpecial) {
         if(this.selfUnit.getState() == 0) {
            addPart(this.spriteList, this.selfUnit, 17, this.opponentUnit.getDeadAnim());
            addOp(this.spriteList, this.selfUnit, this.sideSprite, 17, 1);
            addOp(this.spriteList, this.selfUnit, 27, this.selfUnit.getSpriteX(), this.selfUnit.getSpriteY(), 3, false);
            addOp(this.spriteList, this.selfUnit, this.sideSprite, this.selfUnit.getSpriteX(), this.selfUnit.getSpriteY(), 27, this.sideIndex, 0);
         } else if(this.selfUnit.getState() == 1) {
            addPart(this.spriteList, this.selfUnit, 17, this.selfUnit.getHeroTile());
            addPart(this.spriteList, this.displayList, this.auraEffect, 17);
            addTail(this.spriteList, this.displayList, this.auraEffect, 17);
         }
      }

      // The cover's depth is 5 past the opponent's bottom edge.
      this.coverSprite.setDepth(this.opponentUnit.getY() + this.opponentUnit.getHeight3() + 5);
      addOp(this.items, this.displayList, this.coverSprite, this.opponentUnit.getX() + coverOffsetX, this.opponentUnit.getY() + coverOffsetY);
      addPart(this.items, this.coverSprite, 8, 1);
      addExtra(this.items, this.displayList, this.coverSprite, 16);
      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() + 0, this.selfUnit.getY() + 17);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
      // The shadow is set at selfUnit's bottom-left corner with 230 and 4.
      addOp(this.groundShadow, this.selfUnit.getX(), this.selfUnit.getY() + this.selfUnit.getHeight3(), 230, 4);
      addOp(this.spriteList, this.displayList, this.groundShadow, 2);
      addExtra(this.spriteList, this.displayList, this.groundShadow);
      // The strike ops run at 8, 10 and 12 with small offsets from selfUnit's x, and the extra
      // follows at 14.
      addOp(this.spriteList, this.overlayList, this.mainSprite, 8, this.selfUnit.getX(), this.selfUnit.getY() + 15);
      addOp(this.spriteList, this.mainSprite, 10, 1, this.selfUnit.getX() + 9, this.selfUnit.getY() + 13);
      addOp(this.spriteList, this.mainSprite, 12, 2, this.selfUnit.getX() + 16, this.selfUnit.getY() + 20);
      addExtra(this.spriteList, this.overlayList, this.mainSprite, 14);
   }

   /**
    * Layout for facing 1, formation 4. There is no bifeng and no tile table, and the strike effect
    * sits 35 left of and 10 above selfUnit.
    */
   private void drawBinOverlay() {
      addPart(this.spriteList, this.overlayList, this.mainSprite, 2, this.selfUnit.getX() - 35, this.selfUnit.getY() - 10);
      addTail(this.spriteList, this.overlayList, this.mainSprite, 2);
      addPart(this.spriteList, this.overlayList, this.binSprite, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1));
      addTail(this.spriteList, this.overlayList, this.binSprite, 2);
      if(this.variant != 0 && this.barSprite != null) {
         addPart(this.spriteList, this.overlayList, this.barSprite, 2, this.opponentUnit.getX() + (this.opponentUnit.getWidth3() >> 1), this.opponentUnit.getY() + (this.opponentUnit.getHeight3() >> 1) - 7);
         addExtra(this.spriteList, this.overlayList, this.barSprite);
      }

      addOp(this.spriteList, this.overlayList, this.glowSprite, 6, this.selfUnit.getX() + 0, this.selfUnit.getY() + 17);
      addExtra(this.spriteList, this.overlayList, this.glowSprite, 8);
   }

   /**
    * Queues the whole action. It first queues selfUnit's animation for its facing, then the
    * formation's styled effect (except formation 4) and layout method, and drawActionSequence for
    * formations 0, 2, 3 and 4.
    */
   @Override
   void build() {
      // One roll is shared by drawStyledEffect and drawStatusBar. drawStyledEffect still draws its
      // own separate roll for most styles.
      int roll = MathUtil.randomRange(0, 1);
      byte tileId;
      if(this.selfUnit.getFacing() == 0) {
         // Plays the animation the constructor preloaded for facing 0; 18 was loaded with it.
         this.selfUnit.playAnimation(23);
         addOp(this.items, this.selfUnit, 6, 18);
         switch(this.formation) {
         case 0:
            // The styled effect is queued before the layout, and the item sequence last.
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            this.drawAttackerFront();
            this.drawActionSequence(this.opponentUnit);
            // The tile step exists only in the facing-0 branch, and suppressExtra turns it off.
            if(!this.suppressExtra) {
               // The byte cast and the mask with 255 keep the low 8 bits as a value from 0 to 255.
               // For example, tile 200 becomes byte -56 and then 200 again, so the range test
               // compares an unsigned value.
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
            break;
         case 1:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            // Sets stun ticks to the vertical gap plus 1. For example, opponent y 120 and self y
            // 80 give 41. Formation 5 adds 10 instead.
            this.selfUnit.setStunTicks(this.opponentUnit.getY() - this.selfUnit.getY() + 1);
            addOp(this.spriteList, this.opponentUnit, 2, this.opponentUnit.getX() + 10, this.opponentUnit.getY() - 6);
            addOp(this.spriteList, this.opponentUnit, 8, this.opponentUnit.getX(), this.opponentUnit.getY());
            addExtra(this.spriteList, this.selfUnit, 8, 0);
            if(!this.suppressExtra) {
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
            break;
         case 2:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            this.drawStatusBar(roll);
            this.drawCasterBack();
            this.drawActionSequence(this.opponentUnit);
            if(!this.suppressExtra) {
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
            break;
         case 3:
            // Formation 3 centres the styled effect on selfUnit with 8, the same value
            // drawDefenderFront uses for selfUnit's hurt op.
            this.drawStyledEffect(this.selfUnit, 8, roll);
            this.drawDefenderFront();
            this.drawActionSequence(this.opponentUnit);
            if(!this.suppressExtra) {
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
            break;
         case 4:
            // Formation 4 queues no styled effect, so the roll goes unused here.
            this.drawCenterLayout();
            this.drawActionSequence(this.opponentUnit);
            if(!this.suppressExtra) {
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
            break;
         case 5:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            this.selfUnit.setStunTicks(this.opponentUnit.getY() - this.selfUnit.getY() + 10);
            addOp(this.spriteList, this.displayList, this.effectSprite);
            addExtra(this.spriteList, this.displayList, this.effectSprite);
            addExtra(this.spriteList, this.selfUnit, 8, 0);
            if(!this.suppressExtra) {
               tileId = (byte) this.selfUnit.getTileId();
               if((tileId & 255) >= 27 && (tileId & 255) <= 34) {
                  addOp(this.items, this.selfUnit, 8, 3, 0, false, 10);
               }
            }
         }
      } else if(this.selfUnit.getFacing() == 1) {
         // Plays the facing-1 animation preloaded with 13. No facing-1 formation runs the
         // suppressExtra tile step.
         this.selfUnit.playAnimation(24);
         addOp(this.items, this.selfUnit, 6, 13);
         switch(this.formation) {
         case 0:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            this.drawSideGuard();
            this.drawActionSequence(this.opponentUnit);
            break;
         // Unlike facing 0, formation 1 here sets no stun ticks and adds no selfUnit extra.
         case 1:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            addOp(this.spriteList, this.opponentUnit, 2, this.opponentUnit.getX() + 10, this.opponentUnit.getY() - 6);
            addOp(this.spriteList, this.opponentUnit, 8, this.opponentUnit.getX(), this.opponentUnit.getY());
            break;
         case 2:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            this.drawStatusBar(roll);
            this.drawRearGuard();
            this.drawActionSequence(this.opponentUnit);
            break;
         case 3:
            this.drawStyledEffect(this.selfUnit, 8, roll);
            this.drawBehindGuard();
            this.drawActionSequence(this.opponentUnit);
            break;
         case 4:
            // drawBinOverlay needs the binSprite and mainSprite created by the formation-4
            // constructor path.
            this.drawBinOverlay();
            this.drawActionSequence(this.opponentUnit);
            break;
         case 5:
            this.drawStyledEffect(this.opponentUnit, 2, roll);
            // Same stun rule as facing 0, formation 5: the vertical gap plus 10.
            this.selfUnit.setStunTicks(this.opponentUnit.getY() - this.selfUnit.getY() + 10);
            addOp(this.spriteList, this.displayList, this.effectSprite);
            addExtra(this.spriteList, this.displayList, this.effectSprite);
            addExtra(this.spriteList, this.selfUnit, 8, 0);
         }
      }

   }
}
