/*
 * Draws the curtain strip with a screen-wide, 74-pixel-tall bar 24 pixels below its top. The bar
 * is re-placed on every draw, so it follows the panel. The getBar methods report the bar's
 * geometry and need the bar to still exist.
 */
package app.hud;

import app.engine.GameCanvas;
import app.sprite.ModeSprite;
import javax.graphics.Graphics;

public class StatusBar extends CurtainPanel {
    private ModeSprite statusBar;

    public StatusBar() {
        this(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    public StatusBar(int posX, int posY, int alignment) {
        super(posX, posY, alignment);
        statusBar = new ModeSprite(GameCanvas.screenWidth, 74, -452984832);
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        statusBar.place(getLeft(), getTop() + 24, 20);
        statusBar.draw(g);
    }

    @Override
    public void onDetach() {
        // After this, draw and every getBar method throw NullPointerException.
        statusBar = null;
    }

    /**
     * Returns the position set by the most recent draw.
     */
    public int getBarLeft() {
        return statusBar.getLeft();
    }

    public int getBarRight() {
        return statusBar.getRight();
    }

    public int getBarBottom() {
        return statusBar.getBottom();
    }

    public int getBarPosY() {
        return statusBar.getPosY();
    }
}
