/*
 * Builds a button from the shared button1/button2 backgrounds with the account icon drawn at
 * offset (23, 24), sized to the shadow image.
 */
package app.game.widget;

import app.widget.Button;

public class AccountButton extends Button {
    public AccountButton() {
        shadow = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        image = loadImage("account.png", 36);
        contentX = 23;
        contentY = 24;
        setRect(0, 0, shadow.getWidth(), shadow.getHeight(),
                20);
    }
}
