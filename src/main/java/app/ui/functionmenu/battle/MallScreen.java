/*
 * A shop screen that asks the server for the mall catalogue, splits the entries into six category
 * lists and shows the selected list as a paged grid of cards with gem prices. Creating an ItemData
 * sends the catalogue request. The reply handler fills the lists and calls applyItems, which sorts
 * them, sets the tab counts and shows a tab. Releasing a tab rebuilds the grid from the shared
 * itemData, and clicking a card opens a trade dialog whose BuyAction sends the purchase. The
 * refresh button asks for its gem cost when it is built; after a confirmed refresh, resetData
 * replaces itemData, which requests the catalogue again.
 */
package app.ui.functionmenu.battle;

import app.audio.SoundEffects;
import app.digits.DecimalDigits;
import app.digits.PointDigits;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand9;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Root sprite of the mall view; it routes pointer events to the pager, the category tabs, the item
 * grid and the refresh button, and draws them.
 */
public class MallScreen extends Sprite implements ViewListener {
    /**
     * Becomes true on the first draw after itemData has finished loading, and goes back to false
     * in resetData; isModal reports it.
     */
    private boolean ready;
    /**
     * Tab numbers in the same order as the six vectors in ItemData.categories and the six labels
     * built by CategoryPanel.
     */
    private final byte tabWeapon = 0;
    private final byte tabArmor = 1;
    private final byte tabConsumable = 2;
    private final byte tabMaterial = 3;
    private final byte tabSpecial = 4;
    private final byte tabAll = 5;
    private Refreshable owner;
    private Image titleImage;
    private CategoryPanel categoryPanel;
    private ItemListView itemList;
    private PageScroller pager;
    /**
     * Replaced by resetData; CategoryTab.showItems always reads the current instance, so a grid
     * built after a reset shows the new and possibly still empty lists.
     */
    private ItemData itemData;
    /**
     * Holds only the refresh button, which press and draw use only while tab 0 or 1 is selected.
     */
    private ButtonList dialogs;

    public MallScreen(Refreshable listener, int x, int y, int width, int height, int alignment) {
        this.setRect(x, y, width, height, alignment);
        this.owner = listener;
        this.titleImage = this.loadImage("screen_title_mall_larger.png", 5);
        // The category column starts 112 px below the top; the item grid and the pager are
        // positioned from it.
        this.categoryPanel = new CategoryPanel(this.getLeft(), this.getTop() + 112, 260, 272, 20);
        this.itemList = new ItemListView(this.categoryPanel.getRight(), this.getTop() + 112, 20);
        // The pager shows and changes the grid's page, so it needs the list before anything is
        // loaded.
        this.pager = new PageScroller(this.itemList);
        // Building ItemData registers the catalogue handler and sends the request, so loading
        // starts as soon as the screen exists.
        this.itemData = new ItemData();
        this.dialogs = new ButtonList();
        // Building RefreshPanel sends the cost query right away, which is why the refresh button
        // can show its price.
        this.dialogs.add(new RefreshPanel());
    }

    // Binary insertion; entries with equal keys are placed after the existing ones.
    private Vector sortByPrice(Vector items) {
        // Sorts by getMaxHp, which the loader fills with the item's price. The first element is
        // copied unchanged and each later one is placed by binary search, so an empty input
        // returns an empty vector.
        Vector sorted = new Vector();

        if (!items.isEmpty()) {
            sorted.addElement(items.firstElement());
        }

        for (int i = 1; i < items.size(); ++i) {
            BaseStats item = ((ItemEntry) items.elementAt(i)).item;
            int low = 0;
            int high = sorted.size() - 1;
            boolean inserted = false;
            int index = 0;

            while (low <= high) {
                // Because + binds tighter than >>, this is (low + high) / 2. Example: keys [10,
                // 20] and new key 15; index 0 gives 15 >= 10, so low becomes 1; index 1 gives 15 <
                // 20, so high becomes 0 and the loop ends with index 1.
                index = low + high >> 1;
                BaseStats existing = ((ItemEntry) sorted.elementAt(index)).item;

                if (item.getMaxHp() < existing.getMaxHp()) {
                    high = index - 1;
                    inserted = true;
                } else {
                    low = index + 1;
                    inserted = false;
                }
            }

            // The last comparison decides the slot: after a "less than" the new entry takes index
            // and pushes the larger key right; otherwise it goes at index + 1. With key 20 added
            // to [10, 20], both probes fail, so it lands at 2, after the existing 20.
            if (inserted) {
                sorted.insertElementAt(items.elementAt(i), index);
            } else {
                sorted.insertElementAt(items.elementAt(i), index + 1);
            }
        }

        return sorted;
    }

    private void applyItems(ItemData data) {
        // Each category vector is replaced by a new sorted vector, so all references to the old
        // vectors become stale.
        for (int i = 0; i < data.categories.length; ++i) {
            data.categories[i] = this.sortByPrice(data.categories[i]);
        }

        // Tab counts have to be set before a tab is shown; ensureSelection then fills the grid
        // from the sorted lists.
        this.categoryPanel.setData(data);
        this.categoryPanel.ensureSelection();
    }

    private void updateReady() {
        // Runs on every draw but only changes the flag once per load, because loaded is set only
        // after applyItems has finished.
        if (!this.ready && this.itemData != null && this.itemData.loaded) {
            this.ready = true;
        }

    }

    private void resetData() {
        this.itemList.clearItems();
        // The owner is refreshed before the new ItemData is made, and the grid is emptied at once
        // so old cards don't stay while the new catalogue loads.
        this.owner.refresh();
        this.ready = false;
        // This constructor sends the catalogue request again.
        this.itemData = new ItemData();
    }

    @Override
    public void press(int x, int y) {
        // Hit tests run in a fixed order and only the first match gets the press, so the pager
        // wins over overlapping areas.
        if (this.pager.isInside(x, y)) {
            this.pager.press(x, y);
        } else if (this.categoryPanel.isInside(x, y)) {
            this.categoryPanel.press(x, y);
        } else if (this.itemList.isInside(x, y)) {
            this.itemList.press(x, y);
        } else if (this.dialogs.isInside(x, y) && (this.categoryPanel.selectedIndex() == 0 || this.categoryPanel.selectedIndex() == 1)) {
            this.dialogs.press(x, y);
        }

    }

    @Override
    public void draw(Graphics graphics) {
        graphics.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
        this.categoryPanel.draw(graphics);
        this.itemList.draw(graphics);
        if (this.categoryPanel.selectedIndex() == 0 || this.categoryPanel.selectedIndex() == 1) {
            // The button is placed again every frame at the right edge, 96 px below the top,
            // because it is only drawn on tabs 0 and 1.
            this.dialogs.place(this.getRight() - 16, this.getTop() + 96, 40);
            this.dialogs.draw(graphics);
        }

        // The pager is placed 8 px below the category column on every draw, so it follows the
        // column wherever it is.
        this.pager.place(this.categoryPanel.getPosX() - 8, this.categoryPanel.getBottom() + 8, 17);
        this.pager.draw(graphics);
        this.updateReady();
    }

    @Override
    public void release(int x, int y) {
        // Unlike press, release goes to every child whatever the coordinates.
        this.pager.release(x, y);
        this.categoryPanel.release(x, y);
        this.itemList.release(x, y);
        this.dialogs.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.categoryPanel.onReleased(x, y);
        this.itemList.onReleased(x, y);
    }

    @Override
    public boolean isModal() {
        // Reports modal only after the catalogue has loaded.
        return this.ready;
    }

    @Override
    protected void onDetach() {
        if (this.categoryPanel != null) {
            this.categoryPanel.dispose();
        }

        if (this.itemList != null) {
            this.itemList.dispose();
        }

    }

    /**
     * Stepper that turns its two buttons into page moves on the item grid.
     */
    private class PageScroller extends Stepper {
        private PagedList view;

        public PageScroller(PagedList pagedList) {
            super(200);
            this.view = pagedList;
        }

        @Override
        protected void onDecrement() {
            if (this.view != null) {
                this.view.previousPage();
            }

        }

        @Override
        protected void onIncrement() {
            if (this.view != null) {
                this.view.nextPage();
            }

        }

        @Override
        protected int getCurrentIndex() {
            // With no list attached it reports page 0 of 1, so the stepper still has a valid
            // range.
            return this.view == null ? 0 : this.view.getPageIndex();
        }

        @Override
        protected int getTotal() {
            return this.view == null ? 1 : this.view.getPageCount();
        }
    }

    /**
     * Paged grid of ItemCell cards, 680 by 328 px, showing 14 cards per page.
     */
    public class ItemListView extends PagedList {
        public ItemListView(int x, int y, int alignment) {
            super(x, y, 680, 328, alignment);
        }

        /**
         * Runs for the chosen card: it opens a TradeDialog for that card's item, with currency
         * type 1 and a BuyAction that makes the purchase.
         */
        @Override
        protected void drawBackground(Clickable item) {
            BaseStats baseStats = item.getSelectedItem();
            TradeDialog trade = new TradeDialog(baseStats, MallScreen.this.getPosX(), MallScreen.this.getPosY(), 368, 3);
            trade.setCurrencyType((byte) 1);
            trade.setListener(new BuyAction(baseStats));
            GameMain.pushScreen(trade);
        }

        @Override
        protected int getPageSize() {
            return 14;
        }
    }

    /**
     * Catalogue from one server reply. Slots 0 to 4 hold the entries grouped by item type, slot 5
     * holds every parsed entry, and total is the count sent by the server.
     */
    private class ItemData {
        public int total;
        public boolean loaded;
        public Vector[] categories = new Vector[6];

        public ItemData() {
            for (int i = 0; i < this.categories.length; ++i) {
                this.categories[i] = new Vector();
            }

            // The request goes out from the constructor, so each new instance starts a load.
            this.requestItemList();
        }

        private void requestItemList() {
            try {
                // The handler is registered before the command is sent, so a fast reply can't
                // arrive before anything is listening for it.
                GameMain.screenFont.registerHandler(new ItemLoader());
                GameMain.screenFont.sendCommand((byte) -30);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Parses the catalogue reply, fills the enclosing ItemData and hands it to applyItems.
         */
        private class ItemLoader implements MessageHandler {
            @Override
            public String prepare() {
                // Key "226" is used to register and to unregister this handler.
                return String.valueOf(226);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    Hashtable items = new Hashtable();
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    in.readUTF();
                    // The count is read as a signed byte, so the loop below runs at most 127
                    // times.
                    ItemData.this.total = in.readByte();

                    // Each record must be read field by field in this exact order; a type 7 record
                    // also carries a stats block, read inside the switch before the next record
                    // starts.
                    for (int i = 0; i < ItemData.this.total; ++i) {
                        int idx = in.readInt();
                        String name = in.readUTF();
                        byte type = in.readByte();
                        byte quality = in.readByte();
                        int price = in.readInt();
                        byte discount = in.readByte();
                        byte originalPrice = in.readByte();
                        // Masking with 255 makes the byte unsigned, so 0 to 255; for example a
                        // byte of -1 becomes 255.
                        int maxAtk = in.readByte() & 255;
                        byte maxExp = in.readByte();
                        String sex = in.readUTF();
                        short sp = in.readShort();
                        String hp = in.readUTF();
                        ItemEntry entry = MallScreen.this.new ItemEntry();
                        // The starting price is the short sp; the pair list after the records can
                        // replace it.
                        entry.slot = sp;
                        // Types 1, 2 and 33 go to consumables, 3 and 9 to materials, and any type
                        // not named in a case to special. Type 7 builds CharacterStats and is
                        // sorted by its last stats byte.
                        switch (type) {
                            case 1:
                            case 2:
                            case 33:
                                entry.item = new BaseStats();
                                ItemData.this.categories[2].addElement(entry);
                                break;
                            case 3:
                            case 9:
                                entry.item = new BaseStats();
                                ItemData.this.categories[3].addElement(entry);
                                break;
                            case 7:
                                entry.item = new CharacterStats();
                                CharacterStats cs = (CharacterStats) entry.item;
                                cs.setIceResist(in.readByte());
                                cs.setStars(in.readByte());
                                cs.setMoveSpeed(in.readShort());
                                cs.setAttackSpeed(in.readShort());
                                cs.setHitRate(in.readShort());
                                cs.setDodgeRate(in.readShort());
                                cs.setMinAttack(in.readShort());
                                cs.setMaxAttack(in.readShort());
                                cs.setDefense(in.readShort());
                                cs.setAccuracy(in.readShort());
                                cs.setSp(in.readShort());
                                cs.setCritRate(in.readShort());
                                cs.setCritDamage(in.readShort());
                                cs.setSpeed(in.readShort());
                                cs.setLuck(in.readShort());
                                cs.setResistance(in.readShort());
                                cs.setFireResist(in.readByte());
                                // Values 1 to 9 go to weapons and 10 to 23 to armour. Any other
                                // value puts the entry in no type tab, but it still goes into the
                                // "all" list below.
                                switch (cs.getFireResist()) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        ItemData.this.categories[0].addElement(entry);
                                        break;
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                        ItemData.this.categories[1].addElement(entry);
                                }
                                break;
                            default:
                                entry.item = new BaseStats();
                                ItemData.this.categories[4].addElement(entry);
                        }

                        // Each branch above sets item, so every parsed record gets the shared
                        // fields. Price goes to maxHp, which sortByPrice compares, and sp goes to
                        // the field ItemCell shows as the base price.
                        if (entry.item != null) {
                            entry.item.setMp(idx);
                            entry.item.setText(name);
                            entry.item.setSex(type);
                            entry.item.setStar(quality);
                            entry.item.setMaxHp(price);
                            entry.item.setRank(discount);
                            entry.item.setElement(originalPrice);
                            entry.item.setBaseAtk(maxAtk);
                            entry.item.setMaxExp(maxExp);
                            entry.item.setName(sex);
                            entry.item.setSp(sp);
                            entry.item.setDescription(hp);
                            entry.item.loadFont();
                            ItemData.this.categories[5].addElement(entry);
                            // Keyed by the id as a decimal string for the slot lookup below; if an
                            // id repeats, only its last entry stays in the table, though both stay
                            // in the vectors.
                            items.put(String.valueOf(idx), entry);
                        }
                    }

                    // Then comes a list of (id, price) pairs that replace the slot of the matching
                    // entry, and ids not in the catalogue are skipped. Example: sp 100 with a pair
                    // price of 80 makes the card show 80 beside a struck-out 100.
                    int count = in.readInt();

                    for (int i = 0; i < count; ++i) {
                        int itemIndex = in.readInt();
                        int itemSlot = in.readInt();
                        ItemEntry item = (ItemEntry) items.get(String.valueOf(itemIndex));
                        if (item != null) {
                            item.slot = itemSlot;
                        }
                    }

                    in.close();
                    // Sorting and display run before loaded is set, so updateReady can't report
                    // ready for half-applied data; if parsing throws, loaded stays false.
                    MallScreen.this.applyItems(ItemData.this);
                    ItemData.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Placed after the try, so the handler is removed whether or not parsing
                // succeeded.
                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }
    }

    /**
     * One catalogue row: the item's stats plus the price actually charged, which can differ from
     * the item's sp.
     */
    private class ItemEntry {
        public BaseStats item;
        public int slot;
    }

    /**
     * Grid card with the item card on top and a price tag 8 px below it; the Clickable methods
     * pass through to the LevelCard.
     */
    private class ItemCell extends ListItem implements Clickable {
        private LevelCard itemView = new LevelCard();
        private PriceTag priceTag = new PriceTag();

        public ItemCell() {
            // The height is the card height plus an 8 px gap plus the tag's fixed 32 px height.
            this.setRect(this.posX, posY, this.itemView.getWidth(), this.itemView.getHeight() + 8 + this.priceTag.getHeight(), alignment);
        }

        @Override
        public void open() {
            this.itemView.open();
        }

        public void setItem(ItemEntry entry) {
            this.itemView.bind(entry.item);
            // The charged price comes first and sp second, so the tag shows a struck-out base
            // price only when the two differ.
            this.priceTag.setPrice(entry.slot, entry.item.getSp());
        }

        @Override
        public void draw(Graphics graphics) {
            this.itemView.place(this.getPosX(), this.getTop(), 17);
            this.itemView.draw(graphics);
            this.priceTag.place(this.itemView.getPosX(), this.itemView.getBottom() + 8, 17);
            this.priceTag.draw(graphics);
        }

        @Override
        public void setPressed(boolean selected) {
            this.itemView.setPressed(selected);
        }

        @Override
        public void close() {
            this.itemView.close();
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.itemView.setEnabled(enabled);
        }

        @Override
        public boolean getNormalImage() {
            return this.itemView.getNormalImage();
        }

        @Override
        public BaseStats getSelectedItem() {
            return this.itemView.getSelectedItem();
        }

        @Override
        public boolean isReady() {
            return this.itemView.isReady();
        }

        /**
         * Gem icon followed by the price; when a different base price is set, that price is drawn
         * above and crossed out.
         */
        private class PriceTag extends Sprite {
            private PointDigits originalPrice;
            private DecimalDigits amountLabel;
            private ImageLayer gemIcon = new ImageLayer(loadImage("icon_gem.png", 6));

            public PriceTag() {
                // The height is fixed at 32 px, and the width stays 0 until setPrice measures the
                // digits.
                this.setRect(posX, posY, 0, 32, alignment);
            }

            @Override
            public void draw(Graphics graphics) {
                // Draws nothing until setPrice has run.
                if (this.amountLabel != null) {
                    this.gemIcon.place(this.getLeft(), this.getPosY(), 6);
                    this.gemIcon.draw(graphics);
                    if (this.originalPrice != null) {
                        // With a discount, the current price sits at the bottom-right and the base
                        // price at the top-right, so both fit in the 32 px height.
                        this.amountLabel.place(this.getRight(), this.getBottom(), 40);
                        this.amountLabel.draw(graphics);
                        this.originalPrice.place(this.getRight(), this.getTop(), 24);
                        this.originalPrice.draw(graphics);
                        // The strike line is light grey and extends 4 px past each end of the base
                        // price, sloping 4 px downward.
                        graphics.setRgb(13421772);
                        graphics.drawLine(this.originalPrice.getLeft() - 4, this.originalPrice
                                .getPosY() - 2, this.originalPrice.getRight() + 4, this.originalPrice.getPosY() + 2);
                    } else {
                        this.amountLabel.place(this.getRight(), this.getPosY(), 10);
                        this.amountLabel.draw(graphics);
                    }
                }

            }

            public void setPrice(int price, int original) {
                this.amountLabel = new DecimalDigits(String.valueOf(price));
                // originalPrice is created only when the two values differ; each cell gets
                // setPrice once, from a new ItemCell.
                if (price != original) {
                    this.originalPrice = new PointDigits(String.valueOf(original));
                }

                // The width is the digits plus the icon plus a 4 px gap; the height and position
                // stay the same.
                this.setRect(this.posX, this.posY, this.amountLabel
                        .getWidth() + this.gemIcon.getWidth() + 4, this.getHeight(), alignment);
            }
        }
    }

    /**
     * Listener for the trade dialog: a quantity choice sends a purchase, and an item choice opens
     * its details.
     */
    private class BuyAction implements IndexedListener {
        private BaseStats item;

        public BuyAction(BaseStats item) {
            this.item = item;
        }

        @Override
        public void onIndexChanged(int quantity) {
            try {
                // The reply handler is registered before sending and keeps the item and quantity
                // so the success message can name them.
                GameMain.screenFont.registerHandler(new BuyResponseHandler(this.item, quantity));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(bytes);
                // The item id is the value the loader stored with setMp; quantity is written as a
                // single byte, so only its low 8 bits are sent.
                out.writeInt(this.item.getMp());
                out.writeByte(quantity);
                byte[] data = bytes.toByteArray();
                out.close();
                bytes.close();
                GameMain.screenFont.sendCommandWithData((byte) -29, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onItemChanged(BaseStats item) {
            // Opens the detail screen for the same id that a purchase would send.
            GameMain.pushScreen(new ItemInfoScreen(new IntCommand9(item.getMp())));
        }

        /**
         * Handles the purchase reply under key "227", turning the result code into a sound and a
         * message.
         */
        private class BuyResponseHandler implements MessageHandler {
            private BaseStats item;
            private int quantity;

            public BuyResponseHandler(BaseStats target, int qty) {
                this.item = target;
                this.quantity = qty;
            }

            @Override
            public String prepare() {
                return String.valueOf(227);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    // The wait screen is hidden before parsing, so it closes even if reading the
                    // reply fails.
                    Fonts.hideWaitScreen();
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    byte result = in.readByte();
                    switch (result) {
                        case 0:
                            SoundEffects.playSound((byte) 6, 1);
                            GameState.sync();
                            // Each '¤' is followed by a six-digit hex colour. The item name uses
                            // the colour ColorUtil picks from the item's type (stored with setSex)
                            // and quality (stored with setStar), and the text around it is white.
                            Fonts.broadcastMessage(new StringBuffer().append("获得").append('¤').append("ffffff").append("『").append('¤').append(ColorUtil.getColorHex(this.item.getSex(), this.item.getStar())).append(this.item.getText()).append('¤').append("ffffff").append("』×").append(this.quantity).toString(), 2);
                            break;
                        case 1:
                            Fonts.broadcastMessage("目标人物不存在", 2);
                            break;
                        case 2:
                            // Codes 2, 3 and 9 also play sound 0, the other error codes only show
                            // text, and codes above 9 produce no feedback.
                            SoundEffects.playSound((byte) 0, 1);
                            Fonts.broadcastMessage("东西塞不下啦，记得及时扩充背包哟！", 2);
                            break;
                        case 3:
                            SoundEffects.playSound((byte) 0, 1);
                            Fonts.broadcastMessage("您的金钱不足", 2);
                            break;
                        case 4:
                            Fonts.broadcastMessage("距离太远", 2);
                            break;
                        case 5:
                            Fonts.broadcastMessage("无商店功能", 2);
                            break;
                        case 6:
                            Fonts.broadcastMessage("商品不存在", 2);
                            break;
                        case 7:
                            Fonts.broadcastMessage("数量错误", 2);
                            break;
                        case 8:
                            Fonts.broadcastMessage("添加道具失败", 2);
                            break;
                        case 9:
                            SoundEffects.playSound((byte) 0, 1);
                            Fonts.broadcastMessage("您的宝石不够了，充值送宝石哦！", 2);
                    }

                    in.close();
                    // Unregistering is inside the try block, after the stream is closed.
                    GameMain.screenFont.unregisterHandler(this.prepare());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Category button that knows which ItemData vector it shows.
     */
    private class CategoryTab extends LabelButton {
        private int tabIndex;

        public CategoryTab(Font font, String text, int index) {
            super(font, text);
            this.tabIndex = index;
        }

        /**
         * Builds a new set of ItemCell cards from the current itemData on each call, so it always
         * shows the latest catalogue and sort order.
         */
        public void showItems() {
            MallScreen.this.itemList.clearItems();
            Vector itemsInCategory = MallScreen.this.itemData.categories[this.tabIndex];
            Vector itemCells = new Vector();

            for (int i = 0; i < itemsInCategory.size(); ++i) {
                ItemEntry entry = (ItemEntry) itemsInCategory.elementAt(i);
                ItemCell cell = MallScreen.this.new ItemCell();
                cell.setItem(entry);
                itemCells.addElement(cell);
            }

            MallScreen.this.itemList.setItems(itemCells);
        }
    }

    /**
     * Column of six category tabs that keeps the current tab and refills the item grid when the
     * tab changes.
     */
    private class CategoryPanel extends ListSprite {
        private CategoryTab currentTab;

        public CategoryPanel(int x, int y, int width, int height, int alignment) {
            super(x, y, width, height, alignment);
            String[] names = new String[]{"武器", "防具", "消耗品", "材料", "特殊", "全部"};
            Font font = Font.createFont(0, 1, 22);
            // The tabs are passed in the order 0 to 5, the same numbers as their tabIndex and the
            // indexes of ItemData.categories.
            super.draw(MallScreen.this.new CategoryTab(font, names[0], 0));
            super.draw(MallScreen.this.new CategoryTab(font, names[1], 1));
            super.draw(MallScreen.this.new CategoryTab(font, names[2], 2));
            super.draw(MallScreen.this.new CategoryTab(font, names[3], 3));
            super.draw(MallScreen.this.new CategoryTab(font, names[4], 4));
            super.draw(MallScreen.this.new CategoryTab(font, names[5], 5));
        }

        /**
         * The index must be between 0 and one less than isScrollable(). It is used only when no
         * tab is current yet; otherwise the current tab just rebuilds its grid.
         */
        public void selectTab(int index) {
            if (index >= 0 && index <= this.isScrollable() - 1) {
                if (this.currentTab == null) {
                    this.currentTab = (CategoryTab) this.getItem(index);
                    this.currentTab.setSelected(true);
                }

                this.currentTab.showItems();
            }

        }

        @Override
        public void press(int x, int y) {
            super.press(x, y);
            // While isScrolling() is true, the tab under the pointer is marked selected as press
            // feedback; it does not become the current tab.
            if (this.isScrolling()) {
                CategoryTab tab = (CategoryTab) this.setCount(x, y);
                if (tab != null) {
                    tab.setSelected(true);
                }
            }

        }

        /**
         * Shows each type tab's count, with the last tab using the server's total rather than the
         * size of the "all" vector.
         */
        public void setData(ItemData data) {
            ((CategoryTab) this.getItem(0)).setCount(data.categories[0].size(), 0);
            ((CategoryTab) this.getItem(1)).setCount(data.categories[1].size(), 0);
            ((CategoryTab) this.getItem(2)).setCount(data.categories[2].size(), 0);
            ((CategoryTab) this.getItem(3)).setCount(data.categories[3].size(), 0);
            ((CategoryTab) this.getItem(4)).setCount(data.categories[4].size(), 0);
            ((CategoryTab) this.getItem(5)).setCount(data.total, 0);
        }

        @Override
        public void release(int x, int y) {
            super.release(x, y);
            // The tab under the pointer becomes current only if setHGap(y) is false, it is enabled
            // and it is not already current; only a real change rebuilds the grid.
            if (!this.setHGap(y)) {
                CategoryTab tab = (CategoryTab) this.setCount(x, y);
                if (tab != null && tab.isEnabled() && this.currentTab != tab) {
                    if (this.currentTab != null) {
                        this.currentTab.setSelected(false);
                        this.currentTab.setSelected(false);
                    }

                    tab.setSelected(true);
                    this.currentTab = tab;
                    this.currentTab.showItems();
                }
            }

            Vector tabs = this.clear();
            int size = tabs.size();

            // After any release, every tab returned by clear() has its selected flag reset.
            for (int i = 0; i < size; ++i) {
                ((CategoryTab) tabs.elementAt(i)).setSelected(false);
            }

        }

        @Override
        public void onReleased(int x, int y) {
            super.onReleased(x, y);
            // When setHGap(y) holds, the highlight on the current tab is cleared.
            if (this.setHGap(y) && this.currentTab != null) {
                this.currentTab.setSelected(false);
            }

        }

        /**
         * Called after each catalogue load; the first time it takes the tab from getItems() as the
         * default, and then always rebuilds the grid from the new data.
         */
        public void ensureSelection() {
            if (this.currentTab == null) {
                this.currentTab = (CategoryTab) this.getItems();
                this.currentTab.setSelected(true);
            }

            this.currentTab.showItems();
        }

        /**
         * The refresh handler treats -1 from here as no current tab.
         */
        public int selectedIndex() {
            return this.setRightPanel(this.currentTab);
        }
    }

    /**
     * Refresh button that shows its gem cost and, after confirmation, asks the server to reroll
     * the mall list.
     */
    private class RefreshPanel extends ButtonBase {
        private TextLabel countLabel;
        private int gemCount;
        private Image enabledImage = loadImage("black_button_on.png", 5);
        private Image disabledImage = loadImage("black_button_off.png", 5);
        private Image gemIcon = loadImage("icon_gem.png", 6);
        private TextLabel refreshLabel = new TextLabel(Fonts.fontSize20, "刷新");

        public RefreshPanel() {
            this.refreshLabel.setBaseColor(16777215);
            this.setRect(this.posX, this.posY, this.enabledImage.getWidth(), this.enabledImage.getHeight(), alignment);

            try {
                GameMain.screenFont.registerHandler(new RefreshPanel.RefreshResponseHandler());
                // Sends op 2 to ask for the refresh cost; the answer arrives in
                // RefreshResponseHandler.
                GameMain.screenFont.sendCommandWithValue((byte) -112, (byte) 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void draw(Graphics graphics) {
            // Uses the off image when onNormalClick() is true, and the on image otherwise.
            if (this.onNormalClick()) {
                graphics.drawImageAligned(this.disabledImage, this.getPosX(), this.getPosY(), 3);
            } else {
                graphics.drawImageAligned(this.enabledImage, this.getPosX(), this.getPosY(), 3);
            }

            this.refreshLabel.place(this.getPosX(), this.getPosY(), 3);
            this.refreshLabel.draw(graphics);
            // The cost and gem icon appear only after the op 2 reply has arrived and only when the
            // cost is above 0.
            if (this.countLabel != null && this.gemCount > 0) {
                this.countLabel.place(this.refreshLabel.getRight() + 8, this.getPosY(), 6);
                this.countLabel.draw(graphics);
                graphics.drawImageAligned(this.gemIcon, this.countLabel.getRight() + 2, this.countLabel
                        .getPosY(), 6);
            }

        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // The confirm dialog gets the cost known at click time, which is 0 if the op 2 reply
            // has not arrived yet.
            GameMain.pushScreen(new RefreshPanel.RefreshConfirm(this.gemCount));
        }

        @Override
        public boolean isInside(int x, int y) {
            // The hit area reaches 8 px above and below the button; the edges themselves don't
            // count because the comparisons are strict.
            return x > this.getLeft() && x < this.getRight() && y > this.getTop() - 8 && y < this.getBottom() + 8;
        }

        /**
         * Confirm dialog that states the gem cost and sends the refresh on acceptance.
         */
        private class RefreshConfirm extends BaseQuestScreen {
            private int gemCount;

            public RefreshConfirm(int count) {
                this.gemCount = count;
                this.place(MallScreen.this.getPosX(), MallScreen.this.getPosY(), 3);
            }

            @Override
            protected String getTitle() {
                return new StringBuffer().append("刷新列表，需『").append('¤').append("6666cc").append(this.gemCount + "宝石").append('¤').append("ffffff").append("』，确定这样做吗？").toString();
            }

            /**
             * Accepting closes the dialog, shows the wait screen and sends op 3; the reply goes to
             * the handler the button registered.
             */
            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                Fonts.showWaitScreen();

                try {
                    GameMain.screenFont.sendCommandWithValue((byte) -112, (byte) 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onDetach() {
                GameMain.removeScreen(this);
            }
        }

        /**
         * Handles both refresh replies under key "144": op 2 carries the cost and op 3 the refresh
         * result. This method does not unregister it, so the one instance gets both.
         */
        private class RefreshResponseHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(144);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                // Runs before parsing, so the wait screen opened by the confirm dialog always
                // closes.
                Fonts.hideWaitScreen();

                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    byte op = in.readByte();
                    switch (op) {
                        case 2:
                            RefreshPanel.this.gemCount = in.readInt();
                            // The label is rebuilt from the new value; draw shows it only while
                            // the cost is positive.
                            RefreshPanel.this.countLabel = new TextLabel(Fonts.fontSize20, String.valueOf(RefreshPanel.this.gemCount));
                            RefreshPanel.this.countLabel.setBaseColor(16777215);
                            break;
                        case 3:
                            byte result = in.readByte();
                            if (result == 0) {
                                SoundEffects.playSound((byte) 6, 1);
                                // resetData empties the grid and starts a new catalogue request.
                                // The tab reselected below shows the new, still empty, vector; the
                                // loaded entries appear when applyItems calls ensureSelection.
                                MallScreen.this.resetData();
                                GameState.sync();
                                int index = MallScreen.this.categoryPanel.selectedIndex();
                                if (index != -1) {
                                    MallScreen.this.categoryPanel.selectTab(index);
                                }
                            } else if (result == 1) {
                                // Result 1 reports too few gems, and any other non-zero result is
                                // ignored.
                                Fonts.broadcastMessage("您的宝石不足，充值就能获得宝石哦！", 2);
                            }
                    }

                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
