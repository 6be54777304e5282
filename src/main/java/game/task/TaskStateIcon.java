package game.task;

import app.sprite.Sprite;
import javax.a.b.e_2;
import javax.a.b.f_2;

public class TaskStateIcon extends Sprite {

	private f_2 finishedIcon;

	private boolean finished;

	private f_2 stateIcon;

	public TaskStateIcon(boolean finished) {
		setFinished(finished);
		// The frame image is loaded after setFinished, which only loads the finished icon.
		stateIcon = loadImage("task_state_frame.png", 5);
		setRect(0, 0, stateIcon.d(), stateIcon.e(), 20);
	}

	@Override
	public void draw(e_2 g) {
		// Nothing is drawn until the task is finished and its icon has loaded.
		if (finished && finishedIcon != null) {
			g.a(stateIcon, getRight(), getBottom(), 0x20 | 8);
			g.a(finishedIcon, getRight(), getBottom(), 0x20 | 8);
		}
	}

	@Override
	public void onDetach() {
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
		if (this.finished && finishedIcon == null) {
			finishedIcon = loadImage("taskfinish.png", 0x04 | 0x01);
		}
	}
}
