/*
 * Toolbar toggle that pushes SessionScreen with argument 0 when claimed. Its icon comes from
 * ImageLoader.acquireImage with flag 49.
 */
package game.ui.toolbar;

import app.game4.GameMain;
import app.quest.SessionScreen;
import app.battle6.ImageLoader;
import javax.graphics.Image;

public class ChatButton extends ToggleButton {
    @Override
    public void onClaim() {
        GameMain.pushScreen(new SessionScreen(0));
    }

    @Override
    protected Image createIcon() {
        return ImageLoader.acquireImage("menu_icon_chat.png", 49);
    }
}
