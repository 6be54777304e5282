/*
 * Acts as the root component of the start-up flow. Each constructor creates the shared platform
 * connection if there is none, clears the global message list, resets the game network layer and
 * builds the drawing layers. The first prepare pushes ResourceUpdateScreen on the first launch and
 * ModuleScreen afterwards, and each later frame advances the layers and sub-pages. draw paints
 * them from bottom to top. Touch events go to the loading bar, the dialog layer and every sub-page
 * unless input is paused. The static fields hold session data that is shared across instances.
 */
package app.game;

import app.game.widget.ButtonList;
import app.game.widget.BarController;
import app.game.info.InfoPanel;
import app.core.FallingSpriteLayer;
import app.game.scene.BaseLayer;
import app.game.scene.MenuScreen;
import app.account.Page;
import app.ui.login.ServerListScreen;
import app.audio.MapMusic;
import game.battle.Squad;
import app.game4.NetworkListener;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import app.net2.ConnectionManager;
import ui.HealthBar;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

import ysj.main.GameActivity;

public class GameManager extends Component {
    /**
     * Set to true whenever the game connection is torn down in resetState or disconnect. Nothing
     * here clears it.
     */
    public static boolean screenChanging;
    public static boolean lowResolution;
    public static String serverAddress;
    public static String serverPort;
    public static String serverToken;
    public static ConnectionManager platformSdk;
    /**
     * Static, so it survives new GameManager instances, and only the first start goes through
     * ResourceUpdateScreen.
     */
    public static boolean started;
    public static boolean ready;
    private static boolean paused;
    /**
     * Text lines drawn in red at the top left by draw. They are shared by all instances and
     * replaced by each constructor.
     */
    private static Vector messages;
    private static String deviceId;
    public static String name = "";
    private static String token = "";
    private BaseLayer baseLayer;
    private BarController loadingScreen;
    private ButtonList dialogLayer;
    private Vector subScreens;
    private Page activeScreen;
    private boolean busy;
    private boolean allowInput;
    private boolean visible;
    private GameScreen connection;
    private FallingSpriteLayer background;
    private MenuScreen menuScreen;
    private InfoPanel infoPanel;
    private FadeOverlay titleLabel;
    private Squad[] buttons;
    private boolean waitingForSdk;
    private long nextRetryTime;
    private Vector pending;
    /**
     * Makes prepare push the next screen only once per instance.
     */
    private boolean startRequested;

    public GameManager() {
        this.busy = false;
        this.allowInput = false;
        this.visible = true;
        // platformSdk is static and reused. onRemoved disconnects it and sets it to null, so the
        // next constructor creates a fresh one.
        if (GameManager.platformSdk == null) {
            GameManager.platformSdk = new ConnectionManager();
        }

        // The vector must exist before resetState runs, because resetState clears it.
        GameManager.messages = new Vector();
        this.resetState();
        // initGame creates every layer that prepare, draw and the touch handlers use without null
        // checks.
        this.initGame();
        GameManager.ready = false;
    }

    public GameManager(Image titleImage) {
        this.busy = false;
        this.allowInput = false;
        this.visible = true;
        if (GameManager.platformSdk == null) {
            GameManager.platformSdk = new ConnectionManager();
        }

        // Without an image titleLabel stays null, and draw checks for that.
        if (titleImage != null) {
            this.titleLabel = new FadeOverlay(titleImage);
        }
        GameManager.messages = new Vector();
        this.resetState();
        this.initGame();
        GameManager.ready = false;
    }

    public static void setName(String name) {
        GameManager.name = name;
    }

    public static void setToken(String token) {
        GameManager.token = token;
    }

    public static void setPaused(boolean flag) {
        GameManager.paused = flag;
    }

    public static String getName() {
        return GameManager.name;
    }

    public static String getToken() {
        return GameManager.token;
    }

    public static void clearMessages() {
        GameManager.messages.removeAllElements();
    }

    public static String getCachedDeviceId() {
        return GameManager.deviceId;
    }

    static {
        GameManager.lowResolution = false;
        GameManager.paused = false;
    }

    // Reconnects the platform connection when it is not authorized and the retry time has passed.
    private void pollSdk() {
        if (GameManager.platformSdk != null) {
            if (!this.waitingForSdk) {
                if (!GameManager.platformSdk.isAuthorized() && this.nextRetryTime < System.currentTimeMillis()) {
                    GameManager.platformSdk.connect();
                }
            } else {
                this.waitingForSdk = true;
            }
        }
    }

    @Override
    public void onRemoved() {
        if (GameManager.platformSdk != null) {
            GameManager.platformSdk.disconnect();
            GameManager.platformSdk = null;
        }
    }

    @Override
    public void prepare() {
        this.pollSdk();
        if (!this.startRequested) {
            this.startRequested = true;
            if (GameManager.started) {
                // The pushed screen receives the same background, menu, info panel and overlay, so
                // it keeps drawing the shared layers.
                ScreenStack.pushScreen(new ModuleScreen(this, this.background, this.menuScreen, this.infoPanel, this.titleLabel, GameManager.platformSdk));
            } else {
                GameManager.started = true;
                ScreenStack.pushScreen(new ResourceUpdateScreen(this, this.background, this.menuScreen, this.infoPanel, this.titleLabel, GameManager.platformSdk));
            }
        }

        this.background.update();
        this.menuScreen.advance();
        this.loadingScreen.update();
        this.infoPanel.update();
        this.dialogLayer.update();
        int i;
        // The size is read on every pass, so pages added during the loop are also shown in this
        // frame.
        for (i = 0; i < this.subScreens.size(); ++i) {
            ((Page) this.subScreens.elementAt(i)).show();
        }

    }

    @Override
    public void press(int pressX, int pressY) {
        // While setPaused(true) is in effect, every press is dropped.
        if (!GameManager.paused) {
            this.loadingScreen.pressAt(pressX, pressY);
            this.dialogLayer.pressAt(pressX, pressY);
            int i;
            for (i = 0; i < this.subScreens.size(); ++i) {
                ((Page) this.subScreens.elementAt(i)).onTouch(pressX, pressY);
            }
        }
    }

    public void removeSubScreen(Page subScreen) {
        if (subScreen != null) {
            this.subScreens.removeElement(subScreen);
        }
    }

    @Override
    public void draw(Graphics g) {
        this.baseLayer.draw(g);
        this.menuScreen.draw(g);
        this.infoPanel.draw(g);
        this.loadingScreen.paint(g);
        // setChildrenVisible(false) hides only the sub-pages and the dialog layer. The base, menu,
        // info and loading layers still draw.
        if (this.visible) {
            for (int i = 0; i < this.subScreens.size(); i++) {
                ((Page) this.subScreens.elementAt(i)).draw(g);
            }
            this.dialogLayer.paint(g);
        }
        g.setRgb(0xFF0000);

        // Each message sits 35 pixels below the previous one, starting at y 50, so the third line
        // is drawn at y 120.
        for (int i = 0; i < GameManager.messages.size(); ++i) {
            g.drawText((String) GameManager.messages.elementAt(i), 100, (i * 35) + 50, 20);
        }
        // The title is drawn last, so it overlays everything else.
        if (this.titleLabel != null) {
            this.titleLabel.draw(g);
        }
        g.setRgb(0xFF0000);
    }

    public void setChildrenVisible(boolean flag) {
        this.visible = flag;
    }

    public void setButtons(Squad[] squad) {
        this.buttons = squad;
    }

    @Override
    public void release(int releaseX, int releaseY) {
        if (!GameManager.paused) {
            this.loadingScreen.releaseAt(releaseX, releaseY);
            this.dialogLayer.releaseAt(releaseX, releaseY);
            int i;
            for (i = 0; i < this.subScreens.size(); ++i) {
                ((Page) this.subScreens.elementAt(i)).onRelease(releaseX, releaseY);
            }
        }
    }

    public void addSubScreen(Page subScreen) {
        this.subScreens.addElement(subScreen);
    }

    @Override
    public void onReleased(int x, int y) {
        if (!GameManager.paused) {
            this.loadingScreen.dragAt(x, y);
            // Move events go to the loading bar's drag handling and the dialog layer's deselection
            // before the sub-pages.
            this.dialogLayer.deselectOthers(x, y);
            int i;
            for (i = 0; i < this.subScreens.size(); ++i) {
                ((Page) this.subScreens.elementAt(i)).onMove(x, y);
            }
        }
    }

    public void setActiveScreen(Page subScreen) {
        this.activeScreen = subScreen;
    }

    public void setAllowInput(boolean flag) {
        this.allowInput = flag;
    }

    public void enterGame() {
        Page screen;
        // The server list is moved by one screen width before it opens, and then the loading bar
        // is reset and the dialog layer shown.
        Page screen2 = screen = new ServerListScreen(this);
        screen2.moveBy(GameCanvas.screenWidth);
        screen.open((Page) null);
        this.loadingScreen.reset();
        this.dialogLayer.show();
        // The activity's login step runs only for a nonzero channel id.
        if (GameActivity.getInstance().getChannelID() != 0) {
            GameActivity.getInstance().onLoginAdvance(GameActivity.instance);
        }
    }

    /**
     * Unlike resetState, this assumes screenFont is non-null and leaves it null afterwards.
     */
    public void disconnect() {
        GameManager.screenChanging = true;
        GameMain.screenFont.disconnect();
        GameMain.screenFont.clearHandlers();
        GameMain.screenFont = null;
    }

    public void resetState() {
        GameManager.messages.removeAllElements();
        GameManager.screenChanging = true;
        if (GameMain.screenFont != null) {
            GameMain.screenFont.disconnect();
            GameMain.screenFont.clearHandlers();
        }
        // The listener is not stored, so only what its constructor does takes effect.
        new NetworkListener();
        this.connection = null;
        // A fresh GameScreen replaces the previous connection object on every reset.
        this.connection = new GameScreen(null);
    }

    public InfoPanel getInfoPanel() {
        return this.infoPanel;
    }

    public ButtonList getDialogLayer() {
        return this.dialogLayer;
    }

    public Page getActiveScreen() {
        return this.activeScreen;
    }

    public GameScreen getConnection() {
        return this.connection;
    }

    public ConnectionManager getPlatformSdk() {
        return GameManager.platformSdk;
    }

    public void initGame() {
        GameCanvas.frameTime = 0x24;

        HealthBar.loadFrames();
        HealthBar.setValue(GameCanvas.screenWidth - 15);
        MapMusic.playScene(0, 0);
        // This computes width*10/height, since the factors of 100 cancel, so the flag is set for
        // aspect ratios below 1.6. For example, 800x480 gives 16 and does not set it, while
        // 800x600 gives 13 and does.
        if (((GameCanvas.screenWidth * 100) * 10 / (GameCanvas.screenHeight * 100)) < 16) {
            GameManager.lowResolution = true;
        }

        this.pending = new Vector();
        this.baseLayer = new BaseLayer();
        this.loadingScreen = new BarController();
        this.infoPanel = new InfoPanel();
        this.dialogLayer = new ButtonList();
        this.subScreens = new Vector();
        this.background = new FallingSpriteLayer();
        this.menuScreen = new MenuScreen();
        // The device id is read from the telephony service and cached for getCachedDeviceId. A
        // fixed fallback string is used when the system returns null.
        TelephonyManager tm = (TelephonyManager) GameActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);

        deviceId = tm.getDeviceId();
        if (deviceId == null) {
            deviceId = "3783948329";
        }
    }
}
