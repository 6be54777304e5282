/*
 * A tutorial chain holding one AcceptHint for the given RewardPanel; it pops itself from
 * TaskBlocker once its steps are done.
 */
package app.task.accept;

import app.quest.ui.RewardPanel;

import app.tutorial.TutorialChain;

import app.task.TaskBlocker;

/** 新手指导连锁 */
public class AcceptHintPanel extends TutorialChain{

	public RewardPanel acceptTarget;

	public AcceptHintPanel( RewardPanel rp) {
		this.acceptTarget=rp;
		addStep(new AcceptHint(this));
	}
		

	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	

}
