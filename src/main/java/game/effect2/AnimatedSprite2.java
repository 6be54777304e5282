/*
 * A thin subclass of AnimatedSprite3 that passes every constructor form straight to the superclass
 * and then overrides a few interface members. reset rewinds the inherited frame and tick counters.
 * setLevel, setScale, setPhase and setTimer are empty, so calls to them through the Effect or
 * Sprite interfaces leave this sprite unchanged. getGroup reports group 0.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;

public class AnimatedSprite2
extends AnimatedSprite3
implements Effect, Tickable, Sprite {

    /**
     * Each constructor hands its arguments unchanged to the matching AnimatedSprite3 constructor
     * and adds no state of its own.
     */
    public AnimatedSprite2 (FrameCache fcSource, String strPrefix) {
        super(fcSource, strPrefix);
    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum) {
        super(fcSource, strPrefix, bytNum);
    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum,
            int iPeriod) {

        super(fcSource, strPrefix, bytNum, iPeriod);

    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum,
            int iPeriod, int iSizeBase, int iWidth, int iHeight) {

        super(fcSource, strPrefix, bytNum, iPeriod, iSizeBase, iWidth, iHeight);

    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum,
            int iPeriod, boolean bolRepeated) {

        super(fcSource, strPrefix, bytNum, iPeriod, bolRepeated);

    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum,
            int iPeriod, byte[][] bylCoords) {

        super(fcSource, strPrefix, bytNum, iPeriod, bylCoords);

    }

    public AnimatedSprite2 (FrameCache fcSource, String strPrefix, int bytNum,
            byte[] bytFrameIndex) {

        super(fcSource, strPrefix, bytNum, bytFrameIndex);

    }

    public AnimatedSprite2 (
            FrameCache fcSource, String strPrefix, byte[] bytFrameIndex,
            int iPeriod) {

        super(fcSource, strPrefix, bytFrameIndex, iPeriod);

    }

    public AnimatedSprite2 (
            FrameCache fcSource, String strPrefix, byte[] bytFrameIndex,
            int iPeriod, byte[][] bylCoords) {

        super(fcSource, strPrefix, bytFrameIndex, iPeriod, bylCoords);

    }

    @Override
    public void reset () {
        // Clears both inherited counters together, so the next advance starts from frame 0 with no
        // ticks already counted toward it.
        frame = 0;
        tick = 0;
    }

    /**
     * Left empty, so a layer set through this call is ignored.
     */
    @Override
    public void setLevel (byte bytLayer) {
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
    public byte getGroup () {
        return 0;
    }

}
