/*
 * Keeps six separate Hashtable maps from string ids to LabItem objects, and sends every lookup,
 * insert and removal to the map picked by the current slot.
 */
package app.battle2;

import game.battle.action.LabItem;

import java.util.Hashtable;

public class SlotCache {
	private byte slot;
	private Hashtable[] caches;

	public SlotCache() {
		this.caches = new Hashtable[6];
		for (int i = 0; i < 6; ++i) {
			this.caches[i] = new Hashtable();
		}
	}

	public int getSlot() {
		return this.slot;
	}

	public void setSlot(int slot) {
		// The value is cast to byte and not range-checked, so any slot outside 0 to 5 makes the
		// next map access throw.
		this.slot = (byte) slot;
	}

	public void removeForSlot(String id) {
		this.caches[this.slot].remove(id);
	}

	public void putForSlot(String id, LabItem attack) {
		this.caches[this.slot].put(id, attack);
	}

	public int getHp(String id) {
		// Throws if id is absent from the current slot's map; find returns null instead.
		return ((LabItem) this.caches[this.slot].get(id)).getX();
	}

	public int getMp(String id) {
		return ((LabItem) this.caches[this.slot].get(id)).getY();
	}

	public LabItem find(String id) {
		return this.caches[this.slot].containsKey(id) ? ((LabItem) this.caches[this.slot].get(id))
				: null;
	}
}
