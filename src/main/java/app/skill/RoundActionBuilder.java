/*
 * Builds the animation sequence for one battle round in which a single source creature acts on one
 * or more targets, by appending effect objects to the inherited queued vector in playing order.
 * Each full constructor looks up creatures in the units table and records the involved ids. It
 * then queues a camera setter, an optional text block, a chain effect, one throw or ball composite
 * per found target, and finally a charge effect. The chain and charge effects share one GlowEffect
 * built on the source, and the two shorter constructors only delegate.
 */
package app.skill;

import app.FrameCache;
import app.game4.GameMain;
import game.BattleUnit;
import game.Camera;
import game.DamageTextManager;
import game.DebugLog;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BallComposite;
import game.battle2.ChainEffect;
import game.battle2.ChargeEffect;
import game.battle2.Creature;
import game.battle2.TextBlock;
import game.battle2.ThrowComposite;
import game.effect2.GlowEffect;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RoundActionBuilder
        extends EffectGroup {

    /**
     * Delegates with a null start-frame array, so every target's damage text start frame becomes
     * 0.
     */
    public RoundActionBuilder(Vector manager, Hashtable units, Vector playerSprites, Vector monsterSprites, Vector effectLayer, Camera camera, FrameCache frameCache, DamageTextManager damageMgr, int p_srcId, int[] p_targetIds, byte[] p_dieFlags, byte[] p_effectTypes, int[] p_damages, byte p_isCritical, boolean[] p_isDodges, boolean p_skipLast, boolean p_isMultiThrow) {
        this(manager, units, playerSprites, monsterSprites, effectLayer, camera, frameCache, damageMgr, p_srcId, p_targetIds, p_dieFlags, p_effectTypes, p_damages, p_isCritical, p_isDodges, p_skipLast, p_isMultiThrow, (short[]) null);
    }

    /**
     * The per-target arrays are read at index i for each found target, so p_dieFlags,
     * p_effectTypes, p_damages and p_isDodges must be at least as long as p_targetIds;
     * p_damageTextStartFrames may be null.
     */
    public RoundActionBuilder(Vector manager, Hashtable units, Vector playerSprites, Vector monsterSprites, Vector effectLayer, Camera camera, FrameCache frameCache, DamageTextManager damageMgr, int p_srcId, int[] p_targetIds, byte[] p_dieFlags, byte[] p_effectTypes, int[] p_damages, byte p_isCritical, boolean[] p_isDodges, boolean p_skipLast, boolean p_isMultiThrow, short[] p_damageTextStartFrames) {
        super(manager);
        // Same constant that getType returns.
        this.actionType = 8;
        // Units are keyed by the decimal string of the id, so id 42 is looked up as "42". The
        // source must be present, because its unit class is read for each found target.
        Creature _src = (Creature) units.get(String.valueOf(p_srcId));
        Creature[] _targets = new Creature[p_targetIds.length];
        // The ids list holds the source first and then every target id, including targets that
        // later turn out to be missing.
        this.ids.addElement(new Integer(p_srcId));
        for (int i = 0; i < p_targetIds.length; i++) {
            this.ids.addElement(new Integer(p_targetIds[i]));
        }
        // Queue order is play order, and each queued element receives the queued vector itself.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) _src));
        if (p_isMultiThrow) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u591a\u91cd\u7bad", this.children, effectLayer, _src));
        }
        // One glow instance is shared by the chain effect queued here and the charge effect queued
        // after all targets.
        GlowEffect _ge = new GlowEffect(frameCache, _src);
        this.queued.addElement(new ChainEffect(this.queued, playerSprites, monsterSprites, _src, frameCache, _ge));
        for (int i = 0; i < _targets.length; i++) {
            boolean flag = false;
            // Only the last index can be flagged. For example, with three targets and p_skipLast
            // true, only i == 2 passes true, and if that target is missing no action carries the
            // flag.
            if ((i == _targets.length - 1) && (p_skipLast)) flag = true;
            _targets[i] = (Creature) units.get(String.valueOf(p_targetIds[i]));
            // a missing target is reported to the server for diagnosis
            if (_targets[i] == null) {
                // First report: byte 2, the missing id, the table size, then getMp of each unit.
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(s);
                try {
                    output.writeByte(2);
                    output.writeInt(p_targetIds[i]);
                    output.writeInt(units.size());
                    // elements() yields the table's values, not its keys. Each value is cast to
                    // BattleUnit, and a value of another type throws inside the try, where the
                    // exception is only printed.
                    Enumeration keys = units.elements();
                    while (keys.hasMoreElements()) {
                        BattleUnit _s = (BattleUnit) keys.nextElement();
                        output.writeInt(_s.getMp());
                    }
                    byte[] data = s.toByteArray();
                    GameMain.screenFont.sendCommandWithData((byte) -49, data);
                    s.close();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Second report: byte 4 followed by a text message built from the DebugLog counters
            // and the current table size.
            if (_targets[i] == null) {
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(s);
                try {
                    output.writeByte(4);
                    output.writeUTF("\u8fdb\u6e38\u620f\u670d\u52a1\u5668\u53d1\u9001\u6570\u91cf " + (int) DebugLog.playerCount + " \u4eba\u7269\u8868\u6570\u91cf  " + (int) DebugLog.partyCount + " \u51fa\u5f02\u5e38\u5f53\u524d\u4eba\u7269\u8868\u6570\u91cf  " + units.size());
                    byte[] data = s.toByteArray();
                    GameMain.screenFont.sendCommandWithData((byte) -49, data);
                    s.close();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Third report, sent only when a debug log buffer exists, carries that buffer's text.
            if ((_targets[i] == null) && (DebugLog.debugLog != null)) {
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(s);
                try {
                    output.writeByte(4);
                    output.writeUTF("Battle.buffer :" + DebugLog.debugLog.toString());
                    byte[] data = s.toByteArray();
                    GameMain.screenFont.sendCommandWithData((byte) -49, data);
                    s.close();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A target still missing after the reports adds no action.
            if (_targets[i] == null) continue;
            short _damageTextStartFrames = 0;
            // A null array leaves 0; otherwise the start frame is taken at the same index as the
            // target.
            if (p_damageTextStartFrames != null) _damageTextStartFrames = p_damageTextStartFrames[i];
            // Unit classes 4 and 5 queue a throw composite and class 6 a ball composite. Any other
            // class queues nothing for the target, though the chain and charge effects still run.
            switch (_src.getUnitClass()) {
                case 4:
                case 5:
                    addAttackAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], p_damages[i], p_isCritical, p_isDodges[i], flag, _damageTextStartFrames);
                    break;
                case 6:
                    addSkillAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], p_damages[i], p_isCritical, p_isDodges[i], flag, _damageTextStartFrames);
                    break;
            }
        }
        // Queued last, so it plays after every per-target action.
        this.queued.addElement(new ChargeEffect(this.queued, playerSprites, monsterSprites, _src, _ge));
    }

    /**
     * p_reaction is aligned with p_targetIds, and an entry of 0 means no reaction. It must be at
     * least as long as the targets, and p_isDodges and p_effectTypes at least as long as
     * p_reaction. The caller's p_isDodges and p_effectTypes arrays are modified in place.
     */
    public RoundActionBuilder(Vector manager, Hashtable units, Vector playerSprites, Vector monsterSprites, Vector effectLayer, Camera camera, FrameCache frameCache, DamageTextManager damageMgr, int p_srcId, int[] p_targetIds, byte[] p_dieFlags, byte[] p_effectTypes, int[] p_damages, byte p_isCritical, boolean[] p_isDodges, boolean p_skipLast, boolean p_isMultiThrow, short[] p_damageTextStartFrames, int[] p_reaction) {
        super(manager);
        this.actionType = 8;
        Creature _src = (Creature) units.get(String.valueOf(p_srcId));
        Creature[] _targets = new Creature[p_targetIds.length];
        Creature[] _reactions = new Creature[p_reaction.length];
        this.ids.addElement(new Integer(p_srcId));
        for (int i = 0; i < p_targetIds.length; i++) {
            this.ids.addElement(new Integer(p_targetIds[i]));
        }
        // For each reacting entry, the original dodge result is kept here and the target's own
        // dodge flag is cleared.
        boolean[] _reactionDodges = new boolean[p_reaction.length];
        // a reacting creature takes the hit instead of the target
        for (int i = 0; i < p_reaction.length; i++) {
            if (p_reaction[i] != 0) {
                _reactions[i] = (Creature) units.get(String.valueOf(p_reaction[i]));
                _reactionDodges[i] = p_isDodges[i];
                p_isDodges[i] = false;
                // Reaction ids go after all target ids. For example, source 1, targets 2 and 3 and
                // reactions {0, 9} give ids 1, 2, 3, 9.
                this.ids.addElement(new Integer(p_reaction[i]));
                // Effect type 4 is forced for every index with a reaction.
                p_effectTypes[i] = 4;
            }
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite) _src));
        if (p_isMultiThrow) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "\u591a\u91cd\u7bad", this.children, effectLayer, _src));
        }
        GlowEffect _ge = new GlowEffect(frameCache, _src);
        this.queued.addElement(new ChainEffect(this.queued, playerSprites, monsterSprites, _src, frameCache, _ge));
        for (int i = 0; i < _targets.length; i++) {
            boolean flag = false;
            if ((i == _targets.length - 1) && (p_skipLast)) flag = true;
            _targets[i] = (Creature) units.get(String.valueOf(p_targetIds[i]));
            // Unlike the other full constructor, a missing target here is skipped without any
            // report.
            if (_targets[i] == null) continue;
            short _damageTextStartFrames = 0;
            if (p_damageTextStartFrames != null) _damageTextStartFrames = p_damageTextStartFrames[i];
            switch (_src.getUnitClass()) {
                case 4:
                case 5: {
                    int _damage = p_damages[i];
                    // With a reaction, the damage passed is 0 and the reacting creature is handed
                    // to the composite. The dodge flag passed is already false from the reaction
                    // pass.
                    if (p_reaction[i] != 0) {
                        addAttackAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], 0, p_isCritical, p_isDodges[i], flag, _damageTextStartFrames, _reactions[i]);
                        break;
                    }
                    addAttackAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], _damage, p_isCritical, p_isDodges[i], flag, _damageTextStartFrames);
                    break;
                }
                case 6: {
                    int _damage = p_damages[i];
                    if (p_reaction[i] != 0) {
                        // Same reaction handling as the throw branch, here with a ball composite.
                        addSkillAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], 0, p_isCritical, p_isDodges[i], flag, _damageTextStartFrames, _reactions[i]);
                        break;
                    }
                    addSkillAction(playerSprites, monsterSprites, effectLayer, camera, _src, _targets[i], frameCache, damageMgr, p_dieFlags[i], p_effectTypes[i], _damage, p_isCritical, p_isDodges[i], flag, _damageTextStartFrames);
                    break;
                }
            }
        }
        this.queued.addElement(new ChargeEffect(this.queued, playerSprites, monsterSprites, _src, _ge));
    }

    /**
     * Delegates with null start frames. Note that p_reaction comes before p_isMultiThrow here, the
     * reverse of the constructor it calls.
     */
    public RoundActionBuilder(Vector manager, Hashtable units, Vector playerSprites, Vector monsterSprites, Vector effectLayer, Camera camera, FrameCache frameCache, DamageTextManager damageMgr, int p_srcId, int[] p_targetIds, byte[] p_dieFlags, byte[] p_effectTypes, int[] p_damages, byte p_isCritical, boolean[] p_isDodges, boolean p_skipLast, int[] p_reaction, boolean p_isMultiThrow) {
        this(manager, units, playerSprites, monsterSprites, effectLayer, camera, frameCache, damageMgr, p_srcId, p_targetIds, p_dieFlags, p_effectTypes, p_damages, p_isCritical, p_isDodges, p_skipLast, p_isMultiThrow, null, p_reaction);
    }

    /**
     * Appends one throw composite that captures both the queued vector and the children vector, so
     * it can add further elements to them.
     */
    private void addAttackAction(Vector manager, Vector playerSprites, Vector monsterSprites, Camera camera, Creature src, Creature dest, FrameCache frameCache, DamageTextManager damageMgr, byte dieFlag, byte effectType, int change, byte isCritical, boolean isDodge, boolean isFinished, short p_damageTextStartFrame) {
        this.queued.addElement(new ThrowComposite(this.queued, manager, playerSprites, monsterSprites, this.children, camera, src, dest, frameCache, damageMgr, dieFlag, effectType, change, isCritical, isDodge, isFinished, p_damageTextStartFrame));
    }

    /**
     * Same as the plain throw variant, but also passes the creature that reacts in place of dest.
     */
    private void addAttackAction(Vector manager, Vector playerSprites, Vector monsterSprites, Camera camera, Creature src, Creature dest, FrameCache frameCache, DamageTextManager damageMgr, byte dieFlag, byte effectType, int change, byte isCritical, boolean isDodge, boolean isFinished, short p_damageTextStartFrame, Creature reacionCreature) {
        this.queued.addElement(new ThrowComposite(this.queued, manager, playerSprites, monsterSprites, this.children, camera, src, dest, frameCache, damageMgr, dieFlag, effectType, change, isCritical, isDodge, isFinished, p_damageTextStartFrame, reacionCreature));
    }

    /**
     * Appends one ball composite, used for unit class 6, with the same shared queued and children
     * vectors.
     */
    private void addSkillAction(Vector manager, Vector playerSprites, Vector monsterSprites, Camera camera, Creature src, Creature dest, FrameCache frameCache, DamageTextManager damageMgr, byte dieFlag, byte effectType, int change, byte isCritical, boolean isDodge, boolean isFinished, short p_damageTextStartFrame) {
        this.queued.addElement(new BallComposite(this.queued, manager, playerSprites, monsterSprites, this.children, camera, src, dest, frameCache, damageMgr, dieFlag, effectType, change, isCritical, isDodge, isFinished, p_damageTextStartFrame));
    }

    /**
     * Ball variant that also passes the reacting creature.
     */
    private void addSkillAction(Vector manager, Vector playerSprites, Vector monsterSprites, Camera camera, Creature src, Creature dest, FrameCache frameCache, DamageTextManager damageMgr, byte dieFlag, byte effectType, int change, byte isCritical, boolean isDodge, boolean isFinished, short p_damageTextStartFrame, Creature reacionCreature) {
        this.queued.addElement(new BallComposite(this.queued, manager, playerSprites, monsterSprites, this.children, camera, src, dest, frameCache, damageMgr, dieFlag, effectType, change, isCritical, isDodge, isFinished, p_damageTextStartFrame, reacionCreature));
    }

    /**
     * Returns the same constant 8 that both full constructors store in actionType.
     */
    @Override
    public int getType() {
        return 8;
    }

    /**
     * Final, and assigned in both full constructors; the delegating constructors reach it through
     * them.
     */
    public final int actionType;
}
