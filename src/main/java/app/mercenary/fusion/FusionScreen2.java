/*
 * Builds a mercenary fusion screen with three parts: a mercenary list on the left, a recipe item
 * list on the right, and a fusion panel between them. The fusion panel has two mercenary slots, a
 * recipe slot, a cost readout and a fuse button. On construction the screen registers network
 * handlers and requests the mercenary list (command -105) and the recipe items (command 41); it
 * reports itself modal once both loads finish. Once both slots hold data, it sends a cost query
 * (command -31, opcode 3), and confirming sends the same layout with opcode 4. FusionPacketHandler
 * applies the cost reply or the result; on success it calls reset() and shows the new mercenary.
 * The screen's press, release and onReleased route input to the child panels, which share the
 * outer fields mercenaryList, fusionPanel and itemListPanel.
 */
package app.mercenary.fusion;

import app.engine.Component;
import app.engine.GameCanvas;
import app.model.BaseConfig;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.data2.ClassPalette;
import app.ui3.ListItem;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.ScriptReader;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.ButtonList;
import app.ui.ItemSelectPanel;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.quest.BaseQuestScreen;
import app.arena.ItemListPacket;
import app.arena.PlayerDataPacket;
import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.ui2.DraggableWindow;
import app.ui2.ItemInfoPanel;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.ui.frame.NinePatch;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import game.effect.ScienceEffect;
import game.state.GameState;
import game.state.SkillTable;
import game.stats.BaseStats;
import game.ui.panel2.CharacterPanel;
import game.ui.panel2.InfoPanel;
import game.ui.panel2.MercenaryInfoPage;
import game.ui.panel2.ProgressScreen;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ui.panel.HeroSlot;
import ui.panel.IconBadge;
import ui.panel.MoneyLabel;

import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the child panels and the two load trackers; checkDone is the only place that sets
 * fusionDone, and reset is the only place that clears it.
 */
public class FusionScreen2 extends Sprite implements ViewListener {
    private MercenaryListPanel mercenaryList;
    private FusionPanel        fusionPanel;
    private MercenaryLoader    loader;
    private TutorialState      tutorial;
    private ItemListPanel       itemListPanel;
    private Image titleImage;
    /**
     * Becomes true once loader and tutorial both report done; isModal returns it.
     */
    private boolean      fusionDone;
    /**
     * reset refreshes it, and RecipeButton reads its getCount() and removes it as a Component, so
     * it must be a Component at runtime or that cast throws ClassCastException.
     */
    private Refreshable parent;
    private ButtonList menuPanel;

    /**
     * Menu button that opens a 400 by 240 draggable help window with text read from explain.dat.
     */
    private class ExplainButton extends TextButton {
        public ExplainButton() {
            super.setText("说明");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            try {
                ScriptReader file = new ScriptReader(GameMain.openFileStream("explain.dat"));
                // The text is the "[佣兵融合]" block of the file, its line breaks turned into '$'.
                String text = file.replaceLineBreaks(file.extractBracketed("佣兵融合"), String.valueOf('$'));
                GameMain.pushScreen(new DraggableWindow(text, 400, 240));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Right-hand panel listing the recipe items that TutorialState loads; picking one fills the
     * fusion panel's recipe slot. The scroll list takes the panel height minus 28, leaving room
     * below it for the header and separator.
     */
    private class ItemListPanel extends Sprite {
        private ItemScrollList scrollList;
        private ImageLayer separator;
        private ImageLayer header;

        public ItemListPanel() {
            super.setRect(posX, posY, 296, 328, alignment);
            scrollList = new ItemScrollList(getPosX(), getTop(), getWidth(), getHeight() - 28, 17);
            separator = new ImageLayer(loadImage("line7.png", 5));
            header = new ImageLayer(loadImage("word_item_list.png", 7));
        }

        @Override
        public void press(int x, int y) {
            // Presses outside the scroll area, such as on the header strip, are ignored.
            if (!scrollList.isInside(x, y)) {
                return;
            }
            scrollList.press(x, y);
        }

        /**
         * Drops every entry by replacing the list with a fresh empty one of the same geometry;
         * reset uses this before the items are requested again.
         */
        private void clearItems() {
            scrollList = new ItemScrollList(getPosX(), getTop(), getWidth(), getHeight() - 28, 17);
        }

        /**
         * Wraps each BaseStats in a badge-showing ItemCard inside a CharacterSlot and appends it
         * through scrollList.draw(Sprite); existing entries stay, so reset clears the list first.
         */
        public void loadItems(Vector items) {
            for (int i = 0; i < items.size(); i++) {
                BaseStats recipe = (BaseStats) items.elementAt(i);
                CharacterSlot slot = new CharacterSlot();
                ItemCard card = new ItemCard(recipe);
                card.setBadgeVisible(true);
                slot.setCard(card);
                scrollList.draw((Sprite) slot);
            }
        }

        @Override
        public void draw(Graphics g) {
            // Positions are recomputed every frame from the panel's current place, so the outer
            // draw can move the panel freely; the separator sits 4 pixels above the header's top.
            scrollList.place(getPosX(), getTop(), 17);
            scrollList.draw(g);
            header.place(getRight() - 24, getBottom(), 40);
            header.draw(g);
            separator.place(getPosX(), header.getTop() - 4, 33);
            separator.draw(g);
        }

        @Override
        public void release(int x, int y) {
            scrollList.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            scrollList.onReleased(x, y);
        }

        /**
         * Scroll grid with 8-pixel horizontal and 12-pixel vertical gaps; clicks on its entries
         * arrive in rebuildFrame.
         */
        private class ItemScrollList extends ItemSelectPanel {
            public ItemScrollList(int x, int y, int w, int h, int anchor) {
                super(x, y, w, h, anchor);
                super.setHGap(8);
                super.setVGap(12);
            }

            @Override
            protected void rebuildFrame(Clickable entry) {
                SoundEffects.playSound((byte) 4, 1);
                if (entry.getSelectedItem() != null) {
                    fusionPanel.addResult(entry.getSelectedItem());
                    if (fusionPanel.isFull()) {
                        sendFusion(fusionPanel.slots[0].getData(), fusionPanel.slots[1].getData(), fusionPanel.resultList.getSelectedItem());
                    }
                }
            }
        }
    }

    // Collects the mercenary list: ids arrive first, then each mercenary's data is requested separately.
    private class MercenaryLoader {
        /**
         * Set when every requested mercenary has arrived, or at once when the list reply holds
         * none; checkDone reads it.
         */
        public boolean loaded;
        /**
         * Number of mercenaries still outstanding: the list reply sets it, and each onConfigLoaded
         * call decrements it.
         */
        private int remaining;
        private SkillTable      dataMap = new SkillTable();
        /**
         * Collected ExtendedConfig objects, handed to the mercenary list in one batch.
         */
        private Vector          loadedUnits = new Vector();

        /**
         * Registers the per-mercenary callback before sending the list request, so it is in place
         * when data starts coming. The command byte -105 reads as 151 unsigned, which is the key
         * MercenaryPacketHandler returns.
         */
        public MercenaryLoader() {
            GameMain.screenFont.registerHandler(new MercenaryLoadCallback());

            try {
                GameMain.screenFont.registerHandler(new MercenaryPacketHandler());
                GameMain.screenFont.sendCommand((byte) -105);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Passes one mercenary's quality value to PlayerDataPacket.onIndexChanged; the list
         * handler calls it once per parsed unit.
         */
        private void logLevel(int level) {
            PlayerDataPacket.onIndexChanged(level);
        }

        /**
         * Receives each mercenary's data. When remaining reaches zero or below, the whole batch
         * goes to the list panel, loaded is set, and the callback unregisters itself by its own
         * prepare() key. For example, a reply of 3 units sets remaining to 3, and the third call
         * brings it to 0.
         */
        private class MercenaryLoadCallback extends PlayerDataPacket {
            @Override
            public void onConfigLoaded(ExtendedConfig frame) {
                MercenaryLoader.this.loadedUnits.addElement(frame);
                MercenaryLoader.this.remaining--;
                if (MercenaryLoader.this.remaining <= 0) {
                    mercenaryList.loadMercenaries(MercenaryLoader.this.loadedUnits);
                    MercenaryLoader.this.loaded = true;
                    GameMain.screenFont.unregisterHandler(prepare());
                }
            }
        }

        /**
         * Parses the list reply registered under key 151, then unregisters itself after one reply
         * whether parsing succeeded or failed.
         */
        private class MercenaryPacketHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(151);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    Vector units = new Vector();
                    // The leading byte is read and discarded.
                    in.readByte();
                    // The unit count is a signed byte that also bounds the loop; a zero or
                    // negative count skips the loop and marks the load done at once.
                    MercenaryLoader.this.remaining = in.readByte();
                    for (int i = 0; i < MercenaryLoader.this.remaining; i++) {
                        ExtendedConfig unit = new ExtendedConfig();
                        // Only a byte equal to 1 counts as visible.
                        boolean visible = in.readByte() == 1;
                        unit.setVisible(visible);
                        unit.setQuality(in.readInt());
                        unit.setName(in.readUTF());
                        unit.setLineCount((int) in.readByte());
                        // The class arrives as a name and is stored as the palette id that
                        // ClassPalette gives for it.
                        unit.setFormat(ClassPalette.getIdByName(in.readUTF()));
                        // Length-prefixed int array: one count byte, then that many ints.
                        int[] arr = new int[in.readByte()];
                        for (int j = 0; j < arr.length; j++) {
                            arr[j] = in.readInt();
                        }
                        unit.setEqualizer(arr);
                        // These four arrive as shorts here, while the fusion result reads the same
                        // setters from ints.
                        unit.setCodecLevel((int) in.readShort());
                        unit.setPortNumber((int) in.readShort());
                        unit.setPollInterval((int) in.readShort());
                        unit.setRetryInterval((int) in.readShort());
                        units.addElement(unit);
                    }
                    in.close();
                    // Each parsed unit contributes only its quality to logLevel and is then
                    // dropped; the list panel is filled from the objects MercenaryLoadCallback
                    // receives.
                    if (MercenaryLoader.this.remaining > 0) {
                        for (int i = 0; i < units.size(); i++) {
                            ExtendedConfig unit = (ExtendedConfig) units.elementAt(i);
                            MercenaryLoader.this.logLevel(unit.getQuality());
                        }
                    } else {
                        MercenaryLoader.this.loaded = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * Tracks the recipe-item load: it registers TutorialTask, then sends command 41, and finished
     * flips once the reply has filled the recipe list.
     */
    private class TutorialState {
        public boolean finished;
        public TutorialTask task = new TutorialTask();

        public TutorialState() {
            GameMain.screenFont.registerHandler(task);
            try {
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * getRight is the callback run by ItemListPacket; it loads the vector from
         * onIndexChanged(5) into the recipe panel before setting finished.
         */
        private class TutorialTask extends ItemListPacket {
            @Override
            protected void getRight() {
                itemListPanel.loadItems(onIndexChanged(5));
                finished = true;
            }
        }
    }

    /**
     * Left-hand scrolling list of mercenaries. A tap, meaning press and release on the same entry,
     * puts the mercenary into a fusion slot; holding an entry longer than 750 ms opens its details
     * instead. pendingItem and lastTouchTime carry the press across press, draw and release.
     */
    private class MercenaryListPanel extends Sprite {
        private Image itemImage;
        private MercenaryItem pendingItem;
        private TimedBar costBar;
        private long lastTouchTime;
        private ListSprite itemList;
        private ImageLayer separator;
        private ImageLayer header;

        public MercenaryListPanel(int w, int h) {
            super.setRect(posX, posY, w, h, alignment);
            itemList = new ListSprite(getWidth(), getHeight() - 28);
            separator = new ImageLayer(loadImage("line7.png", 5));
            header = new ImageLayer(loadImage("word_mercenary_list.png", 7));
            // Scroll indicator, 24 pixels shorter than the list.
            costBar = new TimedBar(itemList.getHeight() - 24);
            // One 72-pixel-high frame image, 4 pixels narrower than the list, is shared by every
            // entry.
            itemImage = new NinePatch(loadImage("r.png", 5), itemList.getWidth() - 4, 72).getImage();
        }

        /**
         * Refused when both slots are taken, the entry is already locked, or it has no data.
         * Otherwise the mercenary takes the first empty slot, and unlock() sets the entry's locked
         * flag so it cannot be picked twice. Filling the second slot sends the cost query straight
         * away.
         */
        private void selectItem(MercenaryItem item) {
            SoundEffects.playSound((byte) 4, 1);
            if (fusionPanel.isFull() || item.isLocked() || item.getItem() == null) {
                return;
            }
            fusionPanel.addSlot(item.getItem());
            item.unlock();
            if (fusionPanel.isFull()) {
                sendFusion(fusionPanel.slots[0].getData(), fusionPanel.slots[1].getData(), fusionPanel.resultList.getSelectedItem());
            }
        }

        /**
         * Appends one entry per unit through itemList.draw; nothing is cleared here, so reset
         * calls clearList first.
         */
        public void loadMercenaries(Vector units) {
            for (int i = 0; i < units.size(); i++) {
                ExtendedConfig unit = (ExtendedConfig) units.elementAt(i);
                MercenaryItem item = new MercenaryItem(itemImage);
                item.setItem(unit);
                itemList.draw(item);
            }
        }

        /**
         * Finds the entry holding this exact object (reference comparison) and clears its locked
         * flag through lock(), making it pickable again; only the first match changes. The loop
         * bound is the count that itemList.isScrollable() returns.
         */
        public void removeItem(BaseConfig frame) {
            for (int i = 0; i < itemList.isScrollable(); i++) {
                MercenaryItem item = (MercenaryItem) itemList.getItem(i);
                if (item.getItem() == frame) {
                    item.lock();
                    break;
                }
            }
        }

        /**
         * The entry under the finger becomes pendingItem, and the press time is stamped for the
         * long-press check in draw.
         */
        @Override
        public void press(int x, int y) {
            if (!itemList.isInside(x, y)) {
                return;
            }
            itemList.press(x, y);
            MercenaryItem item = (MercenaryItem) itemList.setCount(x, y);
            if (item != null) {
                lastTouchTime = System.currentTimeMillis();
                pendingItem = item;
                item.setPressed(true);
            }
        }

        /**
         * The scroll indicator is drawn only when getScrollOffset() is false. It is sized from the
         * list top, the head item's top, the offset, the visible height and the content height.
         */
        @Override
        public void draw(Graphics g) {
            itemList.place(getPosX(), getTop(), 17);
            itemList.draw(g);
            header.place(getLeft() + 24, getBottom(), 36);
            header.draw(g);
            separator.place(getPosX(), header.getTop() - 4, 33);
            separator.draw(g);
            if (!itemList.getScrollOffset()) {
                costBar.place(itemList.getRight() + 16, itemList.getPosY(), 3);
                costBar.adjust(itemList.getTop(), itemList.getHeadItem().getTop(), itemList.getOffset(), itemList.getHeight(), itemList.getContentHeight());
                costBar.draw(g);
            }
            // A press held longer than 750 ms opens the mercenary's details
            if (System.currentTimeMillis() - lastTouchTime > 750L && pendingItem != null && pendingItem.getNormalImage()) {
                // Clearing pendingItem stops the same hold from opening the details again on the
                // next frame. It also makes the later release fail its pendingItem match, so the
                // entry is not selected as well.
                GameMain.pushScreen(new CharacterPanel(pendingItem.getItem().getQuality()));
                pendingItem.setPressed(false);
                pendingItem = null;
            }
        }

        /**
         * Selects only when the release lands on the same entry that was pressed and a long press
         * has not cleared pendingItem; lastTouchTime is restamped on every release.
         */
        @Override
        public void release(int x, int y) {
            itemList.release(x, y);
            MercenaryItem item = (MercenaryItem) itemList.setCount(x, y);
            if (item != null && item == pendingItem) {
                item.setPressed(false);
                selectItem(item);
            }
            lastTouchTime = System.currentTimeMillis();
        }

        /**
         * Starts the indicator's timer while the list is scrolling; when itemList.setHGap(y)
         * returns true, the pending entry is unpressed.
         */
        @Override
        public void onReleased(int x, int y) {
            itemList.onReleased(x, y);
            if (itemList.isScrolling()) {
                costBar.start();
            }
            if (itemList.setHGap(y) && pendingItem != null) {
                pendingItem.setPressed(false);
            }
        }

        /**
         * Empties the list through invalidateAll so reset can reload it.
         */
        public void clearList() {
            itemList.invalidateAll();
        }
    }

    /**
     * List entry for one mercenary; while locked it draws lock.png at its top-left corner, 4
     * pixels in.
     */
    private class MercenaryItem extends ItemInfoPanel {
        private boolean   locked;
        private ImageLayer lockIcon = new ImageLayer(loadImage("lock.png", 5));

        public MercenaryItem(Image frame) {
            super(frame);
        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);
            if (locked) {
                lockIcon.place(getLeft() + 4, getTop() + 4, 20);
                lockIcon.draw(g);
            }
        }

        /**
         * Sets locked to true; selectItem calls it after placing the mercenary in a slot.
         */
        public void unlock() {
            locked = true;
        }

        /**
         * Sets locked to false; removeItem calls it when the mercenary leaves its slot.
         */
        public void lock() {
            locked = false;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    /**
     * Centre panel with two HeroSlot mercenary slots, a recipe slot (resultList), the cost bar and
     * the fuse button, drawn over a ScienceEffect background. Slots fill from index 0, and both
     * senders and the fuse button read slots[0] and slots[1] directly.
     */
    private class FusionPanel extends Sprite {
        private ScienceEffect  background;
        private HeroSlot[]     slots;
        private FusionProgressBar progressBar;
        private FusionButton   fusionButton;
        private CharacterSlot resultList;

        public FusionPanel() {
            super.setRect(posX, posY, 296, 328, alignment);
            // Both slots share one 89 by 112 frame image.
            Image slotFrame = new NinePatch(loadImage("r.png", 5), 89, 112).getImage();
            background = new ScienceEffect();
            slots = new HeroSlot[2];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new HeroSlot(slotFrame);
            }
            progressBar = new FusionProgressBar();
            fusionButton = new FusionButton();
            resultList = new CharacterSlot();
        }

        /**
         * The packet handler calls this with the cost from an opcode 3 reply.
         */
        public void setProgress(int progress) {
            progressBar.setProgressValue(progress);
        }

        /**
         * Only the first child under the point is pressed, checked in the order button, recipe
         * slot, then mercenary slots.
         */
        @Override
        public void press(int x, int y) {
            if (fusionButton.isInside(x, y)) {
                fusionButton.setSelected(true);
            } else if (resultList.isInside(x, y)) {
                resultList.setPressed(true);
            } else {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].isInside(x, y)) {
                        slots[i].setPressed(true);
                        break;
                    }
                }
            }
        }

        /**
         * Fills the first empty slot; when both are full the unit is dropped, so callers test
         * isFull first.
         */
        public void addSlot(BaseConfig unit) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].getData() == null) {
                    slots[i].setData(unit);
                    break;
                }
            }
        }

        /**
         * Replaces the recipe slot's card with one showing stars and a badge.
         */
        public void addResult(BaseStats item) {
            ItemCard card = new ItemCard(item);
            card.setShowStars(true);
            card.setBadgeVisible(true);
            resultList.setCard(card);
        }

        @Override
        public void draw(Graphics g) {
            // Layout keys off slots[0]: the recipe slot sits 24 pixels below it and the cost bar
            // 96 below it, both centred on the panel.
            background.place(getPosX(), getTop() + 112, 3);
            background.draw(g);
            slots[0].place(getLeft() + 32, getTop(), 20);
            slots[0].draw(g);
            slots[1].place(getRight() - 32, getTop(), 24);
            slots[1].draw(g);
            resultList.place(getPosX(), slots[0].getBottom() + 24, 17);
            resultList.draw(g);
            progressBar.place(getPosX(), slots[0].getBottom() + 96, 17);
            progressBar.draw(g);
            fusionButton.place(getPosX(), getBottom() - 16, 33);
            fusionButton.draw(g);
        }

        /**
         * A child acts only when it reports onNormalClick() or getNormalImage() true and the
         * release falls inside it. Releasing on a filled slot empties it and hands its data back
         * to the mercenary list, so that entry unlocks. Every child is unpressed afterwards.
         */
        @Override
        public void release(int x, int y) {
            if (fusionButton.onNormalClick() && fusionButton.isInside(x, y)) {
                fusionButton.onClaim();
            } else if (resultList.getNormalImage() && resultList.isInside(x, y)) {
                resultList.removeCard();
            } else {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].getNormalImage() && slots[i].isInside(x, y) && slots[i].getData() != null) {
                        mercenaryList.removeItem(slots[i].getData());
                        slots[i].clear();
                    }
                    slots[i].setPressed(false);
                }
            }
            fusionButton.setSelected(false);
            resultList.setPressed(false);
        }

        /**
         * Returns false at the first empty slot, and true only when every slot has data.
         */
        public boolean isFull() {
            boolean full = false;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].getData() == null) {
                    return full;
                }
            }
            full = true;
            return full;
        }

        /**
         * Empties both slots and zeroes the cost; the recipe slot keeps its card.
         */
        public void clearSlots() {
            for (int i = 0; i < slots.length; i++) {
                slots[i].clear();
            }
            progressBar.setProgressValue(0);
        }

        /**
         * Cost readout: a labelled badge whose MoneyLabel shows progress, which
         * FusionConfirmDialog later receives as the gold cost.
         */
        private class FusionProgressBar extends Sprite {
            public int progress;
            private IconBadge badge;
            private MoneyLabel valueLabel;

            public FusionProgressBar() {
                badge = new IconBadge(loadImage("line7.png", 5), 56);
                valueLabel = new MoneyLabel(0);
                badge.setBadge(new ImageLayer(loadImage("word_title_fusion_need.png", 7)));
                badge.setSubBadge(valueLabel);
                // The bar takes its size from the badge, so setRect has to come after the badge is
                // built.
                super.setRect(posX, posY, badge.getWidth(), badge.getHeight(), alignment);
            }

            public void setProgressValue(int value) {
                progress = value;
                valueLabel.setValue(value);
            }

            @Override
            public void draw(Graphics g) {
                badge.place(getPosX(), getPosY(), 3);
                badge.draw(g);
            }
        }
    }

    /**
     * Replaces this screen's parent with a FusionScreen. Leaving that screen runs the callback,
     * which pushes a ReforgeMenu built from parent.getCount() and 2.
     */
    private class RecipeButton extends TextButton {
        public RecipeButton() {
            super.setText("融合表");
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            Callback task = new Callback() {
                @Override
                public void onAction() {
                    GameMain.pushScreen(new ReforgeMenu(parent.getCount(), 2));
                }
            };
            GameMain.removeScreen((Component) parent);
            FusionScreen fusionScreen = new FusionScreen();
            fusionScreen.setBackAction(task);
            GameMain.pushScreen(fusionScreen);
        }
    }

    /**
     * Fuse button drawn from on and off images with a word image on top; its hit area is always
     * the on image's bounds.
     */
    private class FusionButton extends ButtonBase {
        private ImageLayer onImage;
        private ImageLayer offImage;
        private ImageLayer wordImage;

        public FusionButton() {
            onImage = new ImageLayer(loadImage("black_button_on.png", 5));
            offImage = new ImageLayer(loadImage("black_button_off.png", 5));
            wordImage = new ImageLayer(loadImage("word_fusion.png", 7));
            super.setRect(posX, posY, onImage.getWidth(), onImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // While onNormalClick() is true, the off image is used and shifted one pixel right and
            // down, and the word follows it.
            if (onNormalClick()) {
                offImage.draw(g);
                offImage.place(getPosX() + 1, getPosY() + 1, 3);
                wordImage.place(offImage.getPosX() + 8, offImage.getPosY() + 3, 3);
            } else {
                onImage.place(getPosX(), getPosY(), 3);
                onImage.draw(g);
                wordImage.place(onImage.getPosX() + 8, onImage.getPosY() + 3, 3);
            }
            wordImage.draw(g);
        }

        /**
         * Needs both slots filled, or it shows a hint message instead. The dialog receives both
         * mercenaries, the recipe (possibly null) and the last cost from an opcode 3 reply, which
         * is 0 if none has arrived since clearSlots.
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            BaseConfig frameA = fusionPanel.slots[0].getData();
            BaseConfig frameB = fusionPanel.slots[1].getData();
            if (frameA == null || frameB == null) {
                Fonts.broadcastMessage("请先选择用于融合的佣兵", 2);
                return;
            }
            FusionConfirmDialog dialog = new FusionConfirmDialog(frameA, frameB, fusionPanel.resultList.getSelectedItem(), fusionPanel.progressBar.progress);
            GameMain.pushScreen(dialog);
        }

        @Override
        public boolean isInside(int x, int y) {
            return onImage.isInside(x, y);
        }

        /**
         * Disposes the three images when the button is detached.
         */
        @Override
        protected void onDetach() {
            onImage.dispose();
            offImage.dispose();
            wordImage.dispose();
        }
    }

    /**
     * Registers FusionPacketHandler last. reset rebuilds the loader and tutorial but does not
     * touch this handler, and nothing here unregisters it.
     */
    public FusionScreen2(Refreshable parent, int posX, int posY, int w, int h, int anchor) {
        super.setRect(posX, posY, w, h, anchor);
        this.parent = parent;
        titleImage = loadImage("screen_title_fusion_larger.png", 5);
        itemListPanel = new ItemListPanel();
        mercenaryList = new MercenaryListPanel(296, 328);
        fusionPanel = new FusionPanel();
        menuPanel = new ButtonList();
        menuPanel.add(new ExplainButton());
        menuPanel.add(new RecipeButton());
        loader = new MercenaryLoader();
        tutorial = new TutorialState();
        GameMain.screenFont.registerHandler(new FusionPacketHandler());
    }

    /**
     * Cost query: opcode 3, both mercenaries' getQuality() values, then the recipe's getMp() or 0
     * without a recipe, sent as command -31 (225 unsigned, the FusionPacketHandler key). For
     * example, qualities 1001 and 1002 with no recipe write 3, 1001, 1002, 0. Failures only print.
     */
    private void sendFusion(BaseConfig frameA, BaseConfig frameB, BaseStats recipe) {
        try {
            PacketBuilder outer = new PacketBuilder();
            ExtendedDataOutput out = outer.getWriter();
            out.writeByte(3);
            out.writeInt(frameA.getQuality());
            out.writeInt(frameB.getQuality());
            out.writeInt(recipe == null ? 0 : recipe.getMp());
            outer.send((byte) -31);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every frame from draw; it sets fusionDone once both loads are done and never clears it.
     */
    private void checkDone() {
        if (!fusionDone && loader != null && loader.loaded && tutorial != null && tutorial.finished) {
            fusionDone = true;
        }
    }

    /**
     * Sends the press to the first child containing the point, in the order recipe list, mercenary
     * list, menu, fusion panel; where areas overlap, the earlier child wins.
     */
    @Override
    public void press(int x, int y) {
        if (itemListPanel.isInside(x, y)) {
            itemListPanel.press(x, y);
        } else if (mercenaryList.isInside(x, y)) {
            mercenaryList.press(x, y);
        } else if (menuPanel.isInside(x, y)) {
            menuPanel.press(x, y);
        } else if (fusionPanel.isInside(x, y)) {
            fusionPanel.press(x, y);
        }
    }

    /**
     * Children are placed every frame relative to this screen's bounds: the panels 112 pixels
     * below the top, the menu 96 below. checkDone runs last.
     */
    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
        itemListPanel.place(getRight() - 16, getTop() + 112, 24);
        itemListPanel.draw(g);
        mercenaryList.place(getLeft() + 16, getTop() + 112, 20);
        mercenaryList.draw(g);
        fusionPanel.place(getPosX(), getTop() + 112, 17);
        fusionPanel.draw(g);
        menuPanel.place(getRight() - 16, getTop() + 96, 40);
        menuPanel.draw(g);
        checkDone();
    }

    /**
     * Every child gets the release, not just the one under the point, so a child whose state was
     * set in press can clear it even when the release lands outside it.
     */
    @Override
    public void release(int x, int y) {
        itemListPanel.release(x, y);
        mercenaryList.release(x, y);
        fusionPanel.release(x, y);
        menuPanel.release(x, y);
    }

    /**
     * Only the two scroll lists take onReleased.
     */
    @Override
    public void onReleased(int x, int y) {
        itemListPanel.onReleased(x, y);
        mercenaryList.onReleased(x, y);
    }

    /**
     * Modal only after both initial loads have completed.
     */
    @Override
    public boolean isModal() {
        return fusionDone;
    }

    /**
     * Rebuilds the screen after a successful fusion. It clears every list and slot and refreshes
     * the parent, then creates a new loader and tutorial, which register fresh handlers and resend
     * both requests; fusionDone stays false until they finish.
     */
    public void reset() {
        fusionDone = false;
        parent.refresh();
        mercenaryList.clearList();
        itemListPanel.clearItems();
        fusionPanel.clearSlots();
        loader = new MercenaryLoader();
        tutorial = new TutorialState();
    }

    /**
     * Runs when the fusion progress screen finishes; it sends the fusion request with opcode 4 in
     * the same field layout as sendFusion.
     */
    private class FusionRequestAction implements Callback {
        private BaseConfig  fromFrame;
        private BaseConfig  toFrame;
        private BaseStats fusionRecipe;

        public FusionRequestAction(BaseConfig from, BaseConfig to, BaseStats recipe) {
            fromFrame = from;
            toFrame = to;
            fusionRecipe = recipe;
        }

        @Override
        public void onAction() {
            try {
                PacketBuilder outer = new PacketBuilder();
                ExtendedDataOutput out = outer.getWriter();
                out.writeByte(4);
                out.writeInt(fromFrame.getQuality());
                out.writeInt(toFrame.getQuality());
                out.writeInt(fusionRecipe == null ? 0 : fusionRecipe.getMp());
                outer.send((byte) -31);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation dialog centred on the screen; confirming swaps it for a progress screen whose
     * finish action sends the fusion request.
     */
    private class FusionConfirmDialog extends BaseQuestScreen {
        private BaseConfig leftUnit;
        private BaseConfig rightUnit;
        private BaseStats recipe;
        private int cost;

        public FusionConfirmDialog(BaseConfig a, BaseConfig b, BaseStats recipe, int cost) {
            leftUnit = a;
            rightUnit = b;
            this.recipe = recipe;
            this.cost = cost;
            place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            StringBuffer sb = new StringBuffer();
            sb.append("是否进行佣兵融合<");
            sb.append("\u00a4"
                    + ClassPalette.getColorHexById(leftUnit.getFormat()))
                    .append(leftUnit.getName()).append('\u00a4' + "ffffff")
                    .append("+").append("\u00a4"
                    + ClassPalette.getColorHexById(rightUnit.getFormat()))
                    .append(rightUnit.getName()).append('\u00a4' + "ffffff");
            sb.append(">");
            sb.append("？");
            sb.append('$');
            sb.append('\u00a4' + "ff0000").append("融合前请先卸载佣兵的全部装备。");
            sb.append('\u00a4' + "ffffff").append('$');
            // A cost of 500, for example, ends the text with 消耗：, the gold colour code and 500 金币.
            sb.append("消耗：").append('\u00a4' + "FFD700").append(
                    cost + " 金币");
            return sb.toString();
        }

        /**
         * Removes itself before pushing the progress screen, so the dialog does not stay
         * underneath it.
         */
        @Override
        protected void getRight() {
            GameMain.removeScreen(this);
            ProgressScreen progress = new ProgressScreen(
                    "正在融合中...",
                    GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1,
                    3);
            progress.setOnFinish(new FusionRequestAction(leftUnit, rightUnit, recipe));
            GameMain.pushScreen(progress);
        }

        @Override
        protected void onDetach() {
            GameMain.removeScreen(this);
        }
    }

    /**
     * Handles replies for key 225, the unsigned value of command -31. Opcode 4 carries a result
     * type: 0 is success with the full new mercenary, and the other types show messages or open
     * the recharge screen. Other opcodes are ignored, and hidePopup runs after every reply.
     */
    private class FusionPacketHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(225);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(stream);
                byte opcode = in.readByte();
                // 3: fusion cost update, 4: fusion result
                switch (opcode) {
                    case 3:
                        int progress = in.readInt();
                        fusionPanel.setProgress(progress);
                        break;
                    case 4:
                        byte type = in.readByte();
                        switch (type) {
                            case 0:
                                // Success: fields are read strictly in stream order, so each read
                                // must match the sender's layout byte for byte or every later
                                // field shifts.
                                ExtendedConfig mercenary = new ExtendedConfig();
                                mercenary.setQuality(in.readInt());
                                mercenary.setFlags(in.readInt());
                                mercenary.setName(in.readUTF());
                                // Length-prefixed int array: one count byte, then that many ints.
                                int[] equalizer = new int[in.readByte()];
                                for (int i = 0; i < equalizer.length; i++) {
                                    equalizer[i] = in.readInt();
                                }
                                mercenary.setEqualizer(equalizer);
                                mercenary.setContrast(in.readInt());
                                mercenary.setSaturation(in.readInt());
                                mercenary.setSharpness(in.readInt());
                                mercenary.setGamma(in.readInt());
                                mercenary.setHue(in.readInt());
                                mercenary.setVolume(in.readInt());
                                mercenary.setLanguage(in.readUTF());
                                mercenary.setFormat(ClassPalette.getIdByName(in.readUTF()));
                                mercenary.setAudioMode(in.readByte());
                                mercenary.setLineCount((int) in.readByte());
                                mercenary.setMaxConnections(in.readInt());
                                mercenary.setMinBufferMs(in.readInt());
                                mercenary.setCodecLevel(in.readInt());
                                mercenary.setPortNumber(in.readInt());
                                mercenary.setPollInterval(in.readInt());
                                mercenary.setRetryInterval(in.readInt());
                                mercenary.setGainLevel(in.readShort());
                                mercenary.setSliceWidth(in.readShort());
                                mercenary.setSliceCount(in.readShort());
                                mercenary.setSliceHeight(in.readShort());
                                mercenary.setTileOffset(in.readShort());
                                mercenary.setTileSpacing(in.readShort());
                                mercenary.setBrightness(in.readShort());
                                // These eight arrive as ints and are cut to short, keeping the low
                                // 16 bits; 70000, for example, becomes 4464.
                                mercenary.setTileMargin((short) in.readInt());
                                mercenary.setBass((short) in.readInt());
                                mercenary.setTreble((short) in.readInt());
                                mercenary.setBalance((short) in.readInt());
                                mercenary.setFade((short) in.readInt());
                                mercenary.setReverb((short) in.readInt());
                                mercenary.setEcho((short) in.readInt());
                                mercenary.setChorus((short) in.readInt());
                                mercenary.setPitch((short) in.readInt());
                                // The first skill group only enables each skill from EffectTable;
                                // those skills are not added to the mercenary.
                                byte skillCount = in.readByte();
                                for (int i = 0; i < skillCount; i++) {
                                    short skillId = in.readShort();
                                    Channel skill = EffectTable.getSkill(skillId);
                                    skill.setEnabled(true);
                                }
                                // Second group: each entry sets type, size, count and level on its
                                // skill and adds it as a channel. The level byte is masked with
                                // 255, so it reads 0 to 255; byte -1 becomes 255.
                                skillCount = in.readByte();
                                for (int i = 0; i < skillCount; i++) {
                                    short skillId = in.readShort();
                                    int skillType = in.readByte();
                                    int skillSize = in.readInt();
                                    int skillCountStat = in.readInt();
                                    short skillLevel = (short) (in.readByte() & 255);
                                    Channel skill = EffectTable.getSkill(skillId);
                                    skill.setType((byte) skillType);
                                    skill.setSize(skillSize);
                                    skill.setCount(skillCountStat);
                                    skill.setDepth(skillLevel);
                                    mercenary.addChannel(skill);
                                }
                                // The buff count is a short. Each buff is typed 1 and added unless
                                // its priority is 7, 8 or 9.
                                short buffCount = in.readShort();
                                for (int i = 0; i < buffCount; i++) {
                                    short buffId = in.readShort();
                                    Channel buff = EffectTable.getSkill(buffId);
                                    buff.setType((byte) 1);
                                    if (buff.getPriority() != 7 &&
                                            buff.getPriority() != 8 &&
                                            buff.getPriority() != 9) {
                                        mercenary.addChannel(buff);
                                    }
                                }
                                // Indexes every channel added so far by its number as a string, so
                                // the next group can update an existing channel instead of
                                // creating another.
                                Hashtable filters = new Hashtable();
                                for (int i = 0; i < mercenary.getChannels().size(); i++) {
                                    Channel skill = (Channel) mercenary.getChannels().elementAt(i);
                                    filters.put(String.valueOf(skill.getNumber()), skill);
                                }
                                // Each entry adds its type byte to the channel's current type and
                                // sets the level; a channel of type 1 with itemType 2, for
                                // example, ends at 3. An unknown id is fetched and indexed, and
                                // the indexOf check keeps a present channel from being added
                                // twice.
                                byte itemCount = in.readByte();
                                for (int i = 0; i < itemCount; i++) {
                                    short skillId = in.readShort();
                                    byte itemType = in.readByte();
                                    short itemLevel = (short) (in.readByte() & 255);
                                    Channel item = (Channel) filters.get(String.valueOf(skillId));
                                    if (item == null) {
                                        item = EffectTable.getSkill(skillId);
                                        filters.put(String.valueOf(skillId), item);
                                    }
                                    item.setType((byte) (item.getType() + itemType));
                                    item.setDepth(itemLevel);

                                    if (mercenary.getChannels().indexOf(item) == -1) {
                                        mercenary.addChannel(item);
                                    }
                                }
                                mercenary.setOffsetX(in.readShort());
                                mercenary.setOffsetY(in.readShort());
                                mercenary.setWidth(in.readShort());
                                mercenary.setHeight(in.readShort());
                                mercenary.setMarginLeft(in.readShort());
                                mercenary.setMarginTop(in.readShort());
                                mercenary.setLevel(in.readByte());
                                mercenary.setDelay(in.readInt());
                                mercenary.setBufferSize(in.readInt());
                                mercenary.setCacheSize(in.readInt());
                                mercenary.setTempo(in.readInt());
                                mercenary.setKind(in.readByte());
                                // The lists are cleared and reloaded and the game state synced
                                // before the new mercenary is shown.
                                reset();
                                GameState.sync();
                                GameMain.pushScreen(new FormationScene(mercenary));
                                break;
                            case 1:
                                Fonts.broadcastMessage("融合佣兵异常", 2);
                                break;
                            case 2:
                                Fonts.broadcastMessage("佣兵数据异常", 2);
                                break;
                            case 3:
                                // Type 3 opens the recharge screen instead of showing a message.
                                GameMain.pushScreen(new RechargeScreen(0));
                                break;
                            case 4:
                                // Type 4 also syncs game state before its message.
                                GameState.sync();
                                Fonts.broadcastMessage("融合失败，请按正确的配方融合", 2);
                                break;
                            case 5:
                                Fonts.broadcastMessage("佣兵身上还有未卸载的装备", 2);
                                break;
                            case 6:
                                Fonts.broadcastMessage("新手教官不可融合", 2);
                                break;
                            default:
                                Fonts.broadcastMessage("融合发生未知异常", 2);
                        }
                        break;
                }
                // Reached only when parsing completes; an exception skips the close.
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every reply, whether parsing succeeded or not.
            Fonts.hidePopup();
        }
    }

    /**
     * Shows the fused mercenary in an InfoPanel centred on screen. Its map widget opens
     * MercenaryInfoPage, and a press and a release both outside the panel close the scene.
     */
    private class FormationScene extends Component {
        private boolean ended;
        private ExtendedConfig unit;
        private InfoPanel unitView;

        public FormationScene(ExtendedConfig frame) {
            unit = frame;
            unitView = new InfoPanel(frame);
        }

        /**
         * A press on the map widget marks it pressed and stops there; a press outside the panel
         * arms closing.
         */
        @Override
        public void press(int x, int y) {
            ListItem mapWidget = unitView.getMapView();
            if (mapWidget.isInside(x, y)) {
                mapWidget.setPressed(true);
                return;
            }
            if (!unitView.isInside(x, y)) {
                ended = true;
            }
        }

        @Override
        public void draw(Graphics g) {
            unitView.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            unitView.draw(g);
        }

        /**
         * Closing needs ended from press plus a release that is also outside the panel; the map
         * widget is unpressed on every release.
         */
        @Override
        public void release(int x, int y) {
            ListItem mapWidget = unitView.getMapView();
            if (mapWidget.getNormalImage() && mapWidget.isInside(x, y)) {
                GameMain.pushScreen(new MercenaryInfoPage(unit));
            } else if (ended && !unitView.isInside(x, y)) {
                GameMain.removeScreen(this);
            }
            mapWidget.setPressed(false);
        }
    }

}
