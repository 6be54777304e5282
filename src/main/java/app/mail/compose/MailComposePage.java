/*
 * Builds a mail-writing page: a recipient strip on top, a right-hand body panel holding subject,
 * body text and up to four item attachments, plus close and send buttons. Each text field is
 * filled through an InputDialog callback that runs the input through WordFilter.maskBadWords and
 * keeps it in a TextLabel. Sending checks the body and recipient, asks for confirmation, then
 * writes recipient, subject, body and attachment ids into one payload sent as command 0x86, with a
 * handler registered to read the one-byte reply. The inner classes share the outer fields
 * recipient, compact, drawEnabled and listener2, which tie the panels, the send path and the close
 * path together.
 */
package app.mail.compose;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import com.dy.ysjol.yijie.R;
import app.sprite.ContainerSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.PropSelectDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.ActionListener;
import app.ui.widget.button.ButtonBase;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import game.stats.BaseStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Holds the panels and buttons added in the constructor and the state they all read; the only
 * public entry points are the constructors, draw and setCloseCallback.
 */
public class MailComposePage extends ItemPanel {

	private RecipientPanel recipientPanel;

	private MailBodyPanel bodyPanel;

	/**
	 * Never set in the shown code, so it stays false; when true the attachment area is neither
	 * drawn nor hit-tested, the body shows 7 ruled lines instead of 3 and accepts 180 characters
	 * instead of 75.
	 */
	private boolean compact;

	private WriteMailButton writeButton;

	/**
	 * Cleared by AddAttachmentButton.onClaim just before the prop picker is pushed and set back to
	 * true by AttachmentPickListener.prepare, so the page is hidden while the picker is showing.
	 */
	private boolean drawEnabled = true;

	/**
	 * Null means no recipient yet; SendButton refuses to send while it is null, and the recipient
	 * input dialog is the only code that changes it after construction.
	 */
	private String recipient;

	/**
	 * Invoked both by the close button and after a successful send, so the owner decides how the
	 * page goes away.
	 */
	private Callback listener2;

	public MailComposePage() {
		// Starts with no recipient, which leaves RecipientPanel tappable so the player can type a
		// name.
		this((String) null);
	}

	public MailComposePage(String recipient) {
		super(480);
		this.recipient = recipient;
		this.writeButton = new WriteMailButton();
		this.bodyPanel = new MailBodyPanel();
		// Built from the same value as the recipient field; with a non-null name the panel shows
		// it and ignores taps.
		this.recipientPanel = new RecipientPanel(recipient);
		this.addItem(writeButton);
		this.setRightPanel(bodyPanel);
		this.setTopPanel(recipientPanel);
		this.addItem(new CloseButton());
		this.addItem(new SendButton());
	}

	@Override
	public void draw(Graphics g) {
		// When false nothing of the page is drawn, children included, because they are drawn
		// through super.draw.
		if (drawEnabled) {
			super.draw(g);
		}
	}

	private class WriteMailButton extends Sprite {

		private ImageLayer pinImage;

		private TextLabel label;

		public WriteMailButton() {
			pinImage = new ImageLayer(loadImage("thumbtack.png", 6));
			label = new TextLabel(Fonts.fontSize24, "撰写邮件");
			label.setBaseColor(0xFFFFFF);
			// Width is pin image width + 16 px gap + label width; height follows the label alone.
			setRect(posX, posY, pinImage.getWidth() + 16 + label.getWidth(), label.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g) {
			pinImage.place(getLeft(), getPosY() + 4, 36);
			pinImage.draw(g);
			label.place(getRight(), getPosY(), 10);
			label.draw(g);
		}

	}

	private class CloseButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			// Only the callback closes anything; with no callback set the button just plays its
			// sound.
			if (listener2 != null) {
				listener2.onAction();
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
			// The body is checked before the recipient, so when both are missing only the
			// empty-body message appears; getText yields "" for a body that was never entered.
			if (bodyPanel.finish() == null || bodyPanel.finish().equals("")) {
				Fonts.broadcastMessage("邮件内容不能为空", 2);
				return;
			}
			if (recipient == null) {
				Fonts.broadcastMessage("收件人不能为空", 2);
			} else {
				// The confirmation dialog reads recipient and body again when confirmed, not when
				// this button was pressed.
				GameMain.pushScreen(new SendConfirmDialog());
			}
		}

		private class SendConfirmDialog extends BaseQuestScreen {

			public SendConfirmDialog() {
				// Places the dialog at half the screen width and height.
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				StringBuffer sb = new StringBuffer();
				sb.append("发送邮件给『").append("\u00a4FAFFF0");
				sb.append(recipient).append("\u00a4FFFFFF").append("』，确定吗？");
				return sb.toString();
			}

			@Override
			protected void getRight() {
				// The dialog is removed before serializing, so it closes even when building or
				// sending the payload throws.
				GameMain.removeScreen(this);
				try {
					// Registered before the command goes out so the reply has a receiver;
					// SendResultHandler unregisters itself after handling one reply.
					GameMain.screenFont.registerHandler(new SendResultHandler());

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(out);
					dos.writeUTF(recipient);
					// Field order is recipient, subject, body, attachment ids; a blank subject is
					// replaced by a fixed default subject so the field is never empty.
					if (bodyPanel.getTheme() != null && !bodyPanel.getTheme().equals(""))
						dos.writeUTF(bodyPanel.getTheme());
					else
						dos.writeUTF("无主题");
					dos.writeUTF(bodyPanel.finish()); // 邮件正文
					dos.writeIntArray(bodyPanel.getAttachmentIds());// 附件
					byte[] bytes = out.toByteArray();
					// Uses the same command value 0x86 that SendResultHandler.prepare returns as
					// its key.
					GameMain.screenFont.sendCommandWithData((byte)0x86, bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

		}

		private class SendResultHandler implements MessageHandler {

			@Override
			public String prepare() {
				// Returns the decimal string "134", the value of 0x86, used as the registration
				// key.
				return String.valueOf(0x86);
			}

			@Override
			public void handle(ByteArrayInputStream bais) {
				Fonts.hideWaitScreen();
				try {
					ExtendedDataInput data = new ExtendedDataInput(bais);
					// Codes 0 to 3 each show a message and only 0 calls listener2; any other code
					// shows nothing but still reaches the close and the unregister below.
					int result = data.readByte();
					switch (result) {
					case 0:
						Fonts.broadcastMessage("发送成功", 0);
						if (listener2 != null) {
							listener2.onAction();
						}
						break;
					case 1:
						Fonts.broadcastMessage("发送邮件失败", 2);
						break;
					case 2:
						Fonts.broadcastMessage("您不是会员不能发送附件", 2);
						break;
					case 3:
						Fonts.broadcastMessage("附件数量超出上限", 2);
						break;
					}

					data.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try/catch, so the handler is removed even when reading the reply
				// throws.
				GameMain.screenFont.unregisterHandler(prepare());
			}

		}

	}

	private class RecipientPanel extends Sprite {

		private ImageLayer recipientImage;

		private boolean isEmpty;

		private TextLabel nameLabel;

		public RecipientPanel(String recipient) {
			setRect(posX, posY, 160, 24, alignment);
			recipientImage = new ImageLayer(loadImage("word_to.png", 7));
			// Fixed at construction; after the dialog fills in a name this stays true, so tapping
			// again reopens the dialog and can replace the name.
			isEmpty = recipient == null;
			if (!isEmpty) {
				nameLabel = new TextLabel(Fonts.fontSize20 , recipient);
				nameLabel.setBaseColor(0xFFFFFF);
			}
		}

		@Override
		public void draw(Graphics g) {
			recipientImage.place(getLeft(), getPosY(), 6);

			recipientImage.draw(g);
			if (nameLabel != null) {
				nameLabel.place(recipientImage.getRight() + 24, recipientImage.getPosY(), 6);
				nameLabel.draw(g);
			}
		}

		@Override
		public void press(int x, int y) {
			if (isEmpty) {
				SoundEffects.playSound((byte) 4, 1);
				String message = "输入收件人的名称";
				int maxLength = 15;
				new InputDialog(message, R.layout.mailinput, R.id.mailEditText, maxLength, new InputCallback() {

					@Override
					public void onInput(EditText textInput) {
						// The input is trimmed here but not in the subject and body dialogs;
						// whitespace-only input leaves the recipient unchanged.
						String input = textInput.getText().toString().trim();
						if (input != null && !(input.equals(""))) {
							WordFilter filter = new WordFilter();
							input = filter.maskBadWords(input);
							recipient = input;
							nameLabel = new TextLabel(Fonts.fontSize20, recipient);
							nameLabel.setBaseColor(0xFFFFFF);
						}

						// Removes the last child of rootLayout whether or not the input was
						// accepted, so an empty entry still dismisses the input view.
						GameActivity.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
					}

				});
			}
		}

	}

	private class MailBodyPanel extends Sprite {

		private ThemePanel themePanel;

		private BodyTextPanel textPanel;

		private AttachmentPanel attachmentPanel;

		public MailBodyPanel() {
			// The body panel is the page width minus 64 px wide and 312 px high; the three
			// sub-panels take their width from it.
			setRect(posX, posY, MailComposePage.this.getWidth() - 64, 312, alignment);
			themePanel = new ThemePanel();
			textPanel = new BodyTextPanel();
			attachmentPanel = new AttachmentPanel();
		}

		@Override
		public void press(int x, int y) {
			// Hit tests go attachments first, and only when not compact, then subject, then body,
			// so a point where areas overlap goes to the earlier one.
			if (!compact && attachmentPanel.isInside(x, y)) {
				attachmentPanel.press(x, y);
			} else if (themePanel.isInside(x, y)) {
				themePanel.editTheme();
			} else if (textPanel.isInside(x, y)) {
				textPanel.editText();
			}
		}

		@Override
		public void draw(Graphics g) {
			themePanel.place(getLeft(), getTop(), 20);
			themePanel.draw(g);

			// Subject, body and attachments stack downward from the panel's top-left, each 8 px
			// below the bottom of the one above.
			textPanel.place(themePanel.getLeft(), themePanel.getBottom() + 8, 20);
			textPanel.draw(g);
			if (!compact) {
				attachmentPanel.place(textPanel.getLeft(), textPanel.getBottom() + 8, 20);
				attachmentPanel.draw(g);// 附件
			}

		}

		@Override
		public void release(int x, int y) {
			if (!compact) {
				attachmentPanel.release(x, y);
			}
		}

		@Override
		public void onReleased(int x, int y) {
			if (!compact) {
				attachmentPanel.onReleased(x, y);
			}
		}

		/**
		 * Returns the body text, or "" when none was entered; SendButton uses it both for the
		 * empty check and for the payload.
		 */
		public String finish() {
			return textPanel.getText();
		}

		@Override
		protected void onDetach() {
			if (themePanel != null)
				themePanel.dispose();
			if (textPanel != null)
				textPanel.dispose();
			if (attachmentPanel != null)
				attachmentPanel.dispose();
		}

		public String getTheme() {
			return themePanel.getText();
		}

		public int[] getAttachmentIds() {
			return attachmentPanel.getItemIds();
		}

		private class AttachmentPanel extends Sprite {

			private ImageLayer stripImage;

			private ImageLayer titleImage;

			private ContainerSprite attachmentList;

			private AddAttachmentButton addButton;

			private AttachmentItem selectedItem;

			private int itemWidth = 96;

			/**
			 * Holds the chosen props in the order they were picked; attachmentList is rebuilt from
			 * it after each addition.
			 */
			private Vector attachments;

			public AttachmentPanel() {
				setRect(posX, posY, MailBodyPanel.this.getWidth(), 144, alignment);
				attachments = new Vector();

				stripImage = new ImageLayer(loadImage("name_strip.png", 5));
				titleImage = new ImageLayer(loadImage("word_title_attachment.png", 7));
				addButton = new AddAttachmentButton();
			}

			@Override
			public void press(int x, int y) {
				if (attachmentList != null && attachmentList.isInside(x, y)) {
					attachmentList.press(x, y);
					// childAt can return null when the press falls between items; only a hit item
					// is marked pressed and remembered for release.
					AttachmentItem selected = (AttachmentItem) attachmentList.childAt(x, y);
					if (selected != null) {
						selected.setPressed(true);
						selectedItem = selected;
					}
				}

				// The add button is armed only while fewer than 4 items are attached, or when none
				// are attached yet.
				if (addButton.isInside(x, y)) {
					if (attachmentList == null) {
						addButton.setSelected(true);
					} else if (attachmentList.getCount() < 4) {
						addButton.setSelected(true);
					}
				}
			}

			public void addAttachment(BaseStats prop) {
				// At most 4 attachments; a fifth pick shows a message and leaves the list
				// unchanged.
				if (attachments.size() < 4) {
					attachments.addElement(prop);
					
					// The list grows 96 px per item up to the panel width minus 48; with 3 items
					// and a 400 px panel the width is min(352, 288) = 288.
					int width = Math.min(getWidth() - 48, attachments.size() * itemWidth);
					// A new ContainerSprite replaces the old one on each addition, so the list is
					// rebuilt from scratch.
					attachmentList = new ContainerSprite(width, 120);
					for (int i = 0; i < attachments.size(); i++) {
						AttachmentItem item = new AttachmentItem((BaseStats) attachments.elementAt(i));						
						attachmentList.addChild(item);
					}
				} else {
					Fonts.broadcastMessage("不能再增加附件了！", 2);
				}
			}

			@Override
			public void draw(Graphics g) {
				stripImage.place(getLeft() - 24, getTop(), 20);
				stripImage.draw(g);
				titleImage.place(stripImage.getLeft() + 24, stripImage.getPosY(), 6);
				titleImage.draw(g);
				if (attachmentList != null) {
					g.setFont(Fonts.fontSize20);
					g.setRgb(0xFFFFFF);
					// Shows the count as "(n/4)", lifted by half the line height so the text
					// centres on the title image.
					g.drawText("(" + attachmentList.getCount() + "/4)", titleImage.getRight() + 16, titleImage.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1),
							20);
					g.setFont(GameCanvas.defaultFont);

					attachmentList.place(stripImage.getLeft() + 24, stripImage.getBottom() + 8, 20);
					attachmentList.draw(g);
					// With 4 items the add button is neither drawn here nor armed in press.
					if (attachmentList.getCount() < 4) {
						addButton.place(attachmentList.getRight() + 3, attachmentList.getPosY(), 6);
						addButton.draw(g);
					}
				} else {
					addButton.place(stripImage.getLeft() + 24, stripImage.getBottom() + 8, 20);
					addButton.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				if (attachmentList != null) {
					attachmentList.release(x, y);
					// A drag of more than 8 pixels (hasChildAt) scrolls the list and drops the
					// pending selection unopened.
					if (attachmentList.hasChildAt(x) && selectedItem != null) {
						selectedItem.setPressed(false);
						selectedItem = null;
					}
				}

				// The info screen opens only when the release lands inside the same selectable
				// item that was pressed; the pressed look is cleared in every case.
				if (selectedItem != null) {
					if (selectedItem.isSelectable()) {
						if (selectedItem.isInside(x, y)) {
							SoundEffects.playSound((byte) 4, 1);
							GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(selectedItem.getProp().getMp())));
						}
					}
					selectedItem.setPressed(false);
				}

				// onClaim fires only when the button was armed in press and the release is inside
				// it; the button is disarmed after every release.
				if (addButton.onNormalClick()) {// 当点到添加按钮时
					if (addButton.isInside(x, y)) {
						addButton.onClaim();
					}
				}
				addButton.setSelected(false);
			}

			@Override
			public void onReleased(int x, int y) {
				if (attachmentList != null) {
					attachmentList.onReleased(x, y);
				}
			}

			/**
			 * Returns an empty array when nothing is attached, so the send payload always gets a
			 * non-null array; ids are read from the list children in display order.
			 */
			public int[] getItemIds() {
				int[] ids = null;
				if (attachmentList == null) {
					ids = new int[0];
				} else {
					ids = new int[attachmentList.getCount()];
					for (int i = 0; i < attachmentList.getCount(); i++) {
						ids[i] = ((AttachmentItem) attachmentList.getChild(i)).getProp().getMp();
					}
				}
				return ids;
			}

			@Override
			protected void onDetach() {
				if (attachmentList != null) {
					attachmentList.dispose();
				}
				if (addButton != null) {
					addButton.dispose();
				}
			}

			private class AttachmentItem extends ListItem {

				private LevelCard itemView;

				public AttachmentItem(BaseStats prop) {
					itemView = new LevelCard();
					itemView.bind(prop);
					// The width of 96 matches itemWidth, which sizes the list in addAttachment.
					setRect(posX, posY, 96, itemView.getHeight() + 8, alignment);
				}

				@Override
				public void draw(Graphics g) {
					itemView.place(getPosX(), getPosY(), 3);
					itemView.draw(g);
				}

				@Override
				public void setPressed(boolean selected) {
					itemView.setPressed(selected);
				}

				public BaseStats getProp() {
					return itemView.getSelectedItem();
				}

				@Override
				public boolean isSelectable() {
					return itemView.isSelectable();
				}
			}

			private class AddAttachmentButton extends ButtonBase {

				private ImageLayer blockImage;

				private Image icon;

				private TextLabel label;

				private Vector selectedProps;

				public AddAttachmentButton() {
					blockImage = new ImageLayer(loadImage("prop_block.png", 5));
					icon = loadImage("icon_addprop.png", 6);
					label = new TextLabel(Fonts.fontSize20, "添加道具");
					label.setBaseColor(0xFFFFFF);
					setRect(posX, posY, 96, blockImage.getHeight() + 8, alignment);
				}

				@Override
				public void draw(Graphics g) {
					// The block shifts by one pixel right and down while onNormalClick is true,
					// giving a pressed look.
					if (onNormalClick()) {
						blockImage.place(getPosX() + 1, getPosY() + 4, 3);
					} else {
						blockImage.place(getPosX(), getPosY() + 3, 3);
					}
					blockImage.draw(g);
					g.drawImageAligned(icon, blockImage.getPosX() - 2, blockImage.getPosY() - 8, 3);
					label.place(blockImage.getPosX() - 2, blockImage.getBottom() - 10, 33);
					label.draw(g);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					PropSelectDialog propDialog;
					// After the first pick, the props chosen so far are passed into every later
					// picker dialog.
					if (selectedProps != null) {
						propDialog = new PropSelectDialog(selectedProps);
					} else {
						propDialog = new PropSelectDialog();
					}
					propDialog.markClosing();
					propDialog.setListener(new AttachmentPickListener());
					// Turned back on by AttachmentPickListener.prepare.
					drawEnabled = false;
					GameMain.pushScreen(propDialog);
				}

				private class AttachmentPickListener implements ActionListener {

					@Override
					public void prepare() {
						drawEnabled = true;
					}

					@Override
					public void onItemSelect(BaseStats prop) {
						// 绑定的物品只有管理员账号可以邮寄
						if (!prop.isLocked() || GameManager.getName().equals("sample_admin")) {
							// selectedProps is filled only after addAttachment runs, so props the
							// locked-item check rejects are not recorded.
							addAttachment(prop);
							if (selectedProps == null) {
								selectedProps = new Vector();
							}
							selectedProps.addElement(prop);
						} else {
							Fonts.broadcastMessage("不能邮寄绑定的物品", 2);
						}
					}

				}

			}

		}

		private class ThemePanel extends Sprite {

			private ImageLayer titleImage;

			private ImageLayer lineImage;

			private TextLabel text;

			public ThemePanel() {
				setRect(posX, posY, MailBodyPanel.this.getWidth(), 28, alignment);

				titleImage = new ImageLayer(loadImage("word_theme.png", 7));
				lineImage = new ImageLayer(loadImage("line5.png", 5));

			}

			@Override
			public void draw(Graphics g) {
				titleImage.place(getLeft() + 24, getPosY(), 3);
				titleImage.draw(g);
				lineImage.place(titleImage.getRight() + 16, getBottom(), 36);
				lineImage.draw(g);
				if (text != null) {
					text.place(lineImage.getLeft() + 16, titleImage.getPosY(), 6);
					text.draw(g);
				}
			}

			public String getText() {
				// Returns "" rather than null when no subject was entered, which the send path
				// treats as blank.
				return text == null ? "" : text.getText();
			}

			public void editTheme() {
				SoundEffects.playSound((byte) 4, 1);
				// The dialog opens prefilled with the current subject; the subject is limited to
				// 10 characters.
				String oldText = text == null ? "" : text.getText();
				String message = "输入主题的内容";
				int maxLength = 10;
				new InputDialog(oldText, message, R.layout.mailinput, R.id.mailEditText, maxLength, new InputCallback() {

					@Override
					public void onInput(EditText textInput) {
						String input = textInput.getText().toString();
						// Empty input keeps the previous subject instead of clearing it.
						if (input != null && !(input.equals(""))) {
							WordFilter filter = new WordFilter();
							input = filter.maskBadWords(input);
							text = new TextLabel(Fonts.fontSize20, input);
							text.setBaseColor(0xFFFFFF);
						}

						GameActivity.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
					}

				});
			}

		}

		private class BodyTextPanel extends Sprite {

			private ImageLayer background;

			private ImageLayer lineImage;

			private TextLabel text;

			public BodyTextPanel() {
				setRect(posX, posY, MailBodyPanel.this.getWidth(), 120, alignment);

				background = new ImageLayer(loadImage("word_context.png", 7));
				lineImage = new ImageLayer(loadImage("line9.png", 5));

			}

			@Override
			public void draw(Graphics g) {
				background.place(getLeft() + 24, getTop() + 8, 17);
				background.draw(g);

				// With the default height of 120, 3 lines are spaced 40 px apart; in compact mode
				// 7 lines are spaced 120 / 7 = 17 px apart.
				int count = 3;
				if (MailComposePage.this.compact) {
					count = 7;
				}
				int gap = getHeight() / count;
				for (int i = 0; i < count; i++) {
					lineImage.place(background.getRight() + 16, background.getBottom() + 4 + i * gap, 36);
					lineImage.draw(g);
				}

				if (text != null) {
					// The text starts 16 px right of the ruled lines, which are placed in the loop
					// above.
					text.place(lineImage.getLeft() + 16, background.getPosY() - 10, 20);
					text.draw(g);
				}
			}

			public String getText() {
				return text == null ? "" : text.getText();
			}

			public void editText() {
				SoundEffects.playSound((byte) 4, 1);
				String oldText = text == null ? "" : text.getText();
				String message = "输入邮件的内容";
				// The body allows 180 characters in compact mode and 75 otherwise.
				int maxLength = MailComposePage.this.compact ? 180 : 75;
				new InputDialog(oldText, message, R.layout.mailinput, R.id.mailEditText, maxLength, new InputCallback() {

					@Override
					public void onInput(EditText textInput) {
						String input = textInput.getText().toString();
						if (input != null && !(input.equals(""))) {
							WordFilter filter = new WordFilter();
							input = filter.maskBadWords(input);
							// The label wraps to the ruled line width minus 32 px, so lineImage
							// must be loaded before the callback runs.
							text = new TextLabel(Fonts.fontSize20, input, lineImage.getWidth() - 32, 19);
							text.setBaseColor(0xFFFFFF);
						}

						GameActivity.removeViewAt(GameActivity.rootLayout.getChildCount() - 1);
					}

				});
			}

		}

	}

	/**
	 * Replaces any earlier callback; pass null to make close and a successful send do nothing
	 * beyond their messages and sounds.
	 */
	public void setCloseCallback(Callback listener2) {
		this.listener2 = listener2;
	}

}
