/*
 * A button base whose draw, claim, top and frame hooks all do nothing; BattleSkillFrame overrides
 * them with real drawing.
 */
package game.battle.ui;

import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;

public class BattleFrameBase
  extends ButtonBase
{
  public void draw(Graphics paramGraphics) {}
  
  public void onClaim() {}
  
  public void drawTop(Graphics paramGraphics) {}
  
  public void drawFrame(Graphics paramGraphics) {}
}
