/*
 * Shows a lamp above a Creature that waits, flashes an exclamation image, and then reports itself
 * finished. The inner LampAnimation holds the timing and drawing state and reads the outer owner,
 * mode, images and lit flag. The outer advance and draw only pass their calls through to it.
 * isFinished returns lit, which the animation sets at the end of its phase sequence.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LampSprite
implements Effect, Tickable, Sprite {

    /**
     * Runs a frame counter and a three-phase timer; the phase timer only moves on ticks where the
     * frame is 1.
     */
    public class LampAnimation {

        public LampAnimation (int iPeriod) {
            period = (byte) iPeriod;
        }

        public void advance () {
            ++tick;
            // The frame steps once every period+1 ticks, because tick must exceed period before it
            // resets. With period 2, that is every third tick.
            if (tick > period) {
                tick = 0;
                ++frame;
            }
            //Loop, skip frame 0
            if (frame >= frameCount) { frame = 1; }

            if (frame == 1) {
                // Phase 0 waits 10 counted ticks, phase 1 shows the exclamation for 5 more, and
                // phase 2 sets lit on its second tick. Counting from the first such tick, lit
                // turns true on the 17th.
                switch (phase) {
                case 0:
                    ++time0;
                    if (time0 >= 10) { phase = 1; }
                    break;
                case 1:
                    exclamationVisible = true;
                    ++time2;
                    if(time2 >= 5) {
                        phase = 2;
                        exclamationVisible = false;
                        // time2 is reset here because phase 2 reuses it as its own counter.
                        time2 = 0;
                    }
                    break;
                case 2:
                    if (time2 >= 1) { lit = true; }
                    ++time2;
                    break;
                }
            }

        }

        public void draw (Graphics g, int cameraX, int cameraY) {
            // Centres the lamp on the owner's width using the width of frame 0. Because this runs
            // on every draw, the lamp follows the owner.
            absX = owner.getX() + (owner.getWidth3() - frames[0].getWidth())/2;
            absY = owner.getY();

            // Both branches draw the lamp 28 pixels above the owner. Mode 0 draws the exclamation
            // directly; any other mode hands it to drawTransformed along with the mode and a
            // different x offset.
            if (mode == 0) {
                g.drawImageAligned(
                        frames[frame], absX - cameraX,
                        absY - cameraY - 28, 20
                    );
                if (exclamationVisible) {
                    g.drawImageAligned(
                            exclaimImage, absX - cameraX - 5,
                            absY - cameraY - 43, 20
                        );
                }
            }
            else {
                g.drawImageAligned(
                        frames[frame], absX - cameraX,
                        absY - cameraY - 28, 20
                    );
                if (exclamationVisible) {
                    GameCanvas.inputState.drawTransformed(
                            g, exclaimImage, absX - cameraX - 12,
                            absY - cameraY - 43, mode
                        );
                }
            }
        }

        //Private
        private byte frameCount;
        private byte frame;
        private byte tick;
        private byte period;
        private int absX;
        private int absY;

        private byte time0;
        private byte phase;
        private boolean exclamationVisible;
        private byte time2;
    }


    /**
     * iMode is stored as a byte and chooses how the exclamation is drawn.
     */
    public LampSprite (FrameCache fcSouce, Creature rOwner, int iMode) {

        owner = rOwner;
        mode  = (byte) iMode;

        frames = new Image[2];
        frames[0] = fcSouce.getImage("lamp0.png");
        frames[1] = fcSouce.getImage("lamp1.png");
        exclaimImage = fcSouce.getImage("exclaim.png");

        // A period of 2 makes the lamp frame step every third tick.
        ltAnimation = new LampAnimation(2);

    }

    @Override
    public void advance () {
        ltAnimation.advance();
    }

    @Override
    public void draw (Graphics grDest, int iShiftX, int iShiftY) {
        ltAnimation.draw(grDest, iShiftX, iShiftY);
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
        return lit;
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
    }

    @Override
    public void setY (int y) {
    }

    @Override
    public void setDepth(int depth) {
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
    private Creature owner;
    private byte mode;

    private LampAnimation ltAnimation;
    private Image[] frames;
    private Image exclaimImage;

    private boolean lit;

}
