/*
 * Shows two text buttons over a 240-by-128 area; a release outside that area after a press outside
 * it closes the popup, and claiming a button replaces it with an amount screen. Each amount screen
 * wraps a Dialog2 and sends message 54 with game.getMp() as an int and the chosen amount as a
 * byte. A MessageHandler keyed "54" is registered on GameMain.screenFont before sending. The free
 * screen handles one reply under a wait screen; the batch screen keeps a loading panel up and may
 * resend from its reply handler. The listener's onReset runs, when one is set, on a non-zero free
 * reply and whenever the batch run stops.
 */
package app.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.ui.listener.SlotListener;
import app.ui.widget.button.themed.TextButton;
import app.effects2.TextEffect;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

// A dialog that lets the user choose one of the split options:
// - free split
// - batch split

public class SplitDialog extends Component {
    private SlotListener listener;
    private boolean outOfBounds;

    private BaseStats game;
    private ModeSprite frameBackground;
    private FreeSplitButton freeSplitButton;
    private BatchSplitButton batchSplitButton;

    public SplitDialog(BaseStats game, int posX, int posY, int alignment) {
        this.game = game;
        // frameBackground is the hit area for outside touches and the anchor the buttons are
        // placed from.
        frameBackground = new ModeSprite(240, 128, 0);
        frameBackground.place(posX, posY, alignment);
        freeSplitButton = new FreeSplitButton();
        batchSplitButton = new BatchSplitButton();
    }

    @Override
    public void press(int x, int y) {
        if (frameBackground.isInside(x, y)) {
            if (freeSplitButton.isInside(x, y)) {
                freeSplitButton.setSelected(true);
            } else if (batchSplitButton.isInside(x, y)) {
                batchSplitButton.setSelected(true);
            }
        } else {
            // The flag is only set here; release reads it to decide between closing and handing
            // the touch to the buttons.
            outOfBounds = true;
        }
    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics g) {
        // The free button's bottom sits 4 pixels above the area's centre and the batch button's
        // top 4 pixels below, both centred horizontally.
        freeSplitButton.place(frameBackground.getPosX(), frameBackground.getPosY() - 4, Graphics.BOTTOM | Graphics.HCENTER);
        freeSplitButton.draw(g);

        batchSplitButton.place(frameBackground.getPosX(), frameBackground.getPosY() + 4, Graphics.TOP | Graphics.HCENTER);
        batchSplitButton.draw(g);
    }

    @Override
    public void release(int x, int y) {
        // Closing needs both the earlier outside press and an outside release; a press outside
        // followed by a release inside falls through to the buttons.
        if (outOfBounds && !frameBackground.isInside(x, y)) {
            GameMain.removeScreen(this);
        } else {
            if (freeSplitButton.onNormalClick() && freeSplitButton.isInside(x, y)) {
                freeSplitButton.onClaim();
            } else if (batchSplitButton.onNormalClick() && batchSplitButton.isInside(x, y)) {
                batchSplitButton.onClaim();
            }

            freeSplitButton.setSelected(false);
            batchSplitButton.setSelected(false);
        }
    }

    private class BatchSplitButton extends TextButton {

        public BatchSplitButton() {
            setText("批量拆分");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);

            GameMain.removeScreen(SplitDialog.this);
            GameMain.pushScreen(new BatchSplitScreen());
        }
    }

    private class FreeSplitButton extends TextButton {

        public FreeSplitButton() {
            setText("自由拆分");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);

            GameMain.removeScreen(SplitDialog.this);
            GameMain.pushScreen(new FreeSplitScreen());
        }
    }

    // ********************************************************************
    // Split screens
    // Each shows an input dialog for the split amount and sends the request.
    // ********************************************************************

    private class FreeSplitScreen extends Component {
        private Dialog2 splitInput = new Dialog2(game) {

            @Override
            public void onConfirm() {
                // The screen is removed first; the wait screen stays up until the reply handler
                // hides it.
                GameMain.removeScreen(FreeSplitScreen.this);

                try {
                    Fonts.showWaitScreen();

                    // Registering before the send means the handler is in place when the reply to
                    // 54 arrives.
                    GameMain.screenFont.registerHandler(new FreeSplitResponse());

                    PacketBuilder out = new PacketBuilder();
                    ExtendedDataOutput os = out.getWriter();

                    os.writeInt(game.getMp());
                    os.writeByte(getSelection());

                    out.send((byte) 54);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                GameMain.removeScreen(FreeSplitScreen.this);
            }
        };

        public FreeSplitScreen() {
            
        }

        @Override
        public void press(int x, int y) {
            if (splitInput.isInside(x, y)) {
                splitInput.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            // Re-centred on the screen every frame; >> 1 halves the screen size.
            splitInput.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            splitInput.draw(g);
        }

        @Override
        public void release(int x, int y) {
            // Release and onReleased are passed on without a hit test, unlike press, so the dialog
            // also sees touches that end outside it.
            splitInput.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            splitInput.onReleased(x, y);
        }

        private class FreeSplitResponse implements MessageHandler {

            @Override
            public String prepare() {
                return String.valueOf(54);
            }

            @Override
            public void handle(ByteArrayInputStream is) {
                // Unregistered first, so this handler answers only this reply.
                GameMain.screenFont.unregisterHandler(prepare());

                try {
                    ExtendedDataInput i = new ExtendedDataInput(is);

                    int result = i.readInt();

                    // A non-zero int plays a sound and resets the listener; zero broadcasts a
                    // split-failed message instead.
                    if (result != 0) {
                        SoundEffects.playSound((byte) 6, 1);

                        if (listener != null){
                        	listener.onReset();
                        }
                    } else {
                        Fonts.broadcastMessage("拆分失败", 2);
                    }

                    i.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after the try block even when reading throws an Exception, so the wait
                // screen shown in onConfirm is hidden.
                Fonts.hideWaitScreen();
            }
        }
    }

    private class BatchSplitScreen extends Component {
        /**
         * One loading panel per screen: pushed on confirm and removed by the reply handler when
         * the run stops.
         */
        private Component background = new SplitLoadingPanel();
        // Input dialog for the amount of each split
        private Dialog2 splitInput = new Dialog2(game) {

            @Override
            public void onConfirm() {
                GameMain.removeScreen(BatchSplitScreen.this);

                // total is game.getMaxExp() and sent is the chosen amount; the handler is
                // registered before the panel is pushed and the first packet sent.
                GameMain.screenFont.registerHandler(new BatchSplitResponse(game.getMaxExp(),getSelection()));
                GameMain.pushScreen(background);

                sendBatchSplit(getSelection());
            }

            @Override
            public void onCancel() {
                GameMain.removeScreen(BatchSplitScreen.this);
            }
        };

        public BatchSplitScreen() {
            splitInput.setTitle("请输入每份拆分的数量");
        }

        /**
         * Shared by the first send and every resend from BatchSplitResponse, each reading
         * game.getMp() at send time.
         */
        private void sendBatchSplit(int selection) {
            /* Construct a new message packet */
            try {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput output = packet.getWriter();

                output.writeInt(game.getMp());
                output.writeByte(selection);

                packet.send((byte) 54);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void press(int x, int y) {
            if (splitInput.isInside(x, y)) {
                splitInput.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            splitInput.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            splitInput.draw(g);
        }

        @Override
        public void release(int x, int y) {
            splitInput.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            splitInput.onReleased(x, y);
        }

        private class BatchSplitResponse implements MessageHandler {
            private int total;
            private int sent;

            public BatchSplitResponse(int total, int sent) {
                this.total = total;
                this.sent = sent;
            }

            @Override
            public String prepare() {
                return String.valueOf(54);
            }

            @Override
            public void handle(ByteArrayInputStream is) {
                try {
                    ExtendedDataInput i = new ExtendedDataInput(is);

                    int result = i.readInt();

                    // A non-zero reply either resends or ends the run; whenever the run ends, here
                    // or on a zero reply, the listener is reset, this handler unregistered and the
                    // loading panel removed, so the handler stays registered across resends.
                    if (result != 0) {
                        if (total - sent > 0) {
                            // Sleeps 50 ms on the thread calling handle, then sends the same
                            // amount again.
                            Thread.sleep(50);
                            sendBatchSplit(sent);
                        } else {
                            if (listener != null){
                            	listener.onReset();
                            }
                            GameMain.screenFont.unregisterHandler(prepare());
                            GameMain.removeScreen(background);
                        }
                    } else {
                        if (listener != null){
                        	listener.onReset();
                        }
                        GameMain.screenFont.unregisterHandler(prepare());
                        GameMain.removeScreen(background);
                    }
                    i.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Shows a "splitting" status message
        private class SplitLoadingPanel extends Component {
            private ImageLayer frameImage = new ImageLayer(ImageLoader.acquireImage("frame2.png", 36));
            private TextEffect loadingText = new TextEffect(Fonts.fontSize20, "玩命拆分中...", 0x00FFFFFF);

            public SplitLoadingPanel() {
                // The text effect is started when the panel is built, before it is pushed on
                // confirm.
                loadingText.start();
            }

            @Override
            public void draw(Graphics g) {
                // Frame and text are both centred on the screen each frame, the text on the
                // frame's position.
                frameImage.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                frameImage.draw(g);
                
                loadingText.place(frameImage.getPosX(), frameImage.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
                loadingText.draw(g);
            }
        }
    }
}
