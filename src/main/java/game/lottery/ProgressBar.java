/*
 * Draws a 216 by 32 bar whose fill image is clipped to a percentage, with a label showing the
 * numbers. setProgress sets a target percentage and the label text. Each draw reveals the current
 * share of the fill and then moves the shown percentage one Interpolator step toward the target,
 * so changes animate over several frames. setFull jumps both percentages to 100 at once, with no
 * animation.
 */
package game.lottery;

import app.digits.NumberLabelE;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ProgressBar extends Sprite {

	private int targetPercent;
	private int currentPercent;
	private ImageLayer frame;
	private ImageLayer barFill;
	private ImageLayer shadow;
	private NumberLabelE label;
	
	public ProgressBar(Image frameImage, Image barImage) {
		frame = new ImageLayer(frameImage);
		barFill = new ImageLayer(barImage);
		shadow = new ImageLayer(loadImage("strip_shadow.png", 5));
		label = new NumberLabelE();
		setRect(posX, posY, 216, 32, alignment);
	}
	
	public void setFull(int value) {
		currentPercent = 100;
		targetPercent = 100;
		label.setText(String.valueOf(value));
	}
	
	@Override
	public void draw(Graphics g) {
		frame.place(getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
		frame.draw(g);
		shadow.place(getRight(), getPosY(),
				Graphics.VCENTER | Graphics.RIGHT);
		shadow.draw(g);
		barFill.place(shadow.getPosX(), shadow.getBottom() - 6,
				Graphics.BOTTOM | Graphics.HCENTER);
		// The clip width is the fill width scaled by currentPercent; a 200-pixel fill at 45 gives
		// a 90-pixel clip.
		g.clipRect(barFill.getLeft() + 1, barFill.getTop(),
				barFill.getWidth() * currentPercent / 100, barFill.getHeight());
		barFill.draw(g);
		Fonts.drawBackground(g);
		label.place(getRight() - 16, getBottom() - 6, Graphics.BOTTOM
				| Graphics.RIGHT);
		label.draw(g);
		// Move the shown fill towards the target a step per frame.
		if (currentPercent != targetPercent) {
			currentPercent = Interpolator.approach(targetPercent,
					currentPercent);
		}
	}

	public void setProgress(int current, int max) {
		if (max > 0) {
			// Integer division truncates, so 7 of 9 gives 77, and a max of 0 or less sets 0
			// instead of dividing by zero; the label still shows the raw pair, such as "7/9".
			targetPercent = current * 100 / max;
		} else {
			targetPercent = 0;
		}
		label.setText(current + "/" + max);
	}
	
	@Override
	public void onDetach() {
		frame.dispose();
		shadow.dispose();
		barFill.dispose();
	}
	
}
