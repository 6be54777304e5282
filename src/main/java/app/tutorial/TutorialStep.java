/*
 * Contract a chain uses to start, draw, feed touches to and stop one step, with isActive telling
 * it whether start is still needed.
 */
package app.tutorial;

import javax.graphics.Graphics;

public interface TutorialStep {
   void start();

   void render(Graphics g);

   void onTouchDown(int x, int y);

   void onTouchUp(int x, int y);

   void onTouchMove(int x, int y);

   boolean isActive();

   void stop();
}
