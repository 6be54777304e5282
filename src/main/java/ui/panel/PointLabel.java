/*
 * Shows a point icon beside a number in a box as wide as the icon, a 4-pixel gap and the text, and
 * 24 pixels high. setValue rewrites the text and refits the width, while setValueText replaces the
 * number widget itself.
 */
package ui.panel;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.sprite.ImageLayer;
import javax.graphics.Graphics;
import app.ui3.ListItem;

public class PointLabel extends ListItem {
    private ImageLayer icon;
    private NumberLabelBase valueText;
    private int value;
    private boolean swapped;

    public PointLabel(int initialValue) {
        this.value = initialValue;
        this.icon = new ImageLayer(loadImage("icon_point.png", 6));
        this.valueText = new NumberLabelC(String.valueOf(initialValue));
        setRect(posX, posY, icon.getWidth() + 4 + valueText.getWidth(), 24, alignment);
    }

    /**
     * The new widget is drawn from the next frame on, but the bounds stay as they were until
     * setValue refits them.
     */
    public void setValueText(NumberLabelBase newText) {
        this.valueText = newText;
    }

    @Override
    public void draw(Graphics gfx) {
        if (swapped) {
            icon.place(getRight(), getPosY(), 10);
            valueText.place(getLeft(), getPosY(), 6);
        } else {
            icon.place(getLeft(), getPosY(), 6);
            valueText.place(getRight(), getPosY(), 10);
        }

        icon.draw(gfx);
        valueText.draw(gfx);
    }

    public void setValue(int newValue) {
        this.value = newValue;
        valueText.setText(String.valueOf(newValue));
        setRect(posX, posY, icon.getWidth() + 4 + valueText.getWidth(), 24, alignment);
    }
}
