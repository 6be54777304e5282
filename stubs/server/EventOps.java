/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * EventOps: the replies for arena, tower, boss, dungeons, events and system. Each role's
 * state for these jobs is kept in memory for the run, seeded with a few entries of each kind; a
 * reply has the layout its client handler reads, and the handler is named beside it. Battles are
 * not run here: a challenge that would start one is refused with the client's own reason.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EventOps implements Ops {
    /** Gift codes the stand-in holds (as sent: trimmed, dashes taken out), each with its gems. */
    private static final Map<String, Integer> GIFT_CODES = Map.of("XINSHOU2024", 100, "HUANLE888", 50);
    /** The daily login reward's days: 3 gold, 2 gems, 1 an item (EverydayRewardScreen). */
    private static final int[][] DAILY = {{3, 1000}, {2, 10}, {3, 2000}, {1, 1}, {3, 3000}, {2, 20}, {1, 3}};
    /** The online reward's steps: minutes online before each, and its gold. */
    private static final int[][] ONLINE = {{1, 500}, {2, 1000}, {5, 2000}};
    /** Holiday lines (99 sub 1). */
    private static final List<String> HOLIDAYS = List.of("春节：登录送红包，全天经验双倍", "元宵节：猜灯谜赢宝石", "国庆节：七日登录礼包");
    /** What the stand-in pushes, one each time the client polls (214 sub 6, every 10 s). */
    private static final String[] RUMOURS = {"听说妖精平原的东边有宝箱出没", "据说角斗场本周奖励翻倍"};
    /** Whether the shutdown notice follows the rumours (setting shutdown.notice, off by default). */
    private static final boolean SHUTDOWN = Boolean.getBoolean("shutdown.notice");
    /**
     * Achievements as stubs/server/data/achievement.dat lists them: id, group, target and the
     * gems each gives. Group 1 counts logins, 2 redeemed gift codes, 3 the gold held.
     */
    private static final int[][] ACHIEVEMENTS = {{101, 1, 1, 20}, {102, 1, 3, 50}, {201, 2, 1, 30}, {301, 3, 10000, 100}};
    /** The lottery's 16 cells: prize type (2 gold, 3 gems, 4 red, 5 blue essence, 6 nothing) and amount. */
    private static final int[][] LOTTERY = {{2, 100}, {3, 5}, {4, 2}, {6, 0}, {2, 500}, {5, 2}, {3, 10}, {6, 0},
        {2, 200}, {4, 5}, {3, 20}, {6, 0}, {2, 1000}, {5, 5}, {3, 1}, {6, 0}};
    /** The dungeons: id, kind (0 fixed, 1 random, which costs a time crystal), name, level, tile x, y, difficulty. */
    private static final Object[][] DUNGEONS = {{71, 0, "妖精洞窟", 13, 20, 12, 0}, {72, 0, "古树遗迹", 15, 30, 8, 1},
        {81, 1, "时空裂隙", 20, 32, 30, 2}};
    /** The tower's floors: each floor's monster name and level (94 sub 7). */
    private static final Object[][] TOWER_FLOORS = {{"石像鬼", 10}, {"暗影狼", 15}, {"塔之守卫", 20}};
    /** The points a win on floor n adds: n times this. */
    private static final int FLOOR_POINTS = 50;
    /** Tower and arena shop goods: id, name, price, rank needed (arena only). */
    private static final Object[][] TOWER_GOODS = {{601, "塔之护符", 100, 0}, {602, "圣塔战甲", 1000, 0}};
    private static final Object[][] ARENA_GOODS = {{701, "角斗士徽章", 100, 0}, {702, "冠军之剑", 500, 0}, {703, "传说披风", 150, 3}};
    /** The world bosses' full health (158); the hp left is kept for the run. */
    private static final int[] BOSS_HP = {50000, 80000, 120000};
    /** The professions of the boss ranking's seeded names, which are no account's roles. */
    private static final Map<String, Integer> BOSS_RANKERS = Map.of("剑圣", 2, "法师小雨", 5);
    /** The sports arena's other teams (238): name, points, level sum, and its leader's cloth and hair. */
    private static final Object[][] TEAMS = {{"红狮小队", 320, 12, 11, 13}, {"蓝鹰小队", 180, 9, 15, 17}, {"白狼小队", 90, 7, 19, 21}};
    /** The mine's ores (203), its two rows: the first three, then the last two. */
    private static final String[] ORES = {"铁矿", "铜矿", "银矿", "金矿", "秘银矿"};
    /** The expedition's areas: name, id, level needed and its gold (219 sub 1). */
    private static final Object[][] AREAS = {{"妖精平原", 1, 1, 100}, {"幽暗森林", 2, 10, 300}};
    /** Expedition special skills (219 sub 13): id and name. */
    private static final Object[][] SKILLS = {{1L, "疾风"}, {2L, "铁壁"}, {3L, "治愈"}};

    private final GameServer server;
    /** Each role's state for these jobs, by role id. */
    private final Map<Integer, Standing> standings = new HashMap<>();
    /** Mails sent to the GM (134 to "Master"): sender, subject, text. */
    private final List<String[]> gmMails = new ArrayList<>();
    /** The world bosses' health left, and each role's damage to them, by name. */
    private final int[] bossHp = BOSS_HP.clone();
    private final List<Map<String, Integer>> bossDamage = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());

    EventOps(GameServer server) {
        this.server = server;
        bossDamage.get(0).put("剑圣", 12000);
        bossDamage.get(1).put("法师小雨", 5000);
    }

    /** Puts count of an item in the role's holdings: onto its stack of that name, or a new one. */
    private static void give(Holdings h, String name, int count) {
        Holdings.Item stack = h.findNamed(name);
        if (stack != null) {
            stack.count += count;
        } else {
            h.add(Holdings.stack(name, Holdings.POTION, 0, 0, count, name));
        }
    }

    /** Takes count of the named item from the role's holdings; false when it has fewer. */
    private static boolean take(Holdings h, String name, int count) {
        return h.take(h.findNamed(name), count);
    }

    /** An expedition team: away or not, its unit slots (0 open, -1 locked, else a mercenary id) and card slots. */
    static final class Team {
        final int id;
        boolean away;
        final int[] units;
        final long[] cards;

        Team(int id, int[] units, long[] cards) {
            this.id = id;
            this.units = units;
            this.cards = cards;
        }
    }

    /** One role's state for these jobs; its money, items and mercenaries are the role's holdings. */
    static final class Standing {
        final GameServer.Role role;
        // settings, gift codes, notices
        int settings = 1 << 1 | 1 << 4 | 1 << 5; // friends, trade, team allowed (MainMenuScreen)
        final Set<String> usedCodes = new HashSet<>();
        int pushes;
        /** The link that has had the welcome notice and horn, which come once a login. */
        GameServer.Session welcomed;
        // rewards, achievements, lottery
        int dailyDays;
        LocalDate dailyLast;
        int onlineStep;
        long onlineSince;
        final Set<Integer> achievementsTaken = new HashSet<>();
        int tickets;
        LocalDate freeTicketTaken;
        // the sports arena: joined since, and the gold it has earned
        long sportsSince;
        // the tournament: queued since, entries left today, bought, fought, won, today's points
        long queuedSince;
        int entriesLeft = 3;
        int entriesBought;
        int fought;
        int won;
        int todayPoints;
        int arenaPoints = 200;
        // the tower: floor, total and spendable points, tries used and bought today
        int floor = 1;
        int towerScore = 300;
        int towerPoints = 300;
        int towerUsed;
        int towerBought;
        // the world boss: tries left today
        int bossTries = 1;
        // the expedition's teams and the special skills unlocked
        final Team[] teams = {new Team(1, new int[] {0, 0, 0}, new long[] {0, 0}), new Team(2, new int[] {0, -1, -1}, new long[] {-1})};
        final Set<Long> skills = new HashSet<>();
        int skillSlots;
        final Set<Integer> specialties = new HashSet<>();
        // the formation: mercenary id by seat
        final Map<Integer, Integer> seats = new LinkedHashMap<>();
        // features the guide counts as seen (204 sub 1)
        final Set<Integer> seen = new HashSet<>();

        Standing(GameServer.Role role) {
            this.role = role;
        }
    }

    Standing standing(GameServer.Session session) {
        return standings.computeIfAbsent(session.role.id, id -> new Standing(session.role));
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        if (session.role == null) {
            return false;
        }
        Standing s = standing(session);
        switch (op) {
            case 71 -> settings(session, s, in);
            case 223 -> redeem(session, s, in.readUTF());
            case 134 -> {
                return gmMail(session, in);
            }
            case 214 -> {
                return poll(session, s, in);
            }
            case 202 -> horn(session, in);
            case 245 -> rewards(session, s, in.readByte());
            case 156 -> onlineStatus(session, s);
            case 99 -> {
                return holidays(session, in);
            }
            case 210 -> achievements(session, s, in);
            case 84 -> lottery(session, s, in);
            case 204 -> {
                return guide(s, in);
            }
            case 203 -> mine(session, s, in);
            case 248 -> minePurchase(session);
            case 75 -> {
                return oreCard(session, in);
            }
            case 216 -> sportsState(session, s);
            case 238 -> sportsList(session, s, in);
            case 237 -> sportsJoin(session, s, in);
            case 239 -> sportsChallenge(session, s, in);
            case 240 -> sportsLeave(session, s);
            case 222 -> tournament(session, s, in.readByte(), in);
            case 109 -> arenaShop(session, s, in);
            case 94 -> tower(session, s, in);
            case 127 -> towerRanks(session, s, in.readByte());
            case 158 -> boss(session, s, in);
            case 49 -> dungeons(session, in);
            case 65 -> dungeonMove(session, s, in);
            case 219 -> expedition(session, s, in);
            case 184 -> formation(session, s, in);
            case 254 -> gm(session, in);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void entered(GameServer.Session session) throws IOException {
        Standing s = standing(session);
        if (s.onlineSince == 0) {
            s.onlineSince = System.currentTimeMillis();
        }
    }

    /** The welcome notice and horn, once a login, when the field's HUD (whose chat shows them) is built. */
    @Override
    public void built(GameServer.Session session) throws IOException {
        Standing s = standing(session);
        if (s.welcomed == session) {
            return;
        }
        s.welcomed = session;
        notice(session, 1, "欢迎" + session.role.name + "来到" + session.role.mapName + "！");
        Wire.Out horn = new Wire.Out(202);
        horn.writeUTF("系统");
        horn.writeByte(0);
        horn.writeUTF("新服开启，欢迎各位勇士！");
        horn.writeUTF("FFFFFF");
        horn.writeInt(1);
        session.link.send(horn);
    }

    // ---- notices, horn, settings, gift codes, GM mail ----

    /** 229: type, tile, text, and for type 2 the seconds to the shutdown (PacketHandlers.MoveNoticeHandler). */
    private void notice(GameServer.Session session, int type, String text) throws IOException {
        Wire.Out out = new Wire.Out(229);
        out.writeByte(type);
        out.writeUTF("");
        out.writeUTF(text);
        if (type == 2) {
            out.writeByte(60);
        }
        session.link.send(out);
    }

    /**
     * 214 sub 6: the notice manager's poll every 10 s; once the field is built, the stand-in
     * pushes the next of its rumours (229 type 3), then, when the stand-in is started with
     * shutdown.notice=true, a shutdown notice with its countdown (229 type 2), then nothing more.
     * Other subs are not this group's: false, with the stream as it was.
     */
    private boolean poll(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        in.mark(1);
        if (in.readByte() != 6) {
            in.reset();
            return false;
        }
        if (s.welcomed != session) {
            // polled before the field's HUD, whose chat shows the rumours, is built
            return true;
        }
        if (s.pushes < RUMOURS.length) {
            notice(session, 3, RUMOURS[s.pushes]);
        } else if (s.pushes == RUMOURS.length && SHUTDOWN) {
            notice(session, 2, "服务器将于60秒后停机维护，请及时下线");
        }
        s.pushes++;
        return true;
    }

    /**
     * 202 in: horn item id, times, text (ChatPanel). Every role online hears it: 202 out is name,
     * profession (its colour), text, colour, times (PacketHandlers.BroadcastHandler).
     */
    private void horn(GameServer.Session session, DataInputStream in) throws IOException {
        in.readInt();
        int times = in.readInt();
        String text = in.readUTF();
        for (GameServer.Session other : server.sessions()) {
            if (other.role != null) {
                Wire.Out out = new Wire.Out(202);
                out.writeUTF(session.role.name);
                out.writeByte(session.role.profession);
                out.writeUTF(text);
                out.writeUTF("FFFFFF");
                out.writeInt(times);
                other.link.send(out);
            }
        }
    }

    /** 71: sub 0 asks the flags, [0, int flags]; sub 1 saves them, [1] (MainMenuScreen.ServerResponseHandler). */
    private void settings(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(71);
        out.writeByte(sub);
        if (sub == 0) {
            out.writeInt(s.settings);
        } else {
            s.settings = in.readInt();
        }
        session.link.send(out);
    }

    /** 223: a code; replies 0 redeemed (its gems given), 1 unknown or used (RedeemCodeScreen.RedeemResponse). */
    private void redeem(GameServer.Session session, Standing s, String code) throws IOException {
        Integer gems = GIFT_CODES.get(code.toUpperCase());
        boolean valid = gems != null && s.usedCodes.add(code.toUpperCase());
        if (valid) {
            s.role.holdings.gems += gems;
        }
        session.reply(223, valid ? 0 : 1);
    }

    /**
     * 134 to "Master" (ContactGmDialog): subject, text, no attachments; kept in the GM's box and
     * answered 0 sent (ContactGmDialog.ContactGmSender). Mail to a role is not this group's.
     */
    private boolean gmMail(GameServer.Session session, DataInputStream in) throws IOException {
        in.mark(Integer.MAX_VALUE);
        if (!"Master".equals(in.readUTF())) {
            in.reset();
            return false;
        }
        String subject = in.readUTF();
        String text = in.readUTF();
        gmMails.add(new String[] {session.role.name, subject, text});
        System.out.println("game: mail to the GM from " + session.role.name + ": " + subject + " / " + text);
        session.reply(134, 0);
        return true;
    }

    /**
     * 254: a GM command, its number and a u16-long block (app.gm.command codecs). Those that
     * change a role change it: 2 gold, 3 experience, 4 gems, 23 arena points, each [name, int];
     * 22 lists runaway mercenaries, [22, int 0] (AnnounceCodec22.AnnounceListener).
     */
    private void gm(GameServer.Session session, DataInputStream in) throws IOException {
        int command = in.readByte();
        in.readUnsignedShort();
        if (command == 22) {
            Wire.Out out = new Wire.Out(254);
            out.writeByte(22);
            out.writeInt(0);
            session.link.send(out);
            return;
        }
        if (command != 2 && command != 3 && command != 4 && command != 23) {
            System.out.println("game: GM command " + command + " is not kept by the stand-in");
            return;
        }
        String name = in.readUTF();
        int amount = in.readInt();
        GameServer.Session target = null;
        for (GameServer.Session other : server.sessions()) {
            if (other.role != null && other.role.name.equals(name)) {
                target = other;
            }
        }
        if (target == null) {
            System.out.println("game: GM command " + command + " for " + name + ", who is not online");
            return;
        }
        Standing t = standing(target);
        switch (command) {
            case 2 -> t.role.holdings.gold += amount;
            case 3 -> target.role.exp += amount;
            case 4 -> t.role.holdings.gems += amount;
            default -> t.arenaPoints += amount;
        }
        System.out.println("game: GM command " + command + " gave " + name + " " + amount);
    }

    // ---- rewards, activities, achievements, lottery, guide ----

    /**
     * 245: sub 0 the daily login reward's days, sub 1 takes today's; sub 2 the online reward's
     * next step, sub 3 takes it (EverydayRewardScreen, RewardScreen).
     */
    private void rewards(GameServer.Session session, Standing s, int sub) throws IOException {
        LocalDate today = LocalDate.now();
        boolean takenToday = today.equals(s.dailyLast);
        Wire.Out out = new Wire.Out(245);
        out.writeByte(sub);
        switch (sub) {
            case 0 -> {
                // claimed today, days taken, then each day: type 1 item, 2 gems, 3 gold
                out.writeBoolean(takenToday);
                out.writeByte(s.dailyDays);
                out.writeInt(DAILY.length);
                for (int[] day : DAILY) {
                    out.writeByte(day[0]);
                    if (day[0] == 1) {
                        out.writeByte(1); // kind
                        out.writeByte(0); // gender
                        out.writeUTF("经验药水");
                        out.writeByte(2); // quality
                        out.writeInt(1); // icon
                        out.writeByte(0); // star
                        out.writeByte(day[1]); // count
                    } else {
                        out.writeInt(day[1]);
                        out.writeInt(day[0] == 2 ? 2 : 3); // icon
                    }
                }
            }
            case 1 -> {
                // 0 taken, 2 already taken today (EverydayRewardScreen.ClaimResultHandler)
                if (takenToday || s.dailyDays >= DAILY.length) {
                    out.writeByte(2);
                } else {
                    give(s.role.holdings, DAILY[s.dailyDays]);
                    s.dailyDays++;
                    s.dailyLast = today;
                    out.writeByte(0);
                }
            }
            case 2 -> {
                // the step's gold as one card: type 3, mp, text, sex, count, star, base attack
                int n = s.onlineStep < ONLINE.length ? 1 : 0;
                out.writeByte(n);
                if (n == 1) {
                    out.writeByte(3);
                    out.writeByte(0);
                    out.writeUTF(ONLINE[s.onlineStep][1] + "金币");
                    out.writeByte(0);
                    out.writeInt(ONLINE[s.onlineStep][1]);
                    out.writeByte(0);
                    out.writeByte(0);
                }
            }
            case 3 -> {
                // 0 taken, 2 none left, 3 not yet due; then a long (RewardScreen.ClaimResponseHandler)
                if (s.onlineStep >= ONLINE.length) {
                    out.writeByte(2);
                } else if (onlineLeft(s) > 0) {
                    out.writeByte(3);
                } else {
                    s.role.holdings.gold += ONLINE[s.onlineStep][1];
                    s.onlineStep++;
                    s.onlineSince = System.currentTimeMillis();
                    out.writeByte(0);
                }
                out.writeLong(onlineLeft(s));
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    /** A reward of the daily kind: type 1 item, 2 gems, 3 gold. */
    private static void give(Holdings h, int[] reward) {
        switch (reward[0]) {
            case 1 -> give(h, "经验药水", reward[1]);
            case 2 -> h.gems += reward[1];
            default -> h.gold += reward[1];
        }
    }

    private static long onlineLeft(Standing s) {
        if (s.onlineStep >= ONLINE.length) {
            return 0;
        }
        return Math.max(0, ONLINE[s.onlineStep][0] * 60000L - (System.currentTimeMillis() - s.onlineSince));
    }

    /** 156: time to the next online reward, and 1 while one is left (OnlineRewardMenuItem.OnlineRewardPacketHandler). */
    private void onlineStatus(GameServer.Session session, Standing s) throws IOException {
        if (s.onlineSince == 0) {
            s.onlineSince = System.currentTimeMillis();
        }
        Wire.Out out = new Wire.Out(156);
        out.writeLong(onlineLeft(s));
        out.writeByte(s.onlineStep < ONLINE.length ? 1 : 0);
        session.link.send(out);
    }

    /** 99 sub 1: the holidays, an int count and their lines (PacketHandlers.ScreenSwitchHandler). */
    private boolean holidays(GameServer.Session session, DataInputStream in) throws IOException {
        in.mark(1);
        if (in.readByte() != 1) {
            in.reset();
            return false;
        }
        Wire.Out out = new Wire.Out(99);
        out.writeByte(1);
        out.writeInt(HOLIDAYS.size());
        for (String line : HOLIDAYS) {
            out.writeUTF(line);
        }
        session.link.send(out);
        return true;
    }

    /**
     * 204 sub 1 and a feature number: the client tells that the player opened a feature (the
     * boss codex, the map, the VIP shop), which the guide's tasks count; nothing is answered.
     * Other subs are not this group's.
     */
    private boolean guide(Standing s, DataInputStream in) throws IOException {
        in.mark(1);
        if (in.readByte() != 1) {
            in.reset();
            return false;
        }
        s.seen.add((int) in.readShort());
        return true;
    }

    /** The progress of an achievement group: logins, gift codes redeemed, gold held. */
    private static int progress(GameServer.Session session, Standing s, int group) {
        return switch (group) {
            case 1 -> session.role.logins;
            case 2 -> s.usedCodes.size();
            default -> s.role.holdings.gold;
        };
    }

    /**
     * 210: sub 0 the taken achievements and each group's progress; sub 1 an achievement's reward
     * as item cards; sub 2 takes it: 0 taken, 1 unknown, 3 already taken, 4 not reached
     * (AchievementScreen's StoreLoadHandler, CategoryLoadHandler, RewardResponseHandler).
     */
    private void achievements(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(210);
        out.writeByte(sub);
        switch (sub) {
            case 0 -> {
                out.writeInt(s.achievementsTaken.size());
                for (int id : s.achievementsTaken) {
                    out.writeInt(id);
                    out.writeBoolean(true);
                }
                out.writeInt(3);
                for (int group = 1; group <= 3; group++) {
                    out.writeInt(group);
                    out.writeInt(progress(session, s, group));
                }
            }
            case 1 -> {
                int[] a = achievement(in.readInt());
                out.writeInt(a == null ? 0 : 1);
                if (a != null) {
                    out.writeInt(2); // id
                    out.writeUTF("宝石");
                    out.writeUTF("可用于商城购物");
                    out.writeByte(3); // rank
                    out.writeByte(0); // element
                    out.writeInt(2); // icon
                    out.writeByte(0); // star
                    out.writeInt(a[3]);
                    out.writeByte(0); // sex
                    out.writeByte(0); // max sp
                    out.writeShort(0); // base attack
                    out.writeByte(0); // base defence
                    out.writeByte(Math.min(a[3], 127)); // the count shown
                    out.writeUTF("宝石");
                    out.writeByte(0); // width
                }
            }
            case 2 -> {
                int[] a = achievement(in.readInt());
                if (a == null) {
                    out.writeByte(1);
                } else if (s.achievementsTaken.contains(a[0])) {
                    out.writeByte(3);
                } else if (progress(session, s, a[1]) < a[2]) {
                    out.writeByte(4);
                } else {
                    s.achievementsTaken.add(a[0]);
                    s.role.holdings.gems += a[3];
                    out.writeByte(0);
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    private static int[] achievement(int id) {
        for (int[] a : ACHIEVEMENTS) {
            if (a[0] == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * 84 (LotteryScreen2.ServerMessageHandler): sub 2 the free draws left today, [2, n]; sub 1 the
     * 16 prizes, free draws and tickets; sub 3 takes today's free ticket, [3, 0, tickets, free] or
     * [3, 1] when taken; sub 8 draws n tickets' prizes, [8, 0, n] and per draw the cell and prize,
     * or [8, 0, 1, 2] without tickets.
     */
    private void lottery(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        int free = LocalDate.now().equals(s.freeTicketTaken) ? 0 : 1;
        Wire.Out out = new Wire.Out(84);
        out.writeByte(sub);
        switch (sub) {
            case 1 -> {
                out.writeByte(LOTTERY.length);
                for (int[] prize : LOTTERY) {
                    out.writeByte(prize[0]);
                    if (prize[0] != 6) {
                        out.writeInt(prize[1]);
                    }
                }
                out.writeInt(free);
                out.writeInt(s.tickets);
            }
            case 2 -> out.writeByte(free);
            case 3 -> {
                if (free == 0) {
                    out.writeByte(1);
                } else {
                    s.freeTicketTaken = LocalDate.now();
                    s.tickets++;
                    out.writeByte(0);
                    out.writeInt(s.tickets);
                    out.writeByte(0);
                }
            }
            case 8 -> {
                int draws = in.readInt();
                out.writeByte(0);
                if (draws < 1 || draws > s.tickets) {
                    out.writeInt(1);
                    out.writeByte(2);
                } else {
                    s.tickets -= draws;
                    out.writeInt(draws);
                    for (int i = 0; i < draws; i++) {
                        int cell = (int) (Math.random() * LOTTERY.length);
                        int[] prize = LOTTERY[cell];
                        switch (prize[0]) {
                            case 2 -> s.role.holdings.gold += prize[1];
                            case 3 -> s.role.holdings.gems += prize[1];
                            case 4 -> give(s.role.holdings, "生命精华", prize[1]);
                            case 5 -> give(s.role.holdings, "魔力精华", prize[1]);
                            default -> {
                            }
                        }
                        out.writeByte(0);
                        out.writeByte(cell);
                        out.writeByte(prize[0]);
                        if (prize[0] != 6) {
                            out.writeInt(prize[1]);
                        }
                    }
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    // ---- mining ----

    /**
     * 203 sub 0: the mine panel (MiningScreen.MineInfoHandler): 0, a byte, mine id and level, the
     * two rows of ores it yields, and no status block, since the role has bought no mine; a mine
     * is bought with money (248). Sub 1 mines: [1, 2] "not authorised" without a mine.
     */
    private void mine(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(203);
        if (sub == 1) {
            out.writeByte(1);
            out.writeByte(2);
            session.link.send(out);
            return;
        }
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(1); // mine id
        out.writeInt(1); // level
        for (int[] row : new int[][] {{0, 3}, {3, 5}}) {
            out.writeByte(row[1] - row[0]);
            for (int i = row[0]; i < row[1]; i++) {
                out.writeInt(300 + i);
                out.writeUTF(ORES[i]);
                out.writeUTF("开采矿山可得的" + ORES[i]);
                out.writeByte(3); // type
                out.writeByte(1); // rank
                out.writeInt(252); // icon
                out.writeByte(0); // star
                out.writeInt(1); // count
                out.writeByte(i); // the first byte of the ore's card request (75 kind 27): its number
                out.writeByte(0); // element
                out.writeShort(0); // base attack
                out.writeByte(0); // width
                out.writeByte(0); // base defence
                out.writeUTF(ORES[i]);
                out.writeByte(0); // locked
            }
        }
        out.writeByte(0); // no status block: no mine bought
        session.link.send(out);
    }

    /**
     * 75 [27, number, 0] (ItemInfoScreen.DetailResponse, from a tap on an ore of the mine panel):
     * 27, status 0 and the ore's card, or status 1 for no such ore. Other kinds are other groups':
     * false, with the stream as it was.
     */
    private boolean oreCard(GameServer.Session session, DataInputStream in) throws IOException {
        in.mark(2);
        if (in.readByte() != 27) {
            in.reset();
            return false;
        }
        int number = in.readByte();
        Wire.Out out = new Wire.Out(75);
        out.writeByte(27);
        if (number < 0 || number >= ORES.length) {
            out.writeByte(1);
        } else {
            out.writeByte(0);
            CharacterOps.card(out, Holdings.stack(ORES[number], Holdings.ORE, 0, 0, 1, "开采矿山可得的" + ORES[number] + "，制造的材料。"));
        }
        session.link.send(out);
        return true;
    }

    /**
     * 248 (channel, mine id, 1, firm): buying the mine is a payment order, which the payment SDK
     * then takes (MiningScreen.ShopResultHandler): 0, product, text, price, pay type, order id,
     * status, flag, time, items.
     */
    private void minePurchase(GameServer.Session session) throws IOException {
        Wire.Out out = new Wire.Out(248);
        out.writeByte(0);
        out.writeUTF("矿山开采权");
        out.writeUTF("30天矿山开采权");
        out.writeInt(30);
        out.writeByte(0);
        out.writeUTF("M" + session.role.id + "-" + System.currentTimeMillis());
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeInt(1);
        out.writeUTF("矿山开采权");
        session.link.send(out);
    }

    // ---- the arena: sports arena, tournament, arena shop ----

    /** The gold the sports arena has earned since joining: 5 every 5 s (GameScreen's money speed). */
    private static int sportsGold(Standing s) {
        return s.sportsSince == 0 ? 0 : (int) ((System.currentTimeMillis() - s.sportsSince) / 5000) * 5;
    }

    /**
     * 216: the arena bar's state (app.game3.GameScreen.StateHandler): level 0 in the sports arena
     * earning money, 3 in none; point value and speed, money value and speed, prestige, pace, bonus.
     */
    private void sportsState(GameServer.Session session, Standing s) throws IOException {
        Wire.Out out = new Wire.Out(216);
        out.writeByte(s.sportsSince == 0 ? 3 : 0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(sportsGold(s));
        out.writeInt(5);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        session.link.send(out);
    }

    /**
     * 238 (SportsPanel): sub 1 asks whether the arena is open, [1, 0, long 0 open now]; sub 0 a
     * page of teams from a position, [0, n] and per team its rank, name, points, money, gems,
     * type, units (one: its leader's look and the level sum), solo flag, status (1 fighting) and a
     * byte. The role's own team is listed while it has joined.
     */
    private void sportsList(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(238);
        out.writeByte(sub);
        if (sub == 1) {
            out.writeByte(0);
            out.writeLong(0);
            session.link.send(out);
            return;
        }
        int from = in.readInt();
        List<Object[]> teams = new ArrayList<>(List.of(TEAMS));
        if (s.sportsSince != 0) {
            teams.add(0, new Object[] {session.role.name, s.todayPoints, session.role.level, session.role.cloth, session.role.hair});
        }
        List<Object[]> page = from < teams.size() ? teams.subList(from, teams.size()) : List.of();
        out.writeByte(page.size());
        for (int i = 0; i < page.size(); i++) {
            Object[] team = page.get(i);
            boolean own = team[0].equals(session.role.name);
            out.writeInt(from + i + 1);
            out.writeUTF((String) team[0]);
            out.writeInt((Integer) team[1]);
            out.writeInt(own ? sportsGold(s) : 500);
            out.writeInt(0);
            out.writeByte(0);
            out.writeByte(1); // one unit: its leader's look and the level sum
            CharacterOps.look(out, new int[] {1, (Integer) team[3], (Integer) team[4], 0, 0, 0});
            out.writeByte(0);
            out.writeShort((Integer) team[2]);
            out.writeInt(0);
            out.writeByte(0); // solo
            out.writeByte(own ? 0 : 1); // status: the others are fighting
            out.writeByte(0);
        }
        session.link.send(out);
    }

    /** 237 (mode, 0): joins the sports arena; [0] joined, [1] already in (SportsPanel.JoinResponseHandler). */
    private void sportsJoin(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        boolean already = s.sportsSince != 0;
        if (!already) {
            s.sportsSince = System.currentTimeMillis();
        }
        session.reply(237, already ? 1 : 0);
    }

    /**
     * 239 (rank, 0): a challenge; [7] not joined, [6] one's own team, [4] the team is fighting
     * (the listed teams all are; the stand-in runs no battle) (SportsPanel.ChallengeResponseHandler).
     */
    private void sportsChallenge(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int rank = in.readInt();
        int result = s.sportsSince == 0 ? 7 : rank == 1 ? 6 : 4;
        session.reply(239, result);
    }

    /** 240: leaves the sports arena and pays its gold; [0] left, [1] not in (SportsPanel.LeaveResponseHandler). */
    private void sportsLeave(GameServer.Session session, Standing s) throws IOException {
        if (s.sportsSince == 0) {
            session.reply(240, 1);
            return;
        }
        s.role.holdings.gold += sportsGold(s);
        s.sportsSince = 0;
        session.reply(240, 0);
    }

    /**
     * 222 (app.arena.ArenaHandler): sub 1 the tournament's standing; sub 0 queues for a match:
     * [0, 0] queued, 2 already queued, 3 no entries left, 4 below level 40; sub 3 leaves the
     * queue, [3, 1, own name] and not ready, [4, 0]; sub 6 asks to buy entries, [6, 0, most,
     * gems each]; sub 5 buys that many, [5, 0] bought or [5, 1] too few gems.
     */
    private void tournament(GameServer.Session session, Standing s, int sub, DataInputStream in) throws IOException {
        Wire.Out out = new Wire.Out(222);
        switch (sub) {
            case 1 -> {
                out.writeByte(1);
                out.writeByte(0);
                out.writeInt(1); // season
                out.writeInt(s.fought);
                out.writeInt(s.todayPoints);
                out.writeInt(100); // today's point cap
                out.writeLong(s.queuedSince == 0 ? 0 : s.queuedSince + 600000);
                out.writeInt(s.fought - s.won);
                out.writeInt(s.won);
                out.writeByte(s.entriesLeft);
                out.writeInt(s.entriesBought);
            }
            case 0 -> {
                int result = s.queuedSince != 0 ? 2 : s.entriesLeft + s.entriesBought <= 0 ? 3 : session.role.level < 40 ? 4 : 0;
                if (result == 0) {
                    s.queuedSince = System.currentTimeMillis();
                    if (s.entriesLeft > 0) {
                        s.entriesLeft--;
                    } else {
                        s.entriesBought--;
                    }
                }
                out.writeByte(0);
                out.writeByte(result);
                session.link.send(out);
                if (result == 0) {
                    Wire.Out ready = new Wire.Out(222);
                    ready.writeByte(4);
                    ready.writeByte(1);
                    session.link.send(ready);
                    tournament(session, s, 1, in);
                }
                return;
            }
            case 3 -> {
                s.queuedSince = 0;
                out.writeByte(3);
                out.writeByte(1);
                out.writeUTF(session.role.name);
                session.link.send(out);
                Wire.Out ready = new Wire.Out(222);
                ready.writeByte(4);
                ready.writeByte(0);
                session.link.send(ready);
                tournament(session, s, 1, in);
                return;
            }
            case 6 -> {
                out.writeByte(6);
                out.writeByte(0);
                out.writeByte(5); // most entries to buy
                out.writeByte(10); // gems each
            }
            case 5 -> {
                int count = in.readByte();
                out.writeByte(5);
                if (count < 1 || count > 5) {
                    out.writeByte(2);
                } else if (!s.role.holdings.takeGems(count * 10)) {
                    out.writeByte(1);
                } else {
                    s.entriesBought += count;
                    out.writeByte(0);
                    session.link.send(out);
                    tournament(session, s, 1, in);
                    return;
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    /**
     * 109 (app.shop.tournament.ShopScreen): sub 0 the goods, [0, n, goods..., int arena points,
     * short rank]; sub 1 (id, count) buys: [1, 0] bought, 1 unknown, 2 too few points, 4 rank
     * too low.
     */
    private void arenaShop(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(109);
        if (sub == 0) {
            out.writeByte(0);
            out.writeByte(ARENA_GOODS.length);
            for (Object[] good : ARENA_GOODS) {
                out.writeInt(252); // icon
                out.writeUTF((String) good[1]);
                out.writeUTF("角斗场的奖品");
                out.writeByte(2); // type
                out.writeByte(1); // level
                out.writeInt(0);
                out.writeByte(1);
                out.writeInt((Integer) good[0]); // the id the purchase names
                out.writeByte(1); // star
                out.writeByte(0);
                out.writeShort(0);
                out.writeByte(0);
                out.writeByte(1);
                out.writeUTF("");
                out.writeByte(0);
                out.writeByte(99); // most to buy
                out.writeInt((Integer) good[2]); // price in arena points
                out.writeShort((Integer) good[3]); // rank needed
            }
            out.writeInt(s.arenaPoints);
            out.writeShort(rank(s));
        } else {
            Object[] good = goods(ARENA_GOODS, in.readInt());
            int count = Math.max(1, in.readByte());
            out.writeByte(1);
            if (good == null) {
                out.writeByte(1);
            } else if ((Integer) good[3] > rank(s)) {
                out.writeByte(4);
            } else if (s.arenaPoints < (Integer) good[2] * count) {
                out.writeByte(2);
            } else {
                s.arenaPoints -= (Integer) good[2] * count;
                give(s.role.holdings, (String) good[1], count);
                out.writeByte(0);
            }
        }
        session.link.send(out);
    }

    /** The role's arena rank: one for each match won. */
    private static int rank(Standing s) {
        return s.won;
    }

    private static Object[] goods(Object[][] list, int id) {
        for (Object[] good : list) {
            if ((Integer) good[0] == id) {
                return good;
            }
        }
        return null;
    }

    // ---- the tower ----

    /**
     * 94 (app.shop.ui.TowerScreen, ShopScreen): sub 2 the floor and counters; sub 7 each floor's
     * monster; sub 1 a challenge: [1, 3] with no tries left, [1, 1] busy in a battle, else [1, 0]
     * and the floor's battle (FieldOps.fight): a win raises the floor and adds points, anything
     * else uses a try; sub 3 the price of a try, [3, gems]; sub 4 buys it: [4, 0], 1 none left
     * today, 2 too few gems; sub 5 the tower shop's goods and points; sub 6 (id, count) buys:
     * [6, 0], 1 unknown, 2 too few points.
     */
    private void tower(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(94);
        out.writeByte(sub);
        switch (sub) {
            case 2 -> {
                // TowerScreen reads the floor, the score, then the spendable points
                out.writeInt(s.floor);
                out.writeInt(s.towerScore);
                out.writeInt(s.towerPoints);
                out.writeByte(2); // tries a day
                out.writeByte(s.towerUsed);
                out.writeByte(3); // tries to buy a day
                out.writeByte(s.towerBought);
            }
            case 7 -> {
                out.writeByte(TOWER_FLOORS.length);
                for (int i = 0; i < TOWER_FLOORS.length; i++) {
                    out.writeByte(i + 1);
                    out.writeByte(1);
                    out.writeInt(900 + i);
                    out.writeUTF("T" + (i + 1));
                    out.writeUTF((String) TOWER_FLOORS[i][0]);
                    out.writeByte(1); // type
                    out.writeByte(1); // rank
                    out.writeInt(252); // sprite
                    out.writeByte((Integer) TOWER_FLOORS[i][1]);
                    out.writeInt(0);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeShort(0);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeUTF("第" + (i + 1) + "层的守卫");
                    out.writeByte(0);
                }
            }
            case 1 -> {
                if (s.towerUsed >= 2 + s.towerBought) {
                    out.writeByte(3);
                } else {
                    // floor n fights the list's monster (n - 1) mod 3, ten levels up each time round
                    int floor = s.floor;
                    Object[] monster = TOWER_FLOORS[(floor - 1) % TOWER_FLOORS.length];
                    int level = (Integer) monster[1] + 10 * ((floor - 1) / TOWER_FLOORS.length);
                    boolean fought = server.group(FieldOps.class).fight(session, 400000 + floor, (String) monster[0], level, outcome -> {
                        if (outcome == 1) {
                            s.floor++;
                            s.towerScore += FLOOR_POINTS * floor;
                            s.towerPoints += FLOOR_POINTS * floor;
                        } else {
                            s.towerUsed++;
                        }
                    });
                    out.writeByte(fought ? 0 : 1);
                }
            }
            case 3 -> out.writeInt(20);
            case 4 -> {
                if (s.towerBought >= 3) {
                    out.writeByte(1);
                } else if (!s.role.holdings.takeGems(20)) {
                    out.writeByte(2);
                } else {
                    s.towerBought++;
                    out.writeByte(0);
                }
            }
            case 5 -> {
                out.writeByte(TOWER_GOODS.length);
                for (Object[] good : TOWER_GOODS) {
                    out.writeInt(252); // icon
                    out.writeUTF((String) good[1]);
                    out.writeUTF("圣塔的奖品");
                    out.writeByte(2); // type
                    out.writeByte(0);
                    out.writeInt(252);
                    out.writeByte(1);
                    out.writeInt((Integer) good[0]); // the id the purchase names
                    out.writeByte(1);
                    out.writeByte(0);
                    out.writeShort(0);
                    out.writeByte(0);
                    out.writeByte(1);
                    out.writeUTF("");
                    out.writeByte(0);
                    out.writeByte(99); // most to buy
                    out.writeInt((Integer) good[2]); // price in tower points
                }
                out.writeInt(s.towerPoints);
            }
            case 6 -> {
                Object[] good = goods(TOWER_GOODS, in.readInt());
                int count = Math.max(1, in.readByte());
                if (good == null) {
                    out.writeByte(1);
                } else if (s.towerPoints < (Integer) good[2] * count) {
                    out.writeByte(2);
                } else {
                    s.towerPoints -= (Integer) good[2] * count;
                    give(s.role.holdings, (String) good[1], count);
                    out.writeByte(0);
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    /**
     * 127 sub 6: the tower's ranking (TowerScreen.RankDataHandler): [0, 6, n] and per entry vip,
     * name, rank, score, floor, time, tier, reward (the points a win on its floor adds), level,
     * note; then the role's own rank.
     */
    private void towerRanks(GameServer.Session session, Standing s, int sub) throws IOException {
        Object[][] others = {{"剑圣", 900, 3}, {"法师小雨", 600, 2}};
        List<Object[]> rows = new ArrayList<>(List.of(others));
        int at = 0;
        while (at < rows.size() && (Integer) rows.get(at)[1] >= s.towerScore) {
            at++;
        }
        rows.add(at, new Object[] {session.role.name, s.towerScore, s.floor});
        Wire.Out out = new Wire.Out(127);
        out.writeByte(0);
        out.writeByte(sub);
        out.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            out.writeByte(0);
            out.writeUTF((String) row[0]);
            out.writeShort(i + 1);
            out.writeInt((Integer) row[1]);
            out.writeInt((Integer) row[2]);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(FLOOR_POINTS * (Integer) row[2]);
            out.writeByte(1);
            out.writeUTF("");
        }
        out.writeInt(at + 1);
        session.link.send(out);
    }

    // ---- the world boss ----

    /**
     * 158 (app.boss): sub 0 the bosses, [0, n] and per boss its rank, hp left, tier, bonus,
     * reward and reborn time, then tries left and whether one may challenge; sub 3 each boss's
     * damage ranking (name, honour, damage, the role's profession, flag, honour reward); sub 4
     * the boosts to pick before a fight and the damage rate; sub 5 picks one, [5, 0] or [5, 1]
     * too few gems; sub 1 challenges: [1, 3] no tries left, [1, 4] the boss sleeps, else [1, 0]
     * and the role's damage is counted; sub 2 resets the tries, [2, 0] or [2, 1] too few gems.
     */
    private void boss(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(158);
        out.writeByte(sub);
        switch (sub) {
            case 0 -> {
                out.writeInt(bossHp.length);
                for (int i = 0; i < bossHp.length; i++) {
                    out.writeByte(i);
                    out.writeInt(bossHp[i]);
                    out.writeByte(i + 1);
                    out.writeInt(100 * (i + 1));
                    out.writeInt(1000 * (i + 1));
                    out.writeLong(0);
                }
                out.writeInt(s.bossTries);
                out.writeBoolean(s.bossTries > 0);
            }
            case 3 -> {
                out.writeByte(bossHp.length);
                for (int i = 0; i < bossHp.length; i++) {
                    Map<String, Integer> damage = bossDamage.get(i);
                    out.writeInt(damage.size());
                    for (Map.Entry<String, Integer> e : damage.entrySet()) {
                        out.writeUTF(e.getKey());
                        out.writeInt(e.getValue() / 100);
                        out.writeByte(Math.min(127, e.getValue() / 1000));
                        GameServer.Role ranked = server.roleNamed(e.getKey());
                        out.writeByte(ranked != null ? ranked.profession : BOSS_RANKERS.getOrDefault(e.getKey(), 0));
                        out.writeByte(0);
                        out.writeInt(e.getValue() / 100);
                    }
                }
            }
            case 4 -> {
                String[] boosts = {"攻击", "防御", "生命"};
                out.writeByte(boosts.length);
                for (int i = 0; i < boosts.length; i++) {
                    out.writeByte(i);
                    out.writeByte(i);
                    out.writeInt(120 + 10 * i);
                    out.writeInt(0);
                }
                out.writeInt(100);
            }
            case 5 -> {
                in.readByte();
                out.writeByte(s.role.holdings.takeGems(10) ? 0 : 1);
            }
            case 1 -> {
                int boss = in.readByte();
                if (s.bossTries <= 0) {
                    out.writeByte(3);
                } else if (boss < 0 || boss >= bossHp.length || bossHp[boss] <= 0) {
                    out.writeByte(4);
                } else {
                    int damage = 500 * session.role.level + 1000;
                    bossHp[boss] = Math.max(0, bossHp[boss] - damage);
                    bossDamage.get(boss).merge(session.role.name, damage, Integer::sum);
                    s.bossTries--;
                    out.writeByte(0);
                }
            }
            case 2 -> {
                if (s.role.holdings.takeGems(s.bossTries == 0 ? 20 : 0)) {
                    s.bossTries = 1;
                    out.writeByte(0);
                } else {
                    out.writeByte(1);
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    // ---- dungeons ----

    /**
     * 49 (DungeonScreen): sub 0 the dungeons, [0, short n] and per dungeon its kind, flags, id,
     * name, level, region, entry tile, a short, difficulty, no trophies and the time to its
     * collapse; sub 1 (id, box) a reward box's items, [1, 0, n, items] or [1, 1] no such dungeon.
     */
    private void dungeons(GameServer.Session session, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(49);
        out.writeByte(sub);
        if (sub == 1) {
            Object[] d = dungeon(in.readInt());
            int box = in.readByte();
            if (d == null) {
                out.writeByte(1);
            } else {
                String[] items = {"金币袋", "副本宝箱", "传说碎片"};
                out.writeByte(0);
                out.writeInt(1);
                out.writeInt(400 + box);
                out.writeUTF(items[Math.max(0, Math.min(2, box - 1))]);
                out.writeUTF("");
                out.writeByte(2); // type
                out.writeByte(box); // rank
                out.writeInt(1);
                out.writeByte(0);
                out.writeInt(0);
                out.writeByte(0);
                out.writeByte(0);
                out.writeShort(0);
                out.writeByte(0);
                out.writeByte(0);
                out.writeUTF("通关" + d[2] + "可得");
                out.writeByte(0);
            }
            session.link.send(out);
            return;
        }
        out.writeShort(DUNGEONS.length);
        for (Object[] d : DUNGEONS) {
            out.writeByte((Integer) d[1]);
            out.writeByte(0);
            out.writeInt((Integer) d[0]);
            out.writeUTF((String) d[2]);
            out.writeByte((Integer) d[3]);
            out.writeByte(1); // region: map 1
            out.writeShort((Integer) d[4]);
            out.writeShort((Integer) d[5]);
            out.writeShort(0);
            out.writeByte((Integer) d[6]);
            out.writeByte(0);
            out.writeLong(3600000L * ((Integer) d[1] == 0 ? 24 : 2));
        }
        session.link.send(out);
    }

    private static Object[] dungeon(int id) {
        for (Object[] d : DUNGEONS) {
            if ((Integer) d[0] == id) {
                return d;
            }
        }
        return null;
    }

    /**
     * 65 (DungeonScreen.MoveButton): sub 0 asks the cost, [0, int 0 free or 1 a time crystal];
     * sub 1 moves there: [1, 0] and the role stands at the dungeon's entry tile of its map, which
     * is sent anew (27); [1, 1] no such dungeon, [1, 2] no time crystal.
     */
    private void dungeonMove(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Object[] d = dungeon(in.readInt());
        Wire.Out out = new Wire.Out(65);
        out.writeByte(sub);
        if (sub == 0) {
            out.writeInt(d != null && (Integer) d[1] != 0 ? 1 : 0);
            session.link.send(out);
            return;
        }
        int result = d == null ? 1 : (Integer) d[1] != 0 && !take(s.role.holdings, "时空水晶", 1) ? 2 : 0;
        out.writeByte(result);
        session.link.send(out);
        if (result == 0) {
            session.role.x = (Integer) d[4];
            session.role.y = (Integer) d[5];
            System.out.println("game: " + session.role.name + " moves to " + d[2] + " at (" + d[4] + "," + d[5] + ")");
            session.mapEntry(70);
        }
    }

    // ---- expedition and formation ----

    /** A mercenary of the role's holdings by id. */
    private static Holdings.Mercenary mercenary(Holdings h, long id) {
        for (Holdings.Mercenary m : h.mercenaries) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** An expedition unit as ExpeditionScreen and DeployScene read it: id, flags, kind, name, its look's parts, level, weight. */
    private static void writeUnit(Wire.Out out, Holdings.Mercenary m) throws IOException {
        out.writeLong(m.id);
        out.writeInt(0);
        out.writeByte(m.profession);
        out.writeUTF(m.name);
        CharacterOps.look(out, CharacterOps.mercenaryLook(m));
        out.writeByte(m.level);
        out.writeInt(0);
    }

    /**
     * A special skill as SkillData is read: id, name, cooldown, tier, type (0 the role's, 1 one to
     * unlock) and a lock flag, which locks its slot: none here.
     */
    private static void writeSkill(Wire.Out out, Object[] skill, boolean unlocked) throws IOException {
        out.writeLong((Long) skill[0]);
        out.writeUTF((String) skill[1]);
        out.writeLong(30000);
        out.writeShort(1);
        out.writeByte(unlocked ? 0 : 1);
        out.writeBoolean(false);
    }

    private static Object[] skill(long id) {
        for (Object[] skill : SKILLS) {
            if ((Long) skill[0] == id) {
                return skill;
            }
        }
        return null;
    }

    /**
     * 219 (app.battle.deploy): sub 0 the teams; sub 1 the units, unlocked skills and areas to
     * send a team with; sub 2 sends a team: [2, 0] gone, 7 no such team, 0x0A already away, 9
     * no unit, 6 no such area, 5 a unit not the role's, 3 too little gold; sub 13 the special
     * skills and their slots, sub 12 unlocks a skill for a holy stone, [12, 0, skill] or [12, 13]
     * none left, sub 14 and 15 price and open the locked slot, sub 16 forgets a skill; sub 5 the
     * specialties, sub 6 unlocks one: [6, 0], 8 too few materials, 2 too few gems.
     */
    private void expedition(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Holdings h = s.role.holdings;
        Wire.Out out = new Wire.Out(219);
        out.writeByte(sub);
        switch (sub) {
            case 0 -> {
                out.writeByte(0);
                out.writeByte(s.teams.length);
                for (Team team : s.teams) {
                    out.writeByte(team.id);
                    out.writeBoolean(team.away);
                    out.writeByte(team.units.length);
                    for (int unit : team.units) {
                        Holdings.Mercenary m = unit > 0 ? mercenary(h, unit) : null;
                        out.writeBoolean(unit < 0);
                        out.writeBoolean(m != null);
                        if (m != null) {
                            writeUnit(out, m);
                        }
                    }
                    out.writeByte(team.cards.length);
                    for (long card : team.cards) {
                        Object[] skill = card > 0 ? skill(card) : null;
                        out.writeBoolean(card < 0);
                        out.writeBoolean(skill != null);
                        if (skill != null) {
                            out.writeLong((Long) skill[0]);
                            out.writeUTF((String) skill[1]);
                            out.writeLong(30000);
                            out.writeShort(1);
                            out.writeByte(0);
                        }
                    }
                }
            }
            case 1 -> {
                out.writeByte(0);
                out.writeInt(h.mercenaries.size());
                for (Holdings.Mercenary m : h.mercenaries) {
                    writeUnit(out, m);
                    out.writeBoolean(away(s, m.id));
                }
                out.writeShort(s.skills.size());
                for (long id : s.skills) {
                    writeSkill(out, skill(id), true);
                }
                out.writeByte(AREAS.length);
                for (Object[] area : AREAS) {
                    out.writeUTF((String) area[0]);
                    out.writeByte((Integer) area[1]);
                    out.writeInt((Integer) area[2]);
                    out.writeInt((Integer) area[3]);
                }
            }
            case 2 -> {
                int teamId = in.readByte();
                long[] units = new long[in.readByte()];
                for (int i = 0; i < units.length; i++) {
                    units[i] = in.readLong();
                }
                long[] cards = new long[in.readByte()];
                for (int i = 0; i < cards.length; i++) {
                    cards[i] = in.readLong();
                }
                int areaId = in.readByte();
                Team team = teamId >= 1 && teamId <= s.teams.length ? s.teams[teamId - 1] : null;
                Object[] area = null;
                for (Object[] a : AREAS) {
                    if ((Integer) a[1] == areaId) {
                        area = a;
                    }
                }
                boolean known = true;
                for (long id : units) {
                    known &= mercenary(h, id) != null;
                }
                int result = team == null ? 7 : team.away ? 0x0A : units.length == 0 ? 9 : area == null ? 6 : !known ? 5
                        : !h.takeGold((Integer) area[3]) ? 3 : 0;
                if (result == 0) {
                    team.away = true;
                    int slot = 0;
                    for (int i = 0; i < team.units.length; i++) {
                        if (team.units[i] >= 0) {
                            team.units[i] = slot < units.length ? (int) units[slot++] : 0;
                        }
                    }
                    slot = 0;
                    for (int i = 0; i < team.cards.length; i++) {
                        if (team.cards[i] >= 0) {
                            team.cards[i] = slot < cards.length ? cards[slot++] : 0;
                        }
                    }
                }
                out.writeByte(result);
            }
            case 13 -> {
                // the slots, those open, then the skills bound to them in order
                out.writeByte(0);
                out.writeInt(SKILLS.length + 1);
                out.writeInt(SKILLS.length + s.skillSlots);
                out.writeShort(SKILLS.length);
                for (Object[] skill : SKILLS) {
                    writeSkill(out, skill, s.skills.contains((Long) skill[0]));
                }
            }
            case 12 -> {
                Object[] skill = skill(in.readLong());
                if (skill == null) {
                    out.writeByte(12);
                } else if (!s.skills.contains((Long) skill[0]) && !take(h, "圣光之石", 1)) {
                    out.writeByte(13);
                } else {
                    s.skills.add((Long) skill[0]);
                    out.writeByte(0);
                    writeSkill(out, skill, true);
                }
            }
            case 14 -> {
                // a locked slot's price: 0, gold, gems; 16 when it is open
                out.writeByte(in.readInt() < SKILLS.length + s.skillSlots ? 16 : 0);
                out.writeInt(1000);
                out.writeInt(0);
            }
            case 15 -> {
                // unlocks it for 1000 gold: 0, or 3 too little gold
                in.readInt();
                if (s.skillSlots > 0) {
                    out.writeByte(16);
                } else if (!h.takeGold(1000)) {
                    out.writeByte(3);
                } else {
                    s.skillSlots++;
                    out.writeByte(0);
                }
            }
            case 16 -> {
                // forgets a skill the role has: 0, or 1
                out.writeByte(s.skills.remove(in.readLong()) ? 0 : 1);
            }
            case 5 -> {
                out.writeByte(1);
                out.writeShort(1); // specialty id
                out.writeShort(10); // average level
                out.writeInt(50); // gems to unlock
                String[] materials = {"铁矿", "红宝石", "小红药"};
                out.writeByte(materials.length);
                for (String material : materials) {
                    writeSpecialtyItem(out, material);
                }
                out.writeShort(1);
                writeSpecialtyItem(out, "妖精之粉");
                out.writeBoolean(s.specialties.contains(1));
            }
            case 6 -> {
                int id = in.readByte();
                int mode = in.readByte();
                if (id != 1) {
                    out.writeByte(1);
                } else if (mode == 0 && !(take(h, "铁矿", 1) && take(h, "红宝石", 1) && take(h, "小红药", 1))) {
                    out.writeByte(8);
                } else if (mode != 0 && !h.takeGems(50)) {
                    out.writeByte(2);
                } else {
                    s.specialties.add(1);
                    out.writeByte(0);
                }
            }
            default -> {
                return;
            }
        }
        session.link.send(out);
    }

    private static boolean away(Standing s, int mercenary) {
        for (Team team : s.teams) {
            for (int unit : team.units) {
                if (team.away && unit == mercenary) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A specialty's material or product: name, icon, grade, text width and lines, text. */
    private static void writeSpecialtyItem(Wire.Out out, String name) throws IOException {
        out.writeUTF(name);
        out.writeInt(252);
        out.writeByte(1);
        out.writeShort(200);
        out.writeShort(1);
        out.writeUTF(name);
    }

    /**
     * 184 (BattleQueueView): sub 1 the role and its mercenaries to seat, [1, n] and per member id,
     * name, a text, its portrait type and team type; sub 2 seats them, (n, [id, seat]): [2, 0]
     * seated, 2 a bad seat, 3 a seat twice, 1 too many. Other subs (a local save resent) are kept
     * as the seats.
     */
    private void formation(GameServer.Session session, Standing s, DataInputStream in) throws IOException {
        int sub = in.readByte();
        if (sub == 1) {
            Wire.Out out = new Wire.Out(184);
            out.writeByte(1);
            out.writeByte(1 + s.role.holdings.mercenaries.size());
            out.writeInt(session.role.id);
            out.writeUTF(session.role.name);
            out.writeUTF("");
            out.writeInt(session.role.profession);
            out.writeByte(0);
            for (Holdings.Mercenary m : s.role.holdings.mercenaries) {
                out.writeInt(m.id);
                out.writeUTF(m.name);
                out.writeUTF("");
                out.writeInt(m.profession);
                out.writeByte(1);
            }
            session.link.send(out);
            return;
        }
        if (sub != 2) {
            return;
        }
        int n = in.readByte();
        Map<Integer, Integer> seats = new LinkedHashMap<>();
        int result = n > 1 + s.role.holdings.mercenaries.size() ? 1 : 0;
        for (int i = 0; i < n && result == 0; i++) {
            int id = in.readInt();
            int seat = in.readByte();
            if (seat < 1 || seat > 10) {
                result = 2;
            } else if (seats.containsKey(seat)) {
                result = 3;
            } else {
                seats.put(seat, id);
            }
        }
        if (result == 0) {
            s.seats.clear();
            s.seats.putAll(seats);
        }
        Wire.Out out = new Wire.Out(184);
        out.writeByte(2);
        out.writeByte(result);
        session.link.send(out);
    }
}
