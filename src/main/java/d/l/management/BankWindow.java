/*
 * Shows the bank's contents, fetched from the server, in six category tabs over a paged card list,
 * and lets the player open item details, ask the server to organize or expand the bank, or
 * multi-select cards to withdraw them. Constructing BankData sends the load request, and its reply
 * handler fills the per-tab lists, sorts them, updates the tab counts and refreshes the shown tab.
 * draw later copies that loaded flag into the window. reset throws the data away and requests it
 * again, and most successful server actions here refresh the view that way. Multi-select mode
 * shares the selection pool, the withdraw listener and the button group across several inner
 * classes.
 */
package d.l.management;

import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.ui.listener3.ViewControl;
import app.ui.listener.ViewListener;
import game.ui.panel2.ShopDialog;
import app.ui.ButtonList;
import app.ui.ItemDetailPanel;
import app.ui.LabelButton;
import app.ui.dialog.card.LevelCard;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import app.battle6.Fonts;
import app.battle6.SlotPool;
import app.audio.SoundEffects;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.sprite.ListSprite;
import app.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class BankWindow extends Sprite implements ViewListener {

	/**
	 * Tab constants double as indices into BankData.itemLists and match the category numbers given
	 * to the six tab buttons; tabAll + 1 sizes that array to six lists.
	 */
	private final byte tabWeapon = 0;
	private final byte tabArmor = 1;
	private final byte tabConsumable = 2;
	private final byte tabMaterial = 3;
	private final byte tabSpecial = 4;
	private final byte tabAll = 5;
	/**
	 * Non-null only while multi-select is on, when the expand button leaves the button group and
	 * is placed, drawn and clicked by this window itself.
	 */
	private ExpandCapacityButton expandButton;
	private ManagementPanel bank;
	private javax.graphics.Image titleImage;
	private CategoryTabBar tabBar;
	private BankItemList itemList;
	private BankScrollBar scrollBar;
	private ButtonList buttonGroup;
	private MultiSelectButton multiSelectButton;
	private WithdrawButton withdrawButton;
	private BankData bankData;
	/**
	 * Null when multi-select is off; its presence is what other methods test to tell the two modes
	 * apart.
	 */
	private SlotPool selection;
	private WithdrawListener withdrawListener;
	/**
	 * Becomes true from draw once the current BankData has parsed its reply, and goes false again
	 * on reset; isModal reports it.
	 */
	private boolean loaded;

	public BankWindow(ManagementPanel parent, int x, int y, int w, int h, int align) {
		super();
		super.setRect(x, y, w, h, align);
		this.bank = parent;
		this.titleImage = loadImage("screen_title_bank_larger.png", 5);
		this.tabBar = new CategoryTabBar(getLeft(), getTop() + 104, 260, 272, 20);
		this.itemList = new BankItemList(this.tabBar.getRight(),
				getTop() + 104, 20);
		this.scrollBar = new BankScrollBar(this.itemList);
		this.buttonGroup = new ButtonList();
		// Group order starts as expand, organize, multi-select; enableMultiSelect depends on the
		// expand button being at index 0.
		this.buttonGroup.add(new ExpandCapacityButton());
		this.buttonGroup.add(new OrganizeButton());
		this.multiSelectButton = new MultiSelectButton();
		this.withdrawButton = new WithdrawButton();
		this.buttonGroup.add(this.multiSelectButton);
		// Created last because its constructor sends the load request, and the reply handler uses
		// the tab bar and item list built above.
		this.bankData = new BankData();
	}

	// Binary insertion sort, ascending by getMaxHp()
	private Vector sortItems(Vector items) {
		// Each later element is placed by binary search on getMaxHp; with equal keys the search
		// moves right, so the new item lands after existing equals. Example with keys [3,5]:
		// inserting 5 ends with before false at mid 1 and goes to index 2; inserting 4 ends with
		// before true at mid 1 and goes to index 1.
		Vector temp = new Vector();
		if (!items.isEmpty())
			temp.addElement(items.firstElement());
		for (int i = 1; i < items.size(); i++) {
			BaseStats stats = (BaseStats) items.elementAt(i);
			int high = temp.size() - 1;
			int mid = 0;
			int low = 0;
			boolean before = false;
			while (low <= high) {
				mid = (low + high) >> 1;
				BaseStats current = (BaseStats) temp.elementAt(mid);
				if (stats.getMaxHp() < current.getMaxHp()) {
					high = mid - 1;
					before = true;
				} else {
					low = mid + 1;
					before = false;
				}
			}
			if (before)
				temp.insertElementAt(items.elementAt(i), mid);
			else
				temp.insertElementAt(items.elementAt(i), mid + 1);
		}
		return temp;
	}

	/**
	 * Runs from the load reply after every list is filled: sorts each of the six lists, then sets
	 * the tab counts and refreshes the selected tab's cards.
	 */
	private void refreshData(BankData data) {
		for (int i = 0; i < data.itemLists.length; i++) {
			data.itemLists[i] = sortItems(data.itemLists[i]);
		}
		this.tabBar.updateCounts(data);
		this.tabBar.selectFirst();
	}

	/**
	 * Hiding the data behind the overlay and building a new BankData sends a fresh load request;
	 * the window stops being modal until that reply is parsed.
	 */
	private void reset() {
		this.loaded = false;
		this.bank.showOverlay();
		this.bankData = new BankData();
	}

	private void updateLoaded() {
		if ((!this.loaded) && (this.bankData != null) && (this.bankData.loaded)) {
			this.loaded = true;
		}
	}

	public void press(int x, int y) {
		// Only the first child containing the point gets the press, checked in this order; the
		// detached expand button only turns selected here, and its action fires on release.
		if (this.scrollBar.isInside(x, y))
			this.scrollBar.press(x, y);
		else if (this.tabBar.isInside(x, y))
			this.tabBar.press(x, y);
		else if (this.itemList.isInside(x, y))
			this.itemList.press(x, y);
		else if (this.buttonGroup.isInside(x, y))
			this.buttonGroup.press(x, y);
		else if ((this.expandButton != null) && (this.expandButton.isInside(x, y))) {
			this.expandButton.setSelected(true);
		}
	}

	public void draw(javax.graphics.Graphics g) {
		g.drawImageAligned(this.titleImage, getLeft() + 128, getTop() + 54, 3);
		this.tabBar.draw(g);
		this.itemList.draw(g);
		// The group and scroll bar are placed again on every frame, so they follow any change in
		// the window's rectangle.
		this.buttonGroup.place(getRight() - 16, getTop() + 96, 40);
		this.buttonGroup.draw(g);
		if (this.expandButton != null) {
			this.expandButton.place(getRight() - 16, getTop() + 60, 40);
			this.expandButton.draw(g);
		}
		this.scrollBar.place(this.tabBar.getPosX() - 8, this.tabBar.getBottom() + 8, 17);
		this.scrollBar.draw(g);
		updateLoaded();
	}

	/**
	 * Release goes to every child whatever the point, so each can clear its pressed state.
	 */
	public void release(int x, int y) {
		this.scrollBar.release(x, y);
		this.tabBar.release(x, y);
		this.itemList.release(x, y);
		this.buttonGroup.release(x, y);
		if (this.expandButton != null) {
			// The expand action needs a release inside an enabled button; it is unselected either
			// way.
			if ((this.expandButton.isEnabled()) && (this.expandButton.isInside(x, y))) {
				this.expandButton.onClaim();
			}
			this.expandButton.setSelected(false);
		}
	}

	public void onReleased(int x, int y) {
		this.scrollBar.onReleased(x, y);
		this.tabBar.onReleased(x, y);
		this.itemList.onReleased(x, y);
	}

	public boolean isModal() {
		return this.loaded;
	}

	protected void onDetach() {
		if (this.tabBar != null)
			this.tabBar.dispose();
		if (this.itemList != null)
			this.itemList.dispose();
		if (this.buttonGroup != null)
			this.buttonGroup.dispose();
	}

	private class BankItemList extends PagedList {
		public BankItemList(int x, int y, int gap) {
			super(x, y, 680, 328, gap);
		}

		/**
		 * With multi-select on, a click on a card toggles it in the selection pool (deselect if
		 * isReady, else select) and updates the withdraw count; otherwise it opens the item's
		 * detail screen, whose close reloads the bank.
		 */
		protected void drawBackground(Clickable item) {
			if (BankWindow.this.selection != null) {
				if (item.isReady())
					BankWindow.this.selection.deselect(item);
				else
					BankWindow.this.selection.select(item);
				BankWindow.this.withdrawButton.setCount(BankWindow.this.selection.getSelected().size());
			} else {
				ItemDetailPanel detail = new ItemDetailPanel(BankWindow.this.bank.getMode(), item.getSelectedItem(),
						BankWindow.this.getPosX(), BankWindow.this.getPosY(), 3);
				detail.setCloseListener(new BankWindow.RefreshListener());
				GameMain.pushScreen(detail);
			}
		}
	}

	private class BankScrollBar extends Stepper {
		private PagedList list;

		public BankScrollBar(PagedList list) {
			// The stepper pages the item list; with no list it reports page 0 of 1.
			super(200);
			this.list = list;
		}

		protected void onDecrement() {
			if (this.list != null)
				this.list.previousPage();
		}

		protected void onIncrement() {
			if (this.list != null)
				this.list.nextPage();
		}

		protected int getCurrentIndex() {
			return this.list == null ? 0 : this.list.getPageIndex();
		}

		protected int getTotal() {
			return this.list == null ? 1 : this.list.getPageCount();
		}
	}

	private class CategoryTabBar extends ListSprite {
		private CategoryButton selectedTab;

		public CategoryTabBar(int x, int y, int w, int h, int gap) {
			super(x, y, w, h, gap);
			// Six buttons go to the base list with category numbers 0 to 5, so button position,
			// category and itemLists index all match.
			String[] labels = { "武器", "防具", "消耗品", "材料", "特殊", "全部" };
			javax.graphics.Font font = javax.graphics.Font.createFont(0, 1, 22);
			super.draw(new BankWindow.CategoryButton(font, labels[0], 0));
			super.draw(new BankWindow.CategoryButton(font, labels[1], 1));
			super.draw(new BankWindow.CategoryButton(font, labels[2], 2));
			super.draw(new BankWindow.CategoryButton(font, labels[3], 3));
			super.draw(new BankWindow.CategoryButton(font, labels[4], 4));
			super.draw(new BankWindow.CategoryButton(font, labels[5], 5));
		}

		public void press(int x, int y) {
			super.press(x, y);
			// While the base list reports scrolling, the button that setCount returns for the
			// point is highlighted as press feedback.
			if (isScrolling()) {
				BankWindow.CategoryButton button = (BankWindow.CategoryButton) setCount(x, y);
				if (button != null)
					button.setHighlighted(true);
			}
		}

		/**
		 * The first five tabs show a plain size; the last one shows the total item count against
		 * maxSlots.
		 */
		public void updateCounts(BankWindow.BankData data) {
			((BankWindow.CategoryButton) getItem(0)).setCount(data.itemLists[0].size(), 0);
			((BankWindow.CategoryButton) getItem(1)).setCount(data.itemLists[1].size(), 0);
			((BankWindow.CategoryButton) getItem(2)).setCount(data.itemLists[2].size(), 0);
			((BankWindow.CategoryButton) getItem(3)).setCount(data.itemLists[3].size(), 0);
			((BankWindow.CategoryButton) getItem(4)).setCount(data.itemLists[4].size(), 0);
			((BankWindow.CategoryButton) getItem(5)).setCount(data.itemCount, data.maxSlots);
		}

		public void release(int x, int y) {
			super.release(x, y);
			// When setHGap(y) is false, the button under the point is looked up and may become the
			// selected tab.
			if (!setHGap(y)) {
				BankWindow.CategoryButton button = (BankWindow.CategoryButton) setCount(x, y);
				// A tab switches only when it is highlighted and not already selected. The old tab loses
				// its highlight and selection first.
				if ((button != null) && (button.isHighlighted()) && (this.selectedTab != button)) {
					if (this.selectedTab != null) {
						this.selectedTab.setHighlighted(false);
						this.selectedTab.setSelected(false);
					}
					button.setSelected(true);
					this.selectedTab = button;
					this.selectedTab.refreshItems();
				}
			}
			// All buttons returned by clear lose their highlight after every release.
			Vector items = clear();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				((BankWindow.CategoryButton) items.elementAt(i)).setHighlighted(false);
			}
		}

		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			if ((setHGap(y)) && (this.selectedTab != null))
				this.selectedTab.setHighlighted(false);
		}

		/**
		 * The first tab is picked only while nothing is selected, so after a reload the tab the
		 * player was on stays selected and just gets its cards rebuilt.
		 */
		public void selectFirst() {
			if (this.selectedTab == null) {
				this.selectedTab = ((BankWindow.CategoryButton) getItems());
				this.selectedTab.setSelected(true);
			}
			this.selectedTab.refreshItems();
		}
	}

	private class CategoryButton extends LabelButton {
		private int category;

		public CategoryButton(javax.graphics.Font font, String text, int category) {
			super(font, text);
			this.category = category;
		}

		public void refreshItems() {
			// Multi-select is switched off first so the selection pool, which holds the current
			// cards, is emptied before those cards are cleared from the list.
			if (BankWindow.this.multiSelectButton != null)
				BankWindow.this.multiSelectButton.disableMultiSelect();
			BankWindow.this.itemList.clearItems();
			Vector items = BankWindow.this.bankData.itemLists[this.category];
			Vector cards = new Vector();
			for (int i = 0; i < items.size(); i++) {
				BaseStats stats = (BaseStats) items.elementAt(i);
				LevelCard card = new LevelCard();
				card.bind(stats);
				cards.addElement(card);
			}
			BankWindow.this.itemList.setItems(cards);
		}
	}

	private class RefreshListener implements Callback {
		private RefreshListener() {
		}

		public void onAction() {
			BankWindow.this.reset();
		}
	}

	private class BankData {
		public Vector[] itemLists;
		public boolean loaded;
		public int version;
		public int itemCount;
		public int maxSlots;

		public BankData() {
			// Six lists: one per category tab plus the combined one at tabAll.
			this.itemLists = new Vector[BankWindow.this.tabAll + 1];
			for (int i = 0; i < this.itemLists.length; i++)
				this.itemLists[i] = new Vector();
			requestData();
		}

		public void requestData() {
			try {
				// The load handler is registered between the two sends; the second send carries
				// the bank mode as an int.
				GameMain.screenFont.sendCommand((byte) -84);
				GameMain.screenFont.registerHandler(new BankLoadListener());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput data = new ExtendedDataOutput(out);
				data.writeInt(BankWindow.this.bank.getMode());
				byte[] buf = out.toByteArray();
				out.close();
				data.close();
				GameMain.screenFont.sendCommandWithData((byte) -88, buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class BankLoadListener implements MessageHandler {
			private BankLoadListener() {
			}

			public String prepare() {
				// Key under which this handler is registered and later unregistered.
				return String.valueOf(168);
			}

			public void handle(ByteArrayInputStream dis) {
				if (BattleScene.player != null)
					if (BankWindow.this.bank != null)
						BattleScene.player.setState((byte) BankWindow.this.bank.getMode());
					else
						BattleScene.player.setPaused(true);
				Fonts.hidePopup();
				ExtendedDataInput in = new ExtendedDataInput(dis);
				try {
					BankWindow.BankData.this.version = in.readInt();
					// Slot limit and item count are read as unsigned bytes, giving 0 to 255.
					BankWindow.BankData.this.maxSlots = (in.readByte() & 0xFF);
					BankWindow.BankData.this.itemCount = (in.readByte() & 0xFF);
					for (int i = 0; i < BankWindow.BankData.this.itemCount; i++) {
						// All shared record fields are read in a fixed order before the type byte
						// is known, so this order must match the sender exactly.
						int hp = in.readByte() & 0xFF;
						int mp = in.readInt();
						String text = in.readUTF();
						byte rank = in.readByte();
						int maxHp = in.readByte() & 0xFF;

						int star = in.readInt();

						byte star2 = in.readByte();
						byte sp = in.readByte();
						int baseAtk = in.readByte() & 0xFF;
						byte maxExp = in.readByte();
						String sex = in.readUTF();
						String meaning = in.readUTF();
						short maxSp = in.readShort();
						BaseStats stats;
						// The item type decides the tab; type 7 carries extra stats
						switch (rank) {
						case 33:
						case 1:
						case 2:
							stats = new BaseStats();
							BankWindow.BankData.this.itemLists[BankWindow.this.tabConsumable]
									.addElement(stats);
							break;
						case 3:
						case 9:
							stats = new BaseStats();
							BankWindow.BankData.this.itemLists[BankWindow.this.tabMaterial]
									.addElement(stats);
							break;
						case 7:
							stats = new CharacterStats();
							CharacterStats charaStats = (CharacterStats) stats;

							// Type 7 records carry these extra fields right after the shared ones;
							// skipping any would shift every later read.
							charaStats.setIceResist(in.readByte());

							charaStats.setStars(in.readByte());

							charaStats.setMoveSpeed(in.readShort());
							charaStats.setAttackSpeed(in.readShort());
							charaStats.setHitRate(in.readShort());
							charaStats.setDodgeRate(in.readShort());
							charaStats.setMinAttack(in.readShort());
							charaStats.setMaxAttack(in.readShort());
							charaStats.setDefense(in.readShort());
							charaStats.setAccuracy(in.readShort());
							charaStats.setEvasion(in.readShort());
							charaStats.setCritRate(in.readShort());
							charaStats.setCritDamage(in.readShort());
							charaStats.setSpeed(in.readShort());
							charaStats.setLuck(in.readShort());
							charaStats.setResistance(in.readShort());
							charaStats.setFireResist(in.readByte());
							// Values 1 to 9 file the item under weapons and 10 to 23 under armor;
							// any other value leaves it in none of the first five tabs. Example: a
							// type 7 item with 12 here lands in armor and in the combined tab.
							switch (charaStats.getFireResist()) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
								BankWindow.BankData.this.itemLists[BankWindow.this.tabWeapon]
										.addElement(charaStats);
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
								BankWindow.BankData.this.itemLists[BankWindow.this.tabArmor]
										.addElement(charaStats);
								break;
							default:
								break;
							}
							break;
						default:
							stats = new BaseStats();
							BankWindow.BankData.this.itemLists[BankWindow.this.tabSpecial]
									.addElement(stats);
						}

						// Every branch above assigns stats, so each record also ends in the
						// combined list after its fields are copied in.
						if (stats != null) {
							stats.setWidth(hp);
							stats.setMp(mp);
							stats.setText(text);
							stats.setRank(rank);
							stats.setSex((byte) maxHp);
							stats.setHp(star);
							stats.setStar(star2);
							stats.setSp(sp);
							stats.setBaseAtk(baseAtk);
							stats.setMaxExp(maxExp);
							stats.setName(sex);
							stats.setDescription(meaning);
							stats.setMaxSp(maxSp);
							stats.loadFont();
							BankWindow.BankData.this.itemLists[BankWindow.this.tabAll]
									.addElement(stats);
						}
					}
					in.close();
					// loaded is set only after a full parse with no exception; the handler is
					// unregistered in either case.
					BankWindow.this.refreshData(BankWindow.BankData.this);
					BankWindow.BankData.this.loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	private class ExpandCapacityButton extends TextButton {
		public ExpandCapacityButton() {
			setText("扩展容量");
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Below 150 slots the shop dialog for expansion opens and a completed purchase reloads
			// the bank; at 150 or more a message is shown instead.
			if (BankWindow.this.bankData.maxSlots < 150) {
				ShopDialog shop = new ShopDialog(5);
				shop.setListener(new BankWindow.ExpandCapacityButton.ExpandListener());
				GameMain.pushScreen(shop);
			} else {
				Fonts.broadcastMessage("银行最大容量已达上限！", 2);
			}
		}

		private class ExpandListener implements Callback {
			private ExpandListener() {
			}

			public void onAction() {
				BankWindow.this.reset();
			}
		}
	}

	private class OrganizeButton extends TextButton {
		public OrganizeButton() {
			setText("整理银行");
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			Fonts.showDefaultPopup();
			try {
				GameMain.screenFont.registerHandler(new BankWindow.OrganizeButton.OrganizeListener());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput data = new ExtendedDataOutput(out);
				data.writeInt(BankWindow.this.bank.getMode());
				byte[] buf = out.toByteArray();
				out.close();
				data.close();
				// The reply byte decides the outcome: 0 reloads the bank, 1 shows a message, and
				// any other value only hides the popup.
				GameMain.screenFont.sendCommandWithData((byte) -14, buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class OrganizeListener implements MessageHandler {
			private OrganizeListener() {
			}

			public String prepare() {
				return String.valueOf(242);
			}

			public void handle(ByteArrayInputStream dis) {
				Fonts.hidePopup();
				try {
					ExtendedDataInput in = new ExtendedDataInput(dis);
					switch (in.readByte()) {
					case 0:
						BankWindow.this.reset();
						break;

					case 1:
						Fonts.broadcastMessage("您的操作太快了，休息一下吧", 1);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	private class MultiSelectButton extends TextButton {
		public MultiSelectButton() {
			setText(BankWindow.this.selection == null ? "多选" : "单选");
			// The withdraw listener is created here, during BankWindow's constructor, and reused
			// by every multi-select session.
			BankWindow.this.withdrawListener = new BankWindow.WithdrawListener();
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			if (BankWindow.this.selection == null) {
				enableMultiSelect();
			} else {
				disableMultiSelect();
			}
		}

		public void enableMultiSelect() {
			if (BankWindow.this.selection == null) {
				BankWindow.this.selection = new SlotPool();
				// Every card now in the list joins the pool, so later clicks can toggle them.
				for (int i = 0; i < BankWindow.this.itemList.getItemCount(); i++) {
					BankWindow.this.selection
							.add((LevelCard) BankWindow.this.itemList.getItem(i));
				}
				setText("取消多选");

				BankWindow.this.buttonGroup.add(BankWindow.this.withdrawButton);

				// The expand button moves out of the group while multi-select is on
				BankWindow.this.buttonGroup.removeAt(0);
				BankWindow.this.expandButton = new BankWindow.ExpandCapacityButton();

				// Withdraw replies are listened for only while multi-select is on.
				GameMain.screenFont.registerHandler(BankWindow.this.withdrawListener);
			}
		}

		public void disableMultiSelect() {
			if (BankWindow.this.selection != null) {
				setText("多选");
				BankWindow.this.withdrawButton.setCount(0);
				BankWindow.this.buttonGroup.remove(BankWindow.this.withdrawButton);
				for (int i = 0; i < BankWindow.this.itemList.getItemCount(); i++) {
					BankWindow.this.selection
							.remove((LevelCard) BankWindow.this.itemList.getItem(i));
				}
				BankWindow.this.selection = null;
				// Restores the group layout that existed before multi-select, with a new expand
				// button back at index 0.
				BankWindow.this.buttonGroup.insert(new BankWindow.ExpandCapacityButton(), 0);
				BankWindow.this.expandButton = null;
				GameMain.screenFont.unregisterHandler(BankWindow.this.withdrawListener.prepare());
			}
		}
	}

	private class WithdrawButton extends TextButton {
		public WithdrawButton() {
			setText("提取");
		}

		public void setCount(int count) {
			// Zero or negative shows the bare label; 3, for example, shows the label followed by
			// (3).
			if (count <= 0)
				setText("提取");
			else
				setText(new StringBuffer().append("提取").append('(').append(count).append(')').toString());
		}

		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			if ((BankWindow.this.withdrawListener != null) && (BankWindow.this.selection != null)) {
				Vector<ViewControl> selected = BankWindow.this.selection.getSelected();
				if (selected.size() > 0) {
					Fonts.showDefaultPopup();
					// The listener counts down one reply per request sent below.
					BankWindow.this.withdrawListener.setRemaining(selected.size());
					// One withdraw request per selected item
					for (int i = 0; i < selected.size(); i++) {
						LevelCard card = (LevelCard) selected.elementAt(i);
						try {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							ExtendedDataOutput data = new ExtendedDataOutput(out);
							data.writeInt(BankWindow.this.bank.getMode());
							// Each request carries the bank mode and the selected card's item
							// getMp value.
							data.writeInt(card.getSelectedItem().getMp());
							byte[] buf = out.toByteArray();
							out.close();
							data.close();
							GameMain.screenFont.sendCommandWithData((byte) -86, buf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private class WithdrawListener implements MessageHandler {
		private int remaining;

		private WithdrawListener() {
		}

		public String prepare() {
			return String.valueOf(170);
		}

		public void setRemaining(int remaining) {
			this.remaining = remaining;
		}

		public void handle(ByteArrayInputStream dis) {
			try {
				ExtendedDataInput in = new ExtendedDataInput(dis);

				// Each 0 reply counts down; the last one, for example the third after withdrawing
				// three cards, reloads the bank, reports success and leaves multi-select. Any
				// other reply stops at once with a full-bag message.
				switch (in.readByte()) {
				case 0:
					Fonts.hidePopup();
					this.remaining -= 1;
					if (this.remaining <= 0) {
						SoundEffects.playSound((byte) 6, 1);
						BankWindow.this.reset();
						Fonts.broadcastMessage("提取成功", 2);

						BankWindow.this.multiSelectButton.disableMultiSelect();
					}
					break;

				default:
					Fonts.hidePopup();
					BankWindow.this.reset();
					BankWindow.this.multiSelectButton.disableMultiSelect();
					Fonts.broadcastMessage("您的背包满了", 2);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				Fonts.hidePopup();
				BankWindow.this.reset();
				BankWindow.this.multiSelectButton.disableMultiSelect();
			}
		}
	}
}
