/*
 * Moves several fixed images together: each part walks its own sequence of offset-set indices on
 * one shared tick, and drawing places each part at its base offset plus the offset pair its
 * current index selects.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class StaticLayeredSprite extends SpriteFrame {

    byte[][] baseOffsets;
    byte partCount;

    byte[] frameCursor;

    byte subTick;
    byte[][] frameSequences;
    byte[][][] frameOffsets;

    public StaticLayeredSprite(Image[] images, byte[][] baseOffsets, byte[][] frameSequences,
                         byte[][][] frameOffsets) {
        this.images       = images;
        this.baseOffsets  = baseOffsets;

        this.frameSequences = frameSequences;
        this.frameOffsets           = frameOffsets;

        this.partCount             = (byte) this.baseOffsets.length;
        this.frameCursor = new byte[this.partCount];
    }

    @Override
    public void advance() {
        for (int i = 0; i < this.partCount; i++) {
            // subTick is shared and only incremented after the loop, so on a multiple of three
            // every part steps in the same call; starting from zero, parts step on calls 1, 4 and
            // 7.
            if (subTick % 3 == 0) {
                subTick = 0;

                // The cursor runs from zero to sequence length minus one, then wraps to zero.
                if (frameCursor[i] < frameSequences[i].length - 1) {
                    frameCursor[i]++;
                } else {
                    frameCursor[i] = 0;
                }
            }
        }
        subTick++;
    }

    @Override
    public void draw(Graphics g, int x, int y, int anchor) {
        for (int i = 0; i < partCount; i++) {
            GameCanvas.inputState.drawTransformed(
                g,
                images[i],
                baseOffsets[i][0] + x + frameOffsets[i][frameSequences[i][this.frameCursor[i]]][0],
                baseOffsets[i][1] + y + frameOffsets[i][frameSequences[i][this.frameCursor[i]]][1],
                anchor
            );
        }
    }

    @Override
    public int getWidth() { return 0; }

    @Override
    public int getHeight() { return 0; }
}
