/*
 * Tutorial step that highlights a task item on the task panel. A press or release passes through
 * to the panel only when its point lies inside both the item and the overlay. A release inside
 * both saves progress through FeatureGate.saveScreen, removes the step from its GuideScreen, then
 * forwards the release. The overlay receives every press and release while it exists.
 */
package app.quest.guide;

import game.task.TaskItem;
import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;
import app.task.TaskBlocker;

import javax.graphics.Graphics;

/**
 * 指引监听。
 */
public class GuideListener implements TutorialStep {
	
	/**
	 * 指引屏幕。
	 */
	private GuideScreen screen;
	
	/**
	 * 任务。
	 */
	private TaskItem data;
	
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
	public GuideListener(GuideScreen screen, TaskItem data) {
		this.screen = screen;
		this.data = data;
	}
	
	@Override
	public void start() {
		// The overlay rectangle takes the item's icon index, rank, width and height, in that
		// order, as its left, top, width and height.
		int uid = data.getIconIndex();
		int bubbleWidth = data.getRank();
		int left = data.getWidth();
		int top = data.getHeight();
		String str = "接受成功的任务会在大地图左侧“任务条”显示，"
				+ "点击“任务名称”会弹出相应的“任务面板”。";
		label = new HighlightOverlay(str, uid, bubbleWidth, left, top,
				FeatureGate.width, FeatureGate.height);
		// ready is set with no condition once the overlay is built, unlike the entity-lookup
		// steps.
		ready = true;
	}

	@Override
	public void onTouchDown(int x, int y) {
		if (data != null
				&& data.isInside(x, y)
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
		if (data != null
				&& data.isInside(x, y)
				&& label != null
				&& label.isInside(x, y)) {
			FeatureGate.saveScreen((byte) 0, TaskBlocker.depth);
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
