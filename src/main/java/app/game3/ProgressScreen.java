/*
 * A list item that shows an animated green icon next to a header, drawn over a ProgressPanel
 * frame; the header is a numeric badge plus a word image. The item width is the icon and header
 * widths plus 10, fixed at construction, and the frame is 5 narrower. draw places the frame first
 * and positions the icon and header from it, shifting the frame one pixel right and down while
 * highlighted. setProgress passes the number on to the header badge.
 */
package app.game3;

import app.level.Level3Badge;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui3.ListItem;

import javax.graphics.Graphics;

public class ProgressScreen extends ListItem
{
    /**
     * The badge text starts at 1 and changes only through setValue.
     */
    private class HeaderPanel extends Sprite
    {

        private Level3Badge badge;
        private ImageLayer wordImage;

        public HeaderPanel()
        {
            badge = new Level3Badge();
            badge.setText(String.valueOf(1));
            wordImage = new ImageLayer(loadImage("wordchang.png", 9));
            this.setRect(posX, posY, badge.getWidth() + wordImage.getWidth() + 10, wordImage.getHeight(), 6);
        }

        @Override
        public void draw(Graphics g)
        {
            badge.place(getLeft(), getPosY(), 6);
            // The word image starts 2 pixels past the badge's right edge, on the badge's row.
            wordImage.place(badge.getRight() + 2, badge.getPosY(), 6);
            badge.draw(g);
            wordImage.draw(g);
        }

        public void setValue(int value)
        {
            badge.setText(String.valueOf(value));
            // The header resizes only when its computed width changes; the item's own width and
            // frame keep their constructed sizes.
            if(badge.getWidth() + wordImage.getWidth() + 30 != getWidth())
                this.setRect(posX, posY, badge.getWidth() + wordImage.getWidth() + 30, wordImage.getHeight(), 6);
        }


    }


    private GreenIconAnimation icon;
    private HeaderPanel header;
    private ProgressPanel frame;

    public ProgressScreen()
    {
        icon = new GreenIconAnimation();
        header = new HeaderPanel();
        // icon and header must exist before computeWidth reads their widths.
        int width = computeWidth();
        frame = new ProgressPanel(width - 5);
        this.setRect(posX, posY, width, frame.getHeight(), alignment);
    }

    private int computeWidth()
    {
        return icon.getWidth() + header.getWidth() + 10;
    }

    @Override
    public void draw(Graphics g)
    {
        if(isHighlighted())
            frame.place(getLeft() + 24, getPosY() + 1, 6);
        else
            frame.place(getLeft() + 23, getPosY(), 6);
        // The icon sits 8 pixels above the frame's position and the header 13 pixels after the
        // icon, so both move with the highlight shift.
        icon.place(getLeft(), frame.getPosY() - 8, 6);
        header.place(icon.getRight() + 13, frame.getPosY(), 6);
        // The frame is drawn first so that the icon and header appear over it.
        frame.draw(g);
        icon.draw(g);
        header.draw(g);
    }

    public void setProgress(int progress)
    {
        header.setValue(progress);
    }
}
