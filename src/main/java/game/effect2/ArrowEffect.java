/*
 * Draws an arrow image at a set position, with two light animations that follow it and an optional
 * glow, and plays an arrow sound on the first draw and a hit sound once the effect is in phase 1.
 * Callers place it with setX, setY and setDepth, call setLevel(1) to create the two light
 * animations, then call setPhase(1) to start them. From then on advance steps them each tick, and
 * isFinished turns true when the second of them ends. The type byte selects plain drawing when it
 * is 0; any other value is handed to drawTransformed as the transform. Each sound flag is set
 * once, and nothing here clears it.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ArrowEffect implements Effect, Tickable, Sprite
{
    private AnimatedSprite3 slashLight;//剑光
    private AnimatedSprite3 bladeLight;//刀光
    /**
     * Phase set by setPhase. Only 1 has meaning here: it enables the hit sound, advancing and
     * drawing the lights, and the isFinished check.
     */
    private byte state;
    private int posX;
    private int posY;
    private int depth;
    /**
     * One-shot flags, so each sound plays at most once per instance; reset does not clear them.
     */
    private boolean arrowPlayed;
    private boolean hitPlayed;
    private boolean hasGlow;
    private AnimatedSprite3 glow;
    private byte frameIndex;
    private byte frameTick;
    private FrameCache resources;
    /**
     * 0 draws the image untransformed with the larger light offsets; any other value goes to
     * drawTransformed and selects the small offsets. setState also overwrites it.
     */
    private byte type;
    private Image image;
    private int imageWidth;
    private int imageHeight;

    public ArrowEffect(FrameCache cache, byte type)
    {
        this.frameIndex = 0;
        this.hasGlow = false;
        this.hitPlayed = false;
        this.arrowPlayed = false;
        this.resources = cache;
        this.type = type;
        // The image size is read once here; getLayer and getLife return these cached values.
        this.image = cache.getImage("arrow.png");
        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        // Registers the sounds under the keys that playArrowSound and playHitSound play.
        SoundManager.load("/res/music/arrow.wav", "arrow");
        SoundManager.load("/res/music/hit.wav", "hit");
        return;
    }

    public void advance()
    {
        switch (this.state) {
        // Phase 1 needs setLevel(1) to have created both light sprites. In any other phase they
        // are neither advanced nor drawn.
        case 1:
            this.playHitSound();
            this.slashLight.advance();
            this.bladeLight.advance();
        }
        // frameTick counts up to 5 and wraps to 0, and each wrap advances frameIndex, which itself
        // wraps at 4. So five calls take frameIndex from 0 to 1, and twenty calls bring it back to
        // 0.
        if (this.frameTick < 5) {
            this.frameTick = (byte) (this.frameTick + 1);
            if (this.frameTick >= 5) {
                this.frameTick = 0;
                this.frameIndex = (byte) (this.frameIndex + 1);
                if (this.frameIndex >= 4) {
                    this.frameIndex = 0;
                }
            }
        }
        return;
    }

    public int getZOrder()
    {
        return this.depth;
    }

    public int getLayer()
    {
        return this.imageWidth;
    }

    public void reset()
    {
    }

    public void setMode(byte mode)
    {
    }

    public void setX(int x)
    {
        this.posX = x;
    }

    public void draw(Graphics g, int scrollX, int scrollY)
    {
        // The arrow sound is triggered from draw rather than advance, so it plays when the arrow
        // is first rendered.
        this.playArrowSound();
        if (this.type == 0) {
            g.drawImageAligned(this.image, this.posX - scrollX, this.posY - scrollY, 20);
            switch (this.state) {
            case 1:
                // The lights are drawn after the arrow so they appear over it, at fixed offsets
                // from posX/posY.
                this.slashLight.drawAt(
                        g, this.posX + 29 - scrollX, 
                        this.posY + 13 - scrollY, 3);

                this.bladeLight.drawAt(
                        g, this.posX + 28 - scrollX, 
                        this.posY + 15 - scrollY, 3);

            }
            if (this.hasGlow) {
                this.glow.drawAt(g, this.posX + 29 - scrollX, this.posY + 13 - scrollY, 3);
            }
        } else {
            // A non-zero type keeps the same position, but drawTransformed applies the transform
            // and the lights use drawAnchored with small offsets.
            GameCanvas.inputState.drawTransformed(g, this.image, this.posX - scrollX, this.posY - scrollY, this.type);
            switch (this.state) {
            case 1:
                this.slashLight.drawAnchored(
                        g, this.posX + 1 - scrollX, 
                        this.posY + 1 - scrollY, 3, 4);

                this.bladeLight.drawAnchored(
                        g, this.posX + 2 - scrollX, 
                        this.posY + 1 - scrollY, 3, 4);

            }
            if (this.hasGlow) {
                this.glow.drawAnchored(g, this.posX + 1 - scrollX, this.posY + 1 - scrollY, 3, 4);
            }
        }
        return;
    }

    public void enableGlow(FrameCache cache)
    {
        // advance never steps the glow; it is only drawn, over the lights, in both draw branches.
        this.hasGlow = true;
        this.glow = new AnimatedSprite3(cache, "a", 4, 1);
    }

    public int getWidth()
    {
        return this.posX;
    }

    public void setState(byte g)
    {
        this.type = g;
    }

    public void setY(int y)
    {
        this.posY = y;
    }

    public int getHeight()
    {
        return this.posY;
    }

    public void setLevel(byte level)
    {
        switch (level) {
        case 1:
            // Only level 1 creates the light animations. Other levels leave them unset, so phase 1
            // depends on this call.
            this.slashLight = new AnimatedSprite3(this.resources, "jianguang", 2, 1);
            this.bladeLight = new AnimatedSprite3(this.resources, "daoguang", 3, 1);
        }
        return;
    }

    public void setScale(int scale)
    {
    }

    public void playArrowSound()
    {
        if (!this.arrowPlayed) {
            this.arrowPlayed = true;
            SoundManager.play("arrow",1);
        }
        return;
    }

    public void setPhase(byte phase)
    {
        this.state = phase;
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
        this.depth = d;
    }

    public void setAlpha(int alpha)
    {
    }

    public boolean isFinished()
    {
        boolean result;
        // Only phase 1 can finish. The effect ends when the blade light finishes, whatever state
        // the slash light is in; every other phase reports false.
        switch (this.state) {
        case 1:
            result = this.bladeLight.isFinished();
            break;
        default:
            result = false;
        }

        return result;
    }

    public int getX()
    {
        return this.posX;
    }

    public int getY()
    {
        return this.posY;
    }

    public int getLife()
    {
        return this.imageHeight;
    }

    public void playHitSound()
    {
        if (!this.hitPlayed) {
            this.hitPlayed = true;
            SoundManager.play("hit",1);
        }
        return;
    }

    public byte getGroup()
    {
        return 0;
    }
}
