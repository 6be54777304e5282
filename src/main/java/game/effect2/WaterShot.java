/*
 * Plays a 'shui_a' frame animation, optionally looping, centred on its owning creature, with the
 * fire sound on its first advance. The start point is the owner's position plus half of getWidth3
 * and getHeight3, fixed at construction; setX and setY can move it afterwards. The frame field
 * starts at 3, setAlpha replaces it, and it goes as the last argument to anim.draw. isFinished
 * mirrors the animation's finished flag.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;

public class WaterShot implements Effect, Tickable, Sprite
{
    private FrameAnimation anim;
    private Creature owner;
    private int frame;
    private int x;
    private int y;
    private boolean soundPlayed;
    private int zOrder;

    public WaterShot(FrameCache fc, Creature owner)
    {
        anim = new FrameAnimation(fc, "shui_a", 14, 2);

        this.owner = owner;

        if(owner.getFacing() == 0)
        {
            // For a non-negative size, >> 1 halves it, so a width of 41 gives 20.
            x = owner.getX() + (owner.getWidth3() >> 1);
            y = owner.getY() + (owner.getHeight3() >> 1);
        }else
        {
            x = owner.getX() + (owner.getWidth3() >> 1);
            y = owner.getY() + (owner.getHeight3() >> 1);
        }

        frame = 3;

        SoundManager.load("/res/music/fire.wav", "fire");
    }

    public WaterShot(FrameCache fc, Creature owner, boolean loop)
    {
        // This matches the other constructor, except that the loop flag is handed to
        // FrameAnimation.
        anim = new FrameAnimation(fc, "shui_a", 14, 2, loop);

        this.owner = owner;

        if(owner.getFacing() == 0)
        {
            x = owner.getX() + (owner.getWidth3() >> 1);
            y = owner.getY() + (owner.getHeight3() >> 1);
        }else
        {
            x = owner.getX() + (owner.getWidth3() >> 1);
            y = owner.getY() + (owner.getHeight3() >> 1);
        }

        frame = 3;

        SoundManager.load("/res/music/fire.wav", "fire");
    }

    public void reset()
    {
    }

    public void advance()
    {
        // soundPlayed limits the sound to the first advance; later calls only step the animation.
        playSound();

        anim.advance();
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
        return anim.finished;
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
        frame = alpha;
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

    public void draw(Graphics g, int xf, int yf)
    {
        // The animation is drawn at the stored point minus the view offset, whether or not it has
        // finished.
        anim.draw(g, x - xf, y - yf, frame);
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

            SoundManager.play("fire", 1);
        }
    }
}
