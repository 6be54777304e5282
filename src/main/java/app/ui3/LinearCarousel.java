/*
 * A Carousel of SlotGrid pages that keeps its selection across reset.
 */
package app.ui3;

public class LinearCarousel extends Carousel {

	public LinearCarousel(int width, int height) {
		super(width, height);
	}
	

	public void addSlotGrid(SlotGrid cp) {
		super.addGrid(cp);
	}

	/**
	 * Same rebuild as Carousel.reset, keeping only the first page after refreshing each grid, but
	 * selected is left untouched.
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
			current = (GridPanel) items.firstElement();
			items.removeAllElements();
			addGrid(current);
		}
		centered = false;
	}
}
