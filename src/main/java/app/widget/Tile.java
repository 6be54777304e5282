/*
 * Paints one image at a point, plainly for blend mode 0 or through
 * GameCanvas.inputState.drawTransformed for any other mode.
 */
package app.widget;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Tile {
	private Image image;
	private int width;
	private int blendMode;

	public Tile(Image image) {
		this.image = image;
		this.width = image.getWidth();
		// Kept at least 1 so TiledBar's division by this width cannot throw for a zero-width
		// image.
		if (this.width < 1) {
			this.width = 1;
		}
	}

	public int getWidth() {
		return this.width;
	}

	public void setBlendMode(int blendMode) {
		this.blendMode = blendMode;
	}

	public void paint(Graphics g, int x, int y) {
		if (this.blendMode == 0) {
			g.drawImageAligned(this.image, x, y, 20);
		} else {
			GameCanvas.inputState.drawTransformed(g, this.image, x, y, this.blendMode);
		}
	}

	public int getHeight() {
		return this.image.getHeight();
	}
}
