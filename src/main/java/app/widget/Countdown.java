/*
 * Each tick replaces the counter, which starts at the screen width, with
 * Interpolator.approachShift(0, counter, 2) and moves a Page by the same change; once the counter
 * reads 0 the page is removed from the scene's sub-screens.
 */
package app.widget;

import app.game.GameManager;
import app.account.Page;
import app.battle6.Interpolator;
import app.engine.GameCanvas;

public class Countdown {
	private GameManager scene;
	private Page listener;
	private int counter;

	public Countdown(GameManager scene, Page listener) {
		this.scene = scene;
		this.listener = listener;
		this.counter = GameCanvas.screenWidth;
	}

	public void tick() {
		int next = Interpolator.approachShift(0, counter, 2);
		if (this.listener != null) {
			this.listener.moveBy(next - this.counter);
		}
		this.counter = next;
		if (this.counter == 0) {
			this.scene.removeSubScreen(this.listener);
		}
	}

	public void setCounter(int value) {
		this.counter = value;
	}
}
