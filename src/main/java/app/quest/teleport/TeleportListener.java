/*
 * Tutorial step that highlights the task screen's transfer menu sprite. Presses and releases reach
 * the screen only when their point lies inside both the sprite and the overlay. A release inside
 * both removes the step from its TeleportScreen and forwards the release. Unlike the deliver and
 * guide steps, this step makes no FeatureGate.saveScreen call.
 */
package app.quest.teleport;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;

import javax.graphics.Graphics;

import app.sprite.Sprite;

/**
 * 传送任务监听。
 */
public class TeleportListener implements TutorialStep {
	
	/**
	 * 转送屏幕。
	 */
	private TeleportScreen screen;
	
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
	public TeleportListener(TeleportScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void start() {
		// The menu sprite's bounds are used directly, so transferMenu must be set on the screen
		// before the step starts.
		target = screen.content.transferMenu;
		int left = target.getLeft();
		int top = target.getTop();
		int width = target.getWidth();
		int height = target.getHeight();
		String str = "点击面板中的“传送”选项，"
				+ "能直接传送到“任务交付人”或者“任务目标”附近。"
				+ "有些“任务目标”可能会在任务点周围游荡，请耐心寻找。";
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
			// 转送菜单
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
			// The step is removed first, so the screen handles the release with this step already
			// off the chain.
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
