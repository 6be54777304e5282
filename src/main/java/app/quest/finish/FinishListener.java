/*
 * Tutorial step that looks up entity uid 60 in the battle scene's world and, if it is found,
 * highlights it with hint text. If it is not found, the step pushes a null screen through GameMain
 * and stays inactive. The press alone completes this step: a press inside the overlay saves
 * progress, removes the step and passes the press to the world. Releases only reach the overlay.
 */
package app.quest.finish;

import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;
import app.task.TaskBlocker;
import game.battle.RoomUser;
import app.engine.Component;
import app.game4.GameMain;

import javax.graphics.Graphics;

/**
 * 完成任务监听。
 */
public class FinishListener implements TutorialStep {
	
	/**
	 * 完成屏幕。
	 */
	private FinishScreen screen;
	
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
	public FinishListener(FinishScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void start() {
		// 查找修女
		task = screen.content.world.findEntityByUid(60);
		// Only a found entity sets ready, so a failed lookup leaves isActive false.
		if (task != null) {
			int baseX = task.drawBaseX;
			int baseY = task.drawBaseY;
			// The figure's width and height are passed as the label's width and height
			// arguments.
			int cellX = task.figure.getWidth();
			int speed = task.figure.getHeight();
			String str = "任务已经完成，现在点击“修女”，与之对话进入任务事件以交付当前任务。"
					+ "完成任务可获得各种任务奖励，是提升自身各项能力的捷径。";
			label = new HighlightOverlay(str, baseX, baseY, cellX, speed,
					FeatureGate.width, FeatureGate.height);
			ready = true;
		} else {
			GameMain.pushScreen((Component)null);
		}
	}

	@Override
	public void onTouchDown(int x, int y) {
		// No separate target hit test is made here; the overlay rectangle, built from the entity's
		// draw base and figure size, stands for the target.
		if (label != null && label.isInside(x, y)) {
			FeatureGate.saveScreen((byte) 0, TaskBlocker.depth);
			screen.removeStep(this);
			screen.content.world.handleTouchPress(x, y);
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
		// The overlay exists only after a successful start, so stop before that disposes nothing.
		if (label != null) {
			label.dispose();
		}
	}

}
