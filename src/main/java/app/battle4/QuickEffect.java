/*
 * One-shot animation that starts the screen shake when its animation reports state 2, then removes
 * itself from the EffectList queue it was given. Its time in the queue holds off BattleLayer's
 * next spawn until the shake has begun.
 */
package app.battle4;

import app.game2.Animation;
import app.game2.AnimationCache;
import app.game2.Util;

import java.util.Vector;

import javax.graphics.Graphics;

public class QuickEffect implements BattleEffect
{
    /**
     * Set to 1 once the shake has been started, so it fires only once.
     */
    private byte triggered;
    private byte drawDepth = 20;
    private int posX;
    private int posY;
    private Vector effectList;
    private String imageName;
    private Animation image;
    private BattleScreen screen;
    private byte mode;

    public QuickEffect(int posX, int posY, Vector effectList, String imageName, BattleScreen screen, int mode)
    {
        this.posX = posX;
        this.posY = posY;
        this.effectList = effectList;
        this.imageName = imageName;
        this.image = AnimationCache.load(imageName);
        this.screen = screen;
        this.mode = (byte) mode;
    }

    @Override
    public void update()
    {
        // Cleanup runs on the update after the one that reached state 2, so the shake starts one
        // update before the effect leaves the queue. The animation is released and unloaded by the
        // name it was loaded with.
        if (this.image.getState() == 2)
        {
            this.image.release();
            AnimationCache.unload(this.imageName);
            this.effectList.removeElement(this);
        }

        this.image.advance();

        // Start the screen shake once, when the animation has finished
        if (this.triggered == 0 && this.image.getState() == 2)
        {
            this.triggered = 1;
            // BattleScreen.tick handles patterns 1 to 8.
            this.screen.setPattern(Util.randomInt(8) + 1);
            this.screen.setActive(true);
        }

    }

    public void setFrame(int loopCount)
    {
        this.image.setLoopCount(loopCount);
    }

    @Override
    public void draw(Graphics g)
    {
        // mode is 0 for effect A or the random value chosen by EffectList for effect B.
        this.image.drawFrameScaled(g, this.posX, this.posY, 3, this.mode);
    }
}
