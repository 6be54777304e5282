/*
 * Fills its bounds with the colour held in layer: a plain rectangle for mode 0, a rounded one for
 * mode 1, and nothing for any other mode.
 */
package app.sprite;

import javax.graphics.Graphics;

public class ModeSprite extends Sprite {

    private int layer;
    private byte mode;

    public ModeSprite(int width, int height, int layer) {
        this(0, 0, width, height, 20, layer);
    }

    public ModeSprite(int x, int y, int width, int height, int anchor, int layer) {
        this.setRect(x, y, width, height, anchor);
        this.layer = layer;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void draw(Graphics g) {
        g.setColor(this.layer);
        switch (this.mode) {
            case 0:
                g.fillRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
                break;
            case 1:
                // Arc sizes are a tenth of each side, at least 1: an 80 by 30 sprite gets arcs of
                // 8 and 3.
                g.fillRoundRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(), Math.max(1, this.getWidth() / 10), Math.max(1, this.getHeight() / 10));
        }

        g.setColor(-1);
    }
}
