/*
 * Draws a background image and then, on top, each animation in a list. An animation is dropped
 * from the list once it reports finished after being drawn. The item's size is taken from the
 * background image.
 */
package ui.panel;

import app.sprite.ImageLayer;
import app.effects2.Playable;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.ui3.ListItem;

public class AnimationList extends ListItem {
    private ImageLayer background;
    private Vector animations;

    public AnimationList(Image image) {
        this.background = new ImageLayer(image);
        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics gfx) {
        if (background != null) {
            background.place(getPosX(), getPosY(), 3);
            background.draw(gfx);
        }

        if (animations != null) {
            for (Enumeration e = animations.elements(); e.hasMoreElements();) {
                Playable anim = (Playable) e.nextElement();
                anim.draw(gfx);
                // An animation is drawn one last time in the frame it finishes, then removed so
                // later frames skip it.
                if (anim.isFinished()) {
                    animations.remove(anim);
                }
            }
        }
    }
}
