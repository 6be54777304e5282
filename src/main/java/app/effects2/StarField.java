package app.effects2;

import app.battle6.Interpolator;
import app.sprite.Sprite;
import javax.graphics.Graphics;

import java.util.Vector;

/**
 * StarField class renders a given number of randomly placed star flash effects to create
 * a twinkling star
 */
public class StarField extends Sprite {

	private Vector stars;

	private int[][] positions;

	/**
	 * Constructor for StarField.
	 */
	public StarField(int starCount, int width, int height) {
		setRect(posX, posY, width, height, alignment);
		stars = new Vector();
		positions = new int[starCount][2];
		for (int i = 0; i < positions.length; i++) {
			// Star offsets run from 8 to size minus 16, so the field must be at least 24 wide and
			// high for that range to be ordered.
			positions[i][0] = Interpolator.randomBetween(8, getWidth() - 16);
			positions[i][1] = Interpolator.randomBetween(8, getHeight() - 16);
			// Each star appears after a random delay of 0 to 1500 milliseconds from start.
			stars.addElement(new StarFlash(Interpolator.randomBetween(0, 1500)));
		}
	}

	public void draw(Graphics g) {
		for (int i = 0; i < stars.size(); i++) {
			StarFlash f = (StarFlash) stars.elementAt(i);
			// Stars are re-placed on each draw relative to the field's current corner.
			f.place(getLeft() + positions[i][0], getTop() + positions[i][1], 3);
			f.draw(g);
			if (f.isFinished()) {
				stars.remove(f);
				System.arraycopy(positions, i + 1, positions, i, positions.length - i - 1);
				i--;
			}
		}

	}

	public void start() {
		for (int i = 0; i < stars.size(); i++) {
			StarFlash f = (StarFlash) stars.elementAt(i);
			f.start();
		}
	}

	/**
	 * Returns true if stars are done flashing.
	 */
	public boolean isFinished() {
		return stars.isEmpty();
	}
}
