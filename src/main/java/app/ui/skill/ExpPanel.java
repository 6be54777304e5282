/*
 * Builds an experience readout: an "Exp" caption, a fill bar drawn over a full-width shadow bar,
 * and a current/max text at the right. The constructor works out the text, font and fill width
 * once. Draw only lays out and paints these parts, and onDetach disposes the two bars.
 */
package app.ui.skill;

import app.engine.GameCanvas;
import app.game2.Util;
import app.sprite.Sprite;
import app.ui.frame.ProgressBar;
import app.battle6.Fonts;
import app.battle6.TextLabel;

import javax.graphics.Font;
import javax.graphics.Graphics;

/**
 * 经验值面板
 * 显示经验条、当前经验/最大经验
 */
public class ExpPanel extends Sprite {

    private int barColor;
    private ProgressBar expBar;
    private ProgressBar expShadowBar;
    private TextLabel label;
    private int maxExp;
    private Font font;
    private String text;

    public ExpPanel(int width, int height, int current, int max) {
        this.barColor = 16777215;
        this.font = Fonts.fontSize20;
        Font labelFont = Font.createFont(0, 2, 18);

        // When both values are 0 the text is "--/--" and the fill width comes from a 1/1 ratio.
        // Any other pair takes the ratio branch.
        if (max == 0 && current == 0) {
            text = "--/--";
            maxExp = Util.scaleByRatio(1, 1, width);
        } else {
            text = current + "/" + max;
            // Long pairs switch to the smaller font. For example, "1234567/8901234" is 15
            // characters.
            if (text.length() > 12) {
                font = Fonts.fontSize18;
            }
            maxExp = Util.scaleByRatio(current, max, width);
        }

        // The fill width is clamped to the panel width, so it can never be wider than the shadow
        // bar drawn beneath it.
        this.expBar = new ProgressBar(loadImage("exp_strip.png", 5), Math.min(width, maxExp));
        this.expShadowBar = new ProgressBar(loadImage("exp_strip_shadow.png", 5), width);
        this.label = new TextLabel(labelFont, "Exp");
        label.setBaseColor(16777215);
        setRect(posX, posY, width, height, alignment);
    }

    @Override
    public void draw(Graphics g) {
        label.place(getLeft(), getTop() - 2, 20);
        label.draw(g);

        expBar.place(getLeft(), label.getBottom() + 3, 20);
        expShadowBar.place(getLeft(), label.getBottom() + 3, 20);

        expShadowBar.draw(g);
        expBar.draw(g);

        g.setRgb(barColor);
        g.setFont(font);
        g.drawText(text, getRight() - 6, expBar.getTop() - 3, 40);
        // Restores the shared default font so that later drawing does not inherit this panel's
        // font.
        g.setFont(GameCanvas.defaultFont);
    }

    @Override
    public void onDetach() {
        if (expBar != null) expBar.dispose();
        if (expShadowBar != null) expShadowBar.dispose();
    }
}
