package game.ui.toolbar;

import app.game4.GameMain;
import app.quest.SessionScreen;
import game.util.ImageLoader;
import javax.a.b.f_2;

/**
 * Opens a session screen with argument 0.
 */
public class ChatButton extends ToggleButton {
    @Override
    public void onClaim() {
        GameMain.pushScreen(new SessionScreen(0));
    }

    @Override
    protected f_2 createIcon() {
        return ImageLoader.load("menu_icon_chat.png", 49);
    }
}
