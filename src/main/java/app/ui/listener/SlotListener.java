/*
 * Slot callbacks for reset and clear, and for a character or item being set.
 */
package app.ui.listener;

import game.stats.BaseStats;
import game.stats.CharacterStats;

public abstract interface SlotListener
{
  public abstract void onReset();

  public abstract void onSlotSet(CharacterStats paramCharacterStats);

  public abstract void onItemSet(BaseStats paramBaseStats);

  public abstract void onClear();
}
