/*
 * Registers a fixed set of network message handlers for a BattleScene and turns each payload into
 * game and UI actions. Each handler gives its message id as a decimal string in prepare() and
 * reads its payload in handle(). Most handlers read it with ExtendedDataInput, in the exact field
 * order the sender writes. registerHandlers builds the list only once, passing every handler to
 * GameMain.screenFont and also keeping it in the handlers vector. Handlers that decode the stream
 * themselves catch and print any exception, so a short payload stops that message partway;
 * TaskHandler can also send a reply through screenFont.
 */
package app.proto;

import app.game4.GameMain;
import app.audio.SoundEffects;
import app.engine.GameCanvas;
import game.stats.BaseStats;
import app.notice.FeatureUnlock;
import game.state.GameState;
import app.battle6.Fonts;
import game.tutorial.FeatureGate;
import app.tutorial.equip.GuideProgress;
import app.item.UseItemState;
import game.ui.panel2.BackpackScreen;
import game.ui.panel2.BattleScreen;
import game.ui.panel2.MercenaryDialog;
import game.ui.panel2.TradePanel;
import app.cache.entry.CacheManager;
import app.chat.ChatMessage;
import app.ui.team.FadingBanner;
import app.ui.team.TeamScreen;
import game.ui.timer.TimedEffect;
import game.ui.timer.TimedIcon1;
import game.ui.timer.TimedIcon2;
import game.ui.timer.TimedIcon3;
import game.ui.timer.TimedIcon4;
import game.ui.timer.TimedIcon5;
import game.ui.timer.TimedIcon6;
import game.ui.timer.TimedIcon7;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.Vector;
import net.prinono.MessageHandler;
import app.game2.MessageSender;
import app.map.BattleScene;
import app.effect.CharacterSprite;
import app.effect.EffectFactory;
import app.effect.SpriteHandle;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import game.battle.RoomUser;
import game.battle.SceneController;

public class MessageHandlers {
    private Vector handlers;
    /**
     * Scene whose world, hud and entities the handlers read and change.
     */
    private BattleScene game;

    public MessageHandlers(BattleScene game) {
        this.game = game;
        new PacketHandlers();
        registerHandlers();
    }

    public void registerHandlers() {
        // The null check stops a second call from registering the handlers again.
        if (handlers == null) {
            handlers = new Vector();
            register(new TradeHandler());
            register(new StateUpdateHandler());
            register(new BroadcastPacketHandler());
            register(new ScenePacketHandler());
            register(new ItemListHandler());
            register(new PlayerInfoHandler());
            register(new PlayerStatsHandler());
            register(new SkillListHandler());
            register(new MessageDialogHandler());
            register(new ItemUpdateHandler());
            register(new PurchaseResultHandler());
            register(new StatusHandler());
            register(new TaskHandler());
        }
    }

    public void register(MessageHandler handler) {
        // Registers with the shared screenFont first, then keeps a reference in the local vector.
        GameMain.screenFont.registerHandler(handler);
        handlers.addElement(handler);
    }

    private class TradeHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(101);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // Before decoding, hides popups, cancels pathing, resets input and refreshes any
            // battle controller, so the player is stopped whatever the result code is.
            Fonts.hidePopup();
            game.world.cancelPathing();
            game.world.resetInputHandler();
            if (game.world.getBattleController() != null) {
                game.world.getBattleController().refresh();
            }
            ExtendedDataInput in = new ExtendedDataInput(stream);
            try {
                // Result code 0 opens a trade panel for the entity whose int id follows; codes 1,
                // 2, 3 and 5 only broadcast a notice; any other code does nothing.
                switch (in.readByte()) {
                    case 0:
                        int entityId = in.readInt();
                        // Entities are keyed by the decimal string of their int id.
                        RoomUser entity = game.world.getEntity(String.valueOf(entityId));
                        GameMain.pushScreen(new TradePanel(entity));
                        break;
                    case 1:
                        Fonts.broadcastMessage("交易对象不存在", 1);
                        break;
                    case 2:
                        Fonts.broadcastMessage("对方未开启交易功能", 1);
                        break;
                    case 3:
                        Fonts.broadcastMessage("交易对象不在身边", 1);
                        break;
                    case 5:
                        Fonts.broadcastMessage("当前不能交易", 1);
                        break;
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class StateUpdateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(85);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                int entityId = in.readInt();
                byte state = in.readByte();
                RoomUser entity = game.world.getEntity(String.valueOf(entityId));
                if (entity != null) {
                    // Created for every state byte; only states 1 to 4 attach it as a mount.
                    CharacterSprite sprite = EffectFactory.create(state);
                    switch (state) {
                        // State 0 dismounts the entity and drops it from the rect cache; states 1
                        // to 4 mount it and record tileY, tileX and the state; any other state
                        // changes nothing.
                        case 0:
                            entity.setMount((SpriteHandle) null);
                            if (game.world.getRectCache() != null) {
                                game.world.getRectCache().remove(entityId);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            entity.setMount(new SpriteHandle(sprite));
                            if (game.world.getRectCache() != null) {
                                game.world.getRectCache().update(entityId, entity.tileY, entity.tileX, state);
                            }
                            break;
                    }
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class BroadcastPacketHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(39);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // The dialog is given the raw stream and decodes it itself.
            GameMain.pushScreen(new MercenaryDialog(stream));
        }
    }

    private class ScenePacketHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(47);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            GameMain.pushScreen(new BattleScreen(stream));
        }
    }

    private class ItemListHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(32);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                Vector items = new Vector();
                // The count is a signed byte, so a value above 127 reads as negative and the loop
                // adds nothing.
                byte count = in.readByte();
                for (int i = 0; i < count; i++) {
                    BaseStats item = new BaseStats();
                    // Per-item wire order: int, UTF, byte, int, unsigned byte, UTF, unsigned byte,
                    // byte, UTF, byte; any mismatch shifts every later read.
                    item.setMp(in.readInt());
                    item.setText(in.readUTF());
                    item.setRank(in.readByte());
                    item.setIconId(in.readInt());
                    // Masking with 255 turns the signed byte into 0 to 255, so -1 becomes 255.
                    item.setMaxHp(in.readByte() & 255);
                    item.setName(in.readUTF());
                    item.setBaseAtk(in.readByte() & 255);
                    item.setMaxExp(in.readByte());
                    item.setDescription(in.readUTF());
                    item.setSp(in.readByte());
                    item.loadFont();
                    items.addElement(item);
                }
                in.close();
                // The screen opens only after every item has been decoded; a read failure skips
                // it.
                GameMain.pushScreen(new BackpackScreen(items));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class PlayerInfoHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(187);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // The first UTF string, and the byte after the name, are read only to move past
                // them.
                in.readUTF();
                String name = in.readUTF();
                in.readByte();
                byte color = in.readByte();
                BattleScene.player.setNameColor(color);
                BattleScene.miniMap.setTitle(name);
                // The banner appears only while nameOffset is 0 and originX is non-zero. It is
                // centred horizontally, a quarter of the way down the screen.
                if (BattleScene.player.nameOffset == 0 && BattleScene.player.originX != 0) {
                    game.hud.addEffect(new FadingBanner(BattleScene.player.originX, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 2, 33));
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class PlayerStatsHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(50);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // Fixed 18-byte layout (byte, four shorts, byte, two ints), stored straight into
                // the static player.
                BattleScene.player.rank = in.readByte();
                BattleScene.player.bodyFrame = in.readShort();
                BattleScene.player.energyMax = in.readShort();
                BattleScene.player.actionPoints = in.readShort();
                BattleScene.player.speed = in.readShort();
                BattleScene.player.level = in.readByte();
                BattleScene.player.hpBonus = in.readInt();
                BattleScene.player.mpBonus = in.readInt();
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class SkillListHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(125);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                int entityId = in.readInt();
                byte count = in.readByte();
                // With a count of 0 or below, the time field is not read and no skills change.
                if (count > 0) {
                    // Array.newInstance with {count, 2} builds an int[count][2] of slot and value
                    // pairs; they are read before the single time value that follows them.
                    int[] dims = new int[]{count, 2};
                    int[][] entries = (int[][]) Array.newInstance(Integer.TYPE, dims);
                    for (int i = 0; i < count; i++) {
                        byte slot = in.readByte();
                        short value = in.readShort();
                        entries[i][0] = slot;
                        entries[i][1] = value;
                    }
                    long time = in.readLong();
                    // Existing skills are cleared only for a known entity, before the new effects
                    // are attached.
                    if (game.world.getEntities().containsKey(String.valueOf(entityId))) {
                        game.world.getEntity(String.valueOf(entityId)).getSkills().removeAllElements();
                    }
                    for (int i = 0; i < count; i++) {
                        TimedEffect effect = null;
                        // Slots 1 to 4, 24, 25 and 29 each map to their own TimedIcon class and
                        // all share the one time value; any other slot is skipped.
                        switch (entries[i][0]) {
                            case 1:
                                effect = new TimedIcon1(entries[i][0], entries[i][1], time);
                                break;
                            case 2:
                                effect = new TimedIcon2(entries[i][0], entries[i][1], time);
                                break;
                            case 3:
                                effect = new TimedIcon3(entries[i][0], entries[i][1], time);
                                break;
                            case 4:
                                effect = new TimedIcon4(entries[i][0], entries[i][1], time);
                                break;
                            case 24:
                                effect = new TimedIcon5(entries[i][0], entries[i][1], time);
                                break;
                            case 25:
                                effect = new TimedIcon6(entries[i][0], entries[i][1], time);
                                break;
                            case 29:
                                effect = new TimedIcon7(entries[i][0], entries[i][1], time);
                                break;
                        }
                        // The entity is looked up again for each effect; an unknown id gets none.
                        if (effect != null && game.world.getEntities().containsKey(String.valueOf(entityId))) {
                            game.world.getEntity(String.valueOf(entityId)).getSkills();
                            game.world.getEntity(String.valueOf(entityId)).addObserver(effect);
                        }
                    }
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class MessageDialogHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(211);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                Fonts.broadcastMessage(in.readUTF(), 1);
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class ItemUpdateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(140);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // An int and a byte are skipped before the name, id and count.
                in.readInt();
                in.readByte();
                String name = in.readUTF();
                int id = in.readInt();
                byte count = in.readByte();
                // The last byte is read here, after count, yet passed third while count goes
                // fourth: count 3 followed by a byte 1 calls showIconText(id, name, 1, 3).
                MessageSender.showIconText(id, name, in.readByte(), count);
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class PurchaseResultHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(17);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // Only code 0 is success (sound 6, a state sync and a notice); any other code
                // shows the second notice.
                switch (in.readByte()) {
                    case 0:
                        SoundEffects.playSound((byte) 6, 1);
                        GameState.sync();
                        Fonts.broadcastMessage("购买成功！", 2);
                        break;
                    default:
                        Fonts.broadcastMessage("订单异常", 2);
                        break;
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles message 142: the experience gained is shown in the chat toolbar; the bonus time
     * (long) and the reputation (int) are read only to use up the payload.
     */
    private class StatusHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(142);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                int exp = in.readInt();
                in.readLong();
                TeamScreen.toolbarButton.addExpGain(exp);
                in.readInt();
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class TaskHandler implements MessageHandler {
        /**
         * Encodes the text as one writeUTF record and sends it as command 89; failures are printed
         * and dropped.
         */
        private void sendString(String text) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(stream);
                out.writeUTF(text);
                byte[] bs = stream.toByteArray();
                stream.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 89, bs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String prepare() {
            return String.valueOf(87);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                // Counter for the second reward loop, declared before the switch.
                int index = 0;
                ExtendedDataInput in = new ExtendedDataInput(stream);
                byte type = in.readByte();
                byte sub = in.readByte();
                // The first byte picks a group (1 or 3) and the second picks the result within it;
                // any other group consumes only these two bytes.
                switch (type) {
                    case 1:
                        switch (sub) {
                            // Sub 0 is the success case: two strings follow, entity states are
                            // sent, the first string goes back through sendString, and the chat
                            // line shows the second string.
                            case 0:
                                String taskName = in.readUTF();
                                String extra = in.readUTF();
                                SceneController.sendEntityStates();
                                sendString(taskName);
                                // The chat text is a run of segments, each opened by '¤' and a
                                // six-character hex code; the second string sits inside the
                                // brackets.
                                StringBuffer buffer = new StringBuffer().append('¤').append("ffcc33").append("接受任务").append('¤').append("ffffff").append("『").append('¤').append("33A1C9").append(extra).append('¤').append("ffffff").append("』");
                                TeamScreen.toolbarButton.addMessage(new ChatMessage(128, "", buffer.toString()));
                                SoundEffects.playSound((byte) 6, 1);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // Subs 1 to 5 share one notice, 6 to 10 each have their own, and
                                // any other sub does nothing.
                                Fonts.broadcastMessage("任务状态异常", 1);
                                break;
                            case 6:
                                Fonts.broadcastMessage("任务已达接取上限", 2);
                                break;
                            case 7:
                                Fonts.broadcastMessage("该任务已存在", 2);
                                break;
                            case 8:
                                Fonts.broadcastMessage("没有完成前置任务", 2);
                                break;
                            case 9:
                                Fonts.broadcastMessage("等级不足，无法接受此任务", 2);
                                break;
                            case 10:
                                Fonts.broadcastMessage("队长任务分享次数已达上限", 1);
                                break;
                        }
                        break;
                    case 3:
                        switch (sub) {
                            case 0:
                                // Success layout: name, then three int amounts each shown only
                                // when positive, an optional text, two counted lists of (UTF name,
                                // int, byte, byte), and finally the task id string.
                                String taskName = in.readUTF();
                                int exp = in.readInt();
                                if (exp > 0) {
                                    MessageSender.showSexp(exp);
                                }
                                int money = in.readInt();
                                if (money > 0) {
                                    MessageSender.showMoney(money);
                                }
                                int prestige = in.readInt();
                                if (prestige > 0) {
                                    MessageSender.showPrestige(prestige);
                                }
                                String extraText = in.readUTF();
                                if (!extraText.equals("")) {
                                    MessageSender.showText(extraText);
                                }
                                byte firstCount = in.readByte();
                                for (int i = 0; i < firstCount; i++) {
                                    String itemName = in.readUTF();
                                    // Java evaluates arguments left to right, so after the name
                                    // the int is read first and then the two bytes, in that order.
                                    MessageSender.showIconText(in.readInt(), itemName, in.readByte(), in.readByte());
                                }
                                byte secondCount = in.readByte();
                                // Same record layout as the first list, counted with the outer
                                // index.
                                while (index < secondCount) {
                                    String itemName = in.readUTF();
                                    MessageSender.showIconText(in.readInt(), itemName, in.readByte(), in.readByte());
                                    index++;
                                }
                                StringBuffer buffer = new StringBuffer().append('¤').append("ffcc33").append("完成任务").append('¤').append("ffffff").append("『").append('¤').append("33A1C9").append(taskName).append('¤').append("ffffff").append("』");
                                TeamScreen.toolbarButton.addMessage(new ChatMessage(128, "", buffer.toString()));
                                SoundEffects.playSound((byte) 5, 1);
                                // The task id is the last field and is read after the chat message
                                // is queued, so a failure in an earlier read leaves the cache and
                                // guide state unchanged.
                                String taskId = in.readUTF();
                                // Drops any cached entry stored under the task id.
                                CacheManager.remove(taskId);
                                SceneController.sendEntityStates();
                                BattleScene.screenEffects.setVisible(true);
                                // Only task "1_1", and only while FeatureGate reports done with
                                // gate 1 blocked, advances the guide: it resets guide progress,
                                // clears the item-use state, sets flags 1 and 2 to 2 and 1, and
                                // saves.
                                if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 1) && taskId.equals("1_1")) {
                                    GuideProgress.init();
                                    UseItemState.clear();
                                    FeatureGate.blockFlags[1] = 2;
                                    FeatureGate.blockFlags[2] = 1;
                                    FeatureGate.saveState();
                                }
                                if (taskId.equals("1_2")) {
                                    // Task "1_2" shows the warning with argument -1 whatever the
                                    // gate check above decided.
                                    FeatureUnlock.showRunawayWarning(-1);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // Subs 1 to 4 also print the sub code; 5 has its own notice; any
                                // other sub is only printed.
                                System.out.println("错误状态：" + sub);
                                Fonts.broadcastMessage("任务状态异常", 1);
                                break;
                            case 5:
                                Fonts.broadcastMessage("东西塞不下啦，记得及时扩充背包哟！", 2);
                                break;
                            default:
                                System.out.println("任务未知错误");
                                break;
                        }
                        break;
                }
                // Reached only when every read before it succeeded.
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
