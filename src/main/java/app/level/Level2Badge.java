/*
 * A badge with the lv2 icon at the left and a NumberLabelC count at the right edge, 1 pixel above
 * the bottom, with 8 pixels between them; the inherited constructor builds it at 0,0 with anchor
 * 20.
 */
package app.level;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Level2Badge extends LevelBadge {
    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(icon, getLeft(), getBottom(), 36);
        counter.place(getRight(), getBottom() - 1, 40);
        counter.draw(g);
    }

    @Override
    protected Image loadIcon() {
        return loadImage("lv2.png", 8);
    }

    @Override
    protected NumberLabelBase createCounter() {
        return new NumberLabelC();
    }

    @Override
    protected int getPadding() {
        return 8;
    }
}
