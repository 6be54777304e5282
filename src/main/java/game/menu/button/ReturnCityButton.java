/*
 * Main-menu button that logs the player out to the city after a confirmation. Activating is
 * refused with a broadcast message while the player's originX is 26. Otherwise it plays sound 4
 * and pushes the inner ReturnCityDialog. Confirming that dialog removes it, closes the owning menu
 * and sends command -50 through GameMain.screenFont.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;

import java.io.IOException;

public class ReturnCityButton extends MenuButton {
    private MainMenuScreen owner;

    public ReturnCityButton(MainMenuScreen panel, int left, int right, int flag) {
        super(left, right, flag);

        owner = panel;
        badge = new IconButton("icon_huicheng.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_huicheng.png", 20);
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
        // Scene 26 is the dungeon, where returning to the city is not allowed.
        if (BattleScene.player.originX == 26) {
            Fonts.broadcastMessage("您当前在地牢，无法回城！", 2);
            return;
        }
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new ReturnCityDialog());
    }

    /**
     * An inner class, so that confirming can reach this button's owner menu; its title and command
     * match LogoutConfirmDialog.
     */
    private class ReturnCityDialog extends BaseQuestScreen {
        public ReturnCityDialog() {
            super
                    (GameCanvas.screenWidth >> 1, GameCanvas
                            .screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            return new StringBuffer().append("¤ffffff")
                    .append("是否要登出回城？").toString();
        }

        @Override
        protected void getRight() {
            GameMain.removeScreen(this);

            // The menu closes before command -50 goes out, so any changed setting flags are sent
            // ahead of it.
            owner.handleLogout();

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
}
