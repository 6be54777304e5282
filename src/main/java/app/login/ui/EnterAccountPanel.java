/*
 * Sets up a Button with its shadow, pressed and content images and a content offset of (24, 31),
 * sizing its rectangle from the shadow image.
 */
package app.login.ui;

import app.widget.Button;

public class EnterAccountPanel extends Button
{
    public EnterAccountPanel()
    {
        this.shadow = loadImage("button1.png", 36);
        this.pressedImage = loadImage("button2.png", 36);
        this.image = loadImage("enterAccount.png", 36);
        this.contentX = 24;
        this.contentY = 31;

        this.setRect(0, 0, this.shadow.getWidth(), this.shadow.getHeight(), 20);
    }
}
