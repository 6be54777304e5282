/*
 * Draws a string of digits, '/', '-' and the letters a to e from per-character images, leaving a
 * fixed 12-pixel gap for each space. layout sums the glyph widths and gaps into the sprite rect.
 * draw repeats that walk from the left edge, placing each glyph at the running offset. setText
 * keeps the current position and alignment.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberLabelF extends NumberLabelBase {
    private String text;
    private int length;
    private final String digitChars = "0123456789/-abcde";
    private Image[] digitImages;

    public NumberLabelF() {
        this("", 0, 0, 20);
    }

    public NumberLabelF(String text) {
        this(text, 0, 0, 20);
    }

    public NumberLabelF(String text, int posX, int posY, int alignment) {
        char[] chars = "0123456789/-abcde".toCharArray();
        this.digitImages = new Image[chars.length];
        for (int i = 0; i < this.digitImages.length; i++) {
            if (chars[i] == '/') {
                // The slash glyph loads from a name without '/'; every other character uses itself
                // in the name.
                this.digitImages[i] = loadImage("number_f_`.png", 8);
            } else {
                this.digitImages[i] = loadImage("number_f_" + chars[i] + ".png", 8);
            }
        }
        layout(text, posX, posY, alignment);
    }

    @Override
    public void setText(String text) {
        layout(text, posX, posY, this.alignment);
    }

    @Override
    public void layout(String text, int posX, int posY, int alignment) {
        this.text = text;
        this.length = this.text.length();
        int textLength = text.length();
        int width = 0;
        for (int i = 0; i < textLength; i++) {
            // A space has no glyph and advances by 12; for "1 a" the width is width(1) + 12 +
            // width(a).
            if (text.charAt(i) == ' ') {
                width += 12;
            } else {
                // Any other character outside the set makes indexOf return -1 and the lookup
                // throws.
                width += this.digitImages["0123456789/-abcde".indexOf(text.charAt(i))].getWidth();
            }
        }
        setRect(posX, posY, width, this.digitImages[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (this.text != null && !this.text.equals("")) {
            int offsetY = 0;
            int textLength = this.text.length();
            for (int i = 0; i < textLength; i++) {
                if (this.text.charAt(i) == ' ') {
                    // The offset named Y is the horizontal advance, kept in step with the 12 used
                    // for spaces in layout.
                    offsetY += 12;
                } else {
                    Image digitImage = this.digitImages["0123456789/-abcde".indexOf(this.text.charAt(i))];
                    g.drawImageAligned(digitImage, getLeft() + offsetY, getPosY(), 6);
                    offsetY += digitImage.getWidth();
                }
            }
        }
    }
}
