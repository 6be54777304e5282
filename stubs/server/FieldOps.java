/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * FieldOps: the replies for field, NPCs, quests and battle, from plain state held in
 * memory for the run. Each reply has the layout its client handler reads; the handler is named
 * beside it.
 *
 * The stand-in's world has three maps of 40 x 40 open tiles:
 *   1 妖精平原 (type 0)  the home map, where the NPCs and the other players stand;
 *   2 暮光旷野 (type 0)  the hunting ground: wolves, auto-hang (146) and encounters while hanging;
 *   3 迷雾原野 (type 1)  a world map, whose mini-map opens the full map (204) and its area (231).
 * A role goes between them by a quest's transfer (82, 88), a teleport array (244) or back to town.
 *
 * What stands on them, as figure id, name, map and tile, and the action flags a tap (28) answers
 * (bits as app.battle.ui.ActionPanel.createAction reads them; every NPC also answers a talk, 133):
 *   100001 村长        map 1 (10,12) dialogue, task list          quests 1_0, 2_0, 3_0 (zone 54)
 *   100002 守卫        map 1 (5,12)  dialogue (binds the revive point), attack guard (zone 61)
 *   100003 技能导师    map 1 (20,12) skill
 *   100004 灵魂祭坛    map 1 (25,12) sacrifice
 *   100005 商人        map 1 (5,16)  shop, return shop
 *   100006 交易所商人  map 1 (10,16) auction
 *   100007 银行管理员  map 1 (15,18) bank
 *   100008 治疗师      map 1 (20,16) restore
 *   100009 主教        map 1 (25,16) reincarnation
 *   100010 形象设计师  map 1 (30,16) reshape
 *   100011 圣塔守护者  map 1 (30,12) tower
 *   100012 日常委托人  map 1 (15,12) daily tasks (level 15 and above)
 *   100013 向导        map 3 (12,10)  dialogue (quest 3_0's goal)
 *   300001 旅人        map 1 (13,9)  a player: view, whisper, trade, team, challenge (duel),
 *                                     friend, PK (not in PK mode)
 *   300002 角斗士      map 1 (17,9)  a player in a battle: watch
 *   300003 狂战士      map 2 (10,10)  a player in PK mode: PK
 *   200001-200003 野狼 map 2 (8,8) (12,6) (14,12), 200004 狼王 map 2 (18,10): challenge (battle)
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;

final class FieldOps implements Ops {
    // action flags of a figure, by bit (ActionPanel.createAction, ChallengeScreen.isSupportedAction)
    private static final int DIALOGUE = 1;
    private static final int SKILL = 1 << 1;
    private static final int SACRIFICE = 1 << 2;
    private static final int SHOP = 1 << 3;
    private static final int AUCTION = 1 << 5;
    private static final int BANK = 1 << 6;
    private static final int RESTORE = 1 << 9;
    private static final int VIEW = 1 << 10;
    private static final int WHISPER = 1 << 11;
    private static final int TRADE = 1 << 12;
    private static final int TEAM = 1 << 13;
    private static final int CHALLENGE = 1 << 14;
    private static final int FRIEND = 1 << 15;
    private static final int PK = 1 << 16;
    /** Bit 17: the dialogue first asks whether to bind the revive point (ChallengeScreen.buildActions). */
    private static final int BIND = 1 << 17;
    private static final int TASK_LIST = 1 << 21;
    private static final int RETURN_SHOP = 1 << 25;
    private static final int RESHAPE = 1 << 26;
    private static final int DAILY = 1 << 27;
    private static final int REINCARNATE = 1 << 28;
    private static final int TOWER = 1 << 29;
    private static final int ATTACK_GUARD = 1 << 31;

    private static final int NPC = 1;
    private static final int MONSTER = 2;
    private static final int PLAYER = 0;
    private static final int WOLF_ID = 200001;
    private static final int WOLF_KING = 200004;

    /** One map of the stand-in's world: its type, id, name and where a role arrives on it. */
    private record Place(int type, int id, String name, int x, int y) {
    }

    private static final Map<Integer, Place> PLACES = Map.of(
            1, new Place(0, 1, "妖精平原", 10, 10),
            2, new Place(0, 2, "暮光旷野", 6, 6),
            3, new Place(1, 3, "迷雾原野", 10, 10));

    /** Something standing on a map besides the roles: an NPC, a monster or another player. */
    private static final class Figure {
        final int id;
        final String name;
        final int kind;
        final int map;
        final int x;
        final int y;
        final int zone;
        final int level;
        final int flags;
        final int[] look;
        final int hp;
        final int attack;
        final int exp;
        /** 4: in a battle (ChallengeScreen offers to watch it). */
        final int style;
        final boolean pk;
        final String[] lines;

        Figure(int id, String name, int kind, int map, int x, int y, int zone, int level, int flags, int[] look,
                int hp, int attack, int exp, int style, boolean pk, String... lines) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.map = map;
            this.x = x;
            this.y = y;
            this.zone = zone;
            this.level = level;
            this.flags = flags;
            this.look = look;
            this.hp = hp;
            this.attack = attack;
            this.exp = exp;
            this.style = style;
            this.pk = pk;
            this.lines = lines;
        }
    }

    private static int[] look(int cloth, int hair) {
        // body, cloth, hair, face, wings, headwear (AnimatedSprite slots), as the role list sends them
        return new int[] {1, cloth, hair, 0, 0, 0};
    }

    private static final List<Figure> FIGURES = List.of(
            new Figure(100001, "村长", NPC, 1, 10, 12, 54, 0, DIALOGUE | TASK_LIST, look(11, 11), 0, 0, 0, 0, false,
                    "妖精平原最近不太平，年轻人，多加小心。"),
            new Figure(100002, "守卫", NPC, 1, 5, 12, 61, 0, DIALOGUE | BIND | ATTACK_GUARD, look(13, 13), 300, 12, 200, 0,
                    false, "城外野狼横行，没事别乱跑。"),
            new Figure(100003, "技能导师", NPC, 1, 20, 12, 20003, 0, SKILL, look(15, 15), 0, 0, 0, 0, false,
                    "想学新技能就来找我。"),
            new Figure(100004, "灵魂祭坛", NPC, 1, 25, 12, 20004, 0, SACRIFICE, look(17, 17), 0, 0, 0, 0, false,
                    "献出灵魂，换取力量。"),
            new Figure(100005, "商人", NPC, 1, 5, 16, 20005, 0, SHOP | RETURN_SHOP, look(9, 9), 0, 0, 0, 0, false,
                    "货真价实，童叟无欺。"),
            new Figure(100006, "交易所商人", NPC, 1, 10, 16, 20006, 0, AUCTION, look(19, 19), 0, 0, 0, 0, false,
                    "要寄售些什么吗？"),
            new Figure(100007, "银行管理员", NPC, 1, 15, 18, 20007, 0, BANK, look(21, 21), 0, 0, 0, 0, false,
                    "你的东西放在这里很安全。"),
            new Figure(100008, "治疗师", NPC, 1, 20, 16, 20008, 0, RESTORE, look(23, 23), 0, 0, 0, 0, false,
                    "受伤了就来找我。"),
            new Figure(100009, "主教", NPC, 1, 25, 16, 20009, 0, REINCARNATE, look(11, 13), 0, 0, 0, 0, false,
                    "轮回转生，方得大道。"),
            new Figure(100010, "形象设计师", NPC, 1, 30, 16, 20010, 0, RESHAPE, look(13, 15), 0, 0, 0, 0, false,
                    "想换个样子吗？"),
            new Figure(100011, "圣塔守护者", NPC, 1, 30, 12, 20011, 0, TOWER, look(15, 17), 0, 0, 0, 0, false,
                    "圣塔之上，强者云集。"),
            new Figure(100012, "日常委托人", NPC, 1, 15, 12, 20012, 0, DAILY, look(17, 19), 0, 0, 0, 0, false,
                    "每天都有新的委托。"),
            new Figure(100013, "向导", NPC, 3, 12, 10, 20013, 0, DIALOGUE, look(19, 21), 0, 0, 0, 0, false,
                    "迷雾原野一眼望不到头。"),
            new Figure(300001, "旅人", PLAYER, 1, 13, 9, 0, 8, VIEW | WHISPER | TRADE | TEAM | CHALLENGE | FRIEND | PK,
                    look(21, 23), 60, 10, 300, 0, false),
            new Figure(300002, "角斗士", PLAYER, 1, 17, 9, 0, 12, VIEW, look(23, 9), 400, 14, 0, 4, false),
            new Figure(300003, "狂战士", PLAYER, 2, 10, 10, 0, 10, VIEW | PK, look(9, 11), 260, 13, 400, 0, true),
            new Figure(WOLF_ID, "野狼", MONSTER, 2, 8, 8, 10001, 2, CHALLENGE, look(11, 9), 60, 8, 800, 0, false),
            new Figure(200002, "野狼", MONSTER, 2, 12, 6, 10001, 2, CHALLENGE, look(11, 9), 60, 8, 800, 0, false),
            new Figure(200003, "野狼", MONSTER, 2, 14, 12, 10001, 3, CHALLENGE, look(11, 9), 70, 9, 900, 0, false),
            new Figure(WOLF_KING, "狼王", MONSTER, 2, 18, 10, 10002, 6, CHALLENGE, look(13, 9), 160, 16, 4000, 0,
                    false));

    /**
     * A quest: its id (the key the client caches it under), title, kind (1 main, 2 side), level,
     * the NPC that gives and takes it, its goal (2 talk to a figure, 3 defeat a monster kind a
     * number of times) and its rewards. A choice quest lets the player pick one of two items.
     */
    private record Quest(String id, String title, int kind, int level, int giver, int goal, int target, int count,
            String goalText, int exp, int money, String text, boolean choice) {
    }

    private static final List<Quest> QUESTS = List.of(
            new Quest("1_0", "初到妖精平原", 1, 1, 100001, 2, 100002, 1, "与守卫交谈", 300, 200,
                    "去找城边的守卫，问问这一带的情况。", false),
            new Quest("2_0", "清剿野狼", 2, 1, 100001, 3, WOLF_ID, 3, "野狼", 8000, 500,
                    "暮光旷野的野狼越来越多了，去消灭三只。", true),
            new Quest("3_0", "迷雾中的向导", 2, 5, 100001, 2, 100013, 1, "与向导交谈", 1500, 300,
                    "迷雾原野有位向导，去见见他。", false));

    /** The daily tasks the board offers (183): name, text, level; each asks for two defeated wolves. */
    private static final String[][] DAILY_TASKS = {{"讨伐野狼", "击败两只野狼", "15"}, {"巡视旷野", "在暮光旷野击败两只野狼", "15"}};

    /** The destinations of the teleport arrays (244): name, map, level gate and price. */
    private static final Object[][] ARRAY_TARGETS = {{"妖精平原", 1, 1, 0}, {"暮光旷野", 2, 1, 100}, {"迷雾原野", 3, 3, 300}};

    /** The random-teleport scroll: a tool (Holdings.TOOL) of this subtype (TeleportButton looks for 25, 74). */
    private static final int SCROLL = 74;

    /** The equipment a quest with a choice offers: name and place kind (Holdings.equipment). */
    private static final String[][] CHOICES = {{"青铜剑", "3"}, {"布甲", "16"}};

    /** The battle skills (skill.dat numbers, as skill.dat names them) that the teachers teach. */
    private static final Map<Integer, String> SKILL_NAMES = Map.of(16, "重击", 26, "治疗", 18, "火球术");
    private static final int HEAL = 26;

    /** What the field keeps of each role for the run, besides its holdings. */
    private static final class Progress {
        /** Accepted quests and dailies by id, with their goal count so far. */
        final Map<String, Integer> quests = new LinkedHashMap<>();
        final Set<String> done = new HashSet<>();
        final Set<Integer> opened = new HashSet<>();
        boolean pk;
        boolean hanging;
        int steps;
        int dailyResets = 2;
        int reviveMap = 1;
        int reviveX = 10;
        int reviveY = 10;
        /** Tactic slots as mode, skill, target rule triples (251). */
        int[] tactics = {1, 31, 1};
        /** Tactic slots open, of three; the others are unlocked for gems (251 sub 2). */
        int tacticSlots = 1;
        Battle battle;
        boolean quickOff;
    }

    private final GameServer server;
    private final Map<GameServer.Role, Progress> progress = new HashMap<>();

    FieldOps(GameServer server) {
        this.server = server;
    }

    private Progress of(GameServer.Role role) {
        return progress.computeIfAbsent(role, r -> new Progress());
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        if (op == 92 || op == 93 || op == 175) {
            return mapObject(session, op, in);
        }
        Progress state = of(role);
        switch (op) {
            case 190 -> entityDetails(session, in);
            case 85 -> entityState(session, state, in.readInt());
            case 28 -> focus(session, state, in.readInt());
            case 133 -> talk(session, state, in.readInt());
            case 217 -> bindRevivePoint(session, state, in.readInt());
            case 243 -> {
                // sent when a story, quest or task panel closes (StoryScreen and TaskScreen
                // .onRemoved, RewardPanel.flush): 99 with no screen to open ends the wait that a
                // talk to a marked NPC showed (PacketHandlers.ScreenSwitchHandler hides the popup)
                Wire.Out out = new Wire.Out(99);
                out.writeByte(0);
                session.link.send(out);
            }
            case 146 -> autoHang(session, state, in.readByte());
            case 204 -> {
                in.mark(3);
                if (in.readByte() != 1 || in.readShort() != 9) {
                    in.reset();
                    return false;
                }
                // 204 sub 1, feature 9: the full map was opened (MapScreen); no reader for a reply
                state.opened.add(9);
            }
            case 231 -> areaInfo(session);
            case 56 -> {
                in.mark(8);
                Holdings.Item item = role.holdings.find(in.readInt());
                if (item == null || item.kind != Holdings.TOOL || item.subtype != SCROLL) {
                    in.reset();
                    return false;
                }
                randomTeleport(session, item);
            }
            case 244 -> teleportArray(session, state, in);
            case 82 -> questScreen(session, state, in);
            case 88 -> questTransfer(session, state, in);
            case 137 -> questDetails(session, state, in);
            case 89 -> trackerEntry(session, state, in.readUTF());
            case 87 -> questAnswer(session, state, in);
            case 150 -> giveUp(session, state, in.readUTF());
            case 183 -> dailyTasks(session, state, in);
            case 73 -> skillSet(session);
            case 251 -> tactics(session, state, in);
            case 213 -> pkMode(session, state);
            case 212 -> pkAttack(session, state, in.readInt());
            case 66 -> challenge(session, state, in);
            case 131 -> attack(session, state, in.readInt());
            case 116 -> watch(session, state, in.readInt());
            case 110, 111, 112, 117, 118, 42, 72, 207 -> {
                return battleOp(session, state, op, in);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void entered(GameServer.Session session) throws IOException {
        Progress state = of(session.role);
        if (!state.quickOff) {
            // 254 sub 30: the server's feature toggle (PacketHandlers.ItemInfoHandler); flag 1,
            // feature 3, value 0 switches quick battle off, so battles play in the battle scene
            state.quickOff = true;
            Wire.Out out = new Wire.Out(254);
            out.write(new byte[] {30, 1, 3, 0});
            session.link.send(out);
        }
    }

    @Override
    public void stepped(GameServer.Session session) throws IOException {
        Progress state = of(session.role);
        // the client drops figures that leave its view (SceneController.pruneEntity), so those
        // that come near again are announced again
        for (Figure f : FIGURES) {
            if (f.map == session.role.mapId && Math.abs(f.x - session.role.x) < 10 && Math.abs(f.y - session.role.y) < 7) {
                announce(session, f);
            }
        }
        // while the role hangs on the hunting ground, each step is reported back as the server
        // moved it (25, SceneController.EntityMoveHandler: the hanging walk takes its next leg
        // from there), and every tenth step meets a wolf
        if (state.hanging && state.battle == null && session.role.mapId == 2) {
            Wire.Out moved = new Wire.Out(25);
            moved.writeInt(session.role.id);
            moved.writeByte(session.role.x);
            moved.writeByte(session.role.y);
            moved.writeByte(session.role.dir);
            moved.writeByte(0);
            moved.writeByte(0);
            session.link.send(moved);
            if (++state.steps % 10 == 0) {
                startBattle(session, state, figure(WOLF_ID + state.steps / 10 % 3), 1);
            }
        }
    }

    // ---- the map, its figures and a tap on one ----

    private static Figure figure(int id) {
        for (Figure f : FIGURES) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * Once the role's own position is out (the scene's handlers are there), each figure on its
     * map is announced with its position (23, SceneController.PositionSyncHandler), which makes
     * the client ask for it (190).
     */
    @Override
    public void placed(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        for (Figure f : FIGURES) {
            if (f.map == role.mapId) {
                announce(session, f);
            }
        }
    }

    private static void announce(GameServer.Session session, Figure f) throws IOException {
        Wire.Out at = new Wire.Out(23);
        at.writeInt(f.id);
        at.writeByte(f.x);
        at.writeByte(f.y);
        at.writeByte(1);
        at.writeByte(0);
        at.writeByte(0);
        session.link.send(at);
    }

    /**
     * 190 in: byte 1, int count, the ids. 190 out: byte 1, int count, then each figure as a
     * u16-length block: int id, type (0 player, else NPC or monster), short zone, name, byte,
     * guild title and text, int, visible, byte, level, the look, rank, hp, max hp, mp, max mp,
     * style, effect, then 0 for no team (SceneController.BatchEntityHandler, RoomUser.read).
     */
    private void entityDetails(GameServer.Session session, DataInputStream in) throws IOException {
        if (in.readByte() != 1) {
            return;
        }
        List<Figure> asked = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--) {
            Figure f = figure(in.readInt());
            if (f != null) {
                asked.add(f);
            }
        }
        Wire.Out out = new Wire.Out(190);
        out.writeByte(1);
        out.writeInt(asked.size());
        for (Figure f : asked) {
            Wire.Out block = new Wire.Out(0);
            block.writeInt(f.id);
            block.writeByte(f.kind);
            block.writeShort(f.zone);
            block.writeUTF(f.name);
            block.writeByte(0);
            block.writeUTF("");
            block.writeUTF("");
            block.writeInt(0);
            block.writeBoolean(true);
            block.writeByte(0);
            block.writeByte(f.level);
            block.writeByte(f.look.length);
            for (int part : f.look) {
                block.writeInt(part);
            }
            block.writeByte(0);
            block.writeShort(f.hp);
            block.writeShort(f.hp);
            block.writeShort(0);
            block.writeShort(0);
            block.writeByte(f.style);
            block.writeByte(0);
            block.writeByte(0);
            out.writeBlock(block);
        }
        session.link.send(out);
    }

    /**
     * 85: id; replies id and the mark over it (MessageHandlers.StateUpdateHandler): 1 a quest to
     * take, 3 a quest to hand in, 0 none.
     */
    private void entityState(GameServer.Session session, Progress state, int id) throws IOException {
        int mark = 0;
        for (Quest q : QUESTS) {
            if (q.giver() == id && state.quests.containsKey(q.id()) && complete(state, q)) {
                mark = 3;
            } else if (q.giver() == id && mark == 0 && offered(state, q)) {
                mark = 1;
            }
        }
        Wire.Out out = new Wire.Out(85);
        out.writeInt(id);
        out.writeByte(mark);
        session.link.send(out);
    }

    /** 28: the tapped id; replies id and its action flags, or 0 alone (SceneController.FocusEntityHandler). */
    private void focus(GameServer.Session session, Progress state, int id) throws IOException {
        Figure f = figure(id);
        Wire.Out out = new Wire.Out(28);
        if (f == null || f.map != session.role.mapId) {
            out.writeInt(0);
        } else {
            out.writeInt(id);
            out.writeInt(f.flags);
        }
        session.link.send(out);
    }

    /**
     * 133: the NPC talked to (a dialogue or the task list). A quest to hand in or to take opens
     * the story panel with it (130: id, lines, type 3 or 1, NPC name, byte, the quest;
     * BattleScene.StoryHandler); talking to a quest's goal counts it; otherwise the NPC's lines
     * (133: id, count, lines; ActionManager.ResponseHandler).
     */
    private void talk(GameServer.Session session, Progress state, int id) throws IOException {
        Figure f = figure(id);
        if (f == null) {
            return;
        }
        for (Quest q : QUESTS) {
            if (q.giver() == id && state.quests.containsKey(q.id()) && complete(state, q)) {
                story(session, state, f, q, 3, "你做得很好，这是给你的报酬。");
                return;
            }
        }
        for (Quest q : QUESTS) {
            if (q.giver() == id && offered(state, q)) {
                story(session, state, f, q, 1, q.text());
                return;
            }
        }
        String line = f.lines.length > 0 ? f.lines[0] : "你好！";
        for (Quest q : QUESTS) {
            if (q.goal() == 2 && q.target() == id && state.quests.containsKey(q.id()) && !complete(state, q)) {
                state.quests.put(q.id(), 1);
                line = "原来是" + FIGURES.get(0).name + "让你来的，我知道了。回去告诉他吧。";
                trackerEntry(session, state, q.id());
            }
        }
        Wire.Out out = new Wire.Out(133);
        out.writeInt(id);
        out.writeByte(1);
        out.writeUTF(line);
        session.link.send(out);
    }

    private void story(GameServer.Session session, Progress state, Figure f, Quest q, int type, String line)
            throws IOException {
        Wire.Out out = new Wire.Out(130);
        out.writeInt(f.id);
        out.writeByte(1);
        out.writeUTF(line);
        out.writeByte(type);
        out.writeUTF(q.id());
        out.writeByte(0);
        writeQuest(out, state, q);
        session.link.send(out);
    }

    /** 217: the NPC whose place becomes the revive point; replies 0 (SceneController.SpiritBindHandler). */
    private void bindRevivePoint(GameServer.Session session, Progress state, int id) throws IOException {
        GameServer.Role role = session.role;
        state.reviveMap = role.mapId;
        state.reviveX = role.x;
        state.reviveY = role.y;
        session.reply(217, 0);
    }

    /**
     * 231: the area's owner; replies 0 for none (AreaInfoPanel.AreaInfoPacketHandler; 1 and a
     * guild name when a guild holds it, which no guild of the stand-in does).
     */
    private void areaInfo(GameServer.Session session) throws IOException {
        session.reply(231, 0);
    }

    /** Moves the role to a tile of a map: 27 for another map (BattleScene.MapChangeHandler), else 23. */
    private void moveTo(GameServer.Session session, int map, int x, int y) throws IOException {
        GameServer.Role role = session.role;
        Place place = PLACES.get(map);
        if (place == null) {
            return;
        }
        role.x = x;
        role.y = y;
        if (map == role.mapId) {
            Wire.Out out = new Wire.Out(23);
            out.writeInt(role.id);
            out.writeByte(x);
            out.writeByte(y);
            out.writeByte(role.dir);
            out.writeByte(0);
            out.writeByte(0);
            out.writeLong(-1);
            session.link.send(out);
            return;
        }
        role.mapType = place.type();
        role.mapId = map;
        role.mapName = place.name();
        role.mapWidth = 40;
        role.mapHeight = 40;
        Wire.Out out = new Wire.Out(27);
        out.writeByte(role.mapType);
        out.writeInt(role.mapId);
        out.writeByte(role.mapWidth);
        out.writeByte(role.mapHeight);
        out.writeByte(role.tileStyle);
        out.writeByte(0);
        out.writeByte(0);
        session.link.send(out);
    }

    // ---- auto-hang ----

    /**
     * 146: 0 start, 1 stop (the toolbar's widget also sends its state whenever it is built, in a
     * battle too). Replies 0 and 0 with the hanging time in ms, or 0 and 2 stopped
     * (AutoWalkWidget.AutoWalkPacketHandler).
     */
    private void autoHang(GameServer.Session session, Progress state, int index) throws IOException {
        Wire.Out out = new Wire.Out(146);
        out.writeByte(0);
        if (index == 0) {
            state.hanging = true;
            state.steps = 0;
            out.writeByte(0);
            out.writeLong(3600000);
        } else {
            state.hanging = false;
            out.writeByte(2);
        }
        session.link.send(out);
    }

    // ---- bag and teleports ----

    /**
     * 56 with a random-teleport scroll: item id, role id. Takes one scroll, puts the role on a
     * free tile of its map and replies 0, the scroll's type and a byte (TeleportButton
     * .TeleportResponseHandler); the new tile goes out as 23.
     */
    private void randomTeleport(GameServer.Session session, Holdings.Item scroll) throws IOException {
        GameServer.Role role = session.role;
        if (!role.holdings.take(scroll, 1)) {
            session.reply(56, 4);
            return;
        }
        Wire.Out out = new Wire.Out(56);
        out.writeByte(0);
        out.writeByte(scroll.kind);
        out.writeByte(0);
        session.link.send(out);
        int x;
        int y;
        do {
            x = 2 + (int) (Math.random() * (role.mapWidth - 4));
            y = 2 + (int) (Math.random() * (role.mapHeight - 4));
        } while (x == role.x && y == role.y);
        moveTo(session, role.mapId, x, y);
    }

    /**
     * 244: sub 0 and the array's id ask for its destinations: replies 0, 0, the open ones' ids,
     * then each destination's name, id, two ints, level gate, a byte and price
     * (TeleportPanel.PortalDataHandler). Sub 1 with the array and a destination id goes there:
     * replies 1 and 0, 5 too little money, 6 no such destination (TeleportPanel.TeleportHandler).
     */
    private void teleportArray(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int sub = in.readByte();
        in.readInt();
        Wire.Out out = new Wire.Out(244);
        out.writeByte(sub);
        if (sub == 0) {
            out.writeByte(0);
            List<Integer> open = new ArrayList<>();
            for (int t = 0; t < ARRAY_TARGETS.length; t++) {
                if (role.level >= (int) ARRAY_TARGETS[t][2]) {
                    open.add(t + 1);
                }
            }
            out.writeByte(open.size());
            for (int t : open) {
                out.writeByte(t);
            }
            out.writeByte(ARRAY_TARGETS.length);
            for (int t = 0; t < ARRAY_TARGETS.length; t++) {
                Place place = PLACES.get((int) ARRAY_TARGETS[t][1]);
                out.writeUTF((String) ARRAY_TARGETS[t][0]);
                out.writeByte(t + 1);
                out.writeInt(place.x());
                out.writeInt(place.y());
                out.writeByte((int) ARRAY_TARGETS[t][2]);
                out.writeByte(99);
                out.writeInt((int) ARRAY_TARGETS[t][3]);
            }
            session.link.send(out);
            return;
        }
        int t = in.readByte() - 1;
        if (t < 0 || t >= ARRAY_TARGETS.length || role.level < (int) ARRAY_TARGETS[t][2]) {
            out.writeByte(6);
            session.link.send(out);
            return;
        }
        int price = (int) ARRAY_TARGETS[t][3];
        if (!role.holdings.takeGold(price)) {
            out.writeByte(5);
            session.link.send(out);
            return;
        }
        out.writeByte(0);
        session.link.send(out);
        Place place = PLACES.get((int) ARRAY_TARGETS[t][1]);
        moveTo(session, place.id(), place.x(), place.y());
    }

    // ---- quests and the tracker, daily tasks ----

    private static Quest quest(String id) {
        for (Quest q : QUESTS) {
            if (q.id().equals(id)) {
                return q;
            }
        }
        return null;
    }

    private static boolean offered(Progress state, Quest q) {
        return !state.quests.containsKey(q.id()) && !state.done.contains(q.id());
    }

    private static boolean complete(Progress state, Quest q) {
        Integer count = state.quests.get(q.id());
        return count != null && count >= q.count();
    }

    /** Where a quest's goal is: the figure to talk to, or the first monster of its kind. */
    private static Figure goalFigure(Quest q) {
        return figure(q.target());
    }

    /**
     * A quest as the detail panels read it (QuestScreen case 2, TaskScreen.TaskInfoResponse,
     * StoryScreen.readQuest): kind, goal type, int, title, text, giver line, deliverer name, a
     * byte, two flags, exp, money, gems, prestige, note, the reward choice items, the fixed
     * reward items, then the goal records in the goal type's layout.
     */
    private void writeQuest(Wire.Out out, Progress state, Quest q) throws IOException {
        Figure giver = figure(q.giver());
        int count = state.quests.getOrDefault(q.id(), 0);
        out.writeByte(q.kind());
        out.writeByte(q.goal());
        out.writeInt(0);
        out.writeUTF(q.title());
        out.writeUTF(q.text());
        out.writeUTF("委托人：" + giver.name);
        out.writeUTF(giver.name);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(q.exp());
        out.writeInt(q.money());
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("");
        String[] choices = q.choice() ? new String[] {CHOICES[0][0], CHOICES[1][0]} : new String[0];
        out.writeByte(choices.length);
        for (int c = 0; c < choices.length; c++) {
            writeRewardItem(out, 501 + c, choices[c]);
        }
        out.writeByte(0);
        if (q.goal() == 2) {
            out.writeUTF(q.goalText());
            out.writeBoolean(count >= q.count());
        } else {
            out.writeByte(1);
            out.writeUTF("击败");
            out.writeUTF(q.goalText());
            out.writeByte(q.count());
            out.writeByte(Math.min(count, q.count()));
        }
    }

    private static void writeRewardItem(Wire.Out out, int id, String name) throws IOException {
        out.writeInt(id);
        out.writeByte(1);
        out.writeUTF(name);
        out.writeInt(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
    }

    /**
     * 82 (app.quest.QuestScreen): sub 1 lists the quests to take (title, kind, level, id, map,
     * x, y of the giver); sub 2 with an id replies 2 and the quest; sub 3 with an id moves the
     * role to the giver and replies 3 and 0, or 3 and 1 for an unknown quest
     * (TaskScreen.TransferCommand).
     */
    private void questScreen(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(82);
        out.writeByte(sub);
        if (sub == 1) {
            List<Quest> open = new ArrayList<>();
            for (Quest q : QUESTS) {
                if (offered(state, q)) {
                    open.add(q);
                }
            }
            out.writeInt(open.size());
            for (Quest q : open) {
                Figure giver = figure(q.giver());
                out.writeUTF(q.title());
                out.writeByte(q.kind());
                out.writeShort(q.level());
                out.writeUTF(q.id());
                out.writeInt(2);
                out.writeShort(giver.x);
                out.writeShort(giver.y);
            }
            session.link.send(out);
        } else if (sub == 2) {
            Quest q = quest(in.readUTF());
            if (q != null) {
                writeQuest(out, state, q);
                session.link.send(out);
            }
        } else if (sub == 3) {
            Quest q = quest(in.readUTF());
            out.writeByte(q == null ? 1 : 0);
            session.link.send(out);
            if (q != null) {
                Figure giver = figure(q.giver());
                moveTo(session, giver.map, giver.x, giver.y + 1);
            }
        }
    }

    /**
     * 88 (TaskScreen's delivery list): sub 0 asks the price of a transfer (replies 0, 0 and 0,
     * free), sub 1 makes it (replies 1 and 0, or 1 and 1 for an unknown quest); then the quest's
     * id and the row: 0 the deliverer, else the goal.
     */
    private void questTransfer(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Quest q = quest(in.readUTF());
        int row = in.available() > 0 ? in.readByte() : 0;
        Wire.Out out = new Wire.Out(88);
        out.writeByte(sub);
        out.writeByte(q == null ? 1 : 0);
        if (sub == 0) {
            out.writeInt(0);
            session.link.send(out);
            return;
        }
        session.link.send(out);
        if (q != null) {
            Figure to = row == 0 ? figure(q.giver()) : goalFigure(q);
            moveTo(session, to.map, to.x, to.y + 1);
        }
    }

    /**
     * 137: sub 1 asks for the tracked quests: replies a byte, the count, and per quest a name,
     * three bytes and its id (CacheManager.requestSync); sub 2 with an id replies the quest
     * (TaskScreen.TaskInfoResponse, DailyTaskLoader).
     */
    private void questDetails(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(137);
        if (sub == 1) {
            out.writeByte(1);
            out.writeByte(state.quests.size());
            for (String id : state.quests.keySet()) {
                out.writeUTF(id);
                out.writeByte(0);
                out.writeByte(0);
                out.writeByte(0);
                out.writeUTF(id);
            }
            session.link.send(out);
        } else if (sub == 2) {
            String id = in.readUTF();
            Quest q = quest(id);
            if (q != null) {
                writeQuest(out, state, q);
            } else {
                writeDaily(out, state, id);
            }
            session.link.send(out);
        }
    }

    /**
     * 89 with a tracked id: replies its type (1 main, 2 side, 0 daily), the entry kind (2 a talk
     * goal, 3 defeat counts, 5 a daily's count), its title, its id, then the goal in that kind's
     * layout (PacketHandlers' 89 handler, app.cache.entry.*Entry.read).
     */
    private void trackerEntry(GameServer.Session session, Progress state, String id) throws IOException {
        Integer count = state.quests.get(id);
        if (count == null) {
            return;
        }
        Quest q = quest(id);
        Wire.Out out = new Wire.Out(89);
        if (q == null) {
            out.writeByte(0);
            out.writeByte(5);
            out.writeUTF(id);
            out.writeUTF(id);
            out.writeByte(Math.min(count, 2));
            out.writeByte(2);
            out.writeBoolean(count >= 2);
        } else if (q.goal() == 2) {
            out.writeByte(q.kind());
            out.writeByte(2);
            out.writeUTF(q.title());
            out.writeUTF(q.id());
            out.writeUTF(q.goalText());
            out.writeBoolean(count >= q.count());
        } else {
            out.writeByte(q.kind());
            out.writeByte(3);
            out.writeUTF(q.title());
            out.writeUTF(q.id());
            out.writeByte(1);
            out.writeUTF("击败");
            out.writeUTF(q.goalText());
            out.writeByte(q.count());
            out.writeByte(Math.min(count, q.count()));
        }
        session.link.send(out);
    }

    /**
     * 87 from the quest panels (RewardPanel): 1, NPC id, quest id takes it; 3, NPC id, quest id
     * and the chosen reward hands it in. Replies 1, 0, the id and title (accepted), 1 and 9 for
     * a level too low, 1 and 7 for one already taken; 3, 0, the title, exp, money, prestige, a
     * text, the reward items, none, and the id (handed in), 3 and 1 when not done
     * (MessageHandlers.TaskHandler).
     */
    private void questAnswer(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int type = in.readByte();
        in.readInt();
        String id = in.readUTF();
        Quest q = quest(id);
        Wire.Out out = new Wire.Out(87);
        out.writeByte(type);
        if (type == 1) {
            if (q == null) {
                out.writeByte(1);
            } else if (state.quests.containsKey(id) || state.done.contains(id)) {
                out.writeByte(7);
            } else if (role.level < q.level()) {
                out.writeByte(9);
            } else {
                state.quests.put(id, 0);
                out.writeByte(0);
                out.writeUTF(id);
                out.writeUTF(q.title());
            }
            session.link.send(out);
            return;
        }
        int choice = in.available() > 0 ? in.readByte() : -1;
        boolean daily = q == null && isDaily(id);
        int needed = q == null ? 2 : q.count();
        Integer count = state.quests.get(id);
        if ((q == null && !daily) || count == null || count < needed) {
            out.writeByte(1);
            session.link.send(out);
            return;
        }
        state.quests.remove(id);
        if (!daily) {
            state.done.add(id);
        }
        int exp = q == null ? 600 : q.exp();
        int money = q == null ? 100 : q.money();
        role.holdings.gold += money;
        String[] items = q != null && q.choice() ? new String[] {CHOICES[0][0], CHOICES[1][0]} : new String[0];
        out.writeByte(0);
        out.writeUTF(q == null ? id : q.title());
        out.writeInt(exp);
        out.writeInt(money);
        out.writeInt(0);
        out.writeUTF("");
        if (items.length > 0 && choice >= 0 && choice < items.length) {
            out.writeByte(1);
            out.writeUTF(items[choice]);
            out.writeInt(501 + choice);
            out.writeByte(1);
            out.writeByte(1);
            Holdings.Item reward = Holdings.equipment(CHOICES[choice][0], Integer.parseInt(CHOICES[choice][1]), 1, 100);
            reward.icon = 501 + choice;
            role.holdings.add(reward);
        } else {
            out.writeByte(0);
        }
        out.writeByte(0);
        out.writeUTF(id);
        session.link.send(out);
        gainExp(session, exp);
    }

    /** 150 with a quest id: drops it; replies 0, or 1 for one not taken (TaskScreen.GiveUpResponse). */
    private void giveUp(GameServer.Session session, Progress state, String id) throws IOException {
        session.reply(150, state.quests.remove(id) == null ? 1 : 0);
    }

    private static boolean isDaily(String id) {
        for (String[] task : DAILY_TASKS) {
            if (task[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void writeDaily(Wire.Out out, Progress state, String id) throws IOException {
        int count = state.quests.getOrDefault(id, 0);
        String text = "";
        for (String[] task : DAILY_TASKS) {
            if (task[0].equals(id)) {
                text = task[1];
            }
        }
        out.writeByte(2);
        out.writeByte(3);
        out.writeInt(0);
        out.writeUTF(id);
        out.writeUTF(text);
        out.writeUTF("委托人：日常委托人");
        out.writeUTF("日常委托人");
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(600);
        out.writeInt(100);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("");
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(1);
        out.writeUTF("击败");
        out.writeUTF("野狼");
        out.writeByte(2);
        out.writeByte(Math.min(count, 2));
    }

    /**
     * 183 (DailyTaskScreen.ServerPacketHandler): sub 3 lists the tasks (name, text, level); sub 4
     * with a name replies 4, 0 and the task; sub 5 with a name takes it (5 and 0, or 5 and 1);
     * sub 0 asks the reset's price (0, gems, resets left); sub 2 resets the board (2 and 0, or 2
     * and 1 when no resets are left).
     */
    private void dailyTasks(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(183);
        out.writeByte(sub);
        switch (sub) {
            case 3 -> {
                List<String[]> open = new ArrayList<>();
                for (String[] task : DAILY_TASKS) {
                    if (!state.quests.containsKey(task[0])) {
                        open.add(task);
                    }
                }
                out.writeInt(open.size());
                for (String[] task : open) {
                    out.writeUTF(task[0]);
                    out.writeUTF(task[1]);
                    out.writeByte(Integer.parseInt(task[2]));
                }
            }
            case 4 -> {
                String id = in.readUTF();
                out.writeByte(isDaily(id) ? 0 : 1);
                if (isDaily(id)) {
                    writeDaily(out, state, id);
                }
            }
            case 5 -> {
                String id = in.readUTF();
                boolean ok = isDaily(id) && !state.quests.containsKey(id);
                if (ok) {
                    state.quests.put(id, 0);
                }
                out.writeByte(ok ? 0 : 1);
                if (ok) {
                    session.link.send(out);
                    trackerEntry(session, state, id);
                    return;
                }
            }
            case 0 -> {
                out.writeInt(0);
                out.writeByte(state.dailyResets);
            }
            case 1 -> out.writeByte(state.dailyResets);
            case 2 -> {
                if (state.dailyResets <= 0) {
                    out.writeByte(1);
                } else {
                    state.dailyResets--;
                    for (String[] task : DAILY_TASKS) {
                        state.quests.remove(task[0]);
                    }
                    out.writeByte(0);
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    /** Counts a defeated monster for the quests and dailies that ask for its kind. */
    private void defeated(GameServer.Session session, Progress state, Figure foe) throws IOException {
        for (Quest q : QUESTS) {
            if (q.goal() == 3 && figure(q.target()).zone == foe.zone && state.quests.containsKey(q.id())) {
                state.quests.merge(q.id(), 1, Integer::sum);
                trackerEntry(session, state, q.id());
            }
        }
        for (String[] task : DAILY_TASKS) {
            if (foe.zone == figure(WOLF_ID).zone && state.quests.containsKey(task[0])) {
                state.quests.merge(task[0], 1, Integer::sum);
                trackerEntry(session, state, task[0]);
            }
        }
    }

    // ---- experience and levels ----

    private static int nextExp(int level) {
        return level * 100;
    }

    /**
     * Adds experience; each level reached raises hp and mp and goes out as the role's stats (50,
     * MessageHandlers.PlayerStatsHandler). Reaching level 2 opens the guide screen (99 sub 4,
     * PacketHandlers.ScreenSwitchHandler).
     */
    private boolean gainExp(GameServer.Session session, int exp) throws IOException {
        GameServer.Role role = session.role;
        int before = role.level;
        role.exp += exp;
        while (role.exp >= nextExp(role.level) && role.level < 120) {
            role.exp -= nextExp(role.level);
            role.level++;
            role.maxHp += 20;
            role.maxMp += 10;
        }
        role.nextExp = nextExp(role.level);
        if (role.level > before) {
            role.hp = role.maxHp;
            role.mp = role.maxMp;
        }
        Wire.Out out = new Wire.Out(50);
        out.writeByte(0);
        out.writeShort(role.hp);
        out.writeShort(role.maxHp);
        out.writeShort(role.mp);
        out.writeShort(role.maxMp);
        out.writeByte(role.level);
        out.writeInt(role.exp);
        out.writeInt(role.nextExp);
        session.link.send(out);
        if (before < 2 && role.level >= 2) {
            Wire.Out guide = new Wire.Out(99);
            guide.writeByte(4);
            session.link.send(guide);
        }
        return role.level > before;
    }

    // ---- skills and tactics ----

    /**
     * 73: the role's skills: learned ids, the skills in battle (id, type, two ints, depth), the
     * reserve ids, then their states (TacticWindow.SetupResponse, RecruitScreen's 73 handler).
     */
    private void skillSet(GameServer.Session session) throws IOException {
        List<Integer> skills = skills(session.role);
        Wire.Out out = new Wire.Out(73);
        out.writeByte(skills.size());
        for (int id : skills) {
            out.writeShort(id);
        }
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        session.link.send(out);
    }

    /**
     * 251 (TacticWindow): 0 and a role id load the slots (0, count, mode, skill, target rule
     * each, then each of the three slots' unlock price, 0 for an open one); 1, role id, count and
     * the triples save them (replies 1);
     * 2 and a role id unlock the next slot for the gems its price names (2 and 0, or 2 and 1
     * when all are open or the role's gems are too few).
     */
    private void tactics(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        in.readInt();
        Wire.Out out = new Wire.Out(251);
        out.writeByte(sub);
        if (sub == 0) {
            out.writeByte(state.tactics.length / 3);
            for (int v : state.tactics) {
                out.writeByte(v);
            }
            out.writeByte(3);
            for (int slot = 0; slot < 3; slot++) {
                out.writeInt(slot < state.tacticSlots ? 0 : slot < 2 ? 50 : 100);
            }
        } else if (sub == 1) {
            int n = in.readByte();
            int[] slots = new int[n * 3];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = in.readByte() & 0xff;
            }
            state.tactics = slots;
            out.writeByte(0);
        } else {
            // 2: opens the next slot for the gems its threshold above names (UnlockResponse)
            int open = state.tacticSlots;
            boolean paid = open < 3 && session.role.holdings.takeGems(open < 2 ? 50 : 100);
            if (paid) {
                state.tacticSlots++;
            }
            out.writeByte(paid ? 0 : 1);
        }
        session.link.send(out);
    }

    // ---- PK and duels ----

    /** 213: toggles PK mode; replies 0, the role id and the new mode (SceneController.BattleModeHandler). */
    private void pkMode(GameServer.Session session, Progress state) throws IOException {
        state.pk = !state.pk;
        Wire.Out out = new Wire.Out(213);
        out.writeByte(0);
        out.writeInt(session.role.id);
        out.writeBoolean(state.pk);
        session.link.send(out);
    }

    /**
     * 212 with a player's id: a PK attack. Replies 1 no such player, 2 its PK is off, 4 not idle
     * (in a battle), else 0 and the battle starts (ActionPanel.PkAction.PkResultHandler,
     * ChallengeScreen.ChallengeResultHandler).
     */
    private void pkAttack(GameServer.Session session, Progress state, int id) throws IOException {
        Figure f = figure(id);
        int result = f == null || f.kind != PLAYER || f.map != session.role.mapId ? 1
                : !f.pk ? 2 : f.style == 4 || state.battle != null ? 4 : 0;
        session.reply(212, result);
        if (result == 0) {
            startBattle(session, state, f, 2);
        }
    }

    /**
     * 66 (PacketHandlers.ChallengeHandler): 1 and a player's id challenges it to a duel: replies
     * 1 and 0 sent (1 not there, 3 not idle); the other player then accepts: 3, 0 and its id, on
     * which the client sends 131 for the duel. 3, an answer and an id answers a challenge.
     */
    private void challenge(GameServer.Session session, Progress state, DataInputStream in) throws IOException {
        int sub = in.readByte();
        if (sub != 1) {
            return;
        }
        int id = in.readInt();
        Figure f = figure(id);
        Wire.Out out = new Wire.Out(66);
        out.writeByte(1);
        out.writeByte(f == null || f.kind != PLAYER || f.map != session.role.mapId ? 1 : f.style == 4 ? 3 : 0);
        session.link.send(out);
        if (f != null && f.kind == PLAYER && f.style != 4 && f.map == session.role.mapId) {
            Wire.Out accept = new Wire.Out(66);
            accept.writeByte(3);
            accept.writeByte(0);
            accept.writeInt(id);
            session.link.send(accept);
        }
    }

    /**
     * 131 with an id: fight it — a monster tapped (ActionPanel.ChallengeAction), the guard
     * (AttackGuardAction) or the player of an accepted duel. Replies nothing on success (the
     * battle record follows), 1 no such figure, 3 not near (SceneController.PkResultHandler).
     */
    private void attack(GameServer.Session session, Progress state, int id) throws IOException {
        Figure f = figure(id);
        GameServer.Role role = session.role;
        if (f == null || f.map != role.mapId || f.hp == 0) {
            session.reply(131, 1);
        } else if (Math.abs(f.x - role.x) + Math.abs(f.y - role.y) > 4) {
            session.reply(131, 3);
        } else if (state.battle != null) {
            session.reply(131, 4);
        } else {
            startBattle(session, state, f, f.kind == PLAYER ? 2 : 1);
        }
    }

    // ---- battle ----

    /** A unit in a battle, with the fields of its record (110). */
    private static final class Unit {
        final int id;
        final String name;
        final int side;
        final int slot;
        final int level;
        final int[] look;
        final boolean player;
        final int maxHp;
        final int maxMp;
        final int attack;
        int hp;
        int mp;

        Unit(int id, String name, int side, int slot, int level, int[] look, boolean player, int hp, int maxHp,
                int mp, int maxMp, int attack) {
            this.id = id;
            this.name = name;
            this.side = side;
            this.slot = slot;
            this.level = level;
            this.look = look;
            this.player = player;
            this.hp = hp;
            this.maxHp = maxHp;
            this.mp = mp;
            this.maxMp = maxMp;
            this.attack = attack;
        }
    }

    /** One battle of a role: its units, and whether it waits for a command or is decided. */
    private static final class Battle {
        final Figure foe;
        final List<Unit> units = new ArrayList<>();
        final boolean watching;
        boolean commanded;
        boolean defend;
        /** 0 going on, 1 won, 2 lost, 3 fled. */
        int outcome;
        int rounds;
        /** Told the outcome at the end of a battle of another group's job (the tower's floors). */
        IntConsumer ended;

        Battle(Figure foe, boolean watching) {
            this.foe = foe;
            this.watching = watching;
        }

        Unit unit(int id) {
            for (Unit u : units) {
                if (u.id == id) {
                    return u;
                }
            }
            return null;
        }

        Unit firstAlive(int side) {
            for (Unit u : units) {
                if (u.side == side && u.hp > 0) {
                    return u;
                }
            }
            return null;
        }
    }

    private Unit roleUnit(GameServer.Role role) {
        return new Unit(role.id, role.name, 0, 1, role.level, look(role.cloth, role.hair), true, role.hp, role.maxHp,
                role.mp, role.maxMp, 12 + role.level * 3);
    }

    /** The foe's side: the figure itself, and for a wolf or a wolf king a second wolf. */
    private static void addFoes(Battle battle, Figure foe) {
        battle.units.add(new Unit(foe.id, foe.name, 1, 11, foe.level, foe.look, foe.kind == PLAYER, foe.hp, foe.hp,
                50, 50, foe.attack));
        if (foe.kind == MONSTER && foe.id != WOLF_ID) {
            Figure wolf = figure(WOLF_ID);
            battle.units.add(new Unit(foe.id * 10 + 1, wolf.name, 1, 12, wolf.level, wolf.look, false, wolf.hp,
                    wolf.hp, 0, 0, wolf.attack));
        }
    }

    /**
     * Starts a battle against a figure: the battle record goes out as 110 (false, then the
     * record: type, background, flag, unit count, each unit as SceneTransition's ActionSet reads
     * a Frame; BattleScene.BattleStartHandler).
     */
    private void startBattle(GameServer.Session session, Progress state, Figure foe, int type) throws IOException {
        Battle battle = new Battle(foe, false);
        battle.units.add(roleUnit(session.role));
        addFoes(battle, foe);
        begin(session, state, battle, type);
    }

    /**
     * A battle of another group's job (a floor of the tower, EventOps) against one monster of that
     * name and level, played as the field's battles are; ended is told the outcome. False when the
     * role is in a battle already.
     */
    boolean fight(GameServer.Session session, int id, String name, int level, IntConsumer ended) throws IOException {
        Progress state = of(session.role);
        if (state.battle != null) {
            return false;
        }
        GameServer.Role role = session.role;
        // the tower rewards its points, not experience
        Battle battle = new Battle(new Figure(id, name, MONSTER, role.mapId, role.x, role.y, 0, level, 0, look(17, 9),
                level * 8, level, 0, 0, false), false);
        battle.units.add(roleUnit(role));
        battle.units.add(new Unit(id, name, 1, 11, level, battle.foe.look, false, battle.foe.hp, battle.foe.hp, 0, 0, level));
        battle.ended = ended;
        begin(session, state, battle, 1);
        return true;
    }

    private static void begin(GameServer.Session session, Progress state, Battle battle, int type) throws IOException {
        state.battle = battle;
        Wire.Out out = new Wire.Out(110);
        out.writeBoolean(false);
        writeRecord(out, battle, type);
        session.link.send(out);
    }

    private static void writeRecord(Wire.Out out, Battle battle, int type) throws IOException {
        out.writeByte(type);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(battle.units.size());
        for (Unit u : battle.units) {
            out.writeInt(u.id);
            out.writeByte(u.level);
            out.writeByte(u.player ? 0 : 1);
            out.writeByte(0);
            out.writeByte(u.look.length);
            for (int part : u.look) {
                out.writeInt(part);
            }
            out.writeByte(0);
            out.writeInt(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(u.side);
            out.writeByte(0);
            out.writeInt(u.side == 0 ? 9 : 14);
            out.writeByte(u.slot);
            out.writeByte(u.side == 0 ? 9 : 14);
            out.writeByte(0);
            out.writeByte(u.hp > 0 ? 0 : 1);
            out.writeInt(u.hp);
            out.writeInt(u.mp);
            out.writeInt(u.maxHp);
            out.writeInt(u.maxMp);
            out.writeUTF(u.name);
            out.writeUTF("");
            out.writeByte(0);
        }
    }

    /**
     * The battle's requests. 110 (the scene is ready) and 112 (a round has played) ask for the
     * next turn: 111 with the seconds to act and whether skills, items and escape are allowed
     * (SceneTransition.TurnStartHandler), or, once decided, the end. 111 answers a turn: 31 and a
     * target attacks, a skill number, rank, target and kind casts, -10, an item and a target uses
     * it, 15 defends, 2 escapes, -11 and a mode plays it automatically, 0 lets the time run out.
     * 42 lists the role's battle skills, 72 its battle items. 117 and 118 are a watcher's.
     */
    private boolean battleOp(GameServer.Session session, Progress state, int op, DataInputStream in) throws IOException {
        Battle battle = state.battle;
        if (battle == null) {
            if (op == 207) {
                report(in);
            }
            return op == 207;
        }
        switch (op) {
            case 110, 112 -> nextTurn(session, state, battle);
            case 111 -> command(session, state, battle, in);
            case 42 -> battleSkills(session);
            case 72 -> battleItems(session);
            case 117 -> {
                watchRound(session, battle);
                keepWatching(session, battle);
            }
            case 118 -> {
                battle.outcome = 3;
                endBattle(session, state, battle);
            }
            default -> report(in);
        }
        return true;
    }

    /**
     * 207: the client's report on a battle record it read (ActionSet, DebugLog): 1 an error with
     * its trace, 3 the units expected and read, 4 the reading's trace. Nothing replies; the
     * stand-in logs it.
     */
    private static void report(DataInputStream in) throws IOException {
        int type = in.readByte();
        StringBuilder text = new StringBuilder("game: battle report " + type);
        if (type == 1) {
            text.append(": ").append(in.readUTF()).append(" / ").append(in.readUTF());
            for (int n = in.readInt(); n > 0 && in.available() > 0; n--) {
                text.append("\n    at ").append(in.readUTF());
            }
        } else if (type == 3) {
            text.append(": ").append(in.readByte()).append(" units sent, ").append(in.readByte()).append(" read");
        } else if (type == 4 && in.available() > 0) {
            text.append(": ").append(in.readUTF());
        }
        System.out.println(text);
    }

    private void nextTurn(GameServer.Session session, Progress state, Battle battle) throws IOException {
        if (battle.watching) {
            return;
        }
        if (battle.outcome != 0) {
            endBattle(session, state, battle);
            return;
        }
        battle.commanded = false;
        Wire.Out out = new Wire.Out(111);
        out.writeByte(20);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeBoolean(battle.foe.kind == MONSTER);
        session.link.send(out);
    }

    /**
     * Plays one round from the command: the role's action, then each living foe strikes the
     * role. Damage is plain arithmetic: the striker's attack, doubled for a skill, halved against
     * a defender. The round goes out as 112: the count of scripts, each an attack (31, ungrouped,
     * melee, striker, target, kind, animation, damage, deadly, no states, no link), then no moves
     * (ScriptBuilder.readScripts, readActionScript).
     */
    private void command(GameServer.Session session, Progress state, Battle battle, DataInputStream in)
            throws IOException {
        if (battle.commanded || battle.outcome != 0) {
            return;
        }
        battle.commanded = true;
        battle.defend = false;
        battle.rounds++;
        GameServer.Role role = session.role;
        Unit me = battle.unit(role.id);
        int action = in.readByte();
        List<int[]> strikes = new ArrayList<>();
        switch (action) {
            case 2 -> {
                // escape: the role leaves the field (113, SceneTransition.UnitRemoveHandler)
                battle.outcome = 3;
                Wire.Out out = new Wire.Out(113);
                out.writeInt(role.id);
                session.link.send(out);
                sendRound(session, battle, strikes);
                return;
            }
            case 15 -> battle.defend = true;
            case -10 -> {
                int slot = in.readInt();
                int target = in.readInt();
                useBattleItem(session, battle, slot, target);
            }
            case 31 -> strikes.add(strike(battle, me, target(battle, in.readInt()), 1));
            case -11 -> strikes.add(strike(battle, me, battle.firstAlive(1), 1));
            case 0 -> {
                // the time ran out: the role does nothing this round
            }
            default -> {
                // a skill (its number): 治疗 gives the unit tapped 50 hp, the others strike twice
                in.readByte();
                int target = in.readInt();
                int cost = 10;
                Unit healed = battle.unit(target);
                if (role.mp >= cost && skills(role).contains(action)) {
                    role.mp -= cost;
                    me.mp = role.mp;
                    if (action != HEAL) {
                        strikes.add(strike(battle, me, target(battle, target), 2));
                    } else if (healed != null && healed.hp > 0) {
                        healed.hp = Math.min(healed.maxHp, healed.hp + 50);
                    }
                }
            }
        }
        if (battle.firstAlive(1) == null) {
            battle.outcome = 1;
        }
        for (Unit foe : battle.units) {
            if (battle.outcome == 0 && foe.side == 1 && foe.hp > 0 && me.hp > 0) {
                strikes.add(strike(battle, foe, me, 1));
                if (me.hp == 0) {
                    battle.outcome = 2;
                }
            }
        }
        role.hp = (short) Math.max(me.hp, 0);
        sendRound(session, battle, strikes);
    }

    private static Unit target(Battle battle, int id) {
        Unit u = battle.unit(id);
        return u != null && u.side == 1 && u.hp > 0 ? u : battle.firstAlive(1);
    }

    private static int[] strike(Battle battle, Unit from, Unit to, int times) {
        int damage = from.attack * times;
        if (to.side == 0 && battle.defend) {
            damage /= 2;
        }
        damage = Math.min(damage, to.hp);
        to.hp -= damage;
        return new int[] {from.id, to.id, damage, to.hp == 0 ? 1 : 0};
    }

    private void sendRound(GameServer.Session session, Battle battle, List<int[]> strikes) throws IOException {
        Wire.Out out = new Wire.Out(112);
        out.writeByte(strikes.size());
        for (int[] s : strikes) {
            out.writeByte(31);
            out.writeBoolean(false);
            out.writeByte(0);
            out.writeInt(s[0]);
            out.writeInt(s[1]);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(s[2]);
            out.writeBoolean(s[3] == 1);
            out.writeByte(0);
            out.writeInt(0);
        }
        out.writeByte(0);
        session.link.send(out);
    }

    /** The skill numbers of the teachers' entries the role learnt (CharacterOps.TAUGHT, 122). */
    private static List<Integer> skills(GameServer.Role role) {
        List<Integer> skills = new ArrayList<>();
        for (int[] t : CharacterOps.TAUGHT) {
            if (role.holdings.skills.contains(t[0])) {
                skills.add(t[1]);
            }
        }
        return skills;
    }

    /**
     * 42: the role's battle skills: count, then number, name, width, type, depth, mode, offset,
     * limit; a second block of updates (none); the role's mp and a cost base
     * (app.battle5.BattleScene.SkillReceiver).
     */
    private void battleSkills(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        List<Integer> skills = skills(role);
        Wire.Out out = new Wire.Out(42);
        out.writeByte(skills.size());
        for (int id : skills) {
            out.writeShort(id);
            out.writeUTF(SKILL_NAMES.get(id));
            out.writeShort(10);
            out.writeByte(1);
            out.writeShort(1);
            out.writeByte(1);
            out.writeShort(0);
            out.writeShort(0);
        }
        out.writeByte(0);
        out.writeInt(role.mp);
        out.writeInt(0);
        session.link.send(out);
    }

    /**
     * 72: the items usable in battle (potions): count, then item id, whom it targets (1 the own
     * side), level, name, count, id, and the bag slot that 111 -10 names
     * (ItemMenuScreen.ItemReplyHandler).
     */
    private void battleItems(GameServer.Session session) throws IOException {
        List<Holdings.Item> bag = session.role.holdings.bag;
        List<Integer> potions = new ArrayList<>();
        for (int slot = 0; slot < bag.size(); slot++) {
            if (isPotion(bag.get(slot))) {
                potions.add(slot);
            }
        }
        Wire.Out out = new Wire.Out(72);
        out.writeByte(potions.size());
        for (int slot : potions) {
            Holdings.Item i = bag.get(slot);
            out.writeInt(i.icon);
            out.writeByte(1);
            out.writeByte(1);
            out.writeUTF(i.name);
            out.writeByte(i.count);
            out.writeInt(i.id);
            out.writeByte(slot + 1);
        }
        session.link.send(out);
    }

    /** A healing potion (not the level pill) that battle can use. */
    private static boolean isPotion(Holdings.Item i) {
        return i.kind == Holdings.POTION && i.subtype != Holdings.EXP_PILL && i.count > 0;
    }

    /** A potion from the bag restores 50 hp of an own-side unit; its use shows as a stat change (50). */
    private void useBattleItem(GameServer.Session session, Battle battle, int slot, int target) throws IOException {
        GameServer.Role role = session.role;
        List<Holdings.Item> bag = role.holdings.bag;
        if (slot < 1 || slot > bag.size()) {
            return;
        }
        Holdings.Item potion = bag.get(slot - 1);
        Unit u = battle.unit(target);
        if (!isPotion(potion) || u == null || u.side != 0) {
            return;
        }
        role.holdings.take(potion, 1);
        u.hp = Math.min(u.maxHp, u.hp + 50);
        if (u.id == role.id) {
            role.hp = (short) u.hp;
        }
    }

    /**
     * Ends a decided battle: 208 with the winning side (1 the role's), for a win 142 with the
     * exp, a bonus time and prestige (SceneTransition.ResultPanelHandler, PlayerStatusHandler),
     * 149 for a level reached (LevelUpHandler); then 76, the map to go back to: type, id, column,
     * row, mode, width, height (MapInfoHandler). A lost battle puts the role back at its revive
     * point with full hp.
     */
    private void endBattle(GameServer.Session session, Progress state, Battle battle) throws IOException {
        GameServer.Role role = session.role;
        state.battle = null;
        if (battle.ended != null) {
            battle.ended.accept(battle.outcome);
        }
        if (battle.outcome == 1) {
            Wire.Out won = new Wire.Out(208);
            won.writeByte(1);
            session.link.send(won);
            int exp = battle.foe.exp;
            Wire.Out reward = new Wire.Out(142);
            reward.writeInt(exp);
            reward.writeLong(0);
            reward.writeInt(battle.foe.kind == PLAYER ? 5 : 0);
            session.link.send(reward);
            int before = role.level;
            role.exp += exp;
            if (role.exp >= nextExp(role.level)) {
                Wire.Out level = new Wire.Out(149);
                level.writeInt(role.id);
                session.link.send(level);
            }
            role.exp -= exp;
            if (battle.foe.kind == MONSTER) {
                defeated(session, state, battle.foe);
            }
            gainExp(session, exp);
            if (role.level == before) {
                role.hp = (short) Math.max(role.hp, 1);
            }
        } else if (battle.outcome == 2) {
            Wire.Out lost = new Wire.Out(208);
            lost.writeByte(2);
            session.link.send(lost);
            role.hp = role.maxHp;
            if (state.reviveMap != role.mapId) {
                Place place = PLACES.get(state.reviveMap);
                role.mapId = place.id();
                role.mapType = place.type();
                role.mapName = place.name();
            }
            role.x = state.reviveX;
            role.y = state.reviveY;
        }
        Wire.Out back = new Wire.Out(76);
        back.writeByte(role.mapType);
        back.writeInt(role.mapId);
        back.writeByte(role.x);
        back.writeByte(role.y);
        back.writeByte(0);
        back.writeByte(role.mapWidth);
        back.writeByte(role.mapHeight);
        session.link.send(back);
        // a monster the role challenged (not one met while hanging) and beat offers to join
        if (battle.outcome == 1 && battle.foe.kind == MONSTER && !state.hanging && battle.ended == null) {
            CharacterOps.met(session, battle.foe.name, 2, battle.foe.level);
        }
    }

    // ---- watching a battle ----

    /**
     * 116 with a player's id: watch its battle. Replies 116: a flag, then the record
     * (BattleScene.WatchBattleHandler); the watching scene then asks with 117 and is sent the
     * rounds (117, SceneTransition.BattleStartHandler), and 76 to leave once the fight is over or
     * 118 (retreat) comes.
     */
    private void watch(GameServer.Session session, Progress state, int id) throws IOException {
        Figure f = figure(id);
        if (f == null || f.style != 4 || state.battle != null) {
            return;
        }
        Battle battle = new Battle(f, true);
        battle.units.add(new Unit(f.id, f.name, 0, 1, f.level, f.look, true, f.hp, f.hp, 50, 50, f.attack));
        Figure wolf = figure(WOLF_KING);
        battle.units.add(new Unit(wolf.id * 10 + 2, wolf.name, 1, 11, wolf.level, wolf.look, false, wolf.hp, wolf.hp,
                0, 0, wolf.attack));
        state.battle = battle;
        Wire.Out out = new Wire.Out(116);
        out.writeBoolean(false);
        writeRecord(out, battle, 1);
        session.link.send(out);
    }

    /** Sends the watched battle's next round every three seconds until it has ended. */
    private void keepWatching(GameServer.Session session, Battle battle) {
        Thread rounds = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(3000);
                    synchronized (server) {
                        if (of(session.role).battle != battle) {
                            return;
                        }
                        watchRound(session, battle);
                    }
                }
            } catch (InterruptedException | IOException e) {
                System.out.println("game: watching ended (" + e + ")");
            }
        }, "watch");
        rounds.setDaemon(true);
        rounds.start();
    }

    /** One round of a watched battle: the player strikes, then the wolf king; 76 once one falls. */
    private void watchRound(GameServer.Session session, Battle battle) throws IOException {
        Unit fighter = battle.units.get(0);
        Unit foe = battle.units.get(1);
        if (fighter.hp == 0 || foe.hp == 0 || battle.rounds >= 5) {
            Progress state = of(session.role);
            battle.outcome = 3;
            endBattle(session, state, battle);
            return;
        }
        battle.rounds++;
        List<int[]> strikes = new ArrayList<>();
        strikes.add(strike(battle, fighter, foe, 2));
        if (foe.hp > 0) {
            strikes.add(strike(battle, foe, fighter, 1));
        }
        Wire.Out out = new Wire.Out(117);
        out.writeByte(strikes.size());
        for (int[] s : strikes) {
            out.writeByte(31);
            out.writeBoolean(false);
            out.writeByte(0);
            out.writeInt(s[0]);
            out.writeInt(s[1]);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(s[2]);
            out.writeBoolean(s[3] == 1);
            out.writeByte(0);
            out.writeInt(0);
        }
        out.writeByte(0);
        session.link.send(out);
    }

    // map objects, gathering and farming

    /**
     * A used object of map 1, as stubs/server/data/mapobj1.dat places it: id, group (as
     * app.map.GameMap reads it), the menu it offers (BuildingMenu's item numbers as bits) and what
     * gathering it gives: item, icon, count, exp and quality.
     */
    private record MapObject(int id, int group, int menu, String item, int icon, int count, int exp, int quality) {
    }

    /** The item kind of seeds: FarmMenu lists the bag's items of kind 12. */
    private static final int SEED = 12;

    private static final List<MapObject> OBJECTS = List.of(
            new MapObject(500001, 10, 0, "小麦种子", 477, 2, 10, SEED),   // gather point (8,6)
            new MapObject(500002, 7, 0, "小麦", 478, 3, 20, 1),           // ripe crop (10,6)
            new MapObject(500003, 6, 1 << 2, null, 0, 0, 0, 0),           // soil (12,6): plant (FarmMenu)
            // guild station (14,6): defence, depot, war record (GuildDefenseScreen, GuildScreen, WarDeclarePanel)
            new MapObject(500004, 16, 1 << 11 | 1 << 13 | 1 << 14, null, 0, 0, 0, 0),
            new MapObject(500005, 14, 0, null, 0, 0, 0, 0));              // teleport array (6,6): 244

    /** The objects gathered for the run (each once) and the soils planted, with their crop. */
    private final Set<Integer> gathered = new HashSet<>();
    private final Map<Integer, String> planted = new HashMap<>();

    private static MapObject object(int id) {
        for (MapObject o : OBJECTS) {
            if (o.id() == id) {
                return o;
            }
        }
        return null;
    }

    private boolean mapObject(GameServer.Session session, int op, DataInputStream in) throws IOException {
        if (op == 175) {
            if (in.readByte() == 0) {
                plant(session, in.readInt(), in.readInt());
            } else {
                dig(session, in.readInt(), in.readInt());
            }
            return true;
        }
        MapObject o = object(in.readInt());
        if (o == null) {
            return false;
        }
        if (o.item() != null) {
            gather(session, o);
        } else if (op == 92 && o.menu() != 0) {
            // 92 back: the object's id and its menu (SceneController.BuildingMenuHandler)
            Wire.Out out = new Wire.Out(92);
            out.writeInt(o.id());
            out.writeInt(o.menu());
            session.link.send(out);
        } else {
            session.reply(93, 6);
        }
        return true;
    }

    /**
     * 92 on a gather point or a crop, or 93 (a menu's "use"): 0, item name, count, item id, exp and
     * quality, the item going to the bag; 1 once it has been gathered (SceneController
     * .CaijiResultHandler).
     */
    private void gather(GameServer.Session session, MapObject o) throws IOException {
        GameServer.Role role = session.role;
        if (!gathered.add(o.id())) {
            session.reply(93, 1);
            return;
        }
        Holdings.Item item = role.holdings.findNamed(o.item());
        if (item == null) {
            item = Holdings.stack(o.item(), o.quality(), 0, 0, 0, "");
            item.icon = o.icon();
            role.holdings.add(item);
        }
        item.count += o.count();
        role.exp += o.exp();
        Wire.Out out = new Wire.Out(93);
        out.writeByte(0);
        out.writeUTF(o.item());
        out.writeByte(o.count());
        out.writeInt(item.icon);
        out.writeInt(o.exp());
        out.writeByte(o.quality());
        session.link.send(out);
    }

    /**
     * 175 sub 0, soil id and seed id: 0, 0 and the planter's id; 1 no soil, 3 not soil, 4 no such
     * seed in the bag, 6 planted already (SceneController.FieldWorkHandler).
     */
    private void plant(GameServer.Session session, int soil, int seed) throws IOException {
        GameServer.Role role = session.role;
        MapObject o = object(soil);
        Holdings.Item item = role.holdings.find(seed);
        if (item != null && item.kind != SEED) {
            item = null;
        }
        int result = o == null ? 1 : o.group() != 6 ? 3 : item == null ? 4 : planted.containsKey(soil) ? 6 : 0;
        Wire.Out out = new Wire.Out(175);
        out.writeByte(0);
        out.writeByte(result);
        if (result == 0) {
            planted.put(soil, item.name);
            role.holdings.take(item, 1);
            out.writeInt(role.id);
        }
        session.link.send(out);
    }

    /** The item subtype of shovels: PageView lists the bag's tools (25) of this subtype. */
    private static final int SHOVEL = 73;

    /**
     * 175 sub 1, crop id and the shovel's template: 1, 0 and the digger's id, the crop counting as
     * gathered; 1 no such shovel in the bag, 3 not a crop (SceneController.FieldWorkHandler).
     */
    private void dig(GameServer.Session session, int crop, int shovel) throws IOException {
        GameServer.Role role = session.role;
        MapObject o = object(crop);
        // the shovel is named by the first byte of its bag entry (PageSnapshot sends its getWidth)
        boolean owned = false;
        for (Holdings.Item item : role.holdings.bag) {
            owned |= item.kind == Holdings.TOOL && item.subtype == SHOVEL && item.template == shovel;
        }
        int result = o == null || o.group() != 7 ? 3 : !owned ? 1 : 0;
        Wire.Out out = new Wire.Out(175);
        out.writeByte(1);
        out.writeByte(result);
        if (result == 0) {
            gathered.add(crop);
            out.writeInt(role.id);
        }
        session.link.send(out);
    }
}
