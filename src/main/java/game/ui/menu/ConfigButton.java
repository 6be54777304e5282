/*
 * Menu tile whose claim plays sound 4 and pushes a new ItemWindow screen. MenuButton draws the two
 * images supplied here, both loaded with flag 24.
 */
package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.ui.equip.ItemWindow;
import javax.graphics.Image;

public class ConfigButton extends MenuButton {
    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new ItemWindow());
    }

    @Override
    protected Image getNormalImage() {
        return this.loadImage("menu_icon_config.png", 24);
    }

    @Override
    protected Image getPressedImage() {
        return this.loadImage("map_word_menubar_7.png", 24);
    }
}
