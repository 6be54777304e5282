/*
 * Turns a binary battle record into playable script objects appended to one shared Vector.
 * readScripts reads a record count and passes each order-type byte to addScript, which calls a
 * reader that takes that type's fields in a fixed order and picks a constructor overload. It then
 * applies unit position updates and regroups the built scripts so that neighbouring ones with no
 * overlapping ids run together in a GroupAction. Every script receives references to the same
 * shared collections. Since the stream is read strictly in sequence, each reader must consume
 * exactly its own record's fields.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import app.battle6.ImageLoader;
import app.skill.ActionEffectBuilder;
import app.skill.ActionSequence;
import app.skill.ActorSceneBuilder;
import app.skill.ArenaLayout;
import app.skill.ArraySkill;
import app.skill.AbsorbAction;
import app.skill.AttackAction;
import app.skill.BattleSceneBuilder;
import app.skill.ChainAction;
import app.skill.ChargeSkill;
import app.skill.ChaosSkill;
import app.skill.ComboAnimation;
import app.skill.ComboSkill;
import app.skill.ComboSkill2;
import app.skill.CountAction;
import app.skill.DisengageAction;
import app.skill.EffectGroup;
import app.skill.EffectGroupA;
import app.skill.EffectGroupB;
import app.skill.ElementalStrikeSkill;
import app.skill.ExplosionSkill;
import app.skill.FlameSlashSkill;
import app.skill.FocusStrikeSkill;
import app.skill.GroupAction;
import app.skill.GuardAction;
import app.skill.IceSkill;
import app.skill.IllusionBreakSkill;
import app.skill.LayoutBuilder;
import app.skill.MeteorSkill;
import app.skill.MirrorAnimation;
import app.skill.PetrifySkillA;
import app.skill.PoisonSkill;
import app.skill.PurifySkill;
import app.skill.RecoverAction;
import app.skill.RecoverySkill;
import app.skill.ReleaseAction;
import app.skill.ReviveAction;
import app.skill.RoundActionBuilder;
import app.skill.SkillActionSequence;
import app.skill.SkillEffectSet;
import app.skill.SkillSequence;
import app.skill.SleepSkill;
import app.skill.StatusAction;
import app.skill.StatusSpreadAction;
import app.skill.ThiefSkill;
import app.skill.WaterPurifySkill;
import app.skill.WindDanceSkill;
import game.battle2.Creature;
import game.effects.StateRecord;
import io.data.ExtendedDataInput;

/**
 * Holds references to the battle's shared collections and hands them to each script it builds. It
 * keeps no per-record state of its own, so one instance can decode any number of rounds as long as
 * the same Vectors are meant to receive them.
 */
public class ScriptBuilder {
   /**
    * Output list: each reader appends here, and readScripts later empties it and refills it with
    * the grouped result. It is also passed into every script constructor, GroupAction included.
    */
   private Vector scripts;
   /**
    * Looked up with String.valueOf of an int id, as readScripts does when moving units, so the
    * keys are decimal strings of unit ids.
    */
   private Hashtable units;
   /**
    * bufferA and bufferB are passed through unchanged. bufferB reaches more constructors than
    * bufferA, because many single-effect scripts such as MirrorAnimation, PoisonSkill and
    * ReviveAction take only bufferB.
    */
   private Vector bufferA;
   private Vector bufferB;
   /**
    * Passed to most constructors; ChainAction, GuardAction, ReleaseAction and GroupAction are
    * built without it.
    */
   private Vector eventList;
   private Camera context;
   /**
    * Fetched once in the constructor and shared by every script built here except ReleaseAction
    * and GroupAction, which take no such argument.
    */
   private FrameCache rng;
   /**
    * Only some constructors take this damage-text manager. Summon, purify, recovery, passive,
    * recall, guard, revive and count scripts, among others, are built without it.
    */
   private DamageTextManager listener;

   /**
    * Stores the given references as they are, not copies, so scripts appended later are visible to
    * whoever passed the Vector in. The frame cache is not a parameter; it is requested from
    * ImageLoader here, once per builder.
    */
   public ScriptBuilder(Vector scripts, Hashtable units, Vector bufferA, Vector bufferB, Vector eventList, Camera context, DamageTextManager listener) {
      this.scripts = scripts;
      this.units = units;
      this.bufferA = bufferA;
      this.bufferB = bufferB;
      this.eventList = eventList;
      this.context = context;
      // The type byte selects which cached stream ImageLoader returns; the same object is then
      // shared by the scripts from this builder.
      this.rng = ImageLoader.getStreamByType((byte) 22);
      this.listener = listener;
   }

   /**
    * Wraps the collected scripts in one GroupAction. copyInto copies the element references into a
    * fresh array, so readScripts can clear the pending Vector right after this call without
    * emptying the group. The array keeps the Vector's order, which is the order the scripts were
    * read in.
    */
   private GroupAction combineScripts(Vector groups) {
      EffectGroup[] array = new EffectGroup[groups.size()];
      groups.copyInto(array);
      return new GroupAction(this.scripts, array);
   }

   /**
    * Returns true as soon as the candidate's ids overlap those of any pending script, and false
    * otherwise. With an empty pending list the loop never runs and the result is false, which is
    * why the first script after each flush always starts a new run.
    */
   private boolean matchesAny(Vector pending, EffectGroup candidate) {
      boolean found = false;

      for(int i = 0; i < pending.size(); ++i) {
         EffectGroup other = (EffectGroup)pending.elementAt(i);
         Vector ids = other.getIds();
         // Overlap is judged by EffectGroup.overlapsIds against the other script's id list; the
         // break stops at the first hit because one is enough.
         if (candidate.overlapsIds(ids)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Reads the record layout for order type 33: grouped flag, variant byte, source and target ids,
    * action kind and style, amount, a flag and a linked id. Unlike readActionScript it reads no
    * state list, so every script built here gets an empty states array. addScript routes only type
    * 33 here, which leads the ungrouped case to SkillEffectSet.
    */
   private void readMoveScript(byte orderType, ExtendedDataInput in) {
      try {
         boolean grouped = in.readBoolean();
         byte variant = in.readByte();
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int amount = in.readInt();
         boolean flag = in.readBoolean();
         // A zero-length array rather than null, so constructors receive a valid states array with
         // no entries.
         StateRecord[] states = new StateRecord[0];
         int linkedId = in.readInt();
         // The grouped flag decides what follows: a single script, or a ComboSkill built from a
         // list of per-unit entries read next.
         if (!grouped) {
            // Order types 31, 17 and 9 choose a class by variant; other types go to a fixed class
            // by order type, and a type matching neither branch adds nothing.
            if (orderType != 31 && orderType != 17 && orderType != 9) {
               if (orderType == 7) {
                  // A nonzero linkedId selects the overload that also takes it; zero means no
                  // linked unit, and the shorter overload is used. The same choice repeats in
                  // every branch below.
                  if (linkedId != 0) {
                     this.scripts.addElement(new FocusStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new FocusStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, states, (short)0));
                  }
               } else if (orderType == 33) {
                  if (linkedId != 0) {
                     this.scripts.addElement(new SkillEffectSet(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)33, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new SkillEffectSet(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)33, (short)0));
                  }
               }
            } else {
               // Variants are grouped: 2 and 3 share ActionEffectBuilder, 4 and 5 AttackAction,
               // and 7 to 9 ActorSceneBuilder. A variant outside 0 to 9 adds nothing. All of them
               // pass 31 as their type byte.
               switch(variant) {
               case 0:
                  if (linkedId != 0) {
                     this.scripts.addElement(new LayoutBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new LayoutBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 1:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ArenaLayout(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ArenaLayout(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 2:
               case 3:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ActionEffectBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ActionEffectBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 4:
               case 5:
                  if (linkedId != 0) {
                     this.scripts.addElement(new AttackAction(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, false, linkedId));
                  } else {
                     this.scripts.addElement(new AttackAction(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, false));
                  }
                  break;
               case 6:
                  if (linkedId != 0) {
                     this.scripts.addElement(new SkillActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new SkillActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0));
                  }
                  break;
               case 7:
               case 8:
               case 9:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ActorSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ActorSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
               }
            }
         } else {
            // count is a signed byte, so only 0 to 127 allocate. A negative value makes the array
            // allocation throw, and the catch below logs it. A count of 0 still builds a
            // ComboSkill, with empty arrays.
            byte count = in.readByte();
            int[] unitIds = new int[count];
            int[] targetIds = new int[count];
            int[] amounts = new int[count];
            byte[] kinds = new byte[count];
            byte[] styles = new byte[count];
            boolean[] flags = new boolean[count];

            // The fields of one entry are interleaved in the stream, so the loop fills all six
            // arrays at index i before moving to the next entry.
            for(int i = 0; i < count; ++i) {
               unitIds[i] = in.readInt();
               targetIds[i] = in.readInt();
               amounts[i] = in.readInt();
               kinds[i] = in.readByte();
               styles[i] = in.readByte();
               flags[i] = in.readBoolean();
            }

            // Here amount comes before sourceId in the argument list, and orderType is passed
            // through unchanged.
            this.scripts.addElement(new ComboSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, amount, sourceId, targetId, actionKind, actionStyle, orderType, flag, unitIds, targetIds, amounts, kinds, styles, flags, states, (short)0));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         System.out.println("package battle createScript1 error " + e.toString());
      }

   }

   /**
    * Handles order type 14. After the source, target and partner ids, a kind byte decides the rest
    * of the record. Kinds 31, 7, 9, 17, 47 and 49 read a state list; 8 reads a skill byte array
    * and an int array; 34 reads an int array; 33 reads a single amount. Each path builds a
    * ComboSkill2 through a different overload, and any other kind reads nothing more and adds no
    * script.
    */
   private void readDamageScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         int partnerId = in.readInt();
         byte kind = in.readByte();
         if (kind != 31 && kind != 7 && kind != 9 && kind != 17 && kind != 47 && kind != 49) {
            if (kind == 8) {
               byte[] skillBytes = in.readShortByteArray();
               byte style = in.readByte();
               int[] values = in.readIntArray();
               boolean flag = in.readBoolean();
               this.scripts.addElement(new ComboSkill2(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, skillBytes, style, values, kind, flag));
            } else if (kind == 34) {
               byte actionKind = in.readByte();
               byte actionStyle = in.readByte();
               int[] values = in.readIntArray();
               boolean flag = in.readBoolean();
               this.scripts.addElement(new ComboSkill2(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, values, kind, flag));
            } else if (kind == 33) {
               byte actionKind = in.readByte();
               byte actionStyle = in.readByte();
               int amount = in.readInt();
               boolean flag = in.readBoolean();
               this.scripts.addElement(new ComboSkill2(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, kind, flag));
            }
         } else {
            byte actionKind = in.readByte();
            byte actionStyle = in.readByte();
            int amount = in.readInt();
            boolean flag = in.readBoolean();
            // Each StateRecord is built straight from the stream, so it consumes its own fields
            // before the next one is read.
            byte stateCount = in.readByte();
            StateRecord[] states = new StateRecord[stateCount];

            for(int i = 0; i < stateCount; ++i) {
               states[i] = new StateRecord(in);
            }

            // The decoded states fill the last argument, and kind is passed through unchanged.
            this.scripts.addElement(new ComboSkill2(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, kind, flag, states));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript3 error " + e.toString());
      }

   }

   /**
    * Handles order types 12 and 32. Reads a source id, a list of per-unit entries, then a list of
    * role ids; 12 builds a BattleSceneBuilder and 32 a RoundActionBuilder. Both use the longer
    * overload only when at least one role id is nonzero, so a role list of all zeros is treated
    * the same as no roles.
    */
   private void readOrderScript(byte orderType, ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];
         int[] amounts = new int[count];
         // The entry loop never reads into extras, so Java's zero-filling leaves every element 0
         // when it is passed on.
         short[] extras = new short[count];
         boolean[] flags = new boolean[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
            flags[i] = in.readBoolean();
         }

         byte roleCount = in.readByte();
         int[] roles = new int[roleCount];
         boolean hasRole = false;

         // Each nonzero role is printed and sets hasRole. Example: roles {0, 0, 42} sets hasRole
         // at i = 2 and selects the overload that takes roles.
         for(int i = 0; i < roleCount; ++i) {
            roles[i] = in.readInt();
            if (roles[i] != 0) {
               System.out.println(i + " " + roles[i] + " role3[i]");
               hasRole = true;
            }
         }

         System.out.println(orderType + "  orderType");
         if (orderType == 12) {
            if (hasRole) {
               this.scripts.addElement(new BattleSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, flags, extras, roles));
            } else {
               this.scripts.addElement(new BattleSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, flags, extras));
            }
         } else if (orderType == 32) {
            if (hasRole) {
               this.scripts.addElement(new RoundActionBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, (byte)1, flags, true, true, extras, roles));
            } else {
               this.scripts.addElement(new RoundActionBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, (byte)1, flags, true, true, extras));
            }
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript2 error " + e.toString());
      }

   }

   /**
    * Handles order type 8. Reads a grouped flag, the ids, a skill byte array, a style byte, an int
    * array, a flag and a linked id. Ungrouped records build one SkillSequence; grouped ones read a
    * per-unit entry list and build a ComboSkill from the skill bytes.
    */
   private void readSkillScript(ExtendedDataInput in) {
      try {
         boolean grouped = in.readBoolean();
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte[] skillBytes = in.readShortByteArray();
         byte style = in.readByte();
         int[] values = in.readIntArray();
         boolean flag = in.readBoolean();
         int linkedId = in.readInt();
         if (!grouped) {
            if (linkedId != 0) {
               // The null argument fills the same slot in both overloads; only linkedId decides
               // which one runs.
               this.scripts.addElement(new SkillSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, skillBytes, style, values, flag, null, linkedId));
            } else {
               this.scripts.addElement(new SkillSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, skillBytes, style, values, flag, null));
            }
         } else {
            byte count = in.readByte();
            int[] unitIds = new int[count];
            int[] targetIds = new int[count];
            int[] amounts = new int[count];
            byte[] kinds = new byte[count];
            byte[] styles = new byte[count];
            boolean[] flags = new boolean[count];

            for(int i = 0; i < count; ++i) {
               unitIds[i] = in.readInt();
               targetIds[i] = in.readInt();
               amounts[i] = in.readInt();
               kinds[i] = in.readByte();
               styles[i] = in.readByte();
               flags[i] = in.readBoolean();
            }

            // extras is allocated to match count and left zero-filled, giving ComboSkill one short
            // per entry.
            short[] extras = new short[count];
            this.scripts.addElement(new ComboSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, values, sourceId, targetId, skillBytes, style, flag, unitIds, targetIds, amounts, kinds, styles, flags, extras));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript6 error " + e.toString());
      }

   }

   /**
    * Handles types 28, 29, 36 and 37, each with only a source and a target id. 29 and 37 build
    * MirrorAnimation, 28 and 36 AbsorbAction; the trailing byte is 1 for the lower pair and 2 for
    * the higher pair.
    */
   private void readSummonScript(byte orderType, ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         if (orderType == 29) {
            this.scripts.addElement(new MirrorAnimation(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, targetId, (byte)1));
         } else if (orderType == 28) {
            this.scripts.addElement(new AbsorbAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, targetId, (byte)1));
         } else if (orderType == 37) {
            this.scripts.addElement(new MirrorAnimation(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, targetId, (byte)2));
         } else if (orderType == 36) {
            this.scripts.addElement(new AbsorbAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, targetId, (byte)2));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript4 error " + e.toString());
      }

   }

   /**
    * Handles type 34 with the same layout as readSkillScript, except that the record carries an
    * action kind and style where the skill bytes would be. Ungrouped records become an
    * ActionSequence tagged with 34; grouped ones become a ComboSkill given the values array and
    * the per-unit entries.
    */
   private void readStatusScript(ExtendedDataInput in) {
      try {
         boolean grouped = in.readBoolean();
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int[] values = in.readIntArray();
         boolean flag = in.readBoolean();
         int linkedId = in.readInt();
         if (!grouped) {
            if (linkedId != 0) {
               this.scripts.addElement(new ActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, values, flag, true, true, (byte)34, (short)0, linkedId));
            } else {
               this.scripts.addElement(new ActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, values, flag, true, true, (byte)34, (short)0));
            }
         } else {
            byte count = in.readByte();
            int[] unitIds = new int[count];
            int[] targetIds = new int[count];
            int[] amounts = new int[count];
            byte[] kinds = new byte[count];
            byte[] styles = new byte[count];
            boolean[] flags = new boolean[count];

            for(int i = 0; i < count; ++i) {
               unitIds[i] = in.readInt();
               targetIds[i] = in.readInt();
               amounts[i] = in.readInt();
               kinds[i] = in.readByte();
               styles[i] = in.readByte();
               flags[i] = in.readBoolean();
            }

            this.scripts.addElement(new ComboSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, values, sourceId, targetId, actionKind, actionStyle, flag, unitIds, targetIds, amounts, kinds, styles, flags, (short)0));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript7 error " + e.toString());
      }

   }

   /**
    * Handles type -1: one unit id, and a DisengageAction that receives the order type as its last
    * argument.
    */
   private void readTrapScript(byte orderType, ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         this.scripts.addElement(new DisengageAction(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, unitId, orderType));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript5 error " + e.toString());
      }

   }

   /**
    * Handles type 35. Reads a source id, then per-unit entries of id, kind, style, amount and
    * flag, and only after them the linked id, which picks the ArraySkill overload. In this
    * constructor unitIds comes before sourceId.
    */
   private void readItemScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];
         int[] amounts = new int[count];
         // Nothing reads into extras, so it reaches ArraySkill with every element 0.
         short[] extras = new short[count];
         boolean[] flags = new boolean[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
            flags[i] = in.readBoolean();
         }

         int linkedId = in.readInt();
         if (linkedId != 0) {
            this.scripts.addElement(new ArraySkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, unitIds, sourceId, kinds, styles, amounts, flags, extras, linkedId));
         } else {
            this.scripts.addElement(new ArraySkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, unitIds, sourceId, kinds, styles, amounts, flags, extras));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
      }

   }

   /**
    * Handles types 18 to 21, mapping them to ExplosionSkill, ElementalStrikeSkill, IceSkill and
    * MeteorSkill. Reads mode, level, a source id, the per-unit entries and a list of extra ids. A
    * single entry uses the single-target overloads with element 0 of each array; any other count,
    * zero included, uses the array overloads.
    */
   private void readStatScript(byte orderType, ExtendedDataInput in) {
      try {
         byte mode = in.readByte();
         byte level = in.readByte();
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];
         int[] amounts = new int[count];
         boolean[] flags = new boolean[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
            flags[i] = in.readBoolean();
         }

         byte extraCount = in.readByte();
         int[] extraIds = new int[extraCount];

         for(int i = 0; i < extraCount; ++i) {
            extraIds[i] = in.readInt();
         }

         // With one entry only extraIds[0] is checked, and the extraCount guard keeps an empty
         // list from being indexed. Example: extraCount 0 selects the overload without an extra
         // id.
         if (count == 1) {
            switch(orderType) {
            case 18:
               if (extraCount > 0 && extraIds[0] != 0) {
                  // Only ExplosionSkill's single-target form takes the two true flags; the other
                  // three single-target forms do not.
                  this.scripts.addElement(new ExplosionSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], true, true, extraIds[0], level));
               } else {
                  this.scripts.addElement(new ExplosionSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], true, true, level));
               }
               break;
            case 19:
               if (extraCount > 0 && extraIds[0] != 0) {
                  this.scripts.addElement(new ElementalStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], extraIds[0], level));
               } else {
                  this.scripts.addElement(new ElementalStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], level));
               }
               break;
            case 20:
               if (extraCount > 0 && extraIds[0] != 0) {
                  this.scripts.addElement(new IceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], extraIds[0], level));
               } else {
                  this.scripts.addElement(new IceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], level));
               }
               break;
            case 21:
               if (extraCount > 0 && extraIds[0] != 0) {
                  this.scripts.addElement(new MeteorSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], extraIds[0], level));
               } else {
                  this.scripts.addElement(new MeteorSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], kinds[0], styles[0], amounts[0], mode, flags[0], level));
               }
            }
         } else {
            // For several entries the extras overload is used when any extra id is nonzero.
            // Example: extraIds {0, 0, 9} stops the scan at i = 2 and passes the whole array.
            switch(orderType) {
            case 18:
               boolean hasExtra18 = false;

               for(int i = 0; i < extraCount; ++i) {
                  if (extraIds[i] != 0) {
                     hasExtra18 = true;
                     break;
                  }
               }

               if (hasExtra18) {
                  this.scripts.addElement(new ExplosionSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, extraIds, level));
               } else {
                  this.scripts.addElement(new ExplosionSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, level));
               }
               break;
            case 19:
               boolean hasExtra19 = false;

               for(int i = 0; i < extraCount; ++i) {
                  if (extraIds[i] != 0) {
                     hasExtra19 = true;
                     break;
                  }
               }

               if (hasExtra19) {
                  // Among the array overloads, only ElementalStrikeSkill and IceSkill take the two
                  // true flags; ExplosionSkill and MeteorSkill do not.
                  this.scripts.addElement(new ElementalStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, true, true, extraIds, level));
               } else {
                  this.scripts.addElement(new ElementalStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, true, true, level));
               }
               break;
            case 20:
               boolean hasExtra20 = false;

               for(int i = 0; i < extraCount; ++i) {
                  if (extraIds[i] != 0) {
                     hasExtra20 = true;
                     break;
                  }
               }

               if (hasExtra20) {
                  this.scripts.addElement(new IceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, true, true, extraIds, level));
               } else {
                  this.scripts.addElement(new IceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, true, true, level));
               }
               break;
            case 21:
               boolean hasExtra21 = false;

               for(int i = 0; i < extraCount; ++i) {
                  if (extraIds[i] != 0) {
                     hasExtra21 = true;
                     break;
                  }
               }

               if (hasExtra21) {
                  this.scripts.addElement(new MeteorSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, extraIds, level));
               } else {
                  this.scripts.addElement(new MeteorSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, kinds, styles, amounts, mode, flags, level));
               }
            }
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         System.out.println("package battle createScript9 error " + e.toString());
      }

   }

   /**
    * Handles type 10: one unit id and a ChargeSkill, which takes neither buffer nor the
    * damage-text manager.
    */
   private void readFlagScript(ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         this.scripts.addElement(new ChargeSkill(this.scripts, this.units, this.eventList, this.context, this.rng, unitId));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript10 error " + e.toString());
      }

   }

   /**
    * Handles types 22 to 25 and 27, building PoisonSkill, SleepSkill, PetrifySkillA, ChaosSkill or
    * PurifySkill. Each record gives a mode, a source id and pairs of unit id and flag; a single
    * pair uses the one-unit overload, and any other count uses the array form. An order type
    * outside this list falls to default and adds nothing after its fields have been read.
    */
   private void readBuffScript(byte orderType, ExtendedDataInput in) {
      try {
         byte mode = in.readByte();
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         boolean[] flags = new boolean[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            flags[i] = in.readBoolean();
         }

         if (count == 1) {
            switch(orderType) {
            case 22:
               this.scripts.addElement(new PoisonSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], flags[0], mode));
               break;
            case 23:
               this.scripts.addElement(new SleepSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], flags[0], mode));
               break;
            case 24:
               this.scripts.addElement(new PetrifySkillA(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], flags[0], true, mode));
               break;
            case 25:
               this.scripts.addElement(new ChaosSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds[0], flags[0], mode));
               break;
            case 27:
               // PurifySkill is built without the damage-text manager, unlike the other four.
               this.scripts.addElement(new PurifySkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds[0], flags[0], mode));
               break;
            default:
               break;
            }
         } else {
            switch(orderType) {
            case 22:
               this.scripts.addElement(new PoisonSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, flags, mode));
               break;
            case 23:
               this.scripts.addElement(new SleepSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, flags, mode));
               break;
            case 24:
               // The petrify and purify array overloads carry more true flags than their one-unit
               // forms, so the two calls are not interchangeable.
               this.scripts.addElement(new PetrifySkillA(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, flags, true, true, true, mode));
               break;
            case 25:
               this.scripts.addElement(new ChaosSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, flags, mode));
               break;
            case 27:
               this.scripts.addElement(new PurifySkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds, flags, true, true, mode));
               break;
            default:
               break;
            }
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript12 error " + e.toString());
      }

   }

   /**
    * Handles type 26: mode, level and a source id, then pairs of unit id and int value, built into
    * a RecoverySkill. One pair uses the scalar overload; any other count uses the arrays.
    */
   private void readAreaScript(ExtendedDataInput in) {
      try {
         byte mode = in.readByte();
         byte level = in.readByte();
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         int[] values = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            values[i] = in.readInt();
         }

         if (count == 1) {
            this.scripts.addElement(new RecoverySkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds[0], values[0], mode, level));
         } else {
            this.scripts.addElement(new RecoverySkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds, values, mode, level));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript11 error " + e.toString());
      }

   }

   /**
    * Handles type 62. The unit id list comes before the mode byte, so mode is read last; only 62
    * builds a script, a StatusSpreadAction over all listed units.
    */
   private void readTimedScript(byte orderType, ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
         }

         byte mode = in.readByte();
         switch(orderType) {
         case 62:
            this.scripts.addElement(new StatusSpreadAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, unitIds, mode));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
      }

   }

   /**
    * Handles type -6: source, target and a flag, built into a ChainAction that takes both buffers
    * and the damage-text manager but not the event list.
    */
   private void readCounterScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         boolean flag = in.readBoolean();
         this.scripts.addElement(new ChainAction(this.scripts, this.units, this.bufferA, this.bufferB, this.context, this.rng, this.listener, sourceId, targetId, flag));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript14 error " + e.toString());
      }

   }

   /**
    * Serves the nine order types that share one layout, a single unit id. The order type itself is
    * handed to StatusAction and is the only thing that differs between them.
    */
   private void readPassiveScript(byte orderType, ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         this.scripts.addElement(new StatusAction(this.scripts, this.units, this.eventList, this.context, this.rng, unitId, orderType));
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("package battle createScript13 error " + e.toString());
      }

   }

   /**
    * Handles type 30: the ids, a kind, four ints, a style, a flag and a mode, all passed in read
    * order to one ThiefSkill.
    */
   private void readLinkScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte kind = in.readByte();
         int firstValue = in.readInt();
         int secondValue = in.readInt();
         int thirdValue = in.readInt();
         int fourthValue = in.readInt();
         byte style = in.readByte();
         boolean flag = in.readBoolean();
         byte mode = in.readByte();
         this.scripts.addElement(new ThiefSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, kind, firstValue, secondValue, thirdValue, fourthValue, style, flag, mode));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript15 error " + e.toString());
      }

   }

   /**
    * Handles types 7, 9, 17, 31, 47 and 49. The layout is that of readMoveScript, except that a
    * state count and that many StateRecords come after the flag and before the linked id.
    * Ungrouped type 7 builds a FocusStrikeSkill, the other five pick a class by variant, and
    * grouped records become a ComboSkill that carries the states.
    */
   private void readActionScript(byte orderType, ExtendedDataInput in) {
      try {
         boolean grouped = in.readBoolean();
         byte variant = in.readByte();
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int amount = in.readInt();
         boolean flag = in.readBoolean();
         byte stateCount = in.readByte();
         StateRecord[] states = new StateRecord[stateCount];

         for(int i = 0; i < stateCount; ++i) {
            states[i] = new StateRecord(in);
         }

         int linkedId = in.readInt();
         if (linkedId != 0) {
            Creature linked = (Creature)this.units.get(String.valueOf(linkedId));
         }

         if (!grouped) {
            // Type 7 fails every comparison here and reaches FocusStrikeSkill; 9, 17, 31, 47 and
            // 49 go to the variant switch.
            if (orderType != 31 && orderType != 17 && orderType != 9 && orderType != 47 && orderType != 49) {
               if (orderType == 7) {
                  if (linkedId != 0) {
                     this.scripts.addElement(new FocusStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new FocusStrikeSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, states, (short)0));
                  }
               } else if (orderType == 33) {
                  if (linkedId != 0) {
                     this.scripts.addElement(new SkillEffectSet(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)33, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new SkillEffectSet(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)33, (short)0));
                  }
               }
            } else {
               // Same variant table as readMoveScript: 0 is LayoutBuilder, 1 ArenaLayout, 2 and 3
               // ActionEffectBuilder, 4 and 5 AttackAction, 6 SkillActionSequence, and 7 to 9
               // ActorSceneBuilder; anything else adds nothing.
               switch(variant) {
               case 0:
                  if (linkedId != 0) {
                     this.scripts.addElement(new LayoutBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new LayoutBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 1:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ArenaLayout(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ArenaLayout(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 2:
               case 3:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ActionEffectBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ActionEffectBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
                  break;
               case 4:
               case 5:
                  if (linkedId != 0) {
                     this.scripts.addElement(new AttackAction(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, false, linkedId));
                  } else {
                     this.scripts.addElement(new AttackAction(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, false));
                  }
                  break;
               case 6:
                  if (linkedId != 0) {
                     this.scripts.addElement(new SkillActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new SkillActionSequence(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, (byte)1, flag, (byte)31, states, (short)0));
                  }
                  break;
               case 7:
               case 8:
               case 9:
                  if (linkedId != 0) {
                     this.scripts.addElement(new ActorSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0, linkedId));
                  } else {
                     this.scripts.addElement(new ActorSceneBuilder(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, actionKind, actionStyle, amount, flag, true, true, (byte)31, states, (short)0));
                  }
               }
            }
         } else {
            byte count = in.readByte();
            int[] unitIds = new int[count];
            int[] targetIds = new int[count];
            int[] amounts = new int[count];
            byte[] kinds = new byte[count];
            byte[] styles = new byte[count];
            boolean[] flags = new boolean[count];

            for(int i = 0; i < count; ++i) {
               unitIds[i] = in.readInt();
               targetIds[i] = in.readInt();
               amounts[i] = in.readInt();
               kinds[i] = in.readByte();
               styles[i] = in.readByte();
               flags[i] = in.readBoolean();
            }

            // The decoded states are passed to ComboSkill here, whereas readMoveScript passes an
            // empty array in the same slot.
            this.scripts.addElement(new ComboSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, amount, sourceId, targetId, actionKind, actionStyle, orderType, flag, unitIds, targetIds, amounts, kinds, styles, flags, states, (short)0));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         System.out.println("package battle createScript1 error " + e.toString());
      }

   }

   /**
    * Handles type 16: source, target, kind and style for one IllusionBreakSkill.
    */
   private void readHealScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte kind = in.readByte();
         byte style = in.readByte();
         this.scripts.addElement(new IllusionBreakSkill(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, kind, style));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript16 error " + e.toString());
      }

   }

   /**
    * Handles type 38. Each record holds two action parts, each with its own kind, style, amount
    * and flag, with a mode byte between the second amount and the second flag, then a linked id
    * and extra ids. The short FlameSlashSkill overload runs only when there is no linked id and no
    * extra id; either one selects the long overload. Example: linkedId 0 with extraCount 2 still
    * takes the long one.
    */
   private void readShieldScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         int partnerId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int amount = in.readInt();
         boolean flag = in.readBoolean();
         byte secondKind = in.readByte();
         byte secondStyle = in.readByte();
         int secondAmount = in.readInt();
         byte mode = in.readByte();
         boolean secondFlag = in.readBoolean();
         int linkedId = in.readInt();
         byte extraCount = in.readByte();
         int[] extraIds = new int[extraCount];

         for(int i = 0; i < extraCount; ++i) {
            extraIds[i] = in.readInt();
         }

         if (linkedId == 0 && extraCount <= 0) {
            this.scripts.addElement(new FlameSlashSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, flag, secondKind, secondStyle, secondAmount, mode, secondFlag, (short)0));
         } else {
            this.scripts.addElement(new FlameSlashSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, flag, secondKind, secondStyle, secondAmount, mode, secondFlag, (short)0, linkedId, extraIds));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript17 error " + e.toString());
      }

   }

   /**
    * Handles type 39: an action kind, a style and an int array, then per-unit entries, a mode, a
    * linked id and extra ids, built into a WindDanceSkill. As in readShieldScript, a linked id or
    * any extra id selects the longer overload.
    */
   private void readCurseScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int[] values = in.readIntArray();
         boolean flag = in.readBoolean();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];
         int[] amounts = new int[count];
         boolean[] flags = new boolean[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
            flags[i] = in.readBoolean();
         }

         byte mode = in.readByte();
         int linkedId = in.readInt();
         byte extraCount = in.readByte();
         int[] extraIds = new int[extraCount];

         for(int i = 0; i < extraCount; ++i) {
            extraIds[i] = in.readInt();
         }

         if (linkedId == 0 && extraCount <= 0) {
            this.scripts.addElement(new WindDanceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds, actionKind, actionStyle, values, flag, kinds, styles, amounts, mode, flags, (short)0));
         } else {
            this.scripts.addElement(new WindDanceSkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds, actionKind, actionStyle, values, flag, kinds, styles, amounts, mode, flags, (short)0, linkedId, extraIds));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript18 error " + e.toString());
      }

   }

   /**
    * Handles type 40: per-unit entries of id, kind and amount only, with no styles or flags, then
    * a mode read after the list.
    */
   private void readBarrierScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         int[] amounts = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            amounts[i] = in.readInt();
         }

         byte mode = in.readByte();
         this.scripts.addElement(new WaterPurifySkill(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds, kinds, amounts, mode));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript19 error " + e.toString());
      }

   }

   /**
    * Handles type 41: source, target and a list of unit ids for an EffectGroupA.
    */
   private void readSealScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
         }

         this.scripts.addElement(new EffectGroupA(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript20 error " + e.toString());
      }

   }

   /**
    * Handles type 42: one action kind, style and amount, then per-unit entries without flags, then
    * a mode, a linked id and extra ids for EffectGroupB. It uses the same overload rule as
    * readShieldScript.
    */
   private void readChainScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte actionKind = in.readByte();
         byte actionStyle = in.readByte();
         int amount = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];
         int[] amounts = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
         }

         byte mode = in.readByte();
         int linkedId = in.readInt();
         byte extraCount = in.readByte();
         int[] extraIds = new int[extraCount];

         for(int i = 0; i < extraCount; ++i) {
            extraIds[i] = in.readInt();
         }

         if (linkedId == 0 && extraCount <= 0) {
            this.scripts.addElement(new EffectGroupB(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds, actionKind, actionStyle, amount, kinds, styles, amounts, mode));
         } else {
            this.scripts.addElement(new EffectGroupB(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, unitIds, actionKind, actionStyle, amount, kinds, styles, amounts, mode, linkedId, extraIds));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript21 error " + e.toString());
      }

   }

   /**
    * Handles type -3: one unit id for a ReleaseAction, which receives only the script list and the
    * units.
    */
   private void readRecallScript(ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         this.scripts.addElement(new ReleaseAction(this.scripts, this.units, unitId));
      } catch (Exception e) {
         DebugLog.reportError(e);
         System.out.println("package battle createScript22 error " + e.toString());
      }

   }

   /**
    * Handles type 43. The per-unit entries come first, in id, target, kind, style, amount order,
    * which differs from the other readers. Then come mode, level, a total, a flag and a kind byte
    * that decides the tail, much as in readDamageScript. Every path builds a ComboAnimation.
    */
   private void readComboScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         int partnerId = in.readInt();
         byte count = in.readByte();
         int[] amounts = new int[count];
         int[] unitIds = new int[count];
         int[] targetIds = new int[count];
         byte[] kinds = new byte[count];
         byte[] styles = new byte[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            targetIds[i] = in.readInt();
            kinds[i] = in.readByte();
            styles[i] = in.readByte();
            amounts[i] = in.readInt();
         }

         byte mode = in.readByte();
         byte level = in.readByte();
         int total = in.readInt();
         boolean flag = in.readBoolean();
         byte kind = in.readByte();
         // Kinds 31, 17, 47 and 49 read a sub-kind and a state list; 8, 34 and 33 read their own
         // tails; any other kind, 7 and 9 included, reads nothing more and adds no script.
         if (kind != 31 && kind != 17 && kind != 47 && kind != 49) {
            if (kind == 8) {
               byte[] skillBytes = in.readShortByteArray();
               byte style = in.readByte();
               int[] values = in.readIntArray();
               this.scripts.addElement(new ComboAnimation(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, skillBytes, style, values, unitIds, targetIds, kinds, styles, amounts, mode, level, total, flag, null));
            } else if (kind == 34) {
               byte actionKind = in.readByte();
               byte actionStyle = in.readByte();
               int[] values = in.readIntArray();
               this.scripts.addElement(new ComboAnimation(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, values, unitIds, targetIds, kinds, styles, amounts, mode, level, total, flag, (short)0));
            } else if (kind == 33) {
               byte actionKind = in.readByte();
               byte actionStyle = in.readByte();
               int amount = in.readInt();
               // Only the 33 path and the state path read a sub-kind byte after the amount.
               byte subKind = in.readByte();
               this.scripts.addElement(new ComboAnimation(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, subKind, unitIds, targetIds, kinds, styles, amounts, mode, level, total, flag, (short)0));
            }
         } else {
            byte actionKind = in.readByte();
            byte actionStyle = in.readByte();
            int amount = in.readInt();
            byte subKind = in.readByte();
            byte stateCount = in.readByte();
            StateRecord[] states = new StateRecord[stateCount];

            for(int i = 0; i < stateCount; ++i) {
               states[i] = new StateRecord(in);
            }

            this.scripts.addElement(new ComboAnimation(this.scripts, this.units, this.bufferA, this.bufferB, this.eventList, this.context, this.rng, this.listener, sourceId, targetId, partnerId, actionKind, actionStyle, amount, subKind, unitIds, targetIds, kinds, styles, amounts, mode, level, total, flag, states, (short)0));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript23 error " + e.toString());
      }

   }

   /**
    * Handles type 2: one unit id and a flag for a GuardAction.
    */
   private void readRushScript(ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         boolean flag = in.readBoolean();
         this.scripts.addElement(new GuardAction(this.scripts, this.units, this.bufferA, this.bufferB, this.context, this.rng, unitId, flag));
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("package battle createScript24 error " + e.toString());
         DebugLog.reportError(e);
      }

   }

   /**
    * Handles type -12: one unit id and a mode byte for a RecoverAction.
    */
   private void readPoisonScript(ExtendedDataInput in) {
      try {
         int unitId = in.readInt();
         byte mode = in.readByte();
         this.scripts.addElement(new RecoverAction(this.scripts, this.units, this.eventList, this.context, this.rng, unitId, mode));
      } catch (Exception e) {
         System.out.println("package battle createScript25 error " + e.toString());
         DebugLog.reportError(e);
         e.printStackTrace();
      }

   }

   /**
    * Handles type 44: pairs of unit id and value built into a ReviveAction, with targetId passed
    * after the unit argument. One pair uses the scalar overload; any other count uses the arrays.
    */
   private void readSwapScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         byte count = in.readByte();
         int[] unitIds = new int[count];
         int[] values = new int[count];

         for(int i = 0; i < count; ++i) {
            unitIds[i] = in.readInt();
            values[i] = in.readInt();
         }

         if (count == 1) {
            this.scripts.addElement(new ReviveAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds[0], targetId, values[0]));
         } else {
            this.scripts.addElement(new ReviveAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, unitIds, targetId, values));
         }
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
         System.out.println("package battle createScript26 error " + e.toString());
      }

   }

   /**
    * Handles type -23: source, target and an amount for a CountAction.
    */
   private void readBindScript(ExtendedDataInput in) {
      try {
         int sourceId = in.readInt();
         int targetId = in.readInt();
         int amount = in.readInt();
         this.scripts.addElement(new CountAction(this.scripts, this.units, this.bufferB, this.eventList, this.context, this.rng, sourceId, targetId, amount));
      } catch (Exception e) {
         DebugLog.reportError(e);
         e.printStackTrace();
      }

   }

   /**
    * Dispatches one record by its order type. The caller has already read the type byte, so each
    * reader starts at the record's first field. Types with no case, such as 1 or 13, read nothing
    * and add nothing, leaving the stream at that record's body.
    */
   public void addScript(byte orderType, ExtendedDataInput in) {
      System.out.println("addScript...orderTypexxxxxxxxx......" + orderType);
      switch(orderType) {
      case -23:
         this.readBindScript(in);
         break;
      case -12:
         this.readPoisonScript(in);
         break;
      // These nine types share the single-unit layout handled by readPassiveScript.
      case -8:
      case -7:
      case -5:
      case -2:
      case 0:
      case 11:
      case 15:
      case 60:
      case 61:
         this.readPassiveScript(orderType, in);
         break;
      case -6:
         this.readCounterScript(in);
         break;
      case -3:
         this.readRecallScript(in);
         break;
      case -1:
         this.readTrapScript(orderType, in);
         break;
      case 2:
         this.readRushScript(in);
         break;
      case 7:
      case 9:
      case 17:
      case 31:
      case 47:
      case 49:
         this.readActionScript(orderType, in);
         break;
      case 8:
         this.readSkillScript(in);
         break;
      case 10:
         this.readFlagScript(in);
         break;
      case 12:
      case 32:
         this.readOrderScript(orderType, in);
         break;
      case 14:
         this.readDamageScript(in);
         break;
      case 16:
         this.readHealScript(in);
         break;
      case 18:
      case 19:
      case 20:
      case 21:
         this.readStatScript(orderType, in);
         break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 27:
         this.readBuffScript(orderType, in);
         break;
      case 26:
         this.readAreaScript(in);
         break;
      case 28:
      case 29:
      case 36:
      case 37:
         this.readSummonScript(orderType, in);
         break;
      case 30:
         this.readLinkScript(in);
         break;
      case 33:
         this.readMoveScript(orderType, in);
         break;
      case 34:
         this.readStatusScript(in);
         break;
      case 35:
         this.readItemScript(in);
         break;
      case 38:
         this.readShieldScript(in);
         break;
      case 39:
         this.readCurseScript(in);
         break;
      case 40:
         this.readBarrierScript(in);
         break;
      case 41:
         this.readSealScript(in);
         break;
      case 42:
         this.readChainScript(in);
         break;
      case 43:
         this.readComboScript(in);
         break;
      case 44:
         this.readSwapScript(in);
         break;
      case 62:
         this.readTimedScript(orderType, in);
         break;
      default:
         break;
      }

   }

   /**
    * Reads one round: a count of script records, then a count of position updates, then rebuilds
    * scripts in grouped form. Scripts already in the list before this call take part in the
    * regrouping too, because the copy takes the whole list.
    */
   public void readScripts(ExtendedDataInput in) {
      try {
         // Signed byte, so up to 127 records; each iteration reads its own type byte before
         // handing the rest of the record on.
         byte scriptCount = in.readByte();

         for(int i = 0; i < scriptCount; ++i) {
            byte orderType = in.readByte();
            this.addScript(orderType, in);
         }

         // Position updates follow the records; each is a unit id and the new x and y. A missing
         // unit makes get return null and the setter call throw, which ends the whole method
         // through the catch below, before any regrouping.
         byte moveCount = in.readByte();

         for(int i = 0; i < moveCount; ++i) {
            int unitId = in.readInt();
            Creature unit = (Creature)this.units.get(String.valueOf(unitId));
            unit.setPosX(in.readInt());
            unit.setPosY(in.readInt());
         }

         Vector pending = new Vector();
         Vector all = new Vector();

         // The list is copied and then cleared so it can be refilled in grouped order from the
         // copy.
         for(int i = 0; i < this.scripts.size(); ++i) {
            all.addElement(this.scripts.elementAt(i));
         }

         this.scripts.removeAllElements();

         // Consecutive scripts without overlapping ids are collected and played together as one group;
         // a script that overlaps with the collected ones flushes them and is added on its own.
         for(int i = 0; i < all.size(); ++i) {
            // Every element is cast to EffectGroup, so each script in the list has to be one; a
            // ClassCastException would end the method through the catch.
            EffectGroup current = (EffectGroup)all.elementAt(i);
            // Trace with A, B and C where only C overlaps B: A and B go to pending; C matches, so
            // GroupAction(A, B) is added, then C on its own, and pending is cleared.
            if (this.matchesAny(pending, current)) {
               GroupAction group;
               // A run of one is added as itself rather than wrapped, so a GroupAction built here
               // always holds two or more scripts.
               if (pending.size() == 1) {
                  this.scripts.addElement(pending.firstElement());
               } else {
                  group = this.combineScripts(pending);
                  this.scripts.addElement(group);
               }

               // The overlapping script is never merged into a run. It goes in alone right after
               // the flushed group, and the next script starts a fresh run.
               this.scripts.addElement(current);
               pending.removeAllElements();
            } else {
               pending.addElement(current);
               // At the last element any open run is flushed. If the last element instead
               // overlapped, it was already added in the branch above and pending was emptied, so
               // nothing is left over.
               if (i == all.size() - 1) {
                  if (pending.size() == 1) {
                     this.scripts.addElement(pending.firstElement());
                  } else {
                     GroupAction group = this.combineScripts(pending);
                     this.scripts.addElement(group);
                  }
               }
            }
         }
      } catch (Exception e) {
         // Errors here are only printed; scripts keeps whatever had been added before the failure.
         e.printStackTrace();
      }

   }
}
