package app.ui.skill;

import app.engine.GameCanvas;
import app.game2.Util;
import app.sprite.Sprite;
import app.ui.frame.ProgressBar;
import app.graphics.Fonts;
import app.graphics.TextLabel;

import javax.a.b.d_2;
import javax.a.b.e_2;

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
    private d_2 font;
    private String text;

    public ExpPanel(int width, int height, int current, int max) {
        this.barColor = 16777215;
        this.font = Fonts.normalFont;
        d_2 labelFont = d_2.a(0, 2, 18);

        if (max == 0 && current == 0) {
            text = "--/--";
            maxExp = Util.scaleByRatio(1, 1, width);
        } else {
            text = current + "/" + max;
            if (text.length() > 12) {
                font = Fonts.smallFont;
            }
            maxExp = Util.scaleByRatio(current, max, width);
        }

        this.expBar = new ProgressBar(loadImage("exp_strip.png", 5), Math.min(width, maxExp));
        this.expShadowBar = new ProgressBar(loadImage("exp_strip_shadow.png", 5), width);
        this.label = new TextLabel(labelFont, "Exp");
        label.setColor(16777215);
        setRect(posX, posY, width, height, alignment);
    }

    @Override
    public void draw(e_2 g) {
        label.place(getLeft(), getTop() - 2, 20);
        label.draw(g);

        expBar.place(getLeft(), label.getBottom() + 3, 20);
        expShadowBar.place(getLeft(), label.getBottom() + 3, 20);

        expShadowBar.draw(g);
        expBar.draw(g);

        g.b(barColor);
        g.a(font);
        g.a(text, getRight() - 6, expBar.getTop() - 3, 40);
        g.a(GameCanvas.defaultFont);
    }

    @Override
    public void onDetach() {
        if (expBar != null) expBar.dispose();
        if (expShadowBar != null) expShadowBar.dispose();
    }
}
