/*
 * Wraps a SettingsScreen around a MainMenuScreen and shows a loading animation until that screen
 * reports it is visible. init must run first, because it creates every field. After that, prepare,
 * input and draw go to the settings view, and only once the overlay is gone.
 */
package app.ui.equip;

import app.engine.Component;
import app.engine.GameCanvas;
import app.loading.LoadingAnimation;
import app.quest.SettingsScreen;
import game.menu2.MainMenuScreen;

import javax.graphics.Graphics;

public class ItemWindow
  extends Component
{
  private MainMenuScreen panel;
  private LoadingAnimation overlay;
  private SettingsScreen defaultView;

  @Override
  public void onRemoved()
  {
    this.defaultView.onRemoved();
  }

  @Override
  public void prepare()
  {
    // Each tick refreshes the animation and polls visibility. On the first visible tick the
    // overlay is disposed, and the settings view is prepared from the next call on.
    if (this.overlay != null) {
      this.overlay.refresh();
      if (this.panel.isVisible()) {
        this.overlay.dispose();
        this.overlay = null;
      }
    }
    else {
      this.defaultView.prepare();
    }
  }

  @Override
  public void press(int x, int y)
  {
    if (this.overlay == null) {
      this.defaultView.press(x, y);
    }
  }

  @Override
  public void draw(Graphics g)
  {
    if (this.overlay != null)
      this.overlay.draw(g);
    else
      this.defaultView.draw(g);
  }

  @Override
  public void release(int x, int y)
  {
    if (this.overlay == null)
      this.defaultView.release(x, y);
  }

  @Override
  public void init()
  {
    this.overlay = new LoadingAnimation();
    // Centred horizontally, 30 px below the vertical centre. For example, on a 480x800 screen the
    // point is (240, 430).
    this.panel = new MainMenuScreen(88, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 30, 3);
    this.defaultView = new SettingsScreen(this.panel);
  }

  @Override
  public void onReleased(int x, int y)
  {
    if (this.overlay == null)
      this.defaultView.onReleased(x, y);
  }
}
