/*
 * Turns a table of route rows into step icons that appear one after another and then expire. Each
 * row holds a column offset, a row offset from the map's current view, and a direction code.
 * buildPath converts the rows once into world-pixel steps. paint runs each frame: it draws and
 * advances the live icons, adds the next step's icon when the newest one reaches a set step, and
 * drops finished icons. clearPath empties both lists so the next paint rebuilds the steps from the
 * view at that moment; needsReroute reports when the player has strayed from the oldest icon.
 */
package app.path;

import java.util.Enumeration;
import java.util.Vector;

import app.map.BattleScene;
import app.map.GameMap;
import javax.graphics.Graphics;

public class RouteController {
   /**
    * Rows of [column offset, row offset, direction code], read only by buildPath; while null,
    * neither building nor spawning happens.
    */
   private int routeData[][];
   private GameMap map;
   private Vector sprites;
   private Vector path;
   /**
    * Index into path of the next step to spawn; it counts down, and 0 stops spawning.
    */
   private byte pathIndex;

   public RouteController(final GameMap map, int dataSource[][]) {
      this.sprites = new Vector();
      this.path = new Vector();
      this.map = map;
      this.routeData = dataSource;
   }

   // translates a route direction code into the icon's direction code
   private int mapDirection(final int code) {
      // Codes 1, 2 and 3 map to 4, 3 and 2; any other code, 0 and 4 included, falls through to 1.
      int direction = 1;
      switch (code) {
         case 1 -> direction = 4;
         case 2 -> direction = 3;
         case 3 -> direction = 2;
      }
      return direction;
   }

   public void buildPath() {
      // Runs only while path is empty, so the view offset is captured once per path; clearPath is
      // what forces a rebuild.
      if (routeData != null && path.isEmpty()) {
         int length = this.routeData.length;

         for (int i = 0; i < length; i++) {
            int tileCol = this.routeData[i][0] + map.getViewCol();
            int tileRow = this.routeData[i][1] + map.getViewRow();
            // The pixel position is the tile's centre on a 48-pixel grid: tile column 2 gives 2 *
            // 48 + 24 = 120.
            this.path
                  .addElement(
                        new RouteController.RouteStep(
                           mapDirection(this.routeData[i][2]),
                           tileCol * 48 + 24, tileRow * 48 + 24,
                           tileCol, tileRow));
         }
      }
   }

   public void paint(final Graphics g) {
      buildPath();
      {
         Enumeration enumeration = sprites.elements();

         while (enumeration.hasMoreElements()) {
            final TimedIcon icon = (TimedIcon)enumeration.nextElement();
            // Converts world pixels to screen pixels by subtracting the view's pixel origin and
            // adding the map offset; with view column 1 and offsetX 0, an icon at 120 is placed at
            // 72.
            icon.place(icon.startX - map.getViewCol() * 48 + map.offsetX,
                        icon.startY - map.getViewRow() * 48 + map.offsetY, 20);
            icon.draw(g);
            icon.advance();
         }
      }
      if (routeData != null) {
         if (!sprites.isEmpty()) {
            // the next icon is added once the last one reaches step 3
            if (((TimedIcon)sprites.lastElement()).getStep() == 3) {
               if (pathIndex > 0) {
                  final RouteStep step = (RouteStep)path.elementAt(pathIndex);
                  final TimedIcon icon
                     = new TimedIcon(step.getDirection(),
                                     step.getPixelX(), step.getPixelY(), 3,
                                     step.getTileX(), step.getTileY());
                  sprites.addElement(icon);
                  pathIndex = (byte)(pathIndex - 1);
               }

               if (pathIndex == 0) {
               }
            }
         } else {
            // With no icons alive, spawning restarts from the second-to-last step: for five steps
            // the icons come from indices 3, 2 and 1 in turn, and with fewer than three steps
            // nothing spawns. Once finished icons empty the list again, the sequence repeats.
            pathIndex = ((byte)(path.size() - 2));
            if (pathIndex > 0) {
               final RouteStep step = (RouteStep)path.elementAt(pathIndex);
               final TimedIcon icon
                  = new TimedIcon(step.getDirection(),
                                  step.getPixelX(), step.getPixelY(), 3,
                                  step.getTileX(), step.getTileY());
               sprites.addElement(icon);
               pathIndex = (byte)(pathIndex - 1);
            }
         }
      }
      {
         Enumeration enumeration = sprites.elements();

         // Finished icons are disposed and removed only after this frame's drawing and spawning.
         while (enumeration.hasMoreElements()) {
            TimedIcon icon = (TimedIcon)enumeration.nextElement();
            if (icon.isFinished()) {
               icon.dispose();
               sprites.removeElement(icon);
            }
         }
      }
   }

   public void setRouteData(final int array[][]) {
      routeData = array;
   }

   public void clearPath() {
      if (path != null) {
         path.removeAllElements();
      }

      if (sprites != null) {
         // Walks backwards from the last icon, disposing each one before dropping it from the
         // list.
         for (int i = sprites.size() - 1; i >= 0; i--) {
            final TimedIcon icon = (TimedIcon)sprites.elementAt(i);
            icon.dispose();
            sprites.removeElement(icon);
         }
      }

      // With pathIndex 0 and no icons, the next paint restarts from the rebuilt path's
      // second-to-last step.
      pathIndex = 0;
   }

   public boolean isIdle() {
      return sprites.isEmpty();
   }

   public boolean needsReroute() {
      boolean reroute = false;

      if (sprites != null && !sprites.isEmpty()) {
         // Only the oldest icon is compared. A Manhattan distance above 2 between the player's
         // tile and its getOffsetX/getOffsetY values asks for a reroute: player (5,5) against
         // (7,6) gives 2 + 1 = 3.
         final TimedIcon icon = (TimedIcon)sprites.firstElement();
         final int distance
            = (Math.abs(BattleScene.player.tileX - icon.getOffsetX())
               + (Math.abs(BattleScene.player.tileY - icon.getOffsetY())));
         if (distance > 2) {
            reroute = true;
         }
      }

      return reroute;
   }

   /**
    * One route step: its icon direction code, its tile-centre pixel position and its tile
    * coordinates, narrowed to byte and short when stored.
    */
   private class RouteStep {
      private int pixelX;
      private int pixelY;
      private byte direction;
      private short tileX;
      private short tileY;

      public RouteStep(final int direction, final int pixelX, final int pixelY,
                       final int tileX, final int tileY) {
         this.pixelX = pixelX;
         this.pixelY = pixelY;
         this.direction = (byte)direction;
         this.tileX = ((short)tileX);
         this.tileY = ((short)tileY);
      }

      public int getPixelX() {
         return pixelX;
      }

      public int getPixelY() {
         return pixelY;
      }

      public byte getDirection() {
         return direction;
      }

      public short getTileX() {
         return tileX;
      }

      public short getTileY() {
         return tileY;
      }
   }
}
