/*
 * Draws strings like "45%" or "3/10" from "number_u_" images; charset adds '~', '/' and '%' at
 * indices 10 to 12. Glyph loading must finish before layout, which sums glyph widths into the
 * rectangle that draw later reads.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class PercentDigits extends NumberLabelBase {
	private String text;
	private int textLength;
	private Image glyphs[];

	private final String charset = "0123456789~/%";

	public PercentDigits() {
		this("", 0, 0, 20);
	}

	public PercentDigits(String text) {
		this(text, 0, 0, 20);
	}

	public PercentDigits(String text, int x, int y, int anchor) {
		// the slash glyph is stored under a ` file name
		char[] c = charset.toCharArray();
		glyphs = new Image[c.length];
		for (int i = 0; i < glyphs.length; i++) {
			// Only '/' is special-cased in the file name; every other character, '~' and '%'
			// included, is appended directly after the prefix.
			if (c[i] == '/') {
				glyphs[i] = loadImage("number_u_`.png", 8);
			} else {
				glyphs[i] = loadImage("number_u_" + c[i] + ".png", 8);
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
		// For "3/10" the width is glyphs[3] + glyphs[11] + glyphs[1] + glyphs[0]; there is no
		// space handling, so ' ' throws here.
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
