/*
 * Shows a lucky-draw screen: an ItemPanel whose right panel holds either a gem lottery
 * (LotteryScreen2) or a gold lottery (LotteryScreen), plus two tab buttons drawn under it that
 * switch between them. goldMode records which lottery is showing, and each switch clears the panel
 * before building the other lottery. Touch input goes first to the panel and then to the tabs:
 * press highlights a tab, and release runs its onClaim() only if the release lands inside it.
 * Drawing and input are skipped while enabled is false.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.ui.MenuButton;
import app.ui.ItemPanel;
import game.lottery.LotteryScreen;
import game.lottery.LotteryScreen2;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LuckyDrawWindow extends Component {

	private ItemPanel window;

	/**
	 * False while the gem lottery is shown; it starts false to match the showGemPanel() call in
	 * the constructor.
	 */
	private boolean goldMode;

	private MenuButton gemButton, goldButton;

	private boolean enabled;

	public LuckyDrawWindow () {
		enabled = true;
		// Centred horizontally and 32 pixels above the vertical centre of the screen; tabs are
		// placed relative to this panel on every frame.
		window = new ItemPanel(GameCanvas.screenWidth >> 1, 
			(GameCanvas.screenHeight >> 1) - 32, 400, 
			Graphics.VCENTER | Graphics.HCENTER);
		// Closing the panel removes this whole screen.
		window.setListener(new Callback() {
			
			public void onAction () {
				GameMain.removeScreen(LuckyDrawWindow.this);
			}
		});
		TextLabel title = new TextLabel(Fonts.fontSize24, " · 欢乐抽抽抽");
		title.setBaseColor(0xffffff); 
		window.addItem(title);
		// Gem tab: selects itself and clears the gold tab, but rebuilds only when the gold lottery
		// is showing, so tapping the active tab only replays the sound.
		gemButton = new MenuButton() {
			
			public Image createIcon() {
				return ImageLoader.acquireImage("gemrunrunhappy.png", 7);
			}
			
			public void onClaim () {
				SoundEffects.playSound((byte) 4, 1);
				setSelected(true);
				goldButton.setSelected(false);
				if (goldMode) {
					// Inside this branch goldMode is true, so the toggle always sets it to false.
					goldMode = goldMode ? false : true;
					resetWindow();
					showGemPanel();
				}
				return;
			}
		};
		goldButton = new MenuButton() {
			
			public Image createIcon() {
				return ImageLoader.acquireImage("goldrunrunhappy.png", 7);
			}
			
			public void onClaim () {
				SoundEffects.playSound((byte) 4, 1);
				setSelected(true);
				gemButton.setSelected(false);
				if (!goldMode)
				if (goldMode = goldMode ? false : true) {
					resetWindow();
					//启动金币模式
					showGoldPanel();
				}
				return;
			}
		};
		showGemPanel();
	}

	/**
	 * Clears the panel's items and attaches a fresh close callback, so the next lottery starts on
	 * an empty panel that still closes this screen.
	 */
	private void resetWindow () {
		window.clearItems();
		window.setListener(new Callback() {
			
			public void onAction() {
				GameMain.removeScreen(LuckyDrawWindow.this);
			}
		});
		return;
	}

	private void showGemPanel () {
		LotteryScreen2 gemPanel = new LotteryScreen2(window);
		window.setRightPanel(gemPanel);
		gemPanel.setCloseListener(this);
		gemButton.setSelected(true);
		return;
	}

	private void showGoldPanel () {
		LotteryScreen goldPanel = new LotteryScreen(window);
		window.setRightPanel(goldPanel);
		goldPanel.setCallback(this);
		goldButton.setSelected(true);
		return;
	}

	/**
	 * Only highlights the tab under the touch; the other tab keeps its state until onClaim() runs.
	 */
	public void press (int x, int y) {
		if (enabled) {
			window.press(x, y);
			if (gemButton.isInside(x, y)) {
				gemButton.setSelected(true);
			} else if (goldButton.isInside(x, y)) {
				goldButton.setSelected(true);
			}
		}
		return;
	}

	public void draw (Graphics g) {
		if (enabled) {
			window.draw(g);
			// Gem tab is right-aligned 24 pixels left of the panel centre and the gold tab
			// left-aligned 24 pixels right of it, both 16 pixels above the panel bottom.
			gemButton.place(window.getPosX() - 24,
				window.getBottom() - 16, Graphics.BOTTOM
				| Graphics.RIGHT);
			gemButton.draw(g);
			goldButton.place(window.getPosX() + 24,
				window.getBottom() - 16, Graphics.BOTTOM
				| Graphics.LEFT);
			goldButton.draw(g);
		}
		return;
	}
	
	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
		return;
	}

	public void release (int x, int y) {
		if (enabled) {
			window.release(x, y);
			// At most one tab fires per release, and the gem tab is checked first.
			if (gemButton.onNormalClick() && gemButton.isInside(x, y)) {
				gemButton.onClaim();
			} else if (goldButton.onNormalClick()
				&& goldButton.isInside(x, y)) {
				goldButton.onClaim();
			}
		}
		return;
	}

	public void onReleased (int x, int y) {
		if (enabled) {
			window.onReleased(x, y);
		}
		return;
	}
}
