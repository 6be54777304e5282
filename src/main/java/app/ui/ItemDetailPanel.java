/*
 * Builds a popup for one item from its BaseStats and hands every touch event to an ItemPanel. The
 * ItemPanel holds a header, an entry area, a price row and a close button. The entry's action bar
 * has two buttons: one opens an ItemInfoScreen, and the other sends command 170 with the item id
 * and stats.getMp(). Before sending, that button registers a handler that hides the popup and
 * reports the result. On a success byte the handler calls the close listener.
 */
package app.ui;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.data2.ColorUtil;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.listener3.Callback;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand10;
import ui.panel.AnimationList;

/**
 * This is an item detail popup. An ItemPanel holds the header (icon plus coloured name and count),
 * the entry (name, description, info and extract buttons), the price and a close button.
 */
public class ItemDetailPanel extends Component {
	/**
	 * Must be assigned before the entry and action bar are built, since both read its width.
	 */
	private ItemPanel list;

	private ItemHeader header;

	private ItemEntry entry;

	private PriceLabel price;

	/**
	 * Called by the extract reply handler when the server reports success; it may be left null.
	 */
	private Callback closeListener;

	/**
	 * First int of the extract request payload.
	 */
	private int itemId;

	public ItemDetailPanel(int itemId, BaseStats stats,
			int x, int y, int width) {
		this.itemId = itemId;
		this.list = new ItemPanel(x, y, 368, width);
		this.header = new ItemHeader(stats);
		this.entry = new ItemEntry(stats);
		this.price = new PriceLabel(stats);
		this.list.setLeftPanel(this.header);
		this.list.setRightPanel(this.entry);
		this.list.setBottomPanel(this.price);
		this.list.addItem(new CloseButton());
	}

	@Override
	public void onRemoved() {
		if (this.list != null) {
			this.list.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		// Presses outside the panel are dropped, but release and onReleased are always forwarded.
		if (this.list.isInside(x, y)) {
			this.list.press(x, y);
		}
	}

	public void setCloseListener(Callback callback) {
		this.closeListener = callback;
	}

	@Override
	public void draw(Graphics g) {
		this.list.draw(g);
	}

	@Override
	public void release(int x, int y) {
		this.list.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		this.list.onReleased(x, y);
	}

	private class CloseButton extends FrameButton {
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			// Closes the popup with the same call the extract action makes before it sends its
			// request.
			GameMain.pushScreen(null);
		}

		@Override
		public Image loadIcon() {
			return this.loadImage("word_close.png", 7);
		}
	}

	private class PriceLabel extends Sprite {
		private Image titleImage = this.loadImage("word_shopprice.png", 7);

		private Image moneyIcon = this.loadImage("icon_money.png", 6);

		private NumberLabelC amountLabel;

		public PriceLabel(BaseStats stats) {
			// The shown amount is taken from stats.getMaxSp().
			this.amountLabel = new NumberLabelC(String.valueOf(stats.getMaxSp()));
			this.setRect(this.posX, this.posY, 256, this.titleImage.getHeight(),
					this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(this.titleImage, this.getLeft(), this.getPosY(),
					6);
			// The amount is right-aligned to the row's right edge, and the money icon sits 2
			// pixels left of it.
			this.amountLabel.place(this.getRight(), this.getPosY(), 10);
			this.amountLabel.draw(g);
			g.drawImageAligned(this.moneyIcon, this.amountLabel.getLeft() - 2,
					this.amountLabel.getPosY(), 10);
		}

		@Override
		protected void onDetach() {
			if (this.amountLabel != null) {
				this.amountLabel.dispose();
			}
		}
	}

	private class ItemHeader extends Sprite {
		private AnimationList icon;

		private TextLabel label;

		public ItemHeader(BaseStats stats) {
			this.icon = new AnimationList(stats.getFont());
			// "¤" starts an inline colour code.
			String header = "¤" + ColorUtil.getColorHex(stats.getSex(), stats.getStar())
				+ stats.getText() + "¤ffffff x" + stats.getMaxExp();
			this.label = new TextLabel(Font.createFont(0, 3, 28), header);
			this.label.setBaseColor(16777215);
			// Wide enough for the icon, the label and an 8-pixel gap between them.
			this.setRect(this.posX, this.posY, this.icon.getWidth()
					+ this.label.getWidth() + 8, this.label.getHeight(),
					this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			this.icon.place(this.getLeft(), this.getPosY(), 6);
			this.icon.draw(g);
			this.label.place(this.getRight(), this.getPosY(), 10);
			this.label.draw(g);
		}
	}

	private class ItemEntry extends Sprite {
		private ImageLayer nameStrip;

		private TextLabel nameLabel;

		private ItemActionBar actionBar;

		private Image divider;

		private TextLabel countLabel;

		public ItemEntry(BaseStats stats) {
			// Reads list.getWidth(), so it relies on the list being built first.
			this.setRect(this.posX, posY, list.getWidth(), 216, alignment);
			this.nameStrip = new ImageLayer(this.loadImage("name_strip.png", 5));
			this.nameLabel = new TextLabel(Font.createFont(0, 1, 24),
					ColorUtil.getItemKind(stats.getSex())
					+ " · Lv" + stats.getBaseDef());
			this.nameLabel.setBaseColor(16777215);
			this.actionBar = new ItemActionBar(stats);
			this.divider = this.loadImage("line9.png", 5);
			this.countLabel = new TextLabel(Fonts.font22, ""
					+ stats.getDescription(), 448, 20);
			this.countLabel.setBaseColor(16777215);
		}

		@Override
		public void press(int x, int y) {
			// Only the action bar reacts to presses inside the entry.
			if (this.actionBar.isInside(x, y)) {
				this.actionBar.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			this.nameStrip.place(this.getLeft(), this.getTop(), 20);
			this.nameStrip.draw(g);
			this.nameLabel.place(this.nameStrip.getLeft() + 40,
					this.nameStrip.getPosY(), 6);
			this.nameLabel.draw(g);
			this.actionBar.place(this.getPosX(), this.getBottom(), 33);
			this.actionBar.draw(g);

			// Centre the description between the name strip and the action bar.
			this.countLabel.place(this.getPosX(),
					this.nameStrip.getBottom()
							+ (this.actionBar.getTop() - this.nameStrip
									.getBottom() >> 1), 3);
			this.countLabel.draw(g);
			// Two dividers are drawn, 22 and 62 px below the description's top edge.
			for (int i = 0; i < 2; i++) {
				g.drawImageAligned(this.divider, this.countLabel.getPosX(),
						this.countLabel.getTop() + 22 + i * 40, 3);
			}
		}

		@Override
		public void release(int x, int y) {
			this.actionBar.release(x, y);
		}

		private class ItemActionBar extends Sprite {
			/**
			 * Kept as a named constant; the layout in draw uses the literal 120.
			 */
			private final int buttonWidth = 120;

			private ButtonBase selectedButton;

			private BaseStats stats;

			private Vector buttons;

			public ItemActionBar(BaseStats stats) {
				this.setRect(posX, posY, list.getWidth(), 64, alignment);
				this.stats = stats;
				this.buttons = new Vector();
				this.buttons.addElement(new InfoAction());
				this.buttons.addElement(new ExtractAction(stats));
			}

			@Override
			public void press(int x, int y) {
				int count = this.buttons.size();
				for (int i = 0; i < count; i++) {
					ButtonBase button = (ButtonBase) this.buttons
							.elementAt(i);
					// The first button under the point is selected and remembered for release;
					// later buttons are not checked.
					if (button.isInside(x, y)) {
						button.setSelected(true);
						this.selectedButton = button;
						return;
					}
				}
			}

			// Buttons are laid out in a centred row, 120 pixels apart.
			@Override
			public void draw(Graphics g) {
				int count = this.buttons.size();
				for (int i = 0; i < count; i++) {
					ButtonBase button = (ButtonBase) this.buttons
							.elementAt(i);
					// The row's left edge is half the total width left of the centre, and each
					// button is centred in its slot. With two buttons and a centre of 300 they
					// land at 240 and 360.
					button.place(this.getPosX()
							- (count * 120 >> 1) + 120 / 2 + i
							* 120, this.getPosY(), 3);
					button.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				if (this.selectedButton != null) {
					// Fires only if the button is still pressed and the finger lifts inside it.
					// Either way the button is deselected.
					if (this.selectedButton.onNormalClick()
							&& this.selectedButton.isInside(x, y)) {
						this.selectedButton.onClaim();
					}
					this.selectedButton.setSelected(false);
				}
			}

			private class ExtractAction extends MenuButton {
				private BaseStats stats;

				public ExtractAction(BaseStats stats) {
					this.stats = stats;
				}

				// Sends the extract request; the reply is handled by ExtractResponse.
				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					// The popup is dismissed before the request goes out, so the reply is handled
					// after the popup is gone.
					GameMain.pushScreen(null);
					try {
						Fonts.showDefaultPopup();
						// The handler is registered before sending, so the reply cannot arrive
						// before a handler exists.
						GameMain.screenFont
								.registerHandler(new ExtractResponse());
						ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
						ExtendedDataOutput localDataOutputStream = new ExtendedDataOutput(
								localByteArrayOutputStream);
						// Payload order is the item id, then stats.getMp(), each written as an
						// int.
						localDataOutputStream.writeInt(itemId);
						localDataOutputStream.writeInt(this.stats.getMp());

						byte[] sendData = localByteArrayOutputStream
								.toByteArray();
						localByteArrayOutputStream.close();
						localDataOutputStream.close();
						GameMain.screenFont
								.sendCommandWithData((byte) 170, sendData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public Image createIcon() {
					return this.loadImage(
							"function_icon_extract.png", 5);
				}

				private class ExtractResponse implements
						MessageHandler {
					@Override
					public String prepare() {
						// The key is the command number as text, matching the 170 sent in onClaim.
						return String.valueOf(170);
					}

					@Override
					public void handle(
							ByteArrayInputStream inputStream) {
						Fonts.hidePopup();
						try {
							ExtendedDataInput localDataInputStream = new ExtendedDataInput(
									inputStream);
							// A status byte of 0 means success; any other value shows the failure
							// message.
							switch (localDataInputStream.readByte()) {
							case 0: {
								if (closeListener != null) {
									closeListener.onAction();
								}
								break;
							}
							default: {
								Fonts.broadcastMessage(
										"取出物品失败", 2);
							}
							}
							localDataInputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try block, so the handler is removed even when reading
						// the reply fails.
						GameMain.screenFont
								.unregisterHandler(this.prepare());
					}
				}
			}

			private class InfoAction extends MenuButton {
				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					ItemInfoScreen screen = new ItemInfoScreen(
							new IntCommand10(ItemActionBar.this.stats.getMp()));
					screen.setLayout(list.getPosX(), list
							.getPosY(), 3);
					GameMain.pushScreen(screen);
				}

				@Override
				public Image createIcon() {
					return this
							.loadImage("function_icon_info.png", 5);
				}
			}
		}
	}
}
