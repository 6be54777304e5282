/*
 * Abstract sprite type for the digit labels, declaring setText and layout and giving an empty
 * onDetach.
 */
package app.digits;

import app.sprite.Sprite;

public abstract class NumberLabelBase extends Sprite {
    public abstract void setText(String text);

    public abstract void layout(String text, int posX, int posY, int alignment);

    @Override
    public void onDetach() {
    }
}
