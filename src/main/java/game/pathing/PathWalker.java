/*
 * Moves one entity, the walker, toward another, the target, over the map's blocked grid. The
 * constructor takes the target's tile as the goal, searches for a path, and pushes a screen for
 * auto walkers that found one. It finishes at once if no path was found. step is called from
 * PathManager.tickAll and does four things: it searches again if the target has moved, finishes
 * when within one tile, searches again at the end of a path that is still short of the target, and
 * otherwise queues one tile move per entry on the walker. Finishing removes the walker from the
 * manager, and for auto walkers it also releases the screens and shows floating text.
 */
package game.pathing;

import app.map.GameMap;
import game.battle.SceneController;
import game.battle.PathFinder;
import game.battle.RoomUser;

public class PathWalker {
    
	private RoomUser walker;
	private RoomUser target;
	private boolean auto;
	private GameMap map;
	private PathManager manager;
	private SceneController dispatcher;
	private int[][] path;
	private byte pathIndex;
	private int cellX;
	private int cellY;
	private UpdateQueue updateQueue;
	private int speed;

    public PathWalker(final GameMap mapRef, final RoomUser without, final RoomUser target, final SceneController controller, final boolean auto, final PathManager pather, final int speed, final UpdateQueue updater) {
    	this.map = mapRef;
    	this.walker = without;
		this.target = target;
		this.auto = auto;
		this.dispatcher = controller;
		this.manager = pather;
        // cellX takes the target's row and cellY its column, the order computePath converts them
        // in.
        this.cellX = target.tileY;
        this.cellY = target.tileX;
        this.speed = speed;
        this.updateQueue = updater;
        this.computePath();
        if (this.path != null && this.auto) {
            this.updateQueue.addSprite();
        }
        // With no path the walker arrives at once; its first step drops it from the manager's table.
        if (this.path == null) {
            this.onArrive();
        }
    }
    
	/**
	 * Both values are narrowed through short before being stored in the int fields.
	 */
	private void setCell(final int n, final int n2) {
        this.cellX = (short)n;
        this.cellY = (short)n2;
    }
    
    /**
     * A stance is set only when the two entities share a row or a column; diagonal or identical
     * tiles leave it unchanged. Stance 1 means the target's row is greater, 4 that it is smaller,
     * 3 that its column is greater and 2 that it is smaller. These are the same codes step uses
     * for directions.
     */
    private void alignFacing(final RoomUser without, final RoomUser roomUser2) {
        if (without.tileX != roomUser2.tileX || without.tileY != roomUser2.tileY) {
            if (without.tileX == roomUser2.tileX) {
                if (without.tileY < roomUser2.tileY) {
                    without.setStance(1);
                }
                else {
                    without.setStance(4);
                }
            }
            else if (without.tileY == roomUser2.tileY) {
                if (without.tileX < roomUser2.tileX) {
                    without.setStance(3);
                }
                else {
                    without.setStance(2);
                }
            }
        }
    }
    
    private boolean isInBounds(final int x, final int y, final byte[][] mapArray) {
        // mapArray is indexed [row][column], so y is checked against the row count. Failing the
        // check also clears the path and index.
        if (y >= mapArray.length || x >= mapArray[0].length || y < 0 || x < 0) {
            this.path = null;
            this.pathIndex = 0;
            return false;
        }
        return true;
    }
    
    // Grid coordinates are tile coordinates relative to the map origin, shifted by 3
    private synchronized void computePath() {
        final PathFinder pathFinder = new PathFinder();
        final byte[][] blockedGrid = this.map.getBlockedGrid();
        if (blockedGrid == null) {
            this.path = null;
        }
        else {
            pathFinder.setGrid(blockedGrid);
            // The goal must pass the finder's own check first. For example, startRow 10 and cellX
            // 20 give grid row 7. A failing goal leaves the previous path and index untouched.
            if (pathFinder.isWithinGrid(this.cellX - this.map.getStartRow() - 3, this.cellY - this.map.getStartCol() - 3, 0)) {
                this.path = null;
                this.pathIndex = 0;
                // Both the walker's cell and the goal cell must lie inside the array. If either
                // does not, the path stays null.
                if (this.isInBounds(this.walker.tileX - this.map.getStartCol() - 3, this.walker.tileY - this.map.getStartRow() - 3, blockedGrid) && this.isInBounds(this.cellY - this.map.getStartCol() - 3, this.cellX - this.map.getStartRow() - 3, blockedGrid)) {
                	pathFinder.findPath(this.walker.tileX - this.map.getStartCol() - 3, this.walker.tileY - this.map.getStartRow() - 3, this.cellY - this.map.getStartCol() - 3, this.cellX - this.map.getStartRow() - 3);
                    this.path = pathFinder.getPath();
                }
            }
        }
    }
    
    private void snapToTarget() {
        // Finishes at a Manhattan distance of at most one. Walker (4,6) and target (5,6) give 1,
        // so it stops adjacent. Distance 0 finishes as well.
        if (this.walker != null && this.target != null && Math.abs(this.target.tileX - this.walker.tileX) + Math.abs(this.target.tileY - this.walker.tileY) <= 1) {
            this.alignFacing(this.walker, this.target);
            this.pathIndex = 0;
            this.path = null;
            this.onArrive();
        }
    }
    
	private void onArrive() {
        if (this.walker != null) {
			// After this, the path is null, so a later step removes the walker again and, if auto,
			// calls updateAll again.
			this.manager.removeWalker(this.walker.getMp());
        }
        if (this.auto) {
            this.updateQueue.updateAll();
            // The speed value the walker was built with is what the floating text receives.
            this.dispatcher.showFloatingText(this.walker, this.speed);
        }
    }
    
    public void step() {
        if (this.path != null) {
            if (this.walker == null) {
                this.path = null;
                this.pathIndex = 0;
            }
            else {
                // The target has moved since the last search, so the goal takes its new tile and
                // the search runs again, resetting the index.
                if (this.target != null && (this.target.tileY != this.cellX || this.target.tileX != this.cellY)) {
                    this.setCell(this.target.tileY, this.target.tileX);
                    this.computePath();
                }
                if (this.walker.isStationary()) {
                    this.snapToTarget();
                    // The last entry is never stepped. A new search starts only if the walker is
                    // still more than one tile away, since snapToTarget has already finished the
                    // adjacent case.
                    if (this.path != null && this.pathIndex >= this.path.length - 1) {
                        this.path = null;
                        this.pathIndex = 0;
                        if (this.walker != null && this.target != null && Math.abs(this.target.tileX - this.walker.tileX) + Math.abs(this.target.tileY - this.walker.tileY) > 1) {
                            this.computePath();
                        }
                    }
                    if (this.auto && this.walker == null) {
                        return;
                    }
                    if (this.path == null) {
                        return;
                    }
                    // Direction codes are 1 for row plus one, 2 for column minus one, 3 for column
                    // plus one and 4 for row minus one. The walker queues {row, column, code}, and
                    // the index advances by one per stationary step.
                    switch (this.path[this.pathIndex][2]) {
                        case 1: {
                            if (this.walker.isStationary()) {
                                this.walker.queueMove(new int[] { this.walker.tileY + 1, this.walker.tileX, 1 });
                                this.pathIndex++;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (this.walker.isStationary()) {
                                this.walker.queueMove(new int[] { this.walker.tileY, this.walker.tileX - 1, 2 });
                                this.pathIndex++;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (this.walker.isStationary()) {
                                this.walker.queueMove(new int[] { this.walker.tileY, this.walker.tileX + 1, 3 });
                                this.pathIndex++;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (this.walker.isStationary()) {
                                this.walker.queueMove(new int[] { this.walker.tileY - 1, this.walker.tileX, 4 });
                                this.pathIndex++;
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
        else {
        	// A walker without a path leaves the table, which the manager puts it in after its constructor.
        	this.manager.removeWalker(this.getSpriteId());
        	if (this.auto) {
        		this.updateQueue.updateAll();
        	}
        }
    }
    
    public boolean isAutoMove() {
        return this.auto;
    }
    
    /**
     * Returns -1 when there is no target. PathManager.cancelAll compares this with the id being
     * cancelled.
     */
    public int getTargetId() {
        return (this.target != null) ? this.target.userId : -1;
    }
    
    public int getSpriteId() {
        return (this.walker != null) ? this.walker.userId : -1;
    }
}
