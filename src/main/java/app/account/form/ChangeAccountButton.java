/*
 * Account-change button built like the registration button: a label image over the shared shadow
 * and pressed images, sized to the shadow.
 */
package app.account.form;

import app.widget.Button;

public class ChangeAccountButton extends Button {
   public ChangeAccountButton() {
      this.shadow = this.loadImage("button1.png", 36);
      this.pressedImage = this.loadImage("button2.png", 36);
      this.image = this.loadImage("changeAccount.png", 36);
      this.contentX = 24;
      this.contentY = 31;
      this.setRect(0, 0, this.shadow.getWidth(), this.shadow.getHeight(), 20);
   }
}
