/*
 * Moves the player by one tile. Each move method first requires that the player is in bounds and
 * stationary. It returns false while statusFlags is positive, then asks the player whether the
 * destination cell layer is allowed. If so, it sends a direction command, queues the step, starts
 * the move and refreshes the map and minimap. The four methods differ only in the tile offset and
 * direction code: left is row minus one with code 4, right is row plus one with 1, up is column
 * minus one with 2, down is column plus one with 3. In every other case they return true,
 * including when nothing moved.
 */
package game.autobattle;

import app.map.BattleScene;
import app.map.GameMap;
import game.battle.SceneController;

import java.io.IOException;

public class StepMover {

	private GameMap map;
    private SceneController view;
    
    public StepMover(final GameMap mapRef, final SceneController browser) {
        this.map = mapRef;
        this.view = browser;
    }
    
    /**
     * After map.refresh, the offset is recomputed from the player's width and height. The minimap
     * markers are cleared and the minimap reloaded only when both offsets come out as zero.
     */
    private void refresh() {
        this.map.refresh();
        this.map.setOffset(BattleScene.player.getWidth(), BattleScene.player.getHeight());
        if (this.map.offsetX == 0 && this.map.offsetY == 0) {
        	BattleScene.miniMap.clearMarkers();
        	BattleScene.miniMap.loadMap(this.view.player.tileY, this.view.player.tileX, this.view.player.lastDir, this.map.game.getEntities(), this.map.getObjects().elements(), this.view.getRectCache());
        }
    }
    
    public boolean moveLeft() {
        // tileY is the row here. At row 0, or while the player is moving, nothing happens and the
        // method still reports true.
        if (BattleScene.player.tileY > 0 && BattleScene.player.isStationary()) {
            // A positive statusFlags is the only case in which these methods return false.
            if (BattleScene.player.statusFlags > 0) {
            	return false;
            }
            // The cell layer is read in map-local coordinates, meaning the tile minus the map
            // start plus the step offset. A disallowed cell returns true without moving.
            if (!BattleScene.player.isAllowed(this.map.getCellLayer(BattleScene.player.tileY - this.map.getStartRow() - 1, BattleScene.player.tileX - this.map.getStartCol()))) {
            	return true;
            }
            // The step is stored as {row, column, direction}, the layout also passed to
            // setMoveTarget and startMove.
            final int[] array = { BattleScene.player.tileY - 1, BattleScene.player.tileX, 4 };
            try {
                // The command is sent before the local move begins. An IOException is only
                // printed, and the local move goes ahead.
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)4);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.player.pathQueue.addElement(array);
            // setMoveTarget with a reset speed is used only when the player is in neither group.
            // Otherwise startMove takes the same step.
            if (BattleScene.player.roomGroup == null && BattleScene.player.secondaryGroup == null) {
            	BattleScene.player.setMoveTarget(array[0], array[1], array[2], BattleScene.player.resetSpeed());
            }
            else {
            	BattleScene.player.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveRight() {
        // The lower bound for rows is mapHeight - 1, so the last row cannot step further.
        if (BattleScene.player.tileY < this.map.mapHeight - 1 && BattleScene.player.isStationary()) {
            if (BattleScene.player.statusFlags > 0) {
            	return false;
            }
            if (!BattleScene.player.isAllowed(this.map.getCellLayer(BattleScene.player.tileY - this.map.getStartRow() + 1, BattleScene.player.tileX - this.map.getStartCol()))) {
            	return true;
            }
            final int[] array = { BattleScene.player.tileY + 1, BattleScene.player.tileX, 1 };
            try {
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)1);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.player.pathQueue.addElement(array);
            if (BattleScene.player.roomGroup == null && BattleScene.player.secondaryGroup == null) {
            	BattleScene.player.setMoveTarget(array[0], array[1], array[2], BattleScene.player.resetSpeed());
            }
            else {
            	BattleScene.player.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveUp() {
        // tileX is the column. Column 0 blocks this step.
        if (BattleScene.player.tileX > 0 && BattleScene.player.isStationary()) {
            if (BattleScene.player.statusFlags > 0) {
            	return false;
            }
            if (!BattleScene.player.isAllowed(this.map.getCellLayer(BattleScene.player.tileY - this.map.getStartRow(), BattleScene.player.tileX - this.map.getStartCol() - 1))) {
            	return true;
            }
            final int[] array = { BattleScene.player.tileY, BattleScene.player.tileX - 1, 2 };
            try {
                app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)2);
            }catch (IOException ex) {
                ex.printStackTrace();
            }
            BattleScene.player.pathQueue.addElement(array);
            if (BattleScene.player.roomGroup == null && BattleScene.player.secondaryGroup == null) {
            	BattleScene.player.setMoveTarget(array[0], array[1], array[2], BattleScene.player.resetSpeed());
            }
            else {
            	BattleScene.player.startMove(array[0], array[1], array[2]);
            }
            this.refresh();
        }
        return true;
    }
    
    public boolean moveDown() {
        // The bound for columns is mapWidth - 1.
        if (BattleScene.player.tileX < this.map.mapWidth - 1 && BattleScene.player.isStationary()) {
            if (BattleScene.player.statusFlags > 0) {
            	return false;
            }
            // Checks the destination cell layer for blocking before moving.
            if (BattleScene.player.isAllowed(this.map.getCellLayer(BattleScene.player.tileY - this.map.getStartRow(), BattleScene.player.tileX - this.map.getStartCol() + 1))) {
                // Same sequence as the other three directions, nested under the allow check
                // instead of using an early return.
                final int[] array = { BattleScene.player.tileY, BattleScene.player.tileX + 1, 3 };
                try {
                    app.game4.GameMain.screenFont.sendCommandWithValue((byte)25, (byte)3);
                }catch (IOException ex) {
                    ex.printStackTrace();
                }
                BattleScene.player.pathQueue.addElement(array);
                if (BattleScene.player.roomGroup == null && BattleScene.player.secondaryGroup == null) {
                	BattleScene.player.setMoveTarget(array[0], array[1], array[2], BattleScene.player.resetSpeed());
                }
                else {
                	BattleScene.player.startMove(array[0], array[1], array[2]);
                }
                this.refresh();
            }
        }
        return true;
    }
    
    /**
     * PathFollower checks this before issuing each step.
     */
    public boolean isReady() {
        return this.view.canAct();
    }
}
