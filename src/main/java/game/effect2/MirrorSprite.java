/*
 * Draws a mirror image at a point. When setMode switches it into state 1, it plays a light
 * animation over the mirror for six ticks and then marks itself finished. The light is an
 * AnimatedSprite3 whose position setX and setY keep equal to the mirror's. A mirror sound is
 * loaded in the constructor and played once on the first advance, whatever the state.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class MirrorSprite
implements Effect, Tickable, Sprite {

    public MirrorSprite (FrameCache fcSource, byte bytMirror, int iAbsX,
            int iAbsY, byte bytType) {

        // Three coordinate pairs, matching the count of 3 passed to the light animation below.
        byte[][] bylCoords = new byte[][] {{4, 6}, {4, 13}, {4, 23}};

        // Only mirror types 0 and 1 pick an image, so other values leave image unset.
        if (bytMirror == 0) {
            image = fcSource.getImage("mirror0.png");
        }
        else if (bytMirror == 1) {
            image = fcSource.getImage("mirror1.png");
        }

        light = new AnimatedSprite3 (fcSource, "light", 3, 1, bylCoords);
        light.setX(iAbsX);
        light.setY(iAbsY);

        x = iAbsX;
        y = iAbsY;

        //Load sounds
        SoundManager.load("/res/music/mirror.wav", "mirror");

    }

    @Override
    public void advance () {
        triggerSound();
        // Only state 1 does any work. Other states leave the mirror idle, and after six ticks in
        // state 1 it moves to state 2 and reports finished.
        switch (state) {
        case 1:
            // time is never reset. If state 1 is set again after finishing, the next advance ends
            // it at once, because time is already 6 or more.
            ++time;
            light.advance();
            if (time >= 6) {
                state = 2;
                finished = true;
            }
            break;
        }
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        grDest.drawImageAligned(image, x - iScreenOffsetX, y - iScreenOffsetY, 20);
        if (state == 1) {
            light.draw(grDest, iScreenOffsetX, iScreenOffsetY);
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
        // Stores the byte as the state directly, which is how the light is started.
        state = iMode;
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
        return finished;
    }

    @Override
    public byte getStatus () {
        return state;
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
        // Forwarded so the light stays on the mirror when the mirror moves.
        light.setX(x);
    }

    @Override
    public void setY (int y) {
        this.y = y;
        light.setY(y);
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

    public void triggerSound () {
        if (!soundTriggered) {
            soundTriggered = true;
            SoundManager.play("mirror", 1);
        }
    }

    //Private
    private Image image;
    private AnimatedSprite3 light;

    private int x;
    private int y;

    private byte state;
    private int time;
    private boolean finished;

    private int depth;

    private boolean soundTriggered;

}
