package app.battle.ui;

import javax.a.b.f_2;

/**
 * Supplies the upper and lower images of a slot between prepare and finish.
 */
public interface SlotHolder {

	void prepare();

	f_2 getUpperImage();

	f_2 getLowerImage();

	void finish();

}
