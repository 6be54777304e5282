package game.autobattle;

import app.engine.GameCanvas;
import app.proto.ui.Fonts;
import app.proto.ui.TextLabel;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a white double frame around the screen and a blinking label.
 */
public class AutoBattleBanner {
    private TextLabel title;

    private byte blinkTick;
    
	public AutoBattleBanner(final String text) {
        this.title = new TextLabel(Fonts.standard, text, 20, 20, 20);
        this.title.setColor(16777215);
    }
    
    public void draw(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawRect(1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2);
        // The counter advances once at or below 10 and twice above it, then wraps to 0 after
        // passing 19.
        if (blinkTick++ <= 10) {
            this.title.draw(graphics);
        }else if (blinkTick++ > 19) {
            blinkTick = 0;
        }
    }
}
