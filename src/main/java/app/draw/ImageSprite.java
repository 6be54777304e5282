/*
 * Shows one still image: drawing hands the image and all the caller's arguments to the static
 * GameCanvas.inputState helper, and the reported size is the image's own size.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ImageSprite extends SpriteFrame {
    public ImageSprite(Image image) {
        this.image = image;
    }

    @Override
    public void advance() {

    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        GameCanvas.inputState.drawTransformed(g, this.image, x, y, a);
    }

    @Override
    public int getWidth() {
        return this.image.getWidth();
    }

    @Override
    public int getHeight() {
        return this.image.getHeight();
    }
}
