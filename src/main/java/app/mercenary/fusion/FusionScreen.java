/*
 * Shows a centered panel of the fusion recipes that FusionTable loads, three rows per page, each
 * laid out left to right as result = main + deputy + tool. Touch input goes from the screen to the
 * ItemPanel, then to EntryList, which passes it to PageScroller or to the rows on the current
 * page. A press marks the slot it hits, and the release opens a detail view for that slot and
 * clears the marks. The search button swaps the shown rows for the table's matches to a typed key,
 * and empty input restores the full list.
 */
package app.mercenary.fusion;

import android.util.Log;
import android.widget.EditText;
import app.audio.SoundEffects;
import app.battle.deploy.SkillConfirmDialog;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.model.ExtendedConfig;
import app.quest.DataLoader;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.listener3.Callback;
import app.ui.frame.NinePatch;
import app.ui3.ListItem;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.menu2.Stepper;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ui.panel.HeroSlot;

import java.util.Vector;

public class FusionScreen extends Component {
	/**
	 * One recipe row, 128 px high to match the spacing EntryList uses. Its three hero slots draw
	 * on the screen's background image, so that image must exist before any row is built.
	 */
	private class FusionEntryRow extends ListItem {
		private HeroSlot mainSlot;
		private HeroSlot deputySlot;
		private CharacterSlot toolSlot;
		private HeroSlot resultSlot;
		private TextLabel firstPlus, secondPlus, equalsSign;
		//	行所对应的下划线
		private ImageLayer arrow;

		public FusionEntryRow(int width) {
			mainSlot = new HeroSlot(background);
			deputySlot = new HeroSlot(background);
			toolSlot = new CharacterSlot();
			resultSlot = new HeroSlot(background);

			firstPlus = new TextLabel(Fonts.fontSize20, "+");
			firstPlus.setBaseColor(0xFFFFFF);

			secondPlus = new TextLabel(Fonts.fontSize20, "+");
			secondPlus.setBaseColor(0xFFFFFF);

			equalsSign = new TextLabel(Fonts.fontSize20, "=");
			equalsSign.setBaseColor(0xFFFFFF);

			arrow = new ImageLayer(loadImage("line9.png", 5));

			setRect(posX, posY, width, 128, alignment);
		}

		@Override
		public void press(int x, int y) {
			// Only the first slot hit is marked, checked in the order tool, deputy, main, result;
			// release clears the mark.
			if (toolSlot.isInside(x, y))
				toolSlot.setPressed(true);
			else if (deputySlot.isInside(x, y))
				deputySlot.setPressed(true);
			else if (mainSlot.isInside(x, y))
				mainSlot.setPressed(true);
			else if (resultSlot.isInside(x, y))
				resultSlot.setPressed(true);
		}

		/**
		 * Rows are built fresh for each entry, so a recipe with no tool leaves the tool slot
		 * without a card. Both input units must be non-null, since their names are logged.
		 */
		public void setEntry(FusionEntry entry) {
			mainSlot.setData(entry.mainUnit);
			deputySlot.setData(entry.deputyUnit);
			resultSlot.setData(entry.resultUnit);

			Log.i("quillfox", entry.mainUnit.getName() + "  " + (int) entry.mainUnit.getKind());
			Log.i("quillfox", entry.deputyUnit.getName() + "  " + (int) entry.deputyUnit.getKind());

			if (entry.tool != null) {
				entry.tool.loadFont();

				ItemCard card = new ItemCard(entry.tool);
				card.setBadgeVisible(true);
				card.setShowStars(true);
				toolSlot.setCard(card);
			}
		}

		/**
		 * Slots are placed right to left on every draw, so they follow wherever EntryList puts the
		 * row: the tool flush with the right edge, the deputy centered 156 px left of the tool's
		 * x, the main 156 px left of the deputy, and the result flush with the left edge.
		 */
		@Override
		public void draw(Graphics g) {
			toolSlot.place(getRight(), getPosY(), Graphics.VCENTER | Graphics.RIGHT);
			toolSlot.draw(g);

			deputySlot.place(toolSlot.getPosX() - 156, getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			deputySlot.draw(g);

			mainSlot.place(deputySlot.getPosX() - 156, getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			mainSlot.draw(g);

			resultSlot.place(getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
			resultSlot.draw(g);

			//画+号
			firstPlus.place(mainSlot.getPosX() + 78, getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			firstPlus.draw(g);
			secondPlus.place(deputySlot.getPosX() + 84, getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			secondPlus.draw(g);
			// The equals sign sits 116 px left of the main slot's center, between the result and
			// the main unit.
			equalsSign.place(mainSlot.getPosX() - 116, getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			equalsSign.draw(g);

			//最下面的小线
			arrow.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
			arrow.draw(g);
		}

		/**
		 * A slot acts only when its getNormalImage check passes and the release lands inside it.
		 * The tool slot opens a SkillConfirmDialog with the item's icon, text and description, and
		 * each unit slot builds a DataLoader from that unit's flags.
		 */
		@Override
		public void release(int x, int y) {
			if (toolSlot.getNormalImage() && toolSlot.isInside(x, y)) {
				BaseStats item = toolSlot.getSelectedItem();

				if (item != null) {
					// 这里的 字符串是 道具头像的文字和tip 还有图标
					SkillConfirmDialog dialog = new SkillConfirmDialog(item.getFont(), item.getText(), item.getDescription
							());
					GameMain.pushScreen(dialog);
				}
			} else if (deputySlot.getNormalImage() && deputySlot.isInside(x, y)) {
				ExtendedConfig unit = (ExtendedConfig) deputySlot.getData();

				if (unit != null)
					new DataLoader(unit.getFlags());
			} else if (mainSlot.getNormalImage() && mainSlot.isInside(x, y)) {
				ExtendedConfig unit = (ExtendedConfig) mainSlot.getData();

				if (unit != null)
					new DataLoader(unit.getFlags());
			} else if (resultSlot.getNormalImage() && resultSlot.isInside(x, y)) {
				ExtendedConfig unit = (ExtendedConfig) resultSlot.getData();

				if (unit != null)
					new DataLoader(unit.getFlags());
			}

			// The pressed flags are cleared whether or not a slot acted, so a press dragged off a
			// slot leaves no slot marked.
			toolSlot.setPressed(false);
			deputySlot.setPressed(false);
			mainSlot.setPressed(false);
			resultSlot.setPressed(false);
		}
	}

	/**
	 * Pages rows three at a time. entries keeps the full recipe list for reload, rows holds the
	 * rows for what is shown now (the full list or search results), and visibleRows is the slice
	 * for pageIndex.
	 */
	private class EntryList extends Sprite {
		private final byte rowsPerPage = 3;
		private int pageIndex;
		private Vector entries, rows, visibleRows;
		private PageScroller scroller;
		private TextLabel emptyLabel;

		public EntryList() {
			// Sized from the screen's panel, so the panel must be built before this list.
			setRect(posX, posY, panel.getWidth() - 48, panel.getHeight() - 80, alignment);

			entries = new Vector();
			rows = new Vector();
			visibleRows = new Vector();
			scroller = new PageScroller(this);

			emptyLabel = new TextLabel(Fonts.fontSize18, "未查询到相应结果");
			emptyLabel.setBaseColor(0xC0C0C0);

			// 刷新当前显示 rows的内容
			refreshVisible();
		}

		private void refreshVisible() {
			// 清空所有行
			visibleRows.removeAllElements();

			// 每页最多 显示3行，所以会有所对应的页数
			// 下面的pageIndex 为当前 页的index
			if ((pageIndex * rowsPerPage) < rows.size()) {
				// With 7 rows on page 2: start 6, end 6 + min(3, 1) = 7, so one row shows. A page
				// index at or past the end leaves the page empty.
				int start = pageIndex * rowsPerPage;
				int end = start + Math.min(rowsPerPage, rows.size() - pageIndex * rowsPerPage);

				for (int i = pageIndex * rowsPerPage; i < end; i++)
					visibleRows.add(rows.elementAt(i));
			}
		}

		@Override
		public void press(int x, int y) {
			// The scroller takes precedence; otherwise each visible row that contains the point
			// gets the press.
			if (scroller.isInside(x, y))
				scroller.press(x, y);
			else {
				for (int i = 0; i < visibleRows.size(); i++) {
					FusionEntryRow row = (FusionEntryRow) visibleRows.elementAt(i);

					if (row.isInside(x, y))
						row.press(x, y);
				}
			}
		}

		/**
		 * Both the saved entry list and the rows are rebuilt from the given vector; pageIndex is
		 * left as it was.
		 */
		public void setEntries(Vector entries) {
			this.entries.removeAllElements();
			rows.removeAllElements();

			for (int i = 0; i < entries.size(); i++) {
				FusionEntry entry = (FusionEntry) entries.elementAt(i);
				FusionEntryRow row = new FusionEntryRow(getWidth());
				row.setEntry(entry);

				// 将所有的 融合表的内容都读进 entries  一共有多少个组合 即有多少行
				this.entries.addElement(entry);
				rows.addElement(row);
			}

			refreshVisible();
		}

		public void appendEntries(Vector entries) {
			// Only rows change, so entries still holds the full list for reload. The view goes
			// back to the first page.
			rows.removeAllElements();
			pageIndex = 0;

			for (int i = 0; i < entries.size(); i++) {
				FusionEntry entry = (FusionEntry) entries.elementAt(i);
				FusionEntryRow row = new FusionEntryRow(getWidth());
				row.setEntry(entry);

				rows.addElement(row);
			}

			refreshVisible();
		}

		public void reload() {
			appendEntries(this.entries);
		}

		public void prevPage() {
			// Wraps from the first page to the last: with 7 rows, (7 - 1) / 3 = 2. With no rows,
			// -1 / 3 truncates to 0.
			if (pageIndex > 0)
				pageIndex--;
			else
				// 根据行数 计算出所有的页数-1 即为最大页的索引值
				pageIndex = (rows.size() - 1) / rowsPerPage;

			visibleRows.removeAllElements();

			int start = pageIndex * rowsPerPage;
			int end = start + Math.min(rowsPerPage, rows.size() - pageIndex * rowsPerPage);

			for (int i = pageIndex * rowsPerPage; i < end; i++)
				visibleRows.add(rows.elementAt(i));
		}

		public void nextPage() {
			// Advances only if the next page starts before the end, and otherwise wraps to 0. With
			// 7 rows on page 2, 3 * 3 = 9 is not below 7, so it wraps.
			if ((pageIndex + 1) * rowsPerPage < rows.size())
				pageIndex++;
			else
				pageIndex = 0;

			visibleRows.removeAllElements();

			int start = pageIndex * rowsPerPage;
			int end = start + Math.min(rowsPerPage, rows.size() - pageIndex * rowsPerPage);

			for (int i = pageIndex * rowsPerPage; i < end; i++)
				visibleRows.add(rows.elementAt(i));
		}

		public int getPage() {
			return pageIndex;
		}

		public int getPageCount() {
			// Rounds up: 7 rows give 2 + 1 = 3 pages, 6 rows give 2, and no rows give 0.
			return rows.size() / rowsPerPage + (rows.size() % rowsPerPage == 0 ? 0 : 1);
		}

		@Override
		public void draw(Graphics g) {
			for (int i = 0; i < visibleRows.size(); i++) {
				ListItem row = (ListItem) visibleRows.elementAt(i);
				// 每个面板在适配框的位置
				row.place(getPosX(), getTop() + i * 128, Graphics.TOP | Graphics.HCENTER);
				row.draw(g);
			}

			// The scroller sits 16 px above the list's bottom edge.
			scroller.place(getPosX(), getBottom() - 0x10, Graphics.BOTTOM | Graphics.HCENTER);

			scroller.draw(g);

			//				 (pageIndex + 1) * rowsPerPage < rows.size() 表示还有下一页存在
			if ((pageIndex + 1) * rowsPerPage < rows.size() && visibleRows.size() < rowsPerPage)
				refreshVisible();

			// The empty label appears whenever the current page shows no rows.
			if (visibleRows.isEmpty()) {
				emptyLabel.place(getPosX(), getPosY() - 24, Graphics.VCENTER | Graphics.HCENTER);
				emptyLabel.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			// The scroller gets every release; rows get only the releases that land inside them.
			scroller.release(x, y);

			for (int i = 0; i < visibleRows.size(); i++) {
				FusionEntryRow row = (FusionEntryRow) visibleRows.elementAt(i);

				if (row.isInside(x, y))
					row.release(x, y);
			}
		}
	}

	private class SearchButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_search.png", 7);
		}

		/**
		 * An empty key restores the full list. Any other key shows the table's matches, and
		 * getEntriesByKey returns a new empty vector for an unknown key, so the list then shows
		 * its empty notice.
		 */
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);

			new InputDialog("", 0x10, new InputCallback() {

				@Override
				public void onInput(EditText source) {
					String key = source.getText().toString();

					if (key.equals(""))
						groupList.reload();
					else {
						Vector filtered = table.getEntriesByKey(key);
						groupList.appendEntries(filtered);
					}
				}
			});
		}
	}

	/**
	 * Nine-patch image shared by every row's hero slots.
	 */
	private Image background;
	private ItemPanel panel;
	private EntryList groupList;
	private FusionTable table;
	/**
	 * Optional callback run from onRemoved; it stays unset unless setBackAction is called.
	 */
	private Callback backAction;

	public FusionScreen() {
		// Order matters: rows use background and EntryList reads the panel's size, so both are
		// created before groupList.
		background = new NinePatch(ImageLoader.acquireImage("r.png", 5), 0x59, 0x70)
				.getImage();
		panel = new ItemPanel(560);
		groupList = new EntryList();

		TextLabel label = new TextLabel(Fonts.fontSize20, " ● 佣兵融合组合一览");
		label.setBaseColor(0xFFFFFF);

		panel.addItem(label);
		panel.setRightPanel(groupList);
		panel.setListener(new Callback() {

			@Override
			public void onAction() {
				GameMain.removeScreen(FusionScreen.this);
			}
		});
		panel.addItem(new SearchButton());

		// FusionTable reads the recipe file here, before the constructor returns, and the list
		// starts by showing every recipe.
		table = new FusionTable();
		groupList.setEntries(table.getEntries());
	}

	@Override
	public void onRemoved() {
		if (backAction != null)
			backAction.onAction();
	}

	@Override
	public void press(int x, int y) {
		panel.press(x, y);
	}

	public void setBackAction(Callback callback) {
		backAction = callback;
	}

	@Override
	public void draw(Graphics g) {
		panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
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
	 * Connects the stepper to EntryList. Decrement and increment page backward and forward with
	 * wraparound, and the current index and the total are read from the list each time they are
	 * asked for.
	 */
	private class PageScroller extends Stepper {
		private EntryList entryList;

		public PageScroller(EntryList entryList) {
			super(320);
			this.entryList = entryList;
		}

		@Override
		protected void onDecrement() {
			entryList.prevPage();
		}

		@Override
		protected void onIncrement() {
			entryList.nextPage();
		}

		@Override
		protected int getCurrentIndex() {
			return entryList.getPage();
		}

		@Override
		protected int getTotal() {
			return entryList.getPageCount();
		}
	}
}
