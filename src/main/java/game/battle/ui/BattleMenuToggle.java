/*
 * Holds a named image and a fixed highlight image, picked for drawing by the inherited selected
 * flag, while the separate highlighted flag, set only through setHighlighted, decides how the
 * picked image is drawn. Unhighlighted, it is drawn aligned at the sprite position; highlighted,
 * it goes through GameCanvas.inputState.drawTransformed. Detaching drops both images.
 */
package game.battle.ui;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattleMenuToggle
  extends BattleSprite
{
  private boolean highlighted;
  protected Image highlightImage;
  
  public BattleMenuToggle(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.name = paramString;
    this.image = loadImage(paramString, 12);
    this.highlightImage = loadImage("battle_menu_6b.png", 12);
    setRect(paramInt1, paramInt2, this.image.getWidth(), this.image.getHeight(), paramInt3);
  }
  
  public void draw(Graphics paramGraphics)
  {
    if (this.selected) {
      if (!this.highlighted) {
        paramGraphics.drawImageAligned(this.highlightImage, getPosX(), getPosY(), 3);
      } else {
        // The top-left point is the position minus half the image size, so a 40 by 20 image at
        // (100, 50) starts at (80, 40).
        GameCanvas.inputState.drawTransformed(paramGraphics, this.highlightImage, getPosX() - (this.highlightImage.getWidth() >> 1), getPosY() - (this.highlightImage.getHeight() >> 1), 1);
      }
    } else if (!this.highlighted) {
      paramGraphics.drawImageAligned(this.image, getPosX(), getPosY(), 3);
    } else {
      GameCanvas.inputState.drawTransformed(paramGraphics, this.image, getPosX() - (this.image.getWidth() >> 1), getPosY() - (this.image.getHeight() >> 1), 1);
    }
  }
  
  public void setHighlighted(boolean paramBoolean)
  {
    this.highlighted = paramBoolean;
  }
  
  public void onDetach()
  {
    this.image = null;
    this.highlightImage = null;
  }
}
