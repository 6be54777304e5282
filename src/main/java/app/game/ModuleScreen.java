/*
 * Per-frame controller for the opening screen. prepare reports the channel id once the network is
 * authorized, advances the prompt and the fade, then goes through two stages: entering the game,
 * and later showing the HUD widgets and enabling input. Touches are ignored until the fade overlay
 * has faded out. Once the server list is loaded, a touch changes the menu state and speeds up the
 * prompt's blinking. draw shows the prompt when the list is loaded and the searching spinner
 * otherwise.
 */
package app.game;

import app.core.FallingSpriteLayer;
import app.game.info.InfoPanel;
import app.game.scene.MenuScreen;
import app.net2.ConnectionManager;
import app.game4.GameMain;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import ysj.main.GameActivity;

public class ModuleScreen extends Component {
    private byte stage;
    private boolean channelReported;

    private LoadingBar topBar;
    private AnyKeyPrompt bottomBar;

    private GameManager game;
    private FallingSpriteLayer healthBar;
    private MenuScreen energyBar;
    private InfoPanel rewardTracker;
    private FadeOverlay fadeOverlay;
    private ConnectionManager network;
    private SearchingScreen menuPanel;

    public ModuleScreen(GameManager game, FallingSpriteLayer healthBar, MenuScreen energyBar, InfoPanel rewardTracker, FadeOverlay fadeOverlay, ConnectionManager net) {
        this.game = game;
        this.healthBar = healthBar;
        this.energyBar = energyBar;
        this.rewardTracker = rewardTracker;
        this.fadeOverlay = fadeOverlay;
        network = net;
        topBar = new LoadingBar();
        bottomBar = new AnyKeyPrompt();
        // Places the prompt 9 px above the top bar's height from the bottom; with height 480, bar
        // 40 and prompt 20 that is y 411.
        bottomBar.setY(GameCanvas.screenHeight - topBar.getHeight() - 9 - bottomBar.getHeight());
        menuPanel = new SearchingScreen();
    }

    @Override
    public void prepare() {
        if (network != null && network.isAuthorized() && !channelReported) {
            // The flag is set before sending, so the channel id is sent at most once even if the
            // send throws.
            channelReported = true;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExtendedDataOutput dos = new ExtendedDataOutput(baos);
                dos.writeShort(GameActivity.getInstance().getChannelID());
                byte[] data = baos.toByteArray();
                baos.close();
                dos.close();
                network.connection.sendCommandWithData((byte)11, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bottomBar.update();

        if (fadeOverlay != null) {
            fadeOverlay.fadeStep();
        }

        switch (stage) {
            case 0:
                // Stage 0 becomes 1 once energy is below 100 and the prompt reports state 2. Stage
                // 1 has no exit, so it re-enables the widgets and input on every frame while its
                // condition holds.
                if (energyBar.getEnergy() < 100 && bottomBar.getState() == 2) {
                    game.enterGame();
                    stage = 1;
                    GameMain.pushScreen((Component)null);
                }
                break;
            case 1:
                if (energyBar.getEnergy() <= 0 && bottomBar.getState() == 2) {
                    energyBar.setVisible(true);
                    healthBar.setVisible(true);
                    rewardTracker.setVisible(true);
                    game.setAllowInput(true);
                }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        GameActivity.log("first module keypressed");
    }

    @Override
    public void press(int x, int y) {
        // With no overlay, or once its alpha reaches 0, touches count; before the server list
        // loads they still do nothing.
        if (fadeOverlay == null || fadeOverlay.getAlpha() <= 0) {
            if (network.serverList.isLoaded()) {
                energyBar.setState((byte)1);
                bottomBar.setFastBlink();
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        energyBar.draw(g);

        if (network.serverList.isLoaded()) {
            bottomBar.draw(g);
        } else {
            menuPanel.draw(g);
        }

        topBar.draw(g);
        rewardTracker.draw(g);

        if (fadeOverlay != null) {
            // Turning visibility off stops the overlay's own draw, but renderFaded ignores that
            // flag, so the overlay keeps fading over this screen until alpha reaches 0.
            fadeOverlay.setVisible(false);
            fadeOverlay.renderFaded(g);
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        GameActivity.log("first module keyReleased");
    }
}
