/*
 * Lets the player compose a server-wide broadcast and choose how many times to send it. The
 * window's input row holds a message box filled through an Android text dialog with bad words
 * masked, a pager that picks the count, and a send button. A badge shows a scaled icon and an
 * amount taken from the player stats. Send opens a confirmation screen which, when confirmed,
 * packs the stats' getMp() value, the count and the message into command -54 and closes the chat
 * panel.
 */
package game.ui.panel2;

import android.widget.EditText;
import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.digits.NumberLabelK;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.Pager;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import game.stats.BaseStats;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;
import com.dy.ysjol.yijie.R;
import ysj.main.GameActivity;

public class ChatPanel extends Component {

	private BaseStats player;
	private ChatWindow window;

	public ChatPanel(BaseStats stats) {
		player = stats;
		window = new ChatWindow();
	}

	private void exit() {
		GameMain.removeScreen(this);
	}

	@Override
	public void press(int x, int y) {
		// Presses outside the window are ignored rather than closing it; only the close button or
		// a confirmed send exits.
		if (window.isInside(x, y)) {
			window.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		window.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		window.draw(g);
	}

	@Override
	public void release(int x, int y) {
		window.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		window.onReleased(x, y);
	}
	
	/**
	 * Confirmation screen built on BaseQuestScreen; its getRight override performs the send.
	 */
	private class SendConfirmDialog extends BaseQuestScreen {
		
		private BaseStats player;
		private int count;

		public SendConfirmDialog(BaseStats player,int count) {
			super();
			this.player = player;
			this.count = count;
			place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		@Override
		protected String getTitle() {
			// With count 3 the title reads 确定发送¤00ff003¤ffffff次¤E3170D全服喊话¤ffffff吗？, which colors
			// the count and the broadcast phrase.
			return "确定发送" + "¤00ff00" + count + "¤ffffff" + "次" + "¤E3170D"+ "全服喊话"
					+"¤ffffff" + "吗？";
		}

		@Override
		protected void getRight() {
			// Closes this dialog first. The text comes from the chat window's message box, where
			// message stays null until something has been entered.
			GameMain.removeScreen(this);
			String text = ChatPanel.this.window.inputRow.messageBox.message;
			// Missing or empty text shows a notice and leaves the chat panel open.
			if (text == null || text.equals("")) {
					Fonts.broadcastMessage(
							"请先输入内容", 2);
			} else {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bos);
					// Payload: an int from player.getMp(), the count, then the message as UTF.
					dos.writeInt(player.getMp());
					dos.writeInt(count);
					dos.writeUTF(ChatPanel.this.window.inputRow.messageBox.message);
					byte[] credential = bos.toByteArray();
					bos.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData(
							((byte) -54), credential);
					exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not sending threw, so the chat panel closes in both cases; on
				// success exit has already run once.
				exit();
			}
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	private class ChatWindow extends ItemPanel {
		private ChatInputRow inputRow;

		public ChatWindow() {
			super(360);
			addItem(new ChatCloseButton());
			addItem(new PinnedCaption());
			inputRow = new ChatInputRow(); // 输入栏目
			setLeftPanel(inputRow);
			// The badge draws its amount from the outer player field, and it takes its icon from
			// the stats passed in.
			setTopPanel(new CountBadge(player)); // 数量
		}
		
		
		private class PinnedCaption extends Sprite {

			private ImageLayer pinIcon;
			private TextLabel caption;

			public PinnedCaption() {
				pinIcon = new ImageLayer(loadImage("thumbtack.png", 6));
				caption = new TextLabel(Fonts.fontSize18, "输入喇叭内容");
				caption.setBaseColor(0xFFFFFF);
				setRect(posX, posY, pinIcon.getWidth() + 16
						+ caption.getWidth(),
						caption.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				pinIcon.place(getLeft(), getPosY() + 4,
						Graphics.BOTTOM | Graphics.LEFT);
				pinIcon.draw(g);
				caption.place(getRight(), getPosY(), Graphics.VCENTER
						| Graphics.RIGHT);
				caption.draw(g);
			}
		}

		private class CountBadge extends Sprite {

			private ImageLayer icon;
			private NumberLabelK text;

			public CountBadge(BaseStats stats) {
				// Scales the icon to 40% with integer division; for example, 80×60 becomes 32×24.
				Image srcIcon = stats.getFont();
				int w = srcIcon.getWidth() * 40 / 100;
				int h = srcIcon.getHeight() * 40 / 100;
				icon = new ImageLayer(Image.scaledOf(srcIcon, w, h));
				text = new NumberLabelK();
			}

			@Override
			public void draw(Graphics g) {
				icon.place(getLeft(), getPosY(), Graphics.VCENTER
						| Graphics.LEFT);
				icon.draw(g);
				// The amount is getMaxExp(), read again on each frame.
				text.layout("x" + player.getMaxExp(),
						icon.getRight() + 8, icon.getPosY(), Graphics.VCENTER
								| Graphics.LEFT);
				text.draw(g);
			}
		}

		private class ChatInputRow extends Sprite {

			private MessageBox messageBox;
			private Pager charCounter;
			private SendButton sendButton;
			private NumberLabelF countLabel;

			public ChatInputRow() {
				// A 560×200 row; the message box spans its full width and is 96 px tall.
				setRect(posX, posY, 560, 200, alignment);
				messageBox = new MessageBox(getWidth(), 96);
				// getMaxExp() is read once here, so later changes to it do not reach the pager.
				charCounter = new Pager(1, player.getMaxExp());
				sendButton = new SendButton();
				countLabel = new NumberLabelF();
			}

			public void setText(String text) {
				messageBox.setMessage(text);
			}

			@Override
			public void draw(Graphics g) {
				messageBox.place(getPosX(), getTop(),
						Graphics.HCENTER | Graphics.TOP);
				messageBox.draw(g);
				sendButton.place(getRight() - 16, getBottom() - 16,
						Graphics.BOTTOM | Graphics.RIGHT);
				sendButton.draw(g);
				charCounter.place(getLeft() + 16, sendButton.getPosY() + 8,
						Graphics.LEFT | Graphics.VCENTER);
				charCounter.draw(g);
				// Shows at least 1 before the slash; for example, a pager value of 0 with
				// getMaxExp() of 5 reads "1/5".
				countLabel.layout(Math.max(1, charCounter.getValue()) 
						+ "/"
						+ player.getMaxExp(), 
						charCounter.getPosX(), charCounter.getTop(),
						Graphics.HCENTER | Graphics.BOTTOM);
				countLabel.draw(g);
			}

			@Override
			public void press(int x, int y) {
				// Checked in order: message box, then pager, then send button. A press on the send
				// button only selects it, and the send happens on release.
				if (messageBox.isInside(x, y)) {
					// Opens a native input capped at 25 characters. The callback trims the text,
					// masks filtered words and stores it only when non-empty, then removes the
					// last child of the activity's root layout in either case.
					new InputDialog("输入你要发送的喊话内容，最多25个字",R.layout.chatinput,R.id.chatEditText,25,new InputCallback(){

						@Override
						public void onInput(EditText editText) {

							String hhstr = editText.getText().toString();
							if (hhstr != null
									&& !hhstr.equals("")) {
								WordFilter f = new WordFilter();
								hhstr = f.maskBadWords(hhstr.trim());
								ChatPanel.this.window.inputRow.setText(hhstr);
							}
							GameActivity
									.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
						}		              
					
				});
					
			}else if (charCounter.isInside(x, y)) {
					charCounter.press(x, y);
				} else if (sendButton.isInside(x, y)) {
					sendButton.setSelected(true);
				}
			}

			@Override
			public void release(int x, int y) {
				// Fires only if onNormalClick() is true and the release is still inside the
				// button; selection is cleared either way.
				if (sendButton.onNormalClick()
						&& sendButton.isInside(x, y)) {
					sendButton.onClaim();
				}
				sendButton.setSelected(false);
				charCounter.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				charCounter.onReleased(x, y);
			}

			private class MessageBox extends Sprite {
				private ImageLayer background;
				private TextLabel text;
				private String message;

				public MessageBox(int width, int height) {
					setRect(posX, posY, width, height, alignment);
					background = new ImageLayer(loadImage("line9.png", 5));
				}

				public void setMessage(String text) {
					message = text;
					// Builds a new label on each call, wrapping at the box width minus 32.
					this.text = new TextLabel(Fonts.fontSize20, text,
							getWidth() - 32, 26);
					this.text.setBaseColor(0xFFFFFF);
				}

				@Override
				public void draw(Graphics g) {
					// Draws two background strips centered 32 and 80 px below the top; the text is
					// left-aligned to the strip and starts 8 px down.
					for (int i = 0; i < 2; i++) {
						background.place(getPosX(), getTop() + 32 + i * 48,
								Graphics.HCENTER | Graphics.VCENTER);
						background.draw(g);
					}
					// text stays null until setMessage is first called, so an empty box draws only
					// the strips.
					if (text != null) {
						text.place(background.getLeft(), getTop() + 8,
								Graphics.TOP | Graphics.LEFT);
						text.draw(g);
					}
				}
			}
		}

		private class SendButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_send.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				// Passes the pager's current value as the send count.
				GameMain
						.pushScreen(new SendConfirmDialog(player, window.inputRow.charCounter.getValue()));
			}
		}

		private class ChatCloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				exit();
			}
		}
	}
}
