/*
 * A tutorial chain wrapping one ClickHint for the given ChallengeScreen; it pops itself from
 * TaskBlocker when its steps are done.
 */
package app.task.hint;

import app.tutorial.TutorialChain;

import app.task.TaskBlocker;

import app.battle.ui.ChallengeScreen;

/** 新手指导连锁 */
public class ClickHintPanel extends TutorialChain{

	public ChallengeScreen hintTarget;

	public ClickHintPanel(ChallengeScreen cs){
		hintTarget=cs;
		addStep(new ClickHint(this));
	}
	
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	

}
