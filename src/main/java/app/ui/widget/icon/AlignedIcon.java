/*
 * A sprite that draws one image through GameCanvas.inputState.drawTransformed, using a transform
 * value given at construction. For transforms 2 and 8, the sprite's rectangle uses the image's
 * height as its width. align2 positions that rectangle.
 */
package app.ui.widget.icon;

import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class AlignedIcon extends Sprite {

	private Image image;

	/**
	 * Transform passed to drawTransformed; it is separate from the rectangle alignment.
	 */
	private int alignment2;

	public AlignedIcon(Image image, int align) {
		this(image, align, 0, 0, 20);
	}

	public AlignedIcon(Image image2, int align, int posx, int posy, int align2) {
		image = image2;
		alignment2 = align;
		// these transforms swap the image's width and height
		if (align == 2 || align == 8) {
			setRect(posx, posy, image.getHeight(), image.getWidth(), align2);
			return;
		} else {
			setRect(posx, posy, image.getWidth(), image.getHeight(), align2);
			return;
		}
	}

	@Override
	public void draw(Graphics g) {
		GameCanvas.inputState.drawTransformed(g, image, getLeft(), getTop(), alignment2);
	}
}
