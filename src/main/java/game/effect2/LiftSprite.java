/*
 * An angel spirals in to a point, pauses, then spirals out again while tinted sparks fall around
 * that point. When every spark is spent the effect finishes and, if it was built with an owner,
 * hands that owner a reward. advance drives updateState, whose state 0..3 follows the angel's
 * phase. Angel phase 1 plays the loaded sound and starts the sparks, phases 2 and 3 move the state
 * on, and state 3 waits on the sparksDone counter that each Spark raises once.
 */
package game.effect2;

import app.FrameCache;
import app.ImageFilter;
import audio.SoundManager;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.math.AngleMath;

/**
 * 天使盘旋降落并洒下光点的特效；结束时可为拥有者加上指定数值。
 */
public class LiftSprite implements Effect, Tickable, Sprite
{
    private Angel angel;
    private Spark[] sparks;
    private int sparkCount;
    private int sparksDone;
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    private byte state;
    private boolean done;
    private int zOrder;
    private Creature owner;
    /**
     * At the end this is added to owner.getMinLevel() and passed to setMoveSteps; it is ignored
     * when owner is null.
     */
    private int reward;

    public LiftSprite(FrameCache fc, int x, int y, int r1, int g, int b)
    {
        // The spark area is x-11..x+11 by y-3..y+20. These bounds must be set before the Spark
        // loop below, because each Spark picks its position from them in its constructor.
        minX = x - 11;
        maxX = x + 11;
        minY = y - 3;
        maxY = y + 20;

        Image[] frames = new Image[6];

        for(int i=0;i<frames.length;i++)
        {
            frames[i] = ImageFilter.adjustColor(fc.getImage("lixing" + i + ".png"), 0, r1, g, b);
        }

        sparkCount = 8;
        sparks = new Spark[sparkCount];

        for(int i=0;i<sparkCount;i++)
            sparks[i] = new Spark(frames);

        // The angel's resting point sits 17 above the given point.
        angel = new Angel(fc, x, y - 17);

        SoundManager.load("/res/music/up.wav", "up");
    }

    public LiftSprite(FrameCache fc, int x, int y, int r1, int g, int b, Creature owner, int giveBloodValue)
    {
        this.owner = owner;
        this.reward = giveBloodValue;

        minX = x - 11;
        maxX = x + 11;
        minY = y - 3;
        maxY = y + 20;

        Image[] frames = new Image[6];

        for(int i=0;i<frames.length;i++)
        {
            frames[i] = ImageFilter.adjustColor(fc.getImage("lixing" + i + ".png"), 0, r1, g, b);
        }

        sparkCount = 8;
        sparks = new Spark[sparkCount];

        for(int i=0;i<sparkCount;i++)
            sparks[i] = new Spark(frames);

        angel = new Angel(fc, x, y - 17);

        SoundManager.load("/res/music/up.wav", "up");
        System.out.println("ooooooooooooooooooooooooooooooo");
    }

    public void reset()
    {
    }

    public void advance()
    {
        updateState();
    }

    public byte getStatus()
    {
        return state;
    }

    public void setState(byte state)
    {
    }

    public boolean isFinished()
    {
        return done;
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
        switch(state)
        {
            // Sparks are drawn only in states 1 and 2, where they are updated; the angel is drawn
            // in every state, including 3.
            case 1:
            case 2:
                for(int i=0;i<sparkCount;i++)
                    sparks[i].draw(g, xf, yf);
                break;
        }

        angel.draw(g, xf, yf);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    public void updateState()
    {
        switch(state)
        {
            case 0:
                angel.update();

                if(angel.phase == 1)
                {
                    SoundManager.play("up", 1);

                    state = 1;
                }
                break;

            case 1:
                angel.update();

                for(int i=0;i<sparkCount;i++)
                    sparks[i].update();

                if(angel.phase == 2)
                    state = 2;
                break;

            case 2:
                angel.update();

                for(int i=0;i<sparkCount;i++)
                    sparks[i].update();

                if(angel.phase == 3)
                    state = 3;
                break;

            // Sparks no longer update here, so sparksDone must reach sparkCount during states 1
            // and 2. Those states last 24 updates (11 waiting, 13 spiralling out), while the
            // slowest spark needs 23: 11 to pass a lifetime of 10 and 12 to step from frame 0 past
            // frame 5.
            case 3:
                if(sparksDone >= sparkCount)
                {
                    done = true;

                    if(owner != null)
                    {
                        owner.setMoveSteps(owner.getMinLevel() + reward);
                    }
                }
                break;
        }
    }

    private class Angel
    {
        private byte phase;
        private int x;
        private int y;
        private int originX;
        private int originY;
        private Image[] frames;
        private int frame;
        private int frameTick;
        private int frameInterval = 1;
        private int radius = 200;
        /**
         * The angel starts 200 units out, at 315 degrees from its origin.
         */
        private int angle = 315;
        private int waitTicks;
        private int waitLimit = 10;
        private int radiusStep = 20;

        private Angel(FrameCache fc, int originX, int originY)
        {
            this.originX = originX;
            this.originY = originY;

            x = this.originX + AngleMath.cosScaled(angle, radius);
            y = this.originY + AngleMath.sinScaled(angle, radius);

            frames = new Image[2];

            for(int i=0;i<frames.length;i++)
                frames[i] = fc.getImage("angel" + i + ".png");
        }

        private void update()
        {
            frameTick++;

            // With frameInterval 1, the two images alternate every second update.
            if(frameTick > frameInterval)
            {
                frameTick = 0;

                frame++;

                if(frame > 1)
                    frame = 0;
            }

            switch(phase)
            {
                case 0:
                    // Each update shrinks the radius by 20 and turns 4 degrees, so 200 falls to 20
                    // in 9 updates and the 10th snaps onto the origin.
                    if(radius - radiusStep > 0)
                    {
                        radius -= radiusStep;

                        angle += 4;

                        if(angle >= 360)
                            angle = 0;

                        x = originX + AngleMath.cosScaled(angle, radius);
                        y = originY + AngleMath.sinScaled(angle, radius);
                    }else
                    {
                        x = originX;
                        y = originY;

                        phase = 1;
                    }
                    break;

                case 1:
                    waitTicks++;

                    // After 11 waiting updates the angel gets a new centre, 250 away at 225
                    // degrees from where it stands. It restarts at angle 45, half a turn from 225,
                    // with radius 250.
                    if(waitTicks > waitLimit)
                    {
                        radius = 250;

                        originX = x + AngleMath.cosScaled(225, radius);
                        originY = y + AngleMath.sinScaled(225, radius);

                        angle = 45;

                        phase = 2;
                    }
                    break;

                case 2:
                    // This repeats the phase 0 spiral around the new centre: 250 falls to 10 in 12
                    // updates, and the 13th snaps onto it and sets phase 3.
                    if(radius - radiusStep > 0)
                    {
                        radius -= radiusStep;

                        angle += 4;

                        if(angle >= 360)
                            angle = 0;

                        x = originX + AngleMath.cosScaled(angle, radius);
                        y = originY + AngleMath.sinScaled(angle, radius);
                    }else
                    {
                        x = originX;
                        y = originY;

                        phase = 3;
                    }
                    break;
            }
        }

        private void draw(Graphics g, int xf, int yf)
        {
            g.drawImageAligned(frames[frame], x - xf, y - yf, 3);
        }
    }

    private class Spark
    {
        private int x;
        private int y;
        private byte state;
        private int tick;
        private int timer;
        private int lifetime;
        private int frameInterval = 1;
        private int frame;
        private int frameCount;
        private Image[] frames;

        private Spark(Image[] frames)
        {
            this.frames = frames;

            frameCount = this.frames.length;

            // Each spark gets a random position inside the bounds, a start frame of 0..2 and a
            // wait of 0..10 updates before it falls.
            x = MathUtil.randomRange(minX, maxX);
            y = MathUtil.randomRange(minY, maxY);
            frame = MathUtil.randomRange(0, 2);
            lifetime = MathUtil.randomRange(0, 10);
        }

        private void update()
        {
            switch(state)
            {
                case 0:
                    timer++;

                    // The spark waits until timer passes lifetime, so a lifetime of 0 starts
                    // falling on the first update.
                    if(timer > lifetime)
                        state = 1;
                    break;

                case 1:
                    y += 2;

                    tick++;

                    if(tick > frameInterval)
                    {
                        tick = 0;

                        frame++;

                        // After the sixth image the spark adds itself once to sparksDone and moves
                        // to state 2, where it is neither updated nor drawn.
                        if(frame >= frameCount)
                        {
                            sparksDone++;

                            state = 2;
                        }
                    }
                    break;
            }
        }

        private void draw(Graphics g, int xf, int yf)
        {
            if(state == 1)
                g.drawImageAligned(frames[frame], x - xf, y - yf, 3);
        }
    }
}
