/*
 * Abstract sprite that reports a scroll position and offers a reset hook.
 */
package app.chat;

import app.sprite.Sprite;

public abstract class ScrollableWidget extends Sprite {
   public abstract int getPosition();

   public abstract void reset();
}
