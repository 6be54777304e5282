/*
 * Draws digits and a slash from its own set of per-character images. layout sums the glyph widths
 * into the sprite rect, and draw places each glyph at a running offset from the left edge, so the
 * drawn row fills exactly the laid-out width. Only the no-argument and full constructors exist;
 * setText keeps the current position and alignment.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberLabelE extends NumberLabelBase {
    private String text;
    private int length;
    private final String digitChars = "0123456789/";
    private Image[] digitImages;

    public NumberLabelE() {
        this("", 0, 0, 20);
    }

    public NumberLabelE(String text, int posX, int posY, int alignment) {
        char[] chars = "0123456789/".toCharArray();
        this.digitImages = new Image[chars.length];
        for (int i = 0; i < this.digitImages.length; i++) {
            if (chars[i] == '/') {
                // '/' maps to an image name without the slash character; the digits use their own
                // character.
                this.digitImages[i] = loadImage("number_e_`.png", 8);
            } else {
                this.digitImages[i] = loadImage("number_e_" + chars[i] + ".png", 8);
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
            // A character outside the set makes indexOf return -1 and the lookup throws. For "3/4"
            // the width is width(3) + width(/) + width(4).
            width += this.digitImages["0123456789/".indexOf(text.charAt(i))].getWidth();
        }
        // Height is the height of the 0 glyph.
        setRect(posX, posY, width, this.digitImages[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (this.text != null && !this.text.equals("")) {
            int offsetX = 0;
            int textLength = this.text.length();
            for (int i = 0; i < textLength; i++) {
                Image digitImage = this.digitImages["0123456789/".indexOf(this.text.charAt(i))];
                g.drawImageAligned(digitImage, getLeft() + offsetX, getPosY(), 6);
                offsetX += digitImage.getWidth();
            }
        }
    }
}
