/*
 * Base for chat menu buttons: a shared rectangular frame with a subclass icon drawn on top, plus
 * the back frame layered between them while the button is selected. The constructor loads both
 * frame images and then asks the subclass for its icons. Subclasses set the selection from their
 * click handler and reach the owning chat panel through owner.
 */
package app.ui.button;

import app.chat.ChatPanel;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ChatMenuButton extends ButtonBase {
   private boolean selected;
   protected ChatPanel owner;
   private Image normalImage;
   private Image hoverImage;
   private Image activeImage;
   private Image disabledImage;

   public ChatMenuButton(ChatPanel owner) {
      this.owner = owner;
      this.normalImage = this.loadImage("button_rect.png", 30);
      this.hoverImage = this.loadImage("button_rect_back.png", 30);
      // Called from this constructor, so a subclass override runs before that subclass's own
      // fields are initialized and must not rely on them.
      this.activeImage = this.createChatIcon();
      this.disabledImage = this.createBackIcon();
      // the button takes the size of the back frame
      this.setRect(this.posX, this.posY, this.hoverImage.getWidth(), this.hoverImage.getHeight(), this.alignment);
   }

   @Override
   public void draw(Graphics g) {
      if (this.selected) {
         g.drawImageAligned(this.normalImage, this.getPosX(), this.getPosY(), 3);
         g.drawImageAligned(this.hoverImage, this.getPosX(), this.getPosY(), 3);
         g.drawImageAligned(this.activeImage, this.getPosX(), this.getPosY(), 3);
      } else {
         g.drawImageAligned(this.normalImage, this.getPosX(), this.getPosY(), 3);
         g.drawImageAligned(this.activeImage, this.getPosX(), this.getPosY(), 3);
      }

   }

   public void markSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isSelected() {
      return this.selected;
   }

   public int getSize() {
      return this.owner.getLimit();
   }

   protected abstract Image createChatIcon();

   protected abstract Image createBackIcon();
}
