/*
 * Builds a button from the shared backgrounds with the help icon at (29, 24). Its listener is an
 * OpenSettingsAction, which pushes a new MapScreen through GameMain.
 */
package app.game.widget;

import app.widget.Button;

public class HelpButton extends Button {
    public HelpButton() {
        shadow = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        image = loadImage("help.png", 36);
        contentX = 29;
        contentY = 24;
        setRect(0, 0, shadow.getWidth(), shadow.getHeight(),
                20);
        setListener(new OpenSettingsAction());
    }
}
