/*
 * Counts a delay up to a limit and, until the count runs out, draws a bordered frame set with a
 * badge and an optional health bar; advanceFrame drives the count and draw stops once finished is
 * set.
 */
package game.battle;

import app.game2.Util;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ui.PagedText;

public class AnimatedSprite {
    public Image[] frames;
    public boolean finished;
    public Image badge;
    private byte frameCounter;
    private byte frameDelay;
    private short frameWidth;
    private short frameHeight;
    private byte offsetX;
    private byte offsetY;
    private PagedText healthBar;
    private int barX;
    private int barY;
    private int offset;

    public void advanceFrame() {
        if (frameCounter < frameDelay) {
            frameCounter++;
        } else {
            finished = true;
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (!finished) {
            Util.drawBorder(g, frames, x + offset, y, frameWidth, frameHeight, 36);
            // Example: frameWidth 60 with both offsets 0 puts the badge at x + offset + 20, three
            // pixels above y.
            g.drawImageAligned(badge, (frameWidth + (offsetX + offsetY)) / 3 + x + offset, y - 3, 20);
            if (healthBar != null) {
                // The bar is moved relative to the sprite's position on every draw, so it follows
                // the sprite.
                healthBar.setX(x + barX);
                healthBar.setY(y + barY);
                healthBar.draw(g, 0, 0);
            }
        }
    }
}
