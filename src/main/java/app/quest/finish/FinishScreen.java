/*
 * One-step tutorial chain over a battle scene whose world its step searches and forwards presses
 * to; finishing pops it from TaskBlocker.
 */
package app.quest.finish;

import app.tutorial.TutorialChain;
import app.task.TaskBlocker;
import app.map.BattleScene;

/**
 * 完成任务。
 */
public class FinishScreen extends TutorialChain {
	
	/**
	 * 内容。
	 */
	public BattleScene content;
	
	/**
	 * 构造。
	 */
	public FinishScreen(BattleScene content) {
		this.content = content;
		addStep(new FinishListener(this));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
