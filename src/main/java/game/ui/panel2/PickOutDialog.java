/*
 * Builds and runs a modal dialog that shows a player's character portrait with name, title and
 * optional rank effects, plus a line counting down to a guaranteed mercenary pick. The constructor
 * renders the character shadow once into a doubled-size offscreen image and prepares every label,
 * so draw only positions and paints them relative to the centred frame each frame. Touch handling
 * is split across press and release. A press on the portrait followed by a release on it opens the
 * player's mercenary info page, and a press and release both outside the frame remove the dialog.
 */
package game.ui.panel2;

import app.data2.BossData;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.model.ExtendedConfig;
import app.proto.RoleShadowSprite;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.ui.frame.NinePatch;
import game.effect.BoomEffect;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PickOutDialog extends Component
{
  /**
   * Both stay null unless initCards receives a positive rank level, which is why draw checks each
   * before using it.
   */
  protected ReincarnationRing leftCards;
  protected ReincarnationLight rightCards;
  /**
   * Set by press when the touch lands outside the frame; release removes the dialog only if this
   * is set and the release is also outside.
   */
  private boolean              canClose;
  private ExtendedConfig       player;
  private ImageLayer           frame;
  private ImageLayer           contentFrame;
  private BoomEffect            cardPanel;
  private ImageLayer           titleImage;
  private TextLabel            nameLabel;
  private ModeSprite            shade;
  private TextLabel            infoLabel;

  public PickOutDialog(ExtendedConfig player, int belt, int num, String hero)
  {
    this.player = player;

    Image bgImg = new NinePatch(
      ImageLoader.acquireImage("rect5.png", 5), 
      480, 320).getImage();
    frame = new ImageLayer(bgImg);

    RoleShadowSprite shadow = new RoleShadowSprite(
      player.getClothId(), 
      player.getHairId(), 
      player.getWeaponId());

    // The shadow is padded by 48 in width and 24 in height, so a 40x60 sprite yields an 88x84
    // canvas.
    int bgWidth = shadow.getWidth() + 48;
    int bgHeight = shadow.getHeight() + 24;
    Image img = GameMain.createImage(bgWidth, bgHeight);
    Graphics g = img.getGraphics();
    // Placed at half the canvas width and the canvas bottom, so the figure stands centred on the
    // lower edge.
    shadow.place(bgWidth >> 1, bgHeight, 33);
    shadow.draw(g);

    // The finished portrait is scaled to twice each dimension, so an 88x84 canvas becomes 176x168.
    img = Image.scaledOf(img, bgWidth << 1, bgHeight << 1);
    contentFrame = new ImageLayer(img);

    cardPanel = new BoomEffect();

    titleImage = new ImageLayer(ImageLoader.acquireImage("pickout_title.png", 5));

    // The " · " separator between title and name is inserted only for special-zone flags;
    // otherwise the two are joined directly.
    String rawTitle = Fonts.isSpecialZone(player.getFlags()) ? " · " : "";
    nameLabel = new TextLabel(Fonts.fontSize18, 
      BossData.getInstance().getTitle(player.getFlags()) + rawTitle + player.getName());
    nameLabel.setAlignment(3);
    nameLabel.setColors(BossData.getInstance().getTitleColor(player.getFlags()), 16777215);

    shade = new ModeSprite(nameLabel.getWidth() + 64, nameLabel.getHeight() + 8, 
      1711276032);
    shade.setMode((byte)1);

    // The countdown line appears only when num is not a multiple of ten. For num 23 it reads 10 -
    // 3 = 7 more to use, and for num 30 infoLabel stays null and is never drawn.
    if (num % 10 != 0) {
      StringBuffer desc = new StringBuffer();
      desc.append("再使用");
      desc.append("¤FFFFFF");
      desc.append(10 - num % 10);
      desc.append("¤FFFF00");
      desc.append("枚");

      // Belt 1 and belt 2 add the hero name and the guaranteed tier ("boss and above" or "lord and
      // above"). Any other belt value skips straight to the closing "grade mercenary" text.
      if (belt == 1) {
        desc.append("¤FFFFFF");
        desc.append("[" + hero + "]");
        desc.append("¤FFFF00");
        desc.append("必定获得");
        desc.append("¤1E90FF");
        desc.append("首领及以上");
        desc.append("¤FFFF00");
      }
      else if (belt == 2) {
        desc.append("¤1E90FF");

        desc.append("[" + hero + "]");
        desc.append("¤FFFF00");
        desc.append("必定获得");
        desc.append("¤A020F0");
        desc.append("领主及以上");
        desc.append("¤FFFF00");
      }

      desc.append("级别的佣兵一名");
      infoLabel = new TextLabel(Fonts.fontSize20, desc.toString());
      infoLabel.setBaseColor(16776960);
    }
    initCards(Fonts.getRankLevel(player.getFlags()));
    cardPanel.start();
  }

  /**
   * A press on the portrait marks it pressed for release to check. A press elsewhere inside the
   * frame does nothing.
   */
  public void press(int x, int y)
  {
    if (contentFrame.isInside(x, y))
      contentFrame.setPressed(true);
    else if (!frame.isInside(x, y))
      canClose = true;
  }

  public void draw(Graphics g)
  {
    frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    frame.draw(g);

    titleImage.place(frame.getPosX(), frame.getTop() + 32, 17);
    titleImage.draw(g);

    contentFrame.place(frame.getPosX(), 
      frame.getTop() + 72, 
      17);
    cardPanel.place(contentFrame
      .getPosX(), 
      contentFrame.getPosY() + 24, 
      3);
    cardPanel.draw(g);

    // The ring is drawn before contentFrame so the portrait covers it, while the light is drawn
    // afterwards on top.
    if (leftCards != null) {
      leftCards.place(contentFrame.getPosX(), 
        contentFrame.getBottom() - 10, 3);
      leftCards.draw(g);
    }
    contentFrame.draw(g);
    if (rightCards != null) {
      rightCards.place(contentFrame.getPosX() + 4, 
        contentFrame.getBottom() + 24, 33);

      rightCards.draw(g);
    }

    shade.place(contentFrame.getPosX(), 
      contentFrame.getBottom() + 24, 17);
    shade.draw(g);

    nameLabel.place(shade.getPosX(), shade.getPosY(), 3);
    nameLabel.draw(g);

    if (infoLabel != null) {
      infoLabel.place(frame.getPosX(), frame.getBottom() - 24, 33);
      infoLabel.draw(g);
    }
  }

  /**
   * The portrait check comes first, so a release on the portrait opens the info page instead of
   * closing the dialog even when canClose is set.
   */
  public void release(int x, int y)
  {
    if ((contentFrame.getNormalImage()) && 
      (contentFrame.isInside(x, y)))
      GameMain.pushScreen(new MercenaryInfoPage(player));
    else if ((canClose) && 
      (!frame.isInside(x, y)))
      GameMain.removeScreen(this);
  }

  public void initCards(int num)
  {
    if (num > 0) {
      leftCards = new ReincarnationRing(num);
      rightCards = new ReincarnationLight(num);
    }
  }
}
