/*
 * DRAWS A TITLED FRAME WITH PAGED TEXT INSIDE IT; THE TEXT AREA IS INSET 8 ON THE LEFT AND RIGHT,
 * STARTS 20 BELOW THE FRAME TOP AND IS 40 SHORTER THAN THE FRAME. SUBCLASSES CAN OVERRIDE drawText
 * TO CHANGE THE COLOR.
 */
package app.move;

import app.sprite.Sprite;
import app.ui.frame.TitleFrame;
import javax.graphics.Graphics;
import ui.PagedText;

public class TextDialog extends Sprite {
	protected TitleFrame frame;
	protected String title;
	protected PagedText textArea;

	public TextDialog(String text, int x, int y, int width, int height, int anchor) {
		setRect(x, y, width, height, anchor);
		frame = new TitleFrame(x, y, width, height, anchor);
		title = text;
		textArea = new PagedText(text, frame.getLeft() + 8, frame.getTop() + 20, frame.getWidth() - 16, frame.getHeight() - 40);
	}

	@Override
	public void draw(Graphics g) {
		frame.draw(g);
		drawText(g, 16777215);
	}

	protected void drawText(Graphics g, int color) {
		textArea.draw(g, color, 1);
	}
}
