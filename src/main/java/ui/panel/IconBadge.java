/*
 * Sprite that draws an icon with up to two optional overlay sprites: a badge placed from the
 * icon's left and top edges, and a sub-badge placed from its right and bottom edges. Width comes
 * from the image and height from the caller.
 */
package ui.panel;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class IconBadge extends Sprite {
    private ImageLayer icon;
    private Sprite badge;
    private Sprite subBadge;

    public IconBadge(Image image, int height) {
        this.icon = new ImageLayer(image);
        setRect(posX, posY, image.getWidth(), height, alignment);
    }

    public void setBadge(Sprite badgeSprite) {
        this.badge = badgeSprite;
    }

    @Override
    public void draw(Graphics gfx) {
        icon.place(getPosX(), getPosY(), 3);
        icon.draw(gfx);

        // Badges are drawn after the icon so they sit on top of it; either can be null and is then
        // skipped.
        if (badge != null) {
            badge.place(icon.getLeft() + 16, icon.getTop() - 4, 36);
            badge.draw(gfx);
        }

        if (subBadge != null) {
            subBadge.place(icon.getRight() - 16, icon.getBottom() + 4, 24);
            subBadge.draw(gfx);
        }
    }

    public void setSubBadge(Sprite subBadgeSprite) {
        this.subBadge = subBadgeSprite;
    }
}
