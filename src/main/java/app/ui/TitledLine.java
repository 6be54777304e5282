/*
 * Draws a line image with an optional left icon, a right icon on the line's left end and an
 * optional white label right-aligned just above the line.
 */
package app.ui;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TitledLine extends Sprite
{
    private int gap;

    private Image leftIcon;
    private Image rightIcon;

    private ImageLayer line;
    private TextLabel label;

    public TitledLine(Image leftIcon, Image rightIcon)
    {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;

        this.line = new ImageLayer(loadImage("line3.png", 5));
        // The rect is 28 px wider than the line, and that strip holds the left icon, drawn 10 px
        // in from the left edge.
        setRect(posX, posY, line.getWidth() + 28, 28, alignment);
    }

    public void setLabel(String txt_label)
    {
        label = new TextLabel(Fonts.fontSize18, txt_label);
        label.setBaseColor(0xffffff);
    }

    @Override
    public void draw(Graphics g)
    {
        line.place(getRight(), getBottom(), 40);
        line.draw(g);

        if (leftIcon != null)
            g.drawImageAligned(leftIcon, getLeft() + 10, getPosY(), 3);

        // Unlike leftIcon, rightIcon is drawn without a null check.
        g.drawImageAligned(rightIcon, line.getLeft() + gap, line.getTop() - 2, 36);

        if (label != null)
        {
            label.place(line.getRight(), line.getTop() - 2, 40);
            label.draw(g);
        }
    }

    @Override
    public void onDetach()
    {
        line.dispose();
    }
}
