/*
 * Supplies the two-frame shadow image that each monster animation draws centred under itself. The
 * frame shown is set only from outside through setFrame, because update does nothing.
 */
package game.monster;

import app.FrameCache;
import mob.ImageCache;
import mob.SpriteAnim;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class StatusBar implements MobAction {
    private byte elapsed;
    private byte frame;
    private byte speed;
    private Image[] frames;

    /**
     * Creates the shared SpriteAnim.imageCache if it does not exist yet, then loads "yingzi0.png"
     * and "yingzi1.png" from monsteraction51.
     */
    public StatusBar() {
        if (SpriteAnim.imageCache == null) {
            SpriteAnim.imageCache = new ImageCache();
        }
        FrameCache cache = SpriteAnim.imageCache.loadImage("/res/source/monsteraction51.img");
        this.frames = new Image[2];
        for (int i = 0; i < 2; i++) {
            this.frames[i] = cache.getImage("yingzi" + i + ".png");
        }
    }

    @Override
    public void update() {
    }

    public void setSpeed(int value) {
        this.speed = (byte) value;
    }

    @Override
    public void draw(Graphics g, int x, int y) {
        // anchor 3: centred on (x, y)
        g.drawImageAligned(this.frames[this.frame], x, y, 3);
    }

    @Override
    public int getWidth() {
        return 0;
    }

    /**
     * draw indexes a two-element array, so the value must be 0 or 1.
     */
    public void setFrame(int value) {
        this.frame = (byte) value;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void reset() {
        this.frame = 0;
        this.elapsed = 0;
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
