/*
 * A grid pre-filled with one empty CharacterSlot per cell. addItem puts a new ItemCard into the
 * first slot without a card, and refresh empties every slot.
 */
package app.ui3;

import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import game.stats.BaseStats;

/**
 * SlotGrid class is a grid of character slots.
 * 
 * @see CharacterSlot
 */
public class SlotGrid extends GridPanel {
	private boolean full;

	/**
	 * Constructor for SlotGrid.
	 */
	public SlotGrid(int w, int h, int cols, int rows) {
		super(w, h, cols, rows, 78, 82);
		for (int i = 0; i < cols * rows; i++)
			addCell(new CharacterSlot());
	}

	public void addItem(BaseStats item) {
		int i;
		int size = cells.size();
		for (i = 0; i < size; i++) {
			CharacterSlot s = (CharacterSlot) cells.elementAt(i);

			s.setPressed(false);
			if (!s.hasCard()) {
				s.setCard(new ItemCard(item));
				break;
			}
		}
		// The loop stops at the slot it fills, so full becomes true only when the card lands in
		// the last cell.
		if (i == size - 1)
			full = true;
	}

	public void refresh() {
		for (int i = 0; i < cells.size(); i++) {
			CharacterSlot s = (CharacterSlot) cells.elementAt(i);
			if (s != null)
				s.removeCard();
		}
		full = false;
	}

	public boolean hasNoFreeSlot() {
		return full;
	}

}
