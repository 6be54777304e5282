/*
 * Two-row in-game menu that keeps a bitmask of settings in step with the server. With useServer,
 * which the constructor always sets, the constructor only requests the stored mask. The response
 * handler stores that mask as both flags and savedFlags and only then builds the buttons, so
 * isVisible stays false until a response arrives. Closing sends the mask back only when flags
 * differ from savedFlags; handleExit waits for the server's answer, while handleLogout closes at
 * once.
 */
package game.menu2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.ui.setting.FriendToggle;
import app.ui.setting.RockerToggle;
import app.ui.setting.SoundToggle;
import app.ui.setting.TeamToggle;
import app.ui.setting.TradeToggle;
import game.menu.button.CertificationButton;
import game.menu.button.GiftButton;
import game.menu.button.GmButton;
import game.menu.button.HelpButton;
import game.menu.button.MainMenuButton;
import game.menu.button.RechargeButton;
import game.menu.button.ReturnCityButton;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MainMenuScreen extends Sprite {
    private ScrollLayer topLayer;
    private ScrollLayer bottomLayer;
    private int flags;
    /**
     * This is the mask as last received from the server; any difference from flags means a save is
     * due.
     */
    private int savedFlags;
    private boolean useServer;
    private boolean loaded;
    private final byte actionLoad;
    private final byte actionSave;

    public MainMenuScreen(int left, int top, int w,
                          int h) {
        actionLoad = 0;
        actionSave = 1;
        useServer = true;

        if (useServer) {
            topLayer = new ScrollLayer(left, top, w, h);
            bottomLayer = new ScrollLayer(92, top, w, h);
            // The buttons are built later by the response handler, once the stored mask is known.
            sendAction((byte) 0);
        } else {
            topLayer = new ScrollLayer(left, top, w, h);
            bottomLayer = new ScrollLayer(92, top, w, h);
            buildButtons();
        }
    }

    /**
     * 0 requests the stored setting flags, 1 sends the current flags back.
     */
    private void sendAction(byte val) {
        try {
            // A fresh handler is registered for every request because each handler unregisters
            // itself after one response.
            GameMain.screenFont.registerHandler(new ServerResponseHandler());

            if (val == 0) {
                GameMain.screenFont.sendCommandWithValue((byte) 71, val);
            } else if (val == 1) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExtendedDataOutput edo = new ExtendedDataOutput(baos);

                edo.writeByte(val);
                // For flags 5, the payload is action byte 1 followed by the int 5, all sent under
                // command 71.
                edo.writeInt(flags);

                GameMain.screenFont.sendCommandWithData((byte) 71, baos.toByteArray());

                edo.close();
                baos.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Only a failed save cleans up here, hiding the wait screen that handleExit showed and
            // dropping the handler; a failed request leaves the handler registered and no buttons
            // built.
            if (val == 1) {
                GameMain.screenFont.unregisterHandler(String.valueOf(71));
                Fonts.hideWaitScreen();
            }
        }
    }

    @Override
    public void press(int x, int y) {
        topLayer.press(x, y);
        bottomLayer.press(x, y);
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        // Pages are placed on every frame so they follow this sprite's rectangle: the top page at
        // its top-left with anchor 20, the bottom page 10 pixels above its bottom with anchor 36.
        topLayer.layoutCurrent(getLeft(),
                getTop(), 20);
        bottomLayer.layoutCurrent(getLeft(), getBottom() - 10, 36);
        layoutPanels();

        g.clipRect(topLayer.getCurrentX(), topLayer
                .getCurrentY(), topLayer
                .getCurrentWidth(), topLayer
                .getCurrentHeight());
        topLayer.draw(g);

        g.clipRect(bottomLayer.getCurrentX(), bottomLayer
                .getCurrentY(), bottomLayer
                .getCurrentWidth(), bottomLayer
                .getCurrentHeight());
        bottomLayer.draw(g);

        // The clip goes back to the whole screen, so what is drawn above the menu is not cut to
        // its bottom page.
        Fonts.drawBackground(g);
    }

    @Override
    public void release(int x, int y) {
        topLayer.release(x, y);
        bottomLayer.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        topLayer.moveCurrent(x, y);
        bottomLayer.moveCurrent(x, y);
    }

    public boolean isVisible() {
        return loaded;
    }

    public void layoutPanels() {
        topLayer.hideCurrent();
        bottomLayer.hideCurrent();
    }

    public void handleExit() {
        if (useServer) {
            // Bits that are set and then cleared back count as unchanged: with savedFlags 4,
            // setFlag(1) followed by clearFlag(1) gives 4 again, and the menu closes without a
            // save.
            if (flags == savedFlags) {
                topLayer.onDetach();
                bottomLayer.onDetach();
                GameMain.pushScreen((Component) null);
            } else {
                Fonts.showWaitScreen();
                sendAction((byte) 1);
            }
        }
    }

    public void handleLogout() {
        if (useServer) {
            if (flags == savedFlags) {
                topLayer.onDetach();
                bottomLayer.onDetach();
                GameMain.pushScreen((Component) null);
            } else {
                sendAction((byte) 1);

                // The handler just registered by the send is removed straight away, so the
                // server's reply is not handled here and the menu closes without waiting.
                GameMain.screenFont.unregisterHandler(String.valueOf(71));

                topLayer.onDetach();
                bottomLayer.onDetach();

                GameMain.pushScreen((Component) null);
            }
        }
    }

    private void buildButtons() {
        // All top buttons land in one page, since addToBack fills the last page without limit;
        // each starts at x equal to the screen width.
        topLayer.addToBack(new RechargeButton(this,
                GameCanvas.screenWidth, topLayer.getPosY(), 6));
        topLayer.addToBack(new GiftButton(this,
                GameCanvas.screenWidth, topLayer.getPosY(), 6));
        topLayer.addToBack(new GmButton(
                GameCanvas.screenWidth, topLayer.getPosY(), 6));
        topLayer.addToBack(new ReturnCityButton(this,
                GameCanvas.screenWidth, topLayer.getPosY(), 6));
        topLayer.addToBack(new MainMenuButton(
                GameCanvas.screenWidth, topLayer.getPosY(), 6));

        if (GameActivity.getInstance().getChannelID() == 0 || GameActivity.getInstance().getChannelID() == 99) {
            topLayer.addToBack(new CertificationButton(GameCanvas.screenWidth, topLayer.getPosY(), 6));
        }

        topLayer.addToBack(new HelpButton(this, GameCanvas
                .screenWidth, topLayer.getPosY(), 6));

        topLayer.finishLast();

        bottomLayer.addToFront(new SoundToggle(0, bottomLayer.getPosY(), 6));
        if (GameActivity.getInstance().isPK()) {
        }
        bottomLayer.addToFront(new TradeToggle(this, 0, bottomLayer.getPosY(), 6));
        bottomLayer.addToFront(new FriendToggle(this, 0, bottomLayer.getPosY(), 6));
        bottomLayer.addToFront(new TeamToggle(this, 0, bottomLayer.getPosY(), 6));

        bottomLayer.addToFront(new RockerToggle(0, bottomLayer.getPosY(), 6));

        bottomLayer.finishFirst();

        // The menu's height is the two page heights plus 75; for example, pages of 60 and 50 give
        // 185.
        setRect(posX, posY, topLayer
                .getWidth(), topLayer.getHeight() + bottomLayer.getHeight() + 75,
                alignment);
    }

    /**
     * Shift binds tighter than &, so this returns the bit's value rather than a boolean: flags 6
     * gives 4 for val 2 and 0 for val 0.
     */
    public int isFlagSet(int val) {
        return flags & 1 << val;
    }

    public void clearFlag(int val) {
        if ((flags & 1 << val) > 0) {
            // The XOR only runs when the bit is set, so it clears it: flags 6 with val 1 becomes
            // 4, while clearing an unset bit changes nothing.
            flags = (1 << val) ^ flags;
        }
    }

    public void setFlag(int val) {
        flags |= 1 << val;
    }

    private class ServerResponseHandler implements MessageHandler {
        ServerResponseHandler() {
        }

        @Override
        public String prepare() {
            return String.valueOf(71);
        }

        @Override
        public void handle(ByteArrayInputStream bais) {
            ExtendedDataInput edi = new ExtendedDataInput
                    (bais);

            try {
                switch (edi.readByte()) {
                    case 0:
                        // Both copies take the received mask, so nothing counts as changed right
                        // after loading.
                        flags = edi.readInt();

                        savedFlags = flags;

                        buildButtons();
                        break;

                    case 1:
                        // Action 1 confirms a save: the wait screen that handleExit showed is
                        // hidden, and the menu closes.
                        Fonts.hideWaitScreen();

                        topLayer.onDetach();
                        bottomLayer.onDetach();

                        GameMain.pushScreen((Component) null);

                        break;
                }

                edi.close();

                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs whether or not reading failed, so each registration serves exactly one
            // response.
            GameMain.screenFont.unregisterHandler(prepare());
        }
    }
}
