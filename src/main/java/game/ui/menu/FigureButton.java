package game.ui.menu;

import app.audio.SoundEffects;
import app.career.ui.RunePanel;
import app.game4.GameMain;
import javax.a.b.f_2;

/**
 * Opens the rune panel after the click sound.
 */
public class FigureButton extends MenuButton {
    @Override
    public void onClaim() {
        // Sound 4 is the shared click used by the sibling menu buttons.
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new RunePanel());
    }

    @Override
    protected f_2 getNormalImage() {
        return this.loadImage("menu_icon_figure_big.png", 24);
    }

    @Override
    protected f_2 getPressedImage() {
        return this.loadImage("map_word_menubar_4.png", 24);
    }
}
