/*
 * Steers the player along a grid path toward a target tile. recomputePath asks PathFinder for a
 * route over the map's blocked grid, using grid coordinates offset by the map start and by 3.
 * advance is called each frame. Each time the player is stationary and the stepper is ready, it
 * issues one StepMover move for the current entry, after canStep has approved the next tile. A
 * refused step drops the whole path, so a new one must be computed. targetX holds a row (it is
 * compared with tileY) and targetY holds a column.
 */
package game.autobattle;

import app.map.BattleScene;
import app.map.GameMap;
import game.battle.PathFinder;
import game.sprite.Renderable;

import java.util.Enumeration;

public class PathFollower {
    private short targetX;
    private short targetY;
	private int pathIndex;
 	private GameMap          map;
    private StepMover     stepper;
    private int[][] path;
    
    public PathFollower(final GameMap mapRef, final StepMover stepMover) {
    	targetY = -1;
    	targetX = -1;
        this.map = mapRef;
        this.stepper = stepMover;
    }
    
    /**
     * Direction codes map to neighbours: 4 or 8 is row minus one, 2 or 6 is column minus one, 1 or
     * 5 is row plus one, 3 or 7 is column plus one. Any other code leaves the tile at (0, 0).
     */
    private boolean canStep(final int n) {
        int tileY = 0;
        int tileX = 0;
        switch (n) {
            case 4: 
            case 8: {
                tileY = BattleScene.player.tileY - 1;
                tileX = BattleScene.player.tileX;
                break;
            }
            case 2: 
            case 6: {
                tileY = BattleScene.player.tileY;
                tileX = BattleScene.player.tileX - 1;
                break;
            }
            case 1: 
            case 5: {
                tileY = BattleScene.player.tileY + 1;
                tileX = BattleScene.player.tileX;
                break;
            }
            case 3: 
			case 7: {
                tileY = BattleScene.player.tileY;
                tileX = BattleScene.player.tileX + 1;
                break;
            }
        }
        // A nonzero lastDir skips the grid check. Otherwise the map must match the player's state
        // at that tile. In either case, an object of group 2 standing on the tile blocks the step
        // and clears the path.
        if (BattleScene.player.lastDir != 0 || this.map.matchesGrid(tileY, tileX, BattleScene.player.getState())) {
            final Enumeration enumeration = this.map.getObjects().elements();
            while (enumeration.hasMoreElements()) {
                final Renderable renderable = (Renderable) enumeration.nextElement();
				// An object's getTimer is compared with the row and its getSlot with the column.
				if (renderable.getTimer() == tileY && renderable.getSlot() == tileX) {
					if (renderable.getGroup() == 2) {
                        this.pathIndex = 0;
                        this.path = null;
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    // Fallback search on the map's secondary grid
    private void computePath() {
        // Repeats recomputePath's search without a further fallback. It runs only when that search
        // returned null or a single-entry path, and it keeps whatever it finds.
        final PathFinder pathFinder = new PathFinder();
        final byte[][] blockedGrid = this.map.getBlockedGrid();
        if (blockedGrid != null) {
            pathFinder.setGrid(blockedGrid);
            // isWithinGrid takes the row first. For example, startRow 10 and targetX 20 give grid
            // row 20 - 10 - 3 = 7.
            if (pathFinder.isWithinGrid(this.targetX - this.map.getStartRow() - 3, this.targetY - this.map.getStartCol() - 3, 0)) {
                this.path = null;
                this.pathIndex = 0;
                // Greedy search is turned off only when the player's row is greater than the
                // target row.
                if (BattleScene.player.tileY > this.targetX) {
                	pathFinder.setGreedy(false);
                }else {
                	pathFinder.setGreedy(true);
                }
                // findPath takes the column before the row for both ends. For example, startCol 5
                // and player tileX 12 give a start column of 12 - 5 - 3 = 4.
                pathFinder.findPath(BattleScene.player.tileX - this.map.getStartCol() - 3, BattleScene.player.tileY - this.map.getStartRow() - 3, this.targetY - this.map.getStartCol() - 3, this.targetX - this.map.getStartRow() - 3);
                this.path = pathFinder.getPath();
            }
            else {
                this.path = null;
            }
        }
    }
    
    /**
     * Both values are narrowed to short. Setting a target does not search; recomputePath must
     * follow.
     */
    public void setTarget(final int targetX, final int targetY) {
        this.targetX = (short)targetX;
        this.targetY = (short)targetY;
    }
    
    public int[][] getPath() {
        return this.path;
    }
    
    /**
     * A target inside the grid replaces the path and resets the index. A target outside the grid
     * clears the path. A null grid leaves the old path untouched.
     */
    public synchronized void recomputePath() {
        final PathFinder pathFinder = new PathFinder();
        final byte[][] blockedGrid = this.map.getBlockedGrid();
        if (blockedGrid != null) {
            pathFinder.setGrid(blockedGrid);
            if (pathFinder.isWithinGrid(this.targetX - this.map.getStartRow() - 3, this.targetY - this.map.getStartCol() - 3, 0)) {
                this.path = null;
                this.pathIndex = 0;
                if (BattleScene.player.tileY > this.targetX) {
                	pathFinder.setGreedy(false);
                }else {
                	pathFinder.setGreedy(true);
                }
                pathFinder.findPath(BattleScene.player.tileX - this.map.getStartCol() - 3, BattleScene.player.tileY - this.map.getStartRow() - 3, this.targetY - this.map.getStartCol() - 3, this.targetX - this.map.getStartRow() - 3);
                this.path = pathFinder.getPath();
                // A null or single-entry result triggers computePath, which searches the blocked
                // grid once more.
                if (this.path == null || (this.path != null && this.path.length == 1)) {
                    this.computePath();
                }
            }
            else {
                this.path = null;
            }
        }
    }
    
    public void advance() {
        // The last entry is never stepped. With a 3-entry path, moves are issued for indices 0 and
        // 1, and the path is cleared once the player stops at index 2.
        if (this.path != null && BattleScene.player.isStationary() && this.path != null && this.pathIndex >= this.path.length - 1) {
            this.path = null;
            this.pathIndex = 0;
        }
        if (this.path == null) {
            return;
        }
        // Column 2 of each entry is the direction code: 4 calls moveLeft, 2 moveUp, 1 moveRight
        // and 3 moveDown. Any other code does nothing, so the same entry is read again on the next
        // frame.
        switch (this.path[this.pathIndex][2]) {
            case 4: {
                // While the player is moving or the view cannot act, nothing changes and this
                // entry is retried on the next call.
                if (BattleScene.player.isStationary() && this.stepper.isReady()) {
                    if (this.canStep(4)) {
                    	this.stepper.moveLeft();
                        // The stepper's return value is not checked, so the index advances even
                        // when the move was refused.
                        ++this.pathIndex;
                        break;
                    }
                    this.pathIndex = 0;
                    this.path = null;
                    break;
                }
                break;
            }
            case 2: {
                if (BattleScene.player.isStationary() && this.stepper.isReady()) {
                    if (this.canStep(2)) {
                    	this.stepper.moveUp();
                        ++this.pathIndex;
                        break;
                    }
                    this.pathIndex = 0;
                    this.path = null;
                    break;
                }
                break;
            }
            case 1: {
                if (BattleScene.player.isStationary() && this.stepper.isReady()) {
                    if (this.canStep(1)) {
                    	this.stepper.moveRight();
                        ++this.pathIndex;
                        break;
                    }
                    this.pathIndex = 0;
                    this.path = null;
                    break;
                }
                break;
            }
            case 3: {
                if (BattleScene.player.isStationary() && this.stepper.isReady()) {
                    if (this.canStep(3)) {
                    	this.stepper.moveDown();
                        ++this.pathIndex;
                        break;
                    }
                    this.pathIndex = 0;
                    this.path = null;
                    break;
                }
                break;
            }
        }
    }
    
    public void reset() {
        this.pathIndex = 0;
        this.path = null;
    }
}
