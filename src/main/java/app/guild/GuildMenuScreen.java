/*
 * Builds the guild function menu from the current player's permission bits in the guild profile,
 * then lays the buttons out in a grid under a title, with a return button. The constructor looks
 * up the player's MemberInfo and adds one button per granted permission to the shared items
 * Vector. The panel height is sized from the item count, and GuildMenuGrid reads the same Vector
 * for press, draw and release. Invite, exit and disband register a MessageHandler and then send a
 * command. The matching handler unregisters itself, reads an action byte and a result byte, shows
 * a message or closes this screen, and hides the wait screen.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberInfo;
import app.game.panel.PlayerProfile;
import app.game4.GameMain;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.battle6.Fonts;
import app.ui.ItemPanel;
import app.ui.FrameButton;
import app.ui.MenuButton;
import app.sprite.Sprite;
import app.battle6.TextLabel;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GuildMenuScreen extends Component {
	private GuildMenuPanel menuPanel;
	/**
	 * Filled once in the constructor and never changed afterwards. Its order (invite, alliance,
	 * hostile, authorize, disband, exit) decides each button's grid position.
	 */
	private Vector items;
	/**
	 * Source of the member table used to pick buttons and of getMotto, which is compared against
	 * the player's name before exiting; it is also handed to the screens that some buttons open.
	 */
	private PlayerProfile profile;

	private class GuildMenuPanel extends ItemPanel {
		public GuildMenuPanel(int height) {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, height, 3);
			this.setTopPanel(new GuildMenuPanel.GuildMenuTitle());
			// The 80 subtracted here is the 80 the constructor adds for the title. This leaves 80
			// pixels per row of buttons for the grid.
			this.setRightPanel(new GuildMenuPanel.GuildMenuGrid(this.getHeight() - 80));
		}

		private class GuildMenuGrid extends Sprite {
			public GuildMenuGrid(int height) {
				this.setRect(posX, posY, 600, height, alignment);
			}

			public void press(int x, int y) {
				// Only the first button under the point is selected, because of the break.
				for(int i = 0; i < GuildMenuScreen.this.items.size(); ++i) {
					ButtonBase button = (ButtonBase)GuildMenuScreen.this.items.elementAt(i);
					if(button.isInside(x, y)) {
						button.setSelected(true);
						break;
					}
				}

			}

			public void draw(Graphics g) {
				// five buttons per row
				for(int i = 0; i < GuildMenuScreen.this.items.size(); ++i) {
					ButtonBase button = (ButtonBase)GuildMenuScreen.this.items.elementAt(i);
					// Button i goes to column i % 5, 120 pixels apart, and row i / 5, 80 pixels
					// apart. For example, i = 5 starts the second row at the left edge.
					button.place(this.getLeft() + i % 5 * 120, this.getTop() + i / 5 * 80, 20);
					button.draw(g);
				}

			}

			public void release(int x, int y) {
				for (int i = 0; i < GuildMenuScreen.this.items.size(); ++i) {
					ButtonBase button = (ButtonBase) GuildMenuScreen.this.items.elementAt(i);
					// Any button containing the release point is claimed, wherever the press
					// began. Every button is then deselected.
					if(button.isInside(x, y)) {
						button.onClaim();
					}

					button.setSelected(false);
				}

			}
		}

		private class GuildMenuTitle extends Sprite {
			private TextLabel title = new TextLabel(Fonts.fontSize24, " \u25cf \u516c\u4f1a\u529f\u80fd\u5217\u8868");

			public GuildMenuTitle() {
				this.title.setBaseColor(16777215);
				this.setRect(posX, posY, 240, 32, alignment);
			}

			public void draw(Graphics g) {
				this.title.place(this.getLeft(), this.getPosY(), 6);
				this.title.draw(g);
			}
		}
	}

	private class HostileMenuItem extends MenuButton {
		private HostileMenuItem() {
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// This menu is removed before the next screen opens, so leaving that screen does not
			// uncover this menu.
			GuildMenuScreen.this.close();
			GameMain.pushScreen(new GuildScreen2(GuildMenuScreen.this.profile));
		}

		public Image createIcon() {
			return loadImage("function_icon_hostile.png", 5);
		}
	}

	private class DisbandMenuItem extends MenuButton {
		private DisbandMenuItem() {
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Disbanding needs a confirmation dialog; no command is sent until its right-hand
			// choice runs getRight.
			GameMain.pushScreen(new GuildMenuScreen.DisbandMenuItem.DisbandConfirmDialog());
		}

		public Image createIcon() {
			return loadImage("function_icon_disband.png", 5);
		}

		private class DisbandConfirmDialog extends BaseQuestScreen {
			public DisbandConfirmDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return "\u662f\u5426\u89e3\u6563\u516c\u4f1a\uff1f";
			}

			@Override
			protected void getRight() {
				// The dialog removes itself before the request goes out, so the reply handler
				// works with only this menu still open.
				GameMain.removeScreen(this);

				try {
					GameMain.screenFont.registerHandler(GuildMenuScreen.this.new DisbandReplyHandler());
					// The handler is registered before the command is sent, so it is in place when
					// the reply arrives. The byte -75 read as unsigned is 256 - 75 = 181, the same
					// number that DisbandReplyHandler.prepare returns.
					GameMain.screenFont.sendCommandWithValue((byte) -75, (byte) 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}
		}
	}

	private class DisbandReplyHandler implements MessageHandler {
		private DisbandReplyHandler() {
		}

		public String prepare() {
			return String.valueOf(181);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			// Unregistering happens before parsing, so it still runs if reading the stream throws.
			// Each registered handler therefore deals with at most one reply.
			GameMain.screenFont.unregisterHandler(this.prepare());

			try {
				ExtendedDataInput input = new ExtendedDataInput(stream);
				byte action = input.readByte();
				byte result = input.readByte();
				// Action 3 matches the value that DisbandConfirmDialog sends. Any other action, or
				// a result outside 0 to 2, leaves the screen unchanged and shows no message.
				switch (action) {
					case 3:
						switch (result) {
							case 0:
								GuildMenuScreen.this.close();
								// On success this menu closes and a static flag on GuildScreen3 is
								// set for that screen to read.
								GuildScreen3.showAnnouncement = true;
								break;
							case 1:
								Fonts.broadcastMessage("\u4f60\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
								break;
							case 2:
								Fonts.broadcastMessage("\u4f60\u7684\u6743\u9650\u4e0d\u8db3", 2);
						}
				}

				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Placed after the catch, so the wait screen is hidden whether parsing succeeded or
			// failed.
			Fonts.hideWaitScreen();
		}
	}

	private class ExitGuildMenuItem extends MenuButton {
		private ExitGuildMenuItem() {
		}

		private void sendExitRequest() {
			try {
				// An exception from showWaitScreen is caught by the outer try, and one from
				// building or sending the request is caught by the inner try. Either way the
				// method returns without rethrowing.
				Fonts.showWaitScreen();

				try {
					GameMain.screenFont.registerHandler(new ExitReplyHandler());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					ExtendedDataOutput output = new ExtendedDataOutput(stream);
					// The leading byte 2 is the action that ExitReplyHandler expects to read back
					// in its switch.
					output.writeByte(2);
					output.writeUTF(BattleScene.player.getCharacterName());
					byte[] data = stream.toByteArray();
					stream.close();
					output.close();
					// The byte -77 read as unsigned is 256 - 77 = 179, the number both
					// ExitReplyHandler and InviteReplyHandler return from prepare.
					GameMain.screenFont.sendCommandWithData((byte) -77, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// When getMotto equals the player's own character name, a message is shown locally and
			// no dialog or request follows.
			if (GuildMenuScreen.this.profile.getMotto().equals(BattleScene.player.getCharacterName())) {
				Fonts.broadcastMessage("\u4f1a\u957f\u4e0d\u80fd\u9000\u51fa\u516c\u4f1a", 2);
			} else {
				GameMain.pushScreen(new GuildMenuScreen.ExitGuildMenuItem.ExitConfirmDialog());
			}

		}

		public Image createIcon() {
			return loadImage("function_icon_guildexit.png", 5);
		}

		private class ExitConfirmDialog extends BaseQuestScreen {
			public ExitConfirmDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			protected String getTitle() {
				return "\u662f\u5426\u9000\u51fa\u516c\u4f1a\uff1f";
			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				// The dialog removes itself first, and only then is the exit request built and
				// sent.
				GuildMenuScreen.ExitGuildMenuItem.this.sendExitRequest();
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}
		}

		private class ExitReplyHandler implements MessageHandler {
			private ExitReplyHandler() {
			}

			public String prepare() {
				// InviteReplyHandler returns the same 179 from prepare. Each handler tells its own
				// replies apart by the action byte it reads: 2 here, 0 for invites.
				return String.valueOf(179);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				GameMain.screenFont.unregisterHandler(this.prepare());

				try {
					ExtendedDataInput input = new ExtendedDataInput(stream);
					byte action = input.readByte();
					byte result = input.readByte();
					switch (action) {
						case 2:
							switch (result) {
								case 0:
									// A successful exit closes this menu, then shows a
									// confirmation message with type 0 rather than the 2 used for
									// the failure messages.
									GuildMenuScreen.this.close();
									Fonts.broadcastMessage("\u9000\u51fa\u516c\u4f1a\u6210\u529f\uff01", 0);
									break;
								case 1:
									Fonts.broadcastMessage("\u4f60\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
									break;
								case 2:
									Fonts.broadcastMessage("\u4f60\u7684\u6743\u9650\u4e0d\u8db3", 2);
									break;
								case 3:
									Fonts.broadcastMessage("\u672a\u53d1\u73b0\u8be5\u6210\u5458", 2);
									break;
								case 4:
									Fonts.broadcastMessage("\u4f1a\u957f\u4e0d\u80fd\u9000\u51fa\u516c\u4f1a", 2);
							}
					}

					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Fonts.hideWaitScreen();
			}
		}
	}

	private class InviteMenuItem extends MenuButton {
		private InviteMenuItem() {
		}

		private void sendInvite(String playerName) {
			Fonts.showWaitScreen();

			try {
				GameMain.screenFont.registerHandler(new InviteReplyHandler());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(stream);
				// Action 0 tells invites apart from the exit request, which writes 2 in the same
				// command.
				output.writeByte(0);
				output.writeUTF(playerName);
				byte[] data = stream.toByteArray();
				stream.close();
				output.close();
				GameMain.screenFont.sendCommandWithData((byte) -77, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// The typed name is trimmed. An empty or whitespace-only name sends nothing, and then
			// no wait screen is shown either.
			new InputDialog("\u8bf7\u8f93\u5165\u88ab\u9080\u8bf7\u7684\u73a9\u5bb6\u540d\u79f0", 20, new InputCallback() {
				public void onInput(EditText text) {
					String name = text.getText().toString();
					if (name != null) {
						name = name.trim();
						if (!name.equals("")) {
							GuildMenuScreen.InviteMenuItem.this.sendInvite(name);
						}
					}

				}
			});
		}

		public Image createIcon() {
			return loadImage("function_icon_invite.png", 5);
		}

		private class InviteReplyHandler implements MessageHandler {
			private InviteReplyHandler() {
			}

			public String prepare() {
				return String.valueOf(179);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				GameMain.screenFont.unregisterHandler(this.prepare());

				try {
					ExtendedDataInput input = new ExtendedDataInput(stream);
					byte action = input.readByte();
					byte result = input.readByte();
					switch (action) {
						case 0:
							switch (result) {
								case 0:
									SoundEffects.playSound((byte) 10, 1);
									Fonts.broadcastMessage("\u8bf7\u6c42\u5df2\u53d1\u9001", 2);
									break;
								case 1:
									Fonts.broadcastMessage("\u4f60\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
									break;
								case 2:
									Fonts.broadcastMessage("\u4f60\u7684\u6743\u9650\u4e0d\u8db3", 2);
									break;
								case 3:
									Fonts.broadcastMessage("\u5bf9\u65b9\u4e0d\u5728\u7ebf", 2);
									break;
								case 4:
									Fonts.broadcastMessage("\u516c\u4f1a\u4eba\u6570\u5df2\u8fbe\u4e0a\u9650", 2);
									break;
								case 5:
									Fonts.broadcastMessage("\u5bf9\u65b9\u5df2\u7ecf\u6709\u516c\u4f1a", 2);
									break;
								// Only the invite reply has a default branch, so any result code
								// above 5 still produces a message.
								default:
									Fonts.broadcastMessage("\u516c\u4f1a\u9080\u8bf7\u53d1\u751f\u672a\u77e5\u9519\u8bef", 2);
							}
					}

					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Fonts.hideWaitScreen();
			}
		}
	}

	private class AuthorizeMenuItem extends MenuButton {
		private AuthorizeMenuItem() {
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// This menu closes before the title screen opens, in the same way as for alliance and
			// hostile.
			GuildMenuScreen.this.close();
			GameMain.pushScreen(new GuildTitleScreen(GuildMenuScreen.this.profile));
		}

		public Image createIcon() {
			return loadImage("function_icon_authorize.png", 5);
		}
	}

	private class AllianceMenuItem extends MenuButton {
		private AllianceMenuItem() {
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GuildMenuScreen.this.close();
			GameMain.pushScreen(new GuildMenu(GuildMenuScreen.this.profile));
		}

		public Image createIcon() {
			return loadImage("function_icon_alliance.png", 5);
		}
	}

	private class GuildReturnMenuItem extends FrameButton {
		public Image loadIcon() {
			return loadImage("word_return.png", 7);
		}

		private GuildReturnMenuItem() {
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			GuildMenuScreen.this.close();
			// Returning closes this menu and opens a new GuildScreen3 screen, rather than uncovering
			// an earlier one.
			GameMain.pushScreen(new GuildScreen3());
		}
	}

	public GuildMenuScreen(PlayerProfile profile) {
		this.profile = profile;
		this.items = new Vector();
		// The player's own entry is looked up by character name. If the name is absent, no
		// permission buttons are added and only the return button remains.
		MemberInfo member = (MemberInfo) profile.getMembers().get(BattleScene.player.getCharacterName());
		if (member != null) {
			// power is a bit mask of the member's guild permissions
			if ((member.getPower() & 1) == 1) {
				this.items.addElement(new InviteMenuItem());
			}

			// Bit 30 (1073741824) grants two buttons at once, alliance and hostile.
			if ((member.getPower() & 1073741824) == 1073741824) {
				this.items.addElement(new AllianceMenuItem());
				this.items.addElement(new HostileMenuItem());
			}

			if ((member.getPower() & 16) == 16) {
				this.items.addElement(new AuthorizeMenuItem());
			}

			// Masking with -2147483648 keeps only the sign bit, so this test holds exactly when
			// power is negative.
			if ((member.getPower() & -2147483648) == -2147483648) {
				this.items.addElement(new DisbandMenuItem());
			}

			// A power of -1 has all 32 bits set. It passes every test above and gets every button
			// except exit.
			if (member.getPower() != -1) {
				this.items.addElement(new ExitGuildMenuItem());
			}
		}

		// 80 pixels per row of five buttons, plus 80 for the title
		int panelHeight = 80 + (this.items.size() % 5 == 0 ? this.items.size() / 5 : this.items.size() / 5 + 1) * 80;
		// For example, six items make 6 / 5 + 1 = 2 rows, so the height is 80 + 160 = 240. With no
		// items, 0 % 5 == 0 gives 0 rows and a height of 80.
		this.menuPanel = new GuildMenuPanel(panelHeight);
		this.menuPanel.addItem(new GuildReturnMenuItem());
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	public void press(int x, int y) {
		// Presses outside the panel are ignored, while release and onReleased are passed on
		// wherever they land.
		if (this.menuPanel.isInside(x, y)) {
			this.menuPanel.press(x, y);
		}

	}

	public void draw(Graphics g) {
		this.menuPanel.draw(g);
	}

	public void release(int x, int y) {
		this.menuPanel.release(x, y);
	}

	public void onReleased( int x, int y) {
		this.menuPanel.onReleased( x, y);
	}
}
