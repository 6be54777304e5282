/*
 * Shows the player's battle items as a card list over a battle scene and closes through a use
 * button once an item is picked. init puts up a loading animation and builds an ItemListLoader,
 * which registers a reply handler and sends request 72. The handler parses the reply into
 * ItemEntry objects, moves the remembered item to the front, builds the card panel in
 * populateItems and then clears the animation. Until that happens, press, draw and release do
 * nothing. The card under the effect layer's "BattleItemList" slot is shared with the scene and
 * re-linked to the new card whose order matches.
 */
package app.battle5;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle6.Fonts;
import app.battle6.SkillSlotTable;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.team.TeamScreen;
import game.battle.action.BackButton;
import game.battle.action.BattleHandler;
import game.battle.action.ItemButton;
import game.battle.ui.BattleSkillPanel;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * 道具选择界面覆盖层，实现 BattleHandler 接口，
 * 管理战场道具卡片的展示与选择逻辑。
 */
public class ItemMenuScreen extends Component implements BattleHandler {
    /**
     * Created in init and cleared at the end of a handled reply; while it is non-null, press, draw
     * and release return without doing anything.
     */
    private LoadingAnimation overlay;

    private ItemMenuScreen.ItemUseButton useButton;

    /**
     * Within this class it becomes true only after populateItems has built a non-empty list, so
     * itemList is set whenever the input and draw paths use it.
     */
    private boolean active;

    private BattleSkillPanel itemList;

    private ItemButton menuListener;

    /**
     * Scene this overlay is added to in the constructor and removed from in onRemoved; it also
     * supplies the state bar, unit selector, command menu and effect layer used by input handling.
     */
    private SceneTransition game;

    public ItemMenuScreen(final SceneTransition game, final ItemButton listener) {
        this.menuListener = listener;
        this.game = game;
        this.game.addOverlay(this);
    }

    /**
     * Builds the card panel from the loaded entries, either closes the screen with a notice when
     * there are none or activates the list, and keeps the "BattleItemList" slot pointing at the
     * rebuilt card that matches the old one.
     */
    private void populateItems(final ItemMenuScreen.ItemListLoader loader) {
        boolean found = false;
        final int topY = 95;
        final int midX = GameCanvas.screenWidth >> 1;
        // The panel spans from y 95 down to 195 pixels above the bottom; on a 480 pixel high
        // screen that is y 285, centred at half the screen width.
        final int panelY = GameCanvas.screenHeight - 195;
        itemList = new BattleSkillPanel(topY, midX, panelY, 3);
        // Order of the card last stored in the "BattleItemList" slot, or -1 when the slot is
        // empty, so no card can match it.
        int prevId = game.getEffectLayer().find("BattleItemList") != null
                ? game.getEffectLayer().find("BattleItemList").getOrder()
                : -1;
        for (int i = 0; i < loader.items.size(); ++i) {
            itemList.addCard((ItemMenuScreen.ItemEntry) loader.items.elementAt(i), this.game, this);
            // Each new card whose order equals the remembered one replaces the slot entry, so the
            // slot refers to a live card rather than one from the previous list.
            if (itemList.getLastCard().getOrder() == prevId) {
                this.game.getEffectLayer().putForSlot("BattleItemList", itemList.getLastCard());
                found = true;
            }
        }
        // With no items the screen is popped, the scene's menu is turned back on and a message is
        // broadcast; active stays false, so nothing is drawn.
        if (loader.items.isEmpty()) {
            GameMain.pushScreen(null);
            this.game.setMenuActive(true);
            Fonts.broadcastMessage("\u6ca1\u6709\u9053\u5177\uff01", 0);
        } else {
            itemList.collapseFirst();
            this.game.setMenuActive(false);
            // When no rebuilt card matched, the stale slot entry is dropped so the scene does not
            // keep a card from the old list.
            if (!found && this.game.getEffectLayer().find("BattleItemList") != null) {
                this.game.getEffectLayer().removeForSlot("BattleItemList");
            }
            this.setActive(true);
        }
    }

    @Override
    public void onRemoved() {
        game.removeOverlay(this);
        if (itemList != null) {
            itemList.dispose();
        }
    }

    @Override
    public void press(final int x, final int y) {
        if (overlay == null) {
            if (this.active) {
                // Targets are tried in a fixed order: state bar toggle, state bar list, use
                // button, unit selector, command menu, toolbar button, and only then the item
                // list, so overlapping areas go to the earliest match.
                if (game.getStateBar().hitsToggle(x, y)) {
                    game.getStateBar().setLocked(true);
                } else if (game.getStateBar().hitsList(x, y)) {
                    game.getStateBar().press(x, y);
                } else if (useButton.contains(x, y)) {
                    useButton.setEnabled(true);
                } else if (game.getUnitSelector().isInside(x, y)) {
                    game.getUnitSelector().press(x, y);
                } else if (game.getCommandMenu().isInside(x, y)) {
                    game.getCommandMenu().setEnabled(true);
                } else if (TeamScreen.toolbarButton.isInside(x, y)) {
                    TeamScreen.toolbarButton.press(x, y);
                } else {
                    // The list takes the press only when its current row state is -1; in any other
                    // row state the touch is ignored.
                    byte rowState = itemList.getCurrentRow().getState();
                    if (rowState == (byte) -1) {
                        itemList.press(x, y);
                    }
                }
            }
        }
    }

    @Override
    public void draw(final Graphics g) {
        if (this.overlay == null) {
            if (this.active) {
                this.itemList.draw(g);
                // The list row is advanced once per drawn frame, after the list has been painted.
                this.itemList.advanceRow();
                this.useButton.draw(g);
            }
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public void release(final int x, final int y) {
        if (this.overlay == null) {
            if (this.active) {
                // A press on the state bar toggle locked it; the matching release only unlocks it
                // and skips every other handler.
                if (this.game.getStateBar().isLocked()) {
                    this.game.getStateBar().setLocked(false);
                } else {
                    // The unit selector is given every release, whichever branch below handles it.
                    this.game.getUnitSelector().release(x, y);
                    if (this.useButton.isActive() && this.useButton.contains(x, y)) {
                        this.useButton.activate();

                    } else if (this.game.getCommandMenu().isActive()
                            && this.game.getCommandMenu().isInside(x, y)) {
                        this.game.getCommandMenu().activate();
                        // In auto battle mode 1, activating the command menu also hides this list
                        // and clears the scene's countdown.
                        if (SceneTransition.autoBattleMode == 1) {
                            this.setActive(false);
                            this.game.clearCountdown();
                        }
                    } else if (TeamScreen.toolbarButton.isInside(x, y)) {
                        TeamScreen.toolbarButton.release(x, y);
                    } else if (this.game.getStateBar().isHidden()) {
                        this.game.getStateBar().release(x, y);
                    } else {
                        byte rowState = this.itemList.getCurrentRow().getState();
                        if (rowState == (byte) -1) {
                            this.itemList.release(x, y);
                            // A locked list that was not dragged counts as a tap: with no focused
                            // item the use button closes the screen, and with a different focused
                            // item the card held in "BattleItemList" is disabled.
                            if (this.itemList.isLocked()) {
                                if (!this.itemList.isDragging()) {
                                    if (this.itemList.getFocusedItem() == null) {
                                        this.useButton.activate();
                                    } else if (this.game.getEffectLayer().find("BattleItemList") != null) {
                                        if (this.game.getEffectLayer().find(
                                                "BattleItemList") != this.itemList
                                                .getFocusedItem()) {
                                            this.game.getEffectLayer()
                                                    .find("BattleItemList").setEnabled(false);
                                        }
                                    }
                                } else {
                                    // A drag ends here and only clears the dragging flag, so the
                                    // gesture selects nothing.
                                    this.itemList.setDragging(false);
                                }
                            }
                        }
                    }
                    // These resets run after every handled release, so the use button, command
                    // menu, state bar and toolbar button never stay pressed.
                    this.useButton.setEnabled(false);
                    this.game.getCommandMenu().setEnabled(false);
                    this.game.getStateBar().setHidden(false);
                    TeamScreen.toolbarButton.release(x, y);
                }
            }
        }
    }

    @Override
    public void init() {
        // The overlay is set before the loader is built, so input and drawing stay blocked until
        // the reply has been handled.
        this.overlay = new LoadingAnimation();
        this.useButton = new ItemMenuScreen.ItemUseButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
        // The loader is not stored; the handler it registers is what later calls back into this
        // screen.
        new ItemListLoader();
    }

    @Override
    public void onReleased(final int x, final int y) {
        // Drag-release events reach the list only when it is active, the state bar is unlocked and
        // the row state is -1, matching the press path.
        if (active && !this.game.getStateBar().isLocked()) {
            byte rowState = this.itemList.getCurrentRow().getState();
            if (rowState == (byte) -1) {
                this.itemList.onReleased(x, y);
            }
        }
    }

    @Override
    public void reset() {
        GameMain.pushScreen(null);
    }

    @Override
    public boolean isDone() {
        // Never reports done; the screen is closed by pushing a null screen instead.
        return false;
    }

    /**
     * Item fields are kept in BaseStats under different setters: quantity goes to type, price to
     * icon id, level to hp and weight to mp. Rarity is that quantity byte (41 for slot targets).
     */
    public class ItemEntry {
        private byte kind;

        private BaseStats data;

        public ItemEntry() {
            this.data = new BaseStats();
        }

        public String getName() {
            return this.data.getText();
        }

        public void setQuantity(final byte quantity) {
            this.data.setType(quantity);
        }

        public void setItemId(final int itemId) {
            this.data.setMp(itemId);
        }

        public void setName(final String name) {
            this.data.setText(name);
        }

        public int getPrice() {
            return this.data.getIconId();
        }

        public void setPrice(final int price) {
            this.data.setIconId(price);
        }

        public byte getRarity() {
            return this.data.getType();
        }

        public void setSlot(final int slot) {
            this.data.setSp(slot);
        }

        public int getWeight() {
            return this.data.getMp();
        }

        public void setWeight(final int weight) {
            this.data.setMp(weight);
        }

        public int getLevel() {
            return this.data.getHp();
        }

        public void setLevel(final int level) {
            this.data.setHp(level);
        }

        public byte getKind() {
            return this.kind;
        }

        /**
         * The value is narrowed to a byte, so 300 is stored as 44.
         */
        public void setKind(final int value) {
            this.kind = (byte) value;
        }
    }

    /**
     * Bottom-right button that closes the item screen and hands control back to the scene's menu.
     */
    private class ItemUseButton extends BackButton {
        public ItemUseButton(final int x, final int y, final int size) {
            super(x, y, size);
        }

        @Override
        public void activate() {
            // Disposes itself, turns the scene's menu back on and refreshes it, plays sound 3 and
            // pops this screen.
            this.dispose();
            this.setEnabled(true);
            ItemMenuScreen.this.game.setMenuActive(true);
            ItemMenuScreen.this.game.refreshActionMenu();
            SoundEffects.playSound((byte) 3, 1);
            GameMain.pushScreen(null);
        }
    }

    private class ItemListLoader {
        /**
         * ItemEntry objects in reply order, except that the remembered entry is moved to index 0.
         */
        public Vector items;

        public ItemListLoader() {
            this.items = new Vector();
            this.loadItems();
        }

        public void loadItems() {
            try {
                // The handler is registered before the command is sent, so a reply that arrives at
                // once still finds it.
                GameMain.screenFont.registerHandler(new ItemListLoader.ItemReplyHandler());
                GameMain.screenFont.sendCommand((byte) 72);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        private class ItemReplyHandler implements MessageHandler {
            @Override
            public String prepare() {
                // Key under which the handler is registered and later unregistered; it matches the
                // command byte 72 sent in loadItems.
                return String.valueOf(72);
            }

            @Override
            public void handle(final ByteArrayInputStream buffer) {
                try {
                    ItemMenuScreen.ItemEntry pinned = null;
                    ExtendedDataInput in = new ExtendedDataInput(buffer);
                    // The count is a signed byte, so at most 127 entries are read and a negative
                    // count reads none.
                    byte count = in.readByte();
                    int prevId = -1;
                    if (ItemMenuScreen.this.game.getEffectLayer().find("BattleItemList") != null) {
                        prevId = ItemMenuScreen.this.game.getEffectLayer().find(
                                "BattleItemList")
                                .getOrder();
                    }
                    // Each record is read in fixed order: int id, byte quantity, unsigned byte
                    // level, UTF name, unsigned byte price, int slot, unsigned byte weight.
                    for (int i = 0; i < count; ++i) {
                        final int itemId = in.readInt();
                        final byte qty = in.readByte();
                        // Masking with 0xFF reads the byte as 0 to 255, so a raw -56 becomes 200.
                        final int level = in.readByte() & 0xFF;
                        final String name = in.readUTF();
                        final int price = in.readByte() & 0xFF;
                        final int slot = in.readInt();
                        final int weight = in.readByte() & 0xFF;
                        ItemMenuScreen.ItemEntry item = new ItemMenuScreen.ItemEntry();
                        item.setItemId(itemId);
                        item.setQuantity(qty);
                        item.setLevel(level);
                        item.setName(name);
                        item.setPrice(price);
                        item.setSlot(slot);
                        item.setWeight(weight);
                        // Only entries with quantity 41 get a kind, taken from SkillSlotTable's
                        // tier for the entry's level; the others keep kind 0.
                        if (qty == 41) {
                            item.setKind(SkillSlotTable.getSkillTier(level));
                        }
                        ItemListLoader.this.items.addElement(item);
                        // The first entry whose level equals the remembered card's order is
                        // pinned; later matches are ignored.
                        if (prevId == level && pinned == null) {
                            pinned = item;
                        }
                    }
                    // 上次选中的道具排到最前
                    if (pinned != null) {
                        ItemListLoader.this.items.removeElement(pinned);
                        ItemListLoader.this.items.insertElementAt(pinned, 0);
                    }
                    in.close();
                    // The list is built before the overlay is cleared; if reading throws earlier,
                    // the overlay stays set and the screen keeps ignoring input.
                    ItemMenuScreen.this.populateItems(ItemListLoader.this);
                    ItemMenuScreen.this.overlay.dispose();
                    ItemMenuScreen.this.overlay = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block on both success and failure, so each request gets one
                // reply handled.
                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }
    }
}
