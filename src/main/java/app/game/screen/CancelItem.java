/*
 * Shows the cancel word image as a frame button; claiming it pushes a null screen onto the screen
 * stack.
 */
package app.game.screen;

import app.engine.ScreenStack;
import app.ui.FrameButton;

import javax.graphics.Image;

public class CancelItem extends FrameButton {

    @Override
    public Image loadIcon() {
        return loadImage("word_cancel.png", 7);
    }

    @Override
    public void onClaim() {
        ScreenStack.pushScreen(null);
    }
}
