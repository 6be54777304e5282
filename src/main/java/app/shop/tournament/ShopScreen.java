/*
 * Shows a tournament shop that asks the server for its item list over command 109 as soon as the
 * screen is built. A one-shot reply handler parses the list into six category vectors and calls
 * applyShopData, which fills the tab counts, selects a default tab and builds the point and rank
 * counters. Touches go to the page stepper, the tab bar or the item list, and releasing on a tab
 * rebuilds the item list from that tab's vector. Tapping an item opens a trade dialog whose
 * listener sends a purchase request over the same command and, on success, lowers the local point
 * total. The list handler and the purchase handler are both registered under the key "109", and
 * each unregisters itself after its reply.
 */
package app.shop.tournament;

import app.audio.SoundEffects;
import app.digits.DecimalDigits;
import app.digits.NumberLabelC;
import app.digits.SpacedDigits;
import app.battle6.Fonts;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import app.data2.ColorUtil;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import protocol.command.IntCommand20;
import ui.panel.PointLabel;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ShopScreen
        extends Sprite
        implements ViewListener
{
    /**
     * Built only when the list reply is applied, so draw checks it for null until then.
     */
    private PointsCounter pointCounter;
    private RankCounter rankCounter;
    /**
     * Flips to true once, in checkDataLoaded, after shopData reports loaded, and never resets;
     * isModal returns it.
     */
    private boolean dataLoaded;

    /**
     * The values 0 to 5 match the indices of ShopData.categories and of the TabBar buttons, and
     * index 5 collects every entry.
     */
    private final byte tabWeapon = 0;
    private final byte tabArmor = 1;
    private final byte tabConsumable = 2;
    private final byte tabMaterial = 3;
    private final byte tabSpecial = 4;
    private final byte tabAll = 5;

    private MainScene owner;
    private Image titleImage;
    private TabBar categoryBar;
    private ItemList itemList;
    private PageNavigator pageNavigator;
    private ShopData shopData;

    /**
     * The order matters: itemList must exist before PageNavigator, which holds it. ShopData comes
     * last because its constructor sends the request, and the reply path reaches categoryBar and
     * itemList through applyShopData.
     */
    public ShopScreen(MainScene owner, int x, int y, int width, int height, int anchor)
    {
        setRect(x, y, width, height, anchor);
        this.owner = owner;
        this.titleImage = loadImage("screen_title_tournamentshop_larger.png", 5);
        this.categoryBar = new TabBar(260, 272);
        this.itemList = new ItemList();
        this.pageNavigator = new PageNavigator(this.itemList);
        this.shopData = new ShopData();
    }

    /**
     * Runs from the list reply handler even when the status byte is not 0, and then shows empty
     * tabs and zero counters. The counters are rebuilt on each call because their width is fixed
     * when they are built, from the digit text passed in.
     */
    private void applyShopData(ShopData data)
    {
        this.categoryBar.updateCounts(data);
        this.categoryBar.ensureSelection();
        this.pointCounter = new PointsCounter(data.points);
        this.rankCounter = new RankCounter(data.rank);
        this.rankCounter.setRank(data.rank);
    }

    /**
     * Runs at the end of every draw. It does nothing until shopData.loaded is set, and after that
     * it stays a no-op because dataLoaded is already true.
     */
    private void checkDataLoaded()
    {
        if ((this.dataLoaded) ||
                (this.shopData == null) || (!this.shopData.loaded)) {
            return;
        }
        this.dataLoaded = true;
    }

    @Override
    public void press(int x, int y)
    {
        // Only one child receives the press, checked in this order, so the navigator wins where
        // its area overlaps the tab bar or the list.
        if (this.pageNavigator.isInside(x, y))
        {
            this.pageNavigator.press(x, y);
        }
        else if (this.categoryBar.isInside(x, y))
        {
            this.categoryBar.press(x, y);
        }
        else if (this.itemList.isInside(x, y))
        {
            this.itemList.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g)
    {
        // The tab bar is placed first because the list's x comes from the bar's right edge plus 8,
        // and the navigator sits 8 below the bar's bottom and 8 left of its x.
        g.drawImageAligned(this.titleImage, getLeft() + 128, getTop() + 54, 3);
        this.categoryBar.place(getLeft(), getTop() + 112, 20);
        this.categoryBar.draw(g);
        this.itemList.place(this.categoryBar.getRight() + 8, getTop() + 112, 20);
        this.itemList.draw(g);
        if (this.pointCounter != null)
        {
            this.pointCounter.place(getLeft() + 288, getTop() + 80, 6);
            this.pointCounter.draw(g);
        }
        if (this.rankCounter != null)
        {
            this.rankCounter.place(getLeft() + 480, getTop() + 80, 6);
            this.rankCounter.draw(g);
        }
        this.pageNavigator.place(this.categoryBar.getPosX() - 8, this.categoryBar.getBottom() + 8, 17);
        this.pageNavigator.draw(g);
        // The load check comes after drawing, so isModal turns true during the first draw after
        // the reply has set loaded.
        checkDataLoaded();
    }

    @Override
    public void release(int x, int y)
    {
        // Every child gets the release whatever the position, so each can clear the pressed state
        // it set on press.
        this.pageNavigator.release(x, y);
        this.categoryBar.release(x, y);
        this.itemList.release(x, y);
    }

    @Override
    public void onReleased(int x, int y)
    {
        this.pageNavigator.onReleased(x, y);
        this.categoryBar.onReleased(x, y);
        this.itemList.onReleased(x, y);
    }

    @Override
    public boolean isModal()
    {
        return this.dataLoaded;
    }

    @Override
    protected void onDetach()
    {
        if (this.categoryBar != null) {
            this.categoryBar.dispose();
        }
        if (this.itemList != null) {
            this.itemList.dispose();
        }
    }

    /**
     * A tab button bound to one index of shopData.categories. The same index is used for its label
     * and its count.
     */
    private class CategoryButton extends LabelButton
    {
        private int categoryIndex;

        public CategoryButton(Font font, String label, int categoryIndex)
        {
            super(font, label);
            this.categoryIndex = categoryIndex;
        }

        public void refreshItems()
        {
            // The list is cleared and a fresh view is built for every entry on each call. An empty
            // category leaves an empty list.
            ShopScreen.this.itemList.clearItems();

            Vector entries = ShopScreen.this.shopData.categories[this.categoryIndex];
            Vector views = new Vector();
            for (int i = 0; i < entries.size(); i++)
            {
                ShopScreen.ShopEntry entry = (ShopScreen.ShopEntry)entries.elementAt(i);
                ShopScreen.ShopItemView view = new ShopScreen.ShopItemView();
                view.setItem(entry);
                views.addElement(view);
            }
            ShopScreen.this.itemList.setItems(views);
        }
    }

    /**
     * A paged list of shop entries, 680 by 328 with 14 entries per page. PageNavigator reads its
     * page index and page count.
     */
    public class ItemList
            extends PagedList
    {
        public ItemList()
        {
            this(0, 0, 20);
        }

        public ItemList(int x, int y, int anchor)
        {
            super(x, y, 680, 328, anchor);
        }

        @Override
        protected void drawBackground(Clickable clickable)
        {
            // Called with the chosen entry view. It builds a TradeDialog for that view's BaseStats
            // at the screen position and takes the currency type from the item's type.
            // PurchaseListener receives the dialog's results, and the dialog is pushed on top of
            // this screen.
            BaseStats item = clickable.getSelectedItem();
            TradeDialog dialog = new TradeDialog(item, ShopScreen.this.getPosX(), ShopScreen.this.getPosY(), 368, 3);
            dialog.setCurrencyType(item.getType());
            dialog.setListener(new PurchaseListener(item));
            GameMain.pushScreen(dialog);
        }

        @Override
        protected int getPageSize()
        {
            return 14;
        }
    }

    /**
     * Forwards the stepper's decrement and increment to the list's page moves. With no list it
     * reports page 0 of 1.
     */
    private class PageNavigator
            extends Stepper
    {
        private PagedList list;

        public PageNavigator(PagedList list)
        {
            super(200);
            this.list = list;
        }

        @Override
        protected void onDecrement()
        {
            if (this.list != null) {
                this.list.previousPage();
            }
        }

        @Override
        protected void onIncrement()
        {
            if (this.list != null) {
                this.list.nextPage();
            }
        }

        @Override
        protected int getCurrentIndex()
        {
            return this.list == null ? 0 : this.list.getPageIndex();
        }

        @Override
        protected int getTotal()
        {
            return this.list == null ? 1 : this.list.getPageCount();
        }
    }

    /**
     * Width is the digit text width plus an 8-pixel gap plus the icon width, and height is the
     * icon height. Both are fixed in the constructor, so setPoints changes the text without
     * resizing.
     */
    private class PointsCounter
            extends Sprite
    {
        private ImageLayer pointIcon = new ImageLayer(loadImage("icon_point.png", 6));

        private NumberLabelC pointText;

        public PointsCounter(int points)
        {
            this.pointText = new NumberLabelC(String.valueOf(points));
            setRect(this.posX, this.posY, this.pointText.getWidth() + 8 + this.pointIcon.getWidth(), this.pointIcon.getHeight(), this.alignment);
        }

        public void setPoints(int points)
        {
            this.pointText.setText(String.valueOf(points));
        }

        @Override
        public void draw(Graphics g)
        {
            // The icon is anchored at the left edge and the number at the right edge, both at the
            // same vertical position.
            this.pointIcon.place(getLeft(), getPosY(), 6);
            this.pointIcon.draw(g);

            this.pointText.place(getRight(), getPosY(), 10);
            this.pointText.draw(g);
        }
    }

    /**
     * Laid out like PointsCounter but with a rank icon. Its size is also set once from the digits
     * passed to the constructor.
     */
    private class RankCounter
            extends Sprite
    {
        private ImageLayer rankIcon = new ImageLayer(loadImage("eg_word_t_rank.png", 7));

        private NumberLabelC rankText;

        public RankCounter(int rank)
        {
            this.rankText = new NumberLabelC(String.valueOf(rank));
            setRect(this.posX, this.posY, this.rankText.getWidth() + 8 + this.rankIcon.getWidth(), this.rankIcon.getHeight(), this.alignment);
        }

        public void setRank(int rank)
        {
            this.rankText.setText(String.valueOf(rank));
        }

        @Override
        public void draw(Graphics g)
        {
            this.rankIcon.place(getLeft(), getPosY(), 6);
            this.rankIcon.draw(g);

            this.rankText.place(getRight(), getPosY(), 10);
            this.rankText.draw(g);
        }
    }

    /**
     * Owns the parsed shop state. categories[0..4] are the typed tabs and categories[5] holds
     * every entry. loaded is set once a reply has been applied.
     */
    private class ShopData
    {
        public int totalCount;
        public int points;
        public int rank;
        public boolean loaded;
        public Vector[] categories;

        public ShopData()
        {
            // All six vectors exist before the request goes out, so tabs and lists can read them
            // while the reply is pending.
            this.categories = new Vector[6];
            for (int i = 0; i < this.categories.length; i++) {
                this.categories[i] = new Vector();
            }
            requestShopData();
        }

        private void requestShopData()
        {
            // The handler is registered before the command is sent so the reply has somewhere to
            // land. On an exception the trace is printed and loaded stays false.
            try
            {
                GameMain.screenFont.registerHandler(new ShopDataHandler());
                GameMain.screenFont.sendCommandWithValue((byte)109, (byte)0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Parses the one list reply, fills the owning ShopData, applies it to the screen and then
         * removes itself by the shared key.
         */
        private class ShopDataHandler
                implements MessageHandler
        {
            @Override
            public String prepare()
            {
                return String.valueOf(109);
            }

            @Override
            public void handle(ByteArrayInputStream stream)
            {
                try
                {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    // A leading status byte of 0 means a list follows. Any other value skips
                    // parsing but still applies the empty data.
                    if (input.readByte() == 0)
                    {
                        // The count is read as an unsigned byte, so it ranges from 0 to 255. For
                        // example, a raw byte of -1 gives 255 entries.
                        ShopScreen.ShopData.this.totalCount = (0xFF & input.readByte());
                        // Each record is read field by field in a fixed order. Values that are not
                        // kept are still read so the stream stays aligned for the next field.
                        for (int i = 0; i < ShopScreen.ShopData.this.totalCount; i++)
                        {
                            int statRank = input.readInt();
                            String text = input.readUTF();
                            String description = input.readUTF();
                            byte itemType = input.readByte();
                            int level = 0xFF & input.readByte();
                            input.readInt();
                            int maxExp = 0xFF & input.readByte();
                            int star = input.readInt();
                            byte starLevel = input.readByte();
                            byte spLevel = input.readByte();
                            input.readShort();
                            int baseAtk = 0xFF & input.readByte();
                            byte grade = input.readByte();

                            String font = input.readUTF();
                            input.readByte();
                            // A new ShopEntry already holds a BaseStats, and the type-specific
                            // branches replace it where needed.
                            ShopScreen.ShopEntry entry = new ShopScreen.ShopEntry();
                            // Sort the entry into a category tab by its item type
                            switch (itemType)
                            {
                                // The item type picks the tab. Types 1, 2 and 33 go to index 2,
                                // types 3 and 9 to index 3, type 7 to index 0 or 1, and any other
                                // type to index 4.
                                case 1:
                                case 2:
                                case 33:
                                    entry.item = new BaseStats();

                                    ShopScreen.ShopData.this.categories[2].addElement(entry);
                                    break;
                                case 3:
                                case 9:
                                    entry.item = new BaseStats();

                                    ShopScreen.ShopData.this.categories[3].addElement(entry);
                                    break;
                                case 7:
                                    // Only type 7 carries this extra stat block, and it sits
                                    // between the header and the common tail, so these reads must
                                    // happen here and in exactly this order.
                                    CharacterStats stats = new CharacterStats();
                                    entry.item = stats;

                                    stats.setIceResist(input.readByte());
                                    stats.setStars(input.readByte());
                                    stats.setMoveSpeed(input.readShort());
                                    stats.setAttackSpeed(input.readShort());
                                    stats.setHitRate(input.readShort());
                                    stats.setDodgeRate(input.readShort());
                                    stats.setMinAttack(input.readShort());
                                    stats.setMaxAttack(input.readShort());
                                    stats.setDefense(input.readShort());
                                    stats.setAccuracy(input.readShort());
                                    stats.setEvasion(input.readShort());
                                    stats.setCritRate(input.readShort());
                                    stats.setCritDamage(input.readShort());
                                    stats.setSpeed(input.readShort());
                                    stats.setLuck(input.readShort());
                                    stats.setResistance(input.readShort());
                                    stats.setFireResist(input.readByte());
                                    stats.setMagicAttack(input.readShort());
                                    stats.setMagicDefense(input.readShort());
                                    // The byte stored as fire resist chooses between tabs. Values
                                    // 1 to 9 go to index 0 and 10 to 23 go to index 1; for
                                    // example, 12 lands in categories[1]. Any other value puts the
                                    // entry in no typed tab, though it still joins index 5.
                                    switch (stats.getFireResist())
                                    {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                            ShopScreen.ShopData.this.categories[0].addElement(entry);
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
                                            ShopScreen.ShopData.this.categories[1].addElement(entry);
                                    }
                                    break;
                                default:
                                    entry.item = new BaseStats();

                                    ShopScreen.ShopData.this.categories[4].addElement(entry);
                                    break;
                            }
                            // These tail fields follow every record, whatever its type.
                            byte maxSp = input.readByte();
                            int sp = input.readInt();
                            short entryRank = input.readShort();
                            if (entry.item == null) {
                                entry.item = new BaseStats();
                            }
                            // The header values are copied onto the item through these setters.
                            // The int stored with setMp is later sent as the purchase key and used
                            // to open item info, and getSp is the per-unit price shown and
                            // deducted.
                            BaseStats item = entry.item;
                            item.setIconId(statRank);
                            item.setText(text);
                            item.setRank(itemType);
                            item.setMaxHp(maxExp);
                            item.setMp(star);
                            item.setStar(starLevel);
                            item.setWidth(spLevel);
                            item.setBaseAtk(baseAtk);
                            item.setSp(sp);
                            item.setName(description);
                            item.setMaxSp(maxSp);
                            item.setMaxExp(grade);
                            item.setDescription(font);
                            item.loadFont();
                            entry.rank = entryRank;

                            // Every entry is also added to index 5, so it usually appears in two
                            // vectors and in the list of every tab that shows it.
                            ShopScreen.ShopData.this.categories[5].addElement(entry);
                        }
                        // The player's points and rank come after all the records.
                        ShopScreen.ShopData.this.points = input.readInt();
                        ShopScreen.ShopData.this.rank = input.readShort();
                        ShopScreen.this.shopData.loaded = true;
                    }
                    input.close();
                    // Applying happens outside the status check, so a non-zero status still builds
                    // the counters, with zero values.
                    ShopScreen.this.applyShopData(ShopScreen.ShopData.this);
                    // Setting loaded here lets checkDataLoaded flip dataLoaded on the next draw,
                    // even when the status was not 0.
                    ShopScreen.ShopData.this.loaded = true;
                }
                catch (Exception e)
                {
                    // If parsing throws, nothing is applied and loaded is not set by this handler,
                    // but the handler is still unregistered below.
                    e.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * Pairs an item with the rank read from its record. A rank above 0 makes the item view show a
     * rank badge.
     */
    private class ShopEntry
    {
        public BaseStats item;
        public int rank;

        public ShopEntry()
        {
            this.item = new BaseStats();
        }
    }

    /**
     * One list cell: a LevelCard for the item with a price label under it. Its height is the card
     * height plus 8 plus the label height, fixed when built.
     */
    private class ShopItemView
            extends ListItem
            implements Clickable
    {
        private RankBadge rankBadge;
        private LevelCard detailPanel = new LevelCard();
        private PointLabel detailList = new PointLabel(0);

        public ShopItemView()
        {
            this.detailList.setValueText(new DecimalDigits());

            setRect(this.posX, this.posY, this.detailPanel.getWidth(), this.detailPanel.getHeight() + 8 + this.detailList.getHeight(), this.alignment);
        }

        @Override
        public void open()
        {
            this.detailPanel.open();
        }

        /**
         * The badge is created only when the rank is positive. The label shows the item's sp, the
         * same value the purchase deducts per unit.
         */
        public void setItem(ShopScreen.ShopEntry entry)
        {
            this.detailPanel.bind(entry.item);
            if (entry.rank > 0) {
                this.rankBadge = new RankBadge(entry.rank);
            }
            this.detailList.setValue(entry.item.getSp());
        }

        @Override
        public void draw(Graphics g)
        {
            // With a badge the price sits directly under the badge, which is 4 below the card;
            // without one it sits 8 below the card.
            this.detailPanel.place(getPosX(), getTop(), 17);
            this.detailPanel.draw(g);
            if (this.rankBadge != null)
            {
                this.rankBadge.place(this.detailPanel.getPosX(), this.detailPanel.getBottom() + 4, 17);
                this.rankBadge.draw(g);

                this.detailList.place(this.rankBadge.getPosX(), this.rankBadge.getBottom(), 17);
                this.detailList.draw(g);
            }
            else
            {
                this.detailList.place(this.detailPanel.getPosX(), this.detailPanel.getBottom() + 8, 17);
                this.detailList.draw(g);
            }
        }

        @Override
        public void setPressed(boolean selected)
        {
            // The Clickable methods delegate to the card, so pressed, enabled, ready and
            // selected-item state all come from the LevelCard.
            this.detailPanel.setPressed(selected);
        }

        public void setEnabled(boolean checked)
        {
            this.detailPanel.setEnabled(checked);
        }

        @Override
        public void close()
        {
            this.detailPanel.close();
        }

        @Override
        public void setHighlighted(boolean active)
        {
            super.setHighlighted(active);
            this.detailPanel.setHighlighted(active);
        }

        @Override
        public boolean isReady()
        {
            return this.detailPanel.isReady();
        }

        @Override
        public BaseStats getSelectedItem()
        {
            return this.detailPanel.getSelectedItem();
        }

        @Override
        public boolean isEnabled()
        {
            return this.detailPanel.isEnabled();
        }

        /**
         * A small row of a rank word icon and spaced digits. Its height is fixed at 24 and its
         * width is the digits plus a 4-pixel gap plus the icon.
         */
        private class RankBadge
                extends ListItem
        {
            private ImageLayer rankIcon = new ImageLayer(loadImage("word_eg_rank.png", 7));
            private SpacedDigits rankText;

            public RankBadge(int rank)
            {
                this.rankText = new SpacedDigits(String.valueOf(rank));

                setRect(this.posX, this.posY, this.rankText.getWidth() + 4 + this.rankIcon.getWidth(), 24, this.alignment);
            }

            @Override
            public void draw(Graphics g)
            {
                this.rankIcon.place(getLeft(), getPosY(), 6);
                this.rankIcon.draw(g);

                this.rankText.place(getRight(), getPosY(), 10);
                this.rankText.draw(g);
            }
        }
    }

    /**
     * Receives the trade dialog's callbacks for one item.
     */
    private class PurchaseListener
            implements IndexedListener
    {
        private BaseStats item;

        public PurchaseListener(BaseStats item)
        {
            this.item = item;
        }

        @Override
        public void onIndexChanged(int quantity)
        {
            // Plays a sound, shows the wait screen, registers the reply handler and then sends the
            // request. The wait screen stays up until PurchaseHandler or the catch block hides it.
            SoundEffects.playSound((byte)4, 1);
            try
            {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new ShopScreen.PurchaseListener.PurchaseHandler(ShopScreen.PurchaseListener.this.item, quantity));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(bytes);
                // The request body is a byte 1, the item key from getMp and the quantity written
                // as a single byte.
                output.writeByte(1);
                output.writeInt(this.item.getMp());
                output.writeByte(quantity);

                // The bytes are taken from the buffer before the streams are closed.
                byte[] data = bytes.toByteArray();
                bytes.close();

                output.close();
                GameMain.screenFont.sendCommandWithData((byte)109, data);
            }
            catch (Exception e)
            {
                // On failure the wait screen is hidden and the handler is removed by the same key,
                // so a later purchase or list request can register again.
                e.printStackTrace();
                Fonts.hideWaitScreen();
                GameMain.screenFont.unregisterHandler(String.valueOf(109));
            }
        }

        @Override
        public void onItemChanged(BaseStats item)
        {
            // Opens the item info screen for the item key, the same getMp value the purchase
            // sends.
            GameMain.pushScreen(new ItemInfoScreen(new IntCommand20(item.getMp())));
        }

        /**
         * Keeps the item and quantity so a successful reply can deduct sp times quantity from the
         * local points.
         */
        private class PurchaseHandler
                implements MessageHandler
        {
            private BaseStats item;
            private int quantity;

            public PurchaseHandler(BaseStats item, int quantity)
            {
                this.item = item;
                this.quantity = quantity;
            }

            @Override
            public String prepare()
            {
                return String.valueOf(109);
            }

            @Override
            public void handle(ByteArrayInputStream stream)
            {
                try
                {
                    // The wait screen is hidden first, so it goes away whatever the reply holds or
                    // whether parsing throws.
                    Fonts.hideWaitScreen();
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    // The reply starts with byte 1 and then a result code: 0 is success and 1 to 4
                    // each show a failure message. Any other code shows nothing.
                    if (input.readByte() == 1) {
                        switch (input.readByte())
                        {
                            case 0:
                                SoundEffects.playSound((byte)6, 1);
                                GameState.sync();
                                // Subtracts the item's sp times the quantity from the local points
                                // and refreshes the counter, with no new server round trip.
                                // pointCounter is non-null here only if the list reply has already
                                // been applied.
                                ShopScreen.this.shopData.points -= this.item.getSp() * this.quantity;
                                ShopScreen.this.pointCounter.setPoints(ShopScreen.this.shopData.points);
                                // Each '¤' is followed by a six-digit hex color. The item name
                                // gets the color ColorUtil.getColorHex returns for the item's sex
                                // and star values, and the quantity follows the closing bracket.
                                Fonts.broadcastMessage(new StringBuffer().append("获得").append('¤').append("ffffff").append("『").append('¤').append(ColorUtil.getColorHex(this.item.getSex(), this.item.getStar())).append(this.item.getText()).append('¤').append("ffffff").append("』×").append(this.quantity).toString(), 2);
                                break;
                            case 1:
                                Fonts.broadcastMessage("键值错误", 1);
                                break;
                            case 2:
                                SoundEffects.playSound((byte)0, 1);
                                Fonts.broadcastMessage("你的角斗点不足", 2);
                                break;
                            case 3:
                                Fonts.broadcastMessage("你的背包满了", 2);
                                break;
                            case 4:
                                Fonts.broadcastMessage("您的Rank点数未达购买要求", 2);
                        }
                    }
                    input.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Removal runs in every case, so each purchase leaves no handler behind.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * Holds the six CategoryButtons, added through the parent's draw overload in index order. They
     * are read back by the same index through getItem, so their order must match the category
     * indices.
     */
    private class TabBar
            extends ListSprite
    {
        private ShopScreen.CategoryButton selectedTab;

        public TabBar(int width, int height)
        {
            super(0, 0, width, height, 20);

            String[] labels = { "武器", "防具", "消耗品", "材料", "特殊", "全部" };

            Font font = Font.createFont(0, 1, 22);

            super.draw(new ShopScreen.CategoryButton(font, labels[0], 0));
            super.draw(new ShopScreen.CategoryButton(font, labels[1], 1));
            super.draw(new ShopScreen.CategoryButton(font, labels[2], 2));
            super.draw(new ShopScreen.CategoryButton(font, labels[3], 3));
            super.draw(new ShopScreen.CategoryButton(font, labels[4], 4));
            super.draw(new ShopScreen.CategoryButton(font, labels[5], 5));
        }

        @Override
        public void press(int x, int y)
        {
            // After the base handling, the button under the point is shown pressed only while
            // isScrolling reports true.
            super.press(x, y);
            if (isScrolling())
            {
                ShopScreen.CategoryButton button = (ShopScreen.CategoryButton)setCount(x, y);
                if (button != null) {
                    button.setPressed(true);
                }
            }
        }

        /**
         * Labels each tab with its vector size, except the last tab, which takes totalCount from
         * the reply.
         */
        public void updateCounts(ShopData data)
        {
            ((ShopScreen.CategoryButton)getItem(0)).setCount(data.categories[0].size(), 0);
            ((ShopScreen.CategoryButton)getItem(1)).setCount(data.categories[1].size(), 0);
            ((ShopScreen.CategoryButton)getItem(2)).setCount(data.categories[2].size(), 0);
            ((ShopScreen.CategoryButton)getItem(3)).setCount(data.categories[3].size(), 0);
            ((ShopScreen.CategoryButton)getItem(4)).setCount(data.categories[4].size(), 0);
            ((ShopScreen.CategoryButton)getItem(5)).setCount(data.totalCount, 0);
        }

        @Override
        public void release(int x, int y)
        {
            // When setHGap(y) is false, an enabled button other than the current one becomes the
            // selection. The old one is unpressed and unselected, and the list is rebuilt.
            // Releasing on the current tab does not rebuild.
            super.release(x, y);
            if (!setHGap(y))
            {
                ShopScreen.CategoryButton button = (ShopScreen.CategoryButton)setCount(x, y);
                if ((button != null) &&
                        (button.isEnabled()) && (this.selectedTab != button))
                {
                    if (this.selectedTab != null)
                    {
                        this.selectedTab.setPressed(false);
                        this.selectedTab.setSelected(false);
                    }
                    button.setSelected(true);
                    this.selectedTab = button;
                    this.selectedTab.refreshItems();
                }
            }
            // After the selection step, every button returned by clear() loses its pressed look.
            Vector items = clear();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ((ShopScreen.CategoryButton)items.elementAt(i)).setPressed(false);
            }
        }

        @Override
        public void onReleased(int x, int y)
        {
            super.onReleased(x, y);
            // Clears the pressed look of the selected tab only when setHGap(y) is true.
            if ((setHGap(y)) && (this.selectedTab != null)) {
                this.selectedTab.setPressed(false);
            }
        }

        public void ensureSelection()
        {
            // On the first call the head item, tab index 0, becomes the selection. The list is
            // refreshed on every call, so applying data again rebuilds the current tab.
            if (this.selectedTab == null)
            {
                this.selectedTab = ((ShopScreen.CategoryButton)getHeadItem());
                this.selectedTab.setSelected(true);
            }
            this.selectedTab.refreshItems();
        }
    }
}
