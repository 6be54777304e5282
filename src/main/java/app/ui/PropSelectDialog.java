/*
 * Shows a modal item picker: category tabs beside a scrolling grid of item cards, with close and
 * confirm buttons in the header. On construction a GridLoader registers an ItemListPacket handler
 * and sends command 41. When the handler's getRight runs, it removes items found in the optional
 * excluded list, fills the tab counts and selects the first tab, which fills the grid. A first tap
 * on a card selects it, a second tap on the selected card opens its info screen, and confirm
 * passes the selected item to the ActionListener. While overlay is set, input is ignored.
 */
package app.ui;

import app.arena.ItemListPacket;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.audio.SoundEffects;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.ActionListener;
import game.effect.RectFlashEffect;
import game.stats.BaseStats;
import game.ui.panel.ItemInfoScreen;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import protocol.command.IntCommand1;

public class PropSelectDialog extends Component {

    private PickerPanel picker;
    /**
     * Items to leave out of every category; null or empty means nothing is excluded. Matching is
     * by getMp value.
     */
    private Vector items;
    private ActionListener listener;
    private boolean closing;
    private LoadingAnimation overlay;

    public PropSelectDialog() {
        picker = new PickerPanel();
    }

    public PropSelectDialog(Vector items) {
        this.items = items;

        picker = new PickerPanel();
    }

    /**
     * Removes the dialog before notifying the listener through prepare, so the listener runs after
     * the screen is gone.
     */
    private void closeDialog() {
        GameMain.removeScreen(this);
        if (listener != null) {
            listener.prepare();
        }
    }

    @Override
    public void onRemoved() {
        picker.dispose();
    }

    @Override
    public void press(int cursorX, int cursorY) {
        // Both checks are needed: a press outside the picker is dropped, and a pending overlay
        // blocks all presses.
        if (overlay == null && picker.isInside(cursorX, cursorY)) picker.press(cursorX, cursorY);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics graphics) {
        this.picker.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.picker.draw(graphics);
        // The overlay is drawn over the picker and dropped on the first frame where the picker
        // reports ready, which reopens input.
        if (overlay != null) {
            overlay.draw(graphics);

            if (picker.isReady()) {
                overlay = null;
            }
        }
    }

    @Override
    public void release(int cursorX, int cursorY) {
        if (overlay == null) picker.release(cursorX, cursorY);
    }

    @Override
    public void onReleased(int cursorX, int cursorY) {
        if (overlay == null) picker.onReleased(cursorX, cursorY);
    }

    public void markClosing() {
        this.closing = true;
    }

    private class PickerPanel extends ItemPanel {

        private PickerGrid grid;

        public PickerPanel() {
            // The grid reads this panel's width, so it has to be created after this super call.
            super(480);
            grid = new PickerGrid();

            super.setLeftPanel(new PickerTitle());
            super.setRightPanel(grid);

            // Close is added first, so it sits at the right end of the header row with confirm to
            // its left.
            super.addItem(new CloseButton());
            super.addItem(new ConfirmButton());
        }

        public boolean isReady() {
            return grid.hasSelection();
        }


        private class PickerTitle extends Sprite {

            private ImageLayer icon;
            private TextLabel title;

            public PickerTitle() {
                this.icon = new ImageLayer(loadImage("thumbtack.png", 6));
                this.title = new TextLabel(Fonts.fontSize24, "选择物品");
                this.title.setBaseColor(0xFFFFFF);

                setRect(this.posX, this.posY, title.getWidth() + icon.getWidth() + 16, title.getHeight(), alignment);
            }


            @Override
            public void draw(Graphics graphics) {
                icon.place(getLeft(), getPosY() + 4, 36);
                icon.draw(graphics);
                title.place(getRight(), getPosY(), 10);
                title.draw(graphics);
            }
        }

        private class PickerGrid extends Sprite {

            private TabBar tabs;
            private GridView scroll;
            private RectFlashEffect preview;
            private GridLoader loader;

            public PickerGrid() {
                // The grid is as wide as the enclosing panel and 360 high; the tabs and the grid
                // view share that height, with 252 and 400 as their first size arguments.
                setRect(this.posX, this.posY, PickerPanel.this.getWidth(), 360, alignment);
                this.preview = new RectFlashEffect(88, 120);
                this.tabs = new TabBar(252, getHeight());
                this.scroll = new GridView(400, getHeight());
                // loader is assigned only after GridLoader's constructor returns, and the tab
                // callback reads loader.data, so the reply to the sent command has to be handled
                // after this constructor finishes.
                this.loader = new GridLoader();
            }

            private void applyLoader(GridLoader source) {
                // Counts go in before finish, so the tab labels are current when finish reports
                // the first category and the grid is filled.
                tabs.updateCounts(source.data);
                tabs.finish();
            }

            @Override
            public void press(int cursorX, int cursorY) {
                if (tabs.isInside(cursorX, cursorY)) tabs.press(cursorX, cursorY);
                else if (scroll.isInside(cursorX, cursorY)) scroll.press(cursorX, cursorY);
            }

            @Override
            public void draw(Graphics graphics) {
                this.tabs.place(getLeft(), getTop(), 20);
                this.tabs.draw(graphics);
                // The grid view starts at the tabs' right edge, so the tab width decides where it
                // sits.
                this.scroll.place(this.tabs.getRight(), getTop(), 20);
                this.scroll.draw(graphics);
            }

            @Override
            public void release(int cursorX, int cursorY) {
                this.tabs.release(cursorX, cursorY);
                this.scroll.release(cursorX, cursorY);
            }

            @Override
            public void onReleased(int cursorX, int cursorY) {
                this.tabs.onReleased(cursorX, cursorY);
                this.scroll.onReleased(cursorX, cursorY);
            }

            public GridCell getSelectedCell() {
                return this.scroll.getSelectedCell();
            }

            public boolean hasSelection() {
                // False until a loader exists; otherwise it is whatever the packet's onClaim
                // reports, which the dialog uses to drop its overlay.
                return loader == null ? false : this.loader.data.onClaim();
            }


            /**
             * One item card in the grid. setEnabled is used as the selection flag, while
             * setHighlighted and isHighlighted pass through to the LevelCard.
             */
            private class GridCell extends ListItem implements Clickable {

                private LevelCard item;
                private RectFlashEffect frame;
                private boolean selected;

                public GridCell(BaseStats itemData, RectFlashEffect frameTex) {
                    // The frame is the panel's single shared preview effect, and each selected
                    // cell places it right before drawing it.
                    this.frame = frameTex;
                    this.item = new LevelCard();
                    this.item.bind(itemData);
                    setRect(this.posX, this.posY, 96, this.item.getHeight() + 8, alignment);
                }

                @Override
                public void open() {
                }

                @Override
                public void draw(Graphics graphics) {
                    this.item.place(getPosX(), getPosY(), 3);
                    this.item.draw(graphics);

                    // The frame is drawn only on the selected cell, and while that cell is also
                    // highlighted it sits one pixel lower and to the right.
                    if (selected) {
                        if (isHighlighted()) {
                            this.frame.place(getPosX() + 1, getPosY() + 1, 3);
                        } else {
                            this.frame.place(getPosX(), getPosY(), 3);
                        }

                        this.frame.draw(graphics);
                    }
                }

                @Override
                public void setPressed(boolean flag) {
                }

                @Override
                public void close() {
                }

                @Override
                public void setHighlighted(boolean flag) {
                    this.item.setHighlighted(flag);
                }

                @Override
                public void setEnabled(boolean flag) {
                    this.selected = flag;
                }

                @Override
                public boolean isSelectable() {
                    return false;
                }

                @Override
                public BaseStats getSelectedItem() {
                    return this.item.getSelectedItem();
                }

                @Override
                public boolean isReady() {
                    return this.selected;
                }

                @Override
                public boolean isHighlighted() {
                    return this.item.isHighlighted();
                }

                @Override
                protected void onDetach() {
                    if (item != null) item.dispose();
                }
            }

            /**
             * Scrollable grid of GridCells with a scroll bar; cell holds the cell under the last
             * press.
             */
            public class GridView extends app.sprite.ItemPanel {

                private GridCell cell;
                private TimedBar scrollBar;

                public GridView(int pageWidth, int pageHeight) {
                    super(pageWidth, pageHeight);
                    super.setHGap(2);
                    this.scrollBar = new TimedBar(getHeight() - 24);
                }

                private void sendItem(BaseStats stats) {
                    // Opens an ItemInfoScreen for the item, passing its getMp value inside an
                    // IntCommand1.
                    GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(stats.getMp())));
                }

                @Override
                public void press(int cursorX, int cursorY) {
                    super.press(cursorX, cursorY);
                    if (isInside(cursorX, cursorY)) {
                        // The previous cell is always unhighlighted, but cell is replaced only
                        // when a cell is under the cursor, so a press on empty space keeps the old
                        // reference.
                        GridCell cursor = (GridCell) itemAt(cursorX, cursorY);

                        if (this.cell != null) {
                            this.cell.setHighlighted(false);
                        }

                        if (cursor != null) {
                            this.cell = cursor;
                            this.cell.setHighlighted(true);
                        }
                    }
                }

                @Override
                public void draw(Graphics graphics) {
                    super.draw(graphics);
                    if (!hasNoItems()) {
                        this.scrollBar.place(getRight(), getPosY(), 3);
                        this.scrollBar.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
                        this.scrollBar.draw(graphics);
                    }
                }

                @Override
                public void release(int cursorX, int cursorY) {
                    super.release(cursorX, cursorY);
                    if (this.cell != null) {
                        if (this.cell.isHighlighted() && this.cell.isInside(cursorX, cursorY)) {
                            SoundEffects.playSound((byte) 4, 1);
                            // A tap on an already selected cell opens its info. Otherwise the flag
                            // is cleared on all cells and then set on this one, so at most one
                            // cell is selected; tapping C after B leaves only C selected.
                            if (this.cell.isReady()) {
                                sendItem(this.cell.getSelectedItem());
                            } else {
                                int count = onCloseClick();

                                for (int i = 0; i < count; i++) {
                                    ((GridCell) getItem(i)).setEnabled(false);
                                }

                                this.cell.setEnabled(true);
                            }
                        }

                        // The highlight is cleared on every release, even one that landed outside
                        // the cell.
                        this.cell.setHighlighted(false);
                    }
                }

                @Override
                public void onReleased(int cursorX, int cursorY) {
                    super.onReleased(cursorX, cursorY);
                    // A release beyond the drag threshold cancels the highlight, and while the
                    // list is scrolling, start is called on the scroll bar.
                    if (isDragBeyond(cursorY) && this.cell != null) {
                        this.cell.setHighlighted(false);
                    }

                    if (isScrolling()) {
                        scrollBar.start();
                    }
                }

                /**
                 * Returns the first cell in list order whose selected flag is set, or null; by the
                 * rule in release there is at most one.
                 */
                public GridCell getSelectedCell() {
                    int count = onCloseClick();

                    for (int i = 0; i < count; i++) {
                        GridCell chosen = (GridCell) getItem(i);
                        if (chosen.isReady()) {
                            return chosen;
                        }
                    }

                    return null;
                }
            }

            private class GridLoader {
                /**
                 * The packet handler registered with GameMain.screenFont; it also holds the six
                 * category lists that the tabs and the grid read from.
                 */
                public ItemLoader data;

                public GridLoader() {
                    this.data = new ItemLoader();
                    GameMain.screenFont.registerHandler(this.data);

                    try {
                        // A send failure is printed and not rethrown, so the constructor still
                        // completes.
                        GameMain.screenFont.sendCommand((byte) 41);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private class ItemLoader extends ItemListPacket {

                    /**
                     * Prunes excluded items, then always hands the data to applyLoader, even when
                     * nothing was excluded.
                     */
                    @Override
                    protected void getRight() {
                        Vector vector = onIndexChanged(5);
                        // drop every loaded item that is already in the excluded list from all categories
                        if (PropSelectDialog.this.items != null && !PropSelectDialog.this.items.isEmpty() && !vector.isEmpty()) {
                            for (int i = 0; i < PropSelectDialog.this.items.size(); i++) {
                                BaseStats item = (BaseStats) PropSelectDialog.this.items.elementAt(i);
                                int index = 0;

                                while (index < vector.size()) {
                                    BaseStats item2 = (BaseStats) vector.elementAt(index);
                                    // Per excluded item, only the first entry in list 5 with an
                                    // equal getMp is taken. Excluding an item with getMp 7 removes
                                    // the first list-5 entry with 7 from lists 0 to 5 and leaves
                                    // any later one.
                                    if (item2.getMp() == item.getMp()) {
                                        onIndexChanged(0).remove(item2);
                                        onIndexChanged(1).remove(item2);
                                        onIndexChanged(2).remove(item2);
                                        onIndexChanged(3).remove(item2);
                                        onIndexChanged(4).remove(item2);
                                        onIndexChanged(5).remove(item2);
                                        break;
                                    }

                                    index++;
                                }
                            }
                        }
                        PickerGrid.this.applyLoader(GridLoader.this);
                    }

                }
            }

            private class TabBar extends CategoryPanel {

                public TabBar(int pageWidth, int height) {
                    super(pageWidth, height);
                }

                @Override
                public void onCategorySelected(LabelButton labelButton) {
                    // The old first item's position is kept so the new list is placed where the old
                    // one was drawn rather than back at the top.
                    Sprite sprite;
                    if (!PickerGrid.this.scroll.hasNoItems()) {
                        sprite = PickerGrid.this.scroll.onGemClick();
                    } else {
                        sprite = null;
                    }

                    // After clearing, the grid holds only the new category's cells; the old first
                    // item survives only as the saved reference.
                    PickerGrid.this.scroll.clear();
                    // setRightPanel (the index) must give 0 to 5 in constructor order to pick the matching packet
                    // list.
                    Vector items = PickerGrid.this.loader.data.onIndexChanged(setRightPanel(labelButton));

                    for (int i = 0; i < items.size(); i++) {
                        // Every cell shares the panel's preview effect as its selection frame.
                        GridCell cell = new GridCell((BaseStats) items.elementAt(i), PickerGrid.this.preview);
                        PickerGrid.this.scroll.draw(cell);
                    }

                    // The position is restored only when the old list had items and the new one is
                    // not empty.
                    if (sprite != null && !PickerGrid.this.scroll.hasNoItems()) {
                        PickerGrid.this.scroll.placeItems(sprite.getLeft(), sprite.getTop(), 20);
                    }
                }
            }

        }

        private class ConfirmButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_confirm.png", 7);
            }

            /**
             * With a listener set, onItemSelect gets the selected cell's item only when both the
             * cell and its item are non-null; otherwise a message is broadcast instead.
             */
            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                closeDialog();
                if (PropSelectDialog.this.listener != null) {
                    if ((grid.getSelectedCell() == null) || (grid.getSelectedCell().getSelectedItem() == null)) {
                        Fonts.broadcastMessage("请先选择一样物品", 2);
                        return;
                    }
                    PropSelectDialog.this.listener.onItemSelect(grid.getSelectedCell().getSelectedItem());
                }
            }

        }

        private class CloseButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            /**
             * Plays sound 3, the same as the header close button in ItemPanel, then closes without
             * calling onItemSelect.
             */
            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                closeDialog();
            }

        }

    }
}
