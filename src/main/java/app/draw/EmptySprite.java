/*
 * A sprite frame with no content: advancing and drawing do nothing, and both size queries report
 * zero.
 */
package app.draw;

import game.sprite.SpriteFrame;
import javax.graphics.Graphics;

public class EmptySprite extends SpriteFrame {
    public EmptySprite() {

    }

    @Override
    public void advance() {

    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
