/*
 * A Sprite with a public position that draws nothing and always reports z-order 0.
 */
package game;

import javax.graphics.Graphics;

public class Entity implements Sprite {
	public int posX;
	public int posY;

	@Override
	public int getZOrder() {
		return 0;
	}

	@Override
	public void draw(Graphics g, int offsetX, int offsetY) {
	}

	@Override
	public int getWidth() {
		return posX;
	}

	@Override
	public int getHeight() {
		return posY;
	}
}
