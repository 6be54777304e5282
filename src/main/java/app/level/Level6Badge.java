/*
 * A badge with the lv6 icon at the left and a PlainDigits count at the right edge, set on the
 * bottom line, with 2 pixels between them; the inherited constructor builds it at 0,0 with anchor
 * 20.
 */
package app.level;

import app.digits.NumberLabelBase;
import app.digits.PlainDigits;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Level6Badge extends LevelBadge {
    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(icon, getLeft(), getBottom(), 36);
        counter.place(getRight(), getBottom(), 40);
        counter.draw(g);
    }

    @Override
    protected Image loadIcon() {
        return loadImage("lv6.png", 8);
    }

    @Override
    protected NumberLabelBase createCounter() {
        return new PlainDigits();
    }

    @Override
    protected int getPadding() {
        return 2;
    }
}
