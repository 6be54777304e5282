/*
 * A small marker drawn at its own right and bottom edges: a frame image with a finished image on
 * top, and nothing unless the state is finished. The finished image is loaded the first time the
 * state becomes true and is kept after that.
 */
package game.task;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TaskStateIcon extends Sprite {

	private Image finishedIcon;

	private boolean finished;

	private Image stateIcon;

	public TaskStateIcon(boolean finished) {
		setFinished(finished);
		stateIcon = loadImage("task_state_frame.png", 5);
		setRect(0, 0, stateIcon.getWidth(), stateIcon.getHeight(), 20);
	}

	@Override
	public void draw(Graphics g) {
		// Both images use the same right-bottom point, so the finished image overlays the frame.
		if (finished && finishedIcon != null) {
			g.drawImageAligned(stateIcon, getRight(), getBottom(), 0x20 | 8);
			g.drawImageAligned(finishedIcon, getRight(), getBottom(), 0x20 | 8);
		}
	}

	@Override
	public void onDetach() {
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
		// Loads only once; later toggles reuse the kept image.
		if (this.finished && finishedIcon == null) {
			finishedIcon = loadImage("taskfinish.png", 0x04 | 0x01);
		}
	}
}
