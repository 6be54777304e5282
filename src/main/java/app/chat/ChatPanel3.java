/*
 * Runs the chat screen: a row of channel tabs, a scrolling message list, a send and insert-item
 * button row, and an input field that shows the pending text. Text entered through an input dialog
 * is filtered, held in the shared static chatBuffer and shown in the field. Item words picked from
 * a selection dialog are appended as bracketed tokens and tracked in a MessageBuffer. Sending
 * packs the channel, text, attached items and optional whisper target into bytes sent as command
 * -101; on the world channel a server price query and a confirm dialog come first. Layout is
 * finished on the first draw, and touches are routed to the sub-widgets.
 */
package app.chat;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import app.arena.StatePacket;
import app.character.dialog.TitledPanel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.FrameCache;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.hud.StatusBar;
import app.ImageFilter;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.quest.SessionScreen;
import com.dy.ysjol.yijie.R;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.PropSelectDialog;
import app.ui.button.ChatMenuButton;
import app.ui.button.ChatTypeFourButton;
import app.ui.button.ChatTypeOneButton;
import app.ui.button.ChatTypeSixButton;
import app.ui.button.ChatTypeThreeButton;
import app.ui.button.ChatTypeTwoButton;
import app.ui.button.ExitButton;
import app.ui.button.FrameButton;
import app.ui.listener.ActionListener;
import app.ui.widget.CheckBox2;
import app.audio.SoundEffects;
import game.stats.BaseStats;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ysj.main.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class ChatPanel3 extends Sprite {

	private StatusBar screen;
	private TabBar tabBar;
	private ChatPanel messageList;
	private ImageLayer portrait;
	private ChatInputField inputField;
	private ButtonBar buttonBar;
	private FrameCache skin;
	/**
	 * Set on the first draw so the list height and the initial text are handled only once.
	 */
	private boolean layoutDone;
	private Image titleImage;
	/**
	 * Created lazily in draw, so press and onReleased must check it for null until the first frame
	 * has run.
	 */
	private TimedBar tooltip;
	/**
	 * When set before the first draw, that draw sends it to the message list and forces
	 * SessionScreen.mode to 1, and initTabs then skips its own tab choice.
	 */
	private String initialText;

	public ChatPanel3() {
		screen = new StatusBar();
		titleImage = loadImage("title_liaotian.png", 30);
		buttonBar = new ButtonBar(screen.getBarRight() - 40, screen
				.getBarBottom() - 48, 10);
		messageList = new ChatPanel(screen.getBarLeft() + 40,
				screen.getBarBottom() + 10, 870, 350, 3,
				new ChatInputListener());
		messageList.setFont(Fonts.fontSize20);
		// Built after messageList because every tab button is constructed with messageList; built
		// earlier, they would receive null.
		tabBar = new TabBar(screen.getBarLeft() + 210,
				screen.getBarBottom() + 6, 36);
		// A screen-wide strip 74 pixels high becomes the bottom bar; draw anchors the button bar
		// and input field to its position each frame.
		Image bgImg = Image.createEmpty(GameCanvas.screenWidth, 74);
		Graphics gfx = bgImg.getGraphics();
		gfx.setRgb(0x0);// black background, made translucent below
		gfx.fillRect(0, 0, bgImg.getWidth(), bgImg.getHeight());
		portrait = new ImageLayer(ImageFilter.adjustColor(bgImg, 0xe5, 0x00, 0x00,
				0x00));
		// Height fits two lines of the 20-size font plus 2 pixels each, e.g. a line height of 24
		// gives 52.
		inputField = new ChatInputField(screen.getLeft() + 28,
				screen.getBottom() - 65, 680,
				(Fonts.fontSize20.getLineHeight() + 2) * 2,
				20);
	}

	/**
	 * Walks the attached items from the end and drops any whose name no longer appears in
	 * chatBuffer, e.g. after the text was edited in a dialog; going backwards keeps the remaining
	 * indices valid while removing.
	 */
	private void refreshMessages() {
		if (messages != null) {
			for (int i = messages.count() - 1; i >= 0; i--) {
				String name = messages.getName(i);
				if (chatBuffer.indexOf(name) < 0) {
					messages.removeValue(i);
					messages.removeObject(name);
					messages.removeByte(i);
				}
			}
		}
	}

	/**
	 * Pending text shown in the input field and sent by sendPendingChat; because it is static,
	 * every panel instance shares it and it outlives a single panel.
	 */
	private static String chatBuffer = "";
	/**
	 * Whisper name set by ChatInputListener.accept; an empty string means no target is chosen.
	 */
	private static String whisperTarget = "";
	private MessageBuffer messages;

	/**
	 * Returns at once on empty text. Packet order: channel byte, filtered text ("*" if the filter
	 * returns null), item count byte, then per item its name, int value and flag byte, and on the
	 * whisper channel the target name or a single space. The whisper channel with no target and
	 * channel 0 both send channel byte 1; e.g. limit 2 with an empty target writes byte 1 yet
	 * still appends " ".
	 */
	private void sendPendingChat() {
		if (chatBuffer == null || chatBuffer.length() == 0) {
			return;
		}

		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			final ExtendedDataOutput out = new ExtendedDataOutput(stream);
			
			if (messageList.getLimit() == 2)
			{
				if (whisperTarget.length() == 0)
				{
					out.writeByte(1);
				} else {
					out.writeByte(messageList.getLimit());
				}
			}
			else if (messageList.getLimit() == 0)
			{
				out.writeByte(1);
			} else {
				out.writeByte(messageList.getLimit());
			}

			WordFilter filter = new WordFilter();
			String cleaned = filter.maskBadWords(chatBuffer);
			out.writeUTF(cleaned == null ? "*" : cleaned);

			if (messages == null) {
				out.writeByte(0);
			} else {

				// The count fits in a byte because addMessage never stores more than 9 items.
				out.writeByte(messages.count());
				for (int i = 0; i < messages.count(); i++) {
					out.writeUTF(messages.getName(i));
					out.writeInt(messages.getValueAt(i));
					out.writeByte(messages.getFlag(i));
				}
			}

			if (messageList.getLimit() == 2) {
				// 如果是密聊模式，需要发送对象的名字
				if (whisperTarget.length() > 0) {
					out.writeUTF(whisperTarget);
				} else {
					out.writeUTF(" ");
				}
			}

			byte[] data = stream.toByteArray();
			stream.close();
			out.close();

			GameMain.screenFont.sendCommandWithData((byte) -101, data);
		} catch (IOException e) {
			e.printStackTrace();
			messages = null;
		}

		// Reached after success and after an IOException alike, so a failed packet still discards
		// the text and attached items.
		chatBuffer = "";
		inputField.setDisplayText(chatBuffer);
		messages = null;
	}

	@Override
	public void press(final int x, final int y) {
		if (tabBar.isInside(x, y)) {
			tabBar.press(x, y);
		} else if (messageList.getLimit() != 64 && // system mode
				buttonBar.isInside(x, y)) {
			buttonBar.press(x, y);
		} else if (messageList.isInside(x, y)) {
			if (tooltip != null) {
				tooltip.start();
			}
			messageList.press(x, y);
		} else if (inputField.isInside(x, y)) {
			inputField.press(x, y);
		}
	}

	public void setInitialText(final String text) {
		initialText = text;
	}

	/**
	 * Keeps at most 9 attached items; when full, refreshMessages first prunes items whose text was
	 * deleted. An accepted item appends "[message]" to chatBuffer, e.g. "sword" becomes "[sword]",
	 * and the field is laid out again.
	 */
	public void addMessage(String message, int type, byte index) {
		if (messages == null) {
			messages = new MessageBuffer();
		}

		if (messages.count() >= 9) {
			refreshMessages();
		}

		// 过滤掉重复的数据
		if (messages.count() < 9 && !messages.isVisible(type)) {
			String display = "[" + message + "]";
			messages.addText(display);
			messages.addValue(type);
			messages.addByte(index);
			chatBuffer = chatBuffer + display;
			inputField.setDisplayText(chatBuffer);
		}
	}

	@Override
	public void draw(final Graphics g) {
		screen.draw(g);
		g.drawImageAligned(titleImage, screen.getLeft() + 10, screen.getBarBottom() - 5,
				36);
		if (screen.getBottom() > GameCanvas.screenHeight) {
			portrait.place(screen.getLeft(), GameCanvas.screenHeight - 20, 36);
		} else {
			portrait.place(screen.getLeft(), screen.getBottom() - 16, 36);
		}
		buttonBar.place(portrait.getRight() - 30, portrait.getPosY(), 10);
		messageList.place(screen.getBarLeft() + 50,
				screen.getBarBottom() + 10, 20);
		tabBar.place(screen.getBarLeft() + 210,
				screen.getBarBottom() - 11, 36);
		inputField.place(portrait.getLeft() + 28, portrait.getPosY(), 6);
		if (!layoutDone) {
			layoutDone = true;
			// the list reaches down to the top of the bottom bar
			int listHeight = portrait.getTop() - messageList.getTop();
			messageList.setRect(messageList.getLeft(), messageList.getTop(),
					messageList.getWidth(), listHeight, 20);
			if (initialText != null) {
				// Mode 1 is the value applyChannel stores for the whisper channel (2), so the
				// stored tab matches the text being sent.
				SessionScreen.mode = 1;
				messageList.sendText(initialText);
			}
		}
		portrait.draw(g);
		// Called every frame but does its work only once, on the first call.
		tabBar.initTabs();
		tabBar.draw(g);
		messageList.draw(g);
		// Sized once from the list height; afterwards it is only moved beside the list and fed the
		// list's scroll metrics each frame.
		if (tooltip == null) {
			tooltip = new TimedBar(screen.getRight() - 5,
					screen.getTop() + 32, messageList.getHeight(), 24);
		}
		tooltip.place(messageList.getRight() + 5, messageList.getTop(), 20);
		tooltip.adjust(messageList.getTop(), messageList.getTopY(),
				messageList.getTotalHeight(), messageList.getHeight(),
				messageList.getOverflow());
		tooltip.draw(g);
		buttonBar.draw(g);
		inputField.draw(g);
	}

	@Override
	public void release(final int x, final int y) {
		tabBar.release(x, y);
		buttonBar.release(x, y);
		messageList.release(x, y);
		inputField.release(x, y);
	}

	@Override
	public void onReleased(final int x, final int y) {
		messageList.onReleased(x, y);
		if (messageList.isInside(x, y) && tooltip != null) {
			tooltip.start();
		}
	}

	public ChatPanel getMessageList() {
		return messageList;
	}

	@Override
	public void onDetach() {
		screen.dispose();
		buttonBar.dispose();
		messageList.dispose();
		tabBar.dispose();
		inputField.dispose();
	}

	/**
	 * Callback handed to the message list. accept receives a player name: null becomes a single
	 * space, the player's own name is ignored, and any other name selects tab 1, becomes the
	 * whisper target, is measured for the label and opens the input dialog.
	 */
	public class ChatInputListener implements TextCallback {

		private ChatSender sender = new ChatSender();
		/**
		 * Time of the last accepted text; ChatSender uses it as a rate limit.
		 */
		long lastSentAt;

		@Override
		public void accept(String name) {
			if (name == null) {
				name = " ";
			}
			if (name.equals(BattleScene.player.name)) // 如果是自己
			{
				return;
			}

			if (tabBar != null) {
				tabBar.selectTab(1); // select the second button
			}
			whisperTarget = name;
			inputField.measureTarget();
			sender.openInputDialog();
		}

		public class ChatSender extends Component {
			@Override
			public void playSound(final String label, final int id) {
				if (System.currentTimeMillis() - lastSentAt > 3000L) {
					chatBuffer = label;
					inputField.setDisplayText(chatBuffer);
					lastSentAt = System.currentTimeMillis();
				} else {
					String toast = "您说话太快了，坐下来喝杯茶休息下吧！";
					Fonts.broadcastMessage(toast, 1);
				}

			}

			/**
			 * The dialog callback clears the field when the filter gives null or empty text,
			 * passes any other text through playSound, then removes the most recently added child
			 * view of the root layout.
			 */
			public void openInputDialog() {

				InputDialog dialog = new InputDialog("请输入聊天内容！",
						R.layout.chatinput,
						R.id.chatEditText, 50, new InputCallback() {
							@Override
							public void onInput(EditText edit) {
								String label = edit.getText().toString();
								WordFilter filter = new WordFilter();
								String filtered = filter.maskBadWords(label);
								if (filtered == null) {
									inputField.setDisplayText("");
								}

								if (filtered != null && filtered.length() == 0) {
									inputField.setDisplayText("");
								}

								if (filtered != null && !filtered.equals("")) {
									playSound(filtered, 0);
								}
								int currentView = GameActivity.rootLayout
										.getChildCount() - 1;
								GameActivity.removeViewAt(currentView);
							}
						});

			}
		};

	}

	/**
	 * Holds two frame buttons placed right to left 95 pixels apart: Send at the right edge and
	 * Insert 95 pixels left of it. Press selects the first button hit. Release fires onClaim only
	 * on a button whose onNormalClick is true and that still contains the point, then clears every
	 * button's selection.
	 */
	private class ButtonBar extends Sprite {

		private Vector buttons;

		public ButtonBar(int x, int y, int ANCHOR) {
			setRect(x, y, 200, 44, ANCHOR);
			buttons = new Vector<>();
			addButton(new SendButton(skin));
			addButton(new InsertWordButton(skin));
		}

		private void addButton(final FrameButton button) {
			buttons.addElement(button);
		}

		@Override
		public void press(final int x, final int y) {
			for (int i = 0; i < buttons.size(); i++) {
				FrameButton button = (FrameButton) buttons.elementAt(i);
				if (button.isInside(x, y)) {
					button.setSelected(true);
					break;
				}
			}
		}

		@Override
		public void draw(final Graphics g) {
			for (int i = 0; i < buttons.size(); i++) {
				FrameButton button = (FrameButton) buttons.elementAt(i);
				button.place(getRight() - i * 95,
						getPosY(), 10);
				button.draw(g);
			}
		}

		@Override
		public void release(final int x, final int y) {
			for (int i = 0; i < buttons.size(); i++) {
				FrameButton button = (FrameButton) buttons.elementAt(i);
				if (button.onNormalClick()) {
					if (button.isInside(x, y)) {
						button.onClaim();
					}

				}
				button.setSelected(false);
			}
		}

		@Override
		public void onDetach() {
			for (int i = 0; i < buttons.size(); i++) {
				((FrameButton) buttons.elementAt(i)).dispose();
			}
		}

	}

	/**
	 * Opens a PropSelectDialog; the chosen item is attached through addMessage.
	 */
	public class InsertWordButton extends FrameButton {
		public InsertWordButton(final FrameCache p) {
			super(p);
		}

		private class InsertWordAction implements ActionListener {
			@Override
			public void prepare() {
			}

			@Override
			public void onItemSelect(final BaseStats item) {
				// getMp becomes the type used in the duplicate check and sent as the item's int;
				// getStar becomes the flag byte.
				addMessage(item.getText(), item.getMp(), item.getStar());
			}
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 0x4, 1);
			PropSelectDialog dialog = new PropSelectDialog();
			dialog.setListener(new InsertWordAction());
			GameMain.pushScreen(dialog);
		}

		@Override
		protected Image createFrameIcon() {
			return loadImage("word_charu.png", 30);
		}
	}

	public class SendButton extends FrameButton {
		public SendButton(final FrameCache p) {
			super(p);
		}

		/**
		 * On the world channel (32) it registers SendAction, shows the wait screen and asks the
		 * server with command -6 and value 1, leaving the reply to decide. Every other channel
		 * sends at once.
		 */
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 0x4, 1);
			// 世界频道
			if (messageList.getLimit() == 32) {

				GameMain.screenFont.registerHandler(new SendAction());
				Fonts.showWaitScreen();

				try {
					GameMain.screenFont.sendCommandWithValue((byte) -6, (byte) 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				sendPendingChat();
			}
		}

		@Override
		protected Image createFrameIcon() {
			return loadImage("word_fasong.png", 30);
		}

		public class SendAction extends StatePacket {

			/**
			 * Hides the wait screen on any reply; only type 1 continues. If getValueA is not
			 * greater than getRight, a confirm dialog shows that cost; otherwise the
			 * insufficient-coins dialog shows it.
			 */
			@Override
			protected void onClaim() {
				Fonts.hideWaitScreen();
				if (getType() == 1) {
					if (getValueA() <= getRight()) {
						GameMain.pushScreen(new SendConfirmDialog(getValueA()));
					} else {
						GameMain.pushScreen(new InsufficientCoinsDialog(
								getValueA()));
					}
				}
			}
		}

		/**
		 * A message panel with the required amount; finishing it removes this component from the
		 * screen stack.
		 */
		private class InsufficientCoinsDialog extends Component {
			private TitledPanel dialog;

			public InsufficientCoinsDialog(final int value) {

				String message = "¤ffffff您的金币不足¤F3F317" + value
						+ "¤ffffff个，不能使用世界聊天！";

				dialog = new TitledPanel(message, GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3) {
					@Override
					public void finish() {
						SoundEffects.playSound((byte) 0x4, 1);
						GameMain.removeScreen(InsufficientCoinsDialog.this);
					}
				};
			}

			@Override
			public void press(final int x, final int y) {
				if (dialog.isInside(x, y)) {
					dialog.press(x, y);
				}
			}

			@Override
			public void draw(final Graphics g) {
				dialog.draw(g);
			}

			@Override
			public void release(final int x, final int y) {
				dialog.release(x, y);
			}
		}

		/**
		 * Shows the cost in its title; confirming removes the dialog and then calls
		 * sendPendingChat, so the pending text and items go out at that moment.
		 */
		private class SendConfirmDialog extends BaseQuestScreen {
			private int cost;
			private CheckBox2 panel;

			public SendConfirmDialog(final int value) {
				this.cost = value;
				panel = new CheckBox2();
				place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
						3);
			}

			@Override
			public void draw(final Graphics g) {
				super.draw(g);
			}

			@Override
			protected String getTitle() {
				StringBuffer stringbuffer = new StringBuffer();
				stringbuffer.append("¤ffffff");
				stringbuffer.append("『").append("¤ff0000").append("世界")
						.append("¤ffffff").append("』发送");
				stringbuffer.append("需消耗");
				stringbuffer.append("¤FFD700").append(cost + "金币");
				stringbuffer.append("¤ffffff").append("确定要发送吗？");
				return stringbuffer.toString();
			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				sendPendingChat();
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}
		}
	}

	/**
	 * Draws a label area at the left (channel icon plus whisper target) and wraps the text in the
	 * remaining width minus a 6-pixel gap. Tapping it opens the command dialog.
	 */
	public class ChatInputField extends Sprite {
		private boolean pressed;
		private byte blinkCounter;
		private ChatTargetLabel targetLabel;
		private CommandInput commandInput;
		private TextLabel textLabel;
		/**
		 * Channel seen on the previous frame; -1 forces the check on the first frame.
		 */
		private int lastChannel = -1;

		public ChatInputField(final int x, final int y, final int WIDTH,
				final int HEIGHT, final int ANCHOR) {
			setRect(x, y, WIDTH, HEIGHT, ANCHOR);
			targetLabel = new ChatTargetLabel(x, y, HEIGHT, 20);
			commandInput = new CommandInput();
			textLabel = new TextLabel(2, Fonts.fontSize20, chatBuffer);
			textLabel.setBaseColor(0xffffff);
		}

		/**
		 * With empty text the caret sits just after the label, centred on the field; otherwise it
		 * follows the end of the last text line.
		 */
		private void drawCaret(final Graphics g) {
			g.setFont(Fonts.fontSize20);
			if (chatBuffer.length() == 0) {
				g.drawText("I", getLeft() + targetLabel.getWidth() + 6,
						getPosY() - Fonts.fontSize20.getLineHeight() / 2, 20);
			} else {
				g.drawText("I", textLabel.getEndX(), textLabel.getEndY() - 3, 20);
			}
		}

		/**
		 * Unknown channel values give an empty name, as 0 does.
		 */
		private String channelName(final int type) {
			String name = "";
			switch (type) {
			case 0:
				name = "";
				break;
			case 1:
				name = "『普通』";
				break;
			case 2:
				name = "『密语』";
				break;
			case 4:
				name = "『队伍』";
				break;
			case 8:
				name = "『公会』";
				break;
			case 16:
				name = "『区域』";
				break;
			case 32:
				name = "『世界』";
				break;
			case 64:
				name = "『系统』";
				break;
			case 256:
				name = "『号角』";
				break;
			case 1024:
				name = "『公告』";
				break;
			}
			return name;
		}

		/**
		 * Unknown channel values stay white, as 0 and 1 do.
		 */
		private int channelColor(final int type) {
			int colorV = 0xffffff;
			switch (type) {
			case 0:
				colorV = 0xffffff;
				break;
			case 1:
				colorV = 0xffffff;
				break;
			case 2:
				colorV = 0xba55d3;
				break;
			case 4:
				colorV = 0x6a5acd;
				break;
			case 8:
				colorV = 0x00fa9a;
				break;
			case 16:
				colorV = 0xed9121;
				break;
			case 32:
				colorV = 0xff0000;
				break;
			case 64:
				colorV = 0xffcc33;
				break;
			case 256:
				colorV = 0xffcc33;
				break;
			case 1024:
				colorV = 0xffff00;
				break;
			}

			return colorV;
		}

		@Override
		public void press(final int x, final int y) {
			if (isInside(x, y)) {
				setPressed(true);
			}
		}

		/**
		 * Also writes the shared chatBuffer, so every path that changes the text goes through
		 * here. It lays out with the current label width, so a label width change needs another
		 * call (see draw).
		 */
		public void setDisplayText(final String text) {
			chatBuffer = text;
			textLabel.setTextLayout(text, getLeft() + targetLabel.getWidth() + 6,
					getPosY(), getWidth() - (targetLabel.getWidth() + 6), 6);
		}

		@Override
		public void draw(final Graphics g) {
			g.setFont(Fonts.fontSize20);

			targetLabel.place(getLeft(), getPosY(), 6);
			targetLabel.draw(g);

			// Text is clipped to the field; the clip and default font are restored at the end of
			// draw.
			g.clipRect(getLeft(), getTop(), getWidth(), getHeight());
			g.setRgb(0x00ffffff);

			if (lastChannel != messageList.getLimit()) {
				// Only switching to or from the whisper channel changes the label width, through
				// the target text, so only then is the text laid out again.
				if (lastChannel == 2 || messageList.getLimit() == 2) {
					setDisplayText(chatBuffer);// the whisper prefix changes the label width
				}
				lastChannel = messageList.getLimit();
			}

			// A single line is centred on the field's middle; wrapped text starts at the field's
			// top.
			if (textLabel.getLineCount() <= 1) {
				textLabel.place(getLeft() + targetLabel.getWidth() + 6,
						getPosY(), 6);
			} else {
				textLabel.place(getLeft() + targetLabel.getWidth() + 6, getTop(),
						20);
			}

			textLabel.draw(g);

			if (blinkCounter++ <= 10) {
				drawCaret(g);
			} else if (blinkCounter++ > 19) {
				blinkCounter = 0;
			}

			g.setFont(GameCanvas.defaultFont);
			g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

		public void setPressed(final boolean value) {
			pressed = value;
		}

		@Override
		public void release(final int x, final int y) {
			if (isPressed() && isInside(x, y)) {
				if (messageList.getLimit() != 64) {
					SoundEffects.playSound((byte) 0x4, 1);
					commandInput.openCommandDialog();
				} else {
					GameMain.pushScreen(new ChatMessageBox("系统功能，您不能输入！",
							GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 3));
				}
			}
			setPressed(false);
		}

		public boolean isPressed() {
			return pressed;
		}

		@Override
		public void onDetach() {
			targetLabel.dispose();
		}

		public void measureTarget() {
			targetLabel.measureTargetText();
		}

		/**
		 * Its width is the icon width, plus the measured target text on the whisper channel when a
		 * target exists; the input field reads that width to offset its text.
		 */
		public class ChatTargetLabel extends Sprite {

			private Image channelIcon;
			private String label = "";
			private String targetText = "";
			private int textWidth;
			private int iconWidth;
			private int lastChannelType = -1;

			public ChatTargetLabel(final int x, final int y, final int height,
					final int anchor) {
				setRect(x, y, 4, height, anchor);
			}

			@Override
			public void draw(final Graphics g) {
				updateChannelIcon();
				g.setRgb(channelColor(messageList.getLimit()));

				if (channelIcon != null) {
					g.drawImageAligned(channelIcon, getLeft(), getPosY(), 6);
				}
				width = iconWidth;
				g.setFont(Fonts.fontSize20);
				if (messageList.getLimit() == 2) {
					if (whisperTarget.length() > 0) {
						width = iconWidth + textWidth;
						g.drawText(targetText, posX + iconWidth + 2,
								getPosY() - Fonts.fontSize20.getLineHeight() / 2
										- 2,
								20);
					}
				}
			}

			/**
			 * Reloads the icon only when the channel changes; the file name uses
			 * ChatHistory.toChannelIndex of the channel.
			 */
			public void updateChannelIcon() {
				if (lastChannelType != messageList.getLimit()) {
					byte index = ChatHistory
							.toChannelIndex(messageList.getLimit());
					channelIcon = loadImage("chat_icon_type_" + index + ".png",
							30);
					channelName(messageList.getLimit()).length();
					iconWidth = 0;
					if (channelIcon != null) {
						iconWidth = channelIcon.getWidth();
					}
					width = iconWidth + textWidth;
					lastChannelType = messageList.getLimit();
				}
			}

			/**
			 * Sums per-character widths of "to NAME:", e.g. the name "Al" gives the six characters
			 * of "to Al:".
			 */
			public void measureTargetText() {
				targetText = "to " + ChatPanel3.whisperTarget + ":";
				int length = targetText.length();
				textWidth = 0;
				for (byte i = 0; i < length; i++) {
					textWidth += Fonts.fontSize20.charWidth(targetText.charAt(i));
				}
			}
		}

		/**
		 * The two exact phrases "open test mode" and "close test mode" create or delete a private
		 * test.cfg file and show a toast. Any other text becomes the pending buffer, with no rate
		 * limit, unlike ChatSender.
		 */
		public class CommandInput extends Component {
			@Override
			public void playSound(final String label, final int id) {
				if (label.equals("open test mode")) {
					try {
						GameActivity.instance.openFileOutput("test.cfg",
								Context.MODE_PRIVATE);
						Toast.makeText(GameActivity.instance, "开启测试模式",
								Toast.LENGTH_LONG).show();
					} catch (FileNotFoundException e) {
						Toast.makeText(GameActivity.instance, "开启测试模式发生异常",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} else if (label.equals("close test mode")) {
					GameActivity.instance.deleteFile("test.cfg");
					Toast.makeText(GameActivity.instance, "关闭测试模式",
							Toast.LENGTH_LONG).show();
				} else {
					chatBuffer = label;
					inputField.setDisplayText(chatBuffer);
				}
			}

			/**
			 * With pending text the dialog opens pre-filled with it, so editing replaces the whole
			 * buffer; otherwise it opens empty. Both callbacks filter the same way as ChatSender's
			 * dialog.
			 */
			public void openCommandDialog() {
				if (chatBuffer.length() > 0) {
					InputDialog commandEdit = new InputDialog(chatBuffer,
							"请输入聊天内容！", R.layout.chatinput,
							R.id.chatEditText, 50, new InputCallback() {
								@Override
								public void onInput(EditText edit) {
									String label = edit.getText().toString();
									WordFilter filter = new WordFilter();
									String filtered = filter
											.maskBadWords(label);
									if (filtered == null) {
										inputField.setDisplayText("");
									}

									if (filtered != null
											&& filtered.length() == 0) {
										inputField.setDisplayText("");
									}

									if (filtered != null
											&& !filtered.equals("")) {
										playSound(filtered, 0);
									}

									int currentView = GameActivity.rootLayout
											.getChildCount() - 1;

									GameActivity.removeViewAt(currentView);
								}
							});
				} else {
					InputDialog commandEdit = new InputDialog("请输入聊天内容！",
							R.layout.chatinput,
							R.id.chatEditText, 50, new InputCallback() {
								@Override
								public void onInput(EditText edit) {
									String label = edit.getText().toString();
									WordFilter filter = new WordFilter();
									String filtered = filter
											.maskBadWords(label);
									if (filtered == null) {
										inputField.setDisplayText("");
									}

									if (filtered != null
											&& filtered.length() == 0) {
										inputField.setDisplayText("");
									}

									if (filtered != null
											&& !filtered.equals("")) {
										playSound(filtered, 0);
									}

									int currentView = GameActivity.rootLayout
											.getChildCount() - 1;
									GameActivity.removeViewAt(currentView);
								}
							});

				}
			}
		}

	}

	/**
	 * Six tab buttons placed left to right 119 pixels apart, indices 0 to 5. The selected tab is
	 * tracked in selected, and SessionScreen.mode records it for the next time the panel opens.
	 */
	private class TabBar extends Sprite {

		private Vector tabs;
		private ChatMenuButton selected;
		private boolean initialized;

		public TabBar(final int x, final int y, final int ANCHOR) {
			setRect(x, y, 800, 64, ANCHOR);
			tabs = new Vector<>();
			addTab(new ChatTypeOneButton(messageList));
			addTab(new ChatTypeTwoButton(messageList));
			addTab(new ChatTypeThreeButton(messageList));
			addTab(new ChatTypeFourButton(messageList));
			addTab(new ChatTypeSixButton(messageList));
			addTab(new ExitButton(messageList));
		}

		private void addTab(final ChatMenuButton tab) {
			tabs.addElement(tab);
		}

		/**
		 * Maps the tab's channel to a mode: 0 or 1 to 0, 2 to 1, 4 to 2, 8 to 3, 32 to 4; other
		 * channels leave the mode unchanged. initTabs later passes that mode to selectTab as a tab
		 * index.
		 */
		private void applyChannel(final ChatMenuButton selected) {
			switch (selected.getSize()) {
			case 0:
			case 1:
				SessionScreen.mode = 0;
				break;
			case 2:
				SessionScreen.mode = 1;
				break;
			case 4:
				SessionScreen.mode = 2;
				break;
			case 8:
				SessionScreen.mode = 3;
				break;
			case 32:
				SessionScreen.mode = 4;
				break;
			}
		}

		@Override
		public void press(final int x, final int y) {
			for (int i = 0; i < tabs.size(); i++) {
				final ChatMenuButton tab = (ChatMenuButton) tabs.elementAt(i);
				if (tab.isInside(x, y)) {
					tab.setSelected(true);
					break;
				}
			}
		}

		@Override
		public void draw(final Graphics g) {
			for (int i = 0; i < tabs.size(); i++) {
				final ChatMenuButton tab = (ChatMenuButton) tabs.elementAt(i);
				tab.place(getLeft() + i * 119,
						getBottom(), 36);
				tab.draw(g);
			}
		}

		@Override
		public void release(final int x, final int y) {
			for (int i = 0; i < tabs.size(); i++) {
				final ChatMenuButton tab = (ChatMenuButton) tabs.elementAt(i);
				if (tab.onNormalClick()) {
					if (tab.isInside(x, y) && !tab.isSelected())
					{
						selected.markSelected(false);
						selected = tab;
						selected.onClaim();
						applyChannel(selected);
					}
				}
				tab.setSelected(false);
			}
		}

		/**
		 * Runs once. With initial text it selects nothing, since the first draw handles that text.
		 * Otherwise it restores the stored tab when a session has started, or claims the first
		 * tab.
		 */
		public void initTabs() {
			if (!initialized) {
				initialized = true;
				if (initialText == null)
				{
					inputField.measureTarget();
					if (SessionScreen.started) {
						tabBar.selectTab(SessionScreen.mode);
					} else {
						selected = ((ChatMenuButton) tabs.firstElement());
						selected.onClaim();
					}
				}
			}

		}

		@Override
		public void onDetach() {
			for (int i = 0; i < tabs.size(); i++) {
				((ChatMenuButton) tabs.elementAt(i)).dispose();
			}
		}

		/**
		 * Does nothing if tab k is already selected; k must be 0 to 5, or elementAt throws.
		 */
		public void selectTab(final int k) {
			final ChatMenuButton currentPage = (ChatMenuButton) tabs
					.elementAt(k);

			if (!currentPage.isSelected()) {
				if (selected != null) {
					selected.markSelected(false);
				}
				selected = currentPage;
				selected.onClaim();
			}
		}

	}

	/**
	 * Wraps a titled panel as a screen component that forwards press, draw and release, and
	 * disposes the panel when removed.
	 */
	public class ChatMessageBox extends Component {

		private MessageBoxDialog box;

		public ChatMessageBox(final String message, final int x, final int y,
				final int anchor) {
			box = new MessageBoxDialog(message, x, y, anchor);
		}

		public class MessageBoxDialog extends TitledPanel {
			public MessageBoxDialog(final String message, final int x,
					final int y, final int anchor) {
				super(message, x, y, anchor);
			}

			@Override
			public void finish() {
				GameMain.pushScreen((Component) null);
			}
		}

		@Override
		public void onRemoved() {
			box.dispose();
		}

		@Override
		public void press(final int x, final int y) {
			box.press(x, y);
		}

		@Override
		public void draw(final Graphics g) {
			box.draw(g);
		}

		@Override
		public void release(final int x, final int y) {
			box.release(x, y);
		}
	}

}
