/*
 * Five-slot tab bar whose slots 0, 1 and 4 forward taps to the MenuListener as reshape, design and
 * exit. The slot indices match the image order returned by createItems.
 */
package app.ui.menu4;

import app.ui.dialog.footer.TabBar;
import app.ui.listener3.Callback;
import javax.graphics.Image;

public class MenuPanel extends TabBar {
	private MenuListener listener;

	public MenuPanel() {
		items[0].setClickListener(new ReshapeAction());
		items[1].setClickListener(new DesignAction());
		items[4].setClickListener(new ExitAction());
	}

	/**
	 * Each tap action reads this field when it fires, so it must be set before the first tap.
	 */
	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	// Slots 2 and 3 stay empty.
	@Override
	protected Image[] createItems() {
		return new Image[] {
				this.loadImage("function_icon_reshape.png", 5),
				this.loadImage("function_icon_design.png", 5),
				null,
				null,
				this.loadImage("function_icon_exit.png", 5) };
	}

	private class ExitAction implements Callback {
		@Override
		public void onAction() {
			listener.exit();
		}
	}

	private class DesignAction implements Callback {
		@Override
		public void onAction() {
			listener.design();
		}
	}

	private class ReshapeAction implements Callback {
		@Override
		public void onAction() {
			listener.reshape();
		}
	}
}
