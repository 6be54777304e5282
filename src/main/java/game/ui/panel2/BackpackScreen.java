/*
 * Shows the items of a temporary backpack in a scrolling grid and lets the player move them into
 * the main backpack, either one item at a time from an ItemInfoScreen or several at once in batch
 * mode. BackpackLayer builds the panel and swaps its button bar between a default row and a batch
 * row, and the grid turns a tap into either a selection toggle or an info screen. Each store
 * request is command 126 carrying one int from the item, and StoreItemResponse handles the reply.
 * In batch mode, loadBackpack fills the selection pool and the include button sets needRefresh.
 * Then draw calls storeNextItem, which sends one request, and each successful reply sets
 * needRefresh again, so the items are stored one per round trip until nothing is selected.
 */
package game.ui.panel2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.ui.ItemPanel;
import app.ui.FrameButton;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.button.ButtonBase;
import app.arena.ItemListPacket;
import app.sprite.Sprite;
import app.sprite.ImageLayer;
import app.game2.TimedBar;
import app.recharge.RechargeScreen2;
import app.ui.functionmenu.battle.BattlePanel;
import game.ui.panel.ItemInfoScreen;
import game.stats.BaseStats;
import protocol.command.IntCommand1;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import app.battle6.TextLabel;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BackpackScreen extends Component {
    /* Backpack Data */
    private BackpackLayer layer;
    /**
     * The same Vector given to the constructor and used to fill the grid; removeItem takes entries
     * out of it, and once it is empty the screen closes itself.
     */
    private Vector items;
    /**
     * Set by the include button or by a successful reply in batch mode, and cleared by
     * storeNextItem before it sends, so at most one batch request is waiting for a reply at a
     * time.
     */
    private boolean needRefresh;

    /* Selection Stuff */
    private SlotPool selection;

    public BackpackScreen(Vector items) {
        this.items = items;
        // The layer is built from the same vector, so the grid gets one slot per element that is
        // in it now.
        this.layer = new BackpackLayer(items);
    }

    /**
     * removes a stored item from the temporary backpack list
     * @param item - the stored item
     */
    private void removeItem(CharacterSlot item) {
        // Taking the item out of items keeps the emptiness check in StoreItemResponse accurate;
        // the slot is then handed to layer.addItem, which passes it to the list grid through
        // setRightPanel.
        this.items.remove(item.getSelectedItem());
        this.layer.addItem(item);
    }

    private void loadBackpack() {
        // The null guard makes a second tap on the batch button do nothing while batch mode is
        // already on.
        if (this.selection == null) {
            this.selection = new SlotPool();
            // Every slot in the grid is registered with the pool; the loop bound is whatever
            // grid.onCloseClick() returns.
            for (int i = 0; i < this.layer.list.grid.onCloseClick(); i++) {
                this.selection.add((CharacterSlot) this.layer.list.grid.getItem(i));
            }
            this.layer.showStoreButtons();
            try {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new CapacityLabel());
                // The wait screen stays up until CapacityLabel.getRight hides it after the reply
                // to command 41 arrives.
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unloadBackpack() {
        // The reverse of loadBackpack: it unregisters the grid slots, nulls selection so taps go
        // back to opening info screens, restores the default buttons and removes the capacity
        // label.
        if (this.selection != null) {
            for (int i = 0; i < this.layer.list.grid.onCloseClick(); i++) {
                this.selection.remove((CharacterSlot) this.layer.list.grid.getItem(i));
            }
            this.selection = null;
            this.layer.showDefaultButtons();
            this.layer.setBottomPanel(null);
        }
    }

    private void storeNextItem() {
        // Runs on every draw but only does work when both the flag is set and batch mode is on.
        // Example with three items selected: the include button sets the flag, the next frame
        // sends the first item, and reply 0 deselects it and sets the flag again. The second and
        // third items follow the same way, and the frame after the third reply finds nothing
        // selected and calls unloadBackpack.
        if (this.needRefresh && this.selection != null) {
            // The flag is cleared before sending so that the frames drawn while waiting for the
            // reply do not send the same item again.
            this.needRefresh = false;
            if (!this.selection.getSelected().isEmpty()) {
                Fonts.showWaitScreen();
                CharacterSlot t = (CharacterSlot) this.selection.getSelected().firstElement();
                GameMain.screenFont.registerHandler(new StoreItemResponse(t));
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(buffer);
                    // The payload is the same single int that StoreButton sends for one item.
                    output.writeInt(t.getSelectedItem().getMp());
                    byte[] content = buffer.toByteArray();
                    output.close();
                    buffer.close();
                    GameMain.screenFont.sendCommandWithData((byte) 126, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Nothing is left selected, so batch mode ends.
                unloadBackpack();
            }
        }
    }

    private void attachUpdates() {
        // Closes this screen; it is used by the give-up button and after the last item has been
        // stored.
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (this.layer != null) {
            this.layer.dispose();
        }
    }

    @Override
    public void press(int x, int y) {
        // Presses outside the layer are dropped, but release and onReleased are always forwarded
        // so that a drag ending outside still finishes.
        if (this.layer.isInside(x, y)) {
            this.layer.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        if (this.layer != null) {
            // Re-centred every frame, so a change in screen size is picked up; for example,
            // 800x480 gives the point (400, 240).
            this.layer.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.layer.draw(g);
            // Called after drawing, so the batch loop moves forward at most one request per frame.
            storeNextItem();
        }
    }

    @Override
    public void release(int x, int y) {
        this.layer.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.layer.onReleased(x, y);
    }

    /**
     * Reply handler for command 41. It hides the wait screen and puts a white label built from
     * finish() and getLowerImage() into the bottom panel, in the form "remaining: a/b".
     */
    private class CapacityLabel extends ItemListPacket {
        @Override
        protected void getRight() {
            Fonts.hideWaitScreen();
            TextLabel capacityLabel = new TextLabel(Fonts.fontSize20, "剩余背包：" + finish() + "/" + getLowerImage());
            capacityLabel.setBaseColor(16777215);
            BackpackScreen.this.layer.setBottomPanel(capacityLabel);
        }
    }

    /**
     * <b>store item response</b><br />
     * handles the server's reply to storing an item of the temporary backpack
     */
    private class StoreItemResponse implements MessageHandler {
        /**
         * The slot whose item was sent; the reply is applied to this slot.
         */
        private CharacterSlot item;

        public StoreItemResponse(CharacterSlot item) {
            this.item = item;
        }

        @Override
        public String prepare() {
            // The handler key is the command number as a string, so it matches the 126 request and
            // the unregister call at the end of handle.
            return String.valueOf(126);
        }

        @Override
        public void handle(ByteArrayInputStream input) {
            Fonts.hideWaitScreen();
            try {
                ExtendedDataInput dataInput = new ExtendedDataInput(input);
                // The first byte is the result: 0 means stored, 1 shows a "backpack full" message,
                // 2 shows an "item does not exist" message, and any other value is ignored.
                switch (dataInput.readByte()) {
                    case 0: {
                        SoundEffects.playSound((byte) 6, 1);
                        BackpackScreen.this.removeItem(this.item);
                        // Deselecting and setting needRefresh happen only in batch mode, so
                        // storing a single item from the info screen does not start the batch
                        // loop.
                        if (BackpackScreen.this.selection != null) {
                            BackpackScreen.this.selection.deselect(this.item);
                            BackpackScreen.this.needRefresh = true;
                        }
                        // Storing the last item closes the screen.
                        if (BackpackScreen.this.items.isEmpty()) {
                            BackpackScreen.this.attachUpdates();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        Fonts.broadcastMessage("你的背包满了，快去扩充背包吧！",2);
                        break;
                    }
                    case 2: {
                        Fonts.broadcastMessage("该道具不存在",2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                dataInput.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs after every reply, even when reading it failed, so the next request can
            // register a new handler under the same key.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }
    }

    /**
     * The action offered on ItemInfoScreen for a single item; it sends the same request as
     * storeNextItem, but without changing selection or needRefresh.
     */
    private class StoreButton extends FrameButton {
        public StoreButton(CharacterSlot item) {
            this.item = item;
        }
        private CharacterSlot item;

        @Override
        public Image loadIcon() {
            return loadImage("word_include.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4,1);
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new StoreItemResponse(this.item));
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(buffer);
                out.writeInt(this.item.getSelectedItem().getMp());
                byte[] bs = buffer.toByteArray();
                out.close();
                buffer.close();
                GameMain.screenFont.sendCommandWithData((byte) 126, bs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The framed panel: the item list is the right panel, a hint line is the top panel, and the
     * item row holds the panel-full notice and the current buttons.
     */
    private class BackpackLayer extends ItemPanel {
        public ItemListPanel list;
        private ButtonBase giveUpButton;
        private ButtonBase rechargeButton;
        private ButtonBase packButton;
        private ButtonBase batchButton;
        private ButtonBase cancelButton;
        private ButtonBase includeButton;

        public BackpackLayer(Vector items) {
            super(440);

            // The list is 48 narrower than the layer and 304 high.
            this.list = new ItemListPanel(items, getWidth() - 48, 304);
            addItem(new FullBackpackPanel());
            setRightPanel(this.list);
            setTopPanel(new HintPanel());

            this.giveUpButton = new GiveUpButton();
            this.rechargeButton = new RechargeButton();
            this.packButton = new PackButton();
            this.batchButton = new BatchButton();
            this.includeButton = new IncludeToggleButton();
            // The six buttons are created once and reused each time the bar is swapped by
            // showStoreButtons or showDefaultButtons.
            this.cancelButton = new CancelButton();

            showDefaultButtons();
        }

        private class FullBackpackPanel extends Sprite {
            private ImageLayer icon;
            private TextLabel label;

            public FullBackpackPanel() {
                this.icon = new ImageLayer(loadImage("thumbtack.png", 6));
                this.label = new TextLabel(Fonts.fontSize24, "背包满了！");
                this.label.setBaseColor(16777215);
                // The width is the icon, a 16 gap and the label side by side; the height is the
                // label's height.
                setRect(posX, posY, (icon.getWidth() + 16) + this.label.getWidth(), this.label.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                this.icon.place(getLeft(), getPosY() + 4, 36);
                this.icon.draw(g);
                this.label.place(getRight(), getPosY(), 10);
                this.label.draw(g);
            }
        }

        private class HintPanel extends Sprite {
            private TextLabel tipLabel;
            private TextLabel tempLabel;
            private TextLabel itemLabel;

            public HintPanel() {
                this.tipLabel = new TextLabel(Fonts.fontSize18, "请及时处理");
                this.tipLabel.setBaseColor(16777215);

                this.tempLabel = new TextLabel(Font.createFont(0, 1, 18),"“临时背包”");
                this.tempLabel.setBaseColor(16777215);

                this.itemLabel = new TextLabel(Fonts.fontSize18, "中的物品！");
                this.itemLabel.setBaseColor(16777215);

                // The width is the sum of the three labels so that they lay out as one line.
                setRect(posX, posY, this.tipLabel.getWidth() + this.tempLabel.getWidth() + this.itemLabel.getWidth(), this.tipLabel.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                this.tipLabel.place(getLeft(), getPosY(), 6);
                this.tipLabel.draw(g);
                // Each label starts at the previous label's right edge on the same y, so the three
                // read as one sentence.
                this.tempLabel.place(this.tipLabel.getRight(), this.tipLabel.getPosY(), 6);
                this.tempLabel.draw(g);
                this.itemLabel.place(this.tempLabel.getRight(), this.tempLabel.getPosY(), 6);
                this.itemLabel.draw(g);
            }
        }

        private class ItemListPanel extends Sprite {
            public ItemGrid grid;

            public ItemListPanel(Vector items, int width, int height) {
                // The grid is 16 narrower than the panel.
                this.grid = new ItemGrid(width - 16, height);
                for (int index = 0; index < items.size(); index++) {
                    this.grid.addItem((BaseStats) items.elementAt(index));
                }
                setRect(posX, posY, width, height, alignment);
            }

            @Override
            public void press(int x, int y) {
                if (this.grid.isInside(x, y)) {
                    this.grid.press(x, y);
                }
            }

            @Override
            public void draw(Graphics g) {
                // The grid is anchored at the panel's x and bottom edge.
                this.grid.place(getPosX(), getBottom(), 33);
                this.grid.draw(g);
            }

            @Override
            public void release(int x, int y) {
                this.grid.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                this.grid.onReleased(x, y);
            }

            public void putItem(CharacterSlot item) {
                this.grid.setRightPanel(item);
            }

            /**
             * Scrolling grid of slots. A tap is a press and a release on the same highlighted
             * slot. The TimedBar is drawn at the right edge while there are items and restarts
             * after each scroll.
             */
            private class ItemGrid extends app.sprite.ItemPanel {
                private CharacterSlot selected;
                private TimedBar timer;

                public ItemGrid(int width, int height) {
                    super(width, height);
                    super.setHGap(8);
                    super.setVGap(12);
                    // The bar is 6/7 of the grid height using integer division; for example, a
                    // height of 304 gives 260.
                    this.timer = new TimedBar(getHeight() * 6 / 7);
                }

                private void dispatchItem(CharacterSlot item) {
                    // In batch mode a tap toggles the slot, using isReady() as its current state;
                    // otherwise it opens the item's info screen with a StoreButton as the only
                    // option.
                    if (BackpackScreen.this.selection != null) {
                        if (item.isReady()) {
                            BackpackScreen.this.selection.deselect(item);
                        } else {
                            BackpackScreen.this.selection.select(item);
                        }
                    } else {
                        ButtonBase[] options = new ButtonBase[] { new StoreButton(item) };
                        GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(item.getSelectedItem().getMp()), options));
                    }
                }

                public void addItem(BaseStats item) {
                    CharacterSlot slot = new CharacterSlot();
                    slot.setCard(new ItemCard(item));
                    draw(slot);
                }

                @Override
                public void press(int x, int y) {
                    // The superclass press runs first, and a slot is picked up only when
                    // isScrolling() is true after it.
                    super.press(x, y);
                    if (isScrolling()) {
                        this.selected = (CharacterSlot) itemAt(x, y);
                        if (this.selected != null) {
                            this.selected.setHighlighted(true);
                        }
                    }
                }

                @Override
                public void draw(Graphics g) {
                    super.draw(g);
                    if (!hasNoItems()) {
                        this.timer.place(getRight(), getPosY(), 3);
                        // Fed the grid top, the top of onGemClick(), the content height, the
                        // visible height and the scroll offset.
                        this.timer.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
                        this.timer.draw(g);
                    }
                }

                @Override
                public void release(int x, int y) {
                    super.release(x, y);
                    // The slot is dispatched only if it is still highlighted and the release lands
                    // inside it.
                    if (this.selected != null && this.selected.isHighlighted() && this.selected.isInside(x, y)) {
                        SoundEffects.playSound((byte) 4, 1);
                        this.selected.setHighlighted(false);
                        dispatchItem(this.selected);
                        this.selected = null;
                    }
                }

                @Override
                public void onReleased(int x, int y) {
                    super.onReleased(x, y);
                    // Dragging past the limit cancels the pending tap so that a scroll does not
                    // select a slot.
                    if (isDragBeyond(y) && this.selected != null) {
                        this.selected.setHighlighted(false);
                        this.selected = null;
                    }
                    if (isScrolling()) {
                        this.timer.start();
                    }
                }
            }
        }

        private class GiveUpButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_giveup.png", 7);
            }

            @Override
            public void onClaim() {
                try {
                    // Sends command 34 with no data and closes the screen without waiting for a
                    // reply; if the send throws, the sound and the close are skipped and the
                    // screen stays open.
                    GameMain.screenFont.sendCommand((byte) 34);
                    SoundEffects.playSound((byte) 3, 1);
                    BackpackScreen.this.attachUpdates();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        private class RechargeButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_recharge.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                // Pushed on top; this screen stays below it.
                GameMain.pushScreen(new RechargeScreen2());
            }
        }

        private class PackButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_pack.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                GameMain.pushScreen(new BattlePanel());
            }
        }

        private class BatchButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_batch.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                BackpackScreen.this.loadBackpack();
            }
        }

        private class CancelButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_cancel.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                BackpackScreen.this.unloadBackpack();
            }
        }

        private class IncludeToggleButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_include.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                if (BackpackScreen.this.selection != null) {
                    // Has effect only in batch mode; storeNextItem reads the flag on the next
                    // draw.
                    BackpackScreen.this.needRefresh = true;
                }
            }
        }

        /**
         * This overload handles slots and routes them into the list grid instead of the button
         * row.
         */
        public void addItem(CharacterSlot item) {
            this.list.putItem(item);
        }

        public void showStoreButtons() {
            // clearItems removes the current row before the batch pair, cancel and include, is
            // added.
            clearItems();
            addItem(this.cancelButton);
            addItem(this.includeButton);
        }

        public void showDefaultButtons() {
            clearItems();
            addItem(this.giveUpButton);
            addItem(this.rechargeButton);
            addItem(this.packButton);
            addItem(this.batchButton);
        }
    }
}
