/*
 * Builds a button from the shared backgrounds with the volume icon at (19, 24). Its listener is an
 * OpenMainAction, which opens the music settings screen.
 */
package app.game.widget;

import app.widget.Button;

public class VolumeButton extends Button {
    public VolumeButton() {
        shadow = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        image = loadImage("volume.png", 36);
        contentX = 19;
        contentY = 24;
        setRect(0, 0, shadow.getWidth(), shadow.getHeight(), 20);
        setListener(new OpenMainAction());
    }
}
