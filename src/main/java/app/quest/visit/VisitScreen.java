/*
 * One-step tutorial chain over a task screen whose item list its step highlights; finishing the
 * chain pops it from TaskBlocker.
 */
package app.quest.visit;

import app.tutorial.TutorialChain;
import app.task.TaskBlocker;
import app.quest.ui.TaskScreen;

/**
 * 拜访任务。
 */
public class VisitScreen extends TutorialChain {

	/**
	 * 内容。
	 */
	public TaskScreen content;
	
	/**
	 * 构造。
	 */
	public VisitScreen(TaskScreen content) {
		this.content = content;
		addStep(new VisitListener(this));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
