/*
 * Plays an 11-image smoke animation once, loading nsmoke0.png to nsmoke10.png up front. Each
 * three-argument draw renders the current image and then advances it, and isFinished reports the
 * end. Its Renderable methods return zero or null, so in SpriteList it sorts at depth 0 and group
 * 0.
 */
package game.sprite;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SmokeEffect extends Sprite implements Renderable {

    private Image[] frames = new Image[11];
    private byte frame;
    private byte delay;
    private boolean finished;
    private byte x;
    private byte y;

    public SmokeEffect(int x, int y) {
        for (byte i = 0; i < 11; ++i) {
            frames[i] = loadImage("nsmoke" + i + ".png", 29);
        }
        this.x = (byte) x;
        this.y = (byte) y;
    }

    @Override
    public void advance() {
        // The first call only spends the one-tick delay. The next ten calls step the image from 0
        // to 10, and the twelfth call sets finished, leaving the last image showing.
        if (delay < 1) {
            delay++;
        } else if (frame < frames.length - 1) {
            frame++;
        } else if (frame >= frames.length - 1) {
            finished = true;
        }
    }

    public void draw(Graphics g, int sx, int sy) {
        // Draws at a fixed 24-pixel x shift from sx.
        g.drawImageAligned(frames[frame], sx + 24, sy, 33);
        advance();
    }

    @Override
    public int getSlot() { return 0; }
    @Override
    public void setSlot(int slot) { }
    @Override
    public void setScreenY(int alpha) { }

    @Override
    public byte getFlags() { return 0; }
    @Override
    public String getName() { return null; }

    @Override
    public int getDepth() { return 0; }
    @Override
    public int getTimer() { return 0; }
    @Override
    public byte getKind() { return 0; }

    public boolean isFinished() { return finished; }

    @Override
    public short getEndCol() { return 0; }
    @Override
    public short getEndRow() { return 0; }
    @Override
    public byte getGroup() { return 0; }

    /**
     * Paints nothing; only draw(g, sx, sy) renders and advances the smoke.
     */
    @Override
    public void draw(Graphics g) { }
}
