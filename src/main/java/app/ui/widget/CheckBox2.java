/*
 * A check box list item that draws a translucent white box with a dark outline. When checked, it
 * adds a thick tick. The extra constructor numbers define a separate touch rectangle, centred on
 * the position, which isInside uses.
 */
package app.ui.widget;

import app.ui3.ListItem;

import javax.graphics.Graphics;

public class CheckBox2 extends ListItem {

	private boolean checked;

	/**
	 * Width of the touch area; -1 means hit tests use the drawn rectangle.
	 */
	private int width = -1;

	private int height = -1;

	public CheckBox2() {
		setRect(posX, posY, 20, 20, alignment);
	}

	public CheckBox2(int w, int h) {
		this();
		width = w;
		height = h;
	}

	public CheckBox2(int checkwidth, int checkheight, int w, int h) {
		setRect(posX, posY, checkwidth, checkheight, alignment);
		width = w;
		height = h;
	}

	@Override
	public void draw(Graphics g) {
		g.setColor(0xbfffffff);
		g.fillRect(getLeft(), getTop(), getWidth(), getHeight());
		g.setColor(0xbf000000);
		g.strokeRect(getLeft(), getTop(), getWidth(), getHeight());
		// Each arm of the tick is three lines one pixel apart, which makes a three-pixel-thick
		// tick.
		if (checked) {
			g.setRgb(0);
			g.drawLine(getLeft() + 3, getPosY(), getPosX() - 2, getBottom() - 4);
			g.drawLine(getLeft() + 4, getPosY() - 1, getPosX() - 2, getBottom() - 5);
			g.drawLine(getLeft() + 5, getPosY() - 2, getPosX() - 2, getBottom() - 6);
			g.drawLine(getRight() - 5, getTop() + 5, getPosX() - 1, getBottom() - 4);
			g.drawLine(getRight() - 6, getTop() + 4, getPosX() - 1, getBottom() - 5);
			g.drawLine(getRight() - 7, getTop() + 3, getPosX() - 1, getBottom() - 6);
		}
		g.setColor(0xffffffff);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean isInside(int x, int y) {
		// The custom test excludes the edges; for example, with width 40 and posX 100, x must lie
		// strictly between 80 and 120.
		if (width == -1 || height == -1)
			return super.isInside(x, y);
		else
			return x > getPosX() - (width >> 1)
					&& x < getPosX() + (width >> 1)
					&& y > getPosY() - (height >> 1)
					&& y < getPosY() + (height >> 1);
	}

	public boolean isChecked() {
		return checked;
	}
}
