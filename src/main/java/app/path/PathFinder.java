/*
 * Finds a route between two cells of a byte grid where 0 marks a walkable cell, moving only up,
 * down, left and right. setGrid must come first to size the per-cell arrays; findPath then resets
 * them, opens the start cell and runs search. Each pass of search closes the current cell, relaxes
 * its four neighbours and moves to the open cell with the lowest total cost. On reaching the
 * target, the parent directions stored per cell are walked back from the target and reversed into
 * the rows getPath returns; if the open set empties first, getPath returns null.
 */
package app.path;

import java.lang.reflect.Array;
import java.util.Vector;

public class PathFinder {
    private byte[][] grid;
    private int width;
    private int height;
    /**
     * Number of cells whose open flag is 1; markOpen and unmark keep it in step, and search stops
     * when it reaches 0.
     */
    private int openCount;
    /**
     * Decides ties in search: among equal totals the forward scan keeps the first cell met from
     * the top-left row by row, and the reverse scan keeps the first met from the bottom-right.
     */
    private boolean reverseScan;
    // per cell: [0] open flag, [1] cost so far, [2] distance estimate, [3] total cost, [4] direction to the parent cell
    private int[][][] nodes;
    // rows of {x, y, direction} from start to target
    private int[][] path;
    /**
     * Closed cells; canEnter refuses them, so no cell is expanded twice in one findPath.
     */
    private boolean[][] visited;
    private final byte cellOpen = 1;
    private final byte cellClosed = 0;
    private final byte dirUp = 1;
    private final byte dirRight = 2;
    private final byte dirLeft = 3;
    private final byte dirDown = 4;
    private final byte dirNone = 0;
    private final byte stepUp = 1;
    private final byte stepDown = 4;
    private final byte stepRight = 2;
    private final byte stepLeft = 3;

    public PathFinder() {
    }

    private int getTotalCost(int x, int y) {
        return this.nodes[y][x][3];
    }

    private void setState(int x, int y, byte state) {
        this.nodes[y][x][0] = state;
    }

    private int stepCost() {
        return 1;
    }

    private void setDirection(int x, int y, byte direction) {
        this.nodes[y][x][4] = direction;
    }

    /**
     * Only a grid value of 0 is walkable; the grid is indexed by row first, so y comes before x.
     */
    private boolean isWalkable(int x, int y) {
        return this.grid[y][x] == 0;
    }

    /**
     * Cost so far is one more than the parent's; the estimate is measured to the parent cell, so
     * for a direct neighbour it is 1 and the total equals the new cost plus 1.
     */
    private void updateCosts(int x, int y, int fromX, int fromY) {
        this.nodes[y][x][1] = this.nodes[fromY][fromX][1] + this.stepCost();
        this.nodes[y][x][2] = this.manhattan(x, y, fromX, fromY);
        this.nodes[y][x][3] = this.nodes[y][x][1] + this.nodes[y][x][2];
    }

    private boolean isOpen(int x, int y) {
        return this.nodes[y][x][0] == 1;
    }

    private int manhattan(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    /**
     * Only a change from not open to open is counted, so opening the same cell twice leaves
     * openCount unchanged.
     */
    private void markOpen(int x, int y) {
        if (!this.isOpen(x, y)) {
            this.setState(x, y, (byte)1);
            ++this.openCount;
        }

    }

    /**
     * The bounds checks come before the grid and visited reads, so cells off the grid are rejected
     * without indexing out of range.
     */
    private boolean canEnter(int x, int y) {
        return x >= 0 && x < this.width && y >= 0 && y < this.height && this.isWalkable(x, y) && !this.isVisited(x, y);
    }

    /**
     * The direction passed in points from the neighbour back to fromX, fromY. A newly reached cell
     * is opened and given costs; an open cell is re-parented only when the route through fromX,
     * fromY is strictly cheaper, so equal-cost routes keep the first parent.
     */
    private void relax(int fromX, int fromY, int x, int y, byte direction) {
        if (this.canEnter(x, y)) {
            if (!this.isOpen(x, y)) {
                this.markOpen(x, y);
                this.setDirection(x, y, direction);
                this.updateCosts(x, y, fromX, fromY);
            } else if (this.nodes[fromY][fromX][1] + this.stepCost() < this.nodes[y][x][1]) {
                this.setDirection(x, y, direction);
                this.updateCosts(x, y, fromX, fromY);
            }
        }

    }

    private boolean isVisited(int x, int y) {
        return this.visited[y][x];
    }

    private void markVisited(int x, int y) {
        if (!this.visited[y][x]) {
            this.visited[y][x] = true;
        }

    }

    /**
     * A cell that is not open is left alone and the count is untouched.
     */
    private void unmark(int x, int y) {
        if (this.isOpen(x, y)) {
            this.setState(x, y, (byte)0);
            --this.openCount;
        }

    }

    /**
     * Each cell starts unvisited, with cost 1 and an estimate equal to its Manhattan distance to the
     * target; for example, with the target at (2,3), cell (0,0) gets total 1+5=6.
     */
    private void resetNodes(int targetX, int targetY) {
        for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
                this.nodes[row][col][0] = 0;
                this.nodes[row][col][1] = this.stepCost();
                this.nodes[row][col][2] = this.manhattan(col, row, targetX, targetY);
                this.nodes[row][col][3] = this.nodes[row][col][1] + this.nodes[row][col][2];
                this.nodes[row][col][4] = 0;
                this.visited[row][col] = false;
            }
        }

    }

    /**
     * Recursively follows stored parent directions from the given cell, appending each parent, and
     * stops at a cell with direction 0, which is the start. For example, a cell with direction 4
     * has its parent at (x, y+1).
     */
    private void tracePath(Vector trail, int x, int y) {
        PathNode node = null;
        switch(this.nodes[y][x][4]) {
            case 0:
                return;
            case 1:
                node = new PathNode(x, y - 1, 1);
                break;
            case 2:
                node = new PathNode(x + 1, y, 2);
                break;
            case 3:
                node = new PathNode(x - 1, y, 3);
                break;
            case 4:
                node = new PathNode(x, y + 1, 4);
        }

        trail.addElement(node);
        this.tracePath(trail, node.x, node.y);
    }

    /**
     * If no open cell remains after a pass, x and y stay on the cell just closed and the loop ends
     * because openCount is 0.
     */
    private void search(int startX, int startY, int targetX, int targetY) {
        int x = startX;
        int y = startY;

        while((x != targetX || y != targetY) && this.openCount != 0) {
            this.unmark(x, y);
            this.markVisited(x, y);
            // Each neighbour gets the direction back to the current cell: the cell above gets 4,
            // below 1, left 2, right 3, which tracePath uses to step back.
            this.relax(x, y, x, y - 1, (byte)4);
            this.relax(x, y, x, y + 1, (byte)1);
            this.relax(x, y, x - 1, y, (byte)2);
            this.relax(x, y, x + 1, y, (byte)3);
            int row;
            if (this.reverseScan) {
                row = this.height - 1;

                for(int bestCost = Integer.MAX_VALUE; row >= 0; --row) {
                    for(int col = this.width - 1; col >= 0; --col) {
                        if (this.isOpen(col, row) && bestCost > this.getTotalCost(col, row)) {
                            bestCost = this.getTotalCost(col, row);
                            y = row;
                            x = col;
                        }
                    }
                }
            } else {
                int bestCost = Integer.MAX_VALUE;

                for(row = 0; row < this.height; ++row) {
                    for(int col = 0; col < this.width; ++col) {
                        if (this.isOpen(col, row) && bestCost > this.getTotalCost(col, row)) {
                            bestCost = this.getTotalCost(col, row);
                            y = row;
                            x = col;
                        }
                    }
                }
            }
        }

        // The trail holds the target first and the start last, so rows are filled from its end to
        // put the start in row 0. Each row's direction is the move from the next row's cell to
        // this one, and the target row carries 0; if start equals target, the path is one row.
        if (x == targetX && y == targetY) {
            int[] dimensions = null;
            Vector trail = new Vector();
            trail.addElement(new PathNode(targetX, targetY, 0));
            this.tracePath(trail, targetX, targetY);
            dimensions = new int[2];
            dimensions[0] = trail.size();
            dimensions[1] = 3;
            this.path = (int[][])Array.newInstance(Integer.TYPE, dimensions);
            // The full length of the trail is copied into the path rows.
            int length = this.path.length;

            for(int index = 0; index < length; ++index) {
                PathNode node = (PathNode)trail.elementAt(length - index - 1);
                this.path[index][0] = node.x;
                this.path[index][1] = node.y;
                this.path[index][2] = node.direction;
            }
        } else if (this.openCount == 0) {
        }
    }

    /**
     * Coordinates are column x and row y within the grid given to setGrid. The old path is dropped
     * first, so getPath gives null unless this search reaches the target.
     */
    public void findPath(int startX, int startY, int targetX, int targetY) {
        this.openCount = 0;
        this.path = (int[][])null;
        this.resetNodes(targetX, targetY);
        this.markOpen(startX, startY);
        this.search(startX, startY, targetX, targetY);
    }

    public void setReverseScan(boolean reverseScan) {
        this.reverseScan = reverseScan;
    }

    /**
     * Sizes the grid from its first row and clears the previous result; each findPath also clears
     * the visited marks.
     */
    public void setGrid(byte[][] grid) {
        this.grid = grid;
        this.width = this.grid[0].length;
        this.height = this.grid.length;
        int[] dimensions = new int[]{this.height, this.width};
        this.visited = (boolean[][])Array.newInstance(Boolean.TYPE, dimensions);
        dimensions = new int[]{this.height, this.width, 5};
        this.nodes = (int[][][])Array.newInstance(Integer.TYPE, dimensions);
        this.openCount = 0;
        this.path = (int[][])null;
    }

    /**
     * True when row is below the grid's row count and col below its first row's length.
     */
    public boolean inBounds(int row, int col, int extra) {
        return row < this.grid.length && col < this.grid[0].length;
    }

    public int[][] getPath() {
        return this.path;
    }

    /**
     * One step of the traced route; direction is the move from the cell before it in the trail to
     * this cell.
     */
    private class PathNode {
        int x;
        int y;
        byte direction;

        public PathNode(int x, int y, int direction) {
            this.x = x;
            this.y = y;
            this.direction = (byte)direction;
        }
    }
}
