/*
 * Draws a grid of 24-pixel tiles cut from one sheet image: each cell's tile number picks a sheet
 * cell, and a clip rectangle limits each draw to one grid square.
 */
package app.draw;

import app.engine.GameCanvas;
import game.sprite.SpriteFrame;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TileGridSprite extends SpriteFrame {
    public TileGridSprite(Image image, byte[][] tiles) {
        this.image = image;
        // Sheet columns are the width divided by 24, so a 100-pixel sheet gives 4.
        this.tilesPerRow = (byte) (this.image.getWidth() / 24);
        this.tileIndices = tiles;
    }

    private byte[][] tileIndices;
    private byte tilesPerRow;

    @Override
    public void advance() {
    }

    @Override
    public void draw(Graphics g, int x, int y, int a) {
        for (int j = 0; j < tileIndices.length; j++) {
            for (int i = 0; i < tileIndices[j].length; i++) {
                // tile numbers are 1-based positions in the tile sheet
                int idx = tileIndices[j][i] - 1;

                g.clipRect(i * 24 + x, j * 24 + y, 24, 24);
                // Tile 6 on a 4-column sheet gives index 5, column 1, row 1, so the sheet shifts
                // 24 left and up and that cell lands in the clipped square.
                g.drawImageAligned(image, x - idx % this.tilesPerRow * 24 + i * 24, y - idx / this.tilesPerRow * 24 + j * 24, 20);
            }
        }
        g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
