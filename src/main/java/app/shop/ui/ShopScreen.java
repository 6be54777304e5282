/*
 * Runs an in-game shop screen. On construction it asks the server for the catalog with command 94,
 * sub-code 5, then parses each record into a BaseStats or CharacterStats object and files it into
 * six category vectors; every item also goes into the last vector. Once parsed, the vectors are
 * sorted and the category bar selects a tab, whose items fill a paged grid of slots showing an
 * icon and a price. Touches go to the page stepper, the tab bar or the grid. Tapping a slot opens
 * a trade dialog, and the quantity chosen there sends a purchase request on the same command; the
 * reply is shown as a broadcast message.
 */
package app.shop.ui;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.digits.DecimalDigits;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.data2.ColorUtil;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand23;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/*
 *
 * 游戏中的商店界面
 * 
 */
public class ShopScreen extends Sprite implements ViewListener {

	//所有物品类别
	private final byte TYPE_WEAPON = 0;
	private final byte TYPE_ARMOR = 1;
	private final byte TYPE_CONSUME = 2;
	private final byte TYPE_STUFF = 3;
	private final byte TYPE_OTHER = 4;
	/**
	 * Index 5 collects every parsed item whatever its rank; the values 0 to 5 are both indexes
	 * into ShopData.categories and the tab order in CategoryBar.
	 */
	private final byte TYPE_ALL = 5;

	//舞台Panel
	private StagePanel shop;
	//标题图片
	private Image titleImage;
	//分类选项卡
	private CategoryBar tabBar;
	//商品列表
	private ItemGrid itemGrid;
	//翻页处理
	private PageScroller pageScroll;
	//表示商店数据加载完成
	private boolean ready;

	/**
	 * Created in the constructor, which sends the catalog request straight away.
	 */
	private ShopData shopData;	//商店资料

	/**
	 * 创建商店界面
	 */
	public ShopScreen(StagePanel stage, int x, int y, int z, int w, int h) {
		setRect(x, y, z, w, h);
		shop = stage;
		titleImage = loadImage("screen_title_shop_larger.png", 5);

		tabBar = new CategoryBar(260, 272);
		itemGrid = new ItemGrid();
		pageScroll = new PageScroller(itemGrid);

		// Created last because constructing ShopData sends the request, and the reply handler uses
		// tabBar (through applyData) and itemGrid (through reloadItems), so both must already
		// exist.
		shopData = new ShopData();
	}

	/*
	 * 商品列表按 getSortOrder() 从小到大排序(二分插入)
	 */
	private Vector sortItems(Vector list) {
		// Builds a new vector by binary insertion, ascending by getMaxHp, which the loader sets
		// from the unsigned byte it reads as maxExp; the input vector is not modified.
		Vector result = new Vector();

		if (!list.isEmpty()) {
			result.addElement(list.firstElement());
		}

		for (int i = 1; i < list.size(); i++) {
			BaseStats item = (BaseStats) list.elementAt(i);

			int low = 0, high = result.size() - 1;
			int middle = 0;
			boolean bigger = false;

			// On equal keys low moves past them, so a later item with the same key lands after
			// earlier ones and input order is kept among ties.
			while (low <= high) {
				middle = (low + high) >> 1;
				BaseStats midItem = (BaseStats) result.elementAt(middle);

				if (item.getMaxHp() < midItem.getMaxHp()) {
					high = middle - 1;
					bigger = true;
				} else {

					low = middle + 1;
					bigger = false;
				}
			}

			// bigger holds only the last comparison: if the item was smaller than result[middle]
			// it goes before it, otherwise after it. Example: keys [2,5,8], new key 5: middle=1,
			// 5<5 false, low=2; middle=2, 5<8 true, high=1; insert at 2 giving [2,5,5,8].
			if (bigger) {
				result.insertElementAt(list.elementAt(i), middle);
			} else {

				result.insertElementAt(list.elementAt(i), middle + 1);
			}
		}

		return result;
	}

	/**
	 * 更新初始化数据,这里是改变了排序
	 */
	private void applyData(ShopData data) {
		// Every category, including the all-items vector, is replaced by its sorted copy before
		// the tab bar reads the sizes.
		for (int i = 0; i < data.categories.length; ++i) {
			data.categories[i] = sortItems(data.categories[i]);
		}

		// showData sets the tab counts; selectDefault then fills the grid for the first tab, or
		// for the current tab if one was already chosen.
		tabBar.showData(data);
		tabBar.selectDefault();
	}

	private void updateReady() {
		// ready only ever turns from false to true; draw polls this each frame and isModal reports
		// the result.
		if (!ready && shopData != null) {
			if (shopData.loaded) {
				ready = true;
			}
		}
	}

	//商店资料
	private class ShopData {

		//所有分类物品
		public Vector[] categories = new Vector[6];
		//物品数量
		public int itemCount;
		//积分余额(购买成功后扣减)
		public int version;
		//是否加载商店资料
		public boolean loaded;

		/**
		 * 创建商店资料
		 */
		public ShopData() {
			// Each of the six slots starts as an empty vector, so tabs and sorting still work if
			// the reply is empty or never parsed.
			for (int i = 0; i < categories.length; ++i) {
				categories[i] = new Vector();
			}

			requestData();
		}

		//向服务器端请求商店资料
		private void requestData() {
			try {
				// The loader is registered before the request goes out, so a handler is waiting
				// for the reply; it is keyed by prepare(), the text of command 94.
				GameMain.screenFont.registerHandler(new ShopDataLoader());

				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 5);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private class ShopDataLoader implements MessageHandler {

			public ShopDataLoader() {
			}

			public String prepare() {
				return String.valueOf(94);
			}

			public void handle(ByteArrayInputStream packet) {
				try {
					ExtendedDataInput dataInput = new ExtendedDataInput(packet);

					// Only a reply tagged 5 is parsed; with any other tag the vectors stay empty,
					// yet applyData still runs and loaded is still set below.
					if (dataInput.readByte() == 5) {
						// The count is an unsigned byte, so at most 255 records. Every field must
						// be read in exactly this order and width, skipped ones included, or all
						// later fields shift.
						itemCount = dataInput.readByte() & 0xFF;

						for (int i = 0; i < itemCount; ++i) {
							BaseStats detail;

							int id = dataInput.readInt();					//ID
							String name = dataInput.readUTF();				//名字
							String text = dataInput.readUTF();
							byte rank = dataInput.readByte();				//商品类型,决定分类
							int mp = dataInput.readByte() & 0xFF;
							int imageId = dataInput.readInt();
							int maxExp = dataInput.readByte() & 0xFF;
							int star = dataInput.readInt();

							byte maxSp = dataInput.readByte();
							byte sp = dataInput.readByte();
							dataInput.readShort();							//未使用
							int baseAtk = dataInput.readByte() & 0xFF;
							byte element = dataInput.readByte();

							String useRoleName = dataInput.readUTF();
							dataInput.readByte();							//未使用

							//商品分类(对应不同的类别)
							switch (rank) {
								// rank picks the category: 33, 1 and 2 are consumables, 9 and 3
								// materials, 7 equipment with an extra stat block, and anything
								// else goes to the fifth tab.
								case 33:
								case 1:
								case 2:
									detail = new BaseStats();
									categories[TYPE_CONSUME].addElement(detail);
									break;
								case 9:
								case 3:
									detail = new BaseStats();
									categories[TYPE_STUFF].addElement(detail);
									break;
								case 7:
									// Only rank 7 records carry this block. It sits between the
									// common fields and the two trailing ones, so its layout must
									// match the server byte for byte.
									detail = new CharacterStats();
									CharacterStats detailCharacter = (CharacterStats) detail;
									detailCharacter.setIceResist(dataInput.readByte());
									detailCharacter.setStars(dataInput.readByte());
									detailCharacter.setMoveSpeed(dataInput.readShort());
									detailCharacter.setAttackSpeed(dataInput.readShort());
									detailCharacter.setHitRate(dataInput.readShort());
									detailCharacter.setDodgeRate(dataInput.readShort());
									detailCharacter.setMinAttack(dataInput.readShort());
									detailCharacter.setMaxAttack(dataInput.readShort());
									detailCharacter.setDefense(dataInput.readShort());
									detailCharacter.setAccuracy(dataInput.readShort());
									detailCharacter.setEvasion(dataInput.readShort());
									detailCharacter.setCritRate(dataInput.readShort());
									detailCharacter.setCritDamage(dataInput.readShort());
									detailCharacter.setSpeed(dataInput.readShort());
									detailCharacter.setLuck(dataInput.readShort());
									detailCharacter.setResistance(dataInput.readShort());

									detailCharacter.setFireResist(dataInput.readByte());
									detailCharacter.setMagicAttack(dataInput.readShort());
									detailCharacter.setMagicDefense(dataInput.readShort());

									// The value stored by setFireResist splits equipment: 1 to 9
									// go to weapons, 10 to 23 to armor. Any other value leaves the
									// item out of both lists, though it is still added to the
									// all-items list.
									switch (detailCharacter.getFireResist()) {
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
											categories[TYPE_WEAPON].addElement(detailCharacter);
											break;
										case 10:
										case 11:
										case 12:
										case 13:
										case 14:
										case 15:
										case 16:
										case 17:
										case 18:
										case 19:
										case 20:
										case 21:
										case 22:
										case 23:
											categories[TYPE_ARMOR].addElement(detailCharacter);
											break;
									}

									break;
								default:
									detail = new BaseStats();
									categories[TYPE_OTHER].addElement(detail);
									break;
							}

							// These two fields follow the rank-specific block in every record;
							// manaValue becomes the price shown in each slot.
							byte userCount = dataInput.readByte();
							int manaValue = dataInput.readInt();

							if (detail == null) {
								detail = new BaseStats();
							}

							//赋值
							detail.setIconId(id);
							// Setter names differ from the local names, and later code relies on
							// this mapping: getMp is the id sent when buying, getSp the price,
							// getMaxHp the sort key, and getSex with getStar the colour of the
							// name.
							detail.setText(name);
							detail.setRank(rank);
							detail.setMaxHp(maxExp);
							detail.setMp(star);
							detail.setStar(maxSp);
							detail.setWidth(sp);
							detail.setBaseAtk(baseAtk);
							detail.setSp(manaValue);
							detail.setName(text);
							detail.setMaxSp(userCount);
							detail.setMaxExp(element);
							detail.setDescription(useRoleName);
							detail.setHp(imageId);
							detail.setSex((byte) mp);
							//字体
							detail.loadFont();

							// Every record also lands in index 5, so that tab's count matches
							// itemCount.
							categories[TYPE_ALL].addElement(detail);
						}

						// A trailing int after all records, kept in version and reduced after each
						// successful purchase.
						version = dataInput.readInt();
						shopData.loaded = true;
					}

					dataInput.close();

					// Runs even when the tag was not 5, sorting and showing whatever was parsed.
					applyData(ShopData.this);
					loaded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Sits outside the try, so the handler is removed whether parsing succeeded or
				// threw.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * 单击点下时的处理.
	 * 选项卡(CategoryBar),商品(ItemGrid),翻页(PageScroller)的事件都会在此响应
	 */
	public void press(int x, int y) {
		// The stepper is tested first, so a point inside both it and another control goes only to
		// the stepper.
		if (pageScroll.isInside(x, y)) {
			pageScroll.press(x, y);
		} else if (tabBar.isInside(x, y)) {
			tabBar.press(x, y);
		} else if (itemGrid.isInside(x, y)) {
			itemGrid.press(x, y);
		}
	}

	/**
	 * 画面绘制
	 */
	public void draw(Graphics g) {
		//商店标题
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);

		//商店选项卡
		tabBar.place(getLeft(), getTop() + 112, 20);
		tabBar.draw(g);
		//可卖列表
		itemGrid.place(tabBar.getRight() + 8, getTop() + 112, 20);
		// The grid is placed 8 pixels right of the tab bar's right edge, so it must come after
		// tabBar.place in the same frame.
		itemGrid.draw(g);
		// The stepper goes 8 pixels below the tab bar and 8 pixels left of its x.
		pageScroll.place(tabBar.getPosX() - 8, tabBar.getBottom() + 8, 17);
		pageScroll.draw(g);

		updateReady();
	}

	public void release(int x, int y) {
		// Unlike press, release goes to all three controls, so each can clear its own pressed
		// state wherever the touch ends.
		pageScroll.release(x, y);
		tabBar.release(x, y);
		itemGrid.release(x, y);
	}

	public void onReleased(int x, int y) {
		pageScroll.onReleased(x, y);
		tabBar.onReleased(x, y);
		itemGrid.onReleased(x, y);
	}

	public boolean isModal() {
		// The screen reports itself modal only after the catalog has loaded.
		return ready;
	}

	protected void onDetach() {
		if (tabBar != null) {
			tabBar.dispose();
		}

		if (itemGrid != null) {
			itemGrid.dispose();
		}
	}

	//翻页控件,翻页操作转给物品表格
	private class PageScroller extends Stepper {

		private PagedList list;

		public PageScroller(PagedList target) {
			super(200);
			list = target;
		}

		protected void onDecrement() {
			if (list != null) {
				list.previousPage();
			}
		}

		protected void onIncrement() {
			if (list != null) {
				list.nextPage();
			}
		}

		/**
		 * Page index and count come from the grid, falling back to 0 and 1 when no list is
		 * attached.
		 */
		protected int getCurrentStep() {
			return list == null ? 0 : list.getPageIndex();
		}

		protected int getStepCount() {
			return list == null ? 1 : list.getPageCount();
		}
	}

	//选项卡(武器,防具,消耗品,材料,特殊,全部)
	private class CategoryTab extends LabelButton {

		/**
		 * Index into shopData.categories, equal to one of the TYPE_ constants.
		 */
		private int tabIndex;

		public CategoryTab(Font font, String text, int index) {
			super(font, text);
			tabIndex = index;
		}

		//重载物品信息
		public void reloadItems() {
			// Old slots are cleared first. A fresh ItemSlot is then built for each item of this
			// tab's category, in sorted order, and the whole vector is handed to the grid.
			itemGrid.clearItems();

			Vector products = shopData.categories[tabIndex];
			Vector list = new Vector();

			for (int i = 0; i < products.size(); ++i) {
				BaseStats item = (BaseStats) products.elementAt(i);
				ItemSlot slot = new ItemSlot();

				slot.showItem(item);
				list.addElement(slot);
			}

			itemGrid.setItems(list);
		}
	}

	//分类选项卡
	private class CategoryBar extends ListSprite {

		private CategoryTab selectedTab;

		/**
		 * 创建分类栏
		 * @param width 宽
		 * @param height 高
		 */
		public CategoryBar(int width, int height) {
			super(0, 0, width, height, 20);

			final String[] texts = new String[] { "武器", "防具", "消耗品", "材料",
					"特殊", "全部" };
			final Font font = Font.createFont(0, 1, 22);

			// Tabs are passed to super.draw in TYPE_ order; showData looks them up by the same
			// constants through getItem, so the two orders must stay aligned.
			super.draw(new CategoryTab(
				font, texts[TYPE_WEAPON], TYPE_WEAPON));
			super.draw(new CategoryTab(
				font, texts[TYPE_ARMOR], TYPE_ARMOR));
			super.draw(new CategoryTab(
				font, texts[TYPE_CONSUME], TYPE_CONSUME));
			super.draw(new CategoryTab(
				font, texts[TYPE_STUFF], TYPE_STUFF));
			super.draw(new CategoryTab(
				font, texts[TYPE_OTHER], TYPE_OTHER));
			super.draw(new CategoryTab(
				font, texts[TYPE_ALL], TYPE_ALL));
		}

		public void press(int x, int y) {
			// After the base handling, while isScrolling() holds, the element returned by
			// setCount(x, y), if not null, is shown as pressed.
			super.press(x, y);

			if (isScrolling()) {
				CategoryTab tab = (CategoryTab) setCount(x, y);
				if (tab != null) {
					tab.setPressed(true);
				}
			}
		}

		//显示资料
		public void showData(ShopData data) {
			((CategoryTab) getItem(TYPE_WEAPON)).setCount(data.categories[TYPE_WEAPON].size(), 0);
			((CategoryTab) getItem(TYPE_ARMOR)).setCount(data.categories[TYPE_ARMOR].size(), 0);
			((CategoryTab) getItem(TYPE_CONSUME)).setCount(data.categories[TYPE_CONSUME].size(), 0);
			((CategoryTab) getItem(TYPE_STUFF)).setCount(data.categories[TYPE_STUFF].size(), 0);
			((CategoryTab) getItem(TYPE_OTHER)).setCount(data.categories[TYPE_OTHER].size(), 0);
			((CategoryTab) getItem(TYPE_ALL)).setCount(data.itemCount, 0);
		}

		//放开
		public void release(int x, int y) {
			super.release(x, y);

			// When setHGap(y) is false, the element from setCount(x, y) becomes the selected tab
			// only if it is enabled and differs from the current one. Tapping the selected tab
			// again does not reload the grid.
			if (!setHGap(y)) {
				CategoryTab tab = (CategoryTab) setCount(x, y);
				if (tab != null && tab.isEnabled() && selectedTab != tab) {
					if (selectedTab != null) {
						selectedTab.setPressed(false);
						selectedTab.setSelected(false);
					}

					tab.setSelected(true);
					selectedTab = tab;

					selectedTab.reloadItems();
				}
			}

			// Every element returned by clear() has its pressed look reset, including the newly
			// selected tab.
			Vector items = clear();
			int total = items.size();
			for (int i = 0; i < total; ++i) {
				((CategoryTab) items.elementAt(i)).setPressed(false);
			}
		}

		public void onReleased(int x, int y) {
			super.onReleased(x, y);

			if (setHGap(y) && selectedTab != null) {
				selectedTab.setPressed(false);
			}
		}

		/**
		 * 选择默认选项卡
		 */
		public void selectDefault() {
			// The first call picks the head tab (weapons); later calls keep the user's tab. Both
			// cases reload so the grid shows the newly loaded data.
			if (selectedTab == null) {
				selectedTab = (CategoryTab) getHeadItem();
				selectedTab.setSelected(true);
			}

			selectedTab.reloadItems();
		}
	}

	//物品表格
	public class ItemGrid extends PagedList {

		//每页数量
		protected int getPageSize() {
			return 14;
		}

		/**
		 * 创建物品总栏(列表)
		 */
		public ItemGrid() {
			this(0, 0, 20);
		}

		/**
		 * 创建物品总栏(列表)
		 * @param x x坐标
		 * @param y y坐标
		 * @param alignment 位置方式
		 */
		public ItemGrid(int x, int y, int alignment) {
			super(x, y, 680, 328, alignment);
		}

		/**
		 * 购买面板
		 */
		protected void drawBackground(Clickable item) {
			// Called with the clicked slot. It builds a trade dialog for the slot's item at the
			// shop's position, sets the currency from getType, and attaches an ItemBuyHandler that
			// receives the chosen quantity.
			BaseStats detail = item.getSelectedItem();

			//物品购买的弹出框
			TradeDialog dialog = new TradeDialog(detail, ShopScreen.this.getPosX(),
					ShopScreen.this.getPosY(), 368, 3);
			//指定货币种类
			dialog.setCurrencyType(detail.getType());
			//选择数量后处理
			dialog.setListener(new ItemBuyHandler(detail));

			GameMain.pushScreen(dialog);
		}
	}

	//物品格子
	private class ItemSlot extends ListItem implements Clickable {
		//物品显示
		private LevelCard itemView;
		//积分价格
		private DecimalDigits countLabel;

		public ItemSlot() {
			itemView = new LevelCard();
			countLabel = new DecimalDigits(String.valueOf(0));

			int locationX = posX;
			int locationY = posY;
			int width = itemView.getWidth();
			// Slot height is the card height, an 8-pixel gap and the price label's height,
			// matching the layout in draw.
			int hight = itemView.getHeight() + 8;

			setRect(locationX, locationY, width, countLabel.getHeight()
					+ hight, alignment);
		}

		public void open() {
			itemView.open();
		}

		/**
		 * 绑定显示物品
		 */
		public void showItem(BaseStats item) {
			itemView.bind(item);
			// The label shows getSp, the int the loader read last in each record.
			countLabel.setText(String.valueOf(item.getSp()));
		}

		public void draw(Graphics g) {
			//物品图片
			itemView.place(getPosX(), getTop(), 17);
			itemView.draw(g);
			//价格
			countLabel.place(itemView.getPosX(), itemView.getBottom() + 8, 17);
			countLabel.draw(g);
		}

		/**
		 * These state calls go straight to the card, so the slot's enabled, pressed and ready
		 * state is the card's state.
		 */
		public void setEnabled(boolean selected) {
			itemView.setEnabled(selected);
		}

		public void close() {
			itemView.close();
		}

		public void setPressed(boolean pressed) {
			itemView.setPressed(pressed);
		}

		public boolean isReady() {
			return itemView.isReady();
		}

		public BaseStats getSelectedItem() {
			return itemView.getSelectedItem();
		}

		public boolean isEnabled() {
			return itemView.isEnabled();
		}
	}

	/**
	 * 购买处理
	 */
	private class ItemBuyHandler implements IndexedListener {

		//要购买的商品
		private BaseStats item;

		/**
		 * 创建处理购买操作
		 * @param product 商品
		 */
		public ItemBuyHandler(BaseStats product) {
			item = product;
		}

		//购买数量
		public void onIndexChanged(int index) {
			// Called with the quantity chosen in the trade dialog.
			SoundEffects.playSound((byte) 4, 1);

			try {
				// The wait screen stays up until BuyResultHandler gets a reply or sending fails.
				Fonts.showWaitScreen();

				//网络处理
				GameMain.screenFont.registerHandler(new BuyResultHandler(item, index));

				// The reply handler is already registered at this point. Payload: sub-code 6, the
				// item's getMp value, then the quantity as one byte, sent on command 94.
				PacketBuilder packet = new PacketBuilder();
				ExtendedDataOutput dataOut = packet.getWriter();
				dataOut.writeByte(6);								//购买
				dataOut.writeInt(item.getMp());
				dataOut.writeByte(index);							//数量

				packet.send((byte) 94);
			} catch (Exception ex) {
				ex.printStackTrace();
				// On failure the wait screen is hidden and the handler removed under the same key
				// its prepare() returns, so no handler is left waiting.
				Fonts.hideWaitScreen();
				GameMain.screenFont.unregisterHandler(String.valueOf(94));
			}
		}

		public void onItemChanged(BaseStats detail) {
			// Opens an info screen for the item, built from its getMp value.
			GameMain.pushScreen(new ItemInfoScreen(new IntCommand23(detail.getMp())));
		}

		//购买处理
		private class BuyResultHandler implements MessageHandler {

			private BaseStats item;
			private int quantity;			//数量

			public BuyResultHandler(BaseStats product, int q) {
				item = product;
				quantity = q;
			}

			public String prepare() {
				return String.valueOf(94);
			}

			public void handle(ByteArrayInputStream packet) {
				try {
					// Hidden before parsing, so a malformed reply still takes the wait screen
					// down.
					Fonts.hideWaitScreen();

					ExtendedDataInput dataInput = new ExtendedDataInput(packet);

					// The reply is tag 6, then a status byte: 0 success, 1 key error, 2 not enough
					// points, 3 bag full; any other status shows nothing.
					if (dataInput.readByte() == 6) {
						switch (dataInput.readByte()) {
							case 0: {		//购买成功
								SoundEffects.playSound((byte) 6, 1);

								GameState.sync();

								// On success the game state is synced and version is reduced by
								// getSp. The message that follows wraps the item name in colour
								// codes from ColorUtil, using getSex and getStar, then appends the
								// quantity.
								shopData.version -= item.getSp();

								Fonts.broadcastMessage(new StringBuffer().append("获得").append('¤').append(
										"ffffff").append("『").append(
										'¤').append(
										ColorUtil.getColorHex(item.getSex(),item.getStar())).append(
										item.getText()).append('¤').append("ffffff").append("』×").append(quantity).toString(),
										2);
								break;
							}
							case 1: {
								Fonts.broadcastMessage("键值错误", 1);
								break;
							}
							case 2: {		//积分不足
								SoundEffects.playSound((byte) 0, 1);

								Fonts.broadcastMessage("你的积分不足", 2);
								break;
							}
							case 3: {
								Fonts.broadcastMessage("你的背包满了", 2);
								break;
							}
						}
					}

					dataInput.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Removed after every reply, including replies with another tag or a failed parse.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}
}
