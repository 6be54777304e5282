/*
 * Asks for a redeem code in an input dialog, removes dashes and sends the code as command 223 in a
 * UTF string, with a wait screen shown. RedeemResponse turns the reply byte into a message, or
 * pushes OutdatedVersionScreen, which removes itself and opens a platform alert once. A code that
 * is empty after trimming sends nothing.
 */
package game.ui.panel2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.engine.Component;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.ui.ItemPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.battle6.Fonts;
import input.dialog.InputDialog;
import input.dialog.InputCallback;
import javax.graphics.Graphics;
import ysj.main.GameActivity;

public class RedeemCodeScreen extends Component {
    private RedeemLayer layer;
    public RedeemCodeScreen() {
        // The dialog is opened from the constructor, so the prompt appears as soon as the screen
        // is created.
        new InputDialog("请输入兑换码", 100, new InputCallback() {
            @Override
            public void onInput(EditText field) {
                String redeemCode = field.getText().toString().trim();
                // Input that is empty after trimming is dropped, and no wait screen is shown for
                // it.
                if (!redeemCode.equals("")) {
                    // For example, "AB-CD-12" is sent as "ABCD12".
                    redeemCode = redeemCode.replaceAll("-", "");
                    sendRedeemCode(redeemCode);
                }
            }
        });
    }

    /**
     * send the redeem code to server
     * @param redeemCode - the redeem code
     */
    private void sendRedeemCode(String redeemCode) {
        Fonts.showWaitScreen();
        try {
            // The handler is registered before the request goes out, so the reply has a handler
            // waiting for it.
            GameMain.screenFont.registerHandler(new RedeemResponse());
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(buffer);
            output.writeUTF(redeemCode);
            byte[] content = buffer.toByteArray();
            buffer.close();
            output.close();
            GameMain.screenFont.sendCommandWithData((byte) 223, content);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onRemoved() {
        if (this.layer != null) {
            this.layer.dispose();
        }
    }

    @Override
    public void press(int x, int y) {
        if (this.layer.isInside(x, y)) {
            this.layer.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        this.layer.draw(g);
    }

    @Override
    public void release(int x, int y) {
        this.layer.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.layer.onReleased(x, y);
    }

    /**
     * <b>outdated version prompt</b><br />
     * prompts that current client version doesn't support the redeem code feature
     */
    private class OutdatedVersionScreen extends Component {
        /**
         * Makes the alert open only on the first draw, even if draw runs again before the removal
         * takes effect.
         */
        private boolean shown;

        @Override
        public void draw(Graphics g) {
            if (!this.shown) {
                this.shown = true;
                // The screen removes itself first; the alert is a platform dialog shown on
                // GameActivity.instance, and its OK button does nothing else.
                GameMain.removeScreen(this);
                new AlertDialog.Builder(GameActivity.instance)
                        .setTitle("温馨提示").setMessage("该版本不可使用兑换码\n请至《异世界OL》官网下载最新客户端")
                        .setPositiveButton("确定" , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // empty block
                            }
                        }).show();
            }
        }
    }

    private class RedeemLayer extends ItemPanel {
        protected RedeemLayer() {
            super(0);
        }
    }

    /**
     * <b>redeem code response</b><br />
     * handles the server's reply to a redeem code request
     */
    private class RedeemResponse implements MessageHandler {
        @Override
        public String prepare() {
            // The key is the command number 223 as a string, matching the request and the
            // unregister call.
            return String.valueOf(223);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            Fonts.hideWaitScreen();
            try {
                ExtendedDataInput dataIn = new ExtendedDataInput(input);
                // 0 means success and 1 means the code is invalid, each with a sound and a
                // message; 2 opens the outdated-version alert; any other value shows an input
                // error message.
                switch (dataIn.readByte()) {
                    case 0: {
                        SoundEffects.playSound((byte) 6, 1);
                        Fonts.broadcastMessage("兑换成功", 2);
                        break;
                    }
                    case 1: {
                        SoundEffects.playSound((byte) 0, 1);
                        Fonts.broadcastMessage("兑换码无效", 2);
                        break;
                    }
                    case 2: {
                        GameMain.pushScreen(new OutdatedVersionScreen());
                        break;
                    }
                    default: {
                        Fonts.broadcastMessage("输入错误", 2);
                        break;
                    }
                }
                dataIn.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs after every reply, even when reading it failed, so a later code can register a
            // new handler.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }
    }
}
