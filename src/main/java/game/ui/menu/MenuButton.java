/*
 * Base for the menu tiles. It draws a shared background scaled to 55%, puts the subclass's normal
 * image at the centre and its pressed image near the bottom edge, and shifts the whole tile one
 * pixel while onNormalClick() is true. The constructor calls the abstract image getters, so they
 * run before the subclass's own fields are initialised and must not rely on them.
 */
package game.ui.menu;

import android.graphics.Matrix;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class MenuButton extends ButtonBase {
    private float scaleX = 0.55F;
    private float scaleY = 0.55F;
    private Image iconImage = loadImage("menu_button_back.png", 5);
    private Matrix scaleMatrix = new Matrix();
    private ImageLayer normalImage;
    private ImageLayer pressedImage;

    public MenuButton() {
        this.scaleMatrix.setScale(this.scaleX, this.scaleY);
        Image image = this.getNormalImage();
        if (image != null) {
            this.normalImage = new ImageLayer(image);
        }

        Image img1 = this.getPressedImage();
        if (img1 == this.getPressedImage()) {
            this.pressedImage = new ImageLayer(img1);
        }

        // The hit rectangle is the background size times the scale. For example, a 100 by 100
        // background gives a 55 by 55 tile.
        this.setRect(this.posX, this.posY, (int) (this.iconImage.getWidth() * this.scaleX), (int) (this.iconImage.getHeight() * this.scaleY), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // The tile moves one pixel right and down while onNormalClick() is true, which gives
        // visual feedback for a press.
        if (this.onNormalClick()) {
            g.translate(this.getLeft() + 1, this.getTop() + 1);
        } else {
            g.translate(this.getLeft(), this.getTop());
        }

        g.drawImageMatrix(this.iconImage, this.scaleMatrix);
        if (this.normalImage != null) {
            // Positions are relative to the translated origin, so half the width and half the
            // height place this image at the tile's midpoint, with anchor 3.
            this.normalImage.place(this.getWidth() >> 1, this.getHeight() >> 1, 3);
            this.normalImage.draw(g);
        }

        if (this.pressedImage != null) {
            // The caption sits 8 pixels above the tile's bottom edge, horizontally centred.
            this.pressedImage.place(this.getWidth() >> 1, this.getHeight() - 8, 33);
            this.pressedImage.draw(g);
        }

        // This reverses exactly the translation applied above, so later drawing uses the caller's
        // origin again.
        if (this.onNormalClick()) {
            g.translate(-this.getLeft() - 1, -this.getTop() - 1);
        } else {
            g.translate(-this.getLeft(), -this.getTop());
        }

    }

    protected abstract Image getNormalImage();

    protected abstract Image getPressedImage();
}
