package app.ui.widget;

import app.sprite.Sprite;

import javax.a.b.e_2;
import javax.a.b.f_2;

/**
 * Fixed 89 by 112 sprite showing a single block image.
 */
public class BlockSprite extends Sprite {

	private f_2 image;

	public BlockSprite() {
		setRect(posX, posY, 89, 112, alignment);
		image = loadImage("prop_block.png", 5);
	}

	@Override
	public void draw(e_2 g) {
		g.a(image, getLeft(), getTop(), 20);
	}
}
