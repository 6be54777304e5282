/*
 * Abstract skill button that stacks three frame images with a top and a bottom decoration supplied
 * by subclasses. The constructor loads the layers and sizes the button 32 pixels smaller than the
 * base frame in each direction. draw picks one of two under-layers from onNormalClick(), then
 * paints the base frame over it and places both decorations relative to the base frame.
 */
package ui.panel;

import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class BattleSkillFrame extends ButtonBase {
    protected ImageLayer frameBase;
    protected ImageLayer frameAlt;
    protected ImageLayer frameHighlight;
    protected ImageLayer topDecor;
    protected ImageLayer bottomDecor;

    public BattleSkillFrame() {
        frameBase = new ImageLayer(loadImage("battle_skill_frame1.png", 12));
        frameAlt = new ImageLayer(loadImage("battle_skill_frame2.png", 12));
        frameHighlight = new ImageLayer(loadImage("battle_skill_frame3.png", 12));
        topDecor = new ImageLayer(createTopDecor());
        bottomDecor = new ImageLayer(createBottomDecor());
        setRect(posX, posY, frameBase.getWidth() - 32, frameBase.getHeight() - 32, alignment);
    }

    @Override
    public void draw(Graphics gfx) {
        // When onNormalClick() is true, the whole stack shifts one pixel right and down, and the
        // highlight layer replaces the alt layer beneath the base frame.
        if (onNormalClick()) {
            frameBase.place(getPosX() + 1, getPosY() + 1, 3);
            frameHighlight.place(frameBase.getPosX(), frameBase.getPosY(), 3);
            frameHighlight.draw(gfx);
        } else {
            frameBase.place(getPosX(), getPosY(), 3);
            frameAlt.place(frameBase.getPosX(), frameBase.getPosY(), 3);
            frameAlt.draw(gfx);
        }

        frameBase.draw(gfx);

        if (topDecor != null) {
            topDecor.place(frameBase.getPosX() - 2, frameBase.getPosY() - 13, 3);
            topDecor.draw(gfx);
        }

        if (bottomDecor != null) {
            bottomDecor.place(frameBase.getPosX(), frameBase.getPosY() + 32, 3);
            bottomDecor.draw(gfx);
        }
    }

    protected abstract Image createTopDecor();

    protected abstract Image createBottomDecor();
}
