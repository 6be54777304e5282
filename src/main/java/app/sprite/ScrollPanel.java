/*
 * Stacks Sprites vertically at the panel's left edge, gapY apart, and scrolls them by touch.
 * contentHeight is updated on each add, insert and remove rather than recomputed. press starts a
 * drag, onReleased turns each move into a velocity and sets the showUp and showDown flags, and
 * release calls one of two empty hooks a subclass can override. Each draw(Graphics) calls
 * getCloseImage, which moves or eases the first item, restacks the rest below it and halves the
 * velocity.
 */
package app.sprite;

import app.engine.GameCanvas;
import app.game2.Util;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;

/***
 * this class handles lists which can be scrolled up or down, provides support for some basic touch events.
 *
 */
public class ScrollPanel extends Sprite
{
	protected Vector items;

	/**
	 * Lets onReleased move the content even when it fits the panel. It is set through setSelected.
	 */
	protected boolean forceScroll;

	protected int lastY;

	protected int startY; // the y position on press.
	/**
	 * Defines the velocity of the panel.
	 */
	protected int velocity;

	/**
	 * When set, this sprite is drawn centred in each gap between consecutive items.
	 */
	protected Sprite scrollIndicator;

	protected byte scrollState;
	protected boolean scrolling;

	/**
	 * These flags become true when a drag pulls the content more than 24 pixels past its top or
	 * bottom end. release reads them.
	 */
	protected boolean showUp;
	protected boolean showDown;

	/**
	 * This is the sum of all item heights plus one gapY between each pair of neighbours.
	 */
	protected int contentHeight;
	protected int gapY; // the size of the space between each panel

	/**
	 * While true, getCloseImage leaves positions and velocity untouched.
	 */
	protected boolean flagged;
	// laying out
	protected boolean laidOut;

	public ScrollPanel(int width, int height)
	{
		this(0, 0, width, height, 20);
	}

	public ScrollPanel(int x, int y, int width, int height, int anchor)
	{
		setRect(x, y, width, height, anchor);
		items = new Vector();
	}

	/**
	 * Returns -1 if the panel does not contain the given item.
	 * Otherwise it returns the index of the given item.
	 * 
	 * @param item The item to check.
	 * @return The index of the item or -1 if the panel doesn't contain the item.
	 */
	public int draw(Sprite item)
	{
		// Only looks the item up and returns its index. It adds nothing.
		return items.indexOf(item);
	}

	public void press(int x, int y)
	{
		if (!items.isEmpty()) {
			lastY = y;
			startY = y;

			if (isInside(x, y)) {
				scrolling = true;

				int length = items.size();

				for (int i = 0; i < length; i++) {
					Sprite item = (Sprite) items.elementAt(i);
					if (item.isInside(x, y)) {
						// the item was pressed.
						item.press(x, y);
						return;
					}
				}
			}
		}
	}

	public void drawAlpha(Sprite s, int pos)
	{
		if (items.isEmpty()) {
			// The first item adds no gap. The inserted item stays at the top-left corner until
			// getCloseImage restacks it on the next draw.
			contentHeight += s.getHeight();
		} else {
			contentHeight += s.getHeight() + gapY;
		}
		s.place(getLeft(), getTop(), 0x14);
		items.insertElementAt(s, pos);
	}

	public void draw(Graphics g)
	{
		if (!laidOut) {
			laidOut = true;
			relayout();
		}

		getCloseImage();

		g.clipRect(getLeft() - 40, getTop(), getWidth() + 80, getHeight());

		int length = items.size();

		for (int i = 0; i < length; i++) {
			Sprite item = (Sprite) items.elementAt(i);
			if (isVisible(item)) {
				item.draw(g);
			}
			if (scrollIndicator != null && i < length - 1) {
				// The indicator is placed at the middle of the gap below item i. The check before
				// this skips the last item, so it has no indicator below it.
				scrollIndicator.place(getPosX(), item.getBottom() + (gapY >> 1), 3);
				scrollIndicator.draw(g);
			}
		}

		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void setSelected(boolean selected)
	{
		forceScroll = selected;
	}

	public void release(int pX, int pY)
	{
		scrolling = false;
		for (Enumeration e = items.elements(); e.hasMoreElements();)
			((Sprite) e.nextElement()).release(pX, pY);
		// showDown takes priority, so at most one hook runs per release, and its flag is cleared
		// first.
		if (showDown) {
			showDown = false;
			getNormalImage();
		} else if (showUp) {
			showUp = false;
			finish();
		}
	}

	public void addItem(Sprite item)
	{
		if (items.isEmpty()) {
			item.place(getLeft(), getTop(), 0x14);
			contentHeight += item.getHeight();
		} else {
			Sprite s = ((Sprite) items.elementAt(items.size() - 1));
			item.place(getLeft(), s.getBottom() + gapY, 0x14);
			contentHeight += (item.getHeight() + gapY);
		}

		items.addElement(item);
	}

	public void onReleased(int pX, int pY)
	{
		if (scrolling) {
			// Acts as the drag-move handler. The velocity is the move since the previous call,
			// because lastY is updated after each call.
			if (forceScroll || (contentHeight > height)) {
				velocity = pY - lastY;
				lastY = pY;
				for (Enumeration e = items.elements(); e.hasMoreElements();)
					((Sprite) e.nextElement()).onReleased(pX, pY);
				// Example: with the panel top at 100, a first item whose top is at 130 sets
				// showUp.
				if (((Sprite) items.firstElement()).getTop() > getTop() + 24) {
					showUp = true;
				} else {
					showUp = false;
				}
				// Pulling past the bottom only counts when the content is taller than the panel.
				if (isOverflowing()
						&& ((Sprite) items.lastElement()).getBottom() < getBottom() - 24) {
					showDown = true;
				} else {
					showDown = false;
				}
			}
		}
	}

	public void removeItem(Sprite item)
	{
		if (!items.isEmpty()) {
			// The height plus gapY is subtracted and clamped at zero, so contentHeight never goes
			// negative.
			contentHeight -= (item.getHeight() + gapY);
			if (contentHeight < 0) {
				contentHeight = 0;
			}
			items.removeElement(item);
		}
	}

	protected void finish()
	{
	}

	protected boolean isVisible(Sprite panel)
	{
		return (panel.getTop() <= getBottom()) && (panel.getBottom() >= getTop());
	}

	public Sprite itemAt(int pX, int pY)
	{
		int length = items.size();

		for (int i = 0; i < length; i++) {
			Sprite item = (Sprite) items.elementAt(i);

			if (item.isInside(pX, pY)) {
				return item;
			}
		}

		return null;
	}

	protected void onDetach()
	{
		for (int i = 0; i < items.size(); i++) {
			Sprite sprite = (Sprite) items.elementAt(i);
			if (sprite != null) {
				sprite.dispose();
			}
		}
		items.removeAllElements();
		contentHeight = 0;
	}

	protected void getNormalImage()
	{
	}

	protected void getCloseImage()
	{
		// Runs on every draw and does the scroll motion.
		if (!flagged) {
			if (!items.isEmpty()) {
				Sprite firstSprite = (Sprite) items.firstElement();
				Sprite lastSprite = (Sprite) items.lastElement();

				// When no drag is active, the state is chosen as follows. If the first item is
				// below the top, it eases up (1). If the content sits at the top or still reaches
				// the bottom, it follows velocity (0). Otherwise the content was pulled too far up
				// (2). Content that fits is always eased back to the top.
				if (!scrolling) {
					if (isOverflowing()) {
						if (firstSprite.getTop() > getTop()) {
							scrollState = 1;
						} else if ((firstSprite.getTop() == getTop())
								|| (lastSprite.getBottom() >= getBottom())) {
							scrollState = 0;
						} else {
							scrollState = 2;
						}
					} else if (firstSprite.getTop() != getTop()) {
						scrollState = 1;
					} else {
						scrollState = 0;
					}
				}

				switch (scrollState) {
				case 0:
					// the content just follows the drag
					firstSprite.place(getLeft(), firstSprite.getTop() + velocity, 0x14);
					break;
				case 1: // ease the first item back to the top of the panel
					if (getTop() == firstSprite.getTop()) // the first item is at the top of the panel
					{
						scrollState = 0;
					} else {
						firstSprite.place(getLeft(), Util.approach(getTop(), firstSprite.getTop()), 0x14);
					}
					break;
				case 2:
					if (getBottom() == lastSprite.getBottom()) // the last item is at the bottom of the panel
					{
						scrollState = 0;
					} else {
						// The target top is the panel bottom minus contentHeight, which lines the
						// last item up with the panel bottom.
						firstSprite.place(getLeft(), Util.approach(getBottom() - contentHeight, firstSprite.getTop()), 0x14);
					}
					break;
				}

				int length = items.size();

				for (int i = 1; i < length; i++) {
					Sprite sprite = (Sprite) items.elementAt(i);
					Sprite previous = (Sprite) items.elementAt(i - 1);
					// Each item is stacked under the previous one, so only the first item's
					// position needs to change to scroll the list.
					sprite.place(getLeft(), previous.getBottom() + gapY, 0x14);
				}

				// Integer halving makes the fling decay to zero over a few frames, for example 16,
				// 8, 4, 2, 1, 0.
				velocity /= 2;
			}
		}
	}

	public Sprite onNormalClick()
	{
		// Vector.firstElement throws on an empty list, so check isEmpty first.
		return (Sprite) items.firstElement();
	}

	public Sprite getItem(int index)
	{
		return (Sprite) items.elementAt(index);
	}

	public Sprite onGemClick()
	{
		return (Sprite) items.lastElement();
	}

	public void setVGap(int gap)
	{
		gapY = gap;
	}

	public int onCloseClick()
	{
		return items.size();
	}

	public void removeItemAt(int index)
	{
		if (!items.isEmpty()) {
			// An index out of range throws from elementAt before contentHeight changes.
			contentHeight -= (((Sprite) items.elementAt(index)).getHeight() + gapY);
			if (contentHeight < 0) {
				contentHeight = 0;
			}
			items.removeElementAt(index);
		}
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public boolean isDragBeyond(int pY)
	{
		return Math.abs(startY - pY) > 8;
	}

	public Vector getItems()
	{
		return items;
	}

	public boolean isOverflowing()
	{
		return contentHeight > getHeight();
	}

	public int getScrollOffset()
	{
		return (!items.isEmpty() && contentHeight > getHeight()) ?
		        getTop() - ((Sprite) items.firstElement()).getTop() : 0;
	}
	
	public boolean atEnd()
	{
		// This returns true when the list is empty or fits the panel. Otherwise the last item's
		// bottom must be at or above the panel bottom.
		return !items.isEmpty() && contentHeight > getHeight() ?
		        getBottom() >= ((Sprite) items.lastElement()).getBottom() : true;
	}

	public void clear()
	{
		items.removeAllElements();
		contentHeight = 0;
	}

	public void relayout()
	{
		if (!items.isEmpty()) {
			Sprite firstSprite = (Sprite) items.firstElement();
			firstSprite.place(getLeft(), getTop(), 0x14);

			int len = items.size();
			
			for (int i = 1; i < len; i++) {
				Sprite sprite = (Sprite) items.elementAt(i);
				Sprite previous = (Sprite) items.elementAt(i - 1);
				sprite.place(getLeft(), previous.getBottom() + gapY, 0x14);
			}
		}
	}

	public void resetScroll()
	{
		velocity = 0;
		lastY = 0;
		startY = 0;
		if (!isEmpty()) {
			// Only the first item moves here. The next draw restacks the others below it through
			// getCloseImage.
			onNormalClick().place(getLeft(), getTop(), 20);
		}
	}

	public int getContentHeight()
	{
		return contentHeight;
	}

	public boolean isAtRest()
	{
		// True only after the eased snap has finished and the velocity has decayed to zero.
		return scrollState == 0 && velocity == 0;
	}

	public boolean isScrolling()
	{
		return scrolling;
	}
}
