/*
 * On tap, plays a sound and opens a login screen over the active screen. The login data is
 * prefilled from slots 1 and 2 of the "accountNormal" record when that record exists; otherwise
 * both fields stay empty strings.
 */
package app.account.form;

import app.audio.SoundEffects;
import app.game.GameManager;
import app.login.ui.LoginScreen;
import app.stats.FileStorage;
import app.ui.listener3.Callback;

public class AutoLoginAction implements Callback {
   private GameManager game;

   public AutoLoginAction(GameManager game) {
      this.game = game;
   }

   @Override
   public void onAction() {
      SoundEffects.playSound((byte)4, 1);
      AccountData data = new AccountData();
      if (FileStorage.exists("accountNormal")) {
         data.setAccount(FileStorage.readUTF("accountNormal", "", 1));
         data.setPassword(FileStorage.readUTF("accountNormal", "", 2));
      }

      LoginScreen loginScreen = new LoginScreen(this.game, data, 0);
      loginScreen.open(this.game.getActiveScreen());
   }
}
