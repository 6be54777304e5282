/*
 * Shows a list of boss damage options, each with a money or gem label and a check box, plus a
 * confirm button, and exchanges byte-array messages under command -98. The requesting constructor
 * sends a request and shows a loading animation until the registered handler marks the state
 * loaded; after that, the next draw builds the layout. The other constructor takes the list
 * directly and builds it at once. Confirming with a row checked sends that row's index, and
 * confirming with none checked closes the screen. The handler reacts to reply codes by exiting,
 * showing messages or opening a recharge screen.
 */
package app.boss.data;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.boss.BossScreen;
import game.ui.panel2.RechargeScreen;
import app.ui.PanelFrame;
import app.ui.FrameButton;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.ButtonBase;
import ui.panel.GemLabel;
import ui.panel.MoneyLabel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BossChallengeScreen extends Component {
	private PanelFrame canvas;
	private ModeSprite banner;
	private ButtonBase panel;
	private BossEntryButton[] entries;
	private BossEntryButton selected;
	private TextLabel warning, hint, multiplierLabel;

	private BossScreen owner;
	private int bossIndex;
	private LoadingAnimation overlay;
	private BossListState state;
	/**
	 * True only for the requesting constructor; it decides whether a follow-up [1, bossIndex]
	 * message is sent when the screen closes or a type-5 code-0 reply arrives.
	 */
	private boolean localOnly;

	/**
	 * Leaves canvas, panel and entries unset; overlay stays non-null until finishLoading, so input
	 * and drawing never touch them before then.
	 */
	public BossChallengeScreen(BossScreen owner, int bossIndex) {
		this.owner = owner;
		this.bossIndex = bossIndex;
		overlay = new LoadingAnimation();
		state = new BossListState();
		localOnly = true;
	}

	/**
	 * Builds immediately and leaves owner and overlay null, so exit removes only this screen and
	 * the loading step is skipped.
	 */
	public BossChallengeScreen(BossEntry[] bossEntries, int damageRate) {
		state = new BossListState(bossEntries);
		state.damageRate = damageRate;
		buildLayout(state);
		localOnly = false;
	}

	private void buildLayout(BossListState listState) {
		// The frame height is 44 per entry plus 172, so three entries give 304.
		canvas = new PanelFrame(44 * listState.entries.length + 128 + 44);
		canvas.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				3);
		panel = new ChallengeButton(canvas.getPosX(), canvas.getBottom() - 8,
				33);
		banner = new ModeSprite(canvas.getWidth(),
				canvas.getHeight() - 96, (-452984832));
		warning = new TextLabel(
				Fonts.fontSize20,
				"温馨提示：即将进入BOSS战，赶快强化自身，让挑战更加轻松！");
		// Packs RGB into one int: 255, 255, 0 gives 0xFFFF00.
		warning.setBaseColor((255 << 16) | (255 << 8) | 0);
		entries = new BossEntryButton[listState.entries.length];
		for (int i = 0; i < entries.length; ++i) {
			entries[i] = new BossEntryButton(listState.entries[i]);
		}
		hint = new TextLabel(
				Fonts.fontSize18,
				"小提示：如果您是小队队长，您可以稍后再点击确定，让您的队友拥有足够的时间强化自身。",
				224);
		hint.setBaseColor((192 << 16) | (192 << 8) | 192);
		// damageRate is stored in hundredths, so 150 shows as 1.5.
		multiplierLabel = new TextLabel(
				Fonts.fontSize20,
				"当前伤害倍率：" + "¤00ff00" + (listState.damageRate / 100F));
		multiplierLabel.setBaseColor((30 << 16) | (144 << 8) | 255);
	}

	private void finishLoading() {
		// Runs after every draw; the layout is built once, because overlay is cleared in the same
		// step.
		if (overlay != null && state != null && state.loaded) {
			buildLayout(state);
			overlay = null;
		}
	}

	private void exit() {
		if (owner != null) {
			owner.close();
		}
		GameMain.removeScreen(this);
	}

	@Override
	public void onRemoved() {
		// Removes the handler by the same key string that its prepare method returns.
		GameMain.screenFont.unregisterHandler(String.valueOf(158));
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			// A press on the confirm button marks it; otherwise only the first row whose check box
			// contains the point is marked pressed.
			if (!panel.isInside(x, y)) {
				for (int i = 0; i < entries.length; ++i) {
					if (entries[i].button.isInside(x, y)) {
						entries[i].button.setPressed(true);
						break;
					}
				}
			} else {
				panel.setSelected(true);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		if (overlay == null) {
			canvas.draw(g);
			panel.draw(g);
			banner.place(canvas.getPosX(), getCenterX(), 3);
			banner.draw(g);
			for (int i = 0; i < entries.length; ++i) {
				// Rows start 48 pixels below the banner top and step down by 44, which matches the
				// row height set in BossEntryButton.
				entries[i].place(banner.getPosX(), banner.getTop() + 48 + i
						* 44, 17);
				entries[i].draw(g);
			}
			warning.place(banner.getLeft() + 48, banner.getTop() + 20, 6);
			warning.draw(g);
			hint.place(panel.getRight() + 24, panel.getPosY(), 6);
			hint.draw(g);
			multiplierLabel.place(panel.getLeft() - 24, panel.getPosY(), 10);
			multiplierLabel.draw(g);
		} else {
			overlay.draw(g);
		}
		// Called after drawing, so a list that arrived during this frame is built now and shown
		// from the next frame.
		finishLoading();
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			// Claims only when the button reports a normal click and the release is still over it.
			if (panel.onNormalClick() && panel.isInside(x, y)) {
				panel.onClaim();
			} else {
				// clicking the selected entry again clears the selection
				for (int i = 0; i < entries.length; ++i) {
					if (entries[i].button.isEnabled()
							&& entries[i].button.isInside(x, y)) {
						if (selected != null) {
							selected.button.setChecked(false);
						}
						if (selected != entries[i]) {
							selected = entries[i];
							selected.button.setChecked(true);
						} else {
							selected = null;
						}
					}
					// Every row's pressed state is cleared, not just the row under the release
					// point.
					entries[i].button.setPressed(false);
				}

			}
			panel.setSelected(false);
		}
	}

	public int getCenterX() {
		// Returns a y value, which draw passes as the banner's y: the point midway between the
		// canvas top and the confirm button top, so 100 and 400 give 250.
		return canvas.getTop() + ((panel.getTop() - canvas.getTop()) >> 1);
	}

	private class BossEntryButton extends ListItem {
		public int index;
		private TextLabel damageLabel;
		public CheckBox2 button;
		private Sprite icon;

		public BossEntryButton(BossEntry entry) {
			// index holds the entry's type byte, which onClaim sends back in the confirm message.
			index = entry.type;
			damageLabel = new TextLabel(Fonts.fontSize20Bold, "伤害提升" + "¤00ff00"
					+ entry.damageMultiplier + "¤ffffff" + "倍");
			damageLabel.setBaseColor((255 << 16) | (255 << 8) | 255);
			button = new CheckBox2(40, 40);
			// kind 0 gets a money label and any other value gets a gem label, each built from
			// itemId.
			if (entry.kind == 0) {
				icon = new MoneyLabel(entry.itemId);
			} else {
				icon = new GemLabel(entry.itemId);
			}
			// Each row is 480 by 44 at the item's current position and alignment; draw places it
			// again every frame.
			this.setRect(posX, posY, 480, 44, alignment);
		}

		@Override
		public void draw(Graphics g) {
			damageLabel.place(getLeft(), getPosY(), 6);
			damageLabel.draw(g);
			button.place(getRight(), getPosY(), 10);
			button.draw(g);
			if (icon != null) {
				icon.place(getPosX(), getPosY(), 6);
				icon.draw(g);
			}
		}

	}

	private class ChallengeButton extends FrameButton {
		public ChallengeButton(int x, int y, int alignment) {
			place(x, y, alignment);
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_confirm.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// With a row checked, sends [5, index]. With none checked, closes this screen and its
			// owner, and the requesting variant also sends [1, bossIndex].
			if (selected != null) {
				try {
					ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
					ExtendedDataOutput dataOutput = new ExtendedDataOutput(
							byteOutput);
					dataOutput.writeByte(5);
					dataOutput.writeByte(selected.index);
					// The bytes are taken before the streams close; if anything throws, the error
					// is printed and nothing is sent.
					byte[] bytes = byteOutput.toByteArray();
					dataOutput.close();
					byteOutput.close();
					GameMain.screenFont.sendCommandWithData((byte) -98, bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				exit();
				if (localOnly) {
					try {
						ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
						ExtendedDataOutput dataOutput = new ExtendedDataOutput(
								byteOutput);
						dataOutput.writeByte(1);
						dataOutput.writeByte(bossIndex);
						byte[] bytes = byteOutput.toByteArray();
						dataOutput.close();
						byteOutput.close();
						GameMain.screenFont.sendCommandWithData((byte) -98, bytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private class BossListState {
		public BossEntry[] entries;
		public int damageRate;
		public boolean loaded;

		public BossListState() {
			// Registers the reply handler before sending the request with value 4.
			GameMain.screenFont.registerHandler(new ServerMessageHandler());
			try {
				GameMain.screenFont.sendCommandWithValue((byte) -98, (byte) 4);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public BossListState(BossEntry[] entries) {
			this.entries = entries;
			GameMain.screenFont.registerHandler(new ServerMessageHandler());
		}

		private class ServerMessageHandler implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(158);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				try {
					ExtendedDataInput dataInput = new ExtendedDataInput(stream);
					byte msgType = dataInput.readByte();
					// Type 1 carries a result code: 0 closes the screens, 1 to 5 each show a
					// broadcast message, and any other code is ignored.
					if (msgType == 1) {
						switch (dataInput.readByte()) {
						case 0:
							exit();
							break;
						case 1:
							Fonts.broadcastMessage("你不是队长", 2);
							break;
						case 2:
							Fonts.broadcastMessage("您正处于繁忙状态", 2);
							break;
						case 3:
							Fonts.broadcastMessage("您或者队伍队员挑战次数已耗尽", 2);
							break;
						case 4:
							Fonts.broadcastMessage("该BOSS暂时无法挑战", 2);
							break;
						case 5:
							Fonts.broadcastMessage("未知的信息", 2);
							break;
						}
					} else if (msgType == 4) {
						// Layout: a count byte, then for each entry a type byte, a kind byte, a
						// multiplier int in hundredths (250 becomes 2.5) and an item id int, then
						// the damage rate int.
						entries = new BossEntry[dataInput.readByte()];
						for (int i = 0; i < entries.length; ++i) {
							entries[i] = new BossEntry();
							entries[i].type = dataInput.readByte();
							entries[i].kind = dataInput.readByte();
							entries[i].damageMultiplier = dataInput.readInt() / 100F;
							entries[i].itemId = dataInput.readInt();
						}
						damageRate = dataInput.readInt();
					} else if (msgType == 5) {
						// For type 5, code 0 exits the direct-list variant and, in the requesting
						// variant, sends [1, bossIndex]; code 1 opens a recharge screen.
						switch (dataInput.readByte()) {
						case 0:
							if (!localOnly) {
								exit();
							} else {
								try {
									ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
									ExtendedDataOutput dataOutput = new ExtendedDataOutput(
											byteOutput);
									dataOutput.writeByte(1);
									dataOutput.writeByte(bossIndex);
									byte[] bytes = byteOutput.toByteArray();
									dataOutput.close();
									byteOutput.close();
									GameMain.screenFont
											.sendCommandWithData((byte) -98, bytes);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						case 1:
							GameMain.pushScreen(new RechargeScreen(-1));
							break;
						}
					}
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set after every message, including types other than 4 and messages whose parsing
				// threw.
				loaded = true;
			}

		}

	}

}
