package app.ui.listener2;

import javax.a.b.e_2;

/**
 * Something that can be reset, drawn, asked whether it is ready, and refreshed.
 */
public abstract interface Visual {

	abstract void reset();

	abstract void draw(e_2 g);

	abstract boolean isReady();

	abstract void refresh();

}
