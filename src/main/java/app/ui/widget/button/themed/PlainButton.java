/*
 * An abstract button whose constructor stores nothing and whose draw paints nothing.
 */
package app.ui.widget.button.themed;

import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;

public abstract class PlainButton extends ButtonBase {

	public PlainButton(int posx, int posy, int align) {
	}

	@Override
	public void draw(Graphics g) {
	}
}
