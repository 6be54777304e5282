/*
 * Shows a centered window with a date heading, a title image, a close button and a scrollable
 * block of text read from every_day_activity.dat. The outer component builds the window and loads
 * the text once in its constructor, then recenters and draws it each frame. Touch events pass down
 * through the window to the message box and its scroll panel. Closing plays a sound and pushes a
 * null screen.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ActivityDialog extends Component {
	private ActivityWindow window;

	public ActivityDialog() {
		window = new ActivityWindow();
		String text = new ActivityLoader().readText();
		// showMessage must come after the window is built, since it sizes the message box from the
		// window's width and height.
		window.showMessage(text);
	}

	private void closeDialog() {
		GameMain.pushScreen((Component) null);
	}

	@Override
	public void onRemoved() {
		if (window != null) {
			window.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		// Presses are forwarded only when they land inside the window. Release and onReleased
		// below are always forwarded, so a drag that starts inside and ends outside still reaches
		// the window.
		if (window.isInside(x, y)) {
			window.press(x, y);
		}
	}

	@Override
	public void draw(Graphics graphics) {
		// The window is placed at half the screen size on every frame, so it stays centered if the
		// screen dimensions change.
		window.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		window.draw(graphics);
	}

	@Override
	public void release(int x, int y) {
		window.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		window.onReleased(x, y);
	}

	private class ActivityLoader {
		/**
		 * The text is the whole file, its line breaks turned into '$'. If the file is empty or
		 * throws an IOException, the method returns "".
		 */
		public String readText() {
			try {
				ScriptReader reader = new ScriptReader(
						GameMain.openFileStream("every_day_activity.dat"));
				if (reader.getContent() != null) {
					return reader.replaceLineBreaks(reader.getContent(), String.valueOf('$'));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	private class ActivityWindow extends ItemPanel {
		private MessageBox message;

		public ActivityWindow() {
			super(480);
			TextLabel dateLabel = new TextLabel(Fonts.fontSize20, todayDateText());
			dateLabel.setBaseColor(16777215);
			super.setTopPanel(dateLabel);
			super.addItem(new ImageLayer(loadImage("word_title_everydayactivity.png", 7)));
			super.addItem(new CloseButton());
		}

		private String todayDateText() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(System.currentTimeMillis()));
			// Calendar.get(1), get(2) and get(5) give the year, the zero-based month and the day
			// of month, so the month needs +1. Each part under 10 gets a leading zero: March 5
			// gives month index 2, then 3, then "03" and "05".
			int[] parts = new int[3];
			String[] texts = new String[parts.length];
			parts[0] = calendar.get(1);
			parts[1] = calendar.get(2) + 1;
			parts[2] = calendar.get(5);
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] < 10) {
					texts[i] = "0" + parts[i];
				} else {
					texts[i] = String.valueOf(parts[i]);
				}
			}
			return texts[0] + "\u5e74" + texts[1] + "\u6708" + texts[2] + "\u65e5";
		}

		public void showMessage(String text) {
			// If getWidth() returned 480 and getHeight() 400, the box would be 408 by 272. Calling
			// this again replaces the right panel with a new box.
			message = new MessageBox(text, getWidth() - 72, getHeight() - 128);
			super.setRightPanel(message);
		}

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				ActivityDialog.this.closeDialog();
			}
		}

		private class MessageBox extends Sprite {
			private ScrollPanel panel;

			public MessageBox(String text, int width, int height) {
				// The rect must be set first, because the scroll panel below takes its size from
				// getWidth() and getHeight().
				super.setRect(super.posX, super.posY, width, height, super.alignment);
				panel = new ScrollPanel(getWidth(), getHeight());
				TextLabel label = new TextLabel(Fonts.fontSize20, text, panel.getWidth(), 4);
				label.setBaseColor(16777215);
				panel.addItem(label);
			}

			@Override
			public void press(int x, int y) {
				if (panel.isInside(x, y)) {
					panel.press(x, y);
				}
			}

			@Override
			public void draw(Graphics graphics) {
				panel.place(getPosX(), getPosY(), 3);
				panel.draw(graphics);
			}

			@Override
			public void release(int x, int y) {
				panel.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				panel.onReleased(x, y);
			}
		}
	}
}
