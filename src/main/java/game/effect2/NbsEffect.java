/*
 * Plays the nbs FrameAnimation once at a fixed point. advance steps the animation until its
 * finished flag is set, and draw stops drawing at that point. isFinished and getStatus read the
 * animation's flag and its current frame index.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;

public class NbsEffect
implements Effect, Tickable, Sprite {

    public NbsEffect (FrameCache fcSource, int iAbsX, int iAbsY) {
        // Uses the nbs prefix with 4 as both the frame count and the second FrameAnimation
        // argument.
        animation =
            new FrameAnimation (
                    fcSource, "nbs", 4, 4
                );
        x = iAbsX; y = iAbsY;
        // getZOrder reports this starting y until setDepth is called; later setY calls do not
        // update the depth.
        setDepth(y);
    }

    @Override
    public void advance () {
        if (!animation.finished) {
            animation.advance();
        }
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        if (!animation.finished) {
            // Draws with anchor 33 at the stored position minus the screen offset, and draws
            // nothing once the animation has finished.
            animation.draw(grDest, x - iScreenOffsetX, y - iScreenOffsetY, 33);
        }
    }

    @Override
    public int getZOrder () {
        return depth;
    }

    @Override
    public int getLayer () {
        return 0;
    }

    @Override
    public void reset () {
    }

    @Override
    public void setLevel (byte bytLayer) {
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
    public boolean isFinished () {
        return animation.finished;
    }

    @Override
    public byte getStatus () {
        return animation.getFrameIndex();
    }

    @Override
    public void setAlpha(int iOpacity) {
    }

    @Override
    public int getX () {
        return 0;
    }

    @Override
    public int getLife () {
        return 0;
    }

    @Override
    public int getY () {
        return 0;
    }

    @Override
    public void setX (int x) {
        this.x = x;
    }

    @Override
    public void setY (int y) {
        this.y = y;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public int getWidth () {
        return 0;
    }

    @Override
    public int getHeight () {
        return 0;
    }

    @Override
    public byte getGroup () {
        return 0;
    }

    //Private
    private FrameAnimation animation;
    private int x;
    private int y;
    private int depth;

}
