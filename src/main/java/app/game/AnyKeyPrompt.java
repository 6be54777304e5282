/*
 * Shows a prompt image that blinks by flipping its visibility every few frames, and update must be
 * called once per frame to drive it. setFastBlink switches it to a short burst of fast blinks that
 * ends hidden in state 2, and callers can poll for that through getState.
 */
package app.game;

import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnyKeyPrompt extends Sprite {

    private boolean visible;
    /**
     * In state 0 the prompt blinks forever. In state 1 it blinks fast and counts its toggles. In
     * state 2 it is finished and update does nothing.
     */
    private byte state;
    private int frameCounter;
    private int blinkCount;
    /**
     * Frames between toggles. The counter must exceed the limit, so with 10 the visibility flips
     * on every 11th update.
     */
    private int blinkLimit;
    private Image anyKeyImage;

    public AnyKeyPrompt() {
        this.blinkLimit = 10;
        this.anyKeyImage = loadImage("anyKey.png", 36);
        this.posX = GameCanvas.screenWidth >> 1;
        this.posY = (GameCanvas.screenHeight / 3 * 2) + 25;
        this.width = this.anyKeyImage.getWidth();
        this.height = this.anyKeyImage.getHeight();
        this.alignment = 17;
    }

    public void setY(int y) {
        this.posY = y;
    }

    @Override
    public void draw(Graphics g) {
        if (this.visible) {
            // draw centres the image horizontally from its own width and uses a fixed y, so posX
            // and posY, including any value passed to setY, do not affect where it appears.
            int x = (GameCanvas.screenWidth - this.anyKeyImage.getWidth()) >> 1;
            int y = (GameCanvas.screenHeight / 3 * 2) + 50;
            g.drawImageAligned(this.anyKeyImage, x, y, 20);
        }
    }

    @Override
    public int getHeight() {
        return this.anyKeyImage.getHeight();
    }

    public byte getState() {
        return this.state;
    }

    public void update() {
        switch (this.state) {
            case 0: {
                this.frameCounter += 1;
                if (this.frameCounter > this.blinkLimit) {
                    this.visible = !this.visible;
                    this.frameCounter = 0;
                }

                break;
            }
            case 1: {
                this.frameCounter += 1;
                if (this.frameCounter > this.blinkLimit) {
                    this.visible = !this.visible;
                    this.frameCounter = 0;
                    ++this.blinkCount;
                }

                // After 7 toggles, an odd number, the prompt has ended up in the opposite
                // visibility, so it is forced hidden before entering state 2. With limit 1 each
                // toggle takes 2 updates (counter 1, then 2 > 1), so the burst lasts about 14
                // frames.
                if (this.blinkCount < 7) {
                    return;
                }

                this.visible = false;
                this.state = 2;
                break;
            }
        }
    }

    public void setFastBlink() {
        this.blinkLimit = 1;
        this.state = 1;
    }
}
