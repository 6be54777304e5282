/*
 * Cycles through a fixed array of frame images, moving one frame per four advance calls and
 * drawing whichever frame is current.
 */
package x.sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedLayer implements SpriteLayer {

    private byte tickCounter;
    private int frameIndex;
    private Image[] images;
    private byte frameCount;

    public AnimatedLayer(Image[] frames) {
        this.images = frames;
        this.frameCount = (byte) frames.length;
    }

    // Moves to the next frame every fourth tick and wraps around at the end.
    @Override
    public void advance() {
        // The byte counter wraps from 127 to -128, and since 256 is a multiple of four the
        // every-fourth-tick rhythm holds. The very first call already moves to frame 1.
        if (this.tickCounter++ % 4 == 0) {
            ++this.frameIndex;
        }

        if (this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
        }

    }

    @Override
    public void draw(Graphics gc, int x, int y) {
        gc.drawImageAligned(this.images[this.frameIndex], x, y, 20);
    }
}
