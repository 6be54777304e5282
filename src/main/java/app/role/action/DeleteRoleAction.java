/*
 * Deletes the current role after the user types the exact confirmation word into an InputDialog.
 * sendDelete registers a DeleteResponse handler, sends the stored password and an empty string as
 * command 11, and sets deleted so repeated confirmations send nothing until a reply arrives. The
 * reply clears that flag and reads a status byte: 0 opens a GameLoginTask on the active screen, 1
 * starts an IntroManager message. The handler then unregisters itself.
 */
package app.role.action;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.game.GameManager;
import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.widget.IntroManager;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DeleteRoleAction implements Callback {

    private GameManager gameContext;
    private boolean deleted;
    private String password;

    public DeleteRoleAction(String password, GameManager gameContext, int coordinates, int itemId) {
        this.password = password;
        this.gameContext = gameContext;
    }

    @Override
    public void onAction() {
        SoundEffects.playSound((byte)4, 1);
        InputCallback inputCallback = new InputCallback() {
            @Override
            public void onInput(EditText text) {
                // The match is exact and case-sensitive; any other text broadcasts an error and
                // sends nothing.
                if(text.getText().toString().equals("DELETE")) {
                    sendDelete("");
                } else {
                    Fonts.broadcastMessage("输入错误", 2);
                }
            }
        };
        new InputDialog("正确输入\"DELETE\"即可删除角色", 6, inputCallback);
    }

    private void sendDelete(String result) {
        // deleted is set only after a successful send and cleared by DeleteResponse.handle, so it
        // blocks duplicate requests while one is pending.
        if(!this.deleted) {
            Fonts.showTextPopup("删除角色");
            SoundEffects.playSound((byte)4, 1);

            try {
                // Registered before sending, so a reply arriving right after the send already
                // finds its handler.
                GameMain.screenFont.registerHandler(new DeleteResponse());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(stream);
                output.writeUTF(this.password);
                output.writeUTF(result);
                // The payload is the password, then result, each written with writeUTF, in that
                // order.
                byte[] data = stream.toByteArray();
                output.close();
                stream.close();
                GameMain.screenFont.sendCommandWithData((byte)11, data);
                // Reached only if the send did not throw, so a failed attempt leaves the flag
                // false and can be retried.
                this.deleted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class DeleteResponse implements MessageHandler {

        @Override
        public String prepare() {
            // Returns "11", matching the command byte sent in sendDelete; the same key is passed
            // to unregisterHandler below.
            return String.valueOf(11);
        }

        @Override
        public void handle(ByteArrayInputStream inputStream) {
            // Cleared first, so a new delete is allowed whatever status arrives or whether parsing
            // throws.
            deleted = false;
            Fonts.hidePopup();
            try {
                ExtendedDataInput input = new ExtendedDataInput(inputStream);
                byte status = input.readByte();
                // Statuses other than 0 and 1 only hide the popup.
                switch (status) {
                    case 0:
                        (new GameLoginTask(gameContext)).open(gameContext.getActiveScreen());
                        break;
                    case 1:
                        IntroManager.start("删除密码错误，请重新输入！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try/catch, so the handler is removed even when reading the reply
            // fails.
            GameMain.screenFont.unregisterHandler(prepare());
        }
    }
}
