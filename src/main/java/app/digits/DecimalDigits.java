/*
 * Draws a decimal string such as "3.5" as a row of images from "number_p_" files, where '.' has
 * its own glyph at charset index 10. Glyphs load before layout so it can sum their widths into the
 * bounding rectangle; setText reruns layout with the stored position and anchor.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class DecimalDigits extends NumberLabelBase {
	private String text;
	private int textLength;
	private Image glyphs[];

	private final String charset = "0123456789.";

	public DecimalDigits() {
		this("", 0, 0, 20);
	}

	public DecimalDigits(String text) {
		this(text, 0, 0, 20);
	}

	public DecimalDigits(String text, int x, int y, int anchor) {
		char[] c = charset.toCharArray();
		glyphs = new Image[c.length];
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = loadImage("number_p_" + c[i] + ".png", 8);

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
			// Glyphs are positioned from getBottom() rather than getPosY(), and x advances by each
			// glyph's width, so for "3.5" the '.' goes at left + width(3) and '5' at left +
			// width(3) + width(.).
			g.drawImageAligned(glyph, getLeft() + width, getBottom(), 36);
			width += glyph.getWidth();
		}
	}
}
