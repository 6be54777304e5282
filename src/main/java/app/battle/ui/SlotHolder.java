/*
 * Supplies an upper and a lower image, with prepare and finish hooks.
 */
package app.battle.ui;

import javax.graphics.Image;

public interface SlotHolder {

	void prepare();

	Image getUpperImage();

	Image getLowerImage();

	void finish();

}
