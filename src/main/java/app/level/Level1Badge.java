/*
 * A level badge showing the lv1 icon with a NumberLabelF count, or an infinity image instead of
 * the count when given the infinity sign.
 */
package app.level;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelF;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Level1Badge extends LevelBadge {
    private Image infinityImage;

    public Level1Badge() {
        this(0, 0, 20);
    }

    public Level1Badge(int left, int bottom, int anchor) {
        super(left, bottom, anchor);
    }

    @Override
    public void setText(String text) {
        // the infinity sign has its own image instead of digit glyphs
        if (text.equals("∞")) {
            // The width follows the base formula, with this image in place of the counter and a
            // padding of 8.
            infinityImage = loadImage("number_infinite.png", 8);
            width = icon.getWidth() + infinityImage.getWidth() + 8;
        } else {
            super.setText(text);
        }
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(icon, getLeft(), getBottom(), 36);
        // Once set, the infinity image is drawn instead of the counter until onDetach clears it,
        // even if later text is made of digits.
        if (infinityImage != null) {
            // The vertical position is the middle of the icon: with a 40-pixel icon it is bottom
            // minus 20.
            g.drawImageAligned(infinityImage, getRight(), getBottom() - (icon.getHeight() >> 1), 10);
        } else {
            counter.place(getRight(), getBottom() - 2, 40);
            counter.draw(g);
        }
    }

    @Override
    public void onDetach() {
        if (infinityImage != null) {
            infinityImage = null;
        }
    }

    @Override
    protected Image loadIcon() {
        return loadImage("lv1.png", 8);
    }

    @Override
    protected NumberLabelBase createCounter() {
        return new NumberLabelF();
    }

    @Override
    protected int getPadding() {
        return 8;
    }
}
