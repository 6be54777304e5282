package app.ui.menu3;

import app.widget.Button;

/**
 * Bounds come only from button1.png, placed at the origin.
 */
public class MenuPanel extends Button {
    public MenuPanel() {
        this.button1Icon = loadImage("button1.png", 36);
        this.button2Icon = loadImage("button2.png", 36);
        this.backIcon = loadImage("back2.png", 36);
        this.buttonX = 24;
        this.buttonY = 31;
        setRect(0, 0, this.button1Icon.getWidth(), this.button1Icon.getHeight(), 20);
    }
}
