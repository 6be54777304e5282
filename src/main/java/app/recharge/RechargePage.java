/*
 * Shows a recharge shop page. On construction it asks the server for the recharge offers, and the
 * reply fills a single tab whose selection lists each offer as a card with its price. Tapping a
 * card opens a trade dialog; its listener sends a purchase request, and a successful reply stores
 * a payment order that the page's next draw passes to the platform payment call. A button opens a
 * dialog of gift packs parsed from recharge_reward.dat and paired by position with the loaded
 * offers. press goes only to the child containing the point, while release and onReleased go to
 * every child.
 */
package app.recharge;

import app.data2.PropTable;
import game.stats.BaseStats;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.menu.ItemGridPanel;
import app.ui.widget.button.themed.TextButton;
import app.digits.DecimalDigits;
import app.digits.PointDigits;
import app.ui.frame.NinePatch;
import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.game.GameManager;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.net2.ServerInfo;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ItemPanel;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RechargePage extends Sprite implements Touchable {
	private final byte type = 0;
	/**
	 * Undiscounted prices in cents, picked by an offer's listing position, which RewardResponse
	 * stores with setMaxHp. For example, position 3 gives 5000, shown as 50.00. Only positions 0
	 * to 6 have an entry.
	 */
	private final int[] amounts = new int[] {500, 1000, 2000, 5000, 12500, 50000, 100000};
	private Image titleImage;
	private TabBar tabBar;
	public ItemList itemList;
	private ButtonList buttonList;
	private RewardData rewardData;
	/**
	 * Latched to true by flushPendingOrder once rewardData has loaded, and returned by isClosed.
	 */
	private boolean rewardReady;
	/**
	 * Set by PurchaseResponse when the server accepts an order, then taken and cleared by
	 * flushPendingOrder on the next draw.
	 */
	private PayOrder pendingOrder;
	
	public RechargePage(int x, int y, int width, int height, int alignment) {
		setRect(x, y, width, height, alignment);
		titleImage = loadImage("screen_title_recharge_larger.png", 5);
		// The tab column is 260 wide. The item list starts at the tab column's right edge, and
		// both sit 112 below the page top.
		tabBar = new TabBar(getLeft(), getTop() + 112, 260, 320, 20);
		itemList = new ItemList(tabBar.getRight(), getTop() + 112, 680, 328, 20);
		buttonList = new ButtonList();
		buttonList.add(new RechargeButton());
		// Built after tabBar and itemList because its constructor sends the offer request, and
		// handling the reply calls applyRewardData, which uses both.
		rewardData = new RewardData();
	}

	/**
	 * Called from RewardResponse after parsing. It sets tab 0's count and selects a tab, and
	 * selecting a tab rebuilds the item list.
	 */
	private void applyRewardData(RewardData data) {
		tabBar.setRewardData(data);
		tabBar.selectDefaultTab();
	}
	
	/**
	 * Runs on every draw. It hands at most one stored order to onPay and clears it, so a later
	 * frame never submits the same order again.
	 */
	private void flushPendingOrder() {
		if (!rewardReady && rewardData != null && rewardData.loaded) {
			rewardReady = true;
		}
		if (pendingOrder != null) {
			GameActivity.getInstance().onPay(pendingOrder, GameActivity.instance);
			pendingOrder = null;
		}
	}
	
	@Override
	public void press(int x, int y) {
		// Children are tested in order: tab bar, item list, then buttons. Only the first one
		// containing the point is pressed.
		if (tabBar.isInside(x, y)) {
			tabBar.press(x, y);
		} else if (itemList.isInside(x, y)) {
			itemList.press(x, y);
		} else if (buttonList.isInside(x, y)) {
			buttonList.press(x, y);
		}
	}

	@Override
	public void draw(Graphics canvas) {
		canvas.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
		tabBar.draw(canvas);
		itemList.draw(canvas);
		buttonList.place(getRight() - 16, getTop() + 96, 40);
		buttonList.draw(canvas);
		flushPendingOrder();
	}

	@Override
	public void release(int x, int y) {
		// Every child gets the release, even one the finger left, so each can clear its own
		// pressed state.
		tabBar.release(x, y);
		itemList.release(x, y);
		buttonList.release(x, y);
	}
	
	@Override
	public void onReleased(int x, int y) {
		tabBar.onReleased(x, y);
		itemList.onReleased(x, y);
		buttonList.onReleased(x, y);
	}
	
	@Override
	public boolean isClosed() {
		return rewardReady;
	}

	@Override
	protected void onDetach() {
		if (tabBar != null) {
			tabBar.dispose();
		}
		if (itemList != null) {
			itemList.dispose();
		}
	}
	
	/**
	 * Tab label that remembers which slot of rewardData.lists it shows. Only slot 0 exists here.
	 */
	private class TabItem extends LabelButton {
		private int index;
		
		public TabItem(Font font, String str, int index) {
			super(font, str);
			this.index = index;
		}
		
		/**
		 * Empties the item list and hands one new card per offer to itemList.draw, in list order.
		 * Card positions therefore follow the order of the offers, which onItemChanged relies on.
		 */
		public void refreshItems() {
			itemList.clear();
			Vector items = rewardData.lists[index];
			for (int i = 0; i < items.size(); ++i) {
				BaseStats item = (BaseStats) items.elementAt(i);
				RechargeItem cell = new RechargeItem();
				cell.setItem(item);
				itemList.draw(cell);
			}
		}
	}
	
	private class TabBar extends ListSprite {
		private TabItem selectedTab;
		
		public TabBar(int x, int y, int width, int height, int alignment) {
			super(x, y, width, height, alignment);
			// A single tab labelled 全部 is built, showing list 0.
			String[] tabStr = new String[] {"全部"};
			Font f = Font.createFont(0, 1, 22);
			draw(new TabItem(f, tabStr[0], 0));
		}
		
		@Override
		public void press(int x, int y) {
			super.press(x, y);
			if (isScrolling()) {
				TabItem item = (TabItem) setCount(x, y);
				if (item != null) {
					item.setPressed(true);
				}
			}
		}
		

		/**
		 * Copies the total entry count from the server reply onto the single tab.
		 */
		public void setRewardData(RewardData data) {
			((TabItem) getItem(0)).setCount(data.count, 0);
		}
		
		@Override
		public void release(int x, int y) {
			// When setHGap(y) is false, the tab under the point becomes the selection. The
			// previous tab is unpressed and unselected, and the item list is rebuilt for the new
			// tab. After that, every tab returned by clear() is unpressed.
			super.release(x, y);
			if (!setHGap(y)) {
				TabItem item = (TabItem) setCount(x, y);
				if (item != null && item.isSelectable()) {
					if (selectedTab != null) {
						selectedTab.setPressed(false);
						selectedTab.setSelected(false);
					}
					item.setSelected(true);
					selectedTab = item;
					selectedTab.refreshItems();
				}
			}
			Vector items = clear();
			for (int i = 0, size = items.size(); i < size; ++i) {
				((TabItem) items.elementAt(i)).setPressed(false);
			}
		}
		
		@Override
		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			if (setHGap(y) && selectedTab != null) {
				selectedTab.setPressed(false);
			}
		}
		
		/**
		 * The first call selects the tab returned by getItems(); later calls keep the current one.
		 * Both cases rebuild the item list, so each offer reply refreshes the cards.
		 */
		public void selectDefaultTab() {
			if (selectedTab == null) {
				selectedTab = (TabItem) getItems();
				selectedTab.setSelected(true);
			}
			selectedTab.refreshItems();
		}
	}
	
	public class ItemList extends ItemPanel {
		private RechargeItem selectedItem;
		private TimedBar scrollBar;
		
		public ItemList(int x, int y, int width, int height, int alignment) {
			super(x, y, width, height, alignment);
			// Cards are spaced 8 px apart horizontally and 24 px vertically. The scroll bar is 24
			// px shorter than the panel.
			super.setHGap(8);
			super.setVGap(24);
			scrollBar = new TimedBar(getHeight() - 24);
		}
		
		@Override
		public void draw(Graphics canvas) {
			super.draw(canvas);
			// The scroll bar is only positioned and drawn when the list has cards.
			if (!hasNoItems()) {
				scrollBar.place(getRight(), getPosY(), 3);
				scrollBar.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
				scrollBar.draw(canvas);
			}
		}
		
		@Override
		public void press(int x, int y) {
			super.press(x, y);
			// Remembers the card under the point so that release can check the finger lifted on
			// that same card.
			if (isScrolling()) {
				selectedItem = (RechargeItem) itemAt(x, y);
				if (selectedItem != null) {
					selectedItem.setPressed(true);
				}
			}
		}
		
		@Override
		public void release(int x, int y) {
			super.release(x, y);
			// A purchase opens only when the finger lifts inside the card that was pressed and
			// that card is selectable. The selection is cleared afterwards, so one tap opens one
			// dialog.
			if (selectedItem != null 
					&& selectedItem.isSelectable() 
					&& selectedItem.isInside(x, y)) {
				SoundEffects.playSound((byte) 4, 1);
				selectedItem.setPressed(false);
				showPurchase(selectedItem.getItem());
				selectedItem = null;
			}
		}
		
		@Override
		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			// Dragging past the limit reported by isDragBeyond drops the pressed card, so a scroll
			// gesture does not also open a purchase.
			if (isDragBeyond(y) && selectedItem != null) {
				selectedItem.setPressed(false);
				selectedItem = null;
			}
			if (isScrolling()) {
				scrollBar.start();
			}
		}
		
		/**
		 * The trade dialog is centred on the page, 368 wide, with currency type 2. The listener
		 * gets stats.getMp(), the first int of the offer's server entry, and sends it as the
		 * product id.
		 */
		private void showPurchase(BaseStats stats) {
			TradeDialog dialog = new TradeDialog(stats, 
					RechargePage.this.getPosX(), 
					RechargePage.this.getPosY(), 
					368, 3);
			dialog.setCurrencyType((byte) 2);
			dialog.setListener(new PurchaseListener(stats.getMp()));
			GameMain.pushScreen(dialog);
		}
	}
	
	private class RechargeItem extends ListItem {
		private LevelCard info;
		private PriceTag priceTag;
		
		public RechargeItem() {
			info = new LevelCard();
			priceTag = new PriceTag();
			// The card height is the price tag's height plus the level card's height plus the 8 px
			// gap between them.
			setRect(posX, posY, info.getWidth(), priceTag.getHeight()
					+ info.getHeight() + 8, alignment);
		}
		
		public void setItem(BaseStats stats) {
			info.bind(stats);
			// The sale price comes from getSp(). The original price is taken from amounts at the
			// offer's listing position.
			priceTag.setPrices(stats.getSp(), amounts[stats.getMaxHp()]);
		}
		
		@Override
		public void draw(Graphics canvas) {
			info.place(getPosX(), getTop(), 17);
			info.draw(canvas);
			priceTag.place(info.getPosX(), info.getBottom() + 8, 17);
			priceTag.draw(canvas);
		}
		
		@Override
		public void setPressed(boolean selected) {
			info.setPressed(selected);
		}
		
		public BaseStats getItem() {
			return info.getSelectedItem();
		}
		
		@Override
		public boolean isSelectable() {
			return info.isSelectable();
		}
		
		@Override
		protected void onDetach() {
			if (info != null) {
				info.dispose();
			}
			if (priceTag != null) {
				priceTag.dispose();
			}
		}
		
		private class PriceTag extends Sprite {
			/**
			 * Stays null when the sale price equals the original, which makes draw show a single
			 * centred price.
			 */
			private PointDigits priceText;
			private DecimalDigits labelText;
			private ImageLayer currencyIcon = new ImageLayer(loadImage("rmb.png", 8));
			
			public PriceTag() {
				// The tag is 32 px tall. Its width stays 0 until setPrices sizes it.
				setRect(posX, posY, 0, 32, alignment);
			}
			
			@Override
			public void draw(Graphics canvas) {
				// Draws nothing before setPrices has run. With two prices, the sale price sits at
				// the bottom right and the original at the top right, with a line drawn across the
				// original.
				if (labelText != null) {
					currencyIcon.place(getLeft(), getPosY(), 6);
					currencyIcon.draw(canvas);
					if (priceText != null) {
						labelText.place(getRight(), getBottom(), 40);
						labelText.draw(canvas);
						priceText.place(getRight(), getTop(), 24);
						priceText.draw(canvas);
						canvas.setRgb(13421772);
						canvas.drawLine(priceText.getLeft() - 4, priceText.getPosY() - 2, priceText.getRight() + 4, priceText.getPosY() + 2);
					} else {
						labelText.place(getRight(), getPosY(), 10);
						labelText.draw(canvas);
					}
				}
			}
			
			public void setPrices(int price, int original) {
				// Turns cents into a two-decimal string, padding one-digit cents with a zero. For
				// example, 1999 becomes "19.99" and 505 becomes "5" + "." + "05".
				labelText = new DecimalDigits(price / 100 + "." + (price % 100 > 9 ? String.valueOf(price % 100) : "0" + price % 100));
				if (price != original) {
					priceText = new PointDigits(original / 100 + "." + (original % 100 > 9 ? String.valueOf(original % 100) : "0" + original % 100));
				}
				// The tag width is the currency icon, a 4 px gap and the sale label, so the
				// original price label does not add to it.
				setRect(posX, posY, currencyIcon.getWidth() + 4 + labelText.getWidth(), getHeight(), alignment);
			}
			
			@Override
			protected void onDetach() {
				if (labelText != null) {
					labelText.dispose();
				}
			}
		}
	}
	
	private class RechargeButton extends TextButton {
		/**
		 * The button opens RechargeDialog and plays sound 4 when claimed.
		 */
		public RechargeButton() {
			setText("充值礼包");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new RechargeDialog());
		}
	}
	
	private class RechargeDialog extends Component {
		private ImageLayer background;
		private ScrollPanel list;
		private TimedBar scrollBar;
		private boolean closed;
		private TextLabel noticeLabel;
		
		@SuppressWarnings("unchecked")
		public RechargeDialog() {
			// Builds a 480x320 nine-patch panel. The list is 48 narrower and 88 shorter than the
			// panel, and the scroll bar is 6/7 of the list height.
			Image f = new NinePatch(RechargePage.this.loadImage("rect5.png", 5), 480, 320).getImage();
			background = new ImageLayer(f);
			list = new ScrollPanel(background.getWidth() - 48, background.getHeight() - (88));
			list.setVGap(4);
			scrollBar = new TimedBar(list.getHeight() * 6 / 7);
			noticeLabel = new TextLabel(Fonts.fontSize24, "注意：礼包将直接发放至聊天框下方的角色邮箱，请注意查收！", background.getWidth() - 48, 2);
			noticeLabel.setBaseColor(0xffff00);
			Vector rewards = new Vector();
			try {
				// Reads the section named after this channel's id from recharge_reward.dat,
				// falling back to section "-1".
				ScriptReader reader = new ScriptReader(GameMain.openFileStream("recharge_reward.dat"));
				String rewardStrList = reader.extractSection(String.valueOf(GameActivity.getInstance().getChannelID()));
				GameActivity.getInstance().getChannelID();
				// channels without an own entry use the "-1" entry
				rewardStrList = rewardStrList == null ? reader.extractSection("-1") : rewardStrList;
				new Vector();
				// Inside this try block, the local boolean list shadows the ScrollPanel field, and
				// the local type shadows the outer field. The loop after the block uses the field
				// list.
				char[] data = reader.extractValue(rewardStrList, "&").toCharArray();
				StringBuffer sb = new StringBuffer();
				Vector<BaseStats> item = new Vector<BaseStats>();
				byte i = 0;
				boolean list = false;
				String type = "";
				String id = "";
				String size = "";
				for (int j = 0; j < data.length; ++j) {
					// '{' opens a tuple. Inside a tuple, ',' moves to the next field and '}' ends
					// it. For "{1,20,5}" this gives type "1", id "20" and size "5". '&' or the
					// last character closes a group of tuples.
					if (data[j] == '{') {
						list = true;
						continue;
					}
					if (data[j] == '&' || j == data.length - 1) {
						// A copy of the collected items is stored as the group, so clearing item
						// afterwards does not empty the stored group.
						Vector rewards2 = new Vector();
						for (int l = 0; l < item.size(); ++l) {
							rewards2.add(item.elementAt(l));
						}
						item.removeAllElements();
						rewards.add(rewards2);
						continue;
					}
					if (list) {
						if (data[j] == ',' || data[j] == '}') {
							switch (i) {
							case 0 : 
								type = sb.toString();
								break;
							case 1 : 
								id = sb.toString();
								break;
							case 2 : 
								size = sb.toString();
								break;
							}
							if (data[j] == '}') {
								int _type = Integer.parseInt(type);
								int _id = Integer.parseInt(id);
								int _size = Integer.parseInt(size);
								// lookup
								BaseStats r = PropTable.getInstance().getByKey(_type, _id);
								r.setMaxExp(_size);
								item.add(r);
								// After '}', the field counter and buffers are reset for the next
								// tuple. After ',', i advances: 0 is type, 1 is id, 2 is size.
								i = 0;
								type = "";
								id = "";
								size = "";
								
							} else {
								i++;
							}
							sb = new StringBuffer();
							continue;
						}
						sb.append(data[j]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Pairs the i-th listed offer's name with the i-th parsed group. The file needs at
			// least as many groups as listed offers, in the same order.
			for (int i = 0; i < rewardData.lists[0].size(); ++i) {
				list.addItem(new ItemGridPanel(((BaseStats) rewardData.lists[0].elementAt(i)).getText(), (Vector) rewards.elementAt(i), background.getWidth() - 48));
			}
		}
		
		@Override
		public void press(int x, int y) {
			if (list.isInside(x, y)) {
				list.press(x, y);
			} else if (!background.isInside(x, y)) {
				closed = true;
			}
		}

		@Override
		public void draw(Graphics canvas) {
			background.place(RechargePage.this.getPosX(), RechargePage.this.getPosY(), 3);
			background.draw(canvas);
			noticeLabel.place(background.getPosX(), background.getTop() + 20, 17);
			noticeLabel.draw(canvas);
			// The list is anchored 24 px above the panel's bottom, with alignment 33.
			list.place(background.getPosX(), background.getBottom() - 24, 33);
			list.draw(canvas);
			if (!list.isEmpty()) {
				scrollBar.place(list.getRight() + 8, list.getPosY(), 6);
				scrollBar.adjust(list.getTop(), list.onNormalClick().getTop(), list.getContentHeight(), list.getHeight(), list.getScrollOffset());
				scrollBar.draw(canvas);
			}
		}
		
		@Override
		public void release(int x, int y) {
			list.release(x, y);
			if (closed && !background.isInside(x, y)) {
				closed = false;
				GameMain.removeScreen(this);
			}
		}
		
		@Override
		public void onReleased(int x, int y) {
			list.onReleased(x, y);
			if (list.isScrolling())
				scrollBar.start();
		}
	}

	private class RewardData {
		public boolean loaded;
		public Vector[] lists;
		public int count;
		
		public RewardData() {
			// Only list 0 exists. count holds the number of entries the server sent, including any
			// that handle skips.
			lists = new Vector[1];
			for (int i = 0; i < lists.length; ++i) {
				lists[i] = new Vector();
			}
			try {
				// The reply handler is registered before the request is sent. 200 in prepare is
				// the unsigned value of the 0xc8 command byte.
				GameMain.screenFont.registerHandler(new RewardResponse());
				GameMain.screenFont.sendCommandWithValue((byte) 0xc8, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private class RewardResponse implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(200);
			}

			@Override
			public void handle(ByteArrayInputStream message) {
				try {
					// The reply starts with a byte and a string that are skipped, then an entry
					// count byte. Each entry is followed by fields in a fixed order. After the
					// entries, two ints and a short are read and dropped.
					ExtendedDataInput input = new ExtendedDataInput(message);
					input.readByte();
					input.readUTF();
					count = input.readByte();
					int index = 0;
					for (int i = 0; i < count; ++i) {
						int mp = input.readInt();
						String text = input.readUTF();
						byte starCount = input.readByte();
						byte star = input.readByte();
						int iconId = input.readInt();
						byte rank = input.readByte();
						byte elementType = input.readByte();
						byte baseAtk1 = input.readByte();
						// Masking makes the signed byte unsigned in 0..255; for example, -56
						// becomes 200.
						int baseAtk = (baseAtk1 & 0xff);
						int maxExp = input.readInt();
						String description = input.readUTF();
						// entries of type 35 are not listed
						if (starCount != 35) {
							BaseStats data = new BaseStats();
							// Only kept entries advance index, so price positions follow the kept
							// order. For example, if the second of three entries has type 35, the
							// third entry gets position 1, priced 1000.
							data.setMaxHp(index++);
							data.setMp(mp);
							data.setText(text);
							data.setDescription(description);
							data.setType(starCount);
							data.setStar(star);
							data.setIconId(iconId);
							data.setRank(rank);
							data.setElement(elementType);
							data.setMaxExp(maxExp);
							data.setBaseAtk(baseAtk);
							data.loadFont();
							lists[0].addElement(data);
						}
					}
					input.readInt();
					input.readInt();
					input.readShort();
					input.close();
					// The tab and cards are built before loaded is set. The flush on the next draw
					// therefore only sees loaded once the list exists.
					applyRewardData(RewardData.this);
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the handler is removed after every reply, whether it
				// parsed or failed. After a failure, loaded stays false.
				GameMain.screenFont.unregisterHandler(prepare());
			};
		}
	}
	
	private class PurchaseListener implements IndexedListener {
		private int productId;
		
		public PurchaseListener(int productId) {
			this.productId = productId;
		}
		
		@Override
		public void onIndexChanged(int index) {
			try {
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(new PurchaseResponse());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(out);
				byte channelId = GameActivity.getInstance().getChannelID();
				String cid = String.valueOf((char) channelId);
				output.writeUTF(cid);
				output.writeInt(productId);
				output.writeByte(index);
				int files = GameActivity.getInstance().getFirm();
				output.writeShort(files);
				byte[] data;
				data = out.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -8, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onItemChanged(BaseStats stats) {
			// Finds the card whose offer name matches stats' text; with no match the index stays
			// 0. Applying % 7 keeps the reward key passed to PurchaseConfirm within 0 to 6.
			int index = 0;
			for (int i = 0; i < itemList.onCloseClick(); ++i) {
				RechargeItem item = (RechargeItem) itemList.getItem(i);
				if (item.getItem().getText().equals(stats.getText())) {
					index = i;
					break;
				}
			}
			GameMain.pushScreen(new PurchaseConfirm(index % 7)); // 0...6
		}
		
		private class PurchaseResponse implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(248);
			}

			@Override
			public void handle(ByteArrayInputStream message) {
				// The wait screen is hidden first, so it clears whatever the result is.
				Fonts.hideWaitScreen();
				try {
					ExtendedDataInput input = new ExtendedDataInput(message);
					byte result = input.readByte();
					switch (result) {
					case 0 :
						PayOrder order = new PayOrder();
						// Both player and role id come from the player's getMp(). The server id is
						// left unset when no ServerInfo is cached for the current server address.
						order.playerId = BattleScene.player.getMp();
						order.roleId = BattleScene.player.getMp();
						ServerInfo server = (ServerInfo) Fonts.tableCache.get(GameManager.serverAddress);
						if (server != null) {
							order.server = server.getServerId();
						}
						order.orderId = input.readUTF();
						order.productName = input.readUTF();
						order.price = input.readInt();
						order.payType = input.readByte();
						order.description = input.readUTF();
						order.status = input.readByte();
						order.flag = input.readByte();
						order.time = input.readInt();
						int productCount = input.readInt();
						// every product name takes at least its two-byte length prefix
						if (productCount < 0 || productCount > message.available() / 2) {
							throw new IOException("invalid product count: " + productCount);
						}
						order.items = new String[productCount];
						for (int i = 0; i < order.items.length; ++i) {
							order.items[i] = input.readUTF();
						}
						// The order is not paid here. It waits in pendingOrder until the page's
						// next draw calls flushPendingOrder.
						pendingOrder = order;
						break;
					case 1 :
						Fonts.broadcastMessage("操作失败", 2);
						break;
					case 2 :
						Fonts.broadcastMessage("商品编号错误", 2);
						break;
					case 3 :
						Fonts.broadcastMessage("充值功能暂未开放", 2);
						break;
					default : 
						Fonts.broadcastMessage("未知错误", 2);
						break;
					}
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
		
		private class PurchaseConfirm extends Component {
			private FrameSprite background;
			private ScrollPanel list;
			private TimedBar scrollBar;
			
			public PurchaseConfirm(int index) {
				try {
					// A 296x200 frame. draw re-centres it on the screen each frame.
					background = new FrameSprite(RechargePage.this.loadImage("rect5.png", 5), RechargePage.this.posX, RechargePage.this.posY, 296, 200, RechargePage.this.alignment);
					list = new ScrollPanel(background.getWidth() - 48, background.getHeight() - 72);
					scrollBar = new TimedBar(list.getHeight() * 3 / 4);
					ScriptReader reader = new ScriptReader(GameMain.openFileStream("recharge_reward.dat"));
					String rewardText = reader.extractSection(String.valueOf(GameActivity.getInstance().getChannelID()));
					byte channelId = GameActivity.getInstance().getChannelID();
					// rewardText only decides whether the channel id or -1 is passed. The text is
					// then looked up under the key given by index.
					String rewards = reader.extractValue(String.valueOf(rewardText != null ? channelId : -1), String.valueOf(index));
					TextLabel tip = new TextLabel(Fonts.fontSize24, rewards, list.getWidth(), 2);
					tip.setBaseColor(0xffffff);
					list.addItem(tip);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void press(int x, int y) {
				// Unlike RechargeDialog, a press outside the frame closes this screen at once.
				if (!background.isInside(x, y)) {
					GameMain.removeScreen(this);
				} else list.press(x, y);
			}

			@Override
			public void draw(Graphics canvas) {
				background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				background.draw(canvas);
				list.place(background.getPosX(), background.getPosY(), 3);
				list.draw(canvas);
				if (!list.isEmpty()) {
					scrollBar.place(list.getRight() + 16, list.getPosY(), 3);
					scrollBar.adjust(list.getTop(), list.onNormalClick().getTop(), list.getContentHeight(), 
							list.getHeight(), list.getScrollOffset());
					scrollBar.draw(canvas);
				}
			}

			@Override
			public void release(int x, int y) {
				list.release(x, y);
			}
			
			@Override
			public void onReleased(int x, int y) {
				list.onReleased(x, y);
				if (list.isScrolling()) {
					scrollBar.start();
				}
			}
		}
	}
	
}
