/*
 * Menu tile whose claim plays sound 4 and pushes a new RunePanel screen. MenuButton draws the two
 * images supplied here, both loaded with flag 24.
 */
package game.ui.menu;

import app.audio.SoundEffects;
import app.career.ui.RunePanel;
import app.game4.GameMain;
import javax.graphics.Image;

public class FigureButton extends MenuButton {
    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new RunePanel());
    }

    @Override
    protected Image getNormalImage() {
        return this.loadImage("menu_icon_figure_big.png", 24);
    }

    @Override
    protected Image getPressedImage() {
        return this.loadImage("map_word_menubar_4.png", 24);
    }
}
