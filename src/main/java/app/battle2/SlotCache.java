package app.battle2;

import app.combat.unit.model.Combatant;

import java.util.Hashtable;

/**
 * Six separate combatant tables; every lookup uses the table picked by the current slot.
 */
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
		// The slot must be 0 to 5; other values make every later access throw.
		this.slot = (byte) slot;
	}

	public void remove2(String id) {
		this.caches[this.slot].remove(id);
	}

	public void put2(String id, Combatant attack) {
		this.caches[this.slot].put(id, attack);
	}

	public int getHp(String id) {
		// Throws NullPointerException when the id is absent; use find to test first.
		return ((Combatant) this.caches[this.slot].get(id)).getHp();
	}

	public int getMp(String id) {
		return ((Combatant) this.caches[this.slot].get(id)).getMp();
	}

	public Combatant find(String id) {
		return (Combatant) (this.caches[this.slot].containsKey(id) ? ((Combatant) this.caches[this.slot].get(id))
				: null);
	}
}
