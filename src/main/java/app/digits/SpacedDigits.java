/*
 * Draws digit strings from "number_v_" images and renders each space as a fixed gap of 9. The
 * constructor loads glyphs and then lays out; layout and draw apply the same space width, so the
 * measured rectangle matches what is painted. setText recomputes the rectangle at the current
 * position and anchor.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SpacedDigits extends NumberLabelBase {
    private String text;
    private int textLength;
    private Image glyphs[];

    private final String charset = "0123456789";

    // the charset holds only digits, so the '/', ':' and ' ' branches never match
    public SpacedDigits(final String text, final int x, final int y, final int anchor) {
        char[] c = charset.toCharArray();
        glyphs = new Image[c.length];
        for (int i = 0; i < glyphs.length; i++) {
            if (c[i] == '/') {
                glyphs[i] = loadImage("number_v_`.png", 8);
            } else if (c[i] == ':') {
                glyphs[i] = loadImage("number_v_..png", 8);
            } else if (c[i] != ' ') {
                glyphs[i] = loadImage("number_v_" + c[i] + ".png", 8);
            }
        }

        layout(text, x, y, anchor);
    }

    public SpacedDigits() {
        this("", 0, 0, 20);
    }

    public SpacedDigits(final String text) {
        this(text, 0, 0, 20);
    }

    @Override
    public void setText(final String text) {
        layout(text, this.posX, this.posY, this.alignment);
    }

    @Override
    public void layout(final String text, final int x, final int y, final int anchor) {
        this.text = text;
        this.textLength = this.text.length();

        // Spaces use this fixed width rather than a glyph, e.g. "1 2" measures width(1) + 9 +
        // width(2); any character that is neither a digit nor a space indexes -1 and throws.
        final int hardcodedSpaceSize = 9;
        final int len = text.length();
        int width = 0;
        for (int i = 0; i < len; i++)
            width = (text.charAt(i) == ' ')
                    ?
                    width + hardcodedSpaceSize
                    :
                    width + glyphs[charset.indexOf(text.charAt(i))].getWidth();

        // height from the first glyph image
        final int height = glyphs[0].getHeight();

        setRect(x, y, width, height, anchor);
    }

    @Override
    public void draw(final Graphics g) {
        if (text == null || text.equals("")) return; // nothing to draw

        // Must equal the value in layout, or digits after a space would be drawn away from where
        // the rectangle accounts for them.
        final int hardcodedSpaceSize = 9;
        final int len = text.length();
        int width = 0;
        for (int i = 0; i < len; i++)
            if (text.charAt(i) == ' ') {
                // Gap only: nothing is painted, x just advances.
                width += hardcodedSpaceSize;
            } else {
                final Image glyph = glyphs[charset.indexOf(text.charAt(i))];
                g.drawImageAligned(glyph, getLeft() + width, getPosY(), 6);
                width += glyph.getWidth();
            }
    }
}
