/*
 * A five-tab bar that sends tab clicks to a MainMenuListener. items must already hold five entries
 * when this constructor runs, so the TabBar constructor has to create them. Each entry gets a
 * small callback class that forwards to one listener method.
 */
package game.lottery;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;

import javax.graphics.Image;

public class MainMenuPanel extends TabBar {
	private MainMenuListener listener;

	public MainMenuPanel() {
		items[0].setClickListener(new MainMenuPanel.StateButton());
		items[1].setClickListener(new MainMenuPanel.EquipButton());
		items[2].setClickListener(new MainMenuPanel.CareerButton());
		items[3].setClickListener(new MainMenuPanel.DestinyButton());
		items[4].setClickListener(new MainMenuPanel.ExitButton());
	}

	/**
	 * Must be called before any tab is clicked, because the callbacks call listener with no null
	 * check.
	 */
	public void setListener(MainMenuListener listener) {
		this.listener = listener;
	}

	@Override
	protected Image[] createItems() {
		// The icon order matches the indices wired in the constructor: state, equip, career,
		// destiny, exit.
		return new Image[] { loadImage("function_icon_state.png", 5),
				loadImage("function_icon_equip.png", 5),
				loadImage("function_icon_career.png", 5),
				loadImage("function_icon_destiny.png", 5),
				loadImage("function_icon_exit.png", 5) };
	}

	private class ExitButton implements Callback {
		private ExitButton() {
		}

		@Override
		public void onAction() {
			listener.onExit();
		}
	}

	private class CareerButton implements Callback {
		private CareerButton() {
		}

		@Override
		public void onAction() {
			listener.onDestiny();
		}
	}

	private class DestinyButton implements Callback {
		private DestinyButton() {
		}

		@Override
		public void onAction() {
			listener.onCareer();
		}
	}

	private class EquipButton implements Callback {
		private EquipButton() {
		}

		@Override
		public void onAction() {
			listener.onEquip();
		}
	}

	private class StateButton implements Callback {
		private StateButton() {
		}

		@Override
		public void onAction() {
			listener.onState();
		}
	}
}
