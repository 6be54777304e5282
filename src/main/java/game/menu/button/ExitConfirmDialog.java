/*
 * Confirmation dialog, placed at half the screen width and height, that asks whether to go back to
 * the main menu. Confirming removes the dialog, plays sound 4 and pushes a TransitionState
 * carrying a ShowCoverAction. When a GameActivity instance exists, it also reports the return to
 * it. Detaching only removes the dialog.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.TransitionState;
import app.quest.BaseQuestScreen;
import ysj.main.GameActivity;

public class ExitConfirmDialog extends BaseQuestScreen {
    public ExitConfirmDialog() {
        this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    protected String getTitle() {
        return new StringBuffer().append("¤ffffff").append("是否要回到主菜单？").toString();
    }

    @Override
    protected void getRight() {
        GameMain.removeScreen(this);
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new TransitionState(new ShowCoverAction()));
        if (GameActivity.getInstance() != null) {
            GameActivity.getInstance().onBackToCoverEvent(GameActivity.instance);
        }
    }

    @Override
    protected void onDetach() {
        GameMain.removeScreen(this);
    }
}
