/*
 * When invoked, plays sound effect 4 and passes a new GameManager to ScreenStack.replaceAll.
 */
package app.screen;

import app.audio.SoundEffects;
import app.engine.ScreenStack;
import app.game.GameManager;
import app.ui.listener3.Callback;

public class StartAction implements Callback {

    @Override
    public void onAction() {
        SoundEffects.playSound((byte) 4, 1);
        ScreenStack.replaceAll(new GameManager(null));
    }
}
