/*
 * Shows a server-supplied exchange list and sends an exchange request for the item the player
 * picks. Creating the panel registers a reply handler and sends command 236 through
 * GameMain.screenFont. The reply fills ExchangeData with ItemSlot records and sets loaded. Each
 * draw calls buildWindow, which replaces the loading animation with an ExchangeWindow once loaded
 * is true, and input reaches the window only after that. Tapping a cell opens an ItemInfoScreen
 * whose confirm button sends the exchange request on the same command. The same handler turns that
 * reply's result code into a message, and onRemoved removes the handler.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.dialog.card.LevelCard;
import app.ui.widget.button.ButtonBase;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand25;

public class ExchangePanel extends Component {
    /**
     * Null until the list reply has loaded; press, release and onReleased check it before
     * forwarding.
     */
    private ExchangeWindow window;

    /**
     * Shared by every ItemSlot of this panel and keyed by the icon id as a string, so slots with
     * the same icon id reuse one Image.
     */
    private Hashtable iconCache = new Hashtable();

    /**
     * Constructing ExchangeData registers the reply handler and sends the list request, so the
     * request goes out as soon as the panel is created, before it is first drawn.
     */
    private ExchangeData data = new ExchangeData();
    /**
     * Non-null while the list is awaited; buildWindow sets it to null once, and the input methods
     * use that as the sign that the window is ready.
     */
    private LoadingAnimation loading = new LoadingAnimation();

    /**
     * Called from every draw. After the window has been built, loading is null and the method
     * returns at once, so the window is created a single time.
     */
    private void buildWindow() {
        if (loading == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (data.loaded) {
            // A list of more than five items gets the taller window: 6 items give height 456, and
            // 5 or fewer give 280.
            int height = data.items.size() > 5 ? 456 : 280;
            window = new ExchangeWindow(height);
            // The loaded flag is set only after the reply loop has appended every slot, so the
            // items passed here form the full list in reply order.
            window.exchangeList.setItems(data.items);
            loading = null;
        }
    }

    private void closePanel() {
        GameMain.removeScreen(this);
    }

    /**
     * Panel anchored at the screen centre. It holds the title, the item grid as its right panel,
     * and a close button.
     */
    private class ExchangeWindow extends ItemPanel {
        public ItemListView exchangeList = new ItemListView();

        public ExchangeWindow(int height) {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, height,
                3);

            this.addItem(new ShopTitle());
            this.setRightPanel(this.exchangeList);
            this.addItem(new CloseButton());
        }

        private class CloseButton extends FrameButton {
            public CloseButton() {
            }

            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            /**
             * Plays sound 3 and removes the whole ExchangePanel from GameMain, not only this
             * window.
             */
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                ExchangePanel.this.closePanel();
            }
        }

        /**
         * Hosts the grid and forwards touch events to it. Its size comes from the enclosing
         * window: 48 narrower and 120 shorter.
         */
        private class ItemListView extends Sprite {
            private ItemGrid grid;

            public ItemListView() {
                this.setRect(posX, posY, ExchangeWindow.this.getWidth() - 48,
                    ExchangeWindow.this.getHeight() - 120, alignment);
                this.grid = new ItemGrid(getWidth(), getHeight());
            }

            /**
             * Each element must be an ItemSlot, since any other type fails the cast. Each slot
             * becomes one ItemCell, handed to the grid in list order.
             */
            public void setItems(Vector vector) {
                for (int i = 0; i < vector.size(); ++i) {
                    ItemSlot itemSlot = (ItemSlot) vector.elementAt(i);
                    this.grid.draw(new ItemCell(itemSlot));
                }
            }

            public void press(int x, int y) {
                // Presses outside the grid are dropped. Release and onReleased are always
                // forwarded, so the grid sees every release even when the finger ends outside it.
                if (grid.isInside(x, y)) {
                    grid.press(x, y);
                }
            }

            public void draw(Graphics g) {
                // The grid is placed again on every frame relative to this view, so it follows any
                // move of the window.
                grid.place(getPosX(), getTop() + 4, 17);
                grid.draw(g);
            }

            public void release(int x, int y) {
                grid.release(x, y);
            }

            public void onReleased(int x, int y) {
                grid.onReleased(x, y);
            }

            /**
             * Grid with a horizontal gap of 8 and a vertical gap of 24 between cells. A tap on a
             * cell is turned into an info screen in rebuildFrame.
             */
            private class ItemGrid extends ItemSelectPanel {
                public ItemGrid(int width, int height) {
                    super(width, height);
                    super.setHGap(8);
                    super.setVGap(24);
                }

                protected void rebuildFrame(Clickable item) {
                    // A cell with no item opens nothing. Otherwise the info screen is built from
                    // the item's mp value and gets a single confirm button for that same item.
                    if (item.getSelectedItem() != null) {
                        ButtonBase[] buttons = {new ExchangeButton(item.getSelectedItem())};
                        GameMain.pushScreen(new ItemInfoScreen(new IntCommand25(item.getSelectedItem().getMp()), buttons));
                    }
                }
            }

            /**
             * Confirm button shown on the item info screen; pressing it sends the exchange request
             * for its item.
             */
            private class ExchangeButton extends FrameButton {
                private BaseStats item;

                public ExchangeButton(BaseStats item) {
                    this.item = item;
                }

                public Image loadIcon() {
                    return loadImage("word_confirm.png", 7);
                }

                public void onClaim() {
                    SoundEffects.playSound((byte) 4, 1);
                    try {
                        // The wait screen stays up until the reply handler calls
                        // Fonts.hideWaitScreen.
                        Fonts.showWaitScreen();
                        PacketBuilder packet = new PacketBuilder();
                        ExtendedDataOutput output = packet.getWriter();
                        // The request body is the byte 1 followed by the item's mp as an int, sent
                        // as command 236. The list request instead sends the value 0, and the
                        // reply to this request carries type 1.
                        output.writeByte(1);
                        output.writeInt(item.getMp());
                        packet.send((byte) 236);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private class ShopTitle extends Sprite {
            private TextLabel title = new TextLabel(Fonts.fontSize24, "● 兑换商城");

            public ShopTitle() {
                this.title.setBaseColor(0xFFFFFF);
                this.setRect(posX, posY, title.getWidth(), title.getHeight(), alignment);
            }

            public void draw(Graphics g) {
                title.place(getPosX(), getPosY(), 3);
                title.draw(g);
            }
        }
    }

    /**
     * One exchange entry. The item card is drawn on top, and below it the icon and required count
     * form one centred row. Open, close and pressed-state calls go straight to the card.
     */
    private class ItemCell extends Sprite implements Clickable {
        private LevelCard slot;
        private ImageLayer iconImage;
        private NumberLabelC countText;

        public ItemCell(ItemSlot itemSlot) {
            this.slot = new LevelCard();
            this.slot.bind(itemSlot.item);
            this.iconImage = new ImageLayer(itemSlot.icon);
            this.countText = new NumberLabelC(String.valueOf(itemSlot.count));
            // The height covers the card, the icon row under it and a gap of 12; the width adds 25
            // to the card width.
            this.setRect(posX, posY, slot.getWidth() + 25, slot.getHeight() + iconImage.getHeight() + 12,
                alignment);
        }

        public void open() {
            slot.open();
        }

        public void close() {
            slot.close();
        }

        public void setEnabled(boolean selected) {
            slot.setPressed(selected);
        }

        public void setHighlighted(boolean highlight) {
            slot.setPressed(highlight);
        }

        public boolean isReady() {
            return slot.getNormalImage();
        }

        public boolean isPressed() {
            return slot.getNormalImage();
        }

        /**
         * rebuildFrame reads this value and ignores cells where it is null.
         */
        public BaseStats getSelectedItem() {
            return slot.getSelectedItem();
        }

        public void draw(Graphics g) {
            slot.place(getPosX(), getTop(), 17);
            slot.draw(g);
            // The icon, a gap of 4 and the count form one row of totalWidth centred under the
            // card. With a 20-wide icon and a 30-wide count, totalWidth is 54, so the icon is
            // placed at the card centre minus 27 and the count at the centre plus 27, on the
            // icon's y.
            int totalWidth = this.iconImage.getWidth() + this.countText.getWidth() + 4;

            iconImage.place(slot.getPosX() - (totalWidth >> 1), getBottom(),
                36);
            iconImage.draw(g);

            countText.place((totalWidth >> 1) + slot.getPosX(), iconImage.getPosY(),
                10);
            countText.draw(g);
        }
    }

    /**
     * Removes the list handler by the key "236" that its prepare method returns. The handler never
     * unregisters itself, so this is the only place it is removed.
     */
    public void onRemoved() {
        GameMain.screenFont.unregisterHandler(String.valueOf(236));
    }

    /**
     * Ignored while loading. After that, only presses inside the window are forwarded.
     */
    public void press(int x, int y) {
        if (this.loading == null && this.window != null) {
            if (this.window.isInside(x, y)) {
                this.window.press(x, y);
            }
        }
    }

    /**
     * buildWindow runs first, so the frame on which the list arrives already draws the window
     * instead of the loading animation.
     */
    public void draw(Graphics g) {
        buildWindow();

        if (this.loading != null) {
            this.loading.draw(g);
        } else if (this.window != null) {
            this.window.draw(g);
        }
    }

    public void release(int x, int y) {
        if (this.loading == null && this.window != null) {
            this.window.release(x, y);
        }
    }

    public void onReleased(int x, int y) {
        if (this.loading == null && this.window != null) {
            this.window.onReleased(x, y);
        }
    }

    /**
     * Reply state shared between the handler, which fills items and then sets loaded, and
     * buildWindow, which reads both.
     */
    private class ExchangeData {
        public Vector items = new Vector();
        public boolean loaded;

        public ExchangeData() {
            try {
                // The handler is registered before the request is sent, so it is in place for the
                // reply.
                GameMain.screenFont.registerHandler(new ExchangeResponseHandler());
                GameMain.screenFont.sendCommandWithValue((byte) 236, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ExchangeResponseHandler implements MessageHandler {
            /**
             * Both the list request and the exchange request use command 236, so this one handler
             * receives the replies to both.
             */
            public String prepare() {
                return String.valueOf(236);
            }

            public void handle(ByteArrayInputStream dataStream) {
                try {
                    ExtendedDataInput dataInput = new ExtendedDataInput(dataStream);

                    // The first byte picks the reply type: 0 is the item list, 1 is an exchange
                    // result, and other values are ignored.
                    switch (dataInput.readByte()) {
                        case 0:
                            // The count is read unsigned, giving 0 to 255 slots.
                            int slotCount = dataInput.readByte() & 255;
                            for (int i = 0; i < slotCount; ++i) {
                                ItemSlot slot = new ItemSlot();
                                int id = dataInput.readInt();
                                String text = dataInput.readUTF();
                                String description = dataInput.readUTF();
                                byte rank = dataInput.readByte();
                                // Read unsigned, giving 0 to 255. This is the value the confirm
                                // button later sends to request the exchange.
                                int mp = dataInput.readByte() & 255;
                                int iconId = dataInput.readInt();
                                int sex = dataInput.readByte() & 255;
                                int hp = dataInput.readInt();
                                byte element = dataInput.readByte();
                                byte star = dataInput.readByte();
                                // This short is read only to step past it; its value is not kept.
                                dataInput.readShort();
                                int type = dataInput.readByte() & 255;
                                byte font = dataInput.readByte();
                                String name = dataInput.readUTF();
                                byte locked = dataInput.readByte();

                                BaseStats item = null;
                                // A rank 7 record carries an extra block of stat fields right
                                // after the common ones and produces a CharacterStats. Any other
                                // rank has no extra bytes and produces a plain BaseStats.
                                if (rank == 7) {
                                    item = new CharacterStats();

                                    CharacterStats stats = (CharacterStats) item;
                                    stats.setIceResist(dataInput.readByte());
                                    stats.setStars(dataInput.readByte());
                                    stats.setMoveSpeed(dataInput.readShort());
                                    stats.setAttackSpeed(dataInput.readShort());
                                    stats.setHitRate(dataInput.readShort());
                                    stats.setDodgeRate(dataInput.readShort());
                                    stats.setMinAttack(dataInput.readShort());
                                    stats.setMaxAttack(dataInput.readShort());
                                    stats.setDefense(dataInput.readShort());
                                    stats.setAccuracy(dataInput.readShort());
                                    stats.setEvasion(dataInput.readShort());
                                    stats.setCritRate(dataInput.readShort());
                                    stats.setCritDamage(dataInput.readShort());
                                    stats.setSpeed(dataInput.readShort());
                                    stats.setLuck(dataInput.readShort());
                                    stats.setResistance(dataInput.readShort());
                                    stats.setFireResist(dataInput.readByte());
                                    stats.setMagicAttack(dataInput.readShort());
                                    stats.setMagicDefense(dataInput.readShort());
                                }
                                if (item == null) {
                                    item = new BaseStats();
                                }

                                // The common fields are applied after the concrete type is chosen,
                                // so both kinds get them.
                                item.setWidth(id);
                                item.setText(text);
                                item.setDescription(description);
                                item.setRank(rank);
                                item.setMp(mp);
                                item.setIconId(iconId);
                                item.setSex((byte) sex);
                                item.setHp(hp);
                                item.setElement(element);
                                item.setStar(star);
                                item.setType((byte) type);
                                item.setMaxExp(font);
                                item.setName(name);
                                item.setLocked(locked);
                                item.loadFont();

                                // The record ends with two more ints: the icon id, resolved
                                // through the panel's iconCache, and the required count.
                                slot.loadIcon(dataInput.readInt());
                                slot.count = dataInput.readInt();
                                slot.item = item;

                                ExchangeData.this.items.addElement(slot);
                            }
                            // Set after the loop, so loaded means the whole list has been
                            // appended.
                            ExchangeData.this.loaded = true;
                            break;
                        case 1:
                            // The second byte is the result code. 0 plays sound 6 and reports
                            // success. 1 reports that the item no longer exists and asks for a
                            // refresh. 2 reports too few resources, 3 a full bag, and any other
                            // value an unknown error.
                            switch (dataInput.readByte()) {
                                case 0:
                                    SoundEffects.playSound((byte) 6, 1);
                                    Fonts.broadcastMessage("兑换成功！", 2);
                                    break;
                                case 1:
                                    Fonts.broadcastMessage("该物品不存在，请刷新列表", 2);
                                    break;
                                case 2:
                                    Fonts.broadcastMessage("资源不足无法兑换该物品", 2);
                                    break;
                                case 3:
                                    Fonts.broadcastMessage("您的背包满了", 2);
                                    break;
                                default:
                                    Fonts.broadcastMessage("未知错误", 2);
                            }
                            break;
                        default:
                            break;
                    }
                    dataInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every reply, list replies included, and also after a failed read, so
                // the wait screen shown by the confirm button is dismissed either way.
                Fonts.hideWaitScreen();
            }
        }
    }

    /**
     * One list entry: the parsed item, its icon image and the count drawn beside the icon.
     */
    private class ItemSlot {
        public BaseStats item = new BaseStats();
        public Image icon;
        public int count;

        public void loadIcon(int id) {
            Image image;
            String key = String.valueOf(id);
            // The first load of an id fetches the image from ColorUtil and caches it; later slots
            // with the same id reuse the cached image.
            if (ExchangePanel.this.iconCache.containsKey(key)) {
                image = (Image) ExchangePanel.this.iconCache.get(key);
            } else {
                image = ColorUtil.getIconImage(id);
                ExchangePanel.this.iconCache.put(String.valueOf(id), image);
            }
            this.icon = image;
        }
    }
}
