/*
 * Builds a battle scene from an ActionSet, then drives its drawing and its timed actions. The
 * constructor lays out 20 unit slots and turns each frame into a unit placed on a slot. It
 * registers each unit under its key in roleTable, and sends a byte report on command -49 when the
 * loaded count differs from the frame count. Each updateAll call advances every actor but only the
 * head of pendingTasks, while dispatch either runs incoming script data at once or holds it until
 * the queue allows it. draw renders into an off-screen buffer that a scale-and-center matrix maps
 * onto the screen. The static debugLog buffer must be non-null before construction, because the
 * constructor and loadRole append to it without a check.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.battle2.ActionSet;
import app.battle2.Frame;
import app.battle6.ImageLoader;
import app.FrameCache;
import app.game4.GameMain;
import app.engine.GameCanvas;
import game.effect2.ConfusionEffect;
import game.effect2.PetrifyEffect;
import game.effect2.PoisonEffect;
import game.effect2.SleepEffect;
import app.skill.DisengageAction;
import app.skill.EffectGroup;
import app.skill.RecoverAction;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.math.AngleMath;
import mob.SpriteAnim;
import sprite.AnimatedSprite;
import ysj.main.ScreenConfig;

public class DebugLog {
   /**
    * Painter overlays drawn after the scaled scene, with the scene's offset and scale passed in;
    * static, so every instance shares them, and dispose clears them.
    */
   public static Vector effects = new Vector();
   /**
    * Twenty [x, y] slot positions: rows 0–9 form one 5×2 grid and rows 10–19 a second one;
    * loadRole places each unit at row hitType - 1, so hitType must be 1 to 20.
    */
   private int[][] slotPositions;
   /**
    * Screen-sized ARGB buffer that painter draws sprites into before draw maps it through
    * transform.
    */
   private Image canvasBuffer;
   private Graphics painter;
   private Matrix transform;
   /**
    * Centering translation from fitToScreen truncated to int, handed to each overlay in effects.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Decides which frames join the draw and tick lists and whether layer 2 frames get keyed, and
    * makes dispatch run input at once instead of queueing it.
    */
   private boolean gzMode;
   /**
    * Units drawn in z-order; loadRole always adds a unit here and to actors together.
    */
   private Vector roles;
   private Vector sortedRoles;
   /**
    * Sprites drawn after the sorted units, in list order, at the same offset.
    */
   private Vector updaters;
   private Vector actors;
   /**
    * FIFO of EffectGroup tasks shared with ScriptBuilder and with each queued action; only the
    * head advances per tick, and flushPending relies on tasks leaving this list to finish.
    */
   private Vector pendingTasks;
   /**
    * Script inputs that dispatch holds back outside GZ mode while a non-disengage task is last in
    * pendingTasks; flushPending replays them.
    */
   private Vector queuedMessages;
   /**
    * Units keyed by String.valueOf(frame key); a repeated key replaces the earlier unit, which
    * lowers the loaded count.
    */
   public Hashtable roleTable;
   private DamageTextManager damageTexts;
   private Camera context;
   private MapTile mapTile;
   public ScriptBuilder scriptBuilder;
   /**
    * Type of the head task during the last updateAll, or 0 when the queue was empty.
    */
   public static int activeProgress;
   public static StringBuffer debugLog;
   /**
    * Expected frame count, with partyCount as the number of keyed units; both are cast to byte, so
    * counts above 127 wrap negative.
    */
   public static byte playerCount;
   public static byte partyCount;

   public DebugLog(ActionSet actionSet, Image gz, boolean isGZ) {
      this.gzMode = isGZ;
      this.roles = new Vector();
      this.sortedRoles = new Vector();
      this.updaters = new Vector();
      this.actors = new Vector();
      this.pendingTasks = new Vector();
      this.queuedMessages = new Vector();
      this.roleTable = new Hashtable();
      this.damageTexts = new DamageTextManager();
      // initSlots must run before computeSlots, which shifts the raw grid and allocates the
      // buffer, and both must run before loadRole reads the shifted positions.
      this.initSlots();
      this.computeSlots();
      byte val = actionSet.getDir();
      // The results of these two calls are discarded.
      actionSet.getMainFrameIndex();
      actionSet.getFlag();
      this.context = new Camera();
      this.mapTile = new MapTile(val, gz);
      Frame[] roleData = actionSet.getFrames();
      debugLog.append(" roledata " + roleData.length);

      for (byte i = 0; i < roleData.length; i = (byte) (i + 1)) {
         debugLog.append(" 设置 数据" + i);
         this.loadRole(roleData[i]);
      }

      // Second pass, run once every frame is loaded: units whose state2 equals 2 refresh their
      // title.
      Enumeration unitEnum = this.roleTable.elements();

      while (unitEnum.hasMoreElements()) {
         BattleUnit tmp = (BattleUnit) unitEnum.nextElement();
         if (tmp.getState2() == 2) {
            tmp.refreshTitle();
         }
      }

      playerCount = 0;
      partyCount = 0;
      playerCount = (byte) actionSet.getFrameCount();
      partyCount = (byte) this.roleTable.size();
      ByteArrayOutputStream baos;
      ExtendedDataOutput out;
      byte[] ss;
      // reports a mismatch between the expected and the loaded role count
      if (actionSet.getFrameCount() != this.roleTable.size()) {
         baos = new ByteArrayOutputStream();
         out = new ExtendedDataOutput(baos);

         try {
            // Report layout: tag byte 3, expected count, loaded count. Example: in GZ mode, five
            // frames with one on layer 2 send 5 and 4.
            out.writeByte(3);
            out.writeByte((byte) actionSet.getFrameCount());
            out.writeByte((byte) this.roleTable.size());
            ss = baos.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte) -49, ss);
            baos.close();
            out.close();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // Follow-up report for the same mismatch: tag byte 4 and, when debugLog is set, its whole
      // trace as UTF text.
      if (actionSet.getFrameCount() != this.roleTable.size()) {
         baos = new ByteArrayOutputStream();
         out = new ExtendedDataOutput(baos);

         try {
            out.writeByte(4);
            if (debugLog != null) {
               out.writeUTF(debugLog.toString());
            }

            ss = baos.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte) -49, ss);
            baos.close();
            out.close();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // Bounds are taken after computeSlots has shifted the slots, so the camera targets the
      // center of the placed grids.
      SlotBounds bounds = new SlotBounds(this.slotPositions);
      this.context.setTarget(bounds);
      this.scriptBuilder =
              new ScriptBuilder(this.pendingTasks, this.roleTable, this.actors, this.roles, this.updaters, this.context, this.damageTexts);
      // Clears the static offsets that every sprite draw adds to its position.
      Camera.screenWidth = 0;
      Camera.screenHeight = 0;
      this.fitToScreen();
   }

   /**
    * Builds one unit from a frame and files it into roles, actors and roleTable by the mode rules
    * below. Any exception, such as a hitType outside 1 to 20, goes to reportError and the frame is
    * skipped, leaving roleTable one short and triggering the constructor's mismatch reports.
    */
   private void loadRole(Frame frame) {
      try {
         debugLog.append(" roledata.getBody() " + frame.getBodyId());
         debugLog.append(" 加入前人物表数量A " + this.roleTable.size());
         BattleUnit tmp;
         // Body ids 7 to 58 inclusive produce a MapUnit and every other id a plain BattleUnit;
         // both take the same arguments.
         if (frame.getBodyId() >= 7 && frame.getBodyId() <= 58) {
            tmp = new MapUnit(frame.getParams(), frame.getGroup(), frame.getHitType(),
                    this.slotPositions[frame.getHitType() - 1][0], this.slotPositions[frame.getHitType() - 1][1],
                    frame.getExtra(), ImageLoader.acquireImage("yingzi.png", 22), frame.getName(), frame.getLabel(), this.roleTable,
                    frame.getPoints(), frame.getAttr());
         } else {
            tmp = new BattleUnit(frame.getParams(), frame.getGroup(), frame.getHitType(),
                    this.slotPositions[frame.getHitType() - 1][0], this.slotPositions[frame.getHitType() - 1][1],
                    frame.getExtra(), ImageLoader.acquireImage("yingzi.png", 22), frame.getName(), frame.getLabel(), this.roleTable,
                    frame.getPoints(), frame.getAttr());
         }

         // Values 14301 to 14306, plus the ten listed below, turn the renderer on; other values
         // leave it unset.
         if (frame.getValue() > 14300 && frame.getValue() < 14307) {
            tmp.setUseRenderer(true);
         } else {
            switch (frame.getValue()) {
               case 16601:
               case 16602:
               case 16603:
               case 16604:
               case 16605:
               case 16611:
               case 16612:
               case 16613:
               case 16614:
               case 16615:
                  tmp.setUseRenderer(true);
                  break;
               default:
                  break;
            }
         }

         debugLog.append(" 进度1 ");
         tmp.loadSprite(frame.getTime());
         tmp.playAnimation(frame.getTime());
         tmp.loadSprite(frame.getWidth());
         tmp.setMoveSteps(frame.getOffsetX());
         tmp.setEnergy(frame.getOffsetY());
         tmp.setMoveRange(frame.getCenterX());
         tmp.setMaxEnergy(frame.getCenterY());
         tmp.setAttackBonus(frame.getOffsetX());
         tmp.setDefenseBonus(frame.getOffsetY());
         tmp.setAnimState(frame.getAttr2());
         tmp.setUnitId(frame.getKey());
         tmp.setLevel(frame.getKind());
         tmp.setState(frame.getExtType());
         tmp.playAnimation(frame.getWidth());
         tmp.setOffsetX(frame.getExtValue());
         debugLog.append(" 进度2 ");
         // Rates 22 to 25 each attach one status effect in mode 3 at offset (8, -22), overriding
         // the offset set from extValue above; other rates attach none.
         switch (frame.getRate()) {
            case 22:
               PoisonEffect poisonEffect = new PoisonEffect();
               tmp.setOffsetX(8);
               tmp.setOffsetY(-22);
               tmp.setAnimationWithMode(poisonEffect, (byte) 3);
               break;
            case 23:
               SleepEffect sleepEffect = new SleepEffect();
               tmp.setOffsetX(8);
               tmp.setOffsetY(-22);
               tmp.setAnimationWithMode(sleepEffect, (byte) 3);
               break;
            case 24:
               PetrifyEffect petrifyEffect = new PetrifyEffect();
               tmp.setOffsetX(8);
               tmp.setOffsetY(-22);
               tmp.setAnimationWithMode(petrifyEffect, (byte) 3);
               break;
            case 25:
               ConfusionEffect confusionEffect = new ConfusionEffect();
               tmp.setOffsetX(8);
               tmp.setOffsetY(-22);
               tmp.setAnimationWithMode(confusionEffect, (byte) 3);
               break;
            default:
               break;
         }

         debugLog.append(" 进度3 ");
         tmp.setRole(frame.getExtraFlag());
         tmp.setStageId(frame.getValue());
         tmp.initOverlay(frame.getExtValue());
         debugLog.append(" 进度4 ");
         debugLog.append(" isGZ " + this.gzMode);
         // GZ rules: with extra 0, a unit joins roles and actors unless it is visible and on layer
         // 2; with a nonzero extra, it joins only when not visible. Layer 2 units are never keyed,
         // so the mismatch check counts their frames as missing.
         if (this.gzMode) {
            if (frame.getExtra() == 0) {
               if (!frame.isVisible()) {
                  this.roles.addElement(tmp);
                  this.actors.addElement(tmp);
               } else if (frame.getLayer() != 2) {
                  this.roles.addElement(tmp);
                  this.actors.addElement(tmp);
               }
            } else if (!frame.isVisible()) {
               this.roles.addElement(tmp);
               this.actors.addElement(tmp);
            }

            if (frame.isVisible()) {
               tmp.loadSprite(tmp.getIdleAnim());
               tmp.playAnimation(tmp.getIdleAnim());
            }

            if (frame.getLayer() != 2) {
               this.roleTable.put(String.valueOf(frame.getKey()), tmp);
            }
         } else {
            // Outside GZ mode, extra 0 always joins the lists, a nonzero extra joins only when not
            // visible, and every unit is keyed.
            if (frame.getExtra() == 0) {
               this.roles.addElement(tmp);
               this.actors.addElement(tmp);
            } else if (!frame.isVisible()) {
               this.roles.addElement(tmp);
               this.actors.addElement(tmp);
            }

            debugLog.append(" 进度5 ");
            this.roleTable.put(String.valueOf(frame.getKey()), tmp);
            debugLog.append(" 加入后人物表数量B " + this.roleTable.size());
         }

         // In both modes, the inactive flag takes the frame's visible flag.
         tmp.setInactive(frame.isVisible());
         tmp.initEffect();
      } catch (Exception ex) {
         reportError(ex);
      }
   }

   /**
    * Sends an exception on command -49: tag byte 1, toString, the message or the text "null", the
    * stack depth as an int, then one UTF line per stack frame. A failure while sending is only
    * printed, so callers never see a second exception.
    */
   public static void reportError(Exception ex) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ExtendedDataOutput edo = new ExtendedDataOutput(baos);

      try {
         edo.writeByte(1);
         edo.writeUTF(ex.toString());
         if (ex.getMessage() != null) {
            edo.writeUTF(ex.getMessage());
         } else {
            edo.writeUTF("null");
         }

         StackTraceElement[] ste = ex.getStackTrace();
         edo.writeInt(ste.length);

         for (int i = 0; i < ste.length; i++) {
            edo.writeUTF(ste[i].toString());
         }

         byte[] ss = baos.toByteArray();
         GameMain.screenFont.sendCommandWithData((byte) -49, ss);
         baos.close();
         edo.close();
      } catch (Exception sendError) {
         sendError.printStackTrace();
      }
   }

   /**
    * Layer order: sorted units first, then updaters, then damage texts on top, all shifted by the
    * static Camera offsets.
    */
   private void drawSprites(Graphics g, int x, int y) {
      this.drawSorted(g, x, y);
      int l = this.updaters.size();

      for (int i = 0; i < l; i++) {
         Sprite tmp = (Sprite) this.updaters.elementAt(i);
         tmp.draw(g, x + Camera.screenWidth, y + Camera.screenHeight);
      }

      this.damageTexts.draw(g, x + Camera.screenWidth, y + Camera.screenHeight);
   }

   private void drawBackground(Graphics g) {
      // Places the map tile at the screen middle with mode 3 before drawing it.
      this.mapTile.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.mapTile.draw(g);
   }

   /**
    * Units are re-sorted on every call, so a z-order change shows on the next frame.
    */
   private void drawSorted(Graphics g, int x, int y) {
      this.sortedRoles.removeAllElements();
      if (!this.roles.isEmpty()) {
         this.sortedRoles.addElement(this.roles.elementAt(0));
      }

      int i = this.roles.size();

      // binary insertion keeps sortedRoles ordered by z-order
      for (int j = 1; j < i; j++) {
         Sprite tmp = (Sprite) this.roles.elementAt(j);
         int k = this.sortedRoles.size() - 1;
         int l = 0;
         int m = 0;

         boolean isFound = false;
         while (m <= k) {
            // Parsed as (m + k) >> 1, since + binds tighter than >>.
            l = m + k >> 1;
            Sprite p = (Sprite) this.sortedRoles.elementAt(l);
            if (tmp.getZOrder() < p.getZOrder()) {
               k = l - 1;
               isFound = true;
            } else {
               m = l + 1;
               isFound = false;
            }
         }

         // isFound records only the last comparison: true inserts at l, false inserts after l, so
         // equal z values go to the right and keep arrival order. Example: sorted z [1, 3, 3] and
         // a new z of 2 probe l = 1 (2 < 3, so k = 0), then l = 0 (2 >= 1, so m = 1). It goes to l
         // + 1 = 1, giving [1, 2, 3, 3].
         if (isFound) {
            this.sortedRoles.insertElementAt(this.roles.elementAt(j), l);
         } else {
            this.sortedRoles.insertElementAt(this.roles.elementAt(j), l + 1);
         }
      }

      Enumeration roleEnum = this.sortedRoles.elements();

      while (roleEnum.hasMoreElements()) {
         Sprite sp = (Sprite) roleEnum.nextElement();
         sp.draw(g, x + Camera.screenWidth, y + Camera.screenHeight);
      }
   }

   /**
    * Centers both slot grids on the screen and allocates the off-screen buffer. The span runs from
    * slot 8's x to slot 11's x, plus 16 in width, and from slot 0's y to slot 19's y, plus 39 in
    * height.
    */
   private void computeSlots() {
      int tmp = this.slotPositions[11][0] + 16 - this.slotPositions[8][0];
      int tmp2 = this.slotPositions[19][1] - this.slotPositions[0][1] + 39;
      this.canvasBuffer =
              Image.createWithConfig(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
      this.painter = this.canvasBuffer.getGraphics();
      // This shift puts slot 8 at the left edge of the centered span. Example: a screen width of
      // 480, a span of 300 and slot 8 at x -100 give 90 + 100 = 190, so slot 8 moves to x 90.
      int tmp3 = (GameCanvas.screenWidth - tmp) / 2 - this.slotPositions[8][0];
      int tmp4 = (GameCanvas.screenHeight - tmp2) / 2;

      int k;
      int l;
      for (k = 0; k < 5; k++) {
         for (l = 0; l < 2; l++) {
            this.slotPositions[k * 2 + l][0] = this.slotPositions[k * 2 + l][0] + tmp3;
            this.slotPositions[k * 2 + l][1] = this.slotPositions[k * 2 + l][1] + tmp4;
         }
      }

      for (k = 0; k < 5; k++) {
         for (l = 0; l < 2; l++) {
            this.slotPositions[k * 2 + 10 + l][0] = this.slotPositions[k * 2 + 10 + l][0] + tmp3;
            this.slotPositions[k * 2 + 10 + l][1] = this.slotPositions[k * 2 + 10 + l][1] + tmp4;
         }
      }

      // Every slot then moves a further 8 right and 39 down, so slot 8 from the example ends at x
      // 98.
      for (k = 0; k < 5; k++) {
         for (l = 0; l < 2; l++) {
            this.slotPositions[k * 2 + l][0] = this.slotPositions[k * 2 + l][0] + 8;
            this.slotPositions[k * 2 + l][1] = this.slotPositions[k * 2 + l][1] + 39;
         }
      }

      for (k = 0; k < 5; k++) {
         for (l = 0; l < 2; l++) {
            this.slotPositions[k * 2 + 10 + l][0] = this.slotPositions[k * 2 + 10 + l][0] + 8;
            this.slotPositions[k * 2 + 10 + l][1] = this.slotPositions[k * 2 + 10 + l][1] + 39;
         }
      }
   }

   /**
    * Scales about the origin, then translates by half the unused space so the scaled buffer sits
    * centered. Example: a width of 800 at scale 0.5 gives x = (800 - 400) / 2 = 200.
    */
   private void fitToScreen() {
      this.transform = new Matrix();
      this.transform.postScale(ScreenConfig.scaleX, ScreenConfig.scaleY);
      float x = (GameCanvas.screenWidth - GameCanvas.screenWidth * ScreenConfig.scaleX) / 2.0F;
      float y = (GameCanvas.screenHeight - GameCanvas.screenHeight * ScreenConfig.scaleY) / 2.0F;
      this.offsetX = (int) x;
      this.offsetY = (int) y;
      this.transform.postTranslate(x, y);
   }

   /**
    * Builds the raw, uncentered grids: each slot is k steps along one AngleMath vector plus j
    * steps along another, with the second step's x subtracted and its y added. The second grid
    * repeats this layout from the origin moved by the AngleMath vector for (24, 220).
    */
   private void initSlots() {
      int[] dims = new int[]{20, 2};
      // Equivalent to new int[20][2].
      this.slotPositions = (int[][]) Array.newInstance(Integer.TYPE, dims);

      for (int j = 0; j < 5; j++) {
         for (int k = 0; k < 2; k++) {
            this.slotPositions[j * 2 + k][0] =
                    AngleMath.cosScaled(24, 70) * k + 0 - AngleMath.cosScaled(37, 50) * j;
            this.slotPositions[j * 2 + k][1] =
                    AngleMath.sinScaled(24, 70) * k + 0 + AngleMath.sinScaled(37, 50) * j;
         }
      }

      int p1x = 0 + AngleMath.cosScaled(24, 220);
      int p1y = 0 + AngleMath.sinScaled(24, 220);

      for (int c = 0; c < 5; c++) {
         for (int r = 0; r < 2; r++) {
            this.slotPositions[c * 2 + 10 + r][0] =
                    AngleMath.cosScaled(24, 70) * r + p1x - AngleMath.cosScaled(37, 50) * c;
            this.slotPositions[c * 2 + 10 + r][1] =
                    AngleMath.sinScaled(24, 70) * r + p1y + AngleMath.sinScaled(37, 50) * c;
         }
      }
   }

   /**
    * Releases scene resources and nulls every list, so the instance cannot be drawn or updated
    * afterwards. It also clears static caches and the effects list that other code shares. An
    * exception part way through stops the remaining steps and is only printed.
    */
   public void dispose() {
      try {
         this.mapTile.dispose();
         this.damageTexts.clearEffects();
         this.damageTexts = null;
         AnimatedSprite.cache.clear();
         if (SpriteAnim.imageCache != null) {
            SpriteAnim.imageCache.clear();
         }

         ImageLoader.releaseStream(12);
         ImageLoader.releaseStream(23);
         this.canvasBuffer = null;
         this.painter = null;
         this.transform = null;
         this.roles.removeAllElements();
         this.roles = null;
         this.sortedRoles.removeAllElements();
         this.sortedRoles = null;
         this.updaters.removeAllElements();
         this.updaters = null;
         this.actors.removeAllElements();
         this.actors = null;
         this.pendingTasks.removeAllElements();
         this.pendingTasks = null;
         this.queuedMessages.removeAllElements();
         this.queuedMessages = null;
         this.roleTable.clear();
         this.roleTable = null;
         this.scriptBuilder = null;
         this.context = null;
         effects.removeAllElements();
         System.gc();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Queues a disengage action of kind -9 on stream type 22; while such a task is last in the
    * queue, dispatch runs new script data at once.
    */
   public void addEffect(int p) {
      FrameCache t = ImageLoader.getStreamByType((byte) 22);
      this.pendingTasks.addElement(
              new DisengageAction(this.pendingTasks, this.roleTable, this.actors, this.roles, this.updaters, this.context, t, p,
                      (byte) -9));
   }

   /**
    * Script data runs at once when the queue is empty, when its newest task has kind -9, or in GZ
    * mode; otherwise it waits. Before running it, flushPending replays older waiting data, so
    * messages keep arrival order. Example: outside GZ mode with a kind 0 recover action last, edi
    * waits in queuedMessages.
    */
   public void dispatch(ExtendedDataInput edi) {
      if (this.pendingTasks.isEmpty()) {
         this.flushPending();
         this.scriptBuilder.readScripts(edi);
      } else if (((EffectGroup) this.pendingTasks.lastElement()).kind == -9) {
         this.flushPending();
         this.scriptBuilder.readScripts(edi);
      } else if (!this.gzMode) {
         this.queuedMessages.addElement(edi);
      } else {
         this.flushPending();
         this.scriptBuilder.readScripts(edi);
      }
   }

   /**
    * Sprites go into the off-screen buffer at (0, 0), which is drawn through transform and then
    * cleared for the next frame. The background and the effects overlays are drawn straight onto
    * g, unscaled.
    */
   public void draw(Graphics g) {
      this.drawBackground(g);
      this.drawSprites(this.painter, 0, 0);
      g.drawImageMatrix(this.canvasBuffer, this.transform);
      this.painter.clear();

      for (int i = 0; i < effects.size(); i++) {
         ((Painter) effects.elementAt(i)).paint(g, this.offsetX, this.offsetY, ScreenConfig.scaleX, ScreenConfig.scaleY);
      }
   }

   /**
    * Queues a recover action of kind 0 on stream type 22; while it is last in the queue, dispatch
    * outside GZ mode defers new data.
    */
   public void addItemEffect(int q) {
      FrameCache s = ImageLoader.getStreamByType((byte) 22);
      this.pendingTasks.addElement(
              new RecoverAction(this.pendingTasks, this.roleTable, this.updaters, this.context, s, q, (byte) 0));
   }

   public boolean isIdle() {
      return this.pendingTasks.isEmpty();
   }

   /**
    * One tick: every actor advances, then only the head task does. Actors are copied to an array
    * first, so an advance that changes the actors list does not disturb the loop. An exception
    * from one actor skips the rest of the actors for this tick; a task exception goes to
    * reportError.
    */
   public void updateAll() {
      try {
         Tickable[] tasks = new Tickable[this.actors.size()];
         this.actors.copyInto(tasks);

         for (int i = 0; i < tasks.length; i++) {
            Tickable tmp = tasks[i];
            tmp.advance();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      try {
         if (this.pendingTasks.isEmpty()) {
            activeProgress = 0;
         } else {
            activeProgress = ((EffectGroup) this.pendingTasks.elementAt(0)).getType();
            ((EffectGroup) this.pendingTasks.elementAt(0)).advance();
         }
      } catch (Exception ex) {
         reportError(ex);
      }
   }

   /**
    * Replays each deferred input in order: it reads the input's scripts, ticks until pendingTasks
    * is empty, then clears damage texts so the replayed numbers never show. The drain loop ends
    * only once the tasks remove themselves from the shared queue.
    */
   public void flushPending() {
      for (int i = 0; i < this.queuedMessages.size(); i++) {
         ExtendedDataInput tmp = (ExtendedDataInput) this.queuedMessages.elementAt(i);
         this.scriptBuilder.readScripts(tmp);

         while (!this.pendingTasks.isEmpty()) {
            this.updateAll();
         }

         this.damageTexts.clear();
      }

      this.queuedMessages.removeAllElements();
   }

   /**
    * Invisible sprite used as the camera target; its width and height getters return the center x
    * and y of all slots, not sizes.
    */
   private class SlotBounds implements Sprite {
      int minX;
      int minY;
      int maxX;
      int maxY;

      public SlotBounds(int[][] slots) {
         this.minX = this.computeMinX(slots);
         this.minY = this.computeMinY(slots);
         this.maxX = this.computeMaxX(slots);
         this.maxY = this.computeMaxY(slots);
      }

      private int computeMinX(int[][] slots) {
         int mmin = 2147483647;

         for (int j = 0; j < slots.length; j++) {
            if (slots[j][0] < mmin) {
               mmin = slots[j][0];
            }
         }

         return mmin;
      }

      private int computeMinY(int[][] slots) {
         int mmin = 2147483647;

         for (int j = 0; j < slots.length; j++) {
            if (slots[j][1] < mmin) {
               mmin = slots[j][1];
            }
         }

         return mmin;
      }

      /**
       * Starts at 0 rather than at the first slot, so if every x is negative the maximum stays 0;
       * computeMaxY works the same way.
       */
      private int computeMaxX(int[][] slots) {
         int mx = 0;

         for (int j = 0; j < slots.length; j++) {
            if (slots[j][0] > mx) {
               mx = slots[j][0];
            }
         }

         return mx;
      }

      private int computeMaxY(int[][] M) {
         int my = 0;

         for (int j = 0; j < M.length; j++) {
            if (M[j][1] > my) {
               my = M[j][1];
            }
         }

         return my;
      }

      @Override
      public int getZOrder() {
         return 0;
      }

      @Override
      public void draw(Graphics g, int x, int y) {
      }

      /**
       * Example: minX 40 and maxX 300 give 40 + (260 >> 1) = 170.
       */
      @Override
      public int getWidth() {
         int tmp = this.maxX - this.minX;
         return this.minX + (tmp >> 1);
      }

      @Override
      public int getHeight() {
         int tmp = this.maxY - this.minY;
         return this.minY + (tmp >> 1);
      }
   }
}
