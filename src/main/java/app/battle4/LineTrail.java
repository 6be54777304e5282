/*
 * Background streaks for the battle band. Each update moves every segment 60 pixels toward
 * negative x, drops any that have fully passed x 0, and spawns one new segment just beyond the
 * screen's right edge at a random height. draw shifts all segments by the shake offset it is
 * given.
 */
package app.battle4;

import app.battle6.ImageLoader;
import app.engine.GameCanvas;
import app.game2.Util;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class LineTrail
{
    private Vector segments = new Vector();
    private int baseX;
    private int width;
    private int baseY;
    private Image[] images;

    /**
     * BattleScreen calls this as (top, width, height), so baseY is the band's top and the width
     * field holds the band's height.
     */
    public LineTrail(int baseY, int baseX, int width)
    {
        this.baseX = baseX;
        this.width = width;
        this.baseY = baseY;
        this.images = new Image[3];

        for (int i = 0; i < 3; ++i)
        {
            // The three line images are acquired once here and shared by every segment; release
            // hands them back.
            this.images[i] = ImageLoader.acquireImage("line" + i + ".png", 12);
        }

        this.reset();
    }

    private void reset()
    {
    }

    private void spawnSegment()
    {
        // x is screenWidth plus Util.randomInt(20), and y is baseY plus Util.randomInt(width -
        // 10).
        int x = GameCanvas.screenWidth + Util.randomInt(20);
        int y = Util.randomInt(this.width - 10) + this.baseY;
        Segment segment = new Segment(this.images[Util.randomInt(3)], -60, x, y);
        this.segments.addElement(segment);
    }

    public void update()
    {
        Enumeration enumeration = this.segments.elements();

        while (enumeration.hasMoreElements())
        {
            Segment segment = (Segment) enumeration.nextElement();
            segment.step();
        }

        // One segment is added per update, after the existing ones have moved, so a new segment is
        // first drawn at its spawn point.
        this.spawnSegment();
    }

    public void draw(Graphics g, int offsetX, int offsetY)
    {
        Enumeration enumeration = this.segments.elements();

        while (enumeration.hasMoreElements())
        {
            Segment segment = (Segment) enumeration.nextElement();
            segment.draw(g, offsetX, offsetY);
        }

    }

    public void release()
    {
        for (int i = 0; i < 3; ++i)
        {
            ImageLoader.releaseImage("line" + i + ".png", 12);
            this.images[i] = null;
        }

        // After release the image array is null, so update must not run again, since spawnSegment
        // reads from it.
        this.images = null;
    }

    public class Segment
    {
        private Image image;
        private int speed;
        private int imageWidth;
        private int x;
        private int y;

        public Segment(Image image, int speed, int x, int y)
        {
            this.image = image;
            this.speed = speed;
            this.imageWidth = image.getWidth();
            this.x = x;
            this.y = y;
        }

        public void step()
        {
            // On a 240-pixel screen, a 40-pixel segment spawned at x 250 moves to 190, 130, 70, 10
            // and then -50, where -50 + 40 <= 0 drops it on its fifth step.
            this.x += this.speed;

            // Drop the segment once it has scrolled fully off the left edge
            if (this.x + this.imageWidth <= 0)
                LineTrail.this.segments.removeElement(this);
        }

        public void draw(Graphics g, int offsetX, int offsetY)
        {
            g.drawImageAligned(this.image, this.x + offsetX, this.y + offsetY, 20);
        }
    }
}
