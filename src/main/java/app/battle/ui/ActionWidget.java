/*
 * Base for a touchable action backed by a ButtonSprite, whose size it copies into its own rect.
 * release calls the subclass's onActivated only when the sprite is ready and the touch ends inside
 * it, and otherwise deselects the sprite.
 */
package app.battle.ui;

import javax.graphics.Image;
import app.sprite.Sprite;

public abstract class ActionWidget extends Sprite {

	protected Image upperImage;

	protected Image lowerImage;

	protected ButtonSprite sprite;

	public ActionWidget(int anchor, int minW, int minH) {
		sprite = new ButtonSprite(anchor, minW, minH);
		setRect(anchor, minW, sprite.getWidth(), sprite.getHeight(), minH);
	}

	public void setOn(boolean enabled) {
		sprite.setSelected(enabled);
	}

	@Override
	public void release(int x, int y) {
		if (sprite.onNormalClick() && sprite.isInside(x, y)) {
			onActivated();
		} else {
			sprite.setSelected(false);
		}
	}

	public boolean hitTest(int x, int y) {
		return sprite.isInside(x, y);
	}

	@Override
	public abstract void onDetach();

	public abstract void onActivated();

	public boolean isReady() {
		return sprite.onNormalClick();
	}

}
