/*
 * Draws signed numbers such as "-12" from "number_q_" images, with '-' at charset index 10, and
 * treats a space as a blank gap. layout and draw apply the same space rule so the measured
 * rectangle matches what is painted; glyphs are loaded before the first layout.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SignedDigits extends NumberLabelBase {
	private String text;
	private int textLength;
	private Image glyphs[];

	private final String charset = "0123456789-";

	public SignedDigits() {
		this("", 0, 0, 20);
	}

	public SignedDigits(String text) {
		this(text, 0, 0, 20);
	}

	public SignedDigits(String text, int x, int y, int anchor) {
		char[] c = charset.toCharArray();
		glyphs = new Image[c.length];
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = loadImage("number_q_" + c[i] + ".png", 8);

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
			// A space is not in charset, so it is measured as the width of the '0' glyph instead
			// of being looked up.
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
				// The gap only advances x without drawing, e.g. " -5" draws '-' at left +
				// width(0).
				width += glyphs[0].getWidth();
			} else {
				Image glyph = glyphs[charset.indexOf(text.charAt(i))];
				g.drawImageAligned(glyph, getLeft() + width, getPosY(), 6);
				width += glyph.getWidth();
			}
		}
	}
}
