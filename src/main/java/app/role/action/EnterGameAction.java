/*
 * Plays the click sound, then opens a RegisterScene with a new, empty AccountData on the game's
 * active screen.
 */
package app.role.action;

import app.account.form.RegisterScene;
import app.account.form.AccountData;
import app.audio.SoundEffects;
import app.game.GameManager;
import app.ui.listener3.Callback;

public class EnterGameAction implements Callback {

    private GameManager gameContext;

   public EnterGameAction(GameManager gameContext) {
       this.gameContext = gameContext;
   }

    @Override
    public void onAction() {
        SoundEffects.playSound((byte)4, 1);
        (new RegisterScene(this.gameContext, new AccountData())).open(this.gameContext.getActiveScreen());
    }
}
