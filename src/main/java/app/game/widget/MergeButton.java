/*
 * Builds a button from the shared backgrounds with the merge icon drawn at (12, 8), sized to the
 * shadow image.
 */
package app.game.widget;

import app.widget.Button;

public class MergeButton extends Button {
    public MergeButton() {
        shadow = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        image = loadImage("function_icon_merge.png", 5);
        contentX = 12;
        contentY = 8;
        setRect(0, 0, shadow.getWidth(), shadow.getHeight(),
                20);
    }
}
