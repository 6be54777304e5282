/*
 * Shows a guild's member list as a scrollable table of MemberRow entries and opens a
 * GuildMemberMenu when a row is tapped. The constructor copies the guild's members into a new
 * Vector and fills MemberGrid, which also draws the column headers and a scroll bar. A tap is
 * tracked from press, which records the row under the point, to release, which opens the menu only
 * if the release falls on that same selectable row. The menu gets a GuildMemberListener, so its
 * results update or remove rows in the grid and remove kicked members from the PlayerProfile.
 */
package app.guild;

import java.util.Enumeration;
import java.util.Vector;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.MemberCallback;
import app.game.panel.MemberInfo;
import app.game.panel.MemberRow;
import app.game.panel.PlayerProfile;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.map.BattleScene;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class GuildPanel2 extends Component {
	private MemberListPanel memberList;
	/**
	 * Shared guild model: it is read for the member list, the online count and the operator and
	 * target lookups, and handleName removes members from it.
	 */
	private PlayerProfile guild;

	public GuildPanel2(PlayerProfile guild) {
		this.guild = guild;
		memberList = new MemberListPanel(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		Vector members = new Vector();
		Enumeration i = guild.getMembers().elements();
		while (i.hasMoreElements()) {
			members.addElement(i.nextElement());
		}
		memberList.setMembers(members);
	}

	private void close() {
		GameMain.removeScreen(this);
	}

	@Override
	public void onRemoved() {
		if (memberList != null) {
			memberList.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		if (memberList.isInside(x, y)) {
			memberList.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		memberList.draw(g);
	}

	@Override
	public void release(int x, int y) {
		memberList.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		memberList.onReleased(x, y);
	}

	private class MemberListPanel extends ItemPanel {
		private MemberGrid grid;

		public MemberListPanel(int x, int y, int height) {
			super(x, y, 480, height);
			// 12 * 28 + 8 = 344 pixels tall; the table below the header gets 344 - 40 = 304 of
			// them.
			grid = new MemberGrid(12 * 28 + 8);
			addItem(new CloseMenuButton());
			addItem(new MemberListTitle());
			setTopPanel(new MemberCountLabel());
			setRightPanel(grid);
		}

		public void setMembers(Vector members) {
			grid.setMembers(members);
		}

		private class MemberGrid extends Sprite {
			private final String[] iconNames = { "word_rank_2.png",
					"word_rank_7.png", "word_rank_3.png",
					"word_title_position.png", "word_rank_4.png" };
			private final int[] columnX = { 48, 160, 274, 388, 502 };
			private ImageLayer divider;
			private ProgressBar frame;
			private ImageLayer[] headerLabels;
			private MemberRow selected;
			private ScrollPanel table;
			private TimedBar scrollBar;

			public MemberGrid(int height) {
				setRect(posX, posY, 560, height, alignment);
				frame = new ProgressBar(loadImage("rect9.png", 5),
						getWidth());
				divider = new ImageLayer(loadImage("line9.png", 5));
				headerLabels = new ImageLayer[iconNames.length];
				for (int i = 0; i < headerLabels.length; i++) {
					headerLabels[i] = new ImageLayer(
							loadImage(iconNames[i], 7));
				}
				table = new ScrollPanel(getWidth(), getHeight() - 40);
				table.setVGap(4);
				// The scroll bar is six sevenths of the table height, for example 304 * 6 / 7 =
				// 260 with integer division.
				scrollBar = new TimedBar(table.getHeight() * 6 / 7);
			}

			@Override
			public void press(int x, int y) {
				if (table.isInside(x, y)) {
					table.press(x, y);
					// Only the first row under the point becomes selected; a press inside the
					// table but on no row leaves the previous selection unchanged.
					for (int i = 0; i < table.onCloseClick(); i++) {
						MemberRow row = (MemberRow) table
								.getItem(i);
						if (row.isInside(x, y)) {
							row.setPressed(true);
							this.selected = row;
							return;
						}
					}
					return;
				}
			}

			public void updateMember(MemberInfo member) {
				for (int i = 0; i < table.onCloseClick(); i++) {
					MemberRow row = (MemberRow) table
							.getItem(i);
					// Rows are matched by member name, and only the first match is replaced; rows
					// without a member are skipped.
					if (row.getMember() != null
							&& row.getMember().getName()
									.equals(member.getName())) {
						row.setMember(member);
						break;
					}
				}
			}

			public void removeMember(String name) {
				for (int i = 0; i < table.onCloseClick(); i++) {
					MemberRow row = (MemberRow) table
							.getItem(i);
					if (row.getMember() != null
							&& row.getMember().getName().equals(name)) {
						table.removeItem(row);
						break;
					}
				}
			}

			/**
			 * Rows are appended in the order given, and existing rows are not cleared first.
			 */
			public void setMembers(Vector members) {
				for (int i = 0; i < members.size(); i++) {
					MemberRow row = new MemberRow();
					row.setMember((MemberInfo) members
							.elementAt(i));
					table.addItem(row);
				}
			}

			@Override
			public void draw(Graphics g) {
				frame.place(getPosX(), getTop(), 17);
				frame.draw(g);
				// Header and table positions are taken from the frame, so the frame has to be
				// placed first in each draw; the headers sit at the columnX offsets from the
				// frame's left edge.
				divider.place(frame.getPosX(), frame.getBottom(), 33);
				divider.draw(g);
				for (int i = 0; i < headerLabels.length; i++) {
					headerLabels[i].place(
							frame.getLeft() + columnX[i],
							frame.getPosY(), 3);
					headerLabels[i].draw(g);
				}
				table.place(getPosX(), frame.getBottom() + 8, 17);
				table.draw(g);
				// The scroll bar is drawn only when the table has rows; adjust receives the table
				// top, the first item's top, the content height, the view height and the scroll
				// offset.
				if (!table.isEmpty()) {
					scrollBar.place(table.getRight() + 8,
							table.getPosY(), 6);
					scrollBar.adjust(table.getTop(),
							table.onNormalClick()
									.getTop(), table
									.getContentHeight(), table
									.getHeight(), table
									.getScrollOffset());
					scrollBar.draw(g);
				}
			}

			@Override
			public void release(int x, int y) {
				table.release(x, y);
				if (selected != null) {
					if (selected.isSelectable()
							&& selected.isInside(x, y)) {
						SoundEffects.playSound((byte) 4, 1);
						// The operator is the guild's record for the current player's character
						// name, and the target is the guild's record for the tapped row's name;
						// the menu opens only when both exist and are not the same object, so
						// tapping your own row does nothing.
						MemberInfo operator = guild
								.getMember(BattleScene.player
										.getCharacterName());
						MemberInfo target = selected.getMember() == null ? null
								: guild.getMember(selected.getMember()
										.getName());
						if (operator != null && target != null && operator != target) {
							GuildMemberMenu menu = new GuildMemberMenu(
									operator, target);
							menu.setCallback(new GuildMemberListener());
							GameMain.pushScreen(menu);
						}
					}
					selected.setPressed(false);
				}
			}

			@Override
			public void onReleased(int x, int y) {
				table.onReleased(x, y);
				if (table.isScrolling()) {
					scrollBar.start();
				}
				// Dragging beyond the table cancels the pending tap, so the next release cannot
				// open the menu.
				if (table.isDragBeyond(y) && selected != null) {
					selected.setPressed(false);
					this.selected = null;
				}
			}
		}

		private class MemberListTitle extends Sprite {
			private TextLabel title = new TextLabel(Fonts.fontSize24, " \u25cf 公会成员列表");

			public MemberListTitle() {
				title.setBaseColor(0xFFFFFF);
				setRect(posX, posY, 240, 32, alignment);
			}

			@Override
			public void draw(Graphics g) {
				title.place(getLeft(), getPosY(), 6);
				title.draw(g);
			}
		}

		private class CloseMenuButton extends FrameButton {

			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Closing replaces this screen with a new GuildScreen3 rather than just returning
				// to the previous one.
				close();
				GameMain.pushScreen(new GuildScreen3());
			}
		}

		private class MemberCountLabel extends Sprite {
			private TextLabel label;

			public MemberCountLabel() {
				// Online members are counted once, at construction; for example, 3 online out of
				// 10 shows 3/10, and the label does not change when a member is later removed.
				Enumeration i = guild.getMembers().elements();
				int count = 0;
				while (i.hasMoreElements()) {
					count += ((MemberInfo) i.nextElement())
							.isOnline() ? 1 : 0;
				}
				label = new TextLabel(Fonts.fontSize18, "公会成员："
						+ count + '/' + guild.getMembers().size());
				label.setBaseColor(0xFFFFFF);
				setRect(posX, posY, label.getWidth(), label.getHeight(),
						alignment);
			}

			@Override
			public void draw(Graphics g) {
				label.place(getPosX(), getPosY(), 3);
				label.draw(g);
			}
		}
	}

	/**
	 * Callback given to each GuildMemberMenu. handleMember refreshes the row that matches by name,
	 * and handleName, called after a successful kick, removes the member from both the guild model
	 * and the table.
	 */
	private class GuildMemberListener implements MemberCallback {

		@Override
		public void handleMember(MemberInfo member) {
			memberList.grid.updateMember(member);
		}

		@Override
		public void handleName(String name) {
			guild.removeMember(name);
			memberList.grid.removeMember(name);
		}
	}
}
