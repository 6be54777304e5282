/*
 * Shows a prestige icon beside a number whose text is fixed at construction. The box is as wide as
 * the icon plus 4 pixels plus the text, and 24 pixels high. draw uses the same two-sided layout as
 * the other value labels, keyed on swapped.
 */
package ui.panel;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.sprite.ImageLayer;
import javax.graphics.Graphics;
import app.ui3.ListItem;

public class PrestigeLabel extends ListItem {
    private ImageLayer icon;
    private NumberLabelBase valueText;
    private int value;
    private boolean swapped;

    public PrestigeLabel(int initialValue) {
        this.value = initialValue;
        this.icon = new ImageLayer(loadImage("prestige.png", 9));
        this.valueText = new NumberLabelC(String.valueOf(initialValue));
        setRect(posX, posY, icon.getWidth() + 4 + valueText.getWidth(), 24, alignment);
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
}
