/*
 * Draws a screen-wide strip built from one curtain image. Both constructors make the strip at the
 * screen width and give the panel that width and the strip's height. The no-argument constructor
 * places the panel at half the screen width and height with anchor 3.
 */
package app.hud;

import app.engine.GameCanvas;
import app.sprite.Sprite;
import app.sprite.StripSprite;
import javax.graphics.Graphics;

public class CurtainPanel extends Sprite {
    private StripSprite curtain;

    public CurtainPanel() {
        this.curtain = new StripSprite(loadImage("curtain.png", 5), GameCanvas.screenWidth);
        setRect(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, GameCanvas.screenWidth, curtain.getHeight(), 3);
    }

    public CurtainPanel(int posX, int posY, int alignment) {
        this.curtain = new StripSprite(loadImage("curtain.png", 5), GameCanvas.screenWidth);
        setRect(posX, posY, GameCanvas.screenWidth, curtain.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        // The strip is re-placed at the panel's top-left before every draw, so moving the panel
        // moves the curtain.
        curtain.place(getLeft(), getTop(), 20);
        curtain.draw(g);
    }
}
