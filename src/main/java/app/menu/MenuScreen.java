/*
 * Five-slot tab bar that forwards clicks on slot 0 and slot 4 to a MenuListener's onHonor and
 * onExit.
 */
package app.menu;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;

import javax.graphics.Image;

public class MenuScreen extends TabBar
{
	/**
	 * Must be set before slot 0 or 4 is clicked, because both callbacks call it directly.
	 */
	private MenuListener listener;
	
	public MenuScreen()
	{
		items[0].setClickListener(new HonorAction());
		items[4].setClickListener(new ExitAction());
	}

	public void setListener(MenuListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected Image[] createItems()
	{
		// Only slots 0 and 4 get images; slots 1 to 3 stay null.
		Image[] images = new Image[5];
		images[0] = loadImage("function_icon_honor.png", 5);
		images[4] = loadImage("function_icon_exit.png", 5);
		return images;
	}
	
	private class HonorAction implements Callback
	{
		@Override
		public void onAction()
		{
			listener.onHonor();
		}
	}
	
	private class ExitAction implements Callback
	{
		@Override
		public void onAction()
		{
			listener.onExit();
		}
	}
}
