/*
 * Runs a two-stage flow that removes a socketed stone from an equipment item. The constructor
 * registers StoneListLoader and sends command 41; the reply fills the entry dialog's grid with
 * LevelCards and clears the loading overlay, which blocks input until then. Choosing an item opens
 * ItemInfoScreen with a confirm button, which pushes a DismantleView for that item and removes
 * this page. DismantleView asks for the item's details with packet 75 and builds one row per
 * socket from the reply. Its dismantle button sends packet 124, and the reply handler reports the
 * result; on success it closes the view and runs this page's callback.
 */
package game.ui.panel2;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.item.attribute.SocketEffect;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.MenuButton;
import app.ui.dialog.card.LevelCard;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.ButtonBase;
import app.ui2.CardPanel;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.data2.ColorUtil;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;
import game.ui.panel.ItemInfoScreen;

/**
 * 宝石拆卸页面
 */
public class StoneDismantlePage extends Component {

	private Callback callback;

	/**
	 * This value is sent in every dismantle request and handed to the new page that opens when
	 * DismantleView is closed.
	 */
	private int stoneId;

	private DismantleEntryDialog codexView;

	/**
	 * While this is non-null, press, release and onReleased are ignored and the spinner is drawn
	 * over the dialog. StoneListLoader clears it once the item lists arrive.
	 */
	private LoadingAnimation loadingOverlay;

	public StoneDismantlePage(int stoneIndex) {
		this.stoneId = stoneIndex;
		this.codexView = new DismantleEntryDialog();
		this.loadingOverlay = new LoadingAnimation();

		try {
			// The handler is registered before the command goes out, so the reply always has a
			// receiver.
			GameMain.screenFont.registerHandler(new StoneListLoader());
			GameMain.screenFont.sendCommand((byte) 41);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRemoved() {
		if (callback != null) {
			callback.onAction();
		}
	}

	@Override
	public void press(int x, int y) {
		if (loadingOverlay == null) {
			codexView.press(x, y);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void draw(Graphics g) {
		codexView.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		codexView.draw(g);
		if (loadingOverlay != null) {
			loadingOverlay.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (loadingOverlay == null) {
			codexView.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (loadingOverlay == null) {
			codexView.onReleased(x, y);
		}
	}

	private class SlotCell extends ListItem {

		private TextLabel emptyLabel;

		private TextLabel socketLabel;

		private TextLabel effectLabel;

		private CheckBox2 icon;

		private int slotIndex;

		/**
		 * A new cell has no effect, so it draws the placeholder labels until setEffect is called.
		 * slotIndex is its position in the reply list and is sent as the socket index.
		 */
		public SlotCell(int width, int slotIndex) {
			this.slotIndex = slotIndex;
			socketLabel = new TextLabel(Fonts.fontSize20, "插槽：");
			socketLabel.setBaseColor(13408767);

			emptyLabel = new TextLabel(Fonts.fontSize20, "（未镶嵌）");
			emptyLabel.setBaseColor(13408767);

			icon = new CheckBox2(24, 24);

			setRect(posX, posY, width, 24, alignment);
		}

		@Override
		public void draw(Graphics g) {
			if (effectLabel != null) {
				effectLabel.place(getLeft(), getPosY(), 6);
				effectLabel.draw(g);
			} else {
				socketLabel.place(getLeft(), getPosY(), 6);
				socketLabel.draw(g);

				emptyLabel.place(getRight() - 32, getPosY(), 10);
				emptyLabel.draw(g);
			}

			icon.place(getRight(), getPosY(), 10);
			icon.draw(g);
		}

		public void setSelected(boolean select) {
			icon.setChecked(select);
		}

		/**
		 * The dismantle button uses this check to refuse a slot that holds no stone.
		 */
		public boolean hasEffect() {
			return effectLabel != null;
		}

		/**
		 * Attributes 9 and 10 get a "%" suffix, and attribute 36 is shown with a minus sign and no
		 * suffix. For example, attribute 9 with value 5 gives the attribute's name followed by
		 * "+5%", and attribute 36 with value 3 gives the name followed by "-3".
		 */
		public void setEffect(int attribute, int damage) {
			String s = "";
			switch (attribute) {
				case 9:
				case 10:
					s += "%";
					break;
			}

			if (attribute == 36) {
				effectLabel = new TextLabel(Fonts.fontSize20, ColorUtil.getAttributeName(attribute) + "-" + damage);
			} else {
				effectLabel = new TextLabel(Fonts.fontSize20, ColorUtil.getAttributeName(attribute) + "+" + damage + s);
			}

			effectLabel.setAlignment(3);
			effectLabel.setColors(13408767, 0);
		}

		public int getSlotIndex() {
			return slotIndex;
		}

	}

	private class DismantleView extends Component {

		private CardPanel stonePanel;

		private BaseStats item;

		private DismantleDialog dialog;

		/**
		 * This overlay is separate from the page's own overlay. It blocks this view's input until
		 * ItemInfoHandler has run.
		 */
		private LoadingAnimation loadingOverlay;

		public DismantleView(Component dialogCodexView, BaseStats item) {
			this.item = item;
			this.dialog = new DismantleDialog();
			this.loadingOverlay = new LoadingAnimation();

			try {
				// The request is byte 1 followed by the item's getMp() value as an int, and the
				// reply comes back under key "75".
				GameMain.screenFont.registerHandler(new ItemInfoHandler());
				PacketBuilder builder = new PacketBuilder();
				ExtendedDataOutput escapeMessage = builder.getWriter();
				escapeMessage.writeByte(1);
				escapeMessage.writeInt(item.getMp());
				builder.send((byte) 75);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void press(int x, int y) {
			if (loadingOverlay == null) {
				dialog.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			dialog.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			dialog.draw(g);
			if (loadingOverlay != null) {
				loadingOverlay.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			if (loadingOverlay == null) {
				dialog.release(x, y);
			}
		}

		@Override
		public void onReleased(int x, int y) {
			if (loadingOverlay == null) {
				dialog.onReleased(x, y);
			}
		}

		private class ItemInfoHandler implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(75);
			}

			@Override
			public void handle(ByteArrayInputStream buffer) {
				// The handler unregisters itself first, so it handles only one reply.
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput input = new ExtendedDataInput(buffer);
					switch (input.readByte()) {
						case 1:
							switch (input.readByte()) {
								case 0:
									// CardPanel.font is static: it is switched to size 18 only
									// while this panel is built, then set to size 20 for later
									// CardPanels.
									CardPanel.font = Fonts.fontSize18;
									stonePanel = new CardPanel(input, 304);
									stonePanel.setHideBackground(true);
									CardPanel.font = Fonts.fontSize20;
									// Each SocketEffect in pendingCards becomes one slot row.
									dialog.panel.loadSlots(stonePanel.pendingCards);
									break;
								case 1:
									Fonts.broadcastMessage("物品信息错误", 2);
									break;
							}
							break;
					}

					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The overlay is cleared after any result, including an error message or an
				// exception, so input is unblocked either way.
				loadingOverlay = null;
			}

		}

		private class DismantleDialog extends ItemPanel {

			private StonePanel panel;

			public DismantleDialog() {
				super(400);

				super.setListener(new Callback() {
					@Override
					public void onAction() {
						// Closing goes back to the item list: a fresh page with the same stoneId
						// is pushed, and it sends command 41 again.
						GameMain.removeScreen(DismantleView.this);
						GameMain.pushScreen(new StoneDismantlePage(stoneId));
					}
				});

				TextLabel label = new TextLabel(Fonts.fontSize24, " ● 原石拆卸");
				label.setBaseColor(0xffffff);
				super.addItem(label);

				// The panel is created after super(400), so its size comes from the dialog's final
				// size minus the margins.
				panel = new StonePanel(getWidth() - 64, getHeight() - 96);
				super.setRightPanel(panel);
			}

		}

		private class StonePanel extends Sprite {

			private SlotCell selectedSlot;

			private ImageLayer topLine;

			private ImageLayer bottomLine;

			private ScrollPanel slotGrid;

			private TimedBar gauge;

			private DismantleButton dismantleButton;

			public StonePanel(int width, int height) {
				setRect(posX, posY, width, height, alignment);

				Image image = loadImage("line7.png", 5);
				image = Image.rotatedOf(image, 90.0F);
				topLine = new ImageLayer(image);

				bottomLine = new ImageLayer(loadImage("line6.png", 5));

				slotGrid = new ScrollPanel(getWidth() / 2 - 16, getHeight() - 96);
				slotGrid.setVGap(4);

				gauge = new TimedBar(slotGrid.getHeight() * 5 / 7);

				dismantleButton = new DismantleButton();
			}

			@Override
			public void press(int x, int y) {
				// A press goes to the stone card first, then to the dismantle button, and
				// otherwise to the slot grid. onCloseClick() is used here as the item count, and
				// only the first cell that contains the point is marked pressed.
				if (DismantleView.this.stonePanel != null && DismantleView.this.stonePanel.isInside(x, y)) {
					DismantleView.this.stonePanel.press(x, y);
				} else if (dismantleButton.isInside(x, y)) {
					dismantleButton.setSelected(true);
				} else {
					slotGrid.press(x, y);

					for (int i = 0; i < slotGrid.onCloseClick(); i++) {
						SlotCell cell = (SlotCell) slotGrid.getItem(i);
						if (cell.isInside(x, y)) {
							cell.setPressed(true);
							break;
						}
					}
				}

			}

			/**
			 * Each cell gets the index i as its slot index and shows only the first attribute
			 * pair, slots[0]; an entry with null slots stays empty. The item returned by
			 * slotGrid.onNormalClick() becomes the initial selection.
			 */
			public void loadSlots(Vector effects) {
				for (int i = 0; i < effects.size(); i++) {
					SocketEffect effect = ((SocketEffect) effects.elementAt(i));
					SlotCell cell = new SlotCell(slotGrid.getWidth(), i);
					if (effect.slots != null) {
						cell.setEffect(effect.slots[0][0], effect.slots[0][1]);
					}
					slotGrid.addItem(cell);
				}

				selectedSlot = (SlotCell) slotGrid.onNormalClick();
				selectedSlot.setSelected(true);
			}

			@Override
			public void draw(Graphics g) {
				if (DismantleView.this.stonePanel != null) {
					DismantleView.this.stonePanel.place(getLeft() + 8, getPosY(), 6);
					DismantleView.this.stonePanel.draw(g);
				}

				topLine.place(getPosX(), getBottom(), 33);
				topLine.draw(g);

				slotGrid.place(getRight(), getTop(), 24);
				slotGrid.draw(g);

				// The scroll gauge is placed and updated only when the grid has items. It is given
				// the grid's top, the top of the item from onNormalClick(), the content height,
				// the visible height and the scroll offset.
				if (!slotGrid.isEmpty()) {
					gauge.place(slotGrid.getRight(), slotGrid.getPosY(), 3);
					gauge.adjust(slotGrid.getTop(), slotGrid.onNormalClick().getTop(),
							slotGrid.getContentHeight(), slotGrid.getHeight(), slotGrid.getScrollOffset());
					gauge.draw(g);
				}

				bottomLine.place(slotGrid.getPosX(), getBottom() - 80, 3);
				bottomLine.draw(g);

				dismantleButton.place(bottomLine.getPosX(), bottomLine.getBottom() + 8, 17);
				dismantleButton.draw(g);
			}

			@Override
			public void release(int x, int y) {
				if (DismantleView.this.stonePanel != null) {
					DismantleView.this.stonePanel.release(x, y);
				}
				slotGrid.release(x, y);

				if (dismantleButton.onNormalClick()) {
					if (dismantleButton.isInside(x, y)) {
						dismantleButton.onClaim();
					}
				}
				dismantleButton.setSelected(false);

				// A cell becomes the only selection when it was pressed and the release point is
				// still inside it. Every cell's pressed flag is then cleared.
				for (int i = 0; i < slotGrid.onCloseClick(); i++) {
					SlotCell cell = (SlotCell) slotGrid.getItem(i);
					if (cell.getNormalImage() && cell.isInside(x, y)) {
						for (int j = 0; j < slotGrid.onCloseClick(); j++) {
							((SlotCell) slotGrid.getItem(j)).setSelected(false);
						}
						selectedSlot = cell;
						selectedSlot.setSelected(true);
					}
					cell.setPressed(false);
				}

			}

			@Override
			public void onReleased(int x, int y) {
				if (DismantleView.this.stonePanel != null) {
					DismantleView.this.stonePanel.onReleased(x, y);
				}
				slotGrid.onReleased(x, y);

				// The gauge is started only when the release leaves the grid scrolling.
				if (slotGrid.isScrolling()) {
					gauge.start();
				}
			}

			private class DismantleButton extends MenuButton {

				@Override
				public void onClaim() {
					// Nothing happens when no slot is selected. Otherwise the request is byte 11,
					// stoneId, the item's getMp() value and the slot index, and the wait screen
					// stays up until DismantleResultHandler runs.
					SoundEffects.playSound((byte) 4, 1);
					if (selectedSlot != null) {
						if (selectedSlot.hasEffect()) {
							Fonts.showWaitScreen();
							try {
								GameMain.screenFont.registerHandler(new DismantleResultHandler());
								PacketBuilder builder = new PacketBuilder();
								ExtendedDataOutput escapeMessage = builder.getWriter();
								escapeMessage.writeByte(11);
								escapeMessage.writeInt(stoneId);
								escapeMessage.writeInt(item.getMp());
								escapeMessage.writeByte(selectedSlot.getSlotIndex());
								builder.send((byte) 124);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							Fonts.broadcastMessage("该位置没有宝石可拆卸", 2);
						}
					}
				}

				@Override
				public Image createIcon() {
					return loadImage("function_icon_dismantle.png", 5);
				}

			}

			private class DismantleResultHandler implements MessageHandler {

				@Override
				public String prepare() {
					return String.valueOf(124);
				}

				@Override
				public void handle(ByteArrayInputStream stream) {
					try {
						ExtendedDataInput input = new ExtendedDataInput(stream);
						// A reply of 0 means success, and codes 1 to 5 each have their own
						// message. Any other code shows a generic message, and a first byte other
						// than 11 is ignored.
						switch (input.readByte()) {
							case 11:
								switch (input.readByte()) {
									case 0:
										GameMain.removeScreen(DismantleView.this);
										if (callback != null) {
											callback.onAction();
										}
										Fonts.broadcastMessage("拆卸成功！！！", 2);
										break;
									case 1:
										Fonts.broadcastMessage("道具不存在", 2);
										break;
									case 2:
										Fonts.broadcastMessage("道具不是装备类型", 2);
										break;
									case 3:
										Fonts.broadcastMessage("您的背包已满", 2);
										break;
									case 4:
										Fonts.broadcastMessage("没有解石锤", 2);
										break;
									case 5:
										Fonts.broadcastMessage("拆卸的孔洞索引不正确", 2);
										break;
									default:
										Fonts.broadcastMessage("未知错误", 2);
										break;
								}
								break;
						}
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The wait screen is hidden for every reply, even when parsing throws.
					Fonts.hideWaitScreen();
				}

			}

		}
	}

	// 选择要拆卸的宝石所在的装备
	private class DismantleEntryDialog extends ItemPanel {

		private ItemGridPanel panel3;

		public DismantleEntryDialog() {
			// The entry dialog is centered on the screen with size 360 and anchor 3.
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 360, 3);

			super.setListener(new Callback() {
				@Override
				public void onAction() {
					GameMain.removeScreen(StoneDismantlePage.this);
				}
			});

			TextLabel label = new TextLabel(Fonts.fontSize24, " ● 原石拆卸");
			label.setBaseColor(0xffffff);
			super.addItem(label);

			panel3 = new ItemGridPanel(getWidth() - 64, getHeight() - 96);
			super.setRightPanel(panel3);
		}

		private class ItemGridPanel extends Sprite {

			private ItemGrid grid;

			public ItemGridPanel(int width, int height) {
				setRect(posX, posY, width, height, alignment);

				grid = new ItemGrid(width, height);
			}

			@Override
			public void press(int x, int y) {
				grid.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				grid.place(getPosX(), getPosY(), 3);
				grid.draw(g);
			}

			@Override
			public void release(int x, int y) {
				grid.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				grid.onReleased(x, y);
			}

		}

		private class ItemGrid extends ItemSelectPanel {

			public ItemGrid(int width, int height) {
				super(width, height);
				super.setHGap(8);
				super.setVGap(24);
			}

			@Override
			protected void rebuildFrame(Clickable clicked) {
				// When the click carries no selected item, nothing opens. Otherwise an
				// ItemInfoScreen is opened for that item's getMp() value, with a single confirm
				// button.
				if (clicked.getSelectedItem() != null) {
					ButtonBase buttonBase[] = {new ConfirmButton(clicked.getSelectedItem())};
					GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(clicked.getSelectedItem().getMp()), buttonBase));
				}
			}

			private class ConfirmButton extends FrameButton {

				private BaseStats item;

				public ConfirmButton(BaseStats stats) {
					item = stats;
				}

				@Override
				public Image loadIcon() {
					return loadImage("word_confirm.png", 7);
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					// The dismantle view is pushed before this page is removed, so the item's
					// details are already requested by the time the page goes away.
					GameMain.pushScreen(new DismantleView(StoneDismantlePage.this, item));
					GameMain.removeScreen(StoneDismantlePage.this);
				}

			}

		}

	}

	// 将收到的两组物品加入选择列表，并关闭加载动画
	private class StoneListLoader extends ItemListPacket {

		/**
		 * Lists 0 and 1 from the reply are handled the same way: each CharacterStats is bound to a
		 * new LevelCard and passed to the grid's draw(Sprite). The overlay is cleared at the end.
		 */
		@Override
		protected void getRight() {
			Vector vector = onIndexChanged(0);
			Vector secondVector = onIndexChanged(1);

			for (int i = 0; i < vector.size(); i++) {
				CharacterStats stats = (CharacterStats) vector.elementAt(i);
				LevelCard card = new LevelCard();
				card.bind(stats);

				codexView.panel3.grid.draw((Sprite) card);
			}

			for (int i = 0; i < secondVector.size(); i++) {
				CharacterStats stats = (CharacterStats) secondVector.elementAt(i);
				LevelCard card = new LevelCard();
				card.bind(stats);

				codexView.panel3.grid.draw((Sprite) card);
			}

			loadingOverlay = null;
		}

	}

}
