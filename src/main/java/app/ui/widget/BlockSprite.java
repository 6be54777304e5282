/*
 * A sprite with a fixed size of 89 by 112 that draws one block image at its left and top
 * coordinates.
 */
package app.ui.widget;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BlockSprite extends Sprite {

	private Image image;

	public BlockSprite() {
		setRect(posX, posY, 89, 112, alignment);
		image = loadImage("prop_block.png", 5);
	}

	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(image, getLeft(), getTop(), 20);
	}
}
