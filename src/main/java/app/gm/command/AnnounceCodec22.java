/*
 * Sends one text field under type id 22 and shows the reply as a scrolling list. encode registers
 * an AnnounceListener first. When a reply arrives, the listener removes itself, checks the leading
 * byte against typeId(), and reads a count followed by that many text, int and byte records. It
 * then pushes an AnnounceWindow holding one label per record.
 */
package app.gm.command;

import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ModeSprite;
import app.sprite.ScrollPanel;

public class AnnounceCodec22 extends MessageCodec {

    @Override
    public byte typeId() {
        return 22;
    }

    @Override
    public byte[] encode(String handle) {
        // The listener is registered before the text is split, so it stays registered even when
        // encode later fails and send transmits nothing.
        GameMain.screenFont.registerHandler(new AnnounceListener());
        byte[] bytes = null;
        try {
            String[] handles = split(handle, 1);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private class AnnounceListener implements MessageHandler {

        @Override
        public String prepare() {
            // handle passes this same key to unregisterHandler, so registration and removal always
            // use the same value.
            return String.valueOf(254);
        }

        @Override
        public void handle(ByteArrayInputStream binary0) {
            // One-shot listener: unregisters itself on the first reply.
            GameMain.screenFont.unregisterHandler(prepare());
            ExtendedDataInput input = new ExtendedDataInput(binary0);
            try {
                byte val = input.readByte();
                // A reply whose first byte is not 22 shows nothing, and the listener has already
                // removed itself by then.
                if (val == typeId()) {
                    AnnounceWindow window = new AnnounceWindow();
                    // If reading fails partway through the records, the exception is printed and
                    // the window is never pushed.
                    int len = input.readInt();
                    for (int i = 0; i < len; i++) {
                        window.addRecord(input.readUTF(), input.readInt(), input.readByte());
                    }
                    GameMain.pushScreen(window);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class AnnounceWindow extends Component {

            private ModeSprite frame;
            private ScrollPanel button;

            public AnnounceWindow() {
                // The frame is half the screen wide and two thirds high; on an 800x600 screen that
                // is 400x400, which leaves a 352x368 panel.
                frame = new ModeSprite(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight * 2 / 3, 0xB2000000);
                button = new ScrollPanel(frame.getWidth() - 48, frame.getHeight() - 32);
            }

            @Override
            public void press(int x, int y) {
                // Touches inside the panel go to it, touches outside the frame close the window,
                // and touches inside the frame but outside the panel are ignored.
                if (button.isInside(x, y)) {
                    button.press(x, y);
                } else if (!frame.isInside(x, y)) {
                    GameMain.removeScreen(this);
                }
            }

            public void addRecord(String rank, int code, int level) {
                TextLabel label = new TextLabel(Fonts.fontSize20, rank + "    编号：" + code + "    等级：" + level);
                label.setBaseColor(0xFFFFFF);
                button.addItem(label);
            }

            @Override
            public void draw(Graphics g) {
                // Positions are set here on every draw, so the hit tests in press use the layout
                // from the most recent draw.
                frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                frame.draw(g);
                button.place(frame.getPosX(), frame.getPosY(), 3);
                button.draw(g);
            }

            @Override
            public void release(int x, int y) {
                button.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                button.onReleased(x, y);
            }
        }
    }
}
