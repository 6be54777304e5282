/*
 * Shows an "initializing" message while a background thread loads shared resources and stored
 * settings, and then moves on to the first real screen. The thread loads a traditional-character
 * converter only when the activity asks for one, then images, chat history, sound effects and the
 * word filter, and then applies the stored music and joystick switches. prepare polls the ready
 * flag and replaces the stack once it is set.
 */
package app.game4;

import java.io.IOException;

import audio.MusicPlayer;
import audio.SoundManager;
import text.convert.table.CharTableConverter;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import javax.graphics.Graphics;
import app.stats.FileStorage;
import app.chat.ChatHistory;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import ysj.main.GameActivity;
import game.scene.SplashScene;
import ysj.sdk.GameScreen;

class LoadingScreen extends Component {
	/**
	 * Written by the loader thread and read by prepare.
	 */
	volatile boolean ready;

	public LoadingScreen() {
		new Thread() {
			@Override
			public void run() {
				if (GameActivity.getInstance() != null && GameActivity.getInstance().isTraditional()) {
					try {
						// A failure leaves resourceLoader null, and loading carries on.
						GameMain.resourceLoader = CharTableConverter.getInstance();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ImageLoader.loadAll();
				ChatHistory.initHistory();
				new SoundEffects();
				GameMain.pixelCanvas = new WordFilter();
				// With no stored record, the current mute state is left unchanged.
				if (FileStorage.exists("ConfigMusic")) {
					// A stored 1 turns music and sound on, as the switches that write it mean.
					byte music = FileStorage.readByte("ConfigMusic", (byte) 0, 1);
					if (music == 1) {
						MusicPlayer.unmute();
						SoundManager.unmute();
					} else {
						MusicPlayer.mute();
						SoundManager.mute();
					}
				}
				if (FileStorage.exists("ConfigRocker")) {
					byte rocker = FileStorage.readByte("ConfigRocker", (byte) 0, 1);
					// Only a stored 1 turns tips on; any other value turns them off.
					if (rocker == 1) {
						Fonts.showTips = true;
					} else {
						Fonts.showTips = false;
					}
				}
				// Set last so prepare only moves on after every step above has run; the field is
				// volatile.
				ready = true;
			}
		}.start();
	}

	@Override
	public void prepare() {
		if (ready) {
			// Cleared first so the screen switch happens once even if prepare runs again.
			ready = false;
			// Without a logo connection the game opens SplashScene; otherwise it goes straight to
			// GameScreen with that connection.
			if (GameActivity.getInstance().getLogoConnect() == null) {
				GameMain.replaceAll(new SplashScene());
			} else {
				ScreenStack.replaceAll(new GameScreen(GameActivity.getInstance().getLogoConnect()));
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		Fonts.drawBackground(g);
		g.setRgb(0xffffff);
		g.setFont(GameCanvas.defaultFont);
		g.drawText("初始化中，请稍后……", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 48, 33);
	}
}
