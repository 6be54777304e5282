/*
 * Shows the player's backpack: builds the screen, asks the server for the bag list, and lets the
 * player browse, equip, sort and deposit items. A BagLoader registers a handler and sends command
 * 41; when the list arrives, the filter bar gets its counts, and picking a category fills the
 * ItemGrid with LevelCards that ItemScroller pages through. Tapping a card either opens a
 * BagWindow for that item or, while multi-select is on, toggles the card in a SlotPool whose size
 * DepositButton shows. Each server action shows the wait screen, registers a MessageHandler keyed
 * by a command string, and sends the command. Success paths call reset(), which starts a fresh
 * BagLoader.
 */
package app.guild;

import app.arena.ItemListPacket;
import app.engine.Component;
import app.game4.GameMain;
import app.career.ui.RunePanel;
import app.audio.SoundEffects;
import app.ui.listener3.Clickable;
import app.ui.listener3.ViewControl;
import app.sprite.Sprite;
import app.ui.BagWindow;
import app.ui.ButtonList;
import app.ui.CategoryPanel;
import app.ui.LabelButton;
import app.ui.MenuButton;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.Refreshable;
import app.ui.listener.SlotListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class BackpackScreen extends Sprite implements ViewListener {

    /**
     * Null means single-select mode and a SlotPool means multi-select is on.
     * MultiSelectButton.finish creates it and disableMultiSelect clears it, and
     * ItemGrid.drawBackground branches on it.
     */
    private SlotPool selectedItems;
    /**
     * Assigned as a side effect of the MultiSelectButton constructor, so it exists once the outer
     * constructor has run. It is registered with screenFont only while multi-select is on.
     */
    private StoreResponse storeResponse;
    /**
     * Latched true by checkLoaded the first time the refresher's onClaim() returns true, cleared
     * by reset(), and returned by isModal().
     */
    private boolean loaded;
    private Refreshable session;
    private Image background;
    private ItemFilterBar filterBar;
    private ItemGrid itemGrid;
    private ItemScroller itemScroller;
    /**
     * Building a BagLoader registers its refresher and sends the bag request. reset() replaces it,
     * so onCategorySelected always reads the newest refresher.
     */
    private BagLoader bagLoader;

    /**
     * Holds SortButton and MultiSelectButton. DepositButton is added while multi-select is on and
     * removed when it ends.
     */
    private ButtonList widgets;
    private MultiSelectButton multiSelectButton;
    private DepositButton depositButton;

    /**
     * The order matters: the grid is placed at filterBar.getRight(), so the filter bar must exist
     * first, and the scroller wraps the grid. The BagLoader built last sends the bag request right
     * away.
     */
    public BackpackScreen(Refreshable session, int i, int j, int k, int l, int flags) {
        setRect(i, j, k, l, flags);
        this.session = session;
        background = loadImage("screen_title_depot_larger.png", 5);

        filterBar = new ItemFilterBar(getLeft(), getTop() + 112, 260, 272, 20);
        itemGrid = new ItemGrid(filterBar.getRight(), getTop() + 112, 20);
        itemScroller = new ItemScroller(itemGrid);
        bagLoader = new BagLoader();

        widgets = new ButtonList();
        widgets.add(new SortButton());

        // At this point selectedItems is still null, so the button starts with its single-select
        // label. Its constructor also creates storeResponse. The deposit button is built here but
        // only joins widgets when multi-select starts.
        multiSelectButton = new MultiSelectButton();
        depositButton = new DepositButton();
        widgets.add(multiSelectButton);
    }

    /**
     * Called through BagRefreshTask.getRight with the loader whose refresher holds the list.
     * Counts are pushed into the filter bar before finish() is called.
     */
    private void onBagLoaded(BagLoader bagloader) {
        filterBar.updateCounts(bagloader.refresher);
        filterBar.finish();
    }

    /**
     * Polled from draw. Once loaded is true the refresher is no longer asked, until reset() clears
     * the flag.
     */
    private void checkLoaded() {
        if (!loaded && bagLoader != null && bagLoader.refresher.onClaim()) {
            loaded = true;
        }
    }

    @Override
    public void press(int i, int j) {
        // A press goes only to the first region that contains it, checked in the order scroller,
        // filter bar, grid, widgets. Where regions overlap, the earlier one wins.
        if (itemScroller.isInside(i, j)) {
            itemScroller.press(i, j);
        } else if (filterBar.isInside(i, j)) {
            filterBar.press(i, j);
        } else if (itemGrid.isInside(i, j)) {
            itemGrid.press(i, j);
        } else if (widgets.isInside(i, j)) {
            widgets.press(i, j);
        }
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(background, getLeft() + 128, getTop() + 54, 3);

        // Widgets are placed again on every frame at right-16, top+96. Adding or removing
        // DepositButton therefore shows on the next draw without any separate layout call.
        widgets.place(getRight() - 16, getTop() + 96, 40);
        widgets.draw(g);

        filterBar.draw(g);
        itemGrid.draw(g);

        // The scroller is placed every frame relative to the filter bar, 8 pixels left of its x
        // and 8 below its bottom.
        itemScroller.place(filterBar.getPosX() - 8, filterBar.getBottom() + 8, 17);
        itemScroller.draw(g);

        // Runs after drawing, so loaded flips on the first frame after the refresher reports done.
        checkLoaded();
    }

    @Override
    public void release(int i, int j) {
        // Unlike press, a release is forwarded to all four parts whatever its position.
        itemScroller.release(i, j);
        filterBar.release(i, j);
        itemGrid.release(i, j);
        widgets.release(i, j);
    }

    @Override
    public void onReleased(int i, int j) {
        // onReleased reaches the scroller, filter bar and grid, but not widgets.
        itemScroller.onReleased(i, j);
        filterBar.onReleased(i, j);
        itemGrid.onReleased(i, j);
    }

    /**
     * Stays false until the bag list has been claimed, and is false again after each reset().
     */
    @Override
    public boolean isModal() {
        return loaded;
    }

    @Override
    protected void onDetach() {
    }

    /**
     * Reloads the bag. The screen becomes non-modal, the session is refreshed, and a new BagLoader
     * registers a fresh handler and resends command 41. Successful sort, deposit and equip replies
     * all end here.
     */
    public void reset() {
        loaded = false;
        session.refresh();
        bagLoader = new BagLoader();
    }

    private class ItemFilterBar extends CategoryPanel {

        public ItemFilterBar(int i, int j, int k, int l, int i1) {
            super(i, j, k, l, i1);
        }

        /**
         * Multi-select is left first, because disableMultiSelect removes cards from the SlotPool
         * by walking itemGrid. If the grid were cleared first, the old cards would stay in the
         * pool.
         */
        @Override
        public void onCategorySelected(LabelButton button) {
            if (multiSelectButton != null) {
                multiSelectButton.disableMultiSelect();
            }

            if (!itemGrid.isEmpty()) {
                itemGrid.getFirstItem();
            }

            itemGrid.clearItems();

            // setRightPanel(button) is passed to the refresher, which returns a Vector of
            // BaseStats. Each entry is wrapped in a new LevelCard. An empty vector leaves the grid
            // empty.
            Vector baseStats = bagLoader.refresher.onIndexChanged(setRightPanel(button));
            Vector cards = new Vector();
            for (int idx = 0; idx < baseStats.size(); idx++) {
                BaseStats baseStat = (BaseStats) baseStats.elementAt(idx);
                LevelCard card = new LevelCard();
                card.bind(baseStat);
                cards.addElement(card);
            }
            itemGrid.setItems(cards);
        }
    }

    /**
     * Connects the Stepper arrows to the grid's pages. Without a grid it reports page 0 of 1
     * total.
     */
    private class ItemScroller extends Stepper {

        private PagedList grid;

        public ItemScroller(PagedList pagedList) {
            super(200);
            grid = pagedList;
        }

        @Override
        protected void onDecrement() {
            if (grid != null) {
                grid.previousPage();
            }
        }

        @Override
        protected void onIncrement() {
            if (grid != null) {
                grid.nextPage();
            }
        }

        @Override
        protected int getCurrentIndex() {
            return grid == null ? 0 : grid.getPageIndex();
        }

        @Override
        protected int getTotal() {
            return grid == null ? 1 : grid.getPageCount();
        }
    }

    /**
     * The grid is fixed at 680x328. drawBackground receives the card that was acted on.
     */
    public class ItemGrid extends PagedList {

        public ItemGrid(int i, int j, int k) {
            super(i, j, 680, 328, k);
        }

        @Override
        protected void drawBackground(Clickable component) {
            // In multi-select, a card whose isReady() is true is deselected and any other card is
            // selected. The deposit label then follows the pool size, so three selected cards read
            // as the label plus "(3)".
            if (selectedItems != null) {
                if (component.isReady()) {
                    selectedItems.deselect(component);
                } else {
                    selectedItems.select(component);
                }
                depositButton.setCount(selectedItems.getSelected().size());
            } else {
                // In single-select, a BagWindow opens at this screen's position for the card's
                // item. It carries an EquipListener and a store action for that same item.
                BagWindow menu = new BagWindow(component.getSelectedItem(), BackpackScreen.this.getPosX(), BackpackScreen.this.getPosY(), 3);
                menu.setListener(new EquipListener());
                menu.addWidget(new GuildStoreAction(component.getSelectedItem()));
                GameMain.pushScreen(menu);
            }
        }
    }

    /**
     * Receives BagWindow outcomes. onSlotSet sends an equip request, while reset, set and clear
     * reload the bag or close the session.
     */
    private class EquipListener implements SlotListener {

        public EquipListener() {
        }

        @Override
        public void onReset() {
            BackpackScreen.this.reset();
        }

        @Override
        public void onSlotSet(CharacterStats equipItem) {
            // The wait screen is raised and the handler registered before sending, so the reply
            // handler can hide it. If serialising or sending throws, the exception is only
            // printed.
            Fonts.showWaitScreen();
            try {
                GameMain.screenFont.registerHandler(new EquipResponse(equipItem));
                ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
                ExtendedDataOutput dataoutput = new ExtendedDataOutput(byteoutputstream);
                // The payload is a single int, the item's getMp() value.
                dataoutput.writeInt(equipItem.getMp());
                byte abyte0[] = byteoutputstream.toByteArray();
                byteoutputstream.close();
                dataoutput.close();
                GameMain.screenFont.sendCommandWithData((byte) 30, abyte0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onItemSet(BaseStats item) {
            // Handled the same way as onReset: the bag is reloaded.
            onReset();
        }

        @Override
        public void onClear() {
            // The cast requires session to also be a Component at runtime, otherwise it throws
            // ClassCastException.
            GameMain.removeScreen((Component) session);
        }

        /**
         * Keyed "30", the same number as the command byte sent in onSlotSet. It reads one status
         * byte.
         */
        private class EquipResponse implements MessageHandler {

            private CharacterStats equipItem;

            public EquipResponse(CharacterStats equipItem) {
                this.equipItem = equipItem;
            }

            @Override
            public String prepare() {
                return String.valueOf(30);
            }

            @Override
            public void handle(ByteArrayInputStream bytearrayinputstream) {
                Fonts.hideWaitScreen();
                try {
                    ExtendedDataInput datainput = new ExtendedDataInput(bytearrayinputstream);
                    switch (datainput.readByte()) {
                        // On success the session is closed and a RunePanel(1) is pushed. An
                        // OutOfMemoryError while building the panel is caught and printed instead
                        // of propagating.
                        case 0: // '\0'
                            onClear();
                            try {
                                GameMain.pushScreen(new RunePanel(1));
                            } catch (OutOfMemoryError exception1) {
                                exception1.printStackTrace();
                            }
                            break;

                        case 1: // '\001'
                            {
                                Fonts.broadcastMessage("\u88c5\u5907\u7269\u54c1\u4e0d\u5b58\u5728", 2);
                                break;
                            }

                        case 2: // '\002'
                            Fonts.broadcastMessage("\u8be5\u7269\u54c1\u4e0d\u662f\u88c5\u5907", 2);
                            break;

                        case 3: // '\003'
                            // The broadcast adds equipItem.getText() to a fixed prefix, surrounded
                            // by literal segments. One of those segments is formed from
                            // ColorUtil.getColorHex(getSex(), getStar()).
                            Fonts.broadcastMessage((new StringBuffer()).append("\u60a8\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907").append("\u00a4FFFFFF").append("\u300E").append("\u00a4" + ColorUtil.getColorHex(equipItem.getSex(), equipItem.getStar())).append(equipItem.getText()).append("\u00a4FFFFFF").append("\u300F").toString(), 2);
                            break;

                        case 4: // '\004'
                            Fonts.broadcastMessage("\u88c5\u5907\u5378\u8f7d\u5931\u8d25", 2);
                            break;

                        case 5: // '\005'
                            Fonts.broadcastMessage("\u80cc\u5305\u5df2\u6ee1", 2);
                            break;

                        case 6: // '\006'
                            Fonts.broadcastMessage("\u80cc\u5305\u9053\u5177\u5220\u9664\u5931\u8d25", 2);
                            break;

                        default:
                            break;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // This sits after the try/catch, so the handler unregisters itself whatever the
                // status or read outcome.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    // Counts down the replies of a multi-select deposit; stays registered while multi-select is on.
    private class StoreResponse implements MessageHandler {

        /**
         * DepositButton sets this to the number of requests sent. Each status-0 reply subtracts
         * one. Example: three cards sent gives 3; the third success brings it to 0 and triggers
         * one reload, sound and message.
         */
        private int remaining;

        public StoreResponse() {
        }

        @Override
        public String prepare() {
            return String.valueOf(181);
        }

        public void setRemaining(int i) {
            remaining = i;
        }

        @Override
        public void handle(ByteArrayInputStream bytearrayinputstream) {
            Fonts.hideWaitScreen();
            ExtendedDataInput datainput = new ExtendedDataInput(bytearrayinputstream);
            try {
                // The first byte is skipped and the second is the status.
                datainput.readByte();
                switch (datainput.readByte()) {
                    case 0: // '\0'
                        Fonts.hideWaitScreen();
                        remaining--;
                        if (remaining <= 0) {
                            reset();
                            SoundEffects.playSound((byte) 6, 1);
                            Fonts.broadcastMessage("\u5b58\u5165\u6210\u529f", 2);
                            multiSelectButton.disableMultiSelect();
                        }
                        break;

                    // Every non-zero status reloads and leaves multi-select at once. That
                    // unregisters this handler, so later replies from the same batch are not
                    // counted here.
                    case 1: // '\001'
                        {
                            reset();
                            multiSelectButton.disableMultiSelect();
                            Fonts.broadcastMessage("\u6ca1\u6709\u516c\u4f1a\u5efa\u7b51", 2);
                            break;
                        }

                    case 2: // '\002'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u5efa\u7b51\u7269\u6ca1\u6709\u8be5\u529f\u80fd", 2);
                        break;

                    case 3: // '\003'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u4e0d\u662f\u81ea\u5df1\u516c\u4f1a\u7684\u5efa\u7b51", 2);
                        break;

                    case 4: // '\004'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u60a8\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
                        break;

                    case 5: // '\005'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u9053\u5177\u4fe1\u606f\u9519\u8bef", 2);
                        break;

                    case 6: // '\006'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u4ed3\u5e93\u5df2\u6ee1", 2);
                        break;

                    case 7: // '\007'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u5b58\u5165\u5931\u8d25", 2);
                        break;

                    case 8: // '\b'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u60a8\u7684\u6743\u9650\u4e0d\u8db3", 2);
                        break;

                    case 9: // '\t'
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u4e0d\u80fd\u5b58\u5165\u7ed1\u5b9a\u7269\u54c1", 2);
                        break;

                    default:
                        reset();
                        multiSelectButton.disableMultiSelect();
                        Fonts.broadcastMessage("\u5b58\u5165\u53d1\u751f\u672a\u77e5\u9519\u8bef", 2);
                        break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                reset();
                multiSelectButton.disableMultiSelect();
            }
        }
    }

    /**
     * Stores one item from the BagWindow. onClaim plays a sound, calls pushScreen with null,
     * registers GuildStoreResponse and sends the store request.
     */
    private class GuildStoreAction extends MenuButton {

        private BaseStats bagItem;

        public GuildStoreAction(BaseStats bagItem) {
            this.bagItem = bagItem;
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            GameMain.pushScreen((Component) null);
            try {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new GuildStoreResponse());
                ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
                ExtendedDataOutput dataoutput = new ExtendedDataOutput(byteoutputstream);
                // The layout is a byte 14, then session.getCount() as an int, then the item's
                // getMp() as an int. DepositButton writes the same layout for each card, so the
                // two must stay in step.
                dataoutput.writeByte(14);
                dataoutput.writeInt(session.getCount());
                dataoutput.writeInt(bagItem.getMp());
                byte abyte0[] = byteoutputstream.toByteArray();
                byteoutputstream.close();
                dataoutput.close();
                // The byte -75 read unsigned is 181, the same value both store response handlers
                // return as their key.
                GameMain.screenFont.sendCommandWithData((byte) -75, abyte0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Only status 0 and status 9 reload the bag, and status 9 also leaves multi-select. Every
         * other status only broadcasts a message. The handler unregisters itself after every
         * reply.
         */
        private class GuildStoreResponse implements MessageHandler {

            @Override
            public String prepare() {
                return String.valueOf(181);
            }

            @Override
            public void handle(ByteArrayInputStream bytearrayinputstream) {
                Fonts.hideWaitScreen();
                ExtendedDataInput datainput = new ExtendedDataInput(bytearrayinputstream);
                try {
                    datainput.readByte();
                    byte byte0 = datainput.readByte();
                    switch (byte0) {
                        case 0: // '\0'
                            BackpackScreen.this.reset();
                            SoundEffects.playSound((byte) 6, 1);
                            break;

                        case 1: // '\001'
                            Fonts.broadcastMessage("\u6ca1\u6709\u516c\u4f1a\u5efa\u7b51", 2);
                            break;

                        case 2: // '\002'
                            Fonts.broadcastMessage("\u5efa\u7b51\u7269\u6ca1\u6709\u8be5\u529f\u80fd", 2);
                            break;

                        case 3: // '\003'
                            Fonts.broadcastMessage("\u4e0d\u662f\u81ea\u5df1\u516c\u4f1a\u7684\u5efa\u7b51", 2);
                            break;

                        case 4: // '\004'
                            Fonts.broadcastMessage("\u60a8\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
                            break;

                        case 5: // '\005'
                            Fonts.broadcastMessage("\u9053\u5177\u4fe1\u606f\u9519\u8bef", 2);
                            break;

                        case 6: // '\006'
                            Fonts.broadcastMessage("\u4ed3\u5e93\u5df2\u6ee1", 2);
                            break;

                        case 7: // '\007'
                            Fonts.broadcastMessage("\u5b58\u5165\u5931\u8d25", 2);
                            break;

                        case 8: // '\b'
                            Fonts.broadcastMessage("\u60a8\u7684\u6743\u9650\u4e0d\u8db3", 2);
                            break;

                        case 9: // '\t'
                            BackpackScreen.this.reset();
                            multiSelectButton.disableMultiSelect();
                            Fonts.broadcastMessage("\u4e0d\u80fd\u5b58\u5165\u7ed1\u5b9a\u7269\u54c1", 2);
                            break;

                        default:
                            Fonts.broadcastMessage("\u5b58\u5165\u53d1\u751f\u672a\u77e5\u9519\u8bef", 2);
                            break;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }

        /**
         * Supplies the menu icon drawn for this action in the BagWindow.
         */
        @Override
        public Image createIcon() {
            return loadImage("function_icon_storage.png", 5);
        }
    }

    /**
     * The refresher is registered before command 41 is sent, so the reply has a handler to reach.
     * If the send throws, loaded stays false until a later reset.
     */
    private class BagLoader {

        public BagRefreshTask refresher;

        public BagLoader() {
            refresher = new BagRefreshTask();
            GameMain.screenFont.registerHandler(refresher);
            try {
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Uses ItemListPacket's getRight hook to hand the owning loader to onBagLoaded once the
         * list has been read.
         */
        private class BagRefreshTask extends ItemListPacket {

            @Override
            protected void getRight() {
                onBagLoaded(BagLoader.this);
            }
        }
    }

    /**
     * Sends command -28 with no payload. Read unsigned, -28 is 228, which is SortResponse's key.
     */
    private class SortButton extends TextButton {

        public SortButton() {
            setText("\u6574\u7406\u80cc\u5305");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            Fonts.showWaitScreen();
            try {
                GameMain.screenFont.registerHandler(new SortResponse());
                GameMain.screenFont.sendCommand((byte) -28);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        private class SortResponse implements MessageHandler {

            @Override
            public String prepare() {
                return String.valueOf(228);
            }

            @Override
            public void handle(ByteArrayInputStream bytearrayinputstream) {
                Fonts.hideWaitScreen();
                try {
                    ExtendedDataInput datainput = new ExtendedDataInput(bytearrayinputstream);
                    byte byte0 = datainput.readByte();
                    // Status 0 reloads the bag. Status 1 broadcasts with level 1 rather than the 2
                    // used elsewhere, and any other status is ignored. The handler then
                    // unregisters itself.
                    switch (byte0) {
                        case 0: // '\0'
                            BackpackScreen.this.reset();
                            break;

                        case 1: // '\001'
                            Fonts.broadcastMessage("\u60a8\u7684\u64cd\u4f5c\u592a\u5feb\u4e86\uff0c\u4f11\u606f\u4e00\u4e0b\u5427", 1);
                            break;

                        default:
                            break;
                    }
                    datainput.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    private class MultiSelectButton extends TextButton {

        public MultiSelectButton() {
            setText(selectedItems == null ? "\u591a\u9009" : "\u5355\u9009");
            storeResponse = new StoreResponse();
        }

        /**
         * Toggles between the modes: it enters multi-select when selectedItems is null and leaves
         * it otherwise.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (selectedItems == null) {
                finish();
            } else {
                disableMultiSelect();
            }
        }

        /**
         * Does nothing if multi-select is already on. Otherwise it adds every card currently in
         * the grid to a new pool, relabels itself, shows DepositButton and registers storeResponse
         * so batch replies are counted.
         */
        public void finish() {
            if (selectedItems == null) {
                selectedItems = new SlotPool();
                for (int idx = 0; idx < itemGrid.getItemCount(); idx++) {
                    selectedItems.add((LevelCard) itemGrid.getItem(idx));
                }
                setText("\u53d6\u6d88\u591a\u9009");
                widgets.add(depositButton);
                GameMain.screenFont.registerHandler(storeResponse);
            }
        }

        /**
         * The inverse of finish, and it does nothing when multi-select is off. The deposit count
         * is reset before the button is removed, and the grid's cards are taken out of the pool
         * before it is dropped. storeResponse is then unregistered by its key.
         */
        public void disableMultiSelect() {
            if (selectedItems != null) {
                setText("\u591a\u9009");
                depositButton.setCount(0);
                widgets.remove(depositButton);
                for (int idx = 0; idx < itemGrid.getItemCount(); idx++) {
                    selectedItems.remove((LevelCard) itemGrid.getItem(idx));
                }
                selectedItems = null;
                GameMain.screenFont.unregisterHandler(storeResponse.prepare());
            }
        }
    }

    private class DepositButton extends TextButton {

        public DepositButton() {
            setText("\u5b58\u5165");
        }

        /**
         * Zero or a negative count shows the plain label, and a count of 2 shows the label
         * followed by "(2)".
         */
        public void setCount(int i) {
            if (i <= 0) {
                setText("\u5b58\u5165");
            } else {
                setText("\u5b58\u5165(" + i + ")");
            }
        }

        /**
         * Does nothing outside multi-select. With an empty selection nothing is sent and no wait
         * screen appears.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            if (storeResponse == null || selectedItems == null) {
                return;
            }
            Vector<ViewControl> vector = selectedItems.getSelected();
            if (vector.size() > 0) {
                Fonts.showWaitScreen();
                // Set before any request goes out, so the first reply counts down from the full
                // batch size. One request is sent per selected card.
                storeResponse.setRemaining(vector.size());
                for (int idx = 0; idx < vector.size(); idx++) {
                    LevelCard card = (LevelCard) vector.elementAt(idx);
                    try {
                        ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
                        ExtendedDataOutput dataoutput = new ExtendedDataOutput(byteoutputstream);
                        dataoutput.writeByte(14);
                        dataoutput.writeInt(session.getCount());
                        dataoutput.writeInt(card.getSelectedItem().getMp());
                        byte abyte0[] = byteoutputstream.toByteArray();
                        byteoutputstream.close();
                        dataoutput.close();
                        GameMain.screenFont.sendCommandWithData((byte) -75, abyte0);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
}
