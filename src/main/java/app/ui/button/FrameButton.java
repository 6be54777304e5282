/*
 * Base for buttons drawn as a frame with a subclass icon offset three pixels to the right. The
 * frame switches to its lit image while onNormalClick() holds. The hit box takes the normal
 * frame's size.
 */
package app.ui.button;

import app.FrameCache;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class FrameButton extends ButtonBase {
   private Image normalImage = this.loadImage("frame_button1.png", 30);
   private Image lightImage = this.loadImage("frame_button1_light.png", 30);
   /**
    * Runs as a field initializer, so the subclass override executes before any subclass field is
    * set.
    */
   private Image frameImage = this.createFrameIcon();

   public FrameButton(FrameCache cache) {
      this.setRect(this.posX, this.posY, this.normalImage.getWidth(), this.normalImage.getHeight(), this.alignment);
   }

   @Override
   public void draw(Graphics g) {
      if (this.onNormalClick()) {
         g.drawImageAligned(this.lightImage, this.getPosX(), this.getPosY(), 3);
         g.drawImageAligned(this.frameImage, this.getPosX() + 3, this.getPosY(), 3);
      } else {
         g.drawImageAligned(this.normalImage, this.getPosX(), this.getPosY(), 3);
         g.drawImageAligned(this.frameImage, this.getPosX() + 3, this.getPosY(), 3);
      }

   }

   protected abstract Image createFrameIcon();
}
