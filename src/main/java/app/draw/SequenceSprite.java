/*
 * Cycles through a fixed order of image indices, stepping a cursor on a tick counter and drawing
 * the current image shifted by that image's own offset pair.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SequenceSprite extends SpriteFrame {
    private byte frameCount;
    private byte frameCursor;

    private byte[][] frameOffsets;

    private byte[] frameOrder;

    private byte tick;

    public SequenceSprite(Image[] images, byte[] frameOrder, byte[][] frameOffsets) {
        this.images         = images;
        this.frameOrder     = frameOrder;
        this.frameCount     = (byte) this.frameOrder.length;
        this.frameOffsets   = frameOffsets;
    }

    @Override
    public void advance() {
        // The tick is tested before it is incremented, so the cursor steps on the first call and
        // then every fifth: ticks 0, 5 and 10 all step.
        if (this.tick++ % 5 == 0) {
            this.frameCursor++;
        }

        // Wraps the cursor to zero once it reaches the order length.
        if (this.frameCursor >= frameCount) {
            this.frameCursor = 0;
        }
    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        GameCanvas.inputState.drawTransformed(
            g,
            images[frameOrder[frameCursor]],
            x + frameOffsets[frameOrder[frameCursor]][0],
            y + frameOffsets[frameOrder[frameCursor]][1],
            a
        );
    }

    @Override
    public int getWidth() {
        // Width always comes from the first image, whatever frame is showing.
        return images[0].getWidth();
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
