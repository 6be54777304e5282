/*
 * Makes a scene current by handing it to the game view, then calling its onShow.
 */
package javax.graphics;

import app.engine.GameLauncher;

import ysj.main.GameActivity;

public class SceneSwitcher {

	static final Object emptyA = null;
	static final Object emptyB = null;

	private GameLauncher source;
	private static final Graphics defaultCanvas = null;

	SceneSwitcher(GameLauncher source) {
		this.source = source;
	}

	public static SceneSwitcher create(GameLauncher source) {
		return new SceneSwitcher(source);
	}
	
	public void setScene(GameObject scene) {
		// The cast runs first, so a GameObject that isn't a Scene throws ClassCastException before
		// the view changes.
		GameActivity.gameView.setGraphics((Scene)scene);
		((Scene) scene).onShow();
	}
}
