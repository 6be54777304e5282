/*
 * Hosts three forge tab views under a shared header panel, with a ForgeMenu footer for switching
 * between them. The inner TabSwitcher receives the menu's callbacks and replaces the current tab
 * view, disposing the old one first. Each switch also shows a LoadingAnimation overlay, and while
 * that overlay exists every press and release is ignored. prepare removes the overlay once the
 * current tab reports isModal. draw and the input methods assume a tab view exists, so a tab must
 * be chosen at construction.
 */
package app.forge.scene;

import app.audio.SoundEffects;
import app.engine.Component;
import app.forge.ForgeCallback;
import app.forge.ForgeMenu;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.ui.dialog.footer.Footer;
import app.ui.listener.ViewListener;
import game.stats.CharacterStats;
import javax.graphics.Graphics;

public class ForgeScreen2 extends Component
{
	private Footer menuView;
	/**
	 * The one live tab view; TabSwitcher disposes it before assigning a new one, and onRemoved
	 * disposes it last.
	 */
	private ViewListener currentTab;
	private TabSwitcher tabSwitcher;
	/**
	 * While non-null, this overlay is drawn over everything and blocks input; prepare sets it to
	 * null.
	 */
	private LoadingAnimation popup;
	private HeaderPanel background;
	/**
	 * Passed only to the EnhanceScreen tab.
	 */
	private CharacterStats callback;

	public ForgeScreen2()
	{
		this(0, null);
	}

	public ForgeScreen2(CharacterStats stats)
	{
		this(0, stats);
	}

	/**
	 * selectedTab is expected to be 0, 1 or 2, since only these build a tab view and the other
	 * methods dereference currentTab.
	 */
	public ForgeScreen2(int selectedTab, CharacterStats characterStats)
	{
		this.callback = characterStats;
		this.background = new HeaderPanel();
		this.tabSwitcher = new TabSwitcher();

		ForgeMenu menu = new ForgeMenu();
		// The listener must be in place before the menu can be used; the switch below calls
		// tabSwitcher directly rather than through the menu.
		menu.setListener(this.tabSwitcher);
		// The menu highlight is set here, and the matching tab view is built below.
		menu.select(selectedTab);

		this.menuView = new Footer(menu);

		// The first TabSwitcher call only flips its initialized flag, so opening the screen plays
		// no switch sound.
		switch (selectedTab)
		{
		case 0:
			this.tabSwitcher.strengthen();
			break;
		case 1:
			this.tabSwitcher.advanced();
			break;
		case 2:
			this.tabSwitcher.quench();
			break;
		default:
		}

		// After construction popup is always non-null, so input stays blocked until prepare sees a
		// modal tab.
		this.popup = new LoadingAnimation();
	}

	@Override
	public void onRemoved()
	{
		if (this.background != null)
			this.background.dispose();
		if (this.menuView != null)
			this.menuView.dispose();
		if (this.currentTab != null)
			this.currentTab.dispose();
	}

	@Override
	public void prepare()
	{
		// The overlay is not cleared when it is drawn; it is cleared only here, once the tab
		// reports isModal.
		if ((this.popup != null) && (this.currentTab.isModal()))
			this.popup = null;
	}

	@Override
	public void press(int x, int y)
	{
		// The footer takes presses inside its bounds, and every other press goes to the current
		// tab.
		if (this.popup == null)
			if (this.menuView.isInside(x, y))
				this.menuView.press(x, y);
			else
				this.currentTab.press(x, y);
	}

	@Override
	public void draw(Graphics g)
	{
		this.background.draw(g);

		// The footer is re-placed every frame, so it follows the header: centered on it and 14 px
		// above its bottom.
		this.menuView.place(this.background.getPosX(), this.background.getBottom() - 14, 33);
		this.menuView.draw(g);
		this.currentTab.draw(g);
		if (this.popup != null)
		{
			this.popup.refresh();
			this.popup.draw(g);
		}
	}

	@Override
	public void release(int x, int y)
	{
		// Both views get every release without hit-testing, so whichever one took the press can
		// finish it.
		if (this.popup == null)
		{
			this.currentTab.release(x, y);
			this.menuView.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y)
	{
		if (this.popup == null)
			this.currentTab.onReleased(x, y);
	}

	/**
	 * One initialized flag is shared by all three switch methods, so only the first switch of any
	 * kind is silent.
	 */
	private class TabSwitcher implements ForgeCallback
	{
		private boolean initialized;

		private TabSwitcher()
		{
		}

		@Override
		public void strengthen()
		{
			if (!this.initialized)
				this.initialized = true;
			else
				SoundEffects.playSound((byte)4, 1);
			// Reselecting the tab already shown only plays the sound; the view is kept, not
			// rebuilt.
			if (!(ForgeScreen2.this.currentTab instanceof EnhanceScreen))
			{
				// The overlay goes up before the old view is disposed, so no input reaches a
				// half-replaced tab.
				ForgeScreen2.this.openPopup();
				if (ForgeScreen2.this.currentTab != null)
				{
					ForgeScreen2.this.currentTab.dispose();
					ForgeScreen2.this.currentTab = null;
				}
				ForgeScreen2.this.currentTab = new EnhanceScreen(ForgeScreen2.this.callback, ForgeScreen2.this, ForgeScreen2.this.background.getLeft(), ForgeScreen2.this.background.getTop(), ForgeScreen2.this.background.getWidth(), ForgeScreen2.this.background.getHeight(), 20);
			}
		}

		@Override
		public void advanced()
		{
			if (!this.initialized)
				this.initialized = true;
			else
				SoundEffects.playSound((byte)4, 1);
			if (!(ForgeScreen2.this.currentTab instanceof UpgradeScreen))
			{
				ForgeScreen2.this.openPopup();
				if (ForgeScreen2.this.currentTab != null)
				{
					ForgeScreen2.this.currentTab.dispose();
					ForgeScreen2.this.currentTab = null;
				}
				ForgeScreen2.this.currentTab = new UpgradeScreen(ForgeScreen2.this, ForgeScreen2.this.background.getLeft(), ForgeScreen2.this.background.getTop(), ForgeScreen2.this.background.getWidth(), ForgeScreen2.this.background.getHeight(), 20);
			}
		}

		@Override
		public void quench()
		{
			if (!this.initialized)
				this.initialized = true;
			else
				SoundEffects.playSound((byte)4, 1);
			if (!(ForgeScreen2.this.currentTab instanceof ForgeScreen))
			{
				ForgeScreen2.this.openPopup();
				if (ForgeScreen2.this.currentTab != null)
				{
					ForgeScreen2.this.currentTab.dispose();
					ForgeScreen2.this.currentTab = null;
				}
				ForgeScreen2.this.currentTab = new ForgeScreen(ForgeScreen2.this, ForgeScreen2.this.background.getLeft(), ForgeScreen2.this.background.getTop(), ForgeScreen2.this.background.getWidth(), ForgeScreen2.this.background.getHeight(), 20);
			}
		}

		/**
		 * Removing the screen triggers onRemoved, which disposes the header, footer and tab; any
		 * exception is only printed.
		 */
		@Override
		public void exit()
		{
			try
			{
				SoundEffects.playSound((byte)3, 1);
				GameMain.removeScreen(ForgeScreen2.this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing if an overlay is already showing, so repeated calls keep the same animation.
	 */
	public void openPopup()
	{
		if (this.popup == null)
			this.popup = new LoadingAnimation();
	}
}
