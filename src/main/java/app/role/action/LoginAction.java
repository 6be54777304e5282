/*
 * Starts login in one of two ways. On the advanced UI it shows a LoginDialog. Otherwise it builds
 * an AccountData from locally stored files and opens AccountScreen when a saved account exists, or
 * RegisterScene when it does not.
 */
package app.role.action;

import app.account.form.AccountData;
import app.account.form.RegisterScene;
import app.account.ui.AccountScreen;
import app.audio.SoundEffects;
import app.game.GameManager;
import app.stats.FileStorage;
import app.ui.listener3.Callback;
import ysj.login.LoginDialog;
import ysj.main.GameActivity;

public class LoginAction implements Callback {

    private GameManager gameContext;

    public LoginAction(GameManager gameContext) {
        this.gameContext = gameContext;
    }

    @Override
    public void onAction() {
        SoundEffects.playSound((byte)4, 1);
        if(GameActivity.getInstance().isAdvancedUi()) {
            LoginDialog dialog = new LoginDialog(GameActivity.instance, this.gameContext);
            // The dialog is marked as requested before it is shown.
            dialog.markLoginRequested();
            dialog.showLoginDialog();
        } else {
            // Default machine id, used only when no "account" file exists.
            String machineId = "1111111";
            if(FileStorage.exists("account")) {
                machineId = FileStorage.readUTF("account", "", 1);
            }

            if(FileStorage.exists("accountNormal")) {
                String account = FileStorage.readUTF("accountNormal", "", 1);
                // The stored password is read but not passed on
                FileStorage.readUTF("accountNormal", "", 2);
                // Carries the machine id and the account name only.
                AccountData accounDatat = new AccountData();
                accounDatat.setMachineId(machineId);
                accounDatat.setAccount(account);
                (new AccountScreen(this.gameContext, accounDatat)).open(this.gameContext.getActiveScreen());
            } else {
                // With no saved account, only the machine id is filled in and the user goes to
                // registration.
                AccountData accounDatat = new AccountData();
                accounDatat.setMachineId(machineId);
                (new RegisterScene(this.gameContext, accounDatat)).open(this.gameContext.getActiveScreen());
            }
        }
    }
}
