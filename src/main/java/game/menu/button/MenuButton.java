/*
 * Base of the main-menu buttons: a BattleSkillSlot whose inherited frame and badge are drawn
 * together with an extra label image. Subclasses set badge and label in their constructors and
 * override activate. Here activate and the overlay hook do nothing, and setEnabled only sets the
 * frame's selected state.
 */
package game.menu.button;

import game.battle.ui.BattleSkillSlot;

public class MenuButton extends BattleSkillSlot {
    protected javax.graphics.Image label;

    public MenuButton(int x, int y, int alignment) {
        super(x, y, alignment);
    }

    /**
     * Draws the button shifted by 2 pixels while pressed, then the icon and the label on it.
     */
    @Override
    public void draw(javax.graphics.Graphics g) {
        if (frame.onNormalClick()) {
            frame.place(getPosX() + 2, getPosY() + 2, 3);
        } else {
            frame.place(getPosX(), getPosY(), 3);
        }

        frame.draw(g);
        if (badge != null) {
            // The badge and label are placed from the frame after its shift, so they move with it.
            badge.place(frame.getPosX() - 2, frame.getPosY() - 13, 3);

            badge.draw(g);
        }

        if (label != null) {
            g.drawImageAligned(label, frame.getPosX(), frame.getPosY() + 32, 3);
        }
    }

    @Override
    protected void drawOverlay(javax.graphics.Graphics g) {
    }

    @Override
    public void activate() {
    }

    @Override
    public void setEnabled(boolean pressed) {
        frame.setSelected(pressed);
    }
}
