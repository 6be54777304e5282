/*
 * Builds the screen for setting the battle order: a centred window with a fixed heading, a
 * settable title, a formation area, and return and confirm buttons. The formation view is created
 * inside the window's grid but stored on the enclosing screen, where the grid, the confirm button
 * and prepare all reach it. A loading animation is drawn over the window and blocks every press
 * and release until prepare finds the formation modal. After that, input passes from the screen
 * through the window and grid to the formation.
 */
package app.battle.setup;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SetupScreen extends Component {
	
	// Window for setting the battle order
	public class SetupWindow extends ItemPanel {
		
		/**
		 * Field initializers run right after the super call, so self is already set when the
		 * constructor body builds the grid that reads its width.
		 */
		public SetupWindow self = this;
		private TextLabel title;
		
		public SetupWindow(int posX, int posY, int alignment) {
			super(posX, posY, 380, alignment);
			super.rebuildFrame(loadImage("rect13.png", 5));
			TextLabel text = new TextLabel(Fonts.fontSize24, "\u25cf \u8bbe\u7f6e\u6218\u6597\u5e8f\u5217");
			text.setBaseColor(0xFFFFFF);
			super.setLeftPanel(text);
			title = new TextLabel(Fonts.fontSize24, "");
			// Building the grid also creates formation, so this must happen before anything on the
			// screen uses formation.
			super.setRightPanel(new FormationGrid());
			title.setBaseColor(0xFFFFFF);
			super.setTopPanel(title);
			super.addItem(new ReturnButton());
			super.addItem(new ConfirmButton());
		}
		
		// Return
		private class ReturnButton extends FrameButton {
			public ReturnButton() {
				super();
			}
			
			public Image loadIcon() {
				return loadImage("word_return.png", 7);
			}
			
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.pushScreen((Component) null);
			}
		}
		
		// Confirm
		private class ConfirmButton extends FrameButton {
			public ConfirmButton() {
				super();
			}
			
			public Image loadIcon() {
				return loadImage("word_confirm.png", 7);
			}
			
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				// The queue is sent before the local copy is saved.
				formation.sendQueue();
				formation.saveQueueLocally();
			}
		}

		// Area holding the battle order view
		private class FormationGrid extends Sprite {
			
			public FormationGrid() {
				setRect(posX, posY, self.getWidth(), 250, alignment);
				formation = new BattleQueueView(getWidth(), getHeight(), self);
			}

			public void press(int xp, int yp) {
				// Presses are dropped while the loading dialog is up, and only hits inside the
				// formation are forwarded.
				if(dialog == null && formation.isInside(xp, yp)) {
					formation.press(xp, yp);
				}
			}
			
			public void draw(Graphics g) {
				formation.place(getLeft(), getTop(), 20);
				formation.draw(g);
			}
			
			public void release(int xp, int yp) {
				if(dialog == null)
					formation.release(xp, yp);
			}
			
			public void onReleased(int xp, int yp) {
				if(dialog == null)
					formation.onReleased(xp, yp);
			}
		}
		
		public void setTitle(String title) {
			this.title.setText(title);
		}
	}
	
	/**
	 * The first screen built creates the list and later screens keep it, so every SetupScreen sees
	 * the same list.
	 */
	public static Vector sharedList;
	private BattleQueueView formation;
	
	private LoadingAnimation dialog;
	
	private SetupWindow window;
	
	public SetupScreen() {
		if(sharedList == null)
			sharedList = new Vector();
		
		// Centring uses half the screen size, so a 480x320 canvas puts the window anchor at
		// 240,160.
		window = new SetupWindow(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		dialog = new LoadingAnimation();
	}
	
	public void onRemoved() {
		if(window != null)
			window.dispose();
	}
	
	public void prepare() {
		// Dropping the dialog is one-way: once formation reports modal, dialog stays null for the
		// rest of this screen's life and input is no longer blocked.
		if(dialog != null && formation.isModal()) {
			dialog = null;
		}
	}
	
	public void press(int xp, int yp) {
		if(dialog == null && window.isInside(xp, yp))
			window.press(xp, yp);
	}
	
	public void draw(Graphics g) {
		window.draw(g);
		// The dialog is refreshed only while it is shown, and it is drawn last so it covers the
		// window.
		if(dialog != null) {
			dialog.refresh();
			dialog.draw(g);
		}
	}
	
	public void release(int xp, int yp) {
		if(dialog == null)
			window.release(xp, yp);
	}
	
	public void onReleased(int xp, int yp) {
		if(dialog == null)
			window.onReleased(xp, yp);
	}
}
