/*
 * A view that takes press and release events, draws itself, is disposed, and reports whether it is
 * modal.
 */
package app.ui.listener;

import javax.graphics.Graphics;

public abstract interface ViewListener
{
  public abstract void dispose();

  public abstract void press(int paramInt1, int paramInt2);

  public abstract void release(int paramInt1, int paramInt2);

  public abstract void onReleased(int paramInt1, int paramInt2);

  public abstract void draw(Graphics paramGraphics);

  public abstract boolean isModal();
}
