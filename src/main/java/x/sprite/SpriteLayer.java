/*
 * Lets fixed and animated images be stepped each tick and drawn at a position through one type.
 */
package x.sprite;

import javax.graphics.Graphics;

public interface SpriteLayer {

    void advance();

    void draw(Graphics gc, int x, int y);
}
