/*
 * Shows a skill's level badge, with a special count box and an intensify count box to its right.
 * Nothing is built or drawn until setSkill creates the three children from a skill record, and
 * each later call replaces them.
 */
package app.ui.skill;

import app.model.DisplayOptions;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 特殊技能面板
 * 显示技能等级、特殊技能次数和强化次数
 */
public class SpecialSkillPanel extends Sprite {

    private NumberLabel levelLabel;
    private SkillSlot specialSlot;
    private SkillSlot intensifySlot;

    /**
     * A fixed 64 by 40 box with an icon at the top left and current/max text at the bottom right.
     * When max is 0 it shows "--/--", so 3/0 becomes "--/--".
     */
    private class SkillSlot extends Sprite {
        private TextLabel valueLabel;
        private Image icon;

        public SkillSlot(Image icon, int current, int max) {
            setRect(posX, posY, 64, 40, alignment);
            this.icon = icon;
            String str = current + "/" + max;
            if (max == 0) {
                str = "--/--";
            }
            this.valueLabel = new TextLabel(Fonts.fontSize20, str);
            valueLabel.setBaseColor(16777215);
        }

        @Override
        public void draw(Graphics g) {
            g.drawImageAligned(icon, getLeft(), getTop(), 20);
            valueLabel.place(getRight(), getBottom(), 40);
            valueLabel.draw(g);
        }

        @Override
        protected void onDetach() {
            if (valueLabel != null) {
                valueLabel.dispose();
            }
        }
    }

    public SpecialSkillPanel(int width, int height) {
        setRect(posX, posY, width, height, alignment);
    }

    public void setSkill(DisplayOptions skill) {
        this.levelLabel = new NumberLabel(skill.getRowCount());
        // The special counts come from the record's min/max width, and the intensify counts from
        // its min/max height.
        this.specialSlot = new SkillSlot(ImageLoader.acquireImage("j_word_specialskill_small.png", 7), skill.getMinWidth(), skill.getMaxWidth());
        this.intensifySlot = new SkillSlot(ImageLoader.acquireImage("j_word_intensify.png", 7), skill.getMinHeight(), skill.getMaxHeight());
    }

    @Override
    public void draw(Graphics g) {
        if (levelLabel != null) {
            levelLabel.place(getLeft() + 16, getPosY(), 6);
            levelLabel.draw(g);

            // The intensify box sits 16 px in from the right edge, and the special box is placed
            // 16 px left of it, both 4 px above the badge. The intensify box must therefore be
            // placed first.
            if (intensifySlot != null) {
                intensifySlot.place(getRight() - 16, levelLabel.getPosY() - 4, 10);
                intensifySlot.draw(g);
            }

            if (specialSlot != null) {
                specialSlot.place(intensifySlot.getLeft() - 16, levelLabel.getPosY() - 4, 10);
                specialSlot.draw(g);
            }
        }
    }

    public void reset() {
        dispose();
    }
}
