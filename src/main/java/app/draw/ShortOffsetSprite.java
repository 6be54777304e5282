/*
 * Draws a fixed set of images, each at its own short-typed offset from the given position, all
 * with the caller's last argument; nothing animates and size reports zero.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ShortOffsetSprite extends SpriteFrame {
    public ShortOffsetSprite(Image[] images, short[][] offsets) {
        this.images     = images;
        this.offsets    = offsets;
        // The offsets array decides how many parts are drawn, so images needs at least that many
        // entries.
        this.partCount  = (byte) this.offsets.length;
    }

    @Override
    public void advance() {

    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        for (int i = 0; i < partCount; i++) {
            GameCanvas.inputState.drawTransformed(g, images[i], x + offsets[i][0], y + offsets[i][1], a);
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

    short[][] offsets;
    byte partCount;
}
