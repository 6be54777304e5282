/*
 * Draws an arrow image that bobs by one pixel, anchored by its bottom centre to this sprite's
 * bottom edge.
 */
package app.notice;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class ArrowIndicator extends Sprite {
    
    private ImageLayer arrow = new ImageLayer(loadImage("whitarrow.png", 5));
    
    private int frameCounter;

    
    public ArrowIndicator() {
        setRect(posX, posY, arrow.getWidth(), arrow.getHeight(), alignment);
    }

    
    @Override
    public void draw(Graphics g) {
        // Three draws one pixel raised, then three at the bottom edge, repeating every six draws.
        if (frameCounter % 6 < 3) {
            arrow.place(getPosX(), getBottom() - 1, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            arrow.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
        }
        arrow.draw(g);
        ++frameCounter;
    }
}
