/*
 * Turns four directional inputs into one-tile steps for the current Squad on a GameMap, gated by
 * the SceneController. setUnit must run before any move method, since each reads the unit's tile,
 * state and flags directly. Each move checks bounds and readiness and tests the neighbouring cell
 * layer. It then either lets the player controller take the tile, queues and starts the step, or,
 * when blocked, turns the unit in place. A started step ends in notifyMoved, which refreshes the
 * board and may reload the mini map.
 */
package game.battle;

import app.game4.GameMain;
import app.map.BattleScene;
import app.map.GameMap;
import java.io.IOException;

public class GridMover {
    private Squad unit;
    private GameMap board;
    private SceneController player;

    public GridMover(GameMap board, SceneController player) {
        this.board = board;
        this.player = player;
    }

    /**
     * Recentres the board on the unit's size after each started step; the mini map is cleared and
     * rebuilt from the player's tile, facing, entities, objects and rect cache only when both
     * board offsets come out zero.
     */
    private void notifyMoved() {
        board.refresh();
        board.setOffset(unit.getWidth(), unit.getHeight());
        if (board.offsetX == 0 && board.offsetY == 0) {
            BattleScene.miniMap.clearMarkers();
            BattleScene.miniMap.loadMap(
                player.player.tileY,
                player.player.tileX,
                player.player.lastDir,
                board.game.getEntities(),
                board.getObjects().elements(),
                player.getRectCache()
            );
        }
    }

    public void moveLeft() throws IOException {
        // A step needs room on the row axis, a stationary unit, no positive status flags and
        // permission from the player controller; otherwise the call does nothing, so tileY 0
        // cannot step lower.
        if (unit.tileY > 0 && unit.isStationary() && unit.statusFlags <= 0 && player.canAct()) {
            // Cells are addressed relative to the loaded window, so the start row and column are
            // subtracted: with tileY 12 and start row 10 the cell checked is local row 1.
            if (unit.isAllowed(board.getCellLayer(unit.tileY - board.getStartRow() - 1, unit.tileX - board.getStartCol()))) {
                // The target holds row, column and direction; the same array is queued and passed
                // to the move calls.
                int[] target = {unit.tileY - 1, unit.tileX, 4};
                // If the unit is not already in stance 8 or state 4, the player controller gets
                // the first chance at the tile; when it accepts, only the stance is set and no
                // step is queued.
                if (unit.state != 8 && unit.state != 4 && player.tryMoveToTile(target[0], target[1], true)) {
                    unit.setStance(8);
                } else if (!board.isObjectAt(target[0], target[1])) {
                    GameMain.screenFont.sendCommandWithValue((byte) 25, (byte) 4);
                    if (unit.roomGroup == null) {
                        unit.pathQueue.addElement(target);
                    } else {
                        unit.pathQueue.addElement(target);
                    }
                    // Units in neither group get setMoveTarget with a freshly reset speed; grouped
                    // units use startMove instead.
                    if (unit.roomGroup == null && unit.secondaryGroup == null) {
                        unit.setMoveTarget(target[0], target[1], target[2], unit.resetSpeed());
                    } else {
                        unit.startMove(target[0], target[1], target[2]);
                    }
                    notifyMoved();
                }
            } else {
                // Blocked cell: the fixed label goes to skipAsset and, unless the state is already
                // 4, the unit is turned to direction 4 on its own tile and command 20 is sent.
                GameMain.skipAsset("碰撞");
                if (unit.state != 4) {
                    unit.setMoveTarget(unit.tileY, unit.tileX, 4, unit.resetSpeed());
                    GameMain.screenFont.sendCommandWithValue((byte) 20, (byte) 4);
                }
            }
        }
    }

    public void setUnit(RoomUser user) {
        unit = (Squad) user;
    }

    public void moveRight() throws IOException {
        // Mirrors moveLeft with tileY plus one, direction 1 and stance 5; on a 20-row map tileY 19
        // fails the bound and nothing happens.
        if (unit.tileY < board.mapHeight - 1 && unit.isStationary() && unit.statusFlags <= 0 && player.canAct()) {
            if (unit.isAllowed(board.getCellLayer(unit.tileY - board.getStartRow() + 1, unit.tileX - board.getStartCol()))) {
                int[] target = {unit.tileY + 1, unit.tileX, 1};
                // moved stops the fallback step when the player controller has already taken the
                // tile.
                boolean moved = false;
                if (unit.state != 5 && unit.state != 1 && player.tryMoveToTile(target[0], target[1], true)) {
                    unit.setStance(5);
                    moved = true;
                }
                if (!moved && !board.isObjectAt(target[0], target[1])) {
                    GameMain.screenFont.sendCommandWithValue((byte) 25, (byte) 1);
                    if (unit.roomGroup == null) {
                        unit.pathQueue.addElement(target);
                    } else {
                        unit.pathQueue.addElement(target);
                    }
                    if (unit.roomGroup == null && unit.secondaryGroup == null) {
                        unit.setMoveTarget(target[0], target[1], target[2], unit.resetSpeed());
                    } else {
                        unit.startMove(target[0], target[1], target[2]);
                    }
                    notifyMoved();
                }
            } else {
                GameMain.skipAsset("碰撞");
                if (unit.state != 1) {
                    unit.setMoveTarget(unit.tileY, unit.tileX, 1, unit.resetSpeed());
                    GameMain.screenFont.sendCommandWithValue((byte) 20, (byte) 1);
                }
            }
        }
    }

    public void moveUp() throws IOException {
        // Same sequence on the column axis: tileX minus one, direction 2, stance 6.
        if (unit.tileX > 0 && unit.isStationary() && unit.statusFlags <= 0 && player.canAct()) {
            if (unit.isAllowed(board.getCellLayer(unit.tileY - board.getStartRow(), unit.tileX - board.getStartCol() - 1))) {
                int[] target = {unit.tileY, unit.tileX - 1, 2};
                boolean moved = false;
                if (unit.state != 6 && unit.state != 2 && player.tryMoveToTile(target[0], target[1], true)) {
                    unit.setStance(6);
                    moved = true;
                }
                if (!moved && !board.isObjectAt(target[0], target[1])) {
                    GameMain.screenFont.sendCommandWithValue((byte) 25, (byte) 2);
                    if (unit.roomGroup == null) {
                        unit.pathQueue.addElement(target);
                    } else {
                        unit.pathQueue.addElement(target);
                    }
                    if (unit.roomGroup == null && unit.secondaryGroup == null) {
                        unit.setMoveTarget(target[0], target[1], target[2], unit.resetSpeed());
                    } else {
                        unit.startMove(target[0], target[1], target[2]);
                    }
                    notifyMoved();
                }
            } else {
                GameMain.skipAsset("碰撞");
                if (unit.state != 2) {
                    unit.setMoveTarget(unit.tileY, unit.tileX, 2, unit.resetSpeed());
                    GameMain.screenFont.sendCommandWithValue((byte) 20, (byte) 2);
                }
            }
        }
    }

    public void moveDown() throws IOException {
        // tileX plus one with direction 3 and stance 7; in all four methods the stance equals the
        // direction plus 4.
        if (unit.tileX < board.mapWidth - 1 && unit.isStationary() && player.canAct() && unit.statusFlags <= 0) {
            if (unit.isAllowed(board.getCellLayer(unit.tileY - board.getStartRow(), unit.tileX - board.getStartCol() + 1))) {
                int[] target = {unit.tileY, unit.tileX + 1, 3};
                boolean moved = false;
                if (unit.state != 7 && unit.state != 3 && player.tryMoveToTile(target[0], target[1], true)) {
                    unit.setStance(7);
                    moved = true;
                }
                if (!moved && !board.isObjectAt(target[0], target[1])) {
                    GameMain.screenFont.sendCommandWithValue((byte) 25, (byte) 3);
                    if (unit.roomGroup == null) {
                        unit.pathQueue.addElement(target);
                    } else {
                        unit.pathQueue.addElement(target);
                    }
                    if (unit.roomGroup == null && unit.secondaryGroup == null) {
                        unit.setMoveTarget(target[0], target[1], target[2], unit.resetSpeed());
                    } else {
                        unit.startMove(target[0], target[1], target[2]);
                    }
                    notifyMoved();
                }
            } else {
                GameMain.skipAsset("碰撞");
                if (unit.state != 3) {
                    unit.setMoveTarget(unit.tileY, unit.tileX, 3, unit.resetSpeed());
                    GameMain.screenFont.sendCommandWithValue((byte) 20, (byte) 3);
                }
            }
        }
    }

    /**
     * setUnit must be called again before the next move call.
     */
    public void clearUnit() {
        unit = null;
    }
}
