/*
 * Plays the click sound and passes a new RoleCreatePanel, built on the shared GameManager, to
 * GameMain.pushScreen.
 */
package app.role.action;

import app.audio.SoundEffects;
import app.game.GameManager;
import app.game4.GameMain;
import app.role.create.RoleCreatePanel;
import app.ui.listener3.Callback;

public class OpenListAction implements Callback {

   private GameManager gameContext;

   public OpenListAction(GameManager gameContext) {
      this.gameContext = gameContext;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      GameMain.pushScreen(new RoleCreatePanel(this.gameContext));
   }
}
