/*
 * Shows a scrollable ranking list under a title image. Building the screen creates a RankData,
 * which registers a message handler and sends a request. When the reply arrives, the handler
 * decodes the entries, adds them to the list through addEntries and sets loaded. draw calls
 * checkLoaded each frame, which latches finished, and isModal returns that flag, so a host such as
 * MainScene can tell when the data is in. Touch input goes to the inner RankList, which tracks one
 * pressed row and a scroll bar.
 */
package app.shop.tournament;

import app.game2.TimedBar;
import app.game4.GameMain;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.frame.ProgressBar;
import app.ui.listener.ViewListener;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.arena.ArenaData;
import game.ui.arena.RankRow;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import net.prinono.MessageHandler;
import app.model.BaseConfig;

public class RankScreen extends Sprite implements ViewListener {
	/**
	 * A list of RankRow items with a TimedBar scroll indicator; selectedItem is the row marked as
	 * pressed between press and release.
	 */
	private class RankList extends ListSprite {
		private RankRow selectedItem;
		private TimedBar scroller;
		private Image background;

		public RankList(final int x, final int y, final int width, final int height, final int anchor) {
			super(x, y, width, height, anchor);
			// The bar spans the list's height less 24.
			this.scroller = new TimedBar(this.getHeight() - 24);
			// One background image is built here and shared by every row the list receives.
			this.background = new ProgressBar(loadImage("rect7.png", 5), 860).getImage();
		}

		public void addEntry(final ArenaData arenaData) {
			// Wraps the entry in a row on the shared background and passes it to the inherited
			// draw overload that takes an item rather than a Graphics.
			super.draw(new RankRow(this.background, arenaData));
		}

		@Override
		public void draw(final Graphics graphics) {
			super.draw(graphics);
			// The bar is drawn only while getScrollOffset() is false; it is anchored at the list's
			// right edge and sized from the head item's top, the offset and the content height
			// measured against the list height.
			if (!this.getScrollOffset()) {
				this.scroller.place(this.getRight(), this.getPosY(), 3);
				this.scroller.adjust(this.getTop(), this.getHeadItem().getTop(), this.getOffset(), this.getHeight(), this.getContentHeight());
				this.scroller.draw(graphics);
			}
		}

		@Override
		public void press(final int x, final int y) {
			super.press(x, y);
			// A row is picked only when isScrolling() is true after the inherited press; the item
			// that setCount gives for the point, which may be null, becomes the pressed row.
			if (this.isScrolling()) {
				this.selectedItem = (RankRow) this.setCount(x, y);
				if (this.selectedItem != null) {
					this.selectedItem.setPressed(true);
				}
			}
		}

		@Override
		public void release(final int x, final int y) {
			super.release(x, y);
			// A tap counts only if the row's getNormalImage() is true and the release lands inside
			// that same row; otherwise the row stays marked.
			if (this.selectedItem != null && this.selectedItem.getNormalImage() && this.selectedItem.isInside(x, y)) {
				this.selectedItem.setPressed(false);
				this.onDeselect();
				this.selectedItem = null;
			}
		}

		private void onDeselect() {
		}

		@Override
		public void onReleased(final int x, final int y) {
			super.onReleased(x, y);
			// When setHGap(y) is true, any pressed row is unmarked without counting as a tap; the
			// bar's timer restarts whenever isScrolling() holds.
			if (this.setHGap(y) && this.selectedItem != null) {
				this.selectedItem.setPressed(false);
				this.selectedItem = null;
			}
			if (this.isScrolling()) {
				this.scroller.start();
			}
		}
	}

	/**
	 * Owns the ranking request; the handler writes entries first and loaded last, so a true loaded
	 * means entries is complete and already in the list.
	 */
	private class RankData {
		public ArenaData[] entries;
		public boolean loaded;

		public RankData() {
			try {
				// Register for the ranking response, then request it.
				GameMain.screenFont.registerHandler(new MessageHandler() {
					// Reply layout: an int entry count; for each entry a UTF name, a short, an int
					// points value and a byte-counted list of ints; then an int group count, with
					// gems, money and a byte-counted hero list in each group. Each entry's rank is
					// its zero-based read order.
					@Override
					public void handle(final ByteArrayInputStream byteArrayInputStream) {
						try {
							final ExtendedDataInput extendedDataInput = new ExtendedDataInput(byteArrayInputStream);
							RankData.this.entries = new ArenaData[extendedDataInput.readInt()];
							for (int i = 0; i < RankData.this.entries.length; ++i) {
								final ArenaData arenaData = new ArenaData();
								final BaseConfig heroConfig = new BaseConfig();
								heroConfig.setName(extendedDataInput.readUTF());
								heroConfig.setLineCount(extendedDataInput.readShort());
								arenaData.setPoints(extendedDataInput.readInt());
								final int[] eqValues = new int[extendedDataInput.readByte()];
								for (int j = 0; j < eqValues.length; ++j) {
									eqValues[j] = extendedDataInput.readInt();
								}
								heroConfig.setEqualizer(eqValues);
								arenaData.setRank(i);
								arenaData.setHero(heroConfig);
								RankData.this.entries[i] = arenaData;
							}
							final int groupCount = extendedDataInput.readInt();
							for (int k = 0; k < groupCount; ++k) {
								final int gems = extendedDataInput.readInt();
								final int money = extendedDataInput.readInt();
								final BaseStats[] heroes = new BaseStats[extendedDataInput.readByte()];
								for (int l = 0; l < heroes.length; ++l) {
									final int id = extendedDataInput.readInt();
									final String name = extendedDataInput.readUTF();
									final String description = extendedDataInput.readUTF();
									final byte type = extendedDataInput.readByte();
									// Level, quality and slot are read as unsigned bytes, so a raw
									// byte of -56 becomes 200.
									final int level = extendedDataInput.readByte() & 0xFF;
									final int quality = extendedDataInput.readByte() & 0xFF;
									final int experience = extendedDataInput.readInt();
									final byte element = extendedDataInput.readByte();
									final byte category = extendedDataInput.readByte();
									final short power = extendedDataInput.readShort();
									final int slot = extendedDataInput.readByte() & 0xFF;
									final byte state = extendedDataInput.readByte();
									final String iconName = extendedDataInput.readUTF();
									// Stays null for every other type, and a plain BaseStats is
									// used below instead; the common fields are then set on either
									// object in the same way.
									CharacterStats stats = null;
									// Type 7 carries an extra block of character values.
									if (type == 7) {
										stats = new CharacterStats();
										stats.setIceResist(extendedDataInput.readByte());
										stats.setStars(extendedDataInput.readByte());
										stats.setMoveSpeed(extendedDataInput.readShort());
										stats.setAttackSpeed(extendedDataInput.readShort());
										stats.setHitRate(extendedDataInput.readShort());
										stats.setDodgeRate(extendedDataInput.readShort());
										stats.setMinAttack(extendedDataInput.readShort());
										stats.setMaxAttack(extendedDataInput.readShort());
										stats.setDefense(extendedDataInput.readShort());
										stats.setAccuracy(extendedDataInput.readShort());
										stats.setEvasion(extendedDataInput.readShort());
										stats.setCritRate(extendedDataInput.readShort());
										stats.setCritDamage(extendedDataInput.readShort());
										stats.setSpeed(extendedDataInput.readShort());
										stats.setLuck(extendedDataInput.readShort());
										stats.setResistance(extendedDataInput.readShort());
										stats.setFireResist(extendedDataInput.readByte());
									}
									BaseStats baseStats;
									if ((baseStats = stats) == null) {
										baseStats = new BaseStats();
									}
									baseStats.setIconId(id);
									baseStats.setText(name);
									baseStats.setName(description);
									baseStats.setRank(type);
									baseStats.setSex((byte) level);
									baseStats.setMaxHp(quality);
									baseStats.setMp(experience);
									baseStats.setStar(element);
									baseStats.setSp(category);
									baseStats.setMaxSp(power);
									baseStats.setBaseAtk(slot);
									baseStats.setMaxExp(state);
									baseStats.setDescription(iconName);
									baseStats.loadFont();
									heroes[l] = baseStats;
								}
								// Group k belongs to entry k; groups beyond the entry count are
								// still read in full, which keeps the stream position correct, but
								// their values are dropped.
								if (k < RankData.this.entries.length) {
									final ArenaData arenaData2 = RankData.this.entries[k];
									arenaData2.setGems(gems);
									arenaData2.setMoney(money);
									arenaData2.setHeroes(heroes);
								}
							}
							extendedDataInput.close();
							// The list is filled before loaded is set, so finished can only latch
							// once the rows are already present.
							RankScreen.this.addEntries(RankData.this);
							RankData.this.loaded = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Runs after success and after a caught failure, so the handler is removed
						// after its first reply either way; after a failure loaded stays false and
						// isModal never turns true.
						GameMain.screenFont.unregisterHandler(this.prepare());
					}

					// The key this handler passes to unregisterHandler.
					@Override
					public String prepare() {
						return String.valueOf(141);
					}
				});
				// The request goes out only after the handler is in place.
				GameMain.screenFont.sendCommand((byte) -115);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Latched to true by checkLoaded once the data has loaded and never reset; isModal reports it.
	 */
	private boolean finished;
	private MainScene host;
	private Image titleImage;
	private RankList rankList;
	private RankData loader;

	public RankScreen(final MainScene host, final int x, final int y, final int width, final int height, final int anchor) {
		this.setRect(x, y, width, height, anchor);
		this.host = host;
		this.titleImage = this.loadImage("screen_title_rank_larger.png", 5);
		// The list sits 98 below the screen's top at a fixed size of 876 by 356.
		this.rankList = new RankList(this.getPosX(), this.getTop() + 98, 876, 356, 17);
		this.loader = new RankData();
	}

	/**
	 * Called from the reply handler with the filled RankData.
	 */
	private void addEntries(final RankData rankData) {
		for (int i = 0; i < rankData.entries.length; ++i) {
			this.rankList.addEntry(rankData.entries[i]);
		}
	}

	private void checkLoaded() {
		if (!this.finished && this.loader != null && this.loader.loaded) {
			this.finished = true;
		}
	}

	/**
	 * Presses outside the list are ignored, but release and onReleased below are always forwarded,
	 * so the list can clear a press even when the pointer ends up elsewhere.
	 */
	@Override
	public void press(final int x, final int y) {
		if (this.rankList.isInside(x, y)) {
			this.rankList.press(x, y);
		}
	}

	@Override
	public void draw(final Graphics graphics) {
		graphics.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
		this.rankList.draw(graphics);
		// Polled each frame; the first frame after loaded turns true sets finished.
		this.checkLoaded();
	}

	@Override
	public void release(final int x, final int y) {
		this.rankList.release(x, y);
	}

	@Override
	public void onReleased(final int x, final int y) {
		this.rankList.onReleased(x, y);
	}

	@Override
	public boolean isModal() {
		return this.finished;
	}
}
