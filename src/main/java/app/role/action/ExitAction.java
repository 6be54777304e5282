package app.role.action;

import app.account.Page;
import app.audio.SoundEffects;
import app.game.GameManager;
import app.ui.login.ServerListScreen;
import app.ui.listener3.Callback;

/**
 * Plays a sound, clears the game state, opens the gateway again, then opens the server list on
 * this page.
 */
public class ExitAction implements Callback {
   private Page page;
   private GameManager gameContext;

   public ExitAction(Page page, GameManager gameContext) {
       this.page = page;
       this.gameContext = gameContext;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      // The state is reset before the server list opens, so that screen starts from a cleared
      // context.
      gameContext.resetState();
      // The server list refreshes through the gateway, whose link the game server's replaced.
      gameContext.getPlatformSdk().connect();
      (new ServerListScreen(gameContext)).open(this.page);
   }
}
