/*
 * Plays a 'soiln' frame animation at a set point and triggers the loaded soil sound once, when the
 * animation reaches frame index 21. advance steps the animation only until it reports finished.
 * isFinished and draw read the same flag, and getStatus exposes the current frame index.
 */
package game.effect2;

import audio.SoundManager;
import app.FrameCache;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;

/**
 * @see SoundManager#play(String,int)
 */
public class SoilEffect implements Effect, Tickable, Sprite
{
    private boolean played;
    private int x;
    private int y;
    private FrameAnimation animation;
    private int zOrder;

    public SoilEffect(FrameCache fc)
    {
        animation = new FrameAnimation(fc, "soiln", 24, 3);

        SoundManager.load("/res/music/soil.wav", "soil");
    }

    public void reset()
    {

    }

    public void advance()
    {
        if(!animation.finished)
        {
            animation.advance();

            // The played flag in playSoundOnce keeps this to a single play even if index 21 holds
            // across more than one advance.
            if(animation.getFrameIndex() == 21)
                playSoundOnce();
        }
    }

    public byte getStatus()
    {
        return animation.getFrameIndex();
    }

    public void setState(byte state)
    {
    }

    public boolean isFinished()
    {
        return animation.finished;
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
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public void draw(Graphics g, int x, int y)
    {
        // The animation is drawn at the point from setX/setY minus the view offset, and skipped
        // once it has finished.
        if(!animation.finished)
            animation.draw(g, this.x - x, this.y - y, 33);
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    public void playSoundOnce()
    {
        if(!played)
        {
            played = true;

            SoundManager.play("soil", 1);
        }
    }
}
