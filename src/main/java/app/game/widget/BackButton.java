/*
 * Builds a button from the shared button1/button2 backgrounds with the back icon drawn at offset
 * (29, 24), sized to the shadow image.
 */
package app.game.widget;

import app.widget.Button;

public class BackButton extends Button {
    public BackButton() {
        shadow = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        image = loadImage("back.png", 36);
        contentX = 29;
        contentY = 24;
        setRect(0, 0, shadow.getWidth(), shadow.getHeight(),
                20);
    }
}
