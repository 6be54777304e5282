/*
 * Callbacks for a changed index and for a changed BaseStats item.
 */
package app.ui.listener;

import game.stats.BaseStats;

public abstract interface IndexedListener
{
  public abstract void onIndexChanged(int paramInt);

  public abstract void onItemChanged(BaseStats paramBaseStats);
}
