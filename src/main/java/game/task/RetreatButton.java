/*
 * A button whose look is a ProgressBar built from r.png. The button takes the bar's size and
 * redraws the bar at its own left and top on each draw.
 */
package game.task;

import app.ui.widget.button.ButtonBase;
import app.ui.frame.ProgressBar;
import javax.graphics.Graphics;

public class RetreatButton extends ButtonBase {
	private ProgressBar button = new ProgressBar(loadImage("r.png", 0x04 | 0x01),
			0x80 | 0x20 | 0x10);

	public RetreatButton() {
		setRect(0, 0, button.getWidth(), button.getHeight(), 0x10 | 4);
	}

	@Override
	public void draw(Graphics g) {
		button.place(getLeft(), getTop(), 0x10 | 4);
		button.draw(g);
	}

	@Override
	public void onClaim() {

	}
}
