/*
 * Builds a button from shadow, pressed and base images, with content offset 24,31 and bounds sized
 * to the shadow image.
 */
package app.ui.menu3;

import app.widget.Button;

public class MenuPanel extends Button {
    public MenuPanel() {
        this.shadow = loadImage("button1.png", 36);
        this.pressedImage = loadImage("button2.png", 36);
        this.image = loadImage("back2.png", 36);
        this.contentX = 24;
        this.contentY = 31;
        setRect(0, 0, this.shadow.getWidth(), this.shadow.getHeight(), 20);
    }
}
