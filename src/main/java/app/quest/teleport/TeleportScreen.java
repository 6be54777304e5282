/*
 * One-step tutorial chain over a task screen whose transfer menu its step highlights; finishing
 * all steps pops it from TaskBlocker.
 */
package app.quest.teleport;

import app.tutorial.TutorialChain;
import app.task.TaskBlocker;
import app.quest.ui.TaskScreen;

/**
 * 传送任务。
 */
public class TeleportScreen extends TutorialChain {
	
	/**
	 * 内容。
	 */
	public TaskScreen content;
	
	/**
	 * 构造。
	 */
	public TeleportScreen(TaskScreen content) {
		this.content = content;
		addStep(new TeleportListener(this));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
