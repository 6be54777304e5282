/*
 * Tutorial step that looks up entity uid 61 through the scene controller and highlights it with
 * hint text. If the entity is absent, the step pushes a null screen through GameMain and stays
 * inactive. A press inside the overlay finishes the step on the spot: it saves progress via
 * FeatureGate.saveScreen, removes itself from the TalkScreen chain and hands the press to the
 * controller. Releases go only to the overlay.
 */
package app.quest.talk;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;
import app.task.TaskBlocker;
import game.battle.RoomUser;
import app.engine.Component;
import app.game4.GameMain;

import javax.graphics.Graphics;

/**
 * 对话监听。
 */
public class TalkListener implements TutorialStep {
	
	/**
	 * 对话屏幕。
	 */
	private TalkScreen screen;
	
	/**
	 * 任务数据。
	 */
	private RoomUser task;
	
	/**
	 * 标签。
	 */
	private HighlightOverlay label;
	
	/**
	 * 已准备。
	 */
	private boolean ready;
	
	/**
	 * 构造。
	 */
	public TalkListener(TalkScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void start() {
		// 查找修女
		task = screen.content.findEntityByUid(61);
		if (task != null) {
			int baseX = task.drawBaseX;
			int baseY = task.drawBaseY;
			// The figure's width and height are passed as the label's width and height
			// arguments.
			int cellX = task.figure.getWidth();
			int speed = task.figure.getHeight();
			String str = "点击“修女”，触发任务对话事件。";
			label = new HighlightOverlay(str, baseX, baseY, cellX, speed,
					FeatureGate.width, FeatureGate.height);
			// Readiness depends on the lookup; with no entity there is no overlay, so render and
			// the touch handlers do nothing.
			ready = true;
		} else {
			GameMain.pushScreen((Component)null);
		}
	}

	@Override
	public void onTouchDown(int x, int y) {
		if (label != null && label.isInside(x, y)) {
			FeatureGate.saveScreen((byte) 0, TaskBlocker.depth);
			// The step is removed before the controller sees the press, so any event the press
			// starts runs with this step already off the chain.
			screen.removeStep(this);
			screen.content.handleTouchPress(x, y);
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
