/*
 * Something that can refresh itself and report a count.
 */
package app.ui.listener;

public abstract interface Refreshable
{
  public abstract void refresh();

  public abstract int getCount();
}
