/*
 * Spinner that shows a growing part of one image through a clip rect. The visible width steps by
 * 22 px every sixth draw, from 220 to 286, then starts again.
 */
package app.game;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class SearchingScreen extends Sprite {
    private int frameTick;
    private int frameDelay = 5;
    private Image spinnerImage;
    int frameIndex = 0;

    public SearchingScreen() {
        // These set the sprite's rect, but draw works out its own x and y and does not read them.
        posX = GameCanvas.screenWidth >> 1;
        posY = ((GameCanvas.screenHeight / 3) << 1) + 25;
        spinnerImage = loadImage("findServer.png", 36);
        width = spinnerImage.getWidth();
        height = spinnerImage.getHeight();
        alignment = 17;
    }

    @Override
    public void draw(Graphics g) {
        int x = ((GameCanvas.screenWidth - spinnerImage.getWidth()) >> 1) + 66;
        int y = ((GameCanvas.screenHeight / 3) << 1) + 50;
        frameTick++;
        // frameTick resets after exceeding 5, so frameIndex moves every sixth call: 0, 22, 44, 66,
        // then 88 is over 66 and wraps to 0.
        if (frameTick > frameDelay) {
            frameTick = 0;
            frameIndex += 22;
            if (frameIndex > 66) {
                frameIndex = 0;
            }
        }
        g.clipRect(x, y, frameIndex + 220, spinnerImage.getHeight());
        g.drawImageAligned(spinnerImage, x, y, 20);
        // The clip is set back to the full screen bounds after the image is drawn.
        g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
