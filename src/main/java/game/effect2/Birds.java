/*
 * Four small birds circle an owning creature at a fixed offset, and they keep going because
 * isFinished always returns false. Each Wing holds its own angle. advance turns every angle and
 * picks one of two images from it. draw reads the owner's position again before painting, so the
 * birds follow the owner and values from setX/setY last only until the next draw.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.math.AngleMath;

public class Birds implements Effect, Tickable, Sprite
{
    private Image[] frames;
    private Wing[] wings;
    private Creature owner;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;

    public Birds(FrameCache fc, Creature owner, int offsetX, int offsetY)
    {
        this.owner = owner;

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        frames = new Image[2];

        frames[0] = fc.getImage("xiaoniao0.png");
        frames[1] = fc.getImage("xiaoniao1.png");

        wings = new Wing[4];

        for(int i=0;i<wings.length;i++)
        {
            wings[i] = new Wing();

            // The starting angles 90, 180, 270 and 360 spread the four birds evenly around the
            // circle.
            wings[i].angle = (i + 1) * 90;
        }
    }

    public void reset()
    {
    }

    public void advance()
    {
        for(int i=0;i<wings.length;i++)
            wings[i].update();
    }

    public byte getStatus()
    {
        return 0;
    }

    public void setState(byte state)
    {
    }

    public boolean isFinished()
    {
        return false;
    }

    public byte getGroup()
    {
        return 0;
    }

    public int getLife()
    {
        return 0;
    }

    public int getLayer()
    {
        return 0;
    }

    public void setDepth(int z)
    {
    }

    public int getZOrder()
    {
        return 0;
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

    public void setMode(byte mode)
    {
    }

    public void setLevel(byte level)
    {
    }

    public void setAlpha(int alpha)
    {
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void draw(Graphics g, int xf, int yf)
    {
        x = owner.getX() + offsetX;
        y = owner.getY() + offsetY;

        for(int i=0;i<wings.length;i++)
            g.drawImageAligned(frames[wings[i].frame], (x + wings[i].x) - xf, (y + wings[i].y) - yf, 3);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    private class Wing
    {
        private byte frame;
        private int angle;
        private int x;
        private int y;

        private void update()
        {
            // The angle falls by 10 per update. After 0 it goes to -10 and is reset to 360, so one
            // lap takes 37 updates.
            angle -= 10;

            if(angle < 0)
                angle = 360;

            // Frame 0 is used on the 0..179 half of the circle and frame 1 on the other half.
            if(angle < 180)
                frame = 0;
            else
                frame = 1;

            // This is the offset from the owner point, with scale 20 for x and 10 for y. Both stay
            // 0 until the first update.
            x = AngleMath.cosScaled(angle, 20);
            y = AngleMath.sinScaled(angle, 10);
        }
    }
}
