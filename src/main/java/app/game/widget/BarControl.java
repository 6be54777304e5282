/*
 * Defines the calls BarController needs to slide a top bar into view, animate it, draw it and pass
 * pointer events to it.
 */
package app.game.widget;

import javax.graphics.Graphics;

public interface BarControl {
    void setY(int y);
    void press(int x, int y);
    void draw(Graphics g);
    void release(int x, int y);
    void tick();
    void onReleased(int x, int y);
    boolean isInside(int x, int y);
    int getRawPosY();
}
