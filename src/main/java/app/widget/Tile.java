package app.widget;

import app.engine.GameCanvas;
import javax.graphics.e_2;
import javax.graphics.f_2;

public class Tile {
	private f_2 image;
	private int width;
	private int blendMode;

	public Tile(f_2 image) {
		this.image = image;
		this.width = image.d();
		// Width is kept at least 1 because TiledBar divides by it.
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

	public void paint(e_2 g, int x, int y) {
		if (this.blendMode == 0) {
			g.a(this.image, x, y, 20);
		} else {
			GameCanvas.inputState.drawBlended(g, this.image, x, y, this.blendMode);
		}
	}

	public int getHeight() {
		return this.image.e();
	}
}
