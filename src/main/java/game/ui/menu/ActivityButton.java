/*
 * Menu tile whose claim plays sound 4 and pushes a new ActivityPanel screen. MenuButton draws the
 * normal and pressed images returned here, each loaded with flag 24.
 */
package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import d.l.activity.panel.ActivityPanel;
import javax.graphics.Image;

public class ActivityButton extends MenuButton {
    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new ActivityPanel());
    }

    @Override
    protected Image getNormalImage() {
        return this.loadImage("menu_icon_activity.png", 24);
    }

    @Override
    protected Image getPressedImage() {
        return this.loadImage("map_word_menubar_1.png", 24);
    }
}
