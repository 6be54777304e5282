/*
 * Draws strings like "x3" as a row of "number_m_" images, with 'x' added to the charset at index
 * 10. Glyphs load before layout because layout measures them; setText keeps the current position
 * and anchor and only remeasures.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class MultiplierDigits extends NumberLabelBase {
	private String text;
	private int textLength;
	private Image glyphs[];

	private final String charset = "0123456789x";

	public MultiplierDigits() {
		this("", 0, 0, 20);
	}

	public MultiplierDigits(String text) {
		this(text, 0, 0, 20);
	}

	public MultiplierDigits(String text, int x, int y, int anchor) {
		char[] c = charset.toCharArray();
		glyphs = new Image[c.length];
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = loadImage("number_m_" + c[i] + ".png", 8);

		layout(text, x, y, anchor);
	}

	@Override
	public void setText(String text) {
		layout(text, this.posX, this.posY, this.alignment);
	}

	@Override
	public void layout(String text, int x, int y, int anchor) {
		this.text = text;
		this.textLength = this.text.length();
		int len = text.length();
		int width = 0;
		// Total width is the sum of each character's glyph width, e.g. "x12" adds glyphs[10],
		// glyphs[1] and glyphs[2]; characters outside charset, spaces included, index -1 and
		// throw.
		for (int i = 0; i < len; i++)
			width += glyphs[charset.indexOf(text.charAt(i))].getWidth();
		// height from the first glyph image
		int height = glyphs[0].getHeight();
		setRect(x, y, width, height, anchor);
	}

	@Override
	public void draw(Graphics g) {
		if (text == null || text.equals("")) return; // nothing to draw

		int width = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			Image glyph = glyphs[charset.indexOf(text.charAt(i))];
			g.drawImageAligned(glyph, getLeft() + width, getPosY(), 6);
			width += glyph.getWidth();
		}
	}
}
