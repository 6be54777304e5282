/*
 * One-step tutorial chain over a scene controller, used by its step for lookup and press
 * forwarding; finishing pops it from TaskBlocker.
 */
package app.quest.talk;

import app.tutorial.TutorialChain;
import app.task.TaskBlocker;
import game.battle.SceneController;

/**
 * 任务对话。
 */
public class TalkScreen extends TutorialChain {
	
	/**
	 * 内容。
	 */
	public SceneController content;
	
	/**
	 * 构造。
	 */
	public TalkScreen(SceneController content) {
		this.content = content;
		addStep(new TalkListener(this));
	}
	
	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop(this);
	}
	
}
