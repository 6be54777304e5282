package app.ui3;

import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.sprite.Sprite;
import app.ui.widget.Dot;
import javax.graphics.Graphics;

import java.util.Vector;

/**
 * Carousel class is a horiz scroller for showing different grids of list items. It lets
 * users navigate back and forth betweens pages by dragging the current page left or
 * right. Users can then select one of the list items on the current page by tapping on
 * the item.
 */
public class Carousel extends Sprite {
	/**
	 * current is the page shown; prev and next are its neighbours in items, or null at the ends.
	 */
	protected GridPanel current, prev, next;

	protected ListItem selected;

	/**
	 * dragStartX follows the finger for incremental moves, while originX and originY keep the
	 * press point to tell taps from drags.
	 */
	protected int dragStartX, originX, originY;

	protected boolean dragging, centered;

	protected Vector items;

	protected CarouselIndicator indicator;

	private SelectionListener listener;

	public Carousel(int width, int height) {
		this(0, 0, width, height, 20);
	}

	/**
	 * Constructor for Carousel.
	 */
	public Carousel(int x, int y, int width, int height, int alignment) {
		setRect(x, y, width, height, alignment);
		items = new Vector();
		indicator = new CarouselIndicator(width);
	}

	/**
	 * Sets the spacing between the indicator dots.
	 */
	public void setSpacing(int spacing) {
		indicator.setSpacing(spacing);
	}

	/**
	 * Starts a drag and highlights the touched item; selection waits for release.
	 */
	public void press(int x, int y) {
		dragStartX = x;
		originX = x;
		originY = y;
		dragging = true;
		ListItem item = itemAt(x, y);
		if (item != null) {
			item.setHighlighted(true);
		}
	}

	/**
	 * Sets listener to receive selection events from list items
	 */
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a grid panel to carousel.
	 */
	public void addGrid(GridPanel grid) {
		indicator.addDot();
		// The first grid becomes current and selects dot 0. Only the second grid becomes next;
		// later ones are reached by scrolling.
		if (items.isEmpty()) {
			current = grid;
			indicator.setSelected(0);
		} else {
			if (next == null)
				next = grid;
		}
		items.addElement(grid);
	}

	public void draw(Graphics g) {
		if (current != null) {
			// Clipping keeps the neighbouring pages from drawing outside the carousel.
			g.clipRect(getLeft(), getTop(), getWidth(), getHeight());
			// The first draw after construction or reset snaps current to the center; later draws
			// ease it there.
			if (!centered) {
				centered = true;
				current.place(getPosX(), getPosY(), 3);
			}
			centerCurrent();
			current.draw(g);
			if (prev != null) {
				// Neighbours sit 16 pixels outside current's edges and follow it while it is
				// dragged.
				prev.place(current.getLeft() - 16, current.getTop(), 24);
				prev.draw(g);
			}
			if (next != null) {
				next.place(current.getRight() + 16, current.getTop(), 20);
				next.draw(g);
			}
			Fonts.drawBackground(g);
		}
		if (indicator != null) {
			indicator.place(getPosX(), getBottom() - 8, 17);
			indicator.draw(g);
		}
	}

	public void release(int x, int y) {
		if (dragging && current != null) {
			dragging = false;
			// Dragging current more than a third of the width off center turns the page; for
			// example, width 300 needs an offset over 100. Otherwise the release counts as a tap.
			if ((items.size() > 1) && (current.getPosX() < getPosX() - getWidth() / 3)) {
				scrollNext();
			} else if ((items.size() > 1)
					&& (current.getPosX() > getPosX() + getWidth() / 3)) {
				scrollPrev();
			} else {
				selectAt(x, y);
			}
		}
	}

	/**
	 * Moves current by the finger's movement since the last call, only when there is more than one
	 * page. Moving over 8 pixels from the press point cancels the selected item's highlight and
	 * press.
	 */
	public void onReleased(int x, int y) {
		if ((items.size() > 1) && dragging && current != null) {
			current.place(current.getLeft() + (x - dragStartX), current.getTop(),
					20);
			dragStartX = x;
		}
		if (selected != null)
			if (Math.abs(originX - x) > 8 || Math.abs(originY - y) > 8) {
				selected.setHighlighted(false);
				selected.setPressed(false);
			}
	}

	public GridPanel getCurrent() {
		return current;
	}

	/**
	 * Selects a list item at a given location
	 */
	protected void selectAt(int x, int y) {
		// Only an item still highlighted from the press is acted on. Listeners hear of it only if
		// x moved less than 8 pixels. Tapping empty space clears the selection.
		ListItem item = itemAt(x, y);
		if (item != null) {
			if (item.isHighlighted()) {
				if (item.getNormalImage()) {
					if ((listener != null) && Math.abs(x - originX) < 8) {
						listener.onDeselected(item);
					}
				} else {

					if ((listener != null) && Math.abs(x - originX) < 8) {
						listener.onSelected(item);
					}
					item.setPressed(true);
					if (selected != null && selected != item)
						selected.setPressed(false);
				}
				// selected is the item tapped last, whether it was just pressed or deselected.
				selected = item;
			}
			item.setHighlighted(false);
		} else {
			if (selected != null) {
				selected.setHighlighted(false);
				selected.setPressed(false);
				selected = null;
			}
		}
	}

	/**
	 * Returns a ListItem at a given location
	 */
	public ListItem itemAt(int x, int y) {
		return (current == null) ? null : current.cellAt(x, y);
	}

	public void onDetach() {
		for (int i = 0; i < items.size(); i++) {
			GridPanel grid = (GridPanel) items.elementAt(i);
			grid.dispose();
		}
		items.removeAllElements();
		if (prev != null)
			prev.dispose();
		if (current != null)
			current.dispose();
		if (next != null)
			next.dispose();
		// After detach the indicator is null, and only draw checks for that.
		indicator.dispose();
		indicator = null;
		if (selected != null)
			selected.dispose();
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Centers the current grid panel.
	 */
	public void centerCurrent() {
		// Eases current toward the center each frame unless a drag is in progress.
		if (!dragging && current != null)
			current.place(Interpolator.approachShift(getPosX(), current.getPosX(), 2),
					getPosY(), 3);
	}

	/**
	 * Scrolls carousel to previous page
	 */
	public void scrollPrev() {
		if (current != null && prev != null) {
			next = current;
			current = prev;
			indicator.setSelected(items.indexOf(prev));
			// Neighbours are found by position in items, so each grid must appear there once.
			// Reaching the first page leaves prev null.
			if (prev != items.firstElement())
				prev = (GridPanel) items.elementAt(items.indexOf(prev) - 1);
			else
				prev = null;
		}
	}

	/**
	 * Scrolls carousel to the next page
	 */
	public void scrollNext() {
		if (current != null && next != null) {
			prev = current;
			current = next;
			indicator.setSelected(items.indexOf(next));
			if (next != items.lastElement())
				next = (GridPanel) items.elementAt(items.indexOf(next) + 1);
			else
				next = null;
		}
	}

	/**
	 * Returns currently selected list item
	 */
	public ListItem getSelected() {
		return selected;
	}

	/**
	 * Clears selection
	 */
	public void clearSelection() {
		// Needs a current page; items keep their pressed state.
		current.clearHighlights();
		selected = null;
	}

	/**
	 * Removes all pages and resets carousel
	 */
	public void reset() {
		indicator.clearDots();
		prev = null;
		current = null;
		next = null;
		if (!items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				((GridPanel) items.elementAt(i)).refresh();
			}
			// Every page is refreshed, then only the first is kept and re-added, which rebuilds a
			// single selected dot.
			current = (GridPanel) items.firstElement();
			items.removeAllElements();
			addGrid(current);
		}
		selected = null;
		centered = false;

	}

	protected class CarouselIndicator extends Sprite {
		private int spacing = 32;

		private Vector dots;

		/**
		 * Constructor for CarouselIndicator.
		 */
		public CarouselIndicator(int w) {
			this(0, 0, w, 20);
		}

		/**
		 * Constructor for CarouselIndicator.
		 */
		public CarouselIndicator(int x, int y, int w, int alignment) {
			setRect(x, y, w, 24, alignment);
			dots = new Vector();
		}

		/**
		 * Sets spacing around carousel indicator dots
		 */
		public void setSpacing(int spacing) {
			this.spacing = spacing;
		}

		public void draw(Graphics g) {
			int count = dots.size();
			for (int i = 0; i < count; i++) {
				Dot d = (Dot) dots.elementAt(i);
				// Dots are centered on posX; for example, 3 dots at spacing 32 sit at -32, 0 and
				// +32.
				d.place(getPosX() - (spacing * count >> 1) + (spacing >> 1)
						+ (spacing * i), getPosY(), 3);
				d.draw(g);
			}

		}

		/**
		 * Sets selected items based on page
		 */
		public void setSelected(int index) {
			// An index at or past the dot count leaves the selection unchanged; a negative one
			// clears every dot.
			if (index < dots.size())
				for (int i = 0; i < dots.size(); i++) {
					Dot d = (Dot) dots.elementAt(i);
					d.setPressed(false);
					if (i == index)
						d.setPressed(true);
				}
		}

		/**
		 * Adds a dot to carousel indicator
		 */
		public void addDot() {
			dots.addElement(new Dot());
		}

		public void onDetach() {
			dots.removeAllElements();
		}

		/**
		 * Removes all indicator dots
		 */
		public void clearDots() {
			dots.removeAllElements();
		}
	}
}
