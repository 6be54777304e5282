/*
 * Wraps a non-looping 12-frame FrameAnimation (magic0 to magic11, 2 ticks per frame) as a
 * positioned effect. advance forwards to the animation. draw places the current frame at the
 * stored position minus the camera offset. isFinished reports the animation's finished flag.
 * setDepth stores the value that getZOrder returns, and most other setters do nothing.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;

public class MagicEffect implements Effect, Tickable, Sprite {
    private FrameAnimation drawer;
    private int x;
    private int y;
    /**
     * Set only through setDepth and returned by getZOrder.
     */
    private int z;

    public MagicEffect( FrameCache loader) {
        // Without the loop flag, finished turns true after 24 advance calls when the index wraps
        // to 0. It goes false again two calls later.
        this.drawer = new FrameAnimation(loader, "magic", 12, 2);
    }

    @Override
    public void advance() {

        this.drawer.advance();

    }

    @Override
    public int getZOrder() {
        return this.z;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setMode(byte b) {

    }

    @Override
    public void setX(int i) {
        this.x=i;
    }

    @Override
    public void draw(Graphics g, int x, int y) {
            // The parameters shadow the fields, so this.x/this.y are the effect's position and x/y
            // are the camera offset.
            this.drawer.draw(g,this.x-x,this.y-y,3);

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setState(byte b) {

    }

    @Override
    public void setY(int i) {
        this.y=i;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setLevel(byte b) {

    }

    @Override
    public void setScale(int i) {

    }

    @Override
    public void setPhase(byte b) {

    }

    @Override
    public void setTimer(int i) {

    }

    @Override
    public byte getStatus() {
        return 0;
    }

    @Override
    public void setDepth(int i) {
        this.z=i;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public boolean isFinished() {
        // The effect ends exactly when the wrapped animation reports finished.
        return this.drawer.finished;
    }

    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public int getY() {
        return this.y;
    }

    @Override
    public int getLife() {
        return 0;
    }

    @Override
    public byte getGroup() {
        return 0;
    }
}
