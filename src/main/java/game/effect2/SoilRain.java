/*
 * A spray of 100 soil clumps is placed at random in a column above a point, revealed three per
 * advance, then thrown outward all together under gravity until every clump has landed.
 * SoilDrop.state goes 0 hidden, 1 shown still, 2 flying, 3 landed. The outer state switches from
 * revealing to flying once every drop is shown, and landedCount, raised once by each drop, sets
 * finished.
 */
package game.effect2;

import audio.SoundManager;
import app.FrameCache;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * @see SoundManager#play(String,int)
 */
public class SoilRain implements Effect, Tickable, Sprite
{
    private Image[] frames;
    private SoilDrop[] drops;
    private byte state;
    private int perTick = 3;
    private boolean finished;
    private int total = 100;
    private int droppedCount;
    private int landedCount;
    private int zOrder;
    private boolean soundPlayed;

    public SoilRain(FrameCache fc, int x, int y)
    {
        frames = new Image[5];

        for(int i=0;i<frames.length;i++)
            frames[i] = fc.getImage("soil" + i + ".png");

        // Depth is fixed to the base y, and setDepth leaves it unchanged.
        zOrder = y;

        drops = new SoilDrop[total];

        for(int i=0;i<drops.length;i++)
        {
            // Each drop gets a y in y-50..y, an x within 10 of x and one of the five images.
            int y1 = MathUtil.randomRange(y - 50, y);
            drops[i] = new SoilDrop(frames[MathUtil.randomRange(0, 4)], MathUtil.randomRange(x - 10, x + 10), y1);
        }

        // This orders the drops by y, largest first: each pass moves the lowest remaining drop to
        // index i. Drops are revealed in index order, so the pile appears from the bottom up. They
        // are also drawn in index order, so higher drops paint over lower ones.
        for(int i=0;i<total;i++)
            for(int j=total-1;j>i;j--)
                if(drops[j].y > drops[i].y)
                {
                    SoilDrop temp = drops[j];
                    drops[j] = drops[i];
                    drops[i] = temp;
                }

        SoundManager.load("/res/music/debuff.wav", "debuff");
    }

    public void reset()
    {
    }

    public void advance()
    {
        switch(state)
        {
            case 0:
                playSound();

                for(int i=0;i<perTick;i++)
                {
                    // At 3 per advance, 33 advances reveal 99 drops. The 34th reveals the last
                    // one, finds none left on its next step, launches every drop and leaves this
                    // loop with break.
                    if(droppedCount < total)
                    {
                        drops[droppedCount].state = 1;

                        droppedCount++;
                    }else
                    {
                        for(int j=0;j<total;j++)
                            drops[j].state = 2;

                        state = 1;

                        break;
                    }
                }
                break;

            case 1:
                for(int i=0;i<total;i++)
                    drops[i].update();

                if(landedCount >= total)
                    finished = true;
                break;
        }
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
        return finished;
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
        return zOrder;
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
    }

    public void setY(int y)
    {
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public void draw(Graphics g, int xf, int yf)
    {
        for(int i=0;i<total;i++)
            drops[i].draw(g, xf, yf);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    public void playSound()
    {
        if(!soundPlayed)
        {
            soundPlayed = true;

            SoundManager.play("debuff", 1);
        }
    }

    private class SoilDrop
    {
        private Image frame;
        private int x;
        private int y;
        private byte vx;
        private byte vy;
        private byte state;

        private SoilDrop(Image frame, int x, int y)
        {
            this.frame = frame;

            this.x = x;
            this.y = y;

            // vx is 0..2 with a random sign, which gives -2..2. vy starts at -3..-6, so each drop
            // first rises.
            vx = (byte)MathUtil.randomRange(0, 2);

            if(MathUtil.randomRange(0, 1) == 0)
                vx *= -1;

            vy = (byte)-MathUtil.randomRange(3, 6);
        }

        private void update()
        {
            switch(state)
            {
                case 2:
                    x += vx;
                    y += vy;

                    vy++;

                    // vy gains one per update and the drop lands once vy passes 8: 12 updates from
                    // a start of -3, 15 from -6.
                    if(vy > 8)
                    {
                        landedCount++;

                        state = 3;
                    }
                    break;
            }
        }

        private void draw(Graphics g, int xf, int yf)
        {
            // Drops are drawn while shown or flying; hidden and landed drops are skipped.
            switch(state)
            {
                case 1:
                case 2:
                    g.drawImageAligned(frame, x - xf, y - yf, 3);
                    break;
            }
        }
    }
}
