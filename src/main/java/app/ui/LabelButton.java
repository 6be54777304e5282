/*
 * Draws a framed text label with an optional count string after it, both switching from white
 * (0xFFFFFF) to 0xFFCC33 while selected.
 */
package app.ui;

import app.engine.GameCanvas;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class LabelButton extends ListItem {

    private TextLabel label;
    private boolean selected;
    private String text;
    private ImageLayer labelFrame = new ImageLayer(loadImage("rect8.png", 5));

    public LabelButton(Font font, String text) {
        label = new TextLabel(font, text);
        label.setBaseColor(0xFFFFFF);
        // Width is the frame's width and height the frame's height plus 12, so the label text does
        // not affect the button size.
        setRect(this.posX, posY, labelFrame.getWidth(), labelFrame.getHeight() + 12, alignment);
    }

    @Override
    public void draw(Graphics graphics) {
        labelFrame.place(getPosX(), getPosY(), 3);
        labelFrame.draw(graphics);
        label.place(labelFrame.getLeft() + 40, labelFrame.getPosY(), 6);
        label.draw(graphics);

        if (text != null) {
            graphics.setFont(Fonts.fontSize18);
            if (selected) graphics.setRgb(0xFFCC33);
            else graphics.setRgb(0xFFFFFF);
            // The count is drawn 4 pixels right of the label, raised by half a line of
            // Fonts.fontSize18, and the canvas default font is restored afterwards.
            graphics.drawText(text, label.getRight() + 4, label.getPosY() - (Fonts.fontSize18.getLineHeight() >> 1), 20);
            graphics.setFont(GameCanvas.defaultFont);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) label.setBaseColor(0xFFCC33);
        else label.setBaseColor(0xFFFFFF);
    }

    /**
     * Builds the count text: count 3 with total 0 gives "(3)", with total 10 gives "(3/10)"; a
     * total of zero or less drops the slash part.
     */
    public void setCount(int count, int total) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('(').append(count);
        if (total > 0) {
            stringBuffer.append('/').append(total);
        }

        stringBuffer.append(')');
        text = stringBuffer.toString();
    }
}
