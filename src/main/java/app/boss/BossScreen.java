/*
 * Hosts a boss area screen made of a header panel, a footer tab menu and one content view. While
 * the loading animation is non-null it is drawn on top and all touch input is ignored, until
 * prepare sees the content report modal. Menu taps reach the inner callback, which swaps in the
 * content on challenge and removes the screen on exit. onRemoved disposes the header, menu and
 * content.
 */
package app.boss;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.ui.listener.ViewListener;
import app.menu2.MainMenu;
import app.menu2.MenuCallback;
import app.ui.dialog.footer.Footer;
import app.loading.LoadingAnimation;
import app.hud.HeaderPanel;

import javax.graphics.Graphics;

public class BossScreen extends Component {
	private HeaderPanel background;
	private BossMenuCallback callback;
	public Footer menu;
	private ViewListener content;
	private LoadingAnimation overlay;

	public BossScreen() {
		this(0);
	}

	public BossScreen(int mode) {
		background = new HeaderPanel();
		callback = new BossMenuCallback();
		MainMenu mainMenu = new MainMenu();
		mainMenu.setListener(callback);
		mainMenu.select(mode);
		menu = new Footer(mainMenu);
		// Only mode 0 builds content here, and this is the callback's first call, so it plays no
		// sound.
		switch (mode) {
		case 0:
			callback.onChallenge();
			break;
		}
		overlay = new LoadingAnimation();
	}

	@Override
	public void onRemoved() {
		if (background != null) {
			background.dispose();
		}
		if (menu != null) {
			menu.dispose();
		}
		if (content != null) {
			content.dispose();
		}
	}

	@Override
	public void prepare() {
		// Clears the overlay once the content reports modal, which turns press, release and
		// onReleased handling back on.
		if (overlay != null) {
			if (content.isModal()) {
				overlay = null;
			}
		}
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			// Presses inside the footer go only to the menu; every other point goes to the
			// content.
			if (menu.isInside(x, y)) {
				menu.press(x, y);
			} else {
				content.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		background.draw(g);
		// The footer is placed again each frame, 14 pixels above the header's current bottom edge.
		menu.place(background.getPosX(), background.getBottom() - 14, 33);
		menu.draw(g);
		content.draw(g);
		if (overlay != null) {
			overlay.refresh();
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			content.release(x, y);
			menu.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			content.onReleased(x, y);
		}
	}

	public void showOverlay() {
		if (overlay == null) {
			overlay = new LoadingAnimation();
		}
	}

	public void close() {
		GameMain.removeScreen(this);
	}

	private class BossMenuCallback implements MenuCallback {
		/**
		 * False until the first onChallenge; every later call plays a sound first.
		 */
		private boolean challenged;

		@Override
		public void onChallenge() {
			if (!challenged) {
				challenged = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// A repeated challenge leaves an existing WorldBossScreen in place; otherwise the old
			// content is disposed and a new one is sized to the header's bounds, with the overlay
			// shown until prepare clears it.
			if (!(content instanceof WorldBossScreen)) {
				showOverlay();
				if (content != null) {
					content.dispose();
					content = null;
				}
				content = new WorldBossScreen(BossScreen.this,
						background.getLeft(), background.getTop(), background
								.getWidth(), background.getHeight(), 20);
			}
		}

		@Override
		public void onExit() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.removeScreen(BossScreen.this);
		}

	}

}
