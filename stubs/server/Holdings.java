/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * Holdings: what one role owns, held in memory for the run: money (gold and gems), the bag and its
 * capacity, the temporary backpack of items that did not fit, the worn equipment, the mercenaries
 * and their equipment. Plain methods to take money and to add, find and remove items, for every
 * group of replies; each role starts with a few things of each kind.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Holdings {
    /** Item kinds (the client's item type byte) that the seeded things use. */
    static final int POTION = 2;
    static final int ORE = 3;
    static final int GEM = 6;
    static final int EQUIPMENT = 7;
    static final int UPGRADE_STONE = 9;
    static final int TOOL = 25;
    static final int SEED = 12;
    static final int SOUL_STONE = 39;
    /**
     * Action bits of an item (BagWindow's buttons): equip, use, inlay, unseal. The item lists
     * read equipment's block when this byte is 7, so equipment carries 7 (and no unseal bit); a
     * sealed piece carries the unseal bit alone (listed among the others) until it is unsealed.
     */
    static final int EQUIPMENT_ACTIONS = 7;
    static final int EQUIP = 1;
    static final int USE = 2;
    static final int INLAY = 8;
    static final int UNSEAL = 16;
    /** The six equipment places by ColorUtil.getCategoryGroup of an item's place kind. */
    static final int PLACES = 6;
    /** The bag's largest capacity; each expansion adds EXPANSION places. */
    static final int MAX_CAPACITY = 40;
    static final int EXPANSION = 4;

    private static int lastItemId = 1000;
    private static int lastMercenaryId = 5000;

    /** One stack of items, or one piece of equipment. */
    static final class Item {
        final int id;
        final String name;
        /** The item's template number (the entry's first byte), with kind and subtype its key. */
        int template = 1;
        int icon = 252;
        int actions;
        int kind;
        int subtype;
        int quality;
        int price;
        int count = 1;
        String text = "";
        int level = 1;
        // equipment only: its place kind (1-9 weapon, 10-13 off hand, 14-15 helmet, 16-17 armour,
        // 18-19 boots, 20-23 accessory), free sockets, durability, strengthening and its 14 values
        int place;
        int sockets;
        int durability;
        int maxDurability;
        int refine;
        final short[] values = new short[14];
        final List<Item> gems = new ArrayList<>();
        /**
         * Extra values from remodelling {value kind, amount}, and a rolled set not yet taken
         * (a set quenched with the 圣光之石 takes it when it is taken).
         */
        final List<int[]> extras = new ArrayList<>();
        List<int[]> rolled;
        boolean rolledForStone;

        Item(String name) {
            this.id = ++lastItemId;
            this.name = name;
        }

        boolean isEquipment() {
            return kind == EQUIPMENT;
        }

        /** Whether the item lists carry its equipment block (their type byte is 7). */
        boolean hasBlock() {
            return actions == EQUIPMENT_ACTIONS;
        }


        /** A new stack of count items split off this one. */
        Item split(int amount) {
            Item part = new Item(name);
            part.template = template;
            part.icon = icon;
            part.actions = actions;
            part.kind = kind;
            part.subtype = subtype;
            part.quality = quality;
            part.price = price;
            part.text = text;
            part.level = level;
            part.count = amount;
            count -= amount;
            return part;
        }

        /** The entry as ItemListPacket reads it (ops 41; its equipment block when the kind is 7). */
        void write(Wire.Out out) throws IOException {
            out.writeByte(template);
            out.writeInt(icon);
            out.writeUTF(name);
            out.writeUTF(name);
            out.writeByte(actions);
            out.writeByte(kind);
            out.writeInt(subtype);
            out.writeByte(0);
            out.writeInt(id);
            out.writeByte(quality);
            out.writeByte(0);
            out.writeShort(price);
            out.writeByte(0);
            out.writeByte(count);
            out.writeUTF(text);
            out.writeByte(level);
            if (hasBlock()) {
                out.writeByte(refine);
                out.writeByte(sockets);
                for (short value : values) {
                    out.writeShort(value);
                }
                out.writeByte(place);
                out.writeShort(durability);
                out.writeShort(maxDurability);
                out.writeByte(0);
            }
        }

        /** The place (0-5) it is worn in. */
        int slot() {
            return slotOf(place);
        }
    }

    /** A hired mercenary: its look, level, health and the equipment it wears. */
    static final class Mercenary {
        final int id;
        final String name;
        final int profession;
        int level;
        int star;
        int hp = 80;
        int maxHp = 80;
        int mp = 40;
        int maxMp = 40;
        boolean fighting;
        final Item[] worn = new Item[PLACES];
        /** Growth of the six attributes (reshaping rerolls it), and a rerolled set not yet kept. */
        final int[] growth = {10, 10, 10, 10, 10, 10};
        int[] reshaped;

        Mercenary(String name, int profession, int level) {
            this.id = ++lastMercenaryId;
            this.name = name;
            this.profession = profession;
            this.level = level;
        }
    }

    int gold = 3000;
    int gems = 50;
    int capacity = 20;
    final List<Item> bag = new ArrayList<>();
    final List<Item> overflow = new ArrayList<>();
    final Item[] worn = new Item[PLACES];
    final List<Mercenary> mercenaries = new ArrayList<>();
    /** Profession: points to spend, the jobs held (id to level, the first the current), fame. */
    static final int JOBS_ALLOWED = 2;
    int job;
    int jobExp;
    int rebirths;
    int jobPoints = 6;
    final java.util.LinkedHashMap<Integer, Integer> jobs = new java.util.LinkedHashMap<>();
    int fame = 120;
    /** Soul runes activated (rune.dat ids) and skills learnt (their entry ids at the teachers). */
    final java.util.Set<Integer> runes = new java.util.HashSet<>();
    final java.util.Set<Integer> skills = new java.util.HashSet<>();
    /** Soul stones summon these: the stone's name to the mercenary's name and profession. */
    static final String[][] SOULS = {{"狼人之魂", "狼人", "2"}};
    /** How many mercenaries may be kept. */
    static final int MERCENARY_LIMIT = 4;
    /** The equipment last given a mercenary's sacrifice, the reforges done on it. */
    Item sacrificed;
    int reforges;
    /** A beaten foe to be offered once the field is built again, and the offer (39) that waits for a hire (45) or a no (48). */
    Mercenary met;
    Mercenary offered;
    /** Artifacts claimed (their numbers). */
    final java.util.Set<Integer> artifacts = new java.util.HashSet<>();
    /** Set when an item went to the empty temporary backpack; the next reply pushes the backpack. */
    boolean overflowed;

    /** The subtype of the potion that raises the role's level. */
    static final int EXP_PILL = 1;

    Holdings(int profession) {
        job = profession;
        jobs.put(profession, 0);
        Item sword = equipment("铁剑", 3, 1, 60);
        sword.values[4] = 12;
        sword.values[5] = 18;
        sword.sockets = 1;
        bag.add(sword);
        Item armour = equipment("皮甲", 16, 1, 100);
        armour.values[6] = 10;
        bag.add(armour);
        Item ring = equipment("疾风之靴", 18, 5, 100);
        ring.quality = 3;
        ring.values[9] = 5;
        ring.extras.add(new int[] {6, 3});
        bag.add(ring);
        Item blade = equipment("精钢刀", 3, 30, 100);
        blade.quality = 2;
        blade.values[4] = 40;
        blade.values[5] = 55;
        bag.add(blade);
        worn[slotOf(14)] = equipment("布帽", 14, 1, 80);
        Item sealed = equipment("封印的银盔", 14, 1, 80);
        sealed.values[6] = 8;
        sealed.actions = UNSEAL;
        bag.add(sealed);
        bag.add(stack("小红药", POTION, 0, USE, 5, "恢复50点生命。"));
        bag.add(stack("经验丹", POTION, EXP_PILL, USE, 10, "服用后等级提升10级。"));
        bag.add(stack("红宝石", GEM, 0, INLAY, 3, "镶嵌后物理攻击+5。"));
        Item ore = stack("铁矿", ORE, 5, 0, 6, "制造的材料。");
        ore.template = 31;
        bag.add(ore);
        bag.add(stack("圣光之石", ORE, 0, 0, 2, "解开封印、改造装备的材料。"));
        bag.add(stack("修理锤", TOOL, 2, USE, 2, "修复一件装备的耐久。"));
        bag.add(stack("加固锤", TOOL, 70, USE, 1, "修复并加固一件装备。"));
        bag.add(stack("宝石拆卸器", TOOL, 104, USE, 1, "取下装备上的宝石。"));
        bag.add(stack("升星石", UPGRADE_STONE, 101, USE, 2, "为装备提升一星。"));
        bag.add(stack("狼人之魂", SOUL_STONE, 0, USE, 1, "召唤狼人成为佣兵。"));
        bag.add(stack("随机传送卷", TOOL, 74, USE, 3, "随机传送到本地图某处。"));
        bag.add(stack("花种", SEED, 0, 0, 4, "种在田地里。"));
        bag.add(stack("铲子", TOOL, 73, 0, 1, "铲除田里的作物。"));
        Mercenary guard = new Mercenary("卫兵", 2, 3);
        guard.hp = 50;
        guard.fighting = true;
        guard.worn[slotOf(16)] = equipment("铁甲", 16, 1, 90);
        mercenaries.add(guard);
        mercenaries.add(new Mercenary("学徒", 5, 1));
        // a second of one kind, so that two may evolve (225)
        mercenaries.add(new Mercenary("学徒", 5, 1));
    }

    static Item equipment(String name, int place, int level, int durability) {
        Item item = new Item(name);
        item.kind = EQUIPMENT;
        item.actions = EQUIPMENT_ACTIONS;
        item.place = place;
        item.level = level;
        item.quality = 1;
        item.price = 50;
        item.durability = durability;
        item.maxDurability = 100;
        item.text = "一件装备。";
        return item;
    }

    static Item stack(String name, int kind, int subtype, int actions, int count, String text) {
        Item item = new Item(name);
        item.kind = kind;
        item.subtype = subtype;
        item.actions = actions;
        item.count = count;
        item.price = 10;
        item.text = text;
        return item;
    }

    /** ColorUtil.getCategoryGroup: the equipment place of a place kind, -1 for none. */
    static int slotOf(int place) {
        if (place >= 1 && place <= 9) {
            return 0;
        } else if (place >= 10 && place <= 13) {
            return 3;
        } else if (place == 14 || place == 15) {
            return 1;
        } else if (place == 16 || place == 17) {
            return 2;
        } else if (place == 18 || place == 19) {
            return 4;
        } else if (place >= 20 && place <= 23) {
            return 5;
        }
        return -1;
    }

    boolean takeGold(int amount) {
        if (amount < 0 || gold < amount) {
            return false;
        }
        gold -= amount;
        return true;
    }

    boolean takeGems(int amount) {
        if (amount < 0 || gems < amount) {
            return false;
        }
        gems -= amount;
        return true;
    }

    Item find(int id) {
        for (Item item : bag) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** The first bag stack of that kind and subtype, or null. */
    Item findKind(int kind, int subtype) {
        for (Item item : bag) {
            if (item.kind == kind && item.subtype == subtype) {
                return item;
            }
        }
        return null;
    }

    Item findNamed(String name) {
        for (Item item : bag) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    Item findOverflow(int id) {
        for (Item item : overflow) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    boolean bagFull() {
        return bag.size() >= capacity;
    }

    /** The most one stack holds: the bag list's count is a signed byte (ItemListPacket). */
    static final int MAX_STACK = 127;

    /**
     * The bag's stack that count more of the item join: one of its name, kind and subtype with
     * room left; equipment has its own values and never stacks. Null when there is none.
     */
    Item stackFor(Item item, int count) {
        if (item.isEquipment()) {
            return null;
        }
        for (Item each : bag) {
            if (each.name.equals(item.name) && each.kind == item.kind && each.subtype == item.subtype && each.count + count <= MAX_STACK) {
                return each;
            }
        }
        return null;
    }

    /** Puts an item in the bag, onto its stack there, or in the temporary backpack when the bag is full. */
    void add(Item item) {
        Item stack = stackFor(item, item.count);
        if (stack != null) {
            stack.count += item.count;
        } else if (bagFull()) {
            // the backpack is pushed when its first item comes; later ones wait in it
            overflowed |= overflow.isEmpty();
            overflow.add(item);
        } else {
            bag.add(item);
        }
    }

    /** Takes amount from a stack; the stack goes when none is left. False when it holds fewer. */
    boolean take(Item item, int amount) {
        if (item == null || item.count < amount) {
            return false;
        }
        item.count -= amount;
        if (item.count == 0) {
            bag.remove(item);
        }
        return true;
    }

    void remove(Item item) {
        bag.remove(item);
    }

    Mercenary mercenary(int id) {
        for (Mercenary m : mercenaries) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The worn places of the role (id 0 or the role's own id) or of one of its mercenaries. */
    Item[] wornBy(int ownerId, int roleId) {
        if (ownerId == 0 || ownerId == roleId) {
            return worn;
        }
        Mercenary m = mercenary(ownerId);
        return m == null ? null : m.worn;
    }

    /** The bag in a plain order: equipment by place, then the rest by kind, each by level. */
    void sort() {
        bag.sort(Comparator.comparingInt((Item i) -> i.isEquipment() ? 0 : 1).thenComparingInt(i -> i.isEquipment() ? i.place : i.kind)
                .thenComparingInt(i -> i.level));
    }

    /** Op 41 (ItemListPacket): two unread ints, the capacity, the count and each entry. */
    void writeBag(Wire.Out out) throws IOException {
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(capacity);
        out.writeByte(bag.size());
        for (Item item : bag) {
            item.write(out);
        }
    }
}
