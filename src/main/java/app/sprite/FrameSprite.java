/*
 * Draws a frame of any size from one image cut into a 3 by 3 grid of tiles. The corners keep their
 * size, the centre tile fills the interior, and the edge tiles repeat along the sides. Each piece
 * is drawn by clipping to its target cell and then drawing the whole image offset so the wanted
 * tile falls inside the clip. Anchors 24, 36 and 40 line up the right and bottom pieces against
 * the far edges.
 */
package app.sprite;

import app.battle6.Fonts;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FrameSprite extends Sprite {

    private Image image;
    private boolean expanded;

    public FrameSprite(Image image, int width, int height) {
        this(image, 0, 0, width, height, 20);
    }

    public FrameSprite(Image image, int x, int y, int width, int height, int anchor) {
        this.setRect(x, y, width, height, anchor);
        this.image = image;
    }

    public void draw(Graphics g) {
        // When expanded, the frame is drawn one pixel lower and one pixel wider.
        if (this.expanded) {
            this.tileFrame(g, this.image, this.getLeft(), this.getTop() + 1, this.getWidth() + 1, this.getHeight());
        } else {
            this.tileFrame(g, this.image, this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
        }
    }

    // Draws a nine-part frame image: the centre and edges are tiled under clips, the corners drawn once.
    public final void tileFrame(Graphics g, Image image, int x, int y, int width, int height) {
        int deltaX = 0;
        int deltaY = 0;
        // Kept at 1 or more so that images under 3 pixels wide or high cannot make the later / and
        // % divide by zero.
        int tileWidth = Math.max(1, image.getWidth() / 3);
        int tileHeight = Math.max(1, image.getHeight() / 3);
        // Rounds up: a 45-wide frame with 10-pixel tiles needs 5 columns, two of them corners.
        int colTiles = width % tileWidth == 0 ? width / tileWidth : width / tileWidth + 1;
        int rowTiles = height % tileHeight == 0 ? height / tileHeight : height / tileHeight + 1;

        int initY;
        int k;
        // Interior cells, with the last row and column cut to the remainder. For width 45 and
        // tileWidth 10, k = 0..2 start at x + 10, 20 and 30, and the last cell is 45 - 40 = 5
        // wide, ending where the right edge begins at x + 35.
        for (initY = 0; initY < rowTiles - 2; ++initY) {
            for (k = 0; k < colTiles - 2; ++k) {
                if (initY == rowTiles - 3) {
                    if (k == colTiles - 3) {
                        deltaX = width - (colTiles - 1) * tileWidth;
                        deltaY = height - (rowTiles - 1) * tileHeight;
                    } else {
                        deltaX = tileWidth;
                        deltaY = height - (rowTiles - 1) * tileHeight;
                    }
                } else if (k == colTiles - 3) {
                    deltaX = width - (colTiles - 1) * tileWidth;
                    deltaY = tileHeight;
                } else {
                    deltaX = tileWidth;
                    deltaY = tileHeight;
                }

                g.clipRect(x + tileWidth + tileWidth * k, y + tileHeight + tileHeight * initY, deltaX, deltaY);
                // Drawing the image one tile left of and above the cell puts its centre tile
                // inside the clip.
                g.drawImageAligned(image, tileWidth * k + x, tileHeight * initY + y, 20);
            }
        }

        // Top edge: the image's top-middle tile repeated between the two top corners.
        for (initY = 0; initY < colTiles - 2; ++initY) {
            k = initY == colTiles - 3 ? width - (colTiles - 1) * tileWidth : tileWidth;
            deltaY = tileHeight;
            g.clipRect(x + tileWidth + tileWidth * initY, y, k, deltaY);
            g.drawImageAligned(image, tileWidth * initY + x, y, 20);
        }

        for (initY = 0; initY < rowTiles - 2; ++initY) {
            deltaY = initY == rowTiles - 3 ? height - (rowTiles - 1) * tileHeight : tileHeight;
            g.clipRect(x, y + tileHeight + initY * tileHeight, tileWidth, deltaY);
            g.drawImageAligned(image, x, tileHeight * initY + y, 20);
        }

        for (initY = 0; initY < rowTiles - 2; ++initY) {
            k = tileWidth;
            deltaY = initY == rowTiles - 3 ? height - (rowTiles - 1) * tileHeight : tileHeight;
            g.clipRect(x + width - tileWidth, y + tileHeight + initY * tileHeight, k, deltaY);
            // Anchor 24 lines the image's right edge up with x + width, so its right third lands
            // in the clip.
            g.drawImageAligned(image, x + width, tileHeight * initY + y, 24);
        }

        for (initY = 0; initY < colTiles - 2; ++initY) {
            k = initY == colTiles - 3 ? width - (colTiles - 1) * tileWidth : tileWidth;
            deltaY = tileHeight;
            g.clipRect(x + tileWidth + tileWidth * initY, y + height - tileHeight, k, deltaY);
            g.drawImageAligned(image, tileWidth * initY + x, y + height, 36);
        }

        // Corners are drawn once each. With two or fewer tiles across or down, only the corners
        // are drawn in that direction.
        g.clipRect(x, y, tileWidth, tileHeight);
        g.drawImageAligned(image, x, y, 20);
        g.clipRect(x + width - tileWidth, y, tileWidth, tileHeight);
        g.drawImageAligned(image, x + width, y, 24);
        g.clipRect(x, y + height - tileHeight, tileWidth, tileHeight);
        g.drawImageAligned(image, x, y + height, 36);
        g.clipRect(x + width - tileWidth, y + height - tileHeight, tileWidth, tileHeight);
        g.drawImageAligned(image, x + width, y + height, 40);
        Fonts.drawBackground(g);
    }
}
