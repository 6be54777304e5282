/*
 * Shows a centered dialog that pages through boss entries, with one CharacterScreen2 built from
 * each non-blank line of "boss_example.dat". The constructor loads the list first and then sends
 * packet 204, carrying byte 1 and short 41. Input and drawing go from this component into the
 * dialog, then into BossListPanel, which passes them to the arrow buttons and to the current
 * entry. The dialog's close listener removes this screen from GameMain.
 */
package game.ui.panel2;

import app.ui.listener3.Callback;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import app.ui2.CharacterScreen2;
import app.ui.widget.button.ButtonBase;
import app.audio.SoundEffects;
import io.data.ExtendedDataOutput;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.graphics.Graphics;

/**
 * 特殊佣兵图鉴
 */
public class BossCodexView extends Component {

	private BossCodexDialog codexDialog = new BossCodexDialog();

	public BossCodexView() {
		// The list is read and every entry is built here, before the first draw. If the read
		// fails, the vector holds only the lines read so far, and the panel may show just the
		// arrows.
		codexDialog.bossPanel.loadBosses(loadBossList());

		try {
			PacketBuilder builder = new PacketBuilder();
			ExtendedDataOutput escapeMessage = builder.getWriter();
			escapeMessage.writeByte(1);
			escapeMessage.writeShort(41); // Short parameter
			// If the packet fails, only a stack trace is printed, and the view still opens with
			// the locally loaded list.
			builder.send((byte) 204);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	@Override
	public void press(int x, int y) {
		codexDialog.press(x, y);
	}

	@Override
	public void draw(Graphics g) {
		// The dialog is placed at the screen midpoint with anchor 3 again on every frame, so it
		// follows any change to the canvas size.
		codexDialog.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		codexDialog.draw(g);
	}

	@Override
	public void release(int x, int y) {
		codexDialog.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		codexDialog.onReleased(x, y);
	}

	/**
	 * Each line is trimmed and blank lines are dropped: lines "a", "", "  b " give ["a", "b"]. Any
	 * exception stops the loop and returns what was collected so far.
	 */
	public Vector loadBossList() {
		Vector vec = new Vector();
		try {
			InputStream stream = GameMain.openFileStream("boss_example.dat");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String s = null;
			while (true) {
				s = reader.readLine();
				if (s == null) {
					break;
				}
				s = s.trim();
				if (!s.equals("")) {
					vec.addElement(s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vec;
	}

	private class BossCodexDialog extends ItemPanel {

		/**
		 * Field initializers run after super(880, 360) returns, so getWidth() and getHeight()
		 * already give the size set by the superclass constructor.
		 */
		private BossListPanel bossPanel = new BossListPanel(getWidth() - 48, getHeight() - 96);

		public BossCodexDialog() {
			super(880, 360);
			super.setRightPanel(bossPanel);
			TextLabel label = new TextLabel(Fonts.fontSize24, " ● 特殊佣兵图鉴");
			label.setBaseColor(0xffffff);
			super.addItem(label);

			// 设置关闭事件
			super.setListener(new Callback() {
				@Override
				public void onAction() {
					close();
				}
			});
		}

		private class BossListPanel extends Sprite {

			private CharacterScreen2 currentBoss;

			/**
			 * This stays 0 until an arrow is used, so loadBosses shows the first entry.
			 */
			private int currentIndex;

			private Vector bosses;

			private PrevButton prevButton;

			private NextButton nextButton;

			public BossListPanel(int width, int height) {
				setRect(posX, posY, width, height, alignment);

				bosses = new Vector();

				prevButton = new PrevButton();
				nextButton = new NextButton();
			}

			// 切换到下一个，到末尾后回到第一个
			private void nextBoss() {
				// The index wraps: with 3 entries, index 2 moves to 0. The new entry is refreshed
				// before it is next drawn.
				if (!bosses.isEmpty()) {
					if (currentIndex < bosses.size() - 1) {
						currentIndex++;
					} else {
						currentIndex = 0;
					}
					currentBoss = (CharacterScreen2) bosses.elementAt(currentIndex);
					currentBoss.refresh();
				}
			}

			// 切换到上一个，到开头后回到最后一个
			private void prevBoss() {
				// With 3 entries, index 0 moves back to 2, which is size() - 1.
				if (!bosses.isEmpty()) {
					if (currentIndex > 0) {
						currentIndex--;
					} else {
						currentIndex = bosses.size() - 1;
					}
					currentBoss = (CharacterScreen2) bosses.elementAt(currentIndex);
					currentBoss.refresh();
				}
			}

			@Override
			public void press(int x, int y) {
				// A press selects at most one button. The current entry still receives every
				// press, even one that lands on an arrow.
				if (prevButton.isInside(x, y)) {
					prevButton.setSelected(true);
				} else if (nextButton.isInside(x, y)) {
					nextButton.setSelected(true);
				}
				if (currentBoss != null) {
					currentBoss.press(x, y);
				}
			}

			/**
			 * Each call appends to the existing list rather than replacing it, and it sets the
			 * shown entry to the one at currentIndex.
			 */
			public void loadBosses(Vector vector) {
				for (int i = 0; i < vector.size(); i++) {
					String s = (String) vector.elementAt(i);
					CharacterScreen2 boss = new CharacterScreen2(s);
					bosses.addElement(boss);
				}
				if (!bosses.isEmpty()) {
					currentBoss = (CharacterScreen2) bosses.elementAt(currentIndex);
				}
			}

			@Override
			public void draw(Graphics g) {
				if (currentBoss != null) {
					currentBoss.place(getPosX(), getPosY(), 3);
					currentBoss.draw(g);
				}

				// The prev arrow is anchored to the left edge with anchor 6, and the next arrow to
				// the right edge with anchor 10, both at the vertical center.
				prevButton.place(getLeft(), getPosY(), 6);
				prevButton.draw(g);

				nextButton.place(getRight(), getPosY(), 10);
				nextButton.draw(g);
			}

			@Override
			public void release(int x, int y) {
				// A button fires only if it is still in the selected state from press and the
				// release point is still inside it. Dragging off the button cancels the action.
				if (prevButton.onNormalClick() && prevButton.isInside(x, y)) {
					prevButton.onClaim();
				} else if (nextButton.onNormalClick() && nextButton.isInside(x, y)) {
					nextButton.onClaim();
				}
				// Both buttons are cleared every time, so a press that ends elsewhere does not
				// leave a button stuck.
				prevButton.setSelected(false);
				nextButton.setSelected(false);
				if (currentBoss != null) {
					currentBoss.release(x, y);
				}
			}

			@Override
			public void onReleased(int x, int y) {
				if (currentBoss != null) {
					currentBoss.onReleased(x, y);
				}
			}

			private class NextButton extends ButtonBase {

				private ImageLayer arrowImage;

				public NextButton() {
					arrowImage = new ImageLayer(loadImage("big_arrow_right.png", 47));
					setRect(posX, posY, arrowImage.getWidth(), arrowImage.getHeight(), alignment);
				}

				@Override
				public void draw(Graphics g) {
					// The arrow shifts 2 px right while the button is pressed, which gives visual
					// feedback. PrevButton shifts 2 px left instead.
					if (onNormalClick()) {
						arrowImage.place(getPosX() + 2, getPosY(), 3);
					} else {
						arrowImage.place(getPosX(), getPosY(), 3);
					}
					arrowImage.draw(g);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					nextBoss();
				}

			}

			private class PrevButton extends ButtonBase {

				private ImageLayer arrowImage;

				public PrevButton() {
					arrowImage = new ImageLayer(loadImage("big_arrow_left.png", 47));
					setRect(posX, posY, arrowImage.getWidth(), arrowImage.getHeight(), alignment);
				}

				@Override
				public void draw(Graphics g) {
					if (onNormalClick()) {
						arrowImage.place(getPosX() - 2, getPosY(), 3);
					} else {
						arrowImage.place(getPosX(), getPosY(), 3);
					}
					arrowImage.draw(g);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					prevBoss();
				}

			}

		}

	}

}
