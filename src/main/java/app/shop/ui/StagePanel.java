/*
 * Hosts a header board, a bottom tab bar and one swappable content screen, which the inner
 * MenuSwitcher sets to a tower view or a shop view. A loading overlay blocks all input until
 * prepare sees the current screen report isModal; after that, touches go to the tab bar or the
 * screen. Removing the panel disposes the board, the bar and the current screen.
 */
package app.shop.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import game.menu.MainMenuPanel;
import game.menu.MenuListener;
import app.ui.dialog.footer.Footer;
import app.ui.listener.ViewListener;

import javax.graphics.Graphics;

public class StagePanel extends Component {
	private int mode;
	private HeaderPanel board;
	private Footer menu;
	private MenuSwitcher switcher;
	private ViewListener screen;
	private LoadingAnimation overlay;

	public StagePanel(int type, int sheet) {
		mode = type;
		board = new HeaderPanel();
		switcher = new MenuSwitcher();
		MainMenuPanel adapter = new MainMenuPanel();
		adapter.setListener(switcher);
		adapter.select(sheet);
		menu = new Footer(adapter);
		// Sheet 0 opens the tower screen and sheet 1 the shop; the overlay is then set again,
		// replacing the one showOverlay made.
		switch (sheet) {
		case 0:
			switcher.onInfo();
			break;
		case 1:
			switcher.onShop();
			break;
		}
		overlay = new LoadingAnimation();
	}

	@Override
	public void onRemoved() {
		if (board != null) {
			board.dispose();
		}
		if (menu != null) {
			menu.dispose();
		}
		if (screen != null) {
			screen.dispose();
		}
	}

	@Override
	public void prepare() {
		if (overlay != null) {
			if (screen.isModal()) {
				overlay = null;
			}
		}
	}

	@Override
	public void press(int x, int y) {
		if (overlay != null) {
			return;
		}
		// Presses on the tab bar stop there; all others go to the content screen.
		if (menu.isInside(x, y)) {
			menu.press(x, y);
		} else {
			screen.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		board.draw(g);
		// Placed each frame 14 pixels above the board's bottom edge, so the bar moves with the
		// board.
		menu.place(board.getPosX(), board.getBottom() - 14, 33);
		menu.draw(g);
		screen.draw(g);
		if (overlay != null) {
			overlay.refresh();
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay != null) {
			return;
		}
		screen.release(x, y);
		menu.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay != null) {
			return;
		}
		screen.onReleased(x, y);
	}

	public void showOverlay() {
		if (overlay == null) {
			overlay = new LoadingAnimation();
		}
	}

	private class MenuSwitcher implements MenuListener {
		private boolean started;

		@Override
		public void onInfo() {
			// The first call comes from the constructor and stays silent; later taps play the
			// click sound.
			if (!started) {
				// 第一次启动
				started = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// Tapping the tab already shown does nothing more, so the screen is not rebuilt.
			if (screen instanceof TowerScreen) {
				return;
			}
			showOverlay();
			// The old screen is disposed before its replacement is built at the board's bounds.
			if (screen != null) {
				screen.dispose();
				screen = null;
			}
			screen = new TowerScreen(StagePanel.this, board.getLeft(), board.getTop(), board.getWidth(), board.getHeight(), 20);
		}

		@Override
		public void onShop() {
			SoundEffects.playSound((byte) 4, 1);
			if (screen instanceof ShopScreen) {
				return;
			}
			showOverlay();
			if (screen != null) {
				screen.dispose();
				screen = null;
			}
			screen = new ShopScreen(StagePanel.this, board.getLeft(), board.getTop(), board.getWidth(), board.getHeight(), 20);
		}

		@Override
		public void onExit() {
			try {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.removeScreen(StagePanel.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
