/*
 * Dims the whole screen except one padded rectangle, marks that rectangle's corners, and places a
 * text box with a bobbing arrow beside it to point the player at the spot. The constructor copies
 * the mask from FeatureGate.createOverlay and cuts the hole. It then lays out the box with
 * computePlacement, which needs the arrow to exist already. Each draw paints the mask, corners,
 * box, text, arrow and an exit button. Pressing and then releasing inside that button pushes a
 * null screen and ends the tutorial through FeatureGate.reset.
 */
package game.tutorial;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.widget.button.ButtonBase;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.FrameSprite;
import app.sprite.Sprite;

public class HighlightOverlay extends Sprite
{
  private int bobPhase = 0;

  private int gridWidth = 0; private int gridHeight = 0;

  private int left = 0; private int top = 0;

  private int areaWidth = 0; private int areaHeight = 0;

  private int placement;

  private Image arrowImage = null;

  private ArrowSprite pointer;

  private ExitButton exitButton = null;

  private int[] shade = null;

  private TextLabel titleLabel = null;

  private FrameSprite panel;

  public HighlightOverlay(String text, int x, int y, int width, int height, int gridWidth, int gridHeight)
  {
    this.setRect(posX, posY, gridWidth, gridHeight, alignment);
    this.gridWidth = gridWidth;
    this.gridHeight = gridHeight;
    // The area is padded by 8 on every side, with left and top clamped at 0. The width keeps the
    // full 16 of padding even after clamping, so x = 5 with width 40 gives an area from 0 to 55
    // rather than -3 to 52.
    this.left = x - 8 < 0 ? 0 : x - 8;
    this.top = y - 8 < 0 ? 0 : y - 8;
    this.areaWidth = width + 16;
    this.areaHeight = height + 16;
    this.arrowImage = loadImage("angle.png", 5);
    this.exitButton = new ExitButton();
    this.shade = FeatureGate.createOverlay();
    // cut a clear hole in the mask over the highlighted area
    for (int i = 0; i < this.areaHeight; i++) {
      for (int j = 0; j < this.areaWidth; j++)
        try {
          // Each row offset uses gridWidth as the stride. An index outside the mask throws, and
          // the catch prints it and continues, so that pixel stays shaded.
          this.shade[this.left + j + (this.top + i) * gridWidth] = 0;
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println(this.left + j + (this.top + i) * gridWidth + 
            "left:" + this.left + "top:" + this.top + "," + 
            i + "," + j + "," + gridWidth);
        }
    }
    titleLabel = new TextLabel(Fonts.fontSize24, text, 320, 8);
    titleLabel.setBaseColor(16777215);

    // The box is the title wrapped at 320 plus a border of 24 on each side.
    panel = new FrameSprite(ImageLoader.acquireImage("rect5.png", 5), titleLabel.getWidth() + 2 * 24, titleLabel.getHeight() + 2 * 24);
    // The arrow has to be created before computePlacement runs, because its width sets the gap
    // between the box and the area.
    this.pointer = new ArrowSprite();

    int[] placementResult = computePlacement(this.panel, this.left, this.top, this.areaWidth, this.areaHeight);
    this.panel.place(placementResult[0], placementResult[1], placementResult[2]);
    this.placement = placementResult[3];
  }

  @Override
  public void press(int x, int y)
  {
    if (exitButton.isInside(x, y))
      exitButton.setSelected(true);
  }

  @Override
  public void draw(Graphics g)
  {
    if (this.shade != null) {
      // The mask is drawn with the screen width as its row length, over this sprite's bounds. It
      // is skipped once onDetach has dropped it.
      g.drawPixels(this.shade, 0, GameCanvas.screenWidth, 0, 0, 
        getWidth(), 
        getHeight(), true);
    }

    g.drawImageAligned(this.arrowImage, this.left, this.top, 20);

    // The other three corners reuse the same corner image, each pulled inward by the image's size
    // and drawn with a different transform argument.
    GameCanvas.inputState.drawTransformed(g, this.arrowImage, 
      this.left + this.areaWidth - this.arrowImage.getWidth(), this.top, 1);

    GameCanvas.inputState.drawTransformed(g, this.arrowImage, this.left, 
      this.top + this.areaHeight - this.arrowImage.getHeight(), 8);

    GameCanvas.inputState.drawTransformed(g, this.arrowImage, 
      this.left + this.areaWidth - this.arrowImage.getWidth(), 
      this.top + this.areaHeight - this.arrowImage.getHeight(), 4);

    this.panel.draw(g);

    this.titleLabel.place(this.panel.getPosX(), this.panel.getPosY(), 3);
    this.titleLabel.draw(g);

    if (this.placement == 1) {
      // With the box above the area, the arrow sits between the box's bottom and the area and
      // moves down by 0 to 3 as bobPhase advances.
      this.pointer.place(this.left + (this.areaWidth >> 1) - 
        (this.pointer.getHeight() >> 1), 
        this.panel.getBottom() + 6 + this.bobPhase, 20);
      this.pointer.setDelay(2);
      this.pointer.draw(g);
    } else if (this.placement == 2) {
      // With the box below the area, the arrow sits above the box and moves up by bobPhase. As in
      // the other branch, x is offset by the arrow's height and y by its width.
      this.pointer.place(this.left + (this.areaWidth >> 1) - 
        (this.pointer.getHeight() >> 1), 
        this.panel.getTop() - 6 - this.pointer.getWidth() - 
        this.bobPhase, 
        20);
      this.pointer.setDelay(8);
      this.pointer.draw(g);
    }

    // bobPhase steps once per draw from 0 up to 3 and then wraps to 0.
    if (this.bobPhase < 3)
      this.bobPhase += 1;
    else {
      this.bobPhase = 0;
    }

    exitButton.place(GameCanvas.screenWidth - 8, 8, 24);
    exitButton.draw(g);
  }

  // returns {x, y, anchor, placement}; placement 1 puts the box above the area, 2 below it
  public int[] computePlacement(Sprite panel, int x, int y, int width, int height)
  {
    // The two alignment values are separate bits, ORed into one anchor in the result.
    int vAlign = 16;
    int hAlign = 8;
    int gap = this.pointer.getWidth() + 12;
    int centerX = (width >> 1) + x;
    int bottom = y + height;

    int px, py, placement = 0;
    // If the box, ending at the area's centre, would come within 8 of the left edge, it goes
    // either against the right edge or 8 from the left. Example: x 100, width 40 and box width 120
    // give centerX 120. Since 120 - 120 is under 8 and 128 exceeds 116, px is gridWidth - 128,
    // which is 352 for a grid width of 480.
    if (centerX - panel.getWidth() < 8)
    {
      if (panel.getWidth() + 8 > x + 16) {
        px = this.gridWidth - panel.getWidth() - 8;
      }
      else {
        px = 8;
        hAlign = 4;
      }
    } else {
      px = centerX - panel.getWidth();
      hAlign = 4;
    }

    // The box goes below the area unless its height plus the gap would pass gridHeight. Example:
    // an area at 300 with height 40 gives bottom 340. A box of height 80 fits when 420 plus the
    // gap is at most gridHeight, and then py is 340 plus the gap.
    if (panel.getHeight() + bottom + gap > this.gridHeight) {
      vAlign = 32;
      py = y - gap;
      placement = 1;
    } else {
      py = bottom + gap;
      placement = 2;
    }
    return new int[] { px, py, vAlign | hAlign, placement };
  }

  @Override
  public void release(int x, int y)
  {
    // A claim happens only when onNormalClick reports true and the release falls inside the
    // button. The button is deselected whatever the outcome.
    if (exitButton.onNormalClick()) {
      if (exitButton.isInside(x, y)) {
        exitButton.onClaim();
      }
    }
    exitButton.setSelected(false);
  }

  @Override
  public boolean isInside(int x, int y)
  {
    // The strict comparisons leave the padded area's own edge row and column outside.
    if ((x > this.left) && (x < this.left + this.areaWidth) && 
      (y > this.top) && (y < this.top + this.areaHeight)) {
      return true;
    }
    return false;
  }

  @Override
  protected void onDetach()
  {
    // Dropping the mask makes later draws skip it.
    this.panel.dispose();

    this.shade = null;
  }

  private class ExitButton extends ButtonBase
  {
    private Image icon = loadImage("word_newhand_exit.png", 7);

    public ExitButton() {
      this.setRect(posX, posY, icon.getWidth(), icon.getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g)
    {
      g.drawImageAligned(this.icon, getPosX(), getPosY(), 3);
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte)4, 1);
      // FeatureGate.reset stores state 3 and sets all four block flags to 2, saving both, so no
      // guide screen is flagged 1 afterwards.
      GameMain.pushScreen((Component)null);
      FeatureGate.reset();
    }
  }
}
