/*
 * Builds the queued animation sequence for one actor's skill against one or more targets, as an
 * effect group of type 7. Each constructor looks the actor and targets up by id string in the
 * shared roles table and records their ids. It then queues a camera action and a text block for
 * the actor. For each target it queues a MoveEffect followed by a hit effect chosen by the actor's
 * unit class, and at the end a closing HeroPiece decided by the last message and flag. Every
 * effect is appended in order to the inherited queued vector and receives that same vector plus
 * the inherited children vector.
 */
package app.skill;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import app.game4.GameMain;
import game.BattleUnit;
import game.Camera;
import game.DamageTextManager;
import game.DebugLog;
import game.Sprite;
import game.battle2.ActionSetter;
import game.battle2.BattleActor;
import game.battle2.BattleLayout;
import game.battle2.BattleRenderer;
import game.battle2.BattleRenderer2;
import game.battle2.CharacterView;
import game.battle2.Creature;
import game.battle2.FlashEffect;
import game.battle2.HeroPiece;
import game.battle2.MoveEffect;
import game.battle2.TextBlock;
import game.effects.StateRecord;
import io.data.ExtendedDataOutput;

public class BattleSceneBuilder extends EffectGroup {
    /**
     * Set to 7 by both constructors and returned by getType.
     */
    public final int type;

    /**
     * The arrays actions, messages, deltas, flags and frameIds are read at each target index, so
     * each must be at least as long as targetIds. messages and flags are also read at their last
     * index for the closing piece, so they must be non-empty. The actor id must map to a role,
     * because its facing is read unconditionally after the loop.
     */
    public BattleSceneBuilder(Vector owner, Hashtable roles, Vector backMgr, Vector manager, Vector hudMgr, Camera camera, FrameCache frames, DamageTextManager textMgr, int actorId, int[] targetIds, byte[] actions, byte[] messages, int[] deltas, boolean[] flags, short[] frameIds) {
        super(owner);
        this.type = 7;
        // Keys in roles are decimal id strings; actor 1025 is looked up as "1025".
        Creature sourceRole = (Creature)roles.get(String.valueOf(actorId));
        Creature[] targetRoles = new Creature[targetIds.length];
        // ids receives the actor first and then every target id, including targets whose role
        // turns out to be missing.
        this.ids.addElement(new Integer(actorId));
        int i = 0;
        while (i < targetIds.length) {
            this.ids.addElement(new Integer(targetIds[i]));
            ++i;
        }
        // Queued first, so in queue order the camera action on the actor comes before the text
        // block and every per-target effect.
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)sourceRole));
        // The label is a fixed literal; the block is given the HUD vector and the inherited
        // children vector.
        this.queued.addElement(new TextBlock(this.queued, frames, "\u72c2\u66b4", this.children, hudMgr, sourceRole));
        i = 0;
        while (i < targetRoles.length) {
            targetRoles[i] = (Creature)roles.get(String.valueOf(targetIds[i]));
            // A missing target role is reported as diagnostics
            while (targetRoles[i] == null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                try {
                    out.writeByte(2);
                    out.writeInt(targetIds[i]);
                    out.writeInt(roles.size());
                    Enumeration elements = roles.elements();
                    while (elements.hasMoreElements()) {
                        // Every value in roles is cast to BattleUnit here; a value of another type
                        // throws ClassCastException, which the catch below prints, and that packet
                        // is not sent.
                        out.writeInt(((BattleUnit)elements.nextElement()).getMp());
                    }
                    byte[] data = stream.toByteArray();
                    // All three reports use command byte -49 and differ by their leading byte: 2
                    // for the MP dump and 4 for the two text reports.
                    GameMain.screenFont.sendCommandWithData((byte)-49, data);
                    stream.close();
                    out.close();
                }
                catch (Exception e) {
                    // A failure while writing or sending is only printed; building goes on with
                    // the next report and the rest of the scene.
                    e.printStackTrace();
                }
                break;
            }
            // Second report: a UTF text combining DebugLog's player and party counts, each cast to
            // int, with the current size of the roles table.
            if (targetRoles[i] == null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                try {
                    out.writeByte(4);
                    out.writeUTF("\u8fdb\u6e38\u620f\u670d\u52a1\u5668\u53d1\u9001\u6570\u91cf " + (int)DebugLog.playerCount + " \u4eba\u7269\u8868\u6570\u91cf  " + (int)DebugLog.partyCount + " \u51fa\u5f02\u5e38\u5f53\u524d\u4eba\u7269\u8868\u6570\u91cf  " + roles.size());
                    byte[] data = stream.toByteArray();
                    GameMain.screenFont.sendCommandWithData((byte)-49, data);
                    stream.close();
                    out.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Third report, sent only when a debug log buffer exists; its toString content follows
            // a fixed prefix.
            if (targetRoles[i] == null && DebugLog.debugLog != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                try {
                    out.writeByte(4);
                    out.writeUTF("Battle.buffer :" + DebugLog.debugLog.toString());
                    byte[] data = stream.toByteArray();
                    GameMain.screenFont.sendCommandWithData((byte)-49, data);
                    stream.close();
                    out.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A target still missing after the reports adds no movement or hit effect.
            if (targetRoles[i] == null) {
                ++i;
                continue;
            }
            // Unit class picks the builder: 0 addPlainRole, 1 addBuffRole, 2 or 3 addRangedRole, 7
            // to 9 addSummonRole; any other class queues nothing for this target. The vectors
            // shift one place in the call, so backMgr arrives as effectMgr, manager as backMgr and
            // hudMgr as manager.
            switch (sourceRole.getUnitClass()) {
                case 0: {
                    this.addPlainRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], deltas[i], flags[i], frameIds[i]);
                    break;
                }
                case 1: {
                    this.addBuffRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], deltas[i], flags[i], frameIds[i]);
                    break;
                }
                case 2: 
                case 3: {
                    this.addRangedRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], deltas[i], flags[i], frameIds[i]);
                    break;
                }
                case 7: 
                case 8: 
                case 9: {
                    this.addSummonRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], deltas[i], flags[i], frameIds[i]);
                    break;
                }
            }
            ++i;
        }
        // Only the last entries of messages and flags decide the closing piece. With facing 0,
        // message 0, 1, 2, 4 or 5 always adds a HeroPiece, and message 3 adds one only when the
        // last flag is false. Any other message adds nothing, and so does any facing other than 0
        // or 1.
        if (sourceRole.getFacing() == 0) {
            switch (messages[messages.length - 1]) {
                case 0: 
                case 1: 
                case 2: 
                case 4: 
                case 5: {
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    // The tile id is masked to its low byte, so id 300 gives 44, which falls
                    // within 35 to 58 and also queues a FlashEffect. Only facing 0 reaches this
                    // flash.
                    if ((sourceRole.getTileId() & 255) >= 35 && (sourceRole.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, manager, this.children, sourceRole, frames, 12));
                        break;
                    }
                    break;
                }
                case 3: {
                    if (flags[flags.length - 1]) break;
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    if ((sourceRole.getTileId() & 255) >= 35 && (sourceRole.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, manager, this.children, sourceRole, frames, 12));
                    }
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            switch (messages[messages.length - 1]) {
                case 0: 
                case 1: 
                case 2: 
                case 4: 
                case 5: {
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    break;
                }
                case 3: {
                    if (flags[flags.length - 1]) break;
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                }
            }
        }
    }

    /**
     * Queues a MoveEffect that brings the actor beside the target, then a BattleRenderer2 hit. For
     * facing 0 the destination gets a per-tile nudge; for facing 1 no nudge applies. A facing
     * other than 0 or 1 queues no move, but the hit is still queued.
     */
    private void addPlainRole(Vector effectMgr, Vector backMgr, Vector manager, Creature sourceRole, Creature targetRole, FrameCache frames, DamageTextManager textMgr, byte actionCode, byte effectType, int value, boolean flag, short frameId) {
        int nudgeX = 0;
        int nudgeY = 0;
        // The nudge is chosen by effectType group and by the raw, unmasked getTileId in blocks of
        // four ids, and the first matching range wins. Ids in no listed block, such as 19 to 22,
        // keep 0,0, and so does any effectType outside 0 to 5.
        switch (effectType) {
            case 0: 
            case 1: 
            case 4: 
            case 5: {
                if (sourceRole.getTileId() >= 35 && sourceRole.getTileId() <= 38) {
                    nudgeX = -12;
                    nudgeY = 0;
                    break;
                }
                if (sourceRole.getTileId() >= 39 && sourceRole.getTileId() <= 42) {
                    nudgeX = -16;
                    nudgeY = -5;
                    break;
                }
                if (sourceRole.getTileId() >= 43 && sourceRole.getTileId() <= 46) {
                    nudgeX = -16;
                    nudgeY = 0;
                    break;
                }
                if (sourceRole.getTileId() >= 7 && sourceRole.getTileId() <= 10) {
                    nudgeX = 3;
                    nudgeY = 3;
                    break;
                }
                if (sourceRole.getTileId() >= 11 && sourceRole.getTileId() <= 14) {
                    nudgeX = 3;
                    nudgeY = 3;
                    break;
                }
                if (sourceRole.getTileId() >= 15 && sourceRole.getTileId() <= 18) {
                    nudgeX = 5;
                    nudgeY = -6;
                    break;
                }
                if (sourceRole.getTileId() >= 23 && sourceRole.getTileId() <= 26) {
                    nudgeX = 8;
                    nudgeY = 8;
                    break;
                }
                if (sourceRole.getTileId() >= 27 && sourceRole.getTileId() <= 30) {
                    nudgeX = 5;
                    nudgeY = 5;
                    break;
                }
                if (sourceRole.getTileId() >= 31 && sourceRole.getTileId() <= 34) {
                    nudgeX = 0;
                    nudgeY = 0;
                    break;
                }
                nudgeX = 0;
                nudgeY = 0;
                break;
            }
            // For effect type 3 only ids 35 to 46 get a nudge; every other id uses 0,0.
            case 3: {
                if (sourceRole.getTileId() >= 35 && sourceRole.getTileId() <= 38) {
                    nudgeX = -7;
                    nudgeY = 11;
                    break;
                }
                if (sourceRole.getTileId() >= 39 && sourceRole.getTileId() <= 42) {
                    nudgeX = -13;
                    nudgeY = 8;
                    break;
                }
                if (sourceRole.getTileId() >= 43 && sourceRole.getTileId() <= 46) {
                    nudgeX = -13;
                    nudgeY = 8;
                    break;
                }
                nudgeX = 0;
                nudgeY = 0;
                break;
            }
            case 2: {
                if (sourceRole.getTileId() >= 35 && sourceRole.getTileId() <= 38) {
                    nudgeX = -2;
                    nudgeY = 5;
                    break;
                }
                if (sourceRole.getTileId() >= 39 && sourceRole.getTileId() <= 42) {
                    nudgeX = -8;
                    nudgeY = 7;
                    break;
                }
                if (sourceRole.getTileId() >= 43 && sourceRole.getTileId() <= 46) {
                    nudgeX = -10;
                    nudgeY = 7;
                    break;
                }
                if (sourceRole.getTileId() >= 7 && sourceRole.getTileId() <= 10) {
                    nudgeX = 10;
                    nudgeY = 5;
                    break;
                }
                if (sourceRole.getTileId() >= 11 && sourceRole.getTileId() <= 14) {
                    nudgeX = 10;
                    nudgeY = 10;
                    break;
                }
                if (sourceRole.getTileId() >= 15 && sourceRole.getTileId() <= 18) {
                    nudgeX = 10;
                    nudgeY = 5;
                    break;
                }
                if (sourceRole.getTileId() >= 23 && sourceRole.getTileId() <= 26) {
                    nudgeX = 10;
                    nudgeY = 5;
                    break;
                }
                // A single test covers 27 to 34 here, while the first group splits that span into
                // two blocks.
                if (sourceRole.getTileId() >= 27 && sourceRole.getTileId() <= 34) {
                    nudgeX = 10;
                    nudgeY = 8;
                    break;
                }
                nudgeX = 0;
                nudgeY = 0;
                break;
            }
        }
        // Example with facing 0, effectType 0, tile 40 and a target at x 100, y 200 with height3
        // 50: the nudge is -16,-5, so the move goes to x 100-30-16 = 54 and y 200+25-37-5 = 183.
        // Types 2 and 3 use -40 and -47 in place of -30 and -37.
        if (sourceRole.getFacing() == 0) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 30 + nudgeX, targetRole.getY() + (targetRole.getHeight3() >> 1) - 37 + nudgeY, 0, 30));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 40 + nudgeX, targetRole.getY() + (targetRole.getHeight3() >> 1) - 47 + nudgeY, 0, 30));
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            // Facing 1 places the actor at the target's right edge plus 16 for types 0, 1, 4 and
            // 5, or plus 36 for types 2 and 3, and ignores the nudge. The last two arguments are
            // 16 and 38 here, against 0 and 30 for facing 0.
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 16, targetRole.getY() + (targetRole.getHeight3() >> 1) - 4, 16, 38));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 36, targetRole.getY() + (targetRole.getHeight3() >> 1) + 6, 16, 38));
                }
            }
        }
        // The hit is queued after the move, so it follows it in the queue. value, flag and frameId
        // pass through unchanged, together with a fixed byte 12 and an empty StateRecord array.
        this.queued.addElement(new BattleRenderer2(this.queued, effectMgr, backMgr, manager, this.children, sourceRole, targetRole, frames, textMgr, actionCode, effectType, value, flag, (byte)12, new StateRecord[0], frameId));
    }

    /**
     * Same structure as addPlainRole but without tile nudges, ending in a BattleActor hit. Facing
     * 0 offsets are -30 in x and -42 in y for types 0, 1, 4 and 5, and -48 and -52 for types 2 and
     * 3. Both are measured from x and from y plus half of height3.
     */
    private void addBuffRole(Vector effectMgr, Vector backMgr, Vector manager, Creature sourceRole, Creature targetRole, FrameCache frames, DamageTextManager textMgr, byte actionCode, byte effectType, int value, boolean flag, short frameId) {
        if (sourceRole.getFacing() == 0) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 30, targetRole.getY() + (targetRole.getHeight3() >> 1) - 42, 0, 30));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 48, targetRole.getY() + (targetRole.getHeight3() >> 1) - 52, 0, 30));
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 16, targetRole.getY() + (targetRole.getHeight3() >> 1) - 4, 16, 38));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 36, targetRole.getY() + (targetRole.getHeight3() >> 1) + 6, 16, 38));
                }
            }
        }
        this.queued.addElement(new BattleActor(this.queued, effectMgr, backMgr, manager, this.children, sourceRole, targetRole, frames, textMgr, actionCode, effectType, value, flag, (byte)12, new StateRecord[0], frameId));
    }

    /**
     * Like addBuffRole, with facing 0 offsets of -30/-32 and -40/-42 and a facing 1 offset of +26
     * for types 2 and 3; the hit is a CharacterView.
     */
    private void addRangedRole(Vector effectMgr, Vector backMgr, Vector manager, Creature sourceRole, Creature targetRole, FrameCache frames, DamageTextManager textMgr, byte actionCode, byte effectType, int value, boolean flag, short frameId) {
        if (sourceRole.getFacing() == 0) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 30, targetRole.getY() + (targetRole.getHeight3() >> 1) - 32, 0, 30));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 40, targetRole.getY() + (targetRole.getHeight3() >> 1) - 42, 0, 30));
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    if (targetRole == null) {
                        System.out.println(" battleRole2 ==null xxxxxxxxxxxxxxxxxxxxx ");
                    }
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 16, targetRole.getY() + (targetRole.getHeight3() >> 1) - 4, 16, 38));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 26, targetRole.getY() + (targetRole.getHeight3() >> 1) + 6, 16, 38));
                }
            }
        }
        this.queued.addElement(new CharacterView(this.queued, effectMgr, backMgr, manager, this.children, sourceRole, targetRole, frames, textMgr, actionCode, effectType, value, flag, (byte)12, new StateRecord[0], frameId));
    }

    /**
     * Uses the same facing 0 offsets as addRangedRole. For facing 1, types 2 and 3 go to the right
     * edge plus 21 at the target's vertical middle, with no added y offset. The hit is a
     * BattleRenderer.
     */
    private void addSummonRole(Vector effectMgr, Vector backMgr, Vector manager, Creature sourceRole, Creature targetRole, FrameCache frames, DamageTextManager textMgr, byte actionCode, byte effectType, int value, boolean flag, short frameId) {
        if (sourceRole.getFacing() == 0) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 30, targetRole.getY() + (targetRole.getHeight3() >> 1) - 32, 0, 30));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() - 40, targetRole.getY() + (targetRole.getHeight3() >> 1) - 42, 0, 30));
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            switch (effectType) {
                case 0: 
                case 1: 
                case 4: 
                case 5: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 16, targetRole.getY() + (targetRole.getHeight3() >> 1) - 4, 16, 38));
                    break;
                }
                case 2: 
                case 3: {
                    this.queued.addElement(new MoveEffect(this.queued, backMgr, this.children, sourceRole, frames, 12, targetRole.getX() + targetRole.getWidth3() + 21, targetRole.getY() + (targetRole.getHeight3() >> 1), 16, 38));
                }
            }
        }
        this.queued.addElement(new BattleRenderer(this.queued, effectMgr, backMgr, manager, this.children, sourceRole, targetRole, frames, textMgr, actionCode, effectType, value, flag, (byte)12, new StateRecord[0], frameId));
    }

    /**
     * Variant with one assist id per target index. assistIds must be at least as long as
     * targetIds, and flags and messages at least as long as assistIds. Each target's hit gets
     * value 0, while deltas feed the assist effect instead.
     */
    public BattleSceneBuilder(Vector owner, Hashtable roles, Vector backMgr, Vector manager, Vector hudMgr, Camera camera, FrameCache frames, DamageTextManager textMgr, int actorId, int[] targetIds, byte[] actions, byte[] messages, int[] deltas, boolean[] flags, short[] frameIds, int[] assistIds) {
        super(owner);
        this.type = 7;
        Creature sourceRole = (Creature)roles.get(String.valueOf(actorId));
        Creature[] targetRoles = new Creature[targetIds.length];
        Creature[] assistRoles = new Creature[assistIds.length];
        this.ids.addElement(new Integer(actorId));
        int i = 0;
        while (i < targetIds.length) {
            this.ids.addElement(new Integer(targetIds[i]));
            ++i;
        }
        // tempFlags keeps each assisted slot's original flag, because the loop below clears flags
        // in place. That loop also rewrites messages, so the caller's arrays change.
        boolean[] tempFlags = new boolean[assistIds.length];
        i = 0;
        while (i < assistIds.length) {
            // An assist id of 0 means no assist: that slot's role, flag and message stay as given
            // and nothing is added to ids. Example: assistIds {0, 57} leaves slot 0 alone, while
            // slot 1 gets message 4, flag false, and id 57 appended after the targets.
            if (assistIds[i] != 0) {
                assistRoles[i] = (Creature)roles.get(String.valueOf(assistIds[i]));
                tempFlags[i] = flags[i];
                flags[i] = false;
                this.ids.addElement(new Integer(assistIds[i]));
                // Message 4 routes the hit through the 0, 1, 4, 5 offset group. If this is the
                // last entry of messages, it also makes the closing HeroPiece unconditional.
                messages[i] = 4;
            }
            ++i;
        }
        this.queued.addElement(new ActionSetter(this.queued, camera, (Sprite)sourceRole));
        this.queued.addElement(new TextBlock(this.queued, frames, "\u72c2\u66b4", this.children, hudMgr, sourceRole));
        i = 0;
        while (i < targetRoles.length) {
            targetRoles[i] = (Creature)roles.get(String.valueOf(targetIds[i]));
            // A missing target adds no hit; its assist effect still follows.
            switch (targetRoles[i] == null ? -1 : sourceRole.getUnitClass()) {
                case 0: {
                    this.addPlainRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], 0, flags[i], frameIds[i]);
                    break;
                }
                case 1: {
                    this.addBuffRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], 0, flags[i], frameIds[i]);
                    break;
                }
                case 2: 
                case 3: {
                    this.addRangedRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], 0, flags[i], frameIds[i]);
                    break;
                }
                case 7: 
                case 8: 
                case 9: {
                    this.addSummonRole(backMgr, manager, hudMgr, sourceRole, targetRoles[i], frames, textMgr, actions[i], messages[i], 0, flags[i], frameIds[i]);
                    break;
                }
            }
            // The assist is a BattleLayout from the assist role with effect type 2, the slot's
            // delta and its saved original flag. assistRoles[i] is null when the id has no entry
            // in roles.
            if (assistIds[i] != 0) {
                this.queued.addElement(new BattleLayout(this.queued, backMgr, manager, hudMgr, this.children, sourceRole, assistRoles[i], frames, textMgr, actions[i], (byte)2, deltas[i], tempFlags[i], this.kind, null, frameIds[i], 0, 0));
            }
            ++i;
        }
        // The closing rules are the same as in the first constructor, but they read messages and
        // flags after the assist rewrite above.
        if (sourceRole.getFacing() == 0) {
            switch (messages[messages.length - 1]) {
                case 0: 
                case 1: 
                case 2: 
                case 4: 
                case 5: {
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    if ((sourceRole.getTileId() & 255) >= 35 && (sourceRole.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, manager, this.children, sourceRole, frames, 12));
                        break;
                    }
                    break;
                }
                case 3: {
                    if (flags[flags.length - 1]) break;
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    if ((sourceRole.getTileId() & 255) >= 35 && (sourceRole.getTileId() & 255) <= 58) {
                        this.queued.addElement(new FlashEffect(this.queued, manager, this.children, sourceRole, frames, 12));
                    }
                }
            }
        } else if (sourceRole.getFacing() == 1) {
            switch (messages[messages.length - 1]) {
                case 0: 
                case 1: 
                case 2: 
                case 4: 
                case 5: {
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                    break;
                }
                case 3: {
                    if (flags[flags.length - 1]) break;
                    this.queued.addElement(new HeroPiece(this.queued, manager, this.children, sourceRole, frames, 12));
                }
            }
        }
    }

    /**
     * Reports 7, the value both constructors store in type.
     */
    @Override
    public int getType() {
        return this.type;
    }
}
