/*
 * Resets state through app.game2.GameManager, then hands a new app.game.GameManager to
 * GameMain.replaceAll.
 */
package game.menu.button;

import app.game.GameManager;
import app.game4.GameMain;

public class ShowCoverAction implements MenuAction {
    @Override
    public void run() {
        app.game2.GameManager.resetGame();
        GameMain.replaceAll(new GameManager());
    }
}
