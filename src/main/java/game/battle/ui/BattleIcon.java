/*
 * An image sprite sized to the picture loaded for its name with loader argument 12; detaching
 * drops that picture.
 */
package game.battle.ui;

public class BattleIcon
  extends BattleSprite
{
  public BattleIcon(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.name = paramString;
    this.image = loadImage(paramString, 12);
    setRect(paramInt1, paramInt2, this.image.getWidth(), this.image.getHeight(), paramInt3);
  }
  
  public void onDetach()
  {
    this.image = null;
  }
}
