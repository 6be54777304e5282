/*
 * Main-menu button that leads back toward the main menu. Activating plays sound 4, then pushes the
 * screen that the GameActivity returns from getBackMainMenuScreen. With no activity instance, or
 * when that screen is null, it pushes an ExitConfirmDialog instead, so the player is asked first.
 * Detaching disposes the icon.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import game.menu2.IconButton;
import ysj.main.GameActivity;

public class MainMenuButton extends MenuButton {
    public MainMenuButton(int x, int y, int alignment) {
        super(x, y, alignment);
        badge = new IconButton("icon_zhucaidan.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_zhucaidan.png", 20);
    }

    @Override
    protected void drawOverlay(javax.graphics.Graphics g) {
    }

    @Override
    public void onDetach() {
        badge.dispose();
    }

    @Override
    public void activate() {
        SoundEffects.playSound((byte) 4, 1);
        if (GameActivity.getInstance() != null) {
            Component backMainMenuScreen = GameActivity.getInstance().getBackMainMenuScreen();
            if (backMainMenuScreen != null) {
                GameMain.pushScreen(backMainMenuScreen);
            } else {
                GameMain.pushScreen(new ExitConfirmDialog());
            }
        } else {
            GameMain.pushScreen(new ExitConfirmDialog());
        }
    }
}
