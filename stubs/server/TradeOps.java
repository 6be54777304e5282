/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * TradeOps: the replies for shops, payment, trade and social, from plain state held in
 * memory for the run. Each reply has the layout its client handler reads; the handler is named
 * beside it. What a request changes is kept where the client shows it again: friends, blocked
 * names, mail boxes, teams, guilds, bank and orders.
 *
 * Besides the players of this server's sessions, the world knows the players that the field group
 * stands on the maps (FieldOps): 旅人 (map 1), the other side of trade, whisper, mail, friends and
 * team, who takes up every offer at once; 角斗士 (map 1) and 狂战士 (map 2); and 阿紫 and 黑风, who
 * are never online. Each role starts with two friends, one blocked name and two mails; the world
 * starts with two guilds.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TradeOps implements Ops {
    /** A player the world knows without a session: id, name, level, profession, map and tile, look. */
    private record Other(int id, String name, int level, int profession, int map, int x, int y, int[] look) {
    }

    // body, cloth, hair, face, wings, headwear (AnimatedSprite slots), as FieldOps gives them
    private static final List<Other> OTHERS = List.of(
            new Other(300001, "旅人", 8, 2, 1, 13, 9, new int[] {1, 21, 23, 0, 0, 0}),
            new Other(300002, "角斗士", 12, 1, 1, 17, 9, new int[] {1, 23, 9, 0, 0, 0}),
            new Other(300003, "狂战士", 10, 3, 2, 10, 10, new int[] {1, 9, 11, 0, 0, 0}),
            new Other(300004, "阿紫", 20, 5, 0, 0, 0, new int[] {1, 13, 15, 0, 0, 0}),
            new Other(300005, "黑风", 15, 4, 0, 0, 0, new int[] {1, 11, 13, 0, 0, 0}));
    /** The one who answers every offer: trade, team, friendship, guild invitation. */
    private static final String TRAVELLER = "旅人";

    // chat channels (ChatReceiver)
    private static final int NORMAL = 1;
    private static final int WHISPER = 2;
    private static final int TEAM = 4;
    private static final int GUILD = 8;
    private static final int ZONE = 16;
    private static final int WORLD = 32;
    private static final int SYSTEM = 64;
    /** Gold a line on the world channel costs (ChatPanel3.SendButton asks for it first, 250). */
    private static final int WORLD_PRICE = 20;

    /** One mail: its number, sender, subject, text, time and the attachments still on it. */
    private static final class Mail {
        final int number;
        final String from;
        final String subject;
        final String text;
        final long time;
        final List<Holdings.Item> items = new ArrayList<>();

        Mail(int number, String from, String subject, String text) {
            this.number = number;
            this.from = from;
            this.subject = subject;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    /** What one player name holds in this group: friends, blocked names and mail box. */
    private static final class Social {
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final List<Mail> mails = new ArrayList<>();
    }

    /** A team: the leader's id first, then the members' ids. */
    private static final class Team {
        final List<Integer> members = new ArrayList<>();

        int leader() {
            return members.get(0);
        }
    }

    private final GameServer server;
    private final Map<String, Social> socials = new HashMap<>();
    private final List<Team> teams = new ArrayList<>();
    private int lastMail;

    TradeOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        switch (op) {
            case 155 -> chat(session, in);
            case 250 -> {
                in.mark(1);
                int sub = in.readByte();
                if (sub == 1) {
                    worldPrice(session);
                } else if (sub == 2) {
                    warPrice(session, in.readInt());
                } else {
                    in.reset();
                    return false;
                }
            }
            case 162 -> friendList(session);
            case 160 -> friendRequest(session, in);
            case 161 -> social(role.name).friends.remove(in.readUTF());
            case 241 -> friendAdded(session, in.readUTF());
            case 218 -> blockList(session, in);
            case 224 -> nearby(session);
            case 249 -> friendInfo(session, in.readUTF());
            case 247 -> transfer(session, in.readByte(), in.readUTF());
            case 80 -> teamUp(session, in.readInt());
            case 81 -> leaveTeam(session, in.readByte(), in.readInt());
            case 119 -> teamPositions(session);
            case 97 -> mailList(session);
            case 136 -> readMail(session, in.readInt());
            case 215 -> deleteMail(session, in);
            case 134 -> {
                return sendMail(session, in);
            }
            case 138 -> takeAttachment(session, in.readInt(), in.readInt());
            case 180 -> guildInfo(session);
            case 179 -> membership(session, in);
            case 178 -> createGuild(session, in);
            case 181 -> {
                return guildAffairs(session, in);
            }
            case 200 -> {
                in.readByte();
                offers(session);
            }
            case 83 -> {
                in.readByte();
                packs(session);
            }
            case 248 -> {
                return order(session, in);
            }
            case 233 -> {
                in.mark(1);
                if (in.readByte() != 0) {
                    in.reset();
                    return false;
                }
                rechargedSum(session);
            }
            case 204 -> {
                // 204 [1, 22]: the VIP function list was opened (game.shop.ShopScreen); no
                // handler reads a reply
                in.mark(3);
                if (in.readByte() != 1 || in.readShort() != 22) {
                    in.reset();
                    return false;
                }
            }
            case 75 -> {
                return details(session, in);
            }
            case 63, 172 -> {
                // the NPC shop (63) or the bank and depot (172) was opened or left; no handler
                // reads a reply
            }
            case 60 -> shopList(session, in.readInt());
            case 61 -> {
                in.readInt();
                shopBuy(session, in.readInt(), in.readByte());
            }
            case 62 -> {
                in.readInt();
                shopSell(session, in.readInt(), in.readByte());
            }
            case 226 -> mallList(session);
            case 227 -> mallBuy(session, in.readInt(), in.readByte());
            case 144 -> mallRefresh(session, in.readByte());
            case 192 -> mystery(session, in);
            case 193 -> honourShop(session, in);
            case 15 -> fashionShop(session, in);
            case 236 -> exchangeShop(session, in);
            case 196 -> auctionPage(session, in);
            case 195 -> consign(session, in);
            case 197 -> withdrawLot(session, in.readLong());
            case 198 -> buyLot(session, in.readLong());
            case 33 -> redeem(session, in);
            case 168 -> bankList(session);
            case 169 -> {
                in.readInt();
                bankDeposit(session, in.readInt());
            }
            case 170 -> {
                in.readInt();
                bankWithdraw(session, in.readInt());
            }
            case 242 -> bankSort(session);
            case 67 -> barracks(session, in);
            case 232 -> guards(session, in);
            case 101 -> trade(session, in.readInt());
            case 100 -> tradeItem(session, in.readInt());
            case 105 -> tradeTakeBack(session, in.readInt());
            case 106 -> tradeGold(session, in.readInt());
            case 104 -> tradeLock(session);
            case 102 -> tradeComplete(session);
            case 103 -> tradeCancel(session);
            default -> {
                return false;
            }
        }
        return true;
    }

    // ---- who is who ---------------------------------------------------------------------------

    private static Other other(String name) {
        for (Other o : OTHERS) {
            if (o.name.equals(name)) {
                return o;
            }
        }
        return null;
    }

    private static Other other(int id) {
        for (Other o : OTHERS) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /** Whether the name is a player of this world: a role of any account, or one of the others. */
    private boolean known(String name) {
        return other(name) != null || server.roleNamed(name) != null;
    }

    /** The session playing the role of that name, or null when it is not online. */
    private GameServer.Session online(String name) {
        for (GameServer.Session s : server.sessions()) {
            if (s.role != null && s.role.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    private GameServer.Session online(int id) {
        for (GameServer.Session s : server.sessions()) {
            if (s.role != null && s.role.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Online: a session's role, or one of the others who stands on a map. */
    private boolean isOnline(String name) {
        Other o = other(name);
        return o != null ? o.map != 0 : online(name) != null;
    }

    private String nameOf(int id) {
        Other o = other(id);
        if (o != null) {
            return o.name;
        }
        GameServer.Session s = online(id);
        return s == null ? null : s.role.name;
    }

    /** A name's social state; a role's starts with two friends, one blocked name and two mails. */
    private Social social(String name) {
        Social s = socials.get(name);
        if (s == null) {
            s = new Social();
            socials.put(name, s);
            if (other(name) == null) {
                s.friends.add("角斗士");
                s.friends.add("阿紫");
                s.blocked.add("黑风");
                Mail welcome = new Mail(++lastMail, TRAVELLER, "初次见面", "听说你刚来妖精平原，这两瓶药送你，路上小心。");
                welcome.items.add(Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 2, "恢复50点生命。"));
                s.mails.add(welcome);
                s.mails.add(new Mail(++lastMail, "系统", "欢迎", "欢迎来到妖精平原！"));
            }
        }
        return s;
    }

    private static void send(GameServer.Session session, Wire.Out out) throws IOException {
        session.link.send(out);
    }

    private static void reply(GameServer.Session session, int op, int... bytes) throws IOException {
        Wire.Out out = new Wire.Out(op);
        for (int b : bytes) {
            out.writeByte(b);
        }
        session.link.send(out);
    }

    // ---- chat ---------------------------------------------------------------------------------

    /**
     * 155 in: channel, text, n x {name, int, byte}, and on channel 2 the whisper target. 155 out:
     * channel, sender name, sender id, text, the same parts (ChatReceiver). A line goes to those
     * its channel reaches: the map (normal, zone), the team, the guild, everyone (world, for its
     * price in gold), or the whisper's target; the sender gets it back too. Where it reaches no
     * one, the sender gets a system line that says why.
     */
    private void chat(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int channel = in.readByte();
        String text = in.readUTF();
        int count = in.readByte();
        String[] names = new String[Math.max(count, 0)];
        int[] values = new int[names.length];
        int[] flags = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
            values[i] = in.readInt();
            flags[i] = in.readByte();
        }
        String target = channel == WHISPER ? in.readUTF() : null;
        Wire.Out out = new Wire.Out(155);
        out.writeByte(channel);
        out.writeUTF(role.name);
        out.writeInt(role.id);
        out.writeUTF(text);
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(values[i]);
            out.writeByte(flags[i]);
        }
        List<GameServer.Session> to = new ArrayList<>();
        switch (channel) {
            case WHISPER -> {
                if (!isOnline(target)) {
                    system(session, known(target) ? "『" + target + "』不在线" : "查无此人：" + target);
                    return;
                }
                GameServer.Session s = online(target);
                if (s != null && s != session) {
                    to.add(s);
                }
                to.add(session);
            }
            case TEAM -> {
                Team team = teamOf(role.id);
                if (team == null) {
                    system(session, "你还没有队伍");
                    return;
                }
                for (int id : team.members) {
                    GameServer.Session s = online(id);
                    if (s != null) {
                        to.add(s);
                    }
                }
            }
            case GUILD -> {
                Guild guild = guildOf(role.name);
                if (guild == null) {
                    system(session, "你还没有公会");
                    return;
                }
                for (Member m : guild.members) {
                    GameServer.Session s = online(m.name);
                    if (s != null) {
                        to.add(s);
                    }
                }
            }
            case WORLD -> {
                if (!role.holdings.takeGold(WORLD_PRICE)) {
                    system(session, "金币不足，不能使用世界聊天");
                    return;
                }
                to.addAll(server.sessions());
            }
            default -> {
                for (GameServer.Session s : server.sessions()) {
                    if (s.role != null && s.role.mapId == role.mapId) {
                        to.add(s);
                    }
                }
            }
        }
        for (GameServer.Session s : to) {
            if (s.role != null && (s == session || !social(s.role.name).blocked.contains(role.name))) {
                send(s, out);
            }
        }
    }

    /** 155 on the system channel (64): a line from no one. */
    private static void system(GameServer.Session session, String text) throws IOException {
        Wire.Out out = new Wire.Out(155);
        out.writeByte(SYSTEM);
        out.writeUTF("");
        out.writeInt(0);
        out.writeUTF(text);
        out.writeByte(0);
        session.link.send(out);
    }

    /** 250 [2, station] (StatePacket, WarDeclarePanel.WarDeclareTimer): type 2, 0, the war's price in gold, 0, the gold held, 0. */
    private void warPrice(GameServer.Session session, int station) throws IOException {
        Wire.Out out = new Wire.Out(250);
        out.writeByte(2);
        out.writeByte(0);
        out.writeInt(WAR_PRICE);
        out.writeInt(0);
        out.writeInt(session.role.holdings.gold);
        out.writeInt(0);
        send(session, out);
    }

    /** 250 sub 1 (StatePacket, ChatPanel3.SendAction): type 1, the world line's price, 0, the gold held, 0. */
    private void worldPrice(GameServer.Session session) throws IOException {
        Wire.Out out = new Wire.Out(250);
        out.writeByte(1);
        out.writeInt(WORLD_PRICE);
        out.writeInt(0);
        out.writeInt(session.role.holdings.gold);
        out.writeInt(0);
        send(session, out);
    }

    // ---- friends ------------------------------------------------------------------------------

    /**
     * A friend entry as FriendScreen reads it: name, profession, level, guild name, remark, the
     * look's part count and parts.
     */
    private void writeEntry(Wire.Out out, String name) throws IOException {
        Other o = other(name);
        GameServer.Role r = o == null ? server.roleNamed(name) : null;
        out.writeUTF(name);
        out.writeByte(o != null ? o.profession : r != null ? r.profession : 1);
        out.writeByte(o != null ? o.level : r != null ? r.level : 1);
        Guild guild = guildOf(name);
        out.writeUTF(guild == null ? "无公会" : guild.name);
        out.writeUTF("");
        int[] look = o != null ? o.look : r != null ? new int[] {1, r.cloth, r.hair, 0, 0, 0} : new int[0];
        out.writeByte(look.length);
        for (int part : look) {
            out.writeInt(part);
        }
    }

    /** 162 (FriendScreen.FriendListLoader): the friends online with their entries, then the others' names. */
    private void friendList(GameServer.Session session) throws IOException {
        List<String> on = new ArrayList<>();
        List<String> off = new ArrayList<>();
        for (String f : social(session.role.name).friends) {
            (isOnline(f) ? on : off).add(f);
        }
        Wire.Out out = new Wire.Out(162);
        out.writeByte(on.size());
        for (String f : on) {
            writeEntry(out, f);
        }
        out.writeByte(off.size());
        for (String f : off) {
            out.writeUTF(f);
        }
        send(session, out);
    }

    /**
     * 160 [1, name]: a friend request; the answer is 160 [1, result] (PacketHandlers.
     * FriendRequestHandler: 0 sent, 1 not online, 4 already a friend). The others accept at once,
     * a session's role is asked (160 [2, id, profession, name, level]). 160 [3, answer, name]: the
     * asked one's answer; on 0 both become friends and the asker is told (160 [3, 0, name]).
     */
    private void friendRequest(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int sub = in.readByte();
        if (sub == 1) {
            String name = in.readUTF();
            int result = !isOnline(name) ? 1 : social(role.name).friends.contains(name) ? 4 : 0;
            reply(session, 160, 1, result);
            if (result != 0) {
                return;
            }
            GameServer.Session asked = online(name);
            if (asked == null) {
                befriend(role.name, name);
                Wire.Out out = new Wire.Out(160);
                out.writeByte(3);
                out.writeByte(0);
                out.writeUTF(name);
                send(session, out);
            } else {
                Wire.Out out = new Wire.Out(160);
                out.writeByte(2);
                out.writeInt(role.id);
                out.writeInt(role.profession);
                out.writeUTF(role.name);
                out.writeByte(role.level);
                send(asked, out);
            }
        } else if (sub == 3) {
            int answer = in.readByte();
            String asker = in.readUTF();
            if (answer == 0) {
                befriend(role.name, asker);
            }
            GameServer.Session s = online(asker);
            if (s != null) {
                Wire.Out out = new Wire.Out(160);
                out.writeByte(3);
                out.writeByte(answer);
                if (answer == 0) {
                    out.writeUTF(role.name);
                }
                send(s, out);
            }
        }
    }

    private void befriend(String a, String b) {
        social(a).friends.add(b);
        social(b).friends.add(a);
    }

    /** 241 [name] (FriendScreen.FriendAddResponse): 0 and the new friend's entry, 1 when not a friend after all. */
    private void friendAdded(GameServer.Session session, String name) throws IOException {
        if (!social(session.role.name).friends.contains(name)) {
            reply(session, 241, 1);
            return;
        }
        Wire.Out out = new Wire.Out(241);
        out.writeByte(0);
        writeEntry(out, name);
        send(session, out);
    }

    /**
     * 218 (BattleScene.ContactListHandler, FriendScreen): sub 0 lists the blocked names (0, count,
     * names); sub 1 blocks a name (1, result: 0 done, 2 already, 3 no such player); sub 2 unblocks
     * one, with no reply.
     */
    private void blockList(GameServer.Session session, DataInputStream in) throws IOException {
        Set<String> blocked = social(session.role.name).blocked;
        int sub = in.readByte();
        if (sub == 0) {
            Wire.Out out = new Wire.Out(218);
            out.writeByte(0);
            out.writeByte(blocked.size());
            for (String name : blocked) {
                out.writeUTF(name);
            }
            send(session, out);
        } else if (sub == 1) {
            String name = in.readUTF();
            int result = !known(name) ? 3 : blocked.contains(name) ? 2 : 0;
            if (result == 0) {
                blocked.add(name);
            }
            reply(session, 218, 1, result);
        } else if (sub == 2) {
            blocked.remove(in.readUTF());
        }
    }

    /** 224 [1] (FriendScreen's nearby list): 1, int count and the entries of the players on the role's map. */
    private void nearby(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        List<String> names = new ArrayList<>();
        for (Other o : OTHERS) {
            if (o.map == role.mapId) {
                names.add(o.name);
            }
        }
        for (GameServer.Session s : server.sessions()) {
            if (s != session && s.role != null && s.role.mapId == role.mapId) {
                names.add(s.role.name);
            }
        }
        Wire.Out out = new Wire.Out(224);
        out.writeByte(1);
        out.writeInt(names.size());
        for (String name : names) {
            writeEntry(out, name);
        }
        send(session, out);
    }

    /** 249 [name] (FriendChatWindow.FriendInfoHandler): 0, the entry and whether online; 1 no such player, 2 not a friend. */
    private void friendInfo(GameServer.Session session, String name) throws IOException {
        if (!known(name)) {
            reply(session, 249, 1);
        } else if (!social(session.role.name).friends.contains(name)) {
            reply(session, 249, 2);
        } else {
            Wire.Out out = new Wire.Out(249);
            out.writeByte(0);
            writeEntry(out, name);
            out.writeBoolean(isOnline(name));
            send(session, out);
        }
    }

    /**
     * 247 [mode, name]: go to a friend (mode 0 or 2) or a guild member (mode 1), for a time crystal
     * from the bag (FriendScreen.TransferResponse, GuildMemberMenu.ConveyResponseHandler): 1 not a
     * friend, 2 not online, 3 no crystal, 5 the friend stands where one can't go. On 0 the role
     * stands beside the other, told by a position sync (23).
     */
    private void transfer(GameServer.Session session, int mode, String name) throws IOException {
        GameServer.Role role = session.role;
        Guild guild = guildOf(role.name);
        boolean related = mode == 1 ? guild != null && guild.member(name) != null : social(role.name).friends.contains(name);
        Other o = other(name);
        GameServer.Session s = online(name);
        Holdings.Item crystal = role.holdings.findNamed(CRYSTAL);
        int result = !related ? 1 : !isOnline(name) ? 2 : crystal == null ? 3
                : (o != null ? o.map : s.role.mapId) != role.mapId ? 5 : 0;
        reply(session, 247, result);
        if (result == 0) {
            role.holdings.take(crystal, 1);
            role.x = Math.min(role.mapWidth - 1, (o != null ? o.x : s.role.x) + 1);
            role.y = o != null ? o.y : s.role.y;
            server.syncPosition(session);
        }
    }

    // ---- team ---------------------------------------------------------------------------------

    private Team teamOf(int id) {
        for (Team t : teams) {
            if (t.members.contains(id)) {
                return t;
            }
        }
        return null;
    }

    /** The map id and tile of a player by id: a session's role or one of the others; null when neither. */
    private int[] whereIs(int id) {
        Other o = other(id);
        if (o != null) {
            return new int[] {o.map, o.x, o.y};
        }
        GameServer.Session s = online(id);
        return s == null ? null : new int[] {s.role.mapId, s.role.x, s.role.y};
    }

    /** Sends a team message to every session on the maps of the team's members. */
    private void toTeamMaps(Team team, Wire.Out out) throws IOException {
        Set<Integer> maps = new LinkedHashSet<>();
        for (int id : team.members) {
            int[] at = whereIs(id);
            if (at != null) {
                maps.add(at[0]);
            }
        }
        for (GameServer.Session s : server.sessions()) {
            if (s.role != null && maps.contains(s.role.mapId)) {
                send(s, out);
            }
        }
    }

    private static Wire.Out joined(int leader, int member) throws IOException {
        Wire.Out out = new Wire.Out(80);
        out.writeInt(leader);
        out.writeInt(member);
        return out;
    }

    /**
     * 80 [target id] (ActionPanel.TeamAction): the role and the target team up; the others agree
     * at once. Into the target's team when it has one, else a new one that the role leads. Out:
     * 80 [leader, member] for each member, to the sessions that see the team
     * (SceneController.TeamJoinHandler); or 80 [0, result]: 1 no such player, 2 not in front of
     * the role, 3 already in a team, 4 the team is full.
     */
    private void teamUp(GameServer.Session session, int target) throws IOException {
        GameServer.Role role = session.role;
        int[] at = whereIs(target);
        Team theirs = teamOf(target);
        int result = at == null || target == role.id ? 1
                : at[0] != role.mapId || Math.abs(at[1] - role.x) + Math.abs(at[2] - role.y) > 3 ? 2
                : teamOf(role.id) != null ? 3
                : theirs != null && theirs.members.size() >= 5 ? 4 : 0;
        if (result != 0) {
            Wire.Out out = new Wire.Out(80);
            out.writeInt(0);
            out.writeByte(result);
            send(session, out);
            return;
        }
        if (theirs == null) {
            theirs = new Team();
            theirs.members.add(role.id);
            theirs.members.add(target);
            teams.add(theirs);
            toTeamMaps(theirs, joined(role.id, target));
        } else {
            for (int id : theirs.members.subList(1, theirs.members.size())) {
                send(session, joined(theirs.leader(), id));
            }
            theirs.members.add(role.id);
            toTeamMaps(theirs, joined(theirs.leader(), role.id));
        }
    }

    /**
     * 81 [0, own id] leaves the team, 81 [1, member id] puts a member out (the leader only). Out:
     * 81 [0, leader, member, 1 when put out] to the sessions that see the team; the leader's
     * leaving ends the team (leader and member the same id), and so does a team of one
     * (SceneController.TeamLeaveHandler); 81 [1] no team, 81 [2] not the leader.
     */
    private void leaveTeam(GameServer.Session session, int sub, int id) throws IOException {
        GameServer.Role role = session.role;
        Team team = teamOf(role.id);
        int member = sub == 0 ? role.id : id;
        if (team == null || !team.members.contains(member)) {
            reply(session, 81, 1);
            return;
        }
        if (sub != 0 && team.leader() != role.id) {
            reply(session, 81, 2);
            return;
        }
        int leader = team.leader();
        Wire.Out out = new Wire.Out(81);
        out.writeByte(0);
        out.writeInt(leader);
        out.writeInt(member);
        out.writeByte(sub == 0 ? 0 : 1);
        toTeamMaps(team, out);
        team.members.remove((Integer) member);
        if (member == leader || team.members.size() < 2) {
            teams.remove(team);
        }
    }

    /** 119 (BattleScene.TeamPositionHandler): the count, then each other member's id, state 0 and tile row and column. */
    private void teamPositions(GameServer.Session session) throws IOException {
        Team team = teamOf(session.role.id);
        List<int[]> rows = new ArrayList<>();
        if (team != null) {
            for (int id : team.members) {
                int[] at = whereIs(id);
                if (id != session.role.id && at != null) {
                    rows.add(new int[] {id, at[2], at[1]});
                }
            }
        }
        Wire.Out out = new Wire.Out(119);
        out.writeByte(rows.size());
        for (int[] row : rows) {
            out.writeInt(row[0]);
            out.writeByte(0);
            out.writeShort(row[1]);
            out.writeShort(row[2]);
        }
        send(session, out);
    }

    // ---- mail ---------------------------------------------------------------------------------

    /** 97 (MallPanel.LoadHandler): the count, then each mail's number, sender, subject and time, oldest first (the list puts each on top). */
    private void mailList(GameServer.Session session) throws IOException {
        List<Mail> box = social(session.role.name).mails;
        Wire.Out out = new Wire.Out(97);
        out.writeByte(box.size());
        for (Mail m : box) {
            out.writeInt(m.number);
            out.writeUTF(m.from);
            out.writeUTF(m.subject);
            out.writeLong(m.time);
        }
        send(session, out);
    }

    private Mail mail(GameServer.Role role, int number) {
        for (Mail m : social(role.name).mails) {
            if (m.number == number) {
                return m;
            }
        }
        return null;
    }

    /**
     * 136 [number] (MailDetailPage.MailHandler): 0, sender, subject, text, time, the attachment
     * count and each attachment: id, name, kind, quality, subtype, a byte, a byte, price, icon,
     * count, text, and for equipment (kind 7) refine, sockets, its 14 values and place; 1 no such mail.
     */
    private void readMail(GameServer.Session session, int number) throws IOException {
        Mail m = mail(session.role, number);
        if (m == null) {
            reply(session, 136, 1);
            return;
        }
        Wire.Out out = new Wire.Out(136);
        out.writeByte(0);
        out.writeUTF(m.from);
        out.writeUTF(m.subject);
        out.writeUTF(m.text);
        out.writeLong(m.time);
        out.writeByte(m.items.size());
        for (Holdings.Item item : m.items) {
            out.writeInt(item.id);
            out.writeUTF(item.name);
            out.writeByte(item.kind);
            out.writeByte(item.quality);
            out.writeInt(item.subtype);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(item.price);
            out.writeByte(item.icon);
            out.writeByte(item.count);
            out.writeUTF(item.text);
            if (item.isEquipment()) {
                writeEquipment(out, item);
            }
        }
        send(session, out);
    }

    /** An equipment block as the item lists other than the bag read it: refine, sockets, the 14 values, place. */
    private static void writeEquipment(Wire.Out out, Holdings.Item item) throws IOException {
        out.writeByte(item.refine);
        out.writeByte(item.sockets);
        for (short value : item.values) {
            out.writeShort(value);
        }
        out.writeByte(item.place);
    }

    /** 215 [count, numbers] (MallPanel.DeleteHandler): the mails go; 0, or 1 when one is not there. */
    private void deleteMail(GameServer.Session session, DataInputStream in) throws IOException {
        int count = in.readByte();
        boolean all = true;
        for (int i = 0; i < count; i++) {
            Mail m = mail(session.role, in.readInt());
            all &= m != null && social(session.role.name).mails.remove(m);
        }
        reply(session, 215, all ? 0 : 1);
    }

    /**
     * 134 [to, subject, text, short count, item ids] (MailComposePage.SendResultHandler,
     * the mail, with the named bag items as its attachments, reaches the receiver's box: 0 sent,
     * 1 no such receiver or item. Mail to the game master ("Master", ContactGmDialog) is another
     * group's.
     */
    private boolean sendMail(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        in.mark(1 << 16);
        String to = in.readUTF();
        if (to.equals("Master")) {
            in.reset();
            return false;
        }
        String subject = in.readUTF();
        String text = in.readUTF();
        int[] ids = new int[in.readShort()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readInt();
        }
        List<Holdings.Item> items = new ArrayList<>();
        for (int id : ids) {
            Holdings.Item item = role.holdings.find(id);
            if (item == null || items.contains(item)) {
                reply(session, 134, 1);
                return true;
            }
            items.add(item);
        }
        if (!known(to)) {
            reply(session, 134, 1);
            return true;
        }
        Mail m = new Mail(++lastMail, role.name, subject, text);
        for (Holdings.Item item : items) {
            role.holdings.remove(item);
            m.items.add(item);
        }
        social(to).mails.add(m);
        reply(session, 134, 0);
        return true;
    }

    /**
     * 138 [number, item id] (MailDetailView.AttachmentResponseHandler): the attachment goes to the
     * bag: 0 taken, 1 no such mail, 2 the bag is full, 3 no such attachment.
     */
    private void takeAttachment(GameServer.Session session, int number, int id) throws IOException {
        Mail m = mail(session.role, number);
        Holdings.Item item = null;
        if (m != null) {
            for (Holdings.Item i : m.items) {
                if (i.id == id) {
                    item = i;
                }
            }
        }
        Holdings h = session.role.holdings;
        int result = m == null ? 1 : item == null ? 3 : h.bagFull() ? 2 : 0;
        if (result == 0) {
            m.items.remove(item);
            h.add(item);
        }
        reply(session, 138, result);
    }

    // ---- guilds -------------------------------------------------------------------------------

    // permission bits of a position (GuildTitleScreen's columns; GuildMenuScreen, GuildMemberMenu)
    private static final int INVITE = 1;
    private static final int KICK = 1 << 1;
    private static final int NOTICE = 1 << 2;
    private static final int INTRO = 1 << 3;
    private static final int POSITIONS = 1 << 4;
    private static final int APPOINT = 1 << 5;
    private static final int DEPOT = 1 << 7;
    private static final int DIPLOMACY = 1 << 30;
    private static final int DISBAND = 1 << 31;
    /** The ranks of the leader's position and of the plain member's; neither is edited or removed. */
    private static final int LEADER_RANK = 99;
    private static final int MEMBER_RANK = 0;
    /** The bag item that founds a guild (GuildCreatePanel: "盟约之石"). */
    static final String CHARTER = "盟约之石";
    /** The bag item that a transfer to a friend or guild member uses up (FriendScreen.TransferDialog). */
    static final String CRYSTAL = "时空水晶";

    /** A position: its name, rank and permission bits. */
    private static final class Position {
        String label;
        int rank;
        int mask;

        Position(String label, int rank, int mask) {
            this.label = label;
            this.rank = rank;
            this.mask = mask;
        }
    }

    private static final class Member {
        final String name;
        Position position;
        int reputation;

        Member(String name, Position position) {
            this.name = name;
            this.position = position;
        }
    }

    /** A station of a guild; the key is what the station list, depot and transfer name it by. */
    private record Station(int code, int key, String name, int x, int y) {
    }

    /** One line of the depot's fund log: 0 put in, 1 taken out, the member, the amount, the time. */
    private record FundEntry(int type, String name, int amount, long time) {
    }

    private static final class Guild {
        final String name;
        String leader;
        int level = 1;
        int maxMembers = 30;
        String intro;
        String notice;
        final List<String> allies = new ArrayList<>();
        final List<String> enemies = new ArrayList<>();
        final List<Position> positions = new ArrayList<>();
        final List<Member> members = new ArrayList<>();
        final List<String> applicants = new ArrayList<>();
        final List<Station> stations = new ArrayList<>();
        final List<Holdings.Item> depot = new ArrayList<>();
        int depotCapacity = 30;
        int funds;
        final List<FundEntry> log = new ArrayList<>();

        Guild(String name, String leader, String intro) {
            this.name = name;
            this.leader = leader;
            this.intro = intro;
            this.notice = "";
            positions.add(new Position("会长", LEADER_RANK, -1));
            positions.add(new Position("副会长", 50, 0xff | DIPLOMACY));
            positions.add(new Position("精英", 10, INVITE | DEPOT));
            positions.add(new Position("会员", MEMBER_RANK, 0));
            members.add(new Member(leader, positions.get(0)));
        }

        Member member(String name) {
            for (Member m : members) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            return null;
        }

        Position position(String label) {
            for (Position p : positions) {
                if (p.label.equals(label)) {
                    return p;
                }
            }
            return null;
        }

        Position plain() {
            return position("会员");
        }

        Station station(int key) {
            for (Station st : stations) {
                if (st.key == key) {
                    return st;
                }
            }
            return null;
        }

        void join(String name) {
            applicants.remove(name);
            if (member(name) == null) {
                members.add(new Member(name, plain()));
            }
        }
    }

    /** The station site that the field stands on map 1 (FieldOps: the guild station object). */
    private static final int SITE = 500004;
    /** Gold a declaration of war from a station costs (WarDeclarePanel). */
    private static final int WAR_PRICE = 1000;

    private final List<Guild> guilds = new ArrayList<>();
    /** The stations that have declared war (WarDeclarePanel), by code. */
    private final Set<Integer> declared = new LinkedHashSet<>();
    private int lastStation = 300;

    {
        Guild dragon = new Guild("青龙会", "阿紫", "青龙会广纳天下英雄，欢迎有志之士加入。");
        dragon.notice = "今晚八点公会集合，攻打狼王。";
        dragon.join("角斗士");
        dragon.stations.add(new Station(++lastStation, 1, "妖精平原驻地", 20, 20));
        dragon.enemies.add("白虎堂");
        guilds.add(dragon);
        Guild tiger = new Guild("白虎堂", "黑风", "白虎堂只收强者。");
        tiger.enemies.add("青龙会");
        guilds.add(tiger);
    }

    private Guild guild(String name) {
        for (Guild g : guilds) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    private Guild guildOf(String member) {
        for (Guild g : guilds) {
            if (g.member(member) != null) {
                return g;
            }
        }
        return null;
    }

    /** The guild of the role when the role's position holds the permission; the status codes otherwise. */
    private static final int NO_GUILD = -1;
    private static final int NOT_ALLOWED = -2;

    private int check(Guild guild, String name, int permission) {
        if (guild == null) {
            return NO_GUILD;
        }
        return (guild.member(name).position.mask & permission) == permission ? 0 : NOT_ALLOWED;
    }

    private static void guildReply(GameServer.Session session, int op, int sub, int result) throws IOException {
        reply(session, op, sub, result);
    }

    private int levelOf(String name) {
        Other o = other(name);
        GameServer.Role r = o == null ? server.roleNamed(name) : null;
        return o != null ? o.level : r != null ? r.level : 1;
    }

    private int professionOf(String name) {
        Other o = other(name);
        GameServer.Role r = o == null ? server.roleNamed(name) : null;
        return o != null ? o.profession : r != null ? r.profession : 1;
    }

    /**
     * 180 (GuildScreen3.GuildInfoHandler): 1 when the role has no guild; else 0, the name, level,
     * the member count twice, the most members, the introduction, the notice, the leader, the
     * number of stations, the allies, the enemies, then each member: name, reputation, online,
     * and for one online its level, rank, 0, profession, permission bits and position's name.
     */
    private void guildInfo(GameServer.Session session) throws IOException {
        Guild g = guildOf(session.role.name);
        if (g == null) {
            reply(session, 180, 1);
            return;
        }
        Wire.Out out = new Wire.Out(180);
        out.writeByte(0);
        out.writeUTF(g.name);
        out.writeInt(g.level);
        out.writeInt(g.members.size());
        out.writeInt(g.members.size());
        out.writeInt(g.maxMembers);
        out.writeUTF(g.intro);
        out.writeUTF(g.notice);
        out.writeUTF(g.leader);
        out.writeByte(g.stations.size());
        writeNames(out, g.allies);
        writeNames(out, g.enemies);
        out.writeInt(g.members.size());
        for (Member m : g.members) {
            boolean on = isOnline(m.name);
            out.writeUTF(m.name);
            out.writeInt(m.reputation);
            out.writeBoolean(on);
            if (on) {
                out.writeShort(levelOf(m.name));
                out.writeByte(m.position.rank);
                out.writeByte(0);
                out.writeByte(professionOf(m.name));
                out.writeInt(m.position.mask);
                out.writeUTF(m.position.label);
            }
        }
        send(session, out);
    }

    private static void writeNames(Wire.Out out, List<String> names) throws IOException {
        out.writeInt(names.size());
        for (String n : names) {
            out.writeUTF(n);
        }
    }

    /** 179 [sub, ...]: membership. */
    private void membership(GameServer.Session session, DataInputStream in) throws IOException {
        String me = session.role.name;
        Guild g = guildOf(me);
        int sub = in.readByte();
        switch (sub) {
            case 0 -> {
                // invite [name] (GuildMenuScreen.InviteReplyHandler): 0 sent, 1 no guild, 2 not
                // allowed, 3 not online, 4 full, 5 has a guild; the invited one joins at once
                String name = in.readUTF();
                int c = check(g, me, INVITE);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : !isOnline(name) ? 3
                        : g.members.size() >= g.maxMembers ? 4 : guildOf(name) != null ? 5 : 0;
                if (result == 0) {
                    g.join(name);
                }
                guildReply(session, 179, 0, result);
            }
            case 2 -> {
                // [name]: the role's own name leaves the guild, another's puts that member out
                // (GuildMenuScreen.ExitReplyHandler, GuildMemberMenu.KickResponseHandler): 0 done,
                // 1 no guild, 2 not allowed, 3 no such member, 4 the leader can't go
                String name = in.readUTF();
                int c = name.equals(me) ? (g == null ? NO_GUILD : 0) : check(g, me, KICK);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : g.member(name) == null ? 3
                        : g.leader.equals(name) ? 4 : 0;
                if (result == 0) {
                    g.members.remove(g.member(name));
                }
                guildReply(session, 179, 2, result);
            }
            case 3 -> {
                // apply [guild] (game.guild.GuildScreen.ApplyResultHandler): 0 applied, 1 failed
                // (the role has a guild), 2 no such guild, 3 the guild is full
                Guild to = guild(in.readUTF());
                int result = g != null ? 1 : to == null ? 2 : to.members.size() >= to.maxMembers ? 3 : 0;
                if (result == 0 && !to.applicants.contains(me)) {
                    to.applicants.add(me);
                }
                guildReply(session, 179, 3, result);
            }
            case 4 -> {
                // the guild list (GuildScreen.GuildListResponseHandler): the count, then each
                // guild's name, rank, members, most members, level and notice
                Wire.Out out = new Wire.Out(179);
                out.writeByte(4);
                out.writeInt(guilds.size());
                for (int i = 0; i < guilds.size(); i++) {
                    Guild each = guilds.get(i);
                    out.writeUTF(each.name);
                    out.writeByte(i + 1);
                    out.writeInt(each.members.size());
                    out.writeInt(each.maxMembers);
                    out.writeByte(each.level);
                    out.writeUTF(each.notice);
                }
                send(session, out);
            }
            case 5 -> {
                // the applications (AllianceWarPanel.ApplyListResponse, GuildScreen3's badge):
                // 0, the count, then each one's name, reputation, level, profession, rebirths
                // and state as text; 2 no guild
                if (g == null) {
                    guildReply(session, 179, 5, 2);
                    return;
                }
                Wire.Out out = new Wire.Out(179);
                out.writeByte(5);
                out.writeByte(0);
                out.writeInt(g.applicants.size());
                for (String name : g.applicants) {
                    out.writeUTF(name);
                    out.writeUTF("0");
                    out.writeUTF(String.valueOf(levelOf(name)));
                    out.writeUTF(String.valueOf(professionOf(name)));
                    out.writeUTF("0");
                    out.writeUTF(isOnline(name) ? "在线" : "离线");
                }
                send(session, out);
            }
            case 6 -> {
                // [name, 0 agree or 1 refuse] (AllianceWarPanel.ApplyResponse): 0 done, 1 no such
                // application, 2 no guild, 3 not allowed, 4 the guild is full
                String name = in.readUTF();
                int agree = in.readByte();
                int c = check(g, me, INVITE);
                int result = c == NO_GUILD ? 2 : c == NOT_ALLOWED ? 3 : !g.applicants.contains(name) ? 1
                        : agree == 0 && g.members.size() >= g.maxMembers ? 4 : 0;
                if (result == 0) {
                    if (agree == 0 && guildOf(name) == null) {
                        g.join(name);
                    }
                    g.applicants.remove(name);
                }
                guildReply(session, 179, 6, result);
            }
            default -> {
            }
        }
    }

    /**
     * 178 [item id, name, introduction] (GuildCreatePanel.CreateGuildResponseHandler): the charter
     * stone from the bag founds a guild that the role leads: 0 made, 1 no charter stone, 2 the
     * role has a guild, 4 the name is taken. The new guild has one station, and the players in no
     * guild have applied to it.
     */
    private void createGuild(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        Holdings.Item stone = role.holdings.find(in.readInt());
        String name = in.readUTF();
        String intro = in.readUTF();
        int result = stone == null || !stone.name.equals(CHARTER) ? 1 : guildOf(role.name) != null ? 2
                : guild(name) != null || name.isBlank() ? 4 : 0;
        if (result == 0) {
            role.holdings.take(stone, 1);
            Guild g = new Guild(name, role.name, intro);
            // the field's station site (FieldOps' object 500004 at (14,6)) when no guild holds it
            boolean free = true;
            for (Guild other : guilds) {
                for (Station st : other.stations) {
                    free &= st.code != SITE;
                }
            }
            g.stations.add(new Station(free ? SITE : ++lastStation, 1, name + "驻地", 14, 7));
            for (Other o : OTHERS) {
                if (o.map != 0 && guildOf(o.name) == null) {
                    g.applicants.add(o.name);
                }
            }
            guilds.add(g);
        }
        reply(session, 178, result);
    }

    /** 181 [sub, ...]: the guild's positions, texts, relations, depot and stations. */
    private boolean guildAffairs(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        String me = role.name;
        Guild g = guildOf(me);
        in.mark(1);
        int sub = in.readByte();
        switch (sub) {
            case 2 -> {
                // appoint [member, position] (GuildPanel.AuthorizeHandler): 0 done, 1 no guild,
                // 2 not allowed, 3 no such position, 4 no such member
                String name = in.readUTF();
                Position p = g == null ? null : g.position(in.readUTF());
                int c = check(g, me, APPOINT);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED || p != null && p.rank == LEADER_RANK ? 2
                        : p == null ? 3 : g.member(name) == null || g.leader.equals(name) ? 4 : 0;
                if (result == 0) {
                    g.member(name).position = p;
                }
                guildReply(session, 181, 2, result);
            }
            case 3 -> {
                // disband (GuildMenuScreen.DisbandReplyHandler): 0 done, 1 no guild, 2 not allowed
                int c = check(g, me, DISBAND);
                if (c == 0) {
                    guilds.remove(g);
                    for (Guild other : guilds) {
                        other.allies.remove(g.name);
                        other.enemies.remove(g.name);
                    }
                }
                guildReply(session, 181, 3, c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : 0);
            }
            case 4, 9 -> {
                // the introduction (4, GuildIntroScreen) or the notice (9, GuildInfoPanel):
                // 0 changed, 1 no guild, 2 not allowed
                String text = in.readUTF();
                int c = check(g, me, sub == 4 ? INTRO : NOTICE);
                if (c == 0) {
                    if (sub == 4) {
                        g.intro = text;
                    } else {
                        g.notice = text;
                    }
                }
                guildReply(session, 181, sub, c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : 0);
            }
            case 6 -> {
                // the positions (GuildTitleScreen.TitleLoadCallback, GuildPanel.MemberListHandler):
                // 0, the count and each one's name, rank and permission bits; 1 no guild
                if (g == null) {
                    guildReply(session, 181, 6, 1);
                    return true;
                }
                Wire.Out out = new Wire.Out(181);
                out.writeByte(6);
                out.writeByte(0);
                out.writeInt(g.positions.size());
                for (Position p : g.positions) {
                    out.writeUTF(p.label);
                    out.writeInt(p.rank);
                    out.writeInt(p.mask);
                }
                send(session, out);
            }
            case 7 -> {
                // add a position [1, name, rank, bits] (GuildTitleScreen.AddTitleCallback): 0 added,
                // 1 no guild, 2 not allowed, 4 the name is taken; it ranks above the plain member
                in.readByte();
                String label = in.readUTF();
                in.readInt();
                int mask = in.readInt();
                int c = check(g, me, POSITIONS);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : g.position(label) != null || label.isBlank() ? 4 : 0;
                if (result == 0) {
                    int rank = MEMBER_RANK + 1;
                    for (Position p : g.positions) {
                        if (p.rank != LEADER_RANK && p.rank >= rank) {
                            rank = p.rank + 1;
                        }
                    }
                    g.positions.add(g.positions.size() - 1, new Position(label, Math.min(rank, LEADER_RANK - 1), mask));
                }
                guildReply(session, 181, 7, result);
            }
            case 8 -> {
                // remove a position [1, name] (GuildTitleScreen.DeleteCallback): 0 removed, 1 no
                // guild, 2 not allowed, 3 can't be removed; its holders become plain members
                in.readByte();
                Position p = g == null ? null : g.position(in.readUTF());
                int c = check(g, me, POSITIONS);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2
                        : p == null || p.rank == LEADER_RANK || p.rank == MEMBER_RANK ? 3 : 0;
                if (result == 0) {
                    g.positions.remove(p);
                    for (Member m : g.members) {
                        if (m.position == p) {
                            m.position = g.plain();
                        }
                    }
                }
                guildReply(session, 181, 8, result);
            }
            case 10 -> {
                // save the positions [count, {name, rank, bits}] (GuildTitleScreen.SaveCallback):
                // 0 saved, 1 no guild, 2 not allowed, 4 no such position, 5 the leader's or the
                // plain member's can't be edited, 3 a rank out of range
                int count = in.readByte();
                String[] labels = new String[count];
                int[] ranks = new int[count];
                int[] masks = new int[count];
                for (int i = 0; i < count; i++) {
                    labels[i] = in.readUTF();
                    ranks[i] = in.readInt();
                    masks[i] = in.readInt();
                }
                int c = check(g, me, POSITIONS);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : 0;
                for (int i = 0; result == 0 && i < count; i++) {
                    Position p = g.position(labels[i]);
                    result = p == null ? 4 : p.rank == LEADER_RANK ? (masks[i] == p.mask ? 0 : 5)
                            : ranks[i] <= MEMBER_RANK || ranks[i] >= LEADER_RANK ? 3 : 0;
                }
                for (int i = 0; result == 0 && i < count; i++) {
                    Position p = g.position(labels[i]);
                    if (p.rank != LEADER_RANK) {
                        p.rank = ranks[i];
                        p.mask = masks[i];
                    }
                }
                guildReply(session, 181, 10, result);
            }
            case 11 -> {
                // [0 end, 1 ally, 2 enemy; guild] (GuildMenu, GuildScreen2: GuildActionHandler):
                // 0 and what was done (0 ended, 1 ally, 2 enemy), 1 no guild, 2 not allowed,
                // 3 no such guild or already so
                int kind = in.readByte();
                String name = in.readUTF();
                int c = check(g, me, DIPLOMACY);
                Guild other = guild(name);
                int result = c == NO_GUILD ? 1 : c == NOT_ALLOWED ? 2 : other == null || other == g ? 3
                        : kind == 1 && (g.allies.contains(name) || g.enemies.contains(name)) ? 3
                        : kind == 2 && (g.allies.contains(name) || g.enemies.contains(name)) ? 3
                        : kind == 0 && !g.allies.contains(name) && !g.enemies.contains(name) ? 3 : 0;
                if (result != 0) {
                    guildReply(session, 181, 11, result);
                    return true;
                }
                if (kind == 0) {
                    g.allies.remove(name);
                    g.enemies.remove(name);
                    other.allies.remove(g.name);
                    other.enemies.remove(g.name);
                } else if (kind == 1) {
                    g.allies.add(name);
                    other.allies.add(g.name);
                } else {
                    g.enemies.add(name);
                    other.enemies.add(g.name);
                }
                reply(session, 181, 11, 0, kind);
            }
            case 12 -> depotList(session, g, in.readInt());
            case 13 -> funds(session, g, in.readInt(), in.readInt());
            case 14 -> depositItem(session, g, in.readInt(), in.readInt());
            case 15 -> withdrawItem(session, g, in.readInt(), in.readInt());
            case 16 -> fundLog(session, g, in.readInt());
            case 17 -> {
                // the stations (GuildListScreen.MemberListPacketHandler): the count, then each
                // one's code, key, name, level, lowest and highest level of those who may enter
                List<Station> list = g == null ? List.of() : g.stations;
                Wire.Out out = new Wire.Out(181);
                out.writeByte(17);
                out.writeByte(list.size());
                for (Station st : list) {
                    out.writeInt(st.code);
                    out.writeByte(st.key);
                    out.writeUTF(st.name);
                    out.writeByte(g.level);
                    out.writeByte(1);
                    out.writeByte(120);
                }
                send(session, out);
            }
            case 18 -> {
                // go to a station [key] (RegionPanel.TransferResponse): 0 gone (a position sync
                // tells the new tile), 1 no such station, 3 no guild
                Station st = g == null ? null : g.station(in.readByte());
                int result = g == null ? 3 : st == null ? 1 : 0;
                guildReply(session, 181, 18, result);
                if (result == 0) {
                    role.x = st.x;
                    role.y = st.y;
                    server.syncPosition(session);
                }
            }
            case 5 -> {
                // sent when the field scene is built; no handler reads a reply
            }
            case 19 -> {
                // declare war from a station [station code] (WarDeclarePanel.WarDeclareResponse):
                // 0 declared, 1 no station, 3 not the guild's own, 4 no guild, 5 not enough gold,
                // 6 not allowed, 7 declared already
                int code = in.readInt();
                Station st = null;
                for (Guild each : guilds) {
                    for (Station x : each.stations) {
                        if (x.code == code) {
                            st = x;
                        }
                    }
                }
                int result = g == null ? 4 : st == null ? 1 : !g.stations.contains(st) ? 3
                        : check(g, me, DIPLOMACY) != 0 ? 6 : declared.contains(code) ? 7
                        : !role.holdings.takeGold(WAR_PRICE) ? 5 : 0;
                if (result == 0) {
                    declared.add(code);
                }
                guildReply(session, 181, 19, result);
            }
            default -> {
                in.reset();
                return false;
            }
        }
        return true;
    }

    // ---- recharge -----------------------------------------------------------------------------

    /** A recharge offer: id, name, 34 gems or 35 gold (RechargeScreen's 宝石 and 金币 tabs), its place in the price table (0-6), price in cents. */
    private record Offer(int id, String name, int type, int tier, int price) {
    }

    private static final List<Offer> OFFERS = List.of(
            new Offer(7001, "50宝石", 34, 0, 500),
            new Offer(7002, "100宝石", 34, 1, 1000),
            new Offer(7003, "200宝石", 34, 2, 2000),
            new Offer(7004, "500宝石", 34, 3, 5000),
            new Offer(7101, "5万金币", 35, 0, 500),
            new Offer(7102, "10万金币", 35, 1, 1000));

    /** A limited pack of the recharge page's third tab (RechargePanel): id, name, kind, price in cents, text. */
    private record Pack(int id, String name, int kind, int price, String text) {
    }

    private static final List<Pack> PACKS = List.of(
            new Pack(7201, "新手礼包", 2, 100, "内含小红药10瓶、修理锤2把。"),
            new Pack(7202, "成长礼包", 2, 600, "内含升星石5颗、宝石拆卸器1个。"));

    /** An order the role placed; the channel's SDK is paid for it, and the stand-in's never is. */
    private record Order(String id, int offer, String name, int price) {
    }

    private final Map<Integer, List<Order>> orders = new HashMap<>();
    private int lastOrder;

    /**
     * 200 [0] (RechargeScreen.DataListener): a byte, a text, the count, then each offer: id, name,
     * type, price table (the type again), 0, 0, 0, its place in the table, price, text; then two
     * ints and a short, unread.
     */
    private void offers(GameServer.Session session) throws IOException {
        Wire.Out out = new Wire.Out(200);
        out.writeByte(0);
        out.writeUTF("");
        out.writeByte(OFFERS.size());
        for (Offer o : OFFERS) {
            out.writeInt(o.id);
            out.writeUTF(o.name);
            out.writeByte(o.type);
            out.writeByte(o.type);
            out.writeInt(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(o.tier);
            out.writeInt(o.price);
            out.writeUTF("充值" + o.price / 100 + "元获得" + o.name + "。");
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(0);
        send(session, out);
    }

    /** 83 [0] (RechargePanel.CatalogListener): 0, the count, then each pack's id, name, kind, icon, 0, price, 0, 0, 0, price, text, end time. */
    private void packs(GameServer.Session session) throws IOException {
        Wire.Out out = new Wire.Out(83);
        out.writeByte(0);
        out.writeByte(PACKS.size());
        for (Pack p : PACKS) {
            out.writeInt(p.id);
            out.writeUTF(p.name);
            out.writeByte(p.kind);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(p.price);
            out.writeByte(1);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(p.price);
            out.writeUTF(p.text);
            out.writeLong(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        }
        send(session, out);
    }

    /**
     * 248 [channel, offer or pack id, count, firm] (RechargeScreen.PayResultListener,
     * RechargePanel.PayResponseListener): 0 and the order (id, product, price, pay type, text,
     * status 0 unpaid, flag, time, no items), which the client hands to the channel's SDK;
     * other ids (a mine's, MiningScreen) are another group's.
     */
    private boolean order(GameServer.Session session, DataInputStream in) throws IOException {
        in.mark(64);
        in.readUTF();
        int id = in.readInt();
        String name = null;
        int price = 0;
        for (Offer o : OFFERS) {
            if (o.id == id) {
                name = o.name;
                price = o.price;
            }
        }
        for (Pack p : PACKS) {
            if (p.id == id) {
                name = p.name;
                price = p.price;
            }
        }
        if (name == null) {
            in.reset();
            return false;
        }
        Order order = new Order("SI" + session.role.id + "-" + (++lastOrder), id, name, price);
        orders.computeIfAbsent(session.role.id, k -> new ArrayList<>()).add(order);
        Wire.Out out = new Wire.Out(248);
        out.writeByte(0);
        out.writeUTF(order.id);
        out.writeUTF(name);
        out.writeInt(price);
        out.writeByte(0);
        out.writeUTF(name);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeInt(0);
        send(session, out);
        return true;
    }

    /** 233 [0] (RechargeRewardScreen.ResponseHandler): 0 and the sum recharged, in yuan: the paid orders', none here. */
    private void rechargedSum(GameServer.Session session) throws IOException {
        Wire.Out out = new Wire.Out(233);
        out.writeByte(0);
        out.writeInt(0);
        send(session, out);
    }

    /** Roles that have been offered the first recharge (99 sub 2) in this run. */
    private final Set<Integer> offered = new LinkedHashSet<>();

    /**
     * On a role's map entry from its second login on, once a run: the first-recharge offer, as
     * a role that has never recharged gets it (99 sub 2, PacketHandlers.ScreenSwitchHandler).
     * A role's first entry has the newcomer's guide instead.
     */
    @Override
    public void entered(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        if (role.logins >= 2 && offered.add(role.id)) {
            reply(session, 99, 2);
        }
    }

    // ---- guild depot --------------------------------------------------------------------------

    /** The common depot status: 4 no guild, 1 no such station (no building), else 0. */
    private static int depotStatus(Guild g, int key) {
        return g == null ? 4 : g.station(key) == null ? 1 : 0;
    }

    /**
     * 181 [12, station] (GuildDepotScreen.DepotLoadHandler): 12, 0, the depot's level, capacity,
     * the count and each item: subtype, icon, name twice, kind twice, id, 0, price, quality, 0,
     * count, 0, level, text, 0, and for equipment refine, sockets, the 14 values, place,
     * durability, most durability and place again.
     */
    private void depotList(GameServer.Session session, Guild g, int key) throws IOException {
        int status = depotStatus(g, key);
        if (status != 0) {
            reply(session, 181, 12, status);
            return;
        }
        Wire.Out out = new Wire.Out(181);
        out.writeByte(12);
        out.writeByte(0);
        out.writeInt(g.level);
        out.writeByte(g.depotCapacity);
        out.writeByte(g.depot.size());
        for (Holdings.Item item : g.depot) {
            out.writeByte(item.subtype);
            out.writeInt(item.icon);
            out.writeUTF(item.name);
            out.writeUTF(item.name);
            out.writeByte(item.kind);
            out.writeByte(item.kind);
            out.writeInt(item.id);
            out.writeByte(0);
            out.writeInt(item.price);
            out.writeByte(item.quality);
            out.writeByte(0);
            out.writeShort(item.count);
            out.writeByte(0);
            out.writeByte(item.level);
            out.writeUTF(item.text);
            out.writeByte(0);
            if (item.isEquipment()) {
                writeEquipment(out, item);
                out.writeShort(item.durability);
                out.writeShort(item.maxDurability);
                out.writeByte(item.place);
            }
        }
        send(session, out);
    }

    /**
     * 181 [13, station, amount] (GuildDepotScreen2.FundResultHandler): gold put into the guild's
     * funds (above 0) or taken out (below 0, with the depot permission): 13 and 0 done, 4 no
     * guild, 1 no station, 5 not enough gold or funds, 6 not allowed.
     */
    private void funds(GameServer.Session session, Guild g, int key, int amount) throws IOException {
        Holdings h = session.role.holdings;
        int status = depotStatus(g, key);
        if (status == 0) {
            status = amount > 0 ? (h.gold < amount ? 5 : 0)
                    : check(g, session.role.name, DEPOT) != 0 ? 6 : g.funds < -amount ? 5 : 0;
        }
        if (status == 0) {
            h.gold -= amount;
            g.funds += amount;
            g.log.add(new FundEntry(amount > 0 ? 0 : 1, session.role.name, Math.abs(amount), System.currentTimeMillis()));
        }
        reply(session, 181, 13, status);
    }

    /** 181 [14, station, item] (BackpackScreen.GuildStoreResponse): a bag item into the depot: 0, or 4, 1, 5 no such item, 6 full. */
    private void depositItem(GameServer.Session session, Guild g, int key, int id) throws IOException {
        Holdings h = session.role.holdings;
        Holdings.Item item = h.find(id);
        int status = depotStatus(g, key);
        if (status == 0) {
            status = item == null ? 5 : g.depot.size() >= g.depotCapacity ? 6 : 0;
        }
        if (status == 0) {
            h.remove(item);
            g.depot.add(item);
        }
        reply(session, 181, 14, status);
    }

    /** 181 [15, station, item] (GuildDepotScreen.WithdrawHandler): a depot item into the bag, with the depot permission: 0, or 4, 1, 8 not allowed, 5 no such item, 6 the bag is full. */
    private void withdrawItem(GameServer.Session session, Guild g, int key, int id) throws IOException {
        Holdings h = session.role.holdings;
        Holdings.Item item = null;
        int status = depotStatus(g, key);
        if (status == 0) {
            for (Holdings.Item i : g.depot) {
                if (i.id == id) {
                    item = i;
                }
            }
            status = check(g, session.role.name, DEPOT) != 0 ? 8 : item == null ? 5 : h.bagFull() ? 6 : 0;
        }
        if (status == 0) {
            g.depot.remove(item);
            h.add(item);
        }
        reply(session, 181, 15, status);
    }

    /** 181 [16, station] (GuildDepotScreen2.DepotInfoHandler): 16, 0, the funds, the log's count and each line: type, member, amount, time. */
    private void fundLog(GameServer.Session session, Guild g, int key) throws IOException {
        int status = depotStatus(g, key);
        if (status != 0) {
            reply(session, 181, 16, status);
            return;
        }
        List<FundEntry> last = g.log.subList(Math.max(0, g.log.size() - 20), g.log.size());
        Wire.Out out = new Wire.Out(181);
        out.writeByte(16);
        out.writeByte(0);
        out.writeInt(g.funds);
        out.writeByte(last.size());
        for (FundEntry e : last) {
            out.writeByte(e.type);
            out.writeUTF(e.name);
            out.writeInt(e.amount);
            out.writeLong(e.time);
        }
        send(session, out);
    }

    // ---- goods: what the shops offer ----------------------------------------------------------

    /** A new item made like the template (its own id), count of it. */
    private static Holdings.Item copy(Holdings.Item t, int count) {
        Holdings.Item item = new Holdings.Item(t.name);
        item.icon = t.icon;
        item.actions = t.actions;
        item.kind = t.kind;
        item.subtype = t.subtype;
        item.quality = t.quality;
        item.price = t.price;
        item.count = count;
        item.text = t.text;
        item.level = t.level;
        item.place = t.place;
        item.sockets = t.sockets;
        item.template = t.template;
        item.durability = t.durability;
        item.maxDurability = t.maxDurability;
        item.refine = t.refine;
        System.arraycopy(t.values, 0, item.values, 0, t.values.length);
        return item;
    }

    private static Holdings.Item weapon(String name, int level, int quality, int low, int high) {
        Holdings.Item item = Holdings.equipment(name, 3, level, 100);
        item.quality = quality;
        item.values[4] = (short) low;
        item.values[5] = (short) high;
        return item;
    }

    private static Holdings.Item armour(String name, int level, int quality, int defence) {
        Holdings.Item item = Holdings.equipment(name, 12, level, 100);
        item.quality = quality;
        item.values[6] = (short) defence;
        return item;
    }

    private static Holdings.Item tool(String name, int subtype, int actions, String text) {
        return Holdings.stack(name, Holdings.TOOL, subtype, actions, 1, text);
    }

    /** One offer of a shop: a key, what it sells, the price and what it is paid in (0 gold, 1 gems, 2 honour, 3 an item). */
    private static final class Goods {
        final int key;
        final Holdings.Item item;
        final int price;
        final int currency;

        Goods(int key, Holdings.Item item, int price, int currency) {
            this.key = key;
            this.item = item;
            this.price = price;
            this.currency = currency;
        }
    }

    private static final int GOLD = 0;
    private static final int GEMS = 1;
    private static final int HONOUR = 2;

    private static Goods goods(List<Goods> list, int key) {
        for (Goods g : list) {
            if (g.key == key) {
                return g;
            }
        }
        return null;
    }

    /** The merchant's shop (the shop action of the field's 商人): gold. */
    private static final List<Goods> SHOP = List.of(
            new Goods(501, Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 1, "恢复50点生命。"), 20, GOLD),
            new Goods(502, tool(CRYSTAL, 0, 0, "传送到好友或会员身边时消耗。"), 50, GOLD),
            new Goods(503, tool("喇叭", 67, Holdings.USE, "向全服喊话一次。"), 100, GOLD),
            new Goods(504, tool(CHARTER, 69, Holdings.USE, "创建公会的凭证。"), 500, GOLD),
            new Goods(505, weapon("铁剑", 1, 1, 10, 16), 200, GOLD),
            new Goods(506, armour("布衣", 1, 1, 8), 150, GOLD));

    /** The gem mall (MallScreen). */
    private static final List<Goods> MALL = List.of(
            new Goods(601, tool(CharacterOps.MONTH_CARD, 0, Holdings.USE, "成为会员30天。"), 30, GEMS),
            new Goods(602, tool("时装兑换券", 0, 0, "在时装商城兑换时装。"), 20, GEMS),
            new Goods(603, Holdings.stack("升星石", Holdings.UPGRADE_STONE, 101, Holdings.USE, 1, "为装备提升一星。"), 30, GEMS),
            new Goods(604, weapon("精钢长剑", 10, 2, 30, 45), 80, GEMS),
            new Goods(605, Holdings.stack("红宝石", Holdings.GEM, 0, Holdings.INLAY, 1, "镶嵌后物理攻击+5。"), 15, GEMS),
            new Goods(606, tool(CHARTER, 69, Holdings.USE, "创建公会的凭证。"), 20, GEMS));
    /** Gems a new choice of the mall's goods costs (MallScreen.RefreshPanel). */
    private static final int MALL_REFRESH = 5;

    /** The honour shop (HonorShopPanel): honour points. */
    private static final List<Goods> HONOUR_SHOP = List.of(
            new Goods(9, weapon("荣誉之剑", 20, 3, 40, 60), 100, HONOUR),
            new Goods(10, armour("荣誉之铠", 20, 3, 30), 80, HONOUR),
            new Goods(11, Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 1, "恢复50点生命。"), 5, HONOUR));
    private static final int HONOUR_START = 150;

    /**
     * The fashion shop (app.item2.ShopScreen): clothes, paid in fashion vouchers from the bag. A
     * fashion shows as the role look's cloth part of its style (the look archives "2<style>.img").
     */
    private static final List<Goods> FASHION = List.of(
            new Goods(31, fashion("礼服", 15, 5), 1, 3),
            new Goods(32, fashion("武士服", 19, 8), 2, 3));

    private static Holdings.Item fashion(String name, int style, int defence) {
        Holdings.Item item = armour(name, 1, 3, defence);
        item.subtype = style;
        return item;
    }
    private static final String VOUCHER = "时装兑换券";

    /** The exchange shop (ExchangePanel): paid in iron ore from the bag. */
    private static final List<Goods> EXCHANGE = List.of(
            new Goods(4, Holdings.stack("升星石", Holdings.UPGRADE_STONE, 101, Holdings.USE, 1, "为装备提升一星。"), 3, 3),
            new Goods(5, Holdings.stack("红宝石", Holdings.GEM, 0, Holdings.INLAY, 1, "镶嵌后物理攻击+5。"), 5, 3));
    private static final String ORE = "铁矿";

    /** The mystery merchant's wares (game.ui.panel2.ShopScreen), from which each role's choice is drawn. */
    private static final List<Goods> MYSTERY = List.of(
            new Goods(1, tool("神秘宝箱", 0, Holdings.USE, "打开后随机获得物品。"), 50, GEMS),
            new Goods(2, Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 5, "恢复50点生命。"), 90, GOLD),
            new Goods(3, weapon("秘银匕首", 30, 3, 60, 80), 120, GEMS),
            new Goods(4, Holdings.stack("红宝石", Holdings.GEM, 0, Holdings.INLAY, 2, "镶嵌后物理攻击+5。"), 200, GOLD),
            new Goods(5, tool(CRYSTAL, 0, 0, "传送到好友或会员身边时消耗。"), 30, GEMS),
            new Goods(6, armour("秘银锁甲", 30, 3, 55), 150, GEMS));
    private static final int MYSTERY_LEVEL = 30;
    private static final int MYSTERY_SHOWN = 4;
    private static final int MYSTERY_REFRESH = 10;
    private static final int MYSTERY_REFRESHES = 3;

    /** What one role holds in this group besides its holdings: honour, the mall's and the mystery merchant's choice, sold items, the bank. */
    static final class Ledger {
        int honour = HONOUR_START;
        int mallStart;
        final List<Goods> mystery = new ArrayList<>(MYSTERY.subList(0, MYSTERY_SHOWN));
        int mysteryNext = MYSTERY_SHOWN;
        int refreshesLeft = MYSTERY_REFRESHES;
        /** Sold to a shop, to be bought back (RedeemScreen); the price each was sold for. */
        final List<Holdings.Item> sold = new ArrayList<>();
        /** When each sold item was sold, in milliseconds. */
        final Map<Holdings.Item, Long> soldAt = new HashMap<>();
        final List<Holdings.Item> bank = new ArrayList<>();
        int bankCapacity = 30;
        /** The mercenary storage (MercenaryScreen): the mercenaries kept, and the places open and possible. */
        final List<Holdings.Mercenary> barracks = new ArrayList<>();
        int barrackPlaces = 2;
    }

    private static final int BARRACK_PLACES = 6;
    /** Gold and gems one more place of the mercenary storage costs. */
    private static final int BARRACK_GOLD = 500;
    private static final int BARRACK_GEMS = 0;

    private final Map<Integer, Ledger> ledgers = new HashMap<>();

    Ledger ledger(GameServer.Role role) {
        return ledgers.computeIfAbsent(role.id, id -> new Ledger());
    }

    /** Takes the price of count of the goods from what it is paid in; false when there is not enough. */
    private boolean pay(GameServer.Role role, Goods g, int count) {
        int total = g.price * count;
        Holdings h = role.holdings;
        switch (g.currency) {
            case GOLD -> {
                return h.takeGold(total);
            }
            case GEMS -> {
                return h.takeGems(total);
            }
            case HONOUR -> {
                Ledger l = ledger(role);
                if (l.honour < total) {
                    return false;
                }
                l.honour -= total;
                return true;
            }
            default -> {
                Holdings.Item paid = h.findNamed(g == goods(FASHION, g.key) ? VOUCHER : ORE);
                return paid != null && h.take(paid, total);
            }
        }
    }

    /** The goods bought, into the bag (the month card too: using it makes a member, CharacterOps.use). */
    private void deliver(GameServer.Session session, Goods g, int count) throws IOException {
        GameServer.Role role = session.role;
        if (g.item.kind == Holdings.EQUIPMENT) {
            for (int i = 0; i < count; i++) {
                role.holdings.add(copy(g.item, 1));
            }
        } else {
            role.holdings.add(copy(g.item, g.item.count * count));
        }
    }

    /** Whether count of the goods find room in the bag (on their stack there, or new places). */
    private static boolean fits(Holdings h, Goods g, int count) {
        int need = g.item.kind == Holdings.EQUIPMENT ? count : h.stackFor(g.item, g.item.count * count) != null ? 0 : 1;
        return h.bag.size() + need <= h.capacity;
    }

    /** An item's card (75) for one of this group's lists: kind, 0 and the card, or 1 when there is none. */
    private static void card(GameServer.Session session, int kind, Holdings.Item item) throws IOException {
        Wire.Out out = new Wire.Out(75);
        out.writeByte(kind);
        out.writeByte(item == null ? 1 : 0);
        if (item != null) {
            CharacterOps.card(out, item);
        }
        send(session, out);
    }

    /**
     * 75 [kind, ...] (ItemInfoScreen.DetailResponse) for the items of this group's lists: 3 a
     * shop's goods (shop, key), 9 the mall's (key), 13 a mail's attachment (mail, item), 15 an
     * auction's lot (lot), 16 an item sold, to buy back (item), 18 the mystery merchant's (key),
     * 19 the honour shop's (key), 25 the exchange shop's (key). Other kinds are other groups'.
     */
    private boolean details(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        in.mark(16);
        int kind = in.readByte();
        Holdings.Item item = null;
        switch (kind) {
            case 3 -> {
                in.readInt();
                Goods g = goods(SHOP, in.readInt());
                item = g == null ? null : g.item;
            }
            case 9 -> {
                Goods g = goods(MALL, in.readInt());
                item = g == null ? null : g.item;
            }
            case 13 -> {
                Mail m = mail(role, in.readInt());
                int id = in.readInt();
                for (Holdings.Item i : m == null ? List.<Holdings.Item>of() : m.items) {
                    if (i.id == id) {
                        item = i;
                    }
                }
            }
            case 15 -> {
                Lot lot = lot(in.readLong());
                item = lot == null ? null : lot.item;
            }
            case 16 -> item = soldItem(role, in.readInt());
            case 18 -> {
                Goods g = goods(MYSTERY, in.readInt());
                item = g == null ? null : g.item;
            }
            case 19 -> {
                Goods g = goods(HONOUR_SHOP, in.readInt());
                item = g == null ? null : g.item;
            }
            case 25 -> {
                Goods g = goods(EXCHANGE, in.readInt());
                item = g == null ? null : g.item;
            }
            default -> {
                in.reset();
                return false;
            }
        }
        card(session, kind, item);
        return true;
    }

    // ---- NPC shop -----------------------------------------------------------------------------

    /** The common equipment block of the shops' lists: level, refine, sockets, the 14 values, place. */
    private static void writeShopEquipment(Wire.Out out, Holdings.Item item) throws IOException {
        out.writeByte(item.level);
        writeEquipment(out, item);
    }

    /**
     * 60 [shop] (TradeWindow.ItemsResponseHandler): the shop's name, the count, then each offer:
     * key, name, kind, stock, icon, quality, 0, level, 0, name, price, text, and for equipment its
     * block.
     */
    private void shopList(GameServer.Session session, int shop) throws IOException {
        Wire.Out out = new Wire.Out(60);
        out.writeUTF("杂货店");
        out.writeByte(SHOP.size());
        for (Goods g : SHOP) {
            Holdings.Item item = g.item;
            out.writeInt(g.key);
            out.writeUTF(item.name);
            out.writeByte(item.kind);
            out.writeByte(99);
            out.writeInt(item.icon);
            out.writeByte(item.quality);
            out.writeByte(0);
            out.writeByte(item.level);
            out.writeByte(0);
            out.writeUTF(item.name);
            out.writeInt(g.price);
            out.writeUTF(item.text);
            if (item.isEquipment()) {
                writeShopEquipment(out, item);
            }
        }
        send(session, out);
    }

    /**
     * 61 [shop, key, count, 0] (TradeWindow.BuyResponseHandler): 0 and the stock left (it does
     * not run out), 2 the bag is full, 3 not enough gold, 6 no such goods, 7 a wrong count.
     */
    private void shopBuy(GameServer.Session session, int key, int count) throws IOException {
        Goods g = goods(SHOP, key);
        Holdings h = session.role.holdings;
        int result = g == null ? 6 : count <= 0 ? 7 : !fits(h, g, count) ? 2 : h.gold < g.price * count ? 3 : 0;
        if (result == 0) {
            pay(session.role, g, count);
            deliver(session, g, count);
            reply(session, 61, 0, 99);
        } else {
            reply(session, 61, result);
        }
    }

    /**
     * 62 [shop, item, count] (app.shop2.ShopScreen's sale handlers): the bag's item is sold for
     * its price each and can be bought back (RedeemScreen): 0 sold, 5 no such item.
     */
    private void shopSell(GameServer.Session session, int id, int count) throws IOException {
        Holdings h = session.role.holdings;
        Holdings.Item item = h.find(id);
        if (item == null || count <= 0 || count > item.count) {
            reply(session, 62, 5);
            return;
        }
        Holdings.Item sold = count == item.count ? item : item.split(count);
        h.remove(sold);
        h.gold += sold.price * count;
        ledger(session.role).sold.add(sold);
        ledger(session.role).soldAt.put(sold, System.currentTimeMillis());
        reply(session, 62, 0);
    }

    // ---- gem mall -----------------------------------------------------------------------------

    /** The mall's goods as the role sees them now: all of them, from the role's turn of the list on. */
    private List<Goods> mallGoods(GameServer.Role role) {
        int start = ledger(role).mallStart % MALL.size();
        List<Goods> list = new ArrayList<>(MALL.subList(start, MALL.size()));
        list.addAll(MALL.subList(0, start));
        return list;
    }

    /**
     * 226 (MallScreen.ItemLoader): a title, the count, then each offer: key, name, kind, quality,
     * price in gems, 0, 0, the most bought at once (a stack's worth: a buy's count is a byte), the
     * count bought at once, name, price again, text, and for equipment refine, sockets, the 14
     * values, place; then no price changes (int 0).
     */
    private void mallList(GameServer.Session session) throws IOException {
        List<Goods> list = mallGoods(session.role);
        Wire.Out out = new Wire.Out(226);
        out.writeUTF("商城");
        out.writeByte(list.size());
        for (Goods g : list) {
            Holdings.Item item = g.item;
            out.writeInt(g.key);
            out.writeUTF(item.name);
            out.writeByte(item.kind);
            out.writeByte(item.quality);
            out.writeInt(g.price);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(Holdings.MAX_STACK / item.count);
            out.writeByte(item.count);
            out.writeUTF(item.name);
            out.writeShort(g.price);
            out.writeUTF(item.text);
            if (item.isEquipment()) {
                writeEquipment(out, item);
            }
        }
        out.writeInt(0);
        send(session, out);
    }

    /** 227 [key, count] (MallScreen.BuyResponseHandler): 0 bought, 2 the bag is full, 6 no such goods, 7 a wrong count, 9 not enough gems. */
    private void mallBuy(GameServer.Session session, int key, int count) throws IOException {
        Goods g = goods(MALL, key);
        Holdings h = session.role.holdings;
        int result = g == null ? 6 : count <= 0 ? 7 : !fits(h, g, count) ? 2 : h.gems < g.price * count ? 9 : 0;
        if (result == 0) {
            pay(session.role, g, count);
            deliver(session, g, count);
        }
        reply(session, 227, result);
    }

    /** 144 [2]: the gems a new turn of the list costs (2, int); 144 [3]: take it (3, 0 done, 1 not enough gems) (MallScreen.RefreshPanel). */
    private void mallRefresh(GameServer.Session session, int sub) throws IOException {
        if (sub == 2) {
            Wire.Out out = new Wire.Out(144);
            out.writeByte(2);
            out.writeInt(MALL_REFRESH);
            send(session, out);
        } else if (sub == 3) {
            boolean paid = session.role.holdings.takeGems(MALL_REFRESH);
            if (paid) {
                ledger(session.role).mallStart++;
            }
            reply(session, 144, 3, paid ? 0 : 1);
        }
    }

    // ---- special shops ------------------------------------------------------------------------

    /** The equipment block of the mystery, honour and exchange lists: refine, sockets, the 14 values, place, durability, most durability. */
    private static void writeLongEquipment(Wire.Out out, Holdings.Item item) throws IOException {
        writeEquipment(out, item);
        out.writeShort(item.durability);
        out.writeShort(item.maxDurability);
    }

    /**
     * 192 (game.ui.panel2.ShopScreen.ServerResponseHandler): [0] the mystery merchant's wares,
     * from level 30: 0, 0, the count, then each: key, name, text, kind, key, icon, level,
     * subtype, quality, kind, 0, price, currency (0 gold, 1 gems), name, 0, the equipment block,
     * 0, count; below level 30: 0, 1, "" (the level message). [1] the gems a new choice costs;
     * [2] the new choices left today; [3] a new choice (3, 0 done, 1 none left, 2 not enough
     * gems); [4, key] buy one (4, 0 bought, 1 no such ware, 2 not enough, 3 the bag is full).
     */
    private void mystery(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        Ledger l = ledger(role);
        int sub = in.readByte();
        switch (sub) {
            case 0 -> {
                Wire.Out out = new Wire.Out(192);
                out.writeByte(0);
                if (role.level < MYSTERY_LEVEL) {
                    out.writeByte(1);
                    out.writeUTF("");
                    send(session, out);
                    return;
                }
                out.writeByte(0);
                out.writeByte(l.mystery.size());
                for (Goods g : l.mystery) {
                    Holdings.Item item = g.item;
                    out.writeInt(g.key);
                    out.writeUTF(item.name);
                    out.writeUTF(item.text);
                    out.writeByte(item.kind);
                    out.writeByte(g.key);
                    out.writeInt(item.icon);
                    out.writeByte(item.level);
                    out.writeInt(item.subtype);
                    out.writeByte(item.quality);
                    out.writeByte(item.kind);
                    out.writeShort(0);
                    out.writeByte(g.price);
                    out.writeByte(g.currency);
                    out.writeUTF(item.name);
                    out.writeByte(0);
                    if (item.isEquipment()) {
                        writeLongEquipment(out, item);
                    }
                    out.writeByte(0);
                    out.writeInt(item.count);
                }
                send(session, out);
            }
            case 1 -> {
                Wire.Out out = new Wire.Out(192);
                out.writeByte(1);
                out.writeInt(MYSTERY_REFRESH);
                send(session, out);
            }
            case 2 -> reply(session, 192, 2, l.refreshesLeft);
            case 3 -> {
                int result = l.refreshesLeft <= 0 ? 1 : !role.holdings.takeGems(MYSTERY_REFRESH) ? 2 : 0;
                if (result == 0) {
                    l.refreshesLeft--;
                    l.mystery.clear();
                    for (int i = 0; i < MYSTERY_SHOWN; i++) {
                        l.mystery.add(MYSTERY.get(l.mysteryNext++ % MYSTERY.size()));
                    }
                }
                reply(session, 192, 3, result);
            }
            case 4 -> {
                Goods g = goods(l.mystery, in.readInt());
                int result = g == null ? 1 : !fits(role.holdings, g, 1) ? 3 : !pay(role, g, 1) ? 2 : 0;
                if (result == 0) {
                    deliver(session, g, 1);
                    l.mystery.remove(g);
                }
                reply(session, 192, 4, result);
            }
            default -> {
            }
        }
    }

    /**
     * 193 (HonorShopPanel): [0] the goods: 0, the count, then each: key, name, text, kind, level,
     * icon, quality, price, currency 3 (honour), 0, 0, level, 0, name, 0, the equipment block, 0,
     * the most bought at once (a stack's worth, as the mall); then the honour points. [1, key, count] buy (1, 0 bought, 1 no such goods, 2 not enough
     * honour, 3 the bag is full).
     */
    private void honourShop(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int sub = in.readByte();
        if (sub == 0) {
            Wire.Out out = new Wire.Out(193);
            out.writeByte(0);
            out.writeByte(HONOUR_SHOP.size());
            for (Goods g : HONOUR_SHOP) {
                Holdings.Item item = g.item;
                out.writeInt(g.key);
                out.writeUTF(item.name);
                out.writeUTF(item.text);
                out.writeByte(item.kind);
                out.writeByte(item.level);
                out.writeInt(item.icon);
                out.writeByte(item.quality);
                out.writeInt(g.price);
                out.writeByte(3); // honour, in the client's currency codes (TradeDialog)
                out.writeByte(0);
                out.writeShort(0);
                out.writeByte(item.level);
                out.writeByte(0);
                out.writeUTF(item.name);
                out.writeByte(0);
                if (item.isEquipment()) {
                    writeLongEquipment(out, item);
                }
                out.writeByte(0);
                out.writeInt(Holdings.MAX_STACK / item.count);
            }
            out.writeInt(ledger(role).honour);
            send(session, out);
        } else if (sub == 1) {
            Goods g = goods(HONOUR_SHOP, in.readInt());
            int count = in.readByte();
            int result = g == null || count <= 0 ? 1 : !fits(role.holdings, g, count) ? 3 : !pay(role, g, count) ? 2 : 0;
            if (result == 0) {
                deliver(session, g, count);
            }
            reply(session, 193, 1, result);
        }
    }

    /**
     * 15 (app.item2.ShopScreen.ShopPacketListener): [0] the fashions: 0, the count, then each:
     * key, quality, name, the look's part (1, the cloth) and style, no effects, no suit, its
     * defence and its price in vouchers; then the page.
     * [1, key] buy one (1, 0 and the page, 1 no such fashion, 2 not enough vouchers). The client
     * knows no code for a full bag: a fashion bought then waits in the temporary backpack.
     */
    private void fashionShop(GameServer.Session session, DataInputStream in) throws IOException {
        int sub = in.readByte();
        if (sub == 0) {
            Wire.Out out = new Wire.Out(15);
            out.writeByte(0);
            out.writeInt(FASHION.size());
            for (Goods g : FASHION) {
                out.writeInt(g.key);
                out.writeShort(g.item.quality);
                out.writeUTF(g.item.name);
                out.writeByte(1);
                out.writeInt(g.item.subtype);
                out.writeByte(0);
                out.writeByte(0);
                out.writeBoolean(false);
                out.writeInt(g.item.values[6]);
                out.writeInt(g.price);
            }
            out.writeInt(1);
            send(session, out);
        } else if (sub == 1) {
            Goods g = goods(FASHION, in.readInt());
            GameServer.Role role = session.role;
            int result = g == null ? 1 : !pay(role, g, 1) ? 2 : 0;
            if (result == 0) {
                deliver(session, g, 1);
                Wire.Out out = new Wire.Out(15);
                out.writeByte(1);
                out.writeByte(0);
                out.writeInt(1);
                send(session, out);
            } else {
                reply(session, 15, 1, result);
            }
        }
    }

    /**
     * 236 (ExchangePanel.ExchangeResponseHandler): [0] the offers: 0, the count, then each: key,
     * name, text, kind, key, icon, quality, subtype, 0, quality, 0, 0, count, name, 0, the
     * equipment block, then what it costs: the ore's icon and count. [1, key] exchange (1, 0 done,
     * 1 no such offer, 2 not enough ore, 3 the bag is full).
     */
    private void exchangeShop(GameServer.Session session, DataInputStream in) throws IOException {
        int sub = in.readByte();
        if (sub == 0) {
            Wire.Out out = new Wire.Out(236);
            out.writeByte(0);
            out.writeByte(EXCHANGE.size());
            for (Goods g : EXCHANGE) {
                Holdings.Item item = g.item;
                out.writeInt(g.key);
                out.writeUTF(item.name);
                out.writeUTF(item.text);
                out.writeByte(item.kind);
                out.writeByte(g.key);
                out.writeInt(item.icon);
                out.writeByte(item.quality);
                out.writeInt(item.subtype);
                out.writeByte(0);
                out.writeByte(item.quality);
                out.writeShort(0);
                out.writeByte(0);
                out.writeByte(item.count);
                out.writeUTF(item.name);
                out.writeByte(0);
                if (item.isEquipment()) {
                    writeLongEquipment(out, item);
                }
                out.writeInt(252);
                out.writeInt(g.price);
            }
            send(session, out);
        } else if (sub == 1) {
            Goods g = goods(EXCHANGE, in.readInt());
            GameServer.Role role = session.role;
            int result = g == null ? 1 : !fits(role.holdings, g, 1) ? 3 : !pay(role, g, 1) ? 2 : 0;
            if (result == 0) {
                deliver(session, g, 1);
            }
            reply(session, 236, 1, result);
        }
    }

    // ---- auction house, consignment, buying back ----------------------------------------------

    /** A lot of the auction house: its id, seller, the item, its price in gems and when it ends. */
    private static final class Lot {
        final long id;
        final String seller;
        final Holdings.Item item;
        final int price;
        final long ends;

        Lot(long id, String seller, Holdings.Item item, int price, long ends) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.price = price;
            this.ends = ends;
        }
    }

    private static final long DAY = 24L * 3600 * 1000;
    private final List<Lot> lots = new ArrayList<>();
    private long lastLot = 5000;

    {
        long now = System.currentTimeMillis();
        lots.add(new Lot(++lastLot, TRAVELLER, Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 5, "恢复50点生命。"), 12, now + DAY));
        lots.add(new Lot(++lastLot, "角斗士", weapon("角斗士之刃", 12, 2, 25, 38), 60, now + 2 * DAY));
        lots.add(new Lot(++lastLot, "阿紫", Holdings.stack("红宝石", Holdings.GEM, 0, Holdings.INLAY, 2, "镶嵌后物理攻击+5。"), 25, now + DAY));
        lots.add(new Lot(++lastLot, TRAVELLER, armour("旅行者斗篷", 8, 2, 18), 40, now + 3 * DAY));
    }

    private Lot lot(long id) {
        for (Lot lot : lots) {
            if (lot.id == id) {
                return lot;
            }
        }
        return null;
    }

    /**
     * A lot as AuctionPage and ConsignWindow read it: id, seller, price, time left, name, name,
     * kind, kind, 0, item id, quality, 0, 0, 0, count, text, level, and for equipment refine,
     * sockets, the 14 values, place, durability, most durability.
     */
    private static void writeLot(Wire.Out out, Lot lot) throws IOException {
        Holdings.Item item = lot.item;
        out.writeLong(lot.id);
        out.writeUTF(lot.seller);
        out.writeInt(lot.price);
        out.writeLong(Math.max(0, lot.ends - System.currentTimeMillis()));
        out.writeUTF(item.name);
        out.writeUTF(item.name);
        out.writeByte(item.kind);
        out.writeByte(item.kind);
        out.writeByte(0);
        out.writeInt(item.id);
        out.writeByte(item.quality);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(item.count);
        out.writeUTF(item.text);
        out.writeByte(item.level);
        if (item.isEquipment()) {
            writeLongEquipment(out, item);
        }
    }

    /** Whether an item is in a category of the auction's bar (three bytes; 0 for any). */
    private static boolean inCategory(Holdings.Item item, int kind, int place) {
        return (kind == 0 || item.kind == kind) && (place == 0 || item.place == place);
    }

    /**
     * 196 [mode, ...] (AuctionPage.PageResponseHandler, ConsignWindow.ConsignListHandler): 0 the
     * house is left (no reply); 1 all lots, 2 lots whose name holds a text, 3 lots of a category,
     * 4 the role's own lots; each then the offset and page size; out the count and the lots.
     */
    private void auctionPage(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        int mode = in.readByte();
        if (mode == 0) {
            return;
        }
        String text = mode == 2 || mode == 4 ? in.readUTF() : null;
        int kind = 0;
        int place = 0;
        if (mode == 3) {
            kind = in.readByte();
            place = in.readByte();
            in.readByte();
        }
        int offset = in.readInt();
        int size = in.readInt();
        List<Lot> found = new ArrayList<>();
        for (Lot lot : lots) {
            boolean own = lot.seller.equals(role.name);
            boolean match = mode == 4 ? own
                    : !own && (mode == 1 || mode == 2 && lot.item.name.contains(text) || mode == 3 && inCategory(lot.item, kind, place));
            if (match) {
                found.add(lot);
            }
        }
        List<Lot> page = found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()));
        Wire.Out out = new Wire.Out(196);
        out.writeInt(page.size());
        for (Lot lot : page) {
            writeLot(out, lot);
        }
        send(session, out);
    }

    /**
     * 195 [item, price, days, category, 0, 0] (ConsignWindow.ConsignResultHandler): the bag's item
     * becomes a lot for a price in gems, for 1 to 3 days: 0 done, 1 the role has 10 lots, 2 no
     * such item, 3 more than a day for a role that is no VIP member, 5 a wrong price.
     */
    private void consign(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        Holdings.Item item = role.holdings.find(in.readInt());
        int price = in.readInt();
        int days = in.readByte();
        int own = 0;
        for (Lot lot : lots) {
            if (lot.seller.equals(role.name)) {
                own++;
            }
        }
        boolean member = role.vipUntil > System.currentTimeMillis();
        int result = own >= 10 ? 1 : item == null ? 2 : days > 1 && !member ? 3 : price <= 0 ? 5 : 0;
        if (result == 0) {
            role.holdings.remove(item);
            lots.add(new Lot(++lastLot, role.name, item, price, System.currentTimeMillis() + Math.min(Math.max(days, 1), 3) * DAY));
        }
        reply(session, 195, result);
    }

    /** 197 [lot] (ConsignWindow.ConsignCancelReplyHandler): the role's own lot goes back to the bag: 0, or 1 when it can't. */
    private void withdrawLot(GameServer.Session session, long id) throws IOException {
        GameServer.Role role = session.role;
        Lot lot = lot(id);
        int result = lot == null || !lot.seller.equals(role.name) || role.holdings.bagFull() ? 1 : 0;
        if (result == 0) {
            lots.remove(lot);
            role.holdings.add(lot.item);
        }
        reply(session, 197, result);
    }

    /**
     * 198 [lot] (AuctionPage.BuyResponseHandler): the lot goes to the buyer's bag for its price in
     * gems, which the seller gets; a seller online is told (199 [lot], the ItemSoldHandlers):
     * 0 bought, 1 no such lot, 2 failed (the role's own lot, or the bag is full), 3 not enough gems.
     */
    private void buyLot(GameServer.Session session, long id) throws IOException {
        GameServer.Role role = session.role;
        Lot lot = lot(id);
        int result = lot == null ? 1 : lot.seller.equals(role.name) || role.holdings.bagFull() ? 2
                : !role.holdings.takeGems(lot.price) ? 3 : 0;
        if (result == 0) {
            lots.remove(lot);
            role.holdings.add(lot.item);
            GameServer.Role seller = server.roleNamed(lot.seller);
            if (seller != null) {
                seller.holdings.gems += lot.price;
            }
            GameServer.Session s = online(lot.seller);
            if (s != null) {
                Wire.Out out = new Wire.Out(199);
                out.writeLong(lot.id);
                send(s, out);
            }
        }
        reply(session, 198, result);
    }

    private Holdings.Item soldItem(GameServer.Role role, int id) {
        for (Holdings.Item item : ledger(role).sold) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 33 (RedeemScreen): [0] the items the role sold to shops: 0, the count, then each: id, name,
     * the price to buy it back, the time it was sold (ms), name, name, kind, kind, 0, subtype,
     * quality, 0, 0, 0, count, text, level, and for equipment its long block. [1, id] buy one back for that price (1, 0
     * done, 1 no such item, 2 not enough gold, 3 the bag is full). [2] (the house's tab changed)
     * has no reply.
     */
    private void redeem(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        List<Holdings.Item> sold = ledger(role).sold;
        int sub = in.readByte();
        if (sub == 0) {
            Wire.Out out = new Wire.Out(33);
            out.writeByte(0);
            out.writeInt(sold.size());
            for (Holdings.Item item : sold) {
                out.writeInt(item.id);
                out.writeUTF(item.name);
                out.writeInt(item.price * item.count);
                out.writeLong(ledger(role).soldAt.get(item));
                out.writeUTF(item.name);
                out.writeUTF(item.name);
                out.writeByte(item.kind);
                out.writeByte(item.kind);
                out.writeByte(0);
                out.writeInt(item.subtype);
                out.writeByte(item.quality);
                out.writeByte(0);
                out.writeShort(0);
                out.writeByte(0);
                out.writeByte(item.count);
                out.writeUTF(item.text);
                out.writeByte(item.level);
                if (item.isEquipment()) {
                    writeLongEquipment(out, item);
                }
            }
            send(session, out);
        } else if (sub == 1) {
            Holdings.Item item = soldItem(role, in.readInt());
            int result = item == null ? 1 : role.holdings.bagFull() ? 3 : !role.holdings.takeGold(item.price * item.count) ? 2 : 0;
            if (result == 0) {
                sold.remove(item);
                role.holdings.add(item);
            }
            reply(session, 33, 1, result);
        }
    }

    // ---- bank ---------------------------------------------------------------------------------

    /**
     * 168 [mode] (BankWindow.BankLoadListener): a version, the capacity, the count, then each
     * item: 1, id, name, kind, kind, subtype, quality, 0, 0, count, name, text, price, and for
     * equipment refine, sockets, the 14 values, place.
     */
    private void bankList(GameServer.Session session) throws IOException {
        Ledger l = ledger(session.role);
        Wire.Out out = new Wire.Out(168);
        out.writeInt(1);
        out.writeByte(l.bankCapacity);
        out.writeByte(l.bank.size());
        for (Holdings.Item item : l.bank) {
            out.writeByte(1);
            out.writeInt(item.id);
            out.writeUTF(item.name);
            out.writeByte(item.kind);
            out.writeByte(item.kind);
            out.writeInt(item.subtype);
            out.writeByte(item.quality);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(item.count);
            out.writeUTF(item.name);
            out.writeUTF(item.text);
            out.writeShort(item.price);
            if (item.isEquipment()) {
                writeEquipment(out, item);
            }
        }
        send(session, out);
    }

    /** 169 [mode, item] (BankScreen's deposit handlers): the bag's item into the bank: 0, or 1 the bank is full (or no such item). */
    private void bankDeposit(GameServer.Session session, int id) throws IOException {
        Ledger l = ledger(session.role);
        Holdings.Item item = session.role.holdings.find(id);
        int result = item == null || l.bank.size() >= l.bankCapacity ? 1 : 0;
        if (result == 0) {
            session.role.holdings.remove(item);
            l.bank.add(item);
        }
        reply(session, 169, result);
    }

    /** 170 [mode, item] (BankWindow.WithdrawListener, ItemDetailPanel.ExtractResponse): the bank's item into the bag: 0, or 1 the bag is full (or no such item). */
    private void bankWithdraw(GameServer.Session session, int id) throws IOException {
        Ledger l = ledger(session.role);
        Holdings.Item item = null;
        for (Holdings.Item i : l.bank) {
            if (i.id == id) {
                item = i;
            }
        }
        int result = item == null || session.role.holdings.bagFull() ? 1 : 0;
        if (result == 0) {
            l.bank.remove(item);
            session.role.holdings.add(item);
        }
        reply(session, 170, result);
    }

    /** 242 [mode] (BankWindow.OrganizeListener): the bank in a plain order, by kind, place and name: 0. */
    private void bankSort(GameServer.Session session) throws IOException {
        ledger(session.role).bank.sort((a, b) -> a.kind != b.kind ? a.kind - b.kind
                : a.place != b.place ? a.place - b.place : a.name.compareTo(b.name));
        reply(session, 242, 0);
    }

    /**
     * 67 (MercenaryScreen), the mercenary storage: [0] its places possible, open, the count and
     * each kept one: id, level, star, name, its look's parts, profession, not locked (0, 0 first);
     * [2, mercenary] keeps a mercenary of the role's (2, 0 done, 1 failed, 2 full, 3 the one
     * fighting can't be kept); [3, id] takes one back (3, 0, 1, 2 the role's are full); [5, place]
     * what a closed place costs (5, 0, places, gold, gems); [4, places] opens them (4, 0 and the
     * places, 2 not enough gold, 3 not enough gems); [1, id] the kept one's sheet (keptSheet).
     */
    private void barracks(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        Ledger l = ledger(role);
        Holdings h = role.holdings;
        int sub = in.readByte();
        switch (sub) {
            case 0 -> {
                Wire.Out out = new Wire.Out(67);
                out.writeByte(0);
                out.writeByte(0);
                out.writeInt(BARRACK_PLACES);
                out.writeInt(l.barrackPlaces);
                out.writeInt(l.barracks.size());
                for (Holdings.Mercenary m : l.barracks) {
                    out.writeLong(m.id);
                    out.writeInt(m.level);
                    out.writeByte(m.star);
                    out.writeUTF(m.name);
                    CharacterOps.look(out, mercenaryLook(m));
                    out.writeByte(m.profession);
                    out.writeBoolean(false);
                }
                send(session, out);
            }
            case 2 -> {
                Holdings.Mercenary m = h.mercenary(in.readInt());
                int result = m == null ? 1 : m.fighting ? 3 : l.barracks.size() >= l.barrackPlaces ? 2 : 0;
                if (result == 0) {
                    h.mercenaries.remove(m);
                    l.barracks.add(m);
                }
                reply(session, 67, 2, result);
            }
            case 3 -> {
                long id = in.readLong();
                Holdings.Mercenary m = null;
                for (Holdings.Mercenary each : l.barracks) {
                    if (each.id == id) {
                        m = each;
                    }
                }
                int result = m == null ? 1 : h.mercenaries.size() >= 5 ? 2 : 0;
                if (result == 0) {
                    l.barracks.remove(m);
                    h.mercenaries.add(m);
                }
                reply(session, 67, 3, result);
            }
            case 5 -> {
                int place = in.readInt();
                int places = Math.max(1, Math.min(place + 1, BARRACK_PLACES) - l.barrackPlaces);
                Wire.Out out = new Wire.Out(67);
                out.writeByte(5);
                out.writeByte(0);
                out.writeInt(places);
                out.writeInt(BARRACK_GOLD * places);
                out.writeInt(BARRACK_GEMS * places);
                send(session, out);
            }
            case 4 -> {
                int places = Math.max(0, Math.min(in.readInt(), BARRACK_PLACES - l.barrackPlaces));
                int result = places == 0 ? 1 : !h.takeGold(BARRACK_GOLD * places) ? 2 : 0;
                if (result == 0) {
                    l.barrackPlaces += places;
                    Wire.Out out = new Wire.Out(67);
                    out.writeByte(4);
                    out.writeByte(0);
                    out.writeInt(l.barrackPlaces);
                    send(session, out);
                } else {
                    reply(session, 67, 4, result);
                }
            }
            case 1 -> keptSheet(session, l, in.readLong());
            default -> {
            }
        }
    }

    /**
     * 67 [1, id] (MercenaryScreen.RoleDetailHandler): a kept mercenary's sheet: 1, 0, a hero id,
     * name, look, six attributes, loyalty, profession name, badge, level, exp, next, hp, max hp,
     * mp, max mp, seven shorts, nine ints, four empty lists, six growth shorts, a level byte,
     * four elements, no troops; 1, 1 when none is kept under that id.
     */
    private void keptSheet(GameServer.Session session, Ledger l, long id) throws IOException {
        Holdings.Mercenary m = null;
        for (Holdings.Mercenary each : l.barracks) {
            if (each.id == id) {
                m = each;
            }
        }
        if (m == null) {
            reply(session, 67, 1, 1);
            return;
        }
        Wire.Out out = new Wire.Out(67);
        out.writeByte(1);
        out.writeByte(0);
        CharacterOps.sheetAfterId(out, m, mercenaryLook(m));
        send(session, out);
    }

    // ---- trade between players ----------------------------------------------------------------

    /** One trade: its two sides, each side's offered items and gold and whether it has locked and confirmed. */
    private static final class Deal {
        final int[] ids = new int[2];
        final List<List<Holdings.Item>> items = List.of(new ArrayList<>(), new ArrayList<>());
        final int[] gold = new int[2];
        final boolean[] locked = new boolean[2];
        final boolean[] done = new boolean[2];

        int side(int id) {
            return ids[0] == id ? 0 : 1;
        }
    }

    private final List<Deal> deals = new ArrayList<>();

    private Deal dealOf(int id) {
        for (Deal d : deals) {
            if (d.ids[0] == id || d.ids[1] == id) {
                return d;
            }
        }
        return null;
    }

    /** What the traveller puts up in a trade: a stack of two potions. */
    private static Holdings.Item travellersOffer() {
        return Holdings.stack("小红药", Holdings.POTION, 0, Holdings.USE, 2, "恢复50点生命。");
    }

    /** Sends a trade message to both sides that have sessions. */
    private void toDeal(Deal d, Wire.Out out) throws IOException {
        for (int id : d.ids) {
            GameServer.Session s = online(id);
            if (s != null) {
                send(s, out);
            }
        }
    }

    /** 100 out: 0, who offered, then the item: id, name, kind, quality, subtype, kind, 0, price, level, 0, text and for equipment its block (TradePanel.ItemAddHandler). */
    private static Wire.Out offered(int who, Holdings.Item item) throws IOException {
        Wire.Out out = new Wire.Out(100);
        out.writeByte(0);
        out.writeInt(who);
        out.writeInt(item.id);
        out.writeUTF(item.name);
        out.writeByte(item.kind);
        out.writeByte(item.quality);
        out.writeInt(item.subtype);
        out.writeByte(item.kind);
        out.writeByte(0);
        out.writeShort(item.price);
        out.writeByte(item.level);
        out.writeByte(0);
        out.writeUTF(item.text);
        if (item.isEquipment()) {
            writeEquipment(out, item);
        }
        return out;
    }

    private static Wire.Out lockState(int who, boolean locked) throws IOException {
        Wire.Out out = new Wire.Out(104);
        out.writeByte(0);
        out.writeInt(who);
        out.writeByte(locked ? 1 : 0);
        return out;
    }

    /**
     * 101 [target] (ActionPanel.TradeAction): a trade with a player next to the role; out 101 [0,
     * the other's id] to both sides (MessageHandlers.TradeHandler opens TradePanel), or 101 [1] no
     * such player, [3] not beside the role, [5] one of them is trading already. The traveller puts
     * up two potions and 50 gold at once.
     */
    private void trade(GameServer.Session session, int target) throws IOException {
        GameServer.Role role = session.role;
        int[] at = whereIs(target);
        int result = at == null || target == role.id ? 1
                : at[0] != role.mapId || Math.abs(at[1] - role.x) + Math.abs(at[2] - role.y) > 3 ? 3
                : dealOf(role.id) != null || dealOf(target) != null ? 5 : 0;
        if (result != 0) {
            reply(session, 101, result);
            return;
        }
        Deal d = new Deal();
        d.ids[0] = role.id;
        d.ids[1] = target;
        deals.add(d);
        Wire.Out open = new Wire.Out(101);
        open.writeByte(0);
        open.writeInt(target);
        send(session, open);
        GameServer.Session other = online(target);
        if (other != null) {
            Wire.Out theirs = new Wire.Out(101);
            theirs.writeByte(0);
            theirs.writeInt(role.id);
            send(other, theirs);
        } else if (other(target) != null) {
            Holdings.Item offer = travellersOffer();
            d.items.get(1).add(offer);
            d.gold[1] = 50;
            send(session, offered(target, offer));
            Wire.Out gold = new Wire.Out(106);
            gold.writeByte(0);
            gold.writeInt(target);
            gold.writeInt(50);
            send(session, gold);
        }
    }

    /** 100 [item]: the role puts a bag item up (100 out to both sides), or 100 [1] it can't be traded (locked, or gone). */
    private void tradeItem(GameServer.Session session, int id) throws IOException {
        GameServer.Role role = session.role;
        Deal d = dealOf(role.id);
        Holdings.Item item = role.holdings.find(id);
        int side = d == null ? 0 : d.side(role.id);
        if (d == null || item == null || d.locked[side] || d.items.get(side).contains(item)) {
            reply(session, 100, 1);
            return;
        }
        d.items.get(side).add(item);
        toDeal(d, offered(role.id, item));
    }

    /** 105 [item]: the role takes an item back (105 [0, who, item] to both sides), or 105 [1]. */
    private void tradeTakeBack(GameServer.Session session, int id) throws IOException {
        GameServer.Role role = session.role;
        Deal d = dealOf(role.id);
        Holdings.Item item = null;
        if (d != null && !d.locked[d.side(role.id)]) {
            for (Holdings.Item i : d.items.get(d.side(role.id))) {
                if (i.id == id) {
                    item = i;
                }
            }
        }
        if (item == null) {
            reply(session, 105, 1);
            return;
        }
        d.items.get(d.side(role.id)).remove(item);
        Wire.Out out = new Wire.Out(105);
        out.writeByte(0);
        out.writeInt(role.id);
        out.writeInt(id);
        toDeal(d, out);
    }

    /** 106 [gold]: the role puts gold up (106 [0, who, gold] to both sides), or 106 [1] more than it has. */
    private void tradeGold(GameServer.Session session, int gold) throws IOException {
        GameServer.Role role = session.role;
        Deal d = dealOf(role.id);
        if (d == null || gold < 0 || gold > role.holdings.gold || d.locked[d.side(role.id)]) {
            reply(session, 106, 1);
            return;
        }
        d.gold[d.side(role.id)] = gold;
        Wire.Out out = new Wire.Out(106);
        out.writeByte(0);
        out.writeInt(role.id);
        out.writeInt(gold);
        toDeal(d, out);
    }

    /**
     * 104 [1]: the role locks its offer (104 [0, who, 1] to both sides, TradePanel.
     * BagUpdateHandler); the traveller locks his at once. 104 [1] out when the role's bag can't
     * take the other side's items.
     */
    private void tradeLock(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        Deal d = dealOf(role.id);
        if (d == null) {
            return;
        }
        int side = d.side(role.id);
        int other = 1 - side;
        if (role.holdings.bag.size() - d.items.get(side).size() + d.items.get(other).size() > role.holdings.capacity) {
            reply(session, 104, 1);
            return;
        }
        d.locked[side] = true;
        toDeal(d, lockState(role.id, true));
        if (online(d.ids[other]) == null && !d.locked[other]) {
            d.locked[other] = true;
            toDeal(d, lockState(d.ids[other], true));
        }
    }

    /**
     * 102: the role completes the locked trade; once both sides have (the traveller at once),
     * the offers change hands and both get 102 [0] (TradePanel.TradeResultHandler), or 102 [1]
     * when an offer is gone.
     */
    private void tradeComplete(GameServer.Session session) throws IOException {
        GameServer.Role role = session.role;
        Deal d = dealOf(role.id);
        if (d == null || !d.locked[0] || !d.locked[1]) {
            reply(session, 102, 1);
            return;
        }
        int side = d.side(role.id);
        d.done[side] = true;
        if (online(d.ids[1 - side]) == null) {
            d.done[1 - side] = true;
        }
        if (!d.done[0] || !d.done[1]) {
            return;
        }
        deals.remove(d);
        Holdings[] h = new Holdings[2];
        for (int i = 0; i < 2; i++) {
            GameServer.Session s = online(d.ids[i]);
            h[i] = s == null ? null : s.role.holdings;
        }
        for (int i = 0; i < 2; i++) {
            if (h[i] != null && (h[i].gold < d.gold[i] || !h[i].bag.containsAll(d.items.get(i)))) {
                Wire.Out failed = new Wire.Out(102);
                failed.writeByte(1);
                toDeal(d, failed);
                return;
            }
        }
        for (int i = 0; i < 2; i++) {
            Holdings from = h[i];
            Holdings to = h[1 - i];
            if (from != null) {
                from.gold -= d.gold[i];
                from.bag.removeAll(d.items.get(i));
            }
            if (to != null) {
                to.gold += d.gold[i];
                for (Holdings.Item item : d.items.get(i)) {
                    to.add(item);
                }
            }
        }
        reply(session, 102, 0);
        GameServer.Session other = online(d.ids[1 - side]);
        if (other != null) {
            reply(other, 102, 0);
        }
    }

    /** 103: the role calls the trade off; the other side's panel closes (103, TradePanel.CloseHandler). */
    private void tradeCancel(GameServer.Session session) throws IOException {
        Deal d = dealOf(session.role.id);
        if (d == null) {
            return;
        }
        deals.remove(d);
        GameServer.Session other = online(d.ids[1 - d.side(session.role.id)]);
        if (other != null) {
            send(other, new Wire.Out(103));
        }
    }

    // ---- a station's guards -------------------------------------------------------------------

    /** A mercenary on guard at a station, and whose it is. */
    private static final class Guard {
        final Holdings.Mercenary m;
        final String owner;
        boolean injured;

        Guard(Holdings.Mercenary m, String owner) {
            this.m = m;
            this.owner = owner;
        }
    }

    /** A named team of a station's guards (GuildBuildScreen). */
    private record GuardTeam(String name, List<Integer> ids) {
    }

    /** The guards and teams of each station, by the station's code. */
    private final Map<Integer, List<Guard>> guardsAt = new HashMap<>();
    private final Map<Integer, List<GuardTeam>> teamsAt = new HashMap<>();
    private int lastTeam;
    /** Guards a station takes, teams it takes, guards a team takes; gems a guard's rising costs. */
    private static final int STATION_GUARDS = 10;
    private static final int STATION_TEAMS = 3;
    private static final int TEAM_GUARDS = 10;
    private static final int REBORN_GEMS = 5;

    /** A mercenary's look: body, cloth and hair by its profession, as the role list gives parts. */
    private static int[] mercenaryLook(Holdings.Mercenary m) {
        return new int[] {2, CLOTHS[m.profession % CLOTHS.length], CLOTHS[(m.profession + 3) % CLOTHS.length], 0, 0, 0};
    }

    private static final int[] CLOTHS = {9, 11, 13, 15, 17, 19, 21, 23};

    private Guard guard(int station, int id) {
        for (Guard g : guardsAt.getOrDefault(station, List.of())) {
            if (g.m.id == id) {
                return g;
            }
        }
        return null;
    }

    /** A guard as the station lists read it: id, name, profession, owner, look, level, 0 (no time to wait). */
    private static void writeGuard(Wire.Out out, Holdings.Mercenary m, String owner) throws IOException {
        out.writeInt(m.id);
        out.writeUTF(m.name);
        out.writeByte(m.profession);
        out.writeUTF(owner);
        CharacterOps.look(out, mercenaryLook(m));
        out.writeByte(m.level);
        out.writeLong(0);
    }

    /**
     * A guard's sheet (MercenaryInfoPage, as GuardRebornView.GuardInfoHandler reads it): id,
     * owner, "", 0, 0, name, look, six attributes, loyalty, profession name, 0, level, exp and
     * the next level's, hp, most hp, mp, most mp, seven values, nine ints, no skills, six growth
     * values, star, four ints.
     */
    private static void writeSheet(Wire.Out out, Holdings.Mercenary m, String owner) throws IOException {
        out.writeInt(m.id);
        out.writeUTF(owner);
        out.writeUTF("");
        out.writeLong(0);
        out.writeInt(0);
        out.writeUTF(m.name);
        CharacterOps.look(out, mercenaryLook(m));
        for (int i = 0; i < 6; i++) {
            out.writeShort(5 + m.level);
        }
        out.writeUTF("忠诚");
        out.writeUTF(GameServer.professionName(m.profession));
        out.writeByte(0);
        out.writeByte(m.level);
        out.writeInt(0);
        out.writeInt(m.level * 200);
        out.writeShort(m.hp);
        out.writeShort(m.maxHp);
        out.writeShort(m.mp);
        out.writeShort(m.maxMp);
        for (int i = 0; i < 7; i++) {
            out.writeShort(4 + m.level);
        }
        for (int i = 0; i < 9; i++) {
            out.writeInt(0);
        }
        out.writeByte(0);
        for (int i = 0; i < 6; i++) {
            out.writeShort(10);
        }
        out.writeByte(m.star);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
    }

    /**
     * 232 [sub, station, ...] (GuildWindow, GuardDialog, GuildBuildScreen, GuildBuildingScreen,
     * GuardRebornView): the guards of the role's guild's station, made of the members'
     * mercenaries. Statuses shared by all: 1 no such station, 3 not the guild's own, and no guild
     * as each sub says. 1 [mercenary] puts one of the role's mercenaries on guard (6 no guild, 4
     * no such mercenary, 5 full); 2 [guard] takes the role's own back (5 no guild, 7 not the
     * role's, 4 the role's mercenaries are full); 3 lists the guards; 4 and 14 [guard] a guard's
     * sheet; 5 [guard] takes it out of its teams; 6 [ids] makes a team of guards (5 no guild, 4
     * no such guard, 7 too many teams, 8 too many guards); 7 [name] removes a team; 8 lists the
     * teams; 9 [name] a team's guards' sheets; 13 the injured guards; 15 what raising them costs;
     * 16 raises them for gems.
     */
    private void guards(GameServer.Session session, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        Holdings h = role.holdings;
        int sub = in.readByte();
        int code = in.readInt();
        Guild g = guildOf(role.name);
        Station st = null;
        for (Guild each : guilds) {
            for (Station x : each.stations) {
                if (x.code == code) {
                    st = x;
                }
            }
        }
        int noGuild = sub == 1 ? 6 : sub == 2 || sub == 6 ? 5 : 4;
        int status = g == null ? noGuild : st == null ? 1 : !g.stations.contains(st) ? 3 : 0;
        List<Guard> list = guardsAt.computeIfAbsent(code, k -> new ArrayList<>());
        List<GuardTeam> teams = teamsAt.computeIfAbsent(code, k -> new ArrayList<>());
        Wire.Out out = new Wire.Out(232);
        out.writeByte(sub);
        switch (sub) {
            case 1 -> {
                Holdings.Mercenary m = h.mercenary(in.readInt());
                int result = status != 0 ? status : m == null ? 4 : list.size() >= STATION_GUARDS ? 5 : 0;
                if (result == 0) {
                    h.mercenaries.remove(m);
                    list.add(new Guard(m, role.name));
                }
                out.writeByte(result);
            }
            case 2 -> {
                Guard guard = guard(code, in.readInt());
                int result = status != 0 ? status : guard == null ? 6 : !guard.owner.equals(role.name) ? 7
                        : h.mercenaries.size() >= 5 ? 4 : 0;
                if (result == 0) {
                    list.remove(guard);
                    for (GuardTeam t : teams) {
                        t.ids().remove((Integer) guard.m.id);
                    }
                    h.mercenaries.add(guard.m);
                }
                out.writeByte(result);
            }
            case 3, 13 -> {
                out.writeByte(status);
                if (status == 0) {
                    List<Guard> shown = new ArrayList<>();
                    for (Guard guard : list) {
                        if (sub == 3 || guard.injured) {
                            shown.add(guard);
                        }
                    }
                    out.writeInt(shown.size());
                    for (Guard guard : shown) {
                        writeGuard(out, guard.m, guard.owner);
                    }
                }
            }
            case 4, 14 -> {
                int id = in.readInt();
                Guard guard = guard(code, id);
                Holdings.Mercenary m = guard != null ? guard.m : h.mercenary(id);
                int result = status != 0 ? status : m == null ? 5 : 0;
                out.writeByte(result);
                if (result == 0) {
                    writeSheet(out, m, guard != null ? guard.owner : role.name);
                }
            }
            case 5 -> {
                Guard guard = guard(code, in.readInt());
                int result = status != 0 ? status : guard == null ? 4 : 0;
                if (result == 0) {
                    for (GuardTeam t : teams) {
                        t.ids().remove((Integer) guard.m.id);
                    }
                    teams.removeIf(t -> t.ids().isEmpty());
                }
                out.writeByte(result);
            }
            case 6 -> {
                int[] ids = new int[in.readShort()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = in.readInt();
                }
                boolean known = true;
                for (int id : ids) {
                    known &= guard(code, id) != null;
                }
                int result = status != 0 ? status : check(g, role.name, KICK) != 0 ? 6 : !known || ids.length == 0 ? 4
                        : teams.size() >= STATION_TEAMS ? 7 : ids.length > TEAM_GUARDS ? 8 : 0;
                if (result == 0) {
                    List<Integer> members = new ArrayList<>();
                    for (int id : ids) {
                        members.add(id);
                    }
                    teams.add(new GuardTeam("守卫队" + (++lastTeam), members));
                }
                out.writeByte(result);
            }
            case 7 -> {
                String name = in.readUTF();
                int result = status != 0 ? status : check(g, role.name, KICK) != 0 ? 5
                        : !teams.removeIf(t -> t.name().equals(name)) ? 1 : 0;
                out.writeByte(result);
            }
            case 8 -> {
                out.writeByte(status);
                if (status == 0) {
                    out.writeByte(teams.size());
                    for (GuardTeam t : teams) {
                        out.writeUTF(t.name());
                        out.writeByte(0); // 1 would mark the team as fighting; the stand-in's never do
                        out.writeByte(t.ids().size());
                        for (int id : t.ids()) {
                            Guard guard = guard(code, id);
                            writeGuard(out, guard.m, guard.owner);
                        }
                    }
                }
            }
            case 9 -> {
                String name = in.readUTF();
                GuardTeam team = null;
                for (GuardTeam t : teams) {
                    if (t.name().equals(name)) {
                        team = t;
                    }
                }
                int result = status != 0 ? status : team == null ? 6 : 0;
                out.writeByte(result);
                if (result == 0) {
                    out.writeUTF(team.name());
                    out.writeByte(0);
                    out.writeByte(team.ids().size());
                    for (int id : team.ids()) {
                        Guard guard = guard(code, id);
                        writeSheet(out, guard.m, guard.owner);
                    }
                }
            }
            case 15, 16 -> {
                int injured = 0;
                for (Guard guard : list) {
                    if (guard.injured) {
                        injured++;
                    }
                }
                int result = status != 0 ? status : injured == 0 ? 5
                        : sub == 16 && !h.takeGems(REBORN_GEMS * injured) ? 6 : 0;
                out.writeByte(result);
                if (result == 0 && sub == 15) {
                    out.writeInt(REBORN_GEMS * injured);
                } else if (result == 0) {
                    for (Guard guard : list) {
                        guard.injured = false;
                        guard.m.hp = guard.m.maxHp;
                    }
                }
            }
            default -> out.writeByte(2);
        }
        send(session, out);
    }
}
