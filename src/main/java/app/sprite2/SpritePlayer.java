/*
 * Wraps a SpriteAnimation with a public screen position and forwards update, draw and the finished
 * check to it; setPosition or direct writes to x and y change where it draws.
 */
package app.sprite2;

import javax.graphics.Graphics;

public class SpritePlayer {
    private SpriteAnimation animation;
    public int x;
    public int y;

    public SpritePlayer(SpriteAnimation animation) {
        this.animation = animation;
    }

    public void update() {
        this.animation.update();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics graphics) {
        this.animation.draw(graphics, this.x, this.y);
    }

    public boolean isFinished() {
        return this.animation.isFinished();
    }
}
