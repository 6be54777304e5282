/*
 * Hosts a tabbed screen made of a backdrop, a footer that wraps the tab menu, and one content
 * scene at a time held in currentScene. The tab menu reports choices to the inner SceneSwitcher,
 * which disposes the old scene, builds the new one inside the backdrop's bounds and starts a
 * loading overlay. While that overlay exists, press, release and onReleased do nothing. prepare
 * drops the overlay once the current scene's isModal() returns true. The constructor picks the
 * starting scene from the tab index, 0 to 4.
 */
package app.shop.tournament;

import app.engine.Component;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.audio.SoundEffects;
import app.ui.dialog.footer.Footer;
import app.ui.listener.ViewListener;
import game.ui.arena.ArenaListener;
import game.ui.arena.ArenaMenu;
import javax.graphics.Graphics;

public class MainScene extends Component {
	/**
	 * The one active content scene, replaced only through SceneSwitcher, which disposes the
	 * previous scene first.
	 */
	private ViewListener currentScene;
	private HeaderPanel backdrop;
	private SceneSwitcher switcher;
	public Footer hud;
	/**
	 * Non-null while the loading overlay shows; every input handler checks it and ignores input
	 * until it is cleared.
	 */
	private LoadingAnimation transition;

	public MainScene() {
		this(0);
	}

	public MainScene(final int tab) {
		this.backdrop = new HeaderPanel();
		this.switcher = new SceneSwitcher();
		final ArenaMenu panel = new ArenaMenu();
		panel.setListener(this.switcher);
		// The same index drives both the highlighted tab here and the scene chosen by the switch
		// below.
		panel.select(tab);
		this.hud = new Footer(panel);
		switch (tab) {
			case 0:
				// These calls go straight to the switcher, so the starting scene exists before the
				// first draw: 0 is the challenge scene, 1 the shop and 2 to 4 the other three.
				this.switcher.onChallenge();
				break;
			case 1:
				this.switcher.onShop();
				break;
			case 2:
				this.switcher.showSettingsScene();
				break;
			case 3:
				this.switcher.showProfileScene();
				break;
			case 4:
				this.switcher.showRankScene();
				break;
		}
		// Overwrites any overlay the switch already started, so every new MainScene opens behind a
		// fresh loading animation.
		this.transition = new LoadingAnimation();
	}

	/**
	 * Releases the backdrop, footer and current scene; the transition overlay is dropped without
	 * being disposed.
	 */
	@Override
	public void onRemoved() {
		if (this.backdrop != null) {
			this.backdrop.dispose();
		}
		if (this.hud != null) {
			this.hud.dispose();
		}
		if (this.currentScene != null) {
			this.currentScene.dispose();
		}
	}

	/**
	 * Clears the overlay once the active scene reports isModal(); for RankScreen that happens only
	 * after its ranking data has loaded, so input stays blocked until then.
	 */
	@Override
	public void prepare() {
		if (this.transition != null && this.currentScene.isModal()) {
			this.transition = null;
		}
	}

	/**
	 * Footer presses take priority: a point inside the footer never reaches the current scene.
	 */
	@Override
	public void press(final int x, final int y) {
		if (this.transition == null) {
			if (this.hud.isInside(x, y)) {
				this.hud.press(x, y);
			} else {
				this.currentScene.press(x, y);
			}
		}
	}

	@Override
	public void draw(final Graphics graphics) {
		this.backdrop.draw(graphics);
		// The footer is placed again every frame relative to the backdrop, 14 above its bottom, so
		// it follows any change in the backdrop's position.
		this.hud.place(this.backdrop.getPosX(), this.backdrop.getBottom() - 14, 0x21);
		this.hud.draw(graphics);
		this.currentScene.draw(graphics);
		// The overlay is drawn last so it covers both the footer and the scene.
		if (this.transition != null) {
			this.transition.refresh();
			this.transition.draw(graphics);
		}
	}

	/**
	 * Unlike press, release goes to both the scene and the footer, so either one can end a press
	 * it began.
	 */
	@Override
	public void release(final int x, final int y) {
		if (this.transition == null) {
			this.currentScene.release(x, y);
			this.hud.release(x, y);
		}
	}

	@Override
	public void onReleased(final int x, final int y) {
		if (this.transition == null) {
			this.currentScene.onReleased(x, y);
		}
	}

	/**
	 * Starts an overlay only if none is running, so several tab changes in a row keep the current
	 * animation.
	 */
	public void beginTransition() {
		if (this.transition == null) {
			this.transition = new LoadingAnimation();
		}
	}

	/**
	 * Receives tab events from the menu; each show method skips the rebuild when the current scene
	 * already has the target type, but only onShop can skip its sound.
	 */
	private class SceneSwitcher implements ArenaListener {
		private boolean initialized;

		@Override
		public void onShop() {
			// The first call comes from the constructor and plays no sound.
			if (!this.initialized) {
				this.initialized = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// The old scene is disposed and nulled before the new one is built with the backdrop's
			// bounds.
			if (!(MainScene.this.currentScene instanceof ShopScreen)) {
				MainScene.this.beginTransition();
				if (MainScene.this.currentScene != null) {
					MainScene.this.currentScene.dispose();
					MainScene.this.currentScene = null;
				}
				MainScene.this.currentScene = new ShopScreen(MainScene.this, MainScene.this.backdrop.getLeft(), MainScene.this.backdrop.getTop(), MainScene.this.backdrop.getWidth(), MainScene.this.backdrop.getHeight(), 0x14);
			}
		}

		@Override
		public void onChallenge() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(MainScene.this.currentScene instanceof TournamentScreen)) {
				MainScene.this.beginTransition();
				if (MainScene.this.currentScene != null) {
					MainScene.this.currentScene.dispose();
					MainScene.this.currentScene = null;
				}
				MainScene.this.currentScene = new TournamentScreen(MainScene.this, MainScene.this.backdrop.getLeft(), MainScene.this.backdrop.getTop(), MainScene.this.backdrop.getWidth(), MainScene.this.backdrop.getHeight(), 0x14);
			}
		}

		/**
		 * Plays a different sound from the tab switches and passes null to GameMain.pushScreen.
		 */
		@Override
		public void onExit() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.pushScreen(null);
		}

		public void showSettingsScene() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(MainScene.this.currentScene instanceof SportsPanel)) {
				MainScene.this.beginTransition();
				if (MainScene.this.currentScene != null) {
					MainScene.this.currentScene.dispose();
					MainScene.this.currentScene = null;
				}
				MainScene.this.currentScene = new SportsPanel(MainScene.this, MainScene.this.backdrop.getLeft(), MainScene.this.backdrop.getTop(), MainScene.this.backdrop.getWidth(), MainScene.this.backdrop.getHeight(), 0x14);
			}
		}

		public void showProfileScene() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(MainScene.this.currentScene instanceof PlunderScreen)) {
				MainScene.this.beginTransition();
				if (MainScene.this.currentScene != null) {
					MainScene.this.currentScene.dispose();
					MainScene.this.currentScene = null;
				}
				MainScene.this.currentScene = new PlunderScreen(MainScene.this, MainScene.this.backdrop.getLeft(), MainScene.this.backdrop.getTop(), MainScene.this.backdrop.getWidth(), MainScene.this.backdrop.getHeight(), 0x14);
			}
		}

		public void showRankScene() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(MainScene.this.currentScene instanceof RankScreen)) {
				MainScene.this.beginTransition();
				if (MainScene.this.currentScene != null) {
					MainScene.this.currentScene.dispose();
					MainScene.this.currentScene = null;
				}
				MainScene.this.currentScene = new RankScreen(MainScene.this, MainScene.this.backdrop.getLeft(), MainScene.this.backdrop.getTop(), MainScene.this.backdrop.getWidth(), MainScene.this.backdrop.getHeight(), 0x14);
			}
		}
	}
}
