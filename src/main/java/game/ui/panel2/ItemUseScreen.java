/*
 * Shows a quantity dialog for using an item, then runs the server exchange that applies it. The
 * player picks a count on the pager in ItemPanel and confirms. In most cases this builds a
 * UseItemHandler at once. When getSex() is 25 and getHp() is 3, 57, 58 or 59, it first sends
 * command 57, lists the returned entries in a TargetSelector, and builds the handler from the
 * chosen entry. UseItemHandler pushes a WaitingPanel, sends command 56, and sends it again after
 * each success reply until the count is used up or a different status arrives.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.digits.NumberLabelF;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.data2.ColorUtil;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemListWindow;
import app.ui.Pager;
import app.ui.listener.SlotListener;
import app.ui.widget.button.ButtonBase;
import app.effects2.TextEffect;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import ysj.main.GameActivity;

public class ItemUseScreen extends Component {
	/**
	 * Latest use handler; replaced each time a use starts, from startUse or from a target pick.
	 */
	private UseItemHandler handler;
	/**
	 * Placed at the screen center on every draw; ItemPanel is then placed at this frame's
	 * position, so the panel follows it.
	 */
	private FrameSprite background = new FrameSprite(ImageLoader.acquireImage(
			"rect12.png", 5), 560, 240);
	private ItemPanel panel;
	/**
	 * Gets onReset only after every repeated use request has been answered with status 0; may stay
	 * null.
	 */
	private SlotListener listener;
	/**
	 * Shared with UseItemHandler, which creates and pushes a new panel in each constructor and
	 * removes it on any final reply or send error, so each new handler replaces this reference.
	 */
	private WaitingPanel waitingPanel;

	public ItemUseScreen(BaseStats player) {
		panel = new ItemPanel(player);
	}

	/**
	 * The request is sent before this dialog is removed; slot is the count chosen on the pager and
	 * becomes the number of requests, and the id sent is the battle player's userId.
	 */
	private void startUse(int slot, BaseStats player) {
		handler = new UseItemHandler(player, slot);
		GameMain.removeScreen(this);
	}

	/**
	 * Payload is the stats object's getMp() value followed by the given int, sent as command 56;
	 * UseItemHandler passes its itemId here, not its count.
	 */
	private void sendUseItem(BaseStats stats, int slot) throws IOException {
		PacketBuilder packet = new PacketBuilder();
		ExtendedDataOutput output = packet.getWriter();
		output.writeInt(stats.getMp());
		output.writeInt(slot);
		packet.send((byte) 56);
	}

	@Override
	public void press(int x, int y) {
		panel.press(x, y);
	}

	public void setListener(SlotListener listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Graphics g) {
		background.place(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		background.draw(g);

		panel.place(background.getPosX(), background.getPosY(), 3);
		panel.draw(g);
	}

	@Override
	public void release(int x, int y) {
		panel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		panel.onReleased(x, y);
	}

	/**
	 * Handles replies to command 56, matched by the key from prepare. count holds how many
	 * requests remain: each status 0 reply uses one and sends the next, so a count of 3 gives
	 * three requests, the first from the constructor and two more from replies.
	 */
	private class UseItemHandler implements MessageHandler {
		private BaseStats player;
		private int count;
		private int itemId;

		public UseItemHandler(BaseStats stats, int slot) {
			player = stats;
			count = slot;
			itemId = BattleScene.player.userId;
			// Registered before the first send so the reply can be matched; the waiting panel
			// stays up until a final reply or a send error removes it.
			GameMain.screenFont.registerHandler(this);
			waitingPanel = new WaitingPanel();
			GameMain.pushScreen(waitingPanel);
			try {
				sendUseItem(player, itemId);
			} catch (IOException e) {
				e.printStackTrace();
				GameMain.removeScreen(waitingPanel);
			}
		}

		/**
		 * Used after a target pick: the id sent is the chosen entry's quality instead of the
		 * player's userId.
		 */
		public UseItemHandler(BaseStats stats, int slot, int quality) {
			player = stats;
			count = slot;
			itemId = quality;
			GameMain.screenFont.registerHandler(this);
			waitingPanel = new WaitingPanel();
			GameMain.pushScreen(waitingPanel);
			try {
				sendUseItem(player, itemId);
			} catch (IOException e) {
				e.printStackTrace();
				GameMain.removeScreen(waitingPanel);
			}
		}

		@Override
		public String prepare() {
			// Yields the string "56", the same number as the command sent, and this is the key
			// replies are routed by.
			return String.valueOf((byte) 56);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			try {
				ExtendedDataInput input = new ExtendedDataInput(stream);
				switch (input.readByte()) {
				case 0:
					count--;

					// The check is <= 0, so a starting count of 0 or less still sends one request,
					// and the first success then ends the loop.
					if (count <= 0) {

						if (listener != null)
							listener.onReset();
						GameMain.removeScreen(waitingPanel);
					} else {
						// Resends the same payload, so every repeat uses the same id.
						sendUseItem(player, itemId);
					}
					break;
				// Statuses 1, 3 and 5 each close the waiting panel and show their own message
				// (busy, no such item, not enough bag space); any other nonzero status shows a
				// general cannot-use message.
				case 1:
					GameMain.removeScreen(waitingPanel);
					Fonts.broadcastMessage("您正忙哦，不能执行此项操作！", 2);
					break;
				case 3:
					GameMain.removeScreen(waitingPanel);
					Fonts.broadcastMessage("无此道具", 2);
					break;
				case 5:
					GameMain.removeScreen(waitingPanel);
					Fonts.broadcastMessage("背包空间不足哦，", 2);
					break;
				default:
					GameMain.removeScreen(waitingPanel);
					Fonts.broadcastMessage("不能使用", 2);
					break;
				}

				// Any read failure is caught below. In that case the waiting panel is closed.
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				GameMain.removeScreen(waitingPanel);
			}
		}
	}

	/**
	 * Blocking screen shown while use requests are pending; its text effect starts on creation and
	 * both parts are centered on the screen.
	 */
	private class WaitingPanel extends Component {
		private ImageLayer waitFrame;
		private TextEffect text;

		public WaitingPanel() {
			waitFrame = new ImageLayer(ImageLoader.acquireImage("frame2.png", 36));
			text = new TextEffect(Fonts.fontSize20, "正在玩命使用物品，请稍后...",
					0xFFFFFF);
			text.start();
		}

		@Override
		public void draw(Graphics g) {
			waitFrame.place(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
			waitFrame.draw(g);

			text.place(waitFrame.getPosX(), waitFrame.getPosY(), 3);
			text.draw(g);
		}
	}

	/**
	 * Dialog body of 480 by 160. The pager sets the count, the icon and a value/max label sit
	 * above it, and the two buttons sit on the bottom edge 16 pixels either side of center.
	 */
	public class ItemPanel extends Sprite {
		private BaseStats player;
		private ItemRefresher useHandler;
		/**
		 * Shows the pager value over getMaxExp(), for example "3/10"; ItemRefresher rewrites it on
		 * every change.
		 */
		private NumberLabelF imageLoader;
		private ButtonBase confirmButton;
		private ButtonBase cancelButton;
		private ItemIcon icon;

		public ItemPanel(BaseStats stats) {
			this.setRect(posX, posY, 480, 160, alignment);

			player = stats;
			useHandler = new ItemRefresher(stats);
			imageLoader = new NumberLabelF(useHandler.getValue() + "/"
					+ stats.getMaxExp());
			confirmButton = new ConfirmButton();
			cancelButton = new CancelButton();
			icon = new ItemIcon(stats);
		}

		@Override
		public void press(int x, int y) {
			// Tested in the order pager, cancel, confirm, so a press reaches at most one of them;
			// the buttons are only marked selected here and act on release.
			if (useHandler.isInside(x, y)) {
				useHandler.press(x, y);
			} else if (cancelButton.isInside(x, y)) {
				cancelButton.setSelected(true);
			} else if (confirmButton.isInside(x, y)) {
				confirmButton.setSelected(true);
			}
		}

		@Override
		public void draw(Graphics g) {
			useHandler.place(getPosX(), getTop() + 40, 17);
			useHandler.draw(g);

			icon.place(useHandler.getLeft() + 72, useHandler.getTop() - 17, 6);
			icon.draw(g);

			imageLoader.place(useHandler.getRight() - 96,
					useHandler.getTop() - 8, 40);
			imageLoader.draw(g);

			confirmButton.place(getPosX() - 16, getBottom(), 40);
			confirmButton.draw(g);

			cancelButton.place(getPosX() + 16, getBottom(), 36);
			cancelButton.draw(g);
		}

		@Override
		public void release(int x, int y) {
			// The pager receives every release, whatever the position.
			useHandler.release(x, y);

			// A button acts only if onNormalClick() is true and the release point is still inside
			// it; cancel is tested first.
			if (cancelButton.onNormalClick() && cancelButton.isInside(x, y))
				cancelButton.onClaim();
			else if (confirmButton.onNormalClick()
					&& confirmButton.isInside(x, y))
				confirmButton.onClaim();

			// Both are cleared on every release, so a press that ends outside a button leaves
			// nothing selected.
			confirmButton.setSelected(false);
			cancelButton.setSelected(false);
		}

		@Override
		public void onReleased(int x, int y) {
			useHandler.onReleased(x, y);
		}

		private class ItemIcon extends Sprite {
			private ImageLayer frame;
			private TextLabel count;

			public ItemIcon(BaseStats stats) {
				// The 40 by 40 image and the label set the sprite size: image width plus label
				// width plus a 4 pixel gap, and image height tall.
				Image image = Image.scaledOf(stats.getFont(), 40, 40);
				frame = new ImageLayer(image);
				count = new TextLabel(Fonts.fontSize18, stats.getText());
				// Label color comes from getSex() together with getStar().
				count.setBaseColor(ColorUtil.getColorValue(stats.getSex(), stats
						.getStar()));

				this.setRect(posX, posY, frame.getWidth() + count.getWidth()
						+ 4, frame.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				frame.place(getLeft(), getPosY(), 6);
				frame.draw(g);

				count.place(getRight(), getPosY(), 10);
				count.draw(g);
			}
		}

		private class ConfirmButton extends FrameButton {

			@Override
			public Image loadIcon() {
				return loadImage("word_confirm.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				// some item kinds first ask the server for a list of targets
				switch (player.getSex()) {
				case 25: {
					switch (player.getHp()) {
					case 3:
					case 57:
					case 58:
					case 59:
						// The pager value is copied into the handler now, so later pager moves
						// don't change the count used once the target list arrives; this dialog
						// stays open until a target is picked.
						GameMain.screenFont.registerHandler(new ItemListHandler(
								player, useHandler.getValue()));
						try {
							GameMain.screenFont.sendCommand((byte) 57);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					default:
						// Any other getHp() value uses the item directly, with no target step.
						startUse(useHandler.getValue(), player);
						break;
					}
					break;
				}
				default:
					startUse(useHandler.getValue(), player);
					break;
				}
			}
		}

		private class CancelButton extends FrameButton {

			@Override
			public Image loadIcon() {
				return loadImage("word_cancel.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.removeScreen(ItemUseScreen.this);
			}
		}

		/**
		 * Parses the command 57 reply into entries and opens a TargetSelector. After each reply,
		 * parsed or not, it removes its own registration and hides the wait screen.
		 */
		private class ItemListHandler implements MessageHandler {
			private BaseStats player;
			private int slot;

			public ItemListHandler(BaseStats stats, int slot) {
				player = stats;
				this.slot = slot;
			}

			@Override
			public String prepare() {
				return String.valueOf((byte) 57);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				try {
					ExtendedDataInput input = new ExtendedDataInput(stream);
					Vector vector = new Vector();

					// Each of the two groups uses the same record layout: int quality, UTF name, a
					// byte-counted int array, four shorts and a byte. Counts are signed bytes, so
					// a negative count reads no records, and a negative array length throws and
					// ends parsing.
					byte count = input.readByte();

					for (int i = 0; i < count; i++) {
						BaseConfig config = new BaseConfig();
						config.setQuality(input.readInt());
						config.setName(input.readUTF());

						int[] arrayOfInt = new int[input.readByte()];

						for (int j = 0; j < arrayOfInt.length; j++) {
							arrayOfInt[j] = input.readInt();
						}

						config.setEqualizer(arrayOfInt);
						config.setCodecLevel(input.readShort());
						config.setPortNumber(input.readShort());
						config.setPollInterval(input.readShort());
						config.setRetryInterval(input.readShort());
						config.setLineCount(input.readByte());

						vector.addElement(config);
					}

					// The second group is added after the first, so the selector lists both groups
					// in reply order.
					count = input.readByte();

					for (int i = 0; i < count; i++) {
						BaseConfig config = new BaseConfig();
						config.setQuality(input.readInt());
						config.setName(input.readUTF());

						int[] arrayOfInt = new int[input.readByte()];

						for (int j = 0; j < arrayOfInt.length; j++) {
							arrayOfInt[j] = input.readInt();
						}

						config.setEqualizer(arrayOfInt);
						config.setCodecLevel(input.readShort());
						config.setPortNumber(input.readShort());
						config.setPollInterval(input.readShort());
						config.setRetryInterval(input.readShort());
						config.setLineCount(input.readByte());

						vector.addElement(config);
					}

					input.close();

					BaseConfig[] array = new BaseConfig[vector.size()];

					for (int i = 0; i < array.length; i++) {
						array[i] = (BaseConfig) vector.elementAt(i);
					}

					vector.removeAllElements();

					// Reached only if the whole reply parsed; any exception skips the selector.
					GameMain.pushScreen(new TargetSelector(slot, player, array));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Placed after the try so the registration is removed even when parsing fails.
				GameMain.screenFont.unregisterHandler(prepare());
				Fonts.hideWaitScreen();
			}
		}

		/**
		 * Pager built with 1 and getMaxExp(); all three callbacks rewrite the label, so a value of
		 * 4 with getMaxExp() of 12 reads "4/12".
		 */
		private class ItemRefresher extends Pager {
			private BaseStats player;

			public ItemRefresher(BaseStats stats) {
				super(1, stats.getMaxExp());
				player = stats;
			}

			@Override
			public void onValueChanged() {
				imageLoader.setText((getValue()) + "/" + player.getMaxExp());
			}

			@Override
			public void onDragEnd() {
				imageLoader.setText((getValue()) + "/" + player.getMaxExp());
			}

			@Override
			public void onDragUpdate() {
				imageLoader.setText((getValue()) + "/" + player.getMaxExp());
			}
		}

		/**
		 * Screen that holds the target list at the screen center and passes every input event to
		 * it.
		 */
		private class TargetSelector extends Component {
			private TargetList list;

			public TargetSelector(int index, BaseStats stats,
					BaseConfig[] configs) {
				list = new TargetList(index, stats, configs);
			}

			@Override
			public void press(int x, int y) {
				list.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				list.place(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, 3);
				list.draw(g);
			}

			@Override
			public void release(int x, int y) {
				list.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				list.onReleased(x, y);
			}

			private class TargetList extends ItemListWindow {
				private int index;

				public TargetList(int index, BaseStats stats,
						BaseConfig[] configs) {
					super(stats, configs);
					this.index = index;
				}

				@Override
				public void onSelect(BaseConfig config) {
					// The branches differ only in the log line; both go on to use the item on the
					// chosen entry.
					if (BattleScene.player.targetId == config.getQuality()) {
						GameActivity.log("RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR");
					} else {
						GameActivity.log("qzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
					}
					// Built first, so its waiting panel is already pushed when the selector and
					// the item dialog are removed; index is the count picked on the pager.
					ItemUseScreen.this.handler = new UseItemHandler(
							ItemPanel.this.player, index, config.getQuality());

					GameMain.removeScreen(TargetSelector.this);
					GameMain.removeScreen(ItemUseScreen.this);
				}

				@Override
				public void onClose() {
					// Closing the list removes only the selector, so the item dialog is shown
					// again with its pager value unchanged.
					GameMain.removeScreen(TargetSelector.this);
				}
			}
		}
	}
}
