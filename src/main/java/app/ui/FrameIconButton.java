/*
 * Draws an abstract icon button: a framed image with the subclass's icon drawn on it, shifted one
 * pixel and backed by a light image while onNormalClick reports true.
 */
package app.ui;

import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class FrameIconButton extends ButtonBase {

    private ImageLayer frame;

    private Image icon;
    private Image lightImage;

    public FrameIconButton() {
        this.frame = new ImageLayer(loadImage("frame_button2.png", 5));
        this.lightImage = loadImage("frame_button2_light.png", 5);
        // createIcon runs inside this constructor, before any subclass field initialisers, so an
        // override can only use state that already exists.
        this.icon = createIcon();
        setRect(posX, posY, this.frame.getWidth() - 24, this.frame.getHeight() - 24, this.alignment);
    }

    @Override
    public void draw(Graphics paramGraphics) {
        if (onNormalClick()) {
            frame.place(getPosX() + 1, getPosY() + 1, 3);
            paramGraphics.drawImageAligned(lightImage, frame.getPosX(), frame.getPosY(), 3);
        } else frame.place(getPosX(), getPosY(), 3);

        frame.draw(paramGraphics);

        if (icon != null) {
            paramGraphics.drawImageAligned(icon, frame.getPosX(), frame.getPosY(), 3);
        }
    }

    public abstract Image createIcon();

    @Override
    public void onDetach() {
        if (frame != null) frame.dispose();
    }
}
