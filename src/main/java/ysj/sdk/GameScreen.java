/*
 * Draws the LogoConnect sprite centred on screen every frame, and once the sprite reports it is
 * enterable, replaces the whole screen stack with SplashScene.
 */
package ysj.sdk;

import javax.graphics.Graphics;

import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import game.scene.SplashScene;

public class GameScreen extends Component {
	private LogoConnect connect;

	public GameScreen(LogoConnect logo) {
		connect = logo;
	}

	private void enterMainGame() {
		ScreenStack.replaceAll(new SplashScene());
	}

	@Override
	public void draw(Graphics g) {
		// >> 1 halves each size; for example, 800x480 centres the sprite at 400,240.
		connect.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		connect.draw(g);

		if (connect.isEnterable()) {
			// 进入主界面
			enterMainGame();
		}
	}
}
