/*
 * Shows a fixed banner near the top of the screen: four board images laid edge to edge, centred
 * horizontally at y 15, with a title string centred over them in colour 0. All layout is computed
 * once in the constructor. draw ignores the scroll offsets, so the banner stays in screen space,
 * and isFinished always returns false. The other Effect and Sprite methods do nothing or return 0.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import game.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BoardBanner implements Effect, Sprite
{
    private int top;
    private String title;
    private BoardTile[] tiles;

    /**
     * Holds one image and the screen position computed for it in the banner's constructor.
     */
    private class BoardTile
    {
        private Image image;
        private int x;
        private int y;

        public BoardTile(Image img, int tileX, int tileY)
        {
            this.image = img;
            this.x = tileX;
            this.y = tileY;
        }

        public void draw(Graphics g)
        {
            g.drawImageAligned(this.image, this.x, this.y, 20);
        }
    }

    public BoardBanner(FrameCache cache, String title)
    {
        this.top = 15;
        this.title = title;
        // board1 appears twice, so the middle is two copies wide; the array order is the
        // left-to-right order.
        Image[] images = {
                cache.getImage("board0.png"), 
                cache.getImage("board1.png"), 
                cache.getImage("board1.png"), 
                cache.getImage("board2.png")
        };
        int totalWidth = 0;
        for (int i = 0; i < images.length; i++) {
            totalWidth += images[i].getWidth();
        }
        // Centres the whole strip. For example, widths 10, 20, 20 and 10 give a total of 60, so on
        // a 240-wide screen startX is 120 - 30 = 90 and the tiles land at 90, 100, 120 and 140.
        int startX = (GameCanvas.screenWidth >> 1) - (totalWidth >> 1);
        // Four tiles match the four images, because the loop below indexes images by the tile
        // index.
        this.tiles = new BoardTile[4];
        int finalX = 0;
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = new BoardTile(images[i], startX + finalX, this.top);
            finalX += images[i].getWidth();
        }
    }

    public void advance()
    {
    }

    public int getZOrder()
    {
        return 0;
    }

    public int getLayer()
    {
        return 0;
    }

    public void reset()
    {
    }

    public void setMode(byte mode)
    {
    }

    public void setX(int x)
    {
    }

    public void draw(Graphics g, int scrollX, int scrollY)
    {
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i].draw(g);
        }
        // The title is drawn after the tiles so it sits over them, centred on the screen and 4
        // below the tiles' top.
        g.setRgb(0);
        g.drawText(this.title, GameCanvas.screenWidth >> 1, 
                this.top + 4, 17);
    }

    public int getWidth()
    {
        return 0;
    }

    public void setState(byte state)
    {
    }

    public void setY(int y)
    {
    }

    public int getHeight()
    {
        return 0;
    }

    public void setLevel(byte level)
    {
    }

    public void setScale(int scale)
    {
    }

    public void setPhase(byte phase)
    {
    }

    public void setTimer(int timer)
    {
    }

    public byte getStatus()
    {
        return 0;
    }

    public void setDepth(int d)
    {
    }

    public void setAlpha(int alpha)
    {
    }

    public boolean isFinished()
    {
        return false;
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public int getLife()
    {
        return 0;
    }

    public byte getGroup()
    {
        return 0;
    }
}
