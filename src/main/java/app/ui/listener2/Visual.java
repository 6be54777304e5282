/*
 * Contract for drawable elements that can be reset, refreshed and asked whether they are ready.
 */
package app.ui.listener2;

import javax.graphics.Graphics;

public abstract interface Visual {

	abstract void reset();

	abstract void draw(Graphics g);

	abstract boolean isReady();

	abstract void refresh();

}
