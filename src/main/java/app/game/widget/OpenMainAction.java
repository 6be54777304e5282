/*
 * Callback that pushes a new MainScreen, the music settings panel, onto the screen stack.
 */
package app.game.widget;

import app.engine.ScreenStack;
import app.game.screen.MainScreen;
import app.ui.listener3.Callback;

public class OpenMainAction implements Callback {

    public OpenMainAction() {
    }

    @Override
    public void onAction() {
        ScreenStack.pushScreen(new MainScreen());
    }
}
