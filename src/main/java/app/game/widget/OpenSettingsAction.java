/*
 * Callback that pushes a new MapScreen through GameMain.pushScreen instead of ScreenStack.
 */
package app.game.widget;

import app.game4.GameMain;
import app.ui.listener3.Callback;
import game.ui.panel2.MapScreen;

public class OpenSettingsAction implements Callback {

    public OpenSettingsAction() {
    }

    @Override
    public void onAction() {
        GameMain.pushScreen(new MapScreen());
    }
}
