/*
 * Holds the top-left drawing position that subclasses read when they draw.
 */
package javax.render.orient;

public abstract class Placement {
   int posX;
   int posY;

   Placement() {
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }
}
