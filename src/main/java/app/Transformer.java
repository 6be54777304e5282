/*
 * Draws an image at a position using a transform code.
 */
package app;

import javax.graphics.Graphics;
import javax.graphics.Image;

public interface Transformer {

	/** handles rotated graphics */
	public void drawTransformed(Graphics g, Image img, int x, int y, int transform);

}
