/*
 * Effect that plays a frame animation anchored to a RoomUser's bottom-right corner and starts a
 * matching sound on its first advance. Advancing, drawing, the finished check and two offset
 * setters do work; most other Renderable, Effect and Tickable methods are empty or return 0.
 */
package app.splash;

import audio.SoundManager;
import app.FrameCache;
import game.Tickable;
import game.battle.RoomUser;
import game.effect2.Effect;
import game.effect2.FrameAnimation;
import game.sprite.Renderable;
import javax.graphics.Graphics;

public class SplashScreen implements Renderable, Effect, Tickable {

    private boolean musicPlayed;
    private int offsetX;
    private int offsetY;
    private int stage;
    private RoomUser positionSource;
    private FrameAnimation animation;
    private boolean persistent;

    public SplashScreen(FrameCache frames, RoomUser positionSource, boolean persistent) {
        this.positionSource = positionSource;
        this.animation = new FrameAnimation(frames, "baoguang", 5, 2);
        // The sound is registered under the same key that playIntroMusic later plays.
        SoundManager.load("/res/music/baoguang.wav", "baoguang");
        this.persistent = persistent;
    }

    public void advance() {
        playIntroMusic();
        animation.advance();
    }

    public int getLayer() {
        return 0;
    }

    /**
     * musicPlayed limits the sound to one start per instance, however often advance is called.
     */
    public void playIntroMusic() {
        if (!musicPlayed) {
            musicPlayed = true;
            SoundManager.play("baoguang", 2);
        }
    }

    public void setMode(byte mode) {
    }

    public void setX(int x) {
    }

    public void draw(Graphics g) {
        draw(g, offsetX, offsetY);
    }

    /**
     * Draws relative to positionSource, 12 to the right of its right edge and 24 below its bottom,
     * shifted back by x and y; e.g. right 100, bottom 200, x 10 and y 20 give (102, 204).
     */
    public void draw(Graphics g, int x, int y) {
        animation.draw(g, this.positionSource.getRight() + 12 - x, this.positionSource.getBottom() - y + 24, 3);
    }

    public void setState(byte b) {
    }

    public void setY(int y) {
    }

    public void setLevel(byte level) {
    }

    public void setScale(int i) {
    }

    public void setPhase(byte phase) {
    }

    public void setTimer(int timer) {
    }

    public byte getStatus() {
        return 0;
    }

    public void reset() {
    }

    public void setDepth(int depth) {
    }

    public void setAlpha(int alpha) {
    }

    /**
     * Non-persistent instances force the animation's finished flag off before reading it, so they
     * always report false; persistent ones report the animation's own flag.
     */
    public boolean isFinished() {
        if (!persistent) {
            animation.finished = false;
        }

        return animation.finished;
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getDepth() {
        return stage;
    }

    public int getSlot() {
        return 0;
    }

    /**
     * setSlot and setScreenY store the x and y offsets that draw(Graphics) passes on.
     */
    public void setSlot(int i) {
        offsetX = i;
    }

    public int getLife() {
        return 0;
    }

    public void setScreenY(int i) {
        offsetY = i;
    }

    public int getTimer() {
        return 0;
    }

    public byte getFlags() {
        return 0;
    }

    public String getName() {
        return "";
    }

    public short getEndCol() {
        return 0;
    }

    public short getEndRow() {
        return 0;
    }

    public byte getGroup() {
        return 0;
    }

    public byte getKind() {
        return 0;
    }
}
