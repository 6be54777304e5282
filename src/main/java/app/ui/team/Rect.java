/*
 * Plain rectangle of position and size stored as ints. Only the height can change after
 * construction, through setHeight, which RectCache.update relies on.
 */
package app.ui.team;

public class Rect {
   private int x;
   private int y;
   private int width;
   private int height;

   public Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public int getX() {
      return this.x;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }
}
