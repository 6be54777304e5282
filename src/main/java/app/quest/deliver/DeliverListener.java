/*
 * Tutorial step that, once started, lays a highlight overlay with hint text over the reward
 * panel's complete-action sprite. A press or release reaches the panel only when its point lies
 * inside both the sprite and the overlay. A release inside both records progress through
 * FeatureGate.saveScreen, removes this step from its DeliverScreen, and then forwards the release.
 * Whenever the overlay exists, it receives every press and release itself.
 */
package app.quest.deliver;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;
import app.task.TaskBlocker;

import javax.graphics.Graphics;

import app.sprite.Sprite;

/**
 * 交付监听。
 */
public class DeliverListener implements TutorialStep {

	/**
	 * 交付屏幕。
	 */
	private DeliverScreen screen;
	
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
	 */
	public DeliverListener(DeliverScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void start() {
		// The sprite is read when the step starts, not in the constructor. A null sprite builds no
		// overlay, but the step is still marked ready.
		target = screen.content.completeAction;
		if (target != null) {
			int left = target.getLeft();
			int top = target.getTop();
			int width = target.getWidth();
			int height = target.getHeight();
			String str = "点击“完成”按钮，"
					+ "交付当前任务，"
					+ "获取任务奖励，"
					+ "有些任务您可以选择所匹配或需要的物品。";
			label = new HighlightOverlay(str, left, top, width, height,
					FeatureGate.width, FeatureGate.height);
		}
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
			FeatureGate.saveScreen((byte) 0, TaskBlocker.depth);
			// The step leaves the chain before the panel sees the release, so whatever the release
			// triggers runs with this step already removed.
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
