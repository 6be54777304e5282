/*
 * Handles the confirm button. onAction rejects an empty getReferral value or one that differs from
 * the confirmation, showing a message in each case. When both checks pass, PasswordChangeRequest
 * registers itself with GameMain.screenFont, sends command 14 carrying account, contact and
 * referral, and shows a waiting popup. The reply arrives in handle, which hides the popup, reacts
 * to the status byte and unregisters the handler under the key from prepare().
 */
package app.account.ui;

import app.account.form.AccountData;
import app.role.action.GameLoginTask;
import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.game.GameManager;
import app.game4.GameMain;
import app.stats.FileStorage;
import app.ui.listener3.Callback;
import app.widget.IntroManager;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class PasswordConfirmListener implements Callback {

    private GameManager game;

    private AccountData accountData;

    public PasswordConfirmListener(GameManager game, AccountData accountData) {
        this.game = game;
        this.accountData = accountData;
    }

    @Override
    public void onAction() {
        SoundEffects.playSound((byte) 4, 1);
        // An empty value is rejected before the comparison, so two empty fields never reach the
        // server.
        if (this.accountData.getReferral().equals("")) {
            IntroManager.start("请正确输入密码！");
        } else if (!this.accountData.getReferral().equals(this.accountData.getConfirmPassword())) {
            IntroManager.start("两次密码不一致！");
        } else {
            new PasswordChangeRequest().send();
        }
    }

    private class PasswordChangeRequest implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(14);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            Fonts.hidePopup();
            try {
                ExtendedDataInput dis = new ExtendedDataInput(stream);
                switch (dis.readByte()) {
                    case 0:
                        IntroManager.start("修改密码成功！");
                        // Status 0: the getReferral value is stored under accountNormal, and the
                        // login task opens over the current active screen.
                        FileStorage.writeUTF("accountNormal", PasswordConfirmListener.this.accountData.getReferral(), 2);
                        new GameLoginTask(PasswordConfirmListener.this.game)
                                .open(PasswordConfirmListener.this.game.getActiveScreen());
                        break;
                    case 1:
                        IntroManager.start("密码错误！");
                        break;
                    case 2:
                        IntroManager.start("该账号不存在！");
                        // Status 2 deletes the stored accountNormal entry. Any other unknown
                        // status only shows a generic message.
                        FileStorage.delete("accountNormal");
                        break;
                    default:
                        IntroManager.start("账号异常！");
                        break;
                }
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the handler is unregistered even when reading the
            // reply throws.
            GameMain.screenFont.unregisterHandler(prepare());
        }

        public void send() {
            SoundEffects.playSound((byte) 4, 1);
            try {
                // Registered before the command goes out, so the reply has a handler waiting.
                GameMain.screenFont.registerHandler(this);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ExtendedDataOutput dos = new ExtendedDataOutput(bos);
                // Payload order is account, contact and then referral, each written as UTF.
                dos.writeUTF(PasswordConfirmListener.this.accountData.getAccount());
                dos.writeUTF(PasswordConfirmListener.this.accountData.getContact());
                dos.writeUTF(PasswordConfirmListener.this.accountData.getReferral());
                byte[] data = bos.toByteArray();
                GameMain.screenFont.sendCommandWithData((byte) 14, data);
                Fonts.showDefaultPopup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
