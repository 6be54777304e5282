/*
 * A clipped, vertically scrolling list of sprites. TaskPanel drives it through press, onReleased
 * and release, and draws it each frame. Each draw first runs animateItems, which slides items into
 * a stacked column or collapses them onto the first. Once an item has passed the bottom edge, draw
 * also runs layoutItems, which follows drags and snaps the list back to its edges. contentHeight
 * is kept by add, insert and remove and decides whether the content overflows.
 */
package game.task;

import app.cache.entry.CacheEntry;
import app.battle6.Fonts;
import app.sprite.Sprite;
import app.game2.Util;
import javax.graphics.Graphics;

import java.util.Vector;

public class TaskList extends Sprite {
	/**
	 * Set by layoutItems while not dragging and read by its switch.
	 */
	protected byte dragState;

	protected boolean dragging;

	/**
	 * The y of the last press, used by isFarFrom to tell a tap from a drag.
	 */
	private int pressY;

	/**
	 * The last y seen, used to measure each move's delta.
	 */
	private int currentY;

	/**
	 * Sum of item heights plus one itemGap per item.
	 */
	private int contentHeight;

	private int itemGap;

	private boolean dirty;

	/**
	 * The last move delta. layoutItems halves it each run, so a fling of 20 glides 20, 10, 5, 2,
	 * 1, 0.
	 */
	private int dragVelocity;

	private boolean overflowed;

	/**
	 * Pixels an item slides per frame in animateItems: 30 while stacking downward, 60 while
	 * collapsing.
	 */
	private byte stepSize = 30;

	protected Vector items;

	public TaskList(int posX, int posY, int width, int height, int anchor) {
		setRect(posX, posY, width, height, anchor);
		items = new Vector();
	}

	public Sprite getItem(int index) {
		return (Sprite) items.elementAt(index);
	}

	@Override
	public void press(int posX, int posY) {
		// The y is recorded even for a press outside the list, and only the first item under the
		// point receives the press.
		if (!items.isEmpty()) {
			currentY = posY;
			pressY = posY;
			if (isInside(posX, posY)) {
				dragging = true;
				int size = items.size();
				for (int i = 0; i < size; i++) {
					Sprite item = (Sprite) items.elementAt(i);
					if (item.isInside(posX, posY)) {
						item.press(posX, posY);
						return;
					}
				}
			}
		}
	}

	public void addItem(Sprite item) {
		// Items start at the list's left and top; relayout or animateItems moves them to their
		// slot.
		item.place(getLeft(), getTop(), 0x10 | 4);
		items.addElement(item);
		contentHeight += item.getHeight() + itemGap;
	}

	public void insertItem(Sprite item, int index) {
		item.place(getLeft(), getTop(), 0x10 | 4);
		items.insertElementAt(item, index);
		contentHeight += item.getHeight() + itemGap;
	}

	@Override
	public void draw(Graphics g) {
		animateItems();
		// layoutItems runs only after markDirty and once animateItems has flagged an overflow.
		// While not dirty, the flag is cleared.
		if (dirty) {
			if (overflowed) {
				layoutItems();
			}
		} else {
			overflowed = false;
		}
		int size = items.size();
		// Clips so items partly outside the list bounds are cut at its edges.
		g.clipRect(getLeft(), getTop(), getWidth(), getHeight());
		for (int i = 0; i < size; i++) {
			Sprite item = (Sprite) items.elementAt(i);
			if (overlaps(item)) {
				item.draw(g);
			}
		}
		Fonts.drawBackground(g);
	}

	public void markDirty(boolean changed) {
		dirty = true;
	}

	public boolean containsTask(CacheEntry target) {
		boolean exists = false;
		for (int i = 0; i < getCount(); i++) {
			// Matches by task name and casts every item to TaskItem, so the list must hold only
			// TaskItems here.
			if (target.getName().equals(((TaskItem) getItem(i)).getTask().getName())) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	@Override
	public void release(int posX, int posY) {
		dragging = false;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			((Sprite) items.elementAt(i)).release(posX, posY);
		}
	}

	public void removeItem(Sprite item) {
		if (!items.isEmpty()) {
			// The height is subtracted whether or not removeElement finds the item, so callers
			// must pass an item that is in the list.
			contentHeight -= item.getHeight() + itemGap;
			items.removeElement(item);
		}
	}

	public boolean isFarFrom(int posY) {
		// For example, press at 100 and release at 105 is a tap; release at 110 is a drag.
		return Math.abs(pressY - posY) > 8;
	}

	@Override
	public void onReleased(int posX, int posY) {
		// Moves count only while dragging content taller than the list. Going from 120 to 112
		// gives a velocity of -8.
		if (dragging && contentHeight > height) {
			dragVelocity = (posY - currentY);
			currentY = posY;
			int size = items.size();
			for (int i = 0; i < size; i++) {
				((Sprite) items.elementAt(i)).onReleased(posX, posY);
			}
		}
	}

	protected boolean overlaps(Sprite item) {
		// Edges count as inclusive, so an item touching the list's border is still drawn.
		return item.getTop() <= getBottom() && item.getBottom() >= getTop();
	}

	protected void layoutItems() {
		if (!items.isEmpty()) {
			Sprite first = (Sprite) items.firstElement();
			Sprite last = (Sprite) items.lastElement();
			if (!dragging) {
				if (isOverflowing()) {
					// With overflowing content, pulling the first item below the top snaps back to
					// the top. A gap at the bottom while the first item is above the top snaps to
					// the bottom. Content that fits snaps to the top on any offset.
					if (first.getTop() > getTop()) {
						dragState = 1;
					} else if (first.getTop() != getTop() && last.getBottom() < getBottom()) {
						dragState = 2;
					} else {
						dragState = 0;
					}
				} else {
					if (first.getTop() != getTop()) {
						dragState = 1;
					} else {
						dragState = 0;
					}
				}
			}
			// 0 follows the drag, 1 and 2 snap the list back to its top or bottom edge
			switch (dragState) {
				case 0:
					first.place(getLeft(), first.getTop() + dragVelocity, 0x10 | 4);
					break;
				case 1:
					if (getTop() == first.getTop()) {
						dragState = 0;
					} else {
						// Moves the first item's top toward the list top through Util.approach on
						// each run until they match. The state then returns to following drags.
						first.place(getLeft(), Util.approach(getTop(), first.getTop()), 0x10 | 4);
					}
					break;
				case 2:
					if (getBottom() == last.getBottom()) {
						dragState = 0;
					} else {
						// The target puts the last item's bottom on the list's bottom. With bottom
						// 300 and content 400, the first item's top aims for -100.
						first.place(getLeft(), Util.approach(getBottom() - contentHeight, first.getTop()), 0x10 | 4);
					}
					break;
			}
			int size = items.size();
			// Only the first item is positioned above; every other item is chained directly below
			// its predecessor.
			for (int i = 1; i < size; i++) {
				Sprite item = (Sprite) items.elementAt(i);
				Sprite prev = (Sprite) items.elementAt(i - 1);
				item.place(getLeft(), prev.getBottom() + itemGap, 0x10 | 4);
			}
			// Integer division decays toward zero: -3 becomes -1, then 0.
			dragVelocity /= 2;
		}
	}

	public Sprite findItemAt(int posX, int posY) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			Sprite item = (Sprite) items.elementAt(i);
			if (item.isInside(posX, posY)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void onDetach() {
		items.removeAllElements();
		contentHeight = 0;
	}

	public Sprite getFirstItem() {
		return (Sprite) items.firstElement();
	}

	public int getCount() {
		return items.size();
	}

	public Vector getItems() {
		return items;
	}

	public boolean isOverflowing() {
		return contentHeight > getHeight();
	}

	public void relayout() {
		if (!items.isEmpty()) {
			((Sprite) items.firstElement()).place(getLeft(), getTop(), 0x10 | 4);
			int size = items.size();
			for (int i = 1; i < size; i++) {
				((Sprite) items.elementAt(i))
						.setPosY(((Sprite) items.elementAt(i - 1)).getBottom() + itemGap);
			}
		}
	}

	public boolean canScroll() {
		return true;
	}

	public void animateItems() {
		if (!items.isEmpty()) {
			// When dirty, each item slides down at most 30 px per frame to sit below the previous
			// one. Any item that reaches the list bottom sets overflowed.
			if (dirty) {
				stepSize = 30;
				int size = items.size();
				for (int i = 1; i < size; i++) {
					Sprite item = (Sprite) items.elementAt(i);
					Sprite prev = (Sprite) items.elementAt(i - 1);
					if (item.getTop() < prev.getBottom() + itemGap) {
						// For example, with the previous bottom at 100 and the item top at 50, the
						// item moves to 80, then is capped at 100 on the next frame.
						if (item.getTop() + stepSize > prev.getBottom() + itemGap) {
							item.setPosY(prev.getBottom() + itemGap);
						} else {
							item.setPosY(item.getTop() + stepSize);
						}
					} else {
						// An item lower than its slot jumps up to it at once.
						item.setPosY(prev.getBottom() + itemGap);
					}
					if (item.getTop() >= getBottom()) {
						overflowed = true;
					}
				}
			} else {
				// When not dirty, the first item is pinned to the top and the rest slide up 60 px
				// per frame onto the previous item's top, stacking all of them at one spot.
				stepSize = 60;
				Sprite first = (Sprite) items.firstElement();
				if (first.getTop() != this.getTop()) {
					first.setPosY(getTop());
				}
				int size = items.size();
				for (int i = 1; i < size; i++) {
					Sprite item = (Sprite) items.elementAt(i);
					Sprite prev = (Sprite) items.elementAt(i - 1);
					if (item.getTop() > prev.getTop()) {
						if (item.getTop() - stepSize < prev.getTop()) {
							item.setPosY(prev.getTop());
						} else {
							item.setPosY(item.getTop() - stepSize);
						}
					} else {
						item.setPosY(prev.getTop());
					}
				}
			}
		}
	}

	public boolean isAtEnd() {
		// True once the collapse is complete, with the last item resting at the list top.
		return !items.isEmpty() && ((Sprite) items.lastElement()).getTop() == getTop();
	}

	@Override
	public void refresh() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			((Sprite) items.elementAt(i)).refresh();
		}
	}
}
