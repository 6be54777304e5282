/*
 * Hosts a header background, a footer tab bar and one tab screen at a time; RuneTabSwitcher reacts
 * to tab selections by disposing the current screen and building the chosen one at the
 * background's bounds. A loading overlay blocks input from construction until prepare sees
 * currentTab.isModal() return true, and each switch brings it back. Once the overlay is gone, draw
 * pushes an ItemGuide when the feature gate is done, feature 2 is blocked and GuideProgress.depth
 * is 1.
 */
package app.career.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import game.tutorial.FeatureGate;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.tutorial.equip.GuideProgress;
import app.tutorial.equip.item.ItemGuide;
import app.ui.dialog.footer.Footer;
import app.ui.listener.ViewListener;
import game.lottery.MainMenuListener;
import game.lottery.MainMenuPanel;

import javax.graphics.Graphics;

public class RunePanel extends Component {
	
	private HeaderPanel background = new HeaderPanel();
	private RuneTabSwitcher tabSwitcher = new RuneTabSwitcher();
	public Footer tabBar;
	
	public int tabIndex;
	
	/**
	 * The single live tab screen; each switch disposes it before replacing it.
	 */
	private ViewListener currentTab;
	
	/**
	 * Non-null means input is blocked and the overlay is drawn; it becomes null once the tab
	 * reports loaded.
	 */
	private LoadingAnimation lockOverlay;
	
	public RunePanel() {
		this(0);
	}
	
	/**
	 * The tab index sets both the footer highlight and the first screen: 0 recruit, 1 equipment, 2
	 * CareerScreen via onDestiny, 3 RuneCollectionScreen via onCareer; any other value leaves
	 * currentTab null. The overlay is assigned again afterwards, so it is set even when no switch
	 * ran.
	 */
	public RunePanel(int tab) {
		MainMenuPanel menu = new MainMenuPanel();
		menu.select(tab);
		menu.setListener(tabSwitcher);
		tabBar = new Footer(menu);
		
		// 切至指定頁籤
		switch (tab) {
		case 0:
			tabSwitcher.onState();
			break;
		case 1:
			tabSwitcher.onEquip();
			break;
		case 2:
			tabSwitcher.onDestiny();
			break;
		case 3:
			tabSwitcher.onCareer();
			break;
		}
		
		lockOverlay = new LoadingAnimation();
	}
	
	@Override
	public void onRemoved() {
		if (background != null) {
			background.dispose();
		}
		
		if (tabBar != null) {
			tabBar.dispose();
		}
		
		if (currentTab != null) {
			currentTab.dispose();
		}
	}
	
	@Override
	public void prepare() {
		if (lockOverlay != null) {
			if (currentTab != null) {
				if (currentTab.isModal()) {
					lockOverlay = null;
				}
			}
		}
	}
	
	@Override
	public void press(int x, int y) {
		if (lockOverlay == null) {
			if (tabBar.isInside(x, y)) {
				tabBar.press(x, y);
			} else {
				currentTab.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		// 背景
		background.draw(g);
		
		// 頁籤
		tabBar.place(background.getPosX(), background.getBottom() - 14, Graphics.BOTTOM | Graphics.HCENTER);
		tabBar.draw(g);
		
		currentTab.draw(g);
		
		if (lockOverlay != null) {
			lockOverlay.draw(g);
		} else if (FeatureGate.isDone()) {
			if (FeatureGate.isBlocked((byte) 2)) {
				switch (GuideProgress.depth) {
				case 1:
					GuideProgress.push(new ItemGuide(this));
					break;
				}
			}
		}
	}
	
	@Override
	public void release(int x, int y) {
		if (lockOverlay == null) {
			currentTab.release(x, y);
			tabBar.release(x, y);
		}
	}
	
	@Override
	public void onReleased(int x, int y) {
		if (lockOverlay == null) {
			currentTab.onReleased(x, y);
		}
	}
	
	/**
	 * Keeps an existing overlay instead of restarting it.
	 */
	public void showLockScreen() {
		if (this.lockOverlay == null) {
			this.lockOverlay = new LoadingAnimation();
		}
	}
	
	private class RuneTabSwitcher implements MainMenuListener {

		/**
		 * False until the first selection, so the switch made by the constructor plays no sound
		 * while later ones play sound 4.
		 */
		private boolean entered;
		
		@Override
		public void onExit() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.removeScreen(RunePanel.this);
		}
		
		@Override
		public void onState() {
			if (!entered) {
				entered = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			// Picking the tab already shown keeps the current screen; only a different tab
			// triggers the overlay, dispose and rebuild.
			if (!(currentTab instanceof RecruitScreen)) {
				showLockScreen();
				if (currentTab != null) {
					currentTab.dispose();
					currentTab = null;
				}
				currentTab = new RecruitScreen(RunePanel.this, background.getLeft(), background.getTop(), background.getWidth(), background.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		@Override
		public void onEquip() {
			if (!entered) {
				entered = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentTab instanceof EquipmentScreen)) {
				showLockScreen();
				if (currentTab != null) {
					currentTab.dispose();
					currentTab = null;
				}
				currentTab = new EquipmentScreen(RunePanel.this, background.getLeft(), background.getTop(), background.getWidth(), background.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		@Override
		public void onCareer() {
			if (!entered) {
				entered = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentTab instanceof RuneCollectionScreen)) {
				showLockScreen();
				if (currentTab != null) {
					currentTab.dispose();
					currentTab = null;
				}
				currentTab = new RuneCollectionScreen(RunePanel.this, background.getLeft(), background.getTop(), background.getWidth(), background.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		@Override
		public void onDestiny() {
			if (!entered) {
				entered = true;
			} else {
				SoundEffects.playSound((byte) 4, 1);
			}
			if (!(currentTab instanceof CareerScreen)) {
				showLockScreen();
				if (currentTab != null) {
					currentTab.dispose();
					currentTab = null;
				}
				currentTab = new CareerScreen(RunePanel.this, background.getLeft(), background.getTop(), background.getWidth(), background.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		
	}
	
}
