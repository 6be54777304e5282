/*
 * Turns touches on the map into movement by choosing a WalkListener handler and forwarding later
 * input to it. selectAt picks a NextStepHandler when map objects lie on the touched tile, a
 * StepTimer when other actors are under the touch point, and otherwise a StepMover. startAt always
 * takes the StepMover path. While the squad is moving, the touch is kept in pendingX and pendingY,
 * and update builds the StepMover once the squad stands still. dragTo, drag and release feed the
 * active handler, and release or clear drop it.
 */
package app.move;

import app.game2.Util;
import app.map.GameMap;
import app.map.Marker;
import game.battle.GridMover;
import game.battle.RoomUser;
import game.battle.SceneController;
import game.battle.Squad;
import game.sprite.Renderable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PathController {
    private WalkListener handler;
    private short tileY;
    private short tileX;
    private AutoWalker view;
    /**
     * 0 for walking with a StepMover, 1 for an actor target, 2 for map objects on the tile.
     */
    private byte mode;
    private int pendingX;
    private int pendingY;
    private Marker selection;
    /**
     * Set by selectAt and cleared by release and clear; update uses it to tell whether the touch
     * is still held.
     */
    private boolean pathActive;
    private GameMap map;
    GridMover screen;
    private Squad moveQueue;
    Hashtable actors;
    private Vector pathTiles;
    private SceneController parent;

    public PathController(Squad moveQueue, GridMover screen, GameMap map, SceneController parent, Hashtable actors, Vector pathTiles) {
        this.map = map;
        this.screen = screen;
        this.moveQueue = moveQueue;
        this.actors = actors;
        this.pathTiles = pathTiles;
        this.parent = parent;
    }

    /**
     * Adds each actor, except the squad's own user and actors of type 9, whose box contains the
     * point. The box runs from drawBaseX, drawBaseY to 48 pixels wider and 96 taller.
     */
    private void collectTargets(Vector targets, int px, int py) {
        Enumeration e = this.actors.elements();

        while (e.hasMoreElements()) {
            RoomUser unit = (RoomUser) e.nextElement();
            if (unit.userId != this.moveQueue.userId && unit.getType() != 9 && Util.inRect(px, py, unit.drawBaseX, unit.drawBaseY, unit.drawBaseX + 48, unit.drawBaseY + 96)) {
                targets.addElement(unit);
            }
        }

    }

    /**
     * Pixel to cell index is value / 48 + 3, so x = 100 gives column 2 + 3 = 5. Unlike
     * StepMover.setTile there is no clamping, so the point must fall inside map.cells.
     */
    private void setTile(int x, int y) {
        byte row = (byte)(y / 48 + 3);
        byte col = (byte)(x / 48 + 3);
        this.tileY = (short)this.map.cells[row][col].tileY;
        this.tileX = (short)this.map.cells[row][col].tileX;
    }

    public void update() {
        if (this.handler != null) {
            this.handler.update();
        } else if ((this.pendingX > 0 || this.pendingY > 0) && this.moveQueue.isStationary()) {
            setTile(this.pendingX, this.pendingY);
            this.handler = new StepMover(this.parent, this.moveQueue, this.view, this.map, this.pendingX, this.pendingY, this.tileX, this.tileY);
            this.pendingX = 0;
            this.pendingY = 0;
            ((StepMover) this.handler).setCursor(this.selection);
            this.handler.update();
            // If the touch was already released, the deferred tap makes one step and the handler
            // is then dropped.
            if (!this.pathActive) {
                this.handler = null;
            }
        }

    }

    public void selectAt(int x, int y) {
        setTile(x, y);
        this.pathTiles.removeAllElements();
        if (this.moveQueue.controller != null) {
            // Objects are collected only while the squad has a controller.
            this.map.collectObjectsAt(this.pathTiles, this.moveQueue, this.tileX, this.tileY);
        }

        this.mode = 0;
        this.pendingX = 0;
        this.pendingY = 0;
        if (this.view != null) {
            this.view.setTargetNpc(null);
            this.view.setPendingAction((Renderable) null);
        }

        if (this.pathTiles.isEmpty()) {
            collectTargets(this.pathTiles, x, y);
            // Entered when actors were found or the squad has no controller; with no controller
            // and no actors, no handler is started.
            if (this.pathTiles.size() != 0 || this.moveQueue.controller == null) {
                if (this.pathTiles.size() > 0) {
                    this.handler = new StepTimer(this.moveQueue, this.screen, this.map, this.actors, this.tileX, this.tileY, this.pathTiles, this.parent, this.view);
                    this.mode = 1;
                    // selection is used here without a null check, so setSelection must have been
                    // called first.
                    this.selection.setVisible(false);
                }
            } else if (!this.moveQueue.isStationary()) {
                // remember the target until the queue is ready
                this.pendingX = x;
                this.pendingY = y;
            } else {
                this.handler = new StepMover(this.parent, this.moveQueue, this.view, this.map, x, y, this.tileX, this.tileY);
                ((StepMover) this.handler).setCursor(this.selection);
            }
        } else {
            // view is used on this branch without a null check.
            this.view.setMode(2);
            this.handler = new NextStepHandler(this.pathTiles, this.view, this.tileX, this.tileY);
            this.mode = 2;
            this.selection.setVisible(false);
        }

        this.pathActive = true;
    }

    public void dragTo(int x, int y, byte dir) {
        if (this.mode == 0) {
            if (this.handler != null) {
                ((StepMover) this.handler).moveToTile(x, y);
                this.handler.onEvent(dir);
            } else if (this.moveQueue.isStationary() && this.handler == null) {
                this.handler = new StepMover(this.parent, this.moveQueue, this.view, this.map, x, y, this.tileX, this.tileY);
                ((StepMover) this.handler).setCursor((Marker) null);
            }
        }

    }

    public void setView(AutoWalker view) {
        this.view = view;
    }

    public void setSelection(Marker selection) {
        if (this.selection != null && selection == null) {
            this.selection.setVisible(false);
        }

        this.selection = selection;
    }

    public void tick() {
    }

    public void release(int x, int y) {
        // Cases 0 to 2 fall through into default. The handler is notified and dropped only for
        // those three modes, and pathActive is cleared in every case.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                if (this.handler != null) {
                    this.handler.onMove(x, y);
                }

                this.handler = null;
            default:
                this.pathActive = false;
        }
    }

    public void clear() {
        this.pendingX = 0;
        this.pendingY = 0;
        this.pathActive = false;
        this.handler = null;
    }

    public void drag(int x, int y) {
        // Drags reach the handler only in walking mode.
        if (this.mode == 0 && this.handler != null) {
            this.handler.onStop(x, y);
        }

    }

    public void startAt(int x, int y) {
        setTile(x, y);
        this.pathTiles.removeAllElements();
        this.mode = 0;
        this.pendingX = 0;
        this.pendingY = 0;
        // Same deferral as in selectAt: a moving squad keeps the point for update.
        if (!this.moveQueue.isStationary()) {
            this.pendingX = x;
            this.pendingY = y;
        } else {
            this.handler = new StepMover(this.parent, this.moveQueue, this.view, this.map, x, y, this.tileX, this.tileY);
            ((StepMover) this.handler).setCursor((Marker) null);
        }

    }
}
