/*
 * Shows a two-pane window for choosing items to repair, and drives the server exchange that loads
 * the lists and then repairs the chosen items. A small state machine in runStep runs at the end of
 * every draw. Each step sends at most one request, then parks at -1 until the handler registered
 * for that request sets the next state. Loading runs through state 0, then state 1, then state 2
 * once per id that RepairIdsHandler gathered, then a final inventory request that leads to state
 * 3, which fills the backpack pane from backpackItems. Clicking cells moves items between the
 * panes and repairQueue, and the confirm or one-key dialogs set state 4, which repairs the head of
 * the queue one item at a time.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.arena.ItemListPacket;
import app.effects2.TextEffect;
import app.quest.BaseQuestScreen;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Owns the lists that the handlers and inner panes change. backpackItems holds the filtered
 * candidates, repairQueue holds the items picked for repair, and repairIds holds the ids that
 * state 2 has still to request.
 */
public class RepairPanel extends Component {
    /**
     * Step selector for runStep. It starts at 0 because that is the default int, values 1 to 4
     * pick the next request or action, and -1 means a request is out and its handler has not
     * replied yet.
     */
    private int state;
    private Callback callback;
    private ImageLayer frame;
    /**
     * Queue size taken when a dialog starts the repair, used as the denominator of the progress
     * text.
     */
    private int totalCount;
    /**
     * Started only when the first repair request goes out in state 4, not in the constructor.
     */
    private TextEffect progressLabel;
    /**
     * Non-null until state 3 clears it. Whether it is null is the panel's "loading finished" test
     * for input, for drawing and for the empty-pane hints.
     */
    private TextEffect loadingLabel;
    /**
     * Items finished so far, recomputed after each repair reply as totalCount minus the items
     * still in the queue.
     */
    private int doneCount;
    private BaseStats player;
    /**
     * True while state 4 works through the queue; it switches draw to the progress frame and
     * blocks all input.
     */
    private boolean repairing;
    /**
     * Candidates from all three sources, each kept only when its getMagicAttack() is below its
     * getMagicDefense(). The button checks and the one-key dialog read this list.
     */
    private Vector backpackItems;
    /**
     * Items chosen for repair, in click order; state 4 always works on the first element.
     */
    private Vector repairQueue;
    /**
     * Boxed ints added by RepairIdsHandler and used up from the front by state 2.
     */
    private Vector repairIds;
    private RepairWindow window;

    public RepairPanel(BaseStats player) {
        this.player = player;
        this.backpackItems = new Vector();
        this.repairIds = new Vector();
        this.repairQueue = new Vector();
        this.frame = new ImageLayer(ImageLoader.acquireImage("frame2.png", 36));
        this.progressLabel = new TextEffect(Fonts.fontSize18, "\u4fee\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e...", 16777215);
        this.loadingLabel = new TextEffect(Fonts.fontSize18, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...", 16777215);
        this.loadingLabel.start();
        this.window = new RepairWindow();
    }

    /**
     * Takes the panel off the screen stack before running the callback, and skips the callback
     * when none was set.
     */
    private void close() {
        GameMain.removeScreen(this);
        if (this.callback != null) {
            this.callback.onAction();
        }
    }

    // Advances the loading/repair sequence; -1 waits for a response handler to pick the next step.
    private void runStep() {
        switch (this.state) {
            case 1:
                try {
                    // The state goes idle after sending, and RepairIdsHandler then sets state 2.
                    GameMain.screenFont.registerHandler(new RepairIdsHandler());
                    GameMain.screenFont.sendCommand((byte) -128);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.state = -1;
                break;
            // First step: sends the character name as a single UTF string and waits for
            // BackpackListHandler, which moves the state to 1.
            case 0:
                try {
                    GameMain.screenFont.registerHandler(new BackpackListHandler());
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    ExtendedDataOutput dos = new ExtendedDataOutput(os);
                    dos.writeUTF(BattleScene.player.getCharacterName());
                    byte[] bytes = os.toByteArray();
                    os.close();
                    dos.close();
                    GameMain.screenFont.sendCommandWithData((byte) 43, bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Set whether or not the send threw, so only a handler reply moves the state on.
                this.state = -1;
                break;
            // Runs once per id. Each reply from RepairListHandler sets 2 again, so ids are
            // requested one at a time until repairIds is empty, and then the inventory request
            // ends loading. Example: ids [5, 9] send 36 with 5, then 36 with 9, then 41.
            case 2:
                this.state = -1;
                if (this.repairIds.isEmpty()) {
                    try {
                        GameMain.screenFont.registerHandler(new InventoryLoadTask());
                        GameMain.screenFont.sendCommand((byte) 41);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Integer id = (Integer) repairIds.firstElement();
                    try {
                        GameMain.screenFont.registerHandler(new RepairListHandler());
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        ExtendedDataOutput dos = new ExtendedDataOutput(os);
                        dos.writeInt(id.intValue());
                        byte[] bytes = os.toByteArray();
                        os.close();
                        dos.close();
                        GameMain.screenFont.sendCommandWithData((byte) 36, bytes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The id is dropped after the send even if sending threw, so a failed id is
                    // not requested again.
                    this.repairIds.remove(0);
                }
                break;
            // Loading is done. Nulling loadingLabel unlocks input and the empty-pane hints, and
            // the collected items become cells in the backpack pane.
            case 3:
                this.loadingLabel = null;
                this.window.content.backpack.addItems(backpackItems);
                for (int i = 0; i < this.backpackItems.size(); i++) {
                    RepairItem item = (RepairItem) this.backpackItems.elementAt(i);
                }
                this.state = -1;
                break;
            // Stops when the queue is empty or the player's getMaxExp() is 0 or below; otherwise
            // it sends the head item. Example: with 2 items queued and getMaxExp() at 1, a 0 reply
            // lowers getMaxExp() to 0, and the next pass closes the panel with the head item still
            // queued.
            case 4:
                if (this.repairQueue.isEmpty() || this.player.getMaxExp() <= 0) {
                    this.repairing = false;
                    this.close();
                    Fonts.broadcastMessage("\u4fee\u7406\u5b8c\u6210", 2);
                } else {
                    this.repairing = true;
                    this.progressLabel.start();
                    // The item is handed to the handler so that the reply can be logged under the
                    // name of the item that was sent.
                    final RepairItem item = (RepairItem) this.repairQueue.firstElement();
                    GameMain.screenFont.registerHandler(new RepairResultHandler(item));
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        ExtendedDataOutput dos = new ExtendedDataOutput(bos);
                        // The payload is two ints: the item's getMp(), then the player's getMp().
                        dos.writeInt(item.getMp());
                        dos.writeInt(this.player.getMp());
                        byte[] bytes = bos.toByteArray();
                        dos.close();
                        bos.close();
                        GameMain.screenFont.sendCommandWithData((byte) -99, bytes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    this.state = -1;
                }
                break;
        }
    }

    @Override
    public void onRemoved() {
        // Frees the window once the panel is removed.
        if (this.window != null) {
            this.window.dispose();
        }
    }

    @Override
    public void press(final int x, final int y) {
        // Input reaches the window only after loading has finished (loadingLabel is null) and
        // while no repair is running. Press also needs a hit inside the window, while release and
        // onReleased below skip that hit test.
        if (this.loadingLabel == null && !this.repairing && this.window.isInside(x, y)) {
            this.window.press(x, y);
        }
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void draw(final Graphics g) {
        // During a repair, only the centered frame and the progress text are drawn. Otherwise the
        // window is drawn, with the loading text laid over its position until state 3.
        if (this.repairing) {
            this.frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.frame.draw(g);
            this.progressLabel.place(this.frame.getPosX(), this.frame.getPosY(), 3);
            this.progressLabel.draw(g);
        } else {
            this.window.draw(g);
            if (this.loadingLabel != null) {
                this.loadingLabel.place(this.window.getPosX(), this.window.getPosY(), 3);
                this.loadingLabel.draw(g);
            }
        }
        // Steps the state machine once per frame after painting, so requests go out from the
        // render loop, and a repair set up by a dialog begins on the next draw.
        this.runStep();
    }

    @Override
    public void release(final int x, final int y) {
        if (this.loadingLabel == null && !this.repairing) {
            this.window.release(x, y);
        }
    }

    @Override
    public void onReleased(final int x, final int y) {
        if (this.loadingLabel == null && !this.repairing) {
            this.window.onReleased(x, y);
        }
    }

    /**
     * CharacterStats with a location string: the character name for items from server lists, or a
     * fixed label for items from the inventory lists.
     */
    private class RepairItem extends CharacterStats {
        private String location;

        public RepairItem() {
        }

        public RepairItem(final CharacterStats item) {
            super(item);
        }

        public void setLocation(final String location) {
            this.location = location;
        }
    }

    /**
     * Parses the reply to command 43 into backpackItems. It moves to state 1 whatever the status
     * byte is and even after a read error, so a failed load still goes on to the id request.
     */
    private class BackpackListHandler implements MessageHandler {
        @Override
        public String prepare() {
            // The key passed to unregisterHandler below; it is the command number sent in step 0.
            return String.valueOf(43);
        }

        @Override
        public void handle(final ByteArrayInputStream is) {
            final ExtendedDataInput dis = new ExtendedDataInput(is);
            try {
                // Only status 0 carries a list; any other status adds nothing.
                switch (dis.readByte()) {
                    case 0: {
                        final String userName = dis.readUTF();
                        // After the name come two bytes and fourteen shorts, read only to move the
                        // stream to the slot count.
                        dis.readByte();
                        dis.readByte();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        // The count is a signed byte, so values above 127 read as negative and the
                        // loop body never runs.
                        final byte size = dis.readByte();
                        for (int i = 0; i < size; ++i) {
                            // Each slot starts with a flag byte. A zero flag means the slot has no
                            // more bytes and is skipped.
                            if (dis.readByte() != 0) {
                                final RepairItem item = new RepairItem();
                                // The order of the reads must match the reply's slot layout byte
                                // for byte; one skipped or reordered read shifts every later
                                // field.
                                dis.readByte();
                                item.setFireResist(dis.readByte());
                                item.setName(dis.readUTF());
                                item.setSp(dis.readInt());
                                item.setElement(dis.readByte());
                                item.setIceResist(dis.readByte());
                                item.setStars(dis.readByte());
                                // Masked with 0xFF so the byte reads as 0 to 255 instead of -128
                                // to 127; for example, byte -56 becomes 200.
                                item.setMaxExp(dis.readByte() & 0xFF);
                                item.setStar(dis.readByte());
                                item.setRank(dis.readByte());
                                item.setMp(dis.readInt());
                                item.setType(dis.readByte());
                                item.setMoveSpeed(dis.readShort());
                                item.setAttackSpeed(dis.readShort());
                                item.setHitRate(dis.readShort());
                                item.setDodgeRate(dis.readShort());
                                item.setMinAttack(dis.readShort());
                                item.setMaxAttack(dis.readShort());
                                item.setDefense(dis.readShort());
                                item.setAccuracy(dis.readShort());
                                item.setEvasion(dis.readShort());
                                item.setCritRate(dis.readShort());
                                item.setCritDamage(dis.readShort());
                                item.setSpeed(dis.readShort());
                                item.setLuck(dis.readShort());
                                item.setResistance(dis.readShort());
                                item.setMagicAttack(dis.readShort());
                                item.setMagicDefense(dis.readShort());
                                item.setLocation(userName);
                                item.loadFont();
                                // Only items whose getMagicAttack() is below getMagicDefense()
                                // become candidates; for example, 40 and 50 is kept, but 50 and 50
                                // is not.
                                if (item.getMagicAttack() < item.getMagicDefense()) {
                                    backpackItems.addElement(item);
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Unregisters after the read loop, even after an exception, and before the state
            // changes.
            GameMain.screenFont.unregisterHandler(this.prepare());
            state = 1;
        }
    }

    /**
     * Handles the reply to one id request from state 2. It appends matching items to the same
     * backpackItems list, then sets state 2 so that the next id is requested.
     */
    private class RepairListHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(36);
        }

        @Override
        public void handle(final ByteArrayInputStream is) {
            try {
                final ExtendedDataInput dis = new ExtendedDataInput(is);
                switch (dis.readByte()) {
                    case 0: {
                        // This header differs from the backpack list: a second UTF string, one
                        // byte and fourteen shorts are skipped.
                        final String userName = dis.readUTF();
                        dis.readUTF();
                        dis.readByte();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        final int count = dis.readByte();
                        for (int i = 0; i < count; ++i) {
                            // Unlike the backpack list, there is no flag per slot: every entry is
                            // a full item. The field order also differs, and it includes an icon
                            // id.
                            final RepairItem item = new RepairItem();
                            item.setMp(dis.readInt());
                            item.setName(dis.readUTF());
                            item.setRank(dis.readByte());
                            item.setMaxExp(dis.readByte() & 0xFF);
                            item.setSp(dis.readInt());
                            item.setStar(dis.readByte());
                            item.setElement(dis.readByte());
                            item.setIconId(dis.readShort());
                            item.setIceResist(dis.readByte());
                            item.setStars(dis.readByte());
                            item.setMoveSpeed(dis.readShort());
                            item.setAttackSpeed(dis.readShort());
                            item.setHitRate(dis.readShort());
                            item.setDodgeRate(dis.readShort());
                            item.setMinAttack(dis.readShort());
                            item.setMaxAttack(dis.readShort());
                            item.setDefense(dis.readShort());
                            item.setAccuracy(dis.readShort());
                            item.setEvasion(dis.readShort());
                            item.setCritRate(dis.readShort());
                            item.setCritDamage(dis.readShort());
                            item.setSpeed(dis.readShort());
                            item.setLuck(dis.readShort());
                            item.setResistance(dis.readShort());
                            // In this layout fire resistance comes after the fourteen shorts,
                            // while the backpack layout reads it near the start.
                            item.setFireResist(dis.readByte());
                            item.setMagicAttack(dis.readShort());
                            item.setMagicDefense(dis.readShort());
                            item.setLocation(userName);
                            item.loadFont();
                            // Same filter as the backpack list.
                            if (item.getMagicAttack() < item.getMagicDefense()) {
                                backpackItems.addElement(item);
                            }
                        }
                        dis.close();
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(this.prepare());
            state = 2;
        }
    }

    /**
     * Adds items from both lists returned by onIndexChanged, using the same filter, then moves to step 3
     * to populate the pane.
     */
    private class InventoryLoadTask extends ItemListPacket {
        @Override
        protected void getRight() {
            // onIndexChanged is called with 0 and with 1, and each entry from both results gets
            // the same fixed location string.
            final Vector items0 = onIndexChanged(0);
            final Vector items1 = onIndexChanged(1);
            for (int i = 0; i < items0.size(); ++i) {
                // Each entry is wrapped in a new RepairItem through the constructor that takes a
                // CharacterStats; the cast expects each list to hold CharacterStats.
                RepairItem item = new RepairItem((CharacterStats) items0.elementAt(i));
                item.setLocation("\u80cc\u5305");
                if (item.getMagicAttack() < item.getMagicDefense()) {
                    backpackItems.addElement(item);
                }
            }
            for (int i = 0; i < items1.size(); ++i) {
                RepairItem item = new RepairItem((CharacterStats) items1.elementAt(i));
                item.setLocation("\u80cc\u5305");
                if (item.getMagicAttack() < item.getMagicDefense()) {
                    backpackItems.addElement(item);
                }
            }
            // Set after both lists are scanned, even if neither adds anything, so loading finishes
            // here once getRight runs.
            state = 3;
        }
    }

    /**
     * Collects ids from the reply to step 1 into repairIds, then sets state 2.
     */
    private class RepairIdsHandler implements MessageHandler {
        @Override
        public String prepare() {
            // Key 128 is the command byte (byte) -128 read as unsigned: -128 + 256 = 128.
            return String.valueOf(128);
        }

        @Override
        public void handle(final ByteArrayInputStream is) {
            try {
                final ExtendedDataInput dis = new ExtendedDataInput(is);
                // The first byte is skipped without a status check, unlike the other replies.
                dis.readByte();
                final int size = dis.readByte();
                for (int i = 0; i < size; ++i) {
                    final int id = dis.readInt();
                    // Each entry carries a list of ints whose length is given by a byte, followed
                    // by two more bytes. All of these are read to keep the stream aligned, but
                    // only the leading id is kept.
                    final int[] itemIds = new int[dis.readByte()];
                    for (int j = 0; j < itemIds.length; ++j) {
                        itemIds[j] = dis.readInt();
                    }
                    dis.readByte();
                    dis.readByte();
                    // Autoboxed to Integer, which is the type that step 2 casts back from.
                    repairIds.addElement(id);
                }
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(this.prepare());
            state = 2;
        }
    }

    /**
     * Handles one repair reply for the item sent in step 4, then sets state 4 again.
     */
    private class RepairResultHandler implements MessageHandler {
        private RepairPanel.RepairItem item;

        public RepairResultHandler(final RepairItem item) {
            this.item = item;
        }

        @Override
        public String prepare() {
            // Key 157 is the command byte (byte) -99 read as unsigned: -99 + 256 = 157.
            return String.valueOf(157);
        }

        @Override
        public void handle(final ByteArrayInputStream is) {
            try {
                final ExtendedDataInput dis = new ExtendedDataInput(is);
                switch (dis.readByte()) {
                    // Status 0 keeps the item at the head of the queue, so step 4 sends it again.
                    // It also lowers the player's getMaxExp() by one, and step 4 stops once that
                    // value reaches 0.
                    case 0: {
                        RepairPanel.this.player.setMaxExp(RepairPanel.this.player.getMaxExp() - 1);
                        System.out.println("\u4fee\u7406\u4e86\u3010" + this.item.getName() + "\u3011");
                        break;
                    }
                    // Any other status finishes the head item by removing element 0 of both
                    // repairQueue and backpackItems, so step 4 moves on to the next item.
                    default: {
                        RepairPanel.this.repairQueue.remove(0);
                        RepairPanel.this.backpackItems.remove(0);
                        System.out.println("\u3010" + this.item.getName() + "\u3011" + "\u5b8c\u6210");
                        break;
                    }
                }
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(this.prepare());
            RepairPanel.this.state = 4;
            // Example: with totalCount 3 and two items still queued, doneCount is 1 and the text
            // ends in (1/3). A status-0 reply leaves the count unchanged.
            RepairPanel.this.doneCount = RepairPanel.this.totalCount - RepairPanel.this.repairQueue.size();
            RepairPanel.this.progressLabel.setText("\u4fee\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e..." + "(" + RepairPanel.this.doneCount + "/" + RepairPanel.this.totalCount + ")");
        }
    }

    /**
     * Slot that shows an item card with a line of text under it; the rect is made 20 pixels taller
     * to hold that line.
     */
    private class ItemCell extends CharacterSlot {
        private TextLabel countLabel;

        public ItemCell() {
            this.countLabel = new TextLabel(Fonts.fontSize20, "-/-");
            this.countLabel.setBaseColor(16777215);
            this.setRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight() + 20, 20);
        }

        public void setItem(final RepairItem item) {
            // The label shows getMagicAttack() and getMagicDefense() through
            // Interpolator.formatProgress; before setItem is called it reads -/-.
            this.countLabel.setText(Interpolator.formatProgress(item.getMagicAttack(), item.getMagicDefense()));
            final ItemCard card = new ItemCard(item);
            card.setBadgeVisible(true);
            super.setCard(card);
        }

        @Override
        public void draw(final Graphics g) {
            super.draw(g);
            // Drawn after the card, placed from the bottom edge that the constructor extended.
            this.countLabel.place(this.getPosX(), this.getBottom(), 33);
            this.countLabel.draw(g);
        }
    }

    /**
     * Candidate pane. Clicking an item in its grid adds that item to the repair queue and to the
     * repair list pane.
     */
    private class BackpackPane extends Sprite {
        private ModeSprite background;
        private BackpackGrid grid;
        private ImageLayer divider;
        private ImageLayer title;

        public BackpackPane(final int width, final int height) {
            this.setRect(this.posX, this.posY, width, height, this.alignment);
            this.background = new ModeSprite(this.getWidth(), this.getHeight(), 637534208);
            // The grid is 28 pixels shorter than the pane, which leaves room for the title and
            // divider placed at the bottom; for example, a pane 360 high gives a grid 332 high.
            this.grid = new BackpackGrid(this.getPosX(), this.getTop(), this.getWidth(), this.getHeight() - 28, 17);
            this.divider = new ImageLayer(this.loadImage("line7.png", 5));
            this.title = new ImageLayer(this.loadImage("word_equipment_list.png", 7));
        }

        @Override
        public void press(final int x, final int y) {
            if (this.grid.isInside(x, y)) {
                this.grid.press(x, y);
            }
        }

        /**
         * Builds one new cell and hands it to the grid with grid.draw(cell), which is separate
         * from grid.draw(g) used for painting. RepairListGrid calls this when an item is taken off
         * the repair list, and the item is the same object that is still in backpackItems.
         */
        public void addItem(final RepairItem item) {
            ItemCell cell = new ItemCell();
            cell.setItem(item);
            this.grid.draw(cell);
        }

        /**
         * Called once, by state 3, with the whole backpackItems list.
         */
        public void addItems(final Vector items) {
            for (int i = 0; i < items.size(); ++i) {
                ItemCell cell = new ItemCell();
                cell.setItem((RepairItem) items.elementAt(i));
                this.grid.draw(cell);
            }
        }

        @Override
        public void draw(final Graphics g) {
            this.background.place(this.getPosX(), this.getPosY(), 3);
            this.background.draw(g);
            // The title and divider are placed from the pane's bottom edge on every frame, so they
            // follow the pane wherever RepairContent puts it.
            this.title.place(this.getRight() - 24, this.getBottom(), 40);
            this.divider.place(this.getPosX(), this.title.getTop() - 2, 33);
            this.grid.place(this.getPosX(), this.getTop(), 17);
            this.title.draw(g);
            this.divider.draw(g);
            // The hint text replaces the grid only when the grid is empty and loading has
            // finished; while loading, the empty grid is drawn instead.
            if (this.grid.hasNoItems() && RepairPanel.this.loadingLabel == null) {
                g.setRgb(10066329);
                g.setFont(Fonts.fontSize20);
                // The text is raised by half a line height so that it is centered on the grid's
                // posY, and the default font is restored afterward.
                g.drawText("\u6ca1\u6709\u9700\u8981\u4fee\u7406\u7684\u88c5\u5907", this.grid.getPosX(), this.grid.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), 17);
                g.setFont(GameCanvas.defaultFont);
            } else {
                this.grid.draw(g);
            }
        }

        @Override
        public void release(final int x, final int y) {
            this.grid.release(x, y);
        }

        @Override
        public void onReleased(final int x, final int y) {
            this.grid.onReleased(x, y);
        }

        private class BackpackGrid extends ItemSelectPanel {
            public BackpackGrid(final int x, final int y, final int width, final int height, final int anchor) {
                super(x, y, width, height, anchor);
                this.setHGap(8);
                this.setVGap(4);
            }

            @Override
            protected void rebuildFrame(final Clickable clickable) {
                SoundEffects.playSound((byte) 4, 1);
                // Clicking a cell that holds an item appends the item to repairQueue and adds a
                // cell for it to the repair list pane. backpackItems is left unchanged, so the
                // one-key dialog still sees the item and skips it through contains.
                if (clickable.getSelectedItem() != null) {
                    RepairPanel.this.repairQueue.addElement(clickable.getSelectedItem());
                    RepairPanel.this.window.content.repairList.addItem((RepairItem) clickable.getSelectedItem());
                    this.setRightPanel((Sprite) clickable);
                    System.out.println(clickable.getSelectedItem().getName());
                }
            }
        }
    }

    /**
     * Pane for queued items. Clicking an item in its grid sends that item back to the backpack
     * pane.
     */
    private class RepairListPane extends Sprite {
        private ModeSprite background;
        private RepairListGrid grid;
        private ImageLayer divider;
        private ImageLayer title;

        public RepairListPane(final int width, final int height) {
            this.setRect(this.posX, this.posY, width, height, this.alignment);
            this.background = new ModeSprite(this.getWidth(), this.getHeight(), 637534208);
            this.grid = new RepairListGrid(this.getPosX(), this.getTop(), this.getWidth(), this.getHeight() - 28, 17);
            this.divider = new ImageLayer(this.loadImage("line7.png", 5));
            this.title = new ImageLayer(this.loadImage("word_repairlist.png", 7));
        }

        @Override
        public void press(final int x, final int y) {
            if (this.grid.isInside(x, y)) {
                this.grid.press(x, y);
            }
        }

        public void addItem(final RepairItem item) {
            ItemCell cell = new ItemCell();
            cell.setItem(item);
            this.grid.draw(cell);
        }

        @Override
        public void draw(final Graphics g) {
            this.background.place(this.getPosX(), this.getPosY(), 3);
            this.background.draw(g);
            // The title is offset 24 from the left edge here, while the backpack pane offsets its
            // title 24 from the right edge.
            this.title.place(this.getLeft() + 24, this.getBottom(), 36);
            this.divider.place(this.getPosX(), this.title.getTop() - 2, 33);
            this.grid.place(this.getPosX(), this.getTop(), 17);
            this.title.draw(g);
            this.divider.draw(g);
            if (this.grid.hasNoItems() && RepairPanel.this.loadingLabel == null) {
                g.setRgb(10066329);
                g.setFont(Fonts.fontSize20);
                g.drawText("\u6dfb\u52a0\u9700\u8981\u4fee\u7406\u7684\u88c5\u5907", this.grid.getPosX(), this.grid.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), 17);
                g.setFont(GameCanvas.defaultFont);
            } else {
                this.grid.draw(g);
            }
        }

        @Override
        public void release(final int x, final int y) {
            this.grid.release(x, y);
        }

        @Override
        public void onReleased(final int x, final int y) {
            this.grid.onReleased(x, y);
        }

        private class RepairListGrid extends ItemSelectPanel {
            public RepairListGrid(final int x, final int y, final int width, final int height, final int anchor) {
                super(x, y, width, height, anchor);
                this.setHGap(8);
                this.setVGap(4);
            }

            @Override
            protected void rebuildFrame(final Clickable cell) {
                SoundEffects.playSound((byte) 4, 1);
                if (cell.getSelectedItem() != null) {
                    // Vector.remove(Object) drops the first equal element and returns whether it
                    // found one; the result is only logged.
                    final boolean removed = RepairPanel.this.repairQueue.remove(cell.getSelectedItem());
                    // A new cell for the same item goes to the backpack pane, so an item can move
                    // back and forth between the panes. backpackItems is not touched.
                    RepairPanel.this.window.content.backpack.addItem((RepairItem) cell.getSelectedItem());
                    this.setRightPanel((Sprite) cell);
                    System.out.println(cell.getSelectedItem().getName() + " " + removed);
                }
            }
        }
    }

    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return this.loadImage("word_close.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // Closes without touching the queue or the state, so no repair request is sent.
            RepairPanel.this.close();
        }
    }

    private class ConfirmButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return this.loadImage("word_confirm.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // With an empty queue, no dialog opens. The message shown depends on whether any
            // candidates were loaded.
            if (RepairPanel.this.repairQueue.isEmpty()) {
                if (RepairPanel.this.backpackItems.isEmpty()) {
                    Fonts.broadcastMessage("\u6ca1\u6709\u9700\u8981\u4fee\u7406\u7684\u88c5\u5907", 2);
                } else {
                    Fonts.broadcastMessage("\u8bf7\u9009\u62e9\u9700\u8981\u4fee\u7406\u7684\u88c5\u5907", 2);
                }
            } else {
                GameMain.pushScreen(new ConfirmDialog());
            }
        }

        private class ConfirmDialog extends BaseQuestScreen {
            public ConfirmDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            protected String getTitle() {
                return "\u786e\u5b9a\u4fee\u7406\u8fd9\u4e9b\u88c5\u5907\u5417\uff1f";
            }

            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                // Repairs only the items already queued, and totalCount fixes the progress
                // denominator at the queue's size at this moment.
                RepairPanel.this.state = 4;
                RepairPanel.this.totalCount = RepairPanel.this.repairQueue.size();
            }

            @Override
            protected void onDetach() {
                // Dismissing the dialog only removes it; the queue and the state stay as they
                // were.
                GameMain.removeScreen(this);
            }
        }
    }

    private class OneKeyButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return this.loadImage("word_onekey.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Allowed when either list has items; the dialog then merges the backpack list into
            // the queue.
            if (!RepairPanel.this.repairQueue.isEmpty() || !RepairPanel.this.backpackItems.isEmpty()) {
                GameMain.pushScreen(new OneKeyDialog());
            } else {
                Fonts.broadcastMessage("\u6ca1\u6709\u9700\u8981\u4fee\u7406\u7684\u88c5\u5907", 2);
            }
        }

        private class OneKeyDialog extends BaseQuestScreen {
            public OneKeyDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            protected String getTitle() {
                return "\u786e\u5b9a\u4fee\u7406\u6240\u6709\u88c5\u5907\u5417\uff1f";
            }

            @Override
            protected void getRight() {
                GameMain.removeScreen(this);
                // Appends every backpack item not already queued, after any that were picked
                // by hand.
                for (int i = 0; i < RepairPanel.this.backpackItems.size(); ++i) {
                    if (!RepairPanel.this.repairQueue.contains(RepairPanel.this.backpackItems.elementAt(i))) {
                        RepairPanel.this.repairQueue.addElement(RepairPanel.this.backpackItems.elementAt(i));
                    }
                }
                RepairPanel.this.state = 4;
                // Example: a backpack list [A, B, C] with B queued by hand gives the queue [B, A,
                // C] and a totalCount of 3.
                RepairPanel.this.totalCount = RepairPanel.this.repairQueue.size();
            }

            @Override
            protected void onDetach() {
                // Dismissing the dialog leaves the queue without the merged items.
                GameMain.removeScreen(this);
            }
        }
    }

    /**
     * Frame that holds the header, the two-pane content and the three buttons, centered on the
     * screen.
     */
    private class RepairWindow extends ItemPanel {
        public RepairContent content = new RepairContent();

        public RepairWindow() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
            this.addItem(new BulkRepairButton());
            this.setRightPanel(this.content);
            this.addItem(new CloseButton());
            this.addItem(new ConfirmButton());
            this.addItem(new OneKeyButton());
        }

        private class RepairContent extends Sprite {
            private BackpackPane backpack;
            private RepairListPane repairList;

            public RepairContent() {
                // The content is 48 narrower than the window and 360 high, and each pane takes
                // half its width minus 8. For example, if the window's getWidth() is 480, the
                // content is 432 wide and each pane is 208 wide.
                this.setRect(this.posX, this.posY, RepairWindow.this.getWidth() - 48, 360, this.alignment);
                this.backpack = new BackpackPane((this.getWidth() >> 1) - 8, this.getHeight());
                this.repairList = new RepairListPane((this.getWidth() >> 1) - 8, this.getHeight());
            }

            @Override
            public void press(final int x, final int y) {
                // The backpack pane is hit-tested first, and a press outside both panes is
                // dropped.
                if (this.backpack.isInside(x, y)) {
                    this.backpack.press(x, y);
                } else if (this.repairList.isInside(x, y)) {
                    this.repairList.press(x, y);
                }
            }

            @Override
            public void draw(final Graphics g) {
                // The repair list is placed from the content's left edge and the backpack from its
                // right edge, both at its top.
                this.repairList.place(this.getLeft(), this.getTop(), 20);
                this.repairList.draw(g);
                this.backpack.place(this.getRight(), this.getTop(), 24);
                this.backpack.draw(g);
            }

            @Override
            public void release(final int x, final int y) {
                // Release events go to both panes without a hit test, unlike press.
                this.backpack.release(x, y);
                this.repairList.release(x, y);
            }

            @Override
            public void onReleased(final int x, final int y) {
                this.backpack.onReleased(x, y);
                this.repairList.onReleased(x, y);
            }
        }

        /**
         * Header row: the player's image from getFont(), followed by a label. It overrides only
         * draw.
         */
        private class BulkRepairButton extends Sprite {
            private ImageLayer icon;
            private TextLabel label;

            public BulkRepairButton() {
                this.setRect(this.posX, this.posY, 320, 40, this.alignment);
                this.icon = new ImageLayer(RepairPanel.this.player.getFont());
                this.label = new TextLabel(Fonts.fontSize24, " \u25cf \u6279\u91cf\u4fee\u7406");
                this.label.setBaseColor(16777215);
            }

            @Override
            public void draw(final Graphics g) {
                this.icon.place(this.getLeft(), this.getPosY(), 6);
                this.icon.draw(g);
                // The label starts 8 pixels to the right of the icon and shares its vertical
                // position.
                this.label.place(this.icon.getRight() + 8, this.icon.getPosY(), 6);
                this.label.draw(g);
            }
        }
    }
}
