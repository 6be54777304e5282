/*
 * Menu tab bar with five icon slots that forwards taps on recharge, mall, secret and exit to a
 * MenuListener. Slot 3 has neither an image nor an action.
 */
package app.ui.menu;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class MenuPanel extends TabBar {
	private MenuListener listener;
	
	public MenuPanel() {
		// This constructor body indexes items, so the superclass constructor must already have
		// created it. Index 3 gets no click listener.
		items[0].setClickListener(new RechargeAction());
		items[1].setClickListener(new MallAction());
		items[2].setClickListener(new SecretAction());
		items[4].setClickListener(new ExitAction());
	}

	@Override
	protected Image[] createItems() {
		return new Image[] {
			loadImage("function_icon_recharge.png", 5),
			loadImage("function_icon_mall.png", 5),
			loadImage("function_icon_secret.png", 5),
			null,
			loadImage("function_icon_exit.png", 5),
		};
	}
	
	/**
	 * Must be called before the first icon tap, because each action calls the listener directly.
	 */
	public void setListener(MenuListener listener) {
		this.listener = listener;
	}
	
	private class RechargeAction implements Callback {
		@Override
		public void onAction() {
			listener.onRecharge();
		}
	}

	private class MallAction implements Callback {
		@Override
		public void onAction() {
			listener.onMall();
		}
	}
	
	private class SecretAction implements Callback {
		@Override
		public void onAction() {
			listener.onSecret();
		}
	}
	
	private class ExitAction implements Callback {
		@Override
		public void onAction() {
			listener.onExit();
		}
	}
}
