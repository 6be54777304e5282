/*
 * Base for buttons that hold a pressed flag: setSelected sets it, onNormalClick reports it, and
 * subclasses define onClaim.
 */
package app.ui.widget.button;

import app.sprite.Sprite;

public abstract class ButtonBase extends Sprite {

	private boolean pressed;

	public ButtonBase() {
	}

	public void setSelected(boolean selected) {
		pressed = selected;
	}

	public abstract void onClaim();

	public boolean onNormalClick() {
		return pressed;
	}
}
