/*
 * Draws the results panel: a framed box with the win image, the listed names in two columns, a
 * loot header with experience and reputation gains, any extra labels, and a countdown at the
 * bottom. ResultPanel fills items, the gains and the seconds, and redraws this each frame while
 * finished.
 */
package app.battle3;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.battle6.Interpolator;
import app.sprite.FrameSprite;
import app.sprite.Sprite;

import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ResultPanel2 extends Sprite {
    /**
     * Set, with reputationGained, by ResultPanel's 142 handler.
     */
    int expGained;
    private FrameSprite frame;
    private Vector items;
    int reputationGained;
    /**
     * ResultPanel decrements this once a second and ends the session after 1.
     */
    public int remainingSeconds = 30;
    private Vector labels;
    private Image winImage;

    public ResultPanel2(int i, int i2, int i3, int i4, int i5) {
        setRect(i, i2, i3, i4, i5);
        this.frame = new FrameSprite(loadImage("f.png", 12), getLeft(), getTop(), getWidth(), getHeight(), 20);
        this.winImage = loadImage("win.png", 12);
        this.items = new Vector();
        this.labels = new Vector();
    }

    public void addItem(String name, int level) {
        // Stored as display text, such as name (Lv.3).
        this.items.addElement(name + " (Lv." + level + ")");
    }

    @Override
    public void draw(Graphics g) {
        this.frame.draw(g);
        g.drawImageAligned(this.winImage, getPosX(), getTop() + 80, 33);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            String item = (String) items.elementAt(i);
            // Even indexes go in the left column and odd ones in the right, 20 pixels per row:
            // with 5 items, indexes 0 and 1 share row 0, 2 and 3 row 1, and 4 row 2.
            int col = (i % 2 == 0) ? getLeft() + 24 : getPosX() + 24;
            int row = getTop() + 96;
            Interpolator.drawOutlined(g, item, col, row + (i / 2) * 20, 20, 0xffffff, 0);
        }
        // The loot header sits below the rounded-up item row count: 5 items take 3 rows, giving
        // top + 208.
        int y = getTop() + 148 + 20 * (
            (items.size() % 2 == 0) ? items.size() / 2 : (items.size() / 2) + 1
        );

        Interpolator.drawOutlined(g, "战利品", getPosX(), y, 33, 0xffffff, 0);
        g.setColor(0xffffff);
        g.drawLine(getLeft() + 24, y + 2, getLeft() + getWidth() - 24, y + 2);
        // Experience goes in the left column and reputation in the right, 10 pixels under the
        // header.
        Interpolator.drawOutlined(g, "+" + this.expGained + " 经验", getLeft() + 24, y + 10, 20, 0xffff00, 0);
        Interpolator.drawOutlined(g, "+" + this.reputationGained + " 声望", getPosX() + 24, y + 10, 20, 0xffff00, 0);
        int count2 = this.labels.size();
        for (int i = 0; i < count2; i++) {
            TextLabel layer = (TextLabel) this.labels.elementAt(i);
            // Labels use the same two-column grid, starting 30 pixels under the header.
            layer.place((i % 2 == 0) ? getLeft() + 24 : getPosX() + 24, y + 30 + (i / 2) * 20, 20);
            layer.draw(g);
        }
        Interpolator.drawTextWithFrame(g, Fonts.fontSize14, "剩余时间：" + this.remainingSeconds + "秒", getLeft() + 24, getBottom() - 6, 36, 0xffffff, 0);
    }

    @Override
    public void onDetach() {
        // After this the vectors are null, so draw must not be called again.
        this.items.removeAllElements();
        this.labels.removeAllElements();
        this.frame.dispose();
        this.winImage = null;
        this.items = null;
        this.labels = null;
    }
}
