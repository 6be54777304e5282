/*
 * Draws one fixed image at a given position. advance does nothing because the image never changes.
 */
package x.sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class StaticLayer implements SpriteLayer {

    private Image tile;

    public StaticLayer(Image img) {
        this.tile = img;
    }

    @Override
    public void advance() {
    }

    @Override
    public void draw(Graphics gc, int x, int y) {
        gc.drawImageAligned(this.tile, x, y, 20);
    }
}
