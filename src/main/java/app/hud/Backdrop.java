/*
 * A curtain-derived panel with a fixed 897 by 475 rect that draws nothing itself.
 */
package app.hud;

import javax.graphics.Graphics;

public class Backdrop extends CurtainPanel {
    public Backdrop(int posX, int posY, int alignment) {
        setRect(posX, posY, 897, 475, alignment);
    }

    @Override
    public void draw(Graphics g) {}
}
