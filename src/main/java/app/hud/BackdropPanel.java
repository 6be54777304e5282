/*
 * Wraps a Backdrop at the same position and copies its size, delegating draw to it and disposing
 * it on detach.
 */
package app.hud;

import javax.graphics.Graphics;

public class BackdropPanel extends CurtainPanel {
    private Backdrop backdrop;

    public BackdropPanel(int posX, int posY, int alignment) {
        this.backdrop = new Backdrop(posX, posY, alignment);
        // The implicit super() has already run the no-argument CurtainPanel constructor; this rect
        // replaces that size.
        setRect(posX, posY, this.backdrop.getWidth(), this.backdrop.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        this.backdrop.draw(g);
    }

    @Override
    public void onDetach() {
        this.backdrop.dispose();
    }
}
