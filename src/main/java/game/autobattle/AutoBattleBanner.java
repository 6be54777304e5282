/*
 * Draws a two-pixel white frame around the whole screen on every call, with a title label inside
 * it that blinks on and off.
 */
package game.autobattle;

import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.TextLabel;

import javax.graphics.Graphics;

public class AutoBattleBanner {
    private TextLabel title;

    private byte blinkTick;
    
	public AutoBattleBanner(final String text) {
        this.title = new TextLabel(Fonts.fontSize20, text, 20, 20, 20);
        this.title.setBaseColor(16777215);
    }
    
    public void draw(final Graphics graphics) {
        graphics.setRgb(16777215);
        graphics.strokeRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.strokeRect(1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2);
        // Both tests post-increment blinkTick. The title shows while it is 0 to 10, which is
        // eleven frames. After that it steps by two through 11, 13, 15, 17 and 19 and resets at
        // 20, so the title stays hidden for five frames.
        if (blinkTick++ <= 10) {
            this.title.draw(graphics);
        }else if (blinkTick++ > 19) {
            blinkTick = 0;
        }
    }
}
