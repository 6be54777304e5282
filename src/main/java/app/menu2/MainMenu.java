/*
 * Tab bar with five slots, where only the first and last have icons and click handlers. Those
 * handlers forward taps to the MenuCallback given by setListener, which must be set before any
 * tap.
 */
package app.menu2;

import app.ui.dialog.footer.TabBar;
import app.ui.listener3.Callback;

import javax.graphics.Image;

public class MainMenu extends TabBar {
	private MenuCallback listener;

	public MainMenu() {
		items[0].setClickListener(new ChallengeHandler());
		items[4].setClickListener(new ExitHandler());
	}

	public void setListener(MenuCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Image[] createItems() {
		return new Image[] {
				loadImage("function_icon_challenge.png", 5), null, null, null,
				loadImage("function_icon_exit.png", 5) };
	}

	private class ExitHandler implements Callback {
		@Override
		public void onAction() {
			listener.onExit();
		}

	}

	private class ChallengeHandler implements Callback {

		@Override
		public void onAction() {
			listener.onChallenge();
		}

	}

}
