package game;

import javax.a.b.e_2;

public class Entity implements Renderable {
	public int posX;
	public int posY;

	@Override
	public int getZOrder() {
		return 0;
	}

	@Override
	public void draw(e_2 g, int offsetX, int offsetY) {
	}

	@Override
	public int getWidth() {
		// Width and height return the position fields, so they follow posX and posY.
		return posX;
	}

	@Override
	public int getHeight() {
		return posY;
	}
}
