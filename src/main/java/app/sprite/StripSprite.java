/*
 * Draws a horizontal bar of any width from one image split into three equal columns. The left and
 * right thirds are end caps, and the middle third repeats between them. The bar's height is always
 * the image's height.
 */
package app.sprite;

import app.battle6.Fonts;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class StripSprite extends Sprite {

    private Image image;
    private boolean flipped;

    public StripSprite(Image image, int width) {
        this(image, 0, 0, width, 20);
    }

    public StripSprite(Image image, int x, int y, int width, int anchor) {
        this.image = image;
        this.setRect(x, y, width, image.getHeight(), anchor);
    }

    // Stretches a three-part image to the given width by repeating its middle third under a clip.
    private final void tileHorizontal(Graphics g, Image image, int x, int y, int count) {
        int imageHeight = image.getHeight();
        int tileWidth = Math.max(1, image.getWidth() / 3);
        int tiles = count % tileWidth == 0 ? count / tileWidth : count / tileWidth + 1;
        int cursor = tileWidth;

        int offset;
        // Draws whole middle tiles, leaving room for the two caps and one last middle piece;
        // cursor ends just after them. For count 45 with 10-pixel tiles there are 5 tiles, two
        // passes and cursor 30. The last piece is then 45 - 30 - 10 = 5 wide, and the right cap
        // covers x + 35 to x + 45.
        for (offset = 0; offset < tiles - 3; ++offset) {
            g.clipRect(x + tileWidth + tileWidth * offset, y, tileWidth, imageHeight);
            g.drawImageAligned(image, tileWidth * offset + x, y, 20);
            cursor += tileWidth;
        }

        g.clipRect(x, y, tileWidth, imageHeight);
        g.drawImageAligned(image, x, y, 20);
        g.clipRect(x + cursor, y, count - cursor - tileWidth, imageHeight);
        g.drawImageAligned(image, x + cursor - tileWidth, y, 20);
        g.clipRect(x + count - tileWidth, y, tileWidth, imageHeight);
        // Anchor 24 puts the image's right edge at x + count, so its right third fills the clip.
        g.drawImageAligned(image, x + count, y, 24);
        Fonts.drawBackground(g);
    }

    public void draw(Graphics g) {
        if (this.isFlipped()) {
            // When flipped, the bar is drawn one pixel right and one pixel down.
            this.tileHorizontal(g, this.image, this.getLeft() + 1, this.getTop() + 1, this.getWidth());
        } else {
            this.tileHorizontal(g, this.image, this.getLeft(), this.getTop(), this.getWidth());
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isFlipped() {
        return this.flipped;
    }
}
