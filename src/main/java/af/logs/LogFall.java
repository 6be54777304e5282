/*
 * Runs a falling-log effect over a room user. Each update advances the log animation and grows a
 * reveal offset by 15 up to the image height. draw clips the user's figure to a band offset pixels
 * tall, starting one image height above the user's point, then draws the log at that point.
 * finished is set once the offset is full and the animation reports state 2.
 */
package af.logs;

import app.engine.GameCanvas;
import app.game2.Animation;
import app.game2.AnimationCache;
import game.battle.RoomUser;

import javax.graphics.Graphics;

public class LogFall {
    private int offset;
    private Animation image;
    public boolean finished;

    public LogFall() {
        this.image = AnimationCache.load("/res/source/log.img");
    }

    public void update() {
        this.image.advance();
        // For example, with a 100 px image the offset goes 15, 30 and so on up to 90, then 105 is
        // clamped to 100.
        if (this.offset < this.image.getHeight()) {
            this.offset += 15;
            if (this.offset >= this.image.getHeight()) {
                this.offset = this.image.getHeight();
                if (this.image.getState() == 2) {
                    this.finished = true;
                }
            }
        } else if (this.image.getState() == 2) {
            // Covers the animation reaching state 2 only after the offset is already full.
            this.finished = true;
        }
    }

    public void draw(Graphics g, RoomUser displayUser) {
        g.clipRect(displayUser.drawX - this.image.getWidth() / 2, displayUser.drawY - this.image.getHeight(), this.image.getWidth(), this.offset);
        if (displayUser.figure != null) {
            displayUser.figure.draw(g);
        }
        g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.image.drawFrame(g, displayUser.drawX, displayUser.drawY, 33);
    }
}
