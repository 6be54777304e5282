/*
 * Hosts a header, a footer tab bar and one swappable content view, plus a loading overlay that
 * blocks input. The inner ViewSwitcher listens to the tab bar. Each tab action replaces the
 * current view with a BankScreen, BankWindow or MercenaryScreen unless the view already has that
 * type; it first shows the overlay and disposes the old view. prepare clears the overlay once
 * view.isModal() is true. While the overlay exists, press, release and onReleased are ignored.
 * Exit removes the panel and disposes the header, menu and view.
 */
package d.l.management;

import java.io.IOException;

import javax.graphics.Graphics;

import app.game4.GameMain;
import app.engine.Component;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import d.l.functionmenu.FunctionMenu;
import d.l.functionmenu.FunctionMenuListener;
import d.l.functionmenu.SimpleFunctionMenu;
import app.ui.listener.ViewListener;
import app.ui.dialog.footer.Footer;
import app.audio.SoundEffects;

public class ManagementPanel extends Component {

	private ViewListener view;
	private HeaderPanel header;
	private ViewSwitcher switcher;
	private Footer menu;
	private LoadingAnimation overlay;
	private int mode;
	
	/**
	 * Uses the three-slot SimpleFunctionMenu, always starts on storage and leaves mode at 0.
	 */
	public ManagementPanel() {
		header = new HeaderPanel();
		switcher = new ViewSwitcher();
		
		SimpleFunctionMenu functionMenu = new SimpleFunctionMenu();
		menu = new Footer(functionMenu);
		functionMenu.setListener(switcher);
		functionMenu.select(0);
		// switched is still false here, so this first onStorage plays no sound. It still sends
		// command -84 and builds the BankScreen.
		switcher.onStorage();
		overlay = new LoadingAnimation();
	}

	public ManagementPanel(int indexView){
		this(indexView, 0);
	}

	/**
	 * index picks both the selected tab and the first view; indexView is only stored for getMode.
	 * The extract and military handlers play sound 4 even on this first call.
	 */
	public ManagementPanel(int indexView, int index) {
		mode = indexView;
		header = new HeaderPanel();
		switcher = new ViewSwitcher();
		
		FunctionMenu functionMenu = new FunctionMenu();
		menu = new Footer(functionMenu);
		functionMenu.setListener(switcher);
		functionMenu.select(index);
		
		switch(index){
		case 0: switcher.onStorage(); break;
		case 1: switcher.onExtract(); break;
		case 2: switcher.onMilitary(); break;
		}
		
		overlay = new LoadingAnimation();
	}
	/**
	 * Each part is disposed and then nulled, so a second call does nothing.
	 */
	private void cleanUp() {
		if(header != null) {
			header.dispose();
			header = null;
		}

		if(menu != null) {
			menu.dispose();
			menu = null;
		}

		if(view != null) {
			view.dispose();
			view = null;
		}
	}

	@Override
	public void prepare() {
		// Once the current view reports isModal(), the overlay is dropped, which re-enables input.
		if (overlay != null && view.isModal()) overlay = null;
	}
	@Override
	public void press(int x, int y) {
		if(overlay == null) {
			// The footer gets presses inside its bounds; all other presses go to the view.
			if(menu.isInside(x, y)) menu.press(x, y);
			else view.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		header.draw(g);
		// The footer is placed from the header's position on every frame, 14 pixels above the
		// header's bottom.
		menu.place(header.getPosX(), header.getBottom() - 14, 33);
		menu.draw(g);
		
		view.draw(g);
		
		if(overlay != null) {
			// The overlay animation advances only while the overlay exists and only when a frame
			// is drawn.
			overlay.refresh();
			overlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if(overlay == null) {
			// Both the view and the menu receive every release.
			view.release(x, y);
			menu.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if(overlay == null) view.onReleased(x, y);
	}

	public void showOverlay() {
		// Creates an overlay only when none exists, so repeated switches before prepare clears it
		// reuse the same animation.
		if(overlay == null) {
			overlay = new LoadingAnimation();
		}
	}
	
	private class ViewSwitcher implements FunctionMenuListener {
		/**
		 * Set by the first onStorage call; only that call skips the click sound.
		 */
		private boolean switched;
		
		@Override
		public void onStorage() {
			if(!switched) switched=true;
			else SoundEffects.playSound((byte) 4, 1);
			
			// Command -84 is sent only when the view really changes to a BankScreen.
			if (!(view instanceof BankScreen)) {
				try {
					GameMain.screenFont.sendCommand((byte) -84);
				} catch (IOException e1) { e1.printStackTrace(); }
				
				showOverlay();
				if (view != null) {
					view.dispose();
					view = null;
				}
				// The new view covers the header's bounds and gets this panel as its first
				// argument.
				view = new BankScreen(ManagementPanel.this, header.getLeft(), header.getTop(),
						header.getWidth(), header.getHeight(), 20);
			}
		}

		@Override
		public void onExtract() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(view instanceof BankWindow)) {
				showOverlay();
				if (view != null) {
					view.dispose();
					view = null;
				}
				view = new BankWindow(ManagementPanel.this, header.getLeft(), header.getTop(),
						header.getWidth(), header.getHeight(), 20);
			}
		}
		
		@Override
		public void onMilitary() {
			SoundEffects.playSound((byte) 4, 1);
			if (!(view instanceof MercenaryScreen)) {
				showOverlay();
				if (view != null) {
					view.dispose();
					view = null;
				}
				view = new MercenaryScreen(ManagementPanel.this, header.getLeft(), header.getTop(),
						header.getWidth(), header.getHeight(), 20);
			}
		}

		@Override
		public void onExit() {
			try {
				SoundEffects.playSound((byte) 3, 1);
				// If removing the panel or sending -84 throws, cleanUp is skipped and the
				// exception is only printed.
				GameMain.removeScreen(ManagementPanel.this);
				GameMain.screenFont.sendCommand((byte) -84);
				cleanUp();
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	public int getMode() {
		return mode;
	}
}
