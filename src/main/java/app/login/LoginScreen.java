/*
 * Shows a login queue panel while the player waits to log in. Each prepare sends command 2 at most
 * once a second and advances the animated dots, and QueuePositionHandler receives the reply and
 * updates the position label. The close button disconnects and removes the screen, and onRemoved
 * unregisters the handler and disposes the logo.
 */
package app.login;

import app.audio.SoundEffects;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.DividerLine;
import app.engine.Component;
import app.engine.GameCanvas;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class LoginScreen extends Component {

    private int dotCount;
    private String dots = "";
    private DividerLine logo;
    private CloseButton closeButton;
    private TextLabel queueLabel;
    private TextLabel dotsLabel;
    private int tick;
    private int dotsWidth;
    private long lastSendTime;

    public LoginScreen() {
        logo = new DividerLine(160);
        closeButton = new CloseButton();
        queueLabel = new TextLabel(Fonts.fontSize18, "");
        queueLabel.setBaseColor(0xffffff);
        dotsLabel = new TextLabel(Fonts.fontSize18, "···");
        // The width of three dots is measured once and used to centre the label together with its
        // trailing dots.
        this.dotsWidth = this.dotsLabel.getWidth();
        this.dotsLabel.setBaseColor(0xffffff);
        GameMain.screenFont.registerHandler(new LoginScreen.QueuePositionHandler());
    }

    private void updateDots() {
        // Every 6th call, at ticks 0, 6, 12 and so on, dotCount steps up and the string is
        // rebuilt. On reaching 3 it resets to -1, so the cycle shows 1, 2, 3 and then 0 dots.
        if (this.tick++ % 6 == 0) {
            this.dotCount += 1;
            this.dots = "";
            for (int i = 0; i < this.dotCount; i++) {
                this.dots += "·";
            }
            if (this.dotCount >= 3)
                this.dotCount = -1;
        }
    }

    private void sendQueueRequest() {
        if (GameMain.screenFont != null) {
            // Unregisters the handler keyed "2" so replies no longer reach this screen. It is
            // skipped when the connection is already gone.
            GameMain.screenFont.unregisterHandler(String.valueOf(2));
        }
    }

    private void exitToMenu() {
        GameMain.screenFont.disconnect();
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        this.sendQueueRequest();
        if (this.logo != null) {
            this.logo.dispose();
        }
    }

    @Override
    public void prepare() {
        // Requests are throttled to one per second. lastSendTime starts at 0, so the first prepare
        // sends at once.
        if (System.currentTimeMillis() - this.lastSendTime > 1000L) {
            this.lastSendTime = System.currentTimeMillis();
            try {
                GameMain.screenFont.sendCommand((byte) 2);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        this.updateDots();
    }

    @Override
    public void press(int x, int y) {
        if (this.closeButton.isInside(x, y))
            this.closeButton.setSelected(true);
    }

    @Override
    public void draw(Graphics g) {
        this.logo.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.logo.draw(g);
        int offset = (this.logo.getWidth() - (this.queueLabel.getWidth() + this.dotsWidth)) / 2;
        // The label is shifted left by half the dots width so that the label plus dots stays
        // centred. The dots are drawn 4 pixels right of the label, on its bottom edge.
        this.queueLabel.place(this.logo.getPosX() - dotsWidth / 2, this.logo.getPosY() - 20, 3);
        this.queueLabel.draw(g);
        g.setFont(Fonts.fontSize18);
        g.setRgb(0xFFFFFF);
        g.drawText(this.dots, this.queueLabel.getRight() + 4, this.queueLabel.getBottom(), 36);
        g.setFont(GameCanvas.defaultFont);
        // The close button hangs from the logo's bottom edge, 10 pixels up, centred on the logo.
        this.closeButton.place(this.logo.getPosX(), this.logo.getBottom() - 10, 33);
        this.closeButton.draw(g);
    }

    public void showQueuePosition(int position) {
        if (this.queueLabel != null)
            this.queueLabel.setText((("当前排队位置第 ¤ff0000" + position) + "¤ffffff 位，正在登录中"));
    }

    @Override
    public void release(int x, int y) {
        // The click fires only when a press selected the button and the release is still inside
        // it. The selection is cleared on every release.
        if (this.closeButton.onNormalClick() && this.closeButton.isInside(x, y))
            this.closeButton.onClaim();
        this.closeButton.setSelected(false);
    }

    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            LoginScreen.this.exitToMenu();
        }
    }

    public class QueuePositionHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(2);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput extendedDataInputStream = new ExtendedDataInput(stream);
                short position = extendedDataInputStream.readShort();
                // The server position is zero-based, so a reply of 0 is shown as position 1.
                LoginScreen.this.showQueuePosition(position + 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
