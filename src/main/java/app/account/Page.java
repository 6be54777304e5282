/*
 * Screen page contract: per-frame update, drawing, touch events, horizontal shifting, and opening
 * over or closing a previous page.
 */
package app.account;

import javax.graphics.Graphics;

public interface Page {
   void show();

   void moveBy(int dx);

   void onTouch(int x, int y);

   void open(Page previous);

   void draw(Graphics g);

   int getX();

   void onRelease(int x, int y);

   int getWidth();

   void onMove(int x, int y);

   void close();
}
