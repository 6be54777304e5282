/*
 * Draws an abstract rectangular button whose icon can be shifted by offsets set through
 * onIndexChanged and onKeyReleased. While onNormalClick reports true, the frame moves one pixel
 * and a back image is drawn under it.
 */
package app.ui;

import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class MenuButton extends ButtonBase {

    private ImageLayer buttonFrame;
    private Image buttonIcon;
    private int offsetX;
    private int offsetY;
    private Image backImage;

    public MenuButton() {
        this.buttonFrame = new ImageLayer(loadImage("button_rect.png", 5));
        this.backImage = loadImage("button_rect_back.png", 5);
        this.buttonIcon = createIcon();
        // The button's own size is the frame's size less 24 in each direction.
        setRect(posX, posY, this.buttonFrame.getWidth() - 24, this.buttonFrame.getHeight() - 24, this.alignment);
    }

    public abstract Image createIcon();

    public void onIndexChanged(int x) {
        offsetX = x;
    }

    @Override
    public void draw(Graphics graphics) {
        if (onNormalClick()) {
            buttonFrame.place(getPosX() + 1, getPosY() + 1, 3);
            graphics.drawImageAligned(backImage, buttonFrame.getPosX(), buttonFrame.getPosY(), 3);
        } else buttonFrame.place(getPosX(), getPosY(), 3);

        buttonFrame.draw(graphics);

        if (buttonIcon != null) {
            // The offsets are added on top of the one-pixel press shift, so both apply together.
            graphics.drawImageAligned(buttonIcon, buttonFrame.getPosX() + offsetX, buttonFrame.getPosY() + offsetY, 3);
        }
    }

    public void onKeyReleased(int y) {
        offsetY = y;
    }

    @Override
    public void onDetach() {
        if (buttonFrame != null) buttonFrame.dispose();
    }
}
