/*
 * Lays out Sprites in a vertical grid that can be scrolled. Item i sits at column i % columns and
 * row i / columns, offset from the first item, so moving the first item and re-placing the rest
 * scrolls the whole grid. Cell size and column count come from the first item added. press starts
 * a drag and forwards it to the item that was hit, onReleased turns each vertical move into a
 * velocity, and release ends the drag. Each draw(Graphics) calls onNormalClick, which moves the
 * content and lets that velocity decay.
 */
package app.sprite;

import app.engine.GameCanvas;
import app.game2.Util;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;

public class ItemPanel extends Sprite
{
	/**
	 * The order of this vector decides each item's grid cell, so inserting or removing an item
	 * shifts every later item.
	 */
	protected Vector items;

	/**
	 * Updated on every drag move, so the velocity is the distance moved since the previous move
	 * rather than since the press.
	 */
	private int touchY;
	/**
	 * Set only on press, so isDragBeyond measures from the press point.
	 */
	private int lastY;

	/**
	 * In onNormalClick, 0 moves the content by velocity, 1 eases the first item back to the panel
	 * top, and 2 eases the content until its bottom meets the panel bottom.
	 */
	protected byte scrollState;
	protected boolean scrolling;

	private int velocity;
	// align parameters
	private int cellWidth;
	private int cellHeight;
	private int gapY;
	private int gapX;
	// laying out
	private int columns;
	/**
	 * Makes relayout run on the first draw only, after items and gaps have been set.
	 */
	private boolean laidOut;

	public ItemPanel(int width, int height)
	{
		this(0, 0, width, height, 20);
	}

	public ItemPanel(int x, int y, int width, int height, int anchor)
	{
		setRect(x, y, width, height, anchor);
		items = new Vector();
	}

	public void press(int pX, int pY)
	{
		if (!this.items.isEmpty()) {
			// Touch positions are recorded even when the press lands outside the panel, although
			// scrolling only starts inside it.
			touchY = pY;
			lastY = pY;

			if (isInside(pX, pY)) {
				scrolling = true;

				int length = items.size();

				for (int i = 0; i < length; i++) {
					Sprite s = (Sprite) items.elementAt(i);

					if (s.isInside(pX, pY)) {
						s.press(pX, pY);
						return;
					}
				}
			}
			return;
		}
	}

	public void draw(Sprite s)
	{
		if (items.isEmpty()) {
			cellWidth = s.getWidth();
			cellHeight = s.getHeight();
			// Set gaps before adding the first item, because columns is fixed here. Example: width
			// 300, cell 90 and gapX 10 give 3 columns. Placement divides by columns, so one cell
			// plus gapX must fit within the width.
			columns = width / (cellWidth + gapX);
			s.place(getLeft(), getTop(), 0x14);
		} else {
			// set block column and row
			Sprite sprite = (Sprite) items.firstElement();
			// The new item's index is the current size. Example: with 3 columns and 4 items
			// already present, it lands at column 1, row 1.
			s.place(sprite.getLeft() + (items.size() % columns) * (cellWidth + gapX),
					sprite.getTop() + (items.size() / columns) * (cellHeight + gapY), 0x14);
		}

		items.addElement(s);
	}

	public void drawAlpha(Sprite s, int pos)
	{
		if (items.isEmpty()) {
			cellWidth = s.getWidth();
			cellHeight = s.getHeight();
			columns = width / (cellWidth + gapX);
		}
		// The inserted item sits at the top-left corner until relayout or the next onNormalClick
		// re-places it by its index.
		s.place(getLeft(), getTop(), 0x14);
		items.insertElementAt(s, pos);
	}

	public void draw(Graphics g)
	{
		if (!laidOut) {
			laidOut = true;
			relayout();
		}

		// Positions are updated before the clip is set, so this frame draws the scrolled layout.
		onNormalClick();

		// The clip extends 40 pixels past each side but is exact vertically. The full-screen clip
		// afterwards restores drawing for the rest of the frame.
		g.clipRect(getLeft() - 40, getTop(), getWidth() + 80, getHeight());

		int length = items.size();

		for (int i = 0; i < length; i++) {
			Sprite s = (Sprite) items.elementAt(i);
			// Only items that overlap the panel vertically are drawn.
			if (setTopPanel(s))
				s.draw(g);
		}

		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void drawAlpha(Graphics g, int alpha)
	{
		g.setRgb(alpha);
		g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
	}

	public void release(int pX, int pY)
	{
		scrolling = false;
		for (Enumeration e = items.elements(); e.hasMoreElements();)
			((Sprite) e.nextElement()).release(pX, pY);
	}

	public void placeItems(int x, int y, int anchor)
	{
		if (!items.isEmpty()) {
			Sprite firstCard = (Sprite) items.firstElement();
			firstCard.place(x, y, anchor);

			int len = items.size();

			for (int i = 1; i < len; i++) {
				((Sprite) items.elementAt(i)).place(firstCard.getLeft() + (i % columns) * (cellWidth + gapX), 
						firstCard.getTop() + (i / columns) * (cellHeight + gapY), 0x14);
			}
		}
	}

	public void setRightPanel(Sprite pSprite)
	{
		if (!items.isEmpty()) {
			items.removeElement(pSprite);
		}
	}

	public void onReleased(int x, int y)
	{
		if (scrolling) {
			if (getContentHeight() > height) {
				// Acts as the drag-move handler. It does nothing when the grid fits, so short
				// content cannot be dragged.
				velocity = (y - touchY);
				touchY = y;
				for (Enumeration e = items.elements(); e.hasMoreElements();)
					((Sprite) e.nextElement()).onReleased(x, y);
			}
		}
	}

	protected boolean setTopPanel(Sprite paramSprite)
	{
		return (paramSprite.getTop() <= getBottom()) && (paramSprite.getBottom() >= getTop());
	}

	public Sprite itemAt(int pX, int pY)
	{
		int len = items.size();

		for (int i = 0; i < len; i++) {
			Sprite s = (Sprite) items.elementAt(i);
			if (s.isInside(pX, pY)) {
				return s;
			}
		}

		return null;
	}

	protected void onDetach()
	{
		// Each item is disposed before the vector is emptied, so a detached panel holds no
		// references to its items.
		for (int i = 0; i < items.size(); i++) {
			Sprite sprite = (Sprite) items.elementAt(i);
			if (sprite != null)
				sprite.dispose();
		}
		items.removeAllElements();
	}

	public Sprite getItem(int index)
	{
		return (Sprite) items.elementAt(index);
	}

	protected void onNormalClick()
	{
		if (items.isEmpty()) {
			return;
		}

		Sprite leftSprite = (Sprite) items.firstElement();
		Sprite rightSprite = (Sprite) items.lastElement();

		if (!scrolling) {
			// When no drag is active, the state is chosen as follows. If the first item is below
			// the top, it eases up (1). If the content sits at the top or still reaches the
			// bottom, it follows velocity (0). Otherwise the content was pulled too far up (2).
			if (isScrollable()) {
				if (leftSprite.getTop() > getTop()) {
					scrollState = 1;
				} else if ((leftSprite.getTop() == getTop()) || (rightSprite.getBottom() >= getBottom())) {
					scrollState = 0;
				} else {
					scrollState = 2;
				}
			} else if (leftSprite.getTop() != getTop()) {
				scrollState = 1;
			} else {
				scrollState = 0;
			}
		}

		switch (scrollState) {
		case 0:
			leftSprite.place(getLeft(), leftSprite.getTop() + velocity, 0x14);
			break;
		case 1:
			if (getTop() == leftSprite.getTop()) {
				scrollState = 0;
			} else {
				// The first item's top steps toward the panel top through Util.approach on each
				// frame until the two are equal, and then the state becomes 0.
				leftSprite.place(getLeft(), Util.approach(getTop(), leftSprite.getTop()), 0x14);
			}
			break;
		case 2:
			if (getBottom() == rightSprite.getBottom()) {
				scrollState = 0;
			} else {
				// The target top is the panel bottom minus the content height, which puts the last
				// row's bottom on the panel bottom.
				leftSprite.place(getLeft(), Util.approach(getBottom() - getContentHeight(), leftSprite.getTop()), 0x14);
			}
			break;
		}

		int items_bound = items.size();

		// Every other item is re-placed from the first one, so moving the first item moves the
		// whole grid.
		for (int i = 1; i < items_bound; i++) {
			Sprite s = (Sprite) items.elementAt(i);
			s.place(leftSprite.getLeft() + (i % columns) * (cellWidth + gapX),
			        leftSprite.getTop() + (i / columns) * (cellHeight + gapY), 0x14);
		}

		// Integer halving lets a fling fade out over frames. Example: 20, 10, 5, 2, 1, 0, and -3
		// goes to -1 and then 0.
		velocity /= 2;
	}

	public Sprite onGemClick()
	{
		return (Sprite) items.firstElement();
	}

	public void setVGap(int gap)
	{
		gapY = gap;
	}

	public int onCloseClick()
	{
		return items.size();
	}

	public void setHGap(int gap)
	{
		gapX = gap;
	}

	public boolean hasNoItems()
	{
		return items.isEmpty();
	}

	public boolean isDragBeyond(int pY)
	{
		// A move of more than 8 pixels from the press point counts as a drag rather than a tap.
		return Math.abs(lastY - pY) > 8;
	}

	public Vector getItems()
	{
		return items;
	}

	public boolean isScrollable()
	{
		return getContentHeight() > getHeight();
	}

	public int getScrollOffset()
	{
		// The value is positive when the content has scrolled up, and 0 when it fits or the panel
		// is empty.
		return (!items.isEmpty() && getContentHeight() > getHeight()) ?
		        getTop() - ((Sprite) items.firstElement()).getTop() : 0;
	}

	public void clear()
	{
		// columns and cell sizes are kept, but the next draw(Sprite) recomputes them because the
		// vector is empty then.
		items.removeAllElements();
	}

	public void relayout()
	{
		if (!items.isEmpty()) {
			Sprite leftSprite = (Sprite) items.firstElement();
			leftSprite.place(getLeft(), getTop(), 0x14);
			int items_bound = items.size();
			for (int i = 1; i < items_bound; i++) {
				Sprite s = (Sprite) items.elementAt(i);
				s.place(leftSprite.getLeft() + (i % columns) * (cellWidth + gapX),
				        leftSprite.getTop() + (i / columns) * (cellHeight + gapY), 0x14);
			}
		}
	}

	public int getContentHeight()
	{
		if (columns > 0) {
			int len = items.size();
			int contentHeight = cellHeight + gapY;
			// Rows are the item count divided by columns, rounded up, with at least 1. Example: 7
			// items in 3 columns give 3 rows, so a cell of 90 with gapY 10 gives 3 × 100 − 10 =
			// 290. An empty grid reports one cellHeight.
			int index = Math.max(1, len % columns == 0 ? len / columns : ((len / columns) + 1));
			return contentHeight * index - gapY;
		}
		return 0;
	}

	public boolean isScrolling()
	{
		return scrolling;
	}
}
