/*
 * Loads the named image plus one fixed highlight image and sizes itself to the named one. Drawing
 * picks the highlight while the inherited selected flag is set and the named image otherwise;
 * detaching does nothing.
 */
package game.battle.ui;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattleMenuButtonA
  extends BattleSprite
{
  protected Image highlightImage;
  
  public BattleMenuButtonA(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.name = paramString;
    this.image = loadImage(paramString, 12);
    this.highlightImage = loadImage("battle_menu_7b.png", 12);
    setRect(paramInt1, paramInt2, this.image.getWidth(), this.image.getHeight(), paramInt3);
  }
  
  public void draw(Graphics paramGraphics)
  {
    if (this.selected) {
      paramGraphics.drawImageAligned(this.highlightImage, getPosX(), getPosY(), 3);
    } else {
      paramGraphics.drawImageAligned(this.image, getPosX(), getPosY(), 3);
    }
  }
  
  public void onDetach() {}
}
