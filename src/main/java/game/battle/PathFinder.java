/*
 * Finds a four-directional route across a byte collision grid, where only cells holding 0 can be
 * entered. findPath resets the per-cell costs and opens the start. search closes the current cell,
 * relaxes its neighbours and jumps to the open cell with the lowest total, and collectPath walks
 * the direction codes back from the end cell. search also tracks the picked cell closest to the
 * target, so an unreachable target can still yield a partial route. getPath returns the result, or
 * null when no route was built.
 */
package game.battle;

import java.util.Vector;

public class PathFinder {
   private int width;
   private int height;
   /**
    * Collision map indexed [row][column]; nonzero cells are blocked.
    */
   private byte[][] grid;
   /**
    * Rows of [column, row, direction code] from start to end cell. The last row's code is 0, and
    * each earlier code points to the next cell: 1 one row down, 4 one row up, 2 one column left, 3
    * one column right.
    */
   private int[][] path;
   private boolean greedy;
   // per cell: [0] open flag, [1] cost so far, [2] heuristic, [3] total, [4] direction
   private int[][][] nodes;
   private boolean[][] visited;
   private int openCount;

   private void setDirection(final int x, final int y, final byte direction) {
      nodes[y][x][4] = direction;
   }

   /**
    * Only cells passing isInBounds are touched, so blocked and closed cells are never opened; an
    * open cell is re-parented only when the route through fromX, fromY is strictly cheaper.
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
      RouteStep step = null;
      // Code 0 marks the search's start, which is closed before any relax reaches it, so recursion
      // stops there; the other codes give the parent's position relative to x, y.
      switch (nodes[y][x][4]) {
         case 0 -> {
            return;
         }
         case 1 -> step = new RouteStep(x, y - 1, (byte)1);
         case 2 -> step = new RouteStep(x + 1, y, (byte)2);
         case 3 -> step = new RouteStep(x - 1, y, (byte)3);
         case 4 -> step = new RouteStep(x, y + 1, (byte)4);
      }
      vector.addElement(step);
      collectPath(vector, step.column, step.row);
   }

   private boolean isWalkable(final int x, final int y) {
      // Indexes grid with no range check; isInBounds tests the bounds before calling it during
      // search.
      return grid[y][x] == 0;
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
      return (x >= 0
              && x < width
              && y >= 0
              && y < height
              && isWalkable(x, y)
              && !isClosed(x, y));
   }

   private void search(final int startX, final int startY, final int targetX,
                       final int targetY) {
      // the node closest to the target is kept for when the target cannot be reached
      int bestDistance = 0;
      int bestY = startY;
      int bestX = startX;
      int y = startY;
      int x = startX;
      // With openCount at 0, the minimum scan finds no cell and x, y stay on the last closed cell,
      // so the loop exits there.
      while ((x != targetX || y != targetY) && openCount != 0) {
         unmarkOpen(x, y);
         markClosed(x, y);
         relax(x, y, x, y - 1, (byte)4);
         relax(x, y, x, y + 1, (byte)1);
         relax(x, y, x - 1, y, (byte)2);
         relax(x, y, x + 1, y, (byte)3);
         // Ties on the total resolve toward the bottom-right when greedy and toward the top-left
         // otherwise, because the comparison is strict and the first minimum seen wins.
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
         // bestDistance keeps the smallest Manhattan distance among the picked cells. The 0 test
         // only fires on the first pass, since picking a cell at distance 0 ends the loop.
         int distance = Math.abs(x - targetX) + Math.abs(y - targetY);
         if (bestDistance == 0) {
            bestY = y;
            bestX = x;
         } else if (bestDistance > distance) {
            bestY = y;
            bestX = x;
         } else {
            distance = bestDistance;
         }
         bestDistance = distance;
      }
      // A reached target gets the full route from start to target, reversed from the target-first
      // vector.
      if (x == targetX && y == targetY) {
         Vector vector = new Vector();
         vector.addElement(new RouteStep(targetX, targetY, (byte)0));
         collectPath(vector, targetX, targetY);
         path = new int[vector.size()][3];
         int length = path.length;
         for (int index = 0; index < length; index++) {
            RouteStep step = (RouteStep)vector.elementAt(length - index - 1);
            path[index][0] = step.column;
            path[index][1] = step.row;
            path[index][2] = step.direction;
         }
      } else if (openCount == 0) {
         // When the target is unreachable and not adjacent, the path ends at the nearest reached
         // cell, but only if that cell is closer than the start; otherwise path stays null, as
         // findPath left it.
         if (Math.abs(startX - targetX) + Math.abs(startY - targetY) != 1) {
            // Worked case: a one-row grid 0,0,1,0 with start (0,0) and target (3,0) closes (0,0)
            // and (1,0), then runs out of open cells. The best cell (1,0) is 2 away against the
            // start's 3, so the path becomes [[0,0,3],[1,0,0]].
            int startDistance = (Math.abs(startX - targetX) + Math.abs(startY - targetY));
            if ((Math.abs(bestX - targetX) + Math.abs(bestY - targetY)) < startDistance) {
               Vector vector = new Vector();
               vector.addElement(new RouteStep(bestX, bestY, (byte)0));
               collectPath(vector, bestX, bestY);
               path = new int[vector.size()][3];
               int length = path.length;
               for (int index = 0; index < length; index++) {
                  RouteStep step = ((RouteStep)
                                    vector.elementAt(length - index - 1));
                  path[index][0] = step.column;
                  path[index][1] = step.row;
                  path[index][2] = step.direction;
               }
            }
         }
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

   private void markOpen(final int x, final int y) {
      if (!isOpen(x, y)) {
         setOpen(x, y, (byte)1);
         openCount++;
      }
   }

   private boolean isOpen(final int x, final int y) {
      return nodes[y][x][0] == 1;
   }

   /**
    * unmarkOpen and markOpen change openCount only when the flag flips, keeping it equal to the
    * number of open cells.
    */
   private void unmarkOpen(final int x, final int y) {
      if (isOpen(x, y)) {
         setOpen(x, y, (byte)0);
         openCount--;
      }
   }

   private void updateNode(final int x, final int y, final int parentX,
                           final int parentY) {
      // The start keeps the reset cost of 1, so a cell reached in k steps holds cost 1 + k.
      nodes[y][x][1] = nodes[parentY][parentX][1] + stepCost();
      nodes[y][x][2] = manhattan(x, y, parentX, parentY);
      nodes[y][x][3] = nodes[y][x][1] + nodes[y][x][2];
   }

   /**
    * Resets open flags, costs and the closed marks of an earlier search.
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
    * Call setGrid first. The start must lie in the grid because markOpen indexes it unchecked, and
    * path is nulled so an unbuilt route reads as null.
    */
   public void findPath(final int startX, final int startY, final int targetX,
                        final int targetY) {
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
    * The grid needs at least one row, and every row is taken to be as long as the first.
    */
   public void setGrid(final byte[][] collisionMap) {
      grid = collisionMap;
      width = grid[0].length;
      height = grid.length;
      visited = new boolean[height][width];
      nodes = new int[height][width][5];
      openCount = 0;
      path = null;
   }

   /**
    * Compares only against the row count and the first row's length.
    */
   public boolean isWithinGrid(int row, int column, int ignored) {
      return row < grid.length && column < grid[0].length;
   }

   public int[][] getPath() {
      return path;
   }

   /**
    * One collected cell with the code of the move from it to the next cell.
    */
   private class RouteStep {
      int column;
      int row;
      byte direction;

      public RouteStep(final int column, final int row, final int direction) {
         this.column = column;
         this.row = row;
         this.direction = (byte)direction;
      }
   }
}
