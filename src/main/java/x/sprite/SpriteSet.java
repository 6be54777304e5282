/*
 * Cuts a sprite sheet into equal frames, wraps each frame in a layer and turns listed frame
 * sequences into animated layers that updateLayers steps together. Construction runs splitFrames,
 * then buildLayers, and getLayer then looks layers up by one-based index. release drops the layers
 * and the two byte grids and empties the animated list.
 */
package x.sprite;

import app.game4.GameMain;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Image;

public class SpriteSet {

    private Image[] frames;
    /**
     * Holds only the animated layers, so updateLayers skips static ones.
     */
    private Vector activeLayers;

    private SpriteLayer[] layers;

    public SpriteSet(int[][] animFrames, Image sheet, int frameWidth, int frameHeight) {
        if (frames == null) {
            this.frames = splitFrames(sheet, frameWidth, frameHeight);
        }
        activeLayers = new Vector();
        buildLayers(animFrames);
    }

    // Cuts the sheet into equally sized frames, row by row.
    private Image[] splitFrames(Image sheet, int frameWidth, int frameHeight) {
        // For example, a 64×32 sheet with 16×16 frames gives 4 columns, 2 rows and 8 frames, with
        // frame 5 at (16,16). Partial cells at the right or bottom edge are dropped by integer
        // division.
        int columns = sheet.getWidth() / frameWidth;
        int rows = sheet.getHeight() / frameHeight;
        Image[] result = new Image[columns * rows];
        for (int i = 0; i < result.length; i++) {
            result[i] = GameMain.createImage(frameWidth, frameHeight);
            int cellX = (i % columns) * frameWidth;
            int cellY = (i / columns) * frameHeight;
            // Drawing the whole sheet shifted by minus the cell origin leaves only that cell
            // inside the frame-sized image.
            result[i].getGraphics().drawImageAligned(sheet, -cellX, -cellY, 20);
        }
        return result;
    }

    public SpriteLayer getLayer(int index) {
        // Index 0 means no layer, so index n maps to layers[n-1].
        return index != 0 ? layers[index - 1] : null;
    }

    public void updateLayers() {
        Enumeration items = activeLayers.elements();
        SpriteLayer layer;
        while (items.hasMoreElements()) {
            layer = (SpriteLayer) items.nextElement();
            layer.advance();
        }
    }

    // Each animation definition lists frame indices; the slot of its first frame becomes animated.
    public void buildLayers(int[][] animDefs) {
        layers = new SpriteLayer[frames.length];
        for (int i = 0, count = frames.length; i < count; ++i) {
            layers[i] = new StaticLayer(frames[i]);
        }
        if (animDefs != null) {
            for (int i = 0, count = animDefs.length; i < count; ++i) {
                Image[] animImages = new Image[animDefs[i].length];
                for (int j = 0, frameCount = animImages.length; j < frameCount; ++j) {
                    animImages[j] = frames[animDefs[i][j]];
                }
                // The animated layer replaces the static one at the slot of its first frame. The
                // other frames in the sequence keep their static layers.
                layers[animDefs[i][0]] = null;
                layers[animDefs[i][0]] = new AnimatedLayer(animImages);
                // activeLayers is emptied only by release, so calling buildLayers again adds to
                // what is already there.
                activeLayers.addElement(layers[animDefs[i][0]]);
            }
        }
    }

    public void release() {
        layers = null;
        tilesA = tilesB = (byte[][]) null;
        activeLayers.removeAllElements();
        System.gc();
    }

    public byte[][] tilesA;
    public byte[][] tilesB;
}
