/*
 * Base for frame bodies: subclasses supply stepping, drawing at a point and size, and may use the
 * image fields.
 */
package game.sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class SpriteFrame {

	public Image image;
	public Image[] images;

	// ***** Abstract methods

	public abstract void advance();

	public abstract void draw(Graphics g, int x, int y, int duration);

	public abstract int getWidth();

	public abstract int getHeight();
}
