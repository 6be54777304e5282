/*
 * Plays the click sound and passes a new RoleSelectScreen, built on the shared GameManager, to
 * GameMain.pushScreen.
 */
package app.role.action;

import app.audio.SoundEffects;
import app.game.GameManager;
import app.game4.GameMain;
import app.login.RoleSelectScreen;
import app.ui.listener3.Callback;

public class OpenPanelAction implements Callback {
   private GameManager gameContext;
   public OpenPanelAction(GameManager gameContext) {
      this.gameContext = gameContext;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      GameMain.pushScreen(new RoleSelectScreen(this.gameContext));
   }
}
