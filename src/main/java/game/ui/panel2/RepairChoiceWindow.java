/*
 * Asks how an item should be repaired, using a frame with a title strip above a bar of three
 * buttons. Repair-all opens a RepairPanel, repair opens a RepairWindow, and cancel only closes.
 * Each choice first removes this screen, then pushes the next one with the same item and the
 * callback stored here. Layout is recomputed in every draw: the frame is centred, the button bar
 * sits at its bottom, and the separator and title go midway between the frame top and the bar.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RepairChoiceWindow extends Component {
	
	private BaseStats item;
	private PanelFrame frame;
	private ActionBar buttons;
	private ModeSprite separator;
	private TextLabel title;
	/**
	 * Handed unchanged to the RepairPanel or RepairWindow that gets opened; it must be set before
	 * a button is released, or those screens receive null.
	 */
	private Callback callback;

	public RepairChoiceWindow (BaseStats item) {
		this.item = item;
		frame = new PanelFrame(168);
		buttons = new ActionBar();
		separator = new ModeSprite(frame.getWidth(), 48,
			-452984832);
		// Text wraps at 14/16 of the separator width, which is the frame width; for a 320 pixel
		// frame that is 280 pixels.
		title = new TextLabel(Fonts.fontSize20, "请选择修理的方式",
			separator.getWidth() * 14 / 16, 4);
		title.setBaseColor(0xffffff);
		return;
	}

	private void close () {
		GameMain.removeScreen(this);
		return;
	}

	public void press (int x, int y) {
		if (buttons.isInside(x, y)) {
			buttons.press(x, y);
		}
		return;
	}

	public void setCallback (Callback callback) {
		this.callback = callback;
		return;
	}

	public void draw (Graphics g) {
		frame.place(GameCanvas.screenWidth >> 1,
			GameCanvas.screenHeight >> 1, 3);
		frame.draw(g);

		// The bar has to be placed before the separator and title, because computeBarX() reads the
		// bar's top edge.
		buttons.place(frame.getPosX(), frame.getBottom() - 8, 33);
		buttons.draw(g);

		if (separator != null) {
			separator.place(frame.getPosX(), computeBarX(), 3);
			separator.draw(g);
		}
		if (title != null) {
			// Indented by 1/16 of the separator width, e.g. 20 pixels for a width of 320, which
			// leaves the same margin on the right as the 14/16 wrap width.
			title.place(separator.getLeft() + (separator.getWidth() >> 4),
				computeBarX() + 8, 6);
			title.draw(g);
		}
		return;
	}

	public void release (int x, int y) {
		buttons.release(x, y);
		return;
	}

	/**
	 * Returns a y value: the point halfway between the frame top and the button bar top.
	 * Subtraction binds tighter than the shift, so with top 100 and bar top 240 it gives 100 +
	 * (140 >> 1) = 170.
	 */
	public int computeBarX () {
		return frame.getTop() + (buttons.getTop() - frame.getTop() >> 1);
	}
	
	/**
	 * Lays out the three buttons and handles their hits; inherited posX, posY and alignment are
	 * passed on unchanged when setting its size.
	 */
	private class ActionBar extends Sprite {

		private ButtonBase repairAllButton;
		private ButtonBase repairButton;
		private ButtonBase cancelButton;

		public ActionBar () {
			repairAllButton = new RepairAllButton();
			repairButton = new RepairButton();
			cancelButton = new CancelButton();
			// Width is the three button widths plus 16 pixels of gap, and height is fixed at 48.
			setRect(posX, posY, repairAllButton.getWidth() +
				repairButton.getWidth() + cancelButton.getWidth() + 4 * 4, 48,
				alignment);
			return;
		}

		public void press (int x, int y) {
			if (repairButton.isInside(x, y)) {
				repairButton.setSelected(true);
			} else if (cancelButton.isInside(x, y)) {
				cancelButton.setSelected(true);
			} else if (repairAllButton.isInside(x, y)) {
				repairAllButton.setSelected(true);
			}
			return;
		}

		public void draw (Graphics g) {
			// Repair-all is left-aligned at the bar's left edge, repair sits 4 pixels to its
			// right, and cancel is right-aligned at the bar's right edge.
			repairAllButton.place(getLeft(), getPosY(), 6);
			repairAllButton.draw(g);

			repairButton.place(repairAllButton.getRight() + 4, getPosY(), 6);
			repairButton.draw(g);

			cancelButton.place(getRight(), getPosY(), 10);
			cancelButton.draw(g);
			return;
		}

		public void release (int x, int y) {
			// A button fires only if onNormalClick() holds and the release is inside it, and only
			// the first match in this order fires.
			if (repairButton.onNormalClick() && repairButton.isInside(x, y)) {
				repairButton.onClaim();
			} else if (cancelButton.onNormalClick() &&
				cancelButton.isInside(x, y)) {
				cancelButton.onClaim();
			} else if (repairAllButton.onNormalClick() &&
				repairAllButton.isInside(x, y)) {
				repairAllButton.onClaim();
			}
			// Every release clears all highlights, including a press that was dragged off its
			// button.
			repairAllButton.setSelected(false);
			repairButton.setSelected(false);
			cancelButton.setSelected(false);
			return;
		}
		
		private class RepairAllButton extends ButtonBase {

			private ImageLayer frame;
			private Image lightFrame;
			private Image repairAllImage;

			public RepairAllButton () {
				super();
				frame = new ImageLayer(loadImage("frame_button2.png", 5));
				lightFrame = loadImage("frame_button2_light.png", 5);
				repairAllImage = loadImage("word_manyrepair.png", 7);
				// Hit area is 8 pixels narrower than the frame image.
				setRect(posX, posY, frame.getWidth() - 8,
					frame.getHeight(), alignment);
				return;
			}

			public void draw (Graphics g) {
				// The light frame is drawn under the normal frame while onNormalClick() is true,
				// the same test release uses to decide a click.
				if (onNormalClick()) {
					g.drawImageAligned(lightFrame, getPosX(), getPosY(), 3);
				}
				frame.place(getPosX(), getPosY(), 3);
				frame.draw(g);
				g.drawImageAligned(repairAllImage, getPosX(), getPosY(), 3);
				return;
			}

			public void onClaim () {
				SoundEffects.playSound((byte) 4, 1);
				// Closing before pushing keeps this chooser from staying on the stack under the
				// repair screen.
				close();
				RepairPanel panel = new RepairPanel(item);
				panel.setCallback(callback);
				GameMain.pushScreen(panel);
				return;
			}
			
		}

		private class RepairButton extends FrameButton {
			public Image loadIcon () {
				return loadImage("word_repair.png", 7);

			}

			public void onClaim () {
				SoundEffects.playSound((byte) 4, 1);
				close();
				RepairWindow repair = new RepairWindow(item);
				repair.setCallback(callback);
				GameMain.pushScreen(repair);
				return;
			}
		}

		private class CancelButton extends FrameButton {
			public Image loadIcon () {
				return loadImage("word_cancel.png", 7);

			}

			public void onClaim () {
				SoundEffects.playSound((byte) 3, 1);
				close();
				return;
			}
		}
	}
}
