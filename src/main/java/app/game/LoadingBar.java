/*
 * Draws two full-width strips of the same tiled image, one at the top and one at the bottom of the
 * screen. The strip height is reported as this sprite's height, so other code can place items just
 * above the bottom strip.
 */
package app.game;

import app.widget.Tile;
import app.widget.TiledBar;
import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class LoadingBar extends Sprite {

    private TiledBar topBar;
    private int barHeight;
    private TiledBar bottomBar;

    public LoadingBar() {
        Tile topImage = new Tile(this.loadImage("bar.png", 0x24));
        // Only the top strip gets blend mode 5. The bottom strip uses a separate Tile that keeps
        // its default mode.
        topImage.setBlendMode(5);
        this.topBar = new TiledBar(topImage, topImage, topImage, GameCanvas.screenWidth);
        Tile bottomImage = new Tile(this.loadImage("bar.png", 0x24));
        this.barHeight = bottomImage.getHeight();
        this.bottomBar = new TiledBar(bottomImage, bottomImage, bottomImage, GameCanvas.screenWidth);
    }

    @Override
    public void draw(Graphics g) {
        this.topBar.paint(g, 0, 0);
        // The bottom strip is drawn so that its lower edge touches the screen bottom.
        this.bottomBar.paint(g, 0, GameCanvas.screenHeight - this.barHeight);
    }

    @Override
    public int getHeight() {
        return this.barHeight;
    }
}
