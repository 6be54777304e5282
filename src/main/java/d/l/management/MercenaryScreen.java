/*
 * Mercenary management screen: the constructor builds the widgets and starts two server loads.
 * RecruitQueue fetches the queued recruits and WarehouseData fetches the warehouse slots, and each
 * sets a flag from its reply handler. draw runs every frame and, once both flags are set,
 * populateQueue fills the right-hand queue list and the paged warehouse grid a single time. Touch
 * press and release pick out a slot or panel, which opens a MercenaryMenu or sends a command-67
 * request. Each request shows the default popup, registers a one-shot handler that unregisters
 * itself and hides the popup, and success replies call reset, which clears the lists and starts
 * both loads again.
 */
package d.l.management;

import app.arena.PlayerDataPacket;
import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.data2.ColorUtil;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.CharacterPanel;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.model.ExtendedConfig;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ItemPanel;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.DividerLine;
import app.ui.MenuButton;
import app.ui.frame.NinePatch;
import app.ui.listener.ViewListener;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import app.ui3.ListItem;
import game.state.GameState;
import game.stats.CharacterStats;
import game.ui.panel2.MercenaryInfoPage;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public class MercenaryScreen extends Sprite implements ViewListener {
	/**
	 * Becomes true only after populateQueue has filled both lists; reset clears it so the next
	 * frame rebuilds them, and isModal reports it.
	 */
	private boolean initialized;
	private ManagementPanel game;
	private Image titleImage;
	/**
	 * Paged grid over all warehouse slots, with empty, filled and locked slots shown ten to a
	 * page.
	 */
	private RecruitListPanel recruitList;
	/**
	 * Holds one CharacterPanel per queued recruit; release opens a menu for the panel that was
	 * pressed and is still under the finger.
	 */
	private ListSprite queueList;
	private TimedBar scrollBar;
	private PageBar pageBar;
	private ImageLayer divider;
	/**
	 * A 124 by 104 nine-patch image shared by every CharacterPanel and LockedSlot, so all slots
	 * have the same size.
	 */
	private Image slotImage;
	private TextLabel titleLabel;
	private TextLabel capacityLabel;
	/**
	 * Both loaders send their requests from their constructors, so replacing them, as reset does,
	 * starts a fresh load.
	 */
	private RecruitQueue recruitQueue;
	private WarehouseData warehouse;

	public MercenaryScreen(ManagementPanel parent, int x, int y, int w, int h, int alignment) {
		setRect(x, y, w, h, alignment);
		game = parent;
		titleImage = loadImage("screen_title_military_larger.png", 5);
		recruitList = new RecruitListPanel();
		queueList = new ListSprite(144, 344);
		// queueList must already exist because the bar length is its height times 5, divided by 7
		// with integer division.
		scrollBar = new TimedBar(queueList.getHeight() * 5 / 7);
		// Built after recruitList because the page bar keeps that reference for paging and for its
		// page count.
		pageBar = new PageBar(recruitList);
		divider = new ImageLayer(Image.rotatedOf(loadImage("line13.png", 5), 90.0F));
		slotImage = new NinePatch(loadImage("rect5.png", 5), 124, 104).getImage();
		titleLabel = new TextLabel(Fonts.fontSize20, "\u4f63\u5175\u5217\u8868");
		titleLabel.setBaseColor(16777215);
		capacityLabel = new TextLabel(Fonts.fontSize28BoldItalic, "");
		capacityLabel.setBaseColor(16777215);
		// Constructing the two loaders registers their reply handlers and sends the load commands
		// at once.
		recruitQueue = new RecruitQueue();
		warehouse = new WarehouseData();

	}

	// Fills the lists once both the recruit queue and the warehouse have been loaded.
	private void populateQueue() {
		// Called from draw every frame, this polls the flags the reply handlers set; the guard
		// matters because applyWarehouse appends slots, so a second run would double them.
		if (!initialized) {
			if (recruitQueue.isReady() && warehouse.loaded) {
				for (int i = 0; i < recruitQueue.entries.size(); i++) {
					ExtendedConfig recruit = (ExtendedConfig) recruitQueue.entries.elementAt(i);
					CharacterPanel p = new CharacterPanel(slotImage);
					p.setPlayer(recruit);
					// Each panel is handed to queueList.draw, the same call RecruitListPanel uses
					// to put items on its page.
					queueList.draw(p);
				}

				recruitList.applyWarehouse(warehouse);
				initialized = true;
			}
		}
	}

	/**
	 * Only the first widget that contains the point gets the press, checked in this order, so the
	 * page bar wins where it overlaps the grid.
	 */
	public void press(int x, int y) {
		if (pageBar.isInside(x, y)) {
			pageBar.press(x, y);
		} else if (recruitList.isInside(x, y)) {
			recruitList.press(x, y);
		} else if (queueList.isInside(x, y)) {
			queueList.press(x, y);

			// isScrollable() serves as the item count here; the first panel under the touch is
			// highlighted, and release checks that highlight before opening a menu.
			for (int i = 0; i < queueList.isScrollable(); ++i) {
				CharacterPanel p = (CharacterPanel) queueList.getItem(i);
				if (p.isInside(x, y)) {
					p.setHighlighted(true);
					break;
				}
			}
		}
	}

	/**
	 * Layout is recomputed every frame from this sprite's position, and later widgets are placed
	 * from earlier ones (grid, then page bar, then capacity label), so this order must be kept.
	 */
	public void draw(Graphics g) {
		g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
		recruitList.place(getLeft() + 24, getPosY() - 32, 6);
		recruitList.draw(g);
		queueList.place(getRight() - 24, getPosY() - 4, 10);
		queueList.draw(g);
		// The scroll bar is placed, sized from the list's top, head item, offset and heights, and
		// drawn only when relayout() returns true.
		if (queueList.relayout()) {
			scrollBar.place(queueList.getRight() + 8, queueList.getPosY(), 6);
			scrollBar.adjust(queueList.getTop(), queueList.getHeadItem().getTop(), queueList.getOffset(), queueList.getHeight(), queueList.getContentHeight());
			scrollBar.draw(g);
		}

		titleLabel.place(queueList.getPosX() - 14, queueList.getTop() - 12, 33);
		titleLabel.draw(g);
		pageBar.place(recruitList.getRight() - 32, recruitList.getBottom() + 8, 24);
		pageBar.draw(g);
		// Rebuilt every frame from the warehouse, so 7 loaded entries with capacity 20 end in
		// "7/20"; after reset it shows 0 until the new reply arrives.
		capacityLabel.setText("\u4ed3\u5e93\u5bb9\u91cf\uff1a" + warehouse.entries.size() + "/" + warehouse.capacity);
		capacityLabel.place(recruitList.getLeft(), pageBar.getPosY(), 6);
		capacityLabel.draw(g);
		divider.place(getRight() - 216, getPosY(), 3);
		divider.draw(g);
		// Run after drawing, so lists filled here first appear on the next frame.
		populateQueue();
	}

	/**
	 * All three widgets get the release whatever its position, so each can clear its own pressed
	 * state.
	 */
	public void release(int x, int y) {
		pageBar.release(x, y);
		recruitList.release(x, y);
		queueList.release(x, y);

		// A panel highlighted at press time and still under the finger opens a MercenaryMenu built
		// from its config, which offers Info and Storage; every panel is then unhighlighted.
		for (int i = 0; i < queueList.isScrollable(); ++i) {
			CharacterPanel p = (CharacterPanel) queueList.getItem(i);
			if (p.isHighlighted() && p.isInside(x, y)) {
				GameMain.pushScreen(new MercenaryScreen.MercenaryMenu(p.getPlayer()));
			}

			p.setHighlighted(false);
		}

	}

	public void onReleased(int x, int y) {
		pageBar.onReleased(x, y);
		recruitList.onReleased(x, y);
		queueList.onReleased(x, y);
		// scrollBar.start() is called only while the queue list reports it is scrolling.
		if (queueList.isScrolling()) {
			scrollBar.start();
		}

		// When setHGap(y) returns true, all highlights are dropped, so the following release finds
		// none and opens no menu.
		if (queueList.setHGap(y)) {
			for (int i = 0; i < queueList.isScrollable(); ++i) {
				CharacterPanel p = (CharacterPanel) queueList.getItem(i);
				p.setHighlighted(false);
			}
		}

	}

	public boolean isModal() {
		return initialized;
	}

	/**
	 * The flag is cleared first so the next draw repopulates once both new loaders report;
	 * clearing entries and the current page keeps old slots from mixing with the reloaded ones.
	 */
	public void reset() {
		initialized = false;
		game.showOverlay();
		recruitList.entries.removeAllElements();
		recruitList.clear();
		queueList.invalidateAll();
		recruitQueue = new RecruitQueue();
		warehouse = new WarehouseData();
	}

	/**
	 * Shown when the server answers a locked-slot request with a recruit count and gold and gem
	 * costs; confirming sends sub-command 4 with that count.
	 */
	private class CostConfirmDialog extends BaseQuestScreen {
		private int count;
		private int gold;
		private int gems;

		public CostConfirmDialog(int count, int gold, int gems) {
			this.count = count;
			this.gold = gold;
			this.gems = gems;
			// Centred on the screen, since shifting right by 1 halves the screen width and height.
			super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		/**
		 * Starts with a fixed prefix, then appends a part for each nonzero cost made of a '¤'
		 * marker, a six-character code, a label and the amount; with both costs zero only the
		 * prefix is returned.
		 */
		protected String getTitle() {
			StringBuffer sb = new StringBuffer();
			sb.append("\u672c\u6b21\u64cd\u4f5c\u6240\u9700\uff1a");
			if (this.gold > 0) {
				sb.append('¤');
				sb.append("FFD700");
				sb.append("\u91d1\u5e01\uff1a" + this.gold);
				// The spacing separates the gold part from a gem part that may follow, and is
				// added only when gold is shown.
				sb.append("        ");
			}

			if (this.gems > 0) {
				sb.append('¤');
				sb.append("6666cc");
				sb.append("\u5b9d\u77f3\uff1a" + this.gems);
			}

			return sb.toString();
		}

		/**
		 * Runs on confirm: the dialog is removed, and the result handler is registered before the
		 * packet goes out so the reply is not missed.
		 */
		protected void getRight() {
			GameMain.removeScreen(this);
			Fonts.showDefaultPopup();

			try {
				GameMain.screenFont.registerHandler(new MercenaryScreen.ArmyOperationHandler());
				PacketBuilder pb = new PacketBuilder();
				ExtendedDataOutput dos = pb.getWriter();
				dos.writeByte(4);
				dos.writeInt(this.count);
				pb.send((byte) 67);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	/**
	 * Reply to the locked-slot request (sub-command 5): after a discarded first byte, status 0
	 * carries three ints that open CostConfirmDialog, and any other status does nothing.
	 */
	private class RecruitConfirmHandler implements MessageHandler {
		public String prepare() {
			return String.valueOf(67);
		}

		public void handle(ByteArrayInputStream bais) {
			// Unregistering first makes the handler one-shot, so a later command-67 reply is not
			// routed here.
			GameMain.screenFont.unregisterHandler(this.prepare());

			try {
				ExtendedDataInput dis = new ExtendedDataInput(bais);
				dis.readByte();
				switch (dis.readByte()) {
					case 0:
						int recruitCount = dis.readInt();
						int goldCost = dis.readInt();
						int gemCost = dis.readInt();
						GameMain.pushScreen(MercenaryScreen.this.new CostConfirmDialog(recruitCount, goldCost, gemCost));
						break;
					default:
						break;
				}

				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Outside the try block, so the popup is hidden even when parsing throws.
			Fonts.hidePopup();
		}
	}

	/**
	 * Reply to the confirmed unlock (sub-command 4): status 0 reloads the screen, syncs game state
	 * and plays a sound; 1 shows a message; 2 and 3 open RechargeScreen with 0 or 1.
	 */
	private class ArmyOperationHandler implements MessageHandler {
		public String prepare() {
			return String.valueOf(67);
		}

		public void handle(ByteArrayInputStream bais) {
			GameMain.screenFont.unregisterHandler(this.prepare());

			try {
				ExtendedDataInput dis = new ExtendedDataInput(bais);
				dis.readByte();
				switch (dis.readByte()) {
					case 0:
						dis.readInt();
						MercenaryScreen.this.reset();
						GameState.sync();
						SoundEffects.playSound((byte) 6, 1);
						break;
					case 1:
						Fonts.broadcastMessage("\u5f00\u542f\u5931\u8d25", 2);
						break;
					case 2:
						GameMain.pushScreen(new RechargeScreen(0));
						break;
					case 3:
						GameMain.pushScreen(new RechargeScreen(1));
						break;
					default:
						break;
				}

				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Fonts.hidePopup();
		}
	}

	/**
	 * Reads a full role record from a command-67 reply. Fields are untagged and read in a fixed
	 * wire order, so any added or missing read shifts every field after it.
	 */
	private class RoleDetailHandler implements MessageHandler {
		public String prepare() {
			return String.valueOf(67);
		}

		public void handle(ByteArrayInputStream bais) {
			GameMain.screenFont.unregisterHandler(this.prepare());

			try {
				ExtendedDataInput dis = new ExtendedDataInput(bais);
				dis.readByte();
				switch (dis.readByte()) {
					case 0:
						ExtendedConfig recruit = new ExtendedConfig();
						recruit.setFlags(dis.readInt());
						recruit.setName(dis.readUTF());
						// The array length is a signed byte; a negative length throws
						// NegativeArraySizeException, which the catch below logs.
						int[] channels = new int[dis.readByte()];

						for (int i = 0; i < channels.length; ++i) {
							channels[i] = dis.readInt();
						}

						recruit.setEqualizer(channels);
						recruit.setContrast(dis.readInt());
						recruit.setSaturation(dis.readInt());
						recruit.setSharpness(dis.readInt());
						recruit.setGamma(dis.readInt());
						recruit.setHue(dis.readInt());
						recruit.setVolume(dis.readInt());
						recruit.setLanguage(dis.readUTF());
						recruit.setFormat(ClassPalette.getIdByName(dis.readUTF()));
						recruit.setVideoMode(dis.readByte());
						recruit.setLineCount((int) dis.readByte());
						recruit.setMaxConnections(dis.readInt());
						recruit.setMinBufferMs(dis.readInt());
						recruit.setCodecLevel(dis.readInt());
						recruit.setPortNumber(dis.readInt());
						recruit.setPollInterval(dis.readInt());
						recruit.setRetryInterval(dis.readInt());
						recruit.setGainLevel(dis.readShort());
						recruit.setSliceCount(dis.readShort());
						recruit.setSliceWidth(dis.readShort());
						recruit.setSliceHeight(dis.readShort());
						recruit.setTileOffset(dis.readShort());
						recruit.setTileSpacing(dis.readShort());
						recruit.setTileMargin(dis.readShort());
						// These values arrive as ints and are cast to short, keeping the low 16
						// bits, so 70000 becomes 4464.
						recruit.setBrightness((short) dis.readInt());
						recruit.setBass((short) dis.readInt());
						recruit.setTreble((short) dis.readInt());
						recruit.setBalance((short) dis.readInt());
						recruit.setFade((short) dis.readInt());
						recruit.setReverb((short) dis.readInt());
						recruit.setEcho((short) dis.readInt());
						recruit.setChorus((short) dis.readInt());
						recruit.setPitch((short) dis.readInt());
						// skip blocks this screen does not use
						int count = dis.readByte();

						int j;
						for (j = 0; j < count; ++j) {
							dis.readShort();
						}

						count = dis.readByte();

						// Each entry of this block is 12 bytes: a short, a byte, two ints and a
						// byte.
						for (j = 0; j < count; ++j) {
							dis.readShort();
							dis.readByte();
							dis.readInt();
							dis.readInt();
							dis.readByte();
						}

						count = dis.readShort();

						for (j = 0; j < count; ++j) {
							dis.readShort();
						}

						count = dis.readByte();

						// Each entry here is 4 bytes: a short and two bytes.
						for (j = 0; j < count; ++j) {
							dis.readShort();
							dis.readByte();
							dis.readByte();
						}

						recruit.setOffsetX(dis.readShort());
						recruit.setOffsetY(dis.readShort());
						recruit.setWidth(dis.readShort());
						recruit.setHeight(dis.readShort());
						recruit.setMarginLeft(dis.readShort());
						recruit.setMarginTop(dis.readShort());
						recruit.setLevel(dis.readByte());
						recruit.setTempo(dis.readInt());
						recruit.setDelay(dis.readInt());
						recruit.setBufferSize(dis.readInt());
						recruit.setCacheSize(dis.readInt());
						// Six slots indexed by the category group of each troop's fireResist
						// value; two troops in one group leave only the later one, unfilled slots
						// stay null, and a group outside 0..5 throws into the catch.
						CharacterStats[] troops = new CharacterStats[6];
						int troopCount = dis.readByte();

						for (int k = 0; k < troopCount; ++k) {
							CharacterStats stats = new CharacterStats();
							stats.setMp(dis.readInt());
							stats.setName(dis.readUTF());
							stats.setSex(dis.readByte());
							// Masking with 255 reads the byte as unsigned, so a byte of -56 gives
							// 200.
							stats.setMaxHp(dis.readByte() & 255);
							stats.setMaxExp(dis.readInt());
							stats.setRank(dis.readByte());
							stats.setElement(dis.readByte());
							stats.setBaseDef((int) dis.readShort());
							stats.setIceResist(dis.readByte());
							stats.setStars(dis.readByte());
							stats.setMoveSpeed(dis.readShort());
							stats.setAttackSpeed(dis.readShort());
							stats.setHitRate(dis.readShort());
							stats.setDodgeRate(dis.readShort());
							stats.setMinAttack(dis.readShort());
							stats.setMaxAttack(dis.readShort());
							stats.setDefense(dis.readShort());
							stats.setAccuracy(dis.readShort());
							stats.setEvasion(dis.readShort());
							stats.setCritRate(dis.readShort());
							stats.setCritDamage(dis.readShort());
							stats.setSpeed(dis.readShort());
							stats.setLuck(dis.readShort());
							stats.setResistance(dis.readShort());
							stats.setFireResist(dis.readByte());
							stats.setMagicAttack(dis.readShort());
							stats.setMagicDefense(dis.readShort());
							stats.loadFont();
							troops[ColorUtil.getCategoryGroup(stats.getFireResist())] = stats;
						}

						dis.close();
						// Reached only on status 0, after the whole record and troop list have
						// been read.
						MercenaryInfoPage infoPage = new MercenaryInfoPage(recruit);
						infoPage.setTroops(troops);
						GameMain.pushScreen(infoPage);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Fonts.hidePopup();
		}
	}

	/**
	 * Reply to command 36, which InfoButton sends with the recruit's quality. Unlike the
	 * command-67 replies, the first byte here is already the status. The page is built from the
	 * config passed in, not from the reply.
	 */
	private class SkillDetailHandler implements MessageHandler {
		private ExtendedConfig recruit;

		public SkillDetailHandler(ExtendedConfig recruit) {
			this.recruit = recruit;
		}

		public String prepare() {
			return String.valueOf(36);
		}

		public void handle(ByteArrayInputStream bais) {
			GameMain.screenFont.unregisterHandler(this.prepare());
			CharacterStats[] troops = new CharacterStats[6];

			try {
				ExtendedDataInput dis = new ExtendedDataInput(bais);
				switch (dis.readByte()) {
					case 0:
						// Two strings, a byte and fourteen shorts come before the troop count and
						// are not used.
						dis.readUTF();
						dis.readUTF();
						dis.readByte();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						dis.readShort();
						int troopCount = dis.readByte();

						// Troop records use the same layout and slot rule as in RoleDetailHandler.
						for (int i = 0; i < troopCount; ++i) {
							CharacterStats stats = new CharacterStats();
							stats.setMp(dis.readInt());
							stats.setName(dis.readUTF());
							stats.setSex(dis.readByte());
							stats.setMaxHp(dis.readByte() & 255);
							stats.setMaxExp(dis.readInt());
							stats.setRank(dis.readByte());
							stats.setElement(dis.readByte());
							stats.setBaseDef((int) dis.readShort());
							stats.setIceResist(dis.readByte());
							stats.setStars(dis.readByte());
							stats.setMoveSpeed(dis.readShort());
							stats.setAttackSpeed(dis.readShort());
							stats.setHitRate(dis.readShort());
							stats.setDodgeRate(dis.readShort());
							stats.setMinAttack(dis.readShort());
							stats.setMaxAttack(dis.readShort());
							stats.setDefense(dis.readShort());
							stats.setAccuracy(dis.readShort());
							stats.setEvasion(dis.readShort());
							stats.setCritRate(dis.readShort());
							stats.setCritDamage(dis.readShort());
							stats.setSpeed(dis.readShort());
							stats.setLuck(dis.readShort());
							stats.setResistance(dis.readShort());
							stats.setFireResist(dis.readByte());
							stats.setMagicAttack(dis.readShort());
							stats.setMagicDefense(dis.readShort());
							stats.loadFont();
							troops[ColorUtil.getCategoryGroup(stats.getFireResist())] = stats;
						}

						dis.close();
						MercenaryInfoPage infoPage = new MercenaryInfoPage(this.recruit);
						infoPage.setTroops(troops);
						GameMain.pushScreen(infoPage);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Fonts.hidePopup();
		}
	}

	/**
	 * Popup menu for one mercenary. The roleId constructor, used for warehouse slots, offers Info,
	 * Extract and Exit. The config constructor, used for the queue, offers Info, Storage and Exit,
	 * leaving the other field at its default so buttons can tell the cases apart.
	 */
	private class MercenaryMenu extends Component {
		private long roleId;
		private DividerLine frame;
		private ItemListPanel buttons;
		private ExtendedConfig recruit;

		public MercenaryMenu(long roleId) {
			this.roleId = roleId;
			// frame must be set before ItemListPanel is built, because that constructor sizes
			// itself from the frame.
			this.frame = new DividerLine(120);
			this.buttons = new ItemListPanel();
			this.buttons.items.addElement(new InfoButton());
			this.buttons.items.addElement(new ExtractButton());
			this.buttons.items.addElement(new ExitButton());
		}

		public MercenaryMenu(ExtendedConfig recruit) {
			this.recruit = recruit;
			this.frame = new DividerLine(120);
			this.buttons = new ItemListPanel();
			this.buttons.items.addElement(new InfoButton());
			this.buttons.items.addElement(new StorageButton());
			this.buttons.items.addElement(new ExitButton());
		}

		public void press(int x, int y) {
			this.buttons.press(x, y);
		}

		public void draw(Graphics g) {
			// The frame is centred on the screen each frame, and the button row is centred on the
			// frame.
			this.frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.frame.draw(g);
			this.buttons.place(this.frame.getPosX(), this.frame.getPosY(), 3);
			this.buttons.draw(g);
		}

		public void release(int x, int y) {
			this.buttons.release(x, y);
		}

		private class ExitButton extends MenuButton {
			public void onClaim() {
				SoundEffects.playSound((byte) 3, 1);
				GameMain.removeScreen(MercenaryMenu.this);
			}

			public Image createIcon() {
				return loadImage("function_icon_exit.png", 5);
			}
		}

		private class InfoButton extends MenuButton {
			/**
			 * The menu is removed before the request. With a config, command 36 is sent with its
			 * quality and SkillDetailHandler reads the reply; otherwise sub-command 1 is sent with
			 * roleId and RoleDetailHandler reads it.
			 */
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.removeScreen(MercenaryMenu.this);
				if (MercenaryMenu.this.recruit != null) {
					Fonts.showDefaultPopup();

					try {
						GameMain.screenFont.registerHandler(MercenaryScreen.this.new SkillDetailHandler(MercenaryMenu.this.recruit));
						PacketBuilder pb = new PacketBuilder();
						ExtendedDataOutput dos = pb.getWriter();
						dos.writeInt(MercenaryMenu.this.recruit.getQuality());
						pb.send((byte) 36);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Fonts.showDefaultPopup();

					try {
						GameMain.screenFont.registerHandler(MercenaryScreen.this.new RoleDetailHandler());
						PacketBuilder pb = new PacketBuilder();
						ExtendedDataOutput dos = pb.getWriter();
						dos.writeByte(1);
						dos.writeLong(MercenaryMenu.this.roleId);
						pb.send((byte) 67);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			public Image createIcon() {
				return loadImage("function_icon_info.png", 5);
			}
		}

		private class ExtractButton extends MenuButton {
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.removeScreen(MercenaryMenu.this);
				// roleId is nonzero only for menus built from a warehouse slot; the request sends
				// sub-command 3 with that id.
				if (MercenaryMenu.this.roleId != 0L) {
					Fonts.showDefaultPopup();

					try {
						GameMain.screenFont.registerHandler(new ExtractResultHandler());
						PacketBuilder pb = new PacketBuilder();
						ExtendedDataOutput dos = pb.getWriter();
						dos.writeByte(3);
						dos.writeLong(MercenaryMenu.this.roleId);
						pb.send((byte) 67);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			public Image createIcon() {
				return loadImage("function_icon_extract.png", 5);
			}

			private class ExtractResultHandler implements MessageHandler {
				public String prepare() {
					return String.valueOf(67);
				}

				/**
				 * Status 0 reloads the screen and shows a message, 1 and 2 show other messages,
				 * and other statuses do nothing.
				 */
				public void handle(ByteArrayInputStream bais) {
					GameMain.screenFont.unregisterHandler(this.prepare());

					try {
						ExtendedDataInput dis = new ExtendedDataInput(bais);
						dis.readByte();
						switch (dis.readByte()) {
							case 0:
								MercenaryScreen.this.reset();
								Fonts.broadcastMessage("\u64cd\u505a\u6210\u529f", 2);
								break;
							case 1:
								Fonts.broadcastMessage("\u64cd\u505a\u5931\u8d25", 2);
								break;
							case 2:
								Fonts.broadcastMessage("\u4f63\u5175\u961f\u5217\u5df2\u6ee1", 2);
								break;
							default:
								break;
						}

						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Fonts.hidePopup();
				}
			}
		}

		private class StorageButton extends MenuButton {
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1);
				GameMain.removeScreen(MercenaryMenu.this);
				// Sends sub-command 2 with the recruit's quality; this happens only for menus
				// built from a queued config.
				if (MercenaryMenu.this.recruit != null) {
					Fonts.showDefaultPopup();

					try {
						GameMain.screenFont.registerHandler(new StorageResultHandler());
						PacketBuilder pb = new PacketBuilder();
						ExtendedDataOutput dos = pb.getWriter();
						dos.writeByte(2);
						dos.writeInt(MercenaryMenu.this.recruit.getQuality());
						pb.send((byte) 67);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			public Image createIcon() {
				return loadImage("function_icon_storage.png", 5);
			}

			private class StorageResultHandler implements MessageHandler {
				public String prepare() {
					return String.valueOf(67);
				}

				/**
				 * Status 0 reloads the screen; 1 to 3 show one of three messages, and other
				 * statuses do nothing.
				 */
				public void handle(ByteArrayInputStream bais) {
					GameMain.screenFont.unregisterHandler(this.prepare());

					try {
						ExtendedDataInput dis = new ExtendedDataInput(bais);
						dis.readByte();
						switch (dis.readByte()) {
							case 0:
								MercenaryScreen.this.reset();
								Fonts.broadcastMessage("\u64cd\u4f5c\u6210\u529f", 2);
								break;
							case 1:
								Fonts.broadcastMessage("\u64cd\u4f5c\u5931\u8d25", 2);
								break;
							case 2:
								Fonts.broadcastMessage("\u4ed3\u5e93\u5df2\u7ecf\u6ee1\u4e86", 2);
								break;
							case 3:
								Fonts.broadcastMessage("\u8be5\u4f63\u5175\u65e0\u6cd5\u5bc4\u5b58", 2);
								break;
							default:
								break;
						}

						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Fonts.hidePopup();
				}
			}
		}

		private class ItemListPanel extends Sprite {
			public Vector items;

			public ItemListPanel() {
				// Sized 64 narrower and 96 shorter than the frame, which must already exist.
				this.setRect(this.posX, this.posY, MercenaryMenu.this.frame.getWidth() - 64, MercenaryMenu.this.frame.getHeight() - 96, this.alignment);
				this.items = new Vector();
			}

			public void press(int x, int y) {
				for (int i = 0; i < this.items.size(); ++i) {
					ButtonBase button = (ButtonBase) this.items.elementAt(i);
					if (button.isInside(x, y)) {
						button.setSelected(true);
						break;
					}
				}

			}

			public void draw(Graphics g) {
				for (int i = 0; i < this.items.size(); ++i) {
					ButtonBase button = (ButtonBase) this.items.elementAt(i);
					// Buttons sit 136 apart in a row centred on this panel: with three buttons and
					// centre x 400, the x values are 400 - 204 + 68 = 264, then 400 and 536.
					button.place(this.getPosX() - this.items.size() * 136 / 2 + 68 + i * 136, this.getPosY(), 3);
					button.draw(g);
				}

			}

			public void release(int x, int y) {
				for (int i = 0; i < this.items.size(); ++i) {
					ButtonBase button = (ButtonBase) this.items.elementAt(i);
					// onClaim fires only when onNormalClick() is true and the release is inside
					// the button; every button is then deselected.
					if (button.onNormalClick() && button.isInside(x, y)) {
						button.onClaim();
					}

					button.setSelected(false);
				}

			}
		}
	}

	/**
	 * Slot past the warehouse capacity; it is the same size as slotImage, and releasing it asks
	 * the server what unlocking costs.
	 */
	private class LockedSlot extends ListItem {
		private ImageLayer background;
		private ImageLayer lockIcon;

		public LockedSlot() {
			this.setRect(this.posX, this.posY, MercenaryScreen.this.slotImage.getWidth(), MercenaryScreen.this.slotImage.getHeight(), this.alignment);
			this.background = new ImageLayer(MercenaryScreen.this.slotImage);
			this.lockIcon = new ImageLayer(loadImage("lock.png", 5));
		}

		public void draw(Graphics g) {
			if (this.getNormalImage()) {
				// A pressed slot is drawn 1 px right and down as press feedback, and the lock
				// icon follows the background.
				this.background.place(this.getRight() + 1, this.getBottom() + 1, 40);
			} else {
				this.background.place(this.getRight(), this.getBottom(), 40);
			}

			this.background.draw(g);
			// The lock icon sits 2 pixels up and left of the background's position, so it moves
			// with the pressed offset.
			this.lockIcon.place(this.background.getPosX() - 2, this.background.getPosY() - 2, 3);
			this.lockIcon.draw(g);
		}
	}

	/**
	 * entries holds every slot in order, while the inherited items holds only the current page,
	 * which is rebuilt through clear() and draw(item); paging uses a literal 10.
	 */
	private class RecruitListPanel extends ItemPanel {
		private int page;
		private final byte pageSize;
		private Vector entries;

		public RecruitListPanel() {
			super(704, 264);
			this.pageSize = 10;
			super.setHGap(16);
			super.setVGap(24);
			this.entries = new Vector();
		}

		/**
		 * With 23 entries and page 2, 20 < 23 and end is 20 + min(10, 3) = 23, so slots 20 to 22
		 * are shown; a page past the end shows nothing.
		 */
		private void refreshPage() {
			this.clear();
			if (this.page * 10 < this.entries.size()) {
				int end = this.page * 10 + Math.min(10, this.entries.size() - this.page * 10);

				for (int i = this.page * 10; i < end; ++i) {
					this.draw((ListItem) this.entries.elementAt(i));
				}
			}

		}

		public void press(int x, int y) {
			super.press(x, y);

			for (int i = 0; i < this.items.size(); ++i) {
				ListItem item = (ListItem) this.items.elementAt(i);
				if (item.isInside(x, y)) {
					item.setPressed(true);
					break;
				}
			}

		}

		/**
		 * Creates slotCount slots: the first capacity are CharacterPanels and the rest are
		 * LockedSlots, so slotCount 30 with capacity 20 gives 20 and 10. Warehouse entry i then
		 * fills slot i if that slot is a panel.
		 */
		public void applyWarehouse(WarehouseData list) {
			for (int i = 0; i < list.slotCount; ++i) {
				if (i < list.capacity) {
					this.entries.addElement(new CharacterPanel(slotImage));
				} else {
					this.entries.addElement(new LockedSlot());
				}
			}

			for (int i = 0; i < list.entries.size(); ++i) {
				ListItem item = (ListItem) this.entries.elementAt(i);
				if (item instanceof CharacterPanel) {
					MercenaryScreen.RecruitEntry entry = (MercenaryScreen.RecruitEntry) list.entries.elementAt(i);
					ExtendedConfig info = new ExtendedConfig();
					info.setName(entry.name);
					// The id is stored as expiry, and release later reads it back with getExpiry()
					// as the role id it sends.
					info.setWidth(entry.stars);
					info.setExpiry(entry.id);
					info.setFlags(entry.level);
					info.setLineCount((int) entry.rank);
					info.setEqualizer(entry.skillIds);
					CharacterPanel panel = (CharacterPanel) item;
					panel.setPlayer(info);
					// The entry's locked flag becomes the highlight, which release uses to choose
					// between opening a menu and fetching details at once.
					panel.setHighlighted(entry.locked);
				}
			}

			this.refreshPage();
		}

		public void draw(Graphics g) {
			super.draw(g);
			// Refills the page when it is not the last and shows fewer than 10 items; the last
			// page never meets this test, because (page + 1) * 10 is then at least the entry
			// count.
			if ((this.page + 1) * 10 < this.entries.size() && this.items.size() < 10) {
				this.refreshPage();
			}

		}

		public void release(int x, int y) {
			super.release(x, y);

			for (int i = 0; i < this.items.size(); ++i) {
				ListItem item = (ListItem) this.items.elementAt(i);
				if (item.getNormalImage() && item.isInside(x, y)) {
					// The index sent is the slot's position in entries, counted over all pages,
					// not its place on the current page.
					if (item instanceof LockedSlot) {
						Fonts.showDefaultPopup();

						try {
							GameMain.screenFont.registerHandler(new RecruitConfirmHandler());
							PacketBuilder pb = new PacketBuilder();
							ExtendedDataOutput dos = pb.getWriter();
							dos.writeByte(5);
							dos.writeInt(this.entries.indexOf(item));
							pb.send((byte) 67);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						CharacterPanel panel = (CharacterPanel) item;
						if (panel.getPlayer() != null) {
							// An unhighlighted panel opens a MercenaryMenu by id; a highlighted
							// one sends the detail request (sub-command 1) directly. A panel with
							// no player does nothing.
							if (!panel.isHighlighted()) {
								GameMain.pushScreen(MercenaryScreen.this.new MercenaryMenu(panel.getPlayer().getExpiry()));
							} else {
								Fonts.showDefaultPopup();

								try {
									GameMain.screenFont.registerHandler(MercenaryScreen.this.new RoleDetailHandler());
									PacketBuilder pb = new PacketBuilder();
									ExtendedDataOutput dos = pb.getWriter();
									dos.writeByte(1);
									dos.writeLong(panel.getPlayer().getExpiry());
									pb.send((byte) 67);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				item.setPressed(false);
			}

		}

		public void previousPage() {
			if (this.page > 0) {
				--this.page;
			} else {
				// Wraps from the first page to the last: 23 entries give 22 / 10 = 2. With no
				// entries, -1 / 10 truncates to 0 and end is 0, so nothing is drawn.
				this.page = (this.entries.size() - 1) / 10;
			}

			this.clear();
			int end = this.page * 10 + Math.min(10, this.entries.size() - this.page * 10);

			for (int i = this.page * 10; i < end; ++i) {
				this.draw((ListItem) this.entries.elementAt(i));
			}

		}

		public void nextPage() {
			// Wraps to page 0 after the last page: with 23 entries, page 2 gives 30 < 23 false.
			if ((this.page + 1) * 10 < this.entries.size()) {
				++this.page;
			} else {
				this.page = 0;
			}

			this.clear();
			int end = this.page * 10 + Math.min(10, this.entries.size() - this.page * 10);

			for (int i = this.page * 10; i < end; ++i) {
				this.draw((ListItem) this.entries.elementAt(i));
			}

		}

		public int getPage() {
			return this.page;
		}

		public int getPageCount() {
			// Rounds up: 23 entries give 2 + 1 = 3 pages, 20 give 2, and 0 give 0.
			int count = this.entries.size() / 10;
			count += this.entries.size() % 10 == 0 ? 0 : 1;
			return count;
		}
	}

	/**
	 * Page stepper 320 wide that forwards its buttons to the grid; without a panel it reports page
	 * 0 of 1.
	 */
	private class PageBar extends Stepper {
		private RecruitListPanel listPanel;

		public PageBar(RecruitListPanel listPanel) {
			super(320);
			this.listPanel = listPanel;
		}

		protected void onDecrement() {
			if (this.listPanel != null) {
				this.listPanel.previousPage();
			}

		}

		protected void onIncrement() {
			if (this.listPanel != null) {
				this.listPanel.nextPage();
			}

		}

		protected int getCurrentIndex() {
			return this.listPanel == null ? 0 : this.listPanel.getPage();
		}

		protected int getTotal() {
			return this.listPanel == null ? 1 : this.listPanel.getPageCount();
		}
	}

	private class RecruitQueue {
		public Vector entries = new Vector();
		public int requiredCount;
		public int count = 0;
		private boolean listReceived = false;

		/**
		 * Both handlers are registered before the command is sent; the byte -128 has the unsigned
		 * value 128, the same number QueueLoadHandler uses as its key.
		 */
		public RecruitQueue() {
			try {
				GameMain.screenFont.registerHandler(new QueueEntryListener());
				GameMain.screenFont.registerHandler(new QueueLoadHandler());
				GameMain.screenFont.sendCommand((byte) -128);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Needs the list reply and at least requiredCount loaded configs, so a requiredCount of 0
		 * is ready as soon as the list arrives.
		 */
		public boolean isReady() {
			return this.listReceived && this.count >= this.requiredCount;
		}

		private class QueueEntryListener extends PlayerDataPacket {
			/**
			 * Every loaded config is appended and counted, and the listener unregisters itself
			 * once the queue is ready.
			 */
			public void onConfigLoaded(ExtendedConfig info) {
				RecruitQueue.this.entries.addElement(info);
				++RecruitQueue.this.count;
				if (RecruitQueue.this.isReady()) {
					GameMain.screenFont.unregisterHandler(this.prepare());
				}

			}
		}

		private class QueueLoadHandler implements MessageHandler {
			public String prepare() {
				return String.valueOf(128);
			}

			/**
			 * Each entry is an id, a byte-counted int array and two ignored bytes; only the id is
			 * used, passed to onIndexChanged.
			 */
			public void handle(ByteArrayInputStream bais) {
				GameMain.screenFont.unregisterHandler(this.prepare());

				try {
					ExtendedDataInput dis = new ExtendedDataInput(bais);
					dis.readByte();
					RecruitQueue.this.requiredCount = dis.readByte();

					for (int i = 0; i < RecruitQueue.this.requiredCount; ++i) {
						int id = dis.readInt();
						int[] values = new int[dis.readByte()];

						for (int j = 0; j < values.length; ++j) {
							values[j] = dis.readInt();
						}

						dis.readByte();
						dis.readByte();
						PlayerDataPacket.onIndexChanged(id);
					}

					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set after the try block, so a failed parse still marks the list received, with
				// whatever requiredCount had been read.
				RecruitQueue.this.listReceived = true;
			}
		}
	}

	/**
	 * Record filled by WarehouseLoadHandler and turned into an ExtendedConfig by applyWarehouse.
	 */
	private class RecruitEntry {
		public long id;
		public int level;
		public byte stars;
		public String name;
		public byte rank;
		public boolean locked;
		public int[] skillIds;
	}

	private class WarehouseData {
		public int capacity;
		public int slotCount;
		public boolean loaded;
		public Vector entries = new Vector();

		public WarehouseData() {
			try {
				GameMain.screenFont.registerHandler(new WarehouseLoadHandler());
				// Sends command 67 with value 0; the reply sets slotCount, capacity and entries.
				GameMain.screenFont.sendCommandWithValue((byte) 67, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private class WarehouseLoadHandler implements MessageHandler {
			public String prepare() {
				return String.valueOf(67);
			}

			/**
			 * Status 0 carries three ints (slot count, capacity, entry count) and then the
			 * entries; any other status leaves them at zero and empty.
			 */
			public void handle(ByteArrayInputStream bais) {
				GameMain.screenFont.unregisterHandler(this.prepare());

				try {
					ExtendedDataInput dis = new ExtendedDataInput(bais);
					dis.readByte();
					switch (dis.readByte()) {
						case 0:
							WarehouseData.this.slotCount = dis.readInt();
							WarehouseData.this.capacity = dis.readInt();
							int entryCount = dis.readInt();

							for (int i = 0; i < entryCount; ++i) {
								MercenaryScreen.RecruitEntry entry = new MercenaryScreen.RecruitEntry();
								entry.id = dis.readLong();
								entry.level = dis.readInt();
								entry.stars = dis.readByte();
								entry.name = dis.readUTF();
								int[] skillIds = new int[dis.readByte()];

								for (int j = 0; j < skillIds.length; ++j) {
									skillIds[j] = dis.readInt();
								}

								entry.skillIds = skillIds;
								entry.rank = dis.readByte();
								entry.locked = dis.readBoolean();
								WarehouseData.this.entries.addElement(entry);
							}
							break;
						default:
							break;
					}

					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set even on failure or another status, so populateQueue still goes ahead, with
				// no slots in that case.
				WarehouseData.this.loaded = true;
			}
		}
	}
}
