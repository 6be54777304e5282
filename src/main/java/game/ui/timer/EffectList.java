/*
 * Lays out the owner's timed effects left to right in rows 20 px apart, drawing each one and
 * removing any that report expiry.
 */
package game.ui.timer;

import app.data.RoleData;
import app.ui.listener2.PointerListener;
import java.util.Enumeration;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class EffectList extends Sprite implements PointerListener {
    private RoleData owner;

    public EffectList(RoleData owner, int posx, int posy, int w, int h, int align) {
        setRect(posx, posy, w, h, align);
        this.owner = owner;
    }

    @Override
    public void draw(Graphics canvas) {
        final int spacing = 5;
        int offset = 0;
        int row = 0;
        for (Enumeration ele = owner.getSkills().elements(); ele.hasMoreElements(); ) {
            final TimedEffect effect = (TimedEffect) ele.nextElement();
            effect.place(getLeft() + offset, getTop() + row * 20, 20);
            effect.draw(canvas);
            // The offset is tested before it advances, so one effect can start at or past the
            // width before the next one wraps; for example, width 50 with 20-px icons gives
            // offsets 0, 25 and 50, then row 1.
            if (offset < this.getWidth()) {
                offset += effect.getWidth() + spacing;
            } else {
                row++;
                offset = 0;
            }

            // An expired effect is disposed and taken out of the owner's list on the frame it
            // reports expiry.
            if (effect.isExpired()) {
                effect.dispose();
                owner.getSkills().removeElement(effect);
            }
        }
    }
}
