/*
 * Shows a friend screen with three tabs: the friend list, players near you, and a shield list of
 * names. FriendScreen draws a loading overlay over a FriendPanel and blocks input until the panel
 * reports it has loaded. FriendPanel keeps the state for all three tabs and switches tabs by
 * pointing activeButtons at another button array and refilling the one list view. Every server
 * exchange follows the same order: register a MessageHandler under its prepare() key, send a
 * command through GameMain.screenFont, then parse the reply in handle() and unregister that key.
 * Local lists and caches are updated alongside each request.
 */
package game.ui.panel2;

import android.widget.EditText;

import app.proto.NameplateSprite;
import app.proto.RoleShadowSprite;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.data2.FriendStore;
import app.model.BaseConfig;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.quest.BaseQuestScreen;
import app.quest.SessionScreen;
import org.pelraro.ui.compose.MailComposeScreen;
import app.ui.FadeButton;
import app.ui.widget.button.ButtonBase;
import app.ui.frame.ProgressBar;
import app.hud.StatusBar;
import app.audio.SoundEffects;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import net.prinono.MessageHandler;
import game.battle.RoomUser;
import game.battle.SceneController;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.map.BattleScene;
import app.map.MapNames;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen-level wrapper. It draws the panel first and the overlay on top, and forwards input to the
 * panel only once the overlay has been dropped, so taps made during the first load are ignored.
 */
public class FriendScreen extends Component {
	/**
	 * Building the panel at field initialisation starts the first friend-list request right away,
	 * because the FriendDataStore constructor sends it.
	 */
	private FriendPanel friendPanel = new FriendPanel();
	/**
	 * A non-null overlay means loading is still in progress. It is set to null once and never
	 * recreated, so the input gates in press, release and onReleased open only once.
	 */
	private LoadingAnimation overlay = new LoadingAnimation();

	/**
	 * Runs after each draw, so the overlay is still drawn in the frame where loaded becomes true
	 * and is gone from the next frame on.
	 */
	private void hideOverlayIfDone() {
		if (overlay != null && friendPanel.isLoaded()) {
			overlay = null;
		}
	}

	private void closeScreen() {
		GameMain.removeScreen(this);
	}

	@Override
	public void onRemoved() {
		friendPanel.dispose();
	}

	@Override
	public void press(final int x, final int y) {
		// Press is also bounds-checked against the panel, unlike release and onReleased, so a
		// finger lifted outside the panel still reaches the buttons and can clear their selected
		// state.
		if (overlay == null && friendPanel.isInside(x, y)) {
			friendPanel.press(x, y);
		}
	}

	@Override
	public void draw(final Graphics g) {
		friendPanel.draw(g);
		// The animation advances through refresh() only while it is being drawn, so it moves once
		// per frame.
		if (overlay != null) {
			overlay.refresh();
			overlay.draw(g);
		}
		hideOverlayIfDone();
	}

	@Override
	public void release(final int x, final int y) {
		if (overlay == null) {
			friendPanel.release(x, y);
		}
	}

	@Override
	public void onReleased(final int x, final int y) {
		if (overlay == null) {
			friendPanel.onReleased(x, y);
		}
	}

	/**
	 * Holds every tab's buttons, the list view, the cached friend data and the network handlers.
	 * Either infoToast is set (feature locked: no list, no data) or the list fields are set, and
	 * each input and draw method branches on infoToast to pick the matching path.
	 */
	public class FriendPanel extends StatusBar {
		/**
		 * Replaced by ShieldTabAction and FriendTabAction when the tab changes.
		 */
		private ImageLayer titleImage = new ImageLayer(loadImage("screen_title_friend_larger.png", 5));
		/**
		 * Friend-tab buttons, drawn left to right: shield tab, nearby tab, add, remove, exit.
		 */
		private FadeButton[] friendButtons;
		private FadeButton[] nearbyButtons;
		private FadeButton[] shieldButtons;
		private FriendListView friendListView;
		/**
		 * A FriendStore cache looked up by name in populateFriends and kept in step by the add and
		 * remove paths.
		 */
		private FriendStore infoDialog;
		/**
		 * Always one of friendButtons, nearbyButtons or shieldButtons. Swapping this reference is
		 * what changes the visible button row.
		 */
		private FadeButton[] activeButtons;
		private FriendDataStore friendData;
		/**
		 * Non-null only when the feature is locked. press, draw, release and onReleased use it to
		 * decide whether friendListView exists.
		 */
		private NoticeBanner infoToast;
		/**
		 * Set true either right away in the locked branch or by FriendListLoader after the first
		 * list has been parsed. FriendScreen polls it each frame.
		 */
		private boolean loaded;

		public FriendPanel() {
			// In the locked branch friendListView, friendData and infoDialog stay null, so every
			// path that touches them must be reachable only while infoToast is null.
			if (FeatureUnlock.canUnlock(2)) {
				this.friendButtons = new FadeButton[5];
				(this.friendButtons[0] = new FadeButton(loadImage("function_icon_ping.png", 5)))
						.setClickListener(new ShieldTabAction());
				(this.friendButtons[1] = new FadeButton(loadImage("function_icon_periphery.png", 5)))
						.setClickListener(new ShowAllFriendsAction());
				(this.friendButtons[2] = new FadeButton(loadImage("function_icon_add.png", 5)))
						.setClickListener(new AddFriendAction());
				(this.friendButtons[3] = new FadeButton(loadImage("function_icon_remove.png", 5)))
						.setClickListener(new RemoveFriendAction());
				(this.friendButtons[4] = new FadeButton(loadImage("function_icon_exit.png", 5)))
						.setClickListener(new ClosePanelAction());
				this.nearbyButtons = new FadeButton[2];
				(this.nearbyButtons[0] = new FadeButton(loadImage("function_icon_friend.png", 5)))
						.setClickListener(new FriendTabAction());
				// The same exit button instance sits last in all three arrays, so it keeps the
				// rightmost slot on every tab, because draw right-aligns the last button.
				this.nearbyButtons[1] = this.friendButtons[this.friendButtons.length - 1];
				this.shieldButtons = new FadeButton[4];
				(this.shieldButtons[0] = new FadeButton(loadImage("function_icon_friend.png", 5)))
						.setClickListener(new FriendTabAction());
				(this.shieldButtons[1] = new FadeButton(loadImage("function_icon_add.png", 5)))
						.setClickListener(new ShieldAddAction());
				(this.shieldButtons[2] = new FadeButton(loadImage("function_icon_remove.png", 5)))
						.setClickListener(new ShieldRemoveAction());
				this.shieldButtons[3] = this.friendButtons[this.friendButtons.length - 1];
				// The list starts 98 below the panel top and is 102 shorter than the panel. The
				// final 17 is passed through to ListSprite unchanged.
				this.friendListView = new FriendListView(this.getPosX(), this.getTop() + 98, 840,
						this.getHeight() - 102, 17);
				this.infoDialog = new FriendStore();
				this.activeButtons = this.friendButtons;
				// Created last on purpose. Its constructor sends the request at once, and the
				// reply handler calls populateFriends, which needs friendListView and infoDialog
				// to exist already.
				this.friendData = new FriendDataStore();
			} else {
				this.friendButtons = new FadeButton[1];
				(this.friendButtons[0] = new FadeButton(loadImage("function_icon_exit.png", 5)))
						.setClickListener(new ClosePanelAction());
				this.activeButtons = this.friendButtons;
				// The banner takes a fixed title and the unlock description for feature 2, and
				// draw shows it in place of the list.
				this.infoToast = new NoticeBanner("\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f\uff01",
						FeatureUnlock.describeUnlock(2));
				// Nothing needs to load in the locked case, so the overlay is dropped after the
				// first frame.
				this.loaded = true;
			}
		}

		/**
		 * Adds one row per entry, in Vector order. Entries with a null guildName are the name-only
		 * records from the loader's second block. For those, the full BaseConfig is taken from the
		 * infoDialog cache when the name is found there, so the row can show level and looks. The
		 * method does not clear the list itself, so callers dispose the view first.
		 */
		private void populateFriends(final FriendDataStore friendDataStore) {
			for (int i = 0; i < friendDataStore.entries.size(); ++i) {
				final FriendEntry friendEntry = (FriendEntry) friendDataStore.entries.elementAt(i);
				if (friendEntry.guildName == null) {
					final BaseConfig value = this.infoDialog.getFriend(friendEntry.playerInfo.getName());
					if (value != null) {
						friendEntry.playerInfo = value;
					}
				}
				this.friendListView.addFriendRow(friendEntry);
			}
		}

		/**
		 * Used when showing or refreshing the shield tab. It disposes the current rows, then asks
		 * for the shield names with command -38 and leading value 0. FriendListReceiver,
		 * registered before the send so the reply has a handler, adds the rows and hides the wait
		 * screen.
		 */
		private void reloadFriends() {
			this.friendListView.dispose();
			try {
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(new FriendListReceiver());
				GameMain.screenFont.sendCommandWithValue((byte) (-38), (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void press(final int n, final int n2) {
			// Locked mode has no list, so only the buttons can be pressed. Otherwise a press
			// inside the list goes to the list and the buttons are not checked at all.
			if (this.infoToast != null) {
				for (int i = 0; i < this.activeButtons.length; ++i) {
					if (this.activeButtons[i].isInside(n, n2)) {
						this.activeButtons[i].setSelected(true);
						return;
					}
				}
			} else if (this.friendListView.isInside(n, n2)) {
				this.friendListView.press(n, n2);
			} else {
				for (int j = 0; j < this.activeButtons.length; ++j) {
					// Stops at the first button hit, so overlapping buttons never both become
					// selected.
					if (this.activeButtons[j].isInside(n, n2)) {
						this.activeButtons[j].setSelected(true);
						return;
					}
				}
			}
		}

		@Override
		public void draw(final Graphics graphics) {
			super.draw(graphics);
			// The title image sits 128 to the right of getBarLeft() and 44 above
			// getBarBottom().
			this.titleImage.place(this.getBarLeft() + 128, this.getBarBottom() - 44, 3);
			this.titleImage.draw(graphics);
			for (int i = 0; i < this.activeButtons.length; ++i) {
				// Buttons are right-aligned, 130 apart. With five buttons, button 0 sits 4 * 130 =
				// 520 left of the last one, and the last one sits 16 in from getBarRight().
				this.activeButtons[i].place(
						this.getBarRight() - 16 - (this.activeButtons.length - 1 - i) * 130,
						this.getBarPosY(), 10);
				this.activeButtons[i].draw(graphics);
			}
			// The banner takes the list's place when the feature is locked.
			if (this.infoToast == null) {
				this.friendListView.draw(graphics);
			} else {
				this.infoToast.place(this.getPosX(), this.getPosY(), 3);
				this.infoToast.draw(graphics);
			}
		}

		@Override
		public void release(final int n, final int n2) {
			if (this.infoToast != null) {
				for (int i = 0; i < this.activeButtons.length; ++i) {
					// A button fires only if it is still in its pressed state and the finger is
					// lifted over it, so sliding off a button cancels it. Every button is
					// deselected either way.
					if (this.activeButtons[i].onNormalClick() && this.activeButtons[i].isInside(n, n2)) {
						this.activeButtons[i].onClaim();
					}
					this.activeButtons[i].setSelected(false);
				}
			} else {
				for (int j = 0; j < this.activeButtons.length; ++j) {
					if (this.activeButtons[j].onNormalClick() && this.activeButtons[j].isInside(n, n2)) {
						this.activeButtons[j].onClaim();
					}
					this.activeButtons[j].setSelected(false);
				}
				// The list always gets the release too, so its press and selection state is
				// settled even when a button fired.
				this.friendListView.release(n, n2);
			}
		}

		@Override
		public void onReleased(final int n, final int n2) {
			// Skipped in locked mode because friendListView is null there.
			if (this.infoToast == null) {
				this.friendListView.onReleased(n, n2);
			}
		}

		public boolean isLoaded() {
			return this.loaded;
		}

		@Override
		public void onDetach() {
			// Only the current tab's buttons are disposed here. The shared exit button appears in
			// every array, so it is always included.
			for (int i = 0; i < this.activeButtons.length; ++i) {
				this.activeButtons[i].dispose();
			}
			// Null in locked mode, hence the check.
			if (this.friendListView != null) {
				this.friendListView.dispose();
			}
		}

		/**
		 * Switches to the shield tab: new title, the four shield buttons, then a fresh shield-list
		 * request through reloadFriends.
		 */
		private class ShieldTabAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				FriendPanel.this.titleImage = new ImageLayer(FriendPanel.this.loadImage("screen_title_shield_larger.png", 5));
				FriendPanel.this.activeButtons = FriendPanel.this.shieldButtons;
				FriendPanel.this.reloadFriends();
			}
		}

		/**
		 * The scrolling list for all tabs. It keeps at most one highlighted row in selectedRow. It
		 * shares one frame image, built once at list width, across all rows, and draws a TimedBar
		 * the height of the list as a scroll hint.
		 */
		private class FriendListView extends ListSprite {
			private FriendRow selectedRow;
			private Image rowFrame;
			private TimedBar scrollHint;

			public FriendListView(final int n, final int n2, final int n3, final int n4, final int n5) {
				super(n, n2, n3, n4, n5);
				this.rowFrame = new ProgressBar(loadImage("rect7.png", 5), this.getWidth()).getImage();
				this.scrollHint = new TimedBar(this.getHeight());
			}

			@Override
			public void press(final int n, final int n2) {
				super.press(n, n2);
				// When isScrolling() is true, the row that setCount returns for the touch point is
				// marked pressed for visual feedback. A null result means no row is under the
				// point.
				if (this.isScrolling()) {
					final FriendRow pressed = (FriendRow) this.setCount(n, n2);
					if (pressed != null) {
						pressed.setPressed(true);
					}
				}
			}

			/**
			 * Friend and nearby rows are bound with the shield flag false, which gives them a
			 * transfer button and, for entries with no guildName, a status label. The row reaches
			 * the list through the one-argument draw overload of ListSprite.
			 */
			public void addFriendRow(final FriendEntry friendEntry) {
				final FriendRow friendRow = new FriendRow(this.rowFrame);
				friendRow.bind(friendEntry, false);
				this.draw(friendRow);
			}

			/**
			 * Shield rows are bound with the flag true: no transfer button and no status label, so
			 * a shield row shows only name, level and the mail and talk buttons.
			 */
			public void addShieldRow(final FriendEntry friendEntry) {
				final FriendRow friendRow = new FriendRow(this.rowFrame);
				friendRow.bind(friendEntry, true);
				this.draw(friendRow);
			}

			@Override
			public void draw(final Graphics graphics) {
				super.draw(graphics);
				// The hint is drawn 4 to the right of the list only when getScrollOffset() is
				// false, and is re-fitted from the first item's top, the offset and the content
				// height each frame.
				if (!this.getScrollOffset()) {
					this.scrollHint.place(this.getRight() + 4, this.getPosY(), 6);
					this.scrollHint.adjust(this.getTop(), this.getHeadItem().getTop(), this.getOffset(), this.getHeight(),
							this.getContentHeight());
					this.scrollHint.draw(graphics);
				}
			}

			@Override
			public void release(final int n, final int n2) {
				super.release(n, n2);
				// When setHGap(n2) is false, the row under the finger becomes the single
				// selection, and the previous row is unpressed and unhighlighted first. A row that
				// reports isSelectable() false leaves the old selection in place.
				if (!this.setHGap(n2)) {
					final FriendRow selectedRow = (FriendRow) this.setCount(n, n2);
					if (selectedRow != null && selectedRow.isSelectable()) {
						if (this.selectedRow != null) {
							this.selectedRow.setPressed(false);
							this.selectedRow.setHighlight(false);
						}
						selectedRow.setHighlight(true);
						this.selectedRow = selectedRow;
					}
				}
				// Every row in the Vector returned by clear() is unpressed, so the press feedback
				// from press() is removed after each release.
				final Vector clear = this.clear();
				for (int size = clear.size(), i = 0; i < size; ++i) {
					((FriendRow) clear.elementAt(i)).setPressed(false);
				}
			}

			@Override
			public void onReleased(final int n, final int n2) {
				super.onReleased(n, n2);
				// Unpresses the selected row when setHGap(n2) is true, and restarts the scroll
				// hint after a scroll gesture.
				if (this.setHGap(n2) && this.selectedRow != null) {
					this.selectedRow.setPressed(false);
				}
				if (this.isScrolling()) {
					this.scrollHint.start();
				}
			}

			/**
			 * Read by the remove actions. It stays null until a row is tapped and after
			 * clearSelection.
			 */
			public FriendRow getSelectedRow() {
				return this.selectedRow;
			}

			/**
			 * Only drops the reference. Callers remove the row from the list first, so the old
			 * highlight is not left on a visible row.
			 */
			public void clearSelection() {
				this.selectedRow = null;
			}
		}

		/**
		 * One list line: frame, class and level icon, level and name labels, optional info and
		 * status labels, and up to three action buttons chained from the right edge.
		 */
		public class FriendRow extends ListItem {
			private ImageLayer avatarImage;
			private ImageLayer rowImage;
			private RoleShadowSprite levelIcon;
			private TextLabel levelText;
			private TextLabel nameText;
			private TextLabel infoText;
			private TextLabel statusText;
			private ActionButton mailAction;
			private ActionButton talkAction;
			private ActionButton actionMenu;
			private FriendEntry entry;
			/**
			 * The name colour restored when the highlight is cleared. It starts as 16777215 and
			 * bind sets it to 13421772 for entries with no guildName, so unselecting such a row
			 * returns its name to 13421772, not to 16777215.
			 */
			private int normalColor;

			/**
			 * Mail and talk buttons exist for every row. The row is 7 taller than the shared frame
			 * image.
			 */
			public FriendRow(final Image image) {
				this.normalColor = 16777215;
				this.rowImage = new ImageLayer(image);
				this.mailAction = new MailButton(this);
				this.talkAction = new TalkButton(this);
				this.setRect(this.posX, this.posY, image.getWidth(), image.getHeight() + 7, this.alignment);
			}

			@Override
			public void press(final int n, final int n2) {
				// Checked in the order actionMenu, mail, talk, and only the first hit is selected.
				// actionMenu is null on shield rows.
				if (this.actionMenu != null && this.actionMenu.isInside(n, n2)) {
					this.actionMenu.setSelected(true);
				} else if (this.mailAction.isInside(n, n2)) {
					this.mailAction.setSelected(true);
				} else if (this.talkAction.isInside(n, n2)) {
					this.talkAction.setSelected(true);
				}
			}

			@Override
			public void release(final int n, final int n2) {
				// At most one button fires, in the same priority order as press, and all of them
				// are deselected afterwards.
				if (this.actionMenu != null && this.actionMenu.onNormalClick()
						&& this.actionMenu.isInside(n, n2)) {
					this.actionMenu.onClaim();
				} else if (this.mailAction.onNormalClick() && this.mailAction.isInside(n, n2)) {
					this.mailAction.onClaim();
				} else if (this.talkAction.onNormalClick() && this.talkAction.isInside(n, n2)) {
					this.talkAction.onClaim();
				}
				if (this.actionMenu != null) {
					this.actionMenu.setSelected(false);
				}
				this.mailAction.setSelected(false);
				this.talkAction.setSelected(false);
			}

			public void setHighlight(final boolean b) {
				// Selected rows get 16763955. Otherwise normalColor, which bind may have changed.
				this.nameText.setBaseColor(b ? 16763955 : this.normalColor);
			}

			/**
			 * Builds all labels from the entry. The level text is the fixed prefix plus
			 * getLineCount(), or "--" when that is 0: a count of 35 gives the prefix then "35",
			 * and 0 gives the prefix then "--".
			 */
			public void bind(final FriendEntry entry, final boolean b) {
				this.entry = entry;
				this.levelText = new TextLabel(Font.createFont(0, 2, 24), new StringBuilder().append("\u7b49\u7ea7.")
						.append((entry.playerInfo.getLineCount() == 0) ? "--"
								: Integer.valueOf(entry.playerInfo.getLineCount())).toString());
				this.levelText.setBaseColor(16777215);
				this.nameText = new TextLabel(Fonts.fontSize18, entry.playerInfo.getName());
				this.nameText.setBaseColor(16777215);
				// Only ShowAllFriendsAction sets online, for players seen in the scene. For those
				// rows the MailButton made in the constructor is replaced by a
				// FriendProfileButton, which sends a friend request.
				if (entry.online) {
					this.mailAction = new FriendProfileButton();
				}
				// A null guildName marks a name-only entry (offline friends, shield names). The
				// whole row is greyed, and only non-shield rows get the status label.
				if (entry.guildName == null) {
					this.normalColor = 13421772;
					if (!b) {
						(this.statusText = new TextLabel(Fonts.fontSize20, "\u79bb\u7ebf"))
								.setBaseColor(13421772);
					}
					this.levelText.setBaseColor(13421772);
					this.nameText.setBaseColor(13421772);
				} else {
					// The info line is the class name for getFormat(), plus a separator and the
					// remark when the remark is not empty. Every path that sets guildName also
					// sets remark, so equals is not reached with a null remark.
					final StringBuffer sb = new StringBuffer();
					sb.append(ClassPalette.getNameById(entry.playerInfo.getFormat()));
					if (!entry.remark.equals("")) {
						sb.append(" \u00b7 " + entry.remark);
					}
					(this.infoText = new TextLabel(Fonts.fontSize20, sb.toString())).setBaseColor(16777215);
					(this.statusText = new TextLabel(Fonts.fontSize20, entry.guildName))
							.setBaseColor(16777215);
					// Creating avatarImage is what makes draw use the two-line layout with
					// infoText and statusText, which are both set in this branch.
					this.avatarImage = new ImageLayer(loadImage("line6.png", 5));
				}
				this.levelIcon = new RoleShadowSprite(
						entry.playerInfo.getClothId(), entry.playerInfo
								.getHairId(),
						0);
				// The shield flag being false is the only thing that adds the transfer button.
				if (!b) {
					this.actionMenu = new TransferButton(this);
				}
			}

			@Override
			public void draw(final Graphics graphics) {
				this.rowImage.place(this.getPosX(), this.getPosY(), 3);
				this.rowImage.draw(graphics);
				// nameText is set only by bind, so an unbound row draws just its frame.
				if (this.nameText != null) {
					// The icon is centred 56 in from the frame's left edge. The level label starts
					// at 136, and the name follows 16 to the right of the level label.
					this.levelIcon.place(
							this.rowImage.getLeft() + 56 - (this.levelIcon.getWidth() >> 1),
							this.rowImage.getPosY(), 6);
					this.levelIcon.draw(graphics);
					this.levelText.place(this.rowImage.getLeft() + 136,
							this.rowImage.getPosY(), 3);
					this.levelText.draw(graphics);
					this.nameText.place(this.levelText.getRight() + 16,
							this.levelText.getBottom(), 36);
					this.nameText.draw(graphics);
					// Two layouts: with avatarImage, the info and status lines sit 6 above and 6
					// below the row centre; without it, an optional status label is centred on the
					// row.
					if (this.avatarImage != null) {
						this.avatarImage.place(this.rowImage.getPosX(),
								this.rowImage.getPosY(), 3);
						this.avatarImage.draw(graphics);
						this.infoText.place(this.avatarImage.getPosX(),
								this.avatarImage.getPosY() - 6, 33);
						this.infoText.draw(graphics);
						this.statusText.place(this.avatarImage.getPosX(),
								this.avatarImage.getPosY() + 6, 17);
						this.statusText.draw(graphics);
					} else if (this.statusText != null) {
						this.statusText.place(this.rowImage.getPosX(),
								this.rowImage.getPosY(), 3);
						this.statusText.draw(graphics);
					}
					// Buttons chain leftwards: mail sits 16 in from the right edge, talk at mail's
					// left edge, and the action menu at talk's left edge.
					this.mailAction.place(this.rowImage.getRight() - 16,
							this.rowImage.getPosY(), 10);
					this.mailAction.draw(graphics);
					this.talkAction.place(this.mailAction.getLeft(),
							this.mailAction.getPosY(), 10);
					this.talkAction.draw(graphics);
					if (this.actionMenu != null) {
						this.actionMenu.place(this.talkAction.getLeft(),
								this.talkAction.getPosY(), 10);
						this.actionMenu.draw(graphics);
					}
				}
			}

			public FriendEntry getEntry() {
				return this.entry;
			}

			/**
			 * Closes the friend screen and opens mail composition addressed to this row's name. It
			 * does nothing if the entry or its info is missing.
			 */
			private class MailButton extends ActionButton {
				private FriendRow row;

				public MailButton(final FriendRow row) {
					this.row = row;
				}

				@Override
				protected Image createIcon() {
					return loadImage("word_mail.png", 7);
				}

				@Override
				public void activate() {
					if (this.row.getEntry() != null && this.row.getEntry().playerInfo != null) {
						closeScreen();
						GameMain.pushScreen(new MailComposeScreen(this.row.getEntry().playerInfo.getName()));
					}
				}
			}

			/**
			 * Opens a confirmation dialog before any transfer request is sent.
			 */
			private class TransferButton extends ActionButton {
				private FriendRow row;

				public TransferButton(final FriendRow row) {
					this.row = row;
				}

				@Override
				protected Image createIcon() {
					return loadImage("word_transfer.png", 7);
				}

				@Override
				public void activate() {
					GameMain.pushScreen(new TransferDialog());
				}

				/**
				 * Confirmation dialog centred on the panel. Its title embeds the friend's name
				 * between fixed text segments.
				 */
				private class TransferDialog extends BaseQuestScreen {
					public TransferDialog() {
						super(FriendPanel.this.getPosX(), FriendPanel.this.getPosY(), 3);
					}

					@Override
					protected String getTitle() {
						return new StringBuffer().append("\u4f20\u9001\u81f3")
								.append("\u00a4c79c6e").append(TransferButton.this.row.getEntry().playerInfo.getName())
								.append('\u00a4').append("ffffff").append("\u8eab\u8fb9\uff0c\u9700\u6d88\u8017\u300e")
								.append("\u00a4ba55d8").append("\u65f6\u7a7a\u6c34\u6676")
								.append("\u00a4ffffff").append("\u300f\uff0c\u786e\u5b9a\u8981\u4f20\u9001\u5417\uff1f")
								.toString();
					}

					/**
					 * The confirm handler. It closes the dialog and shows the wait screen,
					 * registers TransferResponse before sending so the reply has a handler, then
					 * sends command -9 with a 0 byte followed by the friend's name.
					 */
					@Override
					protected void getRight() {
						GameMain.removeScreen(this);
						Fonts.showWaitScreen();
						GameMain.screenFont.registerHandler(new TransferResponse());
						try {
							final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(
									byteArrayOutputStream);
							extendedDataOutput.writeByte(0);
							extendedDataOutput.writeUTF(TransferButton.this.row.getEntry().playerInfo.getName());
							final byte[] byteArray = byteArrayOutputStream.toByteArray();
							byteArrayOutputStream.close();
							extendedDataOutput.close();
							GameMain.screenFont.sendCommandWithData((byte) (-9), byteArray);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onDetach() {
						GameMain.removeScreen(this);
					}

					/**
					 * Handles the transfer reply under key 247. It hides the wait screen first and
					 * shows a message for status codes 1 to 5. Any other code shows nothing. It
					 * unregisters itself after the try block, so a parse failure still removes it.
					 */
					private class TransferResponse implements MessageHandler {
						@Override
						public String prepare() {
							return String.valueOf(247);
						}

						@Override
						public void handle(final ByteArrayInputStream byteArrayInputStream) {
							Fonts.hideWaitScreen();
							try {
								final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
										byteArrayInputStream);
								switch (extendedDataInput.readByte()) {
								case 3: {
									Fonts.broadcastMessage(new StringBuffer()
											.append("¤ffffff『").append("¤ba55d8").append("时空水晶")
											.append("¤ffffff』不足").toString(), 2);
									break;
								}
								case 5: {
									Fonts.broadcastMessage("好友所处区域无法传送！", 2);
									break;
								}
								case 4: {
									Fonts.broadcastMessage("不在空闲状态", 2);
									break;
								}
								case 1: {
									Fonts.broadcastMessage("他还不是你的好友！", 2);
									break;
								}
								case 2: {
									Fonts.broadcastMessage("好友不在线！", 2);
									break;
								}
								}
								extendedDataInput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							GameMain.screenFont.unregisterHandler(this.prepare());
						}
					}
				}
			}

			/**
			 * Shown instead of mail on online nearby rows. It sends the same add-friend request as
			 * AddFriendAction (byte 1, then the name, command -96), with fromNearbyList true so
			 * the reply adds no extra row to the current list.
			 */
			private class FriendProfileButton extends ActionButton {
				private FriendProfileButton() {
					super();
				}

				@Override
				protected Image createIcon() {
					return loadImage("word_friend.png", 7);
				}

				@Override
				public void activate() {
					SoundEffects.playSound((byte) 4, 1);
					try {
						GameMain.screenFont.registerHandler(new FriendAddResponse(true));
						final PacketBuilder packetBuilder = new PacketBuilder();
						final ExtendedDataOutput begin = packetBuilder.getWriter();
						begin.writeByte(1);
						begin.writeUTF(FriendRow.this.entry.playerInfo.getName());
						packetBuilder.send((byte) (-96));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * Leaves the friend screen and opens a chat session with this row's player.
			 */
			private class TalkButton extends ActionButton {
				private FriendRow row;

				public TalkButton(final FriendRow row) {
					this.row = row;
				}

				@Override
				protected Image createIcon() {
					return loadImage("word_talk.png", 7);
				}

				@Override
				public void activate() {
					SoundEffects.playSound((byte) 4, 1);
					GameMain.removeScreen(FriendScreen.this);
					GameMain.pushScreen(new SessionScreen(FriendRow.this.entry.playerInfo.getName()));
				}
			}

			/**
			 * Shared look and click path for row buttons. The subclass icon is loaded from inside
			 * this constructor, so createIcon must not depend on subclass fields, which are not
			 * yet assigned at that point. The hit rectangle is 24 narrower than the frame image.
			 */
			private abstract class ActionButton extends ButtonBase {
				private ImageLayer frame;
				private Image lightFrame;
				private Image icon;

				public ActionButton() {
					this.frame = new ImageLayer(loadImage("frame_button1.png", 5));
					this.lightFrame = loadImage("frame_button1_light.png", 5);
					this.icon = this.createIcon();
					this.setRect(this.posX, this.posY, this.frame.getWidth() - 24,
							this.frame.getHeight(), this.alignment);
				}

				@Override
				public void draw(final Graphics graphics) {
					// The light frame is drawn under the normal frame while the button is in its
					// pressed state.
					if (this.onNormalClick()) {
						graphics.drawImageAligned(this.lightFrame, this.frame.getPosX(),
								this.frame.getPosY(), 3);
					}
					if (this.frame != null) {
						this.frame.place(this.getPosX(), this.getPosY(), 3);
						this.frame.draw(graphics);
					}
					if (this.icon != null) {
						graphics.drawImageAligned(this.icon, this.getPosX(), this.getPosY(), 3);
					}
				}

				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 4, 1);
					this.activate();
				}

				protected abstract Image createIcon();

				public abstract void activate();
			}
		}

		/**
		 * Owns the cached friend entries used by the friend tab. Creating it sends command -94
		 * with no payload, and FriendListLoader, registered first under key 162, fills entries.
		 */
		private class FriendDataStore {
			private Vector entries;

			public FriendDataStore() {
				this.entries = new Vector();
				try {
					GameMain.screenFont.registerHandler(new FriendListLoader());
					GameMain.screenFont.sendCommand((byte) (-94));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private class FriendListLoader implements MessageHandler {
				@Override
				public String prepare() {
					return String.valueOf(162);
				}

				/**
				 * Reply layout: a count byte of full records (name, format byte, line-count byte,
				 * guild string, remark string, then an int count byte and that many ints),
				 * followed by a count byte of name-only records. Counts are signed bytes, so a
				 * value above 127 reads as negative and its loop runs zero times. Example: leading
				 * bytes 2 then, after two full records, 1 gives three entries, the last with a
				 * null guildName.
				 */
				@Override
				public void handle(final ByteArrayInputStream byteArrayInputStream) {
					final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
							byteArrayInputStream);
					try {
						final byte byte1 = extendedDataInput.readByte();
						for (int i = 0; i < byte1; ++i) {
							final FriendEntry friendEntry = new FriendEntry();
							friendEntry.playerInfo.setName(extendedDataInput.readUTF());
							friendEntry.playerInfo.setFormat(extendedDataInput.readByte());
							friendEntry.playerInfo.setLineCount(extendedDataInput.readByte());
							friendEntry.guildName = extendedDataInput.readUTF();
							friendEntry.remark = extendedDataInput.readUTF();
							final byte byte2 = extendedDataInput.readByte();
							final int[] equalizer = new int[byte2];
							for (int j = 0; j < byte2; ++j) {
								equalizer[j] = extendedDataInput.readInt();
							}
							friendEntry.playerInfo.setEqualizer(equalizer);
							FriendDataStore.this.entries.addElement(friendEntry);
						}
						for (byte byte3 = extendedDataInput.readByte(), k = 0; k < byte3; ++k) {
							final FriendEntry friendEntry2 = new FriendEntry();
							friendEntry2.playerInfo.setName(extendedDataInput.readUTF());
							FriendDataStore.this.entries.addElement(friendEntry2);
						}
						extendedDataInput.close();
						// The rows and the loaded flag are set only after the whole reply parsed,
						// so a partial reply adds no rows.
						FriendPanel.this.populateFriends(FriendDataStore.this);
						FriendPanel.this.loaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Outside the try block, so the handler is removed even after a parse failure.
					GameMain.screenFont.unregisterHandler(this.prepare());
				}
			}
		}

		/**
		 * One list entry. guildName being null is the marker that bind and populateFriends use for
		 * name-only entries. online is set only for players seen in the current scene.
		 */
		public class FriendEntry {
			public BaseConfig playerInfo;
			public boolean online;
			public String guildName;
			public String remark;

			public FriendEntry() {
				this.playerInfo = new BaseConfig();
			}
		}

		/**
		 * Plays its sound and removes the whole FriendScreen.
		 */
		private class ClosePanelAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 3, 1);
				closeScreen();
			}
		}

		/**
		 * Asks for a name, trims it, ignores empty input and rejects the player's own character
		 * name locally. Otherwise it registers FriendAddResponse (fromNearbyList false) before
		 * sending byte 1 and the name on command -96.
		 */
		private class AddFriendAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				new InputDialog("输入好友的名称", 100, new InputCallback() {
					@Override
					public void onInput(final EditText editText) {
						final String trim = editText.getText().toString().trim();
						if (trim != null && !trim.equals("")) {
							if (trim.equals(BattleScene.player.getCharacterName())) {
								Fonts.broadcastMessage("\u4e0d\u80fd\u6dfb\u52a0\u81ea\u5df1\u4e3a\u597d\u53cb", 2);
							} else {
								try {
									GameMain.screenFont.registerHandler(new FriendAddResponse(false));
									final PacketBuilder packetBuilder = new PacketBuilder();
									final ExtendedDataOutput begin = packetBuilder.getWriter();
									begin.writeByte(1);
									begin.writeUTF(trim);
									packetBuilder.send((byte) (-96));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}

		/**
		 * Parses the add-friend reply under key 241. The status byte 5, 6 or 7 and the codes 1 and
		 * 2 each show a message. Code 0 carries one record in the loader's full layout. Any other
		 * code shows nothing.
		 */
		public class FriendAddResponse implements MessageHandler {
			// true when the request came from a row button; then no new row is added to the list
			private boolean fromNearbyList;

			public FriendAddResponse(final boolean fromNearbyList) {
				this.fromNearbyList = fromNearbyList;
			}

			@Override
			public String prepare() {
				return String.valueOf(241);
			}

			@Override
			public void handle(final ByteArrayInputStream byteArrayInputStream) {
				// Hidden on every reply, even though FriendProfileButton never showed the wait
				// screen.
				Fonts.hideWaitScreen();
				try {
					final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
							byteArrayInputStream);
					final byte byte1 = extendedDataInput.readByte();
					if (byte1 != 5) {
						if (byte1 != 6) {
							if (byte1 != 7) {
								switch (byte1) {
								case 0: {
									SoundEffects.playSound((byte) 6, 1);
									final FriendEntry friendEntry = new FriendEntry();
									friendEntry.playerInfo.setName(extendedDataInput.readUTF());
									friendEntry.playerInfo.setFormat(extendedDataInput.readByte());
									friendEntry.playerInfo.setLineCount(extendedDataInput.readByte());
									friendEntry.guildName = extendedDataInput.readUTF();
									friendEntry.remark = extendedDataInput.readUTF();
									final byte byte2 = extendedDataInput.readByte();
									final int[] equalizer = new int[byte2];
									for (int i = 0; i < byte2; ++i) {
										equalizer[i] = extendedDataInput.readInt();
									}
									friendEntry.playerInfo.setEqualizer(equalizer);
									// On success the entry goes into friendData and the infoDialog
									// cache, so the friend tab still has it after its list is
									// rebuilt by FriendTabAction.
									FriendPanel.this.friendData.entries.addElement(friendEntry);
									FriendPanel.this.infoDialog.addFriend(friendEntry.playerInfo);
									if (!this.fromNearbyList) {
										FriendPanel.this.friendListView.addFriendRow(friendEntry);
									}
									Fonts.broadcastMessage("添加好友成功", 2);
									break;
								}
								case 1: {
									Fonts.broadcastMessage("对象不在线！", 2);
									break;
								}
								case 2: {
									Fonts.broadcastMessage("对方好友功能未开启!", 2);
									break;
								}
								}
							} else {
								Fonts.broadcastMessage("对方已经是好友了！", 2);
							}
						} else {
							Fonts.broadcastMessage("对方好友列表已达上限！", 2);
						}
					} else {
						Fonts.broadcastMessage("你的好友列表已达上限！", 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.screenFont.unregisterHandler(this.prepare());
			}
		}

		/**
		 * Works only on the row selected by a tap. With no selection the click just plays the
		 * sound.
		 */
		private class RemoveFriendAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				final FriendRow selectedRow = FriendPanel.this.friendListView.getSelectedRow();
				if (selectedRow != null && selectedRow.getEntry() != null) {
					GameMain.pushScreen(new RemoveFriendDialog(selectedRow));
				}
			}

			private class RemoveFriendDialog extends Component {
				private FriendRow row;
				private NameplateSprite dialog;

				/**
				 * The prompt embeds the friend's name between fixed text segments.
				 */
				public RemoveFriendDialog(final FriendRow row) {
					this.row = row;
					final StringBuffer append = new StringBuffer().append("\u5c06\u597d\u53cb").append(
							"\u00a4ffcc33" + row.getEntry().playerInfo.getName() + "\u00a4ffffff\u79fb\u51fa\u4f60\u7684\u597d\u53cb\u5217\u8868");
					append.append("\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
					this.dialog = new NameplateSprite(append.toString(), GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 3) {
						@Override
						public void onCancel() {
							GameMain.removeScreen(RemoveFriendDialog.this);
						}

						// Sends command -95 with only the name, then updates local state without
						// waiting for a reply: the entry leaves friendData, the row goes to
						// setTopPanel, the selection reference is dropped and the cache entry is
						// removed. The row keeps its entry, so getEntry() still works after the
						// Vector removal.
						@Override
						public void onConfirm() {
							GameMain.removeScreen(RemoveFriendDialog.this);
							try {
								final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(
										byteArrayOutputStream);
								extendedDataOutput.writeUTF(RemoveFriendDialog.this.row.getEntry().playerInfo.getName());
								final byte[] byteArray = byteArrayOutputStream.toByteArray();
								extendedDataOutput.close();
								byteArrayOutputStream.close();
								GameMain.screenFont.sendCommandWithData((byte) (-95), byteArray);
							} catch (Exception e) {
								e.printStackTrace();
							}
							FriendPanel.this.friendData.entries.remove(RemoveFriendDialog.this.row.getEntry());
							FriendPanel.this.friendListView.setTopPanel(RemoveFriendDialog.this.row);
							FriendPanel.this.friendListView.clearSelection();
							FriendPanel.this.infoDialog.removeFriend(RemoveFriendDialog.this.row.getEntry().playerInfo);
						}
					};
				}

				@Override
				public void onRemoved() {
					if (this.dialog != null) {
						this.dialog.dispose();
					}
				}

				@Override
				public void press(final int n, final int n2) {
					// Presses are passed on only inside the dialog, but every release is, so the
					// dialog's buttons always see the release.
					if (this.dialog.isInside(n, n2)) {
						this.dialog.press(n, n2);
					}
				}

				@Override
				public void draw(final Graphics graphics) {
					this.dialog.draw(graphics);
				}

				@Override
				public void release(final int n, final int n2) {
					this.dialog.release(n, n2);
				}
			}
		}

		/**
		 * Builds the nearby tab. It first collects players of type 0 in the scene other than the
		 * local player, keyed by name, marked online and labelled with the place name for the
		 * local player's originX. It then asks the server with command -32 and value 1 for more
		 * records.
		 */
		private class ShowAllFriendsAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				FriendPanel.this.activeButtons = FriendPanel.this.nearbyButtons;
				FriendPanel.this.friendListView.dispose();
				final Hashtable<String, FriendEntry> hashtable = new Hashtable<String, FriendEntry>();
				final Enumeration elements = SceneController.entities.elements();
				while (elements.hasMoreElements()) {
					final RoomUser roomUser = (RoomUser) elements.nextElement();
					if (roomUser.getType() == 0 && roomUser.userId != BattleScene.player.userId) {
						final FriendEntry friendEntry = new FriendEntry();
						friendEntry.online = true;
						friendEntry.playerInfo.setName(roomUser.name);
						friendEntry.playerInfo.setFormat(roomUser.level);
						friendEntry.playerInfo.setLineCount(roomUser.rank);
						friendEntry.guildName = MapNames.placeName(BattleScene.player.originX);
						friendEntry.remark = "";
						friendEntry.playerInfo.setEqualizer(roomUser.getStats());
						hashtable.put(friendEntry.playerInfo.getName(), friendEntry);
					}
				}
				try {
					Fonts.showWaitScreen();
					// Key 224. It unregisters at the start of handle, so even a failed parse
					// leaves no stale handler. The wait screen is hidden after the try block on
					// every path.
					GameMain.screenFont.registerHandler(new MessageHandler() {
						@Override
						public String prepare() {
							return String.valueOf(224);
						}

						@Override
						public void handle(final ByteArrayInputStream byteArrayInputStream) {
							try {
								GameMain.screenFont.unregisterHandler(this.prepare());
								final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
										byteArrayInputStream);
								// Status 1 carries an int count of records in the loader's full
								// layout. With any other status only the locally seen players are
								// listed.
								if (extendedDataInput.readByte() == 1) {
									for (int int1 = extendedDataInput.readInt(), i = 0; i < int1; ++i) {
										final FriendEntry friendEntry = new FriendEntry();
										friendEntry.playerInfo.setName(extendedDataInput.readUTF());
										friendEntry.playerInfo.setFormat(extendedDataInput.readByte());
										friendEntry.playerInfo.setLineCount(extendedDataInput.readByte());
										friendEntry.guildName = extendedDataInput.readUTF();
										friendEntry.remark = extendedDataInput.readUTF();
										final byte byte1 = extendedDataInput.readByte();
										final int[] equalizer = new int[byte1];
										for (int j = 0; j < byte1; ++j) {
											equalizer[j] = extendedDataInput.readInt();
										}
										friendEntry.playerInfo.setEqualizer(equalizer);
										// players already seen nearby keep their entry
										if (!hashtable.containsKey(friendEntry.playerInfo.getName())) {
											hashtable.put(friendEntry.playerInfo.getName(), friendEntry);
										}
									}
								}
								extendedDataInput.close();
								// Hashtable enumeration order is not insertion order, so nearby
								// rows come in no fixed order.
								final Enumeration<FriendEntry> elements = hashtable.elements();
								while (elements.hasMoreElements()) {
									FriendPanel.this.friendListView.addFriendRow(elements.nextElement());
								}
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							Fonts.hideWaitScreen();
						}
					});
					GameMain.screenFont.sendCommandWithValue((byte) (-32), (byte) 1);
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}

		// fills the list with the shielded players
		private class FriendListReceiver implements MessageHandler {
			/**
			 * Shares key 218 with ShieldAddResponse. Both unregister that key as the first step of
			 * handle, which lets ShieldAddResponse trigger reloadFriends, and with it the
			 * registration of this receiver, without the new handler being removed afterwards.
			 */
			@Override
			public String prepare() {
				return String.valueOf(218);
			}

			@Override
			public void handle(final ByteArrayInputStream byteArrayInputStream) {
				GameMain.screenFont.unregisterHandler(this.prepare());
				try {
					final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
							byteArrayInputStream);
					// Status 0 carries a count byte and that many names. Each name is added to the
					// local player's name set if missing and shown as a shield row.
					if (extendedDataInput.readByte() == 0) {
						for (byte byte1 = extendedDataInput.readByte(), i = 0; i < byte1; ++i) {
							final String utf = extendedDataInput.readUTF();
							final FriendEntry friendEntry = new FriendEntry();
							friendEntry.playerInfo.setName(utf);
							if (!BattleScene.player.hasName(utf)) {
								BattleScene.player.addName(utf);
							}
							FriendPanel.this.friendListView.addShieldRow(friendEntry);
						}
					}
					extendedDataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Fonts.hideWaitScreen();
			}
		}

		/**
		 * Works only on the selected row of the shield tab and asks for confirmation first.
		 */
		private class ShieldRemoveAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				final FriendRow selectedRow = FriendPanel.this.friendListView.getSelectedRow();
				if (selectedRow != null && selectedRow.getEntry() != null) {
					GameMain.pushScreen(new ShieldRemoveDialog(selectedRow));
				}
			}

			private class ShieldRemoveDialog extends Component {
				private FriendRow row;
				private NameplateSprite dialog;

				public ShieldRemoveDialog(final FriendRow row) {
					this.row = row;
					final StringBuffer append = new StringBuffer().append("\u5c06\u5c4f\u853d\u73a9\u5bb6").append(
							"\u00a4ffcc33" + row.getEntry().playerInfo.getName() + "\u00a4ffffff\u79fb\u51fa\u4f60\u7684\u5c4f\u853d\u5217\u8868");
					append.append("\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
					this.dialog = new NameplateSprite(append.toString(), GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 3) {
						@Override
						public void onCancel() {
							GameMain.removeScreen(ShieldRemoveDialog.this);
						}

						// The row is removed from the list and the selection dropped before
						// sending. The request is command -38 with leading byte 2 and the name.
						// The name is removed from the local player's set only if building and
						// sending the request threw nothing.
						@Override
						public void onConfirm() {
							GameMain.removeScreen(ShieldRemoveDialog.this);
							FriendPanel.this.friendListView.setTopPanel(ShieldRemoveDialog.this.row);
							FriendPanel.this.friendListView.clearSelection();
							try {
								final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								final ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(
										byteArrayOutputStream);
								extendedDataOutput.writeByte(2);
								extendedDataOutput.writeUTF(ShieldRemoveDialog.this.row.getEntry().playerInfo.getName());
								final byte[] byteArray = byteArrayOutputStream.toByteArray();
								byteArrayOutputStream.close();
								extendedDataOutput.close();
								GameMain.screenFont.sendCommandWithData((byte) (-38), byteArray);
								BattleScene.player.removeName(ShieldRemoveDialog.this.row.getEntry().playerInfo.getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}

				@Override
				public void onRemoved() {
					if (this.dialog != null) {
						this.dialog.dispose();
					}
				}

				@Override
				public void press(final int n, final int n2) {
					if (this.dialog.isInside(n, n2)) {
						this.dialog.press(n, n2);
					}
				}

				@Override
				public void draw(final Graphics graphics) {
					this.dialog.draw(graphics);
				}

				@Override
				public void release(final int n, final int n2) {
					this.dialog.release(n, n2);
				}
			}
		}

		/**
		 * Asks for a name, ignores empty input and rejects the player's own character name. It
		 * then shows the wait screen and registers ShieldAddResponse before sending command -38
		 * with leading byte 1 and the name; reloadFriends uses leading byte 0 on the same command.
		 */
		private class ShieldAddAction implements Callback {
			@Override
			public void onAction() {
				new InputDialog("输入屏蔽人物的名称", 100, new InputCallback() {
					@Override
					public void onInput(final EditText editText) {
						final String trim = editText.getText().toString().trim();
						if (trim != null && !trim.equals("")) {
							if (trim.equals(BattleScene.player.getCharacterName())) {
								Fonts.broadcastMessage("\u4e0d\u80fd\u5c4f\u853d\u81ea\u5df1", 2);
							} else {
								try {
									Fonts.showWaitScreen();
									GameMain.screenFont.registerHandler(new ShieldAddResponse());
									final PacketBuilder packetBuilder = new PacketBuilder();
									final ExtendedDataOutput begin = packetBuilder.getWriter();
									begin.writeByte(1);
									begin.writeUTF(trim);
									packetBuilder.send((byte) (-38));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}

			private class ShieldAddResponse implements MessageHandler {
				@Override
				public String prepare() {
					return String.valueOf(218);
				}

				/**
				 * Reads an outer byte. Only the value 1 is followed by an inner status: 0 plays a
				 * sound and reloads the shield list, 1 to 3 show fixed messages, and any other
				 * value shows a generic one. For any other outer value the rest of the reply is
				 * not read.
				 */
				@Override
				public void handle(final ByteArrayInputStream byteArrayInputStream) {
					GameMain.screenFont.unregisterHandler(this.prepare());
					try {
						final ExtendedDataInput extendedDataInput = new ExtendedDataInput(
								byteArrayInputStream);
						switch (extendedDataInput.readByte()) {
						case 1: {
							switch (extendedDataInput.readByte()) {
							case 0: {
								SoundEffects.playSound((byte) 6, 1);
								Fonts.broadcastMessage("添加成功", 2);
								FriendPanel.this.reloadFriends();
								break;
							}
							case 1: {
								Fonts.broadcastMessage("屏蔽列表已达上限", 2);
								break;
							}
							case 2: {
								Fonts.broadcastMessage("该玩家已在您的屏蔽列表中", 2);
								break;
							}
							case 3: {
								Fonts.broadcastMessage("查无此人", 2);
								break;
							}
							default: {
								Fonts.broadcastMessage("未知错误", 2);
								break;
							}
							}
							break;
						}
						}
						extendedDataInput.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Fonts.hideWaitScreen();
				}
			}
		}

		/**
		 * Returns to the friend tab and rebuilds its rows from the cached friendData without a
		 * network request, so local adds and removes are reflected.
		 */
		private class FriendTabAction implements Callback {
			@Override
			public void onAction() {
				SoundEffects.playSound((byte) 4, 1);
				FriendPanel.this.titleImage = new ImageLayer(FriendPanel.this.loadImage("screen_title_friend_larger.png", 5));
				FriendPanel.this.activeButtons = FriendPanel.this.friendButtons;
				FriendPanel.this.friendListView.dispose();
				FriendPanel.this.populateFriends(FriendPanel.this.friendData);
			}
		}
	}
}
