package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.quest.event.activity.ActivityScreen;
import javax.a.b.f_2;

/**
 * Opens the activity screen with the shared click sound.
 */
public class ActivityButton extends MenuButton {
    @Override
    public void onClaim() {
        // Every menu button uses sound 4 as its click.
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new ActivityScreen());
    }

    @Override
    protected f_2 getNormalImage() {
        return this.loadImage("menu_icon_activity.png", 24);
    }

    @Override
    protected f_2 getPressedImage() {
        return this.loadImage("map_word_menubar_1.png", 24);
    }
}
