/*
 * Screen layer that draws a SplashScreen each frame and, once it finishes, clears
 * IntroManager.introLayer and removes itself, so another intro can start.
 */
package app.widget;

import app.game4.GameMain;
import app.engine.Component;
import javax.graphics.Graphics;

public class IntroLayer extends Component {
	private SplashScreen intro;

	public IntroLayer(String text) {
		this.intro = new SplashScreen(text);
	}

	@Override
	public void draw(Graphics g) {
		this.intro.draw(g);
		if (this.intro.isFinished()) {
			IntroManager.introLayer = null;
			GameMain.removeScreen(this);
		}
	}
}
