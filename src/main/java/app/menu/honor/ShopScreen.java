/*
 * Hosts the honor shop: a header, a footer wrapping a MenuScreen, the active panel and a loading
 * overlay. Choosing the honor entry creates a HonorShopPanel sized to the header. Until that
 * panel's isModal returns true, the overlay is drawn on top and every input is ignored; prepare
 * removes the overlay once loading is done.
 */
package app.menu.honor;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.menu.MenuListener;
import app.menu.MenuScreen;
import app.ui.dialog.footer.Footer;
import app.ui.listener.ViewListener;

import javax.graphics.Graphics;

public class ShopScreen extends Component
{
	private final static byte FUNCTION_HONOR_SHOP = 0; // 荣誉商城
	
	/** 标题栏 */
	private HeaderPanel header;
	/** 菜单监听 */
	private ShopListener listener;
	/** 功能按钮 */
	private Footer buttons;
	/** 面板 */
	private ViewListener panel;
	/** 加载动画 */
	private LoadingAnimation overlay;

	public ShopScreen()
	{
		this(FUNCTION_HONOR_SHOP);
	}
	
	public ShopScreen(int index)
	{
		// The header is built first because onHonor sizes the panel from it. The overlay is
		// assigned at the end, so it always exists after construction.
		header = new HeaderPanel();
		listener = new ShopListener();
		MenuScreen menu = new MenuScreen();
		menu.setListener(listener);
		menu.select(index);
		buttons = new Footer(menu);	

		switch (index)
		{
			case FUNCTION_HONOR_SHOP:
				listener.onHonor();
				break;
		}
		overlay = new LoadingAnimation();
	}
	
	@Override
	public void onRemoved()
	{
		if (header != null)
		{
			header.dispose();
		}
		if (buttons != null)
		{
			buttons.dispose();
		}
		if (panel != null)
		{
			panel.dispose();
		}
	}

	@Override
	public void prepare()
	{
		if (overlay != null && panel.isModal())
		{
			overlay = null;
		}
	}
	
	@Override
	public void press(int x, int y)
	{
		if (overlay == null)
		{
			if (buttons.isInside(x, y))
			{
				buttons.press(x, y);
			}
			else
			{
				panel.press(x, y);
			}
		}
	}
	
	@Override
	public void draw(Graphics g)
	{
		header.draw(g);
		buttons.place(header.getPosX(), header.getBottom() - 14, Graphics.BOTTOM | Graphics.HCENTER);
		buttons.draw(g);
		panel.draw(g);
		if (overlay != null)
		{
			overlay.refresh();
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y)
	{
		if (overlay == null)
		{
			panel.release(x, y);
			buttons.release(x, y);
		}
	}
	
	@Override
	public void onReleased(int x, int y)
	{
		if (overlay == null)
		{
			// Only the panel gets onReleased; the footer gets release alone.
			panel.onReleased(x, y);
		}
	}
	
	public void showOverlay()
	{
		if (overlay == null)
		{
			overlay = new LoadingAnimation();
		}
	}
	
	/**
	 * 商店菜单监听
	 *
	 */
	private class ShopListener implements MenuListener
	{
		/** 交互控制 */
		private boolean initialized;
		
		/** 荣誉商城 */
		@Override
		public void onHonor()
		{		
			// The first call comes from the constructor and plays no sound; later taps play sound
			// 4.
			if (!initialized)
			{
				initialized = true;
			}
			else
			{
				SoundEffects.playSound((byte) 4, 1);
			}
			// Choosing the shop again while it is shown keeps the current panel and its data.
			// Otherwise the overlay returns, the old panel is disposed, and a new panel sends a
			// fresh request.
			if (!(panel instanceof HonorShopPanel))
			{
				showOverlay();
				if (panel != null)
				{
					panel.dispose();
					panel = null;
				}
				panel = new HonorShopPanel(ShopScreen.this, header.getLeft(), header.getTop(), header.getWidth(), header.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		/**
		 * 离开
		 */
		@Override
		public void onExit()
		{
			try
			{ 
				SoundEffects.playSound((byte) 3, 1);
				GameMain.pushScreen((Component)null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
