/*
 * Hosts a menu footer with reshape, design and exit tabs above a central view that switches
 * between a ReshapeScreen and a DressScreen. Menu taps reach the inner BattleListener, which
 * disposes the old view and builds the new one from the header's rectangle. Each switch also
 * starts a LoadingAnimation. While the animation exists, press, release and onReleased do nothing,
 * and prepare() clears it once the view reports itself modal. Exit removes the screen from
 * GameMain and then disposes the header, footer and view.
 */
package app.avatar.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.ui.dialog.footer.Footer;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.menu4.MenuPanel;
import app.ui.menu4.MenuListener;
import javax.graphics.Graphics;

public class BattleScreen extends Component implements Refreshable {
	/**
	 * Created at field initialization, before the constructor body runs, because the listener
	 * calls in the constructor size the new view from the header's rectangle.
	 */
	private HeaderPanel header = new HeaderPanel();

	private BattleListener listener = new BattleListener();

	private Footer footer;

	private ViewListener view;

	private LoadingAnimation loading;

	public BattleScreen() {
		this(0);
	}

	public BattleScreen(int state) {
		MenuPanel menu = new MenuPanel();
		footer = new Footer(menu);
		menu.setListener(listener);
		menu.select(state);
		// State 0 opens the reshape view and 1 the design view. Because this is the listener's
		// first call, its started flag keeps the tab sound from playing here.
		switch (state) {
		case 0: {
			listener.reshape();
			break;
		}
		case 1: {
			listener.design();
			break;
		}
		}
		// Replaces the animation that the listener's refresh() call has just created, so the
		// screen always opens behind a fresh loading animation.
		loading = new LoadingAnimation();
	}

	/**
	 * Disposes each part and nulls its field, so a second call does nothing. Called from exit
	 * after the screen has been removed.
	 */
	private void releaseAll() {
		if (this.header != null) {
			this.header.dispose();
			this.header = null;
		}
		if (this.footer != null) {
			this.footer.dispose();
			this.footer = null;
		}
		if (this.view != null) {
			this.view.dispose();
			this.view = null;
		}
	}

	@Override
	public void prepare() {
		// This is the only place the animation is cleared, so input stays blocked until the view
		// reports itself modal.
		if (loading != null && this.view.isModal()) {
			loading = null;
		}
	}

	// Input is ignored while the loading animation is shown.
	@Override
	public void press(int x, int y) {
		if (loading == null) {
			if (footer.isInside(x, y)) {
				footer.press(x, y);
			} else {
				this.view.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		this.header.draw(g);
		// The footer is re-anchored to the header on every frame, 14 pixels above the header's
		// bottom edge.
		this.footer.place(this.header.getPosX(), this.header.getBottom() - 14, 33);
		this.footer.draw(g);
		this.view.draw(g);
		// Drawn last, so it covers the header, footer and view.
		if (loading != null) {
			loading.refresh();
			loading.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (loading == null) {
			this.view.release(x, y);
			this.footer.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (loading == null) {
			this.view.onReleased(x, y);
		}
	}

	@Override
	public void refresh() {
		// Starts an animation only when none is running; a running one is not restarted.
		if (loading == null) {
			this.loading = new LoadingAnimation();
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	private class BattleListener implements MenuListener {
		/**
		 * Stays false until the first reshape or design call, which the constructor makes. That
		 * call is silent, and every later tab tap plays sound 4.
		 */
		private boolean started;

		@Override
		public void reshape() {
			if (!this.started) {
				this.started = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// Rebuilds only when the current view is of another type, so tapping the active tab
			// just plays the sound. The old view is disposed before the new one, sized to the
			// header, replaces it.
			if (!(view instanceof ReshapeScreen)) {
				BattleScreen.this.refresh();
				if (view != null) {
					view.dispose();
					view = null;
				}
				view = new ReshapeScreen(BattleScreen.this, header.getLeft(),
						header.getTop(), header.getWidth(),
						header.getHeight(), 20);
			}
		}

		@Override
		public void design() {
			if (!this.started) {
				this.started = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(view instanceof DressScreen)) {
				BattleScreen.this.refresh();
				if (view != null) {
					view.dispose();
					view = null;
				}
				view = new DressScreen(BattleScreen.this, header.getLeft(),
						header.getTop(), header.getWidth(),
						header.getHeight(), 20);
			}
		}

		@Override
		public void exit() {
			// Exceptions from removal or cleanup are printed and not rethrown.
			try {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.removeScreen(BattleScreen.this);
				releaseAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
