/*
 * A 24-by-24 checkbox item drawn as a white square with a grey outline and, when checked, a black
 * cross joining opposite corners.
 */
package app.ui;

import app.ui3.ListItem;
import javax.graphics.Graphics;

// Checkbox2

public class CheckBox2 extends ListItem {
    private boolean checked;

    public CheckBox2() {
        setRect(posX, posY, 24, 24, alignment);
    }

    @Override
    public void draw(Graphics g) {
        /* Draw white background */
        g.setRgb(0x00FFFFFF);
        g.fillRect(getLeft(), getTop(), getWidth(), getHeight());

        /* Draw border */
        g.setRgb(0x00CCCCCC);
        g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());

        /* Draw cross */
        if (checked) {
            g.setRgb(0x00000000);
            g.drawLine(getLeft(), getTop(), getRight(), getBottom());
            g.drawLine(getRight(), getTop(), getLeft(), getBottom());
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isInside(int x, int y) {
        // The touch area reaches 8 pixels past every edge, so the 24-pixel box answers within a
        // 40-pixel span; the outer bounds themselves are excluded.
        return (x > getLeft() - 8 && x < getRight() + 8 && y > getTop() - 8 && y < getBottom() + 8);
    }
}
