package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import game.ui.panel2.FriendScreen;
import javax.a.b.f_2;

/**
 * Opens the friend screen after the click sound.
 */
public class HandButton extends MenuButton {
    @Override
    public void onClaim() {
        // Sound 4 is the shared click used by the sibling menu buttons.
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new FriendScreen());
    }

    @Override
    protected f_2 getNormalImage() {
        return this.loadImage("menu_icon_hand.png", 24);
    }

    @Override
    protected f_2 getPressedImage() {
        return this.loadImage("map_word_menubar_5.png", 24);
    }
}
