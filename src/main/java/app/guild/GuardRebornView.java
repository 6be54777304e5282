/*
 * Lists a guild's guards in a scrolling panel on the left and shows one guard's details on the
 * right. It runs four request/reply exchanges with the server on channel 0xe8: list (0x0d), detail
 * (0x0e), reborn cost (0x0f) and reborn confirm (0x10). Each request stores a one-shot handler in
 * pendingReplies and registers replyRouter, which peeks at the reply's leading sub-command byte
 * and passes the whole stream to that handler. A loading overlay swallows all input until the list
 * reply has been parsed. Only the first guard of each loaded list gets a live countdown and a
 * reborn button. When that countdown runs out, or a reborn succeeds, refresh discards the list and
 * asks the server again.
 */
package app.guild;

import app.audio.SoundEffects;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.game.panel.Countdown;
import app.game4.GameMain;
import app.level.Level6Badge;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.proto.RoleShadowSprite;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.NinePatch;
import app.ui2.CharacterScreen;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class GuardRebornView extends Component {
	/**
	 * Guild id written as the first int after the sub-command byte in every request this view
	 * sends.
	 */
	private int guildId;
	/**
	 * Non-null while a list load is in progress; press, release and onReleased return early while
	 * it is set, and clearOverlayIfLoaded nulls it once the current loader reports loaded.
	 */
	private LoadingAnimation overlay;
	private CharacterScreen detailPanel;
	private GuardPanel guardPanel;
	private GuardListLoader listLoader;
	/**
	 * One slot per sub-command at index sub-command minus 0x0d, so 0x0d, 0x0e, 0x0f and 0x10 map
	 * to slots 0 to 3; a slot holds at most one waiting handler and is emptied when its reply is
	 * dispatched.
	 */
	private final MessageHandler[] pendingReplies = new MessageHandler[4];
	/**
	 * A single listener, registered under the same "232" key the sub-handlers return, that fans
	 * replies out to whichever handler waits for the reply's sub-command.
	 */
	private final MessageHandler replyRouter = new MessageHandler() {
		@Override
		public String prepare() {
			return String.valueOf(232);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			// mark and reset let the router peek at the sub-command byte and then rewind, so the
			// chosen handler still reads it as its own first field; for example a leading 0x0f
			// gives slot 2. ByteArrayInputStream ignores the mark's read limit, so 0 is enough.
			data.mark(0);
			int slot = data.read() - 0x0d;
			data.reset();
			// Replies whose first byte falls outside 0x0d..0x10 are dropped, as are replies for a
			// slot with nothing pending; an empty stream reads -1, giving slot -14, which is
			// dropped too.
			if (slot < 0 || slot >= pendingReplies.length || pendingReplies[slot] == null) return;
			MessageHandler handler = pendingReplies[slot];
			// The slot is emptied before the handler runs, so a request the handler or a later
			// click makes for the same sub-command can fill it again without being wiped
			// afterwards.
			pendingReplies[slot] = null;
			handler.handle(data);
			// Every sub-handler calls unregisterHandler with "232", the same string
			// replyRouter.prepare returns, so after dispatch the router registers itself again
			// whenever another slot is still waiting.
			for (int i = 0; i < pendingReplies.length; ++i)
				if (pendingReplies[i] != null) {
					GameMain.screenFont.registerHandler(this);
					break;
				}
		}
	};

	/**
	 * type must be 0x0d to 0x10, or the array index is out of range. A second call for the same
	 * type replaces the waiting handler. Callers store the handler before sending, so a quick
	 * reply already finds it.
	 */
	private void awaitReply(int type, MessageHandler handler) {
		pendingReplies[type - 0x0d] = handler;
		GameMain.screenFont.registerHandler(replyRouter);
	}

	/**
	 * initialize runs first so guardPanel exists before the list reply handler calls
	 * guardPanel.setGuards.
	 */
	public GuardRebornView(int guildId) {
		initialize(guildId);
		listLoader = new GuardListLoader();
	}

	private void initialize(int id) {
		guildId = id;
		overlay = new LoadingAnimation();
		detailPanel = new CharacterScreen();
		guardPanel = new GuardPanel();
	}

	/**
	 * The overlay goes only when the current loader has finished parsing a list reply; that
	 * includes replies carrying an error code, since loaded is set after the code switch.
	 */
	private void clearOverlayIfLoaded() {
		if (overlay == null) return;
		if (listLoader == null) return;
		if (!listLoader.loaded) return;
		overlay = null;
	}

	/**
	 * guardId is the value GuardEntry.release takes from getQuality; the wait screen shown here is
	 * hidden by GuardInfoHandler when the reply arrives.
	 */
	private void requestGuardInfo(int guardId) {
		Fonts.showWaitScreen();

		try {
			awaitReply(0x0e, new GuardInfoHandler());
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(buffer);
			// Sub-command 0x0e is sent on channel 0xe8. The handlers register under "232", which
			// is 0xe8 in decimal; replyRouter hands each reply to its sub-command's handler.
			out.writeByte(0x0e);
			// The detail request carries the guild id and then the guard id, one int each, after
			// the sub-command byte.
			out.writeInt(guildId);
			out.writeInt(guardId);
			byte buf[] = buffer.toByteArray();
			buffer.close();
			out.close();
			GameMain.screenFont.sendCommandWithData((byte) 0xe8, buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		GameMain.removeScreen(this);
	}

	/**
	 * A new overlay blocks input until the new list arrives, and a new GuardListLoader sends a
	 * fresh 0x0d request with an empty guards vector. Clearing the list also stops GuardList.draw
	 * from calling refresh again on every frame, and the detail panel is emptied.
	 */
	private void refresh() {
		overlay = new LoadingAnimation();
		listLoader = new GuardListLoader();
		guardPanel.reloadList();
		detailPanel.setCharacter((ExtendedConfig) null);
	}

	@Override
	public void onRemoved() {
		if (detailPanel != null) detailPanel.dispose();
		if (guardPanel != null) guardPanel.dispose();
	}

	@Override
	public void press(int x, int y) {
		if (overlay != null) return;
		if (detailPanel.isInside(x, y))
			detailPanel.press(x, y);
		else if (guardPanel.isInside(x, y)) guardPanel.press(x, y);
	}

	@Override
	public void draw(Graphics g) {
		// Both panels are placed from the current screen size on every frame. The overlay is drawn
		// last so it covers them, and clearing it after drawing means it still shows on the frame
		// the list finished loading.
		detailPanel.place(GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 10);
		detailPanel.draw(g);
		guardPanel.place(8, GameCanvas.screenHeight >> 1, 6);
		guardPanel.draw(g);
		if (overlay != null) overlay.draw(g);
		clearOverlayIfLoaded();
	}

	@Override
	public void release(int x, int y) {
		if (overlay != null) return;
		detailPanel.release(x, y);
		guardPanel.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay != null) return;
		detailPanel.onReleased(x, y);
		guardPanel.onReleased(x, y);
	}

	/**
	 * Close button on the list panel; it plays sound 3 and removes this whole view.
	 */
	private class CloseButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 0x07);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			closeWindow();
		}
	}

	/**
	 * 612 by 480 frame holding the close button, the title image and the guard list as its right
	 * panel.
	 */
	private class GuardPanel extends ItemPanel {
		public GuardPanel() {
			super(612, 480);
			addItem(new CloseButton());
			addItem(new ImageLayer(loadImage("word_title_guarderrebornlis.png", 0x07)));
			list = new GuardListPanel();
			setRightPanel(list);
		}

		/**
		 * Declared without an initializer, so the value the constructor assigns is kept.
		 */
		public GuardListPanel list;

		public void setGuards(Vector guards) {
			list.setGuards(guards);
		}

		public void reloadList() {
			list.refresh();
		}

		private class GuardListPanel extends Sprite {
			private GuardList guardList;

			public GuardListPanel() {
				// sized from the enclosing panel, leaving room for the title and close button
				setRect(posX, posY, GuardPanel.this.getWidth() - 24, GuardPanel.this.getHeight() - 96, alignment);
				guardList = new GuardList(getWidth(), getHeight());
			}

			/**
			 * Scrollable column of GuardEntry rows, 8 pixels apart, all sharing one stretched
			 * background image.
			 */
			private class GuardList extends Sprite {
				private ScrollPanel scrollArea;
				private Image headerBar;

				public GuardList(int width, int height) {
					setRect(posX, posY, width, height, alignment);
					scrollArea = new ScrollPanel(getWidth(), getHeight());
					scrollArea.setVGap(8);
					// Built once, 96 pixels narrower than the scroll area and 72 tall to match a
					// GuardEntry, then shared as every entry's frame image.
					headerBar = new NinePatch(loadImage("r.png", 0x05), scrollArea.getWidth() - 96, 72).getImage();
				}

				@Override
				public void press(int x, int y) {
					if (scrollArea.isInside(x, y)) scrollArea.press(x, y);
				}

				/**
				 * Only an entry added to an empty scroll area gets startCountdown, so after each
				 * load only the first guard shows a timer and a reborn button.
				 */
				public void addGuard(Countdown countdown) {
					GuardEntry guardEntry = new GuardEntry(headerBar, countdown, getWidth());
					if (scrollArea.isEmpty()) guardEntry.startCountdown();
					scrollArea.addItem(guardEntry);
				}

				@Override
				public void draw(Graphics g) {
					scrollArea.place(getPosX(), getPosY(), 3);
					scrollArea.draw(g);
					// Looks at the item scrollArea.onNormalClick returns. Because refresh clears
					// the scroll area, isEmpty stays true on later frames and refresh is not
					// triggered again until a new list is added.
					if (!scrollArea.isEmpty()) {
						GuardEntry showing = (GuardEntry) scrollArea.onNormalClick();
						// once the countdown has run out, reload the whole view
						if (showing.guardInfo.getRemaining() <= 0) GuardRebornView.this.refresh();
					}
				}

				@Override
				public void release(int x, int y) {
					scrollArea.release(x, y);
				}

				@Override
				public void onReleased(int x, int y) {
					scrollArea.onReleased(x, y);
				}

				public void refresh() {
					scrollArea.clear();
				}
			}

			/**
			 * Appends every Countdown without clearing first; the earlier refresh is what empties
			 * the list.
			 */
			public void setGuards(Vector vector) {
				for (int i = 0; i < vector.size(); ++i)
					guardList.addGuard((Countdown) vector.elementAt(i));
			}

			@Override
			public void press(int x, int y) {
				if (guardList.isInside(x, y)) guardList.press(x, y);
			}

			@Override
			public void draw(Graphics g) {
				guardList.place(getPosX(), getPosY(), 0x03);
				guardList.draw(g);
			}

			@Override
			public void release(int x, int y) {
				guardList.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				guardList.onReleased(x, y);
			}

			public void refresh() {
				guardList.refresh();
			}
		}
	}

	/**
	 * Creating one sends the list request straight away. loaded turns true once the reply has been
	 * read without an exception.
	 */
	private class GuardListLoader {
		public boolean loaded;
		private Vector guards = new Vector();

		public GuardListLoader() {
			try {
				// The handler is stored before the request goes out, so the reply cannot arrive
				// before it is waiting.
				awaitReply(0x0d, new GuardListResponseHandler());
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(o);
				out.writeByte(0x0d);
				out.writeInt(guildId);
				byte buffer[] = o.toByteArray();
				o.close();
				out.close();
				GameMain.screenFont.sendCommandWithData((byte) 0xe8, buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses the 0x0d reply: a type byte, a result code, and on code 0 a count followed by
		 * that many guard records.
		 */
		private class GuardListResponseHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(232);
			}

			@Override
			public void handle(ByteArrayInputStream data) {
				// Drops the "232" registration; replyRouter re-registers afterwards if other
				// replies are still pending.
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput in = new ExtendedDataInput(data);
					byte type = in.readByte();
					byte code = in.readByte();
					switch (type) {
					case 0x0d:
						switch (code) {
						case 0:
							// Each record is read in wire order: int used later as the guard id,
							// UTF name, format byte, UTF label, id count with ids, line count
							// byte, remaining time as a long; the reads must match the server's
							// write order.
							int count = in.readInt();
							for (int i = 0; i < count; ++i) {
								Countdown countdown = new Countdown();
								countdown.setQuality(in.readInt());
								countdown.setName(in.readUTF());
								countdown.setFormat(in.readByte());
								countdown.setLabel(in.readUTF());
								int n = in.readByte();
								int guardIds[] = new int[n];
								for (int r = 0; r < guardIds.length; ++r)
									guardIds[r] = in.readInt();
								countdown.setEqualizer(guardIds);
								// Masking reads the byte as unsigned, 0 to 255, so 0xC8 gives 200
								// rather than -56.
								countdown.setLineCount(in.readByte() & 0xff);
								// Milliseconds: formatDuration divides by 1000, and
								// GuardEntry.draw subtracts elapsed milliseconds from it.
								countdown.setRemaining(in.readLong());
								guards.addElement(countdown);
							}
							guardPanel.setGuards(guards);
							break;
						case 1:
							// Codes 1 to 4 show, in order: no guild building, the building lacks
							// this function, not your own guild's building, no guild. Any other
							// code shows nothing but still marks the list loaded.
							Fonts.broadcastMessage("没有公会建筑", 2);
							break;
						case 2:
							Fonts.broadcastMessage("建筑物没有该功能", 2);
							break;
						case 3:
							Fonts.broadcastMessage("不是自己公会的建筑", 2);
							break;
						case 4:
							Fonts.broadcastMessage("没有公会", 2);
							break;
						}
						break;
					}
					in.close();
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One row: the guard's sprite, name, class name in its class colour, a line-count badge, and
	 * either a live countdown with reborn button or a waiting tip.
	 */
	private class GuardEntry extends ListItem {
		private NumberLabelC timeLabel;
		private RebornButton rebornButton;
		/**
		 * Wall-clock time of the last countdown step; draw subtracts the gap since then from the
		 * remaining time.
		 */
		private long lastUpdate;
		private Countdown guardInfo;
		private ImageLayer frame;
		private RoleShadowSprite icon;
		private ImageLayer shadow;
		private TextLabel nameText;
		private TextLabel infoText;
		private Level6Badge countText;
		private ImageLayer waitingTip;
		private ImageLayer lastTimeTip;

		public GuardEntry(Image background, Countdown c, int width) {
			setRect(posX, posY, width, 72, alignment);
			guardInfo = c;
			frame = new ImageLayer(background);
			// The sprite is built from the cloth, hair and weapon ids of the guard's Countdown.
			icon = new RoleShadowSprite(c.getClothId(), c.getHairId(), c.getWeaponId());
			shadow = new ImageLayer(loadImage("shadow.png", 0x05));
			nameText = new TextLabel(Fonts.fontSize20, c.getName());
			nameText.setBaseColor(0xffffff);
			infoText = new TextLabel(Fonts.fontSize20, ClassPalette.getNameById(c.getFormat()));
			infoText.setBaseColor(ClassPalette.getColorById(c.getFormat()));
			countText = new Level6Badge();
			countText.setText(String.valueOf(c.getLineCount()));
			waitingTip = new ImageLayer(loadImage("word_waitforreborn.png", 7));
			lastTimeTip = new ImageLayer(loadImage("word_rebornlasttime.png", 7));
		}

		/**
		 * Turns milliseconds into MM:SS, or HH:MM:SS when there is at least one hour. Sub-second
		 * or negative input gives "00:00:00". For example 3,725,000 gives 3725 s, so "01:02:05",
		 * and 59,000 gives "00:59".
		 */
		private String formatDuration(long duration) {
			long totalSeconds = duration / 1000;
			String lastTimeStr = "00:00:00";
			if (totalSeconds <= 0) return lastTimeStr;
			StringBuffer sb = new StringBuffer();
			// Hours wrap at 24, so 90,061,000 ms, which is 25 h 1 min 1 s, shows as "01:01:01".
			int hours = (int) (totalSeconds / 3600) % 24;
			int minutes = (int) (totalSeconds / 60) % 60;
			int seconds = (int) (totalSeconds % 60);
			if (hours > 0) sb.append((hours < 10 ? "0" + hours : hours) + ":");
			return sb.append((minutes < 10 ? "0" + minutes : minutes) + ":").append(seconds < 10 ? "0" + seconds : seconds).toString();
		}

		@Override
		public void press(int x, int y) {
			if (frame.isInside(x, y))
				setPressed(true);
			else if (rebornButton != null && rebornButton.isInside(x, y)) rebornButton.setSelected(true);
		}

		@Override
		public void draw(Graphics g) {
			// While getNormalImage reports true, the frame is drawn one pixel right and down;
			// every other part is placed relative to the frame.
			if (getNormalImage())
				frame.place(getLeft() + 1, getPosY() + 1, 6);
			else
				frame.place(getLeft(), getPosY(), 6);
			frame.draw(g);
			if (rebornButton != null) {
				rebornButton.place(getRight(), getPosY() - 4, 10);
				rebornButton.draw(g);
			}
			icon.place(frame.getLeft() + 56, frame.getPosY(), 3);
			// The shadow sits 4 pixels above the sprite's bottom and is drawn first, so the sprite
			// covers it.
			shadow.place(icon.getPosX(), icon.getBottom() - 4, 3);
			shadow.draw(g);
			icon.draw(g);
			nameText.place(frame.getLeft() + 96, frame.getPosY() - 6, 36);
			nameText.draw(g);
			infoText.place(nameText.getLeft(), frame.getPosY() + 6, 20);
			infoText.draw(g);
			countText.place(frame.getLeft() + 208, nameText.getPosY(), 6);
			countText.draw(g);
			// timeLabel exists only after startCountdown. The displayed time is recomputed and
			// laid out on every frame before the remaining time is stepped down.
			if (timeLabel != null) {
				lastTimeTip.place(frame.getRight() - 64, nameText.getPosY() + 2, 10);
				lastTimeTip.draw(g);
				timeLabel.layout(String.valueOf(formatDuration(guardInfo.getRemaining())), frame.getRight() - 16, infoText.getBottom(), 40);
				timeLabel.draw(g);
				// count the remaining time down by the time elapsed since the last frame
				guardInfo.setRemaining(guardInfo.getRemaining() - (System.currentTimeMillis() - lastUpdate));
				// The step is measured in wall-clock time, so the countdown keeps its pace at any
				// frame rate; with 10,000 left and 40 ms between frames, the next frame shows
				// 9,960. It only advances while the row is drawn.
				lastUpdate = System.currentTimeMillis();
			} else {
				// Rows without a countdown show the waiting tip where the time would be.
				waitingTip.place(frame.getRight() - 16, infoText.getBottom(), 40);
				waitingTip.draw(g);
			}
		}

		@Override
		public void release(int x, int y) {
			// A release on the row sends the detail request with getQuality, the first int of the
			// list record, as the guard id.
			if (getNormalImage() && frame.isInside(x, y))
				requestGuardInfo(guardInfo.getQuality());
			else if (rebornButton != null) {
				// The reborn action fires only when onNormalClick reports true and the release
				// lands on the button; the selection is cleared either way.
				if (rebornButton.onNormalClick()) {
					if (rebornButton.isInside(x, y)) rebornButton.onClaim();
				}
				rebornButton.setSelected(false);
			}
			setPressed(false);
		}

		/**
		 * Setting lastUpdate here keeps the first draw from subtracting the whole epoch time,
		 * which it would do with lastUpdate still at 0.
		 */
		public void startCountdown() {
			timeLabel = new NumberLabelC(String.valueOf(formatDuration(guardInfo.getRemaining())));
			lastUpdate = System.currentTimeMillis();
			rebornButton = new RebornButton();
		}

		private class RebornButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return loadImage("word_reborn.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				Fonts.showWaitScreen();
				try {
					// The cost request carries only the guild id; the handler keeps this row's
					// Countdown so the confirm dialog can name the guard.
					GuardRebornView.this.awaitReply(0x0f, new RebornRequestHandler(guardInfo));
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					ExtendedDataOutput out = new ExtendedDataOutput(buffer);
					out.writeByte(0x0f);
					out.writeInt(guildId);
					byte buf[] = buffer.toByteArray();
					buffer.close();
					out.close();
					GameMain.screenFont.sendCommandWithData((byte) 0xe8, buf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses the 0x0e detail reply into a new Countdown and shows it in the detail panel; the
	 * layout differs from the list record.
	 */
	private class GuardInfoHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(232);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			Fonts.hideWaitScreen();
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput in = new ExtendedDataInput(data);
				byte type = in.readByte();
				byte code = in.readByte();
				switch (type) {
				case 0x0e:
					switch (code) {
					case 0:
						Countdown countdown = new Countdown();
						countdown.setQuality(in.readInt());
						countdown.setLabel(in.readUTF());
						countdown.setDisplayTitle(in.readUTF());
						countdown.setRemaining(in.readLong());
						countdown.setFlags(in.readInt());
						// It is locked only when the flags value is in 10000..14999.
						countdown.setLocked(countdown.getFlags() < 10000 || countdown.getFlags() >= 15000 ? false : true);
						countdown.setName(in.readUTF());
						int guardCount = in.readByte();
						int guardIds[] = new int[guardCount];
						for (int i = 0; i < guardIds.length; ++i)
							guardIds[i] = in.readInt();
						countdown.setEqualizer(guardIds);
						countdown.setContrast((int) in.readShort());
						countdown.setSaturation((int) in.readShort());
						countdown.setSharpness((int) in.readShort());
						countdown.setGamma((int) in.readShort());
						countdown.setHue((int) in.readShort());
						countdown.setVolume((int) in.readShort());
						countdown.setLanguage(in.readUTF());
						// The class arrives as a UTF name and is turned into an id through
						// ClassPalette, while the list reply sends the id as a byte.
						countdown.setFormat(ClassPalette.getIdByName(in.readUTF()));
						countdown.setVideoMode(in.readByte());
						countdown.setLineCount((int) in.readByte());
						countdown.setMaxConnections(in.readInt());
						countdown.setMinBufferMs(in.readInt());
						countdown.setCodecLevel((int) in.readShort());
						countdown.setPortNumber((int) in.readShort());
						countdown.setPollInterval((int) in.readShort());
						countdown.setRetryInterval((int) in.readShort());
						countdown.setGainLevel(in.readShort());
						countdown.setSliceCount(in.readShort());
						countdown.setSliceWidth(in.readShort());
						countdown.setSliceHeight(in.readShort());
						countdown.setTileOffset(in.readShort());
						countdown.setTileSpacing(in.readShort());
						countdown.setTileMargin(in.readShort());
						// These nine values come as ints and are cut to 16 bits, so 70000 becomes
						// 4464.
						countdown.setBrightness((short) in.readInt());
						countdown.setBass((short) in.readInt());
						countdown.setTreble((short) in.readInt());
						countdown.setBalance((short) in.readInt());
						countdown.setFade((short) in.readInt());
						countdown.setReverb((short) in.readInt());
						countdown.setEcho((short) in.readInt());
						countdown.setChorus((short) in.readInt());
						countdown.setPitch((short) in.readInt());
						// Each skill entry reads number, name, type, width and status; height is
						// not on the wire and is always set to 1.
						int skillCount = in.readByte();
						for (int i = 0; i < skillCount; ++i) {
							Channel skill = new Channel();
							skill.setNumber(in.readShort());
							skill.setName(in.readUTF());
							skill.setType(in.readByte());
							skill.setWidth(in.readShort());
							skill.setStatus(in.readByte());
							skill.setHeight((short) 1);
							countdown.addChannel(skill);
						}
						countdown.setOffsetX(in.readShort());
						countdown.setOffsetY(in.readShort());
						countdown.setWidth(in.readShort());
						countdown.setHeight(in.readShort());
						countdown.setMarginLeft(in.readShort());
						countdown.setMarginTop(in.readShort());
						countdown.setLevel(in.readByte());
						countdown.setTempo(in.readInt());
						countdown.setDelay(in.readInt());
						countdown.setBufferSize(in.readInt());
						countdown.setCacheSize(in.readInt());
						detailPanel.setCharacter(countdown);
						break;
					case 1:
						Fonts.broadcastMessage("没有公会建筑", 2);
						break;
					case 2:
						Fonts.broadcastMessage("建筑物没有该功能", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不是自己公会的建筑", 2);
						break;
					// Codes 1 to 5 show: no guild building, the building lacks this function, not
					// your own guild's building, you have no guild yet, the mercenary does not
					// exist. Anything else shows an unknown error while viewing guard info.
					case 4:
						Fonts.broadcastMessage("您还没有公会", 2);
						break;
					case 5:
						Fonts.broadcastMessage("佣兵对象不存在", 2);
						break;
					default:
						Fonts.broadcastMessage("查看守卫信息发生未知错误", 2);
					}
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the 0x0f reply. A success carries the gem cost and opens the confirm dialog for the
	 * guard stored at request time.
	 */
	private class RebornRequestHandler implements MessageHandler {
		private Countdown guard;

		public RebornRequestHandler(Countdown c) {
			guard = c;
		}

		@Override
		public String prepare() {
			return String.valueOf(232);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			Fonts.hideWaitScreen();
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput in = new ExtendedDataInput(data);
				byte type = in.readByte();
				byte code = in.readByte();
				switch (type) {
				case 0x0f:
					switch (code) {
					case 0:
						// The cost arrives as an int and is shown in the dialog title.
						int gemCost = in.readInt();
						GameMain.pushScreen(new RebornConfirmDialog(guard, gemCost));
						break;
					case 1:
						Fonts.broadcastMessage("没有公会建筑", 2);
						break;
					case 2:
						Fonts.broadcastMessage("建筑物没有该功能", 2);
						break;
					case 3:
						Fonts.broadcastMessage("不是自己公会的建筑", 2);
						break;
					case 4:
						Fonts.broadcastMessage("您还没有公会", 2);
						break;
					case 5:
						Fonts.broadcastMessage("没有需要复活的佣兵", 2);
						break;
					default:
						Fonts.broadcastMessage("未知错误", 2);
					}
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirm dialog centred on screen. Confirming sends 0x10 for the guild, and the reply reloads
	 * the view or reports why the reborn failed.
	 */
	private class RebornConfirmDialog extends BaseQuestScreen {
		private Countdown guard;
		private int gemCost;

		public RebornConfirmDialog(Countdown c, int g) {
			guard = c;
			gemCost = g;
			super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		protected String getTitle() {
			// The text asks to revive the guard for the given number of gems. Each ¤ is followed
			// by a six-digit hex value, the guard's class colour, "6666cc" or "ffffff", placed
			// before the text it precedes.
			return "复活守卫『¤" + ClassPalette.getColorHexById(guard.getFormat()) + guard.getName() + "¤" + "ffffff" + "』需『¤" + "6666cc" + gemCost + "宝石" + "¤" + "ffffff" + "』，确定复活吗？";
		}

		@Override
		protected void getRight() {
			GameMain.removeScreen(this);
			Fonts.showWaitScreen();
			try {
				GuardRebornView.this.awaitReply(0x10, new RebornResultHandler());
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				ExtendedDataOutput out = new ExtendedDataOutput(buffer);
				out.writeByte(0x10);
				out.writeInt(guildId);
				byte buf[] = buffer.toByteArray();
				buffer.close();
				out.close();
				GameMain.screenFont.sendCommandWithData((byte) 0xe8, buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onDetach() {
			// Removes the dialog without sending anything.
			GameMain.removeScreen(this);
		}

		private class RebornResultHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(232);
			}

			@Override
			public void handle(ByteArrayInputStream data) {
				Fonts.hideWaitScreen();
				GameMain.screenFont.unregisterHandler(prepare());
				try {
					ExtendedDataInput in = new ExtendedDataInput(data);
					byte type = in.readByte();
					byte code = in.readByte();
					switch (type) {
					case 0x10:
						switch (code) {
						case 0:
							SoundEffects.playSound((byte) 6, 1);
							Fonts.broadcastMessage("复活守卫成功!", 2);
							// Success plays sound 6, shows a success message and reloads the whole
							// list, which also clears the detail panel.
							GuardRebornView.this.refresh();
							break;
						case 1:
							Fonts.broadcastMessage("没有公会建筑", 2);
							break;
						case 2:
							Fonts.broadcastMessage("建筑物没有该功能", 2);
							break;
						case 3:
							Fonts.broadcastMessage("不是自己公会的建筑", 2);
							break;
						case 4:
							Fonts.broadcastMessage("您还没有公会", 2);
							break;
						case 5:
							Fonts.broadcastMessage("没有需要复活的佣兵", 2);
							break;
						case 6:
							// Code 6 opens a RechargeScreen instead of a message. Codes 1 to 5 and
							// the default reuse the messages of the cost step, with an
							// unknown-error text for reviving.
							GameMain.pushScreen(new RechargeScreen(1));
							break;
						default:
							Fonts.broadcastMessage("复活佣兵发生未知错误", 2);
						}
						break;
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
