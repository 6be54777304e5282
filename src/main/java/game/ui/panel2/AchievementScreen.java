/*
 * Shows the player's achievements: static definitions come from a bundled data file, and live
 * progress and claim state come from the server. AchievementStore parses achievement.dat into
 * groups and two lookup tables, then asks the server (command 210, sub-byte 0) for completion
 * flags and per-group progress. Once the store's loaded flag is set, the screen's draw loop passes
 * the groups to a tabbed, paged list of rows. Rows can claim a reward (sub-byte 2) or open a
 * CategoryScreen that lists the reward items (sub-byte 1). The three server replies share the
 * handler key "210", and each handler unregisters itself when its reply arrives.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.FrameButton;
import app.ui.LabelButton;
import app.ui.dialog.card.LevelCard;
import app.ui.frame.ProgressBar;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntPairCommand21;

/**
 * Top-level component that owns the data store and the panel tree. It forwards input to the root
 * panel and draws a loading overlay over it until the store is ready.
 */
public class AchievementScreen extends Component {
    /**
     * One image built in the constructor and shared as the background of every AchievementRow, so
     * each page rebuild reuses it instead of loading it again.
     */
    private Image background;
    private AchievementRootPanel rootPanel;
    /**
     * Created in the constructor; its own constructor reads the data file and sends the state
     * request at once.
     */
    private AchievementStore store;
    /**
     * Non-null until the groups have been handed to the panels, so it works both as the spinner
     * and as a "groups not yet shown" flag.
     */
    private LoadingAnimation overlay;

    /**
     * Goes down through AchievementRootPanel.setGroups and AchievementMainPage.showGroups to
     * AchievementTabList.setTabs, which builds the tabs and selects group 0.
     */
    private void refreshGroups() {
        this.rootPanel.setGroups(this.store.groups);
    }

    // Shows the groups once the server has sent the achievement state, then drops the overlay.
    private void dismissOverlay() {
        // Polled every frame from draw. Clearing overlay after the first success means the tabs
        // are built only once; if refreshGroups ran again, setTabs would add a second set of tabs.
        if (this.overlay != null && this.store != null && this.store.loaded) {
            this.refreshGroups();
            this.overlay = null;
        }

    }

    @Override
    public void press(int x, int y) {
        // Press goes to the root panel only when the point is inside it. Release and onReleased
        // are passed on without a hit test, so a press that is dragged out still gets its release.
        if (this.rootPanel.isInside(x, y)) {
            this.rootPanel.press(x, y);
        }

    }

    @Override
    public void draw(Graphics g) {
        // The panel is re-centred on every frame, so it follows changes in screen size; for
        // example, a 1280 by 720 canvas places it at 640, 360.
        this.rootPanel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.rootPanel.draw(g);
        if (this.overlay != null) {
            this.overlay.draw(g);
        }

        // Checked after drawing, so the first frame drawn after loaded becomes true still shows
        // the overlay, and the groups show from the next frame on.
        this.dismissOverlay();
    }

    @Override
    public void release(int x, int y) {
        this.rootPanel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.rootPanel.onReleased(x, y);
    }

    public AchievementScreen() {
        // The shared row background: a 608-pixel-wide strip built from rect5.png by ProgressBar.
        this.background = (new ProgressBar(ImageLoader.acquireImage("rect5.png", 5), 608)).getImage();
        this.rootPanel = new AchievementRootPanel();
        // The store is built after the panels, so its request goes out once the panel tree already
        // exists.
        this.store = new AchievementStore();
        this.overlay = new LoadingAnimation();
    }

    /**
     * One visible line of an achievement page: background, title, "progress/target" text, a status
     * widget and a reward-box button. Rows are rebuilt from their entries each time the page
     * changes.
     */
    private class AchievementRow extends ListItem {
        private AchievementStore.AchievementEntry achievement;
        private ImageLayer icon;
        private TextLabel titleLabel;
        private TextLabel progressText;
        /**
         * Holds either a RewardButton, when the reward can be claimed, or a plain TextLabel with
         * status text. The input code checks instanceof RewardButton before treating it as a
         * button.
         */
        private Sprite statusButton;
        /**
         * Always present, whatever the status, so reward contents can be looked at before the
         * achievement is done.
         */
        private RewardBoxButton rewardBox;

        public AchievementRow(Image rowBackground) {
            this.icon = new ImageLayer(rowBackground);
            this.rewardBox = this.new RewardBoxButton();
            // The row takes its size from the background image, and the list panel stacks rows by
            // that size.
            this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
        }

        /**
         * Called only from a successful claim reply. It swaps the claim button for the same label
         * that bind shows for completed entries, so the button can't be pressed a second time.
         */
        private void markRewarded() {
            this.statusButton = new TextLabel(Fonts.fontSize20, "成就达成");
            ((TextLabel) this.statusButton).setBaseColor('\uff00');
        }

        @Override
        public void press(int x, int y) {
            // Only a RewardButton is a button; a status TextLabel ignores presses.
            if (this.statusButton != null && this.statusButton instanceof RewardButton) {
                ButtonBase button = (ButtonBase) this.statusButton;
                if (button.isInside(x, y)) {
                    button.setSelected(true);
                }
            }
            if (this.rewardBox.isInside(x, y)) {
                this.rewardBox.setSelected(true);
            }
        }

        /**
         * Builds this row's labels and status widget from entry. Call it once after construction
         * and before the row is drawn, since draw skips the labels while they are null.
         */
        public void bind(AchievementStore.AchievementEntry entry) {

            this.achievement = entry;
            StringBuffer text;
            (text = new StringBuffer()).append('¤');
            // The progress number is drawn in "ffff00" once progress reaches target and in
            // "cccccc" while below it. The slash and target that follow are always in "ffffff".
            if (entry.progress < entry.target) {
                text.append("cccccc");
            } else {
                text.append("ffff00");
            }

            // For progress 3 and target 10, the text becomes "¤cccccc3¤ffffff/10". For progress 10
            // of 10 it becomes "¤ffff0010¤ffffff/10".
            text = text.append(entry.progress).append('¤').append("ffffff").append("/").append(entry.target);
            this.progressText = new TextLabel(Fonts.fontSize20, text.toString());
            this.progressText.setBaseColor(16777215);
            this.titleLabel = new TextLabel(Fonts.fontSize20, "· " + entry.title);
            this.titleLabel.setBaseColor(16449520);
            // setProgress caps progress at target, so for a positive target this holds only when
            // progress equals target. Entries with a target of 0 or less always get the
            // in-progress label.
            if (entry.target > 0 && entry.progress >= entry.target) {
                // completed comes from the server's state reply. Reached but unclaimed gives a
                // claim button, and claimed gives the fixed completed label.
                if (!entry.completed) {
                    this.statusButton = this.new RewardButton();
                } else {
                    this.statusButton = new TextLabel(Fonts.fontSize20, "成就达成");
                    ((TextLabel) this.statusButton).setBaseColor('\uff00');
                }
            } else {
                this.statusButton = new TextLabel(Fonts.fontSize20, "进行中");
                ((TextLabel) this.statusButton).setBaseColor(16776960);
            }
        }

        @Override
        public void draw(Graphics g) {
            this.icon.place(this.getPosX(), this.getPosY(), 3);
            this.icon.draw(g);
            if (this.progressText != null) {
                this.progressText.place(this.getRight() - 212, this.getBottom() - 16, 40);
                this.progressText.draw(g);
            }

            if (this.titleLabel != null) {
                this.titleLabel.place(this.getLeft() + 24, this.getTop() + 14, 20);
                this.titleLabel.draw(g);
            }

            // Placed relative to the background image's right edge, 120 pixels in, to the left of
            // the status widget at 64 pixels in.
            this.rewardBox.place(this.icon.getRight() - 120, this.icon.getPosY() - 2, 10);
            this.rewardBox.draw(g);
            if (this.statusButton != null) {
                this.statusButton.place(this.getRight() - 64, this.getPosY() - 2, 3);
                this.statusButton.draw(g);
            }

        }

        @Override
        public void release(int x, int y) {
            // A claim fires only when onNormalClick() holds and the release point is still inside
            // the button. Selection is cleared either way, so a press dragged away doesn't leave
            // the button stuck.
            if (this.statusButton != null && this.statusButton instanceof RewardButton) {
                ButtonBase button = (ButtonBase) this.statusButton;
                if (button.onNormalClick() && button.isInside(x, y)) {
                    button.onClaim();
                }
                button.setSelected(false);

            }

            // Same press-then-release rule as the claim button, applied to the reward box.
            if (this.rewardBox.onNormalClick() && this.rewardBox.isInside(x, y)) {
                this.rewardBox.onClaim();
            }
            this.rewardBox.setSelected(false);
        }

        /**
         * Claim button. When clicked it sends sub-byte 2 with the row's achievement id and waits
         * for the reply.
         */
        private class RewardButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_getreward.png", 7);
            }

            @Override
            public void onClaim() {
                // The handler is registered before the request is sent, so a reply that comes back
                // quickly has somewhere to go.
                SoundEffects.playSound((byte) 4, 1);
                try {
                    // The wait screen stays up until RewardResponseHandler.handle hides it.
                    Fonts.showWaitScreen();
                    GameMain.screenFont.registerHandler(this.new RewardResponseHandler());
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    ExtendedDataOutput output = new ExtendedDataOutput(buffer);
                    // Payload layout: one byte, 2 (claim), then the achievement id as an int.
                    output.writeByte(2);
                    if (AchievementRow.this.achievement != null) {
                        output.writeInt(AchievementRow.this.achievement.achievementId);
                    } else {
                        // If the row was never bound, id 0 is sent in place of a real id.
                        output.writeInt(0);
                    }
                    byte[] payload = buffer.toByteArray();
                    buffer.close();
                    output.close();
                    // If building or sending throws, the catch only prints it. No reply handler
                    // runs then, so the wait screen shown above stays up.
                    GameMain.screenFont.sendCommandWithData((byte) 210, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            /**
             * One-shot handler for the claim reply. It expects sub-byte 2 and then one status
             * byte.
             */
            private class RewardResponseHandler implements MessageHandler {
                @Override
                public String prepare() {
                    return String.valueOf(210);
                }

                @Override
                public void handle(ByteArrayInputStream stream) {
                    // Unregisters at once, so later replies on key "210" go to whichever handler
                    // is registered next.
                    GameMain.screenFont.unregisterHandler(this.prepare());
                    try {
                        ExtendedDataInput input = new ExtendedDataInput(stream);
                        // A reply with any other sub-byte is ignored, with no message, but the
                        // wait screen is still hidden below.
                        if (input.readByte() == 2) {
                            switch (input.readByte()) {
                                // Only status 0 changes the row: the claim button becomes the
                                // completed label. Statuses 1 to 4 each show their own message,
                                // and any other value shows a general failure message.
                                case 0:
                                    AchievementRow.this.markRewarded();
                                    Fonts.broadcastMessage("领取成功！", 2);
                                    break;
                                case 1:
                                    Fonts.broadcastMessage("成就信息错误", 2);
                                    break;
                                case 2:
                                    Fonts.broadcastMessage("没有可领取的奖励", 2);
                                    break;
                                case 3:
                                    Fonts.broadcastMessage("奖励已领取", 2);
                                    break;
                                case 4:
                                    Fonts.broadcastMessage("该成就尚未完成", 2);
                                    break;
                                default:
                                    Fonts.broadcastMessage("领取失败！", 2);
                            }
                        }

                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Outside the try, so the wait screen is hidden even when reading the reply
                    // throws.
                    Fonts.hideWaitScreen();
                }
            }
        }

        /**
         * Reward-box button. It draws a box icon on a block frame and opens the reward list for
         * the row's achievement.
         */
        private class RewardBoxButton extends ButtonBase {
            private ImageLayer blockIcon;
            private ImageLayer boxIcon;

            public RewardBoxButton() {
                this.blockIcon = new ImageLayer(loadImage("block.png", 5));
                this.boxIcon = new ImageLayer(loadImage("box_gold.png", 6));
                this.setRect(this.posX, this.posY, this.blockIcon.getWidth(), this.blockIcon.getHeight(), this.alignment);
            }

            @Override
            public void draw(Graphics g) {
                // The block moves down and right by one pixel while onNormalClick() holds, which
                // shows a pressed look.
                if (this.onNormalClick()) {
                    this.blockIcon.place(this.getPosX() + 1, this.getPosY() + 1, 3);
                } else {
                    this.blockIcon.place(this.getPosX(), this.getPosY(), 3);
                }

                this.blockIcon.draw(g);
                // The box is anchored to wherever the block was placed, so it moves with the
                // block's one-pixel offset.
                this.boxIcon.place(this.blockIcon.getPosX(), this.blockIcon.getPosY(), 3);
                this.boxIcon.draw(g);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 4, 1);
                if (AchievementRow.this.achievement != null) {
                    // Opens a CategoryScreen keyed by the achievement id. That screen sends its
                    // own sub-byte 1 request from its constructor.
                    GameMain.pushScreen(AchievementScreen.this.new CategoryScreen(AchievementRow.this.achievement.achievementId));
                }

            }
        }
    }

    /**
     * Paged list of at most five AchievementRow views, taken from the entries of the selected
     * group.
     */
    private class AchievementListPanel extends Sprite {
        private Vector items;
        private int pageIndex;
        /**
         * The page size; the paging code repeats the literal 5 instead of reading this field.
         */
        private final byte pageSize = 5;
        /**
         * Holds only the rows of the current page, rebuilt on every page change.
         */
        private Vector rowViews;

        public AchievementListPanel() {
            this.setRect(this.posX, this.posY, 624, 376, this.alignment);
            this.rowViews = new Vector();
        }

        /**
         * Throws away the current rows and builds new ones for the current page.
         */
        private void rebuildRows() {
            this.rowViews.removeAllElements();
            // Exclusive end index. With 12 items on page 2 the range starts at 10 and ends at 10 +
            // min(5, 2) = 12; on page 0 it is 0 to 5.
            int end = this.pageIndex * 5 + Math.min(5, this.items.size() - this.pageIndex * 5);

            for (int i = this.pageIndex * 5; i < end; ++i) {
                AchievementRow row = new AchievementRow(AchievementScreen.this.background);
                row.bind((AchievementStore.AchievementEntry) this.items.elementAt(i));
                this.rowViews.addElement(row);
            }

        }

        @Override
        public void press(int x, int y) {
            for (int i = 0; i < this.rowViews.size(); ++i) {
                AchievementRow row = (AchievementRow) this.rowViews.elementAt(i);
                if (row.isInside(x, y)) {
                    row.press(x, y);
                }
            }

        }

        /**
         * A new group always starts on its first page.
         */
        public void setItems(Vector items) {
            this.items = items;
            this.pageIndex = 0;
            this.rebuildRows();
        }

        @Override
        public void draw(Graphics g) {
            for (int i = 0; i < this.rowViews.size(); ++i) {
                AchievementRow row = (AchievementRow) this.rowViews.elementAt(i);
                // Rows are stacked 76 pixels apart from the panel top, so row 4 sits at top + 304.
                row.place(this.getPosX(), this.getTop() + i * 76, 17);
                row.draw(g);
            }

        }

        @Override
        public void release(int x, int y) {
            // Every row gets the release, not only the one under the point, so a button pressed in
            // one row is deselected even if the release lands somewhere else.
            for (int i = 0; i < this.rowViews.size(); ++i) {
                AchievementRow row = (AchievementRow) this.rowViews.elementAt(i);
                row.release(x, y);
            }

        }

        public int getPageIndex() {
            return this.pageIndex;
        }

        public int getPageCount() {
            // Rounds up. 12 items give 3 pages, 10 give 2, an empty list gives 0, and a null list
            // counts as 1 page.
            return this.items == null ? 1 : (this.items.size() % 5 == 0 ? this.items.size() / 5 : this.items.size() / 5 + 1);
        }

        // Wraps around to the last page.
        public void previousPage() {
            if (this.pageIndex > 0) {
                --this.pageIndex;
            } else {
                // From page 0 this jumps to the last page. With 12 items that is (12 - 1) / 5 = 2.
                this.pageIndex = (this.items.size() - 1) / 5;
            }

            this.rebuildRows();
        }

        // Wraps around to the first page.
        public void nextPage() {
            // Moves on only if the next page would start below the item count. With 12 items, page
            // 2 goes to (2 + 1) * 5 = 15, which is not below 12, so it returns to page 0.
            if ((this.pageIndex + 1) * 5 < this.items.size()) {
                ++this.pageIndex;
            } else {
                this.pageIndex = 0;
            }

            this.rebuildRows();
        }
    }

    /**
     * Main page of the dialog: group tabs on the left, the paged row list on the right, and a
     * stepper under the tabs.
     */
    private class AchievementMainPage extends Sprite {
        private AchievementTabList tabList;
        private AchievementListPanel rowList;
        private AchievementPager pager;

        public AchievementMainPage() {
            this.setRect(this.posX, this.posY, 880, 376, this.alignment);
            // The tab list is 240 pixels wide and 64 pixels shorter than the page, which leaves
            // room for the stepper.
            this.tabList = this.new AchievementTabList(240, this.getHeight() - 64);
            this.rowList = AchievementScreen.this.new AchievementListPanel();
            this.pager = this.new AchievementPager();
        }

        /**
         * index is a position in the store's groups vector. It lines up with tab positions because
         * setTabs adds one tab per group, in the same order.
         */
        private void selectGroup(int index) {
            Vector items = ((AchievementStore.AchievementGroup) AchievementScreen.this.store.groups.elementAt(index)).getSortedItems();
            this.rowList.setItems(items);
        }

        @Override
        public void press(int x, int y) {
            // Only the first child that contains the point gets the press.
            if (this.tabList.isInside(x, y)) {
                this.tabList.press(x, y);
            } else if (this.rowList.isInside(x, y)) {
                this.rowList.press(x, y);
            } else if (this.pager.isInside(x, y)) {
                this.pager.press(x, y);
            }

        }

        /**
         * Turns each group into its title, in order, and passes the titles to the tab list.
         */
        public void showGroups(Vector groups) {
            Vector titles = new Vector();

            for (int i = 0; i < groups.size(); ++i) {
                AchievementStore.AchievementGroup group = (AchievementStore.AchievementGroup) groups.elementAt(i);
                titles.addElement(group.groupTitle);
            }

            this.tabList.setTabs(titles);
        }

        @Override
        public void draw(Graphics g) {
            this.tabList.place(this.getLeft(), this.getTop(), 20);
            this.tabList.draw(g);
            this.rowList.place(this.getRight(), this.getTop(), 24);
            this.rowList.draw(g);
            this.pager.place(this.tabList.getPosX(), this.getBottom() - 16, 33);
            this.pager.draw(g);
        }

        @Override
        public void release(int x, int y) {
            // All three children get release and onReleased without a hit test, so each can clear
            // its own pressed state.
            this.tabList.release(x, y);
            this.rowList.release(x, y);
            this.pager.release(x, y);
        }

        @Override
        public void onReleased(int x, int y) {
            this.tabList.onReleased(x, y);
            this.rowList.onReleased(x, y);
            this.pager.onReleased(x, y);
        }

        /**
         * Stepper whose four callbacks map straight onto the row list's paging methods.
         */
        private class AchievementPager extends Stepper {
            public AchievementPager() {
                super(208);
            }

            @Override
            protected void onDecrement() {
                AchievementMainPage.this.rowList.previousPage();
            }

            @Override
            protected void onIncrement() {
                AchievementMainPage.this.rowList.nextPage();
            }

            @Override
            protected int getCurrentIndex() {
                return AchievementMainPage.this.rowList.getPageIndex();
            }

            @Override
            protected int getTotal() {
                return AchievementMainPage.this.rowList.getPageCount();
            }
        }

        /**
         * Scrollable list of group tabs that keeps exactly one selected tab and maps it to a group
         * index.
         */
        private class AchievementTabList extends ListSprite {
            private AchievementMainPage.AchievementTabList.AchievementTab selectedTab;

            public AchievementTabList(int width, int height) {
                super(width, height);
            }

            @Override
            public void press(int x, int y) {
                super.press(x, y);
                if (this.isScrolling()) {
                    // While isScrolling() holds, the AchievementTab that setCount(x, y) returns,
                    // if any, is marked pressed.
                    AchievementMainPage.AchievementTabList.AchievementTab tab = (AchievementMainPage.AchievementTabList.AchievementTab) this.setCount(x, y);
                    if (tab != null) {
                        tab.setPressed(true);
                    }
                }

            }

            public void setTabs(Vector titles) {
                String title;
                for (int i = 0; i < titles.size(); ++i) {
                    title = (String) titles.elementAt(i);
                    // Each title is added as a new AchievementTab through this.draw, so calling
                    // setTabs twice would add the titles twice.
                    this.draw(new AchievementMainPage.AchievementTabList.AchievementTab(title));
                }

                // The head tab is selected by default only if no tab is selected yet and
                // getScrollOffset() is false.
                if (this.selectedTab == null && !this.getScrollOffset()) {
                    this.selectedTab = (AchievementMainPage.AchievementTabList.AchievementTab) this.getHeadItem();
                    this.selectedTab.setSelected(true);
                }

                // The rows always start on the first group, whichever tab was selected before.
                AchievementMainPage.this.selectGroup(0);
            }

            @Override
            public void release(int x, int y) {
                super.release(x, y);
                AchievementMainPage.AchievementTabList.AchievementTab tab;
                // A tab switch happens only when setHGap(y) is false, the tab is selectable, and
                // it differs from the current one. Pressing the current tab again does nothing.
                if (!this.setHGap(y)) {
                    tab = (AchievementMainPage.AchievementTabList.AchievementTab) this.setCount(x, y);
                    if (tab != null && tab.isSelectable() && this.selectedTab != tab) {
                        if (this.selectedTab != null) {
                            this.selectedTab.setPressed(false);
                            this.selectedTab.setSelected(false);
                        }

                        tab.setSelected(true);
                        this.selectedTab = tab;
                        // The group index is the tab's position in the vector that clear()
                        // returns, which follows the order the titles were added in setTabs.
                        AchievementMainPage.this.selectGroup(this.clear().indexOf(this.selectedTab));
                    }
                }

                // Every tab's pressed flag is cleared after the release, whether or not the
                // selection changed.
                Vector tabs = this.clear();
                int size = tabs.size();

                for (int i = 0; i < size; ++i) {
                    tab = (AchievementMainPage.AchievementTabList.AchievementTab) tabs.elementAt(i);
                    tab.setPressed(false);
                }

            }

            @Override
            public void onReleased(int x, int y) {
                super.onReleased(x, y);
                // When setHGap(y) holds, only the selected tab's pressed flag is cleared here.
                if (this.setHGap(y) && this.selectedTab != null) {
                    this.selectedTab.setPressed(false);
                }

            }

            private class AchievementTab extends LabelButton {
                public AchievementTab(String title) {
                    super(Fonts.fontSize20, title);
                }
            }
        }
    }

    /**
     * Fixed heading sprite with no input handling, sized to its one label.
     */
    private class PersonalTitlePanel extends Sprite {
        private TextLabel titleLabel;

        public PersonalTitlePanel() {
            this.titleLabel = new TextLabel(Fonts.fontSize24, "●  个人成就");
            this.titleLabel.setBaseColor(16449520);
            this.setRect(this.posX, this.posY, this.titleLabel.getWidth(), this.titleLabel.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            this.titleLabel.place(this.getPosX(), this.getPosY(), 3);
            this.titleLabel.draw(g);
        }
    }

    /**
     * Plays sound 3 and removes the whole achievement screen from the screen stack.
     */
    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            GameMain.removeScreen(AchievementScreen.this);
        }
    }

    /**
     * Frame of the dialog: a 904 by 480 ItemPanel with a background, a close button, the heading
     * and the main page as its right panel.
     */
    private class AchievementRootPanel extends ItemPanel {
        private AchievementScreen.AchievementMainPage mainPage;

        public AchievementRootPanel() {
            super(904, 480);
            this.setBackground(this.loadImage("line8.png", 5));
            this.addItem(AchievementScreen.this.new CloseButton());
            this.mainPage = AchievementScreen.this.new AchievementMainPage();
            this.addItem(AchievementScreen.this.new PersonalTitlePanel());
            // The main page is kept in a field because setGroups later has to reach it.
            this.setRightPanel(this.mainPage);
        }

        public void setGroups(Vector groups) {
            this.mainPage.showGroups(groups);
        }
    }

    /**
     * Reward list for one achievement id. It fetches its items from the server in its constructor
     * and blocks input until the reply arrives.
     */
    private class CategoryScreen extends Component {
        /**
         * The achievement id this list was opened for. It is sent in the request and used again as
         * the first value of each item-detail command.
         */
        private int categoryId;
        private CategoryScreen.CategoryListPanel listPanel;
        private LoadingAnimation loadingOverlay;

        /**
         * Dialog panel holding a close button, a heading and a grid of LevelCards.
         */
        private class CategoryListPanel extends ItemPanel {
            private AchievementScreen.CategoryScreen.CategoryListPanel.ItemDetailPanel detailPanel;

            private class DetailCloseButton extends FrameButton {

                @Override
                public Image loadIcon() {
                    return loadImage("word_close.png", 7);
                }

                @Override
                public void onClaim() {
                    SoundEffects.playSound((byte) 3, 1);
                    // Removes only this CategoryScreen, so the achievement screen below stays
                    // open.
                    GameMain.removeScreen(CategoryScreen.this);
                }
            }

            /**
             * Grid of LevelCards spaced 10 pixels across and 24 down. Clicking a card opens an
             * item-info screen.
             */
            private class ItemDetailPanel extends ItemSelectPanel {

                public ItemDetailPanel(int width, int height) {
                    super(width, height);
                    this.setHGap(10);
                    this.setVGap(24);
                }

                @Override
                protected void rebuildFrame(Clickable card) {
                    SoundEffects.playSound((byte) 4, 1);
                    BaseStats stats = card.getSelectedItem();
                    // The card's stats hold the item id in the mp slot, since the load handler
                    // stores it with setMp(id). That id, paired with categoryId, keys the info
                    // request.
                    ItemInfoScreen infoScreen = new ItemInfoScreen(new IntPairCommand21(CategoryScreen.this.categoryId, stats.getMp()));
                    infoScreen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    GameMain.pushScreen(infoScreen);
                }
            }

            public CategoryListPanel() {
                // The first two arguments are the screen centre, found by halving the canvas size.
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224, 3);
                super.rebuildFrame(this.loadImage("rect12.png", 5));
                super.addItem(this.new DetailCloseButton());
                TextLabel titleLabel = new TextLabel(Fonts.fontSize24, " ● 奖励一览表");
                titleLabel.setBaseColor(16777215);
                super.addItem(titleLabel);
                // The card grid is 48 pixels narrower and 96 pixels shorter than the panel, which
                // leaves room for the frame, heading and close button.
                this.detailPanel = this.new ItemDetailPanel(this.getWidth() - 48, this.getHeight() - 96);
                super.setRightPanel(this.detailPanel);
            }

            /**
             * Adds one LevelCard per BaseStats, in the order given, through detailPanel.draw.
             * Earlier cards are not removed, so each call appends.
             */
            public void setItems(Vector items) {
                for (int i = 0; i < items.size(); ++i) {
                    LevelCard card = new LevelCard();
                    card.bind((BaseStats) items.elementAt(i));
                    this.detailPanel.draw(card);
                }

            }
        }

        /**
         * Registers the reply handler, sends sub-byte 1 with the id, then creates the overlay that
         * blocks input until the reply comes.
         */
        public CategoryScreen(int categoryId) {
            this.categoryId = categoryId;
            this.listPanel = this.new CategoryListPanel();
            GameMain.screenFont.registerHandler(this.new CategoryLoadHandler());

            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(buffer);
                // Payload layout: one byte, 1 (list rewards), then the id as an int.
                output.writeByte(1);
                output.writeInt(categoryId);
                byte[] payload = buffer.toByteArray();
                buffer.close();
                output.close();
                GameMain.screenFont.sendCommandWithData((byte) 210, payload);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.loadingOverlay = new LoadingAnimation();
        }

        @Override
        public void press(int x, int y) {
            // Press, release and onReleased are ignored while the overlay exists. Drawing still
            // goes on, so the empty panel shows under the spinner.
            if (this.loadingOverlay == null && this.listPanel.isInside(x, y)) {
                this.listPanel.press(x, y);
            }

        }

        @Override
        public void draw(Graphics g) {
            this.listPanel.draw(g);
            if (this.loadingOverlay != null) {
                this.loadingOverlay.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            if (this.loadingOverlay == null) {
                this.listPanel.release(x, y);
            }

        }

        @Override
        public void onReleased(int x, int y) {
            if (this.loadingOverlay == null) {
                this.listPanel.onReleased(x, y);
            }

        }

        /**
         * One-shot parser for the reward-list reply. Its read order must match the server's field
         * layout exactly; a single misread field shifts every field after it.
         */
        private class CategoryLoadHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(210);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                // Unregisters first, so a reply that fails to parse still frees the "210" key.
                GameMain.screenFont.unregisterHandler(this.prepare());
                ExtendedDataInput input = new ExtendedDataInput(stream);

                try {
                    // Items are read only when the sub-byte is 1; otherwise the list stays empty
                    // and only the overlay is cleared.
                    if (input.readByte() == 1) {
                        Vector items = new Vector();
                        // Item count, followed by that many records.
                        int count = input.readInt();

                        for (int i = 0; i < count; ++i) {
                            int id = input.readInt();
                            String text = input.readUTF();
                            String description = input.readUTF();
                            byte rank = input.readByte();
                            // Element, star and base defence are read as unsigned bytes (masked
                            // with 255), so 0 to 255; rank, sex, max SP, font and width stay
                            // signed.
                            int element = input.readByte() & 255;
                            int iconId = input.readInt();
                            int star = input.readByte() & 255;
                            int maxExp = input.readInt();
                            byte sex = input.readByte();
                            byte maxSp = input.readByte();
                            short baseAtk = input.readShort();
                            int baseDef = input.readByte() & 255;
                            byte font = input.readByte();
                            String name = input.readUTF();
                            byte width = input.readByte();
                            CharacterStats characterStats = null;
                            // Rank 7 entries carry an extra block of character attributes.
                            if (rank == 7) {
                                characterStats = new CharacterStats();
                                characterStats.setIceResist(input.readByte());
                                characterStats.setStars(input.readByte());
                                characterStats.setMoveSpeed(input.readShort());
                                characterStats.setAttackSpeed(input.readShort());
                                characterStats.setHitRate(input.readShort());
                                characterStats.setDodgeRate(input.readShort());
                                characterStats.setMinAttack(input.readShort());
                                characterStats.setMaxAttack(input.readShort());
                                characterStats.setDefense(input.readShort());
                                characterStats.setAccuracy(input.readShort());
                                characterStats.setEvasion(input.readShort());
                                characterStats.setCritRate(input.readShort());
                                characterStats.setCritDamage(input.readShort());
                                characterStats.setSpeed(input.readShort());
                                characterStats.setLuck(input.readShort());
                                characterStats.setResistance(input.readShort());
                                characterStats.setFireResist(input.readByte());
                                characterStats.setMagicAttack(input.readShort());
                                characterStats.setMagicDefense(input.readShort());
                            }

                            Object stats;
                            // Rank-7 records become CharacterStats, which carries the extra block;
                            // others become plain BaseStats. Both then get the same shared fields.
                            if (characterStats != null) {
                                stats = characterStats;
                            } else {
                                stats = new BaseStats();
                            }

                            ((BaseStats) stats).setMp(id);
                            ((BaseStats) stats).setText(text);
                            ((BaseStats) stats).setDescription(description);
                            ((BaseStats) stats).setRank(rank);
                            ((BaseStats) stats).setElement((byte) element);
                            ((BaseStats) stats).setIconId(iconId);
                            ((BaseStats) stats).setStar((byte) star);
                            ((BaseStats) stats).setMaxExp(maxExp);
                            ((BaseStats) stats).setSex(sex);
                            ((BaseStats) stats).setMaxSp(maxSp);
                            ((BaseStats) stats).setBaseAtk(baseAtk);
                            ((BaseStats) stats).setBaseDef(baseDef);
                            ((BaseStats) stats).setMaxExp(font);
                            ((BaseStats) stats).setName(name);
                            ((BaseStats) stats).setWidth(width);
                            ((BaseStats) stats).loadFont();
                            // Items keep the order the server sent them in, and setItems shows
                            // them in that order.
                            items.addElement(stats);
                        }

                        // The cards are added only after the whole reply has parsed; if a read
                        // throws partway, no cards are added.
                        CategoryScreen.this.listPanel.setItems(items);
                    }

                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after any parse outcome, so the screen always becomes interactive once a
                // reply has been handled.
                CategoryScreen.this.loadingOverlay = null;
            }
        }

    }

    /**
     * Holds achievement definitions from achievement.dat and merges the server's completion and
     * progress data into the same entry objects.
     */
    private class AchievementStore {
        /**
         * Set by StoreLoadHandler once the state reply has been handled; AchievementScreen polls
         * it every frame.
         */
        public boolean loaded;
        /**
         * Achievement id to entry, used to apply the completed flags.
         */
        public Hashtable byId;
        /**
         * groupId (the number before '@' in the file) to a Vector of entries. Progress is sent per
         * groupId, so all those entries share one progress value.
         */
        public Hashtable byGroup;
        /**
         * Display groups in file order, one per '#' heading. These are the tabs, and they are
         * separate from the numeric groupId above.
         */
        public Vector groups;


        /**
         * One '#' heading with its entries keyed by achievement id. A duplicate id in the same
         * group replaces the earlier entry.
         */
        private class AchievementGroup {
            public String groupTitle;
            public Hashtable itemsById;
            private Vector sortedCache;

            public AchievementGroup() {
                this.groupTitle = new String();
                this.itemsById = new Hashtable();
            }

            // Entries ordered by achievement id, built once and cached.
            private Vector getSortedItems() {
                Vector sorted;
                if (this.sortedCache != null) {
                    sorted = this.sortedCache;
                } else {
                    // The Hashtable's keys come out in no fixed order, so they are copied into an
                    // array to be sorted.
                    int[] ids = new int[this.itemsById.size()];
                    Enumeration keys = this.itemsById.keys();

                    for (int i = 0; keys.hasMoreElements(); ++i) {
                        ids[i] = (Integer) keys.nextElement();
                    }

                    // Ascending id order; for example ids 12, 3 and 7 come out as 3, 7, 12.
                    Arrays.sort(ids);
                    this.sortedCache = new Vector();

                    for (int i = 0; i < ids.length; ++i) {
                        // The cache holds the entry objects themselves, so later progress and
                        // completion updates show up without a rebuild.
                        this.sortedCache.addElement(this.itemsById.get(ids[i]));
                    }

                    sorted = this.sortedCache;
                }

                return sorted;
            }
        }

        /**
         * One-shot parser for the state reply: a list of (achievement id, completed) pairs, then a
         * list of (groupId, progress) pairs.
         */
        private class StoreLoadHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(210);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                // Unregistered before parsing, the same as the other two handlers.
                GameMain.screenFont.unregisterHandler(this.prepare());

                try {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    // Both lists are read only when the sub-byte is 0.
                    if (input.readByte() == 0) {
                        int completedCount = input.readInt();

                        // Ids that aren't in the data file are skipped, but their boolean is still
                        // read, which keeps the stream in step.
                        for (int i = 0; i < completedCount; ++i) {
                            Integer id = new Integer(input.readInt());
                            boolean completed = input.readBoolean();
                            AchievementStore.AchievementEntry entry = (AchievementStore.AchievementEntry) AchievementStore.this.byId.get(id);
                            if (entry != null) {
                                entry.completed = completed;
                            }
                        }

                        int progressCount = input.readInt();

                        for (int i = 0; i < progressCount; ++i) {
                            Integer groupId = new Integer(input.readInt());
                            int progress = input.readInt();
                            System.out.println(groupId + ":" + progress);
                            // Every entry sharing this groupId gets the same raw progress, capped
                            // at its own target. With progress 15, targets 10 and 20 show 10/10
                            // and 15/20.
                            Vector entries = (Vector) AchievementStore.this.byGroup.get(groupId);
                            if (entries != null) {
                                for (int j = 0; j < entries.size(); ++j) {
                                    AchievementStore.AchievementEntry entry = (AchievementStore.AchievementEntry) entries.elementAt(j);
                                    if (entry != null) {
                                        entry.setProgress(progress);
                                    }
                                }
                            }
                        }
                    }

                    // Set whatever the sub-byte is, but skipped if a read throws first, in which
                    // case the overlay never goes away.
                    AchievementStore.this.loaded = true;
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * One achievement definition from the file, plus the live state from the server.
         */
        private class AchievementEntry {
            public int achievementId;
            public String title = "";
            public int target;
            public int progress;
            public boolean completed;
            public int groupId;

            public void setProgress(int value) {
                // Caps progress at target; with target 10, a value of 14 is stored as 10. Because
                // of this cap, bind's "progress reached" test is an equality test for positive
                // targets.
                this.progress = Math.min(this.target, value);
            }
        }

        /**
         * Parses achievement.dat, then registers StoreLoadHandler and asks for the live state. The
         * request is sent even if parsing throws.
         */
        public AchievementStore() {
            this.byId = new Hashtable();
            this.byGroup = new Hashtable();
            this.groups = new Vector();

            try {
                String groupTitle = null;
                Vector entries = new Vector();
                // Entries are buffered in entries and flushed into an AchievementGroup when the
                // next '#' heading or the end of the file is reached.
                InputStream stream = GameMain.openFileStream("achievement.dat");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                String line;
                int index;
                while ((line = reader.readLine()) != null) {
                    // Empty lines and lines starting with ';' are skipped.
                    if (line.length() != 0 && line.charAt(0) != ';') {
                        if (line.charAt(0) == '#') {
                            // A heading closes the group before it. Entries that come before the
                            // first heading are not dropped: they stay buffered and go into the
                            // first group.
                            if (groupTitle != null) {
                                AchievementGroup group = this.new AchievementGroup();
                                group.groupTitle = new String(groupTitle);

                                for (index = 0; index < entries.size(); ++index) {
                                    AchievementEntry entry = (AchievementEntry) entries.elementAt(index);
                                    Integer id = new Integer(entry.achievementId);
                                    group.itemsById.put(id, entry);
                                    this.indexById(entry);
                                    this.indexByGroup(entry);
                                }

                                this.groups.addElement(group);
                                entries.removeAllElements();
                            }
                            // The heading text after '#' becomes the title of the group being
                            // collected.
                            groupTitle = line.substring(1);
                        } else {
                            // Entry lines have the form groupId@achievementId=title&target.
                            index = line.indexOf(64);
                            if (index != -1) {
                                AchievementEntry entry = this.new AchievementEntry();
                                // For the line "3@105=Name&20": groupId 3, achievementId 105,
                                // title "Name", target 20. A line with no '@', '=' or '&' is
                                // dropped without notice, and a non-numeric field throws, which
                                // ends parsing.
                                entry.groupId = Integer.parseInt(line.substring(0, index));
                                ++index;
                                line = line.substring(index);
                                index = line.indexOf('=');
                                if (index != -1) {
                                    entry.achievementId = Integer.parseInt(line.substring(0, index));
                                    ++index;
                                    line = line.substring(index);
                                    index = line.indexOf(38);
                                    if (index != -1) {
                                        entry.title = line.substring(0, index);
                                        ++index;
                                        // The title ends at the first '&', so it can't contain
                                        // one, and everything after that '&' must parse as an int.
                                        entry.target = Integer.parseInt(line.substring(index));
                                        entries.addElement(entry);
                                    }
                                }
                            }
                        }
                    }
                }

                // The last heading has no heading after it to close it, so its buffered entries
                // are flushed here.
                AchievementGroup lastGroup = this.new AchievementGroup();
                lastGroup.groupTitle = new String(groupTitle);

                for (index = 0; index < entries.size(); ++index) {
                    AchievementEntry entry = (AchievementEntry) entries.elementAt(index);
                    Integer id = new Integer(entry.achievementId);
                    lastGroup.itemsById.put(id, entry);
                    this.indexById(entry);
                    this.indexByGroup(entry);
                }

                this.groups.addElement(lastGroup);
                stream.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Separate try, so the state request still goes out when the file could not be read.
            try {
                GameMain.screenFont.registerHandler(this.new StoreLoadHandler());
                // Sub-byte 0 asks for the state that StoreLoadHandler reads.
                GameMain.screenFont.sendCommandWithValue((byte) 210, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A later entry with the same id replaces the earlier one.
         */
        private void indexById(AchievementEntry entry) {
            this.byId.put(new Integer(entry.achievementId), entry);
        }

        /**
         * Creates the group's Vector the first time the groupId is seen, then appends in file
         * order.
         */
        private void indexByGroup(AchievementEntry entry) {
            Integer groupId = new Integer(entry.groupId);
            Vector entries = (Vector) this.byGroup.get(groupId);
            if (entries != null) {
                entries.addElement(entry);
            } else {
                entries = new Vector();
                entries.addElement(entry);
                this.byGroup.put(groupId, entries);
            }

        }
    }
}
