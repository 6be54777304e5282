/*
 * Runs a battle replay, then a timed results panel. The constructor reads an ActionSet, lists
 * every frame whose width differs from the main frame's in a ResultPanel2, and hands all frames to
 * a BattleLayer. init registers nine message handlers and sends command 110. prepare then steps
 * through three phases: it requests a spawn until the 208 handler calls markStarted; once started,
 * it waits 2000 ms after the layer can spawn, then sets finished and sends commands 208 and 50;
 * once finished, it counts the panel's seconds down and ends the session. The handlers also fill
 * the panel's experience and reputation and pass rewards to the team toolbar.
 */
package app.battle3;

import app.battle2.ActionSet;
import app.battle2.Frame;
import app.battle4.BattleLayer;
import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.ui.team.TeamScreen;
import game.battle.Squad;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

public class ResultPanel extends Component {
    private ResultPanel2 resultPanel;
    /**
     * The main frame; its width value marks this side, and the other frames are listed as the
     * results.
     */
    private Frame battleField;
    private BattleLayer battleLoop;
    private boolean finished;
    /**
     * 0 means the 2000 ms wait has not begun; set on the first started tick at which the layer can
     * spawn.
     */
    private long startTime;
    /**
     * Set only by markStarted, which the 208 handler calls.
     */
    private boolean started;
    /**
     * Time of the last countdown step while finished.
     */
    private long lastTickTime;
    private Squad gameListener;

    public ResultPanel(Squad gameListener, ExtendedDataInput input) {
        resultPanel = new ResultPanel2(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 400, 350, 3);
        ActionSet actionSet = new ActionSet(input);
        Frame arr[] = actionSet.getFrames();
        this.battleField = actionSet.getMainFrame();
        // Frames sharing the main frame's width are not listed; each other frame shows its name
        // with attr2 as its level.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].getWidth() != this.battleField.getWidth()) {
                resultPanel.addItem(arr[i].getName(), arr[i].getAttr2());
            }
        }
        this.battleLoop = new BattleLayer();
        this.battleLoop.setCards(arr, this.battleField.getWidth());
        this.gameListener = gameListener;
    }

    /**
     * Pops to no screen, releases the layer once and clears the active battle. The null check
     * makes later calls from prepare or press harmless.
     */
    private void endSession() {
        GameMain.pushScreen(null);
        if (battleLoop != null) {
            battleLoop.release();
        }
        battleLoop = null;
        BattleScene.activeBattle = null;
    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void prepare() {
        if (finished) {
            // One step per second: from 30 the count reaches 1 after 29 steps, and the next step
            // ends the session, so the panel stays about 30 seconds.
            if (System.currentTimeMillis() - lastTickTime > 1000) {
                lastTickTime = System.currentTimeMillis();
                if (resultPanel.remainingSeconds > 1) {
                    resultPanel.remainingSeconds--;
                } else {
                    endSession();
                }
            }
        } else {
            if (started) {
                if (battleLoop != null && battleLoop.canSpawn()) {
                    // startTime is set only once, so the 2000 ms counts from the first tick at
                    // which the layer could spawn.
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }

                    long timeFlow = System.currentTimeMillis() - startTime;
                    // After 2000 ms the panel takes over, the squad's path queue is emptied and
                    // commands 208 and 50 are sent; an IOException is only printed, and the panel
                    // still shows.
                    if (timeFlow >= 2000) {
                        finished = true;
                        //战斗结果处理
                        gameListener.pathQueue.removeAllElements();
                        try {
                            GameMain.screenFont.sendCommand((byte) 208);
                            GameMain.screenFont.sendCommand((byte) (50));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //战斗结果处理

                        started = true;
                        // Starts the countdown clock from the moment the panel appears.
                        lastTickTime = System.currentTimeMillis();
                    }
                }
            } else {
                // Before the start message arrives, keep requesting a spawn whenever the layer
                // allows one.
                if (battleLoop != null && battleLoop.canSpawn()) {
                    battleLoop.requestSpawn();
                }
            }
            // The layer keeps updating in both phases before finished.
            if (battleLoop != null) {
                battleLoop.prepare();
            }
        }
    }

    @Override
    public void press(int x, int y) {
        // A press during the results panel ends the session at once; earlier presses are ignored.
        if (finished) {
            endSession();
        }
    }

    @Override
    public void draw(Graphics g) {
        // battleLoop is drawn only before finished; it becomes null only in endSession, which is
        // reached only after finished is set.
        if (finished) {
            resultPanel.draw(g);
        } else {
            battleLoop.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
    }

    /**
     * prepare gives the handler's id, 111, as a string.
     */
    private class ResultRequestHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(111);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            ExtendedDataInput d = new ExtendedDataInput(input);
            try {
                Fonts.hidePopup();
                // The single byte is read and discarded.
                d.readByte();
                try {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    ExtendedDataOutput o = new ExtendedDataOutput(bo);
                    // The reply is command 111 carrying the two bytes 245 and 1.
                    o.writeByte(245);
                    o.writeByte(1);
                    byte[] b = bo.toByteArray();
                    o.close();
                    bo.close();
                    GameMain.screenFont.sendCommandWithData((byte) 111, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same 111 reply as ResultRequestHandler, without reading any input.
     */
    private class SaveStateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(112);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ExtendedDataOutput o = new ExtendedDataOutput(bo);
                o.writeByte(245);
                o.writeByte(1);
                byte[] b = bo.toByteArray();
                o.close();
                bo.close();
                GameMain.screenFont.sendCommandWithData((byte) 111, b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LevelMessageHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(208);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            // read gives -1 on an empty stream, which matches no case.
            int result = input.read();
            if (battleField != null) {
                switch (result) {
                    case 1:
                        if (battleField.getWidth() == 1) {

                        }
                        break;
                    case 2:
                        if (battleField.getWidth() == 0) {

                        }
                        break;
                }
            }

            // Always runs, whatever the result byte, and moves prepare into its started phase.
            markStarted();
        }
    }

    /**
     * Reads one int and discards it.
     */
    private class IgnoredMessageHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(113);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                new ExtendedDataInput(input).readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LevelUpHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(149);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                int level = new ExtendedDataInput(input).readInt();
                // BattleScene.player must be non-null here, because only IOException is caught.
                if (BattleScene.player.level == level) {
                    // OnLevelUp is called only when the received level equals the player's level
                    // and the channel ID is 70.
                    if (GameActivity.getInstance().getChannelID() == 70) {
                        GameActivity.getInstance().OnLevelUp();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private class ExpRewardHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(139);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(input);
                int exp = d.readInt();
                // Only positive experience goes to the team toolbar.
                if (exp > 0) {
                    TeamScreen.toolbarButton.addExpGain(exp);
                }
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PrestigeRewardHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(142);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(input);
                // Wire order: int experience, long bonus-experience time left (ms), int reputation.
                resultPanel.expGained = d.readInt();
                // The long is read only to reach the reputation int.
                d.readLong();
                int c = d.readInt();
                resultPanel.reputationGained = c;
                // The panel shows the reputation even when it is 0 or negative, but only a
                // positive value goes to the toolbar.
                if (c > 0) {
                    TeamScreen.toolbarButton.addPrestigeGain(c);
                }
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ItemRewardHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(140);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(input);
                // Wire order: int, byte, UTF name, int, type byte, count byte; the int and byte
                // fields are skipped, and count is passed before type.
                d.readInt();
                d.readByte();
                String name = d.readUTF();
                d.readInt();
                byte type = d.readByte();
                byte count = d.readByte();
                TeamScreen.toolbarButton.addItemGain(name, count, type);
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads an int and a status byte; the status is not acted on.
     */
    private class StatusHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(115);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            try {
                ExtendedDataInput d = new ExtendedDataInput(input);
                d.readInt();
                byte status = d.readByte();
                switch (status) {
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init() {
        // Handlers are registered before command 110 is sent.
        GameMain.screenFont.registerHandler(new ResultRequestHandler());
        GameMain.screenFont.registerHandler(new SaveStateHandler());
        GameMain.screenFont.registerHandler(new PrestigeRewardHandler());
        GameMain.screenFont.registerHandler(new ItemRewardHandler());
        GameMain.screenFont.registerHandler(new IgnoredMessageHandler());
        GameMain.screenFont.registerHandler(new LevelUpHandler());
        GameMain.screenFont.registerHandler(new StatusHandler());
        GameMain.screenFont.registerHandler(new ExpRewardHandler());
        GameMain.screenFont.registerHandler(new LevelMessageHandler());
        try {
            // An IOException is only printed, and the screen stays, so prepare keeps requesting
            // spawns.
            GameMain.screenFont.sendCommand((byte) 110);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the 208 handler; prepare's 2000 ms wait begins only after this.
     */
    public void markStarted() {
        started = true;
    }
}
