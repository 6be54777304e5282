/*
 * Abstract button drawn as a frame image with a subclass-supplied icon centred on it; while
 * onNormalClick() holds, the frame shifts one pixel down-right over a light image drawn first.
 */
package app.ui;

import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

// A button that has frame around it

public abstract class FrameButton extends ButtonBase {

    protected ImageLayer frame;
    protected Image lightIcon;
    protected Image icon;

    public FrameButton() {
        frame = new ImageLayer(loadImage("frame_button1.png", 5));
        lightIcon = loadImage("frame_button1_light.png", 5);
        // loadIcon runs inside this superclass constructor, before a subclass's own field
        // initialisers, so an implementation must not depend on those fields.
        icon = loadIcon();

        // The hit rectangle is 24 pixels smaller than the frame image each way.
        setRect(posX, posY, frame.getWidth() - 24, frame.getHeight() - 24, alignment);
    }

    @Override
    public void draw(Graphics g) {
        if (onNormalClick()) {
            frame.place(getPosX() + 1, getPosY() + 1, Graphics.VCENTER | Graphics.HCENTER);

            g.drawImageAligned(lightIcon, frame.getPosX(), frame.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
        } else {
            frame.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
        }
        frame.draw(g);

        if (icon != null) {
            g.drawImageAligned(icon, frame.getPosX(), frame.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public abstract Image loadIcon();

    @Override
    public void onDetach() {
        if (frame != null) {
            frame.dispose();
        }
    }
}
