/*
 * Draws the curtain strip with a screen-wide, 74-pixel-tall corner frame 24 pixels below its top.
 * The frame is placed once in the constructor, so it does not follow later moves of the panel.
 */
package app.hud;

import app.ui.CornerPanel;
import app.engine.GameCanvas;
import javax.graphics.Graphics;

public class HeaderPanel extends CurtainPanel {
    private CornerPanel frame;

    public HeaderPanel() {
        this(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    public HeaderPanel(int posX, int posY, int alignment) {
        super(posX, posY, alignment);
        frame = new CornerPanel(GameCanvas.screenWidth, 74);
        frame.place(getLeft(), getTop() + 24, 20);
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        frame.draw(g);
    }

    @Override
    public void onDetach() {
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
    }

    public int getBarY() {
        // Must be called before onDetach, which sets frame to null.
        return frame.getBottom();
    }
}
