/*
 * Implements the arena panel. On creation it shows a locked notice when FeatureUnlock rejects
 * feature 8; otherwise it asks the server for the arena state, and the reply chooses between a
 * countdown until opening and the live team list. Once the list is live, buildUi creates the
 * challenge list and a menu of back, join/leave and refresh buttons, and reset sends a
 * TeamListRequest whose reply handler replaces, appends or inserts teams. Tapping a team opens a
 * confirm screen that sends a challenge, and the join button opens a dialog that sends join or
 * leave commands. The handlers share teamCount, pendingRequest, closed and toggleButton with the
 * panel, and each one unregisters its own key once it handles a reply.
 */
package app.shop.tournament;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.proto.NameplateSprite;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.PanelFrame;
import app.ui.frame.ProgressBar;
import app.ui.listener.ViewListener;
import app.ui.team.TeamScreen;
import app.ui.widget.button.themed.TextButton;
import game.ui.arena.ConfirmDialog;
import game.ui.arena.LeaderInfo;
import app.shop.tournament.MainScene;
import game.ui.arena.PlayerData;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Touch input is passed on only while no locked notice is shown, the arena is open and no reject
 * panel exists, and isModal reports the closed flag.
 */
public class SportsPanel extends Sprite implements ViewListener {

	/**
	 * Created in buildUi and null before that, which is why the input and draw paths check
	 * inSportsRoom before touching it.
	 */
	private ChallengeList teamList;
	private ButtonList menu;
	/**
	 * Offset written into every team list request: replaceTeams sets it to the reply length,
	 * appendTeams adds to it, and insertTeams subtracts from it, clamped at zero.
	 */
	private int teamCount;
	/**
	 * The newest request; showRulesOnce reads its loaded flag to decide when to set closed.
	 */
	private TeamListRequest pendingRequest;
	/**
	 * Keeps the rules dialog to one push over the life of the panel.
	 */
	private boolean rulesShown;
	private TextButton toggleButton;
	/**
	 * Non-null only when the player is in a room group whose first member is someone else; while
	 * set, it blocks all list and menu input.
	 */
	private RejectPanel rejectPanel;
	private CountdownPanel countdown;
	/**
	 * Set when the state reply reports no time left, or when CountdownPanel reaches zero.
	 */
	private boolean inSportsRoom;
	private final byte channelId = 10;
	private MainScene parentScreen;
	private Image titleImage;
	private NoticeBanner lockedNotice;
	/**
	 * Returned by isModal. It is set when the panel is locked, while the countdown runs, and after
	 * a team list reply has loaded; reset clears it.
	 */
	private boolean closed;

	/**
	 * When feature 8 can be unlocked, the arena state is requested. Otherwise a banner with the
	 * unlock description is built and the panel is marked closed, so requestState is not called.
	 */
	public SportsPanel(MainScene parent, int x, int y, int width, int height, int alignment) {
		super();
		setRect(x, y, width, height, alignment);
		this.parentScreen = parent;
		titleImage = loadImage("screen_title_sports_larger.png", 5);
		if (FeatureUnlock.canUnlock(8)) {
			requestState();
		} else {
			lockedNotice = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(8));
			closed = true;
		}
	}

	/**
	 * Runs from the state reply or from CountdownPanel.tick once the arena opens, and it must run
	 * before any input or drawing touches teamList or menu. It ends with reset, which sends the
	 * first team list request at offset zero.
	 */
	private synchronized void buildUi() {
		teamList = new ChallengeList(getPosX(), getTop() + 98, 876, 356, Graphics.HCENTER | Graphics.TOP);
		toggleButton = new JoinButton();
		menu = new ButtonList();
		menu.add(new BackButton());
		menu.add(toggleButton);
		menu.add(new RefreshButton());
		// Only the room's first member may use the panel; any other member gets the reject panel,
		// which blocks input and also stops the rules dialog.
		if (BattleScene.player.roomGroup != null &&
				!BattleScene.player.roomGroup.getMemberAt(0).getCharacterName().equals(BattleScene.player.getCharacterName())) {
			rejectPanel = new RejectPanel();
		}
		TeamScreen.overlay.registerHandlers();
		reset();
	}

	/**
	 * Registers a handler under key 238 before sending command -18 with bytes 1 and 0, so a fast
	 * reply still finds its handler. The handler skips two bytes and reads a long; zero or less
	 * opens the list, and a positive value starts a CountdownPanel with that many milliseconds.
	 */
	private void requestState() {
		try {
			GameMain.screenFont.registerHandler(new MessageHandler() {

				@Override
				public String prepare() {
					return String.valueOf(238);
				}

				@Override
				public void handle(ByteArrayInputStream input) {
					// Unregistered before anything else so that the key is free when buildUi,
					// through reset, registers TeamListRequest's handler under the same key 238.
					GameMain.screenFont.unregisterHandler(prepare());
					try {
						ExtendedDataInput reader = new ExtendedDataInput(input);
						reader.readByte();
						reader.readByte();
						// a positive value is the time left until the arena opens
						long until = reader.readLong();
						inSportsRoom = until <= 0;
						if (inSportsRoom) {
							buildUi();
						} else {
							countdown = new CountdownPanel(until);
							closed = true;
						}
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(buf);
			out.writeByte(1);
			out.writeByte(0);
			byte[] payload = buf.toByteArray();
			out.close();
			buf.close();
			GameMain.screenFont.sendCommandWithData((byte) -18, payload);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Called on every draw while the arena is open. It marks the panel closed once the pending
	 * team list has loaded. On its first call it pushes the rules dialog, but only when the
	 * overlay level is nonzero and no reject panel exists.
	 */
	private void showRulesOnce() {
		if (!closed && pendingRequest != null && pendingRequest.loaded) {
			closed = true;
		}
		if (false == rulesShown) {
			rulesShown = true;
			if (TeamScreen.overlay.level != 0 && rejectPanel == null) {
				GameMain.pushScreen(new CompetitionDialog(false));
			}
		}
	}

	/**
	 * Clears closed, starts the parent transition and replaces pendingRequest with a mode-0
	 * request at offset zero, whose reply rebuilds the whole list. It is used by buildUi, the
	 * refresh button and the join and leave handlers on success.
	 */
	private void reset() {
		closed = false;
		parentScreen.beginTransition();
		teamCount = 0;
		pendingRequest = new TeamListRequest(0);
	}

	/**
	 * A press goes to the list if the point is inside it, otherwise to the menu if the point is
	 * inside that.
	 */
	@Override
	public void press(int x, int y) {
		if (lockedNotice == null && inSportsRoom && rejectPanel == null) {
			if (teamList.isInside(x, y)) {
				teamList.press(x, y);
			} else if (menu.isInside(x, y)) {
				menu.press(x, y);
			}
		}
	}

	/**
	 * The title is always drawn; after it comes the locked banner, or the live list with its menu,
	 * or the countdown if one exists. The menu is placed again on every frame, so it follows the
	 * panel's right edge.
	 */
	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, Graphics.HCENTER | Graphics.VCENTER);
		if (lockedNotice == null) {
			if (inSportsRoom) {
				teamList.draw(g);
				menu.place(getRight() - 16, getTop() + 96, Graphics.RIGHT | Graphics.BOTTOM);
				menu.draw(g);
				if (rejectPanel != null) {
					rejectPanel.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					rejectPanel.draw(g);
				}
				// Called after the list and panels are drawn, on every frame while the arena is
				// open.
				showRulesOnce();
			} else if (countdown != null) {
				countdown.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				countdown.draw(g);
			}
		} else {
			lockedNotice.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			lockedNotice.draw(g);
		}
	}

	/**
	 * Unlike press, release is passed to both the list and the menu whatever the position.
	 */
	@Override
	public void release(int x, int y) {
		if (lockedNotice == null && inSportsRoom && rejectPanel == null) {
			teamList.release(x, y);
			menu.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (lockedNotice == null && inSportsRoom && rejectPanel == null) {
			teamList.onReleased(x, y);
		}
	}

	@Override
	public boolean isModal() {
		return closed;
	}

	/**
	 * Scrollable list of LeaderInfo rows. teamsByName tracks the names on screen, and the row
	 * count is held near maxItems by dropping rows from the far end. Pulling past either end asks
	 * for another page, and tapping a row opens ChallengeConfirm.
	 */
	private class ChallengeList extends ListSprite {

		private LeaderInfo selected;
		/**
		 * After each add, if isScrollable exceeds 30, one row is dropped from the end opposite the
		 * one being filled.
		 */
		private final byte maxItems;
		private TimedBar scrollBar;
		private Image rowBackground;
		/**
		 * Keys are team names, so a team already listed is not added a second time; evicted rows
		 * have their names removed so they can come back later.
		 */
		private Hashtable teamsByName;
		private ImageLayer stripImage;
		private TextLabel topHint;
		private TextLabel bottomHint;

		public ChallengeList(int x, int y, int width, int height, int alignment) {
			super(x, y, width, height, alignment);
			maxItems = 30;
			scrollBar = new TimedBar(getHeight() - 24);
			// One background image is shared by every row.
			rowBackground = new ProgressBar(loadImage("rect7.png", 5), 860).getImage();
			teamsByName = new Hashtable();
			stripImage = new ImageLayer(ImageLoader.acquireImage("strip11.png", 5));
			topHint = new TextLabel(Fonts.fontSize18, "松开手指即更新");
			topHint.setBaseColor(0xffffff);
			bottomHint = new TextLabel(Fonts.fontSize18, "松开手指即更新");
			bottomHint.setBaseColor(0xffffff);
		}

		private void confirmChallenge(LeaderInfo leader) {
			GameMain.pushScreen(new ChallengeConfirm(leader));
		}

		/**
		 * If super.press leaves the list scrolling, the row under the point is looked up and
		 * highlighted; release confirms it only if it is still highlighted and under the finger.
		 */
		@Override
		public void press(int x, int y) {
			super.press(x, y);
			if (isScrolling()) {
				selected = (LeaderInfo) setCount(x, y);
				if (selected != null) {
					selected.setHighlighted(true);
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			super.draw(g);
			// The scroll bar is shown only while getScrollOffset is false, sized from the first
			// row's top, the offset and the content height.
			if (getScrollOffset() == false) {
				scrollBar.place(getRight(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				scrollBar.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
				scrollBar.draw(g);
			}
			// While relayout is true, a strip with a hint is drawn 64 pixels above the first row
			// and another 64 pixels below the last row, clipped to the list area.
			if (relayout()) {
				g.clipRect(getLeft(), getTop(), getWidth(), getHeight());
				Sprite first = getHeadItem();
				stripImage.place(getPosX(), first.getTop() - 64, Graphics.HCENTER | Graphics.VCENTER);
				stripImage.draw(g);
				topHint.place(stripImage.getPosX(), stripImage.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				topHint.draw(g);
				Sprite last = getItems();
				stripImage.place(getPosX(), last.getBottom() + 64, Graphics.HCENTER | Graphics.VCENTER);
				stripImage.draw(g);
				bottomHint.place(stripImage.getPosX(), stripImage.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
				bottomHint.draw(g);
				Fonts.drawBackground(g);
			}
		}

		/**
		 * Reply to a mode-1 request, made when the list is pulled past its bottom. New names go at
		 * the end, and whenever the count goes over maxItems the head row is removed through
		 * setTopPanel, so the list slides down. teamCount grows by the full reply length,
		 * duplicates included; for example, 30 plus a reply of 10 makes the next request send 40.
		 */
		public void appendTeams(PlayerData[] teams) {
			teamCount = teamCount + teams.length;
			for (int i = 0; i < teams.length; ++i) {
				if (false == teamsByName.containsKey(teams[i].getName())) {
					teamsByName.put(teams[i].getName(), teams[i]);
					super.draw(new LeaderInfo(rowBackground, teams[i]));
				}
				if (isScrollable() > maxItems) {
					LeaderInfo prev = (LeaderInfo) getHeadItem();
					if (prev != null && prev.getData() != null) {
						super.setTopPanel(prev);
						teamsByName.remove(prev.getData().getName());
					}
				}
			}
		}

		@Override
		public void release(int x, int y) {
			super.release(x, y);
			// During relayout, a first row more than 64 pixels below the top asks for earlier
			// teams (mode 2), and a last row more than 64 pixels above the bottom asks for later
			// ones (mode 1). Both cases return before any row can be confirmed.
			if (relayout()) {
				// pulling past either end of the list requests another page
				if (teamList.getHeadItem().getTop() > teamList.getTop() + 64) {
					parentScreen.beginTransition();
					pendingRequest = new TeamListRequest(2);
					return;
				} else if (teamList.getItems().getBottom() < teamList.getBottom() - 64) {
					parentScreen.beginTransition();
					pendingRequest = new TeamListRequest(1);
					return;
				}
			}
			// A tap opens the confirmation only if the row stayed highlighted and the finger was
			// lifted inside it.
			if (selected != null && selected.isHighlighted() && selected.isInside(x, y)) {
				selected.setHighlighted(false);
				confirmChallenge(selected);
				selected = null;
			}
		}

		/**
		 * Reply to a mode-2 request, made when the list is pulled past its top. Each team is
		 * passed with index i, so the batch keeps its order at the head, and when the count goes
		 * over maxItems the last row is removed instead. teamCount drops by the reply length but
		 * stops at 0: 30 minus a reply of 40 gives 0.
		 */
		public void insertTeams(PlayerData[] teams) {
			teamCount = Math.max(0, teamCount - teams.length);
			for (int i = 0; i < teams.length; ++i) {
				if (false == teamsByName.containsKey(teams[i].getName())) {
					teamsByName.put(teams[i].getName(), teams[i]);
					super.draw(new LeaderInfo(rowBackground, teams[i]), i);
				}
				if (isScrollable() > maxItems) {
					LeaderInfo prev = (LeaderInfo) getItems();
					if (prev != null && prev.getData() != null) {
						super.setTopPanel(prev);
						teamsByName.remove(prev.getData().getName());
					}
				}
			}
		}

		/**
		 * When setHGap(y) holds, any highlighted row is cleared so the release cannot confirm it;
		 * a list that is still scrolling starts its scroll bar.
		 */
		@Override
		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			if (setHGap(y) && selected != null) {
				selected.setHighlighted(false);
				selected = null;
			}
			if (isScrolling()) {
				scrollBar.start();
			}
		}

		/**
		 * Reply to mode 0. It disposes all rows and clears the names, then rebuilds from the reply
		 * with the same duplicate and cap rules as appendTeams; teamCount becomes the reply
		 * length.
		 */
		public void replaceTeams(PlayerData[] teams) {
			teamCount = teams.length;
			super.dispose();
			teamsByName.clear();
			for (int i = 0; i < teams.length; ++i) {
				if (false == teamsByName.containsKey(teams[i].getName())) {
					teamsByName.put(teams[i].getName(), teams[i]);
					super.draw(new LeaderInfo(rowBackground, teams[i]));
				}
				if (isScrollable() > maxItems) {
					LeaderInfo prev = (LeaderInfo) getHeadItem();
					if (prev != null && prev.getData() != null) {
						super.setTopPanel(prev);
						teamsByName.remove(prev.getData().getName());
					}
				}
			}
		}

		private class ChallengeConfirm extends BaseQuestScreen {

			private LeaderInfo target;

			public ChallengeConfirm(LeaderInfo target) {
				this.target = target;
				place(SportsPanel.this.getPosX(), SportsPanel.this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			}

			@Override
			protected String getTitle() {
				return "是否挑战\u00a4ffff00" + target.getData().getName() + "\u00a4ffffff小队？";
			}

			/**
			 * Removes itself, shows a wait screen and registers ChallengeResponseHandler before
			 * sending command -17 with the target's rank and a zero byte. The handler hides the
			 * wait screen again.
			 */
			@Override
			protected void getRight() {
				GameMain.removeScreen(this);
				if (target.getData() != null) {
					Fonts.showWaitScreen();
					try {
						GameMain.screenFont.registerHandler(new ChallengeResponseHandler());
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						ExtendedDataOutput out = new ExtendedDataOutput(buf);
						out.writeInt(target.getData().getRank());
						out.writeByte(0);
						byte[] payload = buf.toByteArray();
						out.close();
						buf.close();
						GameMain.screenFont.sendCommandWithData((byte) -17, payload);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			protected void onDetach() {
				GameMain.removeScreen(this);
			}

			private class ChallengeResponseHandler implements MessageHandler {

				@Override
				public String prepare() {
					return String.valueOf(239);
				}

				/**
				 * Hides the wait screen first, so it is cleared even when reading fails. Codes 1
				 * to 9 each broadcast a message, and any other code, 0 included, shows nothing.
				 */
				@Override
				public void handle(ByteArrayInputStream input) {
					Fonts.hideWaitScreen();
					try {
						ExtendedDataInput reader = new ExtendedDataInput(input);
						switch (reader.readByte()) {
							case 1:
								Fonts.broadcastMessage("发生未知错误", 2);
								break;
							case 2:
								Fonts.broadcastMessage("该队伍正忙，暂时不能接受挑战", 2);
								break;
							case 3:
								Fonts.broadcastMessage("该队伍已经不存在", 2);
								break;
							case 4:
								Fonts.broadcastMessage("该队伍正在战斗中", 2);
								break;
							case 5:
								Fonts.broadcastMessage("竞技房间不接受挑战", 2);
								break;
							case 6:
								Fonts.broadcastMessage("不能跟自己战斗", 2);
								break;
							case 7:
								Fonts.broadcastMessage("您还没有加入比赛", 2);
								break;
							case 8:
								Fonts.broadcastMessage("不能挑战不同赛场的玩家", 2);
								break;
							case 9:
								Fonts.broadcastMessage("不能挑战低于自身队伍等级5级以上的队伍", 2);
								break;
						}
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					GameMain.screenFont.unregisterHandler(prepare());
				}
			}
		}
	}

	/**
	 * Dark bar over a panel frame with blinking text. blinkTick rises by one per draw, and the
	 * text shows while blinkTick % 40 < 20, so it is visible for 20 frames and hidden for 20.
	 */
	private class RejectPanel extends Sprite {

		private int blinkTick;
		private PanelFrame background;
		private ModeSprite frame;

		public RejectPanel() {
			background = new PanelFrame(180);
			frame = new ModeSprite(background.getWidth(), 40, 0xe5000000);
		}

		@Override
		public void draw(Graphics g) {
			background.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			background.draw(g);
			frame.place(background.getPosX(), background.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
			frame.draw(g);
			if (blinkTick % 40 < 20) {
				g.setFont(Fonts.fontSize20);
				g.setRgb(0xffffff);
				// Drawn with a TOP anchor at the frame's centre minus half a line height, which
				// centres the line vertically.
				g.drawText("您不是队长无法加入比赛！", frame.getPosX(), frame.getPosY() -
						(Fonts.fontSize20.getLineHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
				g.setFont(GameCanvas.defaultFont);
			}
			++blinkTick;
		}
	}

	/**
	 * Wraps either the leave confirmation (confirmLeave true) or the rules dialog; press, draw and
	 * release are all passed to that content.
	 */
	private class CompetitionDialog extends Component {

		private Sprite content;

		public CompetitionDialog(boolean confirmLeave) {
			if (confirmLeave) {
				content = new NameplateSprite("确定退出赛场吗？",
						(GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER) {
					@Override
					public void onCancel() {
						GameMain.pushScreen((Component) null);
					}

					@Override
					public void onConfirm() {
						GameMain.pushScreen((Component) null);
						try {
							// The handler is registered before command -16 is sent, so the reply
							// is caught.
							GameMain.screenFont.registerHandler(new LeaveResponseHandler());
							GameMain.screenFont.sendCommand((byte) -16);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			} else {
				StringBuffer text = new StringBuffer();
				text.append("1、每次战斗胜利竞技等级+1，并获得退出赛场后清零。$");
				text.append("2、进入赛场后，即允许其他参赛者随时挑战。$");
				text.append("3、在“Ready”状态下，系统每5秒会给参赛者金币和声望奖励，退出挑战赛后结算奖励。$");
				text.append("4、战败后任何没有结算的奖励将被对手掠夺，其中30%将被缴纳税金。$");
				text.append("5、\u00a4ffff00对战队伍之间等级总和的差值不可超过5级。");
				content = new ConfirmDialog(text.toString(),
						(GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER) {

					@Override
					protected Sprite createContent() {
						return new ImageLayer(loadImage("word_sports_explain_title.png", 7));
					}

					// Players already in a room group join with mode 1 directly; others are first
					// asked by ConfirmTeamDialog, whose answer chooses mode 1 or 0.
					@Override
					public void onConfirm() {
						GameMain.removeScreen(CompetitionDialog.this);
						if (BattleScene.player.roomGroup != null) {
							sendJoin(1);
						} else {
							GameMain.pushScreen(new ConfirmTeamDialog());
						}
					}

					@Override
					public void onGiveUp() {
						GameMain.removeScreen(CompetitionDialog.this);
					}
				};
			}
		}

		/**
		 * At overlay level 1, a leave command -16 is sent first with its own handler, and then
		 * join command -19 follows with the mode byte and a zero byte. The two replies are handled
		 * separately under keys 240 and 237.
		 */
		private void sendJoin(int mode) {
			if (TeamScreen.overlay.level == 1) {
				try {
					GameMain.screenFont.registerHandler(new LeaveResponseHandler());
					GameMain.screenFont.sendCommand((byte) -16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				GameMain.screenFont.registerHandler(new JoinResponseHandler());
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(buf);
				out.writeByte(mode);
				out.writeByte(0);
				byte[] payload = buf.toByteArray();
				out.close();
				buf.close();
				GameMain.screenFont.sendCommandWithData((byte) -19, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void press(int x, int y) {
			if (content.isInside(x, y)) {
				content.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			content.draw(g);
		}

		@Override
		public void release(int x, int y) {
			content.release(x, y);
		}

		private class ConfirmTeamDialog extends BaseQuestScreen {

			public ConfirmTeamDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			@Override
			protected String getTitle() {
				return "允许开启团队作战？";
			}

			@Override
			protected void getRight() {
				// Accepting joins with mode 1.
				sendJoin(1);
				GameMain.removeScreen(this);
			}

			@Override
			protected void onDetach() {
				// Dismissing joins with mode 0.
				sendJoin(0);
				GameMain.removeScreen(this);
			}
		}

		private class LeaveResponseHandler implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(240);
			}

			/**
			 * Code 0 means the player has left: the toggle button offers joining again, reset
			 * reloads the list and the overlay is reset. Any other code only broadcasts a message.
			 */
			@Override
			public void handle(ByteArrayInputStream input) {
				try {
					ExtendedDataInput reader = new ExtendedDataInput(input);
					switch (reader.readByte()) {
						case 0:
							toggleButton.setText("加入竞技赛");
							Fonts.broadcastMessage("您已退出比赛，比赛奖励已结算，请注意查收！", 0);
							SportsPanel.this.reset();
							TeamScreen.overlay.reset();
							break;
						default:
							Fonts.broadcastMessage("您没有在竞技赛队列中", 2);
							break;
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}

		private class JoinResponseHandler implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(237);
			}

			/**
			 * Code 0 turns the toggle button into leave, resets the panel and the overlay and
			 * registers the overlay's handlers again; codes 1 and 2 broadcast a message, and other
			 * codes are ignored.
			 */
			@Override
			public void handle(ByteArrayInputStream input) {
				try {
					ExtendedDataInput reader = new ExtendedDataInput(input);
					switch (reader.readByte()) {
						case 0:
							toggleButton.setText("退出赛场");
							Fonts.broadcastMessage("您现在已加入竞技赛模式，祝武运昌隆！", 0);
							SportsPanel.this.reset();
							TeamScreen.overlay.reset();
							TeamScreen.overlay.registerHandlers();
							break;
						case 1:
							Fonts.broadcastMessage("您已经在竞技场中", 2);
							break;
						case 2:
							Fonts.broadcastMessage("您不是队长", 2);
							break;
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}

	/**
	 * The label and the click action both follow the overlay level: level 3 means join, any other
	 * level means leave. With no overlay, the label is join.
	 */
	private class JoinButton extends TextButton {

		public JoinButton() {
			if (TeamScreen.overlay != null) {
				setText(TeamScreen.overlay.level == 3 ? "加入竞技赛" : "退出赛场");
			} else {
				setText("加入竞技赛");
			}
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			GameMain.pushScreen(new CompetitionDialog(TeamScreen.overlay.level != 3));
		}
	}

	/**
	 * Counts down the time until the arena opens and is driven by draw, since each draw calls
	 * tick.
	 */
	private class CountdownPanel extends Sprite {

		private long remainMillis;
		private Font font;
		private long lastTick;

		public CountdownPanel(long remainMillis) {
			super();
			setRect(posX, posY, 640, 128, alignment);
			this.remainMillis = remainMillis;
			font = Font.createFont(0, 0, 40);
			lastTick = System.currentTimeMillis();
		}

		/**
		 * Formats milliseconds as days:hours:minutes:seconds with each field padded to two digits;
		 * anything under one second gives all zeros. For example, 90061000 ms is 90061 s, or 1
		 * day, 1 hour, 1 minute and 1 second, shown as "01:01:01:01". Counts of 100 days or more
		 * print in full.
		 */
		private String formatTime(long period) {
			long total = period / 1000;
			String text = null;
			if (total > 0) {
				int days = (int) (total / 86400);
				int hours = (int) (total / 3600) % 24;
				int minutes = (int) (total / 60) % 60;
				int seconds = (int) (total % 60);
				text = (days < 10 ? '0' + String.valueOf(days) : String.valueOf(days)) +
						":" +
						(hours < 10 ? '0' + String.valueOf(hours) : String.valueOf(hours)) +
						":" +
						(minutes < 10 ? '0' + String.valueOf(minutes) : String.valueOf(minutes)) +
						":" +
						(seconds < 10 ? '0' + String.valueOf(seconds) : String.valueOf(seconds));
			} else {
				text = "00:00:00:00";
			}
			return text;
		}

		/**
		 * Remaining time only moves once more than 500 ms have passed since lastTick, so it drops
		 * in steps, and Math.max keeps it at zero or above. At zero the panel opens; buildUi runs
		 * once because the panel's draw stops drawing the countdown after inSportsRoom is set.
		 */
		private void tick() {
			long delta = System.currentTimeMillis() - lastTick;
			if (remainMillis > 0) {
				if (delta > 500) {
					remainMillis = Math.max(0, remainMillis - delta);
					lastTick = System.currentTimeMillis();
				}
			} else {
				inSportsRoom = true;
				buildUi();
			}
		}

		@Override
		public void draw(Graphics g) {
			g.setFont(font);
			g.setRgb(0xffff00);
			g.drawText("距离下次开启时间剩余", getPosX(), getTop(), Graphics.HCENTER | Graphics.TOP);
			g.setFont(Fonts.fontSize20);
			g.setRgb(0xffffff);
			g.drawText(formatTime(remainMillis), getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
			g.setFont(GameCanvas.defaultFont);
			tick();
		}
	}

	private class BackButton extends TextButton {

		public BackButton() {
			setText("返回地图");
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.pushScreen((Component) null);
		}
	}

	private class RefreshButton extends TextButton {

		public RefreshButton() {
			setText("刷新列表");
		}

		/**
		 * Calls reset, so the list reloads from offset zero and is replaced.
		 */
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			reset();
		}
	}

	/**
	 * One request for a page of teams, sent from the constructor using the current teamCount as
	 * the offset. listMode decides how the reply is merged: 1 appends, 2 inserts, and anything
	 * else replaces.
	 */
	private class TeamListRequest {

		/**
		 * Set only after a reply has been parsed and merged; showRulesOnce reads it.
		 */
		public boolean loaded;
		private byte listMode;

		public TeamListRequest(int mode) {
			listMode = (byte) mode;
			try {
				GameMain.screenFont.registerHandler(new TeamListResponseHandler());
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(buf);
				// The payload is a zero byte, the teamCount offset, channelId and a trailing zero
				// byte.
				out.writeByte(0);
				out.writeInt(teamCount);
				out.writeByte(channelId);
				out.writeByte(0);
				byte[] payload = buf.toByteArray();
				out.close();
				buf.close();
				GameMain.screenFont.sendCommandWithData((byte) -18, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private class TeamListResponseHandler implements MessageHandler {

			@Override
			public String prepare() {
				return String.valueOf(238);
			}

			/**
			 * Reply layout: one skipped byte and a team count byte, then for each team a rank,
			 * name, points, money, gems, type and unit count. Each unit is a band count with int
			 * bands, a format byte, a line-count short and a skipped int. Each team then ends with
			 * a byte (setSolo gets true when it is 0), a status byte and one skipped byte.
			 */
			@Override
			public void handle(ByteArrayInputStream input) {
				try {
					ExtendedDataInput reader = new ExtendedDataInput(input);
					reader.readByte();
					PlayerData[] teams = new PlayerData[reader.readByte()];
					for (int i = 0; i < teams.length; ++i) {
						PlayerData player = new PlayerData();
						player.setReady(false);
						player.setRank(reader.readInt());
						player.setName(reader.readUTF());
						player.setPoints(reader.readInt());
						player.setMoney(reader.readInt());
						player.setGems(reader.readInt());
						player.setType(reader.readByte());
						BaseConfig[] units = new BaseConfig[reader.readByte()];
						for (int j = 0; j < units.length; ++j) {
							BaseConfig unit = new BaseConfig();
							int[] bands = new int[reader.readByte()];
							for (int k = 0; k < bands.length; ++k) {
								bands[k] = reader.readInt();
							}
							unit.setEqualizer(bands);
							unit.setFormat(reader.readByte());
							unit.setLineCount(reader.readShort());
							reader.readInt();
							units[j] = unit;
						}
						player.setSolo(reader.readByte() == 0);
						player.setStatus(reader.readByte());
						reader.readByte();
						player.setUnits(units);
						teams[i] = player;
					}
					switch (listMode) {
						case 1:
							teamList.appendTeams(teams);
							break;
						case 2:
							teamList.insertTeams(teams);
							break;
						default:
							teamList.replaceTeams(teams);
							break;
					}
					reader.close();
					// If parsing throws, loaded stays false, so showRulesOnce does not mark the
					// panel closed from this reply.
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unregistered even after a failure, which leaves key 238 free for the next
				// request.
				GameMain.screenFont.unregisterHandler(prepare());
			}
		}
	}
}
