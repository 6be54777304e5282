/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * CharacterOps: the replies for character, items, forge and mercenaries, from the role's
 * Holdings. Each reply has the layout its client handler reads; the handler is named beside it.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class CharacterOps implements Ops {
    private final GameServer server;

    CharacterOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        GameServer.Role role = session.role;
        if (role == null) {
            return false;
        }
        Holdings h = role.holdings;
        in.mark(1 << 16);
        boolean mine = switch (op) {
            case 41 -> send(session, bag(h));
            case 132 -> send(session, money(h));
            case 228 -> sort(session, h);
            case 51 -> discard(session, h, in.readInt());
            case 54 -> split(session, h, in.readInt(), in.readUnsignedByte());
            case 44 -> unseal(session, h, in.readByte(), in.readInt());
            case 56 -> use(session, role, in.readInt(), in.readInt());
            case 57 -> send(session, targets(role));
            case 126 -> store(session, h, in.readInt());
            case 34 -> giveUp(h);
            case 148 -> serviceShop(session, h, in);
            case 30 -> equip(session, role, in.readInt());
            case 31 -> unequip(session, role, 31, in.readByte(), 0);
            case 37 -> equipMercenary(session, role, in.readInt(), in.readInt());
            case 38 -> unequip(session, role, 38, in.readByte(), in.readInt());
            case 43 -> send(session, worn(role, in.readUTF()));
            case 36 -> send(session, mercenaryWorn(role, in.readInt()));
            case 40 -> send(session, details(role));
            case 220 -> send(session, characterInfo(session, role, in.readByte(), in.readInt()));
            case 152 -> mercenaryDetails(session, role, in.readInt());
            case 128 -> send(session, party(h));
            case 129 -> send(session, fighting(h));
            case 153 -> toggleFighting(session, h, in.readInt());
            case 154 -> fire(session, h, in.readInt());
            case 77 -> send(session, rankInfo(h, in.readUTF()));
            case 73 -> send(session, troops());
            case 64 -> fashion(session, in);
            case 69 -> send(session, jobList(role));
            case 221 -> send(session, talents(h));
            case 167 -> jobPoints(session, h, in);
            case 78 -> changeJob(session, role, in.readUnsignedByte());
            case 79 -> send(session, runes(h));
            case 108 -> rune(session, h, in.readByte(), in.readShort());
            case 123 -> send(session, teacher(h, in.readInt()));
            case 122 -> learn(session, h, in.readInt(), in.readInt());
            case 120 -> true;
            case 124 -> forge(session, role, in);
            case 59 -> inlay(session, role, in.readInt(), in.readInt());
            case 157 -> repair(session, role, in.readInt(), in.readInt());
            case 95 -> send(session, recipes());
            case 58 -> craft(session, role, in.readShort());
            case 151 -> send(session, mercenaries(h));
            case 252 -> sacrifice(session, role, in);
            case 225 -> evolveOrFuse(session, role, in);
            case 68 -> mercenaryStone(session, role, in);
            case 159 -> dress(session, role, in);
            case 74 -> reincarnation(session, role, in);
            case 164 -> send(session, restoreCost(role, in.readInt()));
            case 165 -> restore(session, role, in.readInt());
            case 173 -> true;
            case 45 -> hire(session, h, in.readByte());
            case 48 -> abandon(h);
            case 75 -> detail(session, role, in);
            default -> false;
        };
        if (!mine) {
            in.reset();
            return false;
        }
        if (h.overflowed) {
            h.overflowed = false;
            send(session, backpack(h));
        }
        return true;
    }

    @Override
    public void entered(GameServer.Session session) throws IOException {
        Holdings h = session.role.holdings;
        send(session, money(h));
        if (!h.overflow.isEmpty()) {
            send(session, backpack(h));
        }
    }

    private static boolean send(GameServer.Session session, Wire.Out out) throws IOException {
        session.link.send(out);
        return true;
    }

    private static boolean reply(GameServer.Session session, int op, int... bytes) throws IOException {
        Wire.Out out = new Wire.Out(op);
        for (int b : bytes) {
            out.writeByte(b);
        }
        return send(session, out);
    }

    // ---- bag ------------------------------------------------------------------------------

    /** 41: the bag (ItemListPacket). */
    private static Wire.Out bag(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(41);
        h.writeBag(out);
        return out;
    }

    /** 132: gold, gems (PacketHandlers.StatUpdateHandler). */
    private static Wire.Out money(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(132);
        out.writeInt(h.gold);
        out.writeInt(h.gems);
        return out;
    }

    /** 228: 0 sorted (BagScreen.SortResponse). */
    private static boolean sort(GameServer.Session session, Holdings h) throws IOException {
        h.sort();
        return reply(session, 228, 0);
    }

    /** 51 [item]: the whole stack goes; 0 done, 1 no such item (BagWindow.DiscardResponse). */
    private static boolean discard(GameServer.Session session, Holdings h, int id) throws IOException {
        Holdings.Item item = h.find(id);
        if (item != null) {
            h.remove(item);
        }
        return reply(session, 51, item == null ? 1 : 0);
    }

    /**
     * 54 [item, amount]: int, the new stack's id, or 0 when the stack holds no more than that or
     * the bag has no room (SplitDialog's free and batch splits; a batch splits until 0 comes back).
     */
    private static boolean split(GameServer.Session session, Holdings h, int id, int amount) throws IOException {
        Holdings.Item item = h.find(id);
        Wire.Out out = new Wire.Out(54);
        if (item == null || amount < 1 || amount >= item.count || h.bagFull()) {
            out.writeInt(0);
        } else {
            // a stack of its own beside the first, which Holdings.add would join back
            Holdings.Item part = item.split(amount);
            h.bag.add(part);
            out.writeInt(part.id);
        }
        return send(session, out);
    }

    /** What an unseal costs, in 圣光之石. */
    private static final int UNSEAL_COST = 1;
    private static final String UNSEAL_STONE = "圣光之石";

    /**
     * 44 [mode, item]: mode 0 asks the cost (0, 0, int cost), mode 1 unseals (1, status: 0 done,
     * 1 not sealed, 2 not equipment, 3 too few stones) (BagWindow.UnlockResponse, UnsealResponse).
     */
    private static boolean unseal(GameServer.Session session, Holdings h, int mode, int id) throws IOException {
        Holdings.Item item = h.find(id);
        int status = item == null || (item.actions & Holdings.UNSEAL) == 0 ? 1 : !item.isEquipment() ? 2 : 0;
        Wire.Out out = new Wire.Out(44);
        out.writeByte(mode);
        if (mode == 0) {
            out.writeByte(status);
            out.writeInt(UNSEAL_COST);
            return send(session, out);
        }
        if (status == 0 && !h.take(h.findNamed(UNSEAL_STONE), UNSEAL_COST)) {
            status = 3;
        }
        if (status == 0) {
            item.actions = Holdings.EQUIPMENT_ACTIONS;
        }
        out.writeByte(status);
        return send(session, out);
    }

    /** The mall's month card (TradeOps), which makes the role a member when it is used. */
    static final String MONTH_CARD = "会员月卡";

    /**
     * 56 [item, target]: uses one item on the role or a mercenary. A potion heals 50 HP; the
     * experience pill raises the role 10 levels (and 50 follows); the month card makes a member.
     * Replies 0, result 1, a byte, the target's rebirths, hp, max hp, mp, max mp and the count
     * left (BagWindow.UseResponse, UseItemHandler); 3 no such item, 4 cannot be used. The random
     * teleport scroll (25/74) moves the role and is the field group's.
     */
    private boolean use(GameServer.Session session, GameServer.Role role, int id, int targetId) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item item = h.find(id);
        if (item != null && item.kind == Holdings.TOOL && item.subtype == 74) {
            return false;
        }
        if (item == null) {
            return reply(session, 56, 3);
        }
        if (item.name.equals(MONTH_CARD)) {
            // thirty days a member, which the role's position (23) carries: 0, the kind and subtype
            h.take(item, 1);
            role.vip = Math.max(1, role.vip);
            role.vipUntil = Math.max(role.vipUntil, System.currentTimeMillis()) + 30L * 24 * 3600 * 1000;
            reply(session, 56, 0, item.kind, item.subtype);
            server.syncPosition(session);
            return true;
        }
        Holdings.Mercenary merc = h.mercenary(targetId);
        if (item.kind != Holdings.POTION || (merc == null && targetId != role.id) || (item.subtype == Holdings.EXP_PILL && merc != null)) {
            return reply(session, 56, 4);
        }
        h.take(item, 1);
        if (item.subtype == Holdings.EXP_PILL) {
            role.level = Math.min(MAX_LEVEL, role.level + 10);
        }
        Wire.Out out = new Wire.Out(56);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(h.rebirths);
        if (merc != null) {
            merc.hp = Math.min(merc.maxHp, merc.hp + 50);
            out.writeShort(merc.hp);
            out.writeShort(merc.maxHp);
            out.writeShort(merc.mp);
            out.writeShort(merc.maxMp);
        } else {
            if (item.subtype != Holdings.EXP_PILL) {
                role.hp = (short) Math.min(role.maxHp, role.hp + 50);
            }
            out.writeShort(role.hp);
            out.writeShort(role.maxHp);
            out.writeShort(role.mp);
            out.writeShort(role.maxMp);
        }
        out.writeByte(item.count);
        send(session, out);
        if (item.subtype == Holdings.EXP_PILL) {
            send(session, stats(role));
        }
        return true;
    }

    /** The highest level. */
    static final int MAX_LEVEL = 99;

    /**
     * 50: rebirths, hp, max hp, mp, max mp, level, exp, next (MessageHandlers.PlayerStatsHandler),
     * sent when the level changed.
     */
    static Wire.Out stats(GameServer.Role role) throws IOException {
        Wire.Out out = new Wire.Out(50);
        out.writeByte(role.holdings.rebirths);
        out.writeShort(role.hp);
        out.writeShort(role.maxHp);
        out.writeShort(role.mp);
        out.writeShort(role.maxMp);
        out.writeByte(role.level);
        out.writeInt(role.exp);
        out.writeInt(role.nextExp);
        return out;
    }

    /**
     * 57: whom an item can be used on, two lists of {id, name, look, hp, max hp, mp, max mp,
     * level}: the role, then its mercenaries (BagWindow.ItemListResponse).
     */
    private static Wire.Out targets(GameServer.Role role) throws IOException {
        Wire.Out out = new Wire.Out(57);
        out.writeByte(1);
        out.writeInt(role.id);
        out.writeUTF(role.name);
        look(out, new int[] {1, role.cloth, role.hair, 0, 0, 0});
        out.writeShort(role.hp);
        out.writeShort(role.maxHp);
        out.writeShort(role.mp);
        out.writeShort(role.maxMp);
        out.writeByte(role.level);
        out.writeByte(role.holdings.mercenaries.size());
        for (Holdings.Mercenary m : role.holdings.mercenaries) {
            out.writeInt(m.id);
            out.writeUTF(m.name);
            look(out, mercenaryLook(m));
            out.writeShort(m.hp);
            out.writeShort(m.maxHp);
            out.writeShort(m.mp);
            out.writeShort(m.maxMp);
            out.writeByte(m.level);
        }
        return out;
    }

    static void look(Wire.Out out, int[] parts) throws IOException {
        out.writeByte(parts.length);
        for (int part : parts) {
            out.writeInt(part);
        }
    }

    /** A mercenary's figure: the create screen's figure (body 2) in a cloth and hair of its pickers' style codes, by its id. */
    static int[] mercenaryLook(Holdings.Mercenary m) {
        return new int[] {2, GameServer.CLOTH_CODES[m.id % 8], GameServer.HAIR_CODES[(m.id + 3) % 8], 0, 0, 0};
    }

    /** The bag expansion, as the service shop sells it (ShopDialog mode 0 looks for 25/5). */
    private static final int EXPANSION_PRICE = 10;
    private static final int EXPANSION_ID = 1;
    /** The lottery's ticket, as the service shop sells it (ShopDialog mode 1 looks for 25/16), and how many a purchase takes. */
    private static final int TICKET_PRICE = 5;
    private static final int TICKET_ID = 2;
    private static final int TICKETS_AT_ONCE = 99;

    /**
     * 148 sub 0: the service shop's list, UTF, count, entries {icon, name, actions, id, count,
     * subtype, quality, kind, how many may be bought, sell price, UTF, price, currency (1 gems),
     * text}, then int, int, short. Sub 1 [id, count] buys: 1, 0, gold, gems, or 1 and 2 wrong
     * count, 3 too few gems (ShopDialog, which looks for kind 25 subtype 5 in mode 0 and 16,
     * the lottery's ticket, in mode 1; a ticket joins the role's tickets of the lottery, 84).
     */
    private boolean serviceShop(GameServer.Session session, Holdings h, DataInputStream in) throws IOException {
        int sub = in.readByte();
        int room = (Holdings.MAX_CAPACITY - h.capacity) / Holdings.EXPANSION;
        Wire.Out out = new Wire.Out(148);
        if (sub == 0) {
            out.writeByte(0);
            out.writeUTF("");
            out.writeByte(2);
            out.writeInt(252);
            out.writeUTF("背包扩充");
            out.writeByte(Holdings.USE);
            out.writeByte(EXPANSION_ID);
            out.writeByte(1);
            out.writeInt(5);
            out.writeByte(1);
            out.writeByte(Holdings.TOOL);
            out.writeByte(room);
            out.writeByte(0);
            out.writeUTF("背包扩充");
            out.writeByte(EXPANSION_PRICE);
            out.writeInt(1);
            out.writeUTF("背包增加" + Holdings.EXPANSION + "格。");
            out.writeInt(252);
            out.writeUTF("抽奖券");
            out.writeByte(Holdings.USE);
            out.writeByte(TICKET_ID);
            out.writeByte(1);
            out.writeInt(16);
            out.writeByte(1);
            out.writeByte(Holdings.TOOL);
            out.writeByte(TICKETS_AT_ONCE);
            out.writeByte(0);
            out.writeUTF("抽奖券");
            out.writeByte(TICKET_PRICE);
            out.writeInt(1);
            out.writeUTF("欢乐抽抽抽抽奖一次。");
            out.writeInt(0);
            out.writeInt(0);
            out.writeShort(0);
            return send(session, out);
        } else if (sub == 1) {
            int id = in.readInt();
            int count = in.readUnsignedByte();
            boolean ticket = id == TICKET_ID;
            out.writeByte(1);
            if (id != EXPANSION_ID && !ticket || count < 1 || count > (ticket ? TICKETS_AT_ONCE : room)) {
                out.writeByte(2);
            } else if (!h.takeGems(count * (ticket ? TICKET_PRICE : EXPANSION_PRICE))) {
                out.writeByte(3);
            } else {
                if (ticket) {
                    server.group(EventOps.class).standing(session).tickets += count;
                } else {
                    h.capacity += count * Holdings.EXPANSION;
                }
                out.writeByte(0);
                out.writeInt(h.gold);
                out.writeInt(h.gems);
            }
            return send(session, out);
        }
        return false;
    }

    // ---- temporary backpack ---------------------------------------------------------------

    /** 32: the items that did not fit (MessageHandlers.ItemListHandler opens BackpackScreen). */
    private static Wire.Out backpack(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(32);
        out.writeByte(h.overflow.size());
        for (Holdings.Item item : h.overflow) {
            out.writeInt(item.id);
            out.writeUTF(item.name);
            out.writeByte(item.actions);
            out.writeInt(item.icon);
            out.writeByte(0);
            out.writeUTF(item.name);
            out.writeByte(0);
            out.writeByte(item.count);
            out.writeUTF(item.text);
            out.writeByte(0);
        }
        return out;
    }

    /** 126 [item]: into the bag; 0 done, 1 bag full, 2 no such item (BackpackScreen.StoreItemResponse). */
    private static boolean store(GameServer.Session session, Holdings h, int id) throws IOException {
        Holdings.Item item = h.findOverflow(id);
        if (item == null) {
            return reply(session, 126, 2);
        } else if (h.bagFull()) {
            return reply(session, 126, 1);
        }
        h.overflow.remove(item);
        h.bag.add(item);
        return reply(session, 126, 0);
    }

    /** 34: the rest of the temporary backpack is given up; no reply (BackpackScreen.GiveUpButton). */
    private static boolean giveUp(Holdings h) {
        h.overflow.clear();
        return true;
    }

    // ---- equip ----------------------------------------------------------------------------

    /**
     * 30 [item]: the role wears a bag item, what it wore goes to the bag. 0 and the place, 1 no
     * such item, 2 not equipment, 3 level too low (BagScreen.EquipResponse, EquipmentScreen.EquipItemHandler).
     */
    private static boolean equip(GameServer.Session session, GameServer.Role role, int id) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item item = h.find(id);
        int status = item == null ? 1 : !item.isEquipment() || item.slot() < 0 ? 2 : item.level > role.level ? 3 : 0;
        if (status != 0) {
            return reply(session, 30, status);
        }
        wear(h, h.worn, item);
        return reply(session, 30, 0, item.slot());
    }

    private static void wear(Holdings h, Holdings.Item[] worn, Holdings.Item item) {
        h.remove(item);
        Holdings.Item old = worn[item.slot()];
        worn[item.slot()] = item;
        if (old != null) {
            h.bag.add(old);
        }
    }

    /**
     * 31 [place] (the role) and 38 [place, mercenary]: the worn item goes to the bag. 31: 0 done,
     * 2 nothing there, 3 bag full (EquipmentScreen.UnequipPartHandler); 38: 0 done, 2 nothing
     * there, 3 no such mercenary, 4 bag full (UnequipSlotHandler).
     */
    private static boolean unequip(GameServer.Session session, GameServer.Role role, int op, int slot, int mercenaryId) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item[] worn = h.wornBy(mercenaryId, role.id);
        if (worn == null) {
            return reply(session, op, 3);
        } else if (slot < 0 || slot >= Holdings.PLACES || worn[slot] == null) {
            return reply(session, op, 2);
        } else if (h.bagFull()) {
            return reply(session, op, op == 31 ? 3 : 4);
        }
        h.bag.add(worn[slot]);
        worn[slot] = null;
        return reply(session, op, 0);
    }

    /**
     * 37 [item, mercenary]: a mercenary wears a bag item. 0 and a byte, 2 no such item, 3 not
     * equipment, 4 no such mercenary, 6 its level too low (EquipmentScreen.EquipSlotHandler).
     */
    private static boolean equipMercenary(GameServer.Session session, GameServer.Role role, int id, int mercenaryId) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item item = h.find(id);
        Holdings.Mercenary m = h.mercenary(mercenaryId);
        int status = item == null ? 2 : !item.isEquipment() || item.slot() < 0 ? 3 : m == null ? 4 : item.level > m.level ? 6 : 0;
        if (status != 0) {
            return reply(session, 37, status);
        }
        wear(h, m.worn, item);
        return reply(session, 37, 0, item.slot());
    }

    /** The values a worn set adds up to: attack (the upper values) and defence. */
    private static int[] sums(Holdings.Item[] worn) {
        int attack = 0;
        int defence = 0;
        for (Holdings.Item i : worn) {
            if (i != null) {
                attack += i.values[5] + i.refine * 2;
                defence += i.values[6] + i.refine * 2;
            }
        }
        return new int[] {attack, defence};
    }

    /** The 14 values of an item's equipment block, then durability (both slot replies). */
    private static void values(Wire.Out out, Holdings.Item item) throws IOException {
        for (short value : item.values) {
            out.writeShort(value);
        }
    }

    /**
     * 43 [role name]: what that role wears: 0, name, two bytes, 14 shorts, then six places, each a
     * byte 1 and {place, place kind, name, count, byte, refine, free sockets, byte, actions, kind,
     * id, byte, 14 values, durability, max durability} or a byte 0; 1 when no role has that name
     * (EquipmentScreen.SlotInfoHandler, RepairPanel).
     */
    private Wire.Out worn(GameServer.Role role, String name) throws IOException {
        GameServer.Role owner = name.equals(role.name) ? role : server.roleNamed(name);
        Wire.Out out = new Wire.Out(43);
        if (owner == null) {
            out.writeByte(1);
            return out;
        }
        out.writeByte(0);
        out.writeUTF(owner.name);
        out.writeByte(owner.level);
        out.writeByte(owner.profession);
        for (int i = 0; i < 14; i++) {
            out.writeShort(0);
        }
        Holdings.Item[] worn = owner.holdings.worn;
        out.writeByte(worn.length);
        for (int slot = 0; slot < worn.length; slot++) {
            Holdings.Item item = worn[slot];
            out.writeByte(item == null ? 0 : 1);
            if (item != null) {
                out.writeByte(slot);
                out.writeByte(item.place);
                out.writeUTF(item.name);
                out.writeInt(item.count);
                out.writeByte(0);
                out.writeByte(item.refine);
                out.writeByte(item.sockets);
                out.writeByte(0);
                out.writeByte(item.actions);
                out.writeByte(item.kind);
                out.writeInt(item.id);
                out.writeByte(1);
                values(out, item);
                out.writeShort(item.durability);
                out.writeShort(item.maxDurability);
            }
        }
        return out;
    }

    /**
     * 36 [mercenary]: what it wears: 0, two UTFs, a byte, 14 shorts, a count and each item {id,
     * name, kind, byte, count, actions, byte, level, refine, free sockets, 14 values, place kind,
     * durability, max durability}; 1 when there is no such mercenary (EquipmentScreen.SlotDataHandler).
     */
    private static Wire.Out mercenaryWorn(GameServer.Role role, int id) throws IOException {
        Holdings.Mercenary m = role.holdings.mercenary(id);
        Wire.Out out = new Wire.Out(36);
        if (m == null) {
            out.writeByte(1);
            return out;
        }
        out.writeByte(0);
        out.writeUTF(m.name);
        out.writeUTF(GameServer.professionName(m.profession));
        out.writeByte(m.level);
        for (int i = 0; i < 14; i++) {
            out.writeShort(0);
        }
        int count = 0;
        for (Holdings.Item item : m.worn) {
            count += item == null ? 0 : 1;
        }
        out.writeByte(count);
        for (Holdings.Item item : m.worn) {
            if (item != null) {
                out.writeInt(item.id);
                out.writeUTF(item.name);
                out.writeByte(item.kind);
                out.writeByte(0);
                out.writeInt(item.count);
                out.writeByte(item.actions);
                out.writeByte(0);
                out.writeShort(item.level);
                out.writeByte(item.refine);
                out.writeByte(item.sockets);
                values(out, item);
                out.writeByte(item.place);
                out.writeShort(item.durability);
                out.writeShort(item.maxDurability);
            }
        }
        return out;
    }

    /** Base attributes of a level: strength, constitution, spirit, wisdom, agility, luck. */
    private static int[] attributes(int level) {
        return new int[] {5 + level, 5 + level, 4 + level, 4 + level, 5 + level, 3};
    }

    /**
     * 40: the role's own sheet (RecruitScreen.DetailHandler, EquipmentScreen.PlayerInfoHandler):
     * name, title badge, level, exp, next, job id, job level, job exp, job next, hp, max hp, mp,
     * max mp, shorts attack, magic, defence, magic defence, speed, hit, dodge, crit; ints the six
     * attributes and the four elements; loyalty; bytes jobs held, jobs allowed, guard, guard
     * level, destiny, destiny; ints load and eight further values.
     */
    private static Wire.Out details(GameServer.Role role) throws IOException {
        Holdings h = role.holdings;
        int[] sums = sums(h.worn);
        Wire.Out out = new Wire.Out(40);
        out.writeUTF(role.name);
        out.writeByte(0);
        out.writeByte(role.level);
        out.writeInt(role.exp);
        out.writeInt(role.nextExp);
        out.writeByte(h.job);
        out.writeByte(h.jobs.get(h.job));
        out.writeInt(h.jobExp);
        out.writeInt(100);
        out.writeInt(role.hp);
        out.writeInt(role.maxHp);
        out.writeInt(role.mp);
        out.writeInt(role.maxMp);
        out.writeShort(10 + sums[0]);
        out.writeShort(8);
        out.writeShort(5 + sums[1]);
        out.writeShort(5);
        out.writeShort(10);
        out.writeShort(90);
        out.writeShort(5);
        out.writeShort(3);
        for (int a : attributes(role.level)) {
            out.writeInt(a);
        }
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        out.writeUTF("");
        out.writeByte(h.jobs.size());
        out.writeByte(Holdings.JOBS_ALLOWED);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(100);
        for (int i = 0; i < 8; i++) {
            out.writeInt(0);
        }
        return out;
    }

    private static final String[] CONSTELLATIONS = {"牧羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "室女座", "天秤座", "天蝎座", "射手座", "摩羯座", "宝瓶座", "双鱼座"};

    /**
     * 220 [0 own / 1 other, id]: the details page of the role or of one of its mercenaries
     * (PlayerInfo, shown by game.ui.panel2.CharacterPanel): 0, gems, gold, rank title, name, id,
     * job, job level, level, constellation, a byte, rebirths, exp, next, hp, max hp, mp, max mp,
     * the look, shorts attack, magic, defence, magic defence, crit %, absolute dodge %, hit,
     * dodge, load, speed; ints the six attributes; eight shorts (parry to teamwork); ints the four
     * elements (earth, water, fire, wind), physical and magic reduction %, job exp and next; bytes
     * jobs held and allowed, guard and guard level; ints soul runes, fame, arena points, honour and
     * tower points (a mercenary has none of the role's own). 1 for any other id.
     */
    private Wire.Out characterInfo(GameServer.Session session, GameServer.Role role, int other, int id) throws IOException {
        Wire.Out out = new Wire.Out(220);
        Holdings h = role.holdings;
        Holdings.Mercenary m = other == 0 ? null : h.mercenary(id);
        if (other == 0 ? id != role.id : m == null) {
            out.writeByte(1);
            return out;
        }
        int level = m == null ? role.level : m.level;
        int[] sums = sums(m == null ? h.worn : m.worn);
        out.writeByte(0);
        out.writeInt(h.gems);
        out.writeInt(h.gold);
        out.writeUTF("平民");
        out.writeUTF(m == null ? role.name : m.name);
        out.writeInt(id);
        out.writeByte(m == null ? h.job : m.profession);
        out.writeInt(m == null ? h.jobs.get(h.job) : 0);
        out.writeInt(level);
        out.writeUTF(m == null ? CONSTELLATIONS[role.constellation % CONSTELLATIONS.length] : "");
        out.writeByte(0);
        out.writeByte(m == null ? h.rebirths : 0);
        int[] meters = m == null ? new int[] {role.exp, role.nextExp, role.hp, role.maxHp, role.mp, role.maxMp}
                : new int[] {0, 0, m.hp, m.maxHp, m.mp, m.maxMp};
        for (int v : meters) {
            out.writeInt(v);
        }
        look(out, m == null ? new int[] {1, role.cloth, role.hair, 0, 0, 0} : mercenaryLook(m));
        for (int v : new int[] {10 + sums[0], 8, 5 + sums[1], 5, 3, 0, 90, 5, 100, 10}) {
            out.writeShort(v);
        }
        for (int a : attributes(level)) {
            out.writeInt(a);
        }
        for (int i = 0; i < 8; i++) {
            out.writeShort(0);
        }
        for (int i = 0; i < 6; i++) {
            out.writeInt(0);
        }
        out.writeInt(m == null ? h.jobExp : 0);
        out.writeInt(100);
        out.writeByte(m == null ? h.jobs.size() : 0);
        out.writeByte(Holdings.JOBS_ALLOWED);
        out.writeByte(0);
        out.writeByte(0);
        EventOps.Standing s = server.group(EventOps.class).standing(session);
        int[] points = m == null ? new int[] {h.runes.size(), h.fame, s.arenaPoints, server.group(TradeOps.class).ledger(role).honour, s.towerPoints}
                : new int[5];
        for (int v : points) {
            out.writeInt(v);
        }
        return out;
    }

    /**
     * 152 [mercenary]: its sheet (PlayerDataPacket): id, hero id, name, look, six attributes,
     * loyalty, profession name, badge, level, exp, next, hp, max hp, mp, max mp, seven shorts,
     * nine ints, four empty troop lists, six growth shorts, a level byte, four elements, a kind.
     * No reply for an unknown id.
     */
    private static boolean mercenaryDetails(GameServer.Session session, GameServer.Role role, int id) throws IOException {
        Holdings.Mercenary m = role.holdings.mercenary(id);
        if (m == null) {
            return true;
        }
        Wire.Out out = new Wire.Out(152);
        fullSheet(out, m);
        return send(session, out);
    }

    /** A mercenary's sheet as 152 carries it; evolving and fusing (225) reply the same layout. */
    private static void fullSheet(Wire.Out out, Holdings.Mercenary m) throws IOException {
        out.writeInt(m.id);
        sheetAfterId(out, m, mercenaryLook(m));
    }

    /** The sheet from its hero id on, in a given look; a kept mercenary's sheet (TradeOps, 67 sub 1) is this alone. */
    static void sheetAfterId(Wire.Out out, Holdings.Mercenary m, int[] parts) throws IOException {
        int[] sums = sums(m.worn);
        out.writeInt(0);
        out.writeUTF(m.name);
        look(out, parts);
        for (int a : attributes(m.level)) {
            out.writeInt(a);
        }
        out.writeUTF("忠诚");
        out.writeUTF(GameServer.professionName(m.profession));
        out.writeByte(0);
        out.writeByte(m.level);
        out.writeInt(0);
        out.writeInt(100);
        out.writeInt(m.hp);
        out.writeInt(m.maxHp);
        out.writeInt(m.mp);
        out.writeInt(m.maxMp);
        out.writeShort(8 + sums[0]);
        out.writeShort(4);
        out.writeShort(4 + sums[1]);
        out.writeShort(4);
        out.writeShort(85);
        out.writeShort(5);
        out.writeShort(60);
        out.writeInt(3);
        for (int i = 0; i < 8; i++) {
            out.writeInt(0);
        }
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        for (int i = 0; i < 6; i++) {
            out.writeShort(10);
        }
        out.writeByte(m.star);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        out.writeByte(0);
    }

    /** How many mercenaries may fight at once. */
    private static final int FIGHTING_LIMIT = 2;

    /**
     * 128: the party (PartyPanel): a byte, the mercenaries {id, look, fighting 1/0, loyalty},
     * then a gender byte each.
     */
    private static Wire.Out party(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(128);
        out.writeByte(1);
        out.writeByte(h.mercenaries.size());
        for (Holdings.Mercenary m : h.mercenaries) {
            out.writeInt(m.id);
            look(out, mercenaryLook(m));
            out.writeByte(m.fighting ? 1 : 0);
            out.writeByte(100);
        }
        for (int i = 0; i < h.mercenaries.size(); i++) {
            out.writeByte(0);
        }
        return out;
    }

    /** 129: fighting count and limit (RecruitScreen.ToggleReplyHandler). */
    private static Wire.Out fighting(Holdings h) throws IOException {
        int count = 0;
        for (Holdings.Mercenary m : h.mercenaries) {
            count += m.fighting ? 1 : 0;
        }
        Wire.Out out = new Wire.Out(129);
        out.writeByte(count);
        out.writeByte(FIGHTING_LIMIT);
        return out;
    }

    /** 153 [mercenary]: to fight or to stand by; 0 done, 1 the limit is reached (HireReplyHandler). */
    private static boolean toggleFighting(GameServer.Session session, Holdings h, int id) throws IOException {
        Holdings.Mercenary m = h.mercenary(id);
        if (m == null) {
            return reply(session, 153, 2);
        }
        if (!m.fighting && fighting(h).payload()[0] >= FIGHTING_LIMIT) {
            return reply(session, 153, 1);
        }
        m.fighting = !m.fighting;
        return reply(session, 153, 0);
    }

    /** 154 [mercenary]: dismissed, its equipment back to the bag; 0 and its id (FireReplyHandler). */
    private static boolean fire(GameServer.Session session, Holdings h, int id) throws IOException {
        Holdings.Mercenary m = h.mercenary(id);
        if (m == null) {
            return reply(session, 154, 1);
        }
        h.mercenaries.remove(m);
        for (Holdings.Item item : m.worn) {
            if (item != null) {
                h.add(item);
            }
        }
        Wire.Out out = new Wire.Out(154);
        out.writeByte(0);
        out.writeInt(id);
        return send(session, out);
    }

    /**
     * 77 [name]: the role's rank: 0, fame, a byte, rank title, fighting limit, jobs allowed, an
     * int, 0 for no next rank (RecruitScreen.InfoHandler).
     */
    private static Wire.Out rankInfo(Holdings h, String name) throws IOException {
        Wire.Out out = new Wire.Out(77);
        out.writeByte(0);
        out.writeInt(h.fame);
        out.writeByte(0);
        out.writeUTF("平民");
        out.writeByte(FIGHTING_LIMIT);
        out.writeByte(Holdings.JOBS_ALLOWED);
        out.writeInt(0);
        out.writeByte(0);
        return out;
    }

    /** 73: the role's troops; it leads none (RecruitScreen.TroopListHandler). */
    private static Wire.Out troops() throws IOException {
        Wire.Out out = new Wire.Out(73);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        return out;
    }

    /**
     * 64: fashion. Sub 0 the held fashion items and sub 1 [owner] the worn ones: none are held,
     * so both lists are empty; subs 2 and 3 (wear, take off) fail (EquipmentScreen.ItemSyncHandler).
     */
    private static boolean fashion(GameServer.Session session, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(64);
        out.writeByte(sub);
        if (sub == 0 || sub == 1) {
            out.writeInt(0);
        } else {
            out.writeByte(1);
        }
        return send(session, out);
    }

    // ---- profession -------------------------------------------------------------------------

    /** Jobs one may take up with no other job first. */
    private static final int[] OPEN_JOBS = {2, 3, 4, 5, 6, 7};
    /** Jobs that need another job's level: job, the job needed, its level. */
    private static final int[][] LOCKED_JOBS = {{9, 2, 20}, {10, 4, 20}};
    /** The most points a job takes. */
    private static final int MAX_JOB_POINTS = 30;

    /** One job as the career list reads it: id, points, label, two ints, skills learnt/total. */
    private static void job(Wire.Out out, int id, int points) throws IOException {
        out.writeByte(id);
        out.writeByte(points);
        out.writeUTF(GameServer.professionName(id));
        out.writeInt(0);
        out.writeInt(100);
        out.writeShort(0);
        out.writeShort(3);
        out.writeShort(0);
        out.writeShort(3);
    }

    /**
     * 69: the jobs (CareerScreen.JobListHandler; RecruitScreen reads the first group): the other
     * jobs held {id, points, label, ...}; jobs open to take up {id, label, two shorts}; locked
     * jobs {id, label, job needed, its level, two shorts}; then the current job.
     */
    private static Wire.Out jobList(GameServer.Role role) throws IOException {
        Holdings h = role.holdings;
        Wire.Out out = new Wire.Out(69);
        out.writeByte(h.jobs.size() - 1);
        for (java.util.Map.Entry<Integer, Integer> e : h.jobs.entrySet()) {
            if (e.getKey() != h.job) {
                job(out, e.getKey(), e.getValue());
            }
        }
        java.util.List<Integer> open = new java.util.ArrayList<>();
        for (int id : OPEN_JOBS) {
            if (!h.jobs.containsKey(id)) {
                open.add(id);
            }
        }
        out.writeByte(open.size());
        for (int id : open) {
            out.writeByte(id);
            out.writeUTF(GameServer.professionName(id));
            out.writeShort(0);
            out.writeShort(3);
        }
        out.writeByte(LOCKED_JOBS.length);
        for (int[] locked : LOCKED_JOBS) {
            out.writeByte(locked[0]);
            out.writeUTF(GameServer.professionName(locked[0]));
            out.writeByte(locked[1]);
            out.writeByte(locked[2]);
            out.writeShort(0);
            out.writeShort(3);
        }
        job(out, h.job, h.jobs.get(h.job));
        return out;
    }

    /** 221: guard and its cap, jobs held and allowed, fame (CareerScreen.TalentHandler). */
    private static Wire.Out talents(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(221);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(h.jobs.size());
        out.writeByte(Holdings.JOBS_ALLOWED);
        out.writeInt(h.fame);
        return out;
    }

    /** Gems it takes to give a job up. */
    private static final int DROP_JOB_PRICE = 20;

    /**
     * 167 [sub]: 0 the points to spend (0, int); 1 [job, points] spends them on a job held (1, 0
     * done, 1 not held, 2 too few points, 3 over the most); 2 [job] the price of giving it up (2,
     * 0, int gems, or 2, 1 when it can't be); 3 [job] gives it up (3, 0 done, 1 can't, 2 too few
     * gems) (CareerScreen's four 167 handlers).
     */
    private static boolean jobPoints(GameServer.Session session, Holdings h, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(167);
        out.writeByte(sub);
        switch (sub) {
            case 0 -> out.writeInt(h.jobPoints);
            case 1 -> {
                int job = in.readUnsignedByte();
                int points = in.readInt();
                Integer held = h.jobs.get(job);
                int status = held == null ? 1 : points < 1 || points > h.jobPoints ? 2 : held + points > MAX_JOB_POINTS ? 3 : 0;
                if (status == 0) {
                    h.jobs.put(job, held + points);
                    h.jobPoints -= points;
                }
                out.writeByte(status);
            }
            case 2 -> {
                int job = in.readUnsignedByte();
                boolean can = h.jobs.containsKey(job) && job != h.job;
                out.writeByte(can ? 0 : 1);
                if (can) {
                    out.writeInt(DROP_JOB_PRICE);
                }
            }
            case 3 -> {
                int job = in.readUnsignedByte();
                int status = !h.jobs.containsKey(job) || job == h.job ? 1 : !h.takeGems(DROP_JOB_PRICE) ? 2 : 0;
                if (status == 0) {
                    h.jobPoints += h.jobs.remove(job);
                }
                out.writeByte(status);
            }
            default -> {
                return false;
            }
        }
        return send(session, out);
    }

    /**
     * 78 [job]: the current job becomes one held or one open to take up; 0 done (then 163 with the
     * job's name), 1 a job that can't be taken, 2 as many jobs held as allowed
     * (CareerScreen.ChangeJobHandler, SceneController.TransferJobHandler).
     */
    private static boolean changeJob(GameServer.Session session, GameServer.Role role, int job) throws IOException {
        Holdings h = role.holdings;
        boolean open = false;
        for (int id : OPEN_JOBS) {
            open |= id == job;
        }
        if (!h.jobs.containsKey(job) && !open) {
            return reply(session, 78, 1);
        } else if (!h.jobs.containsKey(job) && h.jobs.size() >= Holdings.JOBS_ALLOWED) {
            return reply(session, 78, 2);
        }
        h.jobs.putIfAbsent(job, 0);
        h.job = job;
        reply(session, 78, 0);
        Wire.Out out = new Wire.Out(163);
        out.writeUTF(GameServer.professionName(job));
        return send(session, out);
    }

    // ---- runes ----------------------------------------------------------------------------

    /** The soul runes of rune.dat and their price in gems. */
    private static final int[] RUNES = {1, 2, 3};
    private static final int RUNE_PRICE = 30;

    /** 79: each rune: id, no slots, one flag, activated (SkillPanel.SkillDataReader). */
    private static Wire.Out runes(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(79);
        out.writeByte(RUNES.length);
        for (int id : RUNES) {
            out.writeShort(id);
            out.writeByte(0);
            out.writeByte(1);
            out.writeBoolean(h.runes.contains(id));
        }
        return out;
    }

    /**
     * 108 [sub, rune]: 1 its price (1, 0, int gems), 2 activates it for that (2, 0; 2 too few
     * gems); 1 there is no such rune (RuneCollectionScreen's 108 handler).
     */
    private static boolean rune(GameServer.Session session, Holdings h, int sub, int id) throws IOException {
        boolean known = false;
        for (int r : RUNES) {
            known |= r == id;
        }
        Wire.Out out = new Wire.Out(108);
        out.writeByte(sub);
        if (!known || (sub == 2 && h.runes.contains(id))) {
            out.writeByte(1);
        } else if (sub == 1) {
            out.writeByte(0);
            out.writeInt(RUNE_PRICE);
        } else if (!h.takeGems(RUNE_PRICE)) {
            out.writeByte(2);
        } else {
            h.runes.add(id);
            out.writeByte(0);
        }
        return send(session, out);
    }

    // ---- skill learning --------------------------------------------------------------------

    /** What a teacher teaches: entry id, skill.dat number, price in gold. */
    static final int[][] TAUGHT = {{131, 16, 300}, {132, 26, 500}, {133, 18, 8000}};

    /**
     * 123 [teacher]: an int, a UTF, then the skills not yet learnt {entry, skill number, price}
     * (SkillStudyScreen.SkillListCallback).
     */
    private static Wire.Out teacher(Holdings h, int teacherId) throws IOException {
        Wire.Out out = new Wire.Out(123);
        out.writeInt(1);
        out.writeUTF("");
        java.util.List<int[]> left = new java.util.ArrayList<>();
        for (int[] t : TAUGHT) {
            if (!h.skills.contains(t[0])) {
                left.add(t);
            }
        }
        out.writeByte(left.size());
        for (int[] t : left) {
            out.writeInt(t[0]);
            out.writeShort(t[1]);
            out.writeInt(t[2]);
        }
        return out;
    }

    /**
     * 122 [teacher, entry, byte]: learns it for its price; 0 done, 1 no such skill, 2 learnt
     * already, 3 too little gold (SkillStudyScreen.StudyResponse). The gold (132) follows a
     * study, after the reply, whose reader shows the client's gold less the price.
     */
    private static boolean learn(GameServer.Session session, Holdings h, int teacherId, int entry) throws IOException {
        for (int[] t : TAUGHT) {
            if (t[0] == entry) {
                if (h.skills.contains(entry)) {
                    return reply(session, 122, 2);
                } else if (!h.takeGold(t[2])) {
                    return reply(session, 122, 3);
                }
                h.skills.add(entry);
                reply(session, 122, 0);
                return send(session, money(h));
            }
        }
        return reply(session, 122, 1);
    }

    // ---- forge, gems -----------------------------------------------------------------------

    private final java.util.Random random = new java.util.Random();
    /** The highest strengthening, and what the forge asks (gold; remodel and quench in gems). */
    private static final int MAX_REFINE = 10;
    private static final int ADVANCE_PRICE = 200;
    private static final int REFORM_PRICE = 20;
    private static final int QUENCH_PRICE = 30;
    private static final String FORGE_STONE = "圣光之石";

    /** A piece of equipment the role or a mercenary holds: in the bag, or worn. */
    private static Holdings.Item equipmentOf(Holdings h, int id) {
        Holdings.Item item = h.find(id);
        return item != null ? item : worn(h, id);
    }

    /** What strengthening would make of an item: the same with one more refine level. */
    private static Holdings.Item afterRefine(Holdings.Item item, int refine, int level, int quality) {
        Holdings.Item copy = Holdings.equipment(item.name, item.place, level, item.durability);
        copy.maxDurability = item.maxDurability;
        copy.quality = quality;
        copy.refine = refine;
        copy.sockets = item.sockets;
        copy.gems.addAll(item.gems);
        copy.extras.addAll(item.extras);
        System.arraycopy(item.values, 0, copy.values, 0, item.values.length);
        return copy;
    }

    /**
     * 124 [sub, ...]: the forge (EnhanceScreen 1-2, UpgradeScreen 4-6, ForgeScreen 7-10,
     * StoneDismantlePage 11). Every reply starts with the sub and a status: 1 no such item, 2
     * not equipment, 3 can't be done to it, 4 too little gold (the client opens recharge).
     * 1 [item]: price, card now, card strengthened. 2 [item]: strengthens it.
     * 4 [item]: the ids of the bag equipment that can feed its advance. 5 [item, material]: no
     * gem choice, price, two ints, card now, card advanced. 6 [item, material, aid, gems?]:
     * advances it (five levels, one quality), the material goes; its id.
     * 7 [item]: remodel and quench prices, in gems. 8 [item] remodels, 9 [item, mode] quenches,
     * paid in gems (status 4: too few gems) or, mode 1, with one 圣光之石: a new set of extra
     * values, {name, type, values, none}, waiting to be taken. 10 [item]: takes the set, and
     * for a set quenched with the stone one 圣光之石 (status 1 without).
     * 11 [tool, item, socket]: the gem in that socket back to the bag (3 bag full, 4 no tool, 5
     * no gem there).
     */
    private boolean forge(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        Holdings h = role.holdings;
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(124);
        out.writeByte(sub);
        if (sub == 11) {
            Holdings.Item tool = h.find(in.readInt());
            Holdings.Item item = equipmentOf(h, in.readInt());
            int socket = in.readByte();
            int status = item == null ? 1 : !item.isEquipment() ? 2 : tool == null ? 4 : socket < 0 || socket >= item.gems.size() ? 5 : h.bagFull() ? 3 : 0;
            if (status == 0) {
                Holdings.Item gem = item.gems.remove(socket);
                item.sockets++;
                h.take(tool, 1);
                Holdings.Item same = h.findNamed(gem.name);
                if (same != null) {
                    same.count++;
                } else {
                    h.bag.add(gem);
                }
            }
            out.writeByte(status);
            return send(session, out);
        }
        Holdings.Item item = equipmentOf(h, in.readInt());
        int status = item == null ? 1 : !item.isEquipment() ? 2 : 0;
        if (status != 0) {
            out.writeByte(status);
            return send(session, out);
        }
        switch (sub) {
            case 1 -> {
                if (item.refine >= MAX_REFINE) {
                    out.writeByte(3);
                    break;
                }
                out.writeByte(0);
                out.writeInt(refinePrice(item));
                card(out, item);
                card(out, afterRefine(item, item.refine + 1, item.level, item.quality));
            }
            case 2 -> {
                if (item.refine >= MAX_REFINE) {
                    out.writeByte(3);
                } else if (!h.takeGold(refinePrice(item))) {
                    out.writeByte(4);
                } else {
                    item.refine++;
                    out.writeByte(0);
                }
            }
            case 4 -> {
                java.util.List<Holdings.Item> materials = advanceMaterials(h, item);
                out.writeByte(0);
                out.writeInt(materials.size());
                for (Holdings.Item m : materials) {
                    out.writeInt(m.id);
                }
            }
            case 5 -> {
                Holdings.Item material = h.find(in.readInt());
                if (material == null || !advanceMaterials(h, item).contains(material)) {
                    out.writeByte(1);
                    break;
                }
                out.writeByte(0);
                out.writeBoolean(false);
                out.writeInt(ADVANCE_PRICE);
                out.writeInt(0);
                out.writeInt(0);
                card(out, item);
                card(out, afterRefine(item, item.refine, item.level + 5, Math.min(6, item.quality + 1)));
            }
            case 6 -> {
                Holdings.Item material = h.find(in.readInt());
                in.readInt();
                if (material == null) {
                    out.writeByte(7);
                } else if (!advanceMaterials(h, item).contains(material)) {
                    out.writeByte(5);
                } else if (!h.takeGold(ADVANCE_PRICE)) {
                    out.writeByte(4);
                } else {
                    h.remove(material);
                    item.level += 5;
                    item.quality = Math.min(6, item.quality + 1);
                    out.writeByte(0);
                    out.writeInt(item.id);
                }
            }
            case 7 -> {
                out.writeByte(0);
                out.writeInt(REFORM_PRICE);
                out.writeInt(QUENCH_PRICE);
            }
            case 8, 9 -> {
                boolean stone = sub == 9 && in.readByte() == 1;
                if (!stone && !h.takeGems(sub == 8 ? REFORM_PRICE : QUENCH_PRICE)) {
                    out.writeByte(4);
                    break;
                }
                // two extra values of physical attack, defence, dodge, hit or crit rate
                int[] kinds = {1, 2, 5, 6, 9};
                item.rolled = new java.util.ArrayList<>();
                item.rolledForStone = stone;
                for (int i = 0; i < 2; i++) {
                    item.rolled.add(new int[] {kinds[random.nextInt(kinds.length)], 1 + random.nextInt(sub == 8 ? 10 : 20)});
                }
                out.writeByte(0);
                out.writeByte(item.rolled.size());
                for (int[] extra : item.rolled) {
                    out.writeUTF(sub == 8 ? "改造" : "淬炼");
                    out.writeByte(0);
                    out.writeByte(1);
                    out.writeByte(extra[0]);
                    out.writeShort(extra[1]);
                    out.writeByte(0);
                }
            }
            case 10 -> {
                if (item.rolled == null) {
                    out.writeByte(3);
                } else if (item.rolledForStone && !h.take(h.findNamed(FORGE_STONE), 1)) {
                    out.writeByte(1);
                } else {
                    item.extras.clear();
                    item.extras.addAll(item.rolled);
                    item.rolled = null;
                    out.writeByte(0);
                }
            }
            default -> {
                return false;
            }
        }
        return send(session, out);
    }

    private static int refinePrice(Holdings.Item item) {
        return 100 * (item.refine + 1);
    }

    /** Bag equipment of the same place as the item, which an advance may consume. */
    private static java.util.List<Holdings.Item> advanceMaterials(Holdings h, Holdings.Item item) {
        java.util.List<Holdings.Item> materials = new java.util.ArrayList<>();
        for (Holdings.Item i : h.bag) {
            if (i != item && i.isEquipment() && i.slot() == item.slot()) {
                materials.add(i);
            }
        }
        return materials;
    }

    /**
     * 59 [equipment, item]: a gem goes into a free socket (it needs the equipment's level), or an
     * upgrade stone adds a star (quality) to it; 0 done, 1 not possible (InlayScreen's and
     * EquipUpgradeDialog's result handlers).
     */
    private static boolean inlay(GameServer.Session session, GameServer.Role role, int equipmentId, int itemId) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item target = equipmentOf(h, equipmentId);
        Holdings.Item item = h.find(itemId);
        if (target == null || !target.isEquipment() || item == null) {
            return reply(session, 59, 1);
        }
        if (item.kind == Holdings.GEM && target.sockets > 0 && target.level >= item.level) {
            Holdings.Item gem = item.count > 1 ? item.split(1) : item;
            if (gem == item) {
                h.remove(item);
            }
            target.gems.add(gem);
            target.sockets--;
            return reply(session, 59, 0);
        } else if (item.kind == Holdings.UPGRADE_STONE && target.quality < 6) {
            h.take(item, 1);
            target.quality++;
            return reply(session, 59, 0);
        }
        return reply(session, 59, 1);
    }

    // ---- repair ----------------------------------------------------------------------------

    /** What a reinforcing tool adds to the most durability: the 加固锤's figure (RepairWindow's dialog). */
    private static final int REINFORCE = 50;

    /**
     * 157 [equipment, tool]: the tool mends it to full; a reinforcing tool (25/70, 25/72) also
     * raises its most by REINFORCE. 0 done, 2 no such tool or item, 3 not equipment, 4 already full
     * (RepairWindow's and RepairPanel's result handlers).
     */
    private static boolean repair(GameServer.Session session, GameServer.Role role, int equipmentId, int toolId) throws IOException {
        Holdings h = role.holdings;
        Holdings.Item item = equipmentOf(h, equipmentId);
        Holdings.Item tool = h.find(toolId);
        boolean reinforce = tool != null && (tool.subtype == 70 || tool.subtype == 72);
        int status = item == null || tool == null || tool.kind != Holdings.TOOL ? 2 : !item.isEquipment() ? 3
                : item.durability >= item.maxDurability && !reinforce ? 4 : 0;
        if (status == 0) {
            h.take(tool, 1);
            if (reinforce) {
                item.maxDurability += REINFORCE;
            }
            item.durability = item.maxDurability;
        }
        return reply(session, 157, status);
    }

    // ---- crafting --------------------------------------------------------------------------

    /**
     * The recipes of formula.dat: number, material {kind, subtype, template, amount}, product
     * name, its place kind (0 for a potion).
     */
    private static final Object[][] RECIPES = {
            {1001, new int[] {Holdings.ORE, 5, 31, 2}, "铁剑", 3},
            {1002, new int[] {Holdings.ORE, 5, 31, 4}, "铁甲", 16}};
    /** The crafting tab opens at this level (FeatureUnlock). */
    static final int CRAFT_LEVEL = 6;

    /** 95: the recipes known {category, byte, number} (CraftScreen.RecipePacketHandler). */
    private static Wire.Out recipes() throws IOException {
        Wire.Out out = new Wire.Out(95);
        out.writeShort(RECIPES.length);
        for (Object[] r : RECIPES) {
            out.writeByte(8);
            out.writeByte(0);
            out.writeShort((Integer) r[0]);
        }
        return out;
    }

    /**
     * 58 [recipe]: the materials go, the product comes (to the temporary backpack when the bag
     * is full): 0, a byte, name, quality, a byte, the count made; 1 too few materials, 2 no such
     * recipe (CraftScreen.CraftResultHandler).
     */
    private static boolean craft(GameServer.Session session, GameServer.Role role, int number) throws IOException {
        Holdings h = role.holdings;
        for (Object[] r : RECIPES) {
            if ((Integer) r[0] == number) {
                int[] need = (int[]) r[1];
                Holdings.Item material = h.findKind(need[0], need[1]);
                if (material == null || !h.take(material, need[3])) {
                    return reply(session, 58, 1);
                }
                Holdings.Item product = Holdings.equipment((String) r[2], (Integer) r[3], 1, 100);
                product.values[(Integer) r[3] <= 9 ? 5 : 6] = 12;
                h.add(product);
                Wire.Out out = new Wire.Out(58);
                out.writeByte(0);
                out.writeByte(0);
                out.writeUTF(product.name);
                out.writeInt(product.quality);
                out.writeByte(0);
                out.writeByte(product.count);
                return send(session, out);
            }
        }
        return reply(session, 58, 2);
    }

    // ---- sacrifice and reforge, hire, reshape -------------------------------------------

    /**
     * 151: the mercenaries: a byte, the count, each {shown, id, name, level, profession name,
     * look, hp, max hp, mp, max mp} (BagWindow, SacrificeWindow, ReshapeScreen, FusionScreen2,
     * EvolveScreen list readers).
     */
    private static Wire.Out mercenaries(Holdings h) throws IOException {
        Wire.Out out = new Wire.Out(151);
        out.writeByte(0);
        out.writeByte(h.mercenaries.size());
        for (Holdings.Mercenary m : h.mercenaries) {
            out.writeByte(1);
            out.writeInt(m.id);
            out.writeUTF(m.name);
            out.writeByte(m.level);
            out.writeUTF(GameServer.professionName(m.profession));
            look(out, mercenaryLook(m));
            out.writeShort(m.hp);
            out.writeShort(m.maxHp);
            out.writeShort(m.mp);
            out.writeShort(m.maxMp);
        }
        return out;
    }

    /**
     * A mercenary's sheet as the offer, hire, reshape and pick screens read it: name, look, six
     * attributes, loyalty, profession name, a byte, level, exp, next, hp, max hp, mp, max mp,
     * seven shorts, nine ints, no skills, six growth values, a level byte.
     */
    private static void sheet(Wire.Out out, Holdings.Mercenary m, int[] growth) throws IOException {
        out.writeUTF(m.name);
        look(out, mercenaryLook(m));
        for (int a : attributes(m.level)) {
            out.writeShort(a);
        }
        out.writeUTF("忠诚");
        out.writeUTF(GameServer.professionName(m.profession));
        out.writeByte(0);
        out.writeByte(m.level);
        out.writeInt(0);
        out.writeInt(100);
        out.writeShort(m.hp);
        out.writeShort(m.maxHp);
        out.writeShort(m.mp);
        out.writeShort(m.maxMp);
        int[] sums = sums(m.worn);
        out.writeShort(8 + sums[0]);
        out.writeShort(4 + sums[1]);
        out.writeShort(4);
        out.writeShort(4);
        out.writeShort(85);
        out.writeShort(5);
        out.writeShort(60);
        out.writeInt(3);
        for (int i = 0; i < 8; i++) {
            out.writeInt(0);
        }
        out.writeByte(0);
        for (int g : growth) {
            out.writeShort(g);
        }
        out.writeByte(m.star);
    }

    /** What a sacrifice costs in gold, the role's level it needs (FeatureUnlock), a reforge's gems. */
    private static final int SACRIFICE_PRICE = 100;
    static final int SACRIFICE_LEVEL = 20;
    private static final int REFORGE_PRICE = 20;
    private static final int MAX_REFORGES = 3;

    /**
     * 252 [sub]: 3 [equipment]: what the offered mercenary's level must reach (3, 0, int level;
     * 3, 1 no such item). 0 [altar, equipment, mercenary]: the mercenary is given up and the
     * equipment gains two strengthening levels: 0, 0, the item before {id, name, icon, quality},
     * after, the price of reforging it; statuses 4 no such item, 5 not equipment, 6 no such
     * mercenary, 8 mercenary below the item's level, 9 too little gold, 10 role below level 20.
     * 1 [altar]: reforges that item's extra values: 1, 0, icon, name, an int, a byte, the next
     * price in gems; 4 no more reforges, 5 too few gems (SacrificeWindow, ReforgePanel).
     */
    private boolean sacrifice(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        Holdings h = role.holdings;
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(252);
        out.writeByte(sub);
        if (sub == 3) {
            Holdings.Item item = equipmentOf(h, in.readInt());
            out.writeByte(item == null ? 1 : 0);
            if (item != null) {
                out.writeInt(item.level);
            }
            return send(session, out);
        } else if (sub == 0) {
            in.readInt();
            Holdings.Item item = equipmentOf(h, in.readInt());
            Holdings.Mercenary m = h.mercenary(in.readInt());
            int status = item == null ? 4 : !item.isEquipment() ? 5 : m == null ? 6 : m.level < item.level ? 8
                    : role.level < SACRIFICE_LEVEL ? 10 : !h.takeGold(SACRIFICE_PRICE) ? 9 : 0;
            out.writeByte(status);
            if (status == 0) {
                int quality = item.quality;
                h.mercenaries.remove(m);
                item.refine = Math.min(MAX_REFINE, item.refine + 2);
                item.quality = Math.min(6, item.quality + 1);
                h.sacrificed = item;
                h.reforges = 0;
                out.writeInt(item.id);
                out.writeUTF(item.name);
                out.writeInt(item.icon);
                out.writeByte(quality);
                out.writeInt(item.id);
                out.writeUTF(item.name);
                out.writeInt(item.icon);
                out.writeByte(item.quality);
                out.writeInt(REFORGE_PRICE);
            }
            return send(session, out);
        } else if (sub == 1) {
            in.readInt();
            Holdings.Item item = h.sacrificed;
            if (item == null || h.reforges >= MAX_REFORGES) {
                out.writeByte(4);
            } else if (!h.takeGems(REFORGE_PRICE)) {
                out.writeByte(5);
            } else {
                h.reforges++;
                item.extras.clear();
                item.extras.add(new int[] {1 + random.nextInt(6), 1 + random.nextInt(15)});
                out.writeByte(0);
                out.writeInt(item.icon);
                out.writeUTF(item.name);
                out.writeInt(item.id);
                out.writeByte(item.quality);
                out.writeInt(REFORGE_PRICE);
            }
            return send(session, out);
        }
        return false;
    }

    /** Gold an evolution asks for each star the mercenary has plus one, the highest star, a fusion's gold. */
    private static final int EVOLVE_PRICE = 200;
    private static final int MAX_STAR = 5;
    private static final int FUSION_PRICE = 300;

    /**
     * 225 [sub, mercenary, material]: evolving (EvolveScreen) and fusing (FusionScreen2) two held
     * mercenaries. Evolving needs two of one kind (the same name) and the same star: 1 asks the
     * price (1, 0, int gold; 2 no such mercenary, 3 not one kind, 4 highest star); 2 evolves: the
     * material goes and the first gains a star: 2, 0, its sheet (fullSheet); 2, 3, 4 as before,
     * 6 not the same star, 8 equipment still worn, 5 too little gold. Fusing [.., recipe item]:
     * 3 asks the price (3, int gold); 4 fuses both into a new mercenary of the first's name and
     * profession, the higher level and star, with half the second's health and mana added: 4, 0,
     * its sheet; 2 no such mercenary, 5 equipment still worn, 3 too little gold.
     */
    private static boolean evolveOrFuse(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        Holdings h = role.holdings;
        int sub = in.readByte();
        Holdings.Mercenary a = h.mercenary(in.readInt());
        Holdings.Mercenary b = h.mercenary(in.readInt());
        Wire.Out out = new Wire.Out(225);
        out.writeByte(sub);
        boolean found = a != null && b != null && a != b;
        boolean worn = found && (wears(a) || wears(b));
        switch (sub) {
            case 1, 2 -> {
                int price = found ? EVOLVE_PRICE * (a.star + 1) : 0;
                int status = !found ? 2 : !a.name.equals(b.name) ? 3 : a.star >= MAX_STAR ? 4 : sub == 1 ? 0
                        : a.star != b.star ? 6 : worn ? 8 : !h.takeGold(price) ? 5 : 0;
                out.writeByte(status);
                if (status == 0 && sub == 1) {
                    out.writeInt(price);
                } else if (status == 0) {
                    h.mercenaries.remove(b);
                    a.star++;
                    fullSheet(out, a);
                }
            }
            case 3 -> out.writeInt(FUSION_PRICE);
            case 4 -> {
                int status = !found ? 2 : worn ? 5 : !h.takeGold(FUSION_PRICE) ? 3 : 0;
                out.writeByte(status);
                if (status == 0) {
                    Holdings.Mercenary fused = new Holdings.Mercenary(a.name, a.profession, Math.max(a.level, b.level));
                    fused.star = Math.max(a.star, b.star);
                    fused.fighting = a.fighting;
                    fused.maxHp = a.maxHp + b.maxHp / 2;
                    fused.hp = fused.maxHp;
                    fused.maxMp = a.maxMp + b.maxMp / 2;
                    fused.mp = fused.maxMp;
                    h.mercenaries.set(h.mercenaries.indexOf(a), fused);
                    h.mercenaries.remove(b);
                    fullSheet(out, fused);
                }
            }
            default -> {
                return false;
            }
        }
        return send(session, out);
    }

    private static boolean wears(Holdings.Mercenary m) {
        for (Holdings.Item item : m.worn) {
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    /** Gold a defeated foe asks to join. */
    private static final int OFFER_PRICE = 500;

    /**
     * 39: a defeated foe offers to join (MessageHandlers.BroadcastPacketHandler, MercenaryDialog):
     * 0 (priced in gold), the price, the id it will have, its sheet, four element ints, the
     * mercenaries fighting and their limit, those kept and their limit, its hero id, rank, no
     * recruit token. The field group tells of a monster the role challenged and beat (met); the
     * offer goes out once the field is built again (placed, after 23) and waits for 45 or 48.
     */
    static void met(GameServer.Session session, String name, int profession, int level) {
        session.role.holdings.met = new Holdings.Mercenary(name, profession, level);
    }

    @Override
    public void placed(GameServer.Session session) throws IOException {
        Holdings h = session.role.holdings;
        Holdings.Mercenary m = h.met;
        if (m == null) {
            return;
        }
        h.met = null;
        h.offered = m;
        Wire.Out out = new Wire.Out(39);
        out.writeByte(0);
        out.writeInt(OFFER_PRICE);
        out.writeInt(m.id);
        sheet(out, m, m.growth);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        out.writeByte(fighting(h).payload()[0]);
        out.writeByte(FIGHTING_LIMIT);
        out.writeByte(h.mercenaries.size());
        out.writeByte(Holdings.MERCENARY_LIMIT);
        out.writeInt(0);
        out.writeByte(0);
        out.writeBoolean(false);
        send(session, out);
    }

    /**
     * 45 [token]: hires the offered foe for its price: 0 (MercenaryDialog.HireResultHandler; the
     * client then sends 153 to put it among the fighters); 1 no offer, 3 too little gold, 4 no
     * room, 5 a recruit token asked for and none held.
     */
    private static boolean hire(GameServer.Session session, Holdings h, int token) throws IOException {
        Holdings.Mercenary m = h.offered;
        int status = m == null ? 1 : h.mercenaries.size() >= Holdings.MERCENARY_LIMIT ? 4 : token == 1 ? 5
                : !h.takeGold(OFFER_PRICE) ? 3 : 0;
        if (status == 0) {
            h.offered = null;
            h.mercenaries.add(m);
            send(session, money(h));
        }
        return reply(session, 45, status);
    }

    /** 48: the offer is turned down (no reply). */
    private static boolean abandon(Holdings h) {
        h.offered = null;
        return true;
    }

    /** Gems a soul-stone summon asks, and what a reshape asks. */
    private static final int SUMMON_PRICE = 10;
    private static final int RESHAPE_PRICE = 10;

    /**
     * 68 [sub]: 0 [soul stone]: the mercenary it summons: 0, 0, the gems it asks, its sheet, four
     * element bytes, rank, tier, mercenaries kept and their limit (1 no such stone).
     * 1 [soul stone]: summons it: 1, 0; 1 no stone, 3 no room, 4 too few gems
     * (MercenaryHirePage). 3: the reshape price (3, int gems). 2 [mercenary]: rerolls its growth
     * for the price: 2, 0, an int, its sheet with the new growth, four ints, four bytes; 1 no
     * such mercenary, 3 too few gems. 4 [keep 1/0, mercenary]: keeps or drops the new growth: 4,
     * 0 (ReshapeScreen).
     */
    private boolean mercenaryStone(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        Holdings h = role.holdings;
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(68);
        out.writeByte(sub);
        switch (sub) {
            case 0, 1 -> {
                Holdings.Item stone = h.find(in.readInt());
                String[] soul = null;
                for (String[] s : Holdings.SOULS) {
                    if (stone != null && s[0].equals(stone.name)) {
                        soul = s;
                    }
                }
                if (soul == null) {
                    out.writeByte(1);
                } else if (sub == 0) {
                    out.writeByte(0);
                    out.writeInt(SUMMON_PRICE);
                    Holdings.Mercenary offer = new Holdings.Mercenary(soul[1], Integer.parseInt(soul[2]), 1);
                    sheet(out, offer, offer.growth);
                    out.write(new byte[4]);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeByte(h.mercenaries.size());
                    out.writeByte(Holdings.MERCENARY_LIMIT);
                } else if (h.mercenaries.size() >= Holdings.MERCENARY_LIMIT) {
                    out.writeByte(3);
                } else if (!h.takeGems(SUMMON_PRICE)) {
                    out.writeByte(4);
                } else {
                    h.take(stone, 1);
                    h.mercenaries.add(new Holdings.Mercenary(soul[1], Integer.parseInt(soul[2]), 1));
                    out.writeByte(0);
                }
            }
            case 3 -> out.writeInt(RESHAPE_PRICE);
            case 2 -> {
                Holdings.Mercenary m = h.mercenary(in.readInt());
                if (m == null) {
                    out.writeByte(1);
                } else if (!h.takeGems(RESHAPE_PRICE)) {
                    out.writeByte(3);
                } else {
                    m.reshaped = new int[6];
                    for (int i = 0; i < 6; i++) {
                        m.reshaped[i] = 5 + random.nextInt(16);
                    }
                    out.writeByte(0);
                    out.writeInt(m.id);
                    sheet(out, m, m.reshaped);
                    for (int i = 0; i < 4; i++) {
                        out.writeInt(0);
                    }
                    out.write(new byte[4]);
                }
            }
            case 4 -> {
                boolean keep = in.readByte() == 1;
                Holdings.Mercenary m = h.mercenary(in.readInt());
                if (m == null || m.reshaped == null) {
                    out.writeByte(m == null ? 1 : 2);
                } else {
                    if (keep) {
                        System.arraycopy(m.reshaped, 0, m.growth, 0, 6);
                    }
                    m.reshaped = null;
                    out.writeByte(0);
                }
            }
            default -> {
                return false;
            }
        }
        return send(session, out);
    }

    /** Gems a new look of the role asks. */
    private static final int DRESS_PRICE = 30;

    /**
     * 159 [sub]: 0: the price of a new look (0, int gems). 1 [hair, cloth]: the role takes that
     * look (the style codes its figure and the role list show): 1, 0, and the client logs in
     * again; 1, 2 too few gems (DressScreen).
     */
    private static boolean dress(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(159);
        out.writeByte(sub);
        if (sub == 0) {
            out.writeInt(DRESS_PRICE);
        } else if (sub == 1) {
            int hair = in.readInt();
            int cloth = in.readInt();
            if (!role.holdings.takeGems(DRESS_PRICE)) {
                out.writeByte(2);
            } else {
                role.hair = hair;
                role.cloth = cloth;
                out.writeByte(0);
            }
        } else {
            return false;
        }
        return send(session, out);
    }

    // ---- reincarnation and artifacts -------------------------------------------------------

    private static final int REBIRTH_GOLD = 1000;
    private static final int REBIRTH_FAME = 100;
    private static final int MAX_REBIRTHS = 5;
    /** Artifacts: number, name, place kind, the rebirths they need. */
    private static final Object[][] ARTIFACTS = {{1, "神器·轩辕剑", 3, 1}, {2, "神器·女娲石", 20, 2}};

    /** One reincarnation's numbers: level, rebirths, max hp, max mp, attributes, elements. */
    private static void rebirthStats(Wire.Out out, GameServer.Role role, int rebirths) throws IOException {
        out.writeByte(role.level);
        out.writeByte(rebirths);
        out.writeInt(role.maxHp + rebirths * 20);
        out.writeInt(role.maxMp + rebirths * 20);
        for (int a : attributes(role.level)) {
            out.writeShort(a + rebirths * 5);
        }
        for (int i = 0; i < 4; i++) {
            out.writeInt(rebirths);
        }
    }

    /**
     * 74 [sub]: 0 a status, the role's look, the numbers now and after one more reincarnation, gold and fame it asks, rate,
     * page size, item count (ReincarnationScreen.ReincarnationDataHandler). 1 [item, boost]:
     * reincarnates: level back to 1, one more rebirth (then 50): 1, 0, element byte; 1 the most
     * rebirths, 2 too little gold, 3 too little fame. 2: the artifacts {number, name, title,
     * type, claim number, int, byte, count, quality, byte, short, byte, rebirths needed, text,
     * byte, equipment block} (ArtifactDialog.ListResponseHandler). 3 [claim number]: claims one:
     * 3, 0; 1 too few rebirths, 2 claimed, 3 bag full.
     */
    private static boolean reincarnation(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        Holdings h = role.holdings;
        int sub = in.readByte();
        Wire.Out out = new Wire.Out(74);
        if (sub == 0) {
            // the data reply carries no sub, only its status, then the role's look
            out.writeByte(0);
            look(out, new int[] {1, role.cloth, role.hair, 0, 0, 0});
            rebirthStats(out, role, h.rebirths);
            rebirthStats(out, role, h.rebirths + 1);
            out.writeInt(REBIRTH_GOLD);
            out.writeInt(REBIRTH_FAME);
            out.writeByte(0);
            out.writeByte(6);
            out.writeByte(0);
            return send(session, out);
        }
        out.writeByte(sub);
        switch (sub) {
            case 1 -> {
                in.readInt();
                in.readByte();
                int status = h.rebirths >= MAX_REBIRTHS ? 1 : h.fame < REBIRTH_FAME ? 3 : !h.takeGold(REBIRTH_GOLD) ? 2 : 0;
                out.writeByte(status);
                if (status == 0) {
                    h.rebirths++;
                    h.fame -= REBIRTH_FAME;
                    role.level = 1;
                    out.writeByte(1);
                    send(session, out);
                    return send(session, stats(role));
                }
            }
            case 2 -> {
                out.writeInt(ARTIFACTS.length);
                for (Object[] a : ARTIFACTS) {
                    Holdings.Item item = artifact(a);
                    out.writeInt(item.icon);
                    out.writeUTF(item.name);
                    out.writeUTF(item.name);
                    out.writeByte(Holdings.EQUIPMENT);
                    out.writeByte(0);
                    out.writeInt(0);
                    out.writeByte((Integer) a[0]);
                    out.writeInt(1);
                    out.writeByte(item.quality);
                    out.writeByte(0);
                    out.writeShort(0);
                    out.writeByte(0);
                    out.writeByte((Integer) a[3]);
                    out.writeUTF("转生" + a[3] + "次后可领取。");
                    out.writeByte(h.artifacts.contains((Integer) a[0]) ? 1 : 0);
                    out.writeByte(0);
                    out.writeByte(0);
                    values(out, item);
                    out.writeByte(item.place);
                    out.writeShort(item.durability);
                    out.writeShort(item.maxDurability);
                    out.writeByte(0);
                }
            }
            case 3 -> {
                int number = in.readInt();
                Object[] found = null;
                for (Object[] a : ARTIFACTS) {
                    if ((Integer) a[0] == number) {
                        found = a;
                    }
                }
                int status = found == null || h.rebirths < (Integer) found[3] ? 1 : h.artifacts.contains(number) ? 2 : h.bagFull() ? 3 : 0;
                if (status == 0) {
                    h.artifacts.add(number);
                    h.bag.add(artifact(found));
                }
                out.writeByte(status);
            }
            default -> {
                return false;
            }
        }
        return send(session, out);
    }

    private static Holdings.Item artifact(Object[] a) {
        Holdings.Item item = Holdings.equipment((String) a[1], (Integer) a[2], 1, 200);
        item.maxDurability = 200;
        item.quality = 5;
        item.values[5] = 60;
        item.text = "神器。";
        return item;
    }

    // ---- restore ---------------------------------------------------------------------------

    /** What one point of health or mana costs at a healer. */
    private static final int RESTORE_PRICE = 1;

    /**
     * 164 [healer]: health now, most, its price; mana now, most, its price; the role's gold
     * (QuestSyncScreen.SyncPacketHandler, SettlementWindow).
     */
    private static Wire.Out restoreCost(GameServer.Role role, int healer) throws IOException {
        Wire.Out out = new Wire.Out(164);
        out.writeShort(role.hp);
        out.writeShort(role.maxHp);
        out.writeShort((role.maxHp - role.hp) * RESTORE_PRICE);
        out.writeShort(role.mp);
        out.writeShort(role.maxMp);
        out.writeShort((role.maxMp - role.mp) * RESTORE_PRICE);
        out.writeInt(role.holdings.gold);
        return out;
    }

    /**
     * 165 [role]: health and mana back to full for their price: the role's name, health and
     * mana restored, a text; -1 each when the gold is short (SettlementWindow.LifeRestoreHandler).
     */
    private static boolean restore(GameServer.Session session, GameServer.Role role, int roleId) throws IOException {
        Holdings h = role.holdings;
        int hp = role.maxHp - role.hp;
        int mp = role.maxMp - role.mp;
        Wire.Out out = new Wire.Out(165);
        out.writeUTF(role.name);
        if (h.takeGold((hp + mp) * RESTORE_PRICE)) {
            role.hp = role.maxHp;
            role.mp = role.maxMp;
            for (Holdings.Mercenary m : h.mercenaries) {
                m.hp = m.maxHp;
                m.mp = m.maxMp;
            }
            out.writeShort(hp);
            out.writeShort(mp);
        } else {
            out.writeShort(-1);
            out.writeShort(-1);
        }
        out.writeUTF("");
        return send(session, out);
    }

    // ---- item details ---------------------------------------------------------------------

    /**
     * 75 [kind, ...]: an item's card (ItemInfoScreen.DetailResponse, CardPanel): kind, status 0
     * and the card, or status 1 when there is no such item. Kinds: 1 a bag or backpack item by
     * id, 2 a place the role wears, 11 a place a mercenary wears, 6 an item another role
     * linked in chat (its name, the id). Other kinds are other groups'.
     */
    private boolean detail(GameServer.Session session, GameServer.Role role, DataInputStream in) throws IOException {
        int kind = in.readByte();
        Holdings h = role.holdings;
        Holdings.Item item;
        switch (kind) {
            case 1 -> {
                int id = in.readInt();
                item = h.find(id) != null ? h.find(id) : h.findOverflow(id);
                if (item == null) {
                    item = worn(h, id);
                }
            }
            case 2 -> item = wornAt(h.worn, in.readByte());
            case 11 -> {
                Holdings.Item[] worn = h.wornBy(in.readInt(), role.id);
                item = worn == null ? null : wornAt(worn, in.readByte());
            }
            case 6 -> {
                GameServer.Role owner = server.roleNamed(in.readUTF());
                int id = in.readInt();
                item = owner == null ? null : owner.holdings.find(id) != null ? owner.holdings.find(id) : worn(owner.holdings, id);
            }
            default -> {
                return false;
            }
        }
        Wire.Out out = new Wire.Out(75);
        out.writeByte(kind);
        out.writeByte(item == null ? 1 : 0);
        if (item != null) {
            card(out, item);
        }
        return send(session, out);
    }

    private static Holdings.Item wornAt(Holdings.Item[] worn, int slot) {
        return slot >= 0 && slot < worn.length ? worn[slot] : null;
    }

    /** An item worn by the role or one of its mercenaries, by id. */
    static Holdings.Item worn(Holdings h, int id) {
        for (Holdings.Item i : h.worn) {
            if (i != null && i.id == id) {
                return i;
            }
        }
        for (Holdings.Mercenary m : h.mercenaries) {
            for (Holdings.Item i : m.worn) {
                if (i != null && i.id == id) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * An item's card as CardPanel's OpReader reads it: a count, then ops by type: 1 name, icon,
     * quality, kind (and a byte for kind 7); 2 place; 5 level; 3 value kind, base, bonus (and a
     * percent for kinds 1-6); 9 a remodelled value (name, type, {kind, value}, no trait); 6 a
     * socket: gem name ("" for none) and its values; 4 durability; 10 the text.
     */
    static void card(Wire.Out out, Holdings.Item item) throws IOException {
        Wire.Out ops = new Wire.Out(0);
        int count = 0;
        ops.writeByte(1);
        ops.writeUTF(item.name);
        ops.writeInt(item.icon);
        ops.writeByte(item.quality);
        ops.writeByte(item.kind);
        if (item.kind == Holdings.EQUIPMENT) {
            ops.writeByte(0);
        }
        count++;
        if (item.isEquipment()) {
            ops.writeByte(2);
            ops.writeByte(item.slot());
            ops.writeByte(0);
            ops.writeByte(item.slot() == 0 ? 1 : 0);
            count++;
        }
        ops.writeByte(5);
        ops.writeByte(item.level);
        count++;
        if (item.isEquipment()) {
            // physical attack (the upper value), defence and crit rate, when the item has them
            int[][] values = {{1, item.values[5]}, {2, item.values[6]}, {9, item.values[9]}};
            for (int[] value : values) {
                if (value[1] != 0) {
                    ops.writeByte(3);
                    ops.writeByte(value[0]);
                    ops.writeShort(value[1]);
                    ops.writeShort(item.refine * 2);
                    if (value[0] <= 6) {
                        ops.writeInt(0);
                    }
                    count++;
                }
            }
            // remodelled values are attribute entries (type 9, EquipEffect), which the forge lists
            for (int[] extra : item.extras) {
                ops.writeByte(9);
                ops.writeUTF("改造");
                ops.writeByte(0);
                ops.writeByte(1);
                ops.writeByte(extra[0]);
                ops.writeShort(extra[1]);
                ops.writeByte(0);
                count++;
            }
            for (Holdings.Item gem : item.gems) {
                ops.writeByte(6);
                ops.writeUTF(gem.name);
                ops.writeByte(1);
                ops.writeByte(1);
                ops.writeShort(5);
                ops.writeByte(0);
                count++;
            }
            for (int i = 0; i < item.sockets; i++) {
                ops.writeByte(6);
                ops.writeUTF("");
                count++;
            }
            ops.writeByte(4);
            ops.writeShort(item.durability);
            ops.writeShort(item.maxDurability);
            count++;
        }
        ops.writeByte(10);
        ops.writeUTF(item.text);
        count++;
        out.writeByte(count);
        out.write(ops.payload());
    }
}
