/*
 * Plays a frame animation centred on a creature and follows the creature, because its position and
 * depth are read from the owner on every call. The first advance plays a sound once, and each
 * advance steps the animation. isFinished reports the animation's own finished flag. Most setters
 * do nothing, and the Sprite getters return 0.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;

public class GlowEffect implements Effect, Tickable, Sprite
{
    private boolean glowPlayed;
    private Creature owner;
    private FrameAnimation glow;

    public GlowEffect(FrameCache cache, Creature c)
    {
        this.glowPlayed = false;
        this.owner = c;
        this.glow = new FrameAnimation(cache, "baoguang", 5, 2);
        SoundManager.load("/res/music/baoguang.wav", "baoguang");
    }

    public void advance()
    {
        // The sound is played before stepping, so it starts with the animation's first tick.
        this.playBaoguangSound();
        this.glow.advance();
    }

    public int getZOrder()
    {
        // Depth follows the owner: y plus getHeight3 plus 3. For example, y 100 and height 40 give
        // 143.
        return this.owner.getY() + this.owner.getHeight3() + 3;
    }

    public int getLayer()
    {
        return 0;
    }

    public void reset()
    {
    }

    /**
     * The mode byte is reused as a frame index, so the animation jumps straight to that frame.
     */
    public void setMode(byte mode)
    {
        this.glow.setFrameIndex(mode);
    }

    public void draw(Graphics g, int scrollX, int scrollY)
    {
        // Centre of the owner's box: x plus half of getWidth3, y plus half of getHeight3, shifted
        // into screen space by the scroll offsets.
        this.glow.draw(g, 
                this.owner.getX() + (this.owner.getWidth3() >> 1) - scrollX, 
                this.owner.getY() + (this.owner.getHeight3() >> 1) - scrollY, 3);
    }

    public void setX(int x)
    {
    }

    public void setState(byte b)
    {
    }

    public void setY(int y)
    {
    }

    public void setLevel(byte level)
    {
    }

    public void setScale(int scale)
    {
    }

    public void playBaoguangSound()
    {
        if (!this.glowPlayed) {
            this.glowPlayed = true;
            SoundManager.play("baoguang",2);
        }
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
        return this.glow.finished;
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

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }
}
