/*
 * Shows eight status rows over a header strip: a titled seat line, then StateItem rows for
 * pluralism, guard, destiny and the four elements. Each setter formats its value and hands it to
 * the row at a fixed index, so the index layout built in the constructor must match the casts in
 * the setters. Row 2 is shared: setLoyalty swaps in loyalty images, and setGuard restores the
 * guard images before setting its value.
 */
package game.lottery;

import app.sprite.Sprite;
import app.sprite.StripSprite;
import app.ui.TitledLine;
import javax.graphics.Graphics;

public class StatePanel extends Sprite {

	/**
	 * This is the vertical distance between rows, so the top of the eighth row lies 5 + 7*33 = 236
	 * pixels below the panel top.
	 */
	private final byte rowSpacing = 33;
	private StripSprite header;
	private Sprite[] states;
	
	public StatePanel() {
		header = new StripSprite(loadImage("rect2.png", 5), 168);
		// Index 0 must stay a TitledLine and indexes 1 to 7 must stay StateItems, because the
		// setters cast by position.
		states = new Sprite[8];
		states[0] = new TitledLine(loadImage("icon_state_cts.png", 6),
				loadImage("word_state_cts.png", 7));
		states[1] = new StateItem(loadImage("icon_state_pluralism.png", 6),
				loadImage("word_state_pluralism.png", 7));
		states[2] = new StateItem(loadImage("icon_state_guard.png", 6),
				loadImage("word_state_guard.png", 7));
		states[3] = new StateItem(loadImage("icon_state_destiny.png", 6),
				loadImage("word_state_destiny.png", 7));
		states[4] = new StateItem(loadImage("icon_state_wind.png", 6),
				loadImage("word_state_wind.png", 7));
		states[5] = new StateItem(loadImage("icon_state_fire.png", 6),
				loadImage("word_state_fire.png", 7));
		states[6] = new StateItem(loadImage("icon_state_water.png", 6),
				loadImage("word_state_water.png", 7));
		states[7] = new StateItem(loadImage("icon_state_soil.png", 6),
				loadImage("word_state_soil.png", 7));
		// The panel's size comes from the header strip, not from the extent of the rows.
		setRect(posX, posY, header.getWidth(), header.getHeight(), alignment);
	}

	public void setLoyalty(int value) {
		((StateItem) states[2]).setImages(loadImage("rune_7.png", 6),
				loadImage("word_state_loyalty.png", 7));
		((StateItem) states[2]).setValue(String.valueOf(value));
	}
	
	/**
	 * Every 座 character is removed from the seat text before it is shown.
	 */
	public void setSeat(String seat) {
		((TitledLine) states[0]).setLabel(seat.replace("座", ""));
	}

	@Override
	public void draw(Graphics g) {
		header.place(getLeft(), getTop(), Graphics.LEFT | Graphics.TOP);
		header.draw(g);
		for (int i = 0; i < states.length; i++) {
			// Rows are centred 4 pixels left of the panel centre, and row i starts 5 + 33*i pixels
			// below the panel top.
			states[i].place(getPosX() - 4, getTop() + 5 + i * rowSpacing,
					Graphics.TOP | Graphics.HCENTER);
			states[i].draw(g);
		}
	}

	public void setWind(int value) {
		((StateItem) states[4]).setValue(String.valueOf(value));
	}

	public void setFire(int value) {
		((StateItem) states[5]).setValue(String.valueOf(value));
	}

	public void setWater(int value) {
		((StateItem) states[6]).setValue(String.valueOf(value));
	}

	public void setSoil(int value) {
		((StateItem) states[7]).setValue(String.valueOf(value));
	}

	/**
	 * A max of 0 or below shows "--/--", so (3, 10) shows "3/10" and (3, 0) shows "--/--".
	 */
	public void setPluralism(int current, int max) {
		String s;
		if (max > 0) {
			s = current + "/" + max;
		} else {
			s = "--/--";
		}
		((StateItem) states[1]).setValue(s);
	}
	
	@Override
	public void onDetach() {
		header.dispose();
		for (int i = 0; i < states.length; i++) {
			states[i].dispose();
		}
	}

	/**
	 * The guard images are reloaded on each call, so a previous setLoyalty does not leave the
	 * loyalty images on row 2.
	 */
	public void setGuard(int current, int max) {
		((StateItem) states[2]).setImages(loadImage("icon_state_guard.png", 6),
				loadImage("word_state_guard.png", 7));
		String s;
		if (max > 0) {
			s = current + "/" + max;
		} else {
			s = "--/--";
		}
		((StateItem) states[2]).setValue(s);
	}
	
	public void setDestiny(int current, int max) {
		String s;
		if (max > 0) {
			s = current + "/" + max;
		} else {
			s = "--/--";
		}
		((StateItem) states[3]).setValue(s);
	}

}
