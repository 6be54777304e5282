/*
 * Lets the player assign up to ten guards to a guild building, exchanging messages with the server
 * through one command byte whose payload starts with a sub-command byte. Construction runs
 * initialize and then creates BuildingSync. BuildingSync registers a packet handler and requests
 * the building's guard list (sub-command 3) and, when a team name is given, that team's current
 * guards (sub-command 9). Replies fill the guard list and the ten-slot grid; taps move guards
 * between them and show details in the CharacterScreen view. A loading overlay blocks input until
 * BuildingSync reports ready, and Confirm sends the grid's guard ids, after which a successful
 * reply replaces this screen with GuildBuildScreen.
 */
package app.guild;

import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.game.panel.CharacterPanel;
import app.game.panel.Countdown;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.ui2.CharacterScreen;
import app.ui.frame.NinePatch;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.sprite.ContainerSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

/**
 * 公会建筑守卫配置界面
 */
public class GuildBuildingScreen extends Component {

	// 建筑Id
	private int buildingId;

	// 加载动画
	private LoadingAnimation overlay;

	// 守卫详情
	private CharacterScreen mainView;

	// 守卫队列
	private BuildingPanel guardPanel;

	// 未选中时候的头像底框
	private Image normalFrame;

	// 选中时候的头像底框
	private Image selectedFrame;

	// 选中的守卫
	private CharacterPanel selectedGuard;

	// 数据同步
	private BuildingSync sync;

	// 队伍名称，可为空
	private String buildingName;


	/**
	 * 构造函数
	 *
	 * @param id BuildingId
	 * @param n  队伍名称
	 */
	public GuildBuildingScreen(int id, String n) {
		// initialize must run first because BuildingSync's constructor writes buildingId into its
		// requests and registers a handler that writes into guardPanel. buildingName is kept for
		// ConfirmButton, which uses the two-step confirm when it is not null.
		initialize(id);
		buildingName = n;
		sync = new BuildingSync(n);
	}


	/**
	 * 构造函数
	 *
	 * @param id BID
	 */
	public GuildBuildingScreen(int id) {
		// Without a name buildingName stays null, so isReady waits only for the building list and
		// Confirm sends the ids straight away.
		initialize(id);
		sync = new BuildingSync(null);
	}


	/**
	 * 初始化
	 *
	 * @param id ID
	 */
	private void initialize(int id) {
		buildingId = id;
		// The overlay exists from the start and is dropped by clearOverlay once sync is ready;
		// until then press, release and onReleased do nothing.
		overlay = new LoadingAnimation();
		// Both avatar frames are 124 by 104 images built from nine-patch sources, and every
		// CharacterPanel in the grid and the list shares them.
		normalFrame = (new NinePatch(ImageLoader.acquireImage("rect15.png", 5), 124, 104)).getImage();
		selectedFrame = (new NinePatch(ImageLoader.acquireImage("rect13.png", 5), 124, 104)).getImage();
		mainView = new CharacterScreen();
		guardPanel = new BuildingPanel();
	}


	/**
	 * 数据就绪后清空动画
	 */
	private void clearOverlay() {
		// Runs after each draw; once overlay is null nothing here recreates it, so input stays
		// enabled from then on.
		if (overlay != null && sync != null && sync.isReady()) {
			overlay = null;
		}
	}


	/**
	 * 请求守卫信息
	 *
	 * @param guardId 守卫ID
	 */
	private void requestBuildingInfo(int guardId) {
		// The wait screen is hidden at the start of PacketHandler.handle on any reply, whether it
		// succeeds or fails.
		Fonts.showWaitScreen();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ExtendedDataOutput dos = new ExtendedDataOutput(out);
			// Payload is sub-command 4, building id, guard id; the type 4 success branch of the
			// handler parses a full guard record into mainView.
			dos.writeByte(4);
			dos.writeInt(buildingId);
			dos.writeInt(guardId);
			byte[] data = out.toByteArray();
			out.close();
			dos.close();
			GameMain.screenFont.sendCommandWithData((byte) 0xffffffe8, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 关闭公会建筑页面
	 */
	private void closeScreen() {
		GameMain.removeScreen(this);
	}


	/**
	 * 分配守卫
	 *
	 * @param guardIds 守卫
	 */
	private void sendGuardIds(Vector guardIds) {
		// assemble integer array of guard ids
		int[] array = new int[guardIds.size()];
		// Each element must be an Integer or the cast throws; callers fill the vector with
		// getQuality values of occupied slots.
		for (int i = 0; i < array.length; ++i)
			array[i] = ((Integer) guardIds.elementAt(i)).intValue();

		// send message to server
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(bytes);
			// Sub-command 6 followed by the building id and the id array; the type 6 success
			// branch closes this screen and opens GuildBuildScreen.
			out.writeByte(6);
			out.writeInt(buildingId);
			out.writeIntArray(array);
			byte[] data = bytes.toByteArray();
			bytes.close();
			out.close();
			GameMain.screenFont.sendCommandWithData((byte) 0xffffffe8, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onRemoved() {
		// Each view is disposed only when it is not null; both are normally set by initialize.
		if (mainView != null) mainView.dispose();
		if (guardPanel != null) guardPanel.dispose();
	}


	@Override
	public void press(int x, int y) {
		// 加载完成前不响应输入
		if (overlay == null) {
			// The detail view is tested first, so where it overlaps the panel it receives the
			// press.
			if (mainView.isInside(x, y))
				mainView.press(x, y);
			else if (guardPanel.isInside(x, y)) guardPanel.press(x, y);
		}
	}


	@Override
	public void draw(Graphics g) {
		// 守卫详情靠右，守卫面板靠左，均垂直居中
		mainView.place(GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 10);
		mainView.draw(g);
		guardPanel.place(8, GameCanvas.screenHeight >> 1, 6);
		guardPanel.draw(g);
		// The overlay is drawn after both views so it covers them, and clearOverlay runs
		// afterwards so it still shows on the frame when data becomes ready.
		if (overlay != null) overlay.draw(g);
		clearOverlay();
	}


	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			// Unlike press, both children receive every release so each can clear its own pressed
			// state.
			mainView.onReleased(x, y);
			guardPanel.onReleased(x, y);
		}
	}


	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			mainView.release(x, y);
			guardPanel.release(x, y);
		}
	}


	/**
	 * Close按钮
	 */
	private class CloseButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 7);
		}


		@Override
		public void onClaim() {
			// Leaves without sending any changes and reopens GuildBuildScreen for the same
			// building.
			SoundEffects.playSound((byte) 3, 1);
			closeScreen();
			GameMain.pushScreen(new GuildBuildScreen(buildingId));
		}
	}


	/**
	 * Owns the loading state: its constructor sends the initial requests, its handler parses every
	 * reply, and the two flags feed isReady. buildings and guards keep every record parsed so far.
	 */
	private class BuildingSync {
		// 已接收列表
		public boolean listLoaded;

		// 已经接收守卫信息
		public boolean guardsLoaded;

		// 队伍名称
		private String name;

		// 列表数据
		private Vector buildings;

		// 守卫信息
		private Vector guards;


		/**
		 * 构造函数
		 *
		 * @param n 队伍名称，可为空
		 */
		public BuildingSync(String n) {
			name = n;
			buildings = new Vector();
			guards = new Vector();
			// The handler is registered before either request is sent.
			GameMain.screenFont.registerHandler(new BuildingSync.PacketHandler());

			// 发送获取建筑列表
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(out);
				// Sub-command 3 with only the building id requests the list of guards to choose
				// from.
				dos.writeByte(3);
				dos.writeInt(buildingId);
				byte[] data = out.toByteArray();
				out.close();
				dos.close();
				GameMain.screenFont.sendCommandWithData((byte) 0xffffffe8, data);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// 有名称时按名称请求队伍守卫
			if (n != null)
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(out);
					// Sub-command 9 carries the team name; its reply fills the slot grid with the
					// team's current guards.
					dos.writeByte(9);
					dos.writeInt(buildingId);
					dos.writeUTF(n);
					byte[] data = out.toByteArray();
					out.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData((byte) 0xffffffe8, data);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}


		/**
		 * 是否已接收完所需数据
		 *
		 * @return boolean
		 */
		public boolean isReady() { return name == null ? listLoaded : listLoaded && guardsLoaded; }


		/**
		 * Every reply begins with a type byte matching a sub-command and a result code where 0 is
		 * success; non-zero codes show a message and read nothing more.
		 */
		private class PacketHandler implements MessageHandler {
			@Override
			public String prepare() {
				return String.valueOf(232);
			}


			@Override
			public void handle(ByteArrayInputStream bytes) {
				// Hidden before any parsing, so an error code or an unmatched type still removes
				// the wait screen.
				Fonts.hideWaitScreen();
				try {
					ExtendedDataInput dis = new ExtendedDataInput(bytes);
					int type = dis.readByte();
					int code = dis.readByte();
					switch (type) {
						case 3:
							switch (code) {
								case 0:
									// Each list entry is an id int, name, format byte, label, a
									// byte-counted int array, an unsigned line count and a long.
									int count = dis.readInt();
									for (int i = 0; i < count; i++) {
										Countdown cd = new Countdown();
										cd.setQuality(dis.readInt());
										cd.setName(dis.readUTF());
										cd.setFormat(dis.readByte());
										cd.setLabel(dis.readUTF());
										int[] arr = new int[dis.readByte()];
										for (int j = 0; j < arr.length; j++) arr[j] = dis.readInt();
										cd.setEqualizer(arr);
										// Masking with 0xFF reads the byte as 0 to 255, so a byte
										// of -1 becomes 255; the type 4 and 9 records pass this
										// value signed.
										cd.setLineCount(dis.readByte() & 0xFF);
										cd.setRemaining(dis.readLong());
										buildings.addElement(cd);
									}
									// The whole vector is handed over and each element is added to
									// the guard list.
									guardPanel.setBuildings(buildings);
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
									Fonts.broadcastMessage("没有公会", 2);
									break;
								default:
									Fonts.broadcastMessage("未知错误", 2);
									break;
							}
							// Set for every result code, so even an error lets the overlay clear.
							listLoaded = true;
							break;
						case 4:
							switch (code) {
								// 成功
								case 0:
									// Each read consumes the next bytes, so the field order here
									// must match the sender exactly; the type 9 branch parses each
									// team entry in this same layout.
									Countdown cd = new Countdown();
									cd.setQuality(dis.readInt());
									cd.setLabel(dis.readUTF());
									cd.setDisplayTitle(dis.readUTF());
									cd.setRemaining(dis.readLong());
									cd.setFlags(dis.readInt());
									// Only flag values from 10000 to 14999 lock the guard.
									cd.setLocked(cd.getFlags() >= 10000 && cd.getFlags() < 15000);
									cd.setName(dis.readUTF());
									// The array length is a signed byte read from the stream.
									int[] arr = new int[dis.readByte()];
									for (int j = 0; j < arr.length; j++) arr[j] = dis.readInt();
									cd.setEqualizer(arr);
									cd.setContrast(dis.readShort());
									cd.setSaturation(dis.readShort());
									cd.setSharpness(dis.readShort());
									cd.setGamma(dis.readShort());
									cd.setHue(dis.readShort());
									cd.setVolume(dis.readShort());
									cd.setLanguage(dis.readUTF());
									cd.setFormat(ClassPalette.getIdByName(dis.readUTF()));
									cd.setVideoMode(dis.readByte());
									cd.setLineCount(dis.readByte());
									cd.setMaxConnections(dis.readInt());
									cd.setMinBufferMs(dis.readInt());
									cd.setCodecLevel(dis.readShort());
									cd.setPortNumber(dis.readShort());
									cd.setPollInterval(dis.readShort());
									cd.setRetryInterval(dis.readShort());
									cd.setGainLevel(dis.readShort());
									cd.setSliceCount(dis.readShort());
									cd.setSliceWidth(dis.readShort());
									cd.setSliceHeight(dis.readShort());
									cd.setTileOffset(dis.readShort());
									cd.setTileSpacing(dis.readShort());
									cd.setTileMargin(dis.readShort());
									cd.setBrightness((short) dis.readInt());
									cd.setBass((short) dis.readInt());
									cd.setTreble((short) dis.readInt());
									cd.setBalance((short) dis.readInt());
									cd.setFade((short) dis.readInt());
									cd.setReverb((short) dis.readInt());
									cd.setEcho((short) dis.readInt());
									cd.setChorus((short) dis.readInt());
									cd.setPitch((short) dis.readInt());
									byte b = dis.readByte();
									// The channel count is a signed byte; each channel's height is
									// fixed to 1 instead of being read.
									for (int i = 0; i < b; i++) {
										Channel ch = new Channel();
										ch.setNumber(dis.readShort());
										ch.setName(dis.readUTF());
										ch.setType(dis.readByte());
										ch.setWidth(dis.readShort());
										ch.setStatus(dis.readByte());
										ch.setHeight((short) 1);
										cd.addChannel(ch);
									}
									cd.setOffsetX(dis.readShort());
									cd.setOffsetY(dis.readShort());
									cd.setWidth(dis.readShort());
									cd.setHeight(dis.readShort());
									cd.setMarginLeft(dis.readShort());
									cd.setMarginTop(dis.readShort());
									cd.setLevel(dis.readByte());
									cd.setTempo(dis.readInt());
									cd.setDelay(dis.readInt());
									cd.setBufferSize(dis.readInt());
									cd.setCacheSize(dis.readInt());
									// Shows the fetched record; this request is sent when a list
									// entry is first tapped.
									mainView.setCharacter(cd);
									break;
								// 1没有公会建筑
								case 1:
									Fonts.broadcastMessage("没有公会建筑", 2);
									break;
								// 2 建筑物没有该功能
								case 2:
									Fonts.broadcastMessage("建筑物没有该功能", 2);
									break;
								// 3不是自己公会的建筑
								case 3:
									Fonts.broadcastMessage("不是自己公会的建筑", 2);
									break;
								// 4您还没有公会
								case 4:
									Fonts.broadcastMessage("您还没有公会", 2);
									break;
								// 5佣兵对象不存在
								case 5:
									Fonts.broadcastMessage("佣兵对象不存在", 2);
									break;
								default:
									Fonts.broadcastMessage("查看守卫信息发生未知错误", 2);
									break;
							}
							break;
						case 6:
							switch (code) {
								// 成功
								case 0:
									// On success this screen is removed and GuildBuildScreen is
									// opened for the same building.
									closeScreen();
									GameMain.pushScreen(new GuildBuildScreen(buildingId));
									SoundEffects.playSound((byte) 6, 1);
									Fonts.broadcastMessage("操作成功", 2);
									break;
								// 1没有公会建筑
								case 1:
									Fonts.broadcastMessage("没有公会建筑", 2);
									break;
								// 2建筑物没有该功能
								case 2:
									Fonts.broadcastMessage("建筑物没有该功能", 2);
									break;
								// 3不是自己公会的建筑
								case 3:
									Fonts.broadcastMessage("不是自己公会的建筑", 2);
									break;
								// 4佣兵键值错误
								case 4:
									Fonts.broadcastMessage("佣兵键值错误", 2);
									break;
								// 5您还没有公会
								case 5:
									Fonts.broadcastMessage("您还没有没有公会", 2);
									break;
								// 6您没有权限
								case 6:
									Fonts.broadcastMessage("您没有权限", 2);
									break;
								// 7队伍数量已达上限
								case 7:
									Fonts.broadcastMessage("队伍数量已达上限", 2);
									break;
								// 8队伍人数不能超过10人
								case 8:
									Fonts.broadcastMessage("队伍人数不能超过10人", 2);
									break;
								default:
									Fonts.broadcastMessage("未知错误", 2);
									break;
							}
							break;
						case 7:
							switch (code) {
								case 0:
									SoundEffects.playSound((byte) 6, 1);
									// Sub-command 7 is sent only by ConfirmButton when a team name
									// is set; on success the slot ids are gathered again here and
									// sent as sub-command 6, so a named confirm takes two round
									// trips.
									Vector guardIds = new Vector();
									for (int i = 0; i < guardPanel.content.slots.guardSlots.length; ++i) {
										CharacterPanel slot = guardPanel.content.slots.guardSlots[i];
										if (!slot.isEmpty()) guardIds.addElement(new Integer(slot.getPlayer().getQuality()));
									}
									sendGuardIds(guardIds);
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
									Fonts.broadcastMessage("您还没有没有公会", 2);
									break;
								default:
									Fonts.broadcastMessage("未知错误", 2);
									break;
							}
							break;
						case 9:
							switch (code) {
								case 0:
									// A string and a byte in the reply header are read and
									// discarded before the guard count.
									dis.readUTF();
									dis.readByte();
									byte b = dis.readByte();
									for (int i = 0; i < b; i++) {
										Countdown cd = new Countdown();
										cd.setQuality(dis.readInt());
										cd.setLabel(dis.readUTF());
										cd.setDisplayTitle(dis.readUTF());
										cd.setRemaining(dis.readLong());
										cd.setFlags(dis.readInt());
										// Same lock rule as the single-guard reply: flags 12000
										// locks the guard, 15000 does not.
										cd.setLocked(cd.getFlags() >= 10000 && cd.getFlags() < 15000);
										cd.setName(dis.readUTF());
										int[] arr = new int[dis.readByte()];
										for (int j = 0; j < arr.length; j++) arr[j] = dis.readInt();
										cd.setEqualizer(arr);
										cd.setContrast(dis.readShort());
										cd.setSaturation(dis.readShort());
										cd.setSharpness(dis.readShort());
										cd.setGamma(dis.readShort());
										cd.setHue(dis.readShort());
										cd.setVolume(dis.readShort());
										cd.setLanguage(dis.readUTF());
										cd.setFormat(ClassPalette.getIdByName(dis.readUTF()));
										cd.setVideoMode(dis.readByte());
										cd.setLineCount(dis.readByte());
										cd.setMaxConnections(dis.readInt());
										cd.setMinBufferMs(dis.readInt());
										cd.setCodecLevel(dis.readShort());
										cd.setPortNumber(dis.readShort());
										cd.setPollInterval(dis.readShort());
										cd.setRetryInterval(dis.readShort());
										cd.setGainLevel(dis.readShort());
										cd.setSliceCount(dis.readShort());
										cd.setSliceWidth(dis.readShort());
										cd.setSliceHeight(dis.readShort());
										cd.setTileOffset(dis.readShort());
										cd.setTileSpacing(dis.readShort());
										cd.setTileMargin(dis.readShort());
										cd.setBrightness((short) dis.readInt());
										cd.setBass((short) dis.readInt());
										cd.setTreble((short) dis.readInt());
										cd.setBalance((short) dis.readInt());
										cd.setFade((short) dis.readInt());
										cd.setReverb((short) dis.readInt());
										cd.setEcho((short) dis.readInt());
										cd.setChorus((short) dis.readInt());
										cd.setPitch((short) dis.readInt());
										byte a = dis.readByte();
										for (int j = 0; j < a; j++) {
											Channel ch = new Channel();
											ch.setNumber(dis.readShort());
											ch.setName(dis.readUTF());
											ch.setType(dis.readByte());
											ch.setWidth(dis.readShort());
											ch.setStatus(dis.readByte());
											ch.setHeight((short) 1);
											cd.addChannel(ch);
										}
										cd.setOffsetX(dis.readShort());
										cd.setOffsetY(dis.readShort());
										cd.setWidth(dis.readShort());
										cd.setHeight(dis.readShort());
										cd.setMarginLeft(dis.readShort());
										cd.setMarginTop(dis.readShort());
										cd.setLevel(dis.readByte());
										cd.setTempo(dis.readInt());
										cd.setDelay(dis.readInt());
										cd.setBufferSize(dis.readInt());
										cd.setCacheSize(dis.readInt());
										guards.addElement(cd);
									}
									// Each stored guard goes to the grid in order; addGuard's
									// result is ignored, so entries beyond the ten slots are not
									// placed.
									for (int i = 0; i < guards.size(); ++i) {
										ExtendedConfig p = (ExtendedConfig) guards.elementAt(i);
										guardPanel.content.slots.addGuard(p);
									}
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
									Fonts.broadcastMessage("您还没有没有公会", 2);
									break;
								case 6:
									Fonts.broadcastMessage("队伍信息错误", 2);
									break;
								default:
									Fonts.broadcastMessage("未知错误", 2);
									break;
							}
							// Set for every result code, so isReady can become true after an error
							// reply.
							guardsLoaded = true;
							break;
					}
					dis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Confirm按钮
	 */
	private class ConfirmButton extends FrameButton {
		@Override
		public Image loadIcon() {
			return loadImage("word_confirm.png", 7);
		}


		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);

			// 获取选中的公会守卫

			Vector guardIds = new Vector();
			// Ids are the getQuality values of occupied slots in slot order, with empty slots
			// skipped.
			for (int i = 0; i < guardPanel.content.slots.guardSlots.length; ++i) {
				CharacterPanel slot = guardPanel.content.slots.guardSlots[i];
				if (!slot.isEmpty()) guardIds.addElement(new Integer(slot.getPlayer().getQuality()));
			}

			// At least one occupied slot is required before anything is sent.
			if (guardIds.isEmpty())
				Fonts.broadcastMessage("至少配备一个守卫", 2);
			else {
				// 开始加载等待动画
				Fonts.showWaitScreen();

				// send the packet to the server
				if (buildingName != null)
					try {
						// With a team name, sub-command 7 and the name go first and the type 7
						// reply sends the ids; without one, sendGuardIds sends them at once.
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						ExtendedDataOutput out = new ExtendedDataOutput(bytes);
						out.writeByte(7);
						out.writeInt(buildingId);
						out.writeUTF(buildingName);
						byte[] data = bytes.toByteArray();
						bytes.close();
						out.close();
						GameMain.screenFont.sendCommandWithData((byte) 0xffffffe8, data);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				else sendGuardIds(guardIds);
			}
		}
	}


	/**
	 * 建筑队列面板
	 */
	private class BuildingPanel extends ItemPanel {
		// 内容面板
		public ContentPanel content;


		public BuildingPanel() {
			// A 612 by 480 panel holding the close and confirm buttons, a title image and the
			// content panel as its right panel.
			super(612, 480);
			addItem(new CloseButton());
			addItem(new ConfirmButton());
			setTopPanel(new ImageLayer(loadImage("word_title_create_guarderte.png", 7)));
			content = new ContentPanel();
			setRightPanel(content);
		}


		/**
		 * Forwards to the content panel, which appends every element to the guard list.
		 */
		public void setBuildings(Vector b) { content.setGuards(b); }


		private class ContentPanel extends Sprite {
			// 守卫槽位
			public SlotGrid slots;

			// 守卫列表
			private BuildingPanel.ContentPanel.GuardList guardList;


			public ContentPanel() {
				// The content is 24 narrower than the panel and 384 high; the grid (224 high) and
				// the list (160 high) take its width.
				setRect(posX, posY, BuildingPanel.this.getWidth() - 24, 384, alignment);
				slots = new SlotGrid(getWidth(), 224);
				guardList = new BuildingPanel.ContentPanel.GuardList(getWidth(), 160);
			}


			@Override
			public void press(int x, int y) {
				if (this.slots.isInside(x, y))
					this.slots.press(x, y);
				else if (guardList.isInside(x, y)) guardList.press(x, y);
			}


			public void setGuards(Vector b) {
				for (int i = 0; i < b.size(); ++i) {
					ExtendedConfig cd = (ExtendedConfig) b.elementAt(i);
					guardList.addGuard(cd);
				}
			}


			@Override
			public void draw(Graphics g) {
				// The grid is placed at the content's top and the list 8 pixels below the grid's
				// bottom, recalculated every frame.
				slots.place(getPosX(), getTop(), 17);
				slots.draw(g);

				this.guardList.place(slots.getPosX(), slots.getBottom() + 8, 17);
				this.guardList.draw(g);
			}


			@Override
			public void onReleased(int x, int y) {
				slots.onReleased(x, y);
				guardList.onReleased(x, y);
			}


			@Override
			public void release(int x, int y) {
				slots.release(x, y);
				guardList.release(x, y);
			}


			private class GuardList extends Sprite {
				/**
				 * fadeState 0 means alpha is rising toward 255; any other value means it is
				 * falling toward 75.
				 */
				private int fadeState;

				private int alpha = 255;

				private ImageLayer titleIcon;

				private ImageLayer divider;

				private ContainerSprite list;

				private Image arrowImage;


				public GuardList(int w, int h) {
					setRect(posX, posY, w, h, alignment);
					titleIcon = new ImageLayer(loadImage("word_guarder_list.png", 7));
					divider = new ImageLayer(loadImage("line9.png", 5));
					// The list is 32 pixels shorter than the component, leaving room above it for
					// the title and divider.
					list = new ContainerSprite(getWidth(), getHeight() - 32);
					arrowImage = loadImage("arrow5.png", 5);
				}


				@Override
				public void press(int x, int y) {
					if (list.isInside(x, y)) {
						list.press(x, y);
						// Only the child under the point is marked pressed.
						CharacterPanel slot = (CharacterPanel) list.childAt(x, y);
						if (slot != null) slot.setPressed(true);
					}
				}


				public void addGuard(ExtendedConfig p) {
					// Each guard gets its own CharacterPanel using the shared frame images.
					CharacterPanel slot = new CharacterPanel(normalFrame, selectedFrame);
					slot.setPlayer(p);
					list.addChild(slot);
				}


				@Override
				public void draw(Graphics g) {
					// The divider sits 32 below the top, the title just above and 8 right of its
					// left edge, and the list 4 below it.
					divider.place(getPosX(), getTop() + 32, 33);
					divider.draw(g);

					titleIcon.place(divider.getLeft() + 8, divider.getTop() - 2, 36);
					titleIcon.draw(g);

					list.place(divider.getPosX(), divider.getBottom() + 4, 17);
					list.draw(g);

					// 箭头透明度在75和255之间往返
					if (this.fadeState == 0) {
						// approachShift moves alpha toward the target, and the state flips only
						// when alpha equals the target exactly, so alpha cycles 255 to 75 and
						// back.
						this.alpha = Interpolator.approachShift(255, this.alpha, 1);
						if (this.alpha == 255) this.fadeState = 1;
					} else {
						this.alpha = Interpolator.approachShift(75, this.alpha, 1);
						if (this.alpha == 75) this.fadeState = 0;
					}
					// Both arrows use the fading alpha; it is reset to 255 afterwards so later
					// drawing is opaque.
					g.setAlpha(this.alpha);
					// The left arrow is drawn only when the list is not clipped, the right arrow
					// only when it is not scrollable.
					if (!list.isClipped())
						GameCanvas.inputState.drawTransformed(g,
								arrowImage,
								list.getLeft() - 8 + (arrowImage.getWidth() >> 1),
								list.getPosY() - (arrowImage.getHeight() >> 1) - 4,
								1);

					if (!list.isScrollable()) g.drawImageAligned(arrowImage, list.getRight() - 8, list.getPosY() - 4, 3);
					g.setAlpha(255);
				}


				@Override
				public void onReleased(int x, int y) {
					list.onReleased(x, y);
					CharacterPanel slot = (CharacterPanel) list.childAt(x, y);
					if (slot != null) {
						// Selection works in two taps. The first tap on a slot highlights it; a
						// second tap on the same highlighted slot acts on it.
						if (slot.getNormalImage()) {
							// With nothing selected yet, this slot becomes selectedGuard; since it
							// is not highlighted, the else branch runs and highlights it.
							if (selectedGuard == null) selectedGuard = slot;
							if (selectedGuard == slot && selectedGuard.isHighlighted()) {
								if (!slot.isEmpty()) {
									// The guard goes into the first empty grid slot; the list
									// entry is removed only when a slot was free, so it stays when
									// all ten are full.
									boolean added = ContentPanel.this.slots.addGuard(slot.getPlayer());
									if (added) list.removeChild(slot);
								}
							} else {
								// selectedGuard is shared with SlotGrid, so tapping here also
								// clears a selection made in the grid.
								selectedGuard.setPressed(false);
								selectedGuard.setHighlighted(false);
								selectedGuard = slot;
								slot.setHighlighted(true);
								// Details for a list entry are fetched from the server by id.
								requestBuildingInfo(slot.getPlayer().getQuality());
							}
							selectedGuard.setPressed(false);
						}
						slot.setPressed(false);
					}
				}


				@Override
				public void release(int x, int y) {
					list.release(x, y);
					// The current selection's pressed state is cleared when the list has a child
					// at x.
					if (list.hasChildAt(x)) if (selectedGuard != null) selectedGuard.setPressed(false);
				}
			}


			private class SlotGrid extends Sprite {
				public CharacterPanel[] guardSlots;


				public SlotGrid(int w, int h) {
					setRect(posX, posY, w, h, alignment);
					// Ten fixed slots; a slot's content is its panel's player, and an empty panel
					// is a free slot.
					guardSlots = new CharacterPanel[10];
					for (int i = 0; i < guardSlots.length; ++i)
						guardSlots[i] = new CharacterPanel(normalFrame, selectedFrame);
				}


				@Override
				public void press(int x, int y) {
					for (int i = 0; i < guardSlots.length; ++i) {
						CharacterPanel slot = guardSlots[i];
						if (slot.isInside(x, y)) {
							slot.setPressed(true);
							break;
						}
					}
				}


				@Override
				public void draw(Graphics g) {
					// 两行，每行5个
					for (int i = 0; i < guardSlots.length; ++i) {
						CharacterPanel slot = guardSlots[i];
						// Two rows of five spaced 116 by 112; for example i = 7 gives column 2,
						// row 1, drawn at left + 232, top + 112.
						int x = getLeft() + i % 5 * 116;
						int y = getTop() + i / 5 * 112;
						slot.place(x, y, 20);
						slot.draw(g);
					}
				}


				@Override
				public void onReleased(int x, int y) {
					// Every slot is visited without a break, so each slot's pressed state is
					// cleared on every release.
					for (int i = 0; i < guardSlots.length; ++i) {
						CharacterPanel slot = guardSlots[i];
						if (slot.getNormalImage() && slot.isInside(x, y)) {
							if (selectedGuard == null) selectedGuard = slot;
							// A second tap on a highlighted occupied slot returns its guard to the
							// list and empties the slot.
							if (selectedGuard == slot && selectedGuard.isHighlighted()) {
								if (!slot.isEmpty()) {
									guardList.addGuard(slot.getPlayer());
									slot.reset();
								}
							} else {
								selectedGuard.setPressed(false);
								selectedGuard.setHighlighted(false);
								selectedGuard = slot;
								slot.setHighlighted(true);
								// Grid slots show the locally held record directly, without a
								// server request.
								mainView.setCharacter(slot.getPlayer());
							}
							selectedGuard.setPressed(false);
						}
						slot.setPressed(false);
					}
				}


				@Override
				public void release(int x, int y) {}


				public boolean addGuard(ExtendedConfig player) {
					boolean added = false;
					// The first empty slot takes the guard; false means all ten were full and
					// nothing changed.
					for (int i = 0; i < guardSlots.length; ++i) {
						CharacterPanel slot = guardSlots[i];
						if (slot.isEmpty()) {
							slot.setPlayer(player);
							added = true;
							break;
						}
					}
					return added;
				}
			}
		}
	}
}
