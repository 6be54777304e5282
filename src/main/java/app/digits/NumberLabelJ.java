/*
 * Draws a number from ten digit images, with each glyph overlapping the previous one by 2 pixels.
 * layout stores the text and sets the width to the summed glyph widths, less 2 for each glyph.
 * draw walks the text with the same advance from the left edge. setText passes the current posX,
 * posY and alignment back into layout.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberLabelJ extends NumberLabelBase {
    private String text;
    private int length;
    private final String digitChars = "0123456789";
    private Image[] digitImages;

    public NumberLabelJ() {
        this("", 0, 0, 20);
    }

    public NumberLabelJ(String text) {
        this(text, 0, 0, 20);
    }

    public NumberLabelJ(String text, int posX, int posY, int alignment) {
        char[] chars = "0123456789".toCharArray();
        this.digitImages = new Image[chars.length];
        for (int i = 0; i < this.digitImages.length; i++) {
            this.digitImages[i] = loadImage("number_j_" + chars[i] + ".png", 8);
        }
        layout(text, posX, posY, alignment);
    }

    @Override
    public void setText(String text) {
        layout(text, this.posX, this.posY, this.alignment);
    }

    @Override
    public void layout(String text, int posX, int posY, int alignment) {
        this.text = text;
        this.length = this.text.length();
        int textLength = text.length();
        int width = 0;
        for (int i = 0; i < textLength; i++) {
            // For two digits each 10 pixels wide, the width is 16. A non-digit makes indexOf
            // return -1 and the lookup throws.
            width += this.digitImages["0123456789".indexOf(text.charAt(i))].getWidth() - 2;
        }
        setRect(posX, posY, width, this.digitImages[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (this.text != null && !this.text.equals("")) {
            int offsetX = 0;
            int textLength = this.text.length();
            for (int i = 0; i < textLength; i++) {
                Image digitImage = this.digitImages["0123456789".indexOf(this.text.charAt(i))];
                g.drawImageAligned(digitImage, getLeft() + offsetX, getPosY(), 6);
                // The same 2-pixel reduction as in layout keeps the drawn row inside the laid-out
                // width.
                offsetX += digitImage.getWidth() - 2;
            }
        }
    }
}
