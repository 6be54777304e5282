/*
 * Runs the bank screen: a category list beside a paged item grid, a page stepper under the list,
 * and a button column for sorting, toggling multi-select and depositing. On creation and on each
 * reset a TimedRequest registers a list handler and sends command 41. That reply flows through
 * refreshItems into the category list, and choosing a category fills the grid with LevelCard
 * wrappers. Clicking a grid item either opens a detail window for equipping or depositing that one
 * item, or, in multi-select mode, toggles it in the selectedItems pool, whose size labels the
 * deposit button. The deposit, sort and equip reply handlers are keyed by the unsigned value of
 * their command byte, and successful replies call reset to reload the list.
 */
package d.l.management;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import app.career.ui.RunePanel;
import app.data2.ColorUtil;
import app.engine.Component;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.ui.BagWindow;
import app.ui.ButtonList;
import app.ui.CategoryPanel;
import app.ui.LabelButton;
import app.ui.MenuButton;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.SlotListener;
import app.ui.listener.ViewListener;
import app.ui.listener3.Clickable;
import app.ui.listener3.ViewControl;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class BankScreen extends Sprite implements ViewListener {
	private ManagementPanel owner;
	private javax.graphics.Image titleImage;
	/**
	 * Current list request, replaced on every reset; its tick supplies each category's contents
	 * and decides when finished latches.
	 */
	private TimedRequest requestTimer;
	private BankScreen.ItemListView itemList;
	private BankScreen.ItemGrid itemGrid;
	private BankScreen.ListScroller scrollBar;
	private ButtonList panel;
	/**
	 * Latched true by updateFinished, read by isModal and cleared by reset.
	 */
	private boolean finished;
	private BankScreen.MultiSelectButton multiSelectButton;
	/**
	 * Non-null only while multi-select is on; the grid, the buttons and the deposit handler all
	 * use its presence as the mode flag.
	 */
	private SlotPool selectedItems;
	private BankScreen.DepositButton depositButton;
	/**
	 * Created by the MultiSelectButton constructor and registered only while multi-select is on.
	 */
	private BankScreen.DepositResponse depositResponse;

	/**
	 * The list starts 112 px below the top, the grid sits flush against the list's right edge, and
	 * the stepper pages the grid. Creating the TimedRequest already sends the first list request.
	 * The deposit button is built here but joins the panel only when multi-select turns on.
	 */
	public BankScreen(ManagementPanel parent, int x, int y, int width, int height, int align) {
		this.setRect(x, y, width, height, align);
		this.owner = parent;
		this.titleImage = this.loadImage("screen_title_bank_larger.png", 5);
		this.itemList = new BankScreen.ItemListView(this.getLeft(), this.getTop() + 112, 260, 272, 20);
		this.itemGrid = new BankScreen.ItemGrid(this.itemList.getRight(), this.getTop() + 112, 20);
		this.scrollBar = new BankScreen.ListScroller(this.itemGrid);
		this.requestTimer = new TimedRequest();
		this.panel = new ButtonList();
		this.panel.add(new BankScreen.SortButton());
		this.multiSelectButton = new BankScreen.MultiSelectButton();
		this.depositButton = new BankScreen.DepositButton();
		this.panel.add(this.multiSelectButton);
	}

	/**
	 * Runs when the list reply arrives: pushes the received data into the category list's counts,
	 * then lets the list finish its setup.
	 */
	private void refreshItems(BankScreen.TimedRequest request) {
		this.itemList.updateCounts(request.tick);
		this.itemList.finish();
	}

	/**
	 * Polled every frame; once the tick's onClaim returns true the flag stays set until reset.
	 */
	private void updateFinished() {
		if(!this.finished && this.requestTimer != null && this.requestTimer.tick.onClaim()) {
			this.finished = true;
		}

	}

	/**
	 * Only the first component whose area holds the point gets the press, checked in this order,
	 * so the stepper wins over anything it overlaps.
	 */
	public void press(int x, int y) {
		if(this.scrollBar.isInside(x, y)) {
			this.scrollBar.press(x, y);
		} else if(this.itemList.isInside(x, y)) {
			this.itemList.press(x, y);
		} else if(this.itemGrid.isInside(x, y)) {
			this.itemGrid.press(x, y);
		} else if(this.panel.isInside(x, y)) {
			this.panel.press(x, y);
		}

	}

	/**
	 * The panel and stepper are re-placed every frame, the stepper 8 px left of the list and 8 px
	 * below its bottom, so they follow the list's current position.
	 */
	public void draw(javax.graphics.Graphics g) {
		g.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
		this.panel.place(this.getRight() - 16, this.getTop() + 96, 40);
		this.panel.draw(g);
		this.itemList.draw(g);
		this.itemGrid.draw(g);
		this.scrollBar.place(this.itemList.getPosX() - 8, this.itemList.getBottom() + 8, 17);
		this.scrollBar.draw(g);
		this.updateFinished();
	}

	protected void onDetach() {
	}

	/**
	 * Unlike press, every component gets the release whatever the position, so a component pressed
	 * earlier still sees it; the panel gets no onReleased.
	 */
	public void release(int x, int y) {
		this.scrollBar.release(x, y);
		this.itemList.release(x, y);
		this.itemGrid.release(x, y);
		this.panel.release(x, y);
	}

	public void onReleased(int x, int y) {
		this.scrollBar.onReleased(x, y);
		this.itemList.onReleased(x, y);
		this.itemGrid.onReleased(x, y);
	}

	public boolean isModal() {
		return this.finished;
	}

	/**
	 * Reloads the bank: clears the latch, shows the owner's overlay and starts a new TimedRequest,
	 * which sends the list request again.
	 */
	public void reset() {
		this.finished = false;
		this.owner.showOverlay();
		this.requestTimer = new TimedRequest();
	}

	/**
	 * Counts down replies to a batch deposit; status 0 stores one item, any other status ends the
	 * batch at once.
	 */
	private class DepositResponse implements MessageHandler {
		// number of deposit replies still expected
		private int remaining;

		private DepositResponse() {
		}

		/**
		 * 169 is the unsigned form of command byte -87 (-87 + 256), the same key ItemOption's
		 * single deposit uses.
		 */
		public String prepare() {
			return String.valueOf(169);
		}

		public void setRemaining(int count) {
			this.remaining = count;
		}

		public void handle(ByteArrayInputStream buffer) {
			Fonts.hidePopup();
			ExtendedDataInput reader = new ExtendedDataInput(buffer);

			try {
				switch(reader.readByte()) {
				case 0:
					Fonts.hidePopup();
					this.remaining--;
					// Only the last expected reply reloads the screen and ends multi-select; for
					// example, 3 selected items need three status-0 replies.
					if(this.remaining <= 0) {
						BankScreen.this.reset();
						SoundEffects.playSound((byte)6, 1);
						Fonts.broadcastMessage("存入成功", 2);
						BankScreen.this.multiSelectButton.disableMultiSelect();
					}
					break;
				// A non-zero status leaves multi-select, which also unregisters this handler, so
				// remaining is not decremented.
				default:
					BankScreen.this.reset();
					Fonts.broadcastMessage("银行满了", 2);
					BankScreen.this.multiSelectButton.disableMultiSelect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				BankScreen.this.reset();
				BankScreen.this.multiSelectButton.disableMultiSelect();
			}

		}
	}

	private class DepositButton extends TextButton {
		public DepositButton() {
			this.setText("存入");
		}

		/**
		 * For example, 3 gives 存入(3), while zero or a negative count shows the bare label.
		 */
		public void setCount(int amount) {
			if(amount <= 0) {
				this.setText("存入");
			} else {
				this.setText("存入(" + amount + ")");
			}

		}

		/**
		 * Acts only in multi-select mode. remaining is set to the selection size before any
		 * request goes out, so that each reply can count it down.
		 */
		public void onClaim() {
			SoundEffects.playSound((byte)4, 1);
			if(BankScreen.this.depositResponse != null && BankScreen.this.selectedItems != null) {
				Vector<ViewControl> selected = BankScreen.this.selectedItems.getSelected();
				if(selected.size() > 0) {
					Fonts.showDefaultPopup();
					BankScreen.this.depositResponse.setRemaining(selected.size());

					// one deposit request per selected item
					for(int i = 0; i < selected.size(); ++i) {
						// Each request carries the owner's mode and the item's getMp value, the
						// same payload ItemOption sends for a single item.
						LevelCard card = (LevelCard)selected.elementAt(i);

						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							ExtendedDataOutput writer = new ExtendedDataOutput(buffer);
							writer.writeInt(BankScreen.this.owner.getMode());
							writer.writeInt(card.getSelectedItem().getMp());
							byte[] array = buffer.toByteArray();
							buffer.close();
							writer.close();
							GameMain.screenFont.sendCommandWithData((byte)-87, array);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}
			}
		}
	}

	private class MultiSelectButton extends TextButton {
		public MultiSelectButton() {
			// selectedItems is still null during construction, so the label starts as the
			// multi-select one.
			this.setText(BankScreen.this.selectedItems == null?"多选":"单选");
			BankScreen.this.depositResponse = new DepositResponse();
		}

		public void onClaim() {
			SoundEffects.playSound((byte)4, 1);
			if(BankScreen.this.selectedItems == null) {
				this.finish();
			} else {
				this.disableMultiSelect();
			}

		}

		/**
		 * A second call while the mode is active does nothing. Every card on the grid goes into a
		 * fresh pool, the deposit button joins the panel, and the batch handler is registered to
		 * receive replies.
		 */
		public void finish() {
			if(BankScreen.this.selectedItems == null) {
				BankScreen.this.selectedItems = new SlotPool();

				for(int i = 0; i < BankScreen.this.itemGrid.getItemCount(); ++i) {
					BankScreen.this.selectedItems.add((LevelCard)BankScreen.this.itemGrid.getItem(i));
				}

				this.setText("取消多选");
				BankScreen.this.panel.add(BankScreen.this.depositButton);
				GameMain.screenFont.registerHandler(BankScreen.this.depositResponse);
			}

		}

		/**
		 * Undoes finish step by step: resets the label and count, removes the button, takes the
		 * grid cards out of the pool, drops the pool and unregisters the handler by its key. Does
		 * nothing when the mode is already off.
		 */
		public void disableMultiSelect() {
			if(BankScreen.this.selectedItems != null) {
				this.setText("多选");
				BankScreen.this.depositButton.setCount(0);
				BankScreen.this.panel.remove(BankScreen.this.depositButton);

				for(int i = 0; i < BankScreen.this.itemGrid.getItemCount(); ++i) {
					BankScreen.this.selectedItems.remove((LevelCard)BankScreen.this.itemGrid.getItem(i));
				}

				BankScreen.this.selectedItems = null;
				GameMain.screenFont.unregisterHandler(BankScreen.this.depositResponse.prepare());
			}

		}
	}

	/**
	 * Entry in an item's detail window that deposits only that item.
	 */
	private class ItemOption extends MenuButton {
		private BaseStats item;

		public ItemOption(BaseStats item) {
			this.item = item;
		}

		/**
		 * Pushes a null screen, then registers a one-shot handler before sending command -87 with
		 * the owner's mode and the item's getMp value.
		 */
		public void onClaim() {
			SoundEffects.playSound((byte)4, 1);
			GameMain.pushScreen((Component)null);

			try {
				Fonts.showDefaultPopup();
				GameMain.screenFont.registerHandler(new BankScreen.ItemOption.OptionResponse());
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput writer = new ExtendedDataOutput(buffer);
				writer.writeInt(BankScreen.this.owner.getMode());
				writer.writeInt(this.item.getMp());
				byte[] array = buffer.toByteArray();
				buffer.close();
				writer.close();
				GameMain.screenFont.sendCommandWithData((byte)-87, array);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public javax.graphics.Image createIcon() {
			return loadImage("function_icon_storage.png", 5);
		}

		private class OptionResponse implements MessageHandler {
			private OptionResponse() {
			}

			public String prepare() {
				return String.valueOf(169);
			}

			/**
			 * Status 0 reloads the bank with a sound, and any other status shows the bank-full
			 * message. The handler unregisters itself in every case, even when reading fails.
			 */
			public void handle(ByteArrayInputStream buffer) {
				Fonts.hidePopup();
				ExtendedDataInput reader = new ExtendedDataInput(buffer);

				try {
					switch(reader.readByte()) {
					case 0:
						BankScreen.this.reset();
						SoundEffects.playSound((byte)6, 1);
						break;
					default:
						Fonts.broadcastMessage("银行满了", 2);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}
	}

	/**
	 * Sends command -28 to sort the items; its reply key 228 is -28 + 256.
	 */
	private class SortButton extends TextButton {
		public SortButton() {
			this.setText("整理背包");
		}

		public void onClaim() {
			SoundEffects.playSound((byte)4, 1);
			Fonts.showDefaultPopup();

			try {
				GameMain.screenFont.registerHandler(new BankScreen.SortButton.SortResponse());
				GameMain.screenFont.sendCommand((byte)-28);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		private class SortResponse implements MessageHandler {
			private SortResponse() {
			}

			public String prepare() {
				return String.valueOf(228);
			}

			/**
			 * Status 0 reloads the screen and status 1 shows a slow-down message, while any other
			 * status does nothing. The handler always unregisters itself afterwards.
			 */
			public void handle(ByteArrayInputStream buffer) {
				Fonts.hidePopup();

				try {
					ExtendedDataInput reader = new ExtendedDataInput(buffer);
					switch(reader.readByte()) {
					case 0:
						BankScreen.this.reset();
						break;
					case 1:
						Fonts.broadcastMessage("您的操作太快了，休息一下吧", 1);
					}

					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}
	}

	/**
	 * Listener for the item detail window: equip requests go to the server, while the other events
	 * reload the bank or return to the owner screen.
	 */
	private class ItemUseHandler implements SlotListener {
		private ItemUseHandler() {
		}

		public void onReset() {
			BankScreen.this.reset();
		}

		/**
		 * Sends command 30 with the item's getMp value. The EquipResponse keeps the item so that a
		 * failure message can name it.
		 */
		public void onSlotSet(CharacterStats item) {
			Fonts.showDefaultPopup();

			try {
				GameMain.screenFont.registerHandler(new BankScreen.ItemUseHandler.EquipResponse(item));
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput writer = new ExtendedDataOutput(buffer);
				writer.writeInt(item.getMp());
				byte[] array = buffer.toByteArray();
				buffer.close();
				writer.close();
				GameMain.screenFont.sendCommandWithData((byte)30, array);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public void onItemSet(BaseStats item) {
			this.onReset();
		}

		public void onClear() {
			GameMain.pushScreen(BankScreen.this.owner);
		}

		private class EquipResponse implements MessageHandler {
			private CharacterStats item;

			public EquipResponse(CharacterStats item) {
				this.item = item;
			}

			public String prepare() {
				return String.valueOf(30);
			}

			/**
			 * Status 0 returns to the owner screen and then opens a RunePanel, logging an
			 * out-of-memory error while building it. Statuses 1 to 7 each show their own failure
			 * message, and any other value shows nothing. The handler always unregisters itself.
			 */
			public void handle(ByteArrayInputStream buffer) {
				Fonts.hidePopup();

				try {
					ExtendedDataInput reader = new ExtendedDataInput(buffer);
					switch(reader.readByte()) {
					case 0:
						ItemUseHandler.this.onClear();

						try {
							GameMain.pushScreen(new RunePanel(1));
						} catch (OutOfMemoryError err) {
							err.printStackTrace();
						}
						break;
					case 1:
						Fonts.broadcastMessage("装备物品不存在", 2);
						break;
					case 2:
						Fonts.broadcastMessage("该物品不是装备", 2);
						break;
					// The level message shows the item's name in a color picked from its getSex
					// and getStar values, and switches back to FFFFFF for the brackets.
					case 3:
						// "¤" starts an inline color code
						Fonts.broadcastMessage(new StringBuffer().append("您等级不足，无法装备").append("¤FFFFFF").append("『").append("¤" + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar())).append(this.item.getText()).append("¤FFFFFF").append("』").toString(), 2);
						break;
					case 4:
						Fonts.broadcastMessage("装备卸载失败", 2);
						break;
					case 5:
						Fonts.broadcastMessage("背包已满", 2);
						break;
					case 6:
						Fonts.broadcastMessage("背包道具删除失败", 2);
						break;
					case 7:
						Fonts.broadcastMessage("负重超过上限", 2);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}
	}

	/**
	 * Steps the grid's pages; with no target it reports page 0 of 1.
	 */
	private class ListScroller extends Stepper {
		private PagedList target;

		public ListScroller(PagedList common) {
			super(200);
			this.target = common;
		}

		protected void onDecrement() {
			if(this.target != null) {
				this.target.previousPage();
			}

		}

		protected void onIncrement() {
			if(this.target != null) {
				this.target.nextPage();
			}

		}

		protected int getCurrentIndex() {
			return this.target == null?0:this.target.getPageIndex();
		}

		protected int getTotal() {
			return this.target == null?1:this.target.getPageCount();
		}
	}

	private class ItemGrid extends PagedList {
		public ItemGrid(int x, int y, int alignment) {
			super(x, y, 680, 328, alignment);
		}

		/**
		 * In multi-select mode this flips the item's selection, deselecting it when isReady is
		 * true, and relabels the deposit button with the new count. Otherwise it opens a detail
		 * window at this screen's position, holding the equip listener and a single-item deposit
		 * entry.
		 */
		protected void drawBackground(Clickable item) {
			if(BankScreen.this.selectedItems != null) {
				if(item.isReady()) {
					BankScreen.this.selectedItems.deselect(item);
				} else {
					BankScreen.this.selectedItems.select(item);
				}

				BankScreen.this.depositButton.setCount(BankScreen.this.selectedItems.getSelected().size());
			} else {
				BagWindow widget = new BagWindow(item.getSelectedItem(), BankScreen.this.getPosX(), BankScreen.this.getPosY(), 3);
				widget.setListener(BankScreen.this.new ItemUseHandler());
				widget.addWidget(BankScreen.this.new ItemOption(item.getSelectedItem()));
				GameMain.pushScreen(widget);
			}

		}
	}

	private class ItemListView extends CategoryPanel {
		public ItemListView(int x, int y, int width, int height, int alignment) {
			super(x, y, width, height, alignment);
		}

		/**
		 * Multi-select is left first because its pool holds the cards about to be cleared. The
		 * null check is needed because the constructor builds itemList before multiSelectButton.
		 */
		public void onCategorySelected(LabelButton button) {
			if(BankScreen.this.multiSelectButton != null) {
				BankScreen.this.multiSelectButton.disableMultiSelect();
			}

			if(!BankScreen.this.itemGrid.isEmpty()) {
				BankScreen.this.itemGrid.getFirstItem();
			}

			BankScreen.this.itemGrid.clearItems();
			// The tick maps the category chosen by setRightPanel to its items, and each BaseStats
			// is wrapped in a bound LevelCard before the grid gets them.
			Vector items = BankScreen.this.requestTimer.tick.onIndexChanged(this.setRightPanel(button));
			Vector desktopItems = new Vector();

			for(int i = 0; i < items.size(); ++i) {
				BaseStats item = (BaseStats)items.elementAt(i);
				LevelCard desktopItem = new LevelCard();
				desktopItem.bind(item);
				desktopItems.addElement(desktopItem);
			}

			BankScreen.this.itemGrid.setItems(desktopItems);
		}
	}

	/**
	 * Each instance registers a fresh list handler and sends command 41 at once; if the send
	 * fails, it is only logged.
	 */
	private class TimedRequest {
		public TickTask tick;

		public TimedRequest() {
			this.tick = new TickTask();
			GameMain.screenFont.registerHandler(this.tick);

			try {
				GameMain.screenFont.sendCommand((byte)41);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		private class TickTask extends ItemListPacket {
			private TickTask() {
			}

			/**
			 * Passes the enclosing request to refreshItems.
			 */
			protected void getRight() {
				BankScreen.this.refreshItems(TimedRequest.this);
			}
		}
	}
}
