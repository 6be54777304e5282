/*
 * Notifications from EquipSlotPanel: onSlotSelected on a release over the selected card, and
 * onSlotCleared when the selected card is pressed again.
 */
package game.lottery;

public abstract interface SlotCallback {
	public abstract void onSlotSelected(CharacterCard card);

	public abstract void onSlotCleared(CharacterCard card);
}
