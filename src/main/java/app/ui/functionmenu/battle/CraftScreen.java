/*
 * Runs the crafting screen: a tab list of 19 categories, a paged recipe list, a four-row material
 * panel, an amount selector, and make and max buttons. On construction it reads recipe definitions
 * from formula.dat, keyed by rank. It then sends command 95 for the recipe list and command 41 for
 * held items; RecipeStore sorts the known recipes into 19 buckets, and UsageTracker sums held
 * counts. applyUsage then writes those counts into each material and fills recipeBuckets with the
 * recipes whose materials are complete. Selecting a recipe fills the material panel and caps the
 * amount. Make opens CraftProgressDialog, which sends command 58 once per step; each success
 * subtracts materials and calls restart() to re-request held counts.
 */
package app.ui.functionmenu.battle;

import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.engine.Component;
import app.engine.GameCanvas;
import app.map.BattleScene;
import app.model.ProgramInfo;
import app.model.StreamInfo;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.arena.ItemListPacket;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.LabelButton;
import app.ui.PanelFrame;
import app.ui.frame.ProgressBar;
import app.ui.listener.ViewListener;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.data2.ColorUtil;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.sprite.StripSprite;
import game.effect.ScienceEffect;
import app.effects2.TextEffect;
import game.stats.BaseStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.ShortBytePairCommand4;
import protocol.command.ShortCommand4;
import app.ui3.ListItem;
import ui.panel.AnimationList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 制作装备屏幕类
 * <p>
 * 该类继承自Sprite，实现了ViewListener，主要用于游戏中的制作装备功能。
 * 界面中包含配方列表面板、材料面板、制作按钮等组件。
 */

public class CraftScreen extends Sprite implements ViewListener {
    /**
     * 为 true 时列表只显示材料齐全的配方（recipeBuckets），否则显示该类别的全部配方。
     */
    private boolean showAll;

    /**
     * 当前选中的配方类别
     */
    private int category; //当前选中类别

    private final byte codeZero = 0;
    private final byte codeOne = 1;
    private final byte codeTwo = 2;
    private final byte codeThree = 3;
    private final byte codeFour = 4;
    private final byte codeFive = 5;
    private final byte codeSix = 6;
    private final byte codeSeven = 7;
    private final byte codeEight = 8;
    private final byte codeNine = 9;
    private final byte codeTen = 10;
    private final byte codeEleven = 11;
    private final byte codeTwelve = 12;
    private final byte codeThirteen = 13;
    private final byte codeFourteen = 14;
    private final byte codeFifteen = 15;
    private final byte codeSixteen = 16;
    private final byte codeSeventeen = 17;
    private final byte codeEighteen = 18;
    private final byte codeNineteen = 19;
    /**
     * 所属的战斗面板对象
     * <p>
     * 制作成功后通过它刷新界面。
     */
    private BattlePanel host;
    /**
     * 界面标题图片对象
     * <p>
     * 用于绘制制作界面的标题。
     */
    private Image titleImage;
    /**
     * 配方栏目列表对象
     * <p>
     * 用于展示不同类别的制作配方，方便玩家查找和选择。
     */
    private CategoryList categoryTabs;
    /**
     * 配方列表项的背景矩形图片对象
     * <p>
     * 用于绘制配方列表项的背景。
     */
    private Image rectImage;
    /**
     * 配方列表面板对象
     * <p>
     * 用于展示具体的制作配方列表，玩家可以在此选择配方进行制作。
     */
    private RecipeListPanel recipePanel;
    /**
     * 翻页按钮对象
     * <p>
     * 用于实现配方列表的翻页功能，方便玩家查看更多配方。
     */
    private PageScroll pageScroll;
    /**
     * 材料面板对象
     * <p>
     * 用于展示制作所需的材料信息，包括材料的名称、数量等。
     */
    private MaterialPanel materialPanel;
    /**
     * 界面框架图片对象
     * <p>
     * 用于绘制制作界面的框架。
     */
    private ImageLayer frameImage;
    /**
     * 数量选择器对象
     * <p>
     * 用于选择制作的数量。
     */
    private AmountSelector amountSelector;
    /**
     * 制作按钮对象
     * <p>
     * 用于执行制作操作，玩家点击该按钮开始制作装备。
     */
    private MakeButton makeButton;
    /**
     * 最大数量按钮对象
     * <p>
     * 用于一键将数量设置为最大可制作数量。
     */
    private MaxButton maxButton;
    /**
     * 提示信息标签对象
     * <p>
     * 用于显示游戏提示信息。
     */
    private TextLabel hintLabel;
    /**
     * 配方存储对象
     * <p>
     * 用于管理和存储不同类别的制作配方。
     */
    private RecipeStore recipeStore;
    /**
     * 物品数量统计对象
     * <p>
     * 用于记录持有的物品数量，方便更新材料数量。
     */
    private UsageTracker usageTracker;
    /**
     * 存储制作配方的哈希表
     * <p>
     * 键为配方编号，值为对应的ProgramInfo对象。
     */
    private Hashtable<String, ProgramInfo> formulas;
    /**
     * 用于存储各分类下材料齐全的配方的数组。
     * <p>
     * 数组的每个元素代表一个分类的配方集合，以 Vector 存储。
     * 分类包括：
     * <ul>
     *     <li>index 0: 特殊</li>
     *     <li>index 1: 原石</li>
     *     <li>index 2: 料理</li>
     *     <li>index 3: 材料</li>
     *     <li>index 4: 炼金</li>
     *     <li>index 5: 匕首</li>
     *     <li>index 6: 长剑</li>
     *     <li>index 7: 巨剑</li>
     *     <li>index 8: 短弓</li>
     *     <li>index 9: 长弓</li>
     *     <li>index 10: 弩弓</li>
     *     <li>index 11: 杖</li>
     *     <li>index 12: 魔杖</li>
     *     <li>index 13: 权杖</li>
     *     <li>index 14: 副手</li>
     *     <li>index 15: 头盔</li>
     *     <li>index 16: 铠甲</li>
     *     <li>index 17: 鞋子</li>
     *     <li>index 18: 首饰</li>
     * </ul>
     */
    private Vector[] recipeBuckets;
    /**
     * 按钮列表对象
     * <p>
     * 存放切换显示范围的按钮。
     */
    private ButtonList buttonBar;
    /**
     * 界面状态标志，由 isModal() 返回。
     * <p>
     * 功能未解锁时，或配方与物品数据都已就绪后置为 true。
     */
    private boolean modal;
    /**
     * 未解锁时的提示信息对象
     * <p>
     * 当功能未解锁时，用于向用户显示相关提示信息。
     */
    private NoticeBanner lockedMessage;

    /**
     * CraftScreen 类的构造方法。
     * 该方法会初始化界面的各个组件，包括标题图片、配方栏目、材料面板、按钮等。
     * 如果功能已解锁，会加载并初始化相关图片和面板；若未解锁，则显示提示信息。
     *
     * @param host      所属的战斗面板对象，用于管理和交互。
     * @param x         界面矩形的 x 坐标。
     * @param y         界面矩形的 y 坐标。
     * @param width     界面矩形的宽度。
     * @param height    界面矩形的高度。
     * @param alignment 矩形的对齐方式。
     */
    public CraftScreen(BattlePanel host, int x, int y, int width, int height, int alignment) {
        // setRect must run first, because every child below is positioned from getLeft() and
        // getTop(), which read this rectangle.
        setRect(x, y, width, height, alignment);
        this.host = host;
        // The title is loaded in both branches because draw() paints it whether the feature is
        // locked or not.
        this.titleImage = loadImage("screen_title_create_larger.png", 5);
        // When the feature is locked, only titleImage and lockedMessage exist and every other
        // child stays null. That is why press, draw, release and onReleased test lockedMessage
        // first, and why onDetach null-checks each child.
        if (FeatureUnlock.canUnlock(4)) {
            this.categoryTabs = new CategoryList(getLeft(), getTop() + 112, 260, 272, 20);
            // rectImage must exist before recipePanel, which takes its width from it. Every
            // RecipeItem later reuses the same image as its frame.
            this.rectImage = (new ProgressBar(loadImage("rect7.png", 5), 408)).getImage();
            this.recipePanel = new RecipeListPanel(getLeft() + 256, getTop() + 104, rectImage.getWidth(), 350, 20);
            // pageScroll keeps the panel reference and forwards its step callbacks to previousPage
            // and nextPage, so the panel must be built first.
            this.pageScroll = new PageScroll(recipePanel);
            this.materialPanel = new MaterialPanel();
            this.frameImage = new ImageLayer(loadImage("frame1.png", 5));
            this.amountSelector = new AmountSelector();
            this.makeButton = new MakeButton();
            this.maxButton = new MaxButton();
            this.buttonBar = new ButtonList();
            this.buttonBar.add(new CategoryToggleButton());
            // There is one bucket per tab in CategoryList and per slot of RecipeStore.buckets. All
            // three arrays must keep the same index meaning, because the category, the tab index
            // and the bucket index are used interchangeably.
            this.recipeBuckets = new Vector[19];
            for (int i = 0; i < this.recipeBuckets.length; i++) {
                this.recipeBuckets[i] = new Vector();
            }
            // formulas must be filled before RecipeStore is created. Its constructor sends the
            // recipe request, and the response handler looks up each received rank in this table.
            this.formulas = loadFormulas();
            // materialPanel, recipePanel and amountSelector are already built at this point. The
            // recipe response reaches them through setRecipeStore, updateCounts and select().
            this.recipeStore = new RecipeStore();
            // Creating the tracker registers its handler and sends the held-item request. Its
            // response calls applyUsage, which reads recipeStore, so the store is created first.
            this.usageTracker = new UsageTracker();
            this.hintLabel = new TextLabel(Fonts.fontSize20, "小贴士：点击物品图标可以查看物品的基础信息");
            this.hintLabel.setBaseColor(16776960);
        } else {
            this.lockedMessage = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(4));
            // Set at once because no server data will be awaited in the locked state.
            this.modal = true;
        }
    }

    /**
     * 判断制作配方所需的材料是否全部齐全。
     *
     * @param formula 目标制作配方，类型为 ProgramInfo。
     * @return 若所有材料都满足所需数量，返回 true；否则返回 false。
     */
    private boolean hasAllMaterials(ProgramInfo formula) {
        // getRotation() holds the owned count written by applyUsage, and getFlags() holds the
        // needed count read from formula.dat. A recipe passes only when every material has
        // rotation >= flags; for example, owning 3 and needing 5 gives false. A null formula or a
        // null stream array gives false, while an empty stream array gives true because the loop
        // never runs.
        boolean result = false;
        if (formula != null) {
            StreamInfo[] streams = formula.getStreams();
            if (streams != null) {
                for (int i = 0; i < streams.length; i++) {
                    if (streams[i] == null || streams[i].getRotation() < streams[i].getFlags()) {
                        // A single null material entry also fails the whole recipe.
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 制作成功后重置相关状态。
     * 此方法会刷新主面板界面，清除状态标志，并重新创建物品数量统计对象（重新向服务器请求数据）。
     */
    private void restart() {
        // Called after each successful craft result, before the progress dialog advances.
        this.host.refresh();
        // Clearing modal means checkCompletion sets it again only after the new tracker reports
        // through updater.onClaim().
        this.modal = false;
        // The new tracker re-sends the held-item request. When the answer arrives, applyUsage
        // overwrites the counts that were subtracted locally after the craft.
        this.usageTracker = new UsageTracker();
    }

    /**
     * 根据持有的物品数量调整可用配方。
     * <p>
     * 此方法会遍历所有配方，根据 `usageTracker` 中记录的物品数量，
     * 更新每个配方所需材料的持有数量（`rotation` 值）。同时，它会根据材料是否齐全，
     * 将符合条件的配方添加到 `recipeBuckets` 的相应分类列表中，最后刷新显示列表。
     */
    private void applyUsage() {
        // An empty count table leaves both the rotations and recipeBuckets untouched, so a
        // response with no items changes nothing.
        if (!this.usageTracker.counts.isEmpty()) {
            int i, j;
            // recipeBuckets is rebuilt from scratch each time, so a recipe that is no longer
            // complete drops out.
            for (i = 0; i < this.recipeBuckets.length; i++) {
                this.recipeBuckets[i].removeAllElements();
            }
            // recipeStore.buckets and recipeBuckets share indexes, so a complete recipe lands in
            // the bucket of its own category.
            for (i = 0; i < this.recipeStore.buckets.length; i++) {
                int len = this.recipeStore.buckets[i].size();
                for (j = 0; j < len; j++) {
                    ProgramInfo formula = (ProgramInfo) this.recipeStore.buckets[i].elementAt(j);
                    StreamInfo[] streams = formula.getStreams();
                    for (int k = 0; k < streams.length; k++) {
                        // The key must be built exactly as UsageUpdater builds it: the mode masked
                        // to 0..255, '@', the frame count, '#', then the size. For example, mode
                        // 3, frame count 12 and size 500 give 3@12#500.
                        Integer count = this.usageTracker.counts.get((streams[k].getMode() & 255) + String.valueOf('@') + streams[k].getFrameCount() + String.valueOf('#') + streams[k].getSize());
                        if (count != null) {
                            streams[k].setRotation(count.intValue());
                        } else {
                            // A material with no matching key is reset to 0, so counts from an
                            // earlier response never linger.
                            streams[k].setRotation(0);
                        }
                    }
                    if (hasAllMaterials(formula)) {
                        this.recipeBuckets[i].addElement(formula);
                    }
                }
            }
            // The visible list for the current category is rebuilt and returns to its first page.
            refreshList();
        }
    }

    /**
     * 刷新配方列表面板的显示内容。
     * <p>
     * 该方法会先清空配方列表面板中的现有内容，然后根据 `showAll` 变量的值决定显示哪些配方：
     * 为 true 时取当前类别中材料齐全的配方（`recipeBuckets`），否则取当前类别的全部配方。
     * 最后，将复制出的配方列表设置到配方面板。
     */
    private void refreshList() {
        // clearList empties the Vector currently shown. That Vector is a copy made below or by
        // CategoryToggleButton, never a bucket, so the buckets keep their entries.
        this.recipePanel.clearList();
        Vector source;
        if (this.showAll) {
            source = this.recipeBuckets[this.category];
        } else {
            source = this.recipeStore.buckets[this.category];
        }
        // The copy is needed because setItems and clearList call removeAllElements on the panel's
        // list, which would empty the category bucket if the bucket itself were passed.
        Vector items = new Vector();
        for (int i = 0; i < source.size(); i++) {
            items.addElement(source.elementAt(i));
        }
        this.recipePanel.setItems(items);
    }

    /**
     * 检查数据是否就绪。
     * 只有当 `modal` 为 false、`recipeStore` 不为 null、`recipeStore` 已加载、
     * `usageTracker` 不为 null 且 `usageTracker` 更新器的 `onClaim` 方法返回 true 时，
     * 才会将 `modal` 设置为 true。
     */
    private void checkCompletion() {
        // Polled once per unlocked draw. recipeStore.loaded becomes true only after the recipe
        // response is parsed without an exception, and modal then stays true until restart()
        // clears it.
        if (!this.modal && this.recipeStore != null && this.recipeStore.loaded && this.usageTracker != null && this.usageTracker.updater.onClaim()) {
            this.modal = true;
        }
    }

    /**
     * 处理玩家在屏幕上的按下操作。
     * 此方法会根据玩家按下的位置判断点击的是哪个 UI 组件，
     * 并将按下操作交给该组件处理。
     * 只有当 `lockedMessage` 为 null 时，才会处理按下操作。
     *
     * @param x 玩家按下位置的 x 坐标。
     * @param y 玩家按下位置的 y 坐标。
     */
    @Override
    public void press(int x, int y) {
        // A locked screen ignores presses because its children were never created.
        if (this.lockedMessage == null) {
            // The tests run in this order and only the first hit receives the press, so where
            // areas overlap the earlier component wins. Hit tests use the positions set by the
            // last draw().
            if (this.pageScroll.isInside(x, y)) {
                this.pageScroll.press(x, y);
            } else if (this.recipePanel.isInside(x, y)) {
                this.recipePanel.press(x, y);
            } else if (this.categoryTabs.isInside(x, y)) {
                this.categoryTabs.press(x, y);
            } else if (this.buttonBar.isInside(x, y)) {
                this.buttonBar.press(x, y);
            } else if (this.makeButton.isInside(x, y)) {
                // The make and max buttons only record the press here. Their action fires in
                // release() if the finger lifts inside them.
                this.makeButton.setSelected(true);
            } else if (this.amountSelector.isInside(x, y)) {
                this.amountSelector.press(x, y);
            } else if (this.maxButton.isInside(x, y)) {
                this.maxButton.setSelected(true);
            } else if (this.materialPanel.isInside(x, y)) {
                this.materialPanel.press(x, y);
            }
        }
    }

    /**
     * 设置配方存储。
     * 该方法接收一个 RecipeStore 对象作为参数，并将其传递给 categoryTabs 的 updateCounts 方法，
     * 用于更新分类标签的计数信息。
     *
     * @param store 配方存储对象，包含了不同类别的配方信息。
     */
    public void setRecipeStore(RecipeStore store) {
        // Called from the recipe response handler once every entry is bucketed. updateCounts also
        // selects the tab returned by getHeadItem(), which loads that category into the list.
        this.categoryTabs.updateCounts(store);
    }

    /**
     * 绘制制作界面的各个组件。
     * 该方法会在指定的图形上下文中绘制制作界面的各个 UI 组件，
     * 包括标题、配方列表、分类标签、材料面板等。
     * 只有当 `lockedMessage` 为 null 时，才会绘制这些组件；
     * 若 `lockedMessage` 不为 null，则只绘制标题和锁定消息横幅。
     *
     * @param g 图形上下文对象，用于绘制界面元素。
     */
    @Override
    public void draw(Graphics g) {
        // The title is painted in both the locked and unlocked states.
        g.drawImageAligned(this.titleImage, getLeft() + 128, getTop() + 54, 3);
        if (this.lockedMessage == null) {
            this.recipePanel.draw(g);
            this.categoryTabs.draw(g);
            // Layout is chained: the material panel is anchored near the screen's right edge and
            // frameImage sits below it. amountSelector and makeButton are placed from frameImage,
            // and maxButton to the right of makeButton. Each place() must therefore run before the
            // components that depend on it.
            this.materialPanel.place(getRight() - 16, getTop() + 112, 24);
            this.materialPanel.draw(g);
            this.frameImage.place(this.materialPanel.getPosX(), this.materialPanel.getBottom() + 16, 17);
            this.frameImage.draw(g);
            this.amountSelector.place(this.frameImage.getPosX(), this.frameImage.getPosY() - 8, 33);
            this.amountSelector.draw(g);
            this.makeButton.place(this.frameImage.getPosX() - 32, this.frameImage.getPosY() + 8, 17);
            this.makeButton.draw(g);
            this.maxButton.place(this.makeButton.getRight() + 4, this.makeButton.getPosY(), 6);
            this.maxButton.draw(g);
            this.buttonBar.place(getRight() - 16, getTop() + 96, 40);
            this.buttonBar.draw(g);
            // The hint is centred horizontally on the screen, above the list area.
            this.hintLabel.place(getPosX(), getTop() + 90, 33);
            this.hintLabel.draw(g);
            // The page stepper sits just below the category tabs, 8 pixels in from their centre.
            this.pageScroll.place(this.categoryTabs.getPosX() - 8, this.categoryTabs.getBottom() + 8, 17);
            this.pageScroll.draw(g);
            // Readiness is polled here once per frame, after all children are drawn.
            checkCompletion();
            return;
        }
        // In the locked state only the banner is drawn, centred on the screen's position.
        this.lockedMessage.place(getPosX(), getPosY(), 3);
        this.lockedMessage.draw(g);
    }

    /**
     * 处理玩家在屏幕上的释放操作。
     * 此方法会根据玩家释放的位置触发按钮的点击，
     * 并将释放操作转发给各组件。
     * 只有当 `lockedMessage` 为 null 时，才会处理释放操作。
     *
     * @param x 玩家释放位置的 x 坐标。
     * @param y 玩家释放位置的 y 坐标。
     */
    @Override
    public void release(int x, int y) {
        if (this.lockedMessage == null) {
            // A button acts only if it still reports onNormalClick() and the release lies inside
            // it, so sliding off before lifting cancels the action. Make is checked before max,
            // and at most one of them fires.
            if (this.makeButton.onNormalClick() && this.makeButton.isInside(x, y)) {
                this.makeButton.onClaim();
            } else if (this.maxButton.onNormalClick() && this.maxButton.isInside(x, y)) {
                this.maxButton.onClaim();
            }
            // Pressed state is cleared on every release. Each child then gets the release wherever
            // it happened, so it can reset its own pressed items.
            this.maxButton.setSelected(false);
            this.makeButton.setSelected(false);
            this.pageScroll.release(x, y);
            this.amountSelector.release(x, y);
            this.recipePanel.release(x, y);
            this.categoryTabs.release(x, y);
            this.buttonBar.release(x, y);
            this.materialPanel.release(x, y);
        }
    }

    /**
     * 将该事件转发给配方面板和类别标签面板。
     * 只有当 `lockedMessage` 为 `null` 时才会转发。
     *
     * @param x 事件的 x 坐标。
     * @param y 事件的 y 坐标。
     */
    @Override
    public void onReleased(int x, int y) {
        // Only the recipe panel and the category tabs take this event; both use it to drop a
        // pressed state left on their selected item.
        if (this.lockedMessage == null) {
            this.recipePanel.onReleased(x, y);
            this.categoryTabs.onReleased(x, y);
        }
    }

    /**
     * 获取当前界面的状态标志。
     *
     * @return 当前状态标志。
     */
    @Override
    public boolean isModal() {
        return this.modal;
    }

    /**
     * 释放各子组件占用的资源，
     * 包括配方列表面板、类别标签面板、材料面板、制作按钮和按钮列表。
     */
    @Override
    protected void onDetach() {
        // Each child is null-checked because a locked screen never creates them.
        if (this.recipePanel != null) {
            this.recipePanel.dispose();
        }
        if (this.categoryTabs != null) {
            this.categoryTabs.dispose();
        }
        if (this.materialPanel != null) {
            this.materialPanel.dispose();
        }
        if (this.makeButton != null) {
            this.makeButton.dispose();
        }
        if (this.buttonBar != null) {
            this.buttonBar.dispose();
        }
    }

    /**
     * 从文件中加载制作配方信息。
     * <p>
     * 打开名为 "formula.dat" 的文件，按照特定格式读取配方信息，包括编号、描述、材料信息等，
     * 并将这些信息存储到 `ProgramInfo` 对象中，最后将所有配方信息存入 `Hashtable` 并返回。
     * 若读取过程中发生异常，会打印异常堆栈信息。
     *
     * @return 包含所有配方信息的 `Hashtable` 对象。
     */
    public Hashtable<String, ProgramInfo> loadFormulas() {
        // The formula.dat layout, per entry: short rank, UTF description, byte material count,
        // then each material's fields, then the produced item's text, star, count (an unsigned
        // byte) and description. Reading order must match this layout exactly.
        int i, s;
        // Entries are keyed by String.valueOf(rank), the same form that RecipePacketHandler uses
        // for lookup.
        Hashtable<String, ProgramInfo> result = new Hashtable<>();
        try {
            InputStream is = GameMain.openFileStream("formula.dat");
            ExtendedDataInput in = new ExtendedDataInput(is);
            // The header short gives the entry count, and each entry is then read in the fixed
            // order below.
            short len = in.readShort();
            for (i = 0; i < len; i++) {
                ProgramInfo formula = new ProgramInfo();
                formula.setRank(in.readShort());
                formula.setDescription(in.readUTF());
                // The material count is a signed byte. An exception here or anywhere in the loop
                // jumps to the catch, and the entries stored so far are still returned.
                StreamInfo[] streams = new StreamInfo[in.readByte()];
                for (s = 0; s < streams.length; s++) {
                    streams[s] = new StreamInfo();
                    streams[s].setMode(in.readByte());
                    // The frame count is masked to 0..255. The mode is stored raw and masked only
                    // when held-count keys are built.
                    streams[s].setFrameCount(in.readByte() & 255);
                    streams[s].setSize(in.readInt());
                    streams[s].setCodec(in.readUTF());
                    streams[s].setBitrate(in.readInt());
                    // This is the needed count for the material; hasAllMaterials and the material
                    // rows compare held counts against it.
                    streams[s].setFlags(in.readByte());
                }
                formula.setStreams(streams);
                BaseStats stats = formula.getDevice();
                stats.setText(in.readUTF());
                // Only the low 8 bits of the int survive the byte cast.
                stats.setStar((byte) in.readInt());
                // The count made, masked for the same unsigned 0..255 range.
                stats.setMaxExp(in.readByte() & 255);
                stats.setDescription(in.readUTF());
                // A later entry with the same rank overwrites the earlier one.
                result.put(String.valueOf(formula.getRank()), formula);
            }
            is.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用于实现配方列表翻页功能的内部类。
     * <p>
     * 继承自 Stepper 类，该类结合了向前翻页和向后翻页的操作。
     */
    private class PageScroll extends Stepper {
        /**
         * 配方列表面板对象。
         */
        private RecipeListPanel list;

        /**
         * 构造方法。
         * 初始化 Stepper 类，并将传入的配方列表面板赋值给成员变量 list。
         *
         * @param list 配方列表面板对象，用于管理配方列表的显示和操作。
         */
        public PageScroll(RecipeListPanel list) {
            super(200);
            this.list = list;
        }

        /**
         * 向前翻页。
         * 如果配方列表面板不为 null，调用其 `previousPage` 方法实现向前翻页。
         */
        @Override
        protected void onDecrement() {
            // The null guards let the stepper run without a list; getCurrentIndex and getTotal
            // then report page 0 of 1.
            if (this.list != null) {
                this.list.previousPage();
            }
        }

        /**
         * 向后翻页。
         * 若配方列表面板为空则不执行操作，不为空时，调用其 `nextPage` 方法实现向后翻页。
         */
        @Override
        protected void onIncrement() {
            if (this.list != null) {
                this.list.nextPage();
            }
        }

        /**
         * 获取当前配方列表的页码。
         * 若配方列表对象为 null，返回 0；若不为 null，调用其 getPage 方法获取当前页码。
         *
         * @return 当前配方列表的页码，类型为 int。
         */
        @Override
        protected int getCurrentIndex() {
            return this.list == null ? 0 : this.list.getPage();
        }

        /**
         * 获取当前配方列表的总页数。
         * 若配方列表对象为 null，返回 1；若不为 null，调用其 `getPageCount` 方法获取总页数。
         *
         * @return 当前配方列表的总页数，类型为 int。
         */
        @Override
        protected int getTotal() {
            return this.list == null ? 1 : this.list.getPageCount();
        }
    }

    /**
     * 配方列表面板类，用于展示和管理制作配方列表。
     */
    public class RecipeListPanel extends Sprite {
        /**
         * 当前页码。
         * <p>
         * 用于记录配方列表当前显示的页码，从 0 开始计数。
         */
        private int page;
        /**
         * 每页显示的配方数量。
         * <p>
         * 该常量定义了每页最多显示 4 个配方。
         */
        private final byte perPage = 4;

        /**
         * 当前选中的配方项对象。
         * <p>
         * 用于记录用户当前选中的配方，在用户操作配方列表时使用。
         */
        private RecipeItem selected;
        /**
         * 配方列表，存储当前类别要显示的配方信息。
         */
        private Vector items;
        /**
         * 当前可见的配方项列表。
         * <p>
         * 用于存储当前页面可见的配方项，在列表显示和用户交互时使用。
         */
        private Vector visibleItems;

        /**
         * RecipeListPanel类的构造函数。
         * <p>
         * 此构造函数用于初始化RecipeListPanel对象。它会设置列表的矩形区域，
         * 并初始化items和visibleItems两个向量，用于存储配方列表和当前显示的配方。
         *
         * @param x         列表的x坐标。
         * @param y         列表的y坐标。
         * @param width     列表的宽度。
         * @param height    列表的高度。
         * @param alignment 列表的对齐方式。
         */
        public RecipeListPanel(int x, int y, int width, int height, int alignment) {
            // Both Vectors start empty, so draw and paging work before any category is loaded.
            setRect(x, y, width, height, alignment);
            this.items = new Vector();
            this.visibleItems = new Vector();
        }

        /**
         * 填充当前可见的配方项列表 `visibleItems`。
         * <p>
         * 该方法会先清空 `visibleItems` 列表，然后根据当前页码 `page` 和每页显示的配方数量 `perPage`，
         * 从 `items` 列表中提取对应页面的配方，并创建 `RecipeItem` 对象添加到 `visibleItems` 列表中。
         * <p>
         * 具体操作步骤如下：
         * 1. 清空 `visibleItems` 列表中的所有元素。
         * 2. 检查当前页码对应的起始位置是否小于 `items` 列表的大小，若不满足则直接返回。
         * 3. 计算当前页面结束位置的索引 `end`，该索引为起始位置加上每页显示的配方数量，但不超过 `items` 列表的大小。
         * 4. 遍历从起始位置到结束位置的索引范围，从 `items` 列表中获取对应的 `ProgramInfo` 对象，
         *    创建 `RecipeItem` 对象并设置对应的 `ProgramInfo` 对象，最后将 `RecipeItem` 对象添加到 `visibleItems` 列表中。
         */
        private void fillVisibleItems() {
            this.visibleItems.removeAllElements();
            // A page that starts at or beyond the end of the list shows nothing, as with an empty
            // list.
            if (this.page * this.perPage < this.items.size()) {
                // The end index clips the last page. Example: with 9 items, page 2 starts at 8 and
                // ends at 8 + min(4, 1) = 9, so one row is shown.
                int end = (this.page * this.perPage) + Math.min(this.perPage, this.items.size() - (this.page * this.perPage));
                for (int i = this.page * this.perPage; i < end; i++) {
                    ProgramInfo formula = (ProgramInfo) this.items.elementAt(i);
                    // Each visible row gets a new RecipeItem, so row state such as pressed,
                    // highlight and text colour is rebuilt whenever the page is refilled.
                    RecipeItem item = new RecipeItem(CraftScreen.this.rectImage);
                    item.setFormula(formula);
                    this.visibleItems.addElement(item);
                }
            }
        }

        /**
         * 处理用户在配方列表面板上的按下操作。
         * <p>
         * 该方法会遍历当前可见的配方项列表 `visibleItems`，检查用户按下的坐标是否在某个配方项的区域内。
         * 若找到匹配的配方项，则将该配方项的按下状态设置为 true，并跳出循环。
         *
         * @param x 用户按下操作的 x 坐标。
         * @param y 用户按下操作的 y 坐标。
         */
        @Override
        public void press(int x, int y) {
            // Only the first row that contains the point is pressed.
            for (int i = 0; i < this.visibleItems.size(); i++) {
                RecipeItem item = (RecipeItem) this.visibleItems.elementAt(i);
                if (item.isInside(x, y)) {
                    item.setPressed(true);
                    return;
                }
            }
        }

        /**
         * 显示指定配方的材料信息。
         * <p>
         * 该方法首先检查传入的配方对象 `formula` 是否为 `null`，若不为 `null` 则继续进行后续操作。
         * 接着，它会获取该配方所需的材料流信息，如果材料流信息不为 `null`，则执行以下操作：
         * 1. 调用 `materialPanel` 的 `clearSlots` 方法清空材料面板上的所有槽位。
         * 2. 调用 `materialPanel` 的 `fillSlots` 方法，将配方所需的材料信息填充到材料面板上。
         * 3. 调用 `amountSelector` 的 `onIndexChanged` 方法，传入材料面板上最小可制作数量，更新数量选择器的相关信息。
         *
         * @param formula 要显示详细信息的配方对象，类型为 `ProgramInfo`。
         */
        public void showRecipe(ProgramInfo formula) {
            if (formula != null) {
                StreamInfo[] streams = formula.getStreams();
                if (streams != null) {
                    // The slots must be cleared first because fillSlots only fills slots that are
                    // still null.
                    CraftScreen.this.materialPanel.clearSlots();
                    CraftScreen.this.materialPanel.fillSlots(streams);
                    // The amount limit becomes the smallest owned/needed ratio over the materials.
                    // For example, owning 7 of 2 needed and 12 of 5 needed gives 3 and 2, so the
                    // limit is 2 and the label reads 1/2.
                    CraftScreen.this.amountSelector.onIndexChanged(CraftScreen.this.materialPanel.getMinCraftable());
                }
            }
        }

        /**
         * 设置配方列表项目。
         * 若原列表不为空，会先清空原列表并将引用置为 null，然后将新的列表赋值给 items，
         * 同时将当前页码重置为 0，并调用 fillVisibleItems 方法填充可见项目。
         *
         * @param items 新的配方列表项目，以 Vector 形式传入。
         */
        public void setItems(Vector items) {
            // The old Vector is emptied before it is replaced. It is a copy made by refreshList or
            // CategoryToggleButton, so no bucket loses its entries.
            if (this.items != null) {
                this.items.removeAllElements();
                this.items = null;
            }
            this.items = items;
            // Every new list starts on the first page, and the current selection is left for the
            // caller to clear.
            this.page = 0;
            fillVisibleItems();
        }

        /**
         * 绘制配方列表项目到指定的图形上下文中。
         * <p>
         * 该方法会遍历当前可见的配方项列表，对每个配方项进行绘制。同时，在满足一定条件时，
         * 重新填充可见的配方项列表。
         *
         * @param g 图形上下文对象，用于绘制配方项。
         */
        @Override
        public void draw(Graphics g) {
            for (int i = 0; i < this.visibleItems.size(); i++) {
                RecipeItem item = (RecipeItem) this.visibleItems.elementAt(i);
                // Rows are stacked 83 pixels apart, starting from the panel's top-left corner.
                item.place(getLeft(), getTop() + (i * 83), 20);
                item.draw(g);
            }
            // If later pages exist but the current page holds fewer than perPage rows, the page is
            // rebuilt after this frame is drawn.
            if ((this.page + 1) * this.perPage < this.items.size() && this.visibleItems.size() < this.perPage) {
                fillVisibleItems();
            }
        }

        /**
         * 处理用户在配方列表面板上的释放操作。
         * <p>
         * 该方法会遍历当前可见的配方项列表，检查用户释放的坐标是否在某个已按下的配方项区域内。
         * 若找到匹配的配方项，则播放点击音效，取消之前选中项的选中状态，更新当前选中项，
         * 同时展示该配方项对应的配方信息。若点击的是配方项的图标，则打开该配方项对应道具的属性面板。
         * 最后，遍历所有可见的配方项，将其按下状态全部置为 false。
         *
         * @param x 用户释放操作的 x 坐标。
         * @param y 用户释放操作的 y 坐标。
         */
        @Override
        public void release(int x, int y) {
            for (int i = 0; i < this.visibleItems.size(); i++) {
                RecipeItem item = (RecipeItem) this.visibleItems.elementAt(i);
                // A row reacts only when its getNormalImage() is true and the release point lies
                // inside it.
                if (item.getNormalImage() && item.isInside(x, y)) {
                    SoundEffects.playSound((byte) 4, 1);
                    // The previous row loses its pressed state and highlight before the new row is
                    // marked, so only the latest selection keeps the highlight.
                    if (this.selected != null) {
                        this.selected.setPressed(false);
                        this.selected.setSelectedColor(false);
                    }
                    item.setSelectedColor(true);
                    this.selected = item;
                    // Selecting a row refills the material panel and resets the amount selector's
                    // limit.
                    this.showRecipe(this.selected.getFormula());
                    // A release on the row's icon also opens the item info screen for the recipe's
                    // rank, in addition to selecting the row.
                    if (this.selected.icon.isInside(x, y)) {
                        GameMain.pushScreen(new ItemInfoScreen(new ShortCommand4(this.selected.getFormula().getRank())));
                    }
                }
            }
            // All visible rows are unpressed after any release, whether or not one was selected.
            int size = this.visibleItems.size();
            for (int i = 0; i < size; i++) {
                ((RecipeItem) this.visibleItems.elementAt(i)).setPressed(false);
            }
        }

        /**
         * 如果当前存在被选中且处于按下状态的元素，则将其按下状态设置为 false。
         *
         * @param x 事件的 x 坐标。
         * @param y 事件的 y 坐标。
         */
        @Override
        public void onReleased(int x, int y) {
            // This clears a pressed state left on the selected row when getNormalImage() still
            // reports it.
            if (this.selected != null && this.selected.getNormalImage()) {
                this.selected.setPressed(false);
            }
        }

        /**
         * 获取当前选中的配方项。
         *
         * @return 当前选中的 RecipeItem 对象，若未选中则返回 null。
         */
        public RecipeItem getSelectedItem() {
            return this.selected;
        }

        /**
         * 清空配方列表和当前选中的配方项。
         * 该方法会移除 items 列表中的所有元素，并将 selected 置为 null。
         */
        public void clearItems() {
            // Unlike clearList, this also forgets the selection, so getSelectedItem() returns null
            // and the make button does nothing until a row is chosen again.
            this.items.removeAllElements();
            this.selected = null;
        }

        /**
         * 清空配方列表中的所有项目。
         */
        public void clearList() {
            // The selected row is left as it is; only the list contents are dropped.
            this.items.removeAllElements();
        }

        /**
         * 用于切换到数据项列表的上一页。
         * 若当前页不是第一页（即 `page` 大于 0），则将 `page` 减 1；
         * 若当前页是第一页，则将 `page` 设置为最后一页的索引。
         * 随后清空 `visibleItems` 列表，重新计算当前页应显示的结束位置，
         * 并将对应索引范围内的 `ProgramInfo` 对象转换为 `RecipeItem` 对象，
         * 最后将这些对象添加到 `visibleItems` 列表中。
         */
        public void previousPage() {
            // Going back from the first page wraps to the last page: 9 items give (9 - 1) / 4 = 2.
            // With an empty list, (0 - 1) / 4 is 0 in Java integer division, giving page 0 with no
            // rows.
            if (this.page > 0) {
                this.page--;
            } else {
                this.page = (this.items.size() - 1) / this.perPage;
            }
            this.visibleItems.removeAllElements();
            // This uses the same clipped end index as fillVisibleItems, and the rows are rebuilt
            // directly here.
            int end = (this.page * this.perPage) + Math.min(this.perPage, this.items.size() - (this.page * this.perPage));
            for (int i = this.page * this.perPage; i < end; i++) {
                ProgramInfo formula = (ProgramInfo) this.items.elementAt(i);
                RecipeItem item = new RecipeItem(CraftScreen.this.rectImage);
                item.setFormula(formula);
                this.visibleItems.addElement(item);
            }
        }

        /**
         * 用于切换到数据列表的下一页。
         * <p>
         * 该方法会检查当前页是否能切换到下一页，如果能，则更新当前页码，
         * 清空可见项列表，并将下一页的配方数据转换为 RecipeItem 对象添加到可见项列表中；
         * 如果已经是最后一页，则将页码重置为 0。
         */
        public void nextPage() {
            // A next page exists when its first index is below the size. With 8 items on page 1,
            // (1 + 1) * 4 = 8 is not below 8, so paging wraps to page 0.
            if ((this.page + 1) * this.perPage < this.items.size()) {
                this.visibleItems.removeAllElements();
                this.page++;
                int end = (this.page * this.perPage) + Math.min(this.perPage, this.items.size() - (this.page * this.perPage));
                for (int i = this.page * this.perPage; i < end; i++) {
                    ProgramInfo formula = (ProgramInfo) this.items.elementAt(i);
                    RecipeItem item = new RecipeItem(CraftScreen.this.rectImage);
                    item.setFormula(formula);
                    this.visibleItems.addElement(item);
                }
            } else {
                // On the last page the index returns to 0 and the first page is filled again.
                this.page = 0;
                fillVisibleItems();
            }
        }

        /**
         * 获取当前显示的页面编号。
         *
         * @return 当前页面的编号，从 0 开始计数。
         */
        public int getPage() {
            return this.page;
        }

        /**
         * 获取配方列表的总页数。
         *
         * @return 配方列表的总页数。
         */
        public int getPageCount() {
            // This is the ceiling of size / perPage: 9 items give 2 + 1 = 3 pages, 8 give 2, and
            // an empty list gives 0.
            int full = this.items.size() / this.perPage;
            return (this.items.size() % this.perPage == 0 ? 0 : 1) + full;
        }
    }

    /**
     * 物品数量统计类。
     */
    private class UsageTracker {
        /**
         * 存储物品数量的哈希表，键为物品标识，值为数量合计。
         */
        public Hashtable<String, Integer> counts = new Hashtable<>();
        /**
         * 数量更新器，用于接收服务器返回的物品数据并更新本地统计。
         */
        public UsageUpdater updater = new UsageUpdater();

        /**
         * 构造方法，注册更新器并向服务器请求物品数据。
         */
        public UsageTracker() {
            // The handler is registered before the request is sent, so the response has a
            // receiver.
            GameMain.screenFont.registerHandler(this.updater);
            try {
                // A send failure is only printed. counts then stays empty, and applyUsage never
                // runs for this tracker.
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 数量更新器的内部类，继承自 ItemListPacket。
         */
        private class UsageUpdater extends ItemListPacket {
            @Override
            protected void getRight() {
                // The entries returned by onIndexChanged(5) are read as BaseStats.
                Vector containers = onIndexChanged(5);
                for (int i = 0; i < containers.size(); i++) {
                    BaseStats stats = (BaseStats) containers.elementAt(i);
                    // This must match the key built in applyUsage: getSex(), '@', getHp(), '#',
                    // getWidth() here line up with the material's mode, frame count and size.
                    String key = (int) stats.getSex() + String.valueOf('@') + stats.getHp() + String.valueOf('#') + stats.getWidth();
                    // Entries with the same key are summed into one total; for example, two
                    // entries of 5 and 7 give 12.
                    if (UsageTracker.this.counts.containsKey(key)) {
                        int exsit = UsageTracker.this.counts.get(key).intValue();
                        UsageTracker.this.counts.put(key, new Integer(stats.getMaxExp() + exsit));
                    } else {
                        UsageTracker.this.counts.put(key, new Integer(stats.getMaxExp()));
                    }
                }
                // Each response immediately re-evaluates every recipe against the new counts.
                CraftScreen.this.applyUsage();
            }
        }
    }

    /**
     * 配方存储类，用于管理不同类别的配方。
     */
    private class RecipeStore {
        /**
         * 是否已加载配方数据的标志。
         */
        public boolean loaded;
        /**
         * 存储不同类别配方的向量数组，每个索引对应一个类别。
         */
        public Vector[] buckets = new Vector[19];

        /**
         * 构造方法，初始化配方存储并注册消息处理器。
         */
        public RecipeStore() {
            int i;
            // All 19 buckets exist before the request is sent, so the handler can insert at any
            // index.
            for (i = 0; i < this.buckets.length; i++) {
                this.buckets[i] = new Vector();
            }
            registerListener();
        }

        /**
         * 注册配方数据包处理器并向服务器请求配方数据。
         */
        private void registerListener() {
            try {
                // The handler is registered before sending, and it unregisters itself after one
                // response.
                GameMain.screenFont.registerHandler(new RecipePacketHandler());
                GameMain.screenFont.sendCommand((byte) 95);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 按 getBaseDef() 的值升序将配方插入到向量中。
         *
         * @param items   目标向量。
         * @param program 要插入的配方。
         */
        private void insertSorted(Vector items, ProgramInfo program) {
            // Insertion keeps each bucket in ascending getBaseDef() order. A new recipe goes
            // before the first strictly greater value, so equal values keep their arrival order;
            // inserting 5 into 2, 5, 5, 9 places it at index 3.
            if (!items.isEmpty()) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (((ProgramInfo) items.elementAt(i)).getDevice().getBaseDef() > program.getDevice().getBaseDef()) {
                        items.insertElementAt(program, i);
                        return;
                    }
                }
                items.addElement(program);
                return;
            }
            items.addElement(program);
        }

        /**
         * 配方数据包处理器，处理服务器返回的配方数据。
         */
        private class RecipePacketHandler implements MessageHandler {
            @Override
            public String prepare() {
                // The returned string is also the key passed to unregisterHandler after the
                // response is handled.
                return String.valueOf(95);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    // Each entry holds a byte stored through setLength, a byte stored through
                    // setFrameCount, and a short rank that looks up the formula loaded from
                    // formula.dat.
                    short len = in.readShort();
                    for (int i = 0; i < len; i++) {
                        byte size = in.readByte();
                        byte fonts = in.readByte();
                        short index = in.readShort();
                        ProgramInfo formula = CraftScreen.this.formulas.get(String.valueOf((int) index));
                        // Ranks that are missing from formulas, or whose formula has no result
                        // stats, are logged and skipped.
                        if (formula == null || formula.getDevice() == null) {
                            System.out.println("配方编号：[" + index + "]不存在");
                        } else {
                            formula.setLength(size);
                            formula.setFrameCount(fonts);
                            // loadFont runs on the result stats here, before any RecipeItem builds
                            // its icon from getFont().
                            formula.getDevice().loadFont();
                            // The length value picks the bucket: 1 goes to 4, 2 to 2, 3 to 3, 7 to
                            // 1 and 8 to 0. Lengths 4, 6 and 5 are split further by frame count,
                            // and any other length is dropped.
                            switch (formula.getLength()) {
                                case 1:
                                    RecipeStore.this.insertSorted(RecipeStore.this.buckets[4], formula);
                                    break;
                                case 2:
                                    RecipeStore.this.insertSorted(RecipeStore.this.buckets[2], formula);
                                    break;
                                case 3:
                                    RecipeStore.this.insertSorted(RecipeStore.this.buckets[3], formula);
                                    break;
                                case 4:
                                case 6:
                                    // For lengths 4 and 6, frame counts 10 to 13 go to bucket 14,
                                    // 14 and 15 to 15, 16 and 17 to 16, 18 and 19 to 17, and 20 to
                                    // 23 to 18; other counts are dropped. Each branch uses
                                    // continue, which moves to the next entry of the for loop, so
                                    // control never falls into case 5.
                                    switch (formula.getFrameCount()) {
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[14], formula);
                                            System.out.println();
                                            continue;
                                        case 14:
                                        case 15:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[15], formula);
                                            continue;
                                        case 16:
                                        case 17:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[16], formula);
                                            continue;
                                        case 18:
                                        case 19:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[17], formula);
                                            continue;
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[18], formula);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 5:
                                    // For length 5, frame counts 1 to 9 map to bucket frameCount +
                                    // 4, so 1 goes to 5 and 9 goes to 13; other counts are
                                    // dropped.
                                    switch (formula.getFrameCount()) {
                                        case 1:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[5], formula);
                                            continue;
                                        case 2:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[6], formula);
                                            continue;
                                        case 3:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[7], formula);
                                            continue;
                                        case 4:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[8], formula);
                                            continue;
                                        case 5:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[9], formula);
                                            continue;
                                        case 6:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[10], formula);
                                            continue;
                                        case 7:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[11], formula);
                                            continue;
                                        case 8:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[12], formula);
                                            continue;
                                        case 9:
                                            RecipeStore.this.insertSorted(RecipeStore.this.buckets[13], formula);
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 7:
                                    RecipeStore.this.insertSorted(RecipeStore.this.buckets[1], formula);
                                    break;
                                case 8:
                                    RecipeStore.this.insertSorted(RecipeStore.this.buckets[0], formula);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The tabs get their counts and a first selection before loaded is set. If
                    // parsing throws, loaded stays false and checkCompletion never reports ready.
                    CraftScreen.this.setRecipeStore(RecipeStore.this);
                    RecipeStore.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregistration runs after both the normal path and the catch, so this handler
                // serves a single response.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * 制作进度对话框类，用于显示制作装备的进度。
     */
    private class CraftProgressDialog extends Component {
        /**
         * 当前制作步骤。
         */
        private int step;
        /**
         * 当前步骤的进度。
         */
        private int progress;
        /**
         * 当前步骤是否完成的标志。
         */
        private boolean finished;
        /**
         * 进度条更新速度。
         */
        private int speed = 16;
        /**
         * 正在制作的配方。
         */
        private ProgramInfo formula;
        /**
         * 制作步骤总数。
         */
        private int steps;
        /**
         * 显示背景面板。
         */
        private PanelFrame panel;
        /**
         * 显示制作状态文本的标签。
         */
        private TextEffect label;
        /**
         * 关闭按钮。
         */
        private CloseButton closeButton;
        /**
         * 进度条框架图片。
         */
        private Image frame;
        /**
         * 进度条背景精灵。
         */
        private StripSprite background;
        /**
         * 显示当前步骤和总步骤的数字标签。
         */
        private NumberLabelF text;
        /**
         * 小贴士提示标签。
         */
        private TextLabel hint;

        /**
         * 构造方法，初始化制作进度对话框。
         *
         * @param recipe   要制作的配方。
         * @param stepCount 制作步骤总数。
         */
        public CraftProgressDialog(ProgramInfo recipe, int stepCount) {
            this.formula = recipe;
            // There is one step per item to craft, and the count comes from the amount selector.
            this.steps = stepCount;
            this.panel = new PanelFrame(160);
            this.label = new TextEffect(Fonts.fontSize20, "正在制作中...", 16777215);
            this.label.start();
            this.closeButton = new CloseButton();
            this.frame = CraftScreen.this.loadImage("progress_frame.png", 5);
            this.background = new StripSprite(CraftScreen.this.loadImage("progress_background.png", 5), this.frame.getWidth());
            this.text = new NumberLabelF();
            // For VIP players the bar grows by 24 instead of 16 per prepare() call, and no hint
            // label is made; draw() checks hint for null.
            if (BattleScene.player.isVip()) {
                this.speed = 24;
            } else {
                this.hint = new TextLabel(Fonts.fontSize18, "小贴士：会员玩家制作物品是普通玩家的3倍速度哦！");
                this.hint.setBaseColor(16776960);
            }
        }

        /**
         * 发送制作请求到服务器。
         */
        private void sendCraftRequest() {
            try {
                // The result handler is registered before the request goes out. The payload is
                // only the recipe rank as a short, and 58 is both the command sent and the value
                // the handler returns from prepare().
                GameMain.screenFont.registerHandler(new CraftResultHandler(this.formula));
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(os);
                out.writeShort(this.formula.getRank());
                byte[] data = os.toByteArray();
                os.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte) 58, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 推进制作步骤。
         */
        private void advanceStep() {
            // After the last step's result the dialog closes. Otherwise the next step starts from
            // an empty bar, and prepare() fills it and sends another request, so N items take N
            // request and response rounds; with steps = 3, steps 0, 1 and 2 run and the dialog
            // closes on the third success.
            if (this.step == this.steps - 1) {
                GameMain.removeScreen(this);
            } else {
                this.step = Math.min(this.steps, this.step + 1);
                this.finished = false;
                this.progress = 0;
            }
        }

        /**
         * 关闭对话框。
         */
        private void closeDialog() {
            GameMain.removeScreen(this);
        }

        /**
         * 清理资源。
         */
        @Override
        public void onRemoved() {
            if (this.panel != null) {
                this.panel.dispose();
            }
            if (this.text != null) {
                this.text.dispose();
            }
        }

        /**
         * 推进进度条，进度满格后发送制作请求。
         */
        @Override
        public void prepare() {
            if (!this.finished) {
                // The bar grows by speed per call and is capped at the frame width. On the call
                // that would reach the width, one request is sent and finished blocks further
                // sends until advanceStep resets it. With width 100 and speed 16, progress goes
                // 16, 32 up to 96; the seventh call would give 112, so progress is set to 100 and
                // the request goes out.
                if (this.progress + this.speed < this.frame.getWidth()) {
                    this.progress += this.speed;
                } else {
                    this.progress = this.frame.getWidth();
                    this.finished = true;
                    sendCraftRequest();
                }
            }
        }

        /**
         * 处理按下事件。
         *
         * @param x 按下位置的 x 坐标。
         * @param y 按下位置的 y 坐标。
         */
        @Override
        public void press(int x, int y) {
            if (this.closeButton.isInside(x, y)) {
                this.closeButton.setSelected(true);
            }
        }

        /**
         * 绘制制作进度对话框。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            this.panel.place(CraftScreen.this.getPosX(), CraftScreen.this.getPosY(), 3);
            this.panel.draw(g);
            this.label.place(this.panel.getPosX(), this.panel.getPosY() - 4, 33);
            this.label.draw(g);
            this.background.place(this.panel.getPosX(), this.panel.getPosY() + 4, 17);
            this.background.draw(g);
            // Clipping to progress pixels from the bar's left edge reveals only the filled part of
            // the frame image.
            g.clipRect(this.background.getLeft(), 0, this.progress, GameCanvas.screenHeight);
            g.drawImageAligned(this.frame, this.background.getPosX(), this.background.getPosY(), 3);
            Fonts.drawBackground(g);
            // Steps are shown counting from 1, for example 1/3 during the first step.
            this.text.layout((this.step + 1) + "/" + this.steps, this.panel.getPosX(), this.panel.getPosY() + 16, 3);
            this.text.draw(g);
            this.closeButton.place(this.panel.getRight() - 16, this.panel.getTop() + 16, 24);
            this.closeButton.draw(g);
            if (this.hint != null) {
                this.hint.place(this.panel.getPosX(), this.panel.getBottom() - 24, 3);
                this.hint.draw(g);
            }
        }

        /**
         * 处理释放事件。
         *
         * @param x 释放位置的 x 坐标。
         * @param y 释放位置的 y 坐标。
         */
        @Override
        public void release(int x, int y) {
            // Close fires only when the button still reports onNormalClick() and the release lies
            // inside it.
            if (this.closeButton.onNormalClick() && this.closeButton.isInside(x, y)) {
                this.closeButton.onClaim();
            }
            this.closeButton.setSelected(false);
        }

        /**
         * 关闭按钮内部类。
         */
        private class CloseButton extends FrameButton {

            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                CraftProgressDialog.this.closeDialog();
            }
        }

        /**
         * 制作结果处理类，处理服务器返回的制作结果。
         */
        private class CraftResultHandler implements MessageHandler {
            /**
             * 正在制作的配方。
             */
            private ProgramInfo formula;

            /**
             * 构造方法，初始化制作结果处理器。
             *
             * @param recipe 正在制作的配方。
             */
            public CraftResultHandler(ProgramInfo recipe) {
                this.formula = recipe;
            }

            @Override
            public String prepare() {
                return String.valueOf(58);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
                try {
                    ExtendedDataInput in = new ExtendedDataInput(stream);
                    // The first byte selects the outcome: 0 is success, 1 shows the
                    // not-enough-materials message, 3 shows the bag-full message, and any other
                    // value shows the failure message.
                    switch (in.readByte()) {
                        case 0:
                            BaseStats stats = new BaseStats();
                            // The crafted item is read as an unsigned byte, a name, a star from
                            // the low 8 bits of an int, a signed byte, and an unsigned count byte
                            // used in the message.
                            stats.setBaseAtk(in.readByte() & 255);
                            stats.setText(in.readUTF());
                            stats.setStar((byte) in.readInt());
                            stats.setSp(in.readByte());
                            stats.setMaxExp(in.readByte() & 255);
                            StreamInfo[] streams = this.formula.getStreams();
                            for (int i = 0; i < streams.length; i++) {
                                // Owned counts are reduced locally by the needed amounts, so the
                                // panel reflects the craft at once; owning 7 and needing 2 leaves
                                // 5. The restart() below re-requests server counts, which later
                                // overwrite these.
                                streams[i].setRotation(streams[i].getRotation() - streams[i].getFlags());
                            }
                            // showRecipe rebuilds the slots from the reduced counts and lowers the
                            // amount limit to match.
                            CraftScreen.this.recipePanel.showRecipe(this.formula);
                            CraftScreen.this.materialPanel.fillSlots(streams);
                            // A recipe that is no longer complete is removed from the first bucket
                            // holding it. The loop stops once remove returns true or all 19
                            // buckets have been checked.
                            if (!CraftScreen.this.hasAllMaterials(this.formula)) {
                                int j = 0;
                                while (j < CraftScreen.this.recipeBuckets.length && !CraftScreen.this.recipeBuckets[j].remove(this.formula)) {
                                    j++;
                                }
                            }
                            // Only non-VIP players get the sound and the gained-item broadcast.
                            if (!BattleScene.player.isVip()) {
                                SoundEffects.playSound((byte) 6, 1);
                                Fonts.broadcastMessage(new StringBuffer().append("获得").append('¤').append("ffffff").append("『").append('¤').append(ColorUtil.getColorHex(stats.getSex(), stats.getStar())).append(stats.getText()).append('¤').append("ffffff").append("』×").append(stats.getMaxExp()).toString(), 2);
                            }
                            // restart() runs before advanceStep(), so the held-count refresh is
                            // requested on every successful step, including the last one that
                            // closes the dialog.
                            CraftScreen.this.restart();
                            CraftProgressDialog.this.advanceStep();
                            break;
                        case 1:
                            // The failure outcomes remove the dialog at once, and the remaining
                            // steps are abandoned.
                            GameMain.removeScreen(CraftProgressDialog.this);
                            Fonts.broadcastMessage("您的材料不够哦！", 2);
                            break;
                        case 3:
                            CraftProgressDialog.this.closeDialog();
                            SoundEffects.playSound((byte) 0, 1);
                            Fonts.broadcastMessage("东西塞不下啦，记得及时扩充背包哟！", 2);
                            break;
                        default:
                            GameMain.removeScreen(CraftProgressDialog.this);
                            Fonts.broadcastMessage("合成失败了", 2);
                            break;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The handler is unregistered after every response; sendCraftRequest registers a
                // new one for each step.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * 材料面板类，用于展示制作所需的材料信息。
     */
    private class MaterialPanel extends Sprite {
        /**
         * 背景图片。
         */
        private ImageLayer background = new ImageLayer(loadImage("rect9.png", 5));
        /**
         * 分隔线图片。
         */
        private ImageLayer line = new ImageLayer(loadImage("line7.png", 5));
        /**
         * "No." 字样图片。
         */
        private ImageLayer noWord = new ImageLayer(loadImage("make_word_no..png", 7));
        /**
         * "材料" 字样图片。
         */
        private ImageLayer materialWord = new ImageLayer(loadImage("make_word_material.png", 7));
        /**
         * "数量" 字样图片。
         */
        private ImageLayer amountWord = new ImageLayer(loadImage("make_word_amount.png", 7));
        /**
         * 材料槽位框数组。
         */
        private MaterialSlotFrame[] slots;
        /**
         * 材料槽位编号图片数组。
         */
        private ImageLayer[] slotNumbers;
        /**
         * 材料槽位信息数组。
         */
        private MaterialSlot[] slotChecks;
        /**
         * 材料槽位数量标签数组。
         */
        private MaterialCountLabel[] slotAmounts;

        /**
         * 构造方法，初始化材料面板。
         */
        public MaterialPanel() {
            int i;
            // There are four material rows, and their frames alternate between two images for even
            // and odd rows.
            this.slots = new MaterialSlotFrame[4];
            for (i = 0; i < this.slots.length; i++) {
                if (i % 2 == 0) {
                    this.slots[i] = new MaterialSlotFrame(loadImage("frame2.png", 5));
                } else {
                    this.slots[i] = new MaterialSlotFrame(loadImage("frame3.png", 5));
                }
            }
            this.slotNumbers = new ImageLayer[this.slots.length];
            for (i = 0; i < this.slotNumbers.length; i++) {
                // Row labels use images numbered 1 to 4.
                this.slotNumbers[i] = new ImageLayer(loadImage("make_word_" + (i + 1) + "..png", 7));
            }
            this.slotChecks = new MaterialSlot[this.slots.length];
            this.slotAmounts = new MaterialCountLabel[this.slots.length];
            // The height covers the header image plus 48 pixels per row, matching the row spacing
            // in draw().
            setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight() + (this.slots.length * 48), this.alignment);
        }

        /**
         * 处理按下事件。
         *
         * @param x 按下位置的 x 坐标。
         * @param y 按下位置的 y 坐标。
         */
        @Override
        public void press(int x, int y) {
            int i = 0;
            while (i < this.slots.length) {
                // Only the first row hit is considered, and it is pressed only when it holds a
                // material.
                if (!this.slots[i].isInside(x, y)) {
                    i++;
                } else if (this.slotChecks[i] != null) {
                    this.slots[i].setPressed(true);
                    return;
                } else {
                    return;
                }
            }
        }

        /**
         * 绘制材料面板。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            this.background.place(getPosX(), getTop(), 17);
            this.background.draw(g);
            this.line.place(this.background.getPosX(), this.background.getBottom(), 3);
            this.line.draw(g);
            this.noWord.place(this.background.getLeft() + 40, this.background.getPosY(), 3);
            this.noWord.draw(g);
            this.materialWord.place(this.background.getPosX(), this.background.getPosY(), 3);
            this.materialWord.draw(g);
            this.amountWord.place(this.background.getRight() - 44, this.background.getPosY(), 3);
            this.amountWord.draw(g);
            for (int i = 0; i < this.slots.length; i++) {
                // Rows start at the header's bottom edge and step down by 48 pixels.
                this.slots[i].place(this.background.getPosX(), this.background.getBottom() + (i * 48), 17);
                this.slots[i].draw(g);
                this.slotNumbers[i].place(this.noWord.getPosX(), this.slots[i].getPosY(), 3);
                this.slotNumbers[i].draw(g);
                // Rows without a material show only their frame and number.
                if (this.slotChecks[i] != null) {
                    this.slotChecks[i].place(this.materialWord.getPosX() - 48, this.slots[i].getPosY(), 6);
                    this.slotChecks[i].draw(g);
                    this.slotAmounts[i].place(this.amountWord.getPosX(), this.slots[i].getPosY(), 3);
                    this.slotAmounts[i].draw(g);
                }
            }
        }

        /**
         * 填充材料槽位。
         *
         * @param streams 材料流信息数组。
         */
        public void fillSlots(StreamInfo[] streams) {
            for (int i = 0; i < streams.length; i++) {
                // Rows that are already filled are left as they are, so callers clear them first.
                // Row i shows material i, with its name and icon index taken from the stream's
                // codec and bitrate, and the name is dimmed when owned is below needed.
                if (this.slotChecks[i] == null) {
                    this.slotChecks[i] = new MaterialSlot(streams[i].getCodec(), streams[i].getBitrate());
                    this.slotChecks[i].setAvailable(streams[i].getRotation() >= streams[i].getFlags());
                    this.slotAmounts[i] = new MaterialCountLabel(streams[i].getRotation(), streams[i].getFlags());
                }
            }
        }

        /**
         * 处理释放事件。
         *
         * @param x 释放位置的 x 坐标。
         * @param y 释放位置的 y 坐标。
         */
        @Override
        public void release(int x, int y) {
            // Releases are ignored while no recipe is selected. A pressed row that holds a
            // material opens the item info screen for the selected recipe's rank and the row
            // index.
            if (CraftScreen.this.recipePanel.getSelectedItem() != null) {
                for (int i = 0; i < this.slots.length; i++) {
                    if (this.slots[i].getNormalImage() && this.slots[i].isInside(x, y) && this.slotChecks[i] != null) {
                        GameMain.pushScreen(new ItemInfoScreen(new ShortBytePairCommand4(CraftScreen.this.recipePanel.getSelectedItem().getFormula().getRank(), i)));
                    }
                    this.slots[i].setPressed(false);
                }
            }
        }

        /**
         * 清空材料槽位。
         */
        public void clearSlots() {
            for (int i = 0; i < this.slotChecks.length; i++) {
                this.slotChecks[i] = null;
                this.slotAmounts[i] = null;
            }
        }

        /**
         * 获取最小可制作数量。
         *
         * @return 最小可制作数量。
         */
        public int getMinCraftable() {
            // Each filled row gives owned / needed by integer division, and the smallest result is
            // returned. A row needing 0, or owning fewer than it needs, gives 0 and the method
            // returns 0 at once. With no filled rows, min is never lowered and Integer.MAX_VALUE
            // is returned.
            int result = 0;
            int min;
            if (this.slotAmounts != null) {
                min = Integer.MAX_VALUE;
                for (int i = 0; i < this.slotAmounts.length; i++) {
                    if (this.slotAmounts[i] != null) {
                        int count;
                        if (this.slotAmounts[i].getNeed() == 0) {
                            count = 0;
                        } else {
                            count = this.slotAmounts[i].getHave() / this.slotAmounts[i].getNeed();
                        }
                        if (count <= 0) {
                            return result;
                        }
                        if (min > count) {
                            min = count;
                        }
                    }
                }
            } else {
                min = Integer.MAX_VALUE;
            }
            result = min;
            return result;
        }

        /**
         * 材料数量标签类，用于显示材料的持有数量和所需数量。
         */
        private class MaterialCountLabel extends Sprite {
            /**
             * 持有数量。
             */
            private int have;
            /**
             * 所需数量。
             */
            private int need;
            /**
             * 分隔符标签。
             */
            private TextLabel slash;
            /**
             * 持有数量标签。
             */
            private TextLabel haveLabel;
            /**
             * 所需数量标签。
             */
            private TextLabel needLabel;

            /**
             * 构造方法，初始化材料数量标签。
             *
             * @param haveCount 持有数量。
             * @param needCount 所需数量。
             */
            public MaterialCountLabel(int haveCount, int needCount) {
                this.have = haveCount;
                this.need = needCount;
                this.slash = new TextLabel(Fonts.fontSize18, "/");
                this.slash.setBaseColor(16777215);
                this.haveLabel = new TextLabel(Fonts.fontSize18, String.valueOf(haveCount));
                // The owned number takes one colour when it is below the needed count and another
                // otherwise.
                this.haveLabel.setBaseColor(haveCount < needCount ? 16711680 : 65280);
                this.needLabel = new TextLabel(Fonts.fontSize18, String.valueOf(needCount));
                this.needLabel.setBaseColor(16777215);
                // The rectangle is sized to the slash alone; the owned and needed numbers are
                // drawn to its left and right.
                setRect(this.posX, this.posY, this.slash.getWidth(), this.slash.getHeight(), this.alignment);
            }

            /**
             * 绘制材料数量标签。
             *
             * @param g 图形上下文对象。
             */
            @Override
            public void draw(Graphics g) {
                this.slash.place(getPosX(), getPosY(), 3);
                this.slash.draw(g);
                this.haveLabel.place(this.slash.getLeft(), this.slash.getPosY(), 10);
                this.haveLabel.draw(g);
                this.needLabel.place(this.slash.getRight(), this.slash.getPosY(), 6);
                this.needLabel.draw(g);
            }

            /**
             * 获取持有数量。
             *
             * @return 持有数量。
             */
            public int getHave() {
                return this.have;
            }

            /**
             * 获取所需数量。
             *
             * @return 所需数量。
             */
            public int getNeed() {
                return this.need;
            }
        }

        /**
         * 材料槽位框类，用于显示材料槽位的框图片。
         */
        private class MaterialSlotFrame extends ListItem {
            /**
             * 槽位框图片。
             */
            private ImageLayer image;
            /**
             * 按下状态的覆盖层。
             */
            private ModeSprite overlay;

            /**
             * 构造方法，初始化材料槽位框。
             *
             * @param image 槽位框图片。
             */
            public MaterialSlotFrame(Image image) {
                this.image = new ImageLayer(image);
                // The overlay matches the frame size and is drawn over the frame while
                // getNormalImage() is true.
                this.overlay = new ModeSprite(image.getWidth(), image.getHeight(), -1711276033);
                setRect(this.posX, this.posY, image.getWidth(), image.getHeight(), this.alignment);
            }

            /**
             * 绘制材料槽位框。
             *
             * @param g 图形上下文对象。
             */
            @Override
            public void draw(Graphics g) {
                this.image.place(getPosX(), getPosY(), 3);
                this.image.draw(g);
                if (getNormalImage()) {
                    this.overlay.place(getPosX(), getPosY(), 3);
                    this.overlay.draw(g);
                }
            }
        }

        /**
         * 材料槽位类，用于显示材料的图标和名称。
         */
        private class MaterialSlot extends Sprite {
            /**
             * 材料图标。
             */
            private Image icon;
            /**
             * 材料名称标签。
             */
            private TextLabel nameLabel;

            /**
             * 构造方法，初始化材料槽位。
             *
             * @param name      材料名称。
             * @param iconIndex 图标索引。
             */
            public MaterialSlot(String name, int iconIndex) {
                // The icon is scaled to 20 by 20 and drawn 12 pixels left of the name's left edge;
                // the rectangle covers only the name.
                this.icon = Image.scaledOf(ColorUtil.getIconImage(iconIndex), 20, 20);
                this.nameLabel = new TextLabel(Fonts.fontSize18, name);
                this.nameLabel.setBaseColor(16777215);
                setRect(this.posX, this.posY, this.nameLabel.getWidth(), this.nameLabel.getHeight(), this.alignment);
            }

            /**
             * 绘制材料槽位。
             *
             * @param g 图形上下文对象。
             */
            @Override
            public void draw(Graphics g) {
                this.nameLabel.place(getPosX(), getPosY(), 3);
                this.nameLabel.draw(g);
                g.drawImageAligned(this.icon, this.nameLabel.getLeft() - 12, this.nameLabel.getPosY(), 3);
            }

            /**
             * 设置材料是否可用。
             *
             * @param available true 表示可用，false 表示不可用。
             */
            public void setAvailable(boolean available) {
                // The name colour shows whether owned >= needed for this material.
                this.nameLabel.setBaseColor(available ? 16777215 : 8750469);
            }
        }
    }

    /**
     * 数量选择器类，用于选择制作的数量。
     */
    private class AmountSelector extends Sprite {
        /**
         * 最大可制作数量。
         */
        private int maxAmount;
        /**
         * 当前选择的数量。
         */
        private int amount;
        /**
         * 长按方向，0 表示无，1 表示增加，2 表示减少。
         */
        private byte direction;
        /**
         * 上次点击时间。
         */
        private long lastClickTime;
        /**
         * 长按时的帧计数器。
         */
        private int tick;
        /**
         * 数量标签。
         */
        private NumberLabelF amountLabel = new NumberLabelF("--/--");
        /**
         * 增加数量按钮。
         */
        private AmountPlusButton plusButton = new AmountPlusButton();
        /**
         * 减少数量按钮。
         */
        private AmountMinusButton minusButton = new AmountMinusButton();

        /**
         * 构造方法，初始化数量选择器。
         */
        public AmountSelector() {
            // The width is fixed at 224. The minus button sits at the left edge and the plus
            // button at the right, with the label centred between them.
            setRect(this.posX, this.posY, 224, this.plusButton.getHeight(), this.alignment);
        }

        /**
         * 设置最大可制作数量，并将当前数量重置为 1（最大数量为 0 时为 0）。
         *
         * @param max 最大可制作数量。
         */
        public void onIndexChanged(int max) {
            // A non-zero limit starts the amount at 1. A zero limit sets the amount to 0 and shows
            // the placeholder text, which also blocks press() and the hold repeat.
            this.maxAmount = max;
            if (max != 0) {
                this.amount = 1;
                this.amountLabel.setText(this.amount + "/" + max);
                return;
            }
            this.amount = 0;
            this.amountLabel.setText("--/--");
        }

        /**
         * 处理按下事件。
         *
         * @param x 按下位置的 x 坐标。
         * @param y 按下位置的 y 坐标。
         */
        @Override
        public void press(int x, int y) {
            // Each press changes the amount by one at once and records the direction and time for
            // the hold repeat in draw(). Plus is capped at maxAmount and minus is floored at 1.
            if (this.maxAmount > 0) {
                if (this.plusButton.isInside(x, y)) {
                    SoundEffects.playSound((byte) 4, 1);
                    this.lastClickTime = System.currentTimeMillis();
                    this.direction = (byte) 1;
                    this.amount = Math.min(this.maxAmount, this.amount + 1);
                    this.amountLabel.setText(this.amount + "/" + this.maxAmount);
                    this.plusButton.setPressed(true);
                } else if (this.minusButton.isInside(x, y)) {
                    SoundEffects.playSound((byte) 4, 1);
                    this.lastClickTime = System.currentTimeMillis();
                    this.direction = (byte) 2;
                    this.amount = Math.max(1, this.amount - 1);
                    this.amountLabel.setText(this.amount + "/" + this.maxAmount);
                    this.minusButton.setPressed(true);
                }
            }
        }

        /**
         * 绘制数量选择器。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            this.amountLabel.place(getPosX(), getPosY(), 3);
            this.amountLabel.draw(g);
            this.minusButton.place(getLeft(), getPosY(), 6);
            this.minusButton.draw(g);
            this.plusButton.place(getRight(), getPosY(), 10);
            this.plusButton.draw(g);
            // Hold repeat: tick counts three frames, and on every fourth frame, if more than 500
            // ms have passed since the press, the amount moves one step. Holding plus from 1 with
            // a limit of 10 therefore climbs one step per four frames after half a second, then
            // stops at 10.
            if (this.direction > 0 && this.maxAmount > 0) {
                if (this.tick < 3) {
                    this.tick++;
                } else {
                    if (System.currentTimeMillis() - this.lastClickTime > 500) {
                        if (this.direction == 1) {
                            this.amount = Math.min(this.maxAmount, this.amount + 1);
                            this.amountLabel.setText(this.amount + "/" + this.maxAmount);
                        } else if (this.direction == 2) {
                            this.amount = Math.max(1, this.amount - 1);
                            this.amountLabel.setText(this.amount + "/" + this.maxAmount);
                        }
                    }
                    this.tick = 0;
                }
            }
        }

        /**
         * 处理释放事件。
         *
         * @param x 释放位置的 x 坐标。
         * @param y 释放位置的 y 坐标。
         */
        @Override
        public void release(int x, int y) {
            // Any release stops the repeat, because CraftScreen forwards every release here
            // whatever its position.
            this.direction = (byte) 0;
            this.lastClickTime = 0;
            this.plusButton.setPressed(false);
            this.minusButton.setPressed(false);
        }

        /**
         * 设置数量为最大可制作数量。
         */
        public void finish() {
            // This has no effect while the limit is 0.
            if (this.maxAmount != 0) {
                this.amount = this.maxAmount;
                this.amountLabel.setText(this.amount + "/" + this.maxAmount);
            }
        }

        /**
         * 清理资源。
         */
        @Override
        protected void onDetach() {
            if (this.amountLabel != null) {
                this.amountLabel.dispose();
            }
            if (this.plusButton != null) {
                this.plusButton.dispose();
            }
            if (this.minusButton != null) {
                this.minusButton.dispose();
            }
        }

        /**
         * 获取当前选择的数量。
         *
         * @return 当前选择的数量。
         */
        public int getAmount() {
            return this.amount;
        }

        /**
         * 重置数量选择器。
         */
        public void reset() {
            // Called on every tab change; the selector stays inactive until a recipe sets a new
            // limit.
            this.amount = 0;
            this.maxAmount = 0;
            this.direction = (byte) 0;
            this.lastClickTime = 0;
            this.amountLabel.setText("--/--");
        }

        /**
         * 减少数量按钮类。
         */
        private class AmountMinusButton extends ListItem {
            /**
             * 减少数量按钮图片。
             */
            private Image minusImage = loadImage("amount_minus.png", 5);

            /**
             * 构造方法，初始化减少数量按钮（图片缩放到 75%）。
             */
            public AmountMinusButton() {
                // The image is scaled to 75% using integer division, so 40 by 30 becomes 30 by 22.
                this.minusImage = Image.scaledOf(this.minusImage, (this.minusImage.getWidth() * 75) / 100, (this.minusImage.getHeight() * 75) / 100);
                setRect(this.posX, this.posY, this.minusImage.getWidth(), this.minusImage.getHeight(), this.alignment);
            }

            /**
             * 绘制减少数量按钮。
             *
             * @param g 图形上下文对象。
             */
            @Override
            public void draw(Graphics g) {
                // The image is drawn 1 pixel down and right while getNormalImage() is true.
                if (getNormalImage()) {
                    g.drawImageAligned(this.minusImage, getLeft() + 1, getTop() + 1, 20);
                } else {
                    g.drawImageAligned(this.minusImage, getLeft(), getTop(), 20);
                }
            }
        }

        /**
         * 增加数量按钮类。
         */
        private class AmountPlusButton extends ListItem {
            /**
             * 增加数量按钮图片。
             */
            private Image plusImage = loadImage("amount_plus.png", 5);

            /**
             * 构造方法，初始化增加数量按钮（图片缩放到 75%）。
             */
            public AmountPlusButton() {
                // Uses the same 75% integer scaling as the minus button.
                this.plusImage = Image.scaledOf(this.plusImage, (this.plusImage.getWidth() * 75) / 100, (this.plusImage.getHeight() * 75) / 100);
                setRect(this.posX, this.posY, this.plusImage.getWidth(), this.plusImage.getHeight(), this.alignment);
            }

            /**
             * 绘制增加数量按钮。
             *
             * @param g 图形上下文对象。
             */
            @Override
            public void draw(Graphics g) {
                if (getNormalImage()) {
                    g.drawImageAligned(this.plusImage, getLeft() + 1, getTop() + 1, 20);
                } else {
                    g.drawImageAligned(this.plusImage, getLeft(), getTop(), 20);
                }
            }
        }
    }

    /**
     * 最大数量按钮类，用于一键将数量设置为最大可制作数量。
     */
    private class MaxButton extends ButtonBase {
        /**
         * 最大数量按钮图片。
         */
        private Image maxImage;
        /**
         * 最大数量按钮高亮图片。
         */
        private Image maxImageLight;
        /**
         * 最大数量按钮文字图片。
         */
        private Image maxWordImage;

        /**
         * 构造方法，初始化最大数量按钮。
         */
        public MaxButton() {
            // The hit area is a fixed 64 by 30.
            setRect(this.posX, this.posY, 64, 30, this.alignment);
            this.maxImage = loadImage("frame_button3.png", 5);
            this.maxImageLight = loadImage("frame_button3_light.png", 5);
            this.maxWordImage = loadImage("amount_word_max.png", 7);
        }

        /**
         * 绘制最大数量按钮。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            // While onNormalClick() is true, the light image is drawn under the normal one and the
            // whole button shifts by 1 pixel.
            if (onNormalClick()) {
                g.drawImageAligned(this.maxImageLight, getPosX() + 1, getPosY() + 1, 3);
                g.drawImageAligned(this.maxImage, getPosX() + 1, getPosY() + 1, 3);
                g.drawImageAligned(this.maxWordImage, getPosX() + 1, getPosY() + 1, 3);
                return;
            }
            g.drawImageAligned(this.maxImage, getPosX(), getPosY(), 3);
            g.drawImageAligned(this.maxWordImage, getPosX(), getPosY(), 3);
        }

        /**
         * 处理点击事件，将数量设置为最大可制作数量。
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // Sets the amount to the current limit.
            CraftScreen.this.amountSelector.finish();
        }
    }

    /**
     * 制作按钮类，用于执行制作操作。
     */
    private class MakeButton extends ButtonBase {
        /**
         * 按钮开启状态图片。
         */
        private ImageLayer onImage = new ImageLayer(loadImage("black_button_on.png", 5));
        /**
         * 按钮关闭状态图片。
         */
        private ImageLayer offImage = new ImageLayer(loadImage("black_button_off.png", 5));
        /**
         * 制作文字图片。
         */
        private ImageLayer makeWordImage = new ImageLayer(loadImage("make_word_make.png", 7));
        /**
         * 特效精灵。
         */
        private ScienceEffect glowEffect = new ScienceEffect();

        /**
         * 构造方法，初始化制作按钮。
         */
        public MakeButton() {
            // The hit area size comes from the on image.
            setRect(this.posX, this.posY, this.onImage.getWidth(), this.onImage.getHeight(), this.alignment);
        }

        /**
         * 绘制制作按钮。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            // onNormalClick() selects the off image shifted by 1 pixel, otherwise the on image is
            // used. The word and the effect are placed from whichever image was placed.
            if (onNormalClick()) {
                this.offImage.place(getPosX() + 1, getPosY() + 1, 3);
                this.offImage.draw(g);
                this.makeWordImage.place(this.offImage.getPosX() + 16, this.offImage.getPosY(), 3);
            } else {
                this.onImage.place(getPosX(), getPosY(), 3);
                this.onImage.draw(g);
                this.makeWordImage.place(this.onImage.getPosX() + 16, this.onImage.getPosY(), 3);
            }
            this.makeWordImage.draw(g);
            this.glowEffect.place(this.makeWordImage.getLeft() - 24, this.makeWordImage.getPosY(), 3);
            this.glowEffect.draw(g);
        }

        /**
         * 处理点击事件，执行制作操作。
         */
        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            RecipeItem item = CraftScreen.this.recipePanel.getSelectedItem();
            // Nothing happens without a selected row. Completeness is re-checked against the
            // current owned counts, and the dialog runs one step per selected amount.
            if (item != null) {
                ProgramInfo formula = item.getFormula();
                if (formula != null) {
                    if (CraftScreen.this.hasAllMaterials(formula)) {
                        GameMain.pushScreen(new CraftProgressDialog(formula, CraftScreen.this.amountSelector.getAmount()));
                    } else {
                        Fonts.broadcastMessage("您的材料不够哦！", 2);
                    }
                }
            }
        }

        /**
         * 判断点击位置是否在按钮上。
         *
         * @param x 点击位置的 x 坐标。
         * @param y 点击位置的 y 坐标。
         * @return 若点击位置在按钮上，返回 true；否则返回 false。
         */
        @Override
        public boolean isInside(int x, int y) {
            // Hit testing uses the on image's last placement rather than this button's own
            // rectangle.
            return this.onImage.isInside(x, y);
        }

        /**
         * 清理资源。
         */
        @Override
        protected void onDetach() {
            this.onImage.dispose();
            this.offImage.dispose();
            this.makeWordImage.dispose();
            this.glowEffect.dispose();
        }
    }

    /**
     * 配方类别列表类，用于展示不同类别的配方。
     */
    private class CategoryList extends ListSprite {
        /**
         * 当前选中的类别标签按钮。
         */
        private CategoryTabButton selectedTab;

        /**
         * 构造方法，初始化配方类别列表。
         *
         * @param x         列表的 x 坐标。
         * @param y         列表的 y 坐标。
         * @param width     列表的宽度。
         * @param height    列表的高度。
         * @param alignment 列表的对齐方式。
         */
        public CategoryList(int x, int y, int width, int height, int alignment) {
            super(x, y, width, height, alignment);
            // The names are listed in bucket order, so tab i carries category index i, matching
            // recipeBuckets and RecipeStore.buckets.
            String[] categoryNames = new String[]{"特殊", "原石", "料理", "材料", "炼金", "匕首", "长剑", "巨剑", "短弓", "长弓", "弩弓", "杖", "魔杖", "权杖", "副手", "头盔", "铠甲", "鞋子", "首饰"};
            Font font = Font.createFont(0, 1, 22);
            for (int i = 0; i < categoryNames.length; i++) {
                // Each tab is handed, with its index, to the inherited draw overload.
                super.draw(new CategoryTabButton(font, categoryNames[i], i));
            }
        }

        /**
         * 处理按下事件。
         *
         * @param x 按下位置的 x 坐标。
         * @param y 按下位置的 y 坐标。
         */
        @Override
        public void press(int x, int y) {
            super.press(x, y);
            // A tab is pressed only when isScrolling() is true, using the item that setCount(x, y)
            // returns for the point.
            if (isScrolling()) {
                CategoryTabButton tab = (CategoryTabButton) setCount(x, y);
                if (tab != null) {
                    tab.setPressed(true);
                }
            }
        }

        /**
         * 选中默认类别并更新各类别配方的数量。
         *
         * @param store 配方存储对象。
         */
        public void updateCounts(RecipeStore store) {
            // Selects the getHeadItem() tab and loads its category. Every tab's count is then set
            // to its bucket size, with getItem(i) paired to bucket i.
            this.selectedTab = (CategoryTabButton) getHeadItem();
            this.selectedTab.setSelected(true);
            this.selectedTab.select();
            ((CategoryTabButton) getItem(0)).setCount(store.buckets[0].size(), 0);
            ((CategoryTabButton) getItem(1)).setCount(store.buckets[1].size(), 0);
            ((CategoryTabButton) getItem(2)).setCount(store.buckets[2].size(), 0);
            ((CategoryTabButton) getItem(3)).setCount(store.buckets[3].size(), 0);
            ((CategoryTabButton) getItem(4)).setCount(store.buckets[4].size(), 0);
            ((CategoryTabButton) getItem(5)).setCount(store.buckets[5].size(), 0);
            ((CategoryTabButton) getItem(6)).setCount(store.buckets[6].size(), 0);
            ((CategoryTabButton) getItem(7)).setCount(store.buckets[7].size(), 0);
            ((CategoryTabButton) getItem(8)).setCount(store.buckets[8].size(), 0);
            ((CategoryTabButton) getItem(9)).setCount(store.buckets[9].size(), 0);
            ((CategoryTabButton) getItem(10)).setCount(store.buckets[10].size(), 0);
            ((CategoryTabButton) getItem(11)).setCount(store.buckets[11].size(), 0);
            ((CategoryTabButton) getItem(12)).setCount(store.buckets[12].size(), 0);
            ((CategoryTabButton) getItem(13)).setCount(store.buckets[13].size(), 0);
            ((CategoryTabButton) getItem(14)).setCount(store.buckets[14].size(), 0);
            ((CategoryTabButton) getItem(15)).setCount(store.buckets[15].size(), 0);
            ((CategoryTabButton) getItem(16)).setCount(store.buckets[16].size(), 0);
            ((CategoryTabButton) getItem(17)).setCount(store.buckets[17].size(), 0);
            ((CategoryTabButton) getItem(18)).setCount(store.buckets[18].size(), 0);
        }

        /**
         * 处理释放事件。
         *
         * @param x 释放位置的 x 坐标。
         * @param y 释放位置的 y 坐标。
         */
        @Override
        public void release(int x, int y) {
            super.release(x, y);
            // A tab is chosen only when setHGap(y) is false and the tab's getNormalImage() is
            // true. The old tab is unpressed and deselected first, and select() then reloads the
            // list.
            if (!setHGap(y)) {
                CategoryTabButton tab = (CategoryTabButton) setCount(x, y);
                if (tab != null && tab.getNormalImage()) {
                    if (this.selectedTab != null) {
                        this.selectedTab.setPressed(false);
                        this.selectedTab.setSelected(false);
                    }
                    tab.setSelected(true);
                    this.selectedTab = tab;
                    this.selectedTab.select();
                }
            }
            // Every item returned by clear() is unpressed after the release.
            Vector items = clear();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ((CategoryTabButton) items.elementAt(i)).setPressed(false);
            }
        }

        /**
         * 转发事件给父类，并在满足条件时取消选中标签的按下状态。
         *
         * @param x 事件的 x 坐标。
         * @param y 事件的 y 坐标。
         */
        @Override
        public void onReleased(int x, int y) {
            super.onReleased(x, y);
            // While setHGap(y) is true, the selected tab's pressed state is dropped.
            if (setHGap(y) && this.selectedTab != null) {
                this.selectedTab.setPressed(false);
            }
        }

        /**
         * 获取当前选中的类别标签按钮。
         *
         * @return 当前选中的类别标签按钮。
         */
        public CategoryTabButton getSelectedTab() {
            return this.selectedTab;
        }
    }

    /**
     * 配方类别标签按钮类，用于选择不同类别的配方。
     */
    private class CategoryTabButton extends LabelButton {
        /**
         * 类别索引。
         */
        private int categoryIndex;

        /**
         * 构造方法，初始化类别标签按钮。
         *
         * @param font          标签的字体。
         * @param text          标签的文本。
         * @param categoryIndex 类别索引。
         */
        public CategoryTabButton(Font font, String text, int categoryIndex) {
            super(font, text);
            this.categoryIndex = categoryIndex;
        }

        /**
         * 获取类别索引。
         *
         * @return 类别索引。
         */
        public int getCategoryIndex() {
            return this.categoryIndex;
        }

        /**
         * 选择当前类别，更新相关界面元素。
         */
        public void select() {
            // category is set before refreshList(), which reads it. The recipe selection, material
            // rows and amount are all reset, so nothing from the previous category stays selected.
            CraftScreen.this.category = this.categoryIndex;
            CraftScreen.this.materialPanel.clearSlots();
            CraftScreen.this.recipePanel.clearItems();
            CraftScreen.this.materialPanel.clearSlots();
            CraftScreen.this.amountSelector.reset();
            CraftScreen.this.refreshList();
        }
    }

    /**
     * 配方项目类，用于展示单个配方的信息。
     */
    private class RecipeItem extends ListItem {
        /**
         * 配方项目的边框图片。
         */
        private ImageLayer frame;
        /**
         * 配方项目的分隔线图片。
         */
        private ImageLayer line;
        /**
         * 配方项目的条状图片。
         */
        private ImageLayer strip;
        /**
         * 配方项目的图标动画列表。
         */
        private AnimationList icon;
        /**
         * 配方项目的类型文字图片。
         */
        private Image typeWord;
        /**
         * 配方项目的名称标签。
         */
        private TextLabel nameLabel;
        /**
         * 配方项目的描述标签。
         */
        private TextLabel qtyLabel;
        /**
         * 配方项目的文字颜色。
         */
        private int textColor = 16777215;
        /**
         * 配方项目对应的配方信息。
         */
        private ProgramInfo formula;

        /**
         * 构造方法，初始化配方项目。
         *
         * @param image 配方项目的边框图片。
         */
        public RecipeItem(Image image) {
            // Only the frame is set here. The other images and labels are created in setFormula,
            // and draw() skips them while formula is null.
            this.frame = new ImageLayer(image);
            setRect(this.posX, this.posY, this.frame.getWidth(), this.frame.getHeight(), this.alignment);
        }

        /**
         * 根据类型获取对应的文字图片。
         *
         * @param type 配方类型。
         * @return 对应类型的文字图片，若类型无效则返回 null。
         */
        public Image getTypeWord(int type) {
            Image word;
            // Lengths 4, 5 and 6 share one word image, and lengths outside 1 to 8 get null.
            switch (type) {
                case 1:
                    word = loadImage("word_alchemy.png", 7);
                    break;
                case 2:
                    word = loadImage("word_cuisine.png", 7);
                    break;
                case 3:
                    word = loadImage("word_material.png", 7);
                    break;
                case 4:
                case 5:
                case 6:
                    word = loadImage("word_forge.png", 7);
                    break;
                case 7:
                    word = loadImage("word_rough.png", 7);
                    break;
                case 8:
                    word = loadImage("word_special.png", 7);
                    break;
                default:
                    word = null;
                    break;
            }
            return word;
        }

        /**
         * 设置配方信息，并加载相关图片资源。
         *
         * @param formula 配方信息。
         */
        public void setFormula(ProgramInfo formula) {
            this.formula = formula;
            // The text colour is fixed when the row is built, from completeness at that moment;
            // rows are rebuilt on paging and on list changes.
            this.textColor = CraftScreen.this.hasAllMaterials(formula) ? 16777215 : 8750469;
            this.line = new ImageLayer(loadImage("line7.png", 5));
            this.strip = new ImageLayer(loadImage("strip7.png", 5));
            this.icon = new AnimationList(formula.getDevice().getFont());
            this.typeWord = getTypeWord(formula.getLength());
            String name = formula.getDevice().getText();
            // Lengths 1 and 2 show the plain name; others append the produced count, so a count of
            // 3 adds two spaces and x3.
            if (formula.getLength() != 1 && formula.getLength() != 2) {
                name = name + "  x" + formula.getDevice().getMaxExp();
            }
            this.nameLabel = new TextLabel(Fonts.fontSize20, name);
            this.nameLabel.setBaseColor(this.textColor);
            this.qtyLabel = new TextLabel(Fonts.fontSize20, formula.getDevice().getDescription());
            this.qtyLabel.setBaseColor(this.textColor);
        }

        /**
         * 绘制配方项目。
         *
         * @param g 图形上下文对象。
         */
        @Override
        public void draw(Graphics g) {
            // While getNormalImage() is true the frame shifts by 1 pixel. The other parts are
            // placed relative to the frame and move with it.
            if (getNormalImage()) {
                this.frame.place(getPosX() + 1, getPosY() + 1, 3);
            } else {
                this.frame.place(getPosX(), getPosY(), 3);
            }
            this.frame.draw(g);
            if (this.formula != null) {
                this.line.place(this.frame.getLeft() + 72, this.frame.getPosY(), 6);
                this.line.draw(g);
                this.strip.place(this.frame.getRight() - 6, this.frame.getTop() + 6, 24);
                this.strip.draw(g);
                this.nameLabel.place(this.line.getLeft() + 8, this.line.getTop() - 6, 36);
                this.nameLabel.draw(g);
                this.qtyLabel.place(this.line.getLeft() + 8, this.line.getBottom() + 6, 20);
                this.qtyLabel.draw(g);
                this.icon.place(this.frame.getLeft() + 40, this.frame.getPosY() - 2, 3);
                this.icon.draw(g);
                g.drawImageAligned(this.typeWord, this.strip.getRight() - 16, this.strip.getPosY(), 10);
            }
        }

        /**
         * 设置选中状态的文字颜色。
         *
         * @param selected 是否选中。
         */
        public void setSelectedColor(boolean selected) {
            if (this.nameLabel != null) {
                // A selected name uses a fixed highlight colour, and deselecting restores the
                // completeness colour.
                this.nameLabel.setBaseColor(selected ? 16763955 : this.textColor);
            }
        }

        /**
         * 获取配方项目对应的配方信息。
         *
         * @return 配方项目对应的配方信息。
         */
        public ProgramInfo getFormula() {
            return this.formula;
        }
    }

    /**
     * 类别切换按钮类，用于切换显示所有配方或可制造配方。
     */
    private class CategoryToggleButton extends TextButton {
        /**
         * 构造方法，初始化类别切换按钮。
         */
        public CategoryToggleButton() {
            // The label depends on showAll, so setText is repeated after each toggle.
            setText(getLabel());
        }

        /**
         * 获取按钮的标签文本。
         *
         * @return 按钮的标签文本。
         */
        private String getLabel() {
            return CraftScreen.this.showAll ? "全部" : "可制造(材料齐全)";
        }

        /**
         * 处理点击事件，切换显示所有配方或可制造配方。
         */
        @Override
        public void onClaim() {
            boolean on = true;
            int index = 0;
            SoundEffects.playSound((byte) 4, 1);
            CategoryTabButton tab = CraftScreen.this.categoryTabs.getSelectedTab();
            // Nothing changes until a tab is selected, which updateCounts does once the recipes
            // arrive.
            if (tab != null) {
                CraftScreen craftScreen = CraftScreen.this;
                if (CraftScreen.this.showAll) {
                    on = false;
                }
                // showAll is flipped: true becomes false, and false becomes true.
                craftScreen.showAll = on;
                setText(getLabel());
                CraftScreen.this.materialPanel.clearSlots();
                CraftScreen.this.recipePanel.clearItems();
                // This makes the same choice as refreshList but indexes by the selected tab, which
                // matches category because select() set category from that same tab.
                Vector bucket;
                if (CraftScreen.this.showAll) {
                    bucket = CraftScreen.this.recipeBuckets[tab.getCategoryIndex()];
                } else {
                    bucket = CraftScreen.this.recipeStore.buckets[tab.getCategoryIndex()];
                }
                // The bucket is copied for the same reason as in refreshList: setItems empties the
                // panel's previous list.
                Vector items = new Vector();
                while (index < bucket.size()) {
                    items.addElement(bucket.elementAt(index));
                    index++;
                }
                // setItems returns to the first page; the selection was already cleared by
                // clearItems.
                CraftScreen.this.recipePanel.setItems(items);
            }
        }
    }
}
