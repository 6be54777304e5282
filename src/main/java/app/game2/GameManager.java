/*
 * Holds session-wide statics and the routines that clear or replace the active screen. reportError
 * flattens an exception into one '$'-separated string and pushes a full-screen ErrorScreen that a
 * tap removes. resetGame tears down the session: it deletes stored records, resets flags across
 * subsystems, and disposes each shared scene holder and sets it to null. It then clears the caches
 * and restores timeoutSeconds. Code that reads those holders, such as MessageSender, needs them
 * assigned again after a reset.
 */
package app.game2;

import app.arena.ArenaHandler;
import app.cache.entry.CacheManager;
import app.chat.ChatHistory;
import app.core.NamedCount;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.proto.MapHolder;
import app.quest.SessionScreen;
import app.stats.FileStorage;
import app.ui.chat.FriendCache;
import app.ui.team.TeamScreen;
import app.battle3.SceneTransition;
import app.battle6.AssetPreloader;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import game.autobattle.AutoBattleController;
import game.battle.SceneController;
import game.state.Cooldown;
import game.task.TaskPanel;
import javax.graphics.Graphics;
import ui.HealthBar;

public class GameManager {
    public static byte difficulty;
    public static boolean loading;
    public static final NamedCount[] defaultAds = new NamedCount[]{new NamedCount("", 14999)};
    /**
     * resetGame restores this to the same 3600.
     */
    public static int timeoutSeconds = 3600;
    public static int counter = 0;

    public static void resetScreen() {
        // Pushes a null screen, the same call AsyncAction makes when its background work ends.
        GameMain.pushScreen((Component) null);
    }

    public static void reportError(Exception ex) {
        // Layout: toString, then the message, then each stack frame, each followed by '$'. A null
        // message is appended as the text "null".
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] trace = ex.getStackTrace();
        sb.append(ex.toString());
        sb.append('$');
        sb.append(ex.getMessage());
        sb.append('$');

        for (int i = 0; i < trace.length; ++i) {
            sb.append(trace[i].toString());
            sb.append('$');
        }

        GameMain.pushScreen(new ErrorScreen(sb.toString()));
    }

    public static void showMessage(String msg, int position, boolean immediate) {
        // Only position 0 broadcasts; any other position returns without output.
        switch (position) {
            case 0:
                Fonts.broadcastMessage(msg, 0);
        }

    }

    public static void resetGame() {
        FileStorage.delete("");
        FileStorage.delete("TowerMap");
        TaskPanel.showHints = true;
        Animator.running = false;
        app.game.GameManager.ready = false;
        HealthBar.fixedMode = true;
        HealthBar.reset();
        AutoBattleController.setEnabled(false);
        AutoBattleController.setUiEnabled(false);
        FriendCache.clear();
        SessionScreen.reset();
        ArenaHandler.reset();
        AssetPreloader.clearAbilities();
        TeamScreen.statusBar = null;
        // Each holder below is checked for null, so the reset runs even when that part was never
        // built. Each is then set to null so later code sees it as absent.
        if (SceneTransition.current != null) {
            // The battle is finished before any of the scene holders below are disposed.
            SceneTransition.current.finishBattle();
        }

        if (GameMain.screenFont != null) {
            GameMain.screenFont.disconnect();
            GameMain.screenFont.clearHandlers();
            GameMain.screenFont = null;
        }

        if (TeamScreen.toolbarButton != null) {
            TeamScreen.toolbarButton.dispose();
            TeamScreen.toolbarButton = null;
        }

        if (TeamScreen.overlay != null) {
            TeamScreen.overlay.dispose();
            TeamScreen.overlay = null;
        }

        if (BattleScene.player != null) {
            BattleScene.player.disposeAll();
            BattleScene.player = null;
        }

        if (BattleScene.miniMap != null) {
            BattleScene.miniMap.dispose();
            BattleScene.miniMap = null;
        }

        if (SceneController.messageBoard != null) {
            SceneController.messageBoard.dispose();
            SceneController.messageBoard = null;
        }

        if (SceneController.effectManager != null) {
            SceneController.effectManager.clear();
            SceneController.effectManager = null;
        }

        if (MapHolder.mapData != null) {
            MapHolder.mapData.release();
            MapHolder.mapData = null;
        }

        if (SceneController.entities != null) {
            SceneController.entities.clear();
            SceneController.entities = null;
        }

        // ticker is only dropped, with no dispose call.
        if (BattleScene.ticker != null) {
            BattleScene.ticker = null;
        }

        if (BattleScene.screenEffects != null) {
            BattleScene.screenEffects.dispose();
            BattleScene.screenEffects = null;
        }

        Cooldown.reset();
        CacheManager.clear();
        ChatHistory.clearHistory();
        ImageLoader.releaseAll();
        // Back to the field's initial value.
        timeoutSeconds = 3600;
        // Requests a collection after the references above were released; the VM may ignore the
        // request.
        System.gc();
    }

    /**
     * Full-screen report of a flattened exception; a press anywhere on it removes it.
     */
    private static class ErrorScreen extends Component {
        private TextLabel panel;

        public ErrorScreen(String text) {
            this.panel = new TextLabel(Fonts.fontSize20, text);
            // 16777215 is 0xFFFFFF.
            this.panel.setBaseColor(16777215);
        }

        @Override
        public void press(int x, int y) {
            GameMain.removeScreen(this);
        }

        @Override
        public void draw(Graphics g) {
            // The whole screen is filled with color 0 before the label is placed and drawn, so
            // nothing of the screen beneath shows through.
            g.setRgb(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.panel.place(0, 0, 20);
            this.panel.draw(g);
        }
    }
}
