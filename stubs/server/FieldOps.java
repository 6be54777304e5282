/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * FieldOps: the replies for field, NPCs, quests and battle (J13-J26).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FieldOps implements Ops {
    private final GameServer server;

    FieldOps(GameServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServer.Session session, int op, DataInputStream in) throws IOException {
        if (session.role != null && (op == 92 || op == 93 || op == 175)) {
            return mapObject(session, op, in);
        }
        return false;
    }

    // map objects and J20 (issues 22, 23)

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
            if (in.readByte() != 0) {
                return false;
            }
            plant(session, in.readInt(), in.readInt());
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
}
