/*
 * Draws one cell of a strip image six cells wide, showing it through a clip at a point plus a
 * vertical offset. advance either cycles the cell shown (mode 0) or bobs the arrow upward (mode
 * 1), each stepping once every three calls.
 */
package af.logs;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SelectArrow
extends Sprite {
    private byte selectedIndex;
    private byte tickCounter;
    private byte mode;
    private byte yOffset;
    private Image arrowImage;
    private byte arrowWidth;
    private byte arrowHeight;
    private byte optionCount;

    public SelectArrow() {
        this.arrowImage = this.loadImage("select_arrow.png", 4);
        // Each cell is one sixth of the strip's width.
        this.arrowWidth = (byte)(this.arrowImage.getWidth() / 6);
        this.arrowHeight = (byte)this.arrowImage.getHeight();
        this.optionCount = 6;
    }

    private void drawArrow(Graphics g, int x, int y, int frame) {
        g.clipRect(x, this.yOffset + y, this.arrowWidth, this.arrowHeight);
        // Shifting the image left by frame cell widths puts the wanted cell under the clip; for
        // example, frame 2 with 20 px cells draws at x - 40.
        g.drawImageAligned(this.arrowImage, x - this.arrowWidth * frame, this.yOffset + y, 20);
        g.clipRect(0, 0, 1500, 1500);
    }

    @Override
    public void draw(Graphics g) {
    }

    public void draw(Graphics graphics, int x, int y) {
        this.drawArrow(graphics, x, y, this.selectedIndex);
    }

    public void advance() {
        switch (this.mode) {
            case 0: {
                // The post-increment means a step happens when the counter was 2, so once every
                // third call, after which the counter resets.
                if (this.tickCounter++ != 2) break;
                if (this.selectedIndex < this.optionCount - 1) {
                    ++this.selectedIndex;
                } else {
                    this.selectedIndex = 0;
                }
                this.tickCounter = 0;
                break;
            }
            case 1: {
                if (this.tickCounter++ != 2) break;
                // yOffset goes 0, -2, -4, -6, then reaching -8 resets it to 0, so the arrow rises
                // 6 px and snaps back.
                this.yOffset = (byte)(this.yOffset - 2);
                if (this.yOffset <= -8) {
                    this.yOffset = 0;
                }
                this.tickCounter = 0;
            }
        }
    }
}
