/*
 * Keeps a list of buttons as one sprite, growing its width by 224 per button and its height by one
 * 40-pixel row per three, and forwards touches to them. press selects the first button under the
 * point; release claims any button for which onNormalClick() holds and that contains the point,
 * then deselects every button. draw re-places each button from the bottom-right corner on every
 * frame, so button positions are never stored here.
 */
package app.ui;

import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;

// Button list

public class ButtonList extends Sprite {
    private final int itemWidth = 224;
    private final int itemHeight = 40;
    private Vector items;

    public ButtonList() {
        this(0, 0, 20);
    }

    public ButtonList(int posX, int posY, int alignment) {
        setRect(posX, posY, width, height, alignment);
        items = new Vector();
    }

    public void removeAt(int position) {
        if (!items.isEmpty()) {
            width = Math.max(0, width - itemWidth);
            // Height is taken from the count after removal, one row per three items: with 4 items
            // it drops to 40 for the 3 that remain, and to 0 when none remain.
            height = ((items.size() + 1) / 3) * itemHeight;

            items.remove(position);
        }
    }

    @Override
    public void press(int x, int y) {
        Enumeration e = items.elements();

        while (e.hasMoreElements()) {
            ButtonBase button = (ButtonBase) e.nextElement();

            if (button.isInside(x, y)) {
                button.setSelected(true);

                break;
            }
        }
    }

    public void add(ButtonBase button) {
        width += itemWidth;
        // Height is computed from the count before adding: with 0 to 2 buttons present it becomes
        // 40, and with 3 present (the fourth coming in) it becomes 80.
        height = (items.size() / 3) * itemHeight + itemHeight;

        items.addElement(button);
    }

    public void insert(ButtonBase button, int position) {
        width += itemWidth;
        height = (items.size() / 3) * itemHeight + itemHeight;

        // position must lie between 0 and the current size for Vector.insertElementAt.
        items.insertElementAt(button, position);
    }

    @Override
    public void draw(Graphics g) {
        Enumeration e = items.elements();

        int count = 0;

        while (e.hasMoreElements()) {
            ButtonBase button = (ButtonBase) e.nextElement();

            // Buttons are anchored by their bottom-right corner; button n moves left by n times
            // 224 and up one 40-pixel row for every three earlier buttons, so the fourth (count 3)
            // sits at right - 672, bottom - 40.
            button.place(getRight() - count * itemWidth, getBottom() - (count / 3) * itemHeight, Graphics.BOTTOM | Graphics.RIGHT);
            button.draw(g);

            count++;
        }
    }

    @Override
    public void release(int x, int y) {
        Enumeration e = items.elements();

        while (e.hasMoreElements()) {
            ButtonBase button = (ButtonBase) e.nextElement();

            if (button.onNormalClick()) {
                if (button.isInside(x, y)) {
                    button.onClaim();
                }
            }

            button.setSelected(false);
        }
    }

    public void remove(ButtonBase button) {
        if (items.indexOf(button) != -1) {
            width = Math.max(0, width - itemWidth);
            height = ((items.size() + 1) / 3) * itemHeight;

            items.remove(button);
        }
    }

    /**
     * Returns the live vector, so buttons added or removed through it leave width and height
     * unchanged.
     */
    public Vector getItems() {
        return items;
    }

    @Override
    public void onDetach() {
        Enumeration e = items.elements();

        while (e.hasMoreElements()) {
            ButtonBase button = (ButtonBase) e.nextElement();

            button.dispose();
        }

        items.removeAllElements();
    }

    public void clear() {
        items.removeAllElements();

        width = 0;
        height = 0;
    }
}
