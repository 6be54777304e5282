/*
 * Paints the whole screen black first, so areas the centred picture does not cover stay black,
 * then draws the picture at the screen centre.
 */
package app.game.scene;

import app.battle6.ImageLoader;
import app.engine.GameCanvas;

import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * The cover's backdrop: the splash's background picture (bg.png in coverbegin.img), centred, on
 * black.
 */
public class BaseLayer {
    private final Image backdrop;

    public BaseLayer() {
        backdrop = ImageLoader.acquireImage("bg.png", 41);
    }

    public void draw(Graphics g) {
        g.setRgb(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImageAligned(backdrop, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }
}
