/*
 * Switches between a scrolling list of skill cards and a detail view for one skill, holding only
 * one of them in currentPanel at a time. setSkills stores the skill list and opens the first
 * skill's detail view. Picking a card in the list opens that skill's detail view, and pressing the
 * top 80 px of the detail view rebuilds the list from the stored skills. Drawing and pointer
 * events are forwarded to whichever panel is current.
 */
package app.ui.skill;

import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.model.DisplayOptions;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.frame.NinePatch;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.ui3.ListItem;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

/**
 * 技能选择面板
 * 显示技能列表或技能详情面板
 */
public class SkillPickPanel extends Sprite {

    /**
     * Kept so the list can be rebuilt every time the user goes back from a detail view.
     */
    private Vector skills;
    /**
     * A background shared by every skill card, built once in the constructor.
     */
    private Image stripImage;
    private Sprite currentPanel;

    // ========================================================================
    // 内部类：主面板（显示技能列表）
    // ========================================================================

    private class DetailPanel extends Sprite {
        private ScrollPanel itemList;
        private SkillItem selectedItem;
        private TimedBar scrollBar;

        public DetailPanel(Vector skillList) {
            setRect(posX, posY, SkillPickPanel.this.getWidth(), SkillPickPanel.this.getHeight(), alignment);

            this.itemList = new ScrollPanel(getWidth(), getHeight());
            itemList.setVGap(4);
            // The bar spans six sevenths of the list height, e.g. 420 px for a 490 px list.
            this.scrollBar = new TimedBar(itemList.getHeight() * 6 / 7);

            for (int i = 0; i < skillList.size(); ++i) {
                DisplayOptions skill = (DisplayOptions) skillList.elementAt(i);
                itemList.addItem(new SkillItem(SkillPickPanel.this.stripImage, skill));
            }
        }

        @Override
        public void press(int x, int y) {
            if (itemList.isInside(x, y)) {
                itemList.press(x, y);
                // The pressed item is recorded even when it is null; release and onReleased check
                // for null before using it.
                selectedItem = (SkillItem) itemList.itemAt(x, y);
                if (selectedItem != null) {
                    selectedItem.setPressed(true);
                }
            }
        }

        @Override
        public void draw(Graphics g) {
            itemList.place(getPosX(), getPosY(), 3);
            itemList.draw(g);

            if (itemList.isOverflowing()) {
                scrollBar.place(itemList.getRight() + 6, itemList.getPosY(), 6);
                scrollBar.adjust(itemList.getTop(), itemList.onNormalClick().getTop(), itemList.getContentHeight(), itemList.getHeight(), itemList.getScrollOffset());
                scrollBar.draw(g);
            }
        }

        @Override
        public void release(int x, int y) {
            itemList.release(x, y);

            if (selectedItem != null) {
                // A pick needs both a selectable item and a release that is still inside it, so a
                // press dragged off the card selects nothing. showSkill replaces the outer
                // currentPanel, and the item is still set back to unpressed afterwards.
                if (selectedItem.isSelectable() && selectedItem.isInside(x, y)) {
                    SoundEffects.playSound((byte) 4, 1);
                    showSkill(selectedItem.getSkill());
                }
                selectedItem.setPressed(false);
            }
        }

        @Override
        public void onReleased(int x, int y) {
            itemList.onReleased(x, y);
            // Dragging past the limit cancels the pressed look before release.
            if (selectedItem != null && itemList.isDragBeyond(y)) {
                selectedItem.setPressed(false);
            }

            if (itemList.isScrolling()) {
                scrollBar.start();
            }
        }
    }

    // ========================================================================
    // 内部类：技能项
    // ========================================================================

    private class SkillItem extends ListItem {
        private NumberLabel levelLabel;
        private ImageLayer icon;
        private InfoBox intensifyInfo;
        private InfoBox specialInfo;
        private DisplayOptions skill;
        private JobPanel jobPanel;

        public SkillItem(Image bg, DisplayOptions skill) {
            this.skill = skill;
            this.icon = new ImageLayer(bg);
            this.jobPanel = new JobPanel();
            // The job number comes from getColumnCount and the level from getRowCount. The special
            // count uses min/max width and the intensify count uses min/max height, matching
            // SpecialSkillPanel.
            jobPanel.setJob(skill.getColumnCount());
            this.levelLabel = new NumberLabel(skill.getRowCount());
            this.specialInfo = new InfoBox(ImageLoader.acquireImage("j_word_specialskill_small.png", 7), skill.getMinWidth(), skill.getMaxWidth());
            this.intensifyInfo = new InfoBox(ImageLoader.acquireImage("j_word_intensify.png", 7), skill.getMinHeight(), skill.getMaxHeight());
            setRect(posX, posY, icon.getWidth(), icon.getHeight() + 16, alignment);
        }

        public void draw(Graphics g) {
            icon.place(getLeft(), getBottom(), 36);
            icon.draw(g);

            jobPanel.place(icon.getLeft() + 8, icon.getTop() + 10, 36);
            jobPanel.draw(g);

            levelLabel.place(icon.getLeft() + 28, icon.getPosY(), 6);
            levelLabel.draw(g);

            intensifyInfo.place(getRight() - 16, levelLabel.getPosY() - 4, 10);
            intensifyInfo.draw(g);

            specialInfo.place(intensifyInfo.getLeft() - 16, levelLabel.getPosY() - 4, 10);
            specialInfo.draw(g);
        }

        public DisplayOptions getSkill() {
            return skill;
        }
    }

    // ========================================================================
    // 内部类：信息框
    // ========================================================================

    private class InfoBox extends Sprite {
        private TextLabel label;
        private Image icon;

        public InfoBox(Image icon, int value, int total) {
            setRect(posX, posY, 64, 40, alignment);
            this.icon = icon;
            String str = value + "/" + total;
            if (total == 0) {
                str = "--/--";
            }
            this.label = new TextLabel(Fonts.fontSize20, str);
            label.setBaseColor(16777215);
        }

        @Override
        public void draw(Graphics g) {
            g.drawImageAligned(icon, getLeft(), getTop(), 20);
            label.place(getRight(), getBottom(), 40);
            label.draw(g);
        }

        @Override
        protected void onDetach() {
            if (label != null) {
                label.dispose();
            }
        }
    }

    // ========================================================================
    // 外部类逻辑
    // ========================================================================

    public SkillPickPanel(int width, int height) {
        setRect(posX, posY, width, height, alignment);

        Image bg = loadImage("rect14.png", 5);
        // The 300 by 72 nine-patch stretches rect14.png into the card background.
        NinePatch ninepatch = new NinePatch(bg, 300, 72);
        this.stripImage = ninepatch.getImage();
    }

    @Override
    public void press(int x, int y) {
        // Going back needs a detail view and a press strictly between its left and right edges and
        // within 80 px below its top. The detail view is then disposed and a fresh list is built
        // from skills.
        if (currentPanel instanceof SkillDetailPanel &&
                x > currentPanel.getLeft() &&
                x < currentPanel.getRight() &&
                y > currentPanel.getTop() &&
                y < currentPanel.getTop() + 80) {

            SoundEffects.playSound((byte) 4, 1);
            if (currentPanel != null) {
                currentPanel.dispose();
                currentPanel = null;
            }
            currentPanel = new DetailPanel(skills);
            return;
        }

        if (currentPanel.isInside(x, y)) {
            currentPanel.press(x, y);
        }
    }

    public void setSkills(Vector skillList) {
        this.skills = skillList;
        // An empty list leaves currentPanel unchanged.
        if (!skillList.isEmpty()) {
            showSkill((DisplayOptions) skillList.firstElement());
        }
    }

    private void showSkill(DisplayOptions skill) {
        currentPanel = new SkillDetailPanel();
        ((SkillDetailPanel) currentPanel).setSkill(skill);
    }

    @Override
    public void draw(Graphics g) {
        if (currentPanel != null) {
            currentPanel.place(getPosX(), getPosY(), 3);
            currentPanel.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        // Release events go to the current panel without a bounds check, so it can receive a
        // release for a press made elsewhere.
        currentPanel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        currentPanel.onReleased(x, y);
    }
}
