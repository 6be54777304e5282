/*
 * One-step tutorial chain over a reward panel that its step reaches through content; finishing all
 * steps pops the chain from TaskBlocker.
 */
package app.quest.deliver;

import app.tutorial.TutorialChain;
import app.task.TaskBlocker;
import app.quest.ui.RewardPanel;

/**
 * 交付任务。
 */
public class DeliverScreen extends TutorialChain {

	/**
	 * 内容。
	 */
	public RewardPanel content;
	
	/**
	 * 构造。
	 */
	public DeliverScreen(RewardPanel content) {
		this.content = content;
		addStep(new DeliverListener(this));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
