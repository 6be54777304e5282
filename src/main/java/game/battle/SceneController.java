/*
 * Keeps the scene's entity table, turns touches and drags into grid moves or interactions with
 * nearby units, and applies server packets through inner handler classes that the constructor
 * registers. The static entities table maps id strings to RoomUser objects. The constructor clears
 * it, seeds it with the local player, builds a GridMover and registers the handlers. Each frame
 * updateFrame drives the path controller, the auto walker, the entities, timers, dialogs and path
 * walkers, and onRender queues route markers and visible entities into the SpriteList with camera
 * offsets. Packet handlers add, move, group and remove entities; removed ones wait in
 * removedEntities until their exit effect ends. The selection vector holds the one NPC or unit
 * being worked on between a request and its reply.
 */
package game.battle;

import app.chat.ChatMessage;
import app.joystick.HoldTimer;
import app.joystick.Joystick;
import app.map.BattleScene;
import app.map.GameMap;
import app.map.Marker;
import game.npc.ActorSprite;
import game.npc.Gatherer;
import game.npc.HarvestNpc;
import game.npc.Actor;
import game.npc.SmokeNpc;
import app.splash.Effect;
import app.splash.EffectFactory;
import app.splash.EffectManager;
import app.splash.FlagBadge;
import app.ui.team.RectCache;
import app.ui.team.TeamPanel;
import app.ui.team.TeamScreen;
import app.ui.notice.MessageBoard;
import app.ui.listener3.Callback;
import app.data2.ColorUtil;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle.BuildingMenu;
import app.battle.setup.SetupScreen;
import app.engine.GameCanvas;
import app.engine.Screen;
import af.eating.EatAnimation;
import game.autobattle.AutoBattleController;
import af.logs.LogRise;
import af.logs.LogFall;
import af.logs.SelectArrow;
import app.move.AutoWalker;
import app.move.MoveQueue;
import app.move.PathController;
import app.move.AsyncAction;
import game.pathing.PathManager;
import game.team.TeamRoster;
import sprite2.Gesture;
import sprite2.ItemTable;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import app.game4.GameMain;
import ysj.main.GameActivity;
import app.math.AngleMath;
import net.prinono.MessageHandler;
import p.reader.PageView;
import app.clock.TimerPanel;
import game.sprite.Renderable;
import game.sprite.SmokeEffect;
import game.sprite.SpriteList;
import app.battle.ui.ChallengeScreen;
import app.dialog.Dialog;
import app.dialog.DialogManager;
import app.dialog.TimedDialog;
import app.path.PathTracker;
import game.tutorial.FeatureGate;
import app.task.TaskBlocker;
import app.quest.talk.TalkScreen;
import app.game2.GameManager;
import app.game2.MessageSender;

/**
 * 战斗场景控制器
 *
 * 该类负责处理游戏场景中的实体管理、用户输入、实体交互等核心逻辑
 * 包括实体加载、移动、聊天、战斗PK、采集等多种游戏功能
 */
public class SceneController {
	// 静态变量：游戏数据和管理器
	private static Hashtable sharedCache;
	/**
	 * Static so that sendEntityStates and every handler reach the same table. The constructor
	 * clears it instead of replacing it, and the local player always sits under its own id.
	 */
	public static Hashtable entities;  // 实体集合哈希表，键为实体ID字符串
	/**
	 * Created once and kept across controllers; each constructor points it at the new map.
	 */
	public static EffectManager effectManager;  // 特效管理器
	/**
	 * Created once with width screenWidth - 1; touch handlers give it the first chance at presses.
	 */
	public static MessageBoard messageBoard;

	// 实例变量：控制器组件
	private Joystick battleController;  // 摇杆控制器
	/**
	 * Set through setUiState. TeamLeaveHandler and TeamJoinHandler call reset and refresh on it,
	 * so it must be set before team packets arrive.
	 */
	private TeamPanel teamPanel;
	/**
	 * Created when an interaction starts and only if none exists yet, updated every frame, and
	 * dropped by FocusEntityHandler when the server answers.
	 */
	private HoldTimer holdTimer;  // 持有计时器

	// 实例变量：游戏功能模块
	public PathController moveController;
	/**
	 * Route marker for tap-to-path moves; startMoveRequest nulls it because single-step walking
	 * shows no route.
	 */
	public Marker pathRoute;
	/**
	 * Created lazily by addChatMessage; isBlockedAt and pressEffectLayer return false while it is
	 * null.
	 */
	public DialogManager effectLayer;
	/**
	 * Every use is null-checked, so the probes report no hit while it is unset.
	 */
	public DialogManager overlayLayer;
	public PathTracker targetSelector;
	/**
	 * While non-null, updateFrame hands it to onTimer each frame; onTimer and finishInteraction
	 * set it back to null.
	 */
	public TimerState timerState;
	/**
	 * Replaced, not reused, by rebuildMoveController and resetInputHandlerNoFrame, so state held
	 * in the old walker is lost.
	 */
	private AutoWalker autoWalker;
	/**
	 * updateWalkPath trims its head and sets it to null once it is empty; advanceWalkPath only
	 * runs on a non-empty path.
	 */
	private MoveQueue walkPath;
	/**
	 * True after startMoveRequest; handleMouseRelease then steps one tile toward the release point
	 * instead of releasing the path controller.
	 */
	private boolean walkingMode;

	// 状态类型常量
	private final byte tagA = 0x05;
	private final byte tagB = 0x06;
	private final byte tagC = 0x07;

	// 实例变量：图像和渲染
	private javax.graphics.Image shadowSprite;
	/**
	 * Used by EntityStatusHandler to attach an effect when an entity enters status 14.
	 */
	private EffectFactory effectFactory;
	public GameMap map;
	/**
	 * Per-frame draw list; onRender and refreshDetachedEntities add to it and do not clear it.
	 */
	private SpriteList renderer;
	public Squad player;
	/**
	 * String form of the local player's id, compared with roster keys in TeamJoinHandler.
	 */
	private String playerKey;
	/**
	 * Holds the pending interaction target. New interactions start only while it is empty, and
	 * FocusEntityHandler empties it.
	 */
	private Vector interactionTargets;
	/**
	 * Starts null in each new controller, so the constructor registers the handlers and then
	 * creates the vector.
	 */
	public Vector markers;
	public Hashtable removedEntities;
	/**
	 * Every selector empties it before adding, so it holds at most one element, read as element 0
	 * by the harvest, field and focus code.
	 */
	private Vector selection;
	public Vector pendingMoves;
	/**
	 * Grid mover for the local player, also handed to AutoWalker and PathController.
	 */
	public GridMover tileObserver;
	/**
	 * Filled by SkillTableHandler with positioned function entries.
	 */
	private RectCache rectCache;
	/**
	 * Time of the last throttled chat send; sendThrottled allows one send per 3000 ms.
	 */
	private long lastSendTime;
	/**
	 * Tracks server-driven walkers per entity id. handle recreates it if it is null.
	 */
	private PathManager pathManager;

	/**
	 * 构造函数：初始化场景控制器
	 *
	 * @param localPlayer 本地玩家对象
	 * @param map 当前游戏地图
	 * @param renderer 渲染器
	 * @param template 未使用
	 */
	public SceneController(Squad localPlayer, GameMap map,
			SpriteList renderer, app.splash.Marker template) {
		// Any exception is printed and the controller stays partly built, with fields after the
		// failing step left unset.
		try {
			// 1. 初始化数据存储
			if (sharedCache == null)
				sharedCache = new Hashtable();

			// 2. 加载阴影精灵图并绑定到本地玩家
			shadowSprite = ImageLoader.acquireImage("shadow.png", tagA);
			// The same shadow image is attached to every entity created later in this class.
			localPlayer.setOverlayImage(shadowSprite);

			// 3. 初始化本地玩家的各种状态
			localPlayer.clearTexts();
			localPlayer.rebuildFigure();
			localPlayer.ensureEmote();

			// 4. 初始化特效工厂
			if (effectFactory == null) {
				effectFactory = new EffectFactory();
			}

			// 5. 设置地图和渲染器引用
			this.map = map;
			this.renderer = renderer;
			this.player = localPlayer;

			// 6. 初始化实体集合
			if (entities != null) {
				// Cleared rather than replaced, so code holding the static table sees the new
				// scene's contents.
				entities.clear();
			} else {
				entities = new Hashtable();
			}
			playerKey = String.valueOf(localPlayer.userId);
			// The local player is stored under its own id, so packets about the local user find it
			// through getEntity.
			entities.put(String.valueOf(localPlayer.userId), this.player);

			// 7. 初始化其他集合
			interactionTargets = new Vector();
			if (markers == null) {
				// 注册各种消息处理器
				registerPacketHandlers();
				// Created after registration, so a failing handler constructor leaves markers
				// null.
				markers = new Vector();
			}

			removedEntities = new Hashtable();
			selection = new Vector();
			pendingMoves = new Vector();

			// 8. 创建格子移动器
			tileObserver = new GridMover(this.map, this);
			// The grid mover drives the player only when it has no group or when hasGroupA holds.
			if (player.roomGroup == null || player.hasGroupA()) {
				tileObserver.setUnit(player);
				player.setController(tileObserver);
			}

			// 9. 处理队伍相关逻辑
			if (player.roomGroup != null) {
				// 为队长添加选择箭头效果
				player.roomGroup.getMemberAt(0).setTag(new SelectArrow());
				// 初始化队伍成员
				initRoomUsers();
			}

			// 10. 设置地图引用
			this.map.setPlayer(player);

			// 11. 初始化特效管理器
			if (effectManager == null) {
				// Built once with the first map; setMap below rebinds it for later scenes.
				effectManager = new EffectManager(this.map);
			}
			effectManager.setMap(this.map);

			// 12. 初始化消息板
			if (messageBoard == null) {
				// The sizes are passed as given: screen width minus one, then 210 and 24.
				messageBoard = new MessageBoard(GameCanvas.screenWidth - 1, 210, 24);
			}

			// 13. 初始化其他组件
			rectCache = new RectCache();
			// Starting the clock here means the first throttled chat waits 3 seconds after the
			// scene opens.
			lastSendTime = System.currentTimeMillis();
			if (pathManager == null) {
				// Kept if already present; handle and the handlers also check for null before use.
				pathManager = new PathManager();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives every roster member the same shadow, figure and emote set-up that the constructor
	 * gives the local player. The byte index limits the loop to 127 members.
	 */
	private void initRoomUsers() {
		if (player.roomGroup != null) {
			for (byte i = 0; i < player.roomGroup.getMemberCount(); i++) {
				player.roomGroup.getMemberAt(i).setOverlayImage(shadowSprite);
				player.roomGroup.getMemberAt(i).rebuildFigure();
				player.roomGroup.getMemberAt(i).ensureEmote();
			}
		}
	}

	/**
	 * 更新所有实体状态
	 */
	private void updateAllEntities() {
		// 遍历所有实体并更新
		for (Enumeration enumeration = entities.elements(); enumeration.hasMoreElements();) {
			RoomUser entity = (RoomUser) enumeration.nextElement();
			// Called twice, so every entity in the table steps two ticks per frame.
			entity.advance();
			entity.advance();
		}
	}

	/**
	 * 重建移动控制器
	 */
	private void rebuildMoveController() {
		// Dropping the walker first forces a fresh AutoWalker bound to the current player, grid
		// mover and map.
		autoWalker = null;
		// 1. 初始化输入处理器
		if (autoWalker == null) {
			autoWalker = new AutoWalker(player, tileObserver, map);
		}
		// 2. 重建移动控制器
		if (moveController != null) {
			// An existing controller is cleared and reused, so earlier targets do not carry into
			// the new move.
			moveController.clear();
		} else if (moveController == null) {
			// Built with the live entities table and selection vector, so it sees later changes to
			// both.
			moveController = new PathController(player, tileObserver, map, this, entities, selection);
		}
		//  将输入处理器绑定到移动控制器
		moveController.setView(autoWalker);
	}

	/**
	 * 从数据流加载实体 - 处理实体的完整创建过程
	 *
	 * @param input 扩展的数据输入流
	 */
	private void loadEntityFromStream(ExtendedDataInput input) {
		// Record layout: int id, the entity's own data read by RoomUser.read, a type byte, then
		// team or single-unit data. Any failure is printed and the rest of the record is dropped.
		try {
			// 1. 读取实体ID
			int entityId = input.readInt();
			// 2. 实体不在场景中则放弃
			if (!getEntities().containsKey(String.valueOf(entityId))) {
				// Ids not already in the table are ignored and their stream is closed without
				// reading the rest.
				input.close();

			} else {
				// 3. 从数据流加载实体基本属性
				getEntity(String.valueOf(entityId)).read(input);
				// read may rebuild the entity's visuals, so the shadow is reattached and the
				// figure rebuilt after it.
				getEntity(String.valueOf(entityId)).setOverlayImage(shadowSprite);
				getEntity(String.valueOf(entityId)).rebuildFigure();

				// 4. 读取实体类型（1 = 队伍，2 = 单个实体）
				byte type = input.readByte();
				// Type 1 carries a team list and type 2 one extra unit. Other values read nothing
				// more.
				if (type == 1) {
					// 5. 情况1：处理队伍数据
					byte memberCount = input.readByte();  // 队伍成员数量
					// temp[0] is the leader. The first iteration gives the leader a roster if it
					// has none, and later members join that same roster.
					String[] temp = new String[memberCount];

					// 6. 遍历队伍中的每个成员
					for (byte i = 0; i < memberCount; i++) {
						// 6a. 读取成员ID
						int memberId = input.readInt();
						temp[i] = String.valueOf(memberId);

						// 6b. 读取X坐标和Y坐标（使用无符号读取）
						int tileX = input.readByte() & 255;
						int tileY = input.readByte() & 255;
						// 6c. 读取朝向
						byte facing = input.readByte();

						// 6d. 队长没有队伍时创建
						if (getEntity(temp[0]).roomGroup == null)
							getEntity(temp[0]).roomGroup = new TeamRoster();

						// 6e. 创建或更新成员实体
						if (!entities.containsKey(temp[i])) {
							// RoomUser takes the row before the column, so tileY is passed ahead
							// of tileX.
							entities.put(temp[i], new RoomUser(memberId, tileY, tileX, facing));
							getEntity(temp[i]).setOverlayImage(shadowSprite);
						} else {
							// Known members are moved instead of recreated; the facing byte is
							// passed for both direction arguments.
							getEntity(temp[i]).moveTo(tileY, tileX, facing, facing);
						}

						// 6f. 将成员添加到队伍中
						getEntity(temp[0]).roomGroup.addMemberByKey(temp[i], entities);

						// 6g. 对于非队长成员，设置其队伍引用
						if (i != 0) {
							// The leader already owns the roster, so only the other members are
							// pointed at it.
							getEntity(temp[i]).setRoomGroup(getEntity(temp[0]).roomGroup);
						}
					}
					// 6h. 为队长添加选择箭头效果
					getEntity(temp[0]).setTag(new SelectArrow());
				} else if (type == 2) {
					// 7. 情况2：处理单个实体
					int memberId = input.readInt();
					int tileX = input.readByte() & 255;
					int tileY = input.readByte() & 255;
					byte facing = input.readByte();
					String temp = String.valueOf(memberId);
					if (!entities.containsKey(temp)) {
						RoomUser member = new RoomUser(memberId, tileY, tileX, facing);
						entities.put(temp, member);
						getEntity(temp).setOverlayImage(shadowSprite);
						// A new single unit gets the same selection arrow that a team leader gets.
						getEntity(temp).setTag(new SelectArrow());
					}
				}
				// 8. 更新移动路径跟踪
				if (pathManager != null) {
					// Lets any walker queued for this id start now that its data has arrived.
					pathManager.startQueued(entityId, map, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束采集交互并显示提示
	 *
	 * @param message 提示文字
	 * @param npc 采集对象，可为null
	 */
	private void finishInteraction(String message, SmokeNpc npc, int x, int y, boolean matchActor) {
		// 1. 清理临时对象
		player.setGesture((Gesture) null);
		// Needs autoWalker to be non-null; it is set once any move has rebuilt the controller.
		autoWalker.setPendingAction((Renderable) null);
		if (npc != null) {
			npc.setSmokeImage((SmokeEffect) null);
		}
		// The message then goes to the selected object. Kinds 4 and 7 are cast to SmokeNpc and
		// kinds 10, 13 and 15 to HarvestNpc; each is wheel-locked and tagged with the text. With
		// no such selection it becomes a system notice. When matchActor is set, the "caijin" actor
		// is shown again only if its extra value equals the selected NPC's name parsed as an int.
		timerState = null;
		// 2. 检查选择对象类型
		if (selection.size() > 0 && (((Renderable) selection.elementAt(0)).getKind() == 4
			|| ((Renderable) selection.elementAt(0)).getKind() == 7)) {
			((SmokeNpc) selection.elementAt(0)).setWheelLocked(true);
			((SmokeNpc) selection.elementAt(0)).setTag(message);
			// 3. 处理采集特殊逻辑
			if (matchActor && map.getObjects().containsKey("caijin")
				&& Integer.parseInt(((SmokeNpc) selection.elementAt(0)).getName())
				== ((ActorSprite) map.getObjects().get("caijin")).getExtra()) {
				((ActorSprite) map.getObjects().get("caijin")).setVisible(true);
			}
		} else if (selection.size() > 0 && (((Renderable) selection.elementAt(0)).getKind() == 10
				|| ((Renderable) selection.elementAt(0)).getKind() == 13
				|| ((Renderable) selection.elementAt(0)).getKind() == 15)) {
			((HarvestNpc) selection.elementAt(0)).setWheelLocked(true);
			((HarvestNpc) selection.elementAt(0)).setTag(message);
		} else {
			// 4. 默认处理
			TeamScreen.toolbarButton.addSystemNotice(64, "", message);
		}
	}

	/**
	 * 从消息流中添加附近实体
	 *
	 * @param input 扩展数据输入流
	 */
	private void addNearbyEntity(ExtendedDataInput input) {
		// Reads exactly four fields before any filtering, so BatchEntityHandler can read records
		// back to back from one stream.
		try {
			// 1. 读取实体基本数据
			int xid = input.readInt();
			int tileX = input.readByte() & 255;
			int tileY = input.readByte() & 255;
			byte facing = input.readByte();

			// 2. 过滤本地玩家自身
			if (BattleScene.player.userId != xid) {
				// 3. 转换为字符串标识
				String temp = String.valueOf(xid);
				// 4. 检查实体是否已存在
				if (!entities.containsKey(temp)) {

					// 5. 验证实体是否在本地玩家的可见范围内
					if (tileY >= player.tileY - player.armor && tileY <= player.tileY + player.armor
						&& tileX >= player.tileX - player.tier
						&& tileX <= player.tileX + player.tier) {

						// 6. 创建新的RoomUser并添加到实体集合
						entities.put(temp, new RoomUser(xid, tileY, tileX, facing));
						// Unknown ids are added only inside the player's range: rows within armor
						// and columns within tier. With the player at row 10 and armor 5, rows 5
						// to 15 qualify; others are dropped until a later packet.
						getEntity(temp).setOverlayImage(shadowSprite);

					}
				} else {
					// 7. 更新已存在的实体位置信息
					int[] paras = new int[]{tileY, tileX, facing};
					// Known entities get the step queued as {row, column, facing} instead of
					// jumping there.
					getEntity(temp).queueMove(paras);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断实体是否需要绘制，远离视野且队员也都远离时从集合中移除
	 *
	 * @param entity 要验证的RoomUser实体
	 * @return 实体是否保留
	 */
	private boolean pruneEntity(RoomUser entity) {
		// Returns true to keep drawing. An off-view entity is kept if any roster member is in
		// view. Otherwise it is removed from the table and disposed, so onRender both tests and
		// prunes in one call.
		boolean r = false;

		// 1. 检查实体是否在视野范围外
		if (isOutOfView(entity)) {
			// 2. 如果实体有队伍，检查队员是否在视野内
			if (entity.roomGroup != null) {
				for (byte i = 0; i < entity.roomGroup.getMemberCount(); i++) {
					if (!isOutOfView(entity.roomGroup.getMemberAt(i))) {
						r = true;
						break;
					}
				}
			}

			// 3. 如果实体完全不在视野内，从集合中移除
			if (!r) {
				// Removing while onRender enumerates the same table; the entity will be recreated
				// only by a later packet.
				entities.remove(String.valueOf(entity.userId));
				entity.disposeAll();
			}
		} else {
			// 4. 实体在视野内，保留
			r = true;
		}
		return r;
	}

	/**
	 * 将整数转换为字节数组
	 *
	 * @param xid 要转换的实体ID
	 * @return 实体ID的字节数组
	 */
	private byte[] encodeInt(int xid) {
		// 1. 创建字节输出流和扩展数据输出流
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		// Produces the four bytes written by writeInt, used as the packet 28 payload.
		ExtendedDataOutput output = new ExtendedDataOutput(byteOutput);

		try {
			// 2. 将整数写入输出流
			output.writeInt(xid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 3. 返回生成的字节数组
		return byteOutput.toByteArray();
	}

	/**
	 * 限制消息发送频率
	 *
	 * @param message 要发送的消息内容
	 */
	private void sendThrottled(String message) {
		// 1. 检查时间间隔（至少3秒）
		if (System.currentTimeMillis() - lastSendTime >= 3000L) {
			// 2. 更新上次发送时间
			lastSendTime = System.currentTimeMillis();
			// 3. 发送消息
			sendChatPacket(message);
		}
	}

	/**
	 * 检查实体是否不在摄像机视野范围内
	 *
	 * @param entity 要检查的RoomUser实体
	 * @return 实体是否在摄像机视野外
	 */
	private boolean isOutOfView(RoomUser entity) {
		// Uses one of two tests. When the player is at least half a view from every map edge, the
		// view is a box of rank2 rows and level2 columns around the player, tested with inclusive
		// bounds. Near an edge the camera stops moving, so the map's window from getStartRow and
		// getStartCol is used instead. With viewRows 10 and the player on row 3, 3 is below 5, so
		// the window test applies.
		boolean r = false;

		if (player.tileY >= (map.viewRows >> 1) && player.tileY <= (map.mapHeight - (map.viewRows >> 1))
			&& player.tileX >= (map.viewCols >> 1)
			&& player.tileX <= (map.mapWidth - (map.viewCols >> 1))) {
			// Kind 108 entities are never reported out of view, so pruneEntity always keeps them.
			if (entity.getKind() != 108) {
				if (entity.tileY <= player.tileY - player.rank2
					|| entity.tileY >= player.tileY + player.rank2
					|| entity.tileX <= player.tileX - player.level2
					|| entity.tileX >= player.tileX + player.level2) {
					r = true;
				}
			}
		} else if (entity.getKind() != 108) {
			if (entity.tileY < map.getStartRow()
				|| entity.tileY > map.getStartRow() + map.viewRows
				|| entity.tileX < map.getStartCol()
				|| entity.getTop() > map.getStartCol() + map.viewCols) {
				r = true;
			}
		}
		return r;
	}

	/**
	 * 发送聊天数据包
	 *
	 * @param message 要发送的聊天消息
	 */
	private void sendChatPacket(String message) {
		// Sends command 29 with one UTF string; errors are printed and the message is dropped.
		try {
			// 1. 创建字节输出流和扩展数据输出流
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			ExtendedDataOutput output = new ExtendedDataOutput(byteOutputStream);

			// 2. 写入消息内容
			output.writeUTF(message);

			// 3. 获取数据包字节数组并关闭流
			byte[] data = byteOutputStream.toByteArray();
			// The bytes were copied out before closing, so closing does not affect what is sent.
			output.close();
			byteOutputStream.close();

			// 4. 发送聊天数据包
			GameMain.screenFont.sendCommandWithData((byte) 29, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送所有实体状态 - 向服务器发送所有有效实体的ID
	 */
	public static void sendEntityStates() {
		// Sends a separate command 85 packet for each entity whose kind is not 0, the local player
		// included when its kind is non-zero.
		try {
			// 1. 遍历所有实体
			for (Enumeration enumeration = entities.elements(); enumeration.hasMoreElements();) {
				// 2. 检查实体类型是否有效
				RoomUser entity = (RoomUser) enumeration.nextElement();
				if (entity.getKind() != 0) {
					// 3. 准备数据包数据
					ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
					ExtendedDataOutput output = new ExtendedDataOutput(byteOutput);

					// 4. 写入实体ID
					output.writeInt(entity.userId);

					// 5. 获取数据包字节数组并关闭流
					byte[] data = byteOutput.toByteArray();
					// An exception while sending one entity stops the loop, and later entities are
					// not sent.
					byteOutput.close();
					output.close();

					// 6. 发送数据包
					GameMain.screenFont.sendCommandWithData((byte) 85, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used after a failed removal reply; only a kind 7 selection is touched.
	 */
	public void confirmSelectedAction() {
		if ((selection.size() > 0) && (((Renderable) selection.elementAt(0)).getKind() == 7)) {
			((SmokeNpc) selection.elementAt(0)).setSmokeActive(true);
		}
	}

	public void onReset() {
	}

	/**
	 * 检查本地玩家是否可以行动 - 根据本地玩家状态和队伍成员状态判断
	 *
	 * @return 是否可以行动
	 */
	public boolean canAct() {
		// A solo player with status 12 cannot act, and its name is sent as a throttled chat. With
		// a group and hasGroupA, the roster is scanned in order. The first member in statuses 2,
		// 3, 4, 7, 8, 9, 10, 11, 15, 21 or 22 makes this false silently, and a member in status 12
		// makes it false and sends that member's name. A group without hasGroupA can always act.
		boolean r = false;
		if (player.roomGroup == null) {
			if(player.status == 12){
				r = false;
				sendThrottled(player.name);
			}else{
				r = true;
			}
		} else {
			// 判断队伍成员的状态
			if(player.hasGroupA()){
				for(int i = 0;i<player.roomGroup.getMemberCount();i++){
					if(player.roomGroup.getMemberAt(i).status == 21||player.roomGroup.getMemberAt(i).status == 22
					||player.roomGroup.getMemberAt(i).status == 4||player.roomGroup.getMemberAt(i).status == 7
					||player.roomGroup.getMemberAt(i).status == 15||player.roomGroup.getMemberAt(i).status == 2
					||player.roomGroup.getMemberAt(i).status == 11
					||player.roomGroup.getMemberAt(i).status == 10||player.roomGroup.getMemberAt(i).status == 9
					||player.roomGroup.getMemberAt(i).status == 3||player.roomGroup.getMemberAt(i).status == 8)
						return r;
					 // Reached only when the member passed the list above; a later blocked member
					 // is never checked once this returns.
					 if(player.roomGroup.getMemberAt(i).status == 12){
						r = false;
						sendThrottled(player.roomGroup.getMemberAt(i).name);
						return r;
					}
				}
				// Every member passed both checks.
				r = true;
			}else r = true;
		}
		return r;
	}

	/**
	 * 实体查找实现 - 根据模板ID从实体集合中查找RoomUser
	 *
	 * @param targetUid 要查找的模板ID
	 * @return 找到的RoomUser实体，如果未找到则返回null
	 */
	public RoomUser findEntityByUid(int targetUid) {
		// Linear scan by zone, not by id key. Hashtable order is unspecified, so with duplicate
		// zones any match may be returned.
		for (Enumeration enumeration = entities.elements(); enumeration.hasMoreElements();) {
			RoomUser entity = (RoomUser) enumeration.nextElement();
			if (entity.zone == targetUid) {
				return entity;
			}
		}
		return null;
	}

	public void prepare() {
	}

	/**
	 * 启动一次格子移动
	 *
	 * @param x 目标X
	 * @param y 目标Y
	 */
	public void startMove(int x, int y) {
		// 1. 创建新的TileMove实例
		AsyncAction move = new AsyncAction(player, autoWalker, x, y);
		// 2. 启动移动
		move.start();
	}

	/**
	 * 发送移动请求
	 *
	 * @param x 目标X坐标
	 * @param y 目标Y坐标
	 * @param direction 方向
	 */
	public void moveTo(int x, int y, byte direction) {
		// 1. 检查移动条件
		if (!isInSpecialMode() && !AutoBattleController.isEnabled()
			&& (player.lastDir == 0 || player.lastDir == 3
			|| player.lastDir == 4 || player.pathQueue.size() <= 2)
			&& x > 0 && x < GameCanvas.screenWidth
			&& y > 0 && y < GameCanvas.screenHeight) {
			// 2. 发送移动请求
			if (moveController != null) {
				// Reached only outside special mode with auto battle off, with lastDir 0, 3 or 4
				// or at most two queued steps, and with x and y strictly inside the screen.
				moveController.dragTo(x, y, direction);
				// Dragging replaces any route marker.
				moveController.setSelection((Marker) null);
			}
		}
	}

	/**
	 * Adds an entity with a status gesture. When the player has a team state and the id is a
	 * roster member, the roster's own object is placed and reused, so the team and the table share
	 * it.
	 */
	public void spawnEntity(int xid, int tileX, int tileY, byte facing, byte status) {
		String temp = String.valueOf(xid);
		if (!entities.containsKey(temp)) {
			if (player.teamState > 0) {
				if (player.roomGroup != null && player.roomGroup.getMembers().containsKey(temp)) {
					player.roomGroup.getMember(temp).tileX = tileX;
					player.roomGroup.getMember(temp).tileY = tileY;
					player.roomGroup.getMember(temp).setStance(facing);
					// Pixel position is tile times 48; tile 5 gives pixel 240.
					player.roomGroup.getMember(temp).pixelX = tileX * 48;
					player.roomGroup.getMember(temp).pixelY = tileY * 48;
					player.roomGroup.getMember(temp).state = facing;
					player.roomGroup.getMember(temp).setOverlayImage(shadowSprite);
					entities.put(temp, player.roomGroup.getMember(temp));
				} else {
					// The extra true argument selects a different RoomUser constructor from the
					// packet handlers.
					entities.put(temp, new RoomUser(xid, tileY, tileX, facing,
						true));
					getEntity(temp).setOverlayImage(shadowSprite);
				}
			} else {
				entities.put(temp, new RoomUser(xid, tileY, tileX, facing, true));
				getEntity(temp).setOverlayImage(shadowSprite);
			}
			// Statuses 0 and 1 mean no gesture; any other status shows the ItemTable item for that
			// number, paused on its first frame.
			getEntity(temp).status = status;
			if ((status != 0) && (status != 1)) {
				getEntity(temp).setGesture(new Gesture(ItemTable.create(status)));
				getEntity(temp).getGesture().getSprite().setPaused(true);
			} else {
				getEntity(temp).setGesture((Gesture) null);
			}
		} else if ((getEntity(temp).getKind() == 1)
			|| (getEntity(temp).getKind() == 2)) {
			// Already known entities of kind 1 or 2 only get their tile changed; pixels and other
			// kinds stay as they were.
			getEntity(temp).tileY = tileY;
			getEntity(temp).tileX = tileX;
		}
	}

	/**
	 * 在实体头上显示一段对话
	 *
	 * @param xid 实体ID
	 * @param text 对话内容
	 * @param callback 对话回调
	 */
	public void showSpeech(int xid, String text, Callback callback) {
		// Unknown ids are ignored.
		if (getEntities().containsKey(String.valueOf(xid))) {
			RoomUser entity = (RoomUser) getEntities().get(String.valueOf(xid));
			// The dialog goes both into effectLayer, which removes it once closed, and onto the
			// entity, whose non-null speech blocks new interactions with it.
			TimedDialog timed = new TimedDialog(text, entity, callback);
			addChatMessage(timed);
			entity.setSpeech(timed);
		}
	}

	public void showBattleResult(int xid, String name, String guild, int id, long remaining,
		int x, int y) {
		// The id is looked up among map objects, not entities, and the object is cast to SmokeNpc.
		if (map.getObjects().containsKey(String.valueOf(xid))) {
			TimerPanel result = new TimerPanel(x, y, name, guild, id, remaining);
			((SmokeNpc) map.getObjects().get(String.valueOf(xid))).setDialog(result);
		}
	}

	public void addChatMessage(Dialog dialog) {
		// Lazy creation, so the first chat message builds the dialog layer.
		if (effectLayer == null) {
			effectLayer = new DialogManager();
		}
		effectLayer.addDialog(dialog);
	}

	public void setTargetSelector(PathTracker selector) {
		targetSelector = selector;
	}

	/**
	 * Turns the target and the player toward each other, using stances 5 to 8 for the four
	 * directions. Only a shared row or column counts. A target left of the player gets 7 and the
	 * player 6; diagonal or same-tile targets are left as they are.
	 */
	public void adjustFacing(RoomUser target) {
		if (target.tileY == player.tileY) {
			if (target.tileX < player.tileX) {
				target.setStance(7);
				player.setStance(6);
			} else if (target.tileX > player.tileX) {
				target.setStance(6);
				player.setStance(7);
			}
		} else if (target.tileX == player.tileX) {
			if (target.tileY > player.tileY) {
				target.setStance(8);
				player.setStance(5);
			} else if (target.tileY < player.tileY) {
				target.setStance(5);
				player.setStance(8);
			}
		}
	}

	/**
	 * Opens the challenge screen 20 pixels above the target's drawn position, like
	 * FocusEntityHandler does for a non-zero reply.
	 */
	public void showFloatingText(RoomUser target, int value) {
		GameMain.pushScreen(new ChallengeScreen(this, target, value, target.drawX,
			target.drawY - 20, 33));
	}

	/**
	 * Starts an interaction with the unit on the tapped tile. Kinds 0 and 9 and auto battle are
	 * excluded.
	 */
	public void tryStartInteraction(RoomUser target, int targetY, int targetX) {
		if (target.getKind() != 9 && target.getKind() != 0 && !AutoBattleController.isEnabled()) {
			// 相距超过一格时解除交互状态
			if (target.hasAchievement()
				&& Math.abs(target.tileY - player.tileY) + Math.abs(target.tileX - player.tileX) > 1) {
				// A flag left from more than one tile away, by Manhattan distance, is cleared so
				// the unit can be approached again.
				target.setAchievement(false);
			}
			if ((target.getSpeech() == null) && (!target.hasAchievement())
				&& (target.getKind() >= 1)
				&& (target.tileY == targetY)
				&& (target.tileX == targetX)
				&& !BattleScene.player.computeSpeed()
				&& ((target.zone >= 20000)
				|| ((target.getOwner() != null) && (target.getOwner().getRank() != 4)))
				&& interactionTargets.isEmpty()) {
				// The unit must be on the exact tile with no speech and no flag. It must also have
				// zone 20000 or more or an owner whose rank is not 4, and no other interaction may
				// be pending. A running joystick is released for owned units and held for 1000 ms
				// otherwise.
				if ((battleController != null) && (battleController.isActive())) {
					cancelPathing();
					resetInputHandler();
					if (target.getOwner() != null) {
						battleController.stop();
						battleController.release(battleController.getPosX(),
							battleController.getPosY());
					} else {
						battleController.startHold(1000);
					}
				} else {
					cancelPathing();
					resetInputHandler();
				}
				// Recorded as pending until FocusEntityHandler answers, which blocks further
				// interactions.
				interactionTargets.addElement(target);
				adjustFacing(target);
				// Only the first target creates the hold timer; FocusEntityHandler clears it.
				if (holdTimer == null) {
					holdTimer = new HoldTimer(player, target);
				}
				target.setHighlighted(true);
				target.setAchievement(true);
			}
		}
	}

	/**
	 * Once 1000 ms have passed since the player's stored time, the time, gesture, pending action
	 * and timerState are all reset.
	 */
	public void onTimer(TimerState state) {
		if (System.currentTimeMillis() - player.getTime() >= 1000L) {
			if (state.type == 0) {
			}
			onReset();
			player.setTime(0L);
			player.setGesture((Gesture) null);
			autoWalker.setPendingAction((Renderable) null);
			timerState = null;
		}
	}

	public void setBattleController(Joystick controller) {
		battleController = controller;
	}

	public void setUiState(TeamPanel panel) {
		teamPanel = panel;
	}

	public void selectSmokeNpc(Renderable smokeNpc) {
		if (smokeNpc != null) {
			// The selection is replaced with this one NPC.
			selection.removeAllElements();
			selection.addElement(smokeNpc);
			SmokeNpc smoke = (SmokeNpc) smokeNpc;
			// The NPC's name must parse as an int or this throws. The actor is stored under
			// "caijin", replacing the previous one, and finishInteraction and CaijiResultHandler
			// read it back.
			ActorSprite actor = new ActorSprite(smoke.getSlot(), smoke.getTimer(),
				smoke.map.getScreenY(), Integer.parseInt(smoke.getName()), map.getObjects());
			map.getObjects().put("caijin", actor);
			actor.setMode(smoke.getGroup());
			smoke.setEffect(actor);
			// The player is paused only when a grid mover exists.
			if (tileObserver != null) {
				BattleScene.player.setPaused(true);
			}
		}
	}

	/**
	 * Reply to command 18: three ints for the acting entity, the target and a parameter.
	 */
	public void handle(ByteArrayInputStream in) {
		boolean r = true;
		if (pathManager == null) {
			pathManager = new PathManager();
		}
		ExtendedDataInput extendedIn = new ExtendedDataInput(in);
		try {
			int linkId = extendedIn.readInt();
			int targetId = extendedIn.readInt();
			int linkParam = extendedIn.readInt();
			RoomUser link = getEntity(String.valueOf(linkId));
			RoomUser target = getEntity(String.valueOf(targetId));
			// r stays true only when the local player acts. Its path and input are then cancelled
			// and any joystick is released.
			if (linkId == player.userId) {
				cancelPathing();
				resetInputHandler();
				if (getBattleController() != null) {
					getBattleController().release(getBattleController().getPosX(), getBattleController().getPosY());
				}
				// An unknown target gets a placeholder on the player's tile facing 1, and its move
				// is queued in pathManager.
				if (target == null) {
					entities.put(String.valueOf(targetId),
						new RoomUser(targetId, player.tileY, player.tileX,
							(byte) 1));
					pathManager.queueMove(targetId, linkId, true, linkParam);
				}
			} else {
				r = false;
			}
			// The lookups above run before any placeholder is added, so a walker starts here only
			// when both entities were already known.
			if ((link != null) && (target != null)) {
				if ((target != null) && (link != null)) {
					pathManager.startWalker(map, target, link, this, r, linkParam);
				}
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	public void onRender(javax.graphics.Graphics g) {
		// Removed entities are queued first, before route markers and live entities.
		refreshDetachedEntities();
		// Camera offset in pixels: with startCol 10, margin 3 and offsetX 12 it is (10 + 3) * 48 -
		// 12 = 612.
		int cameraX = (map.getStartCol() + map.getMargin()) * 48 - map.offsetX;
		int cameraY = (map.getStartRow() + map.getMargin()) * 48 - map.offsetY;
		if (pathRoute != null) {
			pathRoute.setSlot(-cameraX);
			pathRoute.setScreenY(-cameraY);
			renderer.add(pathRoute);
		}
		// Markers are queued from the last down to index 1.
		for (int i = markers.size() - 1; i >= 1; i--) {
			Marker element = (Marker) markers.elementAt(i);
			element.setSlot(-cameraX);
			element.setScreenY(-cameraY);
			renderer.add(element);
		}
		Enumeration entityEnum = entities.elements();
		while (entityEnum.hasMoreElements()) {
			RoomUser entity = (RoomUser) entityEnum.nextElement();
			if (entity == null) {
				continue;
			}
			if (entity.figure == null) {
				continue;
			}
			// Also removes entities that left the view, so this loop can shrink the table.
			if (!pruneEntity(entity)) {
				continue;
			}
			// The row is the sort key, so units further down the map get larger values.
			entity.zIndex = entity.tileY;
			entity.setDrawPosition(entity.pixelX - cameraX, entity.pixelY
				- cameraY);
			renderer.add(entity);
		}
	}

	public void addEffect(Effect effect) {
		effectManager.addEffect(effect);
	}

	/**
	 * A tile holding a map object goes to tryStartAction. Otherwise the first entity on the tile
	 * decides the result.
	 */
	public boolean tryMoveToTile(int targetY, int targetX, boolean pauseOnMiss) {
		String mapMark = map.keyAt(targetY, targetX);
		if (mapMark == null) {
			for (Enumeration entityEnum = entities.elements(); entityEnum.hasMoreElements();) {
				RoomUser target = (RoomUser) entityEnum.nextElement();
				if ((target.getKind() == 9)
					|| (target.getKind() == 0)) {
					continue;
				}
				if (target.hasAchievement()
					&& (Math.abs(target.tileY - player.tileY) + Math.abs(target.tileX - player.tileX) > 1)) {
					target.setAchievement(false);
				}
				if ((target.getSpeech() == null) && (!target.hasAchievement()) && (target.getKind() >= 1)
					&& (target.tileY == targetY) && (target.tileX == targetX)) {
					// 不可交互的普通对象
					if ((target.zone < 20000) && ((target.zone < 608) || (target.zone > 619))
						&& ((target.getOwner() == null) || (target.getOwner().getRank() == 4))) {
						// Plain units have zone below 20000 and outside 608..619 and no owner or
						// an owner of rank 4. They block the tile: with pauseOnMiss the joystick
						// or walker waits 160 ms and true is returned, otherwise the scan stops
						// with false.
						if (pauseOnMiss) {
							if ((battleController != null) && (battleController.isActive())) {
								cancelPathing();
								resetInputHandler();
								battleController.startHold(160);
							} else if (autoWalker != null) {
								autoWalker.setTimeout(160);
							}
							return true;
						}
						break;
					}
					// Interactive units start an interaction when none is pending, the same way
					// tryStartInteraction does.
					if (interactionTargets.isEmpty()) {
						if ((battleController != null) && (battleController.isActive())) {
							cancelPathing();
							resetInputHandler();
							if (target.getOwner() != null) {
								battleController.stop();
								battleController.release(battleController.getPosX(),
									battleController.getPosY());
							} else {
								battleController.startHold(1000);
							}
						} else {
							cancelPathing();
							resetInputHandler();
						}
						interactionTargets.addElement(target);
						adjustFacing(target);
						if (holdTimer == null) {
							holdTimer = new HoldTimer(player, target);
						}
						target.setHighlighted(true);
						target.setAchievement(true);
						return true;
					}
					// A pending interaction blocks this one, and the scan stops at the first
					// matching unit.
					break;
				}
			}
		} else {
			// The result of tryStartAction is not passed on; this path returns false.
			tryStartAction(mapMark);
		}
		return false;
	}

	/**
	 * Unlike the tile scan, this needs only zone 20000 or more or any owner; owner rank is not
	 * checked.
	 */
	public boolean tryStartAction(String Key) {
		if (entities.containsKey(Key) && interactionTargets.isEmpty()) {
			RoomUser target = (RoomUser) entities.get(Key);
			if ((target.zone >= 20000) || (target.getOwner() != null)) {
				if ((battleController != null) && (battleController.isActive())) {
					cancelPathing();
					resetInputHandler();
					if (target.getOwner() != null) {
						battleController.stop();
						battleController.release(battleController.getPosX(), battleController.getPosY());
					} else {
						battleController.startHold(1000);
					}
				} else {
					cancelPathing();
					resetInputHandler();
				}
				interactionTargets.addElement(target);
				adjustFacing(target);
				if (holdTimer == null) {
					holdTimer = new HoldTimer(player, target);
				}
				target.setHighlighted(true);
				target.setAchievement(true);
				return true;
			}
		}
		return false;
	}

	public RoomUser getEntity(String key) {
		return (RoomUser) entities.get(key);
	}

	public Joystick getBattleController() {
		return battleController;
	}

	public void handleTouchPress(int x, int y) {
		// canAct may send a throttled chat even when the touch is ignored.
		if (!canAct() || isInSpecialMode() || AutoBattleController.isEnabled()) {

		} else {
			if (messageBoard != null) {
				// A press the message board keeps as a pending click is not passed on to movement.
				messageBoard.press(x, y);
				if (messageBoard.isPendingClick()) {
					return;
				}
			}
			// The screen tile is y / 48 and the cell index adds 3; y = 100 gives tile 2 and row 5.
			// The byte cast keeps indices below 128.
			int markY = y / 48;
			byte originY = (byte) (markY + 3);
			int markX = x / 48;
			byte originX = (byte) (markX + 3);
			boolean isTileBlocked = false;
			// An NPC on the cell, with its timer as x and slot as y, makes a blocked cell count as
			// occupied, which selects the path mode below.
			for (Enumeration enumeration = map.getNpcs().elements(); enumeration
				.hasMoreElements();) {
				Renderable temp = (Renderable) enumeration.nextElement();
				if ((map.cells[originY][originX].tileX == temp.getTimer())
					&& (map.cells[originY][originX].tileY == temp
					.getSlot())
					&& (map.cells[originY][originX].layer > 0)) {
					isTileBlocked = true;
					break;
				}
			}
			// A blocked cell with no NPC moves one tile toward the tap. Angles 45..134 go down,
			// 225..314 up, 135..224 left, and the rest right; 300 degrees steps up 48 pixels.
			if (!isTileBlocked && map.cells[originY][originX].layer > 0) {
				// 点击了不可通行的格子：朝点击方向走一格
				int angle = AngleMath.angleBetween(BattleScene.player.drawX,
					BattleScene.player.drawY, x, y);
				if ((angle >= 45) && (angle < 135)) {
					startMoveRequest(BattleScene.player.drawX,BattleScene.player.drawY + 48);
				} else if ((angle >= 225) && (angle < 315)) {
					startMoveRequest(BattleScene.player.drawX,BattleScene.player.drawY - 48);
				} else if ((angle < 315) && (angle >= 45)) {
					if ((angle >= 135) && (angle < 225)) {
						startMoveRequest(BattleScene.player.drawX - 48,BattleScene.player.drawY);
					}
				} else {
					startMoveRequest(BattleScene.player.drawX + 48,BattleScene.player.drawY);
				}
			} else {
				// Otherwise a route is planned to the tap: fresh walker, reset route marker, then
				// selectAt. Walking mode ends.
				rebuildMoveController();
				if (pathRoute == null) {
					pathRoute = new Marker(markers);
				}
				pathRoute.reset();
				moveController.setSelection(pathRoute);
				moveController.selectAt(x, y);
				walkingMode = false;
			}
		}
	}

	/**
	 * Same flow as selectSmokeNpc, but the actor is attached with setImage.
	 */
	public void selectHarvestNpc(Renderable harvestNpc) {
		if (harvestNpc != null) {
			selection.removeAllElements();
			selection.addElement(harvestNpc);
			HarvestNpc npc = (HarvestNpc) harvestNpc;
			ActorSprite actor = new ActorSprite(npc.getSlot(), npc.getTimer(),
				npc.map.getScreenY(), Integer.parseInt(npc.getName()), map.getObjects());
			map.getObjects().put("caijin", actor);
			actor.setMode(npc.getGroup());
			npc.setImage(actor);
			if (tileObserver != null) {
				BattleScene.player.setPaused(true);
			}
		}
	}

	public void renderEffects(javax.graphics.Graphics g) {
		effectManager.drawAll(g);
	}

	public MessageBoard getMessageBoard() {
		return messageBoard;
	}

	public RectCache getRectCache() {
		return rectCache;
	}

	/**
	 * True when an open dialog took the press.
	 */
	public boolean isBlockedAt(int x, int y) {
		return effectLayer == null ? false : effectLayer.pressAt(x, y);
	}

	public boolean isBlockedByOverlay(int x, int y) {
		return overlayLayer == null ? false : overlayLayer.pressAt(x, y);
	}

	public void registerPacketHandlers() {
		// 1. 实体移动相关处理器
		GameMain.screenFont.registerHandler(new EntityMoveHandler());    // 实体移动处理器
		// Packet ids from each prepare: move 25, stream 26, position 23, removal 24, join 80,
		// leave 81, focus 28, status 29, gather 93, PK 131, job 163, stance 20, battle mode 213,
		// bind 217, table 209, field 175, raw 18, guild 182, batch 190, menu 92.
		GameMain.screenFont.registerHandler(new EntityStreamHandler());   // 实体流数据处理器
		GameMain.screenFont.registerHandler(new PositionSyncHandler());  // 位置同步处理器
		// 2. 实体删除相关处理器
		GameMain.screenFont.registerHandler(new EntityRemovalHandler());  // 实体删除处理器
		// 3. 队伍相关处理器
		GameMain.screenFont.registerHandler(new TeamJoinHandler());      // 队伍加入处理器
		GameMain.screenFont.registerHandler(new TeamLeaveHandler());     // 队伍离开处理器
		// 4. 其他功能处理器
		GameMain.screenFont.registerHandler(new FocusEntityHandler());    // 实体聚焦处理器
		GameMain.screenFont.registerHandler(new EntityStatusHandler());   // 实体状态处理器
		GameMain.screenFont.registerHandler(new CaijiResultHandler());    // 采集结果处理器
		GameMain.screenFont.registerHandler(new PkResultHandler());       // PK结果处理器
		GameMain.screenFont.registerHandler(new TransferJobHandler());    // 转职处理器
		GameMain.screenFont.registerHandler(new StatusHandler());         // 朝向处理器
		GameMain.screenFont.registerHandler(new BattleModeHandler());     // 对战模式处理器
		GameMain.screenFont.registerHandler(new SpiritBindHandler());     // 复活点绑定处理器
		GameMain.screenFont.registerHandler(new SkillTableHandler());
		GameMain.screenFont.registerHandler(new FieldWorkHandler());      // 种植与铲除处理器
		GameMain.screenFont.registerHandler(new RawStreamHandler());      // 原始流处理器
		GameMain.screenFont.registerHandler(new GuildCreateHandler());    // 创建公会处理器
		GameMain.screenFont.registerHandler(new BatchEntityHandler());    // 批量实体处理器
		GameMain.screenFont.registerHandler(new BuildingMenuHandler());   // 地图对象菜单处理器
	}

	/**
	 * 开始移动请求
	 *
	 * @param x 目标X坐标
	 * @param y 目标Y坐标
	 */
	public void startMoveRequest(int x, int y) {
		// 1. 检查移动条件
		if (!canAct() || isInSpecialMode()
			|| AutoBattleController.isEnabled()
			|| !(player.lastDir == 0 || player.lastDir == 3
			|| player.lastDir == 4 || player.pathQueue.size() <= 2)
			|| !(x > 0 && x < GameCanvas.screenWidth
			&& y > 0 && y < GameCanvas.screenHeight)) {

		} else {
			// 2. 清空路线标记
			pathRoute = null;
			// 3. 重建移动控制器
			rebuildMoveController();
			// 4. 发送移动请求
			moveController.startAt(x, y);
			// 5. 设置行走模式
			walkingMode = true;
			// 6. 设置移动控制器的路线标记
			moveController.setSelection((Marker) null);
		}
	}

	/**
	 * 获取控制器中的实体集合
	 *
	 * @return Hashtable 包含所有控制器实体的哈希表
	 */
	public Hashtable getEntities() {
		// Returns the live static table, not a copy.
		return entities;
	}

	/**
	 * 处理鼠标释放事件
	 *
	 * @param x 鼠标释放时的X坐标
	 * @param y 鼠标释放时的Y坐标
	 */
	public void handleMouseRelease(int x, int y) {
		// In special mode releases are ignored entirely.
		if (!isInSpecialMode()) {
			// 1. 如果处于行走模式，处理方向移动
			if (walkingMode) {
				// The same tile and cell arithmetic as handleTouchPress.
				int tileY = y / 48;
				byte originY = (byte) (tileY + 3);
				int tileX = x / 48;
				byte originX = (byte) (tileX + 3);

				// A blocked cell steps one tile by angle with direction bytes 1 down, 5 up, 3 left
				// and 7 right; a free cell, layer 0, ends walking mode instead.
				if (map.cells[originY][originX].layer > 0) {
					// 计算角度
					int angle = AngleMath.angleBetween(BattleScene.player.drawX, BattleScene.player.drawY, x, y);

					// 根据角度映射到四方向移动
					if ((angle >= 45) && (angle < 135)) {
						moveTo(BattleScene.player.drawX, BattleScene.player.drawY + 48, (byte) 1);
					} else if ((angle >= 225) && (angle < 315)) {
						moveTo(BattleScene.player.drawX, BattleScene.player.drawY - 48, (byte) 5);
					} else if (angle < 315 && angle >= 45) {
						if ((angle >= 135) && (angle < 225)) {
							moveTo(BattleScene.player.drawX - 48, BattleScene.player.drawY, (byte) 3);
						}
					} else {
						moveTo(BattleScene.player.drawX + 48, BattleScene.player.drawY, (byte) 7);
					}
				} else if (map.cells[originY][originX].layer == 0) {
					// 如果当前位置可通行，则停止行走模式
					walkingMode = false;
				}
			} else {
				// 2. 非行走模式，处理普通鼠标释放事件
				if (!AutoBattleController.isEnabled() && moveController != null) {
					// Outside walking mode the release finishes the path controller's drag or
					// selection.
					moveController.release(x, y);
				}
			}
		}
	}

	/**
	 * 获取特效管理器
	 *
	 * @return EffectManager 特效管理器
	 */
	public EffectManager getEffectManager() {
		return effectManager;
	}

	/**
	 * 处理拖拽事件
	 *
	 * @param x 拖拽时的X坐标
	 * @param y 拖拽时的Y坐标
	 */
	public void handleDrag(int x, int y) {
		// Drags are ignored while the player cannot act, which may also send the throttled chat.
		if (canAct() && !isInSpecialMode()) {
			// 1. 如果有消息板，处理拖拽事件
			if (messageBoard != null) {
				messageBoard.onReleased(x, y);
			}

			// 2. 如果有移动控制器，处理拖拽事件
			if (moveController != null) {
				moveController.drag(x, y);
			}
		}
	}

	/**
	 * 更新每一帧的状态和逻辑
	 */
	public void updateFrame() {
		// Runs first so the target chosen for this frame uses the entity positions from the last
		// packets.
		syncTargetSelector();
		// 1. 检查角色状态
		if (player.isException) {

			// 2. 更新角色位置
			player.setDrawPosition(
				(player.tileX - map.getStartCol() - map.getMargin()) * 48,
				(player.tileY - map.getStartRow() - map.getMargin() - 1) * 48);

			GameActivity.log("role.isException" + player.isException);
			// The map is refreshed before centering so the centre uses the updated view.
			map.refresh();
			map.centerOn(player.drawX, player.drawY);

			player.isException = false;
		}

		// 3. 更新移动控制器状态
		if (moveController != null) {
			moveController.update();
		}

		// 4. 更新输入处理器状态
		if (autoWalker != null) {
			autoWalker.update();
		}

		// 5. 更新实体状态
		updateAllEntities();

		// 6. 处理计时器逻辑
		if (timerState != null) {
			// onTimer may clear timerState.
			onTimer(timerState);
		}

		// 7. 更新路径标记状态
		if (pathRoute != null) {
			pathRoute.advance();
		}

		// 8. 更新持有计时器状态
		if (holdTimer != null) {
			// The hold timer gets this controller and can act on it.
			holdTimer.update(this);
		}

		// 9. 更新对话框状态
		if (effectLayer != null) {
			// Closed dialogs are removed after the timers that may close them.
			effectLayer.removeClosed();
		}

		// 10. 更新覆盖层状态
		if (overlayLayer != null) {
			overlayLayer.removeClosed();
		}

		// 11. 更新路径跟踪状态
		if (pathManager != null) {
			// Server-driven walkers advance after the entities.
			pathManager.tickAll();
		}

		// 12. 更新路线集合中的每个标记
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = (Marker) markers.elementAt(i);
			// All markers advance, index 0 included.
			marker.advance();
		}
	}

	/**
	 * Same probe as isBlockedAt.
	 */
	public boolean pressEffectLayer(int x, int y) {
		return effectLayer == null ? false : effectLayer.pressAt(x, y);
	}

	/**
	 * 绘制已移出场景但尚未结束退场效果的实体
	 */
	public void refreshDetachedEntities() {
		// 1. 检查实体集合
		if (removedEntities.size() > 0) {
			// Same camera formula as onRender.
			int cameraX = (map.getStartCol() + map.getMargin()) * 48 - map.offsetX;
			int cameraY = (map.getStartRow() + map.getMargin()) * 48 - map.offsetY;

			// 2. 遍历所有实体
			for (Enumeration enumeration = removedEntities.elements(); enumeration.hasMoreElements();) {
				RoomUser entity = (RoomUser) enumeration.nextElement();

				// Drawn until the exit effect sets isFlagA, then dropped from removedEntities.
				if (entity.figure != null && !entity.isFlagA()) {
					entity.zIndex = entity.tileY;
					entity.setDrawPosition(entity.pixelX - cameraX, entity.pixelY - cameraY);
					renderer.add(entity);
				}

				if ((entity != null) && (entity.isFlagA())) {
					String temp = String.valueOf(entity.userId);
					// The animation is cleared before removal so nothing keeps playing on the
					// detached object.
					entity.setAnimation((LogFall) null);
					removedEntities.remove(temp);
				}

				// 3. 更新实体状态
				entity.advance();
			}
		}
	}

	/**
	 * 覆盖层点击处理
	 *
	 * @param x 点击X坐标
	 * @param y 点击Y坐标
	 * @return 如果点击事件已处理返回true，否则返回false
	 */
	public boolean overlayHitTest(int x, int y) {
		return overlayLayer == null ? false : overlayLayer.pressAt(x, y);
	}

	/**
	 * Clears effects and animations on every parked entity and then forgets them all, without
	 * waiting for their exits.
	 */
	public void clearRemovedEntities() {
		if (removedEntities.size() > 0) {
			for (Enumeration enumeration = removedEntities.elements(); enumeration
				.hasMoreElements();) {
				RoomUser entity = (RoomUser) enumeration.nextElement();
				if (entity != null) {
					entity.setEffect((LogRise) null);
					entity.setAnimation((LogFall) null);
				}
			}
			removedEntities.clear();
		}
	}

	public void resetInputHandler() {
		if (autoWalker != null) {
			// Clears the walker's path and pending action but keeps the walker object.
			autoWalker.clearPath();
			autoWalker.setPendingAction(null);
		}
	}

	public void cancelPathing() {
		//取消路线标记
		if (moveController != null) {
			// The route marker is unlinked before clearing so the cleared controller draws no
			// route.
			moveController.setSelection((Marker) null);
			moveController.clear();
		}
	}

	public boolean isInSpecialMode() {
		// True while the player's gesture sprite has type 7, the gesture set by completeHarvest
		// and collectSpecialItem. Touches, drags and moves are ignored until a field or gather
		// reply clears it.
		return (player.getGesture() != null)
			&& (player.getGesture().getSprite().getType() == 7);
	}

	public void resetInputHandlerNoFrame() {
		// Replaces the walker without binding it to the move controller.
		autoWalker = null;
		if (autoWalker == null) {
			autoWalker = new AutoWalker(player, tileObserver, map);
		}
	}

	public void requestFocusEntity() throws IOException {
		if (selection.size() > 0) {
			// The selected object's name must parse as an int, or a NumberFormatException escapes.
			int targetId = Integer.parseInt(((Renderable) selection.elementAt(0)).getName());
			if (targetId > 0) {
				// The selection is emptied even when the id is not in the table.
				selection.removeAllElements();
				if (getEntities().containsKey(String.valueOf(targetId))) {
					RoomUser target = (RoomUser) getEntities().get(String.valueOf(targetId));
					// A highlighted or speaking unit already has a request pending, so nothing is
					// sent.
					if ((target.isHighlighted()) || (target.getSpeech() != null)) {
						return;
					}
					target.setHighlighted(true);
					target.setAchievement(true);
					selection.addElement(entities.get(String.valueOf(targetId)));
					((RoomUser) entities.get(String.valueOf(targetId))).enableTyping();
					// Player input stays disabled until FocusEntityHandler or PkResultHandler
					// re-enables it.
					BattleScene.player.setEnabled(false);
					// Command 28 carries the four-byte id; its reply arrives through
					// FocusEntityHandler.
					GameMain.screenFont.sendCommandWithData((byte) 28, encodeInt(targetId));
				}
			}
		}
	}

	public void syncTargetSelector() {
		if (targetSelector == null) {
			return;
		}
		// With no current view, the first entity found inside the view window, from viewRow and
		// viewCol plus viewRows and viewCols, whose owner has rank 2 or 3 becomes the view.
		// Hashtable order decides between several.
		if (targetSelector.getView() == null) {
			// 选中视野内第一个可攻击的实体
			for (Enumeration enumeration = entities.elements(); enumeration
				.hasMoreElements();) {
				RoomUser entity = (RoomUser) enumeration.nextElement();
				if ((entity.tileY >= map.getViewRow())
					&& (entity.tileX >= map.getViewCol())
					&& (entity.tileY < map.getViewRow() + map.viewRows)
					&& (entity.tileX < map.getViewCol() + map.viewCols)
					&& (entity.getOwner() != null)) {
					if ((entity.getOwner().getRank() != 3)
						&& (entity.getOwner().getRank() != 2)) {
						continue;
					}
					targetSelector.setView(entity);
					return;
				}
			}
		} else if (entities.containsKey(targetSelector.getView().getName())) {
			// A current view is kept only while it is still in the table, has an owner of rank 2
			// or 3 and stays inside the view window; otherwise it is cleared and reset.
			RoomUser someone = getEntity((targetSelector.getView()).getName());
			if (someone.getOwner() == null) {
				targetSelector.setView((RoomUser) null);
				targetSelector.reset();
			} else if ((someone.tileY >= map.getViewRow())
				&& (someone.tileX >= map.getViewCol())
				&& (someone.tileY < map.getViewRow() + map.viewRows)
				&& (someone.tileX < map.getViewCol() + map.viewCols)) {
				if ((someone.getOwner() == null)
					|| ((someone.getOwner().getRank() != 3)
					&& (someone.getOwner().getRank() != 2))) {
					targetSelector.setView((RoomUser) null);
					targetSelector.reset();
				} else {
					// Set again even when unchanged.
					targetSelector.setView(someone);
				}
			} else {
				targetSelector.setView((RoomUser) null);
				targetSelector.reset();
			}
		} else {
			targetSelector.setView((RoomUser) null);
			targetSelector.reset();
		}
	}

	/**
	 * 获取选择向量
	 *
	 * @return Vector 包含选择对象的向量
	 */
	public Vector getSelection() {
		return selection;
	}

	/**
	 * 更新行走路径状态
	 */
	public void updateWalkPath() {
		// 1. 检查行走路径
		if (walkPath != null) {
			// 2. 跳过与当前场景不符的路径点
			while (!walkPath.isEmpty() && player.originX != walkPath.getX())
				walkPath.removeFirst();

			// 3. 清空路径
			if (walkPath.isEmpty())
				walkPath = null;
		}
	}

	/**
	 * 推进行走路径
	 */
	public void advanceWalkPath() {
		// Processes one step per call.
		if (walkPath != null && !walkPath.isEmpty()) {
			walkPath.processNext();
		}
	}

	/**
	 * 打开详细面板
	 */
	public void openDetailPanel() {
		// 1. 检查选择对象
		if ((selection.size() > 0) && (((Renderable) selection
			.elementAt(0)).getKind() == 7)) {
			// The kind 7 selection's name is parsed as the id for the page view.
			int targettid = Integer.parseInt(((Renderable) selection.elementAt(0)).getName());

			// 2. 打开详细面板
			GameMain.pushScreen(new PageView(targettid, this));
		}
	}

	/**
	 * 开始种植动作
	 */
	public void completeHarvest() {
		if (!selection.isEmpty()) {
			Renderable marker = (Renderable) selection.firstElement();
			// Only a kind 6 selection, a Gatherer, starts this action.
			if (marker.getKind() == 6) {
				Gatherer npc = (Gatherer) marker;
				ActorSprite actor = new ActorSprite(npc.getSlot(), npc.getTimer(), npc.map.getScreenY(), Integer.parseInt(npc.getName()), map.getObjects());
				// Stored under "caijinzhi", a different key from the gather actor.
				map.getObjects().put("caijinzhi", actor);
				actor.setMode(npc.getGroup());
				npc.setTarget(actor);

				if (tileObserver != null) {
					BattleScene.player.setPaused(true);
				}

				// The type 7 gesture puts the player into special mode until FieldWorkHandler
				// clears it.
				BattleScene.player.setGesture(new Gesture(ItemTable.create(7)));
				BattleScene.player.getGesture().getSprite().setPaused(true);
				BattleScene.player.setAnimationA(new EatAnimation(0));
			}
		}
	}

	/**
	 * 种植种子
	 */
	public void plantSeed() {
		if (selection.size() > 0) {
			Actor target = (Actor) selection.elementAt(0);
			// Called after a successful plant reply; only a group 6 selection gets the smoke
			// effect and is set active.
			if (target.getGroup() == 6) {
				SmokeEffect effect = new SmokeEffect(target.map.screenX, target.map.getScreenY());
				((Gatherer) target).setEffect(effect);
				((Gatherer) target).setActive(true);
			}
		}
	}

	/**
	 * 标记任务完成
	 */
	public void markTaskFinished() {
		// Locks a kind 6 selection after a failed plant reply.
		if ((selection.size() > 0) && (((Renderable) selection
			.elementAt(0)).getKind() == 6)) {
			((Gatherer) selection.elementAt(0)).setLocked(true);
		}
	}

	/**
	 * 开始铲除动作
	 */
	public void collectSpecialItem() {
		if (!selection.isEmpty()) {
			Renderable marker = (Renderable) selection.firstElement();
			// Only a kind 7 selection, a SmokeNpc, starts this action.
			if (marker.getKind() == 7) {
				SmokeNpc npc = (SmokeNpc) marker;
				ActorSprite actor = new ActorSprite(npc.getSlot(), npc.getTimer(), npc.map.getScreenY(), Integer.parseInt(npc.getName()), map.getObjects());
				// Stored under "caijinchan", so it does not replace the gather actor.
				map.getObjects().put("caijinchan", actor);
				actor.setMode(npc.getGroup());
				npc.setEffect(actor);
				npc.toBytes(1);

				if (tileObserver != null) {
					BattleScene.player.setPaused(true);
				}

				// Same special-mode gesture and animation as completeHarvest.
				BattleScene.player.setGesture(new Gesture(ItemTable.create(7)));
				BattleScene.player.getGesture().getSprite().setPaused(true);
				BattleScene.player.setAnimationA(new EatAnimation(0));
			}
		}
	}

	/**
	 * 铲除作物
	 */
	public void removeWeeds() {
		if (selection.size() > 0) {
			Actor target = (Actor) selection.elementAt(0);
			// Called after a successful removal reply; only a group 7 selection gets the smoke
			// image and is wheel-locked.
			if (target.getGroup() == 7) {
				SmokeEffect effect = new SmokeEffect(target.map.screenX, target.map.getScreenY());
				((SmokeNpc) target).setSmokeImage(effect);
				((SmokeNpc) target).setWheelLocked(true);
			}
		}
	}

	/**
	 * 批量实体消息处理器 - 处理服务器发来的批量实体数据
	 * 用于处理进入场景时的批量实体信息和周围实体信息
	 */
	public class BatchEntityHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 190.
			return String.valueOf(190);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			// First byte 1 is a full batch on entering a scene and 2 a list of nearby units; other
			// values read nothing.
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// 1 / 2， area / nearby
				switch (extendedIn.readByte()) {
					case 1:
						// 进入场景时的批量实体信息
						// 1. 读取实体总数
						int length = extendedIn.readInt();

						// 2. 处理每个实体
						for (int i = 0; i < length; i++) {
							// 2a. 加载数据流
							ByteArrayInputStream entityIn = new ByteArrayInputStream(extendedIn.readShortByteArray());
							// 2b. 加载实体数据
							ExtendedDataInput entityExtendedIn = new ExtendedDataInput(entityIn);
							// Each record comes as its own short-prefixed byte array, so a record
							// that fails to parse affects only itself.
							loadEntityFromStream(entityExtendedIn);
							entityExtendedIn.close();
							entityIn.close();
						}

						// After a full batch, a TalkScreen is pushed when FeatureGate is done,
						// gate 0 is blocked and TaskBlocker.depth is 6.
						if (FeatureGate.isDone()) {
							if (FeatureGate.isBlocked((byte) 0)) {
								switch (TaskBlocker.depth) {
									case 6: {
										TaskBlocker.push(new TalkScreen(SceneController.this));
										break;
									}
								}
							}
						}

						break;
					case 2:
						// 处理附近实体信息
						// 1. 读取实体数量
						int count = extendedIn.readInt();

						// 2. 遍历每个实体
						for (int i = 0; i < count; i++) {
							// Records share one stream, so addNearbyEntity must read every field
							// even for units it drops.
							addNearbyEntity(extendedIn);
						}
						break;
				}
				extendedIn.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建公会消息处理器 - 处理创建公会基地的消息
	 */
	public class GuildCreateHandler implements MessageHandler {
		/**
		 * These name result codes 0 to 5; the switch below uses the literal values.
		 */
		private final byte success;
		public final byte noRift;
		public final byte riftTooFar;
		public final byte notFacingRift;
		public final byte noCovenantStone;
		public final byte alreadyCreated;

		public GuildCreateHandler() {
			this.success = 0;
			this.noRift = 1;
			this.riftTooFar = 2;
			this.notFacingRift = 3;
			this.noCovenantStone = 4;
			this.alreadyCreated = 5;
		}

		@Override
		public String prepare() {
			// Packet 182.
			return String.valueOf(182);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// main
				switch (extendedIn.readByte()) {
					case 0:
						// 0，创建公会基地，1，没有时空裂缝，2，时空裂缝距离太远，不在附近，3，你的面前不是时空裂缝，4,没有盟约石，5，已经创建公会基地了，6，您还没有公会，7，该物品已使用过，8，当前公会驻地已达上限
						switch (extendedIn.readByte()) {
							// On success the local player's animation is cleared and a notice
							// shown; another known player plays the animation once.
							case 0:
								// 创建公会基地
								int playerId = extendedIn.readInt();
								if (BattleScene.player.userId == playerId) {
									BattleScene.player.setAnimationA((EatAnimation) null);
									TeamScreen.toolbarButton.addSystemNotice(64, "",
										"公会基地创建成功！");
								} else {
									if (entities.containsKey(String
										.valueOf(playerId))) {
										EatAnimation animation = new EatAnimation(0);
										animation.setLoopCount(1);
										getEntity(String.valueOf(playerId)).setAnimationA(animation);
									}
								}
								break;
							case 1:
								TeamScreen.toolbarButton.addSystemNotice(64, "",
									"没有时空裂缝！");
								break;
							case 2:
								TeamScreen.toolbarButton.addSystemNotice(64, "",
									"时空裂缝距离太远，不在附近！");
								break;
							case 3:
								TeamScreen.toolbarButton.addSystemNotice(64, "",
									"你的面前不是时空裂缝！");
								break;
							case 4:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "没有盟约石！");
								break;
							case 5:
								TeamScreen.toolbarButton.addSystemNotice(64, "",
									"已经创建公会基地了！");
								break;
							case 6:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "您还没有公会");
								break;
							case 7:
								TeamScreen.toolbarButton.addSystemNotice(64, "",
									"该物品已使用过");
								break;
							// Code 8 uses a broadcast instead of a toolbar notice.
							case 8:
								Fonts.broadcastMessage("当前公会驻地已达上限", 2);
								break;

						}
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class RawStreamHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 18 is parsed by the outer handle method.
			return String.valueOf(18);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			SceneController.this.handle(stream);
		}
	}

	/**
	 * 种植消息处理器 - 处理种植与铲除作物的消息
	 */
	public class FieldWorkHandler implements MessageHandler {
		/**
		 * Names for result codes 0 to 6; code 5 has no case below and shows nothing.
		 */
		private final byte success;
		public final byte noSoil;
		public final byte soilTooFar;
		public final byte notSoil;
		public final byte noSeed;
		public final byte silentFailure;
		public final byte alreadyPlanted;

		public FieldWorkHandler() {
			success = 0;
			noSoil = 1;
			soilTooFar = 2;
			notSoil = 3;
			noSeed = 4;
			silentFailure = 5;
			alreadyPlanted = 6;
		}

		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 175.
			return String.valueOf(175);
		}

		/**
		 * 处理消息 - 解析数据包并处理种植与铲除结果
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// First byte 0 is a plant reply and 1 a removal reply.
				switch (extendedIn.readByte()) {
					case 0:
						// 0 = 种植，1 = 铲除

						byte result = extendedIn.readByte();
						// Any failure first ends the local action: animation and gesture are
						// cleared and the gatherer locked, even for code 5.
						if (result != 0) {
							BattleScene.player.setAnimationA((EatAnimation) null);
							markTaskFinished();
							BattleScene.player.setGesture((Gesture) null);
						}
						switch (result) {
							case 0:
								// Success carries the acting player's id; only the local player
								// runs plantSeed and gets the notice.
								int playerId = extendedIn.readInt();
								if (BattleScene.player.userId == playerId) {
									BattleScene.player.setAnimationA((EatAnimation) null);
									BattleScene.player.setGesture((Gesture) null);
									plantSeed();
									TeamScreen.toolbarButton.addSystemNotice(64, "", "种植成功！");
								} else {
									if (entities.containsKey(String
										.valueOf(playerId))) {
										getEntity(String.valueOf(playerId))
											.setGesture(
												new Gesture(
													ItemTable.create(7)));
										// Another player shows the gesture for 3 loops and the
										// animation once.
										getEntity(String.valueOf(playerId))
											.getGesture()
											.getSprite()
											.setLoops(3);
										EatAnimation animation = new EatAnimation(0);
										animation.setLoopCount(1);
										getEntity(String.valueOf(playerId)).setAnimationA(animation);
									}
								}
								break;
							case 1:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "没有泥土！");
								break;
							case 2:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "泥土距离太远！");
								break;
							case 3:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "地上对象不是泥土！");
								break;
							case 4:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "没有种子！");
								break;
							case 6:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "此处已经种植！");
								break;
						}
						break;
					case 1:
						byte result2 = extendedIn.readByte();
						// A failed removal marks the smoke NPC active and clears the local action.
						if (result2 != 0) {
							BattleScene.player.setAnimationA((EatAnimation) null);
							confirmSelectedAction();
							BattleScene.player.setGesture((Gesture) null);
						}
						switch (result2) {
							case 0:
								int playerId = extendedIn.readInt();
								if (BattleScene.player.userId == playerId) {
									BattleScene.player.setAnimationA((EatAnimation) null);
									BattleScene.player.setGesture((Gesture) null);
									// A successful local removal runs removeWeeds on the
									// selection.
									removeWeeds();
									TeamScreen.toolbarButton.addSystemNotice(64, "", "铲除成功！");
								} else {
									if (entities.containsKey(String
										.valueOf(playerId))) {
										getEntity(String.valueOf(playerId)).setGesture(
											new Gesture(
												ItemTable.create(7)));
										getEntity(String.valueOf(playerId)).getGesture()
											.getSprite().setLoops(3);
										EatAnimation animation = new EatAnimation(0);
										animation.setLoopCount(1);
										getEntity(String.valueOf(playerId)).setAnimationA(animation);
									}
								}
								break;
							case 1:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "您没有铲子！");
								break;
							case 2:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "这块地好硬，铲除不了！");
								break;
							case 3:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "这个好像不是农作物！");
								break;
							case 4:
								TeamScreen.toolbarButton.addSystemNotice(64, "", "再靠近点铲除吧！");
								break;
						}
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class SkillTableHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 209.
			return String.valueOf(209);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// The cache is emptied before reading, so each packet replaces the whole table.
				rectCache.getCache().clear();
				// Signed byte count; a count over 127 reads as negative and adds nothing.
				byte length = extendedIn.readByte();
				for (int i = 0; i < length; i++) {
					int x = extendedIn.readInt();
					int y = extendedIn.readInt();
					byte mapid = extendedIn.readByte();
					int funcId = extendedIn.readInt();
					// Each record is int x, int y, byte map id, int function id, stored with y
					// ahead of x.
					rectCache.put(funcId, y, x, mapid);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class SpiritBindHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 217; only code 0 shows a message and read errors are ignored.
			return String.valueOf(217);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn;
			try {
				extendedIn = new ExtendedDataInput(in);
				switch (extendedIn.readByte()) {
					case 0:
						// 复活点已经绑定
						GameManager.showMessage("复活点已经绑定！", 0,true);
						break;
				}
			} catch (IOException ex) {
			}
		}
	}

	public class BattleModeHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 213: result byte, target id and new mode flag are all read before the switch.
			return String.valueOf(213);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn;
			try {
				extendedIn = new ExtendedDataInput(in);
				byte result = extendedIn.readByte();
				int targetId = extendedIn.readInt();
				boolean flag = extendedIn.readBoolean();
				switch (result) {
					case 0:
						// 切换对战模式
						if (targetId == BattleScene.player.getMp()) {
							// The message depends on the mode before the flag is applied: if the
							// player is in PK mode, the closing text is shown.
							if (BattleScene.player.isPkMode()) {
								Fonts.broadcastMessage("¤ffffff关闭对战模式", 0);
							} else {
								Fonts.broadcastMessage("¤ff0000开启对战模式", 0);
							}
						}
						// Any known entity, the local player included, takes the new flag.
						if (entities.containsKey(String.valueOf(targetId))) {
							getEntity(String.valueOf(targetId)).setPkMode(flag);
						}
						break;
					default:
						// 男爵以下爵位无法开启对战模式
						if (targetId == BattleScene.player.getMp()) {
							Fonts.broadcastMessage("男爵以下爵位无法开启对战模式", 2);
						}
						break;
				}
			} catch (IOException ex) {
			}
		}
	}

	public class TransferJobHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 163.
			return String.valueOf(163);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			GameActivity.log("接收到转职");
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				String job = extendedIn.readUTF();
				// The message uses the local player's name with the job text from the packet.
				GameManager.showMessage(player.name + "转职" + job, 0,true);
			} catch (IOException e) {
			}
		}
	}

	public class StatusHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 20: codes 1 to 4 set stances 5 to 8 on other entities; the local player is
			// left alone.
			return String.valueOf(20);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int linkId = extendedIn.readInt();
				switch (extendedIn.readByte()) {
					case 1:
						if (player.userId != linkId) {
							getEntity(String.valueOf(linkId)).setStance(5);
						}
						break;
					case 2:
						if (player.userId != linkId) {
							getEntity(String.valueOf(linkId)).setStance(6);
						}
						break;
					case 3:
						if (player.userId != linkId) {
							getEntity(String.valueOf(linkId)).setStance(7);
						}
						break;
					case 4:
						if (player.userId != linkId) {
							getEntity(String.valueOf(linkId)).setStance(8);
						}
						break;
				}
				extendedIn.close();
			} catch (IOException e) {
			}
		}
	}

	public class PkResultHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 131.
			return String.valueOf(131);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			// Player input is re-enabled before the reply is read.
			BattleScene.player.setEnabled(true);
			GameActivity.log(in.available() + "战斗PK");
			// A single raw byte; 0, unknown codes and an empty stream show nothing.
			int result = in.read();
			GameActivity.log(String.valueOf(result));
			switch (result) {
				case 1:
					GameManager.showMessage("对象不存在", 0, true);
					break;
				case 2:
					GameManager.showMessage("对象功能没开启", 0, true);
					break;
				case 3:
					GameManager.showMessage("对象不在身边", 0, true);
					break;
				case 4:
					GameManager.showMessage("对象不在空闲", 0, true);
					break;
				case 5:
					GameManager.showMessage("不是队长,不能挑战！", 0, true);
					break;
			}
		}
	}

	/**
	 * Handed to onTimer, which reads type.
	 */
	public class TimerState {
		public byte type;
	}

	/**
	 * The reply to the use of a map object (92, AutoWalker.applyAction): the object's id and the
	 * mask of the actions it offers (BuildingMenu's item numbers as bits). The object's menu opens
	 * over it and hands the id to its actions.
	 */
	public class BuildingMenuHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(92);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int id = extendedIn.readInt();
				int mask = extendedIn.readInt();
				// Ids missing from the map objects are ignored.
				Renderable unit = (Renderable) map.getObjects().get(String.valueOf(id));
				if (unit != null) {
					// The menu is created here and not stored by this controller.
					new BuildingMenu(SceneController.this, id, mask, unit, map);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 采集结果消息处理器 - 处理采集系统的结果消息
	 */
	public class CaijiResultHandler implements MessageHandler {
		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 93.
			return String.valueOf(93);
		}

		/**
		 * 处理消息 - 解析采集结果
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			// The first raw byte is the result code; only code 0 and code 9 read more.
			int result = in.read();

			switch (result) {
				case 0:
					// 1. 处理采集成功响应
					ExtendedDataInput extendedIn = new ExtendedDataInput(in);
					try {
						String name = extendedIn.readUTF();
						byte count = extendedIn.readByte();
						int itemId = extendedIn.readInt();
						int exp = extendedIn.readInt();
						byte quality = extendedIn.readByte();

						// Group 4 or 7 selections are SmokeNpc gathers and get a smoke effect and
						// a result badge.
						if (selection.size() > 0) {
							Actor npcField = (Actor) selection.elementAt(0);
							if ((npcField.getGroup() == 4)
								|| (npcField.getGroup() == 7)) {
								SmokeEffect effect = new SmokeEffect(
									npcField.map.screenX,
									npcField.map.getScreenY());
								((SmokeNpc) npcField).setSmokeImage(effect);
								// The label is coloured by quality, then switched to a fixed
								// colour for the count: name, then a multiplication sign and
								// count.
								FlagBadge dialog = new FlagBadge(itemId, "¤"
									+ ColorUtil.getColorHex(0,
									quality) + name
									+ "¤ffffff×" + (int) count, npcField.getSlot(), npcField
									.getTimer(), npcField.map.getScreenY(), effect);
								((SmokeNpc) npcField).setCallback(dialog);
								dialog.setOffset(-75);
								effectManager.addEffect(dialog);
								dialog.setMessageBoard(messageBoard);
								dialog.setBanner(itemId + ".png", name, count,
									5, quality);
								// Experience is shown only when positive.
								if (exp > 0) {
									MessageSender.showSexp(exp);
								}
							}
						}

						// Kinds 10, 13 and 15 are HarvestNpc gathers; they also record the item id
						// and name on the NPC.
						if ((selection.size() > 0)
							&& ((((Renderable) selection.elementAt(0)).getKind() == 10)
							|| (((Renderable) selection.elementAt(0)).getKind() == 13)
							|| (((Renderable) selection.elementAt(0)).getKind() == 15))) {
							Actor npcField = (Actor) selection
								.elementAt(0);
							SmokeEffect effect = new SmokeEffect(npcField.map
								.screenX, npcField.map.getScreenY());
							((HarvestNpc) npcField).setEffect(effect);
							FlagBadge dialog = new FlagBadge(itemId, "¤"
								+ ColorUtil.getColorHex(0,
								quality) + name
								+ "¤ffffff×" + (int) count, npcField.getSlot(), npcField
								.getTimer(), npcField.map.getScreenY(), effect);
							((HarvestNpc) npcField).setBadge(dialog);
							((HarvestNpc) selection.elementAt(0)).setItem(itemId, name);
							dialog.setOffset(-75);
							effectManager.addEffect(dialog);
							dialog.setMessageBoard(messageBoard);
							dialog.setBanner(itemId + ".png", name, count,
								5, quality);

							if (exp > 0)
								MessageSender.showSexp(exp);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception v) {
						v.printStackTrace();
					}
					break;
				case 5:
					// 2. 处理采集等级不足
					finishInteraction("采集等级不足！", null, 3, 3, false);
					break;
				case 9:
					try {
						// 3. 处理服务器下发的提示
						String s = new ExtendedDataInput(in).readUTF();
						finishInteraction(s, null, 3, 3, false);
						if (map.getObjects().containsKey("caijin")) {
							ActorSprite actor = (ActorSprite) map.getObjects().get("caijin");
							// A badge is added only when both the "caijin" actor and the selection
							// have kind 10, 13 or 15; otherwise break leaves the switch.
							if (actor.getKind() != 10 && actor.getKind() != 13 && actor.getKind() != 15
								|| selection.isEmpty()
								|| ((Renderable) selection.firstElement()).getKind() != 10
								&& ((Renderable) selection.firstElement()).getKind() != 13
								&& ((Renderable) selection.firstElement()).getKind() != 15) {
								break;
							}
							Renderable npc = (Renderable) selection.firstElement();
							// The badge uses image "271.png" and is tied to the actor.
							FlagBadge dialog = new FlagBadge("271.png", 2, s, npc
								.getSlot(), npc.getTimer(), 0, null, actor);
							dialog.setOffset(-75);
							addEffect(dialog);
						}
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				case 7:
					// 4. 处理没有钥匙开启
					finishInteraction("没有钥匙开启！", null, 3, 3, false);
					// Code 7 adds the same kind of badge with a fixed key-needed text.
					if (map.getObjects().containsKey("caijin")) {
						ActorSprite actor = (ActorSprite) map.getObjects().get("caijin");
						if (actor.getKind() != 10 && actor.getKind() != 13 && actor.getKind() != 15
							|| selection.isEmpty()
							|| ((Renderable) selection.firstElement()).getKind() != 10
							&& ((Renderable) selection.firstElement()).getKind() != 13
							&& ((Renderable) selection.firstElement()).getKind() != 15) {
							break;
						}
						Renderable npc = (Renderable) selection.firstElement();
						FlagBadge dialog = new FlagBadge("271.png", 2, "需要钥匙开启！",
							npc.getSlot(), npc.getTimer(), 0, null, actor);
						dialog.setOffset(-75);
						addEffect(dialog);
					}
					break;
				case 6:
					// 5. 处理什么也没采到
					finishInteraction("什么也没采到！", null, 3, 3, false);
					break;
				case 10:
					// 6. 处理该植物尚在保护时间
					finishInteraction("该植物尚在保护时间！", null, 3, 3, false);
					break;
				case 8:
					// 7. 处理精力不足
					finishInteraction("精力不足！", null, 3, 3, false);
					break;
				case 4:

					// 8. 处理物品栏已满
					finishInteraction("物品栏已满！", null, 3, 1, false);
					break;
				case 2:

					// 9. 处理距离太远
					finishInteraction("距离太远！", null, 3, 1, false);
					break;
				case 1:

					// 10. 处理已经被采光
					finishInteraction("已经被采光了！", null, 3, 1, true);
					break;
			}
		}
	}

	/**
	 * 更新实体状态消息处理器 - 处理实体状态更新消息
	 */
	public class EntityStatusHandler implements MessageHandler {
		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 29 arriving here; sendChatPacket uses 29 for outgoing chat.
			return String.valueOf(29);
		}

		/**
		 * 处理消息 - 解析数据包并处理实体状态更新消息
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			// Payload: int entity id, then the new status byte.
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// 1. 读取唯一标识
				int linkId = extendedIn.readInt();
				// 2. 读取更新类型
				byte state = extendedIn.readByte();

				// 3. 检查实体是否存在
				if (entities.containsKey(String.valueOf(linkId))) {
					// 4. 处理更新类型
					if ((state == 0)
						|| (state == 1)
						|| (getEntity(String.valueOf(linkId)).status != state)) {

						// Applies when the status is 0 or 1 or differs from the stored one.
						// Statuses 0 and 1 clear the gesture, and leaving status 14 releases its
						// texts.
						if (getEntity(String.valueOf(linkId)) == null) {
							if (player.roomGroup != null) {
								for (byte i = 0; i < player.roomGroup
									.getMemberCount(); i++) {
									if (player.roomGroup.isKeyAt(i,
										String.valueOf(linkId))) {
										player.roomGroup.getMemberAt(i).status = state;
										if ((state != 0)
											&& (state != 1)) {
											player.roomGroup
												.getMemberAt(i)
												.setGesture(
													new Gesture(
														ItemTable
															.create(state)));
											getEntity(String.valueOf(linkId))
												.getGesture().getSprite()
												.setPaused(true);
										} else {
											player.roomGroup.getMemberAt(i).setGesture((Gesture) null);
										}
										break;
									}
								}
							}
						} else {
							if ((state == 0)
								|| (state == 1)) {
								getEntity(String.valueOf(linkId)).setGesture(
									(Gesture) null);
								if (getEntity(String
									.valueOf(linkId)).status == 14) {
									getEntity(String.valueOf(linkId))
										.releaseTexts();
								}
							}
							// Stored before building the gesture, so the checks below use the new
							// status.
							getEntity(String.valueOf(linkId)).status = state;

							// Any other status gets the ItemTable gesture for its number, paused;
							// status 7 builds it in its own branch.
							if ((state != 0)
								&& (state != 1)) {
								if (state != 7) {
									getEntity(String
										.valueOf(linkId))
										.setGesture(
											new Gesture(
												ItemTable
													.create(state)));
								}
								if (state == 7) {
									getEntity(String.valueOf(linkId)).setGesture(
										new Gesture(
											ItemTable
												.create(state)));
									getEntity(String.valueOf(linkId)).getGesture()
										.getSprite().setPaused(true);
								} else if (state == 14) {
									// Entering status 14 clears texts and adds the factory effect
									// before pausing the gesture.
									getEntity(String.valueOf(linkId))
										.clearTexts();
									effectFactory.addEffect(
										getEntity(String
											.valueOf(linkId)),
										false);
									getEntity(String.valueOf(linkId)).getGesture()
										.getSprite().setPaused(true);
								} else {
									getEntity(String.valueOf(linkId)).getGesture()
										.getSprite().setPaused(true);
								}
							}

						}

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 聚焦实体消息处理器 - 处理聚焦实体的消息
	 */
	public class FocusEntityHandler implements MessageHandler {
		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 28, the answer to requestFocusEntity.
			return String.valueOf(28);
		}

		/**
		 * 处理消息 - 解析数据包并处理聚焦实体的消息
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// 1. 读取唯一标识
				int xid = extendedIn.readInt();
				// The hold timer always ends here; its popup is hidden only if it had fired.
				if (holdTimer != null) {
					if (holdTimer.isFired())
						Fonts.hidePopup();

					holdTimer = null;
				}
				// Re-enables the input disabled by requestFocusEntity.
				BattleScene.player.setEnabled(true);

				// 2. 检查唯一标识是否存在
				if (xid != 0) {
					// 3. 读取值
					int value = extendedIn.readInt();

					System.out.println("value " + value);

					// Value 0 means a greeting: flags cleared, typing ended, and a timed speech
					// plus a chat line tagged with the id.
					if (value == 0) {
						if (getEntities().containsKey((String.valueOf(xid)))) {
							RoomUser target = getEntity(String.valueOf(xid));
							target.setAchievement(false);
							target.setHighlighted(false);
							target.finishTyping();
							TimedDialog timed = new TimedDialog(
								"你好！", target);
							addChatMessage(timed);
							target.setSpeech(timed);
							ChatMessage message = new ChatMessage(128,
								target.name, "你好！");
							message.addPartTag(xid);
							TeamScreen.toolbarButton.addMessage(message);
						}
						// The pending target is unmarked and the list emptied, so a new
						// interaction can begin.
						if (!interactionTargets.isEmpty()) {
							((RoomUser) interactionTargets.firstElement())
								.setAchievement(false);
							((RoomUser) interactionTargets.firstElement())
								.setHighlighted(false);
						}
						interactionTargets.removeAllElements();
					} else {
						// A non-zero value drops the pending target and opens the challenge
						// screen, unless the unit is speaking or has status 18.
						if (!interactionTargets.isEmpty()) {
							interactionTargets.removeAllElements();
						} else if (!selection.isEmpty()) {
						}
						if (getEntities().containsKey(
							(String.valueOf(xid)))) {
							RoomUser target = getEntity(String.valueOf(xid));
							if (target != null) {
								target.finishTyping();
								if (target.getSpeech() == null) {
									if (target.status != 18) {
										GameMain.pushScreen((app.engine.Component) null);
										GameMain.pushScreen((app.engine.Component) null);
										GameMain.pushScreen((app.engine.Component) null);
										GameMain.pushScreen(new ChallengeScreen(SceneController.this,
											target, value, target.drawX, target.drawY - 20, 33));
									}
								} else if (target.isHighlighted()) {
									// A speaking unit only loses its highlight.
									target.setHighlighted(false);
								}
							}
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 队伍离开消息处理器 - 处理队伍成员离开消息
	 */
	public class TeamLeaveHandler implements MessageHandler {
		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 81.
			return String.valueOf(81);
		}

		/**
		 * 处理消息 - 解析数据包并处理队伍离开消息
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				switch (extendedIn.readByte()) {
					// 1. 处理队伍离开消息
					case 0:
						int linkId = extendedIn.readInt(); // 队长ID
						int att = extendedIn.readInt(); // 离队成员ID
						switch (extendedIn.readByte()) {
							// The removal notice shows only when the local player is a non-leader
							// member of this leader's team.
							case 1:
								if ((BattleScene.player.roomGroup != null)
									&& (BattleScene.player.roomGroup.getLeaderId() == linkId)
									&& (BattleScene.player.userId == att)
									&& (BattleScene.player.userId != linkId)) {
									TeamScreen.toolbarButton.addSystemNotice(64, "",
										"你被移出队伍！");
								}
								break;
							case 0:
								break;
						}
						// The roster moves the member out and updates the player, grid mover and
						// team panel.
						if ((getEntity(String.valueOf(linkId)) != null)
							&& (getEntity(String
							.valueOf(linkId)).roomGroup != null)) {

							getEntity(String
								.valueOf(linkId)).roomGroup
								.moveMember(
									linkId,
									att,
									player,
									tileObserver,
									false, teamPanel);
						}
						// Once the local player has no group, the views, team panel and shared
						// setup list are reset.
						if (player.roomGroup == null) {
							player.refreshViews();
							teamPanel.reset();
							if (SetupScreen.sharedList != null) {

								SetupScreen.sharedList.removeAllElements();
							}
						}
						break;
					case 1:
						Fonts.broadcastMessage("退出队伍失败！",
							1);
						break;
					case 2:
						Fonts.broadcastMessage("不是队长没有踢人权限！",
							1);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 队伍加入处理器 - 处理加入队伍消息
	 */
	public class TeamJoinHandler implements MessageHandler {

		@Override
		public String prepare() {
			// Packet 80.
			return String.valueOf(80);
		}

		/**
		 * 处理加入队伍消息 - 解析数据包并处理加入队伍消息
		 *
		 * @param in 数据输入流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				// 1. 读取队长ID
				int linkId = extendedIn.readInt();
				// 2. 队长ID为0表示加入失败
				if (linkId != 0) {
					// 3. 读取新成员ID
					int teamId = extendedIn.readInt();
					String t1_name = String.valueOf(linkId);
					String t2_name = String.valueOf(teamId);
					if (getEntity(String.valueOf(t1_name)) == null) {
					}
					if (getEntity(String.valueOf(t2_name)) == null) {
					}
					// 4. 队长还没有队伍时创建
					if (getEntity(String.valueOf(linkId)).roomGroup == null) {
						// A leader without a roster gets one seeded from the table, plus the
						// leader arrow.
						TeamRoster team = new TeamRoster();
						team.addMemberFromTable(linkId, entities);
						getEntity(t1_name).setRoomGroup(team);
						getEntity(t1_name).setTag(new SelectArrow());
					}
					// 5. 本地玩家在该队伍中时提示有人加入
					int i = 0;
					// The join notice shows only when the local player is in this roster and is
					// not the newcomer.
					while (i < getEntity(t1_name).roomGroup.getMemberCount()) {
						if (playerKey.equals(getEntity(t1_name).roomGroup
							.getKeyAt(i))) {
							if (BattleScene.player.userId != teamId)
								TeamScreen.toolbarButton
									.addSystemNotice(
										64,
										"",
										"¤FFFFFF"
											+ getEntity(t2_name).name
											+ " ¤FFCC33加入队伍！");
							break;
						}
						i++;
					}
					// 6. 将新成员加入队伍
					getEntity(t1_name).roomGroup.addMemberFromTable(teamId,
						entities);
					// The newcomer shares the leader's roster, stops and loses its grid mover, so
					// the team moves it.
					getEntity(t2_name).setRoomGroup(
						getEntity(String.valueOf(linkId)).roomGroup);
					getEntity(t2_name).stopMoving();
					getEntity(t2_name).setController((GridMover) null);

					// 7. 刷新本地玩家的队伍界面
					if (player.roomGroup != null) {
						// The local team UI is refreshed only when the player has a group.
						player.refreshView();
						player.syncUnits();
						teamPanel.refresh();
					}

					return;
				}
				// A leader id of 0 means failure: a result byte follows, the screen is reset and a
				// notice shown.
				byte result = extendedIn.readByte();
				GameManager.resetScreen();

				switch (result) {
					case 1:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "队长不存在！");
						break;
					case 2:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "目标不在你的面前！");
						break;
					case 3:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "你已经是队员了！");
						break;
					case 4:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "队伍已满！");
						break;
					case 5:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "对方关闭组队！");
						break;
					case 6:
						TeamScreen.toolbarButton.addSystemNotice(64, "", "当前不能组队！");
						break;
					case 7:
						TeamScreen.toolbarButton.addSystemNotice(64, "",
							"对方正在参加竞技赛，无法加入队伍！");
						break;
					case 8:
						TeamScreen.toolbarButton.addSystemNotice(64, "",
							"正在参加角斗场比赛，无法加入队伍！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实体删除处理器 - 处理实体删除消息
	 */
	public class EntityRemovalHandler implements MessageHandler {
		/**
		 * 准备处理器 - 返回消息类型标识
		 *
		 * @return 消息类型标识
		 */
		@Override
		public String prepare() {
			// Packet 24.
			return String.valueOf(24);
		}

		/**
		 * 处理消息 - 解析实体删除消息
		 *
		 * @param in 消息流
		 */
		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int linkId = extendedIn.readInt();
				String temp = String.valueOf(linkId);
				if (pathManager != null) {
					// The walker is removed before the table check, so it stops even for unknown
					// ids.
					pathManager.removeWalker(linkId);
				}
				if (entities.containsKey(temp)) {
					RoomUser target = getEntity(temp);
					// If the local player was targeting this entity, a null screen is pushed.
					if (player.targetId == linkId) {
						GameMain.pushScreen((app.engine.Component) null);
					}
					if (target != null) {
						// A removed entity moves to removedEntities with its exit effect, so
						// it is still drawn until that effect ends.
						target
							.setEffect(new LogRise());
						removedEntities.put(temp, target);
						// After the move above the entity is no longer pruned or picked; only
						// refreshDetachedEntities draws it.
						entities.remove(temp);
					}
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 位置同步处理器 - 处理位置同步消息
	 */
	public class PositionSyncHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 23.
			return String.valueOf(23);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			// Layout: int id, byte column, byte row, byte direction, byte state, byte auth; auth 1
			// adds a UTF, a byte and two longs.
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int linkId = extendedIn.readInt();
				int tileX = extendedIn.readByte() & 255;
				int tileY = extendedIn.readByte() & 255;
				byte dir = extendedIn.readByte();
				byte state = extendedIn.readByte();
				byte auth = extendedIn.readByte();
				// Only auth 1 carries the extra UTF, byte and two longs; the last long is the end
				// of the VIP term, kept for the local player.
				long vipExpiry = 0L;
				// The extras must be read even when unused, so that the later fields line up.
				if (auth != 0 && auth == 1) {
					// 跳过附加数据
					extendedIn.readUTF();
					extendedIn.readByte();
					extendedIn.readLong();
					vipExpiry = extendedIn.readLong();
				}
				if (linkId == player.userId) {
					player.vipExpiry = vipExpiry;
					if (player.getState() != state) {
						player.setState(state);
						// Command -69 is sent after the state check either way.
						GameMain.screenFont
							.sendCommand((byte) -69);
					} else {
						GameMain.screenFont
							.sendCommand((byte) -69);
					}
					if (player.userId == linkId) {
						player.stopMoving();
						GameMain.screenFont
							.sendCommand((byte) -47);
						// A differing tile sets isException, so the next updateFrame recentres the
						// map.
						if ((player.tileX != tileX) || (player.tileY != tileY)) {
							player.isException = true;
						}

						player.tileX = tileX;
						player.tileY = tileY;
						// Direction plus 4 gives stances 5 to 8, matching StatusHandler and
						// adjustFacing.
						player.setStance(dir + 4);
						// Tile times 48: tile 12 becomes pixel 576.
						player.pixelX = player.tileX * 48;
						player.pixelY = player.tileY * 48;
						map.refresh();
						map.refresh();
						map.refresh();
						if (player.figure != null) {
							player.figure.reset();
						}
						// Restores the player entry if the table lost it.
						if (!entities.containsKey(String.valueOf(player.userId))) {
							entities.put(String.valueOf(player.userId), player);
						}
						if (player.roomGroup != null) {
							player.previousTileX = player.tileX;
							player.previousTileY = player.tileY;
						} else if ((player.units != null) && (!player.units.isEmpty())) {
							player.previousTileX = player.tileX;
							player.previousTileY = player.tileY;
							// Without a group, the player's units are placed from the new tile.
							player.placeUnits();
						}
						player.refreshViews();
						if (((player.lastDir == 0) || (player.lastDir == 3) || (player.lastDir == 4)) && (BattleScene.miniMap != null)) {
							BattleScene.miniMap.setTitle(player.sceneName);
							BattleScene.miniMap.updateGrid(player.originY, player.tileSize2, player.originX);
						}
						map.refresh();
						// A trailing long is read only in this branch. The value -1 is kept as -1;
						// otherwise milliseconds become seconds, so 90500 gives 90.
						long sync = extendedIn.readLong();
						if (sync == -1L) {
							GameManager.timeoutSeconds = -1;
						} else {
							GameManager.timeoutSeconds = (int) (sync / 1000L);
						}
					}
				} else {
					String t1_name = String.valueOf(linkId);
					if (!entities.containsKey(t1_name)) {
						// New units inside rows within defense and columns within attack get a
						// falling entrance; ones outside are still added, without it.
						if ((tileY >= player.tileY - player.defense)
							&& (tileY <= player.tileY + player.defense)
							&& (tileX >= player.tileX - player.attack)
							&& (tileX <= player.tileX + player.attack)) {
							RoomUser newcomer = new RoomUser(linkId, tileY, tileX, dir);
							entities.put(t1_name, newcomer);
							newcomer.setOverlayImage(shadowSprite);
							newcomer.setAnimation(new LogFall());
						} else {
							entities.put(t1_name, new RoomUser(linkId, tileY, tileX, dir));
							getEntity(t1_name).setOverlayImage(shadowSprite);
						}
					} else {
						// Known units jump to the new tile at once, with no queued step.
						getEntity(t1_name).tileX = tileX;
						getEntity(t1_name).tileY = tileY;
						getEntity(t1_name).setStance(dir + 4);
						getEntity(t1_name).pixelX = getEntity(t1_name).tileX * 48;
						getEntity(t1_name).pixelY = getEntity(t1_name).tileY * 48;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实体流处理器 - 处理实体流消息
	 */
	public class EntityStreamHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 26: the same record layout as loadEntityFromStream, with the same team and
			// single-unit handling.
			return String.valueOf(26);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int linkId = extendedIn.readInt();
				// Unknown ids are ignored and both streams closed.
				if (!getEntities().containsKey(String.valueOf(linkId))) {
					extendedIn.close();
					in.close();
				} else {
					getEntity(String.valueOf(linkId)).read(extendedIn);
					getEntity(String.valueOf(linkId)).setOverlayImage(shadowSprite);
					getEntity(String.valueOf(linkId)).rebuildFigure();
					byte flag  = extendedIn.readByte();
					if (flag == 1) {
						byte memberCount = extendedIn.readByte();
						String[] teamId = new String[memberCount];
						byte index = 0;
						while (index < memberCount) {
							int memberId = extendedIn.readInt();
							teamId[index] = String.valueOf(memberId);
							int tileX = extendedIn.readByte() & 255;
							int tileY = extendedIn.readByte() & 255;
							byte dir = extendedIn.readByte();
							if (getEntity(teamId[0]).roomGroup == null) {
								getEntity(teamId[0]).roomGroup = new TeamRoster();
							}
							if (!entities.containsKey(teamId[index])) {
								entities.put(teamId[index], new RoomUser(memberId, tileY, tileX, dir));
								getEntity(teamId[index]).setOverlayImage(shadowSprite);
							} else {
								getEntity(teamId[index]).moveTo(tileY, tileX, dir, dir);
							}
							getEntity(teamId[0]).roomGroup.addMemberByKey(teamId[index], entities);
							if (index != 0) {
								getEntity(teamId[index]).setRoomGroup(getEntity(teamId[0]).roomGroup);
							}
							index += 1;
						}
						getEntity(teamId[0]).setTag(new SelectArrow());
					} else if (flag == 2) {
						int entityId = extendedIn.readInt();
						int entityTileX = extendedIn.readByte() & 255;
						int entityTileY = extendedIn.readByte() & 255;
						byte entityDir = extendedIn.readByte();
						String entityName = String.valueOf(entityId);
						if (!entities.containsKey(entityName)) {
							RoomUser entity = new RoomUser(entityId, entityTileY, entityTileX, entityDir);
							entities.put(entityName, entity);
							getEntity(entityName).setOverlayImage(shadowSprite);
							getEntity(entityName).setTag(new SelectArrow());
						}
					}
					// Starts any walker queued for this id.
					if (pathManager != null) {
						pathManager.startQueued(linkId, map, SceneController.this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class EntityMoveHandler implements MessageHandler {
		@Override
		public String prepare() {
			// Packet 25.
			return String.valueOf(25);
		}

		@Override
		public void handle(ByteArrayInputStream in) {
			ExtendedDataInput extendedIn = new ExtendedDataInput(in);
			try {
				int linkId = extendedIn.readInt();
				int tileX = extendedIn.readByte() & 255;
				int tileY = extendedIn.readByte() & 255;
				byte dir = extendedIn.readByte();
				byte state = extendedIn.readByte();
				// The auth byte is read and discarded.
				extendedIn.readByte();
				// In a team the leader's state is copied to the local player; solo, only the
				// player's own packets count. A change sends command -69.
				if (player.roomGroup != null) {
					if ((player.roomGroup.getMemberCount() > 0)
						&& (player.roomGroup.getMemberAt(0).userId == linkId)
						&& (player.getState() != state)) {
						player.setState(state);
						GameMain.screenFont
							.sendCommand((byte) -69);
					}
				} else if ((linkId == player.userId)
					&& (player.getState() != state)) {
					player.setState(state);
					GameMain.screenFont
						.sendCommand((byte) -69);
				}
				if ((linkId == BattleScene.player.userId)
					&& (BattleScene.player.getMovement() != null)) {
					// The local player's movement target is set as row, then column.
					BattleScene.player.getMovement().setTarget(tileY, tileX);
				}
				String t1_name = String.valueOf(linkId);
				// Unknown units outside rows within armor and columns within tier are dropped.
				if (!entities.containsKey(t1_name)) {
					if ((tileY >= player.tileY - player.armor)
						&& (tileY <= player.tileY + player.armor)
						&& (tileX >= player.tileX - player.tier)
						&& (tileX <= player.tileX + player.tier)) {
						entities.put(t1_name, new RoomUser(linkId, tileY, tileX, dir));
						getEntity(t1_name).setOverlayImage(shadowSprite);
					}
				} else {
					// Known units queue the step as {row, column, direction}.
					int[] paras = { tileY, tileX, dir };
					getEntity(t1_name).queueMove(paras);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
