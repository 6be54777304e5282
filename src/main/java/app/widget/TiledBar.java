/*
 * Paints a bar of fixed total width: a left cap, a middle tile repeated across the gap, and a
 * right cap, with counts computed once by the constructor.
 */
package app.widget;

import app.engine.GameCanvas;
import javax.graphics.Graphics;

public class TiledBar {
	private Tile left;
	private Tile middle;
	private Tile right;
	private int middleWidth;
	private int repeatCount;
	private int remainder;

	public TiledBar(Tile sprite1, Tile sprite2, Tile sprite3, int width) {
		this.left = sprite1;
		this.middle = sprite2;
		this.right = sprite3;
		this.middleWidth = width - sprite1.getWidth() - sprite3.getWidth();
		// Width 100, caps 10 wide and a 25 wide middle give middleWidth 80, 4 copies and remainder
		// 5; an exact fit adds a copy clipped to width 0.
		this.repeatCount = this.middleWidth / sprite2.getWidth() + 1;
		this.remainder = this.middleWidth
				- (this.middleWidth / sprite2.getWidth() * sprite2.getWidth());
	}

	public void paint(Graphics g, int x, int y) {
		this.left.paint(g, x, y);
		for (int i = 0; i < this.repeatCount; ++i) {
			// The last middle tile is clipped to the leftover width.
			if (i == this.repeatCount - 1) {
				g.clipRect(
						this.left.getWidth() + x + this.middle.getWidth() * i,
						y, this.remainder, this.middle.getHeight());
			}
			this.middle.paint(g, this.left.getWidth() + x + this.middle.getWidth()
					* i, y);
		}
		// The full-screen clip is restored before drawing the right cap.
		g.clipRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		this.right.paint(g, this.left.getWidth() + x + this.middleWidth, y);
	}
}
