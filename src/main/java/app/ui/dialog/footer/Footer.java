/*
 * Draws a background strip with a divider panel near its right edge and a TabBar centred in the
 * space left of it, and passes presses inside the tabs and every release on to that TabBar.
 */
package app.ui.dialog.footer;

import app.sprite.Sprite;
import app.ui.InfoPanel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Footer extends Sprite
{
    private Image background;

    public TabBar tabs;
    private InfoPanel divider;

    public Footer(TabBar tabs)
    {
        this.background = loadImage("bottom_area.png", 5);

        this.tabs = tabs;

        this.divider = new InfoPanel();

        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    @Override
    public void press(int x, int y)
    {
        if (tabs.isInside(x, y))
            tabs.press(x, y);
    }

    @Override
    public void draw(Graphics g)
    {
        g.drawImageAligned(background, getLeft(), getTop(), 20);

        // The divider is placed first because the tab position below is computed from its left
        // edge; with the footer's left at 0 and the divider's left at 400, the tabs go to 200 - 24
        // = 176.
        divider.place(getRight() -8, getTop() + 10, 24);
        divider.draw(g);

        // Tabs are centred in the space left of the divider.
        tabs.place(getLeft() + ((divider.getLeft() - getLeft()) >> 1) - 24, getBottom() - 28, 33);
        tabs.draw(g);
    }

    @Override
    public void release(int x, int y)
    {
        this.tabs.release(x, y);
    }

    @Override
    public void onDetach()
    {
        background = null;

        if (tabs != null)
            tabs.dispose();

        if (divider != null)
            divider.dispose();
    }
}
