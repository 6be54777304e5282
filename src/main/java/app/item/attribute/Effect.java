/*
 * Common contract for item attribute effects: each one reads its own fields from a stream and
 * builds a display sprite of a given width.
 */
package app.item.attribute;

import app.sprite.Sprite;
import io.data.ExtendedDataInput;

/**
 * 特效
 *
 */
public interface Effect {
	
	int getType();
	
	Sprite createView(int size);
	
	void read(ExtendedDataInput in);
}
