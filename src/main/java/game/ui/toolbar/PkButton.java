/*
 * Toolbar toggle that opens a centred confirm dialog for switching PK mode. The title asks whether
 * to turn the mode off or on, depending on BattleScene.player.isPkMode(), and adds an explanation
 * only on the turn-on path. Confirming closes the dialog and sends command -43 through
 * GameMain.screenFont. No argument is sent, so the command itself does not say which way to
 * switch.
 */
package game.ui.toolbar;

import app.engine.GameCanvas;
import app.game4.GameMain;
import app.quest.BaseQuestScreen;
import app.map.BattleScene;
import app.battle6.ImageLoader;
import javax.graphics.Image;

import java.io.IOException;

public class PkButton extends ToggleButton {
    @Override
    public void onClaim() {
        GameMain.pushScreen(new PkButton.PkConfirmDialog());
    }

    @Override
    protected Image createIcon() {
        return ImageLoader.acquireImage("menu_icon_pk.png", 49);
    }

    private class PkConfirmDialog extends BaseQuestScreen {
        public PkConfirmDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            StringBuffer message = new StringBuffer();
            // The title is rebuilt on each call, so it follows the player's current mode.
            if (BattleScene.player.isPkMode()) {
                message.append("是否关闭");
                message.append("¤e3170d");
                message.append("对战模式");
                message.append("¤ffffff");
                message.append("？");
            } else {
                message.append("是否开启");
                message.append("¤e3170d");
                message.append("对战模式");
                message.append("¤ffffff");
                message.append("？");
                // The explanation goes after a '$' marker and is added only when the mode is about
                // to be turned on.
                message.append('$');
                message.append("对战模式：此模式下");
                message.append("¤ffff00");
                message.append("在交战区域");
                message.append("¤ffffff");
                message.append("与");
                message.append("¤ffff00");
                message.append("玩家间的交互会直接进入战斗");
                message.append("¤ffffff");
                message.append("！");
            }

            return message.toString();
        }

        @Override
        protected void getRight() {
            GameMain.removeScreen(this);

            try {
                // An IOException from sending is only printed. The dialog has already been removed
                // by then.
                GameMain.screenFont.sendCommand((byte) -43);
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
