/*
 * Toolbar button base that draws one of two frame images with a subclass-supplied icon on top. The
 * constructor loads both frames, asks the subclass for its icon and sizes the button from the on
 * frame.
 */
package game.ui.toolbar;

import app.ui.widget.button.ButtonBase;
import app.battle6.ImageLoader;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;

public abstract class ToggleButton extends ButtonBase {
    protected ImageLayer onImage;
    protected ImageLayer offImage;
    protected Image icon;

    public ToggleButton() {
        onImage = new ImageLayer(
            ImageLoader.acquireImage("bottom_function_rect_on.png", 49));
        offImage = new ImageLayer(
            ImageLoader.acquireImage("bottom_function_rect_off.png", 49));
        // This is called from the constructor, so subclass fields are still unset when createIcon
        // runs.
        icon = createIcon();
        setRect(posX, posY, onImage.getWidth(), onImage.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics canvas) {
        // When onNormalClick returns true, the off frame and the icon shift 1 px right and down;
        // otherwise the on frame draws at the exact position.
        if (onNormalClick()) {
            offImage.place(getPosX() + 1, getPosY() + 1, 3);
            offImage.draw(canvas);
            // A null icon is allowed, in which case only the frame is drawn.
            if (icon != null) {
                canvas.drawImageAligned(icon, getPosX() + 1, getPosY() + 1, 3);
            }
        } else {
            onImage.place(getPosX(), getPosY(), 3);
            onImage.draw(canvas);
            if (icon != null) {
                canvas.drawImageAligned(icon, getPosX(), getPosY(), 3);
            }
        }
    }

    protected abstract Image createIcon();
}
