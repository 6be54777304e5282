/*
 * Progress indicator drawn above a map object. The first image is drawn in full and the second is
 * revealed from the left through a clip whose width, animOffset, grows by step pixels per drawSelf
 * call, while a SpinSprite rides along the reveal edge. Once animOffset reaches the frame width,
 * the next advance sets finished; the harvest and smoke NPCs poll that flag together with the
 * ready and confirmed flags set from outside. The flags table comes from the caller, and
 * removeFlag deletes keys from that same table.
 */
package game.npc;

import app.engine.GameCanvas;
import game.sprite.Renderable;
import app.sprite.Sprite;

import java.util.Hashtable;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ActorSprite extends Sprite implements Renderable {
    private byte animOffset;
    private boolean finished;
    private boolean confirmed;
    private boolean ready;
    private byte mode;
    private Renderable owner;
    private boolean visible = true;
    private short baseX;
    private short baseY;
    private int startY;
    private int extra;
    private Hashtable flags;
    private Image[] frames;
    private SpinSprite spin;
    private byte step;

    public ActorSprite(int x, int y, int startY, int extra, Hashtable flags) {
        this.baseX = (short) x;
        this.baseY = (short) y;
        this.startY = startY;
        this.extra = extra;
        this.flags = flags;
        this.frames = new Image[2];
        this.frames[0] = this.loadImage("j1.png", 29);
        this.frames[1] = this.loadImage("j2.png", 29);
        this.spin = new SpinSprite();
        this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[1].getHeight(), this.alignment);
        this.step = 2;
    }

    @Override
    public void advance() {
        // Example: with a 60 px frame and step 2, thirty calls bring animOffset to 60 and the next
        // call sets finished; with a 61 px frame the thirty-first call reaches 62, which is
        // clamped to 61.
        if (this.animOffset < this.frames[0].getWidth()) {
            this.animOffset = (byte) (this.animOffset + this.step);
            if (this.animOffset > this.frames[0].getWidth()) {
                this.animOffset = (byte) this.frames[0].getWidth();
            }
        } else {
            this.finished = true;
        }

    }

    @Override
    public int getDepth() {
        // Depth is the base x plus 2; getTimer and getSlot expose base x and base y.
        return (int) this.baseX + 2;
    }

    @Override
    public int getTimer() {
        return (int) this.baseX;
    }

    @Override
    public byte getKind() {
        return 0;
    }

    /**
     * Left empty; owners call drawSelf instead.
     */
    @Override
    public void draw(Graphics g) {
    }

    public void setOwner(Renderable owner) {
        this.owner = owner;
    }

    public void removeFlag(String key) {
        this.flags.remove(key);
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void drawSelf(Graphics ctx) {
        // setVisible(false) stops both drawing and the progress, since within this class advance
        // runs only from drawSelf.
        if (this.visible) {
            ctx.drawImageAligned(this.frames[0], this.getPosX(), this.getBottom(), 33);
            // reveal the second frame up to the current progress
            ctx.clipRect(this.getLeft(), this.getTop(), (int) this.animOffset, this.getHeight());
            ctx.drawImageAligned(this.frames[1], this.getPosX() + 1, this.getBottom(), 33);
            // Resets the clip to the full screen so later drawing is not cut to the progress
            // width.
            ctx.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.spin.place(this.getLeft() + (int) this.animOffset, this.getTop(), 3);
            this.spin.draw(ctx);
            // The spinner steps one frame per draw, in time with the progress.
            this.spin.nextFrame();
            this.advance();
        }
    }

    @Override
    public int getSlot() {
        return (int) this.baseY;
    }

    @Override
    public void setSlot(int slot) {

    }

    @Override
    public void setScreenY(int alpha) {
    }

    @Override
    public byte getFlags() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public short getEndCol() {
        return 0;
    }

    @Override
    public short getEndRow() {
        return 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMode(int mode) {
        this.mode = (byte) mode;
    }

    @Override
    public byte getGroup() {
        return 0;
    }

    @Override
    public void onDetach() {
        this.spin.dispose();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public int getExtra() {
        return this.extra;
    }

    public boolean isReady() {
        return this.ready;
    }

    public byte getMode() {
        return this.mode;
    }

    public Renderable getOwner() {
        return this.owner;
    }

    public Hashtable getMapObjects() {
        return this.flags;
    }
}
