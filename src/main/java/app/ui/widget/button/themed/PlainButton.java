package app.ui.widget.button.themed;

import app.ui.widget.button.ButtonBase;

import javax.a.b.e_2;

/**
 * Button with no image of its own; position arguments are ignored.
 */
public abstract class PlainButton extends ButtonBase {

	public PlainButton(int posx, int posy, int align) {
	}

	@Override
	public void draw(e_2 g) {
	}
}
