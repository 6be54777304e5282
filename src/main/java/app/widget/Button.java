/*
 * Abstract touch button drawn from a shadow image that also gives its size, a content image at
 * contentX/contentY, and an overlay while pressed. A press inside arms it; release disarms it and
 * calls the listener only if released inside too, so sliding off cancels the action.
 */
package app.widget;

import javax.graphics.Graphics;
import javax.graphics.Image;

import app.sprite.Sprite;
import app.ui.listener3.Callback;

public abstract class Button extends Sprite {
	protected int offsetX;
	protected int offsetY;
	protected int contentX;
	protected int contentY;
	private boolean pressed;
	private Callback listener;
	protected Image image;
	protected Image shadow;
	protected Image pressedImage;

	@Override
	public void press(int x, int y) {
		if (this.isInside(x, y)) {
			this.pressed = true;
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	// A pressed button is drawn shifted by two pixels to the right and down.
	@Override
	public void draw(Graphics g) {
		int shadowDepth = 2;
		int spacing = 0;
		if (this.pressed) {
			spacing = 2;
		} else {
			shadowDepth = 0;
		}
		// The shadow is drawn first so the content and the overlay sit on top of it.
		g.drawImageAligned(shadow, getLeft() + spacing,
				getTop() + shadowDepth, 20);
		g.drawImageAligned(image, getLeft() + contentX + spacing, getTop()
				+ contentY + shadowDepth, 20);
		if (this.pressed) {
			g.drawImageAligned(pressedImage, spacing + getLeft(), shadowDepth
					+ getTop(), 20);
		}
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	@Override
	public void release(int x, int y) {
		if (this.pressed) {
			this.pressed = false;
			if ((this.isInside(x, y)) && (this.listener != null)) {
				this.listener.onAction();
			}
		}
	}

	@Override
	public int getWidth() {
		return this.shadow.getWidth();
	}

	@Override
	public int getHeight() {
		return this.shadow.getHeight();
	}

	public void moveBy(int dx, int dy) {
		// offsetX/offsetY are left unchanged, so moves do not add up: from offset (10,5),
		// moveBy(3,0) twice places it at (13,5) both times.
		this.place(this.offsetX + dx, this.offsetY + dy, 20);
	}

	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}
}
