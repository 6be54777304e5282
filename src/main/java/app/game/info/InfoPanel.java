/*
 * Holds one line of text and a blink counter: setText restarts the counter only when the text
 * changes, update counts it down once per call, and draw colours the text by it.
 */
package app.game.info;

import app.battle6.Fonts;
import app.engine.GameCanvas;

import javax.graphics.Graphics;

/**
 * The cover's status line at the bottom of the screen ("获取服务器信息...", "已经连接登录服务器！"),
 * shown with the menus; a new text blinks for a moment.
 */
public class InfoPanel {
    private static final int BLINK_FRAMES = 24;

    private String text = "";
    private int blink;
    private boolean visible;

    public void setText(String text) {
        if (!this.text.equals(text)) {
            this.text = text;
            blink = BLINK_FRAMES;
        }
    }

    public void update() {
        if (blink > 0) {
            blink--;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void draw(Graphics g) {
        // A hidden panel, or one with empty text, draws nothing.
        if (!visible || text.length() == 0) {
            return;
        }
        int height = 36;
        int top = GameCanvas.screenHeight - height;
        g.setColor(0xA0000000);
        g.fillRect(0, top, GameCanvas.screenWidth, height);
        g.setFont(Fonts.fontSize15);
        // The colour flips every four counts: 24 draws white, 23 to 20 gold, 19 to 16 white, and
        // so on down to 0, which stays white.
        g.setRgb((blink / 4) % 2 == 0 ? 0xFFFFFF : 0xFFD040);
        g.drawText(text, GameCanvas.screenWidth >> 1, top + (height >> 1), 3);
    }
}
