/*
 * Hosts a header, a footer holding the function menu, one content screen and a loading overlay.
 * Menu selections reach the inner MenuController, which replaces currentPanel with the bag, craft,
 * mail or mall screen, disposing the old one and re-arming the overlay. While the overlay is set,
 * press, release and onReleased do nothing. Prepare clears it once the current screen reports
 * modal.
 */
package app.ui.functionmenu.battle;

import app.audio.SoundEffects;
import app.engine.Component;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.map.BattleScene;
import app.ui.dialog.footer.Footer;
import app.ui.functionmenu.FunctionMenu;
import app.ui.functionmenu.FunctionMenuListener;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import org.pelraro.ui.compose.MallPanel;
import javax.graphics.Graphics;

public class BattlePanel extends Component implements Refreshable {
	private HeaderPanel effects;
	private ViewListener currentPanel;
	private Footer hitPanel;
	private LoadingAnimation overlay;
	private MenuController menuListener;

	public BattlePanel() {
		this(0);
	}

	/**
	 * A defaultIndex of 0 to 3 opens the matching screen at once, and this call uses up the silent
	 * first selection. Any other value, such as 4, leaves currentPanel null. In battle, indexes 0,
	 * 1 and 3 are refused with a message and also leave no screen.
	 */
	public BattlePanel(int defaultIndex) {
		effects = new HeaderPanel();
		menuListener = new MenuController();
		FunctionMenu view = new FunctionMenu();
		view.setListener(menuListener);
		view.select(defaultIndex);
		hitPanel = new Footer(view);
		switch (defaultIndex) {
		case 0:
			menuListener.onProp();
			break;
		case 1:
			menuListener.onCreate();
			break;
		case 2:
			menuListener.onMail();
			break;
		case 3:
			menuListener.onMall();
			break;
		}
		// Assigned after the switch so the overlay is non-null even when no screen opened,
		// replacing any overlay the handler's refresh created.
		overlay = new LoadingAnimation();
	}

	@Override
	public void onRemoved() {
		if (effects != null) {
			effects.dispose();
		}
		if (hitPanel != null) {
			hitPanel.dispose();
		}
		if (currentPanel != null) {
			currentPanel.dispose();
		}
	}

	// Drops the loading overlay once the current panel is ready.
	@Override
	public void prepare() {
		if (overlay != null && currentPanel != null && currentPanel.isModal()) {
			overlay = null;
		}
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			// Presses outside the footer go to the current screen. Only prepare clears the
			// overlay, and only when currentPanel is set, so currentPanel is non-null here.
			if (hitPanel.isInside(x, y)) {
				hitPanel.press(x, y);
			} else {
				currentPanel.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		effects.draw(g);
		// The footer is repositioned every frame from the header's x and bottom edge, so it
		// follows the header wherever it moves.
		hitPanel.place(effects.getPosX(), effects.getBottom() - 14, 33);
		hitPanel.draw(g);
		if (currentPanel != null) {
			currentPanel.draw(g);
		}
		// Drawn last so the loading animation covers the content screen.
		if (overlay != null) {
			overlay.refresh();
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			currentPanel.release(x, y);
			hitPanel.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			currentPanel.onReleased(x, y);
		}
	}

	@Override
	public void refresh() {
		// Creates an overlay only when none is showing, so repeated refreshes during loading keep
		// the existing animation.
		if (overlay == null) {
			overlay = new LoadingAnimation();
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * Every tab handler follows the same pattern. Prop, create and mall refuse while in battle.
	 * Each handler applies the sound rule, then swaps screens only when the current one is not
	 * already that type, so reselecting the active tab keeps the screen and overlay unchanged.
	 */
	private class MenuController implements FunctionMenuListener {
		// The first selection is silent; later ones play the click sound.
		private boolean pressed;

		@Override
		public void onProp() {
			if (!BattleScene.player.isOutOfBattle()) {
				Fonts.broadcastMessage("战斗中该功能不可用", 2);
				return;
			}
			if (!pressed) {
				pressed = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentPanel instanceof BagScreen)) {
				// Refresh runs before the old screen is disposed, so input is blocked from the
				// moment the swap starts until the new screen reports ready.
				refresh();
				if (currentPanel != null) {
					currentPanel.dispose();
					currentPanel = null;
				}
				currentPanel = new BagScreen(BattlePanel.this, effects.getLeft(), effects.getTop(), effects.getWidth(),
						effects.getHeight(), 20);
			}
		}

		@Override
		public void onCreate() {
			if (!BattleScene.player.isOutOfBattle()) {
				Fonts.broadcastMessage("战斗中该功能不可用", 2);
				return;
			}
			if (!pressed) {
				pressed = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentPanel instanceof CraftScreen)) {
				refresh();
				if (currentPanel != null) {
					currentPanel.dispose();
					currentPanel = null;
				}
				currentPanel = new CraftScreen(BattlePanel.this, effects.getLeft(), effects.getTop(), effects.getWidth(),
						effects.getHeight(), 20);
			}
		}

		@Override
		public void onMail() {
			if (!pressed) {
				pressed = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentPanel instanceof MallPanel)) {
				refresh();
				if (currentPanel != null) {
					currentPanel.dispose();
					currentPanel = null;
				}
				currentPanel = new MallPanel(BattlePanel.this, effects.getLeft(), effects.getTop(),
						effects.getWidth(), effects.getHeight(), 20);
			}
		}

		@Override
		public void onMall() {
			if (!BattleScene.player.isOutOfBattle()) {
				Fonts.broadcastMessage("战斗中该功能不可用", 2);
				return;
			}
			if (!pressed) {
				pressed = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentPanel instanceof MallScreen)) {
				refresh();
				if (currentPanel != null) {
					currentPanel.dispose();
					currentPanel = null;
				}
				currentPanel = new MallScreen(BattlePanel.this, effects.getLeft(), effects.getTop(), effects.getWidth(),
						effects.getHeight(), 20);
			}
		}

		@Override
		public void onExit() {
			SoundEffects.playSound((byte) 3, 1);
			// Does not touch the pressed flag, so the exit sound plays even when exit is the first
			// selection.
			GameMain.pushScreen((Component) null);
		}

	}
}
