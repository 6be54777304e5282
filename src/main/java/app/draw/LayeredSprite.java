package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * A sprite frame composed of multiple, individually animated parts.
 * Each part draws its own image with per-frame offsets.
 */
public class LayeredSprite extends SpriteFrame {

    // Base offsets of each part.
    byte[][] baseOffsets;

    // Each part has a list of frame indices it can display.
    byte[][] frameSequences;
    byte[][][] frameOffsets;

    // animation tick counters
    byte frameTick;
    byte subTick;

    // Current frame for each part.
    byte partCount;
    byte[] frameIndices;

    // Per-layer value sequences added to the last draw argument, with their cursors.
    byte[][] layerDepths;
    byte[] cursors;
    byte layerCount;

    // Extra offsets indexed by the layer cursor.
    byte[][] dxOffsets;
    byte[][] dyOffsets;

    /**
     * baseOffsets fixes the part count. draw indexes layerDepths, dxOffsets and dyOffsets by part,
     * so each needs at least that many rows. Each dx and dy row must be at least as long as its
     * layerDepths row.
     */
    public LayeredSprite(Image[] images, byte[][] baseOffsets, byte[][] frameSequences,
                         byte[][][] frameOffsets, byte[][] layerDepths, byte[][] dxOffsets,
                         byte[][] dyOffsets) {
        this.images       = images;
        this.baseOffsets  = baseOffsets;

        this.frameSequences = frameSequences;
        this.frameOffsets   = frameOffsets;

        this.partCount   = (byte) this.baseOffsets.length;
        this.frameIndices = new byte[this.partCount];

        this.layerDepths = layerDepths;
        this.cursors        = new byte[this.layerDepths.length];
        this.layerCount  = (byte) this.layerDepths.length;

        this.dxOffsets = dxOffsets;
        this.dyOffsets = dyOffsets;
    }

    @Override
    public void advance() {
        for (int p = 0; p < this.partCount; p++) {
            // The first part resets frameTick to 0, so every later part passes this test too. All
            // parts step together once every three advance calls.
            if (frameTick % 3 == 0) {
                frameTick = 0;
                // Wraps to 0 at the last entry. Each sequence needs at least one entry, since draw
                // reads index 0.
                if (frameIndices[p] < frameSequences[p].length - 1) {
                    frameIndices[p]++;
                } else {
                    frameIndices[p] = 0;
                }
            }
        }
        frameTick++;

        for (int i = 0; i < layerCount; i++) {
            // Layer cursors use their own counter with the same once-every-three-calls rhythm.
            if (subTick % 3 == 0) {
                subTick = 0;
                if (cursors[i] < layerDepths[i].length - 1) {
                    cursors[i]++;
                } else {
                    cursors[i] = 0;
                }
            }
        }
        subTick++;
    }

    @Override
    public void draw(Graphics g, int x, int y, int anchor) {
        for (int p = 0; p < partCount; p++) {
            // Position adds base, animated frame offset and layer dx/dy. The layer depth is added
            // to the caller's anchor.
            GameCanvas.inputState.drawTransformed(
                g,
                images[p],
                baseOffsets[p][0] + x +
                    frameOffsets[p][frameSequences[p][frameIndices[p]]][0] + dxOffsets[p][cursors[p]],
                baseOffsets[p][1] + y +
                    frameOffsets[p][frameSequences[p][frameIndices[p]]][1] + dyOffsets[p][cursors[p]],
                anchor + layerDepths[p][cursors[p]]
            );
        }
    }

    @Override
    public int getWidth() { return 0; }

    @Override
    public int getHeight() { return 0; }
}
