/*
 * Draws a spreading trail of copies of a Creature. Four OrbitArm entries each place the owner at
 * an offset from a base point and call the owner's draw. After startDelay ticks the arms start in
 * a stagger: they slide out along the offset table to its last entry, wait settleDelay ticks,
 * slide back to the first entry and stop drawing. Each arm that returns adds to the shared
 * finishedCount, and the effect is done once all four have returned.
 */
package game.effect2;

import javax.graphics.Graphics;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;

public class OrbitSprite
implements Effect, Tickable, Sprite {

    /**
     * Phases: 0 waits interval ticks, 1 moves outward, 2 waits, 3 moves back, and 4 is finished
     * and draws nothing.
     */
    private class OrbitArm {

        private OrbitArm (byte bytTimer) {
            interval = bytTimer;
        }

        private void update () {

            switch (phase) {
            case 0:
                ++timer;
                // Arm i is built with interval i. Arms 0 and 1 start on their first update, arm 2
                // on its second and arm 3 on its third, which staggers the copies.
                if (timer >= interval) {
                    timer = 0;
                    phase = 1;
                    nextFrame();
                }
                break;
            case 1:
                nextFrame();
                break;
            case 2:
                ++timer;
                // timer was reset to 0 when leaving phase 0, so this counts settleDelay updates
                // starting from zero.
                if (timer >= settleDelay) {
                    phase = 3;
                }
                break;
            case 3:
                --index;
                // Stepping back past the first offset clamps the index to 0, counts this arm as
                // finished once, and moves it to phase 4 so it is not counted again.
                if (index < 0) {
                    index = 0;
                    ++finishedCount;
                    phase = 4;
                }
                break;
            }

        }

        private void draw (Graphics grDest, int iOffsetX, int iOffsetY) {
            if (phase < 4) {
                // Moves the owner itself before drawing each copy, so the owner's sprite position
                // is left where the last arm drew it.
                owner.setSpriteX(baseX + offsets[index][0]);
                owner.setSpriteY(baseY + offsets[index][1]);
                owner.draw(grDest, iOffsetX, iOffsetY);
            }
        }

        private void nextFrame () {
            ++index;
            // Holds on the last offset and switches to phase 2. With armCount 4 the index goes 1,
            // 2, 3, then 4, which clamps back to 3.
            if (index >= armCount) {
                index = (byte) (armCount - 1);
                phase = 2;
            }
        }

        private byte interval;
        private byte timer;
        private byte phase;
        private byte index;
    }

    public OrbitSprite (Creature rOwner, int iStartDelay, int iSettleDelay) {

        owner = rOwner;
        startDelay = iStartDelay;
        settleDelay = iSettleDelay;

        // Facing 0 mirrors the offset table through the origin by negating both coordinates. The
        // table is per instance, so other orbits are unaffected.
        if (owner.getFacing() == 0) {
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i][0] *= -1;
                offsets[i][1] *= -1;
            }
        }

        // Captured here and again on the first draw, so the copies centre on where the owner
        // stands when first drawn.
        baseX = owner.getX();
        baseY = owner.getY();

        armCount = 4;
        arms = new OrbitArm[armCount];
        for (int i = 0; i < arms.length; ++i) {
            arms[i] = new OrbitArm ((byte) i);
        }

    }

    @Override
    public void advance () {
        switch (state) {
        case 0:
            // Once stateTimer reaches startDelay, the arms get their first update in that same
            // tick.
            ++stateTimer;
            if (stateTimer >= startDelay) {
                state = 1;
                for (int i = 0; i < armCount; ++i) {
                    arms[i].update();
                }
                if (finishedCount >= armCount) {
                    done = true;
                }
            }
            break;
        case 1:
            for (int i = 0; i < armCount; ++i) {
                arms[i].update();
            }
            if (finishedCount >= armCount) {
                done = true;
            }
            break;
        }
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        if (!initialized) {
            baseX = owner.getX();
            baseY = owner.getY();
            initialized = true;
        }
        // Drawn from the last arm to the first, so arm 0, nearest the base, is drawn last.
        for (int i = armCount-1; i >= 0; --i) {
            arms[i].draw(grDest, iScreenOffsetX, iScreenOffsetY);
        }
    }

    @Override
    public int getZOrder () {
        // Orders the effect by the owner's y plus getHeight3, so it moves with the owner rather
        // than with the copies.
        return owner.getY() + owner.getHeight3();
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
        return done;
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
    private OrbitArm[] arms;
    private boolean initialized;

    private Creature owner;
    private byte state;
    private byte stateTimer;
    private byte armCount;
    private boolean done;

    private int baseX;
    private int baseY;
    private int startDelay;
    private int settleDelay;

    private byte finishedCount;

    /**
     * Offsets step 7 right and 4 down per entry; the constructor may negate them.
     */
    private byte[][] offsets = {{0, 0}, {7, 4}, {14, 8}, {21, 12}};

}
