package app.ui3;

import app.sprite.Sprite;

/**
 * Base class for interactive listItems.
 */
public abstract class ListItem extends Sprite {
	private boolean pressed;

	private boolean highlighted;

	public ListItem() {
	}

	/**
	 * Sets whether item has focus.
	 */
	public void setHighlighted(boolean b) {
		highlighted = b;
	}

	/**
	 * Sets whether item is pressed.
	 */
	public void setPressed(boolean b) {
		pressed = b;
	}

	/**
	 * Returns the pressed state; Carousel treats a release on a pressed item as a deselect.
	 */
	public boolean getNormalImage() {
		return pressed;
	}

	/**
	 * Whether the list may select this item; containers test it before the hit test. Items that
	 * cannot be picked override it.
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Returns true if item has focus.
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

}
