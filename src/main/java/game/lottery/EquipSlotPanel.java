/*
 * A vertical list of six CharacterCard slots with at most one selected. A press on a card selects
 * it and marks it pressed. Pressing the selected card again reports onSlotCleared, and a press
 * elsewhere drops the selection. A release over the selected card reports onSlotSelected. Cards
 * are found by slot type, and the types differ from the display order.
 */
package game.lottery;

import app.sprite.Sprite;
import game.stats.CharacterStats;

import javax.graphics.Graphics;

public class EquipSlotPanel extends Sprite {
	private final int slotCount = 47;
	private CharacterCard[] slots;
	private CharacterCard selected;
	private SlotCallback listener;

	public EquipSlotPanel() {
		String[] slotNames = { "武器", "副手", "头盔", "盔甲", "靴子", "饰品" };
		// The display position and the type differ: the second card has type 3, so findSlot(3)
		// returns it.
		byte[] slotTypes = { 0, 3, 1, 2, 4, 5 };
		slots = new CharacterCard[slotNames.length];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new CharacterCard(slotNames[i], slotTypes[i]);
		}
		// The height is 6 * 47 = 282.
		setRect(posX, posY, slots[0].getWidth(), slots.length * 47, alignment);
	}

	public CharacterCard findSlot(int slotType) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].getSlotType() == slotType)
				return slots[i];
		}
		return null;
	}

	@Override
	public void press(int x, int y) {
		boolean selectChanged = false;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].isInside(x, y)) {
				// Pressing the already-selected card keeps it selected, because selectChanged is
				// still set below.
				if (selected == slots[i])
					listener.onSlotCleared(selected);
				else {
					if (selected != null)
						selected.setPressed(false);
					slots[i].setPressed(true);
					selected = slots[i];
				}
				selectChanged = true;
				break;
			}
		}

		if ((!selectChanged) && (selected != null)) {
			selected.setPressed(false);
			selected = null;
		}
	}

	public void setSlotCharacter(CharacterStats champ, int slotType) {
		// A valid type lies in 0..5. Each value in slotTypes occurs once, so it matches exactly
		// one card. A null champ is ignored.
		if ((champ == null) || (slotType < 0) || (slotType > slots.length - 1))
			return;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].getSlotType() == slotType) {
				slots[i].setCharacter(champ);
				break;
			}
		}
	}

	public void setListener(SlotCallback listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Graphics g) {
		for (int i = 0; i < slots.length; i++) {
			// Card i is placed at top + i*47; for example, the fifth card is at top + 188.
			slots[i].place(getPosX(), getTop() + i * 47, 17);
			slots[i].draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		// The selection stays in place after the callback; clearSelection or a press off the cards
		// removes it.
		if ((selected != null) && (selected.isInside(x, y))
				&& (listener != null))
			listener.onSlotSelected(selected);
	}

	public void clearSelection() {
		if (selected != null) {
			selected.setPressed(false);
		}
		selected = null;
	}

	@Override
	public void onDetach() {
		for (int i = 0; i < slots.length; i++)
			slots[i].dispose();
	}

	public CharacterCard getSelected() {
		return selected;
	}

	/**
	 * Only the card contents are emptied; the current selection is left as it is.
	 */
	public void resetSlots() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].clear();
		}
	}
}
