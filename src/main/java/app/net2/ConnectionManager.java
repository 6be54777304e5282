/*
 * Owns the gateway ServerConnection and its retry policy. The constructor resets the CacheRegistry
 * map, then registers the flag, server-list and web-login handlers on a new connection whose
 * ConnectionListener reacts to failures. connect opens the socket at most once until connecting is
 * cleared by disconnect, reportLogin or an error. The listener asks GameActivity to reconnect
 * until its last attempt, after which the next error shows a dialog that exits the game;
 * authorized mirrors the latest flag message.
 */
package app.net2;

import app.audio.SoundEffects;
import app.cache.CacheRegistry;
import app.character.dialog.TitledPanel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.GameManager;
import app.game4.GameMain;
import app.battle6.Fonts;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import net.prinono.ErrorListener;
import net.prinono.MessageHandler;
import net.prinono.ServerConnection;
import ysj.main.GameActivity;

/**
 * Handles the server connection and its message handlers
 */
public class ConnectionManager {
    public ServerConnection connection;
    public ServerListPacket serverList;
    /**
     * Becomes true once GameActivity reports its final reconnect attempt; after that, the next
     * error shows the failure dialog instead of retrying.
     */
    private boolean reconnecting;
    private boolean authorized;
    /**
     * Guards connect against opening a second socket while one is already in progress.
     */
    private boolean connecting;

    public ConnectionManager() {
        // Only the side effect matters here: it gives CacheRegistry a fresh, empty entry map.
        new CacheRegistry();
        this.connection = new ServerConnection(new ConnectionListener());
        this.serverList = new ServerListPacket();
        this.connection.registerHandler(new FlagPacketHandler());
        this.connection.registerHandler(this.serverList);
        this.connection.registerHandler(new WebLoginPacket());
    }

    public void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection.clearHandlers();
            this.connection = null;
        }
        this.connecting = false;
    }

    /**
     * The game server has taken the login, and its link has closed this one (SocketManager keeps
     * one socket): connect may open the gateway again, with the same handlers.
     */
    public void reportLogin() {
        this.connecting = false;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public Vector getServers() {
        return this.serverList.getServers();
    }

    public String getServerName() {
        return this.serverList.getServerNames();
    }

    public void connect() {
        if (!this.connecting) {
            this.connecting = true;
            // Channel 0 takes the host and port from the first default entry, using its name as
            // the host and its count as the port; any other channel uses the address and port
            // GameActivity holds.
            if (GameActivity.getInstance().getChannelID() == 0) {
                this.connection.connect(GameManager.defaultAds[0].name, String.valueOf(GameManager.defaultAds[0].count));
            } else {
                this.connection.connect(GameActivity.getInstance().getAddress(), GameActivity.getInstance().getPort());
            }
        }
    }


    private class ConnectionListener implements ErrorListener {
        @Override
        public void onError(Exception error) {
            error.printStackTrace();
            SoundEffects.playSound((byte) 0, 1);
            // Early failures retry: connecting is cleared so that the reconnect can call connect
            // again.
            if (!reconnecting) {
                if (GameActivity.getInstance().isLastReconnect()) {
                    reconnecting = true;
                }
                connecting = false;
                GameActivity.getInstance().reconnect();
            } else {
                GameMain.pushScreen(new ScreenHandler());
            }
        }

        @Override
        public void onCommandError(Exception error, String command) {
            System.out.println("replyException");
            error.printStackTrace();
        }

        @Override
        public void onEndOfStream(Exception error) {
            System.out.println("EOFException");
            error.printStackTrace();
        }

        @Override
        public void onReadError(Exception error) {
            System.out.println("unbeknown");
            error.printStackTrace();
        }

        private class ScreenHandler extends Component {
            /**
             * Centred on the screen; finishing it plays a sound and exits the app.
             */
            private TitledPanel dialog = new TitledPanel("无法连接服务器", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                @Override
                public void finish() {
                    SoundEffects.playSound((byte) 4, 1);
                    GameActivity.exit();
                }
            };


            public ScreenHandler() {
            }

            @Override
            public void press(int x, int y) {
                // Presses outside the dialog are dropped, while release below forwards every
                // release.
                if (this.dialog.isInside(x, y)) {
                    this.dialog.press(x, y);
                }
            }

            @Override
            public void draw(Graphics graphics) {
                GameMain.saveStacks();
                Fonts.drawOverlay(graphics);
                this.dialog.draw(graphics);
            }

            @Override
            public void release(int x, int y) {
                this.dialog.release(x, y);
            }
        }
    }

    private class FlagPacketHandler implements MessageHandler {
        @Override
        public String prepare() {
            return "0";
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // Authorized only when the first byte is 0; an empty stream reads -1 and leaves it
            // false.
            authorized = stream.read() == 0;
        }
    }
}
