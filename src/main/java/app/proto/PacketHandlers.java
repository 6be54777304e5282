/*
 * Decodes incoming server messages for many game features and turns them into screens, toasts,
 * cached data, stored state and reply packets. The constructor creates each handler and passes it
 * to GameMain.screenFont.registerHandler. Each handler's prepare returns the message code it
 * serves as a decimal string. Its handle method reads that message's fields in exact wire order
 * from an ExtendedDataInput, so every read must match the sender's layout. Reply packets are
 * written through PacketBuilder and sent with a one-byte code. Most read failures are caught and
 * printed, and whatever the handler had not yet done is simply skipped.
 */
package app.proto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.arena.ArenaHandler;
import app.cache.entry.CacheEntry;
import app.cache.entry.CacheManager;
import app.cache.entry.IntArrayEntry;
import app.cache.entry.IntPairEntry;
import app.cache.entry.NamedFlagEntry;
import app.cache.entry.ObjectArrayEntry;
import app.cache.entry.TextFlagEntry;
import app.chat.ChatMessage;
import app.character.dialog.TitledPanel;
import app.ui.team.TeamScreen;
import app.data2.ClassPalette;
import app.model.Channel;
import app.model.ExtendedConfig;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.state.GameState;
import app.quest.BaseQuestScreen;
import app.quest.FirstRechargeScreen;
import app.quest.HolidayPanel;
import game.ui.panel2.GuideScreen;
import game.ui.panel2.PickOutDialog;
import game.ui.panel.ItemInfoScreen;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.dialog.card.LevelCard;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.ui.listener3.Clickable;
import app.audio.SoundEffects;
import game.battle.RoomUser;
import game.battle.SceneController;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.gm.GmMenuScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game.GameManager;
import net.prinono.MessageHandler;
import app.sprite.Sprite;
import ui.HealthBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

/**
 * Builds and registers the handler set, and keeps each handler in a local vector as well as
 * registering it with the screen font.
 */
public class PacketHandlers {
    /**
     * Holds each handler passed to register, in the order the constructor registers them.
     */
    private Vector handlers = new Vector();

    /**
     * Registers thirteen handlers, one per line, in the order listed; each is both registered and
     * appended to handlers.
     */
    public PacketHandlers() {
        register(new LoginHandler());
        register(new MoveNoticeHandler());
        register(new BroadcastHandler());
        register(new SkillHandler());
        register(new PayConnectHandler());
        register(new StatUpdateHandler());
        register(new ArenaHandler());
        register(new CertificationHandler());
        register(new ItemInfoHandler());
        register(new ChallengeHandler());
        register(new FriendRequestHandler());
        register(new RoleInfoHandler());
        register(new ScreenSwitchHandler());
    }

    /**
     * Every handler goes through both steps, registration with GameMain.screenFont first and then
     * the local vector.
     */
    private void register(MessageHandler handler) {
        GameMain.screenFont.registerHandler(handler);
        handlers.addElement(handler);
    }

    /**
     * Handles message code 99: a leading subtype byte picks one of four screen actions, and the
     * shared popup is hidden afterwards in every case.
     */
    private class ScreenSwitchHandler implements MessageHandler {
        @Override
        public String prepare() {
            // Each handler's prepare returns its message code as a string; here String.valueOf(99)
            // gives "99".
            return String.valueOf(99);
        }

        @Override
        public void handle(ByteArrayInputStream message) {

            Vector vector = new Vector();
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                // The subtype is read as a signed byte; values other than 1 to 4 match no case, so
                // only the close and popup hiding happen.
                int un = d.readByte();
                switch (un) {
                    case 1:
                        // An int count is followed by that many UTF strings, each prefixed with
                        // its 1-based position, so entries "a" and "b" become "1. a" and "2. b"; a
                        // count of zero or less leaves the list empty.
                        int size = d.readInt();
                        for (int a = 0; a < size; a++) {
                            vector.add((a + 1) + ". " + d.readUTF());
                        }
                        GameMain.pushScreen(new HolidayPanel(vector));
                        break;
                    case 2:
                        GameMain.pushScreen(new FirstRechargeScreen());
                        break;
                    case 3:
                        TeamScreen.statusBar.setExpanded(true);
                        break;
                    case 4:
                        // open the guide screen after a one second delay
                        new Thread() {
                            @Override
                            public void run() {
                                // An interrupt during the sleep only prints a stack trace, and the
                                // guide screen is still pushed, just earlier; the push happens on
                                // this background thread, not the caller's.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                GameMain.pushScreen(new GuideScreen());
                            }

                        }.start();

                        break;

                }

                // Reached only when every read succeeded; after an exception the stream is left to
                // the catch block.
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try/catch so the popup is hidden whether decoding succeeded or
            // threw.
            Fonts.hidePopup();
        }


    }

    /**
     * Handles message code 201: reads a type byte, an int and a text, then a long fixed-order
     * record into an ExtendedConfig, and opens a PickOutDialog with all four. If any read fails,
     * the dialog is never pushed.
     */
    private class RoleInfoHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(201);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                byte type = d.readByte();
                int number = d.readInt();
                String text = d.readUTF();
                ExtendedConfig dialogData = new ExtendedConfig();
                dialogData.setQuality(d.readInt());
                dialogData.setFlags(d.readInt());
                dialogData.setName(d.readUTF());

                // The array length comes from a signed byte, so at most 127 codes; a negative byte
                // makes the allocation throw, which the catch absorbs, and no dialog appears.
                int i = d.readByte();
                int[] codes = new int[i];

                for (int index = 0; index < codes.length; ++index) {
                    codes[index] = d.readInt();
                }

                dialogData.setEqualizer(codes);
                dialogData.setContrast(d.readShort());
                dialogData.setSaturation(d.readShort());
                dialogData.setSharpness(d.readShort());
                dialogData.setGamma(d.readShort());
                dialogData.setHue(d.readShort());
                dialogData.setVolume(d.readShort());
                dialogData.setLanguage(d.readUTF());
                // The class name string becomes its palette id.
                dialogData.setFormat(ClassPalette.getIdByName(d.readUTF()));
                dialogData.setVideoMode(d.readByte());
                dialogData.setLineCount(d.readByte());
                dialogData.setMaxConnections(d.readInt());
                dialogData.setMinBufferMs(d.readInt());
                dialogData.setCodecLevel(d.readShort());
                dialogData.setPortNumber(d.readShort());
                dialogData.setPollInterval(d.readShort());
                dialogData.setRetryInterval(d.readShort());
                dialogData.setGainLevel(d.readShort());
                dialogData.setSliceCount(d.readShort());
                dialogData.setSliceWidth(d.readShort());
                dialogData.setSliceHeight(d.readShort());
                dialogData.setTileOffset(d.readShort());
                dialogData.setTileSpacing(d.readShort());
                dialogData.setTileMargin(d.readShort());

                // These nine values travel as 4-byte ints but are narrowed to short, keeping only
                // the low 16 bits; for example 70000 is stored as 4464 (70000 minus 65536).
                dialogData.setBrightness((short) d.readInt());
                dialogData.setBass((short) d.readInt());
                dialogData.setTreble((short) d.readInt());
                dialogData.setBalance((short) d.readInt());
                dialogData.setFade((short) d.readInt());
                dialogData.setReverb((short) d.readInt());
                dialogData.setEcho((short) d.readInt());
                dialogData.setChorus((short) d.readInt());
                dialogData.setPitch((short) d.readInt());


                // The channel count is a signed byte; a negative value runs the loop zero times.
                // Each channel record is a short, a UTF name, a byte, a short and a byte, in that
                // order.
                int channelCount = d.readByte();

                for (int index = 0; index < channelCount; ++index) {
                    Channel channel = new Channel();
                    channel.setNumber(d.readShort());
                    channel.setName(d.readUTF());
                    channel.setType(d.readByte());
                    channel.setWidth(d.readShort());
                    channel.setStatus(d.readByte());
                    // Height is not part of the channel record on the wire; every channel gets
                    // height 1.
                    channel.setHeight((short) 1);
                    dialogData.addChannel(channel);
                }

                dialogData.setOffsetX(d.readShort());
                dialogData.setOffsetY(d.readShort());
                dialogData.setWidth(d.readShort());
                dialogData.setHeight(d.readShort());
                dialogData.setMarginLeft(d.readShort());
                dialogData.setMarginTop(d.readShort());
                dialogData.setLevel(d.readByte());
                dialogData.setTempo(d.readInt());
                dialogData.setDelay(d.readInt());

                dialogData.setBufferSize(d.readInt());
                dialogData.setCacheSize(d.readInt());

                // The stream is closed before the dialog is created, so PickOutDialog works only
                // from the filled config and the three header values.
                d.close();
                GameMain.pushScreen(new PickOutDialog(dialogData, type, number, text));

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Handles message code 160, the friend feature. Subtype 1 reports the outcome of our own
     * request, subtype 2 is an incoming request that opens a dialog, and subtype 3 is the other
     * player's answer.
     */
    public class FriendRequestHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(160);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                byte kim = d.readByte();
                // Result codes 0 to 6 map to toasts: request sent, target offline, own list full,
                // target's list full, already friends, target busy, and target's friend feature
                // not enabled. Any other code shows nothing.
                if (kim == 1) {
                    byte kim2 = d.readByte();
                    switch (kim2) {
                        case 0:
                            Fonts.broadcastMessage("发送请求成功，等待对方响应。", 1);
                            break;
                        case 1:
                            Fonts.broadcastMessage("对象不在线！", 1);
                            // 对方不在线
                            break;
                        case 2:
                            Fonts.broadcastMessage("你的好友列表已达上限！", 1);
                            // 你的好友列表已达上限
                            break;
                        case 3:
                            Fonts.broadcastMessage("对方好友列表已达上限！", 1);
                            // 对方好友列表已达上限
                            break;
                        case 4:
                            Fonts.broadcastMessage("对方已经是好友了！", 1);
                            // 对方已经是好友了！
                            break;
                        case 5:
                            Fonts.broadcastMessage("对方不在空闲状态！", 1);
                            // 对方不在空闲状态
                            break;
                        case 6:
                            Fonts.broadcastMessage("对方好友功能尚未开启！", 1);
                            break;
                    }
                } else if (kim == 2) {
                    // 好友邀约结构
                    int id = d.readInt(); // id
                    int career = d.readInt(); // 职业
                    String name = d.readUTF(); // 名字
                    byte level = d.readByte(); // 等级
                    GameMain.pushScreen(new FriendRequestDialog(id, career, name, level)); // 发起对话框
                } else if (kim == 3) {
                    // 好友对方的反馈结构
                    byte ok = d.readByte(); // 类型
                    // Only 0 counts as acceptance. It carries the friend's name, which is sent
                    // back with packet code -15; any other value shows the refusal toast and reads
                    // nothing more.
                    if (ok == 0) { // 同意
                        String name = d.readUTF(); // 名字
                        try {
                            // A failure while building or sending is caught here, so the success
                            // toast below is shown either way.
                            PacketBuilder builder = new PacketBuilder();
                            ExtendedDataOutput output = builder.getWriter();
                            output.writeUTF(name);
                            builder.send((byte) -15);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Fonts.broadcastMessage("添加好友成功", 1);
                    } else { // 拒绝
                        Fonts.broadcastMessage("对方拒绝了你的好友申请", 1);
                    }
                }

                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Centered yes/no screen for an incoming friend request. Its title names the requester in
         * their class colour, and either answer removes the screen before sending the reply.
         */
        private class FriendRequestDialog extends BaseQuestScreen {
            private int playerId;
            private int job;
            private String playerName;
            private byte level;

            public FriendRequestDialog(int id,int job,String name,byte level) {
                playerId = id;
                this.job = job;
                this.playerName = name;
                this.level = level;
                // Centers the dialog by halving the screen width and height, with the same third
                // argument of 3 used by the other centered panels in this file.
                place(GameCanvas.screenWidth >> 1,GameCanvas.screenHeight >> 1,3);
            }


            /**
             * Reply layout: byte 3, the answer byte (0 accept, 1 decline, per the callers below)
             * and the requester's name as UTF, sent with packet code -96.
             */
            private void sendResponse(int i) {
                try {
                    PacketBuilder builder = new PacketBuilder();
                    ExtendedDataOutput output = builder.getWriter();
                    output.writeByte(3);
                    output.writeByte(i);
                    output.writeUTF(playerName);
                    builder.send((byte) -96);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String getTitle() {


                return new StringBuffer()
                        .append("玩家『")
                        .append("\u00a4" + ClassPalette.getColorHexById(job))
                        .append(playerName)
                        .append("\u00a4ffffff").append("[等级." + level + "]』")
                        .append("申请成为你的好友，是否接受？")
                        .toString();
            }

            /**
             * The right-hand action accepts the request: the screen is removed first, then answer
             * 0 is sent.
             */
            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                sendResponse(0);
            }

            /**
             * On detach the screen removes itself and sends answer 1, the decline.
             */
            @Override
            protected void onDetach() {
                GameMain.removeScreen(this);
                sendResponse(1);
            }
        }
    }

    /**
     * Handles message code 66, challenges between players, with the same three-subtype shape as
     * the friend handler: 1 is the status of our challenge, 2 is an incoming challenge, and 3 is
     * the opponent's answer.
     */
    public class ChallengeHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(66);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                byte kim = d.readByte();
                if (kim == 1) {
                    byte kim2 = d.readByte();
                    // Status codes 0 to 4 map to toasts: challenge sent, target offline, target
                    // not nearby, target busy, and target in a team but not its leader; other
                    // codes show nothing.
                    switch (kim2) {
                        case 0:
                            Fonts.broadcastMessage("已向对方发起挑战申请", 1);
                            break;
                        case 1:
                            Fonts.broadcastMessage("对方不在线", 1);
                            // 对方不在线
                            break;
                        case 2:
                            // 对方不在身边
                            Fonts.broadcastMessage("对方不在身边", 1);
                            break;
                        case 3:
                            // 对方不在空闲状态
                            Fonts.broadcastMessage("对方不在空闲状态", 1);
                            break;
                        case 4:
                            // 对方正在队伍中且不是队长
                            Fonts.broadcastMessage("对方正在队伍中且不是队长", 1);
                            break;
                    }
                } else if (kim == 2) {
                    // 对方的邀约
                    int mapId = d.readInt();
                    // Scene entities are keyed by the decimal string of the id. A missing entry
                    // shows the "target does not exist" toast, and a non-RoomUser value would
                    // throw on the cast and land in the catch.
                    RoomUser ROOMUSER = (RoomUser) SceneController.entities.get(String.valueOf(mapId));
                    if (ROOMUSER != null) {
                        GameMain.pushScreen(new ChallengeDialog(ROOMUSER));
                    } else {
                        Fonts.broadcastMessage("挑战对象不存在", 1);
                    }
                } else if (kim == 3) {
                    // On acceptance (0) an int id follows and is sent straight back with packet
                    // code -125, with no toast; any other value shows the refusal toast.
                    byte ok = d.readByte();
                    if (ok == 0) { // 同意
                        int id = d.readInt();
                        try {
                            PacketBuilder builder = new PacketBuilder();
                            ExtendedDataOutput output = builder.getWriter();
                            output.writeInt(id);
                            builder.send((byte) -125);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Fonts.broadcastMessage("对方拒绝了你的挑战", 1);
                    }
                }
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Yes/no screen for an incoming challenge. It holds the challenger's RoomUser, whose
         * userId goes into the reply.
         */
        private class ChallengeDialog extends BaseQuestScreen {
            private RoomUser ROOMUSER;

            public ChallengeDialog(RoomUser user) {
                ROOMUSER = user;
                place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            /**
             * Reply layout: byte 3, the answer byte and the challenger's userId as int, sent with
             * code 66, the same code this handler's prepare returns.
             */
            private void sendResponse(int i) {
                try {
                    PacketBuilder builder = new PacketBuilder();
                    ExtendedDataOutput output = builder.getWriter();
                    output.writeByte(3);
                    output.writeByte(i);
                    output.writeInt(ROOMUSER.userId);
                    builder.send((byte) 66);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String getTitle() {


                // The title uses the same colour-marker pattern as the friend dialog. The colour
                // comes from ClassPalette.getColorHexById called with ROOMUSER.level, and that
                // level is printed as an int.
                return new StringBuffer()
                        .append("玩家『")
                        .append("\u00a4" + ClassPalette.getColorHexById(ROOMUSER.level))
                        .append(ROOMUSER.getCharacterName())
                        .append("\u00a4ffffff").append("[等级." + (int) ROOMUSER.level + "]』")
                        .append("向你发起挑战，是否接受？")
                        .toString();
            }

            /**
             * Accepting removes the dialog and then sends answer 0.
             */
            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                sendResponse(0);
            }

            /**
             * Detaching removes the dialog and then sends answer 1.
             */
            @Override
            protected void onDetach() {
                GameMain.removeScreen(this);
                sendResponse(1);
            }
        }

    }

    /**
     * Handles message code "254", with three subtypes read from the first byte: 30 is a settings
     * notice, 32 is an item list, and 33 is a single item's detail.
     */
    class ItemInfoHandler implements MessageHandler {
        private ItemInfoHandler() {
        }

        @Override
        public String prepare() {
            return "254";
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                switch (d.readByte()) {
                    // Three bytes are always read here, but only the combination 1, 3, 0 has an
                    // effect: it turns GameActivity.quickBattle off and announces that quick
                    // battle is closed.
                    case 30:
                    {
                        byte kyo = d.readByte();
                        byte kyoo = d.readByte();
                        byte kyom = d.readByte();
                        if (kyo == 1) {
                            switch (kyoo) {
                                case 3: // 快速战斗
                                {
                                    if (kyom == 0) {
                                        GameActivity.quickBattle = false;
                                        Fonts.broadcastMessage("快速战斗功能关闭", 1);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                    // Item list: a UTF list name, an int, a byte and an unsigned count, then one
                    // record per item that becomes a BaseStats or CharacterStats. All of them are
                    // shown in an ItemListWindow.
                    case 32: {
                        Vector items = new Vector();

                        try {
                            String itemName = d.readUTF();
                            // two header fields that are not used
                            d.readInt();
                            d.readByte();
                            // Masking with 255 reads the count as unsigned, so a byte of -1 means
                            // 255 entries rather than none.
                            int count = d.readByte() & 255;

                            for (int index = 0; index < count; ++index) {
                                int id = d.readByte() & 255;
                                int iconId = d.readInt();
                                String text = d.readUTF();
                                String name = d.readUTF();


                                byte rank = d.readByte();
                                // The masked fields (sex, max HP, base attack) range 0 to 255,
                                // while the unmasked byte fields stay signed, -128 to 127.
                                int sex = d.readByte() & 255;
                                int hp = d.readInt();
                                int maxHp = d.readByte() & 255;
                                int mp = d.readInt();
                                byte star = d.readByte();
                                byte sp = d.readByte();
                                short maxSp = d.readShort();
                                int baseAtk = d.readByte() & 255;
                                byte maxExp = d.readByte();
                                String description = d.readUTF();
                                byte baseDef = d.readByte();
                                BaseStats stats = null;
                                // Only rank 7 carries a further block of 20 character-stat fields,
                                // read right after baseDef; for other ranks the next item record
                                // starts at this point, so this branch must mirror the sender
                                // exactly.
                                if (rank == 7) {
                                    stats = new CharacterStats();

                                    ((CharacterStats) stats).setLevel(d.readByte());
                                    ((CharacterStats) stats).setStars(d.readByte());
                                    ((CharacterStats) stats).setMoveSpeed(d.readShort());
                                    ((CharacterStats) stats).setAttackSpeed(d.readShort());
                                    ((CharacterStats) stats).setHitRate(d.readShort());
                                    ((CharacterStats) stats).setDodgeRate(d.readShort());
                                    ((CharacterStats) stats).setMinAttack(d.readShort());
                                    ((CharacterStats) stats).setMaxAttack(d.readShort());
                                    ((CharacterStats) stats).setDefense(d.readShort());
                                    ((CharacterStats) stats).setAccuracy(d.readShort());
                                    ((CharacterStats) stats).setEvasion(d.readShort());
                                    ((CharacterStats) stats).setMaxSp(d.readShort());
                                    ((CharacterStats) stats).setCritDamage(d.readShort());
                                    ((CharacterStats) stats).setSpeed(d.readShort());
                                    ((CharacterStats) stats).setLuck(d.readShort());
                                    ((CharacterStats) stats).setResistance(d.readShort());
                                    ((CharacterStats) stats).setFireResist(d.readByte());
                                    ((CharacterStats) stats).setMagicAttack(d.readShort());
                                    ((CharacterStats) stats).setMagicDefense(d.readShort());
                                    ((CharacterStats) stats).setShieldRate(d.readByte());
                                }

                                // Every rank other than 7 gets a plain BaseStats, so the common
                                // setters below always have an object to fill.
                                if (stats == null) {
                                    stats = new BaseStats();
                                }

                                // The unsigned id byte is stored through setWidth.
                                stats.setWidth(id);
                                stats.setIconId(iconId);
                                stats.setText(text);
                                stats.setName(name);
                                stats.setRank(rank);
                                stats.setSex((byte) sex);
                                stats.setHp(hp);
                                stats.setMaxHp(maxHp);
                                stats.setMp(mp);
                                stats.setStar(star);
                                stats.setSp(sp);
                                stats.setMaxSp(maxSp);
                                stats.setBaseAtk(baseAtk);
                                stats.setMaxExp(maxExp);
                                stats.setDescription(description);
                                stats.setBaseDef(baseDef);
                                // Called after every common field is set, so loadFont sees the
                                // complete record.
                                stats.loadFont();
                                items.addElement(stats);
                            }

                            d.close();

                            // The window gets the list name and the items in wire order.
                            GameMain.pushScreen(new ItemListWindow(itemName, items));
                        } catch (Exception e) {
                            // A failure anywhere in the list aborts the whole window; the break
                            // that follows still leads to the outer close.
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Only result -2 is handled. With status 0, ItemInfoScreen receives the stream
                    // positioned after these two bytes, and the outer close runs once pushScreen
                    // returns.
                    case 33: {
                        byte result = d.readByte();
                        byte status = d.readByte();
                        if (result == -2) {
                            if (status == 0) {
                                GameMain.pushScreen(new ItemInfoScreen(d));
                            } else {
                                // Any non-zero status shows the failure toast in style 2; results
                                // other than -2 show nothing.
                                Fonts.broadcastMessage("查看信息失败", 2);
                            }
                        }
                    }
                }

                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Component that shows an ItemPanel centered on screen, 480 wide. It has close, detail and
         * copy buttons above a grid of LevelCards; touch and draw calls are forwarded to the
         * panel, and the grid's selection feeds selectedItem.
         */
        class ItemListWindow extends Component {
            private ItemPanel panel;
            String itemName;
            /**
             * Stays null until a card is selected, and while null the detail and copy buttons do
             * nothing beyond their sound.
             */
            BaseStats selectedItem;

            public ItemListWindow(String itemName, Vector items) {
                this.itemName = itemName;
                this.panel = new ItemPanel(GameCanvas.screenWidth >> 1,
                        GameCanvas.screenHeight >> 1, 480, 3);
                // The grid is sized 40 narrower and 104 shorter than the panel it sits in.
                ItemListWindow.ItemListView listView = new ItemListWindow.ItemListView(
                        panel.getWidth() - 40, panel.getHeight() - 104);
                // Close plays sound 3 and removes this window from the screen stack.
                panel.addItem(new FrameButton() {
                    @Override
                    public Image loadIcon() {
                        return loadImage("word_close.png", 7);
                    }

                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 3, 1);
                        GameMain.removeScreen(ItemListWindow.this);
                    }
                });
                // Detail runs the GM command "查看物品详细信息", followed by the list name and the
                // selected item's getMp value, separated by spaces.
                panel.addItem(new FrameButton() {
                    @Override
                    public Image loadIcon() {
                        return loadImage("word_detailed.png", 7);
                    }

                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 4, 1);
                        if (selectedItem != null) {
                            new GmMenuScreen()
                                    .runCommand("查看物品详细信息 " + itemName + " " + selectedItem.getMp());
                        }
                    }
                });
                // Opens a native dialog with a single-line field. On confirm it runs the GM
                // command "复制装备" with the list name, the selected item's getMp value and the
                // trimmed field text; the cancel button does nothing.
                panel.addItem(new FrameButton() {
                    EditText input;

                    @Override
                    public Image loadIcon() {
                        return loadImage("word_reset.png", 7);
                    }

                    @Override
                    public void onClaim() {
                        SoundEffects.playSound((byte) 4, 1);
                        LinearLayout layout = new LinearLayout(GameActivity.instance);
                        // Orientation 1 is LinearLayout.VERTICAL.
                        layout.setOrientation(1);

                        // A new EditText replaces input on each click, so the confirm listener
                        // always reads the field of the dialog currently open.
                        input = new EditText(GameActivity.instance);
                        input.setHint("被动技能编号");
                        input.setSingleLine();
                        layout.addView(input);


                        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Selection is checked when confirm is tapped, not when the dialog
                                // opened, so a selection made in between is used.
                                if (selectedItem != null) {
                                    String passive = input.getText().toString().trim();
                                    new GmMenuScreen()
                                            .runCommand("复制装备 " + itemName + " " + selectedItem.getMp() + " " + passive);
                                }

                            }
                        });
                        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setView(layout);
                        builder.show();

                    }
                });

                // Each item is bound to a new LevelCard and added to the grid in list order.
                for (int i = 0; i < items.size(); ++i) {
                    BaseStats item = (BaseStats) items.elementAt(i);

                    LevelCard card = new LevelCard();
                    card.bind(item);
                    listView.draw((Sprite) card);
                }

                // The grid becomes the panel's right side only after every card has been added.
                panel.setRightPanel(listView);
            }

            /**
             * Presses go to the panel, which routes them to its buttons and grid.
             */
            @Override
            public void press(int x, int y) {
                panel.press(x, y);
            }


            @Override
            public void draw(Graphics canvas) {
                panel.draw(canvas);
            }

            @Override
            public void release(int x, int y) {
                panel.release(x, y);
            }

            /**
             * Forwards both release codes unchanged to the panel.
             */
            @Override
            public void onReleased(int code1, int code2) {
                panel.onReleased(code1, code2);

            }

            /**
             * Grid of item cards spaced by fixed gaps. Its rebuildFrame hook copies the chosen
             * card's stats into the enclosing window's selectedItem.
             */
            public class ItemListView extends ItemSelectPanel {
                public ItemListView(int i, int i1) {
                    super(i, i1);
                    // Cells are spaced 8 px apart across and 24 px down.
                    super.setHGap(8);
                    super.setVGap(24);
                }

                @Override
                protected void rebuildFrame(Clickable clickable) {
                    // A null clickable, or one with no selected item, leaves the previous
                    // selection in place instead of clearing it.
                    if (clickable != null && clickable.getSelectedItem() != null) {
                        selectedItem = clickable.getSelectedItem();
                    }

                }
            }
        }
    }


    /**
     * Handles message code 214, real-name certification. Subtype 1 reports the result of a
     * submission, and subtype 2 reports whether the account is already certified.
     */
    public class CertificationHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(214);

        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                boolean certified = true;
                ExtendedDataInput d = new ExtendedDataInput(message);

                byte type = d.readByte();
                if (type == 1) {//提交实名认证信息反馈
                    byte code = d.readByte();
                    // Only code 0 is success; any other code is printed to stdout and shown as a
                    // failure toast.
                    switch (code) {
                        case 0:
                            Fonts.broadcastMessage("实名认证成功！", 2);

                            break;
                        default:
                            System.out.println("实名认证失败Code：" + code);
                            Fonts.broadcastMessage("实名认证失败！", 2);
                            break;

                    }
                } else if (type == 2) { //检查是否完成实名认证反馈
                    // A 0 byte sets certified to false and any other byte sets it to true, because
                    // the local flag is always true; the toast is shown only for the true case.
                    CertificationActivity.certified = d.readByte() == 0 ? false : certified;
                    if (CertificationActivity.certified) {
                        Fonts.broadcastMessage("您已完成实名认证", 2);
                    }

                }
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Handles message code 132: two ints, gold first and then gems, are written into GameState in
     * that order.
     */
    public class StatUpdateHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(132);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                int goldCoins = d.readInt();
                int ingots = d.readInt();
                GameState.setGold(goldCoins);
                GameState.setGems(ingots);
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Handles message code 121: reads one subtype byte and passes it, with the stream positioned
     * after it, to the game activity's onPayConnect.
     */
    public class PayConnectHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(121);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            // The reader is created outside the try, and only IOException is caught below, so
            // other exceptions thrown by onPayConnect propagate out of handle.
            ExtendedDataInput d = new ExtendedDataInput(message);
            try {
                byte kyo = d.readByte();

                // With no activity instance the message is read but dropped.
                if (GameActivity.getInstance() != null) {
                    GameActivity.getInstance().onPayConnect(kyo, d);
                }
                d.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Handles message code 89: a header of type, level, key and name, where the level byte (1 to
     * 5) picks which CacheEntry subclass decodes the rest of the message.
     */
    private class SkillHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(89);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                byte type = d.readByte();
                byte level = d.readByte();
                String key = d.readUTF();
                String name = d.readUTF();
                CacheEntry entry = null;

                switch (level) {
                    case 1:
                        entry = new TextFlagEntry();
                        break;
                    case 2:
                        entry = new NamedFlagEntry();
                        break;
                    case 3:
                        entry = new ObjectArrayEntry();
                        break;
                    case 4:
                        entry = new IntArrayEntry();
                        break;
                    case 5:
                        entry = new IntPairEntry();
                        break;
                    // An unknown level creates no entry, so the remaining bytes are left unread
                    // and nothing is stored.
                    default:
                        break;

                }
                if (entry != null) {
                    // The header fields are set first, then the entry reads its own body from the
                    // same stream, and only a fully read entry is stored in CacheManager.
                    entry.setType(type);
                    entry.setLevel(level);
                    entry.setKey(key);
                    entry.setName(name);
                    entry.read(d);
                    CacheManager.store(entry);
                }

                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Handles message code 229, announcement notices: a type byte, a title and a text. Types 1 and
     * 2 show an announcement and type 3 shows a notification; every type also adds the text to the
     * toolbar broadcast list.
     */
    private class MoveNoticeHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(229);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                byte type = d.readByte();
                String tile = d.readUTF();
                String str = d.readUTF();
                // The title is only written to the log; no display uses it.
                Log.i("moveber", "type:" + type + "  tile:" + tile + "  str:" + str);
                switch (type) {
                    case 1:
                        GameMain.renderer.showAnnouncement(str);
                        TeamScreen.toolbarButton.addBroadcast(str);
                        break;
                    case 2:
                        // Only type 2 carries an extra level byte after the text. The bubble is
                        // shown when it is at most 90, which as a signed byte includes negative
                        // values.
                        byte level = d.readByte();
                        GameMain.renderer.showAnnouncement(str);
                        TeamScreen.toolbarButton.addBroadcast(str);
                        if (level <= 90) {
                            GameMain.renderer.showBubble(level);
                        }
                        break;
                    case 3:
                        GameMain.renderer.showNotify(str);
                        TeamScreen.toolbarButton.addBroadcast(str);
                        break;
                }

                d.close();
                // Unlike most handlers here, this one also closes the underlying message stream.
                message.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Handles message code 202, speaker broadcasts: sender name, colour id, text, a colour string
     * and a repeat count are combined into one coloured line. That line goes to the speaker
     * display, to the toolbar, and to the secondary chat target when there is one.
     */
    private class BroadcastHandler implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(202);
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);
                String userId = d.readUTF();
                byte kyo = d.readByte();
                String mapEffect = d.readUTF();
                String itemInfo = d.readUTF();
                int n2 = d.readInt();
                StringBuffer s = new StringBuffer();
                s.append("\u00a4" + ClassPalette.getColorHexById(kyo));
                s.append(userId);
                s.append("\u00a4" + itemInfo);
                s.append("：" + mapEffect);
                s.append("\u00a4E3170D");
                // The count is appended only above 1, so a count of 3 adds " [3]" and a count of 0
                // or 1 adds nothing.
                if (n2 > 1) {
                    s.append(" [" + n2 + "]");
                }
                GameMain.renderer.showSpeaker(s.toString());
                TeamScreen.toolbarButton.addAnnouncement(s.toString());
                if (Fonts.messageSender.getSecondaryTarget() != null) {
                    // The line is wrapped in a ChatMessage on channel 256 with an empty sender,
                    // and its channel, text and extras are handed to the secondary target's
                    // appendMessage.
                    ChatMessage message2 = new ChatMessage(256, "", s.toString());
                    Fonts.messageSender.getSecondaryTarget().appendMessage(message2.getChannel(), "", message2.getText(), null, message2.getExtras());

                }

                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles message code "3": an int of 1 puts HealthBar into fixed mode and pushes a disconnect
     * warning; any other value does nothing.
     */
    private class LoginHandler implements MessageHandler {

        @Override
        public String prepare() {
            return "3";
        }

        @Override
        public void handle(ByteArrayInputStream message) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(message);

                switch (d.readInt()) {
                    case 1:
                        HealthBar.fixedMode = true;
                        GameMain.pushScreen(new LoginHandler.KickWarningWindow());
                }

                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Full-screen warning shown after a forced disconnect. Its panel's finish callback resets
         * the game, marks GameManager as not started and replaces every screen with a fresh
         * GameManager.
         */
        private class KickWarningWindow extends Component {
            private TitledPanel warningView = new TitledPanel("非法操作或使用第三方软件$与服务器断开连接！", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                @Override
                public void finish() {
                    SoundEffects.playSound((byte) 4, 1);
                    // Two different GameManager classes are involved: the app.game2 one performs
                    // the reset, and the imported app.game one provides the started flag and the
                    // new screen.
                    app.game2.GameManager.resetGame();
                    GameManager.started = false;
                    GameMain.replaceAll(new GameManager());
                }
            };

            public KickWarningWindow() {
            }

            @Override
            public void press(int x, int y) {
                // Presses reach the panel only inside its bounds, but releases are forwarded
                // unconditionally.
                if (this.warningView.isInside(x, y)) {
                    this.warningView.press(x, y);
                }

            }

            @Override
            public void draw(Graphics canvas) {
                // Each frame calls saveStacks, then draws the overlay, then the warning panel on
                // top.
                GameMain.saveStacks();
                Fonts.drawOverlay(canvas);
                this.warningView.draw(canvas);
            }

            @Override
            public void release(int x, int y) {
                this.warningView.release(x, y);


            }
        }
    }

}
