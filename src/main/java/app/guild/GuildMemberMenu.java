/*
 * Shows a popup menu of actions that one guild member (the operator) can take on another (the
 * target), and sends the network requests behind them. The constructor builds a MenuList whose
 * grid always offers chat and teleport when an operator exists, and adds appoint and kick only
 * when set bits in the operator's power value allow them. Teleport and kick first open a
 * confirmation dialog. Confirming registers a MessageHandler and then sends a command with a
 * payload of one action byte followed by the target's name. The handler unregisters itself when
 * the reply arrives and reports the result as a broadcast message. A successful kick is also
 * passed to the optional MemberCallback.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberCallback;
import app.game.panel.MemberInfo;
import app.data2.ClassPalette;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.quest.SessionScreen;
import app.sprite.Sprite;
import app.game4.GameMain;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.MenuButton;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuildMemberMenu extends Component {
	private MemberInfo operator;
	private MemberInfo target;
	/**
	 * Optional listener set through setCallback; it is handed on to GuildPanel by appoint and
	 * invoked by a successful kick, which checks it for null first.
	 */
	private MemberCallback callback;
	private MenuList menu;

	public GuildMemberMenu(MemberInfo operator, MemberInfo target) {
		this.operator = operator;
		this.target = target;
		// The 32 * 6 = 192 value is passed to ItemPanel as the panel height; the return button is
		// added after the title item that MenuList adds itself.
		menu = new MenuList(32 * 6);
		menu.addItem(new ReturnMenuButton());
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	@Override
	public void press(int x, int y) {
		// Only presses inside the menu are forwarded, while releases are always forwarded so a
		// pressed button can be reset.
		if (menu.isInside(x, y)) {
			menu.press(x, y);
		}
	}

	public void setCallback(MemberCallback f) {
		this.callback = f;
	}

	@Override
	public void draw(Graphics g) {
		menu.draw(g);
	}

	@Override
	public void release(int x, int y) {
		menu.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		menu.onReleased(x, y);
	}

	private class MenuList extends ItemPanel {

		public MenuList(int height) {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
					height, 3);
			addItem(new MenuTitle());
			setRightPanel(new MenuGrid());
		}

		private class MenuGrid extends Sprite {
			private Vector buttons = new Vector();

			public MenuGrid() {
				if (operator != null) {
					buttons.addElement(new ChatMenuButton());
					buttons.addElement(new ConveyMenuButton());
					// Bit 0x20 of the operator's power value enables appointing, and bit 0x02
					// enables kicking; the bits are checked independently, so either, both or
					// neither may appear.
					if ((operator.getPower() & 0x20) == 0x20) {
						buttons.addElement(new AppointMenuButton());
					}
					if ((operator.getPower() & 0x02) == 0x02) {
						buttons.addElement(new KickMenuButton());
					}
				}
				// Height is 80 pixels per row of five buttons minus a 16-pixel bottom gap; for
				// example, 4 buttons give one row and 80 - 16 = 64.
				setRect(posX, posY, 600,
						(buttons.size() % 5 == 0 ? buttons.size() / 5
								: buttons.size() / 5 + 1) * 80 - 16, alignment);
			}

			@Override
			public void press(int x, int y) {
				for (int i = 0; i < buttons.size(); i++) {
					ButtonBase button = (ButtonBase) buttons
							.elementAt(i);
					// Only the first button under the point is selected, because the loop breaks.
					if (button.isInside(x, y)) {
						button.setSelected(true);
						break;
					}
				}
			}

			@Override
			public void draw(Graphics g) {
				for (int i = 0; i < buttons.size(); i++) {
					ButtonBase button = (ButtonBase) buttons
							.elementAt(i);
					// Buttons are laid out five to a row, 120 pixels apart horizontally and 80
					// vertically; for example, index 6 lands at column 1 and row 1, that is left +
					// 120 and top + 80.
					button.place(getLeft() + i % 5 * 120, getTop() + i / 5 * 80, 20);
					button.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				for (int i = 0; i < buttons.size(); i++) {
					ButtonBase button = (ButtonBase) buttons
							.elementAt(i);
					// Any button under the release point fires, whether or not it was the one
					// pressed, and every button is deselected afterwards.
					if (button.isInside(x, y)) {
						button.onClaim();
					}
					button.setSelected(false);
				}
			}
		}

		private class MenuTitle extends Sprite {
			private TextLabel title = new TextLabel(Fonts.fontSize24, " \u25cf 功能列表");

			public MenuTitle() {
				title.setBaseColor(0xFFFFFF);
				setRect(posX, posY, 240, 32, alignment);
			}

			@Override
			public void draw(Graphics g) {
				title.place(getLeft(), getPosY(), 6);
				title.draw(g);
			}
		}
	}

	private class ReturnMenuButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage("word_return.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			close();
		}
	}

	// 聊天
	private class ChatMenuButton extends MenuButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// The menu is removed directly rather than through close, then a null screen and the
			// chat session for the target are pushed in that order.
			GameMain.removeScreen(GuildMemberMenu.this);
			GameMain.pushScreen((Component) null);
			GameMain.pushScreen(new SessionScreen(target.getName()));
			GuildScreen3.showAnnouncement = true;
		}

		@Override
		public Image createIcon() {
			return loadImage("chat_icon_type_2.png", 30);
		}
	}

	// 传送
	private class ConveyMenuButton extends MenuButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new ConveyConfirmDialog());
		}

		@Override
		public Image createIcon() {
			return loadImage("function_icon_convey.png", 5);
		}

		private class ConveyConfirmDialog extends BaseQuestScreen {

			public ConveyConfirmDialog() {
				super(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return "传送至" + "¤c79c6e" + target.getName() + '¤'
						+ "ffffff" + "身边，需消耗『" + "¤ba55d8" + "时空水晶" + "¤ffffff"
						+ "』，确定要传送吗？";
			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				Fonts.showWaitScreen();
				// The handler is registered before the command is sent, so it is already in place
				// when the reply is read.
				GameMain.screenFont.registerHandler(new ConveyResponseHandler());
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					ExtendedDataOutput out = new ExtendedDataOutput(stream);
					// The payload is action byte 1 followed by the target name as UTF; the buffer
					// is taken before the streams are closed.
					out.writeByte(1);
					out.writeUTF(target.getName());
					byte[] data = stream.toByteArray();
					stream.close();
					out.close();
					GameMain.screenFont.sendCommandWithData((byte) -9, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

			private class ConveyResponseHandler implements MessageHandler {

				@Override
				public String prepare() {
					// The key 247 is the unsigned value of the command byte -9 used in getRight,
					// and handle uses the same string to unregister.
					return String.valueOf(247);
				}

				@Override
				public void handle(ByteArrayInputStream frame) {
					GameMain.screenFont.unregisterHandler(this.prepare());
					Fonts.hideWaitScreen();
					try {
						ExtendedDataInput in = new ExtendedDataInput(
								frame);
						// Reads a single status byte: 1 means the target is not a friend, 2 means
						// the friend is offline, 3 means there are not enough crystals, 4 means
						// the player is not idle, 5 means the friend's area does not allow
						// teleporting, and 6 means a general failure; any other value shows
						// nothing.
						switch (in.readByte()) {
						case 0x1: {
							Fonts.broadcastMessage("他还不是你的好友！", 2);
							break;
						}
						case 2: {
							Fonts.broadcastMessage("好友不在线！", 2);
							break;
						}
						case 3: {
							Fonts.broadcastMessage("¤ffffff『" + "¤ba55d8" + "时空水晶"
									+ "¤ffffff』不足", 2);
							break;
						}
						case 0x4: {
							Fonts.broadcastMessage("不在空闲状态", 2);
							break;
						}
						case 0x5: {
							Fonts.broadcastMessage("好友所处区域无法传送！", 2);
							break;
						}
						case 0x6: {
							Fonts.broadcastMessage("传送失败", 2);
							break;
						}
						}
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 任命
	private class AppointMenuButton extends MenuButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// The menu closes itself before pushing the appointment panel, and its callback is
			// passed on so the panel can report back to the same listener.
			close();
			GuildPanel panel = new GuildPanel(target);
			panel.setCallback(callback);
			GameMain.pushScreen(panel);
		}

		@Override
		public Image createIcon() {
			return loadImage("function_icon_appoint.png", 5);
		}
	}

	// 踢出
	private class KickMenuButton extends MenuButton {

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new KickConfirmDialog());
		}

		@Override
		public Image createIcon() {
			return loadImage("function_icon_kick.png", 5);
		}

		private class KickConfirmDialog extends BaseQuestScreen {

			public KickConfirmDialog() {
				super(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return "是否将"
						+ "¤" + ClassPalette.getColorHexById(target.getRank())
						+ "[" + target.getName() + "]" + '¤' + "ffffff" + "驱逐出公会？";
			}

			@Override
			protected void getRight() {
				// Both the dialog and the member menu are closed before sending; the handler still
				// reaches target and callback through its enclosing instances.
				GameMain.removeScreen(this);
				GuildMemberMenu.this.close();
				try {
					GameMain.screenFont
							.registerHandler(new KickResponseHandler());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					ExtendedDataOutput out = new ExtendedDataOutput(stream);
					// The payload is action byte 2 followed by the target name, sent as command
					// -77, whose unsigned value is 179, the key returned by prepare.
					out.writeByte(2);
					out.writeUTF(target.getName());
					byte[] data = stream.toByteArray();
					stream.close();
					out.close();
					GameMain.screenFont.sendCommandWithData((byte) -77, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

			private class KickResponseHandler implements MessageHandler {

				@Override
				public String prepare() {
					return String.valueOf(179);
				}

				@Override
				public void handle(ByteArrayInputStream frame) {
					GameMain.screenFont.unregisterHandler(this.prepare());
					try {
						ExtendedDataInput in = new ExtendedDataInput(
								frame);
						// The reply holds two bytes, a group and a code, and only group 2 is acted
						// on. Code 0 is success and removes the member through the callback; codes
						// 1 to 4 mean the player has no guild, lacks permission, the member was
						// not found, or the leader cannot be kicked.
						byte group = in.readByte();
						byte code = in.readByte();
						switch (group) {
						case 2:
							switch (code) {
							case 0:
								SoundEffects.playSound((byte) 6, 1);
								Fonts.broadcastMessage("操作成功", 2);
								if (callback != null) {
									callback.handleName(target.getName());
								}
								break;
							case 1:
								Fonts.broadcastMessage("你还没有公会", 2);
								break;
							case 2:
								Fonts.broadcastMessage("你的权限不足", 2);
								break;
							case 3:
								Fonts.broadcastMessage("未找到该会员", 2);
								break;
							case 4:
								Fonts.broadcastMessage("会长无法被踢出公会", 2);
								break;
							}
							break;
						}
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs after the try/catch, so the wait screen is hidden even when
					// reading the reply throws.
					Fonts.hideWaitScreen();
				}
			}
		}
	}
}
