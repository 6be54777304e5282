/*
 * Shows the honor shop. Building the panel sends a shop-list request, and the reply handler parses
 * every item into six category vectors, sorts each by getMaxHp, and hands them to the category bar
 * and the paged item grid. Selecting a tab rebuilds the grid cells from that tab's vector.
 * Clicking a cell opens a trade dialog whose BuyHandler sends a purchase request and, on a success
 * reply, lowers the shown honor points. The inner classes share the outer shopData, itemGrid and
 * honorDisplay fields, and the loaded flag returned by isModal tells ShopScreen when to drop its
 * loading overlay.
 */
package app.menu.honor;

import app.audio.SoundEffects;
import app.ui.listener3.Clickable;
import app.digits.DecimalDigits;
import app.digits.NumberLabelC;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui3.ListItem;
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
import net.prinono.MessageHandler;
import protocol.command.IntCommand19;
import ui.panel.HonorLabel;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class HonorShopPanel extends Sprite implements ViewListener
{
	/** 荣誉 */
	private HonorDisplay honorDisplay;
	/** 考虑是否进行蒙板 */
	private boolean loaded;

	/**
	 * Tab indices: each one is both the position of the tab added in CategoryBar's constructor and
	 * the index into ShopData.itemsByCategory that the reply parser fills for that category, with
	 * 5 holding every item.
	 */
	final private byte weaponTab = 0;
	final private byte armorTab = 1;
	final private byte consumableTab = 2;
	final private byte materialTab = 3;
	final private byte specialTab = 4;
	final private byte allTab = 5;

	private ShopScreen shopScreen; // 主窗口
	private Image titleImage; //标题
	private CategoryBar categoryBar; //栏目条
	private ItemGrid itemGrid; // 物品网格
	/**
	 * Page stepper bound to itemGrid in the constructor; it moves pages and holds no items of its
	 * own.
	 */
	private ItemListView scrollBar; // 上下导航按钮
	private ShopData shopData;

	/**
	 * rect, y, width, height and link go straight to setRect. itemGrid must exist before
	 * ItemListView wraps it. shopData is created last because its constructor sends the request at
	 * once, and the reply path uses categoryBar and itemGrid.
	 */
	public HonorShopPanel(ShopScreen parent, int rect, int y, int width, int height, int link)
	{
		setRect(rect, y, width, height, link);
		shopScreen = parent;
		titleImage = loadImage("screen_title_honorshop_larger.png", 5);
		categoryBar = new CategoryBar(260, 272);
		itemGrid = new ItemGrid();
		scrollBar = new ItemListView(itemGrid);
		shopData = new ShopData();
	}

	/**
	 * 物品台阶排序
	 */
	private Vector sortItems(Vector vector)
	{
		// Binary insertion sort into a new Vector, ascending by getMaxHp. An equal key moves the
		// search right, so equal elements keep their input order. The input Vector is left
		// unchanged, and an empty input gives an empty result.
		Vector sorted = new Vector();
		if (!vector.isEmpty())
		{
			sorted.addElement(vector.firstElement());
		}
		for (int i = 1; i < vector.size(); i++)
		{
			BaseStats BaseStats = (BaseStats)vector.elementAt(i);
			int j = sorted.size() - 1;
			int k = 0;
			int inspired = 0;
			boolean needInspired = false;
			// The search narrows the range [inspired, j] of sorted, and needInspired records
			// whether the last probe went left. Example: sorted values [2,5] and new value 3.
			// Probe k=0: 3<2 is false, so inspired=1. Probe k=1: 3<5 is true, so j=0 and
			// needInspired is set. The loop ends and the value is inserted at 1, giving [2,3,5].
			while (inspired <= j)
			{
				// + binds tighter than >>, so k is the midpoint (inspired + j) / 2 of the
				// non-negative bounds.
				k = inspired + j >> 1;
				BaseStats pivot = (BaseStats)sorted.elementAt(k);
				if (BaseStats.getMaxHp() < pivot.getMaxHp())
				{
					j = k - 1;
					needInspired = true;
				}
				else
				{
					inspired = k + 1;
					needInspired = false;
				}
			}
			// If the last probed element was larger, the new one goes before it at k; otherwise it
			// goes after it at k+1. Example: a new 5 into [2,5] moves right on both probes and
			// lands at index 2, after the existing 5.
			if (needInspired)
			{
				sorted.insertElementAt(vector.elementAt(i), k);
			}
			else
			{
				sorted.insertElementAt(vector.elementAt(i), k + 1);
			}
		}
		return sorted;
	}

	/**
	 * 处理
	 */
	private void applyShopData(ShopData data)
	{
		// Each category vector is replaced by its sorted copy before the tab counts are set and a
		// tab is selected. The selection rebuilds the grid from these vectors, so sorting has to
		// come first or the grid would show arrival order.
		for (int i = 0; i < (data).itemsByCategory.length; i++)
		{
			data.itemsByCategory[i] = sortItems(data.itemsByCategory[i]);
		}
		categoryBar.updateCounts(data);
		categoryBar.selectDefaultTab();
		// A new display is built from the received points. Until then honorDisplay is null, which
		// draw checks for.
		honorDisplay = new HonorDisplay(data.honorPoints);
	}

	private void updateLoaded()
	{
		// Copies shopData.loaded into loaded once; nothing here clears loaded again.
		if (!loaded && shopData != null && shopData.loaded)
		{
			loaded = true;
		}
	}

	@Override
	public void press(int x, int y)
	{
		// Only the first widget containing the point gets the press, checked in this order.
		if (scrollBar.isInside(x, y))
		{
			scrollBar.press(x, y);
		}
		else if (categoryBar.isInside(x, y))
		{
			categoryBar.press(x, y);
		}
		else if (itemGrid.isInside(x, y))
		{
			itemGrid.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g)
	{
		// Every position is derived from the panel's left and top. The category bar and grid both
		// start 112 below the top, with the grid 8 pixels right of the bar.
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, Graphics.VCENTER | Graphics.HCENTER);
		categoryBar.place(getLeft(), getTop() + 112, Graphics.TOP | Graphics.LEFT);
		categoryBar.draw(g);
		itemGrid.place(categoryBar.getRight() + 8, getTop() + 112, Graphics.TOP | Graphics.LEFT);
		itemGrid.draw(g);
		if (honorDisplay != null)
		{
			this.honorDisplay.place(getLeft() + 288, getTop() + 96, Graphics.BOTTOM | Graphics.LEFT);
			this.honorDisplay.draw(g);
		}
		// Centered horizontally 8 pixels left of the category bar's x, and 8 pixels below its
		// bottom.
		this.scrollBar.place(categoryBar.getPosX() - 8, categoryBar.getBottom() + 8, Graphics.TOP | Graphics.HCENTER);
		scrollBar.draw(g);
		// Runs every frame, so loaded turns true on the first draw after the list arrives if the
		// reply handler has not set it already.
		updateLoaded();
	}

	@Override
	public void release(int x, int y)
	{
		// Release goes to all three widgets wherever the point is. CategoryBar.release clears
		// every tab's pressed flag on each call, so it must also see releases outside its bounds.
		scrollBar.release(x, y);
		categoryBar.release(x, y);
		itemGrid.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		scrollBar.onReleased(x, y);
		categoryBar.onReleased(x, y);
		itemGrid.onReleased(x, y);
	}

	@Override
	public boolean isModal()
	{
		// ShopScreen.prepare removes its loading overlay once this returns true; until then
		// ShopScreen ignores all input.
		return loaded;
	}

	@Override
	protected void onDetach()
	{
		if (categoryBar != null)
		{
			categoryBar.dispose();
		}
		if (itemGrid != null)
		{
			itemGrid.dispose();
		}
	}
	/**
	 * 商品数据
	 *
	 */
	private class ShopData
	{
		/**
		 * Number of items the list reply announced. It is read as an unsigned byte, so it ranges
		 * from 0 to 255.
		 */
		public int itemCount;
		/**
		 * Six vectors indexed by the tab constants. Index 5 gets every parsed item; a kind 7 item
		 * whose selector byte is outside 1 to 23 appears only there.
		 */
		public Vector[] itemsByCategory;
		/**
		 * Set to true through the outer shopData field once a status 0 list has been fully parsed;
		 * updateLoaded reads it.
		 */
		public boolean loaded;
		/**
		 * Balance from the list reply; lowered locally after each successful purchase.
		 */
		public int honorPoints;

		public ShopData()
		{
			// The vectors exist before the request goes out, so the handler always has somewhere
			// to add items.
			itemsByCategory = new Vector[6];
			for (int i = 0; i < itemsByCategory.length; i++)
			{
				itemsByCategory[i] = new Vector();
			}
			requestShopData();
		}

		private void requestShopData()
		{
			try
			{
				// The handler is registered before the command is sent, so it is in place for the
				// reply. An exception here is only printed, and loaded stays false unless a reply
				// still arrives.
				GameMain.screenFont.registerHandler(new ShopDataHandler());
				GameMain.screenFont.sendCommandWithValue((byte) -63, (byte) 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private class ShopDataHandler implements MessageHandler
		{

			@Override
			public String prepare()
			{
				// Routing key for this handler. 193 is the unsigned value of the command byte -63
				// used by the request, and handle passes this same key to unregisterHandler.
				return String.valueOf(193);
			}

			@Override
			public void handle(ByteArrayInputStream packet)
			{
				try
				{
					ExtendedDataInput reader = new ExtendedDataInput(packet);
					BaseStats stats = null;
					// The first byte is a status, and only 0 carries a list. For any other value
					// the vectors stay empty, but applyShopData still runs and loaded is still
					// set.
					switch (reader.readByte())
					{
						case 0:
							// & 0xFF reads the byte as unsigned; for example, byte -1 gives 255
							// items.
							itemCount = reader.readByte() & 0xFF;
							for (int i = 0; i < itemCount; i++)
							{
								// Fields must be read in exactly this order, including the values
								// read and dropped below, or every later field and item is
								// misread.
								final int index = reader.readInt();
								final String name = reader.readUTF();
								final String description = reader.readUTF();
								final byte kind = reader.readByte();
								final int level = reader.readByte() & 0xFF;
								final int value = reader.readInt();
								final int quality = reader.readByte() & 0xFF;
								final int price = reader.readInt();
								final byte currency = reader.readByte();
								final byte bindType = reader.readByte();
								// Read only to advance the stream.
								reader.readShort();
								final int requiredLevel = reader.readByte() & 0xFF;
								final byte grade = reader.readByte();
								final String iconName = reader.readUTF();
								reader.readByte();

								// kind selects the category: 1, 2 and 33 go to index 2; 3 and 9 go
								// to index 3; 7 goes to 0 or 1; any other value goes to index 4.
								switch (kind)
								{
									case 1:
									case 2:
									case 33:
										stats = new BaseStats();
										itemsByCategory[2].addElement(stats); // 消耗品分类
										break;
									case 3:
									case 9:
										stats = new BaseStats();
										itemsByCategory[3].addElement(stats); // 材料分类
										break;
									case 7:
										{
											// Kind 7 items carry an extra stats block between the
											// common fields and the flag and count. It must be
											// read here, or every later read would be out of step.
											stats = new CharacterStats();
											CharacterStats character = (CharacterStats)stats;
											character.setIceResist(reader.readByte());
											character.setStars(reader.readByte());
											character.setMoveSpeed(reader.readShort());
											character.setAttackSpeed(reader.readShort());
											character.setHitRate(reader.readShort());
											character.setDodgeRate(reader.readShort());
											character.setMinAttack(reader.readShort());
											character.setMaxAttack(reader.readShort());
											character.setDefense(reader.readShort());
											character.setAccuracy(reader.readShort());
											character.setEvasion(reader.readShort());
											character.setCritRate(reader.readShort());
											character.setCritDamage(reader.readShort());
											character.setSpeed(reader.readShort());
											character.setLuck(reader.readShort());
											character.setResistance(reader.readShort());
											character.setFireResist(reader.readByte()); 
											character.setMagicAttack(reader.readShort());
											character.setMagicDefense(reader.readShort());
											// The byte read into setFireResist picks the tab: 1 to
											// 9 goes to index 0 and 10 to 23 goes to index 1. Any
											// other value leaves the item only in the all tab.
											switch (character.getFireResist())
											{
												case 1:
												case 2:
												case 3:
												case 4:
												case 5:
												case 6:
												case 7:
												case 8:
												case 9:
													itemsByCategory[0].addElement(character); // 武器分类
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
													itemsByCategory[1].addElement(character); // 防具分类
													break;
											}
											// Leaves the kind switch. Without it, kind 7 would
											// fall into default, replace stats with a plain
											// BaseStats, and add that object to index 4.
											break;
										}
									default:
										stats = new BaseStats();
										itemsByCategory[4].addElement(stats); // 特殊分类
								}
								// These two fields follow the kind-specific block for every item.
								final byte flag = reader.readByte();
								final int count = reader.readInt();
								if (stats == null)
								{
									stats = new BaseStats();
								}
								// Fills the common fields on the object already placed in a
								// category. The grid label shows getSp, purchase requests send
								// getMp, and sortItems orders by getMaxHp.
								stats.setMp(index);
								stats.setName(name);
								stats.setSex(kind);
								stats.setStar((byte) quality);
								stats.setSp(price);
								stats.setType(currency);
								stats.setLocked(bindType);
								stats.setMaxHp(requiredLevel);
								stats.setMaxExp(count);
								stats.setBaseAtk(count);
								stats.setDescription(description);
								stats.setElement(flag);
								stats.setRank(grade);
								stats.setText(iconName);
								stats.setIconId(value);
								stats.setBaseDef(level);
								stats.loadFont();
								// This is the same object added to a category vector above, so it
								// shows up in both that tab and the all tab.
								itemsByCategory[5].addElement(stats); // 全部分类
							}
							// The balance follows the last item.
							honorPoints = reader.readInt();
							shopData.loaded = true;
							break;
					}
					reader.close();
					// Also reached for a non-zero status. An exception while parsing skips both
					// this call and the flag below.
					applyShopData(ShopData.this);
					// Sets the outer panel's flag directly, so isModal turns true without waiting
					// for the next draw.
					loaded = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Unregistered after one reply, whether or not parsing succeeded.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * 左下分类栏目条
	 *
	 */
	private class CategoryBar extends ListSprite
	{
		/**
		 * The selected tab, or null until selectDefaultTab or the first tap.
		 */
		private CategoryBar.CategoryTab selectedTab;

		public CategoryBar(int width, int height)
		{
			super(0, 0, width, height, Graphics.TOP | Graphics.LEFT);
			// Tabs are added in index order 0 to 5, so getItem(i) is the tab for
			// itemsByCategory[i], which updateCounts relies on.
			String texts[] = { "武器", "防具", "消耗品", "材料", "特殊", "全部" };
			Font font = Font.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 22);
			super.draw(new CategoryBar.CategoryTab(font, texts[0], 0));
			super.draw(new CategoryBar.CategoryTab(font, texts[1], 1));
			super.draw(new CategoryBar.CategoryTab(font, texts[2], 2));
			super.draw(new CategoryBar.CategoryTab(font, texts[3], 3));
			super.draw(new CategoryBar.CategoryTab(font, texts[4], 4));
			super.draw(new CategoryBar.CategoryTab(font, texts[5], 5));
		}

		@Override
		public void press(int x, int y)
		{
			// After the base handling, the tab returned by setCount(x, y) is marked pressed, but
			// only when isScrolling() is true; setCount may return null.
			super.press(x, y);
			if (isScrolling())
			{
				CategoryBar.CategoryTab categoryTab = (CategoryBar.CategoryTab)setCount(x, y);
				if (categoryTab != null)
					categoryTab.setPressed(true);
			}
		}

		/**
		 * 分类记录
		 */
		public void updateCounts(ShopData shopData)
		{
			((CategoryBar.CategoryTab)getItem(0)).setCount(shopData.itemsByCategory[0].size(), 0); // 武器
			((CategoryBar.CategoryTab)getItem(1)).setCount(shopData.itemsByCategory[1].size(), 0); // 防具
			((CategoryBar.CategoryTab)getItem(2)).setCount(shopData.itemsByCategory[2].size(), 0); // 消耗品
			((CategoryBar.CategoryTab)getItem(3)).setCount(shopData.itemsByCategory[3].size(), 0); // 材料
			((CategoryBar.CategoryTab)getItem(4)).setCount(shopData.itemsByCategory[4].size(), 0); // 特殊
			((CategoryBar.CategoryTab)getItem(5)).setCount(shopData.itemCount, 0); // 全部
		}

		@Override
		public void release(int x, int y)
		{
			// When setHGap(y) is false, the tab under the point becomes selected if it is enabled
			// and differs from the current one. The old tab is unpressed and deselected, and the
			// grid is rebuilt. Tapping the selected tab again changes nothing.
			super.release(x, y);
			if (!setHGap(y))
			{
				CategoryBar.CategoryTab categoryTab = (CategoryBar.CategoryTab)setCount(x, y);
				if (categoryTab != null && categoryTab.isEnabled())
					if (this.selectedTab != categoryTab)
					{
						if (this.selectedTab != null)
						{
							this.selectedTab.setPressed(false);
							this.selectedTab.setSelected(false);
						}
						categoryTab.setSelected(true);
						this.selectedTab = categoryTab;
						this.selectedTab.refresh();
					}
			}
			// Each tab's pressed flag is cleared after every release, whichever branch ran.
			Vector categoryTabVec = clear();
			int size = categoryTabVec.size();
			for (int i = 0; i < size; i++)
				((CategoryBar.CategoryTab)categoryTabVec.elementAt(i)).setPressed(false);
		}

		@Override
		public void onReleased(int x, int y)
		{
			super.onReleased(x, y);
			// Clears only the selected tab's pressed flag, and only when setHGap(y) is true.
			if (setHGap(y) && this.selectedTab != null)
				this.selectedTab.setPressed(false);
		}

		public void selectDefaultTab()
		{
			// The first call picks getHeadItem(). Later calls keep the current tab but still
			// refresh it, so the grid always shows the latest sorted vectors.
			if (selectedTab == null)
			{
				selectedTab = (CategoryBar.CategoryTab)getHeadItem();
				selectedTab.setSelected(true);
			}
			selectedTab.refresh();
		}

		private class CategoryTab extends LabelButton
		{
			/**
			 * Index into shopData.itemsByCategory, fixed at construction.
			 */
			private int categoryIndex2;

			public CategoryTab(Font font, String text, int index)
			{
				super(font, text);
				categoryIndex2 = index;
			}

			public void refresh()
			{
				// The grid is cleared first so no cells from the previous tab remain. Each refresh
				// builds new ItemCell objects from the vector in its current order.
				itemGrid.clearItems();
				Vector items = shopData.itemsByCategory[categoryIndex2];
				Vector itemVec = new Vector();
				for (int i = 0; i < items.size(); i++)
				{
					BaseStats item = (BaseStats)items.elementAt(i);
					ItemCell itemCell = new ItemCell();
					itemCell.setItem(item);
					itemVec.addElement(itemCell);
				}
				itemGrid.setItems(itemVec);
			}
		}
	}

	/**
	 * 物品网格实现
	 *
	 */
	public class ItemGrid extends PagedList
	{
		/**
		 * 构造方法
		 */
		public ItemGrid()
		{
			// Starts at 0,0 top-left; HonorShopPanel.draw places it each frame.
			this(0, 0, Graphics.TOP | Graphics.LEFT);
		}

		public ItemGrid(int rect, int y, int link)
		{
			// The grid size is fixed at 680 by 328.
			super(rect, y, 680, 328, link);
		}

		@Override
		protected void drawBackground(Clickable item)
		{
			// Builds a TradeDialog for the given cell's item, centered on the panel's x and y. The
			// dialog's currency type comes from the item's getType, its listener is a new
			// BuyHandler for that item, and the dialog is pushed as a screen.
			BaseStats shopItem = item.getSelectedItem();
			TradeDialog dialog = new TradeDialog(shopItem, HonorShopPanel.this.getPosX(), HonorShopPanel.this.getPosY(), 368, Graphics.VCENTER | Graphics.HCENTER);
			dialog.setCurrencyType(shopItem.getType());
			dialog.setListener(new BuyHandler(shopItem));
			GameMain.pushScreen(dialog);
		}

		@Override
		protected int getPageSize()
		{
			// Fourteen cells make one page.
			return 14;
		}
	}
	
	/**
	 * 物品展示实现
	 *
	 */
	private class ItemCell extends ListItem implements Clickable
	{
		private LevelCard icon;
		private HonorLabel label;

		public ItemCell()
		{
			this.icon = new LevelCard();
			this.label = new HonorLabel(0);
			this.label.setValueText(new DecimalDigits());
			// Height is the icon height, an 8-pixel gap and the label height, matching the layout
			// in draw.
			setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight() + 8 + this.label.getHeight(), this.alignment);
		}

		/**
		 * 参数设置
		 */
		public void setItem(BaseStats item)
		{
			this.icon.bind(item);
			// The label shows getSp, the value the list reply stored as price and the one deducted
			// per unit on a successful purchase.
			this.label.setValue(item.getSp());
		}

		@Override
		public void open()
		{
			this.icon.open();
		}

		@Override
		public void draw(Graphics g)
		{
			// The icon is top-centered on the cell's x, and the label is centered under it with an
			// 8-pixel gap.
			this.icon.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
			this.icon.draw(g);
			this.label.place(this.icon.getPosX(), this.icon.getBottom() + 8, Graphics.TOP | Graphics.HCENTER);
			this.label.draw(g);
		}

		@Override
		public void setEnabled(boolean value)
		{
			this.icon.setPressed(value);
		}

		@Override
		public void close()
		{
			this.icon.close();
		}

		@Override
		public void setPressed(boolean value)
		{
			this.icon.setPressed(value);
		}

		@Override
		public boolean getNormalImage()
		{
			return this.icon.getNormalImage();
		}

		@Override
		public BaseStats getSelectedItem()
		{
			// ItemGrid.drawBackground gets the item for the trade dialog through this.
			return this.icon.getSelectedItem();
		}

		@Override
		public boolean isReady()
		{
			return this.icon.isReady();
		}
	}
	
	/**
	 * 物品列表实现
	 *
	 */
	private class ItemListView extends Stepper
	{

		/** 网格 */
		private PagedList list;

		public ItemListView(PagedList itemGrid)
		{
			super(200);
			// Every callback checks list for null; with no list the stepper reports page 0 of 1
			// and does nothing.
			this.list = itemGrid;
		}

		@Override
		protected void onDecrement()
		{
			if (list != null)
			{
				list.previousPage();
			}
		}

		@Override
		protected void onIncrement()
		{
			if (list != null)
			{
				list.nextPage();
			}
		}

		@Override
		protected int getCurrentIndex()
		{
			return list == null ? 0 : list.getPageIndex();
		}

		@Override
		protected int getTotal()
		{
			return list == null ? 1 : list.getPageCount();
		}
	}
	
	/**
	 * 荣誉展示
	 *
	 */
	private class HonorDisplay extends Sprite
	{
		private ImageLayer icon; //小图标
		private NumberLabelC NumberLabelC;

		public HonorDisplay(int honor)
		{
			this.icon = new ImageLayer(ImageLoader.acquireImage("icon_honor.png", 6));
			this.NumberLabelC = new NumberLabelC(String.valueOf(honor));
			// Width covers the icon, an 8-pixel gap and the number, as measured when the display
			// is built.
			setRect(this.posX, this.posY, this.icon.getWidth() + 8 + this.NumberLabelC.getWidth(), this.icon.getHeight(), this.alignment);
		}

		/**
		 * 显示荣誉值
		 */
		public void setHonor(int honor)
		{
			this.NumberLabelC.setText(String.valueOf(honor));
		}

		@Override
		public void draw(Graphics g)
		{
			// The icon is left-aligned and the number right-aligned in the same box, both
			// vertically centered on its y.
			this.icon.place(getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
			this.icon.draw(g);
			NumberLabelC.place(getRight(), getPosY(), Graphics.VCENTER | Graphics.RIGHT);
			this.NumberLabelC.draw(g);
		}
	}

	/**
	 * 购买操作
	 *
	 */
	private class BuyHandler implements IndexedListener
	{
		private BaseStats item;

		public BuyHandler(BaseStats item)
		{
			this.item = item;
		}

		@Override
		public void onIndexChanged(int count)
		{
			// count is written as the quantity byte of the request and handed to PurchaseReply,
			// which multiplies the price by it.
			SoundEffects.playSound((byte) 4, 1);

			ByteArrayOutputStream stream = null;
			ExtendedDataOutput writer = null;
			try
			{
				// The wait screen is shown and the reply handler registered before sending;
				// PurchaseReply.handle hides the wait screen again.
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(new PurchaseReply(this.item, count));
				stream = new ByteArrayOutputStream();
				writer = new ExtendedDataOutput(stream);
				// Request layout is byte 1, then the item's getMp as an int, then count as a byte.
				// The leading 1 is the same value PurchaseReply checks for first.
				writer.writeByte(1);
				writer.writeInt(this.item.getMp());
				writer.writeByte(count);
				// The bytes are copied out before the streams are closed.
				byte[] data = stream.toByteArray();
				stream.close();
				writer.close();
				// Uses the same command byte, -63, as the list request, and PurchaseReply
				// registers under the same key, 193.
				GameMain.screenFont.sendCommandWithData((byte) -63, data);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		@Override
		public void onItemChanged(BaseStats baseStats)
		{
			// Opens the info screen for the item identified by its getMp value.
			GameMain.pushScreen(new ItemInfoScreen(new IntCommand19(baseStats.getMp())));
		}
		
		private class PurchaseReply implements MessageHandler
		{
			private BaseStats item;
			private int index;

			public PurchaseReply(BaseStats item, int index)
			{
				this.item = item;
				this.index = index;
			}

			@Override
			public String prepare()
			{
				return String.valueOf(193);
			}

			@Override
			public void handle(ByteArrayInputStream packet)
			{
				try
				{
					// Hidden before any reading, so the wait screen closes even if parsing fails.
					Fonts.hideWaitScreen();
					ExtendedDataInput reader = new ExtendedDataInput(packet);
					// Only a first byte of 1 is handled, and its second byte is the result code.
					switch (reader.readByte())
					{
						case 1:
							String text;
							switch (reader.readByte())
							{
								case 0:
									SoundEffects.playSound((byte) 6, 1);
									GameState.sync();
									// On success the local balance is reduced by the price of the
									// quantity bought and the display is updated, without waiting for a new shop
									// reply.
									shopData.honorPoints -= this.item.getSp() * this.index;
									// Example: price 50 and quantity 3 lower 1200 points to 1050,
									// which is then shown.
									honorDisplay.setHonor(shopData.honorPoints); 
									// The item name is colored with ColorUtil.getColorHex from
									// getSex and getStar, which hold the kind and quality from the
									// list reply. The message ends with × and the quantity.
									text = "获得¤ffffff『¤" + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar()) + this.item.getText() + "¤ffffff』×" + this.index;
									Fonts.broadcastMessage(text, 2);
									break;
								// Codes 1 to 3 only show a message, and any other code is ignored;
								// in all of these cases the balance stays the same.
								case 1:
									Fonts.broadcastMessage("键值错误", 1);
									break;
								case 2:
									SoundEffects.playSound((byte) 0, 1);
									Fonts.broadcastMessage("你的荣誉点不足", 2);
									break;
								case 3:
									Fonts.broadcastMessage("你的背包满了", 2);
									break;
							}
							break;
					}
					reader.close();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				// Unregistered after one reply, success or not.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}
}
