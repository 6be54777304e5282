package app.widget;

import app.game4.GameMain;
import app.engine.Component;
import javax.graphics.e_2;

public class IntroLayer extends Component {
	private SplashScreen intro;

	public IntroLayer(String text) {
		this.intro = new SplashScreen(text);
	}

	@Override
	public void draw(e_2 g) {
		this.intro.draw(g);
		if (this.intro.isFinished()) {
			// introLayer is cleared so IntroManager.start can push a new intro.
			IntroManager.introLayer = null;
			GameMain.removeScreen(this);
		}
	}
}
