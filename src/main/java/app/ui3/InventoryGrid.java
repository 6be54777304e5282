package app.ui3;

import app.item2.ItemData;
import app.ui.menu2.ItemSlot;

/**
 * InventoryGrid class is an interactive grid panel for displaying inventory items
 */
public class InventoryGrid extends GridPanel {
	private boolean full;

	/**
	 * Constructor for InventoryGrid.
	 */
	public InventoryGrid(int w, int h, int cols, int rows) {
		// Cells are 78 wide and 70 high, and the grid is filled with empty slots up front.
		super(w, h, cols, rows, 70, 78);
		for (int i = 0; i < cols * rows; i++)
			addCell(new ItemSlot());
	}

	/**
	 * Adds an item to the grid panel
	 */
	public void addItem(ItemData item) {
		int i;
		int size = cells.size();
		// Clears pressed on each slot scanned and fills the first empty one; later slots are
		// untouched.
		for (i = 0; i < size; i++) {
			ItemSlot s = (ItemSlot) cells.elementAt(i);
			s.setPressed(false);
			if (!s.hasItem()) {
				s.setItem(item);
				break;
			}
		}
		if (i == size - 1)
			full = true;
	}

	/**
	 * Empties every slot but keeps the slots themselves.
	 */
	public void refresh() {
		for (int i = 0; i < cells.size(); i++) {
			ItemSlot s = (ItemSlot) cells.elementAt(i);
			if (s != null)
				s.clearItem();
		}
		full = false;
	}

	public boolean hasNoFreeSlot() {
		return full;
	}

}
