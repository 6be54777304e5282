package javax.graphics;

import javax.ui.display.Display;

import ysj.main.GameActivity;

public class SceneSwitcher {

	static final Object emptyA = null;
	static final Object emptyB = null;

	private Display source;
	private static final Graphics defaultCanvas = null;

	SceneSwitcher(Display source) {
		this.source = source;
	}

	public static SceneSwitcher create(Display source) {
		return new SceneSwitcher(source);
	}
	
	public void setScene(GameObject scene) {
		// Throws ClassCastException unless the object passed is a Scene.
		GameActivity.gameView.setGraphics((Scene)scene);
	}
}
