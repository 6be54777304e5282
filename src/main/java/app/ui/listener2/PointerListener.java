/*
 * Contract for pointer-driven elements: press and release get coordinates, isInside hit-tests a
 * point, and draw paints with Graphics.
 */
package app.ui.listener2;

import javax.graphics.Graphics;

public abstract interface PointerListener {

	abstract void press(int x, int y);

	abstract void draw(Graphics g);

	abstract void release(int x, int y);

	abstract void onReleased(int x, int y);

	abstract boolean isInside(int x, int y);

	abstract void refresh();

}
