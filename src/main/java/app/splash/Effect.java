/*
 * Contract that EffectManager drives: draw, finished and ready flags, release, and a column and
 * row that it turns into screen positions through setSlot and setScreenY.
 */
package app.splash;

import javax.graphics.Graphics;

public abstract interface Effect {

  public abstract int getTimer();
  public abstract void draw(Graphics g);
  public abstract boolean isFinished();
  public abstract void release();
  public abstract boolean isReady();
  public abstract int getSlot();
  public abstract void setSlot(int y);
  public abstract void setScreenY(int y);
  
}
