/*
 * Keeps a route from a watched room user to the player within the map's visible tile window and
 * runs route walkers along it. Each update drops all routes when the user leaves the window,
 * recomputes the path when the user or the player changes tile, adds a RouteController at most
 * once per 500 ms, paints every controller and removes idle ones. Paths are found on the map's
 * blocked grid in coordinates relative to the window's first row and column.
 */
package app.path;

import app.map.BattleScene;
import app.map.GameMap;

import game.battle.RoomUser;

import java.util.Vector;

import javax.graphics.Graphics;

public class PathTracker {
    private RoomUser view;
    private GameMap map;
    private Vector walkers;
    private int targetX;
    private int targetY;
    private long lastSearch;
    private int[][] path;
    private short tileX;
    private short tileY;

    public PathTracker(GameMap map) {
        this.map = map;
        this.walkers = new Vector();
    }

    public RoomUser getView() {
        return this.view;
    }

    public void setView(RoomUser view) {
        this.view = view;
    }

    public void update(Graphics g) {
        if (this.view != null) {
            // Outside the window every walker loses its route and both target fields become -1.
            if (this.view.tileY < this.map.getViewRow() || this.view.tileX < this.map.getViewCol() || this.view.tileY >= this.map.getViewRow() + this.map.viewRows || this.view.tileX >= this.map.getViewCol() + this.map.viewCols) {
                for(int index = this.walkers.size() - 1; index >= 0; --index) {
                    RouteController controller = (RouteController)this.walkers.elementAt(index);
                    controller.setRouteData((int[][])null);
                    controller.clearPath();
                }

                this.targetX = -1;
                this.targetY = -1;
            } else if (this.view.tileY != this.tileY || this.view.tileX != this.tileX || BattleScene.player.tileY != this.targetX || BattleScene.player.tileX != this.targetY) {
                this.tileY = (short)this.view.tileY;
                this.tileX = (short)this.view.tileX;
                this.recomputePath();
            }

            // A new walker starts only when none exist or the newest asks for a reroute, and gets
            // whatever path is current, possibly null.
            if (System.currentTimeMillis() - this.lastSearch > 500L) {
                if (this.walkers.isEmpty()) {
                    this.walkers.addElement(new RouteController(this.map, this.path));
                    this.lastSearch = System.currentTimeMillis();
                } else if (((RouteController)this.walkers.lastElement()).needsReroute()) {
                    this.walkers.addElement(new RouteController(this.map, this.path));
                    this.lastSearch = System.currentTimeMillis();
                }
            }

            // Walks backwards so removing an idle controller does not skip the next one.
            for(int index = this.walkers.size() - 1; index >= 0; --index) {
                RouteController controller = (RouteController)this.walkers.elementAt(index);
                controller.paint(g);
                if (controller.isIdle()) {
                    this.walkers.removeElement(controller);
                }
            }
        } else if (!this.walkers.isEmpty()) {
            this.walkers.removeAllElements();
        }

    }

    /**
     * Builds a fresh PathFinder each call. With no blocked grid, or the user outside it, the
     * previous path is kept; otherwise the path becomes the new result, null when unreachable. The
     * scan runs forward when the player is on a larger tileY, in reverse otherwise, which only
     * changes how ties are broken.
     */
    public synchronized void recomputePath() {
        PathFinder finder = new PathFinder();
        byte[][] grid = this.map.getBlockedGrid();
        if (grid != null) {
            finder.setGrid(grid);
            // For a window starting at row 10, tile row 14 becomes grid row 4.
            int row = this.tileY - this.map.getViewRow();
            int col = this.tileX - this.map.getViewCol();
            if (finder.inBounds(row, col, 0)) {
                this.path = (int[][])null;
                if (BattleScene.player.tileY > this.tileY) {
                    finder.setReverseScan(false);
                } else {
                    finder.setReverseScan(true);
                }

                finder.findPath(col, row, BattleScene.player.tileX - this.map.getViewCol(), BattleScene.player.tileY - this.map.getViewRow());
                this.path = finder.getPath();
                this.targetX = BattleScene.player.tileY;
                this.targetY = BattleScene.player.tileX;
            }

        }
    }

    public void reset() {
    }
}
