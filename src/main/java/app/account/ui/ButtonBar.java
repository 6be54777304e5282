/*
 * Builds the confirm button from a shadow, a pressed and a label image, draws the label at (24,
 * 31) and sizes the hit rectangle to the shadow image.
 */
package app.account.ui;

import app.widget.Button;

public class ButtonBar extends Button {

    public ButtonBar() {
        this.shadow = loadImage("button1.png", 36);
        this.pressedImage = loadImage("button2.png", 36);
        this.image = loadImage("editPassword.png", 36);
        this.contentX = 24;
        this.contentY = 31;
        setRect(0, 0, this.shadow.getWidth(), this.shadow.getHeight(), 20);
    }
}
