package game.menu.button;

import app.widget.MenuItem;

/**
 * Base menu button: subclasses set the icon and label images and override onClick.
 */
public class MenuButton extends MenuItem {
    protected javax.graphics.Image label;

    public MenuButton(int x, int y, int alignment) {
        super(x, y, alignment);
    }

    /**
     * Draws the button shifted by 2 pixels while pressed, then the icon and the label on it.
     */
    @Override
    public void draw(javax.graphics.Graphics g) {
        if (button.isPressed()) {
            button.place(getPosX() + 2, getPosY() + 2, 3);
        } else {
            button.place(getPosX(), getPosY(), 3);
        }

        button.draw(g);
        if (icon != null) {
            // The icon is placed relative to the button after the press shift, so it moves with
            // it.
            icon.place(button.getPosX() - 2, button.getPosY() - 13, 3);

            icon.draw(g);
        }

        if (label != null) {
            // The label sits 32 pixels below the button centre.
            g.drawImageAligned(label, button.getPosX(), button.getPosY() + 32, 3);
        }
    }

    @Override
    protected void drawExtra(javax.graphics.Graphics g) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void setSelected(boolean pressed) {
        button.setPressed(pressed);
    }
}
