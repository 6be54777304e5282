/*
 * Draws a vertical stack of one to five star images from hstar.png, each placed above the last
 * with 2 pixels of overlap. A count outside 1 to 5 leaves bar null and count 0, so draw does
 * nothing.
 */
package game.effects;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class StarMeter extends Sprite {
    private ImageLayer bar;
    private byte count;

    public StarMeter(byte count) {
        if (count <= (byte) 5 && count >= (byte) 1) {
            bar = new ImageLayer((count <= 0 || count > (byte) 5) ? null : loadImage("hstar.png", 22));
            this.count = count;
            if (count > 0 && count <= (byte) 5) {
                setRect(posX, posY, bar.getWidth(), bar.getHeight() * count, 20);
            }
        }
    }

    @Override
    public void draw(Graphics graphics) {
        if (count > 0 && count <= (byte) 5) {
            for (int i = 0; i < count; i++) {
                // An image 12 pixels high puts each next star 10 pixels higher.
                bar.place(getLeft(), getTop() - ((bar.getHeight() - 2) * i), 36);
                bar.draw(graphics);
            }
        }
    }
}
