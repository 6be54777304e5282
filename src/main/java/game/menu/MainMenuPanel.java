/*
 * Binds the info, shop and exit icons of a five-slot tab bar to a MenuListener; slots 2 and 3 have
 * no image and no click action.
 */
package game.menu;

import app.ui.dialog.footer.TabBar;
import app.ui.listener3.Callback;

import javax.graphics.Image;

public class MainMenuPanel extends TabBar {
	private MenuListener listener;

	public MainMenuPanel() {
		items[0].setClickListener(new InfoAction());
		items[1].setClickListener(new ShopAction());
		items[4].setClickListener(new ExitAction());
	}

	/**
	 * Must be set before any slot is tapped, since each action calls the listener directly.
	 */
	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	@Override
	protected Image[] createItems() {
		return new Image[] { loadImage("function_icon_info.png", 5),
				loadImage("function_icon_shop.png", 5), null, null, loadImage("function_icon_exit.png", 5) };
	}

	private class InfoAction implements Callback {
		@Override
		public void onAction() {
			listener.onInfo();
		}
	}

	private class ShopAction implements Callback {
		@Override
		public void onAction() {
			listener.onShop();
		}
	}

	private class ExitAction implements Callback {
		@Override
		public void onAction() {
			listener.onExit();
		}
	}
}
