/*
 * Shows a guild list window that asks the server for the guild list as soon as it is built, blocks
 * touch input behind a loading overlay until the reply arrives, then lets the player page through
 * the guilds six rows at a time and apply to join one. The list request is sent from the
 * GuildListHolder constructor during field initialisation. Its reply handler fills guilds and sets
 * loaded, and each draw call checks that flag, drops the overlay and passes the array to the
 * pager. Applying registers a result handler before the packet is sent. Both reply handlers share
 * one registration key and unregister themselves when a reply arrives.
 */
package game.guild;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import app.ui.menu2.Stepper;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GuildScreen extends Component {
	/**
	 * Column x offsets from a frame's left edge, shared by the header rank icons and by each row's
	 * five labels so they line up; index i of one matches index i of the other.
	 */
	private final int[] rowOffsets = new int[]{64, 176, 276, 384, 504};
	private GuildListPage listPage = new GuildListPage();
	private LoadingAnimation overlay = new LoadingAnimation();
	/**
	 * Built during field initialisation, so the list request goes out as soon as the screen is
	 * constructed.
	 */
	private GuildListHolder guildList = new GuildListHolder();

	/**
	 * Dismiss the loading overlay once the guild list has been received
	 */
	private void dismissOverlayWhenLoaded() {
		if (overlay != null && guildList.loaded) {
			overlay = null;
			if (guildList.guilds != null) {
				listPage.listPanel.setGuilds(guildList.guilds);
			}
		}
	}

	@Override
	public void press(int screenX, int screenY) {
		// All touch handlers ignore input while the overlay is still up.
		if (overlay == null) {
			listPage.press(screenX, screenY);
		}
	}

	@Override
	public void draw(Graphics graphics) {
		// The page is re-placed at the screen centre every frame, so it follows any change to the
		// screen size.
		listPage.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		listPage.draw(graphics);
		// This check runs after the page is drawn and before the overlay, so on the frame the list
		// arrives the overlay is no longer drawn.
		dismissOverlayWhenLoaded();
		if (overlay != null) {
			overlay.draw(graphics);
		}
	}

	@Override
	public void release(int screenX, int screenY) {
		if (overlay == null) {
			listPage.release(screenX, screenY);
		}
	}

	@Override
	public void onReleased(int screenX, int screenY) {
		if (overlay == null) {
			listPage.onReleased(screenX, screenY);
		}
	}

	/**
	 * Handles the server's reply to one apply request and updates the row that sent it.
	 */
	private class ApplyResultHandler implements MessageHandler {
		private GuildApplyPanel panel;

		public ApplyResultHandler(GuildApplyPanel guildApplyPanel) {
			panel = guildApplyPanel;
		}

		@Override
		public String prepare() {
			return String.valueOf(179);
		}

		@Override
		public void handle(ByteArrayInputStream inputStream) {
			// Unregisters itself first, so a later reply under the same key goes to whichever
			// handler is registered next.
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput input = new ExtendedDataInput(inputStream);
				// Only an outer byte of 3, the same sub-command the apply packet writes, is
				// handled. Its inner byte 0 marks the row as applied, and 1 to 3 broadcast a
				// failure message.
				switch (input.readByte()) {
					case 3: {
						switch (input.readByte()) {
							case 0:
								panel.showApplied();
								break;
							case 1:
								Fonts.broadcastMessage("申请公会失败！", 2);
								break;
							case 2:
								Fonts.broadcastMessage("申请公会不存在！", 2);
								break;
							case 3:
								Fonts.broadcastMessage("申请公会成员已达上限！", 2);
								break;
							default: {
								break;
							}
						}
						break;
					}
					default: {
						break;
					}
				}
				input.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// The wait screen is hidden after both success and failure, because the catch above
			// swallows any read error.
			Fonts.hideWaitScreen();
		}
	}

	/**
	 * Holds the server's guild list and the flag that tells the screen the request has finished.
	 */
	private class GuildListHolder {
		public GuildInfo[] guilds;
		public boolean loaded;

		public GuildListHolder() {
			try {
				GameMain.screenFont.registerHandler(new GuildListResponseHandler());
				// The handler is registered before the command is sent, so a quick reply is not
				// missed.
				GameMain.screenFont.sendCommandWithValue((byte) -77, (byte) 4);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				// Marking the list as loaded when sending fails lets the overlay close, and the
				// pager then shows its empty message.
				loaded = true;
			}
		}

		private class GuildListResponseHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(179);
			}

			@Override
			public void handle(ByteArrayInputStream inputStream) {
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput input = new ExtendedDataInput(inputStream);
					// Only a reply whose first byte is 4 carries a list. Each row is read as name,
					// rank, member count, member limit, level and notice, in that order.
					switch (input.readByte()) {
						case 4: {
							// The rows are read into a local array that is published only
							// after every row has been read, so a reply that fails partway
							// leaves guilds unset.
							GuildInfo[] list = new GuildInfo[input.readInt()];
							for (int index = 0; index < list.length; index++) {
								GuildInfo guildInfo = new GuildInfo();
								guildInfo.name = input.readUTF();
								guildInfo.rank = input.readByte();
								guildInfo.memberCount = input.readInt();
								guildInfo.memberLimit = input.readInt();
								guildInfo.level = input.readByte();
								guildInfo.notice = input.readUTF();
								list[index] = guildInfo;
							}
							guilds = list;
							break;
						}
						default: {
							break;
						}
					}
					input.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// Set whatever the reply held, even an unknown type or a read error, so the
				// overlay is always dismissed once a reply arrives.
				loaded = true;
			}
		}
	}

	private class GuildInfo {
		public String name;
		public int rank;
		public int memberCount;
		public int memberLimit;
		public int level;
		public String notice;
	}

	/**
	 * One 48-pixel-high row showing one guild's columns and an apply button, which becomes a plain
	 * label after a successful application.
	 */
	private class GuildApplyPanel extends Sprite {
		private GuildInfo guild;
		private TextLabel nameLabel;
		private TextLabel rankLabel;
		private TextLabel membersLabel;
		private TextLabel levelLabel;
		private TextLabel noticeLabel;
		private Sprite applyButton;

		public GuildApplyPanel() {
			setRect(posX, posY, 680, 48, alignment);
			nameLabel = new TextLabel(Fonts.fontSize20, "");
			nameLabel.setBaseColor(16777215);
			rankLabel = new TextLabel(Fonts.fontSize20, "");
			rankLabel.setBaseColor(16777215);
			membersLabel = new TextLabel(Fonts.fontSize20, "");
			membersLabel.setBaseColor(16777215);
			levelLabel = new TextLabel(Fonts.fontSize20, "");
			levelLabel.setBaseColor(16777215);
			noticeLabel = new TextLabel(Fonts.fontSize20, "");
			noticeLabel.setBaseColor(16777215);
			applyButton = new GuildApplyPanel.ApplyButton();
		}

		@Override
		public void press(int screenX, int screenY) {
			// The instanceof check also stops input once showApplied has replaced the button with
			// a label.
			if (applyButton != null && applyButton instanceof GuildApplyPanel.ApplyButton) {
				GuildApplyPanel.ApplyButton button = (GuildApplyPanel.ApplyButton) applyButton;
				if (button.isInside(screenX, screenY)) {
					button.setSelected(true);
				}
			}
		}

		public void setGuild(GuildInfo guildInfo) {
			guild = guildInfo;
			nameLabel.setText(guild.name);
			rankLabel.setText(String.valueOf(guild.rank));
			membersLabel.setText(guild.memberCount + "/" + guild.memberLimit);
			levelLabel.setText(String.valueOf(guild.level));
			noticeLabel.setText(guild.notice);
		}

		@Override
		public void draw(Graphics graphics) {
			nameLabel.place(getLeft() + rowOffsets[0], getPosY(), 3);
			nameLabel.draw(graphics);
			rankLabel.place(getLeft() + rowOffsets[1], getPosY(), 3);
			rankLabel.draw(graphics);
			membersLabel.place(getLeft() + rowOffsets[2], getPosY(), 3);
			membersLabel.draw(graphics);
			levelLabel.place(getLeft() + rowOffsets[3], getPosY(), 3);
			levelLabel.draw(graphics);
			noticeLabel.place(getLeft() + rowOffsets[4], getPosY(), 3);
			noticeLabel.draw(graphics);
			applyButton.place(getRight() - 48, getPosY(), 3);
			applyButton.draw(graphics);
		}

		@Override
		public void release(int screenX, int screenY) {
			if (applyButton != null && applyButton instanceof GuildApplyPanel.ApplyButton) {
				GuildApplyPanel.ApplyButton button = (GuildApplyPanel.ApplyButton) applyButton;
				// A claim fires only when the button's normal-click check passes and the release
				// point is still inside it. The selection is cleared either way.
				if (button.onNormalClick() && button.isInside(screenX, screenY)) {
					button.onClaim();
				}
				button.setSelected(false);
			}
		}

		/**
		 * Replacing the button makes press and release ignore this row from now on.
		 */
		public void showApplied() {
			applyButton = null;
			TextLabel label = new TextLabel(Fonts.fontSize20, "已申请");
			label.setBaseColor(65280);
			applyButton = label;
		}

		private class ApplyButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_apply.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Rows are only built through setGuild, so guild is normally set. Without a guild,
				// a click only plays the sound.
				if (guild != null) {
					try {
						Fonts.showWaitScreen();
						// The handler is registered before sending so the reply can reach this
						// row.
						GameMain.screenFont.registerHandler(new ApplyResultHandler(GuildApplyPanel.this));
						PacketBuilder packet = new PacketBuilder();
						ExtendedDataOutput output = packet.getWriter();
						output.writeByte(3);
						output.writeUTF(guild.name);
						packet.send((byte) -77);
					} catch (Exception exception) {
						exception.printStackTrace();
						// Undoes the registration and the wait screen so a failed send leaves no
						// handler waiting for a reply.
						GameMain.screenFont.unregisterHandler(String.valueOf(179));
						Fonts.hideWaitScreen();
					}
				}
			}
		}
	}

	private class GuildListPage extends ItemPanel {
		private GuildListPanel listPanel;

		public GuildListPage() {
			super(728, 480);
			TextLabel titleLabel = new TextLabel(Fonts.fontSize24, " ● 公会列表");
			titleLabel.setBaseColor(16777215);
			addItem(titleLabel);
			addItem(new CloseButton());
			listPanel = new GuildListPage.GuildListPanel();
			setRightPanel(listPanel);
		}

		private class GuildListPanel extends Sprite {
			/**
			 * Header icons in column order, drawn at the matching rowOffsets entries.
			 */
			private final String[] rankIconNames = new String[]{"word_rank_10.png", "word_rank_7.png", "word_rank_9.png", "word_rank_12.png", "word_rank_11.png"};
			private ProgressBar frame;
			private ImageLayer divider;
			private ImageLayer[] rankIcons;
			private GuildRowPager pager;
			private PageScroller scroller;

			public GuildListPanel() {
				setRect(posX, posY, 680, 392, alignment);
				frame = new ProgressBar(loadImage("rect9.png", 5), getWidth());
				divider = new ImageLayer(loadImage("line9.png", 5));
				rankIcons = new ImageLayer[rankIconNames.length];
				for (int index = 0; index < rankIcons.length; index++) {
					rankIcons[index] = new ImageLayer(loadImage(rankIconNames[index], 7));
				}
				// The pager is 296 pixels high for the 392-pixel panel, enough for six 48-pixel
				// rows (288 pixels).
				pager = new GuildRowPager(getWidth() - 48, getHeight() - 96);
				scroller = new PageScroller(pager);
			}

			@Override
			public void press(int screenX, int screenY) {
				pager.press(screenX, screenY);
				scroller.press(screenX, screenY);
			}

			@Override
			public void draw(Graphics graphics) {
				frame.place(getPosX(), getTop(), 17);
				frame.draw(graphics);
				divider.place(frame.getPosX(), frame.getBottom(), 33);
				divider.draw(graphics);
				for (int index = 0; index < rankIcons.length; index++) {
					rankIcons[index].place(frame.getLeft() + rowOffsets[index], frame.getPosY(), 3);
					rankIcons[index].draw(graphics);
				}
				pager.place(getPosX(), divider.getBottom() + 8, 17);
				pager.draw(graphics);
				scroller.place(pager.getPosX(), getBottom() - 8, 33);
				scroller.draw(graphics);
			}

			public void setGuilds(GuildInfo[] guildList) {
				pager.setGuilds(guildList);
			}

			@Override
			public void release(int screenX, int screenY) {
				pager.release(screenX, screenY);
				scroller.release(screenX, screenY);
			}

			@Override
			public void onReleased(int screenX, int screenY) {
				pager.onReleased(screenX, screenY);
			}

			/**
			 * Stepper whose decrement and increment buttons flip the pager's pages, and which
			 * reads the current and total page from the pager.
			 */
			private class PageScroller extends Stepper {
				private GuildListPage.GuildListPanel.GuildRowPager pager;

				public PageScroller(GuildListPage.GuildListPanel.GuildRowPager guildRowPager) {
					super(400);
					pager = guildRowPager;
				}

				@Override
				protected void onDecrement() {
					if (pager != null) {
						pager.previousPage();
					}
				}

				@Override
				protected void onIncrement() {
					if (pager != null) {
						pager.nextPage();
					}
				}

				@Override
				protected int getCurrentIndex() {
					return pager == null ? 0 : pager.getPageIndex();
				}

				@Override
				protected int getTotal() {
					return pager == null ? 1 : pager.getPageCount();
				}
			}

			/**
			 * Keeps every guild row and the slice of up to six rows shown on the current page.
			 */
			private class GuildRowPager extends Sprite {
				private int pageIndex;
				private final int pageSize;
				private Vector guilds;
				private Vector pageRows;
				private TextLabel emptyLabel;

				public GuildRowPager(int width, int height) {
					pageSize = 6;
					setRect(posX, posY, width, height, alignment);
					guilds = new Vector();
					pageRows = new Vector();
					emptyLabel = new TextLabel(Fonts.fontSize18, "暂时还没有任何公会");
					emptyLabel.setBaseColor(12632256);
				}

				/**
				 * Copies the current page's slice. For example, 14 guilds on page 2 copy indexes
				 * 12 and 13, since end = 12 + min(6, 2).
				 */
				private void fillPageRows() {
					pageRows.removeAllElements();
					if (pageIndex * 6 < guilds.size()) {
						int end = pageIndex * 6 + Math.min(6, guilds.size() - pageIndex * 6);
						for (int index = pageIndex * 6; index < end; index++) {
							Sprite row = (Sprite) guilds.elementAt(index);
							pageRows.addElement(row);
						}
					}
				}

				@Override
				public void press(int screenX, int screenY) {
					Enumeration items = pageRows.elements();
					while (items.hasMoreElements()) {
						Sprite row = (Sprite) items.nextElement();
						if (row.isInside(screenX, screenY)) {
							row.press(screenX, screenY);
							break;
						}
					}
				}

				@Override
				public void draw(Graphics graphics) {
					// Fills the page lazily after setGuilds adds rows. On a short last page this
					// refills every frame, which gives the same rows again.
					if (pageIndex * 6 < guilds.size() && pageRows.size() < 6) {
						fillPageRows();
					}
					if (guilds.isEmpty()) {
						emptyLabel.place(getPosX(), getPosY(), 3);
						emptyLabel.draw(graphics);
					}
					for (int index = 0; index < pageRows.size(); index++) {
						GuildApplyPanel panel = (GuildApplyPanel) pageRows.elementAt(index);
						// Rows are stacked 48 pixels apart from the pager's top, matching each
						// row's height.
						panel.place(getPosX(), getTop() + index * 48, 17);
						panel.draw(graphics);
					}
				}

				/**
				 * Appends to the existing rows rather than replacing them. It expects a non-null
				 * array, which the screen ensures before calling.
				 */
				public void setGuilds(GuildInfo[] guildList) {
					for (int index = 0; index < guildList.length; index++) {
						GuildApplyPanel panel = new GuildApplyPanel();
						panel.setGuild(guildList[index]);
						guilds.addElement(panel);
					}
				}

				@Override
				public void release(int screenX, int screenY) {
					// Every visible row receives the release, so a row can clear its button's
					// selection even when the finger leaves it. Each row checks the hit itself.
					Enumeration rows = pageRows.elements();
					while (rows.hasMoreElements()) {
						Sprite row = (Sprite) rows.nextElement();
						row.release(screenX, screenY);
					}
				}

				public void previousPage() {
					if (pageIndex > 0) {
						pageIndex--;
					} else {
						// Wraps from the first page to the last. With 14 guilds this is (14 - 1) /
						// 6 = 2, and with no guilds it is 0 and the page stays empty.
						pageIndex = (guilds.size() - 1) / 6;
					}
					pageRows.removeAllElements();
					int end = pageIndex * 6 + Math.min(6, guilds.size() - pageIndex * 6);
					for (int index = pageIndex * 6; index < end; index++) {
						Sprite row = (Sprite) guilds.elementAt(index);
						pageRows.addElement(row);
					}
				}

				public void nextPage() {
					// Wraps to page 0 after the last page. From page 2 of 14 guilds, 3 * 6 = 18 is
					// not below 14.
					if ((pageIndex + 1) * 6 < guilds.size()) {
						pageIndex++;
					} else {
						pageIndex = 0;
					}
					pageRows.removeAllElements();
					int end = pageIndex * 6 + Math.min(6, guilds.size() - pageIndex * 6);
					for (int index = pageIndex * 6; index < end; index++) {
						Sprite row = (Sprite) guilds.elementAt(index);
						pageRows.addElement(row);
					}
				}

				public int getPageIndex() {
					return pageIndex;
				}

				/**
				 * Rounds up to whole pages: 14 guilds give 2 + 1 = 3 and 12 give 2. No guilds give
				 * 0.
				 */
				public int getPageCount() {
					int i = guilds.size() / 6;
					return (guilds.size() % 6 == 0 ? 0 : 1) + i;
				}
			}
		}

		private class CloseButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				// Closing only removes this screen. A reply that arrives later still reaches its
				// registered handler.
				GameMain.removeScreen(GuildScreen.this);
			}
		}
	}
}
