/*
 * Shows a scrolling list of skill rows, one per Category, ordered by depth, each with rune icons
 * for its Episode items, and reports taps through a SelectListener. Construction creates a
 * SkillList with five empty rows and starts a SkillLoader, which registers a reader and sends
 * command 0x4f. The reply marks selected episodes and the expanded state directly on the
 * Categories in the shared Hashtable. It then either fills the rows sorted by depth (first load)
 * or rewrites existing rows by depth (reload). Touch input passes through press, release and
 * onReleased to SkillList, which keeps one selected row; scrollTo picks a row by sort order and
 * drives a star flash from draw.
 */
package game.lottery;

import app.data2.ColorUtil;
import app.model.Category;
import app.model.Episode;
import app.effects2.EffectGroup;
import app.effects2.StarFlash;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.skill.NumberLabel;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.engine.GameCanvas;
import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

/**
 * 技能面板组件
 * 按深度排列显示技能行，支持选中
 */
public class SkillPanel extends app.sprite.Sprite {

    // 技能列表
    private SkillList skillList;

    // 选择监听器
    private app.ui.listener3.SelectListener listener;

    // 技能数据表
    private Hashtable skills;

    // 是否已加载完成
    private boolean loaded;

    /**
     * 构造函数
     *
     * @param skills  技能数据表
     * @param posX    X坐标
     * @param posY    Y坐标
     * @param align   对齐方式
     */
    public SkillPanel(Hashtable skills, int posX, int posY, int align) {
        setRect(posX, posY, 569, 356, align);

        // The list is created after setRect, so getPosX and getTop already reflect the requested
        // position.
        skillList = new SkillList(getPosX(), getTop(), 569, getHeight(), 17);

        this.skills = skills;
        // The first load passes false, so the reply fills empty rows through addSorted; reload
        // passes true instead.
        new SkillLoader(skills, false);
    }

    /**
     * 按深度排序
     *
     * @param nodes 节点列表
     * @return 排序后的列表
     */
    private Vector sortByLevel(Vector nodes) {
        // This is a binary insertion sort by getDepth. Each node after the first is inserted where
        // the search ends, and equal depths go after existing ones, so ties keep the input order,
        // which comes from Hashtable.elements and is not fixed.
        Vector sorted = new Vector();

        if (!nodes.isEmpty()) {
            sorted.addElement(nodes.firstElement());
        }

        for (int i = 1; i < nodes.size(); i++) {
            Category n1 = (Category) nodes.elementAt(i);

            int pos = 0;
            int low = 0;
            int high = sorted.size() - 1;
            boolean found = false;

            while (low <= high) {
                pos = (low + high) >> 1;

                Category n2 = (Category) sorted.elementAt(pos);

                // found records only the last comparison: true inserts before sorted[pos], false
                // inserts after it. For example, with sorted depths [1, 3, 3] and a new 3, the
                // search ends with low = 3 and the node is inserted at index 3, after both 3s.
                if (n1.getDepth() < n2.getDepth()) {
                    high = pos - 1;
                    found = true;
                } else {
                    low = pos + 1;
                    found = false;
                }
            }

            if (found) {
                sorted.insertElementAt(nodes.elementAt(i), pos);
            } else {
                sorted.insertElementAt(nodes.elementAt(i), pos + 1);
            }
        }

        return sorted;
    }

    /**
     * 添加排序后的技能
     *
     * @param skills 技能表
     */
    private void addSorted(Hashtable skills) {
        Vector t1 = new Vector();

        // Despite the name, this enumerates the table's values (the Category objects), not its
        // keys.
        Enumeration keys = skills.elements();

        while (keys.hasMoreElements()) {
            t1.addElement((Category) keys.nextElement());
        }

        Vector sorted = sortByLevel(t1);
        int s = sorted.size();

        // addSkill fills empty rows first, so the rows end up in depth order from the top.
        for (int i = 0; i < s; i++) {
            skillList.addSkill((Category) sorted.elementAt(i));
        }
    }

    /**
     * 按深度更新已有行的技能数据
     *
     * @param skills 技能表
     */
    private void placeRows(Hashtable skills) {
        Enumeration keys = skills.elements();

        while (keys.hasMoreElements()) {
            Category n = (Category) keys.nextElement();
            // Depth n maps to row index n - 1, so depth 1 updates row 0. This relies on 1-based
            // depths and on each row already existing from the first load.
            SkillRow row = (SkillRow) skillList.getItem(n.getDepth() - 1);
            row.setSkill(n);
        }
    }

    /**
     * 选中指定技能所在的行并播放闪光效果
     *
     * @param skillId 技能ID
     */
    public void scrollTo(int skillId) {
        skillList.selectRowById(skillId);
    }

    @Override
    public void press(int x, int y) {
        if (skillList.isInside(x, y)) {
            skillList.press(x, y);
        }
    }

    /**
     * 设置选择监听器
     *
     * @param listener 监听器
     */
    public void setListener(app.ui.listener3.SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics g) {
        // Nothing is drawn, not even the scroll bar, while the list reports empty.
        if (!skillList.isEmpty()) {
            skillList.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        skillList.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        skillList.onReleased(x, y);
    }

    /**
     * Replays a press and a release at the item returned by onNormalClick, so release runs its
     * usual tap path. That path selects the row only if press highlighted it, which
     * SkillList.press does only while scrolling is set.
     */
    public void refreshSelection() {
        Sprite item = skillList.onNormalClick();

        if (item != null) {
            skillList.press(item.getPosX(), item.getPosY());
            skillList.release(item.getPosX(), item.getPosY());
        }
    }

    @Override
    protected void onDetach() {
        // This clears the Hashtable the caller passed in, so the caller's table is empty
        // afterwards.
        if (skills != null) {
            skills.clear();
        }

        if (skillList != null) {
            skillList.dispose();
        }
    }

    public void reload() {
        // A fresh loader sends the request again, and the true flag makes the reply rewrite rows
        // in place instead of adding them.
        new SkillLoader(skills, true);
    }

    public Category getSelectedSkill() {
        // Requires a selected row. addSkill selects the first filled row, so after a load with at
        // least one skill there is always one.
        return skillList.getSelectedRow().getSkill();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 技能数据加载器内部类
     * 从服务器获取技能数据
     */
    private class SkillLoader {
        private Hashtable skillMap;

        private boolean refresh;

        public SkillLoader(Hashtable skillMap, boolean refresh) {
            this.skillMap = skillMap;
            this.refresh = refresh;

            try {
                // The handler is registered before sending, and prepare returns "79", the decimal
                // form of 0x4f, which is also used to unregister.
                GameMain.screenFont.registerHandler(new SkillDataReader());
                GameMain.screenFont.sendCommand((byte) 0x4f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 技能数据读取器内部类
         */
        private class SkillDataReader implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(79);
            }

            @Override
            public void handle(ByteArrayInputStream byteIn) {
                try {
                    ExtendedDataInput dataInput = new ExtendedDataInput(byteIn);

                    // The reply holds a row-count byte, then for each row: a short id, a
                    // slot-count byte with that many shorts, then a count byte with that many
                    // booleans.
                    byte rows = dataInput.readByte();

                    for (int i = 0; i < rows; i++) {
                        // The short id is turned into its decimal string to match the table's
                        // keys. An unknown id yields null, and any later use of node throws, which
                        // ends the parse in the catch with loaded still false.
                        Category node = (Category) skillMap.get(String.valueOf(dataInput.readShort()));

                        byte slots = dataInput.readByte();

                        for (int j = 0; j < slots; j++) {
                            short type = dataInput.readShort();
                            Vector items = node.getItems();

                            for (int k = 0; k < items.size(); k++) {
                                Episode slot = (Episode) items.elementAt(k);

                                // Only the first Episode with a matching index is marked. This
                                // code only ever sets the mark to true, so a reload can add
                                // selections but never remove them.
                                if (slot.getIndex() == type) {
                                    slot.setSelected(true);
                                    break;
                                }
                            }
                        }

                        byte next = dataInput.readByte();

                        for (int j = 0; j < next; j++) {
                            boolean isVisible = dataInput.readBoolean();
                            // Each boolean overwrites the last, so only the final one counts; a
                            // count of zero leaves the expanded state unchanged.
                            node.setExpanded(isVisible);
                        }
                    }

                    dataInput.close();

                    // Both paths run only after the whole reply has been parsed, so the rows see
                    // the final selected and expanded states.
                    if (refresh) placeRows(skillMap);
                    else addSorted(skillMap);

                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is outside the try, so the handler is removed on success and on failure.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * 技能列表内部类
     * 可滚动的技能列表
     */
    private class SkillList extends app.sprite.ScrollPanel {
        // 闪光效果
        private EffectGroup flashEffect;

        // 当前选中行
        private SkillRow selectedRow;

        // 待选中行
        private SkillRow targetRow;

        // 行背景
        private Image rowImage = new app.ui.frame.ProgressBar(loadImage("rect5.png", 5), 545).getImage();

        // 滚动条
        private app.game2.TimedBar scrollBar;

        /**
         * The scroll bar is 24 pixels shorter than the list.
         */
        public SkillList(int posX, int posY, int width, int height, int align) {
            super(posX, posY, width, height, align);
            scrollBar = new app.game2.TimedBar(getHeight() - 24);

            // Five empty rows exist from the start, and addSkill fills them before appending more.
            for (int i = 0; i < 5; i++) {
                super.addItem(new SkillRow(rowImage));
            }
        }

        /**
         * 根据技能ID选中行
         *
         * @param skillId 技能ID
         */
        public void selectRowById(int skillId) {
            // onCloseClick() serves as the row count here, as it does in addSkill.
            for (int i = 0; i < onCloseClick(); i++) {
                SkillRow r = (SkillRow) getItem(i);

                // Empty rows have no skill and are skipped.
                if (r.getSkill() != null && r.getSkill().getSortOrder() == skillId) {
                    targetRow = r;
                    break;
                }
            }

            // Creating the effect starts the work: draw sees a non-null flashEffect, moves the
            // selection to targetRow and launches the particles.
            if (targetRow != null) {
                flashEffect = new EffectGroup();
            }
        }

        @Override
        public void press(int x, int y) {
            super.press(x, y);

            // Rows highlight on press only while the inherited scrolling flag is set.
            if (scrolling) {
                SkillRow row = (SkillRow) itemAt(x, y);

                if (row != null) row.setHighlighted(true);
            }
        }

        /**
         * 添加技能
         *
         * @param skill 技能数据
         */
        public void addSkill(Category skill) {
            // The first row without a skill is reused, and it is selected if nothing is selected
            // yet, so the first skill added becomes the default selection.
            int c = onCloseClick();

            for (int i = 0; i < c; i++) {
                SkillRow r = (SkillRow) getItem(i);

                if (r.getSkill() == null) {
                    r.setSkill(skill);

                    if (selectedRow == null) {
                        selectedRow = r;
                        selectedRow.setPressed(true);
                    }
                    return;
                }
            }

            // Once every row is filled, a new row is appended, and the default-selection check
            // then looks at the item returned by onNormalClick.
            SkillRow r = new SkillRow(rowImage);
            r.setSkill(skill);

            addItem(r);

            // The first row is selected by default when no row is selected yet.
            if (selectedRow == null && ((SkillRow) onNormalClick()).getSkill() != null) {
                selectedRow = (SkillRow) onNormalClick();
                selectedRow.setPressed(true);
            }
        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);

            // While a flash is pending, every frame re-applies the selection to targetRow, so a
            // row picked by touch during the flash is unpressed again until the flash finishes.
            if (flashEffect != null) {
                if (selectedRow != null) {
                    selectedRow.setPressed(false);
                }

                selectedRow = targetRow;

                selectedRow.setPressed(true);

                // The particles are added and started once, on the first frame the group is not
                // active: 20 StarFlash effects, each given a random value from 0 to 1500.
                if (!flashEffect.isActive()) {
                    flashEffect.setRect(targetRow.getLeft(), targetRow.getTop(), targetRow.getWidth(), targetRow.getHeight(), 20);

                    Vector particles = new Vector();

                    for (int i = 0; i < 20; i++) {
                        particles.add(new StarFlash(app.battle6.Interpolator.randomBetween(0, 1500)));
                    }

                    flashEffect.addEffects(particles);
                    flashEffect.start();
                }

                flashEffect.draw(g);

                // The finished group is disposed and nulled, which stops the per-frame selection
                // override.
                if (flashEffect.isFinished()) {
                    flashEffect.dispose();
                    flashEffect = null;
                }
            }

            // The scroll bar is refreshed and drawn on every frame after the rows, so it stays on
            // top.
            scrollBar.place(getRight() - 4, getPosY(), 6);
            scrollBar.adjust(getTop(), onNormalClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
            scrollBar.draw(g);
        }

        @Override
        public void release(int x, int y) {
            super.release(x, y);

            // A release counts as a tap only when isDragBeyond(y) is false and the row under the
            // finger was highlighted by press. It then plays sound 4, reports the skill and moves
            // the selection.
            if (!SkillPanel.this.skillList.isDragBeyond(y)) {
                SkillRow row = (SkillRow) itemAt(x, y);

                if (row != null && row.isHighlighted()) {
                    SoundEffects.playSound((byte) 4, 1);

                    // An empty row can still become selected, but the listener is not notified for
                    // it.
                    if (row.getSkill() != null && SkillPanel.this.listener != null) {
                        SkillPanel.this.listener.onResult(row.getSkill());
                    }

                    if (selectedRow != null) {
                        selectedRow.setHighlighted(false);
                        selectedRow.setPressed(false);
                    }

                    row.setPressed(true);
                    selectedRow = row;
                }
            }

            // Highlights are cleared on every release, whether it was a tap or not, so no row
            // stays lit.
            int c = items.size();

            for (int i = 0; i < c; i++) {
                SkillRow row = (SkillRow) items.elementAt(i);
                row.setHighlighted(false);
            }
        }

        @Override
        public void onReleased(int x, int y) {
            super.onReleased(x, y);

            if (isDragBeyond(y) && selectedRow != null) {
                selectedRow.setHighlighted(false);
            }

            // The scroll bar animation starts only if the list is still scrolling after the finger
            // lifts.
            if (isScrolling()) {
                scrollBar.start();
            }
        }

        @Override
        public void onDetach() {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    SkillRow row = (SkillRow) items.elementAt(i);

                    if (row != null) row.dispose();
                }

                items.removeAllElements();
            }

            if (selectedRow != null) {
                selectedRow.dispose();
            }

            if (scrollBar != null) {
                scrollBar.dispose();
            }
        }

        public SkillRow getSelectedRow() {
            return selectedRow;
        }
    }

    /**
     * 技能行内部类
     * 显示单个技能项
     */
    private class SkillRow extends app.ui3.ListItem {
        // 对应技能数据
        private Category skill;

        // 技能等级显示
        private RowLevel levelView;

        // 技能标题显示
        private RowTitle titleView;

        // 名称标签
        private TextLabel nameLabel;

        // 符文图标数组
        private RuneIcon[] runeIcons;

        // 是否选中
        private boolean highlighted;

        // 背景条
        private ImageLayer background;

        public SkillRow(Image image) {
            background = new ImageLayer(image);
            // Each row is 24 pixels wider and 8 pixels taller than its background image.
            setRect(posX, posY, image.getWidth() + 24, image.getHeight() + 8, alignment);
        }

        /**
         * 设置技能数据
         *
         * @param skill 技能数据
         */
        public void setSkill(Category skill) {
            this.skill = skill;
            // Every view is rebuilt from the Category, so a reload shows the new selected and
            // expanded states.
            levelView = new RowLevel(skill.getDepth());
            titleView = new RowTitle(skill.getTitle(), skill.getExpanded());

            nameLabel = new TextLabel(Fonts.fontSize18, "●" + " " + skill.getIconUrl());
            // Expanded skills get white text, and the others get gray.
            nameLabel.setBaseColor(skill.getExpanded() ? 0xffffff : 0x858585);

            runeIcons = new RuneIcon[skill.getItems().size()];

            for (int i = 0; i < skill.getItems().size(); i++) {
                // The icons are stored in reverse item order: with 3 items, runeIcons[0] is item
                // 2. Draw places icon i at 20 + 60*i pixels from the right edge, so the last item
                // appears rightmost and the first item leftmost.
                Episode item = (Episode) skill.getItems().elementAt(skill.getItems().size() - 1 - i);
                runeIcons[i] = new RuneIcon(item.getMode(), item.getMode(), item.getLength(), item.getSelected());
            }
        }

        @Override
        public void draw(Graphics g) {
            // There are two separate flags. The inherited isHighlighted, set on press, offsets the
            // background by one pixel; the highlighted field, set through setPressed, marks the
            // selected row and colors its title.
            if (isHighlighted()) {
                background.place(getPosX() + 1, getBottom() + 1, 33);
            } else {
                background.place(getPosX(), getBottom(), 33);
            }

            background.draw(g);

            if (titleView != null) {
                titleView.setHighlighted(highlighted);
                titleView.place(background.getLeft() + 152, background.getTop() + 24, 3);
                titleView.draw(g);
            }

            if (nameLabel != null) {
                nameLabel.place(background.getLeft() + 24, background.getBottom() - 10, 36);
                nameLabel.draw(g);
            }

            if (runeIcons != null) {
                for (int i = runeIcons.length - 1; i >= 0; i--) {
                    if (runeIcons[i] != null) {
                        runeIcons[i].place(background.getRight() - 20 - i * 60, background.getPosY(), 10);
                        runeIcons[i].draw(g);
                    }
                }
            }

            if (levelView != null) {
                levelView.place(background.getLeft() + 12, background.getTop() + 8, 6);
                levelView.draw(g);
            }
        }

        @Override
        public void setPressed(boolean highlighted) {
            // The selection flag lives only in this field, and getNormalImage returns it.
            this.highlighted = highlighted;
        }

        public Category getSkill() {
            return skill;
        }

        @Override
        public void onDetach() {
            if (background != null) {
                background.dispose();
            }

            if (titleView != null) {
                titleView.dispose();
            }

            skill = null;

            if (levelView != null) {
                levelView.dispose();
            }

            if (titleView != null) {
                titleView.dispose();
            }

            nameLabel = null;

            if (runeIcons != null) {
                for (int i = 0; i < runeIcons.length; i++) {
                    if (runeIcons[i] != null) runeIcons[i].dispose();
                }
            }
        }

        @Override
        public boolean getNormalImage() {
            return highlighted;
        }

        /**
         * 符文图标内部类
         */
        private class RuneIcon extends Sprite {
            private ImageLayer strip = new ImageLayer(loadImage("small_block.png", 5));

            private String runeName;

            private String bonusText;

            private int color;

            private Image runeImage;

            public RuneIcon(int iconId, int typeId, int val, boolean selected) {
                runeName = ColorUtil.getAttributeShortName(typeId);
                // Positive values get a plus sign, zero prints as 0, and negatives keep their
                // minus: 5 becomes "+5" and -3 stays "-3".
                bonusText = val > 0 ? "+" + val : String.valueOf(val);

                // Selected runes use the colored image and white text, and unselected ones use the
                // gray image and gray text.
                if (selected) {
                    color = 0xffffff;
                    runeImage = loadImage(new StringBuffer().append("rune_").append(iconId).append(".png").toString(), 6);
                } else {
                    color = 0x858585;
                    runeImage = loadImage(new StringBuffer().append("rune_gray_").append(iconId).append(".png").toString(), 6);
                }

                setRect(posX, posY, strip.getWidth(), strip.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                strip.place(getPosX(), getPosY(), 3);
                strip.draw(g);

                if (runeImage != null) {
                    g.drawImageAligned(runeImage, strip.getLeft() + 20, strip.getTop() + 23, 40);
                }

                // The font is switched to size 18 for the two texts and restored to the canvas
                // default afterwards, because later drawing uses the same Graphics state.
                g.setRgb(color);
                g.setFont(Fonts.fontSize18);

                g.drawText(runeName, getRight() - 3, getTop() + 6, 24);
                g.drawText(bonusText, getRight() - 3, getBottom() - 5, 40);
                g.setFont(GameCanvas.defaultFont);
            }

            @Override
            public void onDetach() {
                if (strip != null) {
                    strip.dispose();
                    strip = null;
                }
            }
        }

        /**
         * 技能标题显示内部类
         */
        private class RowTitle extends Sprite {
            // 文字颜色
            private int color = 0x858585;

            // 背景条
            private ImageLayer strip = new ImageLayer(loadImage("strip5.png", 5));

            // 文字标签
            private TextLabel label;

            public RowTitle(String title, boolean expanded) {
                label = new TextLabel(Font.createFont(0, 2, 24), title);

                if (expanded) {
                    this.color = 0xffffff;
                } else {
                    this.color = 0x858585;
                }

                label.setBaseColor(color);

                setRect(posX, posY, strip.getWidth(), strip.getHeight(), alignment);
            }

            public void setHighlighted(boolean highlighted) {
                // When selected, the title is tinted 0xffcc33; otherwise it returns to the white
                // or gray chosen at construction from expanded.
                label.setBaseColor(highlighted ? 0xffcc33 : color);
            }

            @Override
            public void draw(Graphics g) {
                strip.place(getPosX(), getPosY(), 3);
                strip.draw(g);

                label.place(strip.getPosX() - 64, strip.getPosY(), 6);
                label.draw(g);
            }

            @Override
            public void onDetach() {
                if (strip != null) {
                    strip.dispose();
                }
            }
        }

        /**
         * 技能等级显示内部类
         */
        private class RowLevel extends Sprite {
            private Image numberImage = loadImage("no1.png", 8);
            private NumberLabel levelText;

            public RowLevel(int level) {
                levelText = new NumberLabel(level);
                // The width is the image plus the number plus a 2-pixel gap. Draw puts the image
                // at the left edge and aligns the number to the right edge.
                setRect(posX, posY, numberImage.getWidth() + levelText.getWidth() + 2, numberImage.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                g.drawImageAligned(numberImage, getLeft(), getBottom(), 36);
                levelText.place(getRight(), getBottom(), 40);
                levelText.draw(g);
            }

            @Override
            public void onDetach() {
                if (levelText != null) {
                    levelText.dispose();
                }
            }
        }
    }
}
