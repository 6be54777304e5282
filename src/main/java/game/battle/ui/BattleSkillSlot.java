/*
 * A skill slot drawn as a BattleSkillFrame with an optional badge above, a text label and a footer
 * image below, and a subclass overlay on top. Input goes through the frame: its selected flag, set
 * via setEnabled, and its onNormalClick result decide whether activate runs. The separate enabled
 * field, set only by setEnabledState, is what the panel reads to unlock input.
 */
package game.battle.ui;

import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public abstract class BattleSkillSlot
  extends Sprite
{
  /**
   * BattleSlotRow stores each slide step here and applyState resets it to 0, so any other value is
   * overwritten during row animation.
   */
  private int index;
  protected BattleSprite badge;
  protected TextLabel sideFrame;
  protected Image footer;
  private boolean enabled = true;
  /**
   * Null after the no-argument constructor; it must be set before draw, drawAt or any input call.
   */
  protected BattleFrameBase frame;
  
  public BattleSkillSlot() {}
  
  public BattleSkillSlot(int paramInt1, int paramInt2, int paramInt3)
  {
    this.frame = new BattleSkillFrame(paramInt1, paramInt2, paramInt3);
    
    setRect(paramInt1, paramInt2, this.frame.getWidth(), this.frame.getHeight(), paramInt3);
  }
  
  public BattleSkillSlot(int paramInt1, int paramInt2, int paramInt3, String paramString)
  {
    this.frame = new BattleSkillFrame(paramInt1, paramInt2, paramInt3, paramString);
    
    setRect(paramInt1, paramInt2, this.frame.getWidth(), this.frame.getHeight(), paramInt3);
  }
  
  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }
  
  /**
   * Everything is placed relative to the frame, with the badge 2 left and 13 up and the label and
   * footer 32 down, so the whole slot follows the 2-pixel pressed shift.
   */
  public void draw(Graphics paramGraphics)
  {
    // a pressed frame is drawn shifted by two pixels
    if (this.frame.onNormalClick()) {
      this.frame.place(getPosX() + 2, getPosY() + 2, 3);
    } else {
      this.frame.place(getPosX(), getPosY(), 3);
    }
    this.frame.draw(paramGraphics);
    if (this.badge != null)
    {
      this.badge.place(this.frame.getPosX() - 2, this.frame.getPosY() - 13, 3);
      this.badge.draw(paramGraphics);
    }
    if (this.sideFrame != null)
    {
      this.sideFrame.place(this.frame.getPosX(), this.frame.getPosY() + 32, 3);
      
      this.sideFrame.draw(paramGraphics);
    }
    if (this.footer != null) {
      paramGraphics.drawImageAligned(this.footer, this.frame.getPosX(), this.frame.getPosY() + 32, 3);
    }
    drawOverlay(paramGraphics);
  }
  
  protected abstract void drawOverlay(Graphics paramGraphics);
  
  /**
   * Places the frame at the given point and anchor without the pressed shift, tints the label with
   * the last argument, and skips drawOverlay.
   */
  public void drawAt(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.frame.place(paramInt1, paramInt2, paramInt3);
    this.frame.draw(paramGraphics);
    if (this.badge != null)
    {
      this.badge.place(this.frame.getPosX() - 2, this.frame.getPosY() - 13, 3);
      this.badge.draw(paramGraphics);
    }
    if (this.sideFrame != null)
    {
      this.sideFrame.setBaseColor(paramInt4);
      this.sideFrame.place(this.frame.getPosX(), this.frame.getPosY() + 32, 3);
      this.sideFrame.draw(paramGraphics);
    }
    if (this.footer != null) {
      paramGraphics.drawImageAligned(this.footer, this.frame.getPosX(), this.frame.getPosY() + 32, 3);
    }
  }
  
  public void setEnabledState(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }
  
  public void release(int paramInt1, int paramInt2)
  {
    if ((this.frame.onNormalClick()) && (this.frame.isInside(paramInt1, paramInt2))) {
      activate();
    } else {
      this.frame.setSelected(false);
    }
  }
  
  /**
   * Sets the frame's and badge's selected flags, not the enabled field read by isEnabled.
   */
  public void setEnabled(boolean paramBoolean)
  {
    this.frame.setSelected(paramBoolean);
    if (this.badge != null) {
      this.badge.setSelected(paramBoolean);
    }
  }
  
  public boolean contains(int paramInt1, int paramInt2)
  {
    return this.frame.isInside(paramInt1, paramInt2);
  }
  
  /**
   * Same test as release, but reports whether activate ran so that BattleSlotRow can stop at the
   * first hit.
   */
  public boolean tryPress(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    if ((this.frame.onNormalClick()) && (this.frame.isInside(paramInt1, paramInt2)))
    {
      activate();
      bool = true;
    }
    else
    {
      this.frame.setSelected(false);
    }
    return bool;
  }
  
  public abstract void activate();
  
  public int getIndex()
  {
    return this.index;
  }
  
  public boolean isActive()
  {
    return this.frame.onNormalClick();
  }
  
  public boolean isEnabled()
  {
    return this.enabled;
  }
}
