/*
 * Base for image sprites: draw puts the image at the sprite position, and the selected flag is
 * only stored here for subclasses to read.
 */
package game.battle.ui;

import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public abstract class BattleSprite
  extends Sprite
{
  protected Image image;
  protected String name;
  protected boolean selected;
  
  public void draw(Graphics paramGraphics)
  {
    paramGraphics.drawImageAligned(this.image, getPosX(), getPosY(), 3);
  }
  
  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
  
  public abstract void onDetach();
}
