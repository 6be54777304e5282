/*
 * Finds a four-directional route across a tile grid whose cells are walkable when their layer is
 * 0; an optional overlay grid placed at a tile offset overrides the base layer. setCells sizes the
 * working arrays, and findPath resets them and opens the start cell. search then repeatedly closes
 * the current cell, relaxes its four neighbours and moves to the open cell with the lowest total,
 * found by a full grid scan. When the target is reached, the direction codes are followed back to
 * the start and getPath returns the route; otherwise getPath returns null.
 */
package game.battle;

import java.util.Vector;

import app.map.GameMap;

public class OffsetPathFinder {
   private int width;
   private int height;
   private GameMap.MapTile[][] cells;
   private GameMap.MapTile[][] overlay;
   private int offsetX;
   private int offsetY;
   /**
    * Result of the last findPath: rows of [column, row, code] from start to target. Each code
    * tells where the next cell lies, and the target's row holds 0.
    */
   private int[][] path;
   /**
    * Chooses the tie-break in the open-cell scan: greedy scans from the bottom-right corner,
    * otherwise the scan starts at the top-left, and the first lowest total found wins.
    */
   private boolean greedy;
   // per cell: [0] open flag, [1] cost so far, [2] heuristic, [3] total, [4] direction
   private int[][][] nodes;
   private boolean[][] visited;
   /**
    * Number of cells whose open flag is 1; search stops when it reaches 0.
    */
   private int openCount;

   private void setDirection(final int x, final int y, final byte direction) {
      nodes[y][x][4] = direction;
   }

   /**
    * Opens an unseen walkable neighbour, or re-parents an already open one when reaching it
    * through fromX, fromY is strictly cheaper. The direction code records where the parent lies,
    * and collectPath reads it back.
    */
   private void relax(final int fromX, final int fromY, final int toX,
                      final int toY, final byte direction) {
      if (isInBounds(toX, toY)) {
         if (!isOpen(toX, toY)) {
            markOpen(toX, toY);
            setDirection(toX, toY, direction);
            updateNode(toX, toY, fromX, fromY);
         } else {
            if (((nodes[fromY][fromX][1] + stepCost())
                 < nodes[toY][toX][1])) {
               setDirection(toX, toY, direction);
               updateNode(toX, toY, fromX, fromY);
            }
         }
      }
   }

   private void collectPath(final Vector vector, final int x, final int y) {
      PathCell step = null;
      // Follows the codes back from the end cell: 4 means the parent is one row below, 1 one row
      // above, 2 one column right and 3 one column left. The start keeps code 0 because it is
      // closed before any neighbour could relax it, which ends the recursion.
      switch (nodes[y][x][4]) {
         case 0 -> {
            return;
         }
         case 1 -> step = new PathCell(x, y - 1, (byte)1);
         case 2 -> step = new PathCell(x + 1, y, (byte)2);
         case 3 -> step = new PathCell(x - 1, y, (byte)3);
         case 4 -> step = new PathCell(x, y + 1, (byte)4);
      }
      vector.addElement(step);
      collectPath(vector, step.column, step.row);
   }

   // a cell covered by the overlay uses the overlay tile's layer instead
   private boolean isWalkable(final int x, final int y) {
      boolean walkable = false;
      // An index outside cells or the overlay is caught here and reads as not walkable, with the
      // stack trace printed.
      try {
         int layer
            = cells[y][x].layer;
         if (overlay != null
             && overlay[0] != null
             && x > offsetX
             && x < offsetX + overlay[0].length
             && y > offsetY
             && y < offsetY + overlay.length
             && (overlay[y - offsetY][x - offsetX] != null)) {
            layer = overlay[y - offsetY][x - offsetX].layer;
         }
         if (layer == 0) {
            walkable = true;
         }
      } catch (Exception exc) {
         exc.printStackTrace();
      }
      return walkable;
   }

   private int stepCost() {
      return 1;
   }

   private int getTotalCost(final int x, final int y) {
      return nodes[y][x][3];
   }

   private int manhattan(final int x1, final int y1, final int x2,
                         final int y2) {
      return Math.abs(x1 - x2) + Math.abs(y1 - y2);
   }

   private void setOpen(final int x, final int y, final byte state) {
      nodes[y][x][0] = state;
   }

   private boolean isInBounds(final int x, final int y) {
      // Bounds are checked before isWalkable so the grid is not indexed past its size during
      // search; closed cells also fail, so relax never reopens them.
      return (x >= 0
              && x < width
              && y >= 0
              && y < height
              && isWalkable(x, y)
              && !isClosed(x, y));
   }

   private void search(int x, int y, final int targetX,
                       final int targetY) {
      // Ends on reaching the target or when no open cell is left; a start equal to the target
      // skips the loop and yields a one-row path.
      while ((x != targetX || y != targetY) && openCount != 0) {
         unmarkOpen(x, y);
         markClosed(x, y);
         relax(x, y, x, y - 1, (byte)4);
         relax(x, y, x, y + 1, (byte)1);
         relax(x, y, x - 1, y, (byte)2);
         relax(x, y, x + 1, y, (byte)3);
         if (greedy) {
            int minCost = Integer.MAX_VALUE;
            for (int row = height - 1; row >= 0; row--) {
               for (int col = width - 1; col >= 0; col--) {
                  if (isOpen(col, row) && minCost > getTotalCost(col, row)) {
                     minCost = getTotalCost(col, row);
                     y = row;
                     x = col;
                  }
               }
            }
         } else {
            int minCost = Integer.MAX_VALUE;
            for (int row = 0; row < height; row++) {
               for (int col = 0; col < width; col++) {
                  if (isOpen(col, row) && minCost > getTotalCost(col, row)) {
                     minCost = getTotalCost(col, row);
                     y = row;
                     x = col;
                  }
               }
            }
         }
      }
      // Worked case: start (2,2) and target (2,0) on an open 5 by 5 grid give
      // [[2,2,4],[2,1,4],[2,0,0]]. The vector is filled target-first, hence the reversed copy.
      if (x == targetX && y == targetY) {
         Vector vector = new Vector();
         vector.addElement(new PathCell(targetX, targetY, (byte)0));
         collectPath(vector, targetX, targetY);
         path = new int[vector.size()][3];
         int length = path.length;
         for (int index = 0; index < length; index++) {
            PathCell cell = (PathCell)vector.elementAt(length - index - 1);
            path[index][0] = cell.column;
            path[index][1] = cell.row;
            path[index][2] = cell.walkCost;
         }
      } else if (openCount == 0) {
      }
   }

   private boolean isClosed(final int x, final int y) {
      return visited[y][x];
   }

   private void markClosed(final int x, final int y) {
      if (!visited[y][x]) {
         visited[y][x] = true;
      }
   }

   /**
    * markOpen and unmarkOpen change openCount only when the flag actually flips, so repeated calls
    * keep it equal to the number of open cells.
    */
   private void markOpen(final int x, final int y) {
      if (!isOpen(x, y)) {
         setOpen(x, y, (byte)1);
         openCount++;
      }
   }

   private boolean isOpen(final int x, final int y) {
      return nodes[y][x][0] == 1;
   }

   private void unmarkOpen(final int x, final int y) {
      if (isOpen(x, y)) {
         setOpen(x, y, (byte)0);
         openCount--;
      }
   }

   /**
    * Cost becomes the parent's cost plus one step; the start keeps the reset cost of 1, so a cell
    * reached in k steps holds 1 + k.
    */
   private void updateNode(final int x, final int y, final int parentX,
                           final int parentY) {
      nodes[y][x][1] = nodes[parentY][parentX][1] + stepCost();
      nodes[y][x][2] = manhattan(x, y, parentX, parentY);
      nodes[y][x][3] = nodes[y][x][1] + nodes[y][x][2];
   }

   /**
    * Every cell starts with cost 1, a heuristic equal to its Manhattan distance to the target, no
    * direction and no closed mark; open flags from an earlier run are cleared too.
    */
   private void resetNodes(final int targetX, final int targetY) {
      for (int row = 0; row < height; row++) {
         for (int col = 0; col < width; col++) {
            nodes[row][col][0] = 0;
            nodes[row][col][1] = stepCost();
            nodes[row][col][2] = manhattan(col, row, targetX, targetY);
            nodes[row][col][3]
               = nodes[row][col][1] + nodes[row][col][2];
            nodes[row][col][4] = 0;
            visited[row][col] = false;
         }
      }
   }

   /**
    * Call setCells first. The start must lie inside the grid, since markOpen indexes nodes
    * unchecked. path is nulled first, so a failed search leaves getPath returning null.
    */
   public void findPath(int startX, int startY, int targetX, int targetY) {
      openCount = 0;
      path = null;
      resetNodes(targetX, targetY);
      markOpen(startX, startY);
      search(startX, startY, targetX, targetY);
   }

   public void setGreedy(final boolean greedy) {
      this.greedy = greedy;
   }

   /**
    * Cells are indexed [row][column] and must be rectangular; closed marks reset here and at
    * each findPath.
    */
   public void setCells(GameMap.MapTile[][] cells) {
      this.cells = cells;
      width = this.cells[0].length;
      height = this.cells.length;
      visited = new boolean[height][width];
      nodes = new int[height][width][5];
      openCount = 0;
      path = null;
   }

   /**
    * The overlay is indexed [row][column] relative to tileX, tileY, and its first row gives its
    * width.
    */
   public void setOverlay(final GameMap.MapTile[][] overlay, final int tileX,
                          final int tileY) {
      this.overlay = overlay;
      offsetX = tileX;
      offsetY = tileY;
   }

   public int[][] getPath() {
      return path;
   }

   /**
    * A collected path cell; walkCost carries the code of the move from this cell to the next.
    */
   private class PathCell {
      int column;
      int row;
      byte walkCost;

      public PathCell(final int column, final int row, final int walkCost) {
         this.column = column;
         this.row = row;
         this.walkCost = (byte)walkCost;
      }
   }
}
