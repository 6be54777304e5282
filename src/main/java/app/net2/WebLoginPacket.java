/*
 * Handles message type 15. It hides any popup through Fonts first, then reads one UTF string and
 * passes it to GameActivity.onWebLogin when an activity instance exists; read failures are printed
 * and otherwise dropped.
 */
package app.net2;

import app.battle6.Fonts;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;

public class WebLoginPacket implements MessageHandler {
    public WebLoginPacket() {
    }

    @Override
    public String prepare() {
        return String.valueOf(15);
    }

    @Override
    public void handle(ByteArrayInputStream stream) {
        Fonts.hidePopup();

        try {
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            String response = reader.readUTF();
            if (GameActivity.getInstance() != null) {
                GameActivity.getInstance().onWebLogin(GameActivity.instance, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
