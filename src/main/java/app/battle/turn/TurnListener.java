/*
 * Callback for a chosen turn entry; TurnButton passes its unit's getMp value.
 */
package app.battle.turn;

public interface TurnListener {
	void select(int index);
}
