/*
 * Shows the guild's titles as a table of names and permission columns, and lets a member holding
 * the right permission bit add, delete and re-permission titles through server requests. The outer
 * screen owns a window with the title list, a loader that requests the titles as soon as it is
 * built, and three buttons that switch between view and edit mode through the shared editMode
 * flag. While dataCache is non-null a loading animation is drawn over the window and touch input
 * is ignored; draw clears it once the loader's reply handler has filled the list and set loaded.
 * Each server call registers a one-shot handler, sends its packet under command byte -75, and the
 * handler unregisters itself before reading the two-byte reply header.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.Counter;
import app.game.panel.MemberInfo;
import app.game.panel.PlayerProfile;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.loading.LoadingAnimation;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ScaledButton;
import app.ui.frame.ProgressBar;
import app.ui.widget.CheckBox2;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GuildTitleScreen extends Component {
	private TitleWindow titleWindow = new TitleWindow();
	/**
	 * Non-null while titles are loading; press, release and onReleased all check it to block
	 * input, and draw paints it over the window.
	 */
	private LoadingAnimation dataCache;
	private TitleLoader titleLoader;
	/**
	 * Set by EditButton and cleared by SaveButton; TitleItem reads it to choose between checkboxes
	 * and read-only icons and to decide whether touches edit anything.
	 */
	private boolean editMode;
	private EditButton editButton = new EditButton();
	private SaveButton saveButton = new SaveButton();
	private AddTitleButton addButton = new AddTitleButton();

	/**
	 * Loading starts here: TitleLoader's constructor sends the request, so the list fills later,
	 * when the reply arrives.
	 */
	public GuildTitleScreen(PlayerProfile profile) {
		this.titleWindow.addItem(new BackButton());
		MemberInfo info = profile.getMember(BattleScene.player.getCharacterName());
		// only members with the title-editing permission bit get the edit button
		if (info != null && (info.getPower() & 16) != 0) {
			this.titleWindow.addItem(this.editButton);
		}
		this.dataCache = new LoadingAnimation();
		this.titleLoader = new TitleLoader();
	}

	/**
	 * Called after every draw; the overlay is dropped only after loaded is set. The loader sets it
	 * after any reply it parses, including a failure code, so an error reply still removes the
	 * overlay and leaves an empty list.
	 */
	private void clearStaleData() {
		if (this.dataCache != null && this.titleLoader != null && this.titleLoader.loaded) {
			this.dataCache = null;
		}
	}

	private void refreshView() {
		GameMain.removeScreen(this);
	}

	/**
	 * Used after a successful save to fetch the whole list again, which also brings back the
	 * overlay and blocks input until the new reply is handled.
	 */
	private void resetData() {
		this.dataCache = new LoadingAnimation();
		this.titleLoader = new TitleLoader();
	}

	@Override
	public void press(int x, int y) {
		// Press is forwarded only when inside the window, while release and onReleased below are
		// forwarded wherever they happen.
		if (this.dataCache == null && this.titleWindow.isInside(x, y)) {
			this.titleWindow.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		this.titleWindow.draw(g);
		if (this.dataCache != null) {
			this.dataCache.draw(g);
		}
		clearStaleData();
	}

	@Override
	public void release(int x, int y) {
		if (this.dataCache == null) {
			this.titleWindow.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (this.dataCache == null) {
			this.titleWindow.onReleased(x, y);
		}
	}

	private class TitleWindow extends ItemPanel {
		private TitleListPanel titlePanel = new TitleListPanel();

		public TitleWindow() {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
			setRightPanel(this.titlePanel);
			addItem(new PublicPermissionHeader());
		}

		public void setTitles(Vector titles) {
			this.titlePanel.setTitles(titles);
		}
	}

	private class PublicPermissionHeader extends Sprite {
		private TextLabel label;

		public PublicPermissionHeader() {
			this.label = new TextLabel(Fonts.fontSize24, " ● 公会权限");
			// 16777215 is 0xFFFFFF, white; the same colour is used for every label and "--"
			// placeholder in this file.
			this.label.setBaseColor(16777215);
			setRect(this.posX, this.posY, 240, 32, this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			this.label.place(getLeft(), getPosY(), 6);
			this.label.draw(g);
		}
	}

	private class TitleListPanel extends Sprite {
		/**
		 * One header icon per column; index 0 is the name column and indices 1 to 8 are the
		 * permission columns whose bits TitleItem reads.
		 */
		private final String[] iconNames = {"word_title_name.png", "word_title_invite.png", "word_title_kick.png", "word_title_announcement.png", "word_title_introduction.png", "word_title_authorize.png", "word_title_appoint.png", "word_title_guard.png", "word_title_depot.png"};
		/**
		 * X offsets from the header background's left edge; TitleItem gets the same array so its
		 * cells line up under these icons, and nine entries give eight checkboxes per row.
		 */
		private final int[] columnX = {68, 164, 212, 260, 308, 356, 404, 452, 500};
		private ProgressBar background;
		private ImageLayer divider;
		private ImageLayer[] titleIcons;
		private ScrollPanel list;
		private TimedBar scrollbar;

		public TitleListPanel() {
			setRect(this.posX, this.posY, 600, 368, this.alignment);
			this.background = new ProgressBar(loadImage("rect9.png", 5), getWidth());
			this.divider = new ImageLayer(loadImage("line9.png", 5));
			this.titleIcons = new ImageLayer[this.iconNames.length];
			for (int i = 0; i < this.titleIcons.length; i++) {
				this.titleIcons[i] = new ImageLayer(loadImage(this.iconNames[i], 7));
			}
			// The list is drawn below the header strip and is 40 pixels shorter than the panel,
			// 368 - 40 = 328; the scrollbar is 6/7 of that, 328 * 6 / 7 = 281 pixels.
			this.list = new ScrollPanel(getWidth(), getHeight() - 40);
			this.list.setVGap(4);
			this.scrollbar = new TimedBar((this.list.getHeight() * 6) / 7);
		}

		@Override
		public void press(int x, int y) {
			if (this.list.isInside(x, y)) {
				this.list.press(x, y);
			}
		}

		/**
		 * Called from the delete reply handler once the server accepts the deletion.
		 */
		public void removeTitle(TitleItem item) {
			this.list.removeItem(item);
		}

		/**
		 * Called after the server accepts a new title, so the local list is updated without a
		 * reload. A name already shown stops the insert with a message.
		 */
		public void insertTitle(Counter title) {
			int index = -1;
			int i = 0;
			// The loop bound comes from onCloseClick(), the same bound used for the getItem
			// indices below and for the 20-title limit in AddTitleButton.
			while (i < this.list.onCloseClick()) {
				TitleItem item = (TitleItem) this.list.getItem(i);
				if (item.getTitle() == null || !item.getTitle().label.equals(title.label)) {
					i++;
				} else {
					Fonts.broadcastMessage("已存在相同名称的职位", 2);
					return;
				}
			}
			// keep the list ordered by rank: insert before the first title of equal or higher rank
			int i2 = 0;
			while (true) {
				if (i2 >= this.list.onCloseClick()) {
					break;
				}
				TitleItem item2 = (TitleItem) this.list.getItem(i2);
				// Rows with a null title are passed over. Example: with ranks 1, 3, 5 and a new
				// rank 4, rows 1 and 3 are passed and the title goes at index 2, before 5; a new
				// rank 3 goes at index 1, ahead of the existing 3.
				if (item2.getTitle() == null || title.multiplier > item2.getTitle().multiplier) {
					i2++;
				} else {
					index = i2;
					this.list.drawAlpha(new TitleItem(title, this.columnX, this.list.getWidth()), index);
					break;
				}
			}
			// No row had an equal or higher rank, which includes an empty list, so the title is
			// appended at the end.
			if (index == -1) {
				this.list.addItem(new TitleItem(title, this.columnX, this.list.getWidth()));
			}
		}

		/**
		 * Rebuilds every row from the loader's already sorted vector, so list order is rank order.
		 */
		public void setTitles(Vector titles) {
			this.list.clear();
			for (int i = 0; i < titles.size(); i++) {
				Counter title = (Counter) titles.elementAt(i);
				this.list.addItem(new TitleItem(title, this.columnX, this.list.getWidth()));
			}
		}

		@Override
		public void draw(Graphics g) {
			this.background.place(getPosX(), getTop(), 17);
			this.background.draw(g);
			this.divider.place(this.background.getPosX(), this.background.getBottom(), 33);
			this.divider.draw(g);
			for (int i = 0; i < this.titleIcons.length; i++) {
				this.titleIcons[i].place(this.background.getLeft() + this.columnX[i], this.background.getPosY(), 3);
				this.titleIcons[i].draw(g);
			}
			this.list.place(getPosX(), this.background.getBottom() + 8, 17);
			this.list.draw(g);
			if (!this.list.isEmpty()) {
				this.scrollbar.place(this.list.getRight() + 8, this.list.getPosY(), 6);
				this.scrollbar.adjust(this.list.getTop(), this.list.onNormalClick().getTop(), this.list.getContentHeight(), this.list.getHeight(), this.list.getScrollOffset());
				this.scrollbar.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			this.list.release(x, y);
		}

		/**
		 * The scrollbar is restarted only when the release leaves the list still scrolling.
		 */
		@Override
		public void onReleased(int x, int y) {
			this.list.onReleased(x, y);
			if (this.list.isScrolling()) {
				this.scrollbar.start();
			}
		}
	}

	/**
	 * One row: the title name plus eight permission cells. It holds the Counter itself, so
	 * checkbox edits change the same object that SaveButton later collects.
	 */
	private class TitleItem extends Sprite {
		private TextLabel label;
		private CheckBox2[] checkboxes;
		private DeleteButton deleteButton;
		private ImageLayer[] icons;
		private int[] positions;
		private Counter title;

		public TitleItem(Counter title, int[] positions, int width) {
			setRect(this.posX, this.posY, width, 32, this.alignment);
			this.positions = positions;
			// One checkbox per permission column; positions[0] is the name column, so there are
			// positions.length - 1 = 8.
			this.checkboxes = new CheckBox2[positions.length - 1];
			for (int i = 0; i < this.checkboxes.length; i++) {
				this.checkboxes[i] = new CheckBox2(40, 40);
			}
			this.deleteButton = new DeleteButton();
			bindTitle(title);
		}

		private void bindTitle(Counter title) {
			this.title = title;
			this.label = new TextLabel(Fonts.fontSize20, title.label);
			this.label.setBaseColor(16777215);
			this.icons = new ImageLayer[this.positions.length - 1];
			// each bit of the title's permission mask maps to one column
			for (int i = 0; i < this.icons.length; i++) {
				// Example: a mask of 5 has bits 0 and 2 set, so ticks appear in columns 1 and 3,
				// under the invite and announcement icons. Icons for cleared bits stay null and
				// draw shows "--" there.
				if ((title.count & (1 << i)) != 0) {
					this.icons[i] = new ImageLayer(loadImage("icon_right.png", 6));
					this.checkboxes[i].setChecked(true);
				} else {
					this.checkboxes[i].setChecked(false);
				}
			}
		}

		@Override
		public void press(int x, int y) {
			// Only edit mode reacts. A press on a checkbox marks it pressed unless the title has
			// rank 0, whose permissions can't be toggled; a press on the delete button selects it
			// only for ranks other than 0 and 99, the same ranks for which draw shows it.
			if (GuildTitleScreen.this.editMode) {
				if (!this.deleteButton.isInside(x, y)) {
					int i = 0;
					while (i < this.checkboxes.length) {
						if (!this.checkboxes[i].isInside(x, y)) {
							i++;
						} else if (this.title.multiplier != 0) {
							this.checkboxes[i].setPressed(true);
							return;
						} else {
							return;
						}
					}
				} else if (this.title.multiplier != 99 && this.title.multiplier != 0) {
					this.deleteButton.setSelected(true);
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			int i = 0;
			if (this.label != null) {
				this.label.place(getLeft() + this.positions[0], getPosY(), 3);
				this.label.draw(g);
			}
			if (GuildTitleScreen.this.editMode) {
				int i2 = 0;
				// Rank 0 titles stay read-only even in edit mode, so they show icons instead of
				// checkboxes, matching press, which never marks their checkboxes pressed.
				if (this.title.multiplier == 0) {
					while (i2 < this.icons.length) {
						if (this.icons[i2] != null) {
							this.icons[i2].place(getLeft() + this.positions[i2 + 1], getPosY(), 3);
							this.icons[i2].draw(g);
						} else {
							g.setFont(Fonts.fontSize20);
							g.setRgb(16777215);
							g.drawText("--", getLeft() + this.positions[i2 + 1], getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), 17);
							g.setFont(GameCanvas.defaultFont);
						}
						i2++;
					}
				} else {
					while (i < this.checkboxes.length) {
						this.checkboxes[i].place(getLeft() + this.positions[i + 1], getPosY(), 3);
						this.checkboxes[i].draw(g);
						i++;
					}
				}
				if (this.title.multiplier != 99 && this.title.multiplier != 0) {
					this.deleteButton.place(getRight(), getPosY(), 10);
					this.deleteButton.draw(g);
				}
			} else {
				while (i < this.icons.length) {
					if (this.icons[i] != null) {
						this.icons[i].place(getLeft() + this.positions[i + 1], getPosY(), 3);
						this.icons[i].draw(g);
					} else {
						g.setFont(Fonts.fontSize20);
						g.setRgb(16777215);
						g.drawText("--", getLeft() + this.positions[i + 1], getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), 17);
						g.setFont(GameCanvas.defaultFont);
					}
					i++;
				}
			}
		}

		@Override
		public void release(int x, int y) {
			// In edit mode a release either opens the delete confirmation or toggles each enabled
			// checkbox under the point, and pressed and selected states are cleared afterwards
			// either way.
			if (GuildTitleScreen.this.editMode) {
				if (this.deleteButton.onNormalClick() && this.deleteButton.isInside(x, y)) {
					this.deleteButton.onClaim();
				} else {
					for (int i = 0; i < this.checkboxes.length; i++) {
						if (this.checkboxes[i].isEnabled() && this.checkboxes[i].isInside(x, y)) {
							this.checkboxes[i].setChecked(!this.checkboxes[i].isChecked());
							Counter counter = this.title;
							// Flipping bit i keeps the mask in step with the checkbox; for i = 2
							// on a mask of 5 the result is 5 ^ 4 = 1.
							counter.count ^= 1 << (i | 0);
						}
						this.checkboxes[i].setPressed(false);
					}
				}
				this.deleteButton.setSelected(false);
			}
		}

		public Counter getTitle() {
			return this.title;
		}

		private class DeleteConfirmDialog extends BaseQuestScreen {
			/**
			 * Centered confirmation dialog; confirming removes it and then sends the request,
			 * cancelling only removes it.
			 */
			public DeleteConfirmDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			/**
			 * Shows the wait screen and registers the reply handler before sending; the packet is
			 * sub-command 8, flag 1, then the title name.
			 */
			private void sendDelete() {
				Fonts.showWaitScreen();
				try {
					GameMain.screenFont.registerHandler(new DeleteCallback());
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bo);
					dos.writeByte(8);
					dos.writeByte(1);
					dos.writeUTF(TitleItem.this.getTitle().label);
					byte[] packet = bo.toByteArray();
					bo.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData((byte) -75, packet);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			protected String getTitle() {
				return new StringBuffer().append("删除职位").append("¤D2B48C").append("【" + TitleItem.this.title.label + "】").append("¤ffffff").append("，确定吗？").toString();
			}

			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				sendDelete();
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

			private class DeleteCallback implements MessageHandler {
				@Override
				public String prepare() {
					// Key 181 is the unsigned value of the command byte -75 (256 - 75); every
					// handler in this file registers and unregisters under it.
					return String.valueOf(181);
				}

				@Override
				public void handle(ByteArrayInputStream bi) {
					// Unregistering first means this handler only ever takes one reply; the wait
					// screen shown by sendDelete is hidden before parsing.
					GameMain.screenFont.unregisterHandler(prepare());
					Fonts.hideWaitScreen();
					try {
						ExtendedDataInput dis = new ExtendedDataInput(bi);
						byte one = dis.readByte();
						byte two = dis.readByte();
						// The reply echoes the sub-command (8) and then a status: 0 removes this
						// row, codes 1 to 3 show a message, and any other value does nothing.
						switch (one) {
							case 8:
								switch (two) {
									case 0:
										GuildTitleScreen.this.titleWindow.titlePanel.removeTitle(TitleItem.this);
										break;
									case 1:
										Fonts.broadcastMessage("你还没有公会", 2);
										break;
									case 2:
										Fonts.broadcastMessage("你的权限不足", 2);
										break;
									case 3:
										Fonts.broadcastMessage("不能删除该职位", 2);
										break;
								}
						}
						dis.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		private class DeleteButton extends ScaledButton {
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.pushScreen(new DeleteConfirmDialog());
			}

			@Override
			public Image finish() {
				return loadImage("word_little_delete.png", 7);
			}
		}
	}

	/**
	 * Requests the title list when constructed and keeps the sorted result; loaded tells the
	 * screen it may drop its overlay.
	 */
	private class TitleLoader {
		public Vector titles;
		public boolean loaded;

		public TitleLoader() {
			this.titles = new Vector();
			try {
				GameMain.screenFont.registerHandler(new TitleLoadCallback());
				// The request is command -75 with sub-command 6, which the case 6 branch of the
				// callback matches.
				GameMain.screenFont.sendCommandWithValue((byte) -75, (byte) 6);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// binary insertion sort by rank, ascending
		private Vector sortByRank(Vector vector) {
			// Each element is placed by binary search after any equal ranks, so ties keep their
			// input order. Trace: ranks 5, 1, 5, 3 give [5], then [1, 5], then [1, 5, 5], then 3
			// lands at index 1 for [1, 3, 5, 5]. An empty input gives an empty result.
			int index = 0;
			Vector result = new Vector();
			if (!vector.isEmpty()) {
				result.addElement(vector.firstElement());
			}
			for (int i = 1; i < vector.size(); i++) {
				Counter counter = (Counter) vector.elementAt(i);
				int lo = 0;
				int hi = result.size() - 1;
				boolean isLess = false;
				while (lo <= hi) {
					index = (lo + hi) >> 1;
					Counter tmp = (Counter) result.elementAt(index);
					if (counter.multiplier < tmp.multiplier) {
						hi = index - 1;
						isLess = true;
					} else {
						lo = index + 1;
						isLess = false;
					}
				}
				// After the search, index is the last slot probed: isLess means the new rank is
				// below that element, so it goes there, otherwise one past it.
				if (isLess) {
					result.insertElementAt(vector.elementAt(i), index);
				} else {
					result.insertElementAt(vector.elementAt(i), index + 1);
				}
			}
			return result;
		}

		private class TitleLoadCallback implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(181);
			}

			@Override
			public void handle(ByteArrayInputStream bi) {
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput dis = new ExtendedDataInput(bi);
					byte one = dis.readByte();
					byte two = dis.readByte();
					switch (one) {
						case 6:
							switch (two) {
								case 0:
									// Each record is name, rank and permission mask, the same
									// layout SaveButton writes.
									int count = dis.readInt();
									for (int i = 0; i < count; i++) {
										Counter title = new Counter();
										title.label = dis.readUTF();
										title.multiplier = dis.readInt();
										title.count = dis.readInt();
										TitleLoader.this.titles.addElement(title);
									}
									TitleLoader.this.titles = sortByRank(TitleLoader.this.titles);
									break;
								case 1:
									Fonts.broadcastMessage("你还没有公会", 2);
									break;
								case 2:
									Fonts.broadcastMessage("你的权限不足", 2);
									break;
							}
					}
					dis.close();
					// Runs for every parsed reply, including failure codes, so the window always
					// gets a list, possibly empty, before loaded is set; an exception while
					// parsing skips both and the overlay stays.
					GuildTitleScreen.this.titleWindow.setTitles(TitleLoader.this.titles);
					TitleLoader.this.loaded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Leaves edit mode and sends the whole edited list back to the server.
	 */
	private class SaveButton extends FrameButton {
		private void sendSaveTitles(Vector titles) {
			Fonts.showWaitScreen();
			try {
				GameMain.screenFont.registerHandler(new SaveCallback());
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(bo);
				dos.writeByte(10);
				// The count is written as one byte, followed by name, rank and mask for each
				// title.
				dos.writeByte(titles.size());
				for (int i = 0; i < titles.size(); i++) {
					Counter title = (Counter) titles.elementAt(i);
					dos.writeUTF(title.label);
					dos.writeInt(title.multiplier);
					dos.writeInt(title.count);
				}
				byte[] packet = bo.toByteArray();
				bo.close();
				dos.close();
				GameMain.screenFont.sendCommandWithData((byte) -75, packet);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_confirm.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// The button swap mirrors EditButton in reverse: save and add are removed, edit comes
			// back, all before the request is sent.
			GuildTitleScreen.this.editMode = false;
			GuildTitleScreen.this.titleWindow.removeItem(GuildTitleScreen.this.saveButton);
			GuildTitleScreen.this.titleWindow.removeItem(GuildTitleScreen.this.addButton);
			GuildTitleScreen.this.titleWindow.addItem(GuildTitleScreen.this.editButton);
			Vector titles = new Vector();
			Vector items = GuildTitleScreen.this.titleWindow.titlePanel.list.getItems();
			for (int i = 0; i < items.size(); i++) {
				TitleItem item = (TitleItem) items.elementAt(i);
				// Rank 0 titles and rows without a title are left out of the save request,
				// matching their read-only treatment in TitleItem.
				if (item.getTitle() != null && item.getTitle().multiplier != 0) {
					titles.addElement(item.getTitle());
				}
			}
			sendSaveTitles(titles);
		}

		private class SaveCallback implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(181);
			}

			@Override
			public void handle(ByteArrayInputStream bi) {
				GameMain.screenFont.unregisterHandler(prepare());
				Fonts.hideWaitScreen();
				try {
					ExtendedDataInput dis = new ExtendedDataInput(bi);
					byte one = dis.readByte();
					byte two = dis.readByte();
					switch (one) {
						case 10:
							switch (two) {
								case 0:
									Fonts.broadcastMessage("职位编辑成功！", 2);
									// On success the whole list is requested again through
									// resetData, so the rows are rebuilt from the server's reply.
									GuildTitleScreen.this.resetData();
									break;
								case 1:
									Fonts.broadcastMessage("你还没有公会", 2);
									break;
								case 2:
									Fonts.broadcastMessage("你的权限不足", 2);
									break;
								case 3:
									Fonts.broadcastMessage("职位等级超出范围", 2);
									break;
								case 4:
									Fonts.broadcastMessage("职位不存在", 2);
									break;
								case 5:
									Fonts.broadcastMessage("职位无法编辑", 2);
									break;
								case 6:
									Fonts.broadcastMessage("职位等级无法变动", 2);
									break;
							}
					}
					dis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks for a name, checks it locally, then asks the server to create the title; the row
	 * appears only after the server accepts.
	 */
	private class AddTitleButton extends FrameButton {
		private void sendAddTitle(Counter title) {
			Fonts.showWaitScreen();
			try {
				GameMain.screenFont.registerHandler(new AddTitleCallback(title));
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(bo);
				// Packet: sub-command 7, flag 1, then name, rank and mask.
				dos.writeByte(7);
				dos.writeByte(1);
				dos.writeUTF(title.label);
				dos.writeInt(title.multiplier);
				dos.writeInt(title.count);
				byte[] packet = bo.toByteArray();
				bo.close();
				dos.close();
				GameMain.screenFont.sendCommandWithData((byte) -75, packet);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_add.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// At most 20 rows; at 20 or more only the limit message is shown and no dialog opens.
			if (GuildTitleScreen.this.titleWindow.titlePanel.list.onCloseClick() < 20) {
				new InputDialog("输入职位名称", 5, new InputCallback() {
					@Override
					public void onInput(EditText inputField) {
						// The name is trimmed and run through WordFilter; a rejected name shows a
						// message and sends nothing. Rank and mask are not set here, so the
						// Counter keeps whatever values its constructor gives.
						String name = inputField.getText().toString().trim();
						if (new WordFilter().containsBadWord(name)) {
							Fonts.broadcastMessage("输入内容不可包含非法词汇", 2);
							return;
						}
						Counter title = new Counter();
						title.label = name;
						AddTitleButton.this.sendAddTitle(title);
					}
				});
				return;
			}
			Fonts.broadcastMessage("职位数量已达上限", 2);
		}

		private class AddTitleCallback implements MessageHandler {
			private Counter title;

			public AddTitleCallback(Counter title) {
				this.title = title;
			}

			@Override
			public String prepare() {
				return String.valueOf(181);
			}

			@Override
			public void handle(ByteArrayInputStream bi) {
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput dis = new ExtendedDataInput(bi);
					byte one = dis.readByte();
					byte two = dis.readByte();
					switch (one) {
						case 7:
							switch (two) {
								case 0:
									// The same Counter that was sent is inserted, so the row shows
									// what was requested; insertTitle can still reject it as a
									// duplicate name.
									GuildTitleScreen.this.titleWindow.titlePanel.insertTitle(this.title);
									break;
								case 1:
									Fonts.broadcastMessage("你还没有公会", 2);
									break;
								case 2:
									Fonts.broadcastMessage("你的权限不足", 2);
									break;
								case 3:
									Fonts.broadcastMessage("职位等级超出范围", 2);
									break;
								case 4:
									Fonts.broadcastMessage("无法添加该职位", 2);
									break;
								case 5:
									Fonts.broadcastMessage("该职位等级无法变动", 2);
									break;
							}
					}
					dis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Unlike the other handlers, the wait screen is hidden after parsing, which also
				// happens after a parse exception.
				Fonts.hideWaitScreen();
			}
		}
	}

	private class EditButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_editor.png", 7);
		}

		/**
		 * Reachable only when the constructor added this button for a member with the permission
		 * bit.
		 */
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GuildTitleScreen.this.editMode = true;
			GuildTitleScreen.this.titleWindow.removeItem(GuildTitleScreen.this.editButton);
			GuildTitleScreen.this.titleWindow.addItem(GuildTitleScreen.this.saveButton);
			GuildTitleScreen.this.titleWindow.addItem(GuildTitleScreen.this.addButton);
		}
	}

	private class BackButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_return.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			// This screen is removed before GuildScreen3 is pushed.
			GuildTitleScreen.this.refreshView();
			GameMain.pushScreen(new GuildScreen3());
		}
	}
}
