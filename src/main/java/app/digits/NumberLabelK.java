/*
 * Draws digits and the letter x from per-character images, each glyph overlapping the previous one
 * by 2 pixels. layout sums the widths less 2 into the sprite rect, with the height taken from the
 * 0 glyph. draw steps the same advance from the left edge at posY. setText keeps the current
 * position and alignment.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberLabelK extends NumberLabelBase {
    private String text;
    private int length;
    private final String digitChars = "0123456789x";
    private Image[] digitImages;

    public NumberLabelK() {
        this("", 0, 0, 20);
    }

    public NumberLabelK(String text) {
        this(text, 0, 0, 20);
    }

    public NumberLabelK(String text, int posX, int posY, int alignment) {
        char[] chars = "0123456789x".toCharArray();
        this.digitImages = new Image[chars.length];
        for (int i = 0; i < this.digitImages.length; i++) {
            // Every character, x included, loads from an image named after itself.
            this.digitImages[i] = loadImage("number_k_" + chars[i] + ".png", 8);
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
            // For "x3" with glyphs 12 and 10 pixels wide, the width is 18. Any character outside
            // the set makes indexOf return -1 and the lookup throws.
            width += this.digitImages["0123456789x".indexOf(text.charAt(i))].getWidth() - 2;
        }
        setRect(posX, posY, width, this.digitImages[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (this.text != null && !this.text.equals("")) {
            int offsetX = 0;
            int textLength = this.text.length();
            for (int i = 0; i < textLength; i++) {
                Image digitImage = this.digitImages["0123456789x".indexOf(this.text.charAt(i))];
                g.drawImageAligned(digitImage, getLeft() + offsetX, getPosY(), 6);
                // Uses the same advance as layout, so the drawn row matches the measured width.
                offsetX += digitImage.getWidth() - 2;
            }
        }
    }
}
