/*
 * A skill button frame built from three layers: a base image on top and, beneath it, an on or off
 * image picked by the inherited onNormalClick result. The full draw paints both layers, while
 * drawTop paints only the on or off layer and drawFrame only the base, so a caller can put other
 * content between the two. The bounds come from the base image.
 */
package game.battle.ui;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattleSkillFrame
  extends BattleFrameBase
{
  private Image baseFrame;
  private Image onFrame;
  private Image offFrame;
  
  public BattleSkillFrame(int paramInt1, int paramInt2, int paramInt3)
  {
    this.baseFrame = loadImage("battle_skill_frame1.png", 12);
    this.onFrame = loadImage("battle_skill_frame3.png", 12);
    this.offFrame = loadImage("battle_skill_frame2.png", 12);
    setRect(paramInt1, paramInt2, this.baseFrame.getWidth(), this.baseFrame.getHeight(), paramInt3);
  }
  
  /**
   * Only the base image differs from the other constructor; the string is not read, and its
   * presence alone selects this form.
   */
  public BattleSkillFrame(int paramInt1, int paramInt2, int paramInt3, String paramString)
  {
    this.baseFrame = loadImage("battle_skill_frame1a.png", 12);
    this.onFrame = loadImage("battle_skill_frame3.png", 12);
    this.offFrame = loadImage("battle_skill_frame2.png", 12);
    setRect(paramInt1, paramInt2, this.baseFrame.getWidth(), this.baseFrame.getHeight(), paramInt3);
  }
  
  public void draw(Graphics paramGraphics)
  {
    if (onNormalClick())
    {
      paramGraphics.drawImageAligned(this.onFrame, getPosX(), getPosY(), 3);
      paramGraphics.drawImageAligned(this.baseFrame, getPosX(), getPosY(), 3);
    }
    else
    {
      paramGraphics.drawImageAligned(this.offFrame, getPosX(), getPosY(), 3);
      paramGraphics.drawImageAligned(this.baseFrame, getPosX(), getPosY(), 3);
    }
  }
  
  public void onClaim() {}
  
  public void drawTop(Graphics paramGraphics)
  {
    if (onNormalClick()) {
      paramGraphics.drawImageAligned(this.onFrame, getPosX(), getPosY(), 3);
    } else {
      paramGraphics.drawImageAligned(this.offFrame, getPosX(), getPosY(), 3);
    }
  }
  
  public void drawFrame(Graphics paramGraphics)
  {
    if (onNormalClick()) {
      paramGraphics.drawImageAligned(this.baseFrame, getPosX(), getPosY(), 3);
    } else {
      paramGraphics.drawImageAligned(this.baseFrame, getPosX(), getPosY(), 3);
    }
  }
  
  public void onDetach()
  {
    this.offFrame = null;
    this.onFrame = null;
    this.baseFrame = null;
  }
}
