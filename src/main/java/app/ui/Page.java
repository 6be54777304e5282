/*
 * Tracks a pressed flag so the button shows pressedImage only while a touch that began inside it
 * is held, and fires its Callback only on a release inside its bounds.
 */
package app.ui;

import app.sprite.Sprite;
import app.ui.listener3.Callback;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * Image push button: a subclass loads normalImage and pressedImage, an optional caption image, and
 * sets its bounds; the action runs when a press that began on the button is released on it.
 * The caption sits spacing px in from the left edge, centred in a line fontSize px high.
 */
public abstract class Page extends Sprite {
	protected Image normalImage;
	protected Image pressedImage;
	protected Image guardianshipImage;
	protected int fontSize;
	protected int spacing;
	private Callback action;
	private boolean pressed;

	public void setAction(Callback action) {
		this.action = action;
	}

	@Override
	public void press(int x, int y) {
		// A press outside the button clears the flag, so a later release inside it fires nothing.
		this.pressed = this.isInside(x, y);
	}

	@Override
	public void release(int x, int y) {
		boolean fire = this.pressed && this.isInside(x, y);
		// Cleared before the callback runs, so the button is drawn unpressed afterwards even if
		// the action throws.
		this.pressed = false;
		if (fire && this.action != null) {
			this.action.onAction();
		}
	}

	@Override
	public void draw(Graphics g) {
		// Falls back to normalImage when no pressed image is loaded, so a button with one image
		// still draws.
		Image face = this.pressed && this.pressedImage != null ? this.pressedImage : this.normalImage;
		if (face != null) {
			g.drawImageAligned(face, this.getLeft(), this.getTop(), 20);
		}
		if (this.guardianshipImage != null) {
			// Example: height 40 and fontSize 20 give lineTop = top + 10, so the caption's
			// vertical reference is top + 20, the button's middle.
			int lineTop = this.getTop() + (this.getHeight() - this.fontSize) / 2;
			g.drawImageAligned(this.guardianshipImage, this.getLeft() + this.spacing,
					lineTop + this.fontSize / 2, 6);
		}
	}
}
