/*
 * A four-button footer tab bar for the forge screens, with an empty fourth slot. Each button click
 * goes through a small inner action that forwards to one method of the ForgeCallback set through
 * setListener.
 */
package app.forge;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class ForgeMenu extends TabBar
{
	private ForgeCallback listener;

	/**
	 * Slot 3 gets no click listener because createItems leaves its image null.
	 */
	public ForgeMenu()
	{
		items[0].setClickListener(new StrengthenAction());
		items[1].setClickListener(new AdvancedAction());
		items[2].setClickListener(new QuenchAction());
		items[4].setClickListener(new ExitAction());
	}

	/**
	 * Call this before any item can be clicked, because each action calls the listener without a
	 * null check.
	 */
	public void setListener(ForgeCallback forgeCallback)
	{
		this.listener = forgeCallback;
	}

	private class StrengthenAction implements Callback
	{
		@Override
		public void onAction()
		{
			ForgeMenu.this.listener.strengthen();
		}
	}

	private class AdvancedAction implements Callback
	{
		@Override
		public void onAction()
		{
			ForgeMenu.this.listener.advanced();
		}
	}

	private class QuenchAction implements Callback
	{
		@Override
		public void onAction()
		{
			ForgeMenu.this.listener.quench();
		}
	}

	private class ExitAction implements Callback
	{
		@Override
		public void onAction()
		{
			ForgeMenu.this.listener.exit();
		}
	}

	@Override
	protected Image[] createItems()
	{
		// The array order fixes the slot indexes the constructor wires: 0 strengthen, 1 advanced,
		// 2 quench, 3 empty, 4 exit.
		return new Image[] { loadImage("function_icon_strengthen.png", 5), loadImage("function_icon_advanced.png", 5), loadImage("function_icon_quench.png", 5), null, loadImage("function_icon_exit.png", 5) };
	}
}
