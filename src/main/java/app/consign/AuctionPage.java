/*
 * Builds a paged auction-house panel with a category column, a grid of listings, prev/next/search
 * buttons and a buy dialog. Choosing a category or entering a search keyword replaces the shared
 * pager. The pager's constructor registers a one-shot reply handler and sends a page request. That
 * handler parses the reply into MediaItem objects and passes them to the list panel, which
 * rebuilds its cells and page number. Tapping an unsold cell opens a detail dialog whose buy flow
 * sends a purchase request and reloads the page on success. If the feature is not yet unlocked,
 * only a notice banner is built and the touch handlers do nothing.
 */
package app.consign;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.digits.DecimalDigits;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.data2.ColorUtil;
import app.model.MediaItem;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.LabelButton;
import app.ui.MenuButton;
import app.ui.StarRating;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.LongCommand15;
import shop.auction.AuctionItemView;
import ui.panel.AnimationList;
import ui.panel.GemLabel;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class AuctionPage extends Sprite implements ViewListener {
	/**
	 * Refreshed whenever the pager is reset, both in clearPager and in resetState.
	 */
	private Refreshable host;
	private Image backgroundImage;
	private ButtonList buttonBar;
	private TextButton prevButton;
	private TextButton nextButton;
	private NoticeBanner errorLabel;
	private CategoryBar categoryBar;
	private ListPanel listPanel;
	/**
	 * Current query and page; null until a category is chosen, and replaced by a fresh loader for
	 * each new category or search.
	 */
	private PageLoader pager;
	/**
	 * Returned by isModal; true from the start when the feature is locked, otherwise set by
	 * refreshLock once a page has loaded.
	 */
	private boolean locked;
	private TextLabel priceHint;

	public AuctionPage(Refreshable refreshable, int x, int y, int w, int h, int anchor) {
		setRect(x, y, w, h, anchor);
		host = refreshable;
		backgroundImage = loadImage("screen_title_auction_larger.png", 5);
		// Only this branch creates the bar, buttons and panels; the other branch sets errorLabel,
		// which every input and draw method checks before touching them.
		if (FeatureUnlock.canUnlock(9)) {
			buttonBar = new ButtonList();
			prevButton = new PrevPageButton();
			nextButton = new NextPageButton();
			// Added to the bar in the order search, next, previous.
			buttonBar.add(new SearchButton());
			buttonBar.add(nextButton);
			buttonBar.add(prevButton);
			// Stays registered for the page's lifetime, because its handle, unlike the page
			// handler's, never unregisters itself.
			GameMain.screenFont.registerHandler(new ItemSoldHandler());
			// Building the category bar can select the first category at once, which sends the
			// first page request; its reply later fills listPanel through the pager's handler.
			categoryBar = new CategoryBar(256, 320);
			listPanel = new ListPanel(680, 340);
			priceHint = new TextLabel(Fonts.fontSize18, "拍卖交易成功之后，将返还买家一半的交易税。¤E3170D（交易税费为商品价值的20%）");
			priceHint.setBaseColor(0xFFFF00);
		} else {
			errorLabel = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(9));
			locked = true;
		}
	}

	/**
	 * Runs before a new PageLoader is assigned, so the previous loader is dropped and locked is
	 * cleared until the new page arrives.
	 */
	private void clearPager() {
		host.refresh();
		locked = false;
		pager = null;
	}

	/**
	 * Called on every draw; it sets locked once the current pager reports its page as loaded.
	 */
	private void refreshLock() {
		if (!locked && pager != null && pager.loaded) {
			locked = true;
		}
	}

	/**
	 * Indexes 0 to 13 give the category labels and anything else gives an empty string; search
	 * uses index 14, which falls outside this table.
	 */
	private String categoryName(int index) {
		switch (index) {
			case 0:
				return "所有商品";
			case 1:
				return "消耗品";
			case 2:
				return "材料";
			case 3:
				return "配方";
			case 4:
				return "特殊";
			case 5:
				return "剑";
			case 6:
				return "弓";
			case 7:
				return "杖";
			case 8:
				return "副手";
			case 9:
				return "头盔";
			case 10:
				return "铠甲";
			case 11:
				return "鞋子";
			case 12:
				return "饰品";
			case 13:
				return "其他";
		}
		return "";
	}

	@Override
	public void press(int x, int y) {
		// A touch goes only to the first child whose bounds contain it, tested in the order
		// buttons, list, categories.
		if (errorLabel == null) {
			if (buttonBar.isInside(x, y)) {
				buttonBar.press(x, y);
			} else if (listPanel.isInside(x, y)) {
				listPanel.press(x, y);
			} else if (categoryBar.isInside(x, y)) {
				categoryBar.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(backgroundImage, getLeft() + 128, getTop() + 54, 3);
		if (errorLabel == null) {
			// Children are repositioned on every frame here rather than once in the constructor.
			buttonBar.place(getRight() - 16, getTop() + 96, 40);
			buttonBar.draw(g);
			categoryBar.place(getLeft(), getTop() + 104, 20);
			categoryBar.draw(g);
			listPanel.place(getRight() - 16, getTop() + 104, 24);
			listPanel.draw(g);
			// The price hint is drawn only for one channel id; it sits just above the button bar.
			if (GameActivity.getInstance().getChannelID() == 99) {
				priceHint.place(buttonBar.getLeft(), buttonBar.getTop() - 4, 36);
				priceHint.draw(g);
			}
			refreshLock();
		} else {
			errorLabel.place(getPosX(), getPosY(), 3);
			errorLabel.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (errorLabel == null) {
			// The release reaches all three children whatever its position, so each can clear its
			// own pressed state.
			buttonBar.release(x, y);
			listPanel.release(x, y);
			categoryBar.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (errorLabel == null) {
			listPanel.onReleased(x, y);
			categoryBar.onReleased(x, y);
		}
	}

	@Override
	public boolean isModal() {
		return locked;
	}

	@Override
	public void onDetach() {
	}

	/**
	 * sendRequest calls this at the start of every request; clearing loaded keeps refreshLock from
	 * setting locked again before the reply arrives.
	 */
	public void resetState() {
		locked = false;
		host.refresh();
		if (pager != null) {
			pager.loaded = false;
		}
	}

	/**
	 * Holds one query (mode, category, keyword or filter bytes) and the current offset, and sends
	 * a 20-item page request for it.
	 */
	private class PageLoader {
		public boolean loaded;
		private String text;
		private final int pageSize = 20;
		private int firstByte;
		private int secondByte;
		private int thirdByte;
		private int category;
		private int mode;
		private int offset;
		private Vector items;

		/**
		 * Mode 1: all items, used for category 0.
		 */
		public PageLoader(int categoryIndex) {
			category = categoryIndex;
			mode = 1;
			sendRequest(mode);
		}

		/**
		 * Mode 3: CategoryButton passes its index as the first byte and zeros as the other two.
		 */
		public PageLoader(int categoryIndex, int first, int second, int third) {
			category = categoryIndex;
			mode = 3;
			firstByte = first;
			secondByte = second;
			thirdByte = third;
			sendRequest(mode);
		}

		/**
		 * Mode 2: keyword search.
		 */
		public PageLoader(int categoryIndex, String keyword) {
			category = categoryIndex;
			mode = 2;
			text = keyword;
			sendRequest(mode);
		}

		// Mode 1 lists all items, mode 2 searches by keyword, mode 3 filters by the three bytes.
		private void sendRequest(int requestMode) {
			// At this point the outer pager field still holds the old loader, or null right after
			// clearPager, so only that loader's loaded flag is reset.
			AuctionPage.this.resetState();
			try {
				// The reply handler is registered before the command is sent so that the reply has
				// a receiver when it arrives.
				GameMain.screenFont.registerHandler(new PageResponseHandler());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(stream);
				output.writeByte(requestMode);
				switch (requestMode) {
					default:
						break;

					case 2:
						output.writeUTF(text);
						break;

					case 3:
						output.writeByte(firstByte);
						output.writeByte(secondByte);
						output.writeByte(thirdByte);
						break;
				}
				// Every request ends with the offset and a page size of 20; for example, category
				// 5 at page 2 writes byte 3, bytes 5, 0, 0, then int 20 and int 20.
				output.writeInt(offset);
				output.writeInt(20);
				byte data[] = stream.toByteArray();
				stream.close();
				output.close();
				GameMain.screenFont.sendCommandWithData((byte) -60, data);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		public void prevPage() {
			// The offset is clamped at zero; from offset 20 it becomes 0 and page 1 is requested,
			// and at offset 0 page 1 is requested again.
			offset = Math.max(0, offset - 20);
			if (pageNumber() > 0) {
				sendRequest(mode);
			}
		}

		public void nextPage() {
			// A page with fewer than 20 items counts as the last one, so only a sound and a
			// message follow; if the last page holds exactly 20 items, the offset still advances
			// and the next reply comes back empty.
			if (items != null && items.size() < 20) {
				SoundEffects.playSound((byte) 0, 1);
				Fonts.broadcastMessage("已经是最后一页了", 2);
			} else {
				offset += 20;
				sendRequest(mode);
			}
		}

		public int pageNumber() {
			// Offset 0 gives page 1 and offset 40 gives page 3.
			return offset / 20 + 1;
		}

		public void reload() {
			// Re-requests the same offset and query, as the buy handler does after a successful
			// purchase.
			sendRequest(mode);
		}

		private class PageResponseHandler implements MessageHandler {
			@Override
			public String prepare() {
				// The key returned here is also used by handle to unregister, so each request gets
				// exactly one reply.
				return String.valueOf(196);
			}

			@Override
			public void handle(ByteArrayInputStream stream) {
				// items is replaced before parsing, so nextPage sees the new count even if parsing
				// stops partway.
				items = new Vector();
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput input = new ExtendedDataInput(stream);
					int itemCount = input.readInt();
					for (int j = 0; j < itemCount; j++) {
						// Fields are read in the exact order the reply lays them out; a field read
						// out of order would shift every later value.
						long id = input.readLong();
						String title = input.readUTF();
						int count = input.readInt();
						long duration = input.readLong();
						String text = input.readUTF();
						String description = input.readUTF();
						byte rank = input.readByte();
						// mp and baseAtk are read as unsigned values from 0 to 255, while the
						// other single bytes stay signed; a byte 200 gives mp 200 but maxHp -56.
						int mp = input.readByte() & 0xff;
						byte maxHp = input.readByte();
						int star = input.readInt();
						byte starLevel = input.readByte();
						byte sp = input.readByte();
						// This short is read and discarded to keep the stream aligned.
						input.readShort();
						int baseAtk = input.readByte() & 0xff;
						byte maxExp = input.readByte();
						String name = input.readUTF();
						byte lockFlag = input.readByte();
						BaseStats stats = null;
						// Rank 7 entries carry an extra block of character card stats.
						if (rank == 7) {
							stats = new CharacterStats();
							CharacterStats cardStats = (CharacterStats) stats;
							cardStats.setIceResist(input.readByte());
							cardStats.setStars(input.readByte());
							cardStats.setMoveSpeed(input.readShort());
							cardStats.setAttackSpeed(input.readShort());
							cardStats.setHitRate(input.readShort());
							cardStats.setDodgeRate(input.readShort());
							cardStats.setMinAttack(input.readShort());
							cardStats.setMaxAttack(input.readShort());
							cardStats.setDefense(input.readShort());
							cardStats.setAccuracy(input.readShort());
							cardStats.setEvasion(input.readShort());
							cardStats.setCritRate(input.readShort());
							cardStats.setCritDamage(input.readShort());
							cardStats.setSpeed(input.readShort());
							cardStats.setLuck(input.readShort());
							cardStats.setResistance(input.readShort());
							cardStats.setFireResist(input.readByte());
							cardStats.setMagicAttack(input.readShort());
							cardStats.setMagicDefense(input.readShort());
						}
						if (stats == null) {
							stats = new BaseStats();
						}
						// The setters do not follow the local names: mp goes to setSex, star to
						// setMp, count to setMaxSp and lockFlag to setBaseDef.
						stats.setText(text);
						stats.setName(description);
						stats.setRank(rank);
						stats.setSex((byte) mp);
						stats.setMaxHp(maxHp);
						stats.setMp(star);
						stats.setStar(starLevel);
						stats.setSp(sp);
						stats.setMaxSp(count);
						stats.setBaseAtk(baseAtk);
						stats.setMaxExp(maxExp);
						stats.setDescription(name);
						stats.setBaseDef(lockFlag);
						MediaItem item = new MediaItem(stats);
						// The listing id is stored as the item's position; findItem, the info
						// screen and the buy request all use it.
						item.setPosition(id);
						item.setTitle(title);
						item.setCount(count);
						item.setDuration(duration);
						items.addElement(item);
					}
					input.close();
					listPanel.populate(items, category);
					// loaded is set only after a full parse, so a failed parse leaves refreshLock
					// inactive.
					loaded = true;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

	}

	private class SearchButton extends TextButton {
		public SearchButton() {
			setText("搜索");
		}

		private void openSearchDialog() {
			InputCallback callback = new InputCallback() {
				@Override
				public void onInput(EditText input) {
					// Input that is empty or only whitespace after trimming is ignored and the
					// current page is kept.
					String keyword = input.getText().toString();
					if (keyword != null) {
						keyword = keyword.trim();
						if (!keyword.equals("")) {
							clearPager();
							// Search uses category 14, which selects the title image for the list
							// panel.
							pager = new PageLoader(14, keyword);
						}
					}
				}
			};
			new InputDialog("请输入关键字", 16, callback);
		}

		@Override
		public void onClaim() {
			openSearchDialog();
		}
	}

	private class PrevPageButton extends TextButton {
		public PrevPageButton() {
			setText("上页");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Before the first pager exists, the button only plays its sound.
			if (pager != null) {
				pager.prevPage();
			}
		}
	}

	private class NextPageButton extends TextButton {
		public NextPageButton() {
			setText("下页");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			if (pager != null) {
				pager.nextPage();
			}
		}
	}

	/**
	 * When a sold notice arrives, the matching listing's enabled flag is set, and ItemGrid then
	 * reports it as sold instead of opening it; ids not on the current page are ignored.
	 */
	private class ItemSoldHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(199);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			try {
				ExtendedDataInput input = new ExtendedDataInput(stream);
				long id = input.readLong();
				if (listPanel != null) {
					MediaItem item = listPanel.findItem(id);
					if (item != null) {
						item.setEnabled(true);

					}
				}
				input.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	private class CategoryButton extends LabelButton {
		private int categoryIndex;

		public CategoryButton(int index) {
			super(Fonts.fontSize20, categoryName(index));
			categoryIndex = index;
		}

		/**
		 * Selecting a category always starts a fresh query at offset 0: mode 1 for index 0, mode 3
		 * with the index as the first filter byte for the others.
		 */
		public void select() {
			SoundEffects.playSound((byte) 4, 1);
			clearPager();
			setSelected(true);
			if (categoryIndex == 0) {
				pager = new PageLoader(categoryIndex);
			} else {
				pager = new PageLoader(categoryIndex, categoryIndex, 0, 0);
			}
		}
	}

	private class CategoryBar extends Sprite {
		private ListSprite categoryList;
		private CategoryButton selected;

		public CategoryBar(int w, int h) {
			setRect(posX, posY, w, h, alignment);
			categoryList = new ListSprite(w, h);
			// Fourteen buttons, matching the labels that categoryName knows; each is handed to the
			// list through its draw method.
			for (int i = 0; i < 14; i++) {
				categoryList.draw(new CategoryButton(i));
			}
			if (!categoryList.getScrollOffset()) {
				selected = (CategoryButton) categoryList.getHeadItem();
				selected.setSelected(true);
				// select is called directly so that the first page loads without a touch.
				selected.select();
			}
		}

		@Override
		public void press(int x, int y) {
			// Press only highlights the button under the touch; the actual selection waits for
			// release.
			if (categoryList.isInside(x, y)) {
				categoryList.press(x, y);
				int total = categoryList.isScrollable();
				for (int j = 0; j < total; j++) {
					CategoryButton button = (CategoryButton) categoryList.getItem(j);
					if (button.isInside(x, y)) {
						button.setHighlighted(true);
						break;
					}
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			categoryList.place(getLeft(), getTop(), 20);
			categoryList.draw(g);
		}

		@Override
		public void release(int x, int y) {
			categoryList.release(x, y);
			int total = categoryList.isScrollable();
			for (int j = 0; j < total; j++) {
				CategoryButton button = (CategoryButton) categoryList.getItem(j);
				// A category is selected only if the touch went down and came up on the same
				// button; tapping the category that is already selected sends no new request.
				if (button.isHighlighted() && button.isInside(x, y)) {
					if (selected != button) {
						selected = button;
						selected.select();
					}
					break;
				}
			}
			// After every release, all highlights are cleared and every button except the selected
			// one is deselected, so only one stays marked.
			for (int k = 0; k < total; k++) {
				CategoryButton button = (CategoryButton) categoryList.getItem(k);
				button.setHighlighted(false);
				if (button != selected) {
					button.setSelected(false);
				}
			}
		}

		@Override
		public void onReleased(int x, int y) {
			categoryList.onReleased(x, y);
		}
	}

	private class DetailDialog extends Component {
		private ItemPanel list;

		public DetailDialog(MediaItem item) {
			// The panel is centred on the screen and 368 wide; its left, right and top areas and
			// its close button are filled below.
			list = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 368, 3);
			list.setLeftPanel(new ItemSummaryRow(item));
			list.setRightPanel(new ItemInfoPanel(item));
			list.setTopPanel(new PriceRow(item));
			list.addItem(new CloseButton());
		}

		/**
		 * Removing the screen triggers onRemoved, which disposes the panel.
		 */
		private void close() {
			GameMain.removeScreen(this);
		}

		@Override
		public void onRemoved() {
			if (list != null) {
				list.dispose();
			}
		}

		@Override
		public void press(int x, int y) {
			if (list.isInside(x, y)) {
				list.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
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

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				close();
			}
		}

		private class PriceRow extends Sprite {
			private Image titleImage;
			private Sprite gemLabel;

			public PriceRow(MediaItem item) {
				titleImage = loadImage("word_ui_cargoprice.png", 7);
				// The price shown is the item's count value, the same figure the confirm dialog
				// quotes as the gem price.
				gemLabel = new GemLabel(item.getCount());
				setRect(posX, posY, 256, titleImage.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				g.drawImageAligned(titleImage, getLeft(), getPosY(), 6);
				gemLabel.place(getRight(), getPosY(), 10);
				gemLabel.draw(g);
			}
		}

		private class ItemSummaryRow extends Sprite {
			private AnimationList animations;
			private TextLabel label;
			private StarRating stars;

			public ItemSummaryRow(MediaItem item) {
				animations = new AnimationList(item.getConfig());
				StringBuffer sb = new StringBuffer();
				// The name is coloured by the hex code placed after the "¤" marker, which is
				// derived from the item's type and flags.
				sb.append("¤" + ColorUtil.getColorHex(item.getType(), item.getFlags()) +
						item.getName());
				// Type 7 items get no quantity suffix.
				if (item.getType() != 7) {
					sb.append("¤ffffff x" + item.getPort());
				}
				label = new TextLabel(Font.createFont(0, 3, 28), sb.toString());
				label.setBaseColor(0xFFFFFF);
				// Stars appear only for positive flags, with the count limited by capAtSix.
				if (item.getFlags() > 0) {
					stars = new StarRating(ColorUtil.capAtSix(item.getFlags()));
				}
				// Width is the animation width plus the label width plus an 8-pixel gap; height
				// follows the label.
				setRect(posX, posY, animations.getWidth() + label.getWidth() + 8, label.getHeight(), alignment);
			}

			@Override
			public void draw(Graphics g) {
				animations.place(getLeft(), getPosY(), 6);
				animations.draw(g);
				label.place(getRight(), getPosY(), 10);
				label.draw(g);
				if (stars != null) {
					stars.place(label.getRight() + 16, label.getPosY(), 6);
					stars.draw(g);
				}
			}
		}

		public class ActionBar extends Sprite {
			private ButtonBase selectedButton;
			private final int buttonSpacing = 120;
			private MediaItem item;
			private Vector buttons;

			public ActionBar(MediaItem auctionItem) {
				setRect(posX, posY, list.getWidth(), 64, alignment);
				item = auctionItem;
				buttons = new Vector();
				buttons.addElement(new InfoButton());
				buttons.addElement(new BuyButton());
			}

			@Override
			public void draw(Graphics g) {
				int total = buttons.size();
				for (int j = 0; j < total; j++) {
					ButtonBase button = (ButtonBase) buttons.elementAt(j);
					// Buttons are laid out centred around the bar, 120 pixels apart.
					button.place(getPosX() - ((total * 120) >> 1) + (120 >> 1) + j * 120, getPosY(), 3);
					button.draw(g);
				}
			}

			@Override
			public void press(int x, int y) {
				int total = buttons.size();
				for (int j = 0; j < total; j++) {
					ButtonBase button = (ButtonBase) buttons.elementAt(j);
					if (button.isInside(x, y)) {
						button.setSelected(true);
						// The pressed button is remembered so that release acts on that button
						// even if the finger has moved.
						selectedButton = button;
						break;
					}
				}
			}

			@Override
			public void release(int x, int y) {
				if (selectedButton != null) {
					// onClaim runs only if the button accepts a normal click and the finger is
					// still on it; the button is deselected either way.
					if (selectedButton.onNormalClick() && selectedButton.isInside(x, y)) {
						selectedButton.onClaim();
					}
					selectedButton.setSelected(false);
				}
			}

			private class InfoButton extends MenuButton {
				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					// The info screen is opened with the listing id and centred on the detail
					// panel.
					ItemInfoScreen infoScreen = new ItemInfoScreen(new LongCommand15(item.getPosition()));
					infoScreen.setLayout(list.getPosX(), list.getPosY(), 3);
					GameMain.pushScreen(infoScreen);
				}

				@Override
				public Image createIcon() {
					return loadImage("function_icon_info.png", 5);
				}
			}

			private class BuyButton extends MenuButton {
				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					GameMain.pushScreen(new BuyConfirmDialog(item));
				}

				@Override
				public Image createIcon() {
					return loadImage("function_icon_buy.png", 5);
				}
			}

			private class BuyConfirmDialog extends BaseQuestScreen {
				private MediaItem item;

				public BuyConfirmDialog(MediaItem auctionItem) {
					item = auctionItem;
					place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				@Override
				protected String getTitle() {
					StringBuffer sb = new StringBuffer();
					// The question shows the coloured name times its quantity and the price in a
					// fixed colour; each "¤" marker switches the colour of the text that follows.
					sb.append("购买商品").append('『').append('¤').append(ColorUtil.getColorHex(item.getType(), item.getFlags()))
							.append(item.getName() + "×" + item.getPort()).append('¤').append("ffffff")
							.append("』需『").append('¤').append("6666cc").append(item.getCount() + "宝石").append('¤')
							.append("ffffff").append("』，确定购买吗？");
					return sb.toString();
				}

				@Override
				protected void getRight() {
					// Confirming closes both the detail dialog and this dialog before a wait
					// screen is shown; the purchase handler is registered before the listing id is
					// sent.
					DetailDialog.this.close();
					GameMain.removeScreen(this);
					Fonts.showWaitScreen();
					try {
						GameMain.screenFont.registerHandler(new BuyResponseHandler(item));
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						ExtendedDataOutput output = new ExtendedDataOutput(stream);
						output.writeLong(item.getPosition());
						byte data[] = stream.toByteArray();
						stream.close();
						output.close();
						GameMain.screenFont.sendCommandWithData((byte) -58, data);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				@Override
				protected void onDetach() {
					GameMain.removeScreen(this);
				}
			}

			private class BuyResponseHandler implements MessageHandler {
				private MediaItem item;

				public BuyResponseHandler(MediaItem auctionItem) {
					item = auctionItem;
				}

				@Override
				public String prepare() {
					return String.valueOf(198);
				}

				@Override
				public void handle(ByteArrayInputStream stream) {
					// The wait popup is hidden and the handler unregistered before parsing, so a
					// parse error does not leave either one in place.
					Fonts.hidePopup();
					GameMain.screenFont.unregisterHandler(prepare());
					try {
						ExtendedDataInput input = new ExtendedDataInput(stream);
						byte result = input.readByte();
						switch (result) {
							case 0:
								SoundEffects.playSound((byte) 6, 1);
								Fonts.broadcastMessage("购买成功", 2);
								// On success the current page is re-requested and the bought item
								// is removed from the grid at once; the reload reply then rebuilds
								// the grid.
								pager.reload();
								GameState.sync();
								listPanel.removeItem(item);
								break;

							case 1:
								Fonts.broadcastMessage("商品不存在", 2);
								break;

							case 2:
								Fonts.broadcastMessage("购买失败", 2);
								break;

							case 3:
								// Result 3 opens the recharge screen, and result codes other than
								// 0 to 3 are ignored.
								GameMain.pushScreen(new RechargeScreen(1));
								break;
						}
						input.close();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}

		}

		public class ItemInfoPanel extends Sprite {
			private ImageLayer nameStrip;
			private TextLabel titleLabel;
			private ActionBar actionBar;
			private Image divider;
			private TextLabel priceLabel;

			public ItemInfoPanel(MediaItem item) {
				setRect(posX, posY, list.getWidth(), 216, alignment);
				nameStrip = new ImageLayer(loadImage("name_strip.png", 5));
				titleLabel = new TextLabel(Font.createFont(0, 1, 24), ColorUtil.getItemKind(item.getType()) +
						" · Lv" + item.getTimeout());
				titleLabel.setBaseColor(0xFFFFFF);
				actionBar = new ActionBar(item);
				divider = loadImage("line9.png", 5);
				priceLabel = new TextLabel(Fonts.fontSize20, item.getAddress() + "", 448, 20);
				priceLabel.setBaseColor(0xFFFFFF);
			}

			@Override
			public void press(int x, int y) {
				if (actionBar.isInside(x, y)) {
					actionBar.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g) {
				nameStrip.place(getLeft(), getTop(), 20);
				nameStrip.draw(g);
				titleLabel.place(nameStrip.getLeft() + 40, nameStrip.getPosY(), 6);
				titleLabel.draw(g);
				actionBar.place(getPosX(), getBottom(), 33);
				actionBar.draw(g);
				// Subtraction binds tighter than >>, so the label sits halfway between the strip
				// and the bar, raised by 4; a strip bottom of 100 and a bar top of 200 give 146.
				priceLabel.place(getPosX(), nameStrip.getBottom() +
						(actionBar.getTop() - nameStrip.getBottom() >> 1) - 4, 3);
				priceLabel.draw(g);
				for (int i = 0; i < 2; i++) {
					// Two dividers are drawn, 22 and 62 pixels below the price label's top.
					g.drawImageAligned(divider, priceLabel.getPosX(), priceLabel.getTop() + 22 + i * 40, 3);
				}
			}

			@Override
			public void release(int x, int y) {
				actionBar.release(x, y);
			}
		}
	}

	private class ListPanel extends Sprite {
		private ImageLayer cargoTitle;
		private ItemGrid grid;
		private ImageLayer divider;
		private PageIndicator pageIndicator;

		public ListPanel(int w, int h) {
			setRect(posX, posY, w, h, alignment);
			// The grid leaves 40 pixels at the bottom for the divider, page number and category
			// title.
			grid = new ItemGrid(getWidth() - 8, getHeight() - 40);
			divider = new ImageLayer(loadImage("line8.png", 5));
			pageIndicator = new PageIndicator();
		}

		public MediaItem findItem(long id) {
			return grid.findItem(id);
		}

		@Override
		public void press(int x, int y) {
			if (grid.isInside(x, y)) {
				grid.press(x, y);
			}
		}

		public void removeItem(MediaItem item) {
			grid.removeItem(item);
		}

		/**
		 * Called from the page reply handler; it rebuilds every cell, so the grid keeps nothing
		 * from the previous page.
		 */
		public void populate(Vector newItems, int category) {
			grid.clear();
			for (int j = 0; j < newItems.size(); j++) {
				MediaItem item = (MediaItem) newItems.elementAt(j);
				AuctionItemView cell = new AuctionItemView();
				cell.bind(item);
				grid.addItem(cell);
			}
			// Reads the outer pager field, which holds the loader that sent the request by the
			// time the reply arrives.
			pageIndicator.setPage(pager.pageNumber());
			// The title image is chosen by category number, including 14 for search results.
			cargoTitle = new ImageLayer(loadImage("word_cargo_title_" + category + ".png", 7));
		}

		@Override
		public void draw(Graphics g) {
			grid.place(getLeft(), getTop(), 20);
			grid.draw(g);
			divider.place(getPosX(), getBottom() - 32, 3);
			divider.draw(g);
			pageIndicator.place(divider.getLeft() + 40, divider.getBottom() + 4, 20);
			pageIndicator.draw(g);
			if (cargoTitle != null) {
				cargoTitle.place(divider.getRight() - 48, divider.getBottom() + 4, 24);
				cargoTitle.draw(g);
			}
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

	private class ItemGrid extends ScrollPanel {
		private TimedBar timedBar;
		private AuctionItemView selected;

		public ItemGrid(int w, int h) {
			super(w, h);
			setVGap(8);
			setSelected(true);
			// The scroll bar is six sevenths of the grid's height.
			timedBar = new TimedBar(getHeight() * 6 / 7);
		}

		/**
		 * Matches on the listing id stored as position; returns null for an empty grid or an
		 * unknown id.
		 */
		public MediaItem findItem(long id) {
			if (!isEmpty()) {
				for (int i = 0; i < onCloseClick(); i++) {
					AuctionItemView cell = (AuctionItemView) getItem(i);
					if (cell != null && cell.getItem() != null) {
						MediaItem item = cell.getItem();
						if (item.getPosition() == id) {
							return item;
						}
					}
				}
			}
			return null;
		}

		@Override
		public void press(int x, int y) {
			super.press(x, y);
			if (isInside(x, y)) {
				int total = onCloseClick();
				for (int i = 0; i < total; i++) {
					// The cell under the touch is highlighted and remembered; release decides
					// whether it opens.
					AuctionItemView cell = (AuctionItemView) itemAt(x, y);
					if (cell != null) {
						cell.setHighlighted(true);
						selected = cell;
						break;
					}
				}
			}
		}

		/**
		 * Matches by object identity rather than by id, so it only removes the exact MediaItem
		 * instance held by a cell.
		 */
		public void removeItem(MediaItem item) {
			if (!isEmpty()) {
				for (int i = 0; i < onCloseClick(); i++) {
					AuctionItemView cell = (AuctionItemView) getItem(i);
					if (cell != null && cell.getItem() != null) {
						MediaItem cellItem = cell.getItem();
						if (cellItem == item) {
							removeItem(cell);
							break;
						}
					}
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			super.draw(g);
			if (!isEmpty()) {
				timedBar.place(getRight() + 8, getPosY(), 6);
				timedBar.adjust(getTop(), onNormalClick().getTop(), getContentHeight(),
						getHeight(), getScrollOffset());
				timedBar.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			super.release(x, y);
			if (selected != null) {
				if (selected.isHighlighted()) {
					SoundEffects.playSound((byte) 4, 1);
					MediaItem item = selected.getItem();
					if (item != null) {
						// An enabled item has been marked sold by ItemSoldHandler, so a message is
						// shown instead of the detail dialog.
						if (item.getEnabled()) {
							Fonts.broadcastMessage("该商品已出售", 2);
						} else {
							GameMain.pushScreen(new DetailDialog(selected.getItem()));
						}
					}
				}
				// The highlight is cleared on every release, whether or not a dialog opened.
				selected.setHighlighted(false);
			}
		}

		@Override
		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			if (isScrolling()) {
				timedBar.start();
			}
			// Dragging past the limit that isDragBeyond tests cancels the highlight, so a scroll
			// does not open a cell on release.
			if (isDragBeyond(y) && selected != null) {
				selected.setHighlighted(false);
			}
		}

		/**
		 * A ScrollPanel callback that this grid maps to loading the previous page.
		 */
		@Override
		protected void finish() {
			if (pager != null) {
				pager.prevPage();
			}
		}

		/**
		 * A ScrollPanel callback that this grid maps to loading the next page.
		 */
		@Override
		protected void getNormalImage() {
			if (pager != null) {
				pager.nextPage();
			}
		}
	}

	private class PageIndicator extends Sprite {
		private DecimalDigits digits;
		private ImageLayer pageLabel;

		public PageIndicator() {
			digits = new DecimalDigits();
			// Shows page 1 until the first reply calls setPage.
			digits.setText("1");
			pageLabel = new ImageLayer(loadImage("word_nowpage.png", 7));
			setRect(posX, posY, pageLabel.getWidth(), pageLabel.getHeight(), alignment);
		}

		public void setPage(int page) {
			digits.setText(String.valueOf(page));
		}

		@Override
		public void draw(Graphics g) {
			pageLabel.place(getPosX(), getPosY(), 3);
			pageLabel.draw(g);
			digits.place(pageLabel.getPosX(), pageLabel.getPosY() + 2, 3);
			digits.draw(g);
		}
	}

}
