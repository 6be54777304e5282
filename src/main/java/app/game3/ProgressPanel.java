/*
 * Draws a horizontal frame of a given total width from a left cap, a repeated middle strip and a
 * right cap. The strip width is the total minus both caps: width 100 with two 10-pixel caps gives
 * an 80-pixel strip. setWidth rebuilds the strip when the width changes.
 */
package app.game3;

import app.sprite.Sprite;
import app.sprite.StripSprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ProgressPanel extends Sprite
{
    private Image leftFrame;
    private Image rightFrame;
    private Image midFrame;
    private StripSprite middle;

    public ProgressPanel(int width)
    {
        leftFrame = loadImage("leftframe.png", 9);
        rightFrame = loadImage("rightframe.png", 9);
        midFrame = loadImage("midframe.png", 9);
        middle = new StripSprite(midFrame, width - leftFrame.getWidth() - rightFrame.getWidth());
        this.setRect(posX, posY, width, leftFrame.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g)
    {
        g.drawImageAligned(leftFrame, getLeft(), getTop(), 20);
        middle.place(getLeft() + leftFrame.getWidth(), getTop(), 20);
        middle.draw(g);
        // The right cap follows the strip's right edge, so it moves when the strip width changes.
        g.drawImageAligned(rightFrame, middle.getRight(), getTop(), 20);
    }

    public void setWidth(int width)
    {
        // Non-positive widths and the current width are ignored, so the strip is rebuilt only on a
        // real change.
        if(width > 0 && width != getWidth())
        {
            // The old strip is disposed before its replacement is created.
            middle.dispose();
            middle = new StripSprite(midFrame, width - leftFrame.getWidth() - rightFrame.getWidth());
            this.setRect(posX, posY, width, leftFrame.getHeight(), alignment);
        }
    }
}
