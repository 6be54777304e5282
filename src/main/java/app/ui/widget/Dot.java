/*
 * A list item drawn as a white circle, filled when getNormalImage returns true and outlined
 * otherwise.
 */
package app.ui.widget;

import app.ui3.ListItem;

import javax.graphics.Graphics;

public class Dot extends ListItem {

	public Dot() {
		this(0, 0, 20);
	}

	public Dot(int posx, int posy) {
		setRect(posX, posY, posx, posy, alignment);
	}

	/**
	 * This form fixes the size at 8 by 8; the no-argument form uses position 0,0 with align 20.
	 */
	public Dot(int posx, int posy, int align) {
		setRect(posx, posy, 8, 8, align);
	}

	@Override
	public void draw(Graphics g) {
		g.setRgb(0xffffff);
		if (getNormalImage())
			g.fillArc(getLeft(), getTop(), getWidth(), getHeight(), 360, 360);
		else
			g.strokeArc(getLeft(), getTop(), getWidth(), getHeight(), 360, 360);
	}
}
