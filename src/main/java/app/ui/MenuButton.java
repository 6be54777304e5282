package app.ui;

import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * Button on a framed background; the hit box is 24 pixels smaller than the frame on each axis,
 * leaving the frame's margin out of the hit area.
 */
public abstract class MenuButton extends ButtonBase {

    private ImageLayer frame2;
    private Image icon2;
    private int offsetX;
    private int offsetY;
    private Image backImage;

    public MenuButton() {
        this.frame2 = new ImageLayer(loadImage("button_rect.png", 5));
        this.backImage = loadImage("button_rect_back.png", 5);
        this.icon2 = createIcon();
        setRect(posX, posY, this.frame2.getWidth() - 24, this.frame2.getHeight() - 24, this.alignment);
    }

    public abstract Image createIcon();

    public void onIndexChanged(int x) {
        offsetX = x;
    }

    @Override
    public void draw(Graphics graphics) {
        // While pressed, the frame moves one pixel down and right over a back image, so the button
        // looks pushed in.
        if (onNormalClick()) {
            frame2.place(getPosX() + 1, getPosY() + 1, 3);
            graphics.drawImageAligned(backImage, frame2.getPosX(), frame2.getPosY(), 3);
        } else frame2.place(getPosX(), getPosY(), 3);

        frame2.draw(graphics);

        if (icon2 != null) {
            // The icon is drawn at the frame centre, shifted by the offsets set through
            // onIndexChanged and onKeyReleased.
            graphics.drawImageAligned(icon2, frame2.getPosX() + offsetX, frame2.getPosY() + offsetY, 3);
        }
    }

    public void onKeyReleased(int y) {
        offsetY = y;
    }

    @Override
    public void onDetach() {
        if (frame2 != null) frame2.dispose();
    }
}
