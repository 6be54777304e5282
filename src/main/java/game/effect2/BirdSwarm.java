/*
 * Draws four two-frame birds circling a Creature and following it as it moves. Each advance turns
 * every Bird 10 degrees and recomputes its offset from AngleMath. draw then adds that offset to
 * the owner's current position plus a fixed offset given at construction. A debuff sound is loaded
 * in the constructor and played once, on the first advance. isFinished returns false in every
 * case, so the swarm does not end by itself.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import app.math.AngleMath;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BirdSwarm
implements Effect, Tickable, Sprite {

    /**
     * One circling bird. Its angle, in degrees, counts down from its start value and sets both its
     * frame and its offset from the swarm centre.
     */
    private class Bird {

        private void advance () {
            // Steps 10 degrees per tick and wraps below zero back to 360. For example, 0 becomes
            // -10 and is reset to 360, then becomes 350 on the next tick.
            angle -= 10;
            if (angle < 0) {
                angle = 360;
            }
            // Frame 0 is shown while the angle is under 180 and frame 1 on the other half, giving
            // two images per lap.
            if (angle < 180) {
                frame = 0;
            }
            else {
                frame = 1;
            }
            // Passes 20 as the scale for the x offset and 10 for the y offset.
            offsetX = AngleMath.cosScaled(angle, 20);
            offsetY = AngleMath.sinScaled(angle, 10);
        }

        private int offsetX;
        private int offsetY;
        private byte frame;
        private int angle;
    }

    public BirdSwarm (FrameCache fcSource, Creature rVictim,
                      int iOffsetX, int iOffsetY) {

        owner = rVictim;

        offsetX = iOffsetX;
        offsetY = iOffsetY;

        objSprite = new Image[2];
        objSprite[0] = fcSource.getImage("xiaoniao0.png");
        objSprite[1] = fcSource.getImage("xiaoniao1.png");

        // The four birds start at 90, 180, 270 and 360 degrees, a quarter lap apart.
        bylStack = new Bird[4];
        for (int i = 0; i < bylStack.length; ++i) {
            bylStack[i] = new Bird();
            bylStack[i].angle = (i+1)*90;
        }

        // Registered under the key debuff here so triggerDebuff can play it by that key later.
        SoundManager.load("/res/music/debuff.wav", "debuff");

    }

    @Override
    public void advance () {
        // Runs before the birds move; after the first tick the flag turns this call into a no-op.
        triggerDebuff();
        for (int i = 0; i < bylStack.length; ++i) bylStack[i].advance();
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        // Position is rebuilt from the owner on every draw. getX and getY therefore report the
        // value from the last draw, and any setX or setY is overwritten by the next draw.
        posX = owner.getX() + offsetX;
        posY = owner.getY() + offsetY;
        for (int i = 0; i < bylStack.length; ++i) {

            grDest.drawImageAligned(
                    objSprite[bylStack[i].frame], posX  +
                    bylStack[i].offsetX - iScreenOffsetX, posY  +
                    bylStack[i].offsetY - iScreenOffsetY,
                    3
                );

        }

    }

    @Override
    public int getZOrder () {
        return 0;
    }

    @Override
    public int getLayer () {
        return 0;
    }

    @Override
    public void reset () {

    }

    @Override
    public void setMode (byte iMode) {
    }

    @Override
    public void setState (byte bytStatus) {
    }

    @Override
    public void setScale (int iScale) {
    }

    @Override
    public void setPhase (byte bytPhase) {
    }

    @Override
    public void setTimer (int iTimer) {
    }

    @Override
    public byte getStatus () {
        return 0;
    }

    @Override
    public void setAlpha(int iOpacity) {
    }

    @Override
    public int getX () {
        return posX;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public int getLife() {
        return 0;
    }

    @Override
    public void setX (int x) {
        posX = x;
    }

    @Override
    public byte getGroup() {
        return 0;
    }

    @Override
    public void setDepth(int depth) {
    }

    @Override
    public int getY () {
        return posY;
    }

    @Override
    public void setLevel(byte level) {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setY (int y) {
        posY = y;
    }

    /**
     * Public, so callers can fire the sound early; debuffTriggered still limits it to one play per
     * swarm.
     */
    public void triggerDebuff () {
        if (!debuffTriggered) {
            debuffTriggered = true;
            SoundManager.play("debuff", 3);
        }
    }

    //Private
    private Creature owner;

    private Image[] objSprite;
    private Bird[] bylStack;

    private int offsetX;
    private int offsetY;

    private int posX;
    private int posY;

    private boolean debuffTriggered;

}
