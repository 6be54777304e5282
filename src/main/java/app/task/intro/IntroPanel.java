/*
 * A tutorial chain over a BattleScene that adds IntroScene and then IntroHint, and pops itself
 * from TaskBlocker once its steps are done.
 */
package app.task.intro;

import app.tutorial.TutorialChain;

import app.task.TaskBlocker;

import app.map.BattleScene;

/** 新手指导连锁 */
public class IntroPanel extends TutorialChain{

	public BattleScene scene;

	public IntroPanel(BattleScene scene) {
		this.scene=scene;
		addStep( new IntroScene( this ) );
		addStep( new IntroHint( this ) );
	}

	@Override
	protected void onAllStepsDone() {
		TaskBlocker.pop( this );
	}
	

}
