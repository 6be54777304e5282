/*
 * Shows the tower screen: a panel of the player's tower counters, a ranking list with each floor's
 * monsters, and a reward-time label. Constructing FloorData and RankData registers message
 * handlers and sends requests at once (command 94 with subcommands 2 and 7, and command 127 with
 * subcommand 6). Their replies arrive later and set loaded flags. Each draw lays the panels out
 * and then calls refreshIfReady, which copies the data into the panels only once both flags are
 * set. The panel's buttons open confirmation dialogs that send more command 94 requests.
 * TowerResponseHandler turns those replies into messages, a purchase dialog, a recharge screen, or
 * a reset that asks for the counters again.
 */
package app.shop.ui;

import app.game2.TimedBar;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.ui.MenuButton;
import app.ui.listener.ViewListener;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntCommand24;
import game.ui.panel2.RechargeScreen;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.state.GameState;
import ui.panel.UnitSlot;
import app.ui.widget.LabeledFrame;
import app.digits.PercentDigits;
import app.ui.skill.NumberLabel;
import app.digits.NumberLabelC;
import app.ui.frame.ProgressBar;
import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.GameCanvas;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;

/**
 * Touch events go to both InfoPanel and RankPanel, and each decides for itself whether the point
 * concerns it.
 */
public class TowerScreen extends Sprite implements ViewListener {
	private StagePanel screen;
	private Image background;
	private InfoPanel infoPanel; 
	private RankPanel rankPanel;
	private TextLabel rewardText;
	/**
	 * Set once both data sets have been copied into the panels, and cleared by reset. isModal
	 * reports this value, so the screen counts as modal only while populated.
	 */
	private boolean initialized;
	private FloorData floorData;
	private RankData rankData;
	
	public TowerScreen(StagePanel screen,int x,int y,int width,int height,int style) {
		setRect(x, y, width, height, style);
		this.screen = screen;
		background = loadImage("screen_title_tower_larger.png", 5);
		infoPanel = new InfoPanel();
		rankPanel = new RankPanel();
		rewardText = new TextLabel(Fonts.fontSize24,"圣塔奖励发放时间：周日0点");
		rewardText.setBaseColor(0x77FF00);
		// Both constructors send network requests straight away, so GameMain.screenFont must be
		// usable before this screen is built.
		floorData = new FloorData();
		rankData = new RankData();
	}
	
	/**
	 * Runs on every draw and does nothing until both loaded flags are true, then fills the panels
	 * a single time. If the floor reply arrives first, draws keep skipping until the rank reply
	 * also lands. On a refill after reset, fillItems and setRankData only write into slots and
	 * rows that are still empty.
	 */
	private void refreshIfReady() {
		if(!initialized) {
			if(floorData.loaded&&rankData.loaded) {
				infoPanel.update(floorData);
				rankPanel.fillItems(floorData.floorMonsters);
				rankPanel.setRankData(rankData);
				initialized = true;
			}
		}
	}
	
	@Override
	public void press(int x, int y) {
		infoPanel.press(x, y);
		rankPanel.press(x, y);
	}

	@Override
	public void draw(Graphics g) {
		// Positions are recomputed from the screen's rectangle every frame, so moving this sprite
		// moves every child with it.
		g.drawImageAligned(background, getLeft() + 128, getTop() + 54, 3);
		infoPanel.place(getLeft() + 16, getPosY() - 4, 6);
		infoPanel.draw(g);
		rankPanel.place(getRight() - 16, getPosY() - 4, 10);
		rankPanel.draw(g);
		rewardText.place(getLeft()+280, getTop()+96, 36);
		rewardText.draw(g);
		// Once both async operations complete, refresh UI
		refreshIfReady();
	}

	@Override
	public void release(int x, int y) {
		infoPanel.release(x, y);
		rankPanel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		infoPanel.onReleased(x, y);
		rankPanel.onReleased(x, y);
	}

	@Override
	public boolean isModal() {
		return initialized;
	}

	/**
	 * Only the counters are requested again; the monster lists already held keep floorMonsters
	 * non-null. floorData.loaded therefore turns true as soon as the subcommand 2 reply is
	 * handled, and rankData.loaded stays true throughout.
	 */
	public void reset() {
		floorData.requestRefresh();
		initialized = false;
		screen.showOverlay();
	}

	/**
	 * Confirmation shown at the screen's centre, with the width and height each halved by >>1.
	 */
	private class ChallengeDialog extends BaseQuestScreen {
		public ChallengeDialog() {
			super.place(GameCanvas.screenWidth>>1,
					GameCanvas.screenHeight>>1, 3);
		}

		@Override
		protected String getTitle() {
			return "即将进入圣塔，是否继续？";
		}

		/**
		 * The handler is registered before the send so the reply to 94/1 is caught. The dialog
		 * removes itself whether or not the send threw.
		 */
		@Override
		protected void getRight() {
			try {
				GameMain.screenFont.registerHandler(new TowerResponseHandler());
				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameMain.removeScreen(this);
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}
	
	private class BuyChallengeDialog extends BaseQuestScreen {
		private int count;
		/**
		 * count is the price the server sent in a case 3 reply. For example, 20 puts 20 into the
		 * title between the two colour switches.
		 */
		public BuyChallengeDialog(int count) {
			this.count = count;
			super.place(GameCanvas.screenWidth>>1,
					GameCanvas.screenHeight>>1, 3);
		}

		@Override
		protected String getTitle() {
			// '¤' followed by a hex colour switches the text colour
			return new StringBuffer()
				.append("购买再次挑战次数需")
				.append('\u00a4')
				.append("6666cc")
				.append(count)
				.append("宝石")
				.append('\u00a4')
				.append("ffffff")
				.append("，确定吗？")
				.toString();
		}

		@Override
		protected void getRight() {
			// The wait screen shown here is hidden by TowerResponseHandler.handle once the reply
			// is processed.
			try {
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(new TowerResponseHandler());
				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 4);
			} catch (IOException e) {
				e.printStackTrace();
			}
			GameMain.removeScreen(this);
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	/**
	 * Answers replies keyed "94". handle unregisters itself first, so each registration serves one
	 * reply. The first byte says which request is being answered: 1 is a challenge result, 3 is a
	 * purchase price, and 4 is a purchase result. Any other first byte shows nothing. The wait
	 * screen is hidden at the end even if parsing throws.
	 */
	private class TowerResponseHandler implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(94);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput dis = new ExtendedDataInput(buffer);
				switch (dis.readByte()) {
				case 1:
					switch (dis.readByte()) {
					// Code 0 means the challenge was accepted, so no message is shown.
					case 0: break;
					case 1: Fonts.broadcastMessage("您现在正忙", 2);
						break;
					case 2: Fonts.broadcastMessage("您处于队伍当中，只接受个人挑战", 2);
						break;
					case 3: Fonts.broadcastMessage("可挑战次数已达上限", 2);
						break;
					default: Fonts.broadcastMessage("挑战塔发生未知错误", 2);
						break;
					}
					break;
				case 3:
					// BuyButton sends 94/3, and the server answers with the gem cost. Confirming
					// the dialog opened here sends 94/4.
					int buyCost = dis.readInt();
					GameMain.pushScreen(new BuyChallengeDialog(buyCost));
					break;
				case 4:
					switch (dis.readByte()) {
					case 0:
						// On success the game state is synced and the counters are requested
						// again, so the remaining-times row picks up the bought attempt on a later
						// draw.
						GameState.sync();
						reset();
						Fonts.broadcastMessage("购买成功", 2);
						break;
					case 1: Fonts.broadcastMessage("今日购买次数已达上限", 2);
						break;
					case 2: GameMain.pushScreen(new RechargeScreen(1));
						break;
					default: Fonts.broadcastMessage("挑战塔发生未知错误", 2);
						break;
					}
					break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Fonts.hideWaitScreen();
		}

	}

	/**
	 * Holds five label/value rows stacked at the top and two framed buttons anchored to the bottom
	 * edge.
	 */
	private class InfoPanel extends Sprite {
		private InfoRow[] rows;
		private LabeledFrame buyInfoText;
		private LabeledFrame challengeButton;

		public InfoPanel() {
			this.setRect(posX, posY, 440, 340, alignment);
			rows = new InfoRow[5];
			rows[0] = new InfoRow(loadImage("word_floor.png", 7),
					new PercentDigits("1"));
			rows[1] = new InfoRow(loadImage("word_integral.png",
					7), new PercentDigits("0"));
			rows[2] = new InfoRow(loadImage("word_now_integral.png",
					7), new PercentDigits("0"));
			rows[3] = new InfoRow(loadImage("word_challenge_times.png",
					7), new PercentDigits("0"));
			rows[4] = new InfoRow(loadImage("word_last_times.png",
					7), new PercentDigits("0"));
			// challengeButton carries BuyButton and gets its text in update. buyInfoText carries
			// ChallengeButton and keeps fixed text.
			challengeButton = new LabeledFrame(458, 72, "", new BuyButton());
			buyInfoText = new LabeledFrame(458, 72, "圣塔中每层怪物会逐渐增强，并且不会触发精华恢复",
					new ChallengeButton());
		}

		@Override
		public void press(int x, int y) {
			challengeButton.press(x, y);
			buyInfoText.press(x, y);
		}

		@Override
		public void release(int x, int y) {
			challengeButton.release(x, y);
			buyInfoText.release(x, y);
		}

		/**
		 * Each row gets a new digits sprite built from the value. Row 0 shows floor and row 2
		 * shows nowIntegral, in the order the fields are read from the reply.
		 */
		public void update(FloorData floorData) {
			rows[0].setValue(new PercentDigits(String.valueOf(
					floorData.floor)));
			rows[1].setValue(new PercentDigits(String.valueOf(
					floorData.integral)));
			rows[2].setValue(new PercentDigits(String.valueOf(
					floorData.nowIntegral)));
			rows[3].setValue(new PercentDigits(String.valueOf(
					floorData.usedTimes)));
			// Remaining attempts are the base times plus bought times minus used times. For
			// example, 3 + 1 - 2 shows 2.
			rows[4].setValue(new PercentDigits(String.valueOf(
					floorData.challengeTimes + floorData.boughtTimes
							- floorData.usedTimes)));
			// The purchasable count is maxTimes minus boughtTimes. For example, 5 - 1 shows 4.
			challengeButton.setText("您可以购买继续挑战的机会$剩余可购买次数："
							+ (floorData.maxTimes - floorData.boughtTimes));
		}

		@Override
		public void draw(Graphics g) {
			for (int i = 0; i < rows.length; i++) {
				// Rows sit 36 px apart and are 32 px tall, so the five rows leave 4 px gaps
				// between them.
				rows[i].place(getLeft(), getTop() + i * 36,
						20);
				rows[i].draw(g);
			}
			buyInfoText.place(getPosX(), getBottom(), 33);
			buyInfoText.draw(g);
			// This is placed relative to buyInfoText's top, so buyInfoText must be placed first in
			// each frame.
			challengeButton.place(getPosX(), buyInfoText.getTop() - 8,
					33);
			challengeButton.draw(g);
		}

		private class ChallengeButton extends MenuButton {
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.pushScreen(new ChallengeDialog());
			}

			@Override
			public Image createIcon() {
				return loadImage("function_icon_challenge.png", 5);
			}
		}

		private class BuyButton extends MenuButton {
			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				Fonts.showWaitScreen();
				try {
					GameMain.screenFont.registerHandler(new TowerResponseHandler());
					GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Image createIcon() {
				return loadImage("function_icon_buy.png", 5);
			}
		}
	}

	/**
	 * A label image with a separator line and a value sprite to its right. labelWidth is the x
	 * offset of the label from the row's left edge.
	 */
	private class InfoRow extends Sprite {
		private final int labelWidth = 112;
		private ImageLayer labelImage;
		private ImageLayer lineImage;
		private Sprite valueRow;

		public InfoRow(Image icon, Sprite valueRow) {
			labelImage = new ImageLayer(icon);
			this.valueRow = valueRow;
			if (valueRow != null) {
				// The line image exists only when the row was built with a non-null value, which
				// every row in InfoPanel is.
				lineImage = new ImageLayer(loadImage("line5.png", 5));
			}
			setRect(posX, posY, 320, 32, alignment);
		}

		public void setValue(Sprite valueRow) {
			this.valueRow = valueRow;
		}

		@Override
		public void draw(Graphics g) {
			labelImage.place(getLeft() + labelWidth, getBottom(), 40);
			labelImage.draw(g);
			if (valueRow != null) {
				// Positions are chained: the line is placed from the label's right edge, and the
				// value 24 px right of the line's left edge.
				lineImage.place(labelImage.getRight() - 8, getBottom(), 36);
				lineImage.draw(g);
				valueRow.place(lineImage.getLeft() + 24, labelImage.getPosY(),
						6);
				valueRow.draw(g);
			}
		}
	}

	/**
	 * Ranking panel: a list of ten pre-made RankItem rows with a scroll bar, a framed panel with
	 * the reward tiers text, and a label with the player's own rank.
	 */
	private class RankPanel extends Sprite {
		private ImageLayer titleText;
		private ImageLayer lineImage;
		private Image titleImage;
		private Image itemFrame;
		private ListSprite rankList;
		private TimedBar scrollBar;
		private ScrollPanel closeButton;
		private FrameSprite frame;
		private TextLabel myRankText;

		public RankPanel() {
			setRect(posX, posY, 496, 340, alignment);
			rankList = new ListSprite(width - 16, 219);
			// The bar is six sevenths of the list height. With a height of 219, that is 1314 / 7 =
			// 187 by integer division.
			scrollBar = new TimedBar(rankList.getHeight() * 6 / 7);
			titleImage = new ProgressBar(loadImage("block.png", 5),
					rankList.getWidth() - 204).getImage();
			itemFrame = loadImage("block.png", 5);
			frame = new FrameSprite(loadImage("frame.png", 0x2F), getWidth() + 24, 80);
			closeButton = new ScrollPanel(frame.getWidth() - 64, frame
					.getHeight() - 24);
			StringBuffer buffer = new StringBuffer();
			buffer.append("第11~15名：10宝石、1日会员x2、时间水晶x3").append('$')
					.append("第15~20名：5宝石、1日会员x2、时间水晶x3").append('$')
					.append("第21~25名：1日会员x2、时间水晶x3").append('$')
					.append("第26~30名：1日会员x1、时间水晶x3").append('$')
					.append("第31~35名：1日会员x1、时间水晶x2").append('$')
					.append("第36~40名：1日会员x1、时间水晶x1").append('$')
					.append("第41~50名：1日会员x1");
			TextLabel rulesText = new TextLabel(Fonts.fontSize20,
					buffer.toString(), closeButton.getWidth(), 8);
			rulesText.setBaseColor(0xffff00);
			closeButton.addItem(rulesText);
			// The ten rows are numbered 1 to 10 when created. Received data only fills these rows,
			// so no further rows are ever added.
			for (int i = 0; i < 10; i++) {
				rankList.draw(new RankItem(i + 1, rankList.getWidth(),
						this.titleImage, itemFrame));
			}
			titleText = new ImageLayer(loadImage("word_title_rank.png",
					7));
			lineImage = new ImageLayer(loadImage("line2.png", 5));
		}

		@Override
		public void press(int x, int y) {
			// A press goes to the list if inside it, otherwise to the rules panel, never to both.
			if (rankList.isInside(x, y)) {
				rankList.press(x, y);
			} else if (closeButton.isInside(x, y)) {
				closeButton.press(x, y);
			}
		}

		public void addEntry(RankEntry entry) {
			// Gives the entry to the first row in the returned vector whose entry is still null.
			// If no row is empty, the entry is not shown.
			Vector itemList = rankList.clear();
			for (int i = 0; i < itemList.size(); i++) {
				RankItem item = (RankItem) itemList.elementAt(i);
				if (item.entry == null) {
					item.setEntry(entry);
					break;
				}
			}
		}

		/**
		 * Floor i's monsters go into row i. Each row has three slots, so addItem drops any monster
		 * past the third on a floor.
		 */
		public void fillItems(Vector[] floors) {
			for (int i = 0; i < Math.min(floors.length, rankList
					.isScrollable()); i++) {
				RankItem item = (RankItem) rankList.getItem(i);
				for (int j = 0; j < floors[i].size(); j++) {
					item.addItem((BaseStats) floors[i].elementAt(j));
				}
			}
		}

		public void setRankData(RankData rankData) {
			// If no case 6 reply was parsed, entries stays null and myRankText is never created,
			// so draw skips the rank label.
			if (rankData.entries != null) {
				for (int i = 0; i < rankData.entries.length; i++) {
					addEntry(rankData.entries[i]);
				}
				// -1 means the player is unranked. Otherwise the number is shown, for example "第 7
				// 位" for rank 7.
				if (rankData.myRank == -1) {
					myRankText = new TextLabel(Fonts.fontSize24, "· 您当前还没有排名");
				} else {
					myRankText = new TextLabel(Fonts.fontSize24, "· 您当前排在第 "
									+ rankData.myRank + " 位");
				}
				myRankText.setBaseColor(0xffffff);
			}
		}

		@Override
		public void draw(Graphics g) {
			titleText.place(getLeft(), getTop(), 20);
			titleText.draw(g);
			lineImage.place(getLeft(), titleText.getBottom() + 4, 20);
			lineImage.draw(g);
			rankList.place(getLeft(), getTop() + 36, 20);
			rankList.draw(g);
			if (!rankList.getScrollOffset()) {
				scrollBar.place(rankList.getRight() + 6, rankList.getPosY(),
						3);
				scrollBar.adjust(rankList.getTop(), rankList.getHeadItem().getTop(),
						rankList.getOffset(), rankList.getHeight(), rankList
								.getContentHeight());
				scrollBar.draw(g);
			}
			frame.place(getPosX(), getBottom(), 33);
			frame.draw(g);
			closeButton.place(frame.getPosX(), frame.getPosY(), 3);
			closeButton.draw(g);
			if (myRankText != null) {
				myRankText.place(lineImage.getRight() - 16, lineImage.getTop()
						- 2, 40);
				myRankText.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			rankList.release(x, y);
			closeButton.release(x, y);
		}

		@Override
		public void onReleased(int x, int y) {
			rankList.onReleased(x, y);
			if (rankList.isScrolling()) {
				// The scroll bar's timer restarts whenever a release leaves the list scrolling.
				scrollBar.start();
			}
			closeButton.onReleased(x, y);
		}

		/**
		 * One ranking row: a frame, a rank icon with its number, three monster slots, and a name
		 * and score once an entry is set.
		 */
		private class RankItem extends Sprite {
			private NumberLabelC scoreText;
			private TextLabel nameLabel;
			private RankEntry entry;
			private ImageLayer frame;
			private UnitSlot[] slots;
			private ImageLayer icon;
			private NumberLabel rankText;
			private ImageLayer coinIcon;

			public RankItem(int rank, int width, Image icon, Image slot) {
				// Row height is the frame image height plus 8. The icon parameter is the panel's
				// titleImage.
				setRect(posX, posY, width, icon.getHeight() + 8, alignment);
				frame = new ImageLayer(icon);
				slots = new UnitSlot[3];
				for (int i = 0; i < slots.length; i++) {
					slots[i] = new UnitSlot(slot);
				}
				this.icon = new ImageLayer(loadImage("no1.png", 8));
				rankText = new NumberLabel(rank);
				coinIcon = new ImageLayer(loadImage("word_jf.png", 7));
			}

			@Override
			public void press(int x, int y) {
				// Only the first slot containing the point is marked pressed.
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].isInside(x, y)) {
						slots[i].setPressed(true);
						break;
					}
				}
			}

			public void addItem(BaseStats item) {
				for (int i = 0; i < slots.length; i++) {
					// Fills the first empty slot and leaves the item out when all three are taken.
					if (slots[i].getData() == null) {
						slots[i].setData(item);
						slots[i].clearInfo();
						break;
					}
				}
			}

			public void setEntry(RankEntry entry) {
				this.entry = entry;
				this.nameLabel = new TextLabel(Fonts.fontSize20, entry.name);
				nameLabel.setBaseColor(0xffffff);
				// The value shown beside the points icon is the entry's score.
				this.scoreText = new NumberLabelC(String.valueOf(entry.score));
			}

			@Override
			public void draw(Graphics g) {
				frame.place(getLeft(), getTop(), 20);
				frame.draw(g);
				icon.place(getLeft() + 12, frame.getPosY() - 10, 6);
				icon.draw(g);
				rankText.place(icon.getRight(), icon.getPosY(), 6);
				rankText.draw(g);
				for (int i = 0; i < slots.length; i++) {
					int j = slots.length - 1 - i;
					// Slots are laid out from the right: i = 0 puts slots[2] at the right edge,
					// slots[1] 68 px left of it, and slots[0] 136 px left, so they read left to
					// right.
					slots[j].place(getRight() - i * 68, getTop(), 24);
					slots[j].draw(g);
				}
				// The name and score stay hidden until setEntry has run for this row.
				if (nameLabel != null) {
					nameLabel.place(getLeft() + 108, rankText.getPosY(),
							6);
					nameLabel.draw(g);
				}
				if (scoreText != null) {
					coinIcon.place(frame.getRight() - 96, frame.getBottom() - 8,
							40);
					coinIcon.draw(g);
					scoreText.place(frame.getRight() - 16, coinIcon.getBottom(),
							40);
					scoreText.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				for (int i = 0; i < slots.length; i++) {
					// A tap on an enabled slot plays a sound, and if the slot holds data it opens
					// the item info for its getMp value, which FloorDataHandler set from bookId.
					if (slots[i].isEnabled()) {
						if (slots[i].isInside(x, y)) {
							SoundEffects
									.playSound((byte) 4, 1);
							if (slots[i].getData() != null) {
								GameMain.pushScreen(new ItemInfoScreen(
										new IntCommand24(
										     slots[i].getData().getMp())));
							}
						}
					}
					// Every slot's pressed state is cleared on release, whether or not it was hit.
					slots[i].setPressed(false);
				}
			}

			@Override
			public void onReleased(int x, int y) {
				// Whenever rankList.setHGap(y) returns true, all pressed states are dropped.
				if (rankList.setHGap(y)) {
					for (int i = 0; i < slots.length; i++) {
						slots[i].setPressed(false);
					}
				}
			}

		}

	}

	/**
	 * Rank data is requested with 127/6 on construction. loaded is set only when the handler
	 * reaches the end without an exception, and otherwise refreshIfReady keeps waiting.
	 */
	private class RankData {
		public RankEntry[] entries;
		public int myRank;
		public boolean loaded;

		public RankData() {
			try {
				GameMain.screenFont.registerHandler(new RankDataHandler());
				GameMain.screenFont.sendCommandWithValue(
						(byte) 127,
						(byte) 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class RankDataHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(127);
			}

			@Override
			public void handle(ByteArrayInputStream buffer) {
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput dis = new ExtendedDataInput(buffer);
					// Only a reply starting with 0 and then 6 fills the fields. Any other reply
					// leaves entries null but still marks the data loaded.
					switch (dis.readByte()) {
					case 0:
						switch (dis.readByte()) {
						case 6:
							// The stream is read in order, so the field order below must match the
							// reply exactly. A count of 3 reads three entries, then myRank.
							entries = new RankEntry[dis.readInt()];
							for (int i = 0; i < entries.length; i++) {
								RankEntry entry = new RankEntry();
								entry.isVip = dis.readByte()==1;
								entry.name = dis.readUTF();
								entry.rank = dis.readShort();
								entry.score = dis.readInt();
								entry.floor = dis.readInt();
								entry.time = dis.readInt();
								entry.tier = dis.readInt();
								entry.reward = dis.readInt();
								entry.level = dis.readByte();
								entry.note = dis.readUTF();
								entries[i] = entry;
							}
							myRank = dis.readInt();
							break;
						}
						break;
					}
					dis.close();
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Plain holder for one ranking entry. This screen displays only name and score.
	 */
	private class RankEntry {
		public boolean isVip;
		public String name;
		public int rank;
		public int score;
		public int floor;
		public int time;
		public int tier;
		public int reward;
		public int level;
		public String note;

	}

	/**
	 * Holds the player's tower counters and each floor's monster list. The constructor sends 2 and
	 * 7 under a single handler registration, and that handler never unregisters itself, so it
	 * parses both replies.
	 */
	private class FloorData {
		public int floor;
		public int integral;
		public int nowIntegral;
		public int challengeTimes;
		public int usedTimes;
		public int maxTimes;
		public int boughtTimes;
		public Vector[] floorMonsters;
		public boolean loaded;

		public FloorData() {
			try {
				GameMain.screenFont.registerHandler(new FloorDataHandler());
				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 2);
				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 7);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Re-requests only the counters. loaded stays false until the handler runs again.
		 */
		public void requestRefresh() {
			loaded = false;
			try {
				GameMain.screenFont.registerHandler(new FloorDataHandler());
				GameMain.screenFont.sendCommandWithValue((byte) 94, (byte) 2);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private class FloorDataHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(94);
			}

			@Override
			public void handle(ByteArrayInputStream buffer) {
				try {
					ExtendedDataInput dis = new ExtendedDataInput(buffer);					
					int msg = dis.readByte();
					switch (msg) {
					case 2:
						floor = dis.readInt();
						integral = dis.readInt();
						nowIntegral = dis.readInt();
						// The four counters come as signed bytes.
						challengeTimes = dis.readByte();
						usedTimes = dis.readByte();
						maxTimes = dis.readByte();
						boughtTimes = dis.readByte();
						break;
					case 7:
						int floorCount = dis.readByte();
						// A vector is made for every floor before parsing, so each index is
						// non-null even if a floor sends no monsters.
						floorMonsters = new Vector[floorCount];
						for (int i = 0; i < floorMonsters.length; i++) {
							floorMonsters[i] = new Vector();
						}
						for (int i = 0; i < floorCount; i++) {
							// Floors are numbered from 1 in the reply. An out-of-range number
							// stops reading the remaining floors: with floorCount 3, a floor byte
							// of 4 becomes 3, which is above 2, so reading stops and lists already
							// filled are kept.
							int floor = dis.readByte() - 1;
							if (floor < 0 || floor > (floorCount - 1)) {
								break;
							}
							// Masking with 0xFF reads the count as 0 to 255 instead of a negative
							// byte.
							int cardCount = dis.readByte() & 0xFF;
							for (int j = 0; j < cardCount; j++) {
								int bookId = dis.readInt();
								String uid = dis.readUTF();
								String name = dis.readUTF();
								byte type = dis.readByte();
								int rank = dis.readByte()&0xFF;
								int spriteId = dis.readInt();
								int level = dis.readByte()&0xFF;
								int exp = dis.readInt();
								byte sex = dis.readByte();
								byte attrType = dis.readByte();
								short atk = dis.readShort();
								int def = dis.readByte()&0xFF;
								byte appearState = dis.readByte();
								String desc = dis.readUTF();
								byte size = dis.readByte();
								BaseStats itemState;
								// Only type 7 carries the extra character block, read in this
								// fixed order. Every other type goes straight to the fields shared
								// by all items.
								if (type == 7) {
									itemState = new CharacterStats();
									CharacterStats characterState = ((CharacterStats) itemState);
									characterState.setIceResist(dis.readByte());
									characterState.setStars(dis.readByte());
									characterState.setMoveSpeed(dis.readShort());
									characterState.setAttackSpeed(dis.readShort());
									characterState.setHitRate(dis.readShort());
									characterState.setDodgeRate(dis.readShort());
									characterState.setMinAttack(dis.readShort());
									characterState.setMaxAttack(dis.readShort());
									characterState.setDefense(dis.readShort());
									characterState.setAccuracy(dis.readShort());
									characterState.setEvasion(dis.readShort());
									characterState.setCritRate(dis.readShort());
									characterState.setCritDamage(dis.readShort());
									characterState.setSpeed(dis.readShort());
									characterState.setLuck(dis.readShort());
									characterState.setResistance(dis.readShort());
									characterState.setFireResist(dis.readByte());
									characterState.setMagicAttack(dis.readShort());
									characterState.setMagicDefense(dis.readShort());
									characterState.setShieldRate(dis.readByte());
								} else {
									itemState = null;
								}
								if (itemState == null) {
									itemState = new BaseStats();
								}
								itemState.setMp(bookId);
								itemState.setText(uid);
								itemState.setName(name);
								itemState.setType(type);
								itemState.setRank((byte) rank);
								itemState.setIconId(spriteId);
								itemState.setStar((byte) level);
								itemState.setMaxExp(exp);
								itemState.setSex(sex);
								itemState.setElement(attrType);
								itemState.setBaseAtk(atk);
								itemState.setBaseDef(def);
								itemState.setLocked(appearState);
								itemState.setDescription(desc);
								itemState.setWidth(size);
								itemState.loadFont();
								// Each monster is appended to its floor's list, so the list order
								// is the order of the reply.
								floorMonsters[floor].addElement(itemState);
							}
						}
						break;
					}
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The counters alone do not make the screen ready: the monster lists must be in too.
				loaded = floorMonsters != null;
			}
		}
	}

}
