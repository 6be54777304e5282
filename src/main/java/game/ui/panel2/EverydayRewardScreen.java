/*
 * Shows a daily-reward panel that asks the server for its state on construction; a loading
 * animation covers the panel and blocks input until the reply is parsed. The reply yields one
 * RewardEntry per reward with claimed and today flags. The panel turns these into a scrollable
 * grid of RewardEntryView cells that scrolls to today's cell on its first frame. Claiming sends
 * the same command byte with a different value, and a success reply rebuilds today's cell as
 * claimed. Closing removes the screen and pushes a RechargeRewardScreen unless an activity exists
 * whose channel id is 83.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.effect.RectFlashEffect;
import app.loading.LoadingAnimation;
import app.ui3.ListItem;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import game.ui.panel.ItemInfoScreen;
import protocol.command.BytePayloadCommand14;
import ui.panel.AnimationList;
import ui.panel.LevelPlate;
import app.ui.widget.BlockSprite;
import app.ImageFilter;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;
import app.game2.TimedBar;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import ysj.main.GameActivity;

public class EverydayRewardScreen extends Component {

	/**
	 * While this is non-null, press, release and onReleased are all ignored.
	 */
	private LoadingAnimation loading = new LoadingAnimation();

	private RewardPanel rp = new RewardPanel();

	/**
	 * Must stay declared after rp: its constructor sends the request whose reply handler calls
	 * applyState on rp.
	 */
	private RewardState rs = new RewardState();

	/**
	 * Called at the end of each draw, so input is accepted from the first event after a frame
	 * drawn with loaded set.
	 */
	private void clearLoading() {
		if (this.loading != null && this.rs != null && this.rs.loaded) {
			this.loading = null;
		}
	}

	private void applyState(final RewardState st) {
		this.rp.setRewards(st.items);
	}

	@Override
	public void onRemoved() {
		if (this.rp != null) {
			this.rp.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		if (this.loading == null) {
			// Only press is limited to points inside the panel; release and onReleased are
			// forwarded wherever they land.
			if (this.rp.isInside(x, y)) {
				this.rp.press(x, y);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		this.rp.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		this.rp.draw(g);
		if (this.loading != null) {
			this.loading.draw(g);
		}
		this.clearLoading();
	}

	@Override
	public void release(int x, int y) {
		if (this.loading == null) {
			this.rp.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (this.loading == null) {
			this.rp.onReleased(x, y);
		}
	}

	/**
	 * loaded is set only after items are parsed and applied. If parsing throws, it stays false and
	 * the loading animation remains.
	 */
	private class RewardState {

		public RewardState() {
			try {
				GameMain.screenFont.registerHandler(new RewardStateLoader());
				// Sends value 0 here; ClaimButton sends the same command with value 1. The reply
				// goes to RewardStateLoader.
				GameMain.screenFont.sendCommandWithValue((byte) -11, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public boolean loaded;

		public RewardEntry[] items;

		/**
		 * Uses key "245", the same key as ClaimResultHandler, so only one of them should be
		 * registered at a time.
		 */
		private class RewardStateLoader implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(245);
			}

			@Override
			public void handle(ByteArrayInputStream bai) {
				try {
					ExtendedDataInput input = new ExtendedDataInput(bai);
					// After a skipped leading byte, the payload holds a today-claimed flag, the
					// count of claimed days and an int entry count. Each entry then starts with a
					// type byte followed by fields that depend on the type.
					input.readByte();
					boolean claimedToday = input.readBoolean();
					byte claimedDays = input.readByte();
					RewardState.this.items = new RewardEntry[input.readInt()];
					int i = 0;
					while (i < RewardState.this.items.length) {
						BaseStats bs = null;
						byte type = input.readByte();
						switch (type) {
						case 1:
							byte kind = input.readByte();
							byte gender = input.readByte();
							String name = input.readUTF();
							// The & 255 reads quality and grade as unsigned values from 0 to 255,
							// so byte -1 becomes 255.
							int quality = input.readByte() & 255;
							int iconId = input.readInt();
							byte star = input.readByte();
							int grade = input.readByte() & 255;

							// kind 7 carries a full character stat block
							if (kind == 7) {
								bs = new CharacterStats();
								((CharacterStats) bs).setIceResist(input.readByte());
								((CharacterStats) bs).setStars(input.readByte());
								((CharacterStats) bs).setMoveSpeed(input.readShort());
								((CharacterStats) bs).setAttackSpeed(input.readShort());
								((CharacterStats) bs).setHitRate(input.readShort());
								((CharacterStats) bs).setDodgeRate(input.readShort());
								((CharacterStats) bs).setMinAttack(input.readShort());
								((CharacterStats) bs).setMaxAttack(input.readShort());
								((CharacterStats) bs).setDefense(input.readShort());
								((CharacterStats) bs).setAccuracy(input.readShort());
								((CharacterStats) bs).setEvasion(input.readShort());
								((CharacterStats) bs).setCritRate(input.readShort());
								((CharacterStats) bs).setCritDamage(input.readShort());
								((CharacterStats) bs).setSpeed(input.readShort());
								((CharacterStats) bs).setLuck(input.readShort());
								((CharacterStats) bs).setResistance(input.readShort());
								((CharacterStats) bs).setFireResist(input.readByte());
								((CharacterStats) bs).setMagicAttack(input.readShort());
								((CharacterStats) bs).setMagicDefense(input.readShort());
							}
							// Every type-1 entry, kind 7 included, then gets the common fields;
							// grade is stored through setMaxExp.
							if (bs == null) {
								bs = new BaseStats();
							}
							bs.setName(name);
							bs.setSex(gender);
							bs.setType(kind);
							bs.setRank((byte) quality);
							bs.setIconId(iconId);
							bs.setStar(star);
							bs.setMaxExp(grade);
							bs.loadFont();
							break;
						// Types 2 and 3 each carry an int amount and an icon id; the name is the
						// amount followed by a fixed suffix.
						case 2:
							if (bs == null) {
								bs = new BaseStats();
							}
							int gems = input.readInt();
							bs.setName(String.valueOf(gems) + "\u5b9d\u77f3");
							int gemIcon = input.readInt();
							bs.setIconId(gemIcon);
							bs.loadFont();
							break;
						case 3:
							if (bs == null) {
								bs = new BaseStats();
							}
							int gold = input.readInt();
							bs.setName(String.valueOf(gold) + "\u91d1\u5e01");
							int goldIcon = input.readInt();
							bs.setIconId(goldIcon);
							bs.loadFont();
							break;
						}
						RewardEntry re = new RewardEntry();
						(re).index = i;
						(re).type = type;
						(re).item = bs;
						(re).claimed = i < claimedDays;
						(re).today = claimedToday ? false : claimedDays == i;
						RewardState.this.items[i] = re;
						i++;
					}
					input.close();
					// State is applied before loaded is set, so the grid exists by the time
					// clearLoading removes the animation.
					EverydayRewardScreen.this.applyState(RewardState.this);
					RewardState.this.loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unregistered even when parsing throws.
				GameMain.screenFont.unregisterHandler(this.prepare());
			}

		}
	}

	private class RewardPanel extends ItemPanel {
		private RewardList rewardList;

		public RewardPanel() {
			super(480);
			TextLabel dateLabel = new TextLabel(Fonts.fontSize20, this
					.getTodayDate());
			dateLabel.setBaseColor(16777215);
			super.setTopPanel(dateLabel);
			super.addItem(new ImageLayer(this.loadImage(
					"title_everydayreward.png", 5)));
			super.addItem(new EverydayRewardScreen.RewardPanel.CloseButton());
			super.addItem(new EverydayRewardScreen.RewardPanel.ClaimButton());
		}

		/**
		 * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, hence
		 * the +1. Values below 10 get a leading zero, so March 7 gives "03" and "07".
		 */
		private String getTodayDate() {
			Date date = new Date(System.currentTimeMillis());
			Calendar ca = Calendar.getInstance();
			ca.setTime(date);
			String year;
			String month;
			String day;
			int yearValue = ca.get(1);
			int monthValue = ca.get(2);
			int dayValue = ca.get(5);
			int[] parts = new int[] { yearValue, monthValue + 1, dayValue };
			String[] ss = new String[parts.length];

			for (int j = 0; j < parts.length; ++j) {
				if (parts[j] < 10) {
					ss[j] = ("0" + parts[j]);
				} else {
					ss[j] = String.valueOf(parts[j]);
				}
			}

			year = ss[0];
			month = ss[1];
			day = ss[2];
			return year + "\u5e74" + month + "\u6708" + day + "\u65e5";
		}

		/**
		 * Called from the state reply and replaces any earlier list. The list is the panel width
		 * minus 72 wide and 336 high.
		 */
		public void setRewards(RewardEntry[] ritems) {
			this.rewardList = new RewardList(ritems,
					((this.getWidth()) - 72), 336);
			super.setRightPanel(this.rewardList);
		}

		private class RewardList extends Sprite {
			private boolean initialScrollDone;
			private RewardGrid grid;

			@Override
			public void press(int x, int y) {
				if (this.grid.isInside(x, y)) {
					this.grid.press(x, y);
				}
			}

			@Override
			public void draw(Graphics g) {
				this.grid.place(this.getPosX(), this.getPosY(),
						Graphics.HCENTER | Graphics.VCENTER);
				this.grid.draw(g);
				// on the first frame, scroll so that today's entry comes to the top
				if (!this.initialScrollDone) {
					this.initialScrollDone = true;
					if (this.grid.todayItem != null) {
						// The sprite from onGemClick supplies the reference left and top. Items
						// are moved up by today's offset from that top: with a reference top of
						// 100 and today's top at 340, items are placed from 100 - 240 = -140.
						Sprite s = this.grid.onGemClick();
						this.grid.placeItems(
								s.getLeft(),
								(s.getTop() - (this.grid.todayItem.getTop() - s
										.getTop())),
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			@Override
			public void release(int x, int y) {
				this.grid.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				this.grid.onReleased(x, y);
			}

			public void claimToday() {
				this.grid.markTodayClaimed();
			}

			public RewardList(RewardEntry[] items, int w, int h) {
				super();
				// Every entry is added to the grid before the list's own size is set.
				this.grid = new RewardGrid(items, w, h);
				int i = 0;
				while (i < items.length) {
					this.grid.addItem(items[i]);
					++i;
				}
				this.setRect(this.posX, this.posY, w, h,
						this.alignment);
			}

			private class RewardGrid extends app.sprite.ItemPanel {
				private RewardEntryView hoveredItem;
				private RewardEntryView todayItem;
				private TimedBar scrollBar;

				public RewardGrid(RewardEntry[] items, int w, int h) {
					super(w, h);
					super.setHGap(6);
					super.setVGap(16);
					// The scroll bar is 24 pixels shorter than the grid; the gaps between cells
					// are 6 pixels across and 16 down.
					this.scrollBar = new TimedBar(
							((this.getHeight()) - 24));
				}

				private void onItemPicked(RewardEntry item) {
					// Only type-1 entries open a detail screen, which is built from the entry's
					// index.
					if (item.type == 1) {
						GameMain.pushScreen(new ItemInfoScreen(
								new BytePayloadCommand14(item.index)));
					}
				}

				@Override
				public void press(int x, int y) {
					super.press(x, y);
					// A cell is tracked as pressed only when isScrolling is true after the base
					// class has handled the press.
					if (super.isScrolling()) {
						this.hoveredItem = (RewardEntryView) this.itemAt(x, y);
						if (this.hoveredItem != null) {
							this.hoveredItem.setPressed(true);
						}
					}
				}

				public void addItem(RewardEntry re) {
					RewardEntryView ue = new RewardEntryView(re);
					// If several entries were flagged today, the last one becomes todayItem. The
					// view reaches the base class through draw(view).
					if (ue.getItem().today) {
						this.todayItem = ue;
					}
					super.draw(ue);
				}

				@Override
				public void draw(Graphics g) {
					super.draw(g);
					// The scroll bar is drawn only when the grid has items, centred on its right
					// edge.
					if (!super.hasNoItems()) {
						this.scrollBar.place(this.getRight(), this
								.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
						this.scrollBar.adjust(this.getTop(), this
								.onGemClick().getTop(), this
								.getContentHeight(), this
								.getHeight(), this.getScrollOffset());
						this.scrollBar.draw(g);
					}
				}

				@Override
				public void release(int x, int y) {
					super.release(x, y);
					// A cell is picked only when it was tracked on press, getNormalImage is true
					// and the release is inside it. It then plays a sound, clears the pressed
					// state and opens the detail screen.
					if ((this.hoveredItem != null)
							&& this.hoveredItem.getNormalImage()) {
						if (this.hoveredItem.isInside(x, y)) {
							SoundEffects.playSound((byte) 4, 1);
							this.hoveredItem.setPressed(false);
							this.onItemPicked(this.hoveredItem.getItem());
							this.hoveredItem = null;
						}
					}
				}

				@Override
				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					// When isDragBeyond reports true for the release row, the tracked press is
					// cancelled so the drag does not open a cell.
					if (super.isDragBeyond(y)) {
						if (this.hoveredItem != null) {
							this.hoveredItem.setPressed(false);
							this.hoveredItem = null;
						}
					}
					if (super.isScrolling()) {
						this.scrollBar.start();
					}
				}

				public void markTodayClaimed() {
					// Flags are changed on the shared entry, and a new view is built from it
					// showing the grey image and claimed label. The new view is placed at the old
					// cell's index through drawAlpha, and todayItem then refers to it.
					int index = this.items.indexOf(this.todayItem);
					this.setRightPanel(this.todayItem);
					RewardEntry entry = this.todayItem.getItem();
					(entry).claimed = true;
					(entry).today = false;
					this.todayItem = new RewardEntryView(entry);
					super.drawAlpha(this.todayItem, index);
				}

			}

		}

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return this
						.loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				try {
					SoundEffects.playSound((byte) 3, 1);
					// Sound 3 here, while the other buttons use sound 4.
					EverydayRewardScreen.this.closeAndShowPromo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		private class ClaimButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return this
						.loadImage("word_include.png", 7);
			}

			@Override
			public void onClaim() {
				try {
					SoundEffects.playSound((byte) 4, 1);
					// The handler is registered before the claim command (-11, value 1) is sent.
					GameMain.screenFont
							.registerHandler(new RewardPanel.ClaimButton.ClaimResultHandler());
					GameMain.screenFont.sendCommandWithValue((byte) -11,
							(byte) 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private class ClaimResultHandler implements MessageHandler {

				@Override
				public String prepare() {
					return String.valueOf(245);
				}

				@Override
				public void handle(ByteArrayInputStream bai) {
					try {
						ExtendedDataInput input = new ExtendedDataInput(
								bai);
						input.readByte();
						byte res = input.readByte();
						// Result 0 marks today's cell claimed and shows a message; results 1 and 2
						// each show their own message, and any other value shows nothing. The
						// handler unregisters afterwards even if reading throws.
						switch (res) {
						case 0:
							RewardPanel.this.rewardList.claimToday();
							Fonts.broadcastMessage("\u9886\u53d6\u6210\u529f", 2);
							break;
						case 1:
							Fonts.broadcastMessage("\u9886\u53d6\u5931\u8d25", 2);
							break;
						case 2:
							Fonts.broadcastMessage("\u4eca\u5929\u5df2\u7ecf\u9886\u8fc7\u4e86\uff01",
									2);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					GameMain.screenFont.unregisterHandler(this.prepare());
				}

			}
		}

	}

	private class RewardEntryView extends ListItem {
		private ImageLayer badge;
		private TextLabel nameLabel;
		private AnimationList imageView;
		private TextLabel statusLabel;
		private RectFlashEffect newMarker;
		private BlockSprite background;
		private RewardEntry entry;
		private LevelPlate icon;

		public RewardEntryView(RewardEntry re) {
			super();
			this.entry = re;
			this.background = new BlockSprite();
			this.nameLabel = new TextLabel(
					this.labelFontFor(re.item.getName()),
					re.item.getName());
			this.nameLabel.setBaseColor(16777215);
			// A level plate is shown only for items whose type is not 7 and whose rank is above 1.
			if ((re.item.getType() != 7)
					&& (re.item.getRank() > 1)) {
				this.icon = new LevelPlate(re.item);
			}
			// Claimed entries show the image through ImageFilter.toGrayscale with a green
			// (0x00FF00) label. Unclaimed ones show index + 1 before a fixed suffix, so index 0
			// shows 1. Only today's unclaimed entry gets the badge and the flashing marker.
			if (re.claimed) {
				Image g = ImageFilter.toGrayscale(re.item
						.getFont(), 255);
				this.imageView = new AnimationList(g);
				this.statusLabel = new TextLabel(this
						.labelFontFor("\u5df2\u9886\u53d6"), "\u5df2\u9886\u53d6");
				this.statusLabel.setBaseColor(65280);
			} else {
				this.imageView = new AnimationList(re.item
						.getFont());
				String sb = String.valueOf(re.index + 1) + "\u65e5\u5956\u52b1";
				this.statusLabel = new TextLabel(this
						.labelFontFor(sb), sb);
				this.statusLabel.setBaseColor(16777215);
				if (re.today) {
					this.badge = new ImageLayer(this.loadImage(
							"label_new.png", 6));
					this.newMarker = new RectFlashEffect(
							(this.background.getWidth() + 2),
							(this.background.getHeight() + 8));
				}
			}
			// The cell is 2 pixels wider and 8 taller than its background; the marker uses the
			// same size.
			this.setRect(this.posX, this.posY,
					(this.background.getWidth() + 2),
					(this.background.getHeight() + 8), this.alignment);
		}

		// characters beyond Latin-1 count as two when choosing the font
		private Font labelFontFor(String str) {
			char[] chars = str.toCharArray();
			int len = 0;
			int i = 0;
			while (i < chars.length) {
				if (chars[i] < 255) {
					++len;
				} else {
					len += 2;
				}
				++i;
			}
			// Totals above 10 use the smaller font: 5 wide characters count 10 and keep size 20,
			// while 6 count 12 and switch to size 18.
			return (len > 10) ? Fonts.fontSize18
					: Fonts.fontSize20;
		}

		@Override
		public void draw(Graphics g) {
			// While getNormalImage is true the background shifts 1 pixel right and down. The image
			// and labels move with it because they are placed from the background's position.
			if (this.getNormalImage()) {
				this.background.place(((this.getPosX()) + 1),
						((this.getPosY()) + 1),
						Graphics.HCENTER | Graphics.VCENTER);
			} else {
				this.background.place(this.getPosX(),
						this.getPosY(),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			this.background.draw(g);
			this.imageView.place(this.background.getPosX(), this.background
					.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			this.imageView.draw(g);
			this.nameLabel.place(this.background.getPosX(), ((this.background
					.getBottom()) - 4), Graphics.BOTTOM
					| Graphics.HCENTER);
			this.nameLabel.draw(g);
			if (this.icon != null) {
				this.icon
						.place(this.getRight(), ((this.getBottom()) - 28),
								Graphics.RIGHT | Graphics.BOTTOM);
				this.icon.draw(g);
			}
			this.statusLabel.place(this.background.getPosX(), ((this.background
					.getTop()) + 18), Graphics.HCENTER | Graphics.VCENTER);
			this.statusLabel.draw(g);
			if (this.badge != null) {
				this.badge.place(this.background.getRight(), this.background
						.getTop(), Graphics.TOP | Graphics.RIGHT);
				this.badge.draw(g);
			}
			if (this.newMarker != null) {
				this.newMarker.place(((this.background.getPosX()) + 1),
						this.background.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				this.newMarker.draw(g);
			}
		}

		public RewardEntry getItem() {
			return this.entry;
		}

	}

	/**
	 * Filled by the state reply; markTodayClaimed later changes claimed and today on the same
	 * object.
	 */
	private class RewardEntry {
		public boolean today;

		public BaseStats item;

		public boolean claimed;

		public int index;

		public byte type;

	}

	private void closeAndShowPromo() {
		GameMain.removeScreen(this);
		// Pushes the RechargeRewardScreen when there is no activity instance, or when its channel
		// id differs from 83.
		if ((GameActivity.getInstance() == null)
				|| (GameActivity.getInstance().getChannelID() != 83)) {
			GameMain.pushScreen(new RechargeRewardScreen());
		}
	}
}
