package app;

import javax.mobile.display.Graphics;
import javax.mobile.display.Image;

/**
 * Draws an image at a position with a transform code chosen by the caller.
 */
public interface Transformer {

	/** handles rotated graphics */
	public void drawTransformed(Graphics g, Image img, int x, int y, int transform);

}
