/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * Game server: accounts, roles and a walk on one map, held in memory for the run. Each reply has
 * the layout its client handler reads; the handler is named beside it. Ops not handled here are
 * logged and ignored.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GameServer implements Runnable {
    /** Profession codes the role creation offers (RoleCreatePanel.constellationCodes). */
    private static final Set<Integer> PROFESSIONS = Set.of(1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15);
    /** Style codes of the create screen's hair and cloth pickers, by position 1-8 (RoleCreatePanel.hairCodes, clothCodes). */
    static final int[] HAIR_CODES = {11, 13, 15, 17, 9, 19, 21, 23};
    static final int[] CLOTH_CODES = {11, 13, 17, 15, 9, 19, 21, 23};
    /** The servers merged into this one (166), each with the account's role there: its name where none is given, profession, level. */
    private static final Object[][] MERGED = {{"晨曦服", null, 2, 20}, {"星辰服", "星辰法师", 5, 30}};

    static final class Account {
        final String name;
        String password;
        final List<Role> roles = new ArrayList<>();
        /** The real name that passed the certification (214), null before. */
        String realName;
        /** The account's roles on each merged server, by its name, until moved here (166); made on the first look. */
        final Map<String, List<Role>> merged = new LinkedHashMap<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    static final class Role {
        final int id;
        String name;
        final int profession;
        final int constellation;
        int hair;
        int cloth;
        int level = 1;
        int exp;
        int nextExp;
        int logins;
        short hp = 100;
        short maxHp = 100;
        short mp = 100;
        short maxMp = 100;
        // where the role stands: map type, id, name, size, tile style, area, tile and facing
        int mapType;
        int mapId;
        String mapName;
        int mapWidth;
        int mapHeight;
        int tileStyle;
        int areaRow;
        int areaColumn;
        int x;
        int y;
        int dir;
        /** Money, bag, equipment and mercenaries (CharacterOps, and the groups that trade them). */
        final Holdings holdings;
        /** VIP level and the end of its term in ms (the role list; 23 carries the term). */
        int vip;
        long vipUntil;

        Role(int id, String name, int profession, int constellation, int hair, int cloth) {
            this.id = id;
            this.name = name;
            this.profession = profession;
            this.constellation = constellation;
            this.hair = hair;
            this.cloth = cloth;
            this.holdings = new Holdings(profession);
            goHome();
        }

        /** The stand-in's one town: an open 40 x 40 map, id 1. */
        void goHome() {
            mapType = 0;
            mapId = 1;
            mapName = "妖精平原"; // the client's own name of map 1 (app.map.MapNames)
            mapWidth = 40;
            mapHeight = 40;
            tileStyle = 0;
            areaRow = 0;
            areaColumn = 0;
            x = 10;
            y = 10;
            dir = 1;
        }
    }

    private final int port;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> devices = new HashMap<>();
    private final Set<String> roleNames = new HashSet<>();
    private final Set<Session> online = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    /** The replies of each group of jobs, each in a file of its own; GameServer keeps the login and the walk. */
    private final List<Ops> groups = List.of(new FieldOps(this), new CharacterOps(this), new TradeOps(this), new EventOps(this));
    private int lastRoleId;
    private int lastGuest;

    GameServer(int port) {
        this.port = port;
    }

    /** The group of that class, for a reply that tells what another group keeps. */
    <T extends Ops> T group(Class<T> type) {
        for (Ops group : groups) {
            if (type.isInstance(group)) {
                return type.cast(group);
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** A profession's name as the client's ClassPalette knows it. */
    static String professionName(int profession) {
        String[] names = {"", "旅行者", "战士", "圣骑士", "游侠", "魔法师", "牧师", "术士", "财宝猎人", "战术家", "游荡者", "药剂师", "武器工匠", "防具工匠", "首饰匠", "厨师"};
        return profession > 0 && profession < names.length ? names[profession] : "";
    }

    /** The role of that name on any account, or null. */
    synchronized Role roleNamed(String name) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    synchronized int online() {
        return online.size();
    }

    /** The sessions online now, for what reaches every role (a horn). */
    synchronized List<Session> sessions() {
        return new ArrayList<>(online);
    }

    /** Tells a session's client where its role stands now (23). */
    void syncPosition(Session session) throws IOException {
        session.positionSync();
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("game server on " + server.getLocalSocketAddress());
            while (true) {
                Socket socket = server.accept();
                new Thread(new Session(socket), "game-link").start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One client connection; every frame is handled under the server's lock. */
    final class Session implements Runnable {
        private final Socket socket;
        Wire.Link link;
        Account account;
        Role role;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (socket) {
                link = new Wire.Link(socket, "game");
                synchronized (GameServer.this) {
                    online.add(this);
                }
                // State 0: connected (LoginScreen.ConnectRequest, ServerEntry.ConnectHandler).
                Wire.Out hello = new Wire.Out(0);
                hello.writeByte(0);
                link.send(hello);
                while (true) {
                    Wire.Frame frame = link.read();
                    synchronized (GameServer.this) {
                        handle(frame.op, frame.in);
                    }
                }
            } catch (IOException e) {
                System.out.println("game: link closed (" + e + ")");
            } finally {
                synchronized (GameServer.this) {
                    online.remove(this);
                }
            }
        }

        private void handle(int op, DataInputStream in) throws IOException {
            switch (op) {
                case 1 -> login(in.readUTF(), in.readUTF());
                case 6 -> reply(6, accounts.containsKey(in.readUTF()) ? 1 : 0);
                case 5 -> register(in.readUTF(), in.readUTF());
                case 235 -> quickRegister(in.readUTF());
                case 9 -> tokenLogin(in);
                case 14 -> changePassword(in.readUTF(), in.readUTF(), in.readUTF());
                case 13 -> roleList();
                case 166 -> mergedRoles(in);
                case 10 -> createRole(in);
                case 11 -> deleteRole(in.readUTF());
                case 12 -> enter(in.readUTF());
                case 70, 206 -> mapEntry(op);
                case 23 -> {
                    positionSync();
                    for (Ops group : groups) {
                        group.placed(this);
                    }
                }
                case 25 -> {
                    if (step(in.readByte())) {
                        for (Ops group : groups) {
                            group.stepped(this);
                        }
                    }
                }
                case 20 -> turn(in.readByte());
                case 187 -> playerInfo();
                case 234 -> {
                    serverTime();
                    for (Ops group : groups) {
                        group.built(this);
                    }
                }
                case 50 -> playerStats();
                case 209 -> functionPoints();
                // 214 sub 7 (sent on map entry) has no reader for a reply at that point, so it gets
                // none; like every other op it is ignored for now.
                default -> {
                    if (op == 214 && certification(in)) {
                        return;
                    }
                    for (Ops group : groups) {
                        if (group.handle(this, op, in)) {
                            return;
                        }
                    }
                    System.out.println("game: op " + op + " ignored");
                }
            }
        }

        void reply(int op, int result) throws IOException {
            Wire.Out out = new Wire.Out(op);
            out.writeByte(result);
            link.send(out);
        }

        /** 1: 0 ok, 3 no such account, 4 wrong password (LoginScreen.LoginRequest). */
        private void login(String name, String password) throws IOException {
            Account found = accounts.get(name);
            if (found == null) {
                reply(1, 3);
            } else if (!found.password.equals(password)) {
                reply(1, 4);
            } else {
                account = found;
                reply(1, 0);
            }
        }

        /**
         * 214 sub 1: user, real name, id number, phone, id type, address; replies 214 [1, code]:
         * 0 certified, 1 refused (PacketHandlers.CertificationHandler). An id card (type 0) needs
         * the 18-character national number whose last character checks the other 17; other papers
         * need a number. Sub 2 asks the state: [2, 1 certified, 0 not]. Other subs are not this
         * job's: false, with the stream as it was.
         */
        private boolean certification(DataInputStream in) throws IOException {
            in.mark(1);
            int sub = in.readByte();
            if (sub == 2 && account != null) {
                Wire.Out out = new Wire.Out(214);
                out.writeByte(2);
                out.writeByte(account.realName != null ? 1 : 0);
                link.send(out);
                return true;
            }
            if (sub != 1 || account == null) {
                in.reset();
                return false;
            }
            in.readUTF(); // the user name the form shows
            String name = in.readUTF().trim();
            String number = in.readUTF().trim().toUpperCase();
            in.readUTF(); // phone
            int type = in.readByte();
            boolean valid = !name.isEmpty() && !number.isEmpty() && (type != 0 || idCardNumber(number));
            if (valid) {
                account.realName = name;
            }
            System.out.println("game: certification of " + account.name + " (" + name + ", " + number + ") "
                    + (valid ? "accepted" : "refused"));
            Wire.Out out = new Wire.Out(214);
            out.writeByte(1);
            out.writeByte(valid ? 0 : 1);
            link.send(out);
            return true;
        }

        /** 17 digits and the check character of GB 11643: weights 2^(17-i) mod 11. */
        private boolean idCardNumber(String number) {
            if (!number.matches("[0-9]{17}[0-9X]")) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            }
            return number.charAt(17) == "10X98765432".charAt(sum % 11);
        }

        /** 5: 0 registered, 1 name taken, 2 empty name or password (LoginScreen.RegisterRequest). */
        private void register(String name, String password) throws IOException {
            if (accounts.containsKey(name)) {
                reply(5, 1);
            } else if (name.isBlank() || password.isBlank()) {
                reply(5, 2);
            } else {
                accounts.put(name, new Account(name, password));
                reply(5, 0);
            }
        }

        /** 235: byte 0, user, token; one account per device id (ServerEntry.QuickRegisterHandler). */
        private void quickRegister(String deviceId) throws IOException {
            Account guest = devices.get(deviceId);
            if (guest == null) {
                String name;
                do {
                    name = "guest" + (++lastGuest);
                } while (accounts.containsKey(name));
                guest = new Account(name, newToken());
                accounts.put(name, guest);
                devices.put(deviceId, guest);
            }
            Wire.Out out = new Wire.Out(235);
            out.writeByte(0);
            out.writeUTF(guest.name);
            out.writeUTF(guest.password);
            link.send(out);
        }

        /**
         * 9: [channel, user id, token, extras] from the SDK's signed-in user. The SDK vouches for
         * the user, so the account under that id is made or given the new token. Replies 9 (user id,
         * service code as text) then 1 (ServerEntry.UidHandler, ServerEntry.LoginHandler).
         */
        private void tokenLogin(DataInputStream in) throws IOException {
            String[] values = new String[in.readUnsignedByte()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readUTF();
            }
            if (values.length < 3 || values[1].isEmpty() || values[2].isEmpty()) {
                reply(1, 3);
                return;
            }
            account = accounts.computeIfAbsent(values[1], id -> new Account(id, ""));
            account.password = values[2];
            Wire.Out out = new Wire.Out(9);
            out.writeUTF(account.name);
            out.writeUTF("1"); // the one server's id
            link.send(out);
            reply(1, 0);
        }

        /** 14: 0 changed, 1 wrong password, 2 no such account (PasswordConfirmListener). */
        private void changePassword(String name, String oldPassword, String newPassword) throws IOException {
            Account found = accounts.get(name);
            if (found == null) {
                reply(14, 2);
            } else if (!found.password.equals(oldPassword)) {
                reply(14, 1);
            } else {
                found.password = newPassword;
                reply(14, 0);
            }
        }

        /** 13: int count, then each role as a u16-length block (GameLoginTask.ModuleDataLoader). */
        private void roleList() throws IOException {
            if (account == null) {
                return;
            }
            Wire.Out out = new Wire.Out(13);
            out.writeInt(account.roles.size());
            for (Role r : account.roles) {
                writeRole(out, r);
            }
            link.send(out);
        }

        /** A role as the role list and the merged servers' roles read it (GameLoginTask, RoleSelectScreen). */
        private void writeRole(Wire.Out out, Role r) throws IOException {
            Wire.Out look = new Wire.Out(0);
            look.writeByte(r.constellation);
            look.writeByte(0); // no titles
            look.writeByte(r.profession);
            look.writeByte(0); // race
            // body, cloth, hair, face, wings, headwear (AnimatedSprite slots)
            CharacterOps.look(look, new int[] {1, r.cloth, r.hair, 0, 0, 0});
            Wire.Out block = new Wire.Out(0);
            block.writeUTF(r.name);
            block.writeByte(r.holdings.rebirths);
            block.writeByte(r.profession);
            block.writeByte(r.level);
            block.writeByte(r.vip);
            block.writeInt(r.exp);
            block.writeInt(r.nextExp);
            block.writeInt(0); // reputation
            block.writeInt(0); // pk
            block.writeUTF(""); // title
            block.writeInt(0); // activity
            block.writeInt(r.logins);
            block.writeBlock(look);
            block.writeBoolean(false); // not locked
            block.writeUTF(""); // rank title
            out.writeBlock(block);
        }

        /**
         * 166 (RoleSelectScreen.ServerLinkHandler), the roles of the servers merged into this one:
         * sub 2 lists the servers [2, int n, names]; sub 3 [server] their account's roles there [3,
         * int n, roles as the role list writes them]; sub 0 [name] asks whether a role may come
         * over under its name [0, 0 free, 1 taken here]; sub 4 [server, name, new name] moves it
         * into the account's roles [4, 0 moved, 1 name taken, 2 no such role or a name not allowed].
         */
        private void mergedRoles(DataInputStream in) throws IOException {
            if (account == null) {
                return;
            }
            if (account.merged.isEmpty()) {
                // the account's role on the first merged server shares the name of its first here
                for (Object[] server : MERGED) {
                    String name = server[1] != null ? (String) server[1]
                            : account.roles.isEmpty() ? "晨曦剑客" : account.roles.get(0).name;
                    int profession = (Integer) server[2];
                    Role r = new Role(++lastRoleId, name, profession, profession + 1, HAIR_CODES[profession], CLOTH_CODES[profession]);
                    r.level = (Integer) server[3];
                    account.merged.put((String) server[0], new ArrayList<>(List.of(r)));
                }
            }
            int sub = in.readByte();
            Wire.Out out = new Wire.Out(166);
            out.writeByte(sub);
            switch (sub) {
                case 2 -> {
                    out.writeInt(account.merged.size());
                    for (String server : account.merged.keySet()) {
                        out.writeUTF(server);
                    }
                }
                case 3 -> {
                    List<Role> there = account.merged.getOrDefault(in.readUTF(), List.of());
                    out.writeInt(there.size());
                    for (Role r : there) {
                        writeRole(out, r);
                    }
                }
                case 0 -> out.writeByte(roleNames.contains(in.readUTF()) ? 1 : 0);
                case 4 -> {
                    List<Role> there = account.merged.getOrDefault(in.readUTF(), List.of());
                    String name = in.readUTF();
                    String newName = in.readUTF();
                    Role found = null;
                    for (Role r : there) {
                        if (r.name.equals(name)) {
                            found = r;
                        }
                    }
                    int status = found == null || !validName(newName) ? 2 : roleNames.contains(newName) ? 1 : 0;
                    if (status == 0) {
                        there.remove(found);
                        found.name = newName;
                        account.roles.add(found);
                        roleNames.add(newName);
                    }
                    out.writeByte(status);
                }
                default -> {
                    System.out.println("game: op 166 sub " + sub + " ignored");
                    return;
                }
            }
            link.send(out);
        }

        /**
         * 10: hair, cloth (picker positions 1-8), constellation (0-11), name, profession code.
         * Replies 0 made, 1 hair, 2 cloth, 3 profession code, 4 name, 5 name taken
         * (RoleCreatePanel.CreateResponseHandler). The role keeps the positions' style codes.
         */
        private void createRole(DataInputStream in) throws IOException {
            int hair = in.readByte();
            int cloth = in.readByte();
            int constellation = in.readByte();
            String name = in.readUTF();
            int profession = in.readByte();
            if (account == null) {
                return;
            }
            int status = hair < 1 || hair > 8 ? 1
                    : cloth < 1 || cloth > 8 ? 2
                    : !PROFESSIONS.contains(profession) ? 3
                    : !validName(name) ? 4
                    : roleNames.contains(name) ? 5 : 0;
            if (status == 0) {
                account.roles.add(new Role(++lastRoleId, name, profession, constellation, HAIR_CODES[hair - 1], CLOTH_CODES[cloth - 1]));
                roleNames.add(name);
            }
            reply(10, status);
        }

        /** The client's own name rule: letters, digits or CJK, at most 10 bytes with CJK as 2. */
        private boolean validName(String name) {
            int width = 0;
            for (char c : name.toCharArray()) {
                boolean letter = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
                if (!letter && (c < '\u4e00' || c >= '\ue76c')) {
                    return false;
                }
                width += c < 255 ? 1 : 2;
            }
            return width > 0 && width <= 10;
        }

        /** 11: role name, "" ; replies 0 deleted, 1 refused (DeleteRoleAction.DeleteResponse). */
        private void deleteRole(String name) throws IOException {
            Role found = account == null ? null : find(name);
            if (found == null) {
                reply(11, 1);
                return;
            }
            account.roles.remove(found);
            roleNames.remove(name);
            reply(11, 0);
        }

        /** 12: role name; replies the role id (RoleScreen.StartResponseHandler). */
        private void enter(String name) throws IOException {
            Role found = account == null ? null : find(name);
            if (found == null) {
                System.out.println("game: no role " + name + " on this account");
                return;
            }
            role = found;
            role.logins++;
            Wire.Out out = new Wire.Out(12);
            out.writeInt(role.id);
            link.send(out);
        }

        private Role find(String name) {
            for (Role r : account.roles) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
            return null;
        }

        /**
         * 70 (screen size, after entering) and 206 (return to town) both answer with the map the
         * role is on: type, int id, u8 width, u8 height, tile style, u8 area row, u8 area column
         * (GameScreen.MapDataHandler, BattleScene.MapChangeHandler).
         */
        void mapEntry(int op) throws IOException {
            if (role == null) {
                return;
            }
            if (op == 206) {
                role.goHome();
            }
            Wire.Out out = new Wire.Out(27);
            out.writeByte(role.mapType);
            out.writeInt(role.mapId);
            out.writeByte(role.mapWidth);
            out.writeByte(role.mapHeight);
            out.writeByte(role.tileStyle);
            out.writeByte(role.areaRow);
            out.writeByte(role.areaColumn);
            link.send(out);
            if (op == 70) {
                // The first 27 builds the field and holds moves (GameScreen.MapDataHandler); the
                // field loads the second itself (BattleScene.loadMap), which lifts the hold.
                link.send(out);
            }
            for (Ops group : groups) {
                group.entered(this);
            }
        }

        /**
         * 23: id, u8 tile x, u8 tile y, facing, state, auth 0, then for the player's own id the
         * timeout in ms, -1 for none (SceneController.PositionSyncHandler).
         */
        private void positionSync() throws IOException {
            if (role == null) {
                return;
            }
            Wire.Out out = new Wire.Out(23);
            out.writeInt(role.id);
            out.writeByte(role.x);
            out.writeByte(role.y);
            out.writeByte(role.dir);
            out.writeByte(0);
            // auth 1 carries a text, a byte and the VIP term's start and end
            out.writeByte(role.vip > 0 ? 1 : 0);
            if (role.vip > 0) {
                out.writeUTF("");
                out.writeByte(0);
                out.writeLong(role.vipUntil - 30L * 24 * 3600 * 1000);
                out.writeLong(role.vipUntil);
            }
            out.writeLong(-1);
            link.send(out);
        }

        /** 25: one tile step as GridMover sends it: 4 y-1, 1 y+1, 2 x-1, 3 x+1. Kept on the map. */
        private boolean step(int direction) {
            if (role == null) {
                return false;
            }
            switch (direction) {
                case 4 -> role.y = Math.max(0, role.y - 1);
                case 1 -> role.y = Math.min(role.mapHeight - 1, role.y + 1);
                case 2 -> role.x = Math.max(0, role.x - 1);
                case 3 -> role.x = Math.min(role.mapWidth - 1, role.x + 1);
                default -> {
                    return false;
                }
            }
            role.dir = direction;
            System.out.println("game: " + role.name + " on " + role.x + "," + role.y);
            return true;
        }

        /** 20: a turn in place toward a blocked tile. */
        private void turn(int direction) {
            if (role != null) {
                role.dir = direction;
            }
        }

        /**
         * 187: role name, the map's name (the mini map's title), a byte and the name's outline
         * colour, 0 for the plain black (MessageHandlers.PlayerInfoHandler).
         */
        private void playerInfo() throws IOException {
            if (role == null) {
                return;
            }
            Wire.Out out = new Wire.Out(187);
            out.writeUTF(role.name);
            out.writeUTF(role.mapName);
            out.writeByte(0);
            out.writeByte(0);
            link.send(out);
        }

        /** 234: long server time (BattleScene.ServerTimeHandler). */
        private void serverTime() throws IOException {
            Wire.Out out = new Wire.Out(234);
            out.writeLong(System.currentTimeMillis());
            link.send(out);
        }

        /**
         * 50: rebirth, hp, max hp, mp, max mp, level, and two ints taken as exp and next-level
         * exp (MessageHandlers.PlayerStatsHandler).
         */
        private void playerStats() throws IOException {
            if (role == null) {
                return;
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
            link.send(out);
        }

        /** 209: count of function points on the map; the stand-in's map has none (SkillTableHandler). */
        private void functionPoints() throws IOException {
            Wire.Out out = new Wire.Out(209);
            out.writeByte(0);
            link.send(out);
        }

        private String newToken() {
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                token.append(Character.forDigit(random.nextInt(16), 16));
            }
            return token.toString();
        }
    }
}
