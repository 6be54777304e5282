/*
 * Menu tile whose claim plays sound 4 and pushes a new DungeonScreen. MenuButton draws the normal
 * and pressed images supplied here, both loaded with flag 24.
 */
package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import game.ui.panel2.DungeonScreen;
import javax.graphics.Image;

public class DunButton extends MenuButton {
    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new DungeonScreen());
    }

    @Override
    protected Image getNormalImage() {
        return this.loadImage("menu_icon_dun_big.png", 24);
    }

    @Override
    protected Image getPressedImage() {
        return this.loadImage("map_word_menubar_6.png", 24);
    }
}
