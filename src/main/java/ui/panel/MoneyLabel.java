/*
 * Shows a money icon beside a number, with a toggle that swaps their sides. Width is the icon
 * width plus a 4-pixel gap plus the text width, and height is a fixed 24.
 */
package ui.panel;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.sprite.ImageLayer;
import javax.graphics.Graphics;
import app.ui3.ListItem;

public class MoneyLabel extends ListItem {
    private ImageLayer icon;
    private NumberLabelBase valueText;
    private int value;
    private boolean swapped;

    public MoneyLabel(int initialValue) {
        this.value = initialValue;
        this.icon = new ImageLayer(loadImage("icon_money.png", 6));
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

    public void toggleSwapped() {
        swapped = !swapped;
    }

    /**
     * Recomputing the rect matters because a new value can change the digit count; for example,
     * going from 99 to 100 widens the text by one digit.
     */
    public void setValue(int newValue) {
        this.value = newValue;
        valueText.setText(String.valueOf(newValue));
        setRect(posX, posY, icon.getWidth() + 4 + valueText.getWidth(), 24, alignment);
    }
}
