/*
 * Shows the tutorial offer as a dialog centred on the screen and records the player's answer in
 * FeatureGate. The component passes drawing and touches to a TutorialDialog, whose two buttons
 * each remove this screen and then persist a new FeatureGate.state. Skip stores 3, while open
 * starts every guide whose block flag is still 1 and stores 2. Either answer leaves the state at a
 * value other than 1, which FeatureGate.loadState turns into active being true on later loads.
 */
package game.tutorial;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.tutorial.equip.GuideProgress;
import app.item.UseItemState;
import app.portal.TransferState;
import app.task.TaskBlocker;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class GuideIntro extends Component
{
  private TutorialDialog dialog;

  public GuideIntro()
  {
    StringBuffer sb = new StringBuffer()
      .append("· 新手教学会指导您该游戏最基本操作，如任务、装备、使用道具等。$")
      .append("· 如果您之前有RPG游戏经验，可以直接跳过该教程。$")
      .append("· 教学过程中可以点触右上角“跳过”按钮终止教程，终止后教程将不再出现。");

    // Halving the screen size gives the centre point used as the dialog's position.
    this.dialog = new TutorialDialog(sb.toString(), GameCanvas.screenWidth >> 
      1, GameCanvas.screenHeight >> 1, 3);
  }

  @Override
  public void onRemoved() {
    // The null check guards against disposing a dialog that was never created.
    if (this.dialog != null)
      this.dialog.dispose();
  }

  @Override
  public void press(int x, int y)
  {
    // Presses outside the dialog are dropped, while release and onReleased below are forwarded
    // wherever they land.
    if (this.dialog.isInside(x, y))
      this.dialog.press(x, y);
  }

  @Override
  public void draw(Graphics g)
  {
    this.dialog.draw(g);
  }

  @Override
  public void release(int x, int y)
  {
    this.dialog.release(x, y);
  }

  @Override
  public void onReleased(int x, int y)
  {
    this.dialog.onReleased(x, y);
  }

  private class TutorialDialog extends ItemPanel {
    public TutorialDialog(String content, int centerX, int centerY, int alignment) {
      super(centerX, centerY, 368, alignment);
      super.rebuildFrame(loadImage("rect13.png", 5));
      super.setLeftPanel(new ImageLayer(
        loadImage("word_newhand_title.png", 7)));

      super.setRightPanel(new TutorialText(content));

      TextLabel title = new TextLabel(Fonts.fontSize24, "众神之殿公告板");

      title.setBaseColor(16777215);
      super.setTopPanel(title);

      super.addItem(new SkipButton());
      super.addItem(new OpenButton());
    }

    private class SkipButton extends FrameButton {
      public SkipButton() {
      }

      @Override
      public Image loadIcon() {
        return loadImage("word_skip.png", 7);
      }

      @Override
      public void onClaim() {
        SoundEffects.playSound((byte)3, 1);
        // The screen is removed before the state is written. The stored 3 matches what
        // FeatureGate.reset writes, and because it is not 1 the offer is no longer pending.
        GameMain.removeScreen(GuideIntro.this);
        FeatureGate.state = 3;
        FeatureGate.saveState();
      }
    }

    private class OpenButton extends FrameButton {
      public OpenButton() {}

      @Override
      public Image loadIcon() {
        return loadImage("word_open.png", 7);
      }

      @Override
      public void onClaim() {
        SoundEffects.playSound((byte)4, 1);
        GameMain.removeScreen(GuideIntro.this);
        // The flag indices follow the order of FeatureGate's screen keys: 0 the task blocker, 1
        // item use, 2 guide progress, 3 transfer. Only screens still flagged 1 are started, so a
        // screen whose flag is 0 or 2 is not restarted.
        if (FeatureGate.blockFlags[0] == 1)
          TaskBlocker.reset();
        if (FeatureGate.blockFlags[1] == 1)
          UseItemState.init();
        if (FeatureGate.blockFlags[2] == 1)
          GuideProgress.init();
        if (FeatureGate.blockFlags[3] == 1)
          TransferState.init();

        // State 2 is the value that FeatureGate.isDone reports as true.
        FeatureGate.state = 2;
        FeatureGate.saveState();
      }
    }

    private class TutorialText extends Sprite {
      private ImageLayer icon;
      private TextLabel titleLabel;
      private TextLabel bodyLabel;

      public TutorialText(String content) {
        // The text area takes the dialog's full width and a fixed height of 208.
        setRect(posX, posY, TutorialDialog.this.getWidth(), 208, alignment);

        icon = new ImageLayer(loadImage("name_strip.png", 5));

        titleLabel = new TextLabel(Fonts.fontSize24, "说明");
        titleLabel.setBaseColor(16777215);

        // The body wraps to the area width minus 32 on each side, which matches the left offset of
        // 32 used when it is drawn.
        bodyLabel = new TextLabel(Fonts.font22, content, 
          getWidth() - 32 * 2, 8);
        bodyLabel.setBaseColor(16777215);
      }

      @Override
      public void draw(Graphics g)
      {
        icon.place(getLeft() + 6, getTop(), 20);
        icon.draw(g);

        // The title sits 36 to the right of the strip image's left edge, at the strip's vertical
        // position.
        titleLabel.place(icon.getLeft() + 36, icon.getPosY(), 
          6);
        titleLabel.draw(g);

        // The body starts 8 below the strip's bottom edge.
        bodyLabel.place(getLeft() + 32, icon.getBottom() + 8, 
          20);
        bodyLabel.draw(g);
      }
    }
  }

}
