/*
 * A burst of ten balls that scatter around a point, fall under gravity and vanish, after which the
 * effect reports finished. The constructor loads five images shared by every ball. setX and setY
 * then scatter each ball within 13 units of the given point, so they belong before the first
 * advance. Each advance moves every ball, and the shared finishedCount, raised once per ball,
 * decides the end.
 */
package game.effect2;

import app.FrameCache;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BallSwarm implements Effect, Tickable, Sprite
{
    /**
     * Ball.update increments this exactly once per ball, when the ball dies; reaching ballCount
     * sets finished.
     */
    private int finishedCount;
    private Ball[] balls;
    private int ballCount;
    private boolean finished;
    private int zOrder;

    public BallSwarm(FrameCache fc)
    {
        Image[] frames = new Image[5];

        for(int i=0;i<frames.length;i++)
            frames[i] = fc.getImage("ball" + i + ".png");

        ballCount = 10;
        balls = new Ball[ballCount];

        for(int i=0;i<ballCount;i++)
            balls[i] = new Ball(frames);
    }

    public void reset()
    {
    }

    public void advance()
    {
        for(int i=0;i<ballCount;i++)
            balls[i].update();

        if(finishedCount >= ballCount)
            finished = true;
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
        zOrder = z;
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
        // Each ball draws its own x in x-13..x+13, so repeated calls scatter the swarm again.
        for(int i=0;i<ballCount;i++)
            balls[i].x = MathUtil.randomRange(x - 13, x + 13);
    }

    public void setY(int y)
    {
        for(int i=0;i<ballCount;i++)
            balls[i].y = MathUtil.randomRange(y - 13, y + 13);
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
        for(int i=0;i<ballCount;i++)
            balls[i].draw(g, xf, yf);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    private class Ball
    {
        private Image[] frames;
        private int tick;
        private int frameDelay = 4;
        private byte frame;
        private boolean alive = true;
        private int vx;
        private int vy;
        private int x;
        private int y;

        private Ball(Image[] frames)
        {
            this.frames = frames;

            // The start velocity is -3..3 on each axis; a negative vy sends the ball upward first.
            vy = MathUtil.randomRange(-3, 3);
            vx = MathUtil.randomRange(-3, 3);
        }

        private void update()
        {
            if(alive)
            {
                x += vx;
                y += vy;

                // Gravity: vy grows by one per update and the ball dies once vy passes 8. That
                // comes at the latest after 12 updates, when vy started at -3 and reaches 9.
                vy++;

                if(vy > 8)
                {
                    finishedCount++;

                    alive = false;
                }else
                {
                    tick++;

                    // Every fourth update advances the frame, and the ball also ends once the
                    // frame passes 2.
                    if(tick >= frameDelay)
                    {
                        tick = 0;
                        frame++;

                        if(frame > 2)
                        {
                            frame = 0;

                            finishedCount++;

                            alive = false;
                        }
                    }
                }
            }
        }

        private void draw(Graphics g, int xf, int yf)
        {
            // Dead balls are skipped, and live ones are shifted by the view offset.
            if(alive)
                g.drawImageAligned(frames[frame], x - xf, y - yf, 3);
        }
    }
}
