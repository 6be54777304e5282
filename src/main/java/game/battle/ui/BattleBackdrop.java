/*
 * A fixed 898 by 32 sprite placed at the given point; it draws nothing and releases nothing on
 * detach.
 */
package game.battle.ui;

import javax.graphics.Graphics;
import app.sprite.Sprite;

public class BattleBackdrop
  extends Sprite
{
  public BattleBackdrop(int paramInt1, int paramInt2, int paramInt3)
  {
    setRect(paramInt1, paramInt2, 898, 32, 3);
  }
  
  public void draw(Graphics paramGraphics) {}
  
  public void onDetach() {}
}
