/*
 * Shows a paged grid of items from the server, three per page, and sends purchase requests on
 * message channel 15. The constructor shows a loading overlay, registers ShopPacketListener under
 * key "15" and asks for the item list. Until the list reply arrives and clears the overlay, all
 * touch input is dropped. The list reply fills ItemGrid, which builds an ItemCard for each item on
 * the current page. Tapping a card's button opens BuyConfirmDialog, whose confirm calls sendBuy;
 * the purchase reply either updates the page indicator or broadcasts a message. onRemoved
 * unregisters the listener.
 */
package app.item2;

import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.ItemPanel;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ShopScreen extends Component {
    /**
     * Root panel; all drawing and any touch input that passes the overlay check go to it.
     */
    private ShopPanel panel;

    /**
     * Non-null while the item list is awaited: it is drawn over the panel and makes press, release
     * and onReleased ignore input.
     */
    private LoadingAnimation loading;

    public ShopScreen() {
        this.panel = new ShopPanel();
        initOverlay();
        // The listener is registered before the request is sent, so the handler is in place when
        // the list reply comes back.
        GameMain.screenFont.registerHandler(new ShopPacketListener());
        initNetwork();
    }

    /**
     * Writes sub-command byte 1 followed by the item id as an int and sends it on channel 15; the
     * reply is read in case 1 of ShopPacketListener. Errors are printed and swallowed.
     */
    private void sendBuy(int itemId) {
        try {
            PacketBuilder packet = new PacketBuilder();
            ExtendedDataOutput out = packet.getWriter();
            out.writeByte(1);
            out.writeInt(itemId);
            packet.send((byte) 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNetwork() {
        try {
            // Sends value 0 on channel 15; the list reply read in case 0 is the only thing that
            // clears the loading overlay.
            GameMain.screenFont.sendCommandWithValue((byte) 15, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOverlay() {
        this.loading = new LoadingAnimation();
    }

    /**
     * Called only after the list has been stored; nothing creates the overlay again, so purchase
     * replies never block input.
     */
    private void clearOverlay() {
        this.loading = null;
    }

    @Override
    public void onRemoved() {
        // Uses the same key that ShopPacketListener.prepare returns.
        GameMain.screenFont.unregisterHandler(String.valueOf(15));
    }

    @Override
    public void press(int pointX, int pointY) {
        // Press is hit-tested against the panel, while release and onReleased below are passed on
        // wherever they land.
        if (this.loading == null &&
                this.panel.isInside(pointX, pointY))
            this.panel.press(pointX, pointY);
    }

    @Override
    public void draw(Graphics g) {
        // The panel is placed again every frame at half the screen width and height, so it follows
        // the current screen size.
        this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.draw(g);
        if (this.loading != null)
            this.loading.draw(g);
    }

    @Override
    public void release(int pointX, int pointY) {
        if (this.loading == null)
            this.panel.release(pointX, pointY);
    }

    @Override
    public void onReleased(int pointX, int pointY) {
        if (this.loading == null)
            this.panel.onReleased(pointX, pointY);
    }

    /**
     * Fixed 800×520 panel with a background image and a title, with ItemGrid as its right panel.
     */
    private class ShopPanel extends ItemPanel {
        public ItemGrid pageTitle;

        public ShopPanel() {
            super(800, 520);
            setBackground(loadImage("line8.png", 5));
            // closing the panel removes this screen
            setListener(new Callback() {
                @Override
                public void onAction() {
                    GameMain.removeScreen(ShopScreen.this);
                }
            });
            this.pageTitle = new ItemGrid();
            addItem(new ShopTitle());
            setRightPanel(this.pageTitle);
        }

        private class ShopTitle extends Sprite {
            private TextLabel title = new TextLabel(Fonts.fontSize24, "●  时装商城");

            public ShopTitle() {
                this.title.setBaseColor(16449520);
                // The sprite's size is taken from the rendered label, so its bounds match the
                // title text.
                setRect(posX, posY, this.title.getWidth(), this.title.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                this.title.place(getPosX(), getPosY(), 3);
                this.title.draw(g);
            }
        }

        /**
         * Keeps the full item list and a zero-based page number. cards holds only the cards for
         * the current page, at most rowCount of them.
         */
        private class ItemGrid extends Sprite {
            private Vector<ItemData> items;
            private int page;
            /**
             * Cards per page. The paging code also uses the literal 3, so both must change
             * together.
             */
            private final byte rowCount = 3;
            private Vector<ShopScreen.ItemCard> cards;
            private PageScroller scroller;

            public ItemGrid() {
                // The grid is 64 pixels narrower and 104 pixels shorter than the enclosing panel.
                setRect(posX, posY, ShopScreen.ShopPanel.this.getWidth() - 64, ShopScreen.ShopPanel.this.getHeight() - 104, alignment);
                this.cards = new Vector<ShopScreen.ItemCard>();
                this.scroller = new PageScroller();
                this.pageIndicator = new PageIndicator();
            }

            public PageIndicator pageIndicator;

            @Override
            public void press(int pointX, int pointY) {
                // A press inside the stepper goes only to it; any other press goes to every card,
                // and each card does its own hit test.
                if (this.scroller.isInside(pointX, pointY)) {
                    this.scroller.press(pointX, pointY);
                } else {
                    for (int i = 0; i < this.cards.size(); i++) {
                        this.cards.elementAt(i).press(pointX, pointY);
                    }
                }
            }

            /**
             * Builds cards for the first min(3, size) items. pageNo only sets the indicator text
             * and leaves the page field unchanged.
             */
            public void setItems(Vector<ItemData> newItems, int pageNo) {
                this.items = newItems;
                for (int i = 0; i < Math.min(this.rowCount, this.items.size()); i++)
                    this.cards.add(new ShopScreen.ItemCard(this.items.elementAt(i)));
                this.pageIndicator.setPage(pageNo);
            }

            @Override
            public void draw(Graphics g) {
                // The stepper sits at the bottom-right, the indicator at the bottom-left, and the
                // cards run in a row from the top-left.
                this.scroller.place(getRight(), getBottom(), 40);
                this.scroller.draw(g);
                this.pageIndicator.place(getLeft(), getBottom(), 36);
                this.pageIndicator.draw(g);
                for (int i = 0; i < this.cards.size(); i++) {
                    ShopScreen.ItemCard card = this.cards.elementAt(i);
                    // Cards are 248 pixels apart, so the third card (i = 2) is drawn at left +
                    // 496.
                    card.place(getLeft() + i * 248, getTop(), 20);
                    card.draw(g);
                }
            }

            @Override
            public void release(int pointX, int pointY) {
                this.scroller.release(pointX, pointY);
                for (int i = 0; i < this.cards.size(); i++) {
                    this.cards.elementAt(i).release(pointX, pointY);
                }
            }

            @Override
            public void onReleased(int pointX, int pointY) {
                this.scroller.onReleased(pointX, pointY);
                for (int i = 0; i < this.cards.size(); i++) {
                    this.cards.elementAt(i).onReleased(pointX, pointY);
                }
            }

            /**
             * Links the stepper's arrows to prevPage and nextPage and reports the current and
             * total page counts.
             */
            private class PageScroller extends Stepper {

                public PageScroller() {
                    super(208);
                    setScale(0.75F, 0.75F);
                }

                @Override
                protected void onDecrement() {
                    ShopScreen.ShopPanel.ItemGrid.this.prevPage();
                }

                @Override
                protected void onIncrement() {
                    ShopScreen.ShopPanel.ItemGrid.this.nextPage();
                }

                @Override
                protected int getCurrentIndex() {
                    return ShopScreen.ShopPanel.ItemGrid.this.page;
                }

                @Override
                protected int getTotal() {
                    // Pages are size divided by 3, rounded up, with a minimum of 1, and a null or
                    // empty list counts as 1. For example, 7 items give 7 / 3 + 1 = 3 pages, and 6
                    // items give 2.
                    return (ShopScreen.ShopPanel.ItemGrid.this.items == null || ShopScreen.ShopPanel.ItemGrid.this.items.isEmpty()) ? 1 : Math.max(1, (ShopScreen.ShopPanel.ItemGrid.this.items.size() % 3 == 0) ? (ShopScreen.ShopPanel.ItemGrid.this.items.size() / 3) : (ShopScreen.ShopPanel.ItemGrid.this.items.size() / 3 + 1));
                }
            }

            /**
             * items is always set before this runs, because input is blocked until the list reply
             * has called setItems. The page wraps to 0 once (page + 1) * 3 reaches the size: with
             * 7 items on page 2, 9 < 7 fails, so the next page is 0.
             */
            public void nextPage() {
                if ((this.page + 1) * 3 < this.items.size()) {
                    this.page++;
                } else {
                    this.page = 0;
                }
                this.cards.removeAllElements();
                // The last page may be short: with 7 items on page 2, end = 6 + min(3, 1) = 7, so
                // only one card is built.
                int end = this.page * 3 + Math.min(this.rowCount, this.items.size() - this.page * 3);
                for (int i = this.page * 3; i < end; i++) {
                    this.cards.add(new ShopScreen.ItemCard(this.items.elementAt(i)));
                }
            }

            public void prevPage() {
                if (this.page > 0) {
                    this.page--;
                } else {
                    // Going back from page 0 wraps to the last page: 7 items give (7 - 1) / 3 = 2.
                    // An empty list gives -1 / 3, which is 0 in Java integer division.
                    this.page = (this.items.size() - 1) / 3;
                }
                this.cards.removeAllElements();
                int end = this.page * 3 + Math.min(this.rowCount, this.items.size() - this.page * 3);
                for (int i = this.page * 3; i < end; i++) {
                    this.cards.add(new ShopScreen.ItemCard(this.items.elementAt(i)));
                }
            }

            /**
             * A 240-pixel-wide strip that draws an icon with the page number text to its right.
             */
            private class PageIndicator extends Sprite {
                private ImageLayer frame;
                private NumberLabelC pageText;

                public PageIndicator() {
                    Image image = Image.scaledOf(loadImage("374.png", 2), 24, 24);
                    this.frame = new ImageLayer(image);
                    setRect(posX, posY, 240, this.frame.getHeight(), alignment);
                }

                public void setPage(int pageNo) {
                    // A new label is built on every call, replacing the old one.
                    this.pageText = new NumberLabelC(String.valueOf(pageNo));
                }

                @Override
                public void draw(Graphics g) {
                    this.frame.place(getLeft(), getPosY(), 6);
                    this.frame.draw(g);
                    // pageText stays null until the first setPage, so only the frame is drawn
                    // before that.
                    if (this.pageText != null) {
                        this.pageText.place(this.frame.getRight(), this.frame.getPosY(), 6);
                        this.pageText.draw(g);
                    }
                }
            }
        }
    }

    /**
     * One shop entry: a FusionWindow for the item above a buy button.
     */
    private class ItemCard extends Sprite {
        private FusionWindow info;
        private ButtonBase icon;

        public ItemCard(ItemData item) {
            this.info = new FusionWindow(item);
            this.icon = new ItemCardIcon(item);
            // The card is 48 pixels taller than the info window, which leaves room for the button
            // placed at its bottom.
            setRect(posX, posY, this.info.getWidth(), this.info.getHeight() + 48, alignment);
        }

        @Override
        public void press(int pointX, int pointY) {
            // The info window gets every press; the button is marked selected only when the press
            // is inside it.
            this.info.press(pointX, pointY);
            if (this.icon.isInside(pointX, pointY)) {
                this.icon.setSelected(true);
            }
        }

        @Override
        public void draw(Graphics g) {
            this.info.place(getPosX(), getTop(), 17);
            this.info.draw(g);
            this.icon.place(getPosX(), getBottom(), 33);
            this.icon.draw(g);
        }

        @Override
        public void release(int pointX, int pointY) {
            this.info.release(pointX, pointY);
            // The purchase flow starts only when onNormalClick() reports true and the release
            // lands inside the button.
            if (this.icon.onNormalClick() && this.icon.isInside(pointX, pointY)) {
                this.icon.onClaim();
            }
            // Selection is cleared on every release, whether or not it was a click.
            this.icon.setSelected(false);
        }

        @Override
        public void onReleased(int pointX, int pointY) {
            this.info.onReleased(pointX, pointY);
        }

        private class ItemCardIcon extends ButtonBase {
            private ItemData item;
            private ImageLayer frame;
            private Image frameLight;
            private ImageLayer icon;

            public ItemCardIcon(ItemData item) {
                this.item = item;
                this.frame = new ImageLayer(loadImage("frame_button2.png", 5));
                this.frameLight = loadImage("frame_button2_light.png", 5);
                this.buyWord = new ImageLayer(loadImage("word_buy.png", 7));
                // The icon image file is named from item.getDefense() and scaled to 24×24; the
                // price text is item.getDurability().
                Image image = Image.scaledOf(loadImage(item.getDefense() + ".png", 2), 24, 24);
                this.icon = new ImageLayer(image);
                this.priceText = new NumberLabelC(String.valueOf(item.getDurability()));
                setRect(posX, posY, this.frame.getWidth() - 24, this.frame.getHeight() - 24, alignment);
            }

            private NumberLabelC priceText;

            @Override
            public void draw(Graphics g) {
                // While onNormalClick() is true, the frame is shifted by 1 pixel and the light
                // image is drawn beneath it.
                if (onNormalClick()) {
                    this.frame.place(getPosX() + 1, getPosY() + 1, 3);
                    g.drawImageAligned(this.frameLight, this.frame.getPosX(), this.frame.getPosY(), 3);
                } else {
                    this.frame.place(getPosX(), getPosY(), 3);
                }

                this.frame.draw(g);
                this.buyWord.place(this.frame.getRight() - 40, this.frame.getPosY(), 10);
                this.buyWord.draw(g);

                this.icon.place(this.frame.getLeft() + 24, this.frame.getPosY(), 6);
                this.icon.draw(g);

                this.priceText.place(this.icon.getRight(), this.icon.getPosY(), 6);
                this.priceText.draw(g);
            }

            private ImageLayer buyWord;

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                // This only opens the confirm dialog; nothing is sent until the dialog is
                // confirmed.
                GameMain.pushScreen(new BuyConfirmDialog(this.item));
            }
        }
    }

    private class ShopPacketListener implements MessageHandler {

        @Override
        public String prepare() {
            // Must match the key used in onRemoved and the channel used by sendBuy and initNetwork.
            return String.valueOf(15);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                // The first byte selects the message kind; an unknown kind reads nothing more, but
                // the stream is still closed.
                switch (in.readByte()) {
                    // item list
                    case 0:
                        Vector<ItemData> items = new Vector<ItemData>();
                        // The list is prefixed with an int count, and each item is read by
                        // ItemData(in, 0); the page int follows the items, so the read order must
                        // match this.
                        for (int i = 0, c = in.readInt(); i < c; i++) {
                            items.add(new ItemData(in, (byte) 0));
                        }
                        int page = in.readInt();
                        ShopScreen.this.panel.pageTitle.setItems(items, page);
                        // Clearing the overlay here is what first lets touch input reach the
                        // panel.
                        ShopScreen.this.clearOverlay();
                        break;
                    // purchase result
                    case 1:
                        switch (in.readByte()) {
                            case 0:
                                // Only a successful purchase carries a page number, which replaces
                                // the indicator text.
                                int pageNo = in.readInt();
                                ShopScreen.this.panel.pageTitle.pageIndicator.setPage(pageNo);
                                Fonts.broadcastMessage("购买成功", 2);
                                break;
                            case 1:
                                Fonts.broadcastMessage("键值错误", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("兑换券数量不足", 2);
                                break;
                        }
                        // Any other result code is ignored without a message.
                        break;
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirm dialog that shows the item's name and price and, on confirm, sends the purchase.
     */
    private class BuyConfirmDialog extends BaseQuestScreen {
        private ItemData item;

        public BuyConfirmDialog(ItemData item) {
            this.item = item;
            // The dialog is placed at half the screen width and height, the same point as the shop
            // panel.
            super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            // Builds a message with the item's name and its getDurability() value as the cost,
            // with inline ¤ markers around the name and the voucher label.
            return new StringBuffer()
                    .append("获取『").append("¤FF6103").append(this.item.getName()).append("¤ffffff").append("』需消耗").append(this.item.getDurability()).append("个").append("¤A020F0").append("[时装兑换券]").append("¤ffffff").append("，是否购买？").toString();
        }

        @Override
        protected void getRight() {
            // The dialog is removed before the request is sent, so it is gone whatever the reply
            // turns out to be.
            GameMain.removeScreen(this);
            ShopScreen.this.sendBuy(this.item.getItemId());
        }

        @Override
        protected void onDetach() {
            // Dismissing the dialog only removes it; no request is sent.
            GameMain.removeScreen(this);
        }
    }
}
