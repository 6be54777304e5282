/*
 * Toolbar button showing the back-town word image. Pressing it plays a sound and opens a logout
 * confirmation dialog, but only while the local player is out of battle.
 */
package game.ui.toolbar;

import app.game4.GameMain;
import app.audio.SoundEffects;
import game.menu.button.LogoutConfirmDialog;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import javax.graphics.Image;
import app.map.BattleScene;

public class BackTownButton extends ToggleButton {
    @Override
    protected Image createIcon() {
        return ImageLoader.acquireImage("word_backtown.png", 49);
    }

    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        // During battle, a message is broadcast instead and no dialog opens.
        if (BattleScene.player.isOutOfBattle()) {
            GameMain.pushScreen(new LogoutConfirmDialog());
        } else {
            Fonts.broadcastMessage("战斗中该功能不可用", 2);
        }
    }
}
