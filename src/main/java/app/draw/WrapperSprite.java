/*
 * Adapts an Animation to the sprite frame interface: advancing forwards to the animation, and
 * drawing calls its scaled draw with a fixed 20 plus the caller's last argument.
 */
package app.draw;

import app.game2.Animation;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;

public class WrapperSprite extends SpriteFrame {
    public WrapperSprite(Animation wrappedAnimation) {
        this.wrapped = wrappedAnimation;
    }
    @Override
    public void advance() { this.wrapped.advance(); }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        this.wrapped.drawFrameScaled(g, x, y, 20, a);
    }

    @Override
    public int getWidth() { return 0; }

    @Override
    public int getHeight() { return 0; }

    private Animation wrapped;
}
