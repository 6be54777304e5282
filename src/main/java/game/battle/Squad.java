/*
 * Tracks the local player's companion units and places them on the field map around the player's
 * tile. Units are listed in units and created beside the player by createUnit, after
 * probeDirection checks the neighbouring grid cells against filter. registerUnit then puts them
 * into the map's entity table, the team view and secondaryGroup, where the squad itself is the
 * first member. stash moves released units into the map's removedEntities, and reserves wait in
 * attackQueue while processReinforcements watches them. setGrid must be called before any unit is
 * created, because probeDirection reads grid without a check, and setMap before registerUnit.
 */
package game.battle;

import app.data.RoleData;
import app.chat.ChatMessage;
import app.ui.team.TeamScreen;
import af.logs.LogFall;
import af.logs.LogRise;
import game.team.TeamSquad;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import app.game4.GameMain;
import app.map.BattleScene;
import app.map.GameMap;

public class Squad extends RoomUser implements RoleData {

    /**
     * Roster of companion units. Each add method in this class checks userId first, so none of
     * them adds a second unit with an id already listed.
     */
    public Vector units;
    private boolean paused;
    private long time;
    private byte state2;
    /**
     * Bit set of status flags: setColorsForZone sets bit n, serializeInt clears it and getFlag
     * reads it.
     */
    public byte statusFlags;
    public byte vip;
    public long vipExpiry;
    public byte defense, attack, range, speed2;
    public int width;
    public int height;
    public int depth;
    /**
     * Set true at construction and again by every selectUnit call.
     */
    private boolean enabled;
    public int originX;
    public int originY;
    public int tileSize2;
    public byte lastDir, nextDir;
    public short minDamage, maxDamage;
    public byte level2, rank2, tier;
    /**
     * Starts at -1 in the constructor.
     */
    public int selectedId;
    public byte armor;
    /** Set when the local player's position must be re-anchored on the map at the next frame. */
    public boolean isException;
    public byte teamState;
    public int targetId;
    public String sceneName;
    /** Potion reserves behind the HP and MP bars (message 50). */
    public int hpBonus, mpBonus;
    public byte job;
    /** Maps already visited this session, and where the player entered the current one (message 27). */
    public Vector visitedMaps;
    public Object mapData;
    public int mapX, mapY;
    public byte mapMode;
    /** Newcomer-guide progress; 0 on a first run, when the field scene offers the guide. */
    public byte progress;
    /** Field view mode; in mode 0 the map's actors are drawn and the fade-in completes. */
    public byte viewMode;
    /** Set to 1 once the map data of message 27 has been read. */
    public byte phase;

    /**
     * Scene whose entity table and removedEntities receive units; while it is null, addReserve,
     * addUnitNow and stash do nothing.
     */
    private SceneController map;
    /**
     * Read by probeDirection without a null check, so it must be set before createUnit runs.
     */
    private GameMap grid;
    private TeamScreen view;
    /**
     * Units waiting to be placed; each one is dropped again after 8 ticks without an animation.
     */
    private Vector attackQueue;
    /**
     * When true, placeUnits keeps units where they already are and registerUnit skips the LogFall
     * animation; placeUnits sets it back to false.
     */
    private boolean pendingRefresh;
    private boolean ready;
    private long deadline;
    /**
     * Strings stored as both key and value, so the table acts as a set for hasName.
     */
    private Hashtable names;
    /**
     * Cell-layer names checked by isAllowed; null means every name is allowed.
     */
    private Vector filter;

    /**
     * Starts with the selection at -1 and the squad enabled; colorA and colorB take the first
     * entries of colorsStart and colorsEnd.
     */
    public Squad(int[] b, byte c) {
        super(b, c);
        this.selectedId = -1;
        this.enabled = true;
        this.names = new Hashtable();
        colorA = colorsStart[0];
        colorB = colorsEnd[0];
    }

    /**
     * Sets the inherited initialized flag, which advanceStep reads on each tick to run the stance
     * step.
     */
    public void setRunning(final boolean paused) {
        this.initialized = paused;
    }

    public void syncUnits() {
        final Squad buildData = this;
        if (buildData.secondaryGroup != null) {
            // Index 0 is skipped because registerUnit and addReserve add the squad itself as the
            // group's first member. Each other member takes the squad's tile, pixel position and
            // stance, and is put back into the map's entity table under its name, so map must be
            // set here.
            for (int i = 1; i < buildData.secondaryGroup.getMemberCount(); ++i) {
                buildData.secondaryGroup.getMemberAt(i).tileY = ((RoomUser) buildData).tileY;
                buildData.secondaryGroup.getMemberAt(i).tileX = ((RoomUser) buildData).tileX;
                buildData.secondaryGroup.getMemberAt(i).pixelX = ((RoomUser) buildData).pixelX;
                buildData.secondaryGroup.getMemberAt(i).pixelY = ((RoomUser) buildData).pixelY;
                buildData.secondaryGroup.getMemberAt(i).setStance(((RoomUser) buildData).state);
                buildData.secondaryGroup.getMemberAt(i).savedState = ((RoomUser) buildData).state;
                buildData.map.getEntities().put(buildData.secondaryGroup.getMemberAt(i).getName(), buildData.secondaryGroup.getMemberAt(i));
            }
        }
    }

    public void clearCaches() {
        final Squad buildData = this;
        if (buildData.secondaryGroup != null) {
            // Unlike syncUnits, this loop starts at 0, so the squad's own path queue is cleared
            // through the group and again below, which also covers the case with no group.
            byte i = 0;
            while (i < buildData.secondaryGroup.getMemberCount()) {
                buildData.secondaryGroup.getMemberAt(i).pathQueue.removeAllElements();
                ++i;
            }
        }
        ((RoomUser) buildData).pathQueue.removeAllElements();
    }

    public void applyTheme() {
        final Squad buildData = this;
        // Every listed unit takes the squad's overlay image, including units not yet registered on
        // the map.
        if (buildData.units != null && !buildData.units.isEmpty()) {
            final Enumeration elements = buildData.units.elements();
            while (elements.hasMoreElements()) {
                ((RoomUser) elements.nextElement()).setOverlayImage(((RoomUser) buildData).overlayImage);
            }
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /** Ids of the quests this player has finished, so the quest hint skips their actors. */
    private final Vector finishedQuests = new Vector();

    public boolean isQuestDone(int questId) {
        return this.finishedQuests.contains(Integer.valueOf(questId));
    }

    public boolean getReady() {
        return this.ready;
    }

    public long getDeadline() {
        return this.deadline;
    }

    public SceneController getMap() {
        return this.map;
    }

    public boolean computeSpeed() {
        return this.paused;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public byte getState() {
        return this.state2;
    }

    public void setState(final byte state2) {
        this.state2 = state2;
    }

    /** A member by the VIP level of the role list (op 13), or while the VIP term of op 23 runs. */
    public boolean isVip() {
        return this.vip > 0 || this.vipExpiry > System.currentTimeMillis();
    }

    /** End of the VIP term in milliseconds, from the entry record of op 23. */
    public long getVipExpiry() {
        return this.vipExpiry;
    }

    /** True while no battle scene is running. */
    public boolean isOutOfBattle() {
        return app.battle3.SceneTransition.current == null;
    }

    public long getTime() {
        return this.time;
    }

    public void processReinforcements() {
        final Squad buildData = this;
        // Only the head entry is examined, so later reserves wait until it leaves the queue; a
        // head whose unit has an animation is left alone on this call.
        if (buildData.attackQueue != null && !buildData.attackQueue.isEmpty()) {
            final PendingReinforcement reinforcement = (PendingReinforcement) buildData.attackQueue.firstElement();
            if (reinforcement.unit.animation == null) {
                ++reinforcement.waitTicks;
                // Called once per tick, the eighth call that finds the head's animation null
                // brings waitTicks to 8. The unit is then released from the group without touching
                // the view, taken out of the queue, and a notice is posted to the toolbar chat.
                if (reinforcement.waitTicks >= 8) {
                    buildData.releaseSilently(reinforcement.unit.userId);
                    buildData.attackQueue.removeElement(reinforcement);
                    TeamScreen.toolbarButton.addMessage(new ChatMessage(64, "", "¤ffffff当前的出战佣兵已满，快增加佣兵出战数量吧！"));
                }
            }
        }
    }

    /**
     * Sets bodyFrame back to energyMax on every listed unit except one that carries the squad's
     * own userId.
     */
    public void resetStats() {
        if (units != null) {
            Enumeration enumeration = units.elements();
            while (enumeration.hasMoreElements()) {
                final RoomUser activeRoomUser = (RoomUser) enumeration.nextElement();
                if (activeRoomUser.userId != userId) {
                    activeRoomUser.bodyFrame = activeRoomUser.energyMax;
                }
            }
        }
    }

    /**
     * Sets the player's own bodyFrame back to energyMax, then every other unit's (resetStats).
     */
    public void refreshHp() {
        this.bodyFrame = this.energyMax;
        resetStats();
    }

    /**
     * Sets the player's own actionPoints back to speed, then every other unit's (resetMoves).
     */
    public void refreshMp() {
        this.actionPoints = this.speed;
        resetMoves();
    }

    public void setPendingRefresh(final boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Follows the same skip rule as resetStats, but restores actionPoints from speed.
     */
    public void resetMoves() {
        if (units != null) {
            Enumeration enumeration = units.elements();
            while (enumeration.hasMoreElements()) {
                RoomUser activeRoomUser = (RoomUser) enumeration.nextElement();
                if (activeRoomUser.userId != userId) {
                    activeRoomUser.actionPoints = activeRoomUser.speed;
                }
            }
        }
    }

    /**
     * Takes the unit out of the roster, then out of the group, the team view and the entity table
     * through releaseUnit.
     */
    public void removeUnitFully(final int n) {
        removeUnit(n);
        releaseUnit(n);
    }

    public void setDeadline(final long deadline) {
        this.deadline = deadline;
    }

    /**
     * Clears bit n. The XOR runs only when the bit is set, so it can only turn it off. Example: n
     * 2 with flags 6 (binary 110) gives 2, while flags 1 stay 1.
     */
    public void serializeInt(final int n) {
        if ((statusFlags & 1 << n) > 0) {
            statusFlags = (byte) (statusFlags ^ 1 << n);
        }
    }

    public boolean hasName(String s) {
        return this.names.containsKey(s);
    }

    /**
     * True when no filter is set or s is not one of its entries; probeDirection treats a false
     * result as the signal to return a direction.
     */
    public boolean isAllowed(String s) {
        return this.filter == null || this.filter.indexOf(s) == -1;
    }

    /**
     * Example: n 3 turns flags 1 into 9.
     */
    public void setColorsForZone(final int n) {
        //在一个位置 置位为1
        statusFlags |= (byte) (1 << n);
    }

    public void addName(String s) {
        this.names.put(s, s);
    }

    /**
     * Returns the masked bit value rather than 0 or 1: with bit 3 set the result is 8, so callers
     * compare it with zero.
     */
    public int getFlag(final int n) {
        return statusFlags & 1 << n;
    }

    public void loadDefaults() {
        final Squad buildData = this;
        // Runs only while units is null. units is assigned before the two calls, so a failure in
        // the ticker refresh or the command is printed and not retried on a later call.
        if (buildData.units == null) {
            buildData.units = new Vector();
            try {
                BattleScene.ticker.refresh();
                GameMain.screenFont.sendCommand((byte) (-105));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setMap(final SceneController map) {
        this.map = map;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public void setView(final TeamScreen view) {
        this.view = view;
    }

    /**
     * Renames only the first unit with the id; an unknown id or a null roster changes nothing.
     */
    public void setUnitName(final int n, final String name) {
        final Squad buildData = this;
        if (buildData.units != null) {
            final Enumeration elements = buildData.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.name = name;
                    break;
                }
            }
        }
    }

    /**
     * The previous Vector is emptied before it is replaced, so a holder of the old instance sees
     * it cleared, and passing the same instance again leaves an empty filter.
     */
    public void setFilter(final Vector filter) {
        if (this.filter != null) {
            this.filter.clear();
        }
        this.filter = filter;
    }

    public void removeUnit(final int n) {
        if (this.units != null && !this.units.isEmpty()) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    // The loop breaks right after the removal, so the enumeration is not advanced
                    // over the changed Vector and only the first match is removed.
                    this.units.removeElement(user);
                    break;
                }
            }
        }
    }

    /**
     * Re-enables the squad even when no entity matches. The lookup key is the id as a decimal
     * string, the same key that registerUnit and stash use.
     */
    public void selectUnit(final int n) {
        final Squad buildData = this;
        buildData.enabled = true;
        if (buildData.map != null && SceneController.entities != null && SceneController.entities.containsKey(String.valueOf(n))) {
            buildData.map.getEntity(String.valueOf(n)).finishTyping();
        }
    }

    public void unregisterAll() {
        if (this.secondaryGroup != null) {
            // The ids are gathered first, so releaseUnit, which goes through the group's
            // moveMember, never runs while the index loop walks that same group; the squad's own
            // id is left out.
            final Vector ids = new Vector();
            for (int i = 0; i < this.secondaryGroup.getMemberCount(); ++i) {
                final int id = this.secondaryGroup.getMemberAt(i).userId;
                if (id != this.userId) {
                    ids.addElement(Integer.valueOf(id));
                }
            }
            final Enumeration elements = ids.elements();
            while (elements.hasMoreElements()) {
                this.releaseUnit(((Integer) elements.nextElement()).intValue());
            }
            // With the group gone, the next registerUnit or addReserve starts a fresh group with
            // the squad as its first member.
            this.secondaryGroup = null;
        }
    }

    /**
     * States 5 to 8 pair with 1 to 4 by an offset of 4. While initialized is set, a state of 5 or
     * more first drops by 4. Once the rebuilt figure has completed a cycle, the state goes back up
     * by 4 and initialized is cleared. Example: state 6 becomes 2, then 6 again after one cycle,
     * and the step ends.
     */
    private void advanceStep() {
        final Squad buildData = this;
        if (buildData.initialized) {
            if (buildData.state >= 5) {
                buildData.state -= 4;
                buildData.rebuildFigure();
            } else if (buildData.figure != null && buildData.figure.getCycles() >= 1) {
                if (buildData.state < 5) {
                    buildData.state += 4;
                    buildData.rebuildFigure();
                }
                buildData.initialized = false;
            }
        }
    }

    /**
     * Appends user only when no listed unit has its userId, and creates the roster first if
     * needed.
     */
    private void addIfAbsent(final RoomUser user) {
        boolean b = false;
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                if (((RoomUser) elements.nextElement()).userId == user.userId) {
                    b = true;
                    break;
                }
            }
        }
        if (!b) {
            if (this.units == null) {
                this.units = new Vector();
            }
            this.units.addElement(user);
        }
    }

    // Returns the direction whose neighbouring cell is free, or -1 if it is blocked.
    private byte probeDirection(final int n) {
        final Squad buildData = this;
        final byte b = -1;
        // Directions 1 and 5 read the row above, 2 and 6 the column to the right, 3 and 7 the
        // column to the left, and 4 and 8 the row below, in grid-local coordinates (tile minus the
        // grid's start row or column). Example: tileY 10, startRow 4 and n 5 read row 5. A
        // direction in 5 to 8 is returned only when isAllowed rejects the cell's layer, that is
        // when the layer is listed in filter; with no filter the result is -1.
        if (n == 1 || n == 5) {
            if (!buildData.isAllowed(buildData.grid.getCellLayer(((RoomUser) buildData).tileY - buildData.grid.getStartRow() - 1, ((RoomUser) buildData).tileX - buildData.grid.getStartCol()))) {
                return 5;
            }
        } else if (n == 2 || n == 6) {
            if (!buildData.isAllowed(buildData.grid.getCellLayer(((RoomUser) buildData).tileY - buildData.grid.getStartRow(), ((RoomUser) buildData).tileX - buildData.grid.getStartCol() + 1))) {
                return 6;
            }
        } else if (n == 3 || n == 7) {
            if (!buildData.isAllowed(buildData.grid.getCellLayer(((RoomUser) buildData).tileY - buildData.grid.getStartRow(), ((RoomUser) buildData).tileX - buildData.grid.getStartCol() - 1))) {
                return 7;
            }
        } else if (n == 4 || n == 8) {
            if (!buildData.isAllowed(buildData.grid.getCellLayer(((RoomUser) buildData).tileY - buildData.grid.getStartRow() + 1, ((RoomUser) buildData).tileX - buildData.grid.getStartCol()))) {
                return 8;
            }
        }
        return b;
    }

    /**
     * Works only with a map set: the unit gets a LogRise effect, is kept under its id string in
     * removedEntities and is taken out of the shared entity table.
     */
    private void stash(final RoomUser v) {
        final Squad buildData = this;
        if (buildData.map != null) {
            v.setEffect(new LogRise());
            buildData.map.removedEntities.put(String.valueOf(v.userId), v);
            SceneController.entities.remove(String.valueOf(v.userId));
        }
    }

    private RoomUser createUnit(final int n, final String name, final int[] data) {
        final Squad buildData = this;
        byte b = buildData.probeDirection(((RoomUser) buildData).state);
        // When the squad's own facing finds nothing, directions 5, 6, 7 and 8 are probed in that
        // order and the first hit wins.
        if (b == -1) {
            byte n2 = 0;
            while (n2 < 4) {
                b = buildData.probeDirection(n2 + 5);
                if (b > 0) {
                    break;
                }
                ++n2;
            }
        }
        RoomUser roomUser = null;
        // A hit places the unit one tile that way from the squad, facing that same direction; with
        // no hit at all it shares the squad's tile, facing 8.
        if (b > 0) {
            if (b == 8) {
                roomUser = new RoomUser(n, name, (byte) 8, ((RoomUser) buildData).tileY + 1, ((RoomUser) buildData).tileX, data);
            } else if (b == 5) {
                roomUser = new RoomUser(n, name, (byte) 5, ((RoomUser) buildData).tileY - 1, ((RoomUser) buildData).tileX, data);
            } else if (b == 6) {
                roomUser = new RoomUser(n, name, (byte) 6, ((RoomUser) buildData).tileY, ((RoomUser) buildData).tileX + 1, data);
            } else if (b == 7) {
                roomUser = new RoomUser(n, name, (byte) 7, ((RoomUser) buildData).tileY, ((RoomUser) buildData).tileX - 1, data);
            }
        } else {
            roomUser = new RoomUser(n, name, (byte) 8, ((RoomUser) buildData).tileY, ((RoomUser) buildData).tileX, data);
        }
        return roomUser;
    }

    public void refreshViews() {
        final Squad buildData = this;
        // Outside a room group, the secondary group's members are shown from index 1 on, skipping
        // the squad at index 0; nothing is shown without a view.
        if (buildData.roomGroup == null && buildData.secondaryGroup != null) {
            for (int b = 1; b < buildData.secondaryGroup.getMemberCount(); ++b) {
                if (buildData.view != null) {
                    buildData.view.addMember(buildData.secondaryGroup.getMemberAt(b));
                }
            }
        }
        // Inside a room group, every member except the one with the squad's userId is added to the
        // view.
        if (buildData.roomGroup != null) {
            for (int b2 = 0; b2 < buildData.roomGroup.getMemberCount(); ++b2) {
                final RoomUser member = buildData.roomGroup.getMemberAt(b2);
                if (member.userId != ((RoomUser) buildData).userId && buildData.view != null) {
                    buildData.view.addMember(member);
                }
            }
        }
    }

    public void refreshView() {
        final Squad buildData = this;
        // Needs both a room group and a view; the view's buffer is set up again by initBuffer
        // before each member other than the squad is added.
        if (buildData.roomGroup != null && buildData.view != null && buildData.view != null) {
            buildData.view.initBuffer();
            for (int b = 0; b < buildData.roomGroup.getMemberCount(); ++b) {
                final RoomUser member = buildData.roomGroup.getMemberAt(b);
                if (member.userId != ((RoomUser) buildData).userId) {
                    buildData.view.addMember(member);
                }
            }
        }
    }

    public void placeUnits() {
        final Squad buildData = this;
        // Runs only while neither group exists. After the first unit registers, secondaryGroup is
        // set, so later calls place nothing until unregisterAll clears it.
        if (buildData.roomGroup == null && buildData.secondaryGroup == null && buildData.units != null && !buildData.units.isEmpty()) {
            final Enumeration elements = buildData.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser activeRoomUser = (RoomUser) elements.nextElement();
                if (!buildData.pendingRefresh) {
                    // The probe depends only on the squad's tile and facing, so every unit in this
                    // loop lands on the same neighbouring tile. Pixels are the tile times 48; for
                    // example, tileX 4 and tileY 7 give (192, 336).
                    final byte probeDirection = buildData.probeDirection(((RoomUser) buildData).state);
                    if (probeDirection > 0) {
                        if (probeDirection == 8) {
                            activeRoomUser.tileY = ((RoomUser) buildData).tileY + 1;
                            activeRoomUser.tileX = ((RoomUser) buildData).tileX;
                            activeRoomUser.pixelX = activeRoomUser.tileX * 48;
                            activeRoomUser.pixelY = activeRoomUser.tileY * 48;
                            activeRoomUser.state = probeDirection;
                            activeRoomUser.rebuildFigure();
                        } else if (probeDirection == 5) {
                            activeRoomUser.tileY = ((RoomUser) buildData).tileY - 1;
                            activeRoomUser.tileX = ((RoomUser) buildData).tileX;
                            activeRoomUser.pixelX = activeRoomUser.tileX * 48;
                            activeRoomUser.pixelY = activeRoomUser.tileY * 48;
                            activeRoomUser.state = probeDirection;
                            activeRoomUser.rebuildFigure();
                        } else if (probeDirection == 6) {
                            activeRoomUser.tileY = ((RoomUser) buildData).tileY;
                            activeRoomUser.tileX = ((RoomUser) buildData).tileX + 1;
                            activeRoomUser.pixelX = activeRoomUser.tileX * 48;
                            activeRoomUser.pixelY = activeRoomUser.tileY * 48;
                            activeRoomUser.state = probeDirection;
                            activeRoomUser.rebuildFigure();
                        } else if (probeDirection == 7) {
                            activeRoomUser.tileY = ((RoomUser) buildData).tileY;
                            activeRoomUser.tileX = ((RoomUser) buildData).tileX - 1;
                            activeRoomUser.pixelX = activeRoomUser.tileX * 48;
                            activeRoomUser.pixelY = activeRoomUser.tileY * 48;
                            activeRoomUser.state = probeDirection;
                            activeRoomUser.rebuildFigure();
                        }
                    } else {
                        // No neighbour was found, so the unit shares the squad's tile and takes
                        // its facing raised into the 5 to 8 range; for example, 2 becomes 6.
                        activeRoomUser.tileY = ((RoomUser) buildData).tileY;
                        activeRoomUser.tileX = ((RoomUser) buildData).tileX;
                        activeRoomUser.pixelX = ((RoomUser) buildData).tileX * 48;
                        activeRoomUser.pixelY = ((RoomUser) buildData).tileY * 48;
                        byte state = ((RoomUser) buildData).state;
                        if (state < 5) {
                            state = (byte) (state + 4);
                        }
                        activeRoomUser.state = state;
                        activeRoomUser.rebuildFigure();
                    }
                }
                // Registered even when pendingRefresh kept the unit's position; registerUnit then
                // skips the drop animation.
                buildData.registerUnit(activeRoomUser);
            }
        }
        // Cleared on every call, even when the guard above skipped the loop.
        buildData.pendingRefresh = false;
    }

    /**
     * Adds to the roster only: the unit is created beside the squad but not put on the map, unlike
     * addUnitNow. An id already listed is ignored.
     */
    public void addUnit(final int n, final String name, final int[] data) {
        final Squad buildData = this;
        if (buildData.units == null) {
            buildData.units = new Vector();
        }
        boolean b = false;
        if (buildData.units != null) {
            final Enumeration elements = buildData.units.elements();
            while (elements.hasMoreElements()) {
                if (((RoomUser) elements.nextElement()).userId == n) {
                    b = true;
                    break;
                }
            }
        }
        if (!b) {
            if (buildData.units == null) {
                buildData.units = new Vector();
            }
            final RoomUser createUnit = buildData.createUnit(n, name, data);
            buildData.units.addElement(createUnit);
        }
    }

    /**
     * Needs a map and no room group. The new unit goes onto the map with a LogFall animation and
     * into the group, and also waits in attackQueue, but it is not added to units.
     */
    public void addReserve(final int n, final String name, final int[] data) {
        final Squad buildData = this;
        if (buildData.map != null && buildData.roomGroup == null) {
            final RoomUser createUnit = buildData.createUnit(n, name, data);
            if (buildData.attackQueue == null) {
                buildData.attackQueue = new Vector();
            }
            buildData.attackQueue.addElement(buildData.new PendingReinforcement(createUnit));
            buildData.map.getEntities().put(String.valueOf(createUnit.userId), createUnit);
            createUnit.setOverlayImage(((RoomUser) buildData).overlayImage);
            createUnit.setAnimation(new LogFall());
            // The squad joins first so it stays at index 0, the slot that syncUnits and
            // refreshViews skip.
            if (buildData.secondaryGroup == null) {
                buildData.secondaryGroup = new TeamSquad();
                buildData.secondaryGroup.addMember(buildData);
            }
            buildData.secondaryGroup.addMember(createUnit);
            createUnit.setSecondaryGroup(buildData.secondaryGroup);
        }
    }

    @Override
    public void advance() {
        // The base advance runs first, then tickTexts, then the stance step, which reads
        // initialized.
        super.advance();
        this.tickTexts();
        this.advanceStep();
    }

    public void releaseUnit(final int n) {
        final Squad buildData = this;
        // Acts only on a member of the secondary group found under the id string: it is removed
        // from the team view, stashed, and handed on through moveMember. releaseSilently does the
        // same without touching the view.
        if (buildData.secondaryGroup != null && buildData.secondaryGroup.getMembers().containsKey(String.valueOf(n))) {
            if (buildData.view != null) {
                buildData.view.removeTeamMember(n);
            }
            buildData.stash(buildData.secondaryGroup.getMember(String.valueOf(n)));
            buildData.secondaryGroup.moveMember(((RoomUser) buildData).userId, n, buildData, buildData.controller, false);
        }
    }

    /**
     * Sets the first matching unit's bodyFrame, narrowed to short, so 40000 would become -25536.
     */
    public void setUnitValue(final int n, final int n2) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.bodyFrame = (short) n2;
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the figure of every listed unit, whether or not that unit is on the map.
     */
    public void updateAllUnits() {
        final Squad buildData = this;
        if (buildData.units != null) {
            final Enumeration elements = buildData.units.elements();
            while (elements.hasMoreElements()) {
                ((RoomUser) elements.nextElement()).rebuildFigure();
            }
        }
    }

    /**
     * Works like setUnitValue but sets energyMax, with the same narrowing to short.
     */
    public void setUnitMax(final int n, final int n2) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.energyMax = (short) n2;
                    break;
                }
            }
        }
    }

    public void releaseSilently(final int n) {
        final Squad buildData = this;
        if (buildData.secondaryGroup != null && buildData.secondaryGroup.getMembers().containsKey(String.valueOf(n))) {
            buildData.stash(buildData.secondaryGroup.getMember(String.valueOf(n)));
            buildData.secondaryGroup.moveMember(((RoomUser) buildData).userId, n, buildData, buildData.controller, false);
        }
    }

    public void resetUnits() {
        if (this.secondaryGroup != null) {
            for (int i = 0; i < this.secondaryGroup.getMemberCount(); ++i) {
                this.secondaryGroup.getMemberAt(i).pathQueue.removeAllElements();
                this.secondaryGroup.getMemberAt(i).setPendingMove(false);
                // Each member, the squad included, is pulled back by its pending move offset, and
                // then the offsets are zeroed; for example, pixelX 200 with moveX 8 becomes 192.
                this.secondaryGroup.getMemberAt(i).pixelX -= this.secondaryGroup.getMemberAt(i).moveX;
                this.secondaryGroup.getMemberAt(i).pixelY -= this.secondaryGroup.getMemberAt(i).moveY;
                this.secondaryGroup.getMemberAt(i).moveX = 0;
                this.secondaryGroup.getMemberAt(i).moveY = 0;
                // Stances 1 to 4 are raised to 5 to 8, the same pairing that advanceStep uses.
                if (this.secondaryGroup.getMemberAt(i).state < 5) {
                    this.secondaryGroup.getMemberAt(i).setStance(this.secondaryGroup.getMemberAt(i).state + 4);
                }
            }
        }
    }

    public void setGrid(final GameMap grid) {
        this.grid = grid;
    }

    public void registerUnit(final RoomUser roomUser) {
        final Squad buildData = this;
        // Does nothing inside a room group. map is read without a check, and the entity key is the
        // id as a decimal string, the same key that stash and selectUnit use.
        if (buildData.roomGroup == null) {
            buildData.map.getEntities().put(String.valueOf(roomUser.userId), roomUser);
            roomUser.setOverlayImage(((RoomUser) buildData).overlayImage);
            if (!buildData.pendingRefresh) {
                roomUser.setAnimation(new LogFall());
            }
            // The squad itself joins first and stays at index 0.
            if (buildData.secondaryGroup == null) {
                buildData.secondaryGroup = new TeamSquad();
                buildData.secondaryGroup.addMember(buildData);
            }
            buildData.secondaryGroup.addMember(roomUser);
            roomUser.setSecondaryGroup(buildData.secondaryGroup);
            if (buildData.view != null) {
                buildData.view.addMember(roomUser);
            }
        }
    }

    public void addUnitNow(final int n, final String name, final int[] data) {
        // The unit is created before map is checked, so the grid probe runs even when nothing is
        // added; without a map the new unit is simply dropped.
        final RoomUser createUnit = this.createUnit(n, name, data);
        if (this.map != null) {
            if (this.units == null) {
                this.units = new Vector();
            }
            this.addIfAbsent(createUnit);
            this.registerUnit(createUnit);
        }
    }

    public void removeName(final String s) {
        this.names.remove(s);
    }

    /**
     * Works like setUnitValue but sets actionPoints, narrowed to short.
     */
    public void setUnitMoves(final int n, final int n2) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.actionPoints = (short) n2;
                    break;
                }
            }
        }
    }

    /**
     * Works like setUnitValue but sets speed, which resetMoves copies into actionPoints.
     */
    public void setUnitMaxMoves(final int n, final int n2) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.speed = (short) n2;
                    break;
                }
            }
        }
    }

    /**
     * Sets the first matching unit's rank, narrowed to byte, so 300 would become 44.
     */
    public void setUnitMode(final int n, final int n2) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    user.rank = (byte) n2;
                    break;
                }
            }
        }
    }

    /**
     * Returns the first unit with the id, or null when there is no such unit or no roster.
     */
    public RoomUser findUnit(final int n) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                final RoomUser user = (RoomUser) elements.nextElement();
                if (user.userId == n) {
                    return user;
                }
            }
        }
        return null;
    }

    public boolean hasUnit(final int n) {
        if (this.units != null) {
            final Enumeration elements = this.units.elements();
            while (elements.hasMoreElements()) {
                if (((RoomUser) elements.nextElement()).userId == n) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A queued reserve paired with the number of processReinforcements calls it has waited with no
     * animation; the count starts at 0.
     */
    private class PendingReinforcement {
        public RoomUser unit;
        public byte waitTicks;

        public PendingReinforcement(final RoomUser unit) {
            this.waitTicks = 0;
            this.unit = unit;
        }
    }
}
