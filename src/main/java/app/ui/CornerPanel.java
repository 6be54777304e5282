/*
 * Draws a backdrop sprite of the given size with a half-height fill over its top. A strip 264
 * pixels wide and half as tall sits on the bottom edge, with a corner image drawn at that strip's
 * right end. The three fill sprites are disposed on detach.
 */
package app.ui;

import app.sprite.ModeSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class CornerPanel extends Sprite {
	private Image corner;

	private ModeSprite background;

	private ModeSprite lowerBackground;

	private ModeSprite side;

	public CornerPanel(int width, int height) {
		this.setRect(this.posX, this.posY, width, height, this.alignment);
		this.corner = this.loadImage("corner.png", 5);
		this.background = new ModeSprite(width, height, -1728053248);
		// The shift halves the height, so a 100-pixel panel gets a 50-pixel upper fill.
		this.lowerBackground = new ModeSprite(width, height >> 1, -452984832);
		this.side = new ModeSprite(264, height >> 1, -452984832);
	}

	@Override
	public void draw(Graphics g) {
		this.background.place(this.getLeft(), this.getTop(), 20);
		this.background.draw(g);
		this.lowerBackground.place(this.getLeft(), this.getTop(), 20);
		this.lowerBackground.draw(g);
		this.side.place(this.getLeft(), this.getBottom(), 36);
		this.side.draw(g);
		// Placed against the strip's right edge, so it follows the strip wherever the strip ends.
		g.drawImageAligned(this.corner, this.side.getRight(), this.getBottom(),
				36);
	}

	@Override
	public void onDetach() {
		if (this.background != null) {
			this.background.dispose();
		}
		if (this.lowerBackground != null) {
			this.lowerBackground.dispose();
		}
		if (this.side != null) {
			this.side.dispose();
		}
	}
}
