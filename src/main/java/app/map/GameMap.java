/*
 * Loads a map's tile grid from files and keeps a window of the cells around the view, rebuilt
 * whenever the camera moves by whole tiles. resize reads the grid, clears objects, NPCs and
 * effects, then recentres, so the object and NPC loaders must run after it. The camera moves in
 * two ways: refresh and centerOn jump the window with no scroll, while followPlayer shifts it and
 * stores the jump in the offsets, which scroll() runs back to 0. paint draws the window's tiles,
 * then gives every object its screen position. The path code reads blocked cells through
 * getBlockedGrid, getCellLayer and matchesGrid.
 */
package app.map;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.engine.GameCanvas;
import app.game4.GameMain;
import app.ui.team.MiniMap;
import game.battle.RoomUser;
import game.battle.SceneController;
import game.battle.Squad;
import game.npc.Actor;
import game.npc.Gatherer;
import game.npc.HarvestNpc;
import game.npc.SmokeNpc;
import game.npc.StaticNpc;
import game.sprite.PositionedSprite;
import game.sprite.Renderable;
import game.sprite.ResourceLoader;
import game.sprite.SpriteList;
import game.sprite.effect.Cannon;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import weather.Weather;

/**
 * The field map that the scene draws and walks: the tile grid of the current map (mapCells), the
 * window of cells around the view (cells, MARGIN tiles wider than the screen on every side, whose
 * top-left map tile is startCol/startRow) and the objects and NPCs placed on the map.
 *
 * Tiles are 48 pixels. A map tile t is drawn at screen x (t - startCol - MARGIN) * 48 + offsetX;
 * offsetX/offsetY are the scroll left after the window moved and run back to 0.
 *
 * The tile set is a ResourceLoader of "mapTile&lt;style&gt;.data" whose frames are the tiles.
 * Data files (opened with GameMain.openFileStream, all numbers big-endian):
 * "map&lt;id&gt;.dat": for each row, for each column a short tile-set frame (0 = none) and a byte layer
 * (0 walkable, anything else blocks).
 * "mapobj&lt;id&gt;.dat" (objects) and "area&lt;id&gt;.dat" (areas of map types 3 and 4): a short count,
 * then per object a short frame of the map object resource, byte column, byte row, UTF name (the
 * object's id, in digits, for the objects that are used) and a byte group (2 blocks its tile, 5 can
 * be used), then what the group's class takes:
 * groups 4 (gather point, SmokeNpc), 7 (crop, SmokeNpc) and 10, 13, 15 (gather points, HarvestNpc):
 * short column and short row of the object's last tile and a byte kind; group 7 then UTF item name,
 * UTF description, long time to ripen (ms) and byte level;
 * group 16 (building, Cannon): UTF label, int maximum and int value (Cannon.setAim takes the
 * value's share of the maximum), int, byte flag (1 starts it rising), int timer and int;
 * group 6 (soil, Gatherer) and the others (Actor): nothing more.
 * "mapnpc&lt;id&gt;.dat": a short count, then per NPC byte column, byte row, UTF name, byte kind.
 */
public class GameMap {
    /**
     * Width and height of a tile in pixels; every conversion between grid and screen multiplies by
     * it.
     */
    public static final int TILE = 48;
    /**
     * Cells kept on each side of the visible area; window indices are shifted by it, so window
     * cell MARGIN is the first visible one.
     */
    private static final int MARGIN = 3;
    /**
     * Pixels the scroll offset moves towards 0 on each scroll() call, so a 48-pixel jump settles
     * in four calls.
     */
    private static final int SCROLL_STEP = 12;

    /** One map tile: its map row (tileX) and column (tileY), as the path code reads them, the tile-set frame drawn there and its layer. */
    public static class MapTile {
        public int tileX;
        public int tileY;
        public short frame;
        public byte layer;

        public MapTile(int tileX, int tileY, short frame, byte layer) {
            this.tileX = tileX;
            this.tileY = tileY;
            this.frame = frame;
            this.layer = layer;
        }
    }

    /**
     * The whole map, indexed [row][column], at least 1 by 1.
     */
    public MapTile[][] mapCells;
    /**
     * The window: viewRows + 2 * MARGIN rows by viewCols + 2 * MARGIN columns, holding the same
     * MapTile objects as mapCells for the cells that lie on the map.
     */
    public MapTile[][] cells;
    public SceneController game;
    public SpriteList view;
    public Vector animations = new Vector();
    public int offsetX;
    public int offsetY;
    public int viewRows;
    public int viewCols;
    public int startCol;
    public int startRow;
    public int mapWidth;
    public int mapHeight;
    public int mapId;
    public int selectedId = -1;
    public int portalIndex = -1;

    private ResourceLoader tileSet;
    private ResourceLoader objectData;
    private Hashtable objects = new Hashtable();
    private Vector npcs = new Vector();
    private Vector effects = new Vector();
    private Weather weather;
    private MiniMap miniMap;
    private Squad player;
    private RoomUser target;

    public GameMap(ResourceLoader tileSet, int mapWidth, int mapHeight, int mapId) {
        this.tileSet = tileSet;
        resize(mapWidth, mapHeight, mapId);
    }

    /** Takes a new map size and id, reads its tiles and rebuilds the view window. */
    public void resize(int mapWidth, int mapHeight, int mapId) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapId = mapId;
        // One column and one row more than fit whole, so a partly shown edge tile is covered: an
        // 800 by 480 screen gives 17 columns and 11 rows.
        viewCols = GameCanvas.screenWidth / TILE + 1;
        viewRows = GameCanvas.screenHeight / TILE + 1;
        // At least one cell each way, so a zero-size map still has a row for applyFilter and the
        // window code to index.
        mapCells = new MapTile[Math.max(1, mapHeight)][Math.max(1, mapWidth)];
        for (int row = 0; row < mapCells.length; row++) {
            for (int col = 0; col < mapCells[row].length; col++) {
                mapCells[row][col] = new MapTile(row, col, (short) 0, (byte) 0);
            }
        }
        // Without the file every tile stays frame 0 and layer 0; a short file leaves its unread
        // tiles that way too, because the exception ends reading.
        ExtendedDataInput in = open("map" + mapId + ".dat");
        if (in != null) {
            try {
                for (int row = 0; row < mapHeight; row++) {
                    for (int col = 0; col < mapWidth; col++) {
                        mapCells[row][col].frame = in.readShort();
                        mapCells[row][col].layer = in.readByte();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            close(in);
        }
        // The previous map's objects, NPCs and effects are dropped here, so loadObjects,
        // loadSpecialArea and loadNpcs have to be called after resize.
        objects.clear();
        npcs.removeAllElements();
        effects.removeAllElements();
        offsetX = 0;
        offsetY = 0;
        if (miniMap != null) {
            miniMap.updateGrid(mapWidth, mapHeight, mapId);
        }
        // The filter is rebuilt for the new layers before the window is recentred.
        applyFilter();
        refresh();
    }

    public void setTileSet(ResourceLoader tileSet) {
        this.tileSet = tileSet;
    }

    public void setResources(SpriteList view, ResourceLoader objectData) {
        this.view = view;
        this.objectData = objectData;
    }

    /** The mini map shows the explored part of this map: its grid is loaded here and marked as the view moves. */
    public void setMiniMap(MiniMap miniMap) {
        this.miniMap = miniMap;
        miniMap.updateGrid(mapWidth, mapHeight, mapId);
        // Building the window marks the cells now in view on the mini map at once.
        buildWindow();
    }

    public void setWorld(SceneController game) {
        this.game = game;
    }

    public void setPlayer(Squad player) {
        this.player = player;
        // Setting the player also makes it the followed actor.
        this.target = player;
        applyFilter();
    }

    /** Hands the player the layer keys of this map that block a step (every layer but 0). */
    private void applyFilter() {
        if (player == null) {
            return;
        }
        // Keys are layer numbers as strings, each listed once: a map using layers 0, 2 and 5 gives
        // "2", "5" and then "1".
        Vector blocked = new Vector();
        for (int row = 0; row < mapCells.length; row++) {
            for (int col = 0; col < mapCells[row].length; col++) {
                String key = String.valueOf(mapCells[row][col].layer);
                if (mapCells[row][col].layer != 0 && !blocked.contains(key)) {
                    blocked.addElement(key);
                }
            }
        }
        // Window cells outside the map count as layer 1.
        if (!blocked.contains("1")) {
            blocked.addElement("1");
        }
        player.setFilter(blocked);
    }

    /** The camera follows this actor from now on. */
    public void follow(RoomUser target) {
        this.target = target;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public void loadObjects(int mapId) {
        readObjects("mapobj" + mapId + ".dat");
    }

    public void loadSpecialArea(int mapId) {
        readObjects("area" + mapId + ".dat");
    }

    public void loadNpcs(int mapId) {
        ExtendedDataInput in = open("mapnpc" + mapId + ".dat");
        if (in == null) {
            return;
        }
        try {
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                // Column and row are unsigned bytes, 0 to 255.
                int col = in.readByte() & 0xFF;
                int row = in.readByte() & 0xFF;
                String name = in.readUTF();
                byte kind = in.readByte();
                StaticNpc npc = new StaticNpc(col, row, name, kind);
                npcs.addElement(npc);
                // NPCs are both listed and stored under their name in objects, so they are drawn
                // and found by the tile lookups.
                objects.put(name, npc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        close(in);
    }

    private void readObjects(String file) {
        ExtendedDataInput in = open(file);
        if (in == null) {
            return;
        }
        try {
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int frame = in.readShort();
                int col = in.readByte() & 0xFF;
                int row = in.readByte() & 0xFF;
                String name = in.readUTF();
                byte group = in.readByte();
                PositionedSprite sprite = null;
                if (objectData != null) {
                    // The frame is loaded before it is fetched; without objectData there is no
                    // sprite, and the object becomes a StaticNpc.
                    objectData.loadFrame(frame);
                    sprite = (PositionedSprite) objectData.getFrame(String.valueOf(frame));
                }
                // A repeated name does not replace the first object: the later one is stored under
                // the file name and its index, such as "mapobj7.dat#3" for the fourth record.
                objects.put(objects.containsKey(name) ? file + "#" + i : name, readObject(in, sprite, col, row, name, group));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        close(in);
    }

    /** Reads what the object's group adds and builds that group's class; without a sprite, a StaticNpc. */
    private Actor readObject(ExtendedDataInput in, PositionedSprite sprite, int col, int row, String name, byte group) throws IOException {
        // Objects without the extra fields cover one tile, whose last tile is the first.
        int lastCol = col;
        int lastRow = row;
        byte kind = 0;
        String label = "";
        String desc = "";
        long time = 0;
        byte level = 1;
        int[] values = new int[5];
        boolean rising = false;
        // The group's extra fields are read before the sprite is checked, so a missing sprite
        // still leaves the stream at the next record.
        if (group == 4 || group == 7 || group == 10 || group == 13 || group == 15) {
            lastCol = in.readShort();
            lastRow = in.readShort();
            kind = in.readByte();
            if (group == 7) {
                label = in.readUTF();
                desc = in.readUTF();
                time = in.readLong();
                level = in.readByte();
            }
        } else if (group == 16) {
            label = in.readUTF();
            values[0] = in.readInt();
            values[1] = in.readInt();
            values[2] = in.readInt();
            rising = in.readBoolean();
            values[3] = in.readInt();
            values[4] = in.readInt();
        }
        if (sprite == null) {
            return new StaticNpc(col, row, name, group);
        }
        switch (group) {
            case 4:
                return new SmokeNpc(sprite, col, row, name, lastCol, lastRow, group, kind, this);
            case 7:
                return new SmokeNpc(sprite, col, row, name, lastCol, lastRow, group, kind, this, label, desc, time, level);
            case 10:
            case 13:
            case 15:
                // HarvestNpc takes the row before the column.
                return new HarvestNpc(sprite, row, col, name, lastCol, lastRow, group, kind, objectData, this);
            case 6:
                return new Gatherer(sprite, col, row, name, group);
            case 16:
                return new Cannon(sprite, col, row, name, group, label, values[0], values[1], this, values[2], rising, objectData, values[3], values[4]);
            default:
                return new Actor(sprite, col, row, name, group);
        }
    }

    private ExtendedDataInput open(String file) {
        // When openFileStream gives null, every loader skips its file silently.
        InputStream stream = GameMain.openFileStream(file);
        return stream == null ? null : new ExtendedDataInput(stream);
    }

    private void close(ExtendedDataInput in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The objects on the map by name; players and monsters are the scene's entities instead. */
    public Hashtable getObjects() {
        return objects;
    }

    public Vector getNpcs() {
        return npcs;
    }

    public Vector getEffects() {
        return effects;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getStartRow() {
        return startRow;
    }

    /** First fully visible map column (the window start plus the margin). */
    public int getViewCol() {
        return startCol + MARGIN;
    }

    public int getViewRow() {
        return startRow + MARGIN;
    }

    public int getMargin() {
        return MARGIN;
    }

    public int getHalfCols() {
        return viewCols >> 1;
    }

    public int getHalfRows() {
        return viewRows >> 1;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * The layer of a window cell as the key that units filter on; row and col are window indices
     * (map tile minus startRow/startCol). Outside the window the cell counts as layer 1.
     */
    public String getCellLayer(int row, int col) {
        if (row < 0 || col < 0 || row >= cells.length || col >= cells[row].length) {
            return "1";
        }
        return String.valueOf(cells[row][col].layer);
    }

    /** True when the map tile is inside the map and its layer is 0 or the given state. */
    public boolean matchesGrid(int tileY, int tileX, int state) {
        if (tileY < 0 || tileX < 0 || tileY >= mapHeight || tileX >= mapWidth) {
            return false;
        }
        int layer = mapCells[tileY][tileX].layer;
        return layer == 0 || layer == state;
    }

    /** True when an object of group 2 stands on the map tile and blocks it. */
    public boolean isObjectAt(int tileY, int tileX) {
        // Each lookup scans all objects, comparing getTimer with the row and getSlot with the
        // column.
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Renderable object = (Renderable) e.nextElement();
            if (object.getTimer() == tileY && object.getSlot() == tileX && object.getGroup() == 2) {
                return true;
            }
        }
        return false;
    }

    /** The name of a usable object (group 5) on the map tile, or null. */
    public String keyAt(int tileY, int tileX) {
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Renderable object = (Renderable) e.nextElement();
            if (object.getTimer() == tileY && object.getSlot() == tileX && object.getGroup() == 5) {
                return object.getName();
            }
        }
        return null;
    }

    /**
     * Adds to out every object on the map tile, other than the given unit. The callers pass the
     * tile as the path code holds it: the map row (a MapTile's tileX) first, then the column.
     */
    public void collectObjectsAt(Vector out, Squad unit, int row, int col) {
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Renderable object = (Renderable) e.nextElement();
            if (object != unit && object.getSlot() == col && object.getTimer() == row) {
                out.addElement(object);
            }
        }
    }

    /**
     * The visible part of the window as a grid for the path finders, indexed [tile row - startRow
     * - MARGIN][tile column - startCol - MARGIN]: 0 walkable, 1 blocked by the layer or by an
     * object of group 2.
     */
    public byte[][] getBlockedGrid() {
        byte[][] grid = new byte[viewRows][viewCols];
        for (int row = 0; row < viewRows; row++) {
            for (int col = 0; col < viewCols; col++) {
                // The loops skip the MARGIN cells, so grid[0][0] is window cell [3][3].
                MapTile cell = cells[row + MARGIN][col + MARGIN];
                grid[row][col] = (byte) (cell.layer != 0 ? 1 : 0);
            }
        }
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Renderable object = (Renderable) e.nextElement();
            // An object at map row startRow + MARGIN + 2 lands in grid row 2; objects outside the
            // visible area are ignored.
            int row = object.getTimer() - startRow - MARGIN;
            int col = object.getSlot() - startCol - MARGIN;
            if (object.getGroup() == 2 && row >= 0 && col >= 0 && row < viewRows && col < viewCols) {
                grid[row][col] = 1;
            }
        }
        return grid;
    }

    /** Centres the window on the followed actor at once and drops any scroll. */
    public void refresh() {
        offsetX = 0;
        offsetY = 0;
        if (target != null) {
            // Example: with a map 50 wide and viewCols 17, a target at column 5 gives 5 - 8 = -3,
            // which clamps to 0, so startCol is -3 and the left margin lies off the map. At column
            // 48 the value 40 clamps to 33, so startCol is 30.
            startCol = clampCol(target.tileX - (viewCols >> 1)) - MARGIN;
            startRow = clampRow(target.tileY - (viewRows >> 1)) - MARGIN;
        } else {
            // With no actor to follow, the current view start is clamped again, which keeps it
            // inside a resized map.
            startCol = clampCol(startCol + MARGIN) - MARGIN;
            startRow = clampRow(startRow + MARGIN) - MARGIN;
        }
        buildWindow();
    }

    /** Moves the window by whole tiles so that the screen point becomes the centre. */
    public void centerOn(int screenX, int screenY) {
        // Division truncates towards 0: a point 100 pixels right of the centre moves the window
        // two columns, and a point 40 pixels left moves it none.
        int cols = (screenX - (GameCanvas.screenWidth >> 1)) / TILE;
        int rows = (screenY - (GameCanvas.screenHeight >> 1)) / TILE;
        startCol = clampCol(startCol + MARGIN + cols) - MARGIN;
        startRow = clampRow(startRow + MARGIN + rows) - MARGIN;
        buildWindow();
    }

    /**
     * Keeps the followed actor in the middle of the screen. When the window has to move, it moves
     * by whole tiles and the offset takes up the jump, so that scroll() slides the view there.
     */
    public void followPlayer() {
        if (target == null) {
            return;
        }
        int col = clampCol(target.tileX - (viewCols >> 1)) - MARGIN;
        int row = clampRow(target.tileY - (viewRows >> 1)) - MARGIN;
        // Example: when the actor's step moves the window one column right, offsetX grows by 48 so
        // the tiles are drawn where they were, and scroll() then slides them over four calls.
        if (col != startCol || row != startRow) {
            offsetX += (col - startCol) * TILE;
            offsetY += (row - startRow) * TILE;
            startCol = col;
            startRow = row;
            buildWindow();
        }
    }

    /** Runs the scroll offsets back towards 0. */
    public void scroll() {
        offsetX = approach(offsetX);
        offsetY = approach(offsetY);
    }

    /**
     * Either sign moves towards 0 and stops there: -30 goes to -18, then -6, then 0.
     */
    private int approach(int offset) {
        if (offset > 0) {
            return Math.max(0, offset - SCROLL_STEP);
        }
        return Math.min(0, offset + SCROLL_STEP);
    }

    private int clampCol(int col) {
        // When the map is narrower than the view, mapWidth - viewCols is negative and the result
        // is 0.
        return Math.max(0, Math.min(col, mapWidth - viewCols));
    }

    private int clampRow(int row) {
        return Math.max(0, Math.min(row, mapHeight - viewRows));
    }

    /** Fills the window from the map; cells outside the map block. */
    private void buildWindow() {
        int rows = viewRows + MARGIN * 2;
        int cols = viewCols + MARGIN * 2;
        // The array is reallocated only when the window size changes; otherwise its slots are
        // overwritten.
        if (cells == null || cells.length != rows || cells[0].length != cols) {
            cells = new MapTile[rows][cols];
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int tileY = startRow + row;
                int tileX = startCol + col;
                if (tileY >= 0 && tileX >= 0 && tileY < mapHeight && tileX < mapWidth) {
                    cells[row][col] = mapCells[tileY][tileX];
                } else {
                    // Off-map cells are new tiles with frame 0 and layer 1, made on every build,
                    // so they draw nothing and block.
                    cells[row][col] = new MapTile(tileY, tileX, (short) 0, (byte) 1);
                }
            }
        }
        if (miniMap != null) {
            // Only the visible cells are marked, not the margin.
            for (int row = MARGIN; row < MARGIN + viewRows; row++) {
                for (int col = MARGIN; col < MARGIN + viewCols; col++) {
                    MapTile cell = cells[row][col];
                    // tileX holds the row and tileY the column, hence the checks against mapHeight
                    // and mapWidth.
                    if (cell.tileX < mapHeight && cell.tileY < mapWidth) {
                        // The mini map colours a cell by its tile frame; index n + 1 selects palette entry n.
                        miniMap.markGrid(cell.tileX, cell.tileY, (cell.frame & 0xFF) + 1, 0);
                    }
                }
            }
        }
    }

    public void update() {
        // Every object and animation is advanced once per call.
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            ((Renderable) e.nextElement()).advance();
        }
        for (int i = 0; i < animations.size(); i++) {
            ((Renderable) animations.elementAt(i)).advance();
        }
        if (weather != null) {
            weather.update();
        }
        // A player walked tile by tile is scrolled by its steps (GridMover.notifyMoved: refresh,
        // setOffset), not by the scene's follow, so its scroll runs back here.
        if (target != null && target.controller != null) {
            scroll();
        }
    }

    /**
     * Draws the tiles under the view, then places the objects, animations and effects at their
     * screen positions and hands them to the sprite list (drawn directly when there is none).
     */
    public void paint(Graphics g) {
        if (tileSet != null) {
            // Drawing starts one cell into the margin so a positive offset leaves no gap: with
            // offsetX 24, column MARGIN - 1 is drawn at x = -24. The right and bottom margins are
            // drawn too, covering negative offsets.
            for (int row = MARGIN - 1; row < cells.length; row++) {
                for (int col = MARGIN - 1; col < cells[row].length; col++) {
                    MapTile cell = cells[row][col];
                    // Frame 0 is an empty tile and is skipped.
                    if (cell.frame > 0) {
                        tileSet.loadFrame(cell.frame);
                        PositionedSprite tile = (PositionedSprite) tileSet.getFrame(String.valueOf(cell.frame));
                        if (tile != null) {
                            tile.draw(g, (col - MARGIN) * TILE + offsetX, (row - MARGIN) * TILE + offsetY);
                        }
                    }
                }
            }
        }
        // Objects, then animations, then effects are handled in this order, after the tiles and
        // before the weather.
        place(objects.elements(), g);
        place(animations.elements(), g);
        place(effects.elements(), g);
        if (weather != null) {
            weather.paint(g);
        }
    }

    private void place(Enumeration e, Graphics g) {
        while (e.hasMoreElements()) {
            Renderable object = (Renderable) e.nextElement();
            // setSlot receives the screen x and setScreenY the screen y, computed from the column
            // read through getSlot and the row read through getTimer, with the same margin and
            // scroll as the tiles.
            object.setSlot((object.getSlot() - startCol - MARGIN) * TILE + offsetX);
            object.setScreenY((object.getTimer() - startRow - MARGIN) * TILE + offsetY);
            // With a sprite list the object is only added to it and drawn by it; otherwise it is
            // drawn at once.
            if (view != null) {
                view.add(object);
            } else {
                object.draw(g);
            }
        }
    }
}
