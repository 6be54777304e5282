/*
 * Builds a scrolling list of skill rows over alternating background strips. Talent rows and
 * per-tier count rows come from profession data for a skill's job number, and growth rows are
 * inserted on request. Each row is one strip tall and as wide as the panel, so the rows line up
 * with the stripes that draw paints beneath the list. A TimedBar shows the scroll position:
 * onReleased starts it while the list scrolls, and reset disposes the list and resets the bar.
 */
package app.ui.skill;

import app.model.Channel;
import app.model.DisplayOptions;
import app.game2.TimedBar;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.state.ProfessionData;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

/**
 * 技能列表面板
 * 包含技能名称行、等级行、成长率行，支持滚动
 */
public class SkillListPanel extends Sprite {

    private ListSprite skillList;
    private Image stripImage;
    private int rowCount;
    private TimedBar scrollBar;

    // ========================================================================
    // 内部类：技能行
    // ========================================================================

    private class GrowthRow extends Sprite {
        private ImageLayer icon;
        private TextLabel nameLabel;
        private TextLabel valueLabel;

        public GrowthRow(String name, int value) {
            this.icon = new ImageLayer(loadImage("word_growth.png", 7));
            this.nameLabel = new TextLabel(Fonts.fontSize24, "" + name);
            nameLabel.setBaseColor(16449520);
            this.valueLabel = new TextLabel(Fonts.fontSize24, "" + value + '%');
            valueLabel.setBaseColor(16449520);
            // The row size reads the outer panel's width and strip height, so stripImage must be
            // loaded before any row is built.
            setRect(posX, posY, SkillListPanel.this.getWidth(), SkillListPanel.this.stripImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            icon.place(getRight() - 24, getPosY(), 10);
            icon.draw(g);

            nameLabel.place(getLeft() + 24, getPosY(), 6);
            nameLabel.draw(g);

            valueLabel.place(getLeft() + 192, getPosY(), 10);
            valueLabel.draw(g);
        }
    }

    /**
     * A row showing one tier's name and its level/max count. It is greyed when the level is 0 and
     * gets an extra mark when a nonzero level reaches the max.
     */
    private class SkillCountRow extends Sprite {
        private TextLabel nameLabel;
        private TextLabel countLabel;
        private TextLabel maxMark;

        public SkillCountRow(Channel channel, int level, int maxLevel) {
            this.nameLabel = new TextLabel(Fonts.fontSize24, "" + channel.getName());
            nameLabel.setBaseColor(16777215);

            StringBuffer sb = new StringBuffer();
            // Zero, full or overflowing levels get the plain "level/max" text. Only a partly
            // filled tier, such as 4 of 15, takes the marked form built below.
            if (level <= 0 || level >= maxLevel) {
                sb.append("" + level + '/' + maxLevel);
            } else {
                sb.append('¤');
                sb.append("");
                sb.append(level);
                sb.append('¤');
                sb.append("ffffff");
                sb.append("/");
                sb.append(maxLevel);
            }
            this.countLabel = new TextLabel(Fonts.fontSize24, sb.toString());
            countLabel.setBaseColor(16777215);

            if (level == 0) {
                countLabel.setBaseColor(7829367);
                nameLabel.setBaseColor(7829367);
            }

            // Requiring level != 0 keeps a 0/0 tier from getting the max mark.
            if (level != 0 && level == maxLevel) {
                this.maxMark = new TextLabel(Fonts.fontSize24, "");
                maxMark.setBaseColor(65280);
            }
            setRect(posX, posY, SkillListPanel.this.getWidth(), SkillListPanel.this.stripImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            nameLabel.place(getLeft() + 24, getPosY(), 6);
            nameLabel.draw(g);

            countLabel.place(getRight() - 24, getPosY(), 10);
            countLabel.draw(g);

            if (maxMark != null) {
                maxMark.place(getLeft() + 204, getPosY(), 10);
                maxMark.draw(g);
            }
        }
    }

    /**
     * A row for one talent: its name in its own colour, a talent icon at the right, and an extra
     * mark only when the channel's status is 1.
     */
    private class TalentRow extends Sprite {
        private ImageLayer icon;
        private TextLabel levelLabel;
        private TextLabel talentMark;

        public TalentRow(Channel channel) {
            this.levelLabel = new TextLabel(Fonts.fontSize24, "" + channel.getName());
            levelLabel.setBaseColor(12368252);

            if (channel.getStatus() == 1) {
                talentMark = new TextLabel(Fonts.fontSize20, "");
                talentMark.setBaseColor(16776960);
            }
            this.icon = new ImageLayer(loadImage("word_talent.png", 7));
            setRect(posX, posY, SkillListPanel.this.getWidth(), SkillListPanel.this.stripImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            icon.place(getRight() - 24, getPosY(), 10);
            icon.draw(g);

            levelLabel.place(getLeft() + 24, getPosY(), 6);
            levelLabel.draw(g);
            if (talentMark != null) {
                talentMark.place(getLeft() + 138, getPosY(), 6);
                talentMark.draw(g);
            }
        }
    }

    // ========================================================================
    // 外部类逻辑
    // ========================================================================

    public SkillListPanel(int width, int rows) {
        this(0, 0, width, rows, 20);
    }

    /**
     * The rows argument is used as a pixel height, both for the bounds and for sizing the list.
     */
    public SkillListPanel(int x, int y, int width, int rows, int anchor) {
        setRect(x, y, width, rows, anchor);
        this.stripImage = loadImage("strip3.png", 5);

        // 列表高度取整行高度
        int rowHeight = stripImage.getHeight();
        // Integer division keeps only whole rows. A 248 height with a 40 px strip gives 6 rows and
        // a 240 px list.
        int totalRows = rows / rowHeight;
        this.skillList = new ListSprite(width, totalRows * rowHeight);

        // 滚动条
        this.scrollBar = new TimedBar(skillList.getHeight());
    }

    @Override
    public void press(int x, int y) {
        if (skillList.isInside(x, y)) {
            skillList.press(x, y);
        }
    }

    /**
     * Loads profession data for the skill's job number, then adds every talent row, followed by
     * one count row per level tier.
     */
    public void loadSkills(DisplayOptions skill) {
        ProfessionData data = new ProfessionData();
        data.loadProfessions(skill.getColumnCount());

        // 天赋行
        Vector<Channel> talents = data.getProfessions();
        for (int i = 0; i < talents.size(); ++i) {
            TalentRow talentRow = new TalentRow(talents.elementAt(i));
            skillList.draw(talentRow);
        }

        // 等级行
        Vector<Channel> levels = data.getProfessionLevels();
        if (!levels.isEmpty()) {
            Channel previous = null;

            for (int i = 0; i < levels.size(); ++i) {
                Channel current = levels.elementAt(i);

                int level = 0;
                int maxLevel = 0;

                // Tier heights are cumulative caps: the first tier spans 0 to its own height, and
                // each later tier spans the gap from the previous one. With heights 10 and 25 and
                // skill level 14, the rows are 10/10 and min(15, 14-10) = 4/15.
                if (previous == null) {
                    previous = levels.firstElement();
                    maxLevel = previous.getHeight();
                    level = Math.min(maxLevel, skill.getRowCount());
                } else {
                    maxLevel = current.getHeight() - previous.getHeight();
                    // max(0, ...) keeps tiers above the skill's level at 0 instead of going
                    // negative.
                    level = Math.min(maxLevel, Math.max(0, skill.getRowCount() - previous.getHeight()));
                    previous = current;
                }

                skillList.draw(new SkillCountRow(current, level, maxLevel));
            }
        }
    }

    public void addGrowthRow(String name, int value) {
        // Passes rowCount as the position, so successive calls pass 0, 1, 2 until reset sets it
        // back to 0.
        skillList.draw(new GrowthRow(name, value), rowCount);
        rowCount++;
    }

    @Override
    public void draw(Graphics g) {
        skillList.place(getLeft(), getTop(), 20);

        // 绘制交替背景
        int rows = skillList.getHeight() / stripImage.getHeight();
        for (int i = 0; i < rows; ++i) {
            if (i % 2 == 0) {
                g.drawImageAligned(stripImage, skillList.getPosX(), skillList.getPosY() - (stripImage.getHeight() * rows >> 1) + stripImage.getHeight() * i, 17);
            }
        }

        // The list contents and the scroll bar are drawn only when getScrollOffset() is false. The
        // bar is sized from the list's top, its first item, its offset, its height and its content
        // height.
        if (!skillList.getScrollOffset()) {
            skillList.draw(g);
            scrollBar.place(skillList.getRight() - 15, skillList.getPosY(), 6);
            scrollBar.adjust(skillList.getTop(), skillList.getHeadItem().getTop(), skillList.getOffset(), skillList.getHeight(), skillList.getContentHeight());
            scrollBar.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        skillList.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        skillList.onReleased(x, y);
        // The bar's timer starts only after a release that leaves the list scrolling.
        if (skillList.isScrolling()) {
            scrollBar.start();
        }
    }

    public void reset() {
        // rowCount returns to 0 so that the next growth rows start from position 0 again.
        skillList.dispose();
        scrollBar.reset();
        rowCount = 0;
    }

    @Override
    public void onDetach() {
        if (skillList != null) skillList.dispose();
    }
}
