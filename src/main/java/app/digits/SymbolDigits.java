/*
 * Draws strings such as "(12/20)" or "+5%" from "number_o_" images; charset adds '/', '+', '%',
 * '(' and ')' at indices 10 to 14. Glyphs load before the first layout, and layout and draw share
 * one space rule so the rectangle matches the painted row.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SymbolDigits extends NumberLabelBase {
	private String text;
	private int textLength;
	private Image glyphs[];

	private final String charset = "0123456789/+%()";

	public SymbolDigits() {
		this("", 0, 0, 20);
	}

	public SymbolDigits(String text) {
		this(text, 0, 0, 20);
	}

	public SymbolDigits(String text, int x, int y, int anchor) {
		// the slash glyph is stored under a ` file name
		char[] c = charset.toCharArray();
		glyphs = new Image[c.length];
		for (int i = 0; i < glyphs.length; i++) {
			// Only '/' gets a substituted file name; '+', '%', '(' and ')' are appended literally
			// to the prefix.
			if (c[i] == '/') {
				glyphs[i] = loadImage("number_o_`.png", 8);
			} else {
				glyphs[i] = loadImage("number_o_" + c[i] + ".png", 8);
			}
		}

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
		for (int i = 0; i < len; i++) {
			// A space is measured as wide as the '0' glyph and draw skips that width without
			// painting, e.g. "+5 %" sums glyphs[11] + glyphs[5] + glyphs[0] + glyphs[12].
			if (text.charAt(i) == ' ') {
				width += glyphs[0].getWidth();
			} else {
				width += glyphs[charset.indexOf(text.charAt(i))].getWidth();
			}
		}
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
			if (text.charAt(i) == ' ') {
				width += glyphs[0].getWidth();
			} else {
				Image glyph = glyphs[charset.indexOf(text.charAt(i))];
				g.drawImageAligned(glyph, getLeft() + width, getPosY(), 6);
				width += glyph.getWidth();
			}
		}
	}
}
