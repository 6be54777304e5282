/*
 * Runs the reverse log effect. The animation plays with direction 1, and progress rises by 8
 * toward a fixed height of 96. draw shows the user's figure only in a clip of height 96 minus
 * progress, which shrinks to nothing, then draws the log 10 px below the user's point. finished
 * and complete are always set together.
 */
package af.logs;

import app.engine.GameCanvas;
import app.game2.Animation;
import app.game2.AnimationCache;
import game.battle.RoomUser;

import javax.graphics.Graphics;

public class LogRise {
    private int progress;
    private byte height;
    private Animation image;
    public boolean finished;
    public boolean complete;

    public LogRise() {
        this.image = AnimationCache.load("/res/source/log.img");
        this.image.setDirection((byte)1);
        this.height = 96;
    }

    public void update() {
        this.image.advance();
        if (this.progress < this.height) {
            // Twelve updates fill it: 8, 16, up to 96.
            this.progress += 8;
            if (this.progress >= this.height) {
                this.progress = this.height;
            }
            // If the animation ends first, progress jumps to full so the figure vanishes at once.
            if (this.image.getState() == 2) {
                this.progress = this.height;
                this.finished = true;
                this.complete = true;
            }
        } else if (this.image.getState() == 2) {
            this.finished = true;
            this.complete = true;
        }
    }

    public void draw(Graphics g, RoomUser displayUser) {
        g.clipRect(displayUser.drawX - this.image.getWidth() / 2, displayUser.drawY - this.height + 10, this.image.getWidth(), this.height - this.progress);
        // Once progress is full the clip height is 0, so the figure is skipped outright.
        if (this.progress < this.height && displayUser.figure != null) {
            displayUser.figure.draw(g);
        }
        g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.image.drawFrame(g, displayUser.drawX, displayUser.drawY + 10, 33);
    }
}
