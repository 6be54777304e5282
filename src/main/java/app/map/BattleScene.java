/*
 * The client's map scene: each frame it advances the map, the world controller and the HUD, paints
 * them, and routes touches and keys to the minimap, HUD popup, pending dialog or world in a fixed
 * order. Server messages reach it through handlers registered on GameMain.screenFont, keyed by the
 * id string each prepare() returns. Most handlers only store a stream or reader and set flags
 * (battleStream, watchStream, spectateStream, pendingMap, queuedMap). prepare() acts on these
 * later, once talkPanel has nothing pending and the fade in transition is far enough along.
 * Entering a battle tears the map resources down and replaces the screen stack, while a map change
 * reloads tiles, objects and npcs in place through loadMap. The static fields outlive a single
 * scene instance, and init must run before prepare, draw or any input, because it builds map,
 * world, hud and teamPanel.
 */
package app.map;

import game.battle.RoomUser;
import game.battle.Squad;
import game.battle.SceneController;
import game.battle.GridMover;
import game.team.TeamSquad;
import game.autobattle.AutoBattleController;

import android.content.Intent;

import app.game.GameManager;
import game.npc.Actor;
import game.sprite.ResourceLoader;
import app.game2.AnimationCache;
import common.MapIds;
import common.NotificationRequest;
import common.Notifications;
import game.state.Cooldown;
import common.SceneTicker;
import app.game4.GameMain;
import app.splash.EffectManager;
import app.effects.RotatingRing;
import sprite2.Gesture;
import sprite2.ItemTable;
import app.engine.GameCanvas;
import app.engine.Component;
import app.proto.MapHolder;
import app.proto.MessageHandlers;
import app.data2.BossData;
import app.battle3.SceneTransition;
import app.battle3.ResultPanel;
import app.battle2.ActionSet;
import app.battle.result.WaitScreen;
import app.battle6.AssetPreloader;
import app.quest.SessionScreen;
import game.ui.panel2.EverydayRewardScreen;
import app.quest.ui.RewardPanel;
import app.quest.ui.MessageBox;
import app.model.Guide;
import app.model.Session;
import game.stats.BaseStats;
import app.ui.listener3.Callback;
import app.notice.FeatureUnlock;
import game.tutorial.FeatureGate;
import game.tutorial.GuideIntro;
import app.task.TaskBlocker;
import app.task2.TaskScene;
import app.task.intro.IntroPanel;
import app.quest.finish.FinishScreen;
import app.portal.TransferState;
import app.portal.transfer.PortalScene;
import app.portal.teleport.TeleportScene;
import app.tutorial.equip.GuideProgress;
import app.tutorial.equip.avatar.AvatarGuide;
import app.ui.team.TeamScreen;
import app.ui.team.MiniMap;
import app.autowalk.AutoWalkWidget;
import game.ui.input.TouchState;
import app.cache.entry.CacheManager;
import app.battle6.Fonts;
import af.eating.EatAnimation;
import ui.HealthBar;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.battle6.PacketBuilder;
import net.prinono.MessageHandler;
import game.sprite.Renderable;
import game.sprite.SpriteList;
import app.audio.SoundEffects;
import app.audio.MapMusic;
import app.stats.FileStorage;
import client.session.ActionManager;
import client.session.SkillBar;
import app.splash.EffectFactory;
import weather.Weather;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ysj.main.AccountInfo;
import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

/**
 * Holds the scene state that per-frame updates, painting, input and the message handlers share. A
 * non-null transition marks a fade in progress, and most input is ignored while it lasts.
 */
public class BattleScene extends Component {
    /**
     * Static, so the minimap survives scene rebuilds; init creates it only when null and
     * afterwards just re-targets it at the player.
     */
    public static MiniMap miniMap;
    /**
     * Static player shared with the handlers and other screens; the first constructor publishes
     * it, and every later method dereferences it without a null check.
     */
    public static Squad player;
    /**
     * Created and started once by init, then updated from prepare with this scene on every frame
     * without a transition.
     */
    public static SceneTicker ticker;
    public static ResultPanel activeBattle;
    /**
     * Shared outgoing queue; registerHandlers resets it each time a scene is constructed.
     */
    public static PacketQueue packetQueue = new PacketQueue();
    public static RotatingRing screenEffects;
    /**
     * Battle data stored by SpectateHandler; prepare builds an ActionSet from it once the fade
     * passes 250, then drops it.
     */
    private ByteArrayInputStream spectateStream;
    /**
     * Time of the last press that landed inside the HUD popup; release treats a stick release as
     * valid only within 2000 ms of it.
     */
    private long pressTime;
    /**
     * Makes GameActivity.readyListener fire only once per scene instance, on the first normal
     * frame drawn.
     */
    private boolean readyNotified;
    /**
     * Reader for a map load; prepare passes it to loadMap when the fade reaches 255 and then
     * clears it.
     */
    private ExtendedDataInput pendingMap;
    /**
     * While set, draw paints only the transition, and a new transition is created paused.
     */
    private boolean mapChanging;
    /**
     * Set by the battle, watch and spectate handlers so that draw paints only the transition while
     * the scene waits to leave.
     */
    private boolean battlePending;
    /**
     * Stream of a started battle; prepare parses it into battleInfo and clears it on entering the
     * battle, and the map handlers drop it.
     */
    private ByteArrayInputStream battleStream;
    /**
     * Parsed once from battleStream and reused on later frames until the battle starts or a map
     * message clears it.
     */
    private ActionSet battleInfo;
    public SceneController world;
    public EffectManager mapEffects;
    public EffectFactory frontLayer;
    public GameMap map;
    /**
     * Dialog queue; its hasPending and isExpired results gate both battle entry and map loading in
     * prepare.
     */
    public ActionManager talkPanel;
    public app.splash.Marker nameLayer;
    public TeamScreen hud;
    public AutoBattleController teamPanel;
    boolean dragged;
    private ResourceLoader tileSet;
    private SkillBar talkRouter;
    /**
     * Kept so a story script of type 2 can feed its remaining bytes straight into the battle-start
     * handler.
     */
    private MessageHandler battleHandler;
    /**
     * Map reader from a switch message; prepare moves it to pendingMap only after the player has a
     * grid controller and stands still.
     */
    private ExtendedDataInput queuedMap;
    /**
     * Raised by MapSwitchHandler; draw uses it once the arrival fade ends to drop the grid
     * controllers again.
     */
    private boolean mapSwitchQueued;
    /**
     * WaitScreen pushed for battle types that play an intro; removed when a map message cancels
     * the battle.
     */
    private WaitScreen battleIntro;
    /**
     * Makes the daily reward check run once per scene instance.
     */
    private boolean dailyChecked;
    /**
     * Battle data stored by WatchBattleHandler after its leading boolean has been read.
     */
    private ByteArrayInputStream watchStream;
    int screenId = 217;
    /**
     * Active fade. A null value means normal play: map updates, camera follow, input and tutorials
     * run only then.
     */
    private TransitionState transition;
    /**
     * Per-frame sprite list filled while painting; paintWorld draws and empties it.
     */
    private SpriteList spriteLayer;

    /**
     * Restores the saved battle queue only for the first scene, while the static player is still
     * null, then publishes player1 before clearPaths, which reads the static field.
     */
    public BattleScene(Squad player1, TransitionState transition) {
        super(transition);
        // Any exception here is printed and swallowed, so the scene can come out with its handlers
        // unregistered.
        try {
            HealthBar.setPosition(GameCanvas.screenWidth - 15, 1);
            this.transition = transition;
            if (player == null) {
                restoreBattleQueue();
            }
            player = player1;
            if (spriteLayer == null) {
                spriteLayer = new SpriteList();
            }
            clearPaths();
            registerHandlers();
            // Two fixed-value commands go out only from this constructor, not from the one that
            // keeps an existing player.
            GameMain.screenFont.sendCommandWithValue((byte) -38, (byte) 0);
            GameMain.screenFont.sendCommandWithValue((byte) -75, (byte) 5);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reuses the static player of an earlier scene; if it is still null, clearPaths throws, the
     * exception is printed and no handlers are registered.
     */
    public BattleScene(TransitionState transition) {
        super(transition);
        try {
            HealthBar.setPosition(GameCanvas.screenWidth - 15, 1);
            this.transition = transition;
            clearPaths();
            registerHandlers();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /** Tears the map scene down and hands over to the battle loader. */
    private void enterBattle(ActionSet info, boolean watching, boolean spectating) {
        // Clears scroll offsets, world entities, the player's walk and the outgoing command queue
        // before any state is saved.
        resetMovement();
        if (miniMap != null) {
            // An IOException while saving the minimap grid is ignored so the teardown still
            // finishes.
            try {
                miniMap.saveGrid(player);
            } catch (IOException e1) {}
        }
        talkPanel.clearPending();
        if (player.secondaryGroup != null) {
            // Each follower loses its queued path, pending move and step so it does not resume
            // walking when the map is rebuilt.
            for (int i1 = 0; i1 < player.secondaryGroup.getMemberCount(); i1++, i1 = (byte) i1) {
                player.secondaryGroup.getMemberAt(i1).pathQueue.removeAllElements();
                player.secondaryGroup.getMemberAt(i1).setPendingMove(false);
                player.secondaryGroup.getMemberAt(i1).stepX = 0;
                player.secondaryGroup.getMemberAt(i1).stepY = 0;
                // States 1 to 4 become 5 to 8, which updateFacing treats as the same direction;
                // for example state 2 becomes 6, and both face tileY - 1.
                if (player.secondaryGroup.getMemberAt(i1).state < 5) {
                    player.secondaryGroup.getMemberAt(i1).setStance(player.secondaryGroup.getMemberAt(i1).state + 4);
                }
            }
            player.syncUnits();
        } else {
            // Without a party, only the player's own stance is shifted the same way.
            if (player.state < 5) {
                player.setStance(player.state + 4);
            }
            player.syncUnits();
        }
        // The quest hint overlay is dropped and the figure rebuilt so no map overlay is carried
        // into battle.
        player.setOverlayAnimation((EatAnimation) null);
        player.rebuildFigure();
        // Releasing and nulling the shared map data makes the next map scene's init reload it
        // through MapHolder.init.
        MapHolder.mapData.release();
        MapHolder.mapData = null;
        // The static effect manager is cleared before the garbage collector runs, so its effects
        // can be reclaimed with the rest of the map.
        SceneController.effectManager.clear();
        System.gc();
        AnimationCache.unload("/res/source/log.img");
        map.animations.removeAllElements();
        // The tile set is released and nulled; init loads a new one only when this field is null.
        tileSet.release();
        tileSet = null;
        map = null;
        talkRouter = null;
        hud = null;
        // World, party and auto-battle state are dropped here, so this scene cannot draw or update
        // again after this call.
        world.clearRemovedEntities();
        world = null;
        player.secondaryGroup = null;
        teamPanel.reset();
        teamPanel = null;
        System.gc();
        // This scene is replaced rather than stacked. The chat session screen follows only if one was
        // open.
        GameMain.replaceStack(new SceneTransition(info, null, watching, spectating));
        if (SessionScreen.started) {
            GameMain.pushScreen(new SessionScreen());
        }
    }

    private void paintWorld(javax.graphics.Graphics g) {
        map.paint(g);
        // Entities are drawn only in view mode 0; map, effects and sprites are drawn in every
        // mode.
        if (player.viewMode == 0) {
            world.onRender(g);
        }
        mapEffects.drawAll(g);
        // Sprites collected during this frame are painted, then the list is emptied so they are
        // not repeated on the next frame.
        spriteLayer.paint(g);
        spriteLayer.clear();
        world.renderEffects(g);
    }

    /**
     * Empties the walk queues of the player and of each party member, so no move left from before
     * resumes.
     */
    private void clearPaths() {
        if (player.secondaryGroup != null) {
            for (int i1 = 0; i1 < player.secondaryGroup.getMemberCount(); i1++, i1 = (byte) i1) {
                player.secondaryGroup.getMemberAt(i1).pathQueue.removeAllElements();
            }
        }
        player.pathQueue.removeAllElements();
    }

    /**
     * Registers the scene's message handlers under ids 27, 76, 110, 116, 119, 234, 185 and 218,
     * plus the shared message sender, and keeps the battle handler for StoryScreen.
     */
    private void registerHandlers() {
        GameMain.screenFont.registerHandler(new MapChangeHandler());
        GameMain.screenFont.registerHandler(new MapSwitchHandler());
        battleHandler = new BattleStartHandler();
        GameMain.screenFont.registerHandler(battleHandler);
        GameMain.screenFont.registerHandler(new WatchBattleHandler());
        GameMain.screenFont.registerHandler(new TeamPositionHandler());
        GameMain.screenFont.registerHandler(new ServerTimeHandler());
        GameMain.screenFont.registerHandler(Fonts.messageSender);
        GameMain.screenFont.registerHandler(new SpectateHandler());
        GameMain.screenFont.registerHandler(new ContactListHandler());
        packetQueue.reset();
        // Turns the health bar's fixed mode off again for the map scene.
        HealthBar.fixedMode = false;
    }

    /** Shows the daily reward popup once per calendar day and account. */
    private void checkDailyReward() {
        int changed = 0;
        // The file name includes the account name and player.getMp(), so each account and
        // character pair keeps its own last-shown date.
        String fileName = "account_" + GameManager.name + "_" + player.getMp() + "_EveryDayReward.cfg";
        // Reads with an empty default array, which counts as no saved date, the same as null.
        short[] saved = FileStorage.readShorts(fileName, new short[0], 1);
        short[] today = new short[3];
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(System.currentTimeMillis()));
        today[0] = (short) instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added and January is stored as 1.
        today[1] = (short) (instance.get(Calendar.MONTH) + 1);
        today[2] = (short) instance.get(Calendar.DAY_OF_MONTH);
        if (saved != null && saved.length > 0) {
            // When a saved array exists, only its first saved.length entries are compared. A
            // zero-length array counts as no saved date.
            for (int i2 = 0; i2 < saved.length; i2++) {
                if (saved[i2] != today[i2]) {
                    changed = 1;
                    break;
                }
            }
            // Today's date is written before the screen is pushed, so a second check on the same
            // day matches and shows nothing.
            if (changed != 0) {
                FileStorage.writeShorts(fileName, today, 1);
                GameMain.pushScreen(new EverydayRewardScreen());
            }
            return;
        }
        // With no saved date, the popup is shown and today's date is written.
        FileStorage.writeShorts(fileName, today, 1);
        GameMain.pushScreen(new EverydayRewardScreen());
    }

    /**
     * Stops all movement and scrolling and empties the command queue; enterBattle calls it first.
     */
    private void resetMovement() {
        map.offsetX = 0;
        map.offsetY = 0;
        world.getEntities().clear();
        player.pathQueue.removeAllElements();
        player.stepX = 0;
        player.stepY = 0;
        player.setPendingMove(false);
        GameMain.screenFont.clearQueue();
    }

    /**
     * Runs once when the arrival fade ends: sends command 119 and, while the cooldown is active, a
     * notification request.
     */
    private void onTransitionDone() {
        try {
            GameMain.screenFont.sendCommand((byte) 119);
            if (Cooldown.isActive()) {
                new NotificationRequest().send();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void restoreBattleQueue() {
        // Stored "BattleQue" bytes are resent as command -72. A null read sends nothing, and a
        // read error is printed and skipped.
        if (FileStorage.exists("BattleQue")) {
            try {
                byte[] data = FileStorage.readBytes("BattleQue", (byte[]) null, 1);
                if (data != null) {
                    GameMain.screenFont.sendCommandWithData((byte) -72, data);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoved() {
        // After a reset back to the title the HUD's chat bar is already gone.
        if (hud != null && TeamScreen.toolbarButton != null) {
            // Hides the HUD popup only when the HUD and the shared toolbar button both still
            // exist.
            hud.hidePopup();
        }
        talkRouter = null;
    }

    /**
     * Per-frame update. The queued battle, map load, tutorial, daily reward and certification
     * steps run here in this order, and the stored battle streams are acted on only after their
     * fade thresholds.
     */
    @Override
    public void prepare() {
        if (transition == null) {
            map.update();
            // The facing scan runs only without a fade, so portals and hints freeze during
            // transitions.
            updateFacing();
            if (screenEffects != null) {
                screenEffects.update();
            }
        }
        if (transition == null && teamPanel != null) {
            teamPanel.update();
        }
        // The world is advanced every frame, even while a fade runs.
        world.updateFrame();
        // The pause that a gathering, planting or digging set ends with it.
        if (!isGathering()) {
            player.setPaused(false);
        }
        // The camera follows the player only without a grid controller; during a map switch the
        // GridMover moves the player instead.
        if (transition == null && player.controller == null) {
            map.followPlayer();
            map.scroll();
        }
        talkPanel.onShow();
        if (transition == null) {
            hud.updatePopup();
        }
        // A stored battle waits until the dialog has nothing pending and has expired, so a battle
        // that arrives mid-conversation begins after it.
        if (battleStream != null && !talkPanel.hasPending() && talkPanel.isExpired()) {
            if (battleInfo == null) {
                battleInfo = new ActionSet(new ExtendedDataInput(battleStream));
            }
            // these battle types fade out directly, the others play an intro first
            if (battleInfo.getType() != 6 && battleInfo.getType() != 7 && battleInfo.getType() != 0 && battleInfo.getType() != 4
                    && battleInfo.getType() != 11 && battleInfo.getType() != 3 && battleInfo.getType() != 13) {
                // Types outside 0, 3, 4, 6, 7, 11 and 13 fade the scene and enter the battle once
                // the fade passes 250; those seven types push a WaitScreen first and enter when it
                // reports done.
                if (transition == null) {
                    transition = new TransitionState();
                }
                // battleStream is tested again because a map message handled between frames may
                // have cancelled the battle.
                if (transition.getFade() > 250 && battleStream != null) {
                    enterBattle(battleInfo, false, false);
                    battleStream = null;
                }
            } else {
                // In the intro branch no fade is used, so the map keeps drawing under the
                // WaitScreen.
                transition = null;
                if (battleIntro == null) {
                    // Three null pushes precede the intro screen, as in each battle and map
                    // handler below.
                    GameMain.pushScreen((app.engine.Component) null);
                    GameMain.pushScreen((app.engine.Component) null);
                    GameMain.pushScreen((app.engine.Component) null);
                    battleIntro = new WaitScreen(battleInfo);
                    GameMain.pushScreen(battleIntro);
                } else if (battleIntro.isDone()) {
                    enterBattle(battleInfo, false, false);
                    battleStream = null;
                }
            }
        }
        // A map load also waits for the dialog, then starts a fade, paused when this is a direct
        // map change.
        if (pendingMap != null && !talkPanel.hasPending() && talkPanel.isExpired()) {
            if (transition == null) {
                transition = new TransitionState();
                transition.setPaused(mapChanging);
            }
            // The map is loaded only at a fully opaque fade of 255, later than the 250 used for
            // battles.
            if (transition.getFade() >= 255) {
                loadMap(pendingMap);
                mapChanging = false;
                pendingMap = null;
            }
        }
        // A queued switch becomes a pending load only while the player has a grid controller and
        // stands still. Because this runs after the pending-map block, the fade begins on the next
        // frame.
        if (mapSwitchQueued && queuedMap != null && player.controller != null && player.isStationary()) {
            mapChanging = true;
            pendingMap = queuedMap;
            queuedMap = null;
        }
        player.processReinforcements();
        if (transition == null && ticker != null) {
            ticker.update(this);
        }
        if (transition == null) {
            // Tutorial steps run only while player.progress is 0; the first such frame pushes
            // GuideIntro and marks the gate active.
            if (player.progress == 0) {
                if (!FeatureGate.active) {
                    FeatureGate.active = true;
                    GameMain.pushScreen(new GuideIntro());
                } else if (FeatureGate.isDone()) {
                    if (FeatureGate.isBlocked((byte) 0)) {
                        // Task step depth 0 opens the intro panel and depth 9 the task scene; any
                        // other depth adds nothing.
                        switch (TaskBlocker.depth) {
                            case 0:
                                TaskBlocker.push(new IntroPanel(this));
                                break;
                            case 9:
                                TaskBlocker.push(new TaskScene());
                                break;
                            default:
                                break;
                        }
                    } else if (FeatureGate.isBlocked((byte) 2)) {
                        switch (GuideProgress.depth) {
                            case 0:
                                GuideProgress.push(new AvatarGuide(this));
                                break;
                            default:
                                break;
                        }
                    } else if (FeatureGate.isBlocked((byte) 3)) {
                        switch (TransferState.depth) {
                            case 0:
                                // The portal tutorial starts only on map 3 inside tiles 46 to 53
                                // by 13 to 17, edges included; for example tile 50, 15 qualifies
                                // and 54, 15 does not.
                                if (player.originX == 3 && player.tileX >= 46 && player.tileX <= 53 && player.tileY >= 13 && player.tileY <= 17) {
                                    TransferState.push(new PortalScene(this));
                                }
                                break;
                            // At transfer depth 1, the teleport scene is pushed without a position
                            // check.
                            case 1:
                                TransferState.push(new TeleportScene(this));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // The daily check runs once in this scene's lifetime, on the first frame without a
            // transition. It runs only once feature 1 (the daily login reward) is unlocked.
            if (!dailyChecked) {
                dailyChecked = true;
                if (FeatureUnlock.canUnlock(1)) {
                    checkDailyReward();
                }
            }
        }
        // The certification activity is started once per process from the first frame, through a
        // static flag.
        if (!CertificationActivity.shown) {
            CertificationActivity.shown = true;
            Intent intent = new Intent(GameActivity.instance, CertificationActivity.class);
            GameActivity.instance.startActivity(intent);
        }
        // A form filled from here is sent at once as 214 sub 1, in LoginDialog's layout; the
        // reply shows through PacketHandlers.CertificationHandler.
        if (CertificationActivity.needSubmit) {
            CertificationActivity.needSubmit = false;
            AccountInfo info = AccountInfo.getInstance();
            try {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput out = packet.getWriter();
                // Fields are written in a fixed order after sub-type byte 1; changing the order
                // breaks the reply's layout.
                out.writeByte(1);
                out.writeUTF(info.userName);
                out.writeUTF(info.realName);
                out.writeUTF(info.idNumber);
                out.writeUTF(info.phone);
                out.writeByte(info.idType);
                out.writeUTF(info.address);
                // The cast keeps the low eight bits of 0xd6, which is 214 when read unsigned.
                packet.send((byte) 0xd6);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A watched battle always fades first, and enterBattle runs with watching set and
        // spectating clear once the fade passes 250.
        if (watchStream != null) {
            if (transition == null) {
                transition = new TransitionState();
            }
            if (transition.getFade() > 250 && watchStream != null) {
                enterBattle(new ActionSet(new ExtendedDataInput(watchStream)), true, false);
                watchStream = null;
            }
        }
        // A spectated battle follows the same fade rule as a watched one, but enters with both
        // watching and spectating set.
        if (spectateStream != null) {
            if (transition == null) {
                transition = new TransitionState();
            }
            if (transition.getFade() > 250 && spectateStream != null) {
                enterBattle(new ActionSet(new ExtendedDataInput(spectateStream)), true, true);
                spectateStream = null;
            }
        }
    }

    /**
     * Only the four key codes 65536, 131072, 262144 and 524288 (bits 16 to 19) reach the HUD
     * popup, and only during normal play, not gathering, with the player enabled.
     */
    @Override
    public void onIndexChanged(int keyCode) {
        if (transition == null && !isGathering() && player.getEnabled()) {
            switch (keyCode) {
                case 65536:
                case 131072:
                case 262144:
                case 524288:
                    hud.setPopupState(keyCode);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void release(int x, int y) {
        // A release on the stick counts as a stick release if the press began on the active
        // stick within the last 2000 ms, or while the stick is still held (pressed longer or let go
        // off it), which the taps below pass over. The walk the stick queued stops with it.
        if (TouchState.pressed && System.currentTimeMillis() - pressTime <= 2000L && hud.popupContains(x, y) || hud.isPopupVisible()) {
            // A click that the popup accepts also cancels the world's touch, path and input
            // handler state.
            if (hud.popupClicked(x, y)) {
                world.handleTouchPress(0, 0);
                world.cancelPathing();
                world.resetInputHandler();
            }
            hud.popupRelease(x, y);
            world.resetInputHandler();
            TouchState.pressed = false;
        } else {
            // A release that started off the popup just clears the stick flag and is handled as a
            // tap.
            TouchState.pressed = false;
            // Coordinates are clamped to the range 0 to GameCanvas.screenWidth and 0 to GameCanvas.screenHeight,
            // inclusive of the edges.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            if (x > GameCanvas.screenWidth) {
                x = GameCanvas.screenWidth;
            }
            if (y > GameCanvas.screenHeight) {
                y = GameCanvas.screenHeight;
            }
            // Taps pass only with no fade, no gathering, an enabled player, no open menu and no
            // visible popup.
            if (transition == null && !isGathering() && player.getEnabled() && (hud.getMenu() == null || hud.getMenu().isClosed()) && !hud.isPopupVisible()) {
                if (AutoBattleController.isEnabled()) {
                    // In auto-battle mode a release on the toolbar widget selects it and consumes
                    // the event.
                    AutoWalkWidget button = TeamScreen.toolbarButton.scrollBar.pkGauge;
                    if (button != null && button.isInside(x, y)) {
                        button.setSelected(true);
                        return;
                    }
                }
                if (hud.getPopup() != null && hud.popupClicked(x, y)) {
                    world.handleTouchPress(0, 0);
                    world.cancelPathing();
                    world.resetInputHandler();
                }
                hud.popupRelease(x, y);
                if (!hud.isPopupVisible()) {
                    hud.release(x, y);
                    // Taps go, in order, to the minimap, the pending dialog, the effect layer and
                    // overlay, the HUD, and finally the world.
                    if (miniMap != null && (miniMap.containsPoint(x, y) || miniMap.isExpanded() && miniMap.isInside(x, y))) {
                        miniMap.release(x, y);
                    } else if (talkPanel.hasPending()) {
                        talkPanel.onPress(x, y);
                    } else if (!world.pressEffectLayer(x, y) && !world.overlayHitTest(x, y)) {
                        if (hud.isInside(x, y)) {
                            hud.release(x, y);
                        } else {
                            world.handleMouseRelease(x, y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a map record (type byte, int id, two unsigned size bytes, tile style byte, two
     * unsigned bytes) and rebuilds the map in place. A null reader does nothing, and any exception
     * is printed with the map left partly updated.
     */
    public void loadMap(ExtendedDataInput reader) {
        int index = 0;
        if (reader != null) {
            try {
                byte mapType = reader.readByte();
                int mapId = reader.readInt();
                if (miniMap != null) {
                    // The old map's minimap grid is saved before the player fields are overwritten
                    // with the new map's values.
                    miniMap.saveGrid(player);
                }
                // Leaving a type 3 map for a map of another type deletes the "RadMap" file, and
                // leaving type 4 deletes "TowerMap".
                if (player.lastDir == 3 && mapType != player.lastDir) {
                    FileStorage.delete("RadMap");
                }
                if (player.lastDir == 4 && mapType != player.lastDir) {
                    FileStorage.delete("TowerMap");
                }
                player.lastDir = mapType;
                player.originX = mapId;
                // The & 0xff reads the byte unsigned, so a stored -56 becomes 200.
                player.originY = reader.readByte() & 0xff;
                player.tileSize2 = reader.readByte() & 0xff;
                byte tileStyle = reader.readByte();
                player.maxDamage = (short) (reader.readByte() & 0xff);
                player.minDamage = (short) (reader.readByte() & 0xff);
                if (miniMap != null) {
                    // The cursor takes X from minDamage and Y from maxDamage, in the same way as
                    // init.
                    miniMap.setCursorX(player.minDamage);
                    miniMap.setCursorY(player.maxDamage);
                }
                // The tile set is replaced only when the style byte changes; maps 16 to 21 use
                // mapTile0, so style 2 loads "mapTile2.data" on map 30 but "mapTile0.data" on map
                // 18.
                if (player.nextDir != tileStyle) {
                    player.nextDir = tileStyle;
                    tileSet.release();
                    tileSet = null;
                    if (mapId >= 16 && mapId <= 21) {
                        tileSet = new ResourceLoader("mapTile0.data");
                    } else {
                        tileSet = new ResourceLoader("mapTile" + player.nextDir + ".data");
                    }
                    map.setTileSet(tileSet);
                    miniMap.setGridStyle(player.nextDir);
                }
                map.resize(player.originY, player.tileSize2, player.originX);
                // Objects and npcs are loaded locally only for map type 0.
                if (player.lastDir == 0) {
                    map.loadObjects(player.originX);
                    map.loadNpcs(player.originX);
                }
                updateWeather();
                // All entities and scroll and touch state are cleared so nothing from the old map
                // stays on screen or keeps walking.
                world.getEntities().clear();
                player.stepX = 0;
                player.stepY = 0;
                map.offsetX = 0;
                map.offsetY = 0;
                world.handleTouchPress(0, 0);
                world.cancelPathing();
                if (hud.getMenu() != null) {
                    hud.getMenu().close();
                }
                world.resetInputHandler();
                // With a party, the player is put back into the entity table under its userId,
                // because the table was just cleared.
                if (player.secondaryGroup != null) {
                    world.getEntities().put(String.valueOf(player.userId), player);
                    for (; index < player.secondaryGroup.getMemberCount(); index++, index = (byte) index) {
                        // As in enterBattle, states up to 4 are shifted by 4 to the matching
                        // stance.
                        if (player.secondaryGroup.getMemberAt(index).state <= 4) {
                            player.secondaryGroup.getMemberAt(index).setStance(player.secondaryGroup.getMemberAt(index).state + 4);
                        }
                        player.secondaryGroup.getMemberAt(index).pathQueue.removeAllElements();
                        player.secondaryGroup.getMemberAt(index).setPendingMove(false);
                        player.secondaryGroup.getMemberAt(index).stepX = 0;
                        player.secondaryGroup.getMemberAt(index).stepY = 0;
                    }
                } else if (player.state < 5) {
                    player.setStance(player.state + 4);
                }
                player.rebuildFigure();
                // Removing these three markers ends any gathering, since isGathering checks
                // exactly these keys.
                map.getObjects().remove("caijin");
                map.getObjects().remove("caijinzhi");
                map.getObjects().remove("caijinchan");
                map.getEffects().removeAllElements();
                world.onReset();
                player.pathQueue.removeAllElements();
                player.serializeInt(0);
                player.serializeInt(1);
                // Zero-position presses reset the HUD and popup touch state.
                hud.press(0, 0);
                hud.popupPress(0, 0);
                player.setEnabled(true);
                // Map types 3 and 4 load their special area locally; other types ask the server
                // with command 23.
                if (player.lastDir == 3) {
                    map.loadSpecialArea(player.originX);
                } else if (player.lastDir == 4) {
                    map.loadSpecialArea(player.originX);
                } else {
                    GameMain.screenFont.sendCommand((byte) 23);
                }
                reader.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Paints nothing without a player. During a map change or a pending battle only the fade is
     * shown; otherwise, in view mode 0, the world is shown under the retreating fade.
     */
    @Override
    public void draw(javax.graphics.Graphics g) {
        if (player != null) {
            if (transition != null) {
                if (mapChanging) {
                    transition.draw(g);
                } else if (battlePending) {
                    transition.draw(g);
                } else if (player.viewMode == 0) {
                    paintWorld(g);
                    miniMap.draw(g);
                    hud.draw(g);
                    transition.drawRetreat(g);
                    // A fade value of 1 marks the end of the arrival fade, and the cleanup below
                    // runs once and sets transition to null.
                    if (transition.getFade() == 1) {
                        onTransitionDone();
                        transition.onRemoved();
                        transition = null;
                        recordLocation();
                        clearPaths();
                        player.setRunning(true);
                        // Only the leader of the room group reports back after arriving.
                        if (player.hasGroupA() && AutoBattleController.isEnabled()) {
                            try {
                                GameMain.screenFont.sendCommandWithValue((byte) -110, (byte) 1);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The walk path is rebuilt and advanced once the scene is visible again.
                        world.updateWalkPath();
                        world.advanceWalkPath();
                        // After a map switch, the grid controllers set for the switch are dropped, so
                        // moves are queued and walked again. Followers are counted from index 1.
                        if (mapSwitchQueued) {
                            player.setController((GridMover) null);
                            if (player.secondaryGroup != null) {
                                for (int i1 = 1; i1 < player.secondaryGroup.getMemberCount(); i1++) {
                                    player.secondaryGroup.getMemberAt(i1).setController((GridMover) null);
                                }
                            }
                            mapSwitchQueued = false;
                        }
                        // World effects are switched on again only after arrival.
                        world.getEffectManager().setEnabled(true);
                    }
                }
            } else {
                // Normal frame: world, minimap, HUD, health bar, message board, screen effects and
                // the auto-battle panel, each drawn over the one before.
                paintWorld(g);
                miniMap.draw(g);
                hud.draw(g);
                HealthBar.draw(g);
                world.getMessageBoard().draw(g);
                if (screenEffects != null) {
                    screenEffects.draw(g);
                }
                teamPanel.draw(g);
                if (!readyNotified && GameActivity.readyListener != null) {
                    readyNotified = true;
                    GameActivity.readyListener.onReady();
                }
            }
            // The colour is reset to 0 after every frame that has a player.
            g.setRgb(0);
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        // Handles the same four key codes as onIndexChanged, passing them to setPopupValue
        // instead.
        if (transition == null && !isGathering() && player.getEnabled()) {
            switch (keyCode) {
                case 65536:
                case 131072:
                case 262144:
                case 524288:
                    hud.setPopupValue(keyCode);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void press(int x, int y) {
        // The press time is taken from the raw point before clamping, so the popup test in release
        // uses the same reference.
        if (hud.popupContains(x, y)) {
            TouchState.pressed = true;
            pressTime = System.currentTimeMillis();
        }
        // Coordinates are clamped to the screen, edges included, as in release.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x > GameCanvas.screenWidth) {
            x = GameCanvas.screenWidth;
        }
        if (y > GameCanvas.screenHeight) {
            y = GameCanvas.screenHeight;
        }
        dragged = false;
        // In auto-battle mode a press on the widget in its normal state claims it and consumes the
        // press; in every other case the widget is deselected.
        if (AutoBattleController.isEnabled()) {
            AutoWalkWidget button = TeamScreen.toolbarButton.scrollBar.pkGauge;
            if (button != null) {
                if (button.onNormalClick() && button.isInside(x, y)) {
                    button.onClaim();
                    button.setSelected(false);
                    return;
                }
                button.setSelected(false);
            }
        }
        if (transition == null) {
            // The minimap gets each press during normal play, even when another layer also handles
            // it.
            if (miniMap != null) {
                miniMap.press(x, y);
            }
            if (!isGathering() && player.getEnabled()) {
                // A press on the popup reaches the popup, and the HUD gets it too, with y moved by
                // 10000, when no minimap, dialog, effect layer or overlay claims the point.
                if (hud.popupContains(x, y)) {
                    hud.popupPress(x, y);
                    if ((miniMap == null || !miniMap.isInside(x, y)) && !talkPanel.hasPending() && !world.pressEffectLayer(x, y) && !world.overlayHitTest(x, y)) {
                        hud.press(x, y + 10000);
                    }
                } else if ((miniMap == null || !miniMap.isInside(x, y)) && !talkPanel.hasPending() && !world.pressEffectLayer(x, y) && !world.overlayHitTest(x, y)) {
                    hud.press(x, y);
                    // The world starts a touch only when the press is outside the HUD.
                    if (!hud.isInside(x, y)) world.handleTouchPress(x, y);
                }
            }
        }
    }

    /**
     * Builds or reuses the map, world, minimap, HUD and controllers, and wires them to the player.
     * Fields that already exist are kept, except nameLayer, mapEffects, teamPanel, talkRouter and
     * hud, which are rebuilt on each call.
     */
    @Override
    public void init() {
        // The frame time is set to 36 for this scene.
        GameCanvas.frameTime = 36;
        try {
            new MessageHandlers(this);
            AssetPreloader.loadAbilities();
            // The ticker is started once and then reused across scenes, being static.
            if (ticker == null) {
                ticker = new SceneTicker();
                ticker.start();
            }
            if (screenEffects == null) {
                screenEffects = new RotatingRing();
            }
            GameMain.screenFont.registerHandler(new StoryHandler());
            Notifications.enabled = true;
            // Map data is rebuilt here when enterBattle released it.
            if (MapHolder.mapData == null) {
                MapHolder.init();
            }
            if (tileSet == null) {
                // Uses the same tile rule as loadMap: maps 16 to 21 use mapTile0, other maps use
                // the file for their style.
                if (player.originX >= 16 && player.originX <= 21) {
                    tileSet = new ResourceLoader("mapTile0.data");
                } else {
                    tileSet = new ResourceLoader("mapTile" + player.nextDir + ".data");
                }
            }
            if (spriteLayer == null) {
                spriteLayer = new SpriteList();
            }
            if (miniMap == null) {
                miniMap = new MiniMap(GameCanvas.screenWidth - 16, 29, 24);
            }
            miniMap.setCursorX(player.minDamage);
            miniMap.setCursorY(player.maxDamage);
            miniMap.setTarget(player);
            miniMap.setGridStyle(player.nextDir);
            if (map == null) {
                map = new GameMap(tileSet, player.originY, player.tileSize2, player.originX);
            }
            updateWeather();
            map.setResources(spriteLayer, MapHolder.mapData);
            map.setMiniMap(miniMap);
            if (player.lastDir == 0) {
                map.loadObjects(player.originX);
                map.loadNpcs(player.originX);
            }
            nameLayer = new app.splash.Marker(null);
            mapEffects = new EffectManager(map);
            // The world is built only once; building it also loads a type 3 or 4 special area with
            // npc id -1, or asks the server with command 23.
            if (world == null) {
                world = new SceneController(player, map, spriteLayer, nameLayer);
                if (player.lastDir == 3) {
                    map.loadSpecialArea(player.originX);
                    map.loadNpcs(-1);
                } else if (player.lastDir == 4) {
                    map.loadSpecialArea(player.originX);
                    map.loadNpcs(-1);
                } else {
                    GameMain.screenFont.sendCommand((byte) 23);
                }
            }
            // Publishing the effect manager statically is what lets enterBattle clear this scene's
            // effects.
            SceneController.effectManager = mapEffects;
            player.setMap(world);
            player.setGrid(map);
            player.rebuildFigure();
            map.setWorld(world);
            if (talkPanel == null) {
                talkPanel = new ActionManager(world, player);
            }
            if (frontLayer == null) {
                frontLayer = new EffectFactory(spriteLayer, map);
            }
            // A new auto-battle controller is created on every init and set as the player's
            // movement.
            teamPanel = new AutoBattleController(map, world);
            player.setMovement(teamPanel);
            talkRouter = new SkillBar();
            talkRouter.setScreen(talkPanel);
            talkRouter.setWorld(world);
            hud = new TeamScreen(player, world);
            world.setUiState(hud.getTeamPanel());
            player.setView(hud);
            player.refreshViews();
            // The cache is cleared, the feature gate state is loaded, and then the cache is loaded
            // again, in this order.
            CacheManager.clear();
            FeatureGate.loadState();
            CacheManager.load();
            BossData.init();
            GameMain.screenFont.sendCommand((byte) -22);
            GameMain.screenFont.sendCommand((byte) 50);
            GameMain.screenFont.sendCommand((byte) -47);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // These two lines run even when setup threw, so the player is enabled in every case.
        Account.firstEntry = false;
        player.setEnabled(true);
    }

    @Override
    public void onReleased(int x, int y) {
        // Drags are handled only during normal play, with the point clamped to the screen, as for
        // taps.
        if (transition == null && !isGathering() && player.getEnabled()) {
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            if (x > GameCanvas.screenWidth) {
                x = GameCanvas.screenWidth;
            }
            if (y > GameCanvas.screenHeight) {
                y = GameCanvas.screenHeight;
            }
            // A visible popup takes the drag; otherwise the world and the HUD both receive it.
            if (hud.isPopupVisible()) {
                hud.popupDrag(x, y);
            } else {
                world.handleDrag(x, y);
                hud.onReleased(x, y);
            }
        }
    }

    /** Updates portals, npcs and hints around the tile the player is facing. */
    public void updateFacing() {
        boolean flipped;
        int facingY;
        int facingX;
        // States 1 and 5 face right, 2 and 6 up (flipped), 3 and 7 down, and 4 and 8 left; any
        // other state uses tile 0, 0. For example, a player at 10, 7 in state 6 faces 10, 6.
        switch (player.state) {
            case 1:
            case 5:
                facingX = player.tileX + 1;
                facingY = player.tileY;
                flipped = false;
                break;
            case 2:
            case 6:
                facingX = player.tileX;
                facingY = player.tileY - 1;
                flipped = true;
                break;
            case 3:
            case 7:
                facingX = player.tileX;
                facingY = player.tileY + 1;
                flipped = false;
                break;
            case 4:
            case 8:
                facingX = player.tileX - 1;
                facingY = player.tileY;
                flipped = false;
                break;
            default:
                flipped = false;
                facingY = 0;
                facingX = 0;
                break;
        }
        // previous holds the object kept from the scan so far; each branch either keeps the
        // current object or falls back to previous, and a continue leaves previous unchanged.
        Enumeration enumeration = this.map.getObjects().elements();
        Renderable previous = null;
        int interacted = 0;
        int portalFound = 0;
        while (enumeration.hasMoreElements()) {
            Renderable object = (Renderable) enumeration.nextElement();
            // An object matches if either its start tile or its end tile is the faced tile.
            if (object.getSlot() == facingX && object.getTimer() == facingY || object.getEndCol() == facingX && object.getEndRow() == facingY) {
                // For kinds 4, 10, 13 and 15, only the first matching one is selected, and it is
                // hovered when facing up.
                if (object.getKind() == 4 || object.getKind() == 10 || object.getKind() == 13 || object.getKind() == 15) {
                    if (portalFound != 0) {
                        continue;
                    }
                    // Portals only become active while the player walks tile by tile (has a grid controller), and
                    // otherwise they are switched off.
                    if (player.controller != null) {
                        ((Actor) object).setSelected(true);
                        ((Actor) object).setHovered(flipped);
                        portalFound = 1;
                    } else {
                        ((Actor) object).setSelected(false);
                    }
                }
                // A kind 5 object marks an interaction when an entity of that name exists without
                // the achievement, and is never kept as previous.
                if (object.getKind() == 5) {
                    if (world.getEntities().containsKey(object.getName()) && !((RoomUser) world.getEntities().get(object.getName())).hasAchievement()) {
                        object = previous;
                        interacted = 1;
                    } else {
                        object = previous;
                    }
                } else if (object.getKind() == 8) {
                    // A kind 8 object's name is parsed as the map's portal index and opened only
                    // under a grid controller.
                    if (player.controller != null) {
                        this.map.portalIndex = Integer.parseInt(object.getName());
                        ((Actor) object).openPortal(this.map.portalIndex);
                        object = previous;
                        portalFound = 1;
                    } else {
                        ((Actor) object).clearPortal();
                        object = previous;
                    }
                } else if (object.getKind() == 6) {
                    if (portalFound != 0) {
                        continue;
                    }
                    // A kind 6 object is kept only under a grid controller and when nothing was
                    // kept before.
                    if (player.controller == null || previous != null) {
                        object = previous;
                    }
                } else if (object.getKind() == 7) {
                    if (portalFound != 0) {
                        continue;
                    }
                    // A kind 7 object under a grid controller resets previous to null and blocks
                    // later portals.
                    if (player.controller != null) {
                        object = null;
                        portalFound = 1;
                    } else {
                        object = previous;
                    }
                } else {
                    object = previous;
                }
            } else {
                // Objects not on the faced tile are deselected (kinds 4, 10, 13 and 15) or closed
                // (kind 8).
                if (object.getKind() == 4 || object.getKind() == 10 || object.getKind() == 13 || object.getKind() == 15) {
                    ((Actor) object).setSelected(false);
                } else if (object.getKind() == 8) {
                    ((Actor) object).clearPortal();
                }
                object = previous;
            }
            previous = object;
        }
        if (previous != null && previous.getKind() == 6) {}
        // Second pass over world entities: it starts interactions with the faced npc and looks for
        // one quest hint.
        Enumeration actors = world.getEntities().elements();
        int hintShown = 0;
        while (actors.hasMoreElements()) {
            Renderable object = (Renderable) actors.nextElement();
            if (((RoomUser) object).getTop() == facingX && ((RoomUser) object).getLeft() == facingY) {
                // An npc qualifies when its element is positive and not 9, it lacks the
                // achievement, and it has no owner.
                if (((RoomUser) object).getElement() > 0 && !((RoomUser) object).hasAchievement() && ((RoomUser) object).getOwner() == null
                        && ((RoomUser) object).getElement() != 9) {
                    // Actors with model ids of 20000 or more get an emote of kind 4 instead of the
                    // thinking hand. The matching removal below only clears an emote of that kind.
                    if (((RoomUser) object).zone >= 20000) {
                        if (((RoomUser) object).getGesture() == null) {
                            ((RoomUser) object).setGesture(new Gesture(ItemTable.create(4)));
                        }
                    } else if (((RoomUser) object).getMount() == null || ((RoomUser) object).getMount().getType() >= 4) {
                        ((RoomUser) object).enableThinking();
                    }
                    world.tryStartInteraction((RoomUser) object, facingX, facingY);
                    interacted = 1;
                } else if (((RoomUser) object).getElement() == 0 && ((RoomUser) object).userId != player.userId) {
                    if (player.secondaryGroup != null) {
                        if (!player.secondaryGroup.getMembers().containsKey(String.valueOf(((RoomUser) object).userId))) {
                            interacted = 1;
                        }
                    } else {
                        interacted = 1;
                    }
                }
            } else {
                ((RoomUser) object).disableThinking();
                if (((RoomUser) object).zone >= 20000 && ((RoomUser) object).getGesture() != null && ((RoomUser) object).getGesture().getType() == 4) {
                    ((RoomUser) object).setGesture((Gesture) null);
                }
            }
            // The hint uses strict bounds of half the screen; with halfCols 7 and the player at x
            // 20, an actor at x 14 to 26 qualifies but not one at 13 or 27. Only the first such
            // actor counts.
            if (((RoomUser) object).getElement() == 0 && hintShown == 0 && ((RoomUser) object).getQuest() != null && !player.isQuestDone(((RoomUser) object).getQuest().getTotal())
                    && ((RoomUser) object).tileX > player.tileX - this.map.getHalfCols() && ((RoomUser) object).tileX < player.tileX + this.map.getHalfCols()
                    && ((RoomUser) object).tileY > player.tileY - this.map.getHalfRows() && ((RoomUser) object).tileY < player.tileY + this.map.getHalfRows()) {
                if (player.getOverlayAnimation() == null) {
                    player.setOverlayAnimation(new EatAnimation(0));
                }
                hintShown = 1;
            }
        }
        // The hint animation is removed only once it has finished and no actor needed it this
        // frame.
        if (hintShown == 0 && player.getOverlayAnimation() != null && player.getOverlayAnimation().isFinished()) {
            player.setOverlayAnimation((EatAnimation) null);
        }
    }

    /**
     * Plays music variant 1 for the current map type and id; draw calls it when the arrival fade
     * ends.
     */
    public void recordLocation() {
        MapMusic.playSceneVariant(1, player.lastDir, player.originX);
    }

    /**
     * True while any of the three gathering markers is in the object table; loadMap removes all
     * three.
     */
    public boolean isGathering() {
        return map.getObjects().containsKey("caijin") || map.getObjects().containsKey("caijinzhi") || map.getObjects().containsKey("caijinchan");
    }

    public void updateWeather() {
        // Weather of type 1 runs only on the two maps set in MapIds; any other map has it cleared.
        // init and loadMap both call this.
        if (player.originX != MapIds.weatherMapA && player.originX != MapIds.weatherMapB) {
            map.setWeather((Weather) null);
        } else {
            Weather weather = new Weather();
            weather.setType(1);
            weather.start();
            map.setWeather(weather);
        }
    }

    /**
     * Handles id 218: sub-type 0 carries a byte count of names, and each name not yet known is
     * added to the player.
     */
    private class ContactListHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(218);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            // The handler unregisters itself on its first message, so each registration handles
            // one reply.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                switch (reader.readByte()) {
                    case 0:
                        {
                            byte count = reader.readByte();
                            // The count is a signed byte, so a value above 127 reads as negative
                            // and no names are read.
                            for (int i1 = 0; i1 < count; i1++) {
                                String name = reader.readUTF();
                                if (!BattleScene.player.hasName(name)) {
                                    BattleScene.player.addName(name);
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
                reader.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles id 185: sub-type 1 stores the rest of the stream as a spectated battle, and other
     * sub-types are ignored.
     */
    private class SpectateHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(185);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            System.out.println("\u6536\u5230\u89c2\u62182xxxxxxxxxxxxxx");
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            try {
                byte type = reader.readByte();
                System.out.println("type" + (int) type);
                switch (type) {
                    case 1:
                        {
                            GameMain.pushScreen((app.engine.Component) null);
                            GameMain.pushScreen((app.engine.Component) null);
                            GameMain.pushScreen((app.engine.Component) null);
                            reader.readBoolean();
                            // After the sub-type and one ignored boolean, all remaining bytes are
                            // kept as the spectated battle's data. enterBattle builds its
                            // ActionSet from them once the fade is almost opaque.
                            BattleScene.this.spectateStream = new ByteArrayInputStream(reader.readAllBytes());
                            BattleScene.this.battlePending = true;
                            if (SessionScreen.started) {
                                GameMain.pushScreen(new SessionScreen());
                            }
                            break;
                        }
                    default:
                        break;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles id 130: stops pathing and any battle controller, enables the player, and pushes a
     * StoryScreen built from the stream.
     */
    private class StoryHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(130);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            try {
                BattleScene.this.world.cancelPathing();
                BattleScene.this.world.resetInputHandler();
                if (BattleScene.this.world.getBattleController() != null) {
                    BattleScene.this.world.getBattleController().stop();
                }
                BattleScene.player.setEnabled(true);
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                // StoryScreen reads the whole script in its constructor; if that throws, the
                // exception is printed and no screen is pushed.
                GameMain.pushScreen(new StoryScreen(reader));
                reader.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /** Plays an npc's dialog lines, then offers a quest or continues the script. */
        private class StoryScreen extends Component implements Callback {
            /**
             * Set by onAction once every line has been played; checkProgress acts on it once and
             * then clears it.
             */
            private boolean ready;
            private boolean started;
            /**
             * Kept after construction so that a type 2 script can pass its remaining bytes to the
             * battle handler.
             */
            private ExtendedDataInput reader;
            private int actorId;
            private Vector lines;
            /**
             * Script type: 1 and 3 carry a quest, 2 leads into a battle, and any other value just
             * ends the script.
             */
            private byte type;
            private MessageBox dialog;
            private Guide quest;

            /**
             * Reads an int actor id, a byte count of lines, that many strings, and a type byte;
             * types 1 and 3 add an npc name, one skipped byte and a quest.
             */
            public StoryScreen(ExtendedDataInput reader1) throws IOException {
                reader = reader1;
                actorId = reader1.readInt();
                // The speaking actor is stopped so that it stays in place while talking.
                if (BattleScene.this.world.getEntities().containsKey(String.valueOf(actorId))) {
                    BattleScene.this.world.getEntity(String.valueOf(actorId)).stopMoving();
                }
                lines = new Vector<>();
                byte count = reader1.readByte();
                for (int i1 = 0; i1 < count; i1++) {
                    lines.addElement(reader1.readUTF());
                }
                type = reader1.readByte();
                switch (type) {
                    case 1:
                    case 3:
                        {
                            String npcName = reader1.readUTF();
                            reader1.readByte();
                            quest = readQuest(reader1);
                            quest.setRevision(type);
                            quest.setTitle(npcName);
                            break;
                        }
                    default:
                        break;
                }
                RoomUser actor = BattleScene.this.world.getEntity(String.valueOf(actorId));
                dialog = new MessageBox(actor);
                for (int i1 = 0; i1 < lines.size(); i1++) {
                    dialog.addMessage((String) lines.elementAt(i1));
                }
                // The camera moves to the speaker; checkProgress moves it back to the player at
                // the end.
                BattleScene.this.map.follow(actor);
                // The first line starts playing at once, from inside the constructor.
                onAction();
                reader1.close();
            }

            /**
             * Reads quest fields, then two item lists each preceded by a byte count (secondary
             * first, then primary), then goals whose layout depends on the flags byte.
             */
            private Guide readQuest(ExtendedDataInput reader) throws IOException {
                int index = 0;
                Guide quest = new Guide();
                quest.setKind(reader.readByte());
                quest.setFlags(reader.readByte());
                quest.setTotal(reader.readInt());
                quest.setSubtitle(reader.readUTF());
                quest.setAuthor(reader.readUTF());
                quest.setUrl(reader.readUTF());
                quest.setIconUrl(reader.readUTF());
                quest.setMaxItems((int) reader.readByte());
                quest.setLocked(reader.readBoolean());
                quest.setHidden(reader.readBoolean());
                quest.setStartIndex(reader.readInt());
                quest.setEndIndex(reader.readInt());
                quest.setCurrentIndex(reader.readInt());
                quest.setSelectedIndex(reader.readInt());
                quest.setNote(reader.readUTF());
                quest.secondaryItems = new BaseStats[reader.readByte()];
                for (int i2 = 0; i2 < quest.secondaryItems.length; i2++) {
                    BaseStats item = new BaseStats();
                    item.setMp(reader.readInt());
                    item.setSex(reader.readByte());
                    item.setText(reader.readUTF());
                    item.setMaxExp(reader.readInt());
                    item.setStar(reader.readByte());
                    item.setIconId(reader.readByte());
                    item.setBaseDef((int) reader.readByte());
                    item.loadFont();
                    quest.secondaryItems[i2] = item;
                }
                quest.primaryItems = new BaseStats[reader.readByte()];
                for (int i2 = 0; i2 < quest.primaryItems.length; i2++) {
                    BaseStats item = new BaseStats();
                    item.setMp(reader.readInt());
                    item.setSex(reader.readByte());
                    item.setText(reader.readUTF());
                    item.setMaxExp(reader.readInt());
                    item.setStar(reader.readByte());
                    item.setIconId(reader.readByte());
                    item.setBaseDef((int) reader.readByte());
                    item.loadFont();
                    quest.primaryItems[i2] = item;
                }
                // Flags 1 skips a string and a boolean; 2 gives one goal; 3 and 4 give a byte
                // count of goals; any other value reads nothing more.
                switch (quest.getFlags()) {
                    case 1:
                        {
                            reader.readUTF();
                            reader.readBoolean();
                            break;
                        }
                    case 2:
                        {
                            Session goal = new Session();
                            goal.setToken(reader.readUTF());
                            goal.setTotal(1);
                            // index is still 0 here, so the single goal is either done (1 of 1) or
                            // not started (0 of 1).
                            goal.setElapsed(reader.readBoolean() ? goal.getTotal() : index);
                            goal.setActive(true);
                            quest.records.addElement(goal);
                            break;
                        }
                    case 3:
                        {
                            byte count = reader.readByte();
                            for (; index < count; index++) {
                                Session goal = new Session();
                                // Flag 3 goals join two strings into one token and read their
                                // total and elapsed values as bytes.
                                goal.setToken(reader.readUTF() + reader.readUTF());
                                goal.setTotal(reader.readByte());
                                goal.setElapsed(reader.readByte());
                                goal.setActive(true);
                                quest.records.addElement(goal);
                            }
                            break;
                        }
                    case 4:
                        {
                            byte count = reader.readByte();
                            for (; index < count; index++) {
                                Session goal = new Session();
                                goal.setToken(reader.readUTF());
                                // Flag 4 goals skip an int, read total and elapsed as ints, and
                                // are not marked active.
                                reader.readInt();
                                goal.setTotal(reader.readInt());
                                goal.setElapsed(reader.readInt());
                                quest.records.addElement(goal);
                            }
                            break;
                        }
                    default:
                        break;
                }
                return quest;
            }

            /**
             * Driven from draw: it resets the session screen on the first paint and, once all
             * lines are played and the dialog is finished, acts on the script type exactly once.
             */
            private void checkProgress() {
                if (!started) {
                    started = true;
                    SessionScreen.reset();
                }
                if (ready && dialog.isFinished()) {
                    ready = false;
                    switch (type) {
                        case 1:
                        case 3:
                            // A quest script replaces this screen with the reward panel; with no
                            // quest, the screen stays.
                            if (quest != null) {
                                GameMain.removeScreen(this);
                                GameMain.pushScreen(new RewardPanel(quest, actorId));
                            }
                            break;
                        case 2:
                            try {
                                // A type 2 script hands its remaining bytes to the battle handler
                                // as if they had arrived as a battle-start message; this screen is
                                // not removed here.
                                BattleScene.this.battleHandler.handle(new ByteArrayInputStream(reader.readAllBytes()));
                                break;
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                break;
                            }
                        default:
                            {
                                // Other types close the screen and send entity states; at task
                                // depth 7, speaking to an actor in zone 61 pushes the finish
                                // screen.
                                GameMain.removeScreen(this);
                                SceneController.sendEntityStates();
                                if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 0)) {
                                    switch (TaskBlocker.depth) {
                                        case 7:
                                            if (BattleScene.this.world.getEntity(String.valueOf(actorId)).zone == 61) {
                                                TaskBlocker.push(new FinishScreen(BattleScene.this));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                    }
                    BattleScene.this.map.follow(BattleScene.player);
                }
            }

            /**
             * Turns team screen updates back on and sends command -13 when the story screen is
             * removed.
             */
            @Override
            public void onRemoved() {
                TeamScreen.setUpdating(true);
                try {
                    GameMain.screenFont.sendCommand((byte) -13);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void release(int x, int y) {
                // Touches go to the world's effect layer first and then to the dialog.
                if (BattleScene.this.world.effectLayer != null) {
                    BattleScene.this.world.effectLayer.releaseAt(x, y);
                }
                if (dialog != null) {
                    dialog.onRelease(x, y);
                }
            }

            @Override
            public void draw(javax.graphics.Graphics g) {
                if (dialog != null) {
                    dialog.render(g);
                }
                // Progress is checked after each paint, so the script advances only while this
                // screen is drawn.
                checkProgress();
            }

            @Override
            public void onAction() {
                // Script lines are played one at a time in the order they arrived. Each finished
                // script calls onAction() again. When no lines are left, ready is set and
                // checkProgress acts on the next paint.
                if (!lines.isEmpty()) {
                    String line = (String) lines.firstElement();
                    lines.remove(line);
                    BattleScene.this.world.showSpeech(actorId, line, this);
                } else {
                    ready = true;
                }
            }

            @Override
            public void press(int x, int y) {
                if (BattleScene.this.world.effectLayer != null) {
                    BattleScene.this.world.effectLayer.pressAt(x, y);
                }
                if (dialog != null) {
                    dialog.onPress(x, y);
                }
            }
        }
    }

    /**
     * Handles id 234 by reading and discarding one long; read errors are ignored.
     */
    public class ServerTimeHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(234);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            try {
                reader.readLong();
            } catch (IOException e1) {}
        }
    }

    /**
     * Handles id 119. Each entry is an int id, a byte state, a short row and a short column; the
     * party is updated from these entries and then rebuilt in packet order.
     */
    public class TeamPositionHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(119);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            try {
                // The count is a signed byte; the arrays are sized from it, so a value above 127
                // gives a negative size, which throws and is printed.
                byte count = reader.readByte();
                // Without a party, the entries are not read at all. The auto-battle controller is only set
                // active.
                if (BattleScene.player.secondaryGroup == null) {
                    BattleScene.this.teamPanel.setActive(true);
                } else {
                    int[] ids = new int[count];
                    byte[] states = new byte[count];
                    short[] rows = new short[count];
                    short[] columns = new short[count];
                    for (int i1 = 0; i1 < count; i1++, i1 = (byte) i1) {
                        ids[i1] = reader.readInt();
                        states[i1] = reader.readByte();
                        rows[i1] = reader.readShort();
                        columns[i1] = reader.readShort();
                    }
                    // TeamSquad members are matched to packet entries by id. A member with no matching
                    // entry keeps its previous status and tile.
                    for (byte memberIndex = 0; memberIndex < BattleScene.player.secondaryGroup.getMemberCount(); memberIndex++) {
                        int memberId = Integer.parseInt(BattleScene.player.secondaryGroup.getKeyAt(memberIndex));
                        int i1 = 0;
                        while (i1 < ids.length) {
                            if (memberId != ids[i1]) {
                                i1++;
                                i1 = (byte) i1;
                                continue;
                            }
                            BattleScene.player.secondaryGroup.getMemberAt(memberIndex).status = states[i1];
                            // Each matched member's gesture comes from its state, and state 12
                            // keeps the gesture sprite paused.
                            BattleScene.player.secondaryGroup.getMemberAt(memberIndex).setGesture(new Gesture(ItemTable.create(states[i1])));
                            BattleScene.player.secondaryGroup.getMemberAt(memberIndex).tileY = rows[i1];
                            BattleScene.player.secondaryGroup.getMemberAt(memberIndex).tileX = columns[i1];
                            if (12 == states[i1]) {
                                BattleScene.player.secondaryGroup.getMemberAt(memberIndex).getGesture().getSprite().setPaused(true);
                            }
                            break;
                        }
                    }
                    // members that the packet no longer lists
                    Hashtable absent = new Hashtable<>();
                    // Absent members are tracked only when the packet has more than one entry.
                    if (count > 1) {
                        for (int i1 = 0; i1 < BattleScene.player.secondaryGroup.getMemberCount(); i1++, i1 = (byte) i1) {
                            absent.put(BattleScene.player.secondaryGroup.getKeyAt(i1), BattleScene.player.secondaryGroup.getKeyAt(i1));
                        }
                    }
                    // A single entry always takes this call, with the leader's id passed twice,
                    // whatever id the entry carries.
                    if (count == 1) {
                        if (BattleScene.player.secondaryGroup != null) {
                            BattleScene.player.secondaryGroup.moveMember(BattleScene.player.secondaryGroup.getMemberAt(0).userId, BattleScene.player.secondaryGroup.getMemberAt(0).userId, BattleScene.player, BattleScene.player.controller, true);
                        }
                    } else {
                        // If the first entry is not the current leader, the same call runs and the
                        // per-entry copy is skipped.
                        if (BattleScene.player.secondaryGroup.getMemberAt(0).userId != ids[0]) {
                            BattleScene.player.secondaryGroup.moveMember(BattleScene.player.secondaryGroup.getMemberAt(0).userId, BattleScene.player.secondaryGroup.getMemberAt(0).userId, BattleScene.player, BattleScene.player.controller, true);
                        } else {
                            for (int i1 = 0; i1 < ids.length; i1++, i1 = (byte) i1) {
                                String id = String.valueOf(ids[i1]);
                                absent.remove(id);
                                if (BattleScene.this.world.getEntities().containsKey(id)) {
                                    BattleScene.player.secondaryGroup.getMember(id).status = BattleScene.this.world.getEntity(id).status;
                                    BattleScene.player.secondaryGroup.getMember(id).tileX = columns[i1];
                                    BattleScene.this.world.getEntity(id).tileX = columns[i1];
                                    BattleScene.player.secondaryGroup.getMember(id).tileY = rows[i1];
                                    BattleScene.this.world.getEntity(id).tileY = rows[i1];
                                    // Pixel positions are tile positions times 48, so column 5
                                    // becomes x 240.
                                    BattleScene.player.secondaryGroup.getMember(id).pixelY = BattleScene.player.secondaryGroup.getMember(id).tileY * 48;
                                    BattleScene.player.secondaryGroup.getMember(id).pixelX = BattleScene.player.secondaryGroup.getMember(id).tileX * 48;
                                    BattleScene.player.secondaryGroup.getMember(id).setStance(BattleScene.this.world.getEntity(id).state);
                                    BattleScene.player.secondaryGroup.getMember(id).savedState = BattleScene.this.world.getEntity(id).state;
                                    if (BattleScene.this.world.getEntity(id).getMount() != null) {
                                        BattleScene.player.secondaryGroup.getMember(id).setMount(BattleScene.this.world.getEntity(id).getMount());
                                    }
                                    BattleScene.player.secondaryGroup.getMember(id).setGesture(new Gesture(ItemTable.create(BattleScene.this.world.getEntity(id).status)));
                                    // The world entry is replaced by the party member, so the
                                    // world and the party share one object for that id.
                                    BattleScene.this.world.getEntities().remove(id);
                                    BattleScene.this.world.getEntities().put(id, BattleScene.player.secondaryGroup.getMember(id));
                                    if (12 == BattleScene.player.secondaryGroup.getMember(id).status) {
                                        BattleScene.player.secondaryGroup.getMember(id).getGesture().getSprite().setPaused(true);
                                    }
                                } else {
                                    BattleScene.this.world.getEntities().remove(id);
                                    BattleScene.this.world.getEntities().put(id, BattleScene.player.secondaryGroup.getMember(id));
                                }
                            }
                            // Ids left in absent were not in the packet; each is passed to
                            // moveMember together with the leader's id.
                            Enumeration enumeration = absent.elements();
                            while (enumeration.hasMoreElements()) {
                                int memberId = Integer.parseInt((String) enumeration.nextElement());
                                BattleScene.player.secondaryGroup.moveMember(BattleScene.player.secondaryGroup.getMemberAt(0).userId, memberId, BattleScene.player, BattleScene.player.controller, true);
                            }
                        }
                        // The new party keeps the old move flags and lists members in packet
                        // order, with saved stance set and steps zeroed.
                        TeamSquad party = new TeamSquad();
                        party.moveFlags = BattleScene.player.secondaryGroup.moveFlags;
                        for (int i1 = 0; i1 < ids.length; i1++, i1 = (byte) i1) {
                            party.addMember(BattleScene.player.secondaryGroup.getMember(String.valueOf(ids[i1])));
                            BattleScene.player.secondaryGroup.getMember(String.valueOf(ids[i1])).savedState = BattleScene.player.secondaryGroup.getMember(String.valueOf(ids[i1])).state;
                            BattleScene.player.secondaryGroup.getMember(String.valueOf(ids[i1])).stepX = 0;
                            BattleScene.player.secondaryGroup.getMember(String.valueOf(ids[i1])).stepY = 0;
                        }
                        for (int i1 = 0; i1 < party.getMemberCount(); i1++, i1 = (byte) i1) {
                            party.getMemberAt(i1).setSecondaryGroup(party);
                        }
                    }
                    // If the player has no party after the update, its units are placed again.
                    if (BattleScene.player.secondaryGroup == null) {
                        BattleScene.player.placeUnits();
                    }
                    // The auto-battle controller is activated and aimed at the player's current
                    // tile.
                    BattleScene.this.teamPanel.setActive(true);
                    BattleScene.this.teamPanel.setTarget(BattleScene.player.tileX, BattleScene.player.tileY);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles id 116: stores a watched battle for prepare to enter after the fade.
     */
    public class WatchBattleHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(116);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            GameMain.pushScreen((app.engine.Component) null);
            GameMain.pushScreen((app.engine.Component) null);
            GameMain.pushScreen((app.engine.Component) null);
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            try {
                reader.readBoolean();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The boolean was read through a reader built on this same stream, so it has already
            // been consumed. ActionSet is built later from the bytes that come after it.
            BattleScene.this.watchStream = stream;
            BattleScene.this.battlePending = true;
            if (SessionScreen.started) {
                GameMain.pushScreen(new SessionScreen());
            }
        }
    }

    /**
     * Handles id 110: plays a sound, enables the player and skips an optional pair of shorts, then
     * either shows the result at once or stores the battle for prepare.
     */
    public class BattleStartHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(110);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            SoundEffects.playSound((byte) 15, 1);
            BattleScene.player.setEnabled(true);
            try {
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                if (reader.readBoolean()) {
                    reader.readShort();
                    reader.readShort();
                }
                // In quick-battle mode the map scene stays in place; the result panel reads the
                // rest of the stream and is pushed at once.
                if (GameActivity.quickBattle) {
                    BattleScene.this.world.cancelPathing();
                    if (BattleScene.this.world.getBattleController() != null) {
                        BattleScene.this.world.getBattleController().stop();
                    }
                    BattleScene.this.world.resetInputHandler();
                    BattleScene.activeBattle = new ResultPanel(BattleScene.player, new ExtendedDataInput(stream));
                    GameMain.pushScreen(BattleScene.activeBattle);
                } else {
                    GameMain.pushScreen((app.engine.Component) null);
                    GameMain.pushScreen((app.engine.Component) null);
                    GameMain.pushScreen((app.engine.Component) null);
                    BattleScene.this.battlePending = true;
                    // When a dialog is pending, its start time is set to now; prepare enters only
                    // after talkPanel reports it expired.
                    if (BattleScene.this.talkPanel.hasPending()) {
                        BattleScene.this.battleStream = stream;
                        BattleScene.this.talkPanel.setStartTime(System.currentTimeMillis());
                    } else {
                        BattleScene.this.battleStream = stream;
                    }
                    if (SessionScreen.started) {
                        GameMain.pushScreen(new SessionScreen());
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles id 76: cancels any queued battle, gives the player and followers from index 1 a
     * GridMover, and queues the map for prepare to load once the player stops.
     */
    public class MapSwitchHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(76);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            int i1 = 1;
            // A map message cancels a stored battle, its intro screen and its parsed info, so a
            // map change always wins over a pending battle.
            if (BattleScene.this.battleStream != null) {
                BattleScene.this.battleStream = null;
                BattleScene.this.battlePending = false;
            }
            if (BattleScene.this.battleIntro != null) {
                GameMain.removeScreen(BattleScene.this.battleIntro);
                BattleScene.this.battleIntro = null;
            }
            if (BattleScene.this.battleInfo != null) {
                BattleScene.this.battleInfo = null;
            }
            try {
                if (BattleScene.activeBattle != null) {}
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                BattleScene.player.setController(new GridMover(BattleScene.this.map, BattleScene.this.world));
                if (BattleScene.player.secondaryGroup != null) {
                    for (; i1 < BattleScene.player.secondaryGroup.getMemberCount(); i1++) {
                        BattleScene.player.secondaryGroup.getMemberAt(i1).setController(new GridMover(BattleScene.this.map, BattleScene.this.world));
                    }
                }
                BattleScene.this.queuedMap = reader;
                BattleScene.this.mapSwitchQueued = true;
                GameMain.pushScreen((app.engine.Component) null);
                GameMain.pushScreen((app.engine.Component) null);
                GameMain.pushScreen((app.engine.Component) null);
                if (SessionScreen.started) {
                    GameMain.pushScreen(new SessionScreen());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles id 27: cancels any queued battle like the switch handler, then stores the map for an
     * immediate, paused fade and load.
     */
    public class MapChangeHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(27);
        }

        @Override
        public void handle(ByteArrayInputStream stream) {
            if (BattleScene.this.battleStream != null) {
                BattleScene.this.battleStream = null;
                BattleScene.this.battlePending = false;
            }
            if (BattleScene.this.battleIntro != null) {
                GameMain.removeScreen(BattleScene.this.battleIntro);
                BattleScene.this.battleIntro = null;
            }
            if (BattleScene.this.battleInfo != null) {
                BattleScene.this.battleInfo = null;
            }
            try {
                if (BattleScene.activeBattle != null) {}
                // Setting mapChanging makes draw show only the fade and makes prepare create the
                // fade paused.
                BattleScene.this.mapChanging = true;
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                BattleScene.this.pendingMap = reader;
                GameMain.pushScreen((app.engine.Component) null);
                GameMain.pushScreen((app.engine.Component) null);
                GameMain.pushScreen((app.engine.Component) null);
                if (SessionScreen.started) {
                    GameMain.pushScreen(new SessionScreen());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
