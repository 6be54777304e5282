/*
 * Plays a one-shot strike animation built from icen frames at a fixed point, with a sound on its
 * first tick. The constructor's type picks which frames make up the FrameAnimation. advance steps
 * the animation until its finished flag is set, draw stops drawing at that point, and isFinished
 * exposes the same flag.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class CritEffect
implements Effect, Tickable, Sprite {

    public CritEffect (FrameCache fcSource, int iX, int iY, int iType) {

        // Only types 0, 1 and 2 build an animation, so callers must pass one of them. Type 0 uses
        // five frames (icen0, then icen9 to icen12) and type 1 uses eight (icen0, then icen6 to
        // icen12), both with 3 as the second FrameAnimation argument.
        switch (iType) {
        case 0:
            bytIndex = new byte [] {0, 9, 10, 11, 12};
            Image[] objSprite = new Image[bytIndex.length];
            for (int i = 0; i < objSprite.length; ++i) {
                objSprite[i] = fcSource.getImage("icen" + bytIndex[i] + ".png");
            }
            fsAnimation = new FrameAnimation(objSprite, 3);
            break;
        case 1:
            bytIndex = new byte [] {0, 6, 7, 8, 9, 10, 11, 12};
            objSprite = new Image[bytIndex.length];
            for (int i = 0; i < objSprite.length; ++i) {
                objSprite[i] = fcSource.getImage("icen" + bytIndex[i] + ".png");
            }
            fsAnimation = new FrameAnimation(objSprite, 3);
            break;
        case 2:
            // Type 2 lets FrameAnimation load the frames itself from the icen prefix, with a count
            // of 8 and the same argument 3.
            fsAnimation = new FrameAnimation (fcSource, "icen", 8, 3);
            break;
        }

        posX = iX;
        posY = iY;

        // Loaded under the key baoji so advance can play it by that key.
        SoundManager.load("/res/music/baoji.wav", "baoji");

    }

    @Override
    public void advance () {
        if (!fsAnimation.finished) {
            fsAnimation.advance();
            // The sound starts on the first tick that actually advances the animation, and
            // soundPlayed keeps it from repeating.
            if (!soundPlayed) {
                soundPlayed = true;
                SoundManager.play("baoji", 1);
            }
        }
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        if (!fsAnimation.finished) {
            fsAnimation.draw(grDest, posX - iScreenOffsetX, posY - iScreenOffsetY, 33);
        }
    }

    @Override
    public int getZOrder () {
        return intLevel;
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
        return fsAnimation.finished;
    }

    @Override
    public byte getStatus () {
        // Reports the animation's current frame index, so callers can follow its progress.
        return fsAnimation.getFrameIndex();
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
        posX = x;
    }

    @Override
    public void setY (int y) {
        posY = y;
    }

    @Override
    public void setDepth(int depth) {
        // The value set here is what getZOrder returns; it stays 0 until this is called.
        intLevel = depth;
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
    private FrameAnimation fsAnimation;

    private int intLevel;
    private int posX;
    private int posY;
    private byte[] bytIndex;

    private boolean soundPlayed;

}
