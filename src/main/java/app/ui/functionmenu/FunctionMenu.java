/*
 * Builds a five-icon tab bar whose icons depend on whether the player is out of battle. Small
 * inner callbacks route each icon's click to the matching FunctionMenuListener method. The menu
 * only forwards clicks; the listener decides what each choice does.
 */
package app.ui.functionmenu;

import app.map.BattleScene;
import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class FunctionMenu extends TabBar {
	/**
	 * Set through setListener. Every callback dereferences it, so it must be set before any item
	 * can be clicked, or the click throws NullPointerException.
	 */
	private FunctionMenuListener listener;

	public FunctionMenu() {
		super();
		// Indexes 0 to 4 must line up with the icon order in createItems: prop, create, mail,
		// mall, exit.
		super.items[0].setClickListener(new PropAction());
		super.items[1].setClickListener(new CreateAction());
		super.items[2].setClickListener(new MailAction());
		super.items[3].setClickListener(new MallAction());
		super.items[4].setClickListener(new ExitAction());
	}

	public void setListener(FunctionMenuListener listener) {
		this.listener = listener;
	}

	// During battle the prop, create and mall icons are passed through Image.a to mark them unavailable.
	@Override
	protected Image[] createItems() {
		// Mail and exit keep plain icons in both branches. This matches BattlePanel, where only
		// those two handlers skip the in-battle refusal.
		return BattleScene.player.isOutOfBattle()
				? new Image[] {
						loadImage("function_icon_prop.png", 5),
						loadImage("function_icon_create.png", 5),
						loadImage("function_icon_mail.png", 5),
						loadImage("function_icon_mall.png", 5),
						loadImage("function_icon_exit.png", 5)
				}
				: new Image[] {
						Image.grayscaleOf(loadImage("function_icon_prop.png", 5)),
						Image.grayscaleOf(loadImage("function_icon_create.png", 5)),
						loadImage("function_icon_mail.png", 5),
						Image.grayscaleOf(loadImage("function_icon_mall.png", 5)),
						loadImage("function_icon_exit.png", 5)
				};
	}

	private class PropAction implements Callback {

		@Override
		public void onAction() {
			listener.onProp();
		}
	}

	private class CreateAction implements Callback {

		@Override
		public void onAction() {
			listener.onCreate();
		}
	}

	private class MailAction implements Callback {

		@Override
		public void onAction() {
			listener.onMail();
		}
	}

	private class MallAction implements Callback {

		@Override
		public void onAction() {
			listener.onMall();
		}
	}

	private class ExitAction implements Callback {

		@Override
		public void onAction() {
			listener.onExit();
		}
	}
}
