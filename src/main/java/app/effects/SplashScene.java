/*
 * Fills the screen with a background placed at the sprite's x and bottom, a full-screen ModeSprite
 * overlay, and a ParticleField starting 50 pixels in from the left, 100 pixels narrower than the
 * screen and 200 pixels tall. Draw order puts the particles above the overlay, which sits above
 * the background.
 */
package app.effects;

import app.engine.GameCanvas;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class SplashScene extends Sprite {
    private ImageLayer background;

    private ParticleField startButton;

    private ModeSprite overlay;

    public SplashScene() {
        setRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
        background = new ImageLayer(loadImage("background.png", 36));
        startButton = new ParticleField(50, 16, GameCanvas.screenWidth - 100, 200, 20);
        overlay = new ModeSprite(GameCanvas.screenWidth, GameCanvas.screenHeight, 838860800);
    }

    @Override
    public void draw(Graphics graphics) {
        background.place(getPosX(), getBottom(), 33);
        background.draw(graphics);
        this.overlay.place(getPosX(), getPosY(), 3);
        this.overlay.draw(graphics);
        startButton.draw(graphics);
    }
}
