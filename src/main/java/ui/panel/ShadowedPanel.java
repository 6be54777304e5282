/*
 * Draws a shadow image near the bottom of a fixed 80×48 box, with an AnimationList built from the
 * given image on top of it. The list's reference point sits 4 pixels above the shadow's.
 */
package ui.panel;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ShadowedPanel extends Sprite {
    private AnimationList content;
    private Image shadow;

    public ShadowedPanel(Image image) {
        setRect(posX, posY, 80, 48, alignment);
        this.content = new AnimationList(image);
        this.shadow = loadImage("prop_shadow.png", 5);
    }

    @Override
    public void draw(Graphics gfx) {
        gfx.drawImageAligned(shadow, getPosX(), getBottom() - 4, 3);
        content.place(getPosX(), getBottom() - 8, 33);
        content.draw(gfx);
    }
}
