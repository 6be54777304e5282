/*
 * Draws a fixed set of images, each shifted by its own byte offset from the given position and
 * passed its own depth value in place of the caller's last argument; nothing animates.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ImageListSprite extends SpriteFrame {
    public ImageListSprite(Image[] images, byte[][] offsets, byte[] depths) {
        this.images     = images;
        this.offsets    = offsets;
        this.depths     = depths;
        // The offsets array sets the part count, so images and depths need at least that many
        // entries.
        this.partCount  = (byte) this.offsets.length;
    }

    @Override
    public void advance() {

    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        for (int i = 0; i < partCount; i++) {
            GameCanvas.inputState.drawTransformed(g, images[i], x + offsets[i][0], y + offsets[i][1], depths[i]);
        }
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    byte[][] offsets;
    byte[] depths;
    byte partCount;
}
