/*
 * Shows details for one Channel: a header with its icon and name, a row with level and experience
 * or a fixed notice, and a scrollable description read from jobinfo.dat. The dialog builds one
 * PlayerInfoPanel in its constructor, forwards drawing and input to it, and disposes it when
 * removed. The header and the row both branch on channel.getStatus(). Status 1 shows level and exp
 * and takes the icon number from getNumber(). Any other status shows the notice and takes the icon
 * number from getWidth().
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.model.Channel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PlayerInfoDialog extends Component {
	private PlayerInfoDialog.PlayerInfoPanel panel;

	public PlayerInfoDialog(Channel channel) {
		this.panel = new PlayerInfoDialog.PlayerInfoPanel(channel);
	}

	private void closeSelf() {
		GameMain.removeScreen(this);
	}

	public void onRemoved() {
		if (this.panel != null) {
			this.panel.dispose();
		}

	}

	public void press(int x, int y) {
		if (this.panel.isInside(x, y)) {
			this.panel.press(x, y);
		}

	}

	public void draw(Graphics g) {
		this.panel.draw(g);
	}

	public void release(int x, int y) {
		this.panel.release(x, y);
	}

	public void onReleased(int x, int y) {
		this.panel.onReleased(x, y);
	}

	private class PlayerInfoPanel extends ItemPanel {
		public PlayerInfoPanel(Channel channel) {
			// Centred on screen and 400 wide; the info box gets this panel's width less 64 and its
			// height less 136.
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 400, 3);
			super.rebuildFrame(loadImage("rect13.png", 5));
			super.addItem(new PlayerInfoDialog.PlayerInfoPanel.CloseButton());
			super.addItem(new PlayerInfoDialog.PlayerInfoPanel.SkillIconRow(channel));
			super.setRightPanel(
					new PlayerInfoDialog.PlayerInfoPanel.JobInfoBox(channel, this.getWidth() - 64, this.getHeight() - 136));
			super.setTopPanel(new PlayerInfoDialog.PlayerInfoPanel.LevelExpRow(channel));
		}

		private class CloseButton extends FrameButton {

			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				PlayerInfoDialog.this.closeSelf();
			}
		}

		private class JobInfoBox extends Sprite {
			private ScrollPanel box;
			private TimedBar scrollBar;

			public JobInfoBox(Channel channel, int width, int height) {
				this.box = new ScrollPanel(width, height);
				this.box.setVGap(8);

				// If the file cannot be opened or parsed, the exception is printed and the box
				// stays empty, so draw skips the scroll bar.
				try {
					// the description text for this entry is looked up by name in jobinfo.dat
					ScriptReader stream = new ScriptReader(GameMain.openFileStream("jobinfo.dat"));
					// The text is the channel name's "[name]" block, its line breaks turned into '$'.
					String text = stream.replaceLineBreaks(stream.extractBracketed(channel.getName()), String.valueOf('$'));
					// Wrapped to the box width, so long text grows downward and scrolls.
					TextLabel textBox = new TextLabel(Fonts.fontSize20, text, this.box.getWidth(), 4);
					textBox.setBaseColor(16777215);
					this.box.addItem(textBox);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The bar's track is 24 pixels shorter than the box.
				this.scrollBar = new TimedBar(this.box.getHeight() - 24);
				this.setRect(this.posX, this.posY, width, height, this.alignment);
			}

			public void press(int x, int y) {
				if (this.box.isInside(x, y)) {
					this.box.press(x, y);
				}

			}

			public void draw(Graphics g) {
				this.box.place(this.getPosX(), this.getPosY(), 3);
				this.box.draw(g);
				// The scroll bar is drawn only when the box has content, and it is placed 30
				// pixels in from the right edge.
				if (!this.box.isEmpty()) {
					this.scrollBar.place(this.getRight() - 30, this.getPosY(), 6);
					this.scrollBar.adjust(this.box.getTop(), this.box.onNormalClick().getTop(),
							this.box.getContentHeight(), this.box.getHeight(), this.box.getScrollOffset());
					this.scrollBar.draw(g);
				}

			}

			public void release(int x, int y) {
				this.box.release(x, y);
			}

			public void onReleased(int x, int y) {
				this.box.onReleased(x, y);
			}

			/**
			 * box is null-checked before it is disposed.
			 */
			protected void onDetach() {
				if (this.box != null) {
					this.box.dispose();
				}

			}
		}

		/**
		 * Only one set of labels is built: levelLabel with expLabel, or jobLabel; draw chooses by
		 * whether jobLabel is null. Example: type 5, size 120 and count 300 give "Lv. 5" on the
		 * left and "Exp  120/300" on the right.
		 */
		private class LevelExpRow extends Sprite {
			private TextLabel levelLabel;
			private TextLabel expLabel;
			private TextLabel jobLabel;

			public LevelExpRow(Channel channel) {
				if (channel.getStatus() == 1) {
					this.levelLabel = new TextLabel(Fonts.fontSize18, "Lv. " + (int) channel.getType());
					this.levelLabel.setBaseColor(16777215);
					this.expLabel = new TextLabel(Fonts.fontSize18, "Exp  " + channel.getSize() + "/" + channel.getCount());
					this.expLabel.setBaseColor(16777215);
				} else {
					this.jobLabel = new TextLabel(Fonts.fontSize18, "被动技能无法提升等级");
					this.jobLabel.setBaseColor(16777215);
				}

				// A fixed 320 by 24 row, whatever the text length.
				this.setRect(this.posX, this.posY, 320, 24, this.alignment);
			}

			public void draw(Graphics g) {
				if (this.jobLabel != null) {
					this.jobLabel.place(this.getPosX(), this.getPosY(), 3);
					this.jobLabel.draw(g);
				} else {
					this.levelLabel.place(this.getLeft(), this.getPosY(), 6);
					this.levelLabel.draw(g);
					this.expLabel.place(this.getRight(), this.getPosY(), 10);
					this.expLabel.draw(g);
				}

			}
		}

		/**
		 * The icon file name is the chosen number plus ".png", e.g. 12 gives "12.png"; the row is
		 * icon + 16 + name wide, with the icon anchored left and the name right.
		 */
		private class SkillIconRow extends Sprite {
			private ImageLayer iconView;
			private TextLabel nameLabel;

			public SkillIconRow(Channel channel) {
				if (channel.getStatus() == 1) {
					this.iconView = new ImageLayer(loadImage((int) channel.getNumber() + ".png", 3));
				} else {
					this.iconView = new ImageLayer(loadImage((int) channel.getWidth() + ".png", 3));
				}

				this.nameLabel = new TextLabel(Fonts.fontSize24, channel.getName());
				this.nameLabel.setBaseColor(16777215);
				int x = this.posX;
				int y = this.posY;
				int rectWidth = this.iconView.getWidth() + 16;
				this.setRect(x, y, rectWidth + this.nameLabel.getWidth(), this.nameLabel.getHeight(),
						this.alignment);
			}

			public void draw(Graphics g) {
				this.iconView.place(this.getLeft(), this.getPosY() + 4, 36);
				this.iconView.draw(g);
				this.nameLabel.place(this.getRight(), this.getPosY(), 10);
				this.nameLabel.draw(g);
			}
		}
	}
}
