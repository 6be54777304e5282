/*
 * Shows an item's details in a CardPanel, built either at once from given input or from the reply
 * to command 75. DetailResponse reads the reply, builds the panel or shows a message, and then
 * sets isloading. The next draw calls requestDetail, which removes this loading screen and, if a
 * panel exists, pushes it inside a PanelWrapper along with the close listener. Until then, draw
 * shows a LoadingAnimation that init creates.
 */
package game.ui.panel;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.notice.ClickListener;
import app.battle6.Fonts;
import app.ui.widget.button.ButtonBase;
import app.ui2.CardPanel;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;
import protocol.command.Command;

public class ItemInfoScreen extends Component {
    private ButtonBase[] buttons;
    private ClickListener closeListener;
    private int columnCount;
    private CardPanel content;
    private int height;
    /**
     * Set when a reply has been handled or the panel was built up front; requestDetail clears it
     * so the swap happens only once.
     */
    private boolean isloading;
    private LoadingAnimation painter;
    private int width;

    private class DetailResponse implements MessageHandler {
        @Override
        public String prepare() {
            // Matches the command byte 75 sent in requestData.
            return String.valueOf(75);
        }

        @Override
        public void handle(ByteArrayInputStream bi) {
            // Unregisters before reading, so only one reply is handled.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
                ExtendedDataInput in = new ExtendedDataInput(bi);
                byte reason;
                // The first byte gives the reply kind: kind 4 carries panel data directly, while
                // kinds 8, 13, 17 and any other kind are followed by a reason byte, where 0 means
                // panel data follows.
                switch (in.readByte()) {
                    case (byte) 4:
                        reason = (byte) 0;
                        ItemInfoScreen.this.createViewer(in);
                        break;
                    case (byte) 8:
                        // For the bytes 8 and then 1, a message is shown and the nonzero reason
                        // closes the screen below.
                        reason = in.readByte();
                        switch (reason) {
                            case (byte) 0:
                                ItemInfoScreen.this.createViewer(in);
                                break;
                            case (byte) 1:
                                Fonts.broadcastMessage("副本已经关闭", 1);
                                break;
                            case (byte) 2:
                                Fonts.broadcastMessage("查看道具异常", 1);
                                break;
                            default:
                                Fonts.broadcastMessage("物品信息错误", 1);
                                break;
                        }
                        break;
                    case (byte) 13:
                        reason = in.readByte();
                        switch (reason) {
                            case (byte) 0:
                                ItemInfoScreen.this.createViewer(in);
                                break;
                            case (byte) 1:
                                Fonts.broadcastMessage("邮件信息错误", 1);
                                break;
                            case (byte) 2:
                                Fonts.broadcastMessage("物品信息错误", 1);
                                break;
                            default:
                                Fonts.broadcastMessage("物品信息错误", 1);
                                break;
                        }
                        break;
                    case (byte) 17:
                        reason = in.readByte();
                        switch (reason) {
                            case (byte) 0:
                                ItemInfoScreen.this.createViewer(in);
                                break;
                            case (byte) 1:
                                Fonts.broadcastMessage("您还没有公会", 1);
                                break;
                            case (byte) 2:
                                Fonts.broadcastMessage("该区域不属于己方公会势力", 1);
                                break;
                            case (byte) 3:
                                Fonts.broadcastMessage("该物品不存在", 1);
                                break;
                            default:
                                Fonts.broadcastMessage("物品信息错误", 1);
                                break;
                        }
                        break;
                    default:
                        reason = in.readByte();
                        switch (reason) {
                            case (byte) 0:
                                ItemInfoScreen.this.createViewer(in);
                                break;
                            default:
                                // An unknown kind with a nonzero reason shows a popup instead of a
                                // broadcast message.
                                Fonts.showTextPopup("当前物品不能查看！");
                                break;
                        }
                }
                // Any nonzero reason removes this screen at once.
                if (reason != (byte) 0) {
                    ItemInfoScreen.this.close();
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even after a read error, so the next draw still runs requestDetail, which
            // removes the screen if no panel was built.
            ItemInfoScreen.this.isloading = true;
        }
    }

    public ItemInfoScreen(ExtendedDataInput in) {
        // Defaults to half the screen in each direction with three columns, so a 640x360 screen
        // gives a 320x180 panel.
        this.width = GameCanvas.screenWidth >> 1;
        this.height = GameCanvas.screenHeight >> 1;
        this.columnCount = 3;
        createViewer(in);
        // Marked ready at once, so the first draw wraps the panel.
        this.isloading = true;
    }

    public ItemInfoScreen(Command command) {
        this.width = GameCanvas.screenWidth >> 1;
        this.height = GameCanvas.screenHeight >> 1;
        this.columnCount = 3;
        requestData(command);
    }

    public ItemInfoScreen(Command command, ButtonBase[] btns) {
        this.width = GameCanvas.screenWidth >> 1;
        this.height = GameCanvas.screenHeight >> 1;
        this.columnCount = 3;
        this.buttons = btns;
        requestData(command);
    }

    private void createViewer(ExtendedDataInput in) {
        if (this.buttons != null) {
            this.content = new CardPanel(in, this.buttons, this.width, this.height, this.columnCount);
        } else {
            this.content = new CardPanel(in, this.width, this.height, this.columnCount);
        }
    }

    private void requestData(Command command) {
        try {
            byte[] buf = command.encode();
            if (!(command == null || buf == null)) {
                GameMain.screenFont.registerHandler(new DetailResponse());
                GameMain.screenFont.sendCommandWithData((byte) 75, buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    /**
     * Affects only a panel not yet built; the input constructor builds its panel right away.
     */
    public void setLayout(int w, int h, int column) {
        this.width = w;
        this.height = h;
        this.columnCount = column;
    }

    public void setCloseListener(ClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void draw(Graphics g) {
        // painter is created in init, so init must run before the first draw.
        this.painter.draw(g);
        requestDetail();
    }

    @Override
    public void init() {
        this.painter = new LoadingAnimation();
    }

    public void requestDetail() {
        if (this.isloading) {
            this.isloading = false;
            if (this.content != null) {
                // Removes this screen before pushing the wrapper.
                close();
                PanelWrapper wrapper = new PanelWrapper(this.content);
                wrapper.setListener(this.closeListener);
                GameMain.pushScreen(wrapper);
                return;
            }
            close();
        }
    }
}
