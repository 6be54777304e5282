/*
 * Callbacks for a prepare step and for selecting a BaseStats item.
 */
package app.ui.listener;

import game.stats.BaseStats;

public abstract interface ActionListener
{
  public abstract void prepare();

  public abstract void onItemSelect(BaseStats paramBaseStats);
}
