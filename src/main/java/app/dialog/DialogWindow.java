package app.dialog;

import app.core.TextLabel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a white text label wrapped to the given width; the label is exposed so callers can
 * position it.
 */
public class DialogWindow {
    private TextLabel panel;

    public DialogWindow(String text, Font font, int width) {
        this.panel = new TextLabel(font, text, width, 2);
        this.panel.setColor(16777215);
    }

    public TextLabel getPanel() {
        return this.panel;
    }

    public void draw(Graphics g) {
        this.panel.draw(g);
    }
}
