/*
 * Shows a modal card with a skill's icon, title and wrapped description over a nine-patch panel at
 * the screen's centre point. The card closes when a release lands outside the panel after an
 * earlier press outside it. The constructor builds every layer once. Draw re-places the layers
 * each frame relative to one another, so only the panel's position is absolute.
 */
package app.battle.deploy;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.ui.frame.NinePatch;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SkillConfirmDialog extends Component {
   private ImageLayer panelImage;
   private ImageLayer skillImage;
   private TextLabel titleLabel;
   private TextLabel messageLabel;
   private ModeSprite decor;
   private ImageLayer lineImage;
   /**
    * Only a press outside the panel sets this flag, and release dismisses only once it is set. A
    * drag that starts inside the panel and ends outside therefore keeps the dialog open.
    */
   private boolean dismissPending;

   public SkillConfirmDialog(Image image, String title, String message) {
      Image panel = (new NinePatch(ImageLoader.acquireImage("rect5.png", 5), 480, 120)).getImage();
      this.panelImage = new ImageLayer(panel);
      this.skillImage = new ImageLayer(image);
      this.titleLabel = new TextLabel(Fonts.fontSize20, title);
      this.titleLabel.setBaseColor(0xffffff);
      this.messageLabel = new TextLabel(Fonts.fontSize20, message, 344, 4);
      this.messageLabel.setBaseColor(0xffffff);
      this.decor = new ModeSprite(72, 72, 1493172224);
      this.lineImage = new ImageLayer(ImageLoader.acquireImage("line13.png", 5));
   }

   @Override
   public void press(int x, int y) {
      if (!this.panelImage.isInside(x, y)) {
         this.dismissPending = true;
      }

   }

   @Override
   public void draw(Graphics canvas) {
      this.panelImage.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.panelImage.draw(canvas);
      // The decor box sits 24 px in from the panel's left edge, and the skill icon is then placed
      // at the decor's position. Moving the decor moves the icon with it.
      this.decor.place(this.panelImage.getLeft() + 24, this.panelImage.getPosY() - 2, 6);
      this.decor.draw(canvas);
      this.decor.drawAlpha(canvas, 0xffffff);
      this.skillImage.place(this.decor.getPosX(), this.decor.getPosY(), 3);
      this.skillImage.draw(canvas);
      this.lineImage.place(this.panelImage.getRight() - 24, this.panelImage.getPosY() - 10, 10);
      this.lineImage.draw(canvas);
      // The title is anchored 8 px above the divider line and the message 8 px below it, both
      // starting at the line's left edge.
      this.titleLabel.place(this.lineImage.getLeft(), this.lineImage.getTop() - 8, 36);
      this.titleLabel.draw(canvas);
      this.messageLabel.place(this.lineImage.getLeft(), this.lineImage.getBottom() + 8, 20);
      this.messageLabel.draw(canvas);
   }

   @Override
   public void release(int x, int y) {
      if (this.dismissPending && !this.panelImage.isInside(x, y)) {
         GameMain.removeScreen(this);
      }

   }
}
