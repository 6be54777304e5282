package app.game2;

import java.util.Random;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Util
{
    public static final Random random = new Random();

    /**
     * get random number
     */
    public static final int randomInt(int max)
    {
        // Returns 0 for any max of 1 or less, so a zero max never reaches the modulo.
        if (max <= 1)
            return 0;
        else
            return Math.abs(random.nextInt()) % max;
    }

    public static final int scaleByRatio(int val, int max, int maxScale)
    {
        // Caps the ratio at 1 and treats a max of 0 as 1. For example, val 3, max 4 and maxScale
        // 100 give 75.
        return (int)(Math.min(1.0f, (float)val / (max == 0 ? 1 : max)) * maxScale);
    }

    /**
     * Moves approach half way towards val, at least by one
     */
    public static short approach(int val, int approach)
    {
        if (approach != val)
        {
            if (approach < val)
                approach += Math.max(1, (val - approach) >> 1);
            else
                approach -= Math.max(1, (approach - val) >> 1);
        }

        // The result is truncated to short, so values outside the short range wrap around.
        return (short)approach;
    }


    /**
     * Draws a border. Border must be defined with a size of 8
     * (assuming they fit accordingly)
     */
    public static final void drawBorder(Graphics g, Image[] border,
        int xPos, int yPos, int width, int height, int anchor)
    {
        // convert the anchor to the upper-left corner
        switch (anchor)
        {
            case 17: // horizontal center, top
                xPos -= (width >> 1);
                break;

            case 3: // horizontal center, vertical center
                xPos -= (width >> 1);
                yPos -= (height >> 1);
                break;

            case 24: // right, top
                xPos -= width;
                break;

            case 10: // right, vertical center
                xPos -= width;
                yPos -= (height >> 1);
                break;

            case 6: // left, vertical center
                yPos -= (height >> 1);
                break;

            case 33: // horizontal center, bottom
                xPos -= (width >> 1);
                yPos -= height;
                break;

            case 40: // right, bottom
                xPos -= width;
                yPos -= height;
                break;

            case 36: // left, bottom
                yPos -= height;
                break;
        }

        // Every piece is assumed to be the size of border[0]. Pieces run clockwise from the
        // top-left corner (0) to the left edge (7).
        int border_width  = border[0].getWidth();
        int border_height = border[0].getHeight();
        // Number of edge tiles plus one; the loops below run from 1 to n_h - 1.
        int n_h = (width  - border_width  * 2) / border_width  + 1;
        int n_v = (height - border_height * 2) / border_height + 1;
        int x = xPos + width  - border_width;
        int y = yPos + height - border_height;
        // When the size is not a whole multiple of the tile, an extra edge tile is placed against
        // the far corner to fill the gap.
        boolean endBorderW = (width  % border_width  == 0);
        boolean endBorderH = (height % border_height == 0);

        // paint background
        g.setRgb(0xffffff);
        g.fillRect(
            xPos + border_width,
            yPos + border_height,
            width  - border_width  * 2,
            height - border_height * 2);

        // top/bottom
        for (int i = 1;i < n_h;i++)
        {
            // top
            g.drawImageAligned(
                border[1],
                xPos + (i * border_width), yPos,
                20); // top, left

            // bottom
            g.drawImageAligned(
                border[5],
                xPos + (i * border_width), y,
                20); // top, left
        }

        // top-right & bottom-right
        if (!endBorderW)
        {
            g.drawImageAligned(border[1], x, yPos, 24); // top, right
            g.drawImageAligned(border[5], x, y, 24); // top, right
        }

        // left/right
        for (int i = 1;i < n_v;i++)
        {
            // left
            g.drawImageAligned(
                border[7],
                xPos, yPos + (i * border_height),
                20); // top, left

            // right
            g.drawImageAligned(
                border[3],
                x, yPos + (i * border_height),
                20); // top, left
        }

        // bottom-right & bottom-left
        if ((height > border_height * 2) && !endBorderH)
        {
            g.drawImageAligned(border[3], x, y, 36); // bottom, left
            g.drawImageAligned(border[7], xPos, y, 36); // bottom, left
        }

        // paint corners (top & bottom each left & right)
        g.drawImageAligned(border[0], xPos, yPos, 20);
        g.drawImageAligned(border[2], x, yPos, 20);
        g.drawImageAligned(border[6], xPos, y, 20);
        g.drawImageAligned(border[4], x, y, 20);
    }

    /**
     * Checks if touched coordinates are located within the area from (x, y) to (right, bottom)
     */
    public static boolean inRect(int xPos, int yPos, int x, int y, int right, int bottom)
    {
        // Both edges are inclusive, so right and bottom count as inside.
        return xPos >= x && yPos >= y &&
               xPos <= right && yPos <= bottom;
    }
}
