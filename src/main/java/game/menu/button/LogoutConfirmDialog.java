/*
 * Centred confirmation dialog asking whether to log out and return to the city. Confirming removes
 * it and sends command -50 through GameMain.screenFont, printing any IOException; detaching only
 * removes it. Unlike the dialog inside ReturnCityButton, it does not close the main menu.
 */
package game.menu.button;

import app.engine.GameCanvas;
import app.game4.GameMain;
import app.quest.BaseQuestScreen;

import java.io.IOException;

public class LogoutConfirmDialog extends BaseQuestScreen {
    public LogoutConfirmDialog() {
        super
                (GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >>
                        1, 3);
    }

    @Override
    protected String getTitle() {
        return new StringBuffer().append("¤ffffff")
                .append("是否要登出回城？").toString();
    }

    @Override
    protected void getRight() {
        GameMain.removeScreen(this);

        try {
            GameMain.screenFont.sendCommand((byte) -50);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetach() {
        GameMain.removeScreen(this);
    }
}
