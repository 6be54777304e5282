/*
 * One-step tutorial chain over a task panel; the task item given here is handed to its step, and
 * finishing the chain pops it from TaskBlocker.
 */
package app.quest.guide;

import game.task.TaskItem;
import game.task.TaskPanel;
import app.tutorial.TutorialChain;
import app.task.TaskBlocker;

/**
 * 任务指引。
 */
public class GuideScreen extends TutorialChain {
	
	/**
	 * 内容。
	 */
	public TaskPanel content;
	
	/**
	 * 构造。
	 */
	public GuideScreen(TaskPanel content, TaskItem task) {
		this.content = content;
		addStep(new GuideListener(this, task));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
