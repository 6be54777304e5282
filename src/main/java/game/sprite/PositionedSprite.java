/*
 * Pairs a frame header with a drawable frame body. draw places the body at the given centre plus
 * the header offset and caches that screen position. getScreenY, getBottom and getCenterX report
 * the last drawn position, so they are only meaningful after draw.
 */
package game.sprite;

import javax.graphics.Graphics;

public class PositionedSprite {
    public FrameHeader header;
    public SpriteFrame frame;
    public byte anchorX;
    public byte anchorY;
    public byte spacing;
    public int screenX;
    public int screenY;

    public PositionedSprite(FrameHeader header, SpriteFrame frame) {
        this.header = header;
        this.frame = frame;

        this.anchorX = this.header.anchorX;
        this.anchorY = this.header.anchorY;
        this.spacing = this.header.spacing;
    }

    public void advance() {
        frame.advance();
    }

    public void draw(Graphics g, int centerX, int centerY) {
        // A header offset of (-10, 4) drawn at centre (100, 50) gives a screen position of (90,
        // 54).
        screenX = centerX + header.offsetX;
        screenY = centerY + header.offsetY;

        frame.draw(g, screenX, screenY, header.duration);
    }

    public int getScreenY() {
        return screenY;
    }

    public int getBottom() {
        return screenY + frame.getHeight();
    }

    public int getCenterX() {
        // Adds half the width, rounded down: screenX 100 with width 31 gives 115.
        return screenX + (frame.getWidth() >> 1);
    }

    public int getWidth() {
        return frame.getWidth();
    }

    public int getHeight() {
        return frame.getHeight();
    }
}
