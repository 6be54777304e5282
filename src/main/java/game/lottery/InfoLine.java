/*
 * Draws one labelled number row: a line image along the bottom, a title image at its left and a
 * right-aligned digit label, with the title and label both 4 pixels above the bottom edge. The
 * first constructor sizes the row to the line image and the second to a given width, and the
 * height is 24 either way.
 */
package game.lottery;

import app.digits.NumberLabelD;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class InfoLine extends Sprite {

	private Image title;
	private Image line;
	private NumberLabelD valueText;
	
	public InfoLine(Image title) {
		this.title = title;
		line = loadImage("line4.png", 5);
		valueText = new NumberLabelD("0");
		setRect(posX, posY, line.getWidth(), 24, alignment);
	}

	public InfoLine(Image title, int width) {
		this.title = title;
		line = loadImage("line4.png", 5);
		valueText = new NumberLabelD("0");
		setRect(posX, posY, width, 24, alignment);
	}

	public void setValue(int value) {
		valueText.setText(String.valueOf(value));
	}
	
	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(line, getRight(), getBottom(), Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImageAligned(title, getLeft(), getBottom() - 4, Graphics.BOTTOM | Graphics.LEFT);
		valueText.place(getRight(), getBottom() - 4, Graphics.BOTTOM | Graphics.RIGHT);
		valueText.draw(g);
	}
	
}
