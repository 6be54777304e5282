/*
 * Builds a name label from a left cap, a repeated middle tile and a right cap, with an optional
 * icon, and draws it in its own colour or, when selected, as direct text at a given alpha. The
 * constructors size the background in different ways, and blink cycles the colour up and down.
 */
package game.battle;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class NameTag extends Sprite {
    private byte charCount;
    private boolean blinkUp;
    private byte blinkTick;
    private boolean selected;
    private float scale = 1.0F;
    private int color;
    private Image image;
    private ImageLayer leftCap;
    private ImageLayer middleCap;
    private Image rightCap;
    private TextLabel text;
    private byte repeatCount;
    private int textOffset;
    private String label;
    private ImageLayer icon;

    public NameTag(String text) {
        color = 16777215;
        image = image;
        leftCap = new ImageLayer(loadImage("nameleft.png", 6));
        middleCap = new ImageLayer(loadImage("namemid.png", 6));
        rightCap = loadImage("nameright.png", 6);
        this.text = new TextLabel(Fonts.fontSize20, text);
        this.text.setBaseColor(color);
        // Enough middle tiles to cover the text: text width 50 and tile width 16 give 50/16 + 1 =
        // 4 tiles; with 6-pixel caps the width is 76 and the text starts 13 pixels in.
        repeatCount = (byte) (this.text.getWidth() / middleCap.getWidth() + 1);
        int width = leftCap.getWidth() + rightCap.getWidth() + middleCap.getWidth() * repeatCount;
        textOffset = (width - this.text.getWidth()) / 2;
        setRect(posX, posY, width, middleCap.getHeight(), 20);
    }

    public NameTag(String text, Image img) {
        color = 16777215;
        image = image;
        leftCap = new ImageLayer(loadImage("nameleft.png", 6));
        middleCap = new ImageLayer(loadImage("namemid.png", 6));
        rightCap = loadImage("nameright.png", 6);
        this.text = new TextLabel(Fonts.fontSize20, text);
        this.text.setBaseColor(color);
        if (img != null) {
            icon = new ImageLayer(img);
            // Here the tile count follows the character count rather than pixel width, with one
            // extra tile for the icon.
            repeatCount = (byte) (text.length() + 1);
        } else {
            repeatCount = (byte) text.length();
        }
        int total = img != null ? img.getWidth() : 0;
        int width = leftCap.getWidth() + rightCap.getWidth() + middleCap.getWidth() * repeatCount;
        // Centres icon plus text inside the background; draw places the text two pixels right of
        // the icon.
        textOffset = (width - (total + this.text.getWidth())) / 2;
        setRect(posX, posY, width, middleCap.getHeight(), 20);
    }

    /**
     * No caps are loaded here; a non-empty subtext is folded into the text in brackets, which is
     * also kept in label for drawBorder, and the width equals icon plus text, so textOffset is
     * zero.
     */
    public NameTag(String text, String subtext, Image img) {
        color = 16763955;
        image = image;
        if (subtext.length() > 0) {
            text = text + "【" + subtext + "】";
        }
        label = text;
        this.text = new TextLabel(Fonts.fontSize18, text);
        this.text.setBaseColor(color);
        if (img != null) {
            icon = new ImageLayer(img);
        }
        int total = 0;
        if (img != null) {
            total = img.getWidth();
        }
        int width = total + this.text.getWidth();
        textOffset = (width - (total + this.text.getWidth())) / 2;
        setRect(posX, posY, width, this.text.getHeight(), 20);
    }

    @Override
    public void draw(Graphics g) {
        leftCap.place(getLeft(), getTop(), 20);
        leftCap.draw(g);
        int i = 0;
        while (i < repeatCount) {
            // Tiles are laid end to end from the left cap's right edge.
            middleCap.place(leftCap.getRight() + middleCap.getWidth() * i, getTop(), 20);
            middleCap.draw(g);
            i++;
        }
        g.drawImageAligned(rightCap, getRight(), getTop(), 24);
        if (icon == null) {
            text.place(getPosX(), getPosY(), 3);
        } else {
            icon.place(getLeft() + textOffset, getPosY(), 6);
            text.place(icon.getRight() + 2, getPosY(), 6);
            icon.draw(g);
        }
        // Selected text is drawn straight to the graphics with alpha scale and the color field,
        // then the colour is reset to -1; only this path shows blink's changes, since blink does
        // not update the label's base colour.
        if (selected) {
            g.setAlphaFraction(scale);
            g.setColor(color);
            g.drawText(text.getText(), text.getPosX(), text.getTop(), 17);
            g.setColor(-1);
        } else {
            this.text.draw(g);
        }
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    public void drawBorder(Graphics g, int alpha) {
        Interpolator.drawBorder(g, Fonts.fontSize18, label, getPosX(), getPosY(), 33, alpha, 10526880);
    }

    /**
     * Every third call shifts color by step, and after period shifts the direction flips; with
     * step 5 and period 4 the colour rises by 20 over 12 calls, then falls.
     */
    public void blink(int step, int period) {
        if (blinkTick < 2) {
            blinkTick++;
        } else {
            blinkTick = 0;
            if (blinkUp) {
                color += step;
            } else {
                color -= step;
            }
            charCount = (byte) (charCount + 1);
            if (charCount == period) {
                charCount = 0;
                blinkUp = !blinkUp ? true : false;
            }
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (text != null) {
            text.setBaseColor(this.color);
        }
    }
}
