package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * A composite sprite made of many small pieces selected from a grid.
 * Each body part can swap pieces over time and draw itself with an offset.
 */
public class TiledLayeredSprite extends SpriteFrame {

    // Grid of pre-sliced image pieces.
    Image[][] pieceGrid;

    // Byte offsets for drawing the body parts
    byte[][] baseOffsets;

    // Animation sequences for each body part
    byte[][] frameSets;
    byte[][] altFrameSets;

    // Additional offsets for each part
    byte[][][] frameOffsets;
    byte[][] partOffsets;
    byte[][] partOffsetsY;

    // Number of body parts
    byte partCount;

    // Animation tick counter and per-part cursors
    byte subTick;
    byte[] cursorA;
    byte[] cursorB;

    /**
     * Part count comes from baseOffsets. cursorA indexes pieceGrid, partOffsets and partOffsetsY,
     * so their rows must be at least as long as the matching frameSets row.
     */
    public TiledLayeredSprite(Image[][] pieceGrid, byte[][] baseOffsets, byte[][] frameSets,
                              byte[][] partOffsets, byte[][] partOffsetsY, byte[][][] frameOffsets,
                              byte[][] altFrameSets) {
        this.pieceGrid      = pieceGrid;
        this.baseOffsets    = baseOffsets;
        this.frameSets      = frameSets;
        this.altFrameSets   = altFrameSets;
        this.frameOffsets   = frameOffsets;
        this.partOffsets    = partOffsets;
        this.partOffsetsY   = partOffsetsY;
        this.partCount      = (byte) this.baseOffsets.length;
        this.cursorA        = new byte[partCount];
        this.cursorB        = new byte[partCount];
    }

    @Override
    public void advance() {
        for (int i = 0; i < this.partCount; i++) {
            // The reset on the first part lets every other part pass this test too. All cursors
            // step once every three advance calls.
            if (subTick % 3 == 0) {
                subTick = 0;

                if (cursorA[i] < frameSets[i].length - 1) {
                    cursorA[i]++;
                } else {
                    cursorA[i] = 0;
                }

                // cursorB wraps at its own length, so the two cursors drift apart. With lengths 3
                // and 2 they realign only after 6 steps.
                if (cursorB[i] < altFrameSets[i].length - 1) {
                    cursorB[i]++;
                } else {
                    cursorB[i] = 0;
                }
            }
        }
        subTick++;
    }

    @Override
    public void draw(Graphics g, int x, int y, int anchor) {
        for (int i = 0; i < partCount; i++) {
            // cursorA picks the piece and its per-piece offset. Through altFrameSets, cursorB
            // picks which frameOffsets pair is added.
            GameCanvas.inputState.drawTransformed(
                g,
                pieceGrid[i][cursorA[i]],
                baseOffsets[i][0] + x + partOffsets[i][cursorA[i]]
                    + frameOffsets[i][altFrameSets[i][cursorB[i]]][0],
                baseOffsets[i][1] + y + partOffsetsY[i][cursorA[i]]
                    + frameOffsets[i][altFrameSets[i][cursorB[i]]][1],
                anchor
            );
        }
    }

    @Override
    public int getWidth() { return 0; }

    @Override
    public int getHeight() { return 0; }
}
