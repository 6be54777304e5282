/*
 * Runs one battle screen as an engine Component, for a player, a live spectator or a replay
 * viewer. init copies the units from the battle log's role table, builds the panels and registers
 * the inner message handlers, which then change shared fields such as units, resultPanel,
 * countdownLabel, ended and turnStarted as server packets arrive. Each frame, prepare plays the
 * log and steps a three-value state (0 during turns, 1 for one handover frame, 2 while results are
 * shown), and draw renders the screen and reacts to some of those fields. finishBattle tears the
 * screen down once and replaces the screen stack with a map scene.
 */
package app.battle3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.proto.PacketHandlers;
import app.battle2.ActionSet;
import app.battle2.SlotCache;
import app.effect.anim.LoopEffect;
import app.effect.anim.ReadyEffect;
import app.battle.menu.BattleMenuHolder;
import app.battle.menu.NameListPanel;
import app.game.panel2.ResultScreen;
import game.battle.action.AutoToggleButton;
import game.battle.action.BattleHandler;
import game.battle.action.ExitButton;
import game.state.Cooldown;
import game.stats.BaseStats;
import app.chat.ChatMessage;
import app.digits.NumberLabelB;
import app.ui.team.TeamPanel;
import app.ui.team.TeamScreen;
import app.quest.SessionScreen;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.audio.MapMusic;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.game4.GameMain;
import game.autobattle.AutoBattleBanner;
import game.autobattle.AutoBattleController;
import af.logs.SelectArrow;
import af.eating.EatAnimation;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.map.TransitionState;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.engine.Component;
import app.engine.GameCanvas;
import game.BattleUnit;
import game.DebugLog;
import game.PlayerStatusBar;
import ysj.main.GameActivity;

/**
 * init must run before any handler or per-frame method, because units, pendingOverlays,
 * pendingUnitInfos and the panels are only created there. Several members are null for spectators:
 * actionPanel, unitSelector, myUnit and topBar. Likewise retreatButton and watchLabel are only set
 * for spectators.
 */
public class SceneTransition extends Component {

   private final byte kindNormal = 0;
   private final byte kindReplay = 1;
   private final byte kindWatch = 2;
   /**
    * Shared by all battles; init copies its currentSpeed into GameCanvas.frameTime.
    */
   public static SpeedCycler settings = new SpeedCycler();

   /**
    * A value of -1 means auto battle is off. The constructor loads this value from storage key
    * "Jbattleauto", and finishBattle writes it back there. When it is zero or more,
    * TurnStartHandler sends it instead of opening the action menu.
    */
   public static byte autoBattleMode = -1;
   // The battle on screen, so that a game reset can end it; cleared when the battle finishes.
   public static SceneTransition current;
   /**
    * Created in init only when AutoBattleController reports it is enabled. It is drawn over the
    * player's interface.
    */
   private AutoBattleController guideOverlay;
   public ActionSet battleContext;
   /**
    * Keyed by the role table's string keys. Lookups elsewhere use String.valueOf of an integer
    * unit id, so the two key forms must match. UnitRemoveHandler deletes entries from this table.
    */
   public Hashtable units;
   public DebugLog battleState;
   /**
    * Set by handleBattleData once a packet has been dispatched to the log. prepare clears it after
    * the log goes idle. canAct needs it set.
    */
   public boolean ended;
   /**
    * Holds the ids of room members that prepareNextTurn has already counted, so each member
    * triggers a selector rebuild only once.
    */
   private Hashtable handledUnitIds;
   private SlotCache effectLayer;
   /**
    * 0 while turns are played. 1 for a single frame after map info arrives. 2 while the result
    * panel counts down.
    */
   private byte state;
   /**
    * Set to 0 when a played-out turn is handled, 1 when a turn-start packet arrives and 2 when
    * battle data arrives. draw shows the waiting label only at 0.
    */
   private byte introPhase;
   /**
    * Seconds left in the turn, read from the turn-start packet. prepare lowers it by one about
    * once per second.
    */
   private byte countdown;
   /**
    * slotCount and ownSlot come from SyncBattleHandler. In replay mode, prepare asks for slot
    * ownSlot while ownSlot < slotCount, and sends the value 3 otherwise.
    */
   private byte slotCount;
   /**
    * Throttle for showNextMessage, which shows one queued message every second call.
    */
   private byte countdownTicks;
   private byte ownSlot;
   /**
    * Time of the last countdown step. It is set when a turn starts and then about once per second.
    */
   private long lastTickTime;
   /**
    * Start of the current one-second step in state 2.
    */
   private long stateStartTime;
   private boolean spectating;
   private boolean replayMode;
   /**
    * Set in release when a spectator activates the retreat button. Once map info has arrived, draw
    * then finishes the battle without waiting for the log to go idle.
    */
   private boolean retreatPressed;
   /**
    * Set only by the two map-info handlers. Once it is set, prepare moves from state 0 to the
    * results phase, and a spectator's draw ends the battle.
    */
   private boolean turnStarted;
   private boolean finished;
   /**
    * Set in init when any unit faces differently from the player's own unit. If it stays false,
    * TurnStartHandler skips the countdown.
    */
   private boolean hasOtherPlayers;
   private NumberLabelB countdownLabel;
   private BattleMenuHolder actionPanel;
   private NameListPanel topBar;
   private TeamPanel unitSelector;
   private AutoToggleButton commandMenu;
   private ResultScreen resultPanel;
   private BattleScreen skipButton;
   private RetreatButton retreatButton;
   private AutoBattleBanner watchLabel;
   private SessionScreen tipScreen;
   private BattleUnit myUnit;
   private Vector pendingMessages;
   /**
    * Holds BaseStats entries queued by UnitInfoHandler. The map-info handlers give them to the
    * result panel, and draw moves them into toolbar item gains once the panel is showing.
    */
   private Vector pendingUnitInfos;
   /**
    * A stack of BattleHandler overlays. hasOverlayFocus looks at the last one added, and
    * updateOverlays resets each of them.
    */
   private Vector pendingOverlays;
   private WaitingLabel waitingLabel;

   /**
    * The saved auto mode is loaded first and then forced to 1 if AutoBattleController is enabled,
    * so that flag wins. Only the log and flags are set here; units and panels wait for init.
    */
   public SceneTransition(ActionSet context, javax.graphics.Image wallpaper, boolean watching, boolean replay) {
      if (FileStorage.exists("Jbattleauto")) {
         autoBattleMode = FileStorage.readByte("Jbattleauto", autoBattleMode, 1);
      }
      if (AutoBattleController.isEnabled()) {
         autoBattleMode = 1;
      }
      GameMain.screenFont.registerHandler(Fonts.messageSender);
      battleContext = context;
      battleState = new DebugLog(battleContext, wallpaper, watching);
      current = this;
      spectating = watching;
      replayMode = replay;
   }

   /**
    * Decides whether the ally selector must be rebuilt. In a room group, that happens when an
    * interactive class-0 ally has not been seen yet; solo, when an interactive ally has getState2
    * other than 2. A rebuild first counts the non-interactive class-0 units on the player's side,
    * the player included. If there are two or more, only class-0 allies are added, with their room
    * gestures. Otherwise every non-interactive ally is added.
    */
   private void prepareNextTurn() {
      boolean hasNewUnit = false;
      Enumeration enumer = units.elements();
      byte actionCount = 0;
      while (enumer.hasMoreElements()) {
         BattleUnit unit = (BattleUnit)enumer.nextElement();
         if (unit.getFacing() != myUnit.getFacing()) {
            continue;
         }
         if (unit.getMp() == myUnit.getMp()) {
            continue;
         }
         if (BattleScene.player.roomGroup != null) {
            if (unit.getUnitClass() != 0) {
               continue;
            }
            if (!unit.isInteractive()) {
               continue;
            }
            // Only one new id is recorded per call because of the break. Other new members are
            // picked up on later frames, and each triggers its own rebuild.
            if (!handledUnitIds.containsKey(String.valueOf(unit.getMp()))) {
               handledUnitIds.put(String.valueOf(unit.getMp()), String.valueOf(unit.getMp()));
               hasNewUnit = true;
               break;
            }
         } else if (unit.isInteractive()) {
            if (unit.getState2() != 2) {
               hasNewUnit = true;
               break;
            }
         }
      }
      if (hasNewUnit) {
         unitSelector.reset();
         enumer = units.elements();
         while (enumer.hasMoreElements()) {
            BattleUnit member = (BattleUnit)enumer.nextElement();
            if (member.getFacing() != myUnit.getFacing()) {
               continue;
            }
            if (BattleScene.player.roomGroup != null) {
               if (member.getUnitClass() == 0) {
                  if (!member.isInteractive()) {
                     // This counter is the only thing the first pass produces. For example, three
                     // non-interactive class-0 units on the player's side give actionCount 3,
                     // which selects the room-group branch below.
                     actionCount = (byte)(actionCount + 1);
                     continue;
                  }
                  continue;
               }
               continue;
            }
         }
         enumer = units.elements();
         while (enumer.hasMoreElements()) {
            BattleUnit member = (BattleUnit)enumer.nextElement();
            if (member.getFacing() != myUnit.getFacing()) {
               continue;
            }
            if (member.getMp() == myUnit.getMp()) {
               continue;
            }
            // When actionCount is 1 or 0, room-group allies fall through to the generic branch
            // below, so their unit class is not checked there.
            if (BattleScene.player.roomGroup != null && actionCount > 1) {
               if (member.getUnitClass() == 0) {
                  if (BattleScene.player.roomGroup.getMembers().containsKey(String.valueOf(member.getMp()))) {
                     member.label = BattleScene.player.roomGroup.getMember(String.valueOf(member.getMp())).getGesture();
                     // The gesture is cleared after it is copied, so a room member's gesture is
                     // moved onto the unit only once.
                     BattleScene.player.roomGroup.getMember(String.valueOf(member.getMp())).gesture = null;
                  }
                  if (!member.isInteractive()) {
                     unitSelector.addMember(member);
                  }
               }
               continue;
            }
            if (!member.isInteractive()) {
               unitSelector.addMember(member);
            }
         }
      }
   }

   // 是否结束
   private boolean canAct() {
      // True only when battle data has been dispatched and the log has finished playing it.
      return ended ? battleState.isIdle() : false;
   }

   // 战斗结束
   public void finishBattle() {
      if (finished) {
         return;
      }

      finished = true;
      current = null;
      if (!spectating) {
         // 结束经验同步
         Enumeration units = this.units.elements();
         BattleUnit unit;
         while (units.hasMoreElements()) {
            unit = (BattleUnit)units.nextElement();
            // The room group is the same for every unit, so without one the whole copy loop is
            // skipped.
            if (BattleScene.player.roomGroup == null) {
               break;
            }
            for (int i = 0; i < BattleScene.player.roomGroup.getMemberCount(); i++) {
               if (BattleScene.player.roomGroup.getMemberAt((byte)i).userId != unit.getMp()) {
                  continue;
               }
               // A zero is stored as 1. For example, getMinLevel 0 gives bodyFrame 1, and 57 gives
               // 57. The same rule applies to actionPoints.
               if (unit.getMinLevel() == 0) {
                  BattleScene.player.roomGroup.getMemberAt((byte)i).bodyFrame = 1;
               } else {
                  BattleScene.player.roomGroup.getMemberAt((byte)i).bodyFrame = (short)unit.getMinLevel();
               }
               if (unit.getDefense() == 0) {
                  BattleScene.player.roomGroup.getMemberAt((byte)i).actionPoints = 1;
               } else {
                  BattleScene.player.roomGroup.getMemberAt((byte)i).actionPoints = (short)unit.getDefense();
               }
            }
         }
      }

      // Pending messages are flushed here because showNextMessage stops running once prepare no
      // longer runs for this screen.
      showAllMessages();
      BattleScene.player.serializeInt(0);
      BattleScene.player.serializeInt(3);
      battleState.dispose();
      // prepare and draw both dereference battleState, so they must not run on this instance after
      // this point.
      battleState = null;

      if (!spectating) {
         actionPanel.dispose();
         actionPanel = null;
      }

      if (countdownLabel != null) {
         countdownLabel.dispose();
         countdownLabel = null;
      }

      if (resultPanel != null) {
         resultPanel.dispose();
         resultPanel = null;
      }

      myUnit = null;

      if (BattleScene.player.roomGroup != null) {
         for (int j = 0; j < BattleScene.player.roomGroup.getMemberCount(); j++) {
            BattleScene.player.roomGroup.getMemberAt((byte)j).stopMoving();
            BattleScene.player.roomGroup.getMemberAt((byte)j).setAnimationA((EatAnimation)null);
         }

         // Only member 0 has its tag cleared.
         BattleScene.player.roomGroup.getMemberAt((byte)0).setTag((SelectArrow)null);
      } else {
         BattleScene.player.stopMoving();
         BattleScene.player.setAnimationA((EatAnimation)null);
         BattleScene.player.setMap(null);
      }
      // Undoes the setEnabled(false) from init.
      BattleScene.player.setEnabled(true);

      if (DebugLog.debugLog != null) {
         DebugLog.debugLog = null;
      }

      GameMain.screenFont.clearHandlers();
      System.gc();
      // The constructor of the next battle reads this value back.
      FileStorage.writeByte("Jbattleauto", autoBattleMode, 1);
      BattleScene.packetQueue.reset();
      GameMain.replaceStack(new BattleScene(new TransitionState()));
      if (SessionScreen.started) {
         if (tipScreen == null) {
            tipScreen = new SessionScreen();
         }

         GameMain.pushScreen(tipScreen);
      }
   }

   // 停止动画
   private void stopAllUnitEffects() {
      Enumeration units = this.units.elements();
      while (units.hasMoreElements()) {
         ((BattleUnit)units.nextElement()).renderer.clearAll();
      }
   }

   // 更新血条尺寸
   private void applyUnitStats() {
      Enumeration queuedUnits = units.elements();
      BattleUnit unit;
      PlayerStatusBar banner;
      while (queuedUnits.hasMoreElements()) {
         unit = (BattleUnit)queuedUnits.nextElement();
         if (unit.getFacing() == myUnit.getFacing()) {
            banner = unit.getMenu();
            if (banner == null) {
               banner = new PlayerStatusBar();
            }
            banner.setHpRatio(unit.getMinLevel(), unit.getAttack());
            banner.setMpRatio(unit.getEnergy(), unit.getDefense());
            unit.setMenu(banner);
         }
      }
   }

   private void clearUnitStates() {
      Enumeration units = this.units.elements();
      while (units.hasMoreElements()) {
         ((BattleUnit)units.nextElement()).setMenu((PlayerStatusBar)null);
      }

   }

   // 循环展示消息
   private void showNextMessage() {
      if (pendingMessages == null) {
         return;
      }
      if (pendingMessages.isEmpty()) {
         return;
      }
      if (countdownTicks < 1) {
         countdownTicks++;
         return;
      }

      countdownTicks = 0;
      String msg = (String)pendingMessages.firstElement();
      if (msg == null) {
         return;
      }
      if (msg.length() == 0) {
         return;
      }
      ChatMessage msgToUse = new ChatMessage(64, "", "\u00a4ffffff" + msg);
      TeamScreen.toolbarButton.addMessage(msgToUse);
      // removeElement removes the first equal string, which is the head that was just shown.
      pendingMessages.removeElement(msg);
   }

   /**
    * Sends every queued message to the toolbar without removing it, and stops at the first null or
    * empty entry.
    */
   private void showAllMessages() {
      if (pendingMessages == null) {
         return;
      }
      if (pendingMessages.isEmpty()) {
         return;
      }
      for (int idx = 0; idx < pendingMessages.size(); idx++) {
         String msg = (String)pendingMessages.elementAt(idx);
         if (msg == null) {
            return;
         }
         if (msg.length() == 0) {
            return;
         }
         ChatMessage message = new ChatMessage(64, "", "\u00a4ffffff" + msg);
         TeamScreen.toolbarButton.addMessage(message);
      }

   }

   /**
    * Counts class-0 units that are not finished, and stops as soon as a second one is found. For
    * example, with one active unit it returns true; with two it returns false; with none it also
    * returns true.
    */
   private boolean onlyOneActivePlayer() {
      boolean result = false;
      Enumeration allUnits = units.elements();
      byte activeCount = 0;

      while (allUnits.hasMoreElements()) {
         BattleUnit unit = (BattleUnit)allUnits.nextElement();
         if (unit.getUnitClass() != 0) {
            continue;
         }
         if (unit.isFinished()) {
            continue;
         }
         activeCount++;
         if (activeCount > 1) {
            return result;
         }
      }

      result = true;
      return result;
   }

   @Override
   public void prepare() {

      try {
         battleState.updateAll();
         if (!spectating) {
            actionPanel.refresh();
            switch (state) {
            case 0:
               // After a turn has fully played, each unit's move steps and energy are restored
               // from its bonus getters and the selector is checked. If map info has not yet
               // arrived, command 112 is sent and ended is cleared, so this branch runs once per
               // played turn; otherwise the results phase begins.
               if (canAct()) {
                  introPhase = 0;
                  Enumeration units = this.units.elements();

                  while (units.hasMoreElements()) {
                     BattleUnit user = (BattleUnit)units.nextElement();
                     user.setMoveSteps(user.getAttackBonus());
                     user.setEnergy(user.getDefenseBonus());
                  }

                  prepareNextTurn();
                  if (!turnStarted) {
                     if (!myUnit.isFinished()) {
                        Fonts.showFlagPopup(false);
                     }
                     ended = false;
                     GameMain.screenFont.sendCommand((byte)112);
                  } else {
                     state = 1;
                     showNextMessage();
                  }
               } else if (turnStarted && !ended && battleState.isIdle()) {
                  if (countdownLabel != null) {
                     countdownLabel.dispose();
                     countdownLabel = null;
                  }

                  state = 1;
               }
               break;
            // Runs for a single frame. It records the start time for state 2, resets overlays and
            // changes the screen stack, pushing the tip screen when a session is running.
            case 1:
               state = 2;
               stateStartTime = System.currentTimeMillis();
               showNextMessage();
               Fonts.hidePopup();
               updateOverlays();
               GameMain.pushScreen((Component)null);
               if (SessionScreen.started) {
                  if (tipScreen == null) {
                     tipScreen = new SessionScreen();
                  }

                  GameMain.pushScreen((Component)null);
                  GameMain.pushScreen(tipScreen);
               }
               break;
            case 2:
               showNextMessage();
               // With a room group or the auto-battle UI there is no per-second countdown. The
               // panel is revealed and marked finished at once, and the battle ends as soon as the
               // panel reports it is finished, or straight away if there is no panel.
               if (BattleScene.player.roomGroup != null || AutoBattleController.isUiEnabled()) {
                  if (resultPanel == null) {
                     finishBattle();
                  } else {
                     resultPanel.reveal(true);
                     resultPanel.setCountdownFinished(true);

                     if (resultPanel.isFinished()) {
                        finishBattle();
                     }
                  }
               } else if (System.currentTimeMillis() - stateStartTime > 1000L) {
                  stateStartTime = System.currentTimeMillis();
                  if (resultPanel != null && resultPanel.getSeconds() > 1) {
                     resultPanel.tick();
                  } else {
                     if (resultPanel == null) {
                        finishBattle();
                        // Returning here keeps the rest of the frame from running after the
                        // teardown.
                        return;
                     }

                     if (resultPanel.isSettled()) {
                        if (resultPanel.isFinished()) {
                           finishBattle();
                           return;
                        }

                        resultPanel.setCountdownFinished(true);
                        return;
                     }

                     resultPanel.reveal(true);
                     return;
                  }
               }
               break;
            default:
               break;
            }

            // Runs only while a countdown label exists. When the countdown is already 0, the menu
            // is closed and command 111 with value 0 is sent.
            if (countdownLabel != null && System.currentTimeMillis() - lastTickTime >= 1000L) {
               if (countdown > 0) {
                  lastTickTime = System.currentTimeMillis();
                  countdown--;
                  // The count is padded to two digits: 7 becomes "07" and 12 stays "12".
                  String text = countdown / 10 == 0 ? "0" + countdown : String.valueOf(countdown);
                  countdownLabel.setText(text);
               } else {
                  updateOverlays();
                  actionPanel.hideMenu();
                  GameMain.screenFont.sendCommandWithValue((byte)111, (byte)0);
                  countdownLabel = null;
               }
            }
         }

         // Overlays are reset on every frame while battle data is pending.
         if (ended) {
            updateOverlays();
         }

         // For spectators, once a data packet has played out, replay mode asks for the next slot
         // with the bytes 2 and ownSlot, or sends 3 once ownSlot reaches slotCount. Live mode
         // instead marks each unfinished class-0 unit with a LoopEffect.
         if (spectating && canAct()) {
            ended = false;
            if (replayMode) {
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(buffer);
               if (ownSlot < slotCount) {
                  out.writeByte(2);
                  out.writeByte(ownSlot);
                  GameMain.screenFont.sendCommandWithData((byte)-71, buffer.toByteArray());
               } else {
                  GameMain.screenFont.sendCommandWithValue((byte)-71, (byte)3);
               }
            } else {
               Enumeration allUnits = units.elements();
               while (allUnits.hasMoreElements()) {
                  BattleUnit unit = (BattleUnit)allUnits.nextElement();
                  if (unit.getUnitClass() != 0) {
                     continue;
                  }
                  if (unit.isFinished()) {
                     continue;
                  }
                  unit.renderer.addFront(new LoopEffect());
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void press(int x, int y) {

      if (!spectating && skipButton != null && skipButton.isInside(x, y)) {
         skipButton.setSelected(true);
      } else if (TeamScreen.toolbarButton.isInside(x, y)) {
         TeamScreen.toolbarButton.press(x, y);
      } else if (!spectating) {
         if (getUnitSelector().isInside(x, y)) {
            getUnitSelector().press(x, y);
         }

         switch (state) {
         case 0:
            // The action panel takes presses only while a countdown is shown and before battle
            // data arrives.
            if (countdownLabel != null && !ended) {
               actionPanel.press(x, y);
            }
            if (getCommandMenu().isInside(x, y)) {
               getCommandMenu().setEnabled(true);
            }
            break;
         case 1:
            break;
         // In the results phase, a tap ends the battle if the panel is done, or if there is no
         // panel at all. Otherwise the tap reveals the panel and marks its countdown finished.
         case 2:
            if (resultPanel != null) {
               if (resultPanel.isSettled() && resultPanel.isDone()) {
                  finishBattle();
               } else if (resultPanel.isDone()) {
                  finishBattle();
               } else {
                  resultPanel.reveal(true);
                  resultPanel.setCountdownFinished(true);
               }
            } else {
               finishBattle();
            }
         }
      } else if (retreatButton.isInside(x, y)) {
         retreatButton.setEnabled(true);
      }

   }

   public void removeOverlay(BattleHandler overlay) {
      if (!pendingOverlays.isEmpty()) {
         pendingOverlays.removeElement(overlay);
      }

   }

   /**
    * Plays one battle-data packet into the log, then marks the turn as played: the countdown is
    * dropped and unit effects and status bars are cleared. If dispatch throws, the exception is
    * only printed, and the flags and effects are left unchanged.
    */
   public void handleBattleData(ByteArrayInputStream stream) {

      try {
         ExtendedDataInput input = new ExtendedDataInput(stream);
         battleState.dispatch(input);

         ended = true;
         introPhase = 2;

         if (countdownLabel != null) {
            countdownLabel.dispose();
            countdownLabel = null;
         }

         stopAllUnitEffects();
         clearUnitStates();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   @Override
   public void draw(javax.graphics.Graphics g) {

      battleState.draw(g);
      if (!spectating) {
         actionPanel.draw(g);
      }
      if (TeamScreen.toolbarButton != null) {
         TeamScreen.toolbarButton.place(8, GameCanvas.screenHeight - 44, 36);
         TeamScreen.toolbarButton.draw(g);
      }

      if (countdownLabel != null) {
         countdownLabel.draw(g);
      }

      if (!spectating) {
         unitSelector.draw(g);
         commandMenu.draw(g);
         if (state != 0 && resultPanel != null) {
            resultPanel.draw(g);
            // Unit infos are drained into the toolbar only once the result panel is being drawn,
            // so each one is added once.
            if (!pendingUnitInfos.isEmpty()) {
               for (int i = 0; i < pendingUnitInfos.size(); i++) {
                  BaseStats info = (BaseStats)pendingUnitInfos.elementAt(i);
                  TeamScreen.toolbarButton.addItemGain(info.getText(), info.getMaxExp(), info.getStar());
               }
               pendingUnitInfos.removeAllElements();
            }
         }
         if (guideOverlay != null) {
            guideOverlay.draw(g);
         }
      } else {
         retreatButton.draw(g);
      }

      if (!spectating) {
         // The waiting label starts only during turns before any turn-start packet, with no
         // countdown shown, no map info received and more than one active class-0 unit.
         if (state == 0 && introPhase == 0 && countdownLabel == null && !turnStarted && waitingLabel != null && !waitingLabel.isActive() && !onlyOneActivePlayer()) {
            waitingLabel.setActive(true);
            waitingLabel.reset();
         }
         if (waitingLabel != null && waitingLabel.isActive()) {
            waitingLabel.place(GameCanvas.screenWidth >> 1, 32, 17);
            waitingLabel.draw(g);
         }

         if (skipButton != null) {
            skipButton.place(GameCanvas.screenWidth, BattleScene.miniMap.getBottom() + 8, 24);
            skipButton.draw(g);
         }
      }

      // After map info arrives, a spectator leaves once the log goes idle, or at once if retreat
      // was pressed.
      if (spectating) {
         if (turnStarted) {
            if (!retreatPressed) {
               if (battleState.isIdle()) {
                  finishBattle();
               }
            } else {
               finishBattle();
            }
         }
         if (watchLabel == null) {
            watchLabel = new AutoBattleBanner("● 观战");
         }
         watchLabel.draw(g);
      }
   }

   public void setMenuActive(boolean active) {
      actionPanel.setMenuEnabled(active);
   }

   @Override
   public void release(int x, int y) {

      if (!spectating && skipButton != null && skipButton.onNormalClick()) {
         if (skipButton.isInside(x, y)) {
            skipButton.onClaim();
         }
         skipButton.setSelected(false);
      } else {
         if (!spectating) {
            getUnitSelector().release(x, y);
         }
         if (TeamScreen.toolbarButton.isInside(x, y)) {
            TeamScreen.toolbarButton.release(x, y);
         } else {
            TeamScreen.toolbarButton.release(x, y);
            if (!spectating) {
               switch (state) {
               case 0:
                  actionPanel.release(x, y);
               case 1:
               default:
                  break;
               }
            } else if (retreatButton.isActive()) {
               if (retreatButton.isInside(x, y)) {
                  retreatButton.activate();
                  retreatPressed = true;
               }
            }
         }
      }
   }

   public void addOverlay(BattleHandler overlay) {
      pendingOverlays.addElement(overlay);
   }

   @Override
   public void init() {
      new PacketHandlers();
      GameCanvas.frameTime = settings.currentSpeed;
      if (!spectating) {
         waitingLabel = new WaitingLabel("正在等待其他玩家");
      }
      pendingUnitInfos = new Vector<>();
      units = new Hashtable<>();
      handledUnitIds = new Hashtable<>();

      if (!spectating) {
         Enumeration unitKeys = battleState.roleTable.keys();
         // Found by the player's user id; every other unit's side is compared with this one.
         byte myFacing = ((BattleUnit)battleState.roleTable.get(String.valueOf(BattleScene.player.userId))).getFacing(); // 自己阵营

         BattleUnit unit;
         while (unitKeys.hasMoreElements()) {
            String key = (String)unitKeys.nextElement();
            units.put(key, battleState.roleTable.get(key));
            unit = (BattleUnit)battleState.roleTable.get(key);
            if (unit.getFacing() == myFacing) {
               unit.setInteractive(true);
            } else {
               unit.setInteractive(false);
               hasOtherPlayers = true;
            }
         }

         myUnit = (BattleUnit)units.get(String.valueOf(BattleScene.player.userId));
         // The unit's colour flag is taken from the player's vip field.
         myUnit.setColorFlag(BattleScene.player.vip);
         actionPanel = new BattleMenuHolder(this);
      } else {

         Enumeration roleKeys = battleState.roleTable.keys();
         while (roleKeys.hasMoreElements()) {
            String key = (String)roleKeys.nextElement();
            units.put(key, battleState.roleTable.get(key));
         }
      }

      pendingOverlays = new Vector<>();
      battleContext.sendLog();
      if (!spectating) {
         topBar = new NameListPanel(this, battleState.roleTable, 0, GameCanvas.screenHeight - 20, 304, 215, 36);
      }

      effectLayer = new SlotCache();
      if (!spectating) {
         // The player's gesture is moved onto the unit label and cleared at its source.
         myUnit.label = BattleScene.player.getGesture();
         BattleScene.player.gesture = null;
         unitSelector = new TeamPanel(myUnit, 10, 10, 20);

         Enumeration allies = units.elements();
         while (allies.hasMoreElements()) {
            BattleUnit member = (BattleUnit)allies.nextElement();
            if (member.getFacing() != myUnit.getFacing()) {
               continue;
            }
            if (member.getMp() == myUnit.getMp()) {
               continue;
            }
            // In a room group only class-0 allies are added, each with its gesture moved over.
            // Solo, every ally is added.
            if (BattleScene.player.roomGroup != null) {
               if (member.getUnitClass() != 0) {
                  continue;
               }
               if (BattleScene.player.roomGroup.getMembers().containsKey(String.valueOf(member.getMp()))) {
                  member.label = BattleScene.player.roomGroup.getMember(String.valueOf(member.getMp())).getGesture();
                  BattleScene.player.roomGroup.getMember(String.valueOf(member.getMp())).gesture = null;
               }

               unitSelector.addMember(member);
               continue;
            } else {
               unitSelector.addMember(member);
               continue;
            }
         }
      }

      // Class-0 units start with a LoopEffect, which lasts until the first turn start or battle
      // data clears it.
      Enumeration allUnits = units.elements();
      while (allUnits.hasMoreElements()) {
         BattleUnit unit = (BattleUnit)allUnits.nextElement();
         if (unit.getUnitClass() == 0) {
            unit.renderer.addFront(new LoopEffect());
         }
      }
      commandMenu = new AutoToggleButton(this, "battle_menu_7.png", GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 40);
      BattleScene.packetQueue.reset();

      GameMain.screenFont.registerHandler(new TurnStartHandler());
      GameMain.screenFont.registerHandler(new BattleTurnHandler());
      GameMain.screenFont.registerHandler(new MapInfoLegacyHandler());
      GameMain.screenFont.registerHandler(new MapInfoHandler());
      GameMain.screenFont.registerHandler(new PlayerStatusHandler());
      GameMain.screenFont.registerHandler(new UnitInfoHandler());
      GameMain.screenFont.registerHandler(new TurnTimerHandler());
      GameMain.screenFont.registerHandler(new UnitRemoveHandler());
      GameMain.screenFont.registerHandler(new LevelUpHandler());
      GameMain.screenFont.registerHandler(new UnitStatusHandler());
      GameMain.screenFont.registerHandler(new ResultPanelHandler());
      GameMain.screenFont.registerHandler(new BattleStartHandler());
      GameMain.screenFont.registerHandler(new SyncBattleHandler());
      new Cooldown();

      if (!spectating) {
         try {
            GameMain.screenFont.sendCommand((byte)110);
         } catch (IOException exception) {
            exception.printStackTrace();
         }
      }

      // Stays disabled until finishBattle re-enables it.
      BattleScene.player.setEnabled(false);
      if (!spectating) {
         applyUnitStats();
      }

      if (battleContext.getDir() == 7) {
         MapMusic.playScene(2, 1);
      } else {
         MapMusic.playScene(2, 0);
      }

      Fonts.showFlagPopup(false);
      // The enabled flag is turned into the UI flag. The constructor already forced auto mode 1,
      // and prepare uses isUiEnabled to skip the results countdown.
      if (AutoBattleController.isEnabled()) {
         AutoBattleController.setUiEnabled(true);
         AutoBattleController.setEnabled(false);
         guideOverlay = new AutoBattleController();
      }

      if (!spectating && GameActivity.getInstance() != null && GameActivity.getInstance().speedUp()) {
         skipButton = new BattleScreen();
      }
      if (spectating) {
         // Replay starts by asking for slot 0. SyncBattleHandler then supplies ownSlot and
         // slotCount for the later requests in prepare.
         if (replayMode) {
            try {
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(buffer);
               out.writeByte(2);
               out.writeByte(0);
               GameMain.screenFont.sendCommandWithData((byte)-71, buffer.toByteArray());
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else {
            // Live watching first replays the packets queued before this screen existed, then
            // clears the queue and sends command 117.
            Enumeration pending = BattleScene.packetQueue.getPending().elements();

            while (pending.hasMoreElements()) {
               handleBattleData((ByteArrayInputStream)pending.nextElement());
            }

            BattleScene.packetQueue.clearPending();

            try {
               GameMain.screenFont.sendCommand((byte)117);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         retreatButton = new RetreatButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 40);
         retreatButton.show();
         watchLabel = new AutoBattleBanner("● 观战");
      }
      TeamScreen.toolbarButton.rebuildLayout();
   }

   @Override
   public void onReleased(int x, int y) {

      if (!spectating) {
         switch (state) {
         case 0:
            actionPanel.onReleased(x, y);
         case 1:
         default:
            break;
         }
      }

   }

   /**
    * Counts allies that are not finished, excluding the player. For example, with the player and
    * two allies, one of them finished, it returns 1.
    */
   public int countActiveAllies() {

      Enumeration allUnits = units.elements();
      int count = 0;
      while (allUnits.hasMoreElements()) {
         BattleUnit unit = (BattleUnit)allUnits.nextElement();
         if (unit.getFacing() != myUnit.getFacing()) {
            continue;
         }
         if (unit.isFinished()) {
            continue;
         }
         if (unit.getMp() == myUnit.getMp()) {
            continue;
         }
         count++;
      }

      return count;
   }

   public void clearCountdown() {
      if (countdownLabel != null) {
         countdownLabel.dispose();
         countdownLabel = null;
      }

   }

   public NumberLabelB getCountdown() {
      return countdownLabel;
   }

   public void refreshActionMenu() {
      actionPanel.refresh();
   }

   public NameListPanel getStateBar() {
      return topBar;
   }

   /**
    * Resets each overlay, from the most recently added to the first.
    */
   public void updateOverlays() {
      if (!pendingOverlays.isEmpty()) {
         for (int i = pendingOverlays.size() - 1; i >= 0; i--) {
            ((BattleHandler)pendingOverlays.elementAt(i)).reset();
         }
      }

   }

   /**
    * Returns the done flag of the most recently added overlay, or false when there are none.
    */
   public boolean hasOverlayFocus() {
      return !pendingOverlays.isEmpty() ? ((BattleHandler)pendingOverlays.lastElement()).isDone() : false;
   }

   public SlotCache getEffectLayer() {
      return effectLayer;
   }

   public TeamPanel getUnitSelector() {
      return unitSelector;
   }

   public AutoToggleButton getCommandMenu() {
      return commandMenu;
   }

   /**
    * Handles number 185. Subtype 2 carries a battle-data block, played through handleBattleData,
    * followed by the current slot and the slot count that prepare uses for replay requests. Other
    * subtypes are ignored.
    */
   private class SyncBattleHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(185);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         ExtendedDataInput input = new ExtendedDataInput(stream);
         try {
            switch (input.readByte()) {
            case 2: {
               handleBattleData(new ByteArrayInputStream(input.readShortByteArray()));
               ownSlot = input.readByte();
               slotCount = input.readByte();
            }
            case 1:
            default: {
               break;
            }
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Spectator exit button. The clicked flag makes activate send only once: -71 with value 3 in
    * replay mode, otherwise command 118.
    */
   private class RetreatButton extends ExitButton {
      private boolean clicked;

      public RetreatButton(int x, int y, int size) {
         super(x, y, size);
      }

      public void show() {
         setSelected(true);
      }

      @Override
      public void activate() {

         try {
            if (clicked) {
               return;
            }

            clicked = true;
            if (replayMode) {
               GameMain.screenFont.sendCommandWithValue((byte)-71, (byte)3);
            } else {
               GameMain.screenFont.sendCommand((byte)118);
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * The "waiting for other players" banner shown above the field. Once active, it fades in,
    * holds, fades out and then hides itself, while the dots after the text keep cycling.
    */
   private class WaitingLabel extends Sprite {

      private int dotTick;
      private int alpha;
      private byte fadeFrames;
      private byte fadeStep;
      private boolean visible;
      private String dots = "";
      private javax.graphics.Font font;
      private int color;
      private TextLabel label;
      private ImageLayer icon;

      public WaitingLabel(String text) {
         font = Fonts.fontSize14;
         // 0xFFFFFF. draw puts the alpha into the top byte.
         color = 16777215;
         label = new TextLabel(font, text);
         label.setBaseColor(color);
         icon = new ImageLayer(loadImage("strip5.png", 5));
         this.setRect(posX, posY, icon.getWidth(), icon.getHeight(), alignment);
      }

      @Override
      public void draw(javax.graphics.Graphics g) {

         if (!visible) {
            return;
         }
         switch (fadeStep) {
         case 0:
            // Alpha rises by 30 per frame: 0, 30, … 240, then 270 is clamped to 255. After that it
            // holds for three counted frames before fading out the same way.
            if (alpha < 255) {
               alpha += 30;
            }

            if (alpha >= 255) {
               alpha = 255;
               fadeStep = 1;
            }
            break;
         case 1:
            fadeFrames++;
            if (fadeFrames >= 3) {
               fadeStep = 2;
            }
            break;
         case 2:
            if (alpha > 0) {
               alpha -= 30;
            }

            if (alpha <= 0) {
               alpha = 0;
               fadeStep = 3;
               visible = false;
            }
            break;
         default:
            break;
         }
         g.setAlpha(alpha);
         icon.place(getPosX(), getPosY(), 17);
         label.place(icon.getPosX(), icon.getPosY(), 3);
         icon.draw(g);
         // Gives the ARGB colour. For example, alpha 255 yields 0xFFFFFFFF, and alpha 0 makes the
         // text fully transparent.
         g.setColor(alpha << 24 | color);
         g.drawText(label.getText(), label.getPosX(), label.getTop(), 17);
         g.setFont(font);
         g.drawText(dots, label.getRight(), label.getBottom(), 36);
         g.setFont(GameCanvas.defaultFont);

         // A dot is added on every third frame, up to three, then the dots are cleared. Frames 0,
         // 3, 6 and 9 give ".", "..", "..." and "".
         if (dotTick % 3 == 0) {
            if (dots.length() < 3) {
               dots = dots + ".";
            } else {
               dots = "";
            }
         }

         dotTick++;
         g.setAlpha(255);
      }

      public void setActive(boolean active) {
         visible = active;
      }

      public boolean isActive() {
         return visible;
      }

      /**
       * Restarts the fade-in only. Visibility is set separately through setActive, as draw does
       * before calling this.
       */
      public void reset() {
         alpha = 0;
         fadeStep = 0;
      }
   }

   /**
    * Handles number 208 by reading one byte, the winning side. Side 1 with player facing 0, or
    * side 2 with facing 1, creates a result panel unless the battle type is 6 or 7. Any other
    * facing clears the panel. Without a panel, the results phase ends without a countdown.
    */
   private class ResultPanelHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(208);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         int side = stream.read();
         if (myUnit != null) {
            switch (side) {
            case 1:
               if (myUnit.getFacing() == 0) {
                  if (battleContext.getType() != 6) {
                     if (battleContext.getType() != 7) {
                        resultPanel = new ResultScreen();
                     }
                  }
               } else {
                  resultPanel = null;
               }
               break;
            case 2:
               if (myUnit.getFacing() == 1) {
                  if (battleContext.getType() != 6) {
                     if (battleContext.getType() != 7) {
                        resultPanel = new ResultScreen();
                     }
                  }
               } else {
                  resultPanel = null;
               }
               break;
            default:
               break;
            }
         }

      }
   }

   /**
    * Handles number 149. It adds an item effect for the given unit, and notifies the activity when
    * that unit is the player and the channel id is 70.
    */
   private class LevelUpHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(149);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            int unitId = (new ExtendedDataInput(stream)).readInt();
            battleState.addItemEffect(unitId);
            if (BattleScene.player.userId == unitId && GameActivity.getInstance().getChannelID() == 70) {
               GameActivity.getInstance().OnLevelUp();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 113. It plays a removal effect, then clears and removes every unit listed in
    * the unit's getSkillIds, and finally the unit itself.
    */
   private class UnitRemoveHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(113);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            int unitId = (new ExtendedDataInput(stream)).readInt();
            battleState.addEffect(unitId);
            BattleUnit unit = (BattleUnit)units.get(String.valueOf(unitId));
            int[] skillIds = unit.getSkillIds();
            if (skillIds != null) {
               for (int i = 0; i < skillIds.length; i++) {
                  BattleUnit linked = (BattleUnit)units.get(String.valueOf(skillIds[i]));
                  linked.renderer.clearAll();
                  units.remove(String.valueOf(skillIds[i]));
               }
            }

            unit.renderer.clearAll();
            units.remove(String.valueOf(unitId));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 140, whose wire order is int id, byte level, UTF name, int value, byte
    * quality, byte count. It queues a BaseStats entry for the result panel and the toolbar.
    */
   private class UnitInfoHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(140);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            int id = input.readInt();
            byte level = input.readByte();
            String name = input.readUTF();
            int value = input.readInt();
            byte quality = input.readByte();
            byte count = input.readByte();
            BaseStats info = new BaseStats();
            info.setIconId(id);
            info.setBaseDef((int)level);
            info.setText(name);
            info.setHp(value);
            info.setStar(quality);
            info.setMaxExp(count);
            info.loadFont();
            pendingUnitInfos.add(info);
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 139. The int timer is used only if a result panel exists.
    */
   private class TurnTimerHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(139);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            if (resultPanel != null) {
               resultPanel.setTimer(input.readInt());
            }
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 142. The values are applied only when a result panel exists.
    */
   private class PlayerStatusHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(142);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            if (resultPanel != null) {
               // Wire order: int experience, long bonus-experience time left (ms), int reputation.
               resultPanel.setExp(input.readInt());
               resultPanel.showBonusTime(input.readLong());
               resultPanel.setReputation(input.readInt());
            }
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 76. Leaving map type 3 or 4 deletes the stored map for that type. The cell is
    * then recorded, and a refresh is requested only when returning to the same map id and cell.
    * Setting turnStarted makes prepare begin the results phase.
    */
   private class MapInfoHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(76);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            byte mapType = input.readByte();
            if (BattleScene.player.lastDir == 3 && mapType != BattleScene.player.lastDir) {
               FileStorage.delete("RadMap");
            }
            if (BattleScene.player.lastDir == 4 && mapType != BattleScene.player.lastDir) {
               FileStorage.delete("TowerMap");
            }
            BattleScene.player.lastDir = mapType;
            int mapId = input.readInt();

            // Column and row are read from the raw stream as unsigned bytes, between the int above
            // and the byte read next. For example, a raw byte -1 becomes 255.
            int column = stream.read() & 255;
            int row = stream.read() & 255;

            // With a room group or no visited maps, no refresh is requested. Otherwise mapData is
            // cleared, and a refresh is requested for a match such as map id 12 at cell (3,4)
            // again.
            if (BattleScene.player.roomGroup != null || BattleScene.player.visitedMaps == null || BattleScene.player.visitedMaps.isEmpty()) {
               BattleScene.player.setPendingRefresh(false);
            } else {
               BattleScene.player.mapData = null;
               if (BattleScene.player.originX == mapId) {
                  if (BattleScene.player.mapY == row && BattleScene.player.mapX == column) {
                     BattleScene.player.setPendingRefresh(true);
                  }
               }
            }
            BattleScene.player.originX = mapId;
            BattleScene.player.mapX = column;
            BattleScene.player.mapY = row;
            BattleScene.player.mapMode = input.readByte();

            BattleScene.player.originY = (short)(255 & input.readByte());

            BattleScene.player.tileSize2 = (short)(255 & input.readByte());

            turnStarted = true;
            if (resultPanel != null) {
               if (!pendingUnitInfos.isEmpty()) {
                  // The queue is not cleared here; draw empties it after showing the entries.
                  resultPanel.addItems(pendingUnitInfos);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Handles number 27. It works like MapInfoHandler but ends after the mode byte, without originY
    * and tileSize2.
    */
   private class MapInfoLegacyHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(27);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            byte mapType = input.readByte();
            if (BattleScene.player.lastDir == 3 && mapType != BattleScene.player.lastDir) {
               FileStorage.delete("RadMap");
            }
            if (BattleScene.player.lastDir == 4 && mapType != BattleScene.player.lastDir) {
               FileStorage.delete("TowerMap");
            }
            BattleScene.player.lastDir = mapType;
            int mapId = input.readInt();

            int column = stream.read() & 255;
            int row = stream.read() & 255;

            System.out.println("地图类型：" + mapType + " 地图编号：" + mapId);

            if (BattleScene.player.roomGroup != null || BattleScene.player.visitedMaps == null || BattleScene.player.visitedMaps.isEmpty()) {
               BattleScene.player.setPendingRefresh(false);
            } else {
               BattleScene.player.mapData = null;
               if (BattleScene.player.originX == mapId) {
                  if (BattleScene.player.mapY == row && BattleScene.player.mapX == column) {
                     BattleScene.player.setPendingRefresh(true);
                  }
               }
            }
            BattleScene.player.originX = mapId;
            BattleScene.player.mapX = column;
            BattleScene.player.mapY = row;
            BattleScene.player.mapMode = input.readByte();

            turnStarted = true;
            if (resultPanel != null) {
               if (!pendingUnitInfos.isEmpty()) {
                  resultPanel.addItems(pendingUnitInfos);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Handles number 117 by playing the packet as battle data.
    */
   private class BattleStartHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(117);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         handleBattleData(stream);
      }
   }

   /**
    * Handles number 112 by playing the packet as battle data.
    */
   private class BattleTurnHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(112);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         handleBattleData(stream);
      }
   }

   /**
    * Handles number 111. It reads the countdown and three flags, passed in order to setMenuActive,
    * setMenuFlag and setMenuLocked, then opens the menu, shows the countdown and rebuilds the
    * status bars.
    */
   private class TurnStartHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(111);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         ExtendedDataInput input = new ExtendedDataInput(stream);

         try {
            Fonts.hidePopup();
            introPhase = 1;
            countdown = input.readByte();
            boolean skillAllowed = input.readBoolean();
            boolean itemAllowed = input.readBoolean();
            boolean escapeAllowed = input.readBoolean();
            actionPanel.setMenuActive(skillAllowed);
            actionPanel.setMenuFlag(itemAllowed);
            actionPanel.setMenuLocked(escapeAllowed);

            // The countdown is centred horizontally, 35 pixels above the screen's middle.
            countdownLabel = new NumberLabelB(String.valueOf(countdown), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 35, 3);

            lastTickTime = System.currentTimeMillis();
            actionPanel.setMenuEnabled(true);
            actionPanel.refresh();

            if (!spectating) {
               stopAllUnitEffects();
            }

            applyUnitStats();
            // The player's menu closes and command 111 is sent at once in four cases, checked in
            // order: the player's unit is finished (value 0), auto mode is on (the bytes -11 and
            // the mode), the unit's animation group is 23 (value 15), or no unit faces the other
            // way (value 0). Otherwise the countdown runs.
            if (!spectating) {
               if (myUnit.isFinished()) {
                  GameMain.screenFont.sendCommandWithValue((byte)111, (byte)0);
                  countdownLabel.dispose();
                  countdownLabel = null;
                  actionPanel.setMenuEnabled(false);
               } else if (autoBattleMode >= 0) {
                  countdownLabel.dispose();
                  countdownLabel = null;
                  actionPanel.setMenuEnabled(false);
                  try {
                     ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                     ExtendedDataOutput out = new ExtendedDataOutput(buffer);
                     out.writeByte(-11);
                     out.writeByte(autoBattleMode);
                     byte[] payload = buffer.toByteArray();
                     out.close();
                     buffer.close();
                     GameMain.screenFont.sendCommandWithData((byte)111, payload);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else if (myUnit.getAnimation() != null && myUnit.getAnimation().getGroup() == 23) {
                  countdownLabel.dispose();
                  countdownLabel = null;
                  actionPanel.setMenuEnabled(false);
                  try {
                     GameMain.screenFont.sendCommandWithValue((byte)111, (byte)15);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else if (!hasOtherPlayers) {
                  GameMain.screenFont.sendCommandWithValue((byte)111, (byte)0);
                  countdownLabel.dispose();
                  countdownLabel = null;
                  actionPanel.setMenuEnabled(false);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Handles number 115. Statuses 1 and 3 add a ReadyEffect to the unit, 4 marks it offline, and
    * any other value does nothing.
    */
   private class UnitStatusHandler implements MessageHandler {

      @Override
      public String prepare() {
         return String.valueOf(115);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            int unitId = input.readInt();
            byte status = input.readByte();
            BattleUnit unit = (BattleUnit)units.get(String.valueOf(unitId));
            System.out.println("PCOM_BATTLESTATUS " + status);
            switch (status) {
            case 1:
               unit.renderer.addFront(new ReadyEffect());
               break;
            case 2:
            default:
               break;
            case 3:
               unit.renderer.addFront(new ReadyEffect());
               break;
            case 4:
               unit.markOffline();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
