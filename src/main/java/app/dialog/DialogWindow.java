/*
 * Builds a text label from the given text, font and width with a fixed base colour, exposes it for
 * placement and draws it.
 */
package app.dialog;

import app.battle6.TextLabel;

import javax.graphics.Font;
import javax.graphics.Graphics;

public class DialogWindow {
    private TextLabel panel;

    public DialogWindow(String text, Font font, int width) {
        this.panel = new TextLabel(font, text, width, 2);
        this.panel.setBaseColor(16777215);
    }

    public TextLabel getPanel() {
        return this.panel;
    }

    public void draw(Graphics g) {
        this.panel.draw(g);
    }
}
