/*
 * Lays out a number of star images in a small grid, or a single crown for large counts; the
 * constructor sizes the sprite from the count and draw picks the matching pattern.
 */
package app.ui;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class StarRating extends Sprite
{
    private Image starIcon;
    private Image crownIcon;

    private int count;

    private final byte cellWidth = 10;
    private final byte cellHeight = 10;

    public StarRating(int count)
    {
        this.count = count;

        this.starIcon = loadImage("star.png",5);

        // Sizes: four stars make a 20 by 20 block; below six, the width is min(3, count) cells and
        // the height is count / 3 rounded up, so five gives 30 by 20 and two gives 20 by 10.
        if (count == 4)
            setRect(posX, posY, 20, 20, alignment);
        else if (count < 6)
        {
            byte col = 3;
            setRect(posX, posY, Math.min(col, count) * cellWidth, (count % col == 0 ? count / col : count / col + 1) * cellHeight, alignment);
        }
        else
        {
            // Six or more stars are shown as a single crown icon.
            this.crownIcon = loadImage("icon_imperialcrown.png", 6);
            setRect(posX, posY, crownIcon.getWidth(), crownIcon.getHeight(), alignment);
        }
    }

    @Override
    public void draw(Graphics g)
    {
        if (count < 4)
        {
            for (int i = 0; i < count; i++)
            {
                // Rows of three grow upward from the bottom edge, with stars 10 px apart starting
                // 5 px in from the left.
                int col = i % 3;
                int row = i / 3;
                g.drawImageAligned(starIcon, getLeft() + 5 + col * 10, getBottom() - row * 10, 33);
            }
        }
        else if (count == 4)
        {
            for (int i = 0; i < count; i++)
            {
                int col = i % 2;
                int row = i / 2;
                g.drawImageAligned(starIcon, getLeft() + 5 + col * 10, getBottom() - row * 10, 33);
            }
        }
        else if (count == 5)
        {
            // Five stars put three along the top edge and the other two along the bottom, starting
            // at getPosX() - 5.
            for (int i = 0; i < 3; i++)
                g.drawImageAligned(starIcon, getLeft() + 5 + i * 10, getTop(), 17);

            for (int i = 0; i < count - 3; i++)
                g.drawImageAligned(starIcon, getPosX() - 10 + 5 + i * 10, getBottom(), 33);
        }
        else
        {
            if (crownIcon != null)
                g.drawImageAligned(crownIcon, getPosX(), getPosY(), 3);
        }
    }
}
