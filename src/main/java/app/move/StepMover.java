/*
 * Walks a squad toward a touched tile on a 48-pixel grid and, while a direction is held, one tile
 * at a time. setTile turns pixel points into map cell coordinates. A changed target goes to the
 * AutoWalker, which computes the path, and markPath then moves the cursor and pushes a marker onto
 * the controller's marker list. onEvent sets the held direction, which updateMove turns into a
 * neighbouring tile after tryInteract and hasObstacle check that tile for blocking objects. Work
 * is done only while the squad is stationary.
 */
package app.move;

import app.engine.GameCanvas;
import app.map.GameMap;
import app.map.Marker;
import game.battle.SceneController;
import game.battle.Squad;
import game.sprite.Renderable;
import java.util.Enumeration;

public class StepMover implements WalkListener {
    private short tileY;
    private short tileX;
    private Marker cursor;
    private byte direction;
    private AutoWalker board;
    private GameMap map;
    private Squad queue;
    /**
     * Last tile sent as a target by onStop or updateMove, so a repeat of the same tile is skipped.
     */
    private short lastTileX;
    private short lastTileY;
    /**
     * Latest pixel point; update resolves it again on every call.
     */
    private int pixelX;
    private int pixelY;
    private SceneController controller;

    public StepMover(SceneController controller, Squad queue, AutoWalker board, GameMap map, int pixelX, int pixelY, int lastX, int lastY) {
        this.board = board;
        this.map = map;
        this.queue = queue;
        this.lastTileX = (short) lastX;
        this.lastTileY = (short) lastY;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.controller = controller;
    }

    /**
     * Runs only when the squad is stationary, has no target NPC and a direction is set. Each pair
     * of directions picks one neighbour 48 pixels away in drawX, drawY terms: 7 and 8 give +x, 3
     * and 4 give -x, 1 and 2 give +y, 5 and 6 give -y. The screen check tests only the right and
     * bottom edges.
     */
    private void updateMove() {
        if (this.queue.isStationary() && this.board.getTargetNpc() == null) {
            // tryInteract runs first, so a blocked neighbour sets a stance instead of moving.
            if (this.direction > 0 && !tryInteract() && this.queue.drawX + 48 < GameCanvas.screenWidth && this.queue.drawY + 48 < GameCanvas.screenHeight) {
                if (this.direction == 7 || this.direction == 8) {
                    setTile(this.queue.drawX + 48, this.queue.drawY);
                } else if (this.direction == 3 || this.direction == 4) {
                    setTile(this.queue.drawX - 48, this.queue.drawY);
                } else if (this.direction == 1 || this.direction == 2) {
                    setTile(this.queue.drawX, this.queue.drawY + 48);
                } else if (this.direction == 5 || this.direction == 6) {
                    setTile(this.queue.drawX, this.queue.drawY - 48);
                }
                if (this.tileX != this.lastTileX || this.tileY != this.lastTileY) {
                    this.lastTileX = this.tileX;
                    this.lastTileY = this.tileY;
                    this.board.setTarget(this.tileX, this.tileY);
                    this.board.computePath();
                    markPath(this.tileX, this.tileY);
                }
            }
        }
    }

    /**
     * Maps direction pairs to the codes hasObstacle expects: 1 and 2 to 5, 3 and 4 to 6, 5 and 6
     * to 8, 7 and 8 to 7. Each code checks the same neighbour that updateMove would pick. Returns
     * true only when that neighbour is blocked, after setting the stance to the same code.
     */
    private boolean tryInteract() {
        boolean result = true;
        if (this.direction > 0) {
            if (this.direction == 1 || this.direction == 2) {
                if (hasObstacle((byte) 5)) {
                    this.queue.setStance(5);
                    return result;
                }
            } else if (this.direction == 3 || this.direction == 4) {
                if (hasObstacle((byte) 6)) {
                    this.queue.setStance(6);
                    return result;
                }
            } else if (this.direction == 5 || this.direction == 6) {
                if (hasObstacle((byte) 8)) {
                    this.queue.setStance(8);
                    return result;
                }
            } else if ((this.direction == 7 || this.direction == 8) && hasObstacle((byte) 7)) {
                this.queue.setStance(7);
                return result;
            }
        }
        return false;
    }

    /**
     * Target tile from the squad's tile, by code: 1 or 5 is tileY + 1, 2 or 6 is tileX - 1, 3 or 7
     * is tileX + 1, and 4 or 8 is tileY - 1; anything else is (0, 0). Example: direction 3 arrives
     * here as 6 and checks tileX - 1 on the same tileY.
     */
    private boolean hasObstacle(byte dir) {
        boolean found = false;
        int targetX;
        int targetY;
        if (dir != 1 && dir != 5) {
            if (dir != 2 && dir != 6) {
                if (dir != 3 && dir != 7) {
                    if (dir == 4 || dir == 8) {
                        targetY = this.queue.tileY - 1;
                        targetX = this.queue.tileX;
                    } else {
                        targetY = 0;
                        targetX = 0;
                    }
                } else {
                    targetY = this.queue.tileY;
                    targetX = this.queue.tileX + 1;
                }
            } else {
                targetY = this.queue.tileY;
                targetX = this.queue.tileX - 1;
            }
        } else {
            targetY = this.queue.tileY + 1;
            targetX = this.queue.tileX;
        }
        Enumeration enumer = this.map.getObjects().elements();

        while (enumer.hasMoreElements()) {
            Renderable head = (Renderable) enumer.nextElement();
            // An object matches on either coordinate pair: end row and end column, or timer and
            // slot.
            if (head.getEndRow() == targetY && head.getEndCol() == targetX || head.getTimer() == targetY && head.getSlot() == targetX) {
                // these object groups block the step; group 5 also triggers its action
                switch (head.getGroup()) {
                    case 4:
                    case 8:
                    case 10:
                    case 13:
                    case 15:
                        found = true;
                        break;
                    case 5:
                        // The action starts only when queue.state differs from dir; the step is
                        // blocked either way.
                        if (this.queue.state != dir) {
                            this.controller.tryStartAction(head.getName());
                        }
                        found = true;
                }

                // Objects of other groups do not stop the search.
                if (found) {
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Stores the point, then converts it as y / 48 + 3 and x / 48 + 3, so pixelY 100 gives row 5.
     */
    private void setTile(int x, int y) {
        this.pixelX = x;
        this.pixelY = y;
        byte row = (byte)(this.pixelY / 48 + 3);
        byte col = (byte)(this.pixelX / 48 + 3);
        // clamp to the map's cell grid
        if (row < 0) {
            row = 0;
        }

        if (col < 0) {
            col = 0;
        }

        if (row > this.map.cells.length - 1) {
            row = (byte)(this.map.cells.length - 1);
        }

        if (col > this.map.cells[0].length - 1) {
            col = (byte)(this.map.cells[0].length - 1);
        }

        this.tileY = (short)this.map.cells[row][col].tileY;
        this.tileX = (short)this.map.cells[row][col].tileX;
    }

    @Override
    public void onEvent(byte dir) {
        this.direction = dir;
    }

    /**
     * Centers the cursor on the tile, with the x origin built from tileY and the y origin from
     * tileX, so tileX 2 and tileY 5 give (264, 120). A fresh marker at the cursor origin is put at
     * index 0 of controller.markers with alpha 254. If a marker already sits at that origin, the
     * last such one found scanning from the end is removed first.
     */
    public void markPath(int tileX, int tileY) {
        if (this.cursor != null) {
            this.cursor.setVisible(true);
            this.cursor.reset();
            this.cursor.setOrigin(tileY * 48 + 24, tileX * 48 + 24);
            // With a null marker list, only the cursor moves.
            if (this.controller.markers != null) {
                if (!this.controller.markers.isEmpty()) {
                    boolean known = false;
                    for (int i = this.controller.markers.size() - 1; i >= 0; --i) {
                        Marker mark = (Marker) this.controller.markers.elementAt(i);
                        if (mark.getOriginX() == this.cursor.getOriginX() && mark.getOriginY() == this.cursor.getOriginY()) {
                            Marker marker = new Marker(this.controller.markers);
                            marker.setOrigin(this.cursor.getOriginX(), this.cursor.getOriginY());
                            this.controller.markers.removeElement(mark);
                            this.controller.markers.insertElementAt(marker, 0);
                            marker.setAlpha(254);
                            known = true;
                            break;
                        }
                    }

                    if (!known) {
                        Marker marker = new Marker(this.controller.markers);
                        marker.setOrigin(this.cursor.getOriginX(), this.cursor.getOriginY());
                        marker.setAlpha(254);
                        this.controller.markers.insertElementAt(marker, 0);
                    }
                } else {
                    Marker marker = new Marker(this.controller.markers);
                    marker.setOrigin(this.cursor.getOriginX(), this.cursor.getOriginY());
                    this.controller.markers.insertElementAt(marker, 0);
                    marker.setAlpha(254);
                }
            }
        }
    }

    public void setCursor(Marker cursor) {
        this.cursor = cursor;
    }

    /**
     * Compares this.tileX with the squad's tileY and this.tileY with its tileX, matching the
     * crosswise layout used in markPath. It does not update lastTileX and lastTileY, so a later
     * onStop on the same tile still commits it.
     */
    public void moveToTile(int x, int y) {
        setTile(x, y);
        if (this.queue.isStationary() && (this.tileX != this.queue.tileY || this.tileY != this.queue.tileX)) {
            this.board.setTarget(this.tileX, this.tileY);
            this.board.computePath();
            markPath(this.tileX, this.tileY);
            updateMove();
        }

    }

    @Override
    public void onMove(int x, int y) {
    }

    @Override
    public void onStop(int x, int y) {
        setTile(x, y);
        // The lastTile check keeps a drag that stays inside one tile from recomputing the path.
        if (this.queue.isStationary() && (this.tileX != this.lastTileX || this.tileY != this.lastTileY)) {
            this.lastTileX = this.tileX;
            this.lastTileY = this.tileY;
            this.board.setTarget(this.tileX, this.tileY);
            this.board.computePath();
            markPath(this.tileX, this.tileY);
            updateMove();
        }

    }

    /**
     * While the squad is stationary, each call resolves the pixel target again. The cursor is kept
     * only when the walker reports a target NPC; otherwise it is hidden.
     */
    @Override
    public void update() {
        if (this.queue.isStationary()) {
            setTile(this.pixelX, this.pixelY);
            if (this.tileX != this.queue.tileY || this.tileY != this.queue.tileX) {
                this.board.setTarget(this.tileX, this.tileY);
                this.board.computePath();
                if (this.board.getTargetNpc() != null) {
                    markPath(this.tileX, this.tileY);
                } else if (this.cursor != null) {
                    this.cursor.setVisible(false);
                }
            }
        }

    }
}
