/*
 * Lists the teleport destinations reachable from one portal and sends a teleport request for the
 * row the player taps. The constructor builds the list window and a loading animation, then
 * PortalData, which registers a handler and sends command 244 with a 0 byte and the portal id. The
 * reply fills a PortalInfo array, marks which targets are unlocked and hands the array to the
 * window. draw clears the loading animation once loaded is set, and only then do presses reach the
 * window. Releasing on an unlocked row closes the panel and sends the teleport request, whose
 * reply TeleportHandler reports. Both handlers use the key "244" and remove themselves after one
 * reply.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class TeleportPanel extends Component {
    /**
     * Sent in both the list request and the teleport request.
     */
    private int portalId;
    private PortalListWindow listWindow;
    private LoadingAnimation loading;
    private PortalData portalData;

    public TeleportPanel(int portalId) {
        this.portalId = portalId;
        // The window must exist before PortalData is built, because PortalData sends the request
        // and its reply handler fills this window through applyPortalData.
        this.listWindow = new PortalListWindow();
        this.loading = new LoadingAnimation();
        this.portalData = new PortalData();
    }

    private void applyPortalData(PortalData data) {
        this.listWindow.setPortalData(data);
    }

    /**
     * Called every frame, and clears loading only once the reply has set loaded. On a failed reply
     * the handler closes the panel instead, so loading stays set.
     */
    private void finishLoading() {
        if (this.loading == null) {
            return;
        }
        if (this.portalData == null) {
            return;
        }
        if (this.portalData.loaded) {
            loading = null;
        }
    }

    private void closePanel() {
        GameMain.removeScreen(this);
    }

    /**
     * Window at x 8, vertically centred, 480 wide and 72 shorter than the screen. It holds a
     * background image, a title image, the destination list and an exit button.
     */
    private class PortalListWindow extends ItemPanel {
        /**
         * This initializer runs after the ItemPanel constructor, so getWidth and getHeight already
         * give the window size. If they return the sizes passed in, a 480-high screen gives a
         * 408-high window and a 416 by 316 list.
         */
        private PortalList listView = new PortalList(getWidth() - 64, getHeight() - 92);

        public PortalListWindow() {
            super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 72,
                6);
            super.setBackground(loadImage("rect13.png", 5));
            super.setRightPanel(this.listView);
            super.setTopPanel(new ImageLayer(loadImage("title_area_transfer.png", 5)));
            super.addItem(new ExitButton());
        }

        /**
         * Called only from the list reply handler, after targets has been filled.
         */
        public void setPortalData(PortalData data) {
            this.listView.setTargets(data.targets);
        }

        private class ExitButton extends FrameButton {
            public ExitButton() {
            }

            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            /**
             * Plays sound 3 and removes the whole TeleportPanel.
             */
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                TeleportPanel.this.closePanel();
            }
        }

        /**
         * List area that owns the row list and the one background image every row uses.
         */
        private class PortalList extends Sprite {
            private Image background;
            private PortalRows rows;

            public PortalList(int width, int height) {
                this.setRect(posX, posY, width, height, alignment);
                // Built once from rect3.png and the list width through ProgressBar, then passed to
                // every PortalCell.
                this.background = new ProgressBar(loadImage("rect3.png", 5), this.getWidth()).getImage();
                this.rows = new PortalRows(width, height);
            }

            /**
             * Every row's cost column gets the width of the largest cost's digit label. With costs
             * 50, 300 and 1200, every row reserves the width of "1200". An empty array gives
             * maxCost 0 and adds no rows.
             */
            public void setTargets(PortalInfo[] infos) {
                int maxCost = 0;
                for (int i = 0; i < infos.length; ++i) {
                    if (infos[i].cost > maxCost) {
                        maxCost = infos[i].cost;
                    }
                }
                int width = new NumberLabelC(String.valueOf(maxCost)).getWidth();
                for (int i = 0; i < infos.length; ++i) {
                    this.rows.draw(new PortalCell(this.background, infos[i], width));
                }
            }

            /**
             * Only presses inside the rows are forwarded, while releases always are.
             */
            public void press(int x, int y) {
                if (this.rows.isInside(x, y)) {
                    this.rows.press(x, y);
                }
            }

            public void draw(Graphics g) {
                this.rows.place(getPosX(), getPosY(), 3);
                this.rows.draw(g);
            }

            public void release(int x, int y) {
                this.rows.release(x, y);
            }

            public void onReleased(int x, int y) {
                this.rows.onReleased(x, y);
            }

            protected void onDetach() {
                if (this.rows != null) {
                    this.rows.dispose();
                }
            }

            /**
             * Scrollable row list with a scroll bar to its right. It remembers the pressed row in
             * selected so that release can decide whether to teleport.
             */
            private class PortalRows extends ListSprite {
                private PortalCell selected;
                /**
                 * Initialized after super(width, height), so the bar length is this list's height
                 * minus 24.
                 */
                private TimedBar scrollBar = new TimedBar(getHeight() - 24);

                public PortalRows(int width, int height) {
                    super(width, height);
                }

                /**
                 * The panel is closed before the request goes out, so the outcome is reported only
                 * by TeleportHandler's message. The body is byte 1, the portal id and the target's
                 * typeId on command 244; the list request used byte 0 on the same command.
                 */
                private void requestTeleport(PortalInfo info) {
                    TeleportPanel.this.closePanel();
                    try {
                        Fonts.showWaitScreen();
                        // Registered before sending so it is in place for the reply; it hides the
                        // wait screen when it handles that reply.
                        GameMain.screenFont.registerHandler(new TeleportHandler(info));

                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        ExtendedDataOutput dataOutput = new ExtendedDataOutput(outStream);
                        dataOutput.writeByte(1);
                        dataOutput.writeInt(TeleportPanel.this.portalId);
                        dataOutput.writeByte(info.typeId);

                        byte[] data = outStream.toByteArray();
                        outStream.close();
                        dataOutput.close();
                        GameMain.screenFont.sendCommandWithData((byte) 244, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * When isScrolling() reports true, the row returned by setCount(x, y) is
                 * highlighted and kept in selected for release to check.
                 */
                public void press(int x, int y) {
                    super.press(x, y);
                    if (this.isScrolling()) {
                        PortalCell cell = (PortalCell) this.setCount(x, y);
                        if (cell != null) {
                            cell.setHighlighted(true);
                            this.selected = cell;
                        }
                    }
                }

                public void draw(Graphics g) {
                    super.draw(g);
                    // When getScrollOffset() reports false, the bar is placed 8 right of the list.
                    // It is adjusted from the list top, the first row's top, the offset, the
                    // visible height and the content height before being drawn.
                    if (!this.getScrollOffset()) {
                        this.scrollBar.place(this.getRight() + 8, this.getPosY(), 6);
                        this.scrollBar.adjust(this.getTop(), this.getHeadItem().getTop(),
                            this.getOffset(), this.getHeight(), this.getContentHeight());
                        this.scrollBar.draw(g);
                    }
                }

                /**
                 * When setHGap(y) reports false, a teleport is tried only if the remembered row is
                 * still highlighted and the release lands inside it; a locked row just shows a
                 * not-opened message. Whenever a row is remembered, it is un-highlighted at the
                 * end.
                 */
                public void release(int x, int y) {
                    super.release(x, y);
                    if (!this.setHGap(y)) {
                        if (this.selected != null) {
                            if (selected.isHighlighted()) {
                                if (this.selected.isInside(x, y)) {
                                    SoundEffects.playSound((byte) 4, 1);
                                    if (this.selected.getInfo() != null) {
                                        if (this.selected.getInfo().unlocked) {
                                            this.requestTeleport(this.selected.getInfo());
                                        } else {
                                            Fonts.broadcastMessage("该区域尚未开启！", 2);
                                        }
                                    }
                                }
                            }
                            this.selected.setHighlighted(false);
                        }
                    }
                }

                /**
                 * When setHGap(y) reports true, the remembered row is un-highlighted without any
                 * teleport. When isScrolling() reports true, scrollBar.start() is called.
                 */
                public void onReleased(int x, int y) {
                    super.onReleased(x, y);
                    if (this.setHGap(y)) {
                        if (this.selected != null) {
                            this.selected.setHighlighted(false);
                        }
                    }
                    if (this.isScrolling()) {
                        this.scrollBar.start();
                    }
                }
            }

            /**
             * One destination row: the frame, the name, the level range, and either the cost or a
             * red not-activated label.
             */
            private class PortalCell extends ListItem {
                private PortalInfo info;
                private ImageLayer frame;
                private TextLabel nameLabel;
                private TextLabel levelLabel;
                private Sprite actionLabel;
                private int width;

                public PortalCell(Image frameImage, PortalInfo info, int width) {
                    this.info = info;
                    this.width = width;
                    this.frame = new ImageLayer(frameImage);

                    // An unlocked row uses white text, a coloured level range and a CostDisplay. A
                    // locked row uses grey text and puts the not-activated label where the cost
                    // would be.
                    if (info.unlocked) {
                        this.nameLabel = new TextLabel(Fonts.fontSize20, info.name);
                        this.nameLabel.setBaseColor(0xFFFFFF);
                        // The text starts with ¤ and the colour Fonts.getLevelColor returns for
                        // the midpoint level, and ends with ¤FFFFFF. Levels 20 and 30 give
                        // midpoint 25; integer division rounds down, so 20 and 31 also give 25.
                        this.levelLabel = new TextLabel(Fonts.fontSize18, "¤" +
                            Fonts.getLevelColor((info.maxLevel + info.minLevel) / 2) + "等级" + info.minLevel + " - 等级" +
                            info.maxLevel + "¤FFFFFF");
                        this.levelLabel.setBaseColor(0xFFFFFF);
                        this.actionLabel = new CostDisplay(info.cost, width);
                    } else {
                        this.nameLabel = new TextLabel(Fonts.fontSize20, info.name);
                        this.nameLabel.setBaseColor(0xCCCCCC);
                        this.levelLabel = new TextLabel(Fonts.fontSize18, "等级" + info.minLevel + " - 等级" +
                            info.maxLevel);
                        this.levelLabel.setBaseColor(0xCCCCCC);
                        this.actionLabel = new TextLabel(Fonts.fontSize20, "未激活");
                        ((TextLabel) this.actionLabel).setBaseColor(0xE3170D);
                    }

                    // The row is 8 wider and 3 taller than the frame image.
                    this.setRect(posX, posY, frameImage.getWidth() + 8, frameImage.getHeight() + 3,
                        alignment);
                }

                public PortalInfo getInfo() {
                    return this.info;
                }

                public void draw(Graphics g) {
                    // A highlighted row shifts its frame by 1 on both axes. The labels are placed
                    // from the frame's edges, so they shift with it.
                    if (this.isHighlighted()) {
                        this.frame.place(getPosX() + 1, getPosY() + 1, 3);
                    } else {
                        this.frame.place(getPosX(), getPosY(), 3);
                    }
                    this.frame.draw(g);
                    nameLabel.place(this.frame.getLeft() + 16, this.frame.getPosY() - 2, 6);
                    nameLabel.draw(g);
                    levelLabel.place(nameLabel.getRight() + 8, nameLabel.getBottom(), 36);
                    levelLabel.draw(g);
                    // Anchored 40 plus half the reserved cost width left of the frame's right
                    // edge: with the frame's right edge at 400 and a width of 40, it sits at 340.
                    // Locked rows use the same spot for their not-activated label.
                    actionLabel.place(this.frame.getRight() - 40 - (this.width >> 1), this.frame.getPosY() - 2,
                        3);
                    actionLabel.draw(g);
                }

                protected void onDetach() {
                    if (actionLabel != null) {
                        actionLabel.dispose();
                    }
                }

                /**
                 * The coin icon followed by the cost. The width is the icon plus 8 plus the width
                 * passed in, which is the largest cost's label width, so every cost display has
                 * the same width.
                 */
                private class CostDisplay extends Sprite {
                    private ImageLayer icon;
                    private NumberLabelC amount;

                    public CostDisplay(int cost, int extraWidth) {
                        this.icon = new ImageLayer(loadImage("icon_money.png", 6));
                        this.amount = new NumberLabelC(String.valueOf(cost));
                        this.setRect(posX, posY, icon.getWidth() + 8 + extraWidth,
                            icon.getHeight(), alignment);
                    }

                    public void draw(Graphics g) {
                        this.icon.place(getLeft(), getPosY(), 6);
                        this.icon.draw(g);
                        this.amount.place(this.icon.getRight() + 8, this.icon.getPosY(), 6);
                        this.amount.draw(g);
                    }

                    protected void onDetach() {
                        if (amount != null) {
                            this.amount.dispose();
                        }
                    }
                }
            }
        }
    }

    /**
     * One destination as read from the list reply. unlocked stays false unless the reply's id list
     * contains this typeId.
     */
    private class PortalInfo {
        public byte typeId;
        public String name;
        public int minLevel;
        public int maxLevel;
        public int cost;
        public int mapX;
        public int mapY;
        public boolean unlocked;
    }

    /**
     * targets and loaded are written by the reply handler, and loaded is set before
     * applyPortalData is called.
     */
    private class PortalData {
        public PortalInfo[] targets;
        public boolean loaded;

        public PortalData() {
            try {
                GameMain.screenFont.registerHandler(new PortalDataHandler());

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                ExtendedDataOutput dataOutput = new ExtendedDataOutput(outStream);
                // The body is byte 0 and the portal id; the teleport request uses the same command
                // with byte 1.
                dataOutput.writeByte(0);
                dataOutput.writeInt(TeleportPanel.this.portalId);

                byte[] data = outStream.toByteArray();
                outStream.close();
                dataOutput.close();
                GameMain.screenFont.sendCommandWithData((byte) 244, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class PortalDataHandler implements MessageHandler {
            public String prepare() {
                return String.valueOf(244);
            }

            public void handle(ByteArrayInputStream dataStream) {
                try {
                    ExtendedDataInput dataInput = new ExtendedDataInput(dataStream);
                    // The leading byte is skipped. The next byte is the status: 0 carries the
                    // list, 1 to 4 are errors, and other values do nothing.
                    dataInput.readByte();

                    switch (dataInput.readByte()) {
                        case 0:
                            // The list holds a count and that many unlocked target ids, then a
                            // count and that many target records. Each record has the name,
                            // typeId, two map ints, min and max level bytes and the cost.
                            byte idCount = dataInput.readByte();
                            Vector vector = new Vector();
                            for (int i = 0; i < idCount; ++i) {
                                byte typeId = dataInput.readByte();
                                vector.addElement(new Integer(typeId));
                            }
                            PortalData.this.targets = new PortalInfo[dataInput.readByte()];
                            for (int i = 0; i < PortalData.this.targets.length; ++i) {
                                PortalInfo info = new PortalInfo();
                                info.name = dataInput.readUTF();
                                info.typeId = dataInput.readByte();
                                info.mapX = dataInput.readInt();
                                info.mapY = dataInput.readInt();
                                info.minLevel = dataInput.readByte();
                                info.maxLevel = dataInput.readByte();
                                info.cost = dataInput.readInt();

                                // a target is unlocked when its id was sent in the list above
                                for (int j = 0; j < vector.size(); ++j) {
                                    Integer id = (Integer) vector.elementAt(j);
                                    if (info.typeId == id.intValue()) {
                                        info.unlocked = true;
                                        // Vector.remove(Object) drops the first equal Integer, so
                                        // each id in the list unlocks at most one target, and
                                        // later targets search a shorter list.
                                        vector.remove(id);
                                        break;
                                    }
                                }
                                PortalData.this.targets[i] = info;
                            }
                            PortalData.this.loaded = true;
                            // loaded is set before the window is filled, and finishLoading reads
                            // it on the next draw.
                            TeleportPanel.this.applyPortalData(PortalData.this);
                            break;
                        case 1:
                            Fonts.broadcastMessage("传送阵不存在", 1);
                            break;
                        case 2:
                            Fonts.broadcastMessage("这个好像不是传送阵吧 >_<", 1);
                            break;
                        case 3:
                            Fonts.broadcastMessage("你离的太远了", 1);
                            break;
                        case 4:
                            Fonts.broadcastMessage("获取传送阵列表信息错误", 1);
                            break;
                        default:
                            break;
                    }
                    // Any status other than 0, unknown ones included, closes the panel after its
                    // message, if there is one.
                    if (!PortalData.this.loaded) {
                        TeleportPanel.this.closePanel();
                    }

                    dataInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed read plays sound 0 and closes the panel.
                    SoundEffects.playSound((byte) 0, 1);
                    TeleportPanel.this.closePanel();
                }
                // Removed after one reply, success or not, which leaves the key "244" free for the
                // TeleportHandler registered later.
                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }
    }

    /**
     * Handles the single reply to a teleport request for target and names that target on success.
     */
    private class TeleportHandler implements MessageHandler {
        private PortalInfo target;

        public TeleportHandler(PortalInfo target) {
            this.target = target;
        }

        public String prepare() {
            return String.valueOf(244);
        }

        public void handle(ByteArrayInputStream dataStream) {
            // Hidden before parsing, so the wait screen from requestTeleport goes away even if
            // reading fails.
            Fonts.hideWaitScreen();
            try {
                ExtendedDataInput dataInput = new ExtendedDataInput(dataStream);
                dataInput.readByte();

                // Status 0 reports the teleport to the target's name. 1 to 6 report errors:
                // missing portal, not a portal, too far away, list error, not enough money, bad
                // area number. Other values show nothing.
                switch (dataInput.readByte()) {
                    case 0:
                        Fonts.broadcastMessage("传送至" + "¤ffff00" + "[" + this.target.name + "]", 0);
                        break;
                    case 1:
                        Fonts.broadcastMessage("传送阵不存在", 2);
                        break;
                    case 2:
                        Fonts.broadcastMessage("这个好像不是传送阵吧 >_<", 2);
                        break;
                    case 3:
                        Fonts.broadcastMessage("你离的太远了", 2);
                        break;
                    case 4:
                        Fonts.broadcastMessage("获取传送阵列表信息错误", 2);
                        break;
                    case 5:
                        Fonts.broadcastMessage("您的金钱不足！", 2);
                        break;
                    case 6:
                        Fonts.broadcastMessage("区域编号错误", 2);
                    default:
                        break;
                }
                dataInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unregistered after one reply, whatever its status.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }
    }

    public void onRemoved() {
        if (this.listWindow != null) {
            this.listWindow.dispose();
        }
    }

    /**
     * Ignored until loading is cleared. After that, only presses inside the window are forwarded.
     */
    public void press(int x, int y) {
        if (this.loading == null) {
            if (this.listWindow.isInside(x, y)) {
                this.listWindow.press(x, y);
            }
        }
    }

    /**
     * The window is drawn even while loading, beneath the loading animation. finishLoading runs
     * before the animation is drawn, so the first frame that sees loaded already skips it.
     */
    public void draw(Graphics g) {
        this.listWindow.draw(g);
        this.finishLoading();

        if (this.loading != null) {
            this.loading.draw(g);
        }
    }

    public void release(int x, int y) {
        if (this.loading == null) {
            this.listWindow.release(x, y);
        }
    }

    public void onReleased(int x, int y) {
        if (this.loading == null) {
            this.listWindow.onReleased(x, y);
        }
    }
}
