/*
 * Tutorial step that highlights the last row of the task screen's item list. Touches pass to the
 * screen only when their point lies inside both the row and the overlay. A release inside both
 * removes the step from its VisitScreen and forwards the release, with no progress saved through
 * FeatureGate.
 */
package app.quest.visit;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;

import javax.graphics.Graphics;

import app.sprite.Sprite;

/**
 * 访谈监听。
 */
public class VisitListener implements TutorialStep {
	
	/**
	 * 拜访屏幕。
	 */
	private VisitScreen screen;
	
	/**
	 * 目标。
	 */
	private Sprite target;
	
	/**
	 * 标签。
	 */
	private HighlightOverlay label;
	
	/**
	 * 已启动。
	 */
	private boolean ready;
	
	/**
	 * 构造。
	 * @param screen 拜访屏幕
	 */
	public VisitListener(VisitScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void start() {
		// The row is taken when the step starts, so the list must already hold its rows; its own
		// left, width and height are used directly.
		target = screen.content.itemList.lastRow();
		int left = target.getLeft();
		// The row's top comes from its position in the list.
		int top = screen.content.itemList.positionOf(target);
		int width = target.getWidth();
		int height = target.getHeight();
		String str = "点击“修女”按钮，"
				+ " 立即传送至“修女”附近。";
		label = new HighlightOverlay(str, left, top, width, height,
				FeatureGate.width, FeatureGate.height);
		ready = true;
	}

	@Override
	public void onTouchDown(int x, int y) {
		if (target != null
				&& target.isInside(x, y)
				&& label != null
				&& label.isInside(x, y)) {
			screen.content.press(x, y);
		}
		if (label != null) {
			label.press(x, y);
		}
	}

	@Override
	public void render(Graphics g) {
		if (label != null) {
			label.draw(g);
		}
	}

	@Override
	public void onTouchMove(int x, int y) {
		
	}

	@Override
	public void onTouchUp(int x, int y) {
		if (target != null
				&& target.isInside(x, y)
				&& label != null
				&& label.isInside(x, y)) {
			// Removing the step before forwarding means the screen handles the release with this
			// step already off the chain.
			screen.removeStep(this);
			screen.content.release(x, y);
		}
		if (label != null) {
			label.release(x, y);
		}
	}

	@Override
	public boolean isActive() {
		return ready;
	}

	@Override
	public void stop() {
		if (label != null) {
			label.dispose();
		}
	}
	
}
