/*
 * Handles the one-byte reply registered under key "0". Status 0 sets HealthBar.fixedMode and fires
 * the optional callback. Status 1 or a read error sends a "message" notice through GameActivity,
 * and any other status does nothing more. The handler unregisters itself before reading, so it
 * answers only one reply, and the wait screen is hidden afterwards.
 */
package app.arena;

import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import net.prinono.MessageHandler;
import io.data.ExtendedDataInput;
import ui.HealthBar;
import ysj.main.GameActivity;

public class ConnectPacket implements MessageHandler {
    /**
     * Optional; when null, a status-0 reply only sets the flag.
     */
    private Callback listener;

    public ConnectPacket() {
    }

    public ConnectPacket(Callback listener) {
        this.listener = listener;
    }

    @Override
    public String prepare() {
        return String.valueOf(0);
    }

    @Override
    public void handle(ByteArrayInputStream bais) {
        // Unregistering first means a later message with the same key no longer reaches this
        // instance, even if the read below fails.
        GameMain.screenFont.unregisterHandler(this.prepare());
        ExtendedDataInput input = new ExtendedDataInput(bais);

        try {
            switch (input.readByte()) {
                case 0:
                    HealthBar.fixedMode = true;
                    if (this.listener != null) {
                        this.listener.onAction();
                    }
                    break;
                case 1:
                    GameActivity.sendMessage(0, "message", "连接溢出");
            }

            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            GameActivity.sendMessage(0, "message", "连接溢出");
        }

        // The wait screen is hidden on every path, including read failure.
        Fonts.hideWaitScreen();
    }
}
