/*
 * Draws digits, '/' and ':' with each glyph overlapping the previous one by 2 pixels. Unlike the
 * other labels, layout and draw both stop at the first character that has no glyph instead of
 * throwing. Only the leading run of valid characters is therefore measured and drawn. The colon
 * image is the same file NumberLabelC loads for its colon.
 */
package app.digits;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberLabelH extends NumberLabelBase {
    private String text;
    private int length;
    private final String digitChars = "0123456789/:";
    private Image[] digitImages;

    public NumberLabelH() {
        this("", 0, 0, 20);
    }

    public NumberLabelH(String text) {
        this(text, 0, 0, 20);
    }

    public NumberLabelH(String text, int posX, int posY, int alignment) {
        char[] chars = "0123456789/:".toCharArray();
        this.digitImages = new Image[chars.length];
        for (int i = 0; i < this.digitImages.length; i++) {
            if (chars[i] == '/') {
                // '/' loads from a name without the slash; ':' takes the image NumberLabelC also
                // uses for its colon.
                this.digitImages[i] = loadImage("number_h_`.png", 8);
            } else if (chars[i] == ':') {
                this.digitImages[i] = loadImage("number_c_..png", 8);
            } else {
                this.digitImages[i] = loadImage("number_h_" + chars[i] + ".png", 8);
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
        // stops at the first character that has no glyph
        for (int i = 0; i < textLength && "0123456789/:".indexOf(text.charAt(i)) >= 0 && "0123456789/:".indexOf(text.charAt(i)) <= this.digitImages.length - 1; i++) {
            // Each glyph adds its width less 2, so two glyphs 10 pixels wide give width 16; "12a3"
            // measures only "12".
            width += this.digitImages["0123456789/:".indexOf(text.charAt(i))].getWidth() - 2;
        }
        setRect(posX, posY, width, this.digitImages[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (this.text != null && !this.text.equals("")) {
            int offsetX = 0;
            int textLength = this.text.length();
            // Uses the same stop test as layout, so the drawn run matches the measured width.
            for (int i = 0; i < textLength && "0123456789/:".indexOf(this.text.charAt(i)) >= 0 && "0123456789/:".indexOf(this.text.charAt(i)) <= this.digitImages.length - 1; i++) {
                Image digitImage = this.digitImages["0123456789/:".indexOf(this.text.charAt(i))];
                g.drawImageAligned(digitImage, getLeft() + offsetX, getPosY(), 6);
                // Advances 2 pixels less than the glyph width, so neighbours overlap exactly as
                // layout assumed.
                offsetX += digitImage.getWidth() - 2;
            }
        }
    }
}
