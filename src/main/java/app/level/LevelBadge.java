/*
 * Base for level badges that pair an icon with a digit counter. Subclasses supply the icon, the
 * counter and the gap, and the badge width is icon plus gap plus counter.
 */
package app.level;

import app.digits.NumberLabelBase;
import app.sprite.Sprite;
import javax.graphics.Image;

public abstract class LevelBadge extends Sprite {
    protected Image icon;
    protected NumberLabelBase counter;

    public LevelBadge() {
        this(0, 0, 20);
    }

    public LevelBadge(int left, int bottom, int anchor) {
        // loadIcon and createCounter run from this constructor, before any subclass field
        // initialisers.
        this.icon = loadIcon();
        this.counter = createCounter();
        setRect(left, bottom, this.icon.getWidth() + getPadding() + this.counter.getWidth(), this.counter.getHeight(), anchor);
    }

    public void setText(String text) {
        counter.setText(text);
        // Only the width is recomputed here; the height stays as set at construction.
        width = icon.getWidth() + getPadding() + counter.getWidth();
    }

    @Override
    protected void onDetach() {
        counter.dispose();
    }

    protected abstract Image loadIcon();

    protected abstract NumberLabelBase createCounter();

    protected int getPadding() {
        return 0;
    }
}
