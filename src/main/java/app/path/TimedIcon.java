/*
 * Shows a three-frame 48 by 48 icon, drawn in one of four ways chosen by kind, stepping one frame
 * per advance call and then hiding. The start position and the two offsets are only stored here,
 * for callers to read through the public fields and getters.
 */
package app.path;

import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class TimedIcon extends Sprite {
    public int startX;
    public int startY;
    private Image[] frames = new Image[3];
    private byte kind;
    private byte step;
    private short offsetX;
    private short offsetY;
    private boolean finished;

    public TimedIcon(int kind, int x, int y, int anchor, int offsetX, int offsetY) {
        for(int index = 0; index < 3; ++index) {
            this.frames[index] = this.loadImage(index + 1 + ".png", 11);
        }

        this.kind = (byte)kind;
        this.setRect(x, y, 48, 48, anchor);
        // These record the top-left that results from the given anchor.
        this.startX = this.getLeft();
        this.startY = this.getTop();
        this.offsetX = (short)offsetX;
        this.offsetY = (short)offsetY;
    }

    @Override
    public void draw(Graphics g) {
        this.drawByKind(g);
    }

    public void drawByKind(Graphics g) {
        // Step 3 marks the end, which hides the icon and keeps frames[step] in range. Kinds 1 to 3
        // draw through GameCanvas.inputState with codes 4, 8 and 2, kind 4 draws the image
        // unchanged, and any other kind draws nothing.
        if (this.step <= 2) {
            switch(this.kind) {
                case 1:
                    this.drawStyle4(g);
                    break;
                case 2:
                    this.drawStyle8(g);
                    break;
                case 3:
                    this.drawStyle2(g);
                    break;
                case 4:
                    this.drawPlain(g);
            }
        }

    }

    public void drawPlain(Graphics g) {
        g.drawImageAligned(this.frames[this.step], this.getLeft(), this.getTop(), 20);
    }

    public void drawStyle4(Graphics g) {
        GameCanvas.inputState.drawTransformed(g, this.frames[this.step], this.getLeft(), this.getTop(), 4);
    }

    public void drawStyle8(Graphics g) {
        GameCanvas.inputState.drawTransformed(g, this.frames[this.step], this.getLeft(), this.getTop(), 8);
    }

    public void drawStyle2(Graphics g) {
        GameCanvas.inputState.drawTransformed(g, this.frames[this.step], this.getLeft(), this.getTop(), 2);
    }

    /**
     * From step 0 the first two calls move to the second and third image; the third call sets
     * finished and step 3, and later calls repeat that.
     */
    public void advance() {
        if (this.step < 2) {
            ++this.step;
        } else {
            this.finished = true;
            this.step = 3;
        }

    }

    public boolean isFinished() {
        return this.finished;
    }

    public byte getStep() {
        return this.step;
    }

    public short getOffsetX() {
        return this.offsetX;
    }

    public short getOffsetY() {
        return this.offsetY;
    }
}
