/*
 * Builds the skill grid screen: a framed panel whose slot list is filled from a server reply, with
 * input blocked behind a loading animation until that reply is parsed. SkillListHandler requests
 * and collects the list, draw hands it to SkillListView once loaded, and resetState repeats the
 * round trip after a successful unlock or delete. A slot tap leads to one of four flows: a detail
 * card, a buy confirmation, an unlock price query followed by a confirmation, or, after a 700 ms
 * hold, a delete confirmation. Every request goes out as command -37, and each reply handler's
 * prepare returns 219.
 */
package app.battle.deploy;

import app.audio.SoundEffects;
import game.ui.panel2.RechargeScreen;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.quest.BaseQuestScreen;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

// 技能一览表

public class SkillScreen extends Component {
   private SkillListView skillList;
   private TextLabel previewLabel;
   private ItemPanel frame;
   /**
    * Non-null while a list request is outstanding. While it is set, press, release and onReleased
    * ignore all input.
    */
   private LoadingAnimation loadingOverlay;
   /**
    * The latest list request; each new instance registers itself and sends its request when
    * constructed.
    */
   private SkillListHandler pendingHandler;

   public SkillScreen() {
      this.frame = new ItemPanel(808, 420);
      // Must come after frame is assigned, because SkillListView's constructor sizes itself from
      // frame.
      this.skillList = new SkillListView();
      this.frame.setRightPanel(this.skillList);
      this.frame.setListener(new Callback() {
         @Override
         public void onAction() {
            GameMain.removeScreen(SkillScreen.this);
            GameMain.pushScreen(new ExpeditionScreen());
         }
      });
      TextLabel title = new TextLabel(Fonts.fontSize24, "● 特技一览表");
      title.setBaseColor(0xffffff);
      this.frame.setLeftPanel(title);
      this.previewLabel = new TextLabel(Fonts.fontSize18, "小贴士：长按图标可删除特技");
      this.previewLabel.setBaseColor(0xffff00);
      this.loadingOverlay = new LoadingAnimation();
      this.pendingHandler = new SkillListHandler();
   }

   /**
    * Starts a fresh list request and brings back the overlay, so the grid is rebuilt from the
    * server. Input stays blocked until that reply arrives.
    */
   private void resetState() {
      this.loadingOverlay = new LoadingAnimation();
      this.pendingHandler = new SkillListHandler();
   }

   /**
    * Called every frame from draw. Once the pending handler has parsed its reply, the grid is
    * rebuilt from it and the overlay is dropped, which re-enables input. This runs once per
    * request, because the overlay check fails afterwards.
    */
   private void dismissLoadingIfReady() {
      if (this.loadingOverlay != null && this.pendingHandler.loaded) {
         this.skillList.applyListData(this.pendingHandler);
         this.loadingOverlay = null;
      }
   }

   @Override
   public void press(int x, int y) {
      if (this.loadingOverlay == null) {
         this.frame.press(x, y);
      }
   }

   @Override
   public void draw(Graphics canvas) {
      this.frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.frame.draw(canvas);
      this.previewLabel.place(this.frame.panel.getRight() - 240, this.frame.panel.getPosY() + 8, 10);
      this.previewLabel.draw(canvas);
      // Done before the overlay check, so the animation stops on the same frame the data is
      // applied.
      this.dismissLoadingIfReady();
      if (this.loadingOverlay != null) {
         this.loadingOverlay.draw(canvas);
      }
   }

   @Override
   public void release(int x, int y) {
      if (this.loadingOverlay == null) {
         this.frame.release(x, y);
      }
   }

   @Override
   public void onReleased(int x, int y) {
      if (this.loadingOverlay == null) {
         this.frame.onReleased(x, y);
      }
   }

   /**
    * Asks the player to confirm spending one 圣光之石 on a skill of non-zero type. It then sends the
    * purchase and swaps the returned skill into its slot.
    */
   private class BuyDialog extends BaseQuestScreen {
      private SkillData skill;

      public BuyDialog(SkillData target) {
         this.skill = target;
         super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
         StringBuffer message = new StringBuffer();
         message.append("¤ffffff").append("解锁该项需消耗『").append("¤FFE384").append("圣光之石").append("¤ffffff").append("』").append("¤00ff00").append("1").append("¤ffffff").append("个，确定这么做吗？");
         return message.toString();
      }

      /**
       * Confirm action: closes the dialog, shows the wait screen and sends sub-code 12 with the
       * skill id. BuyResultHandler hides the wait screen when the reply arrives.
       */
      @Override
      protected void getRight() {
         GameMain.removeScreen(this);

         try {
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new BuyResultHandler());
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput out = builder.getWriter();
            out.writeByte(12);
            out.writeLong(this.skill.getSkillId());
            builder.send((byte)-37);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onDetach() {
         GameMain.removeScreen(this);
      }

      private class BuyResultHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(219);
         }

         @Override
         public void handle(ByteArrayInputStream data) {
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput in = new ExtendedDataInput(data);
               // The first byte is skipped and the second is the status. Status 0 carries the new
               // skill record in the same field order as the list reply; 12 and 13 only raise a
               // message.
               in.readByte();
               switch (in.readByte()) {
                  case 0:
                     // 播放音效
                     SoundEffects.playSound((byte)6, 1);
                     // 替换新特技图标
                     SkillData newSkill = new SkillData();
                     // The new record is read field by field in this fixed order, and loadImages
                     // runs only after tier and type are set. The slot with the same id is then
                     // replaced in place.
                     newSkill.setSkillId(in.readLong());
                     newSkill.setName(in.readUTF());
                     newSkill.setCooldown(in.readLong());
                     newSkill.setTier(in.readShort());
                     newSkill.setType(in.readByte());
                     newSkill.setVisible(in.readBoolean());
                     newSkill.loadImages();
                     SkillScreen.this.skillList.replaceSkill(newSkill);
                     break;
                  case 12:
                     // 该特技不存在
                     Fonts.broadcastMessage("该特技不存在", 2);
                     break;
                  case 13:
                     Fonts.broadcastMessage("您的¤FFE384『圣光之石¤ffffff』不足", 2);
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Reached after any status and after parse exceptions alike, so the wait screen from
            // getRight is removed.
            Fonts.hideWaitScreen();
         }
      }
   }

   /**
    * Two-step unlock for a locked empty slot. The constructor asks the server for the price, and
    * the dialog appears only once that reply arrives. Confirming then sends the unlock itself.
    */
   private class UnlockDialog extends BaseQuestScreen {
      private int goldCost;
      private int gemCost;
      private int level;

      /**
       * pos is the zero-based slot index. The caller has already shown the wait screen, and the
       * result handler hides it.
       */
      public UnlockDialog(int pos) {
         this.level = pos;

         try {
            GameMain.screenFont.registerHandler(new UnlockResultHandler());
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput out = builder.getWriter();
            out.writeByte(14);
            out.writeInt(pos);
            builder.send((byte)-37);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected String getTitle() {
         StringBuffer message = new StringBuffer();
         // The position is shown one-based, and '$' separates the two text parts. Each price
         // appears only when above zero: gold 500 and gems 10 give the gold entry, a '、', then the
         // gem entry.
         message.append("解锁位置：" + (this.level + 1));
         message.append('$');
         message.append("价格：");
         if (this.goldCost > 0) {
            message.append("¤FFD700");
            message.append("金币x" + this.goldCost);
            message.append("¤ffffff");
            message.append("、");
         }

         if (this.gemCost > 0) {
            message.append("¤6666cc");
            message.append("宝石x" + this.gemCost);
         }

         return message.toString();
      }

      @Override
      protected void getRight() {
         GameMain.removeScreen(this);
         Fonts.showWaitScreen();

         try {
            // A new handler is registered here because the previous one unregistered itself on the
            // price reply.
            GameMain.screenFont.registerHandler(new UnlockResultHandler());
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput out = builder.getWriter();
            out.writeByte(15);
            out.writeInt(this.level);
            builder.send((byte)-37);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onDetach() {
         GameMain.removeScreen(this);
      }

      private class UnlockResultHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(219);
         }

         @Override
         public void handle(ByteArrayInputStream data) {
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput in = new ExtendedDataInput(data);
               // Unlike the other handlers, this one reads the first byte as the sub-code. 14 is
               // the price reply and 15 the unlock result, each followed by its own status byte.
               switch (in.readByte()) {
                  case 14:
                     switch (in.readByte()) {
                        case 0:
                           // The prices are stored before the dialog is centred and pushed, so
                           // getTitle shows them from its first frame.
                           UnlockDialog.this.goldCost = in.readInt();
                           UnlockDialog.this.gemCost = in.readInt();
                           UnlockDialog.this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                           GameMain.pushScreen(UnlockDialog.this);
                           break;
                        case 16:
                           Fonts.broadcastMessage("解锁异常", 2);
                           break;
                        default:
                           Fonts.broadcastMessage("未知错误", 2);
                     }
                     break;
                  case 15:
                     switch (in.readByte()) {
                        case 0:
                           SoundEffects.playSound((byte)6, 1);
                           // A successful unlock reloads the whole list rather than patching one
                           // slot; statuses 2 and 3 open the recharge screen with different
                           // arguments.
                           SkillScreen.this.resetState();
                           break;
                        case 2:
                           GameMain.pushScreen(new RechargeScreen(1));
                           break;
                        case 3:
                           GameMain.pushScreen(new RechargeScreen(0));
                           break;
                        case 16:
                           Fonts.broadcastMessage("解锁异常", 2);
                           break;
                        default:
                           Fonts.broadcastMessage("未知错误", 2);
                     }
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            Fonts.hideWaitScreen();
         }
      }
   }

   /**
    * Confirms deleting the skill of a long-pressed slot and reloads the list on success.
    */
   private class DeleteDialog extends BaseQuestScreen {
      private SkillData skill;

      public DeleteDialog(SkillData target) {
         this.skill = target;
         super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
         StringBuffer message = new StringBuffer();
         // Only type 0 skills are named in the prompt; other types get a generic question.
         if (skill.getType() == 0) {
            message.append("删除『");
            message.append("¤ffff00");
            message.append(skill.getName());
            message.append("¤ffffff");
            message.append("』，确定吗？");
         } else {
            message.append("删除该特技，确定吗？");
         }

         return message.toString();
      }

      @Override
      protected void getRight() {
         GameMain.removeScreen(this);

         try {
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new DeleteResultHandler());
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput out = builder.getWriter();
            // Sends sub-code 16 with the skill id; DeleteResultHandler handles the reply.
            out.writeByte(16);
            out.writeLong(this.skill.getSkillId());
            builder.send((byte)-37);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onDetach() {
         GameMain.removeScreen(this);
      }

      private class DeleteResultHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(219);
         }

         @Override
         public void handle(ByteArrayInputStream data) {
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput in = new ExtendedDataInput(data);
               in.readByte();
               // After the skipped first byte, status 0 triggers a reload and 1 shows a failure
               // message. Any other value changes nothing.
               switch (in.readByte()) {
                  case 0:
                     SkillScreen.this.resetState();
                     break;
                  case 1:
                     Fonts.broadcastMessage("删除失败", 2);
                     break;
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            Fonts.hideWaitScreen();
         }
      }
   }

   // 长按计时器
   private class LongPressTimer {
      public long startTime = System.currentTimeMillis();
      private SkillSlot skillSlot;
      private boolean fired;

      public LongPressTimer(SkillSlot slot) {
         this.skillSlot = slot;
      }

      /**
       * Polled every frame from SkillListView.draw. After more than 700 ms it fires once, opening
       * the delete dialog and clearing the slot's pressed state. A release before then drops the
       * timer in SkillListView.release, so it never fires.
       */
      public void tryFire() {
         if (!this.fired && System.currentTimeMillis() - this.startTime > 700L) {
            this.fired = true;
            GameMain.pushScreen(new SkillScreen.DeleteDialog(this.skillSlot.getSkill()));
            this.skillSlot.setPressed(false);
         }

      }
   }

   /**
    * Collects the list reply. loaded becomes true once handle finishes, even on a non-zero status
    * or a parse exception; in that case the counts stay 0 and the grid comes up empty.
    */
   private class SkillListHandler implements MessageHandler {
      public boolean loaded;
      public int slotCount;
      public int unlockedCount;
      public Vector skills = new Vector();

      public SkillListHandler() {
         GameMain.screenFont.registerHandler(this);

         try {
            // Construction alone starts the request: command -37 with value 13, sent after
            // registration.
            GameMain.screenFont.sendCommandWithValue((byte)-37, (byte)13);
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      @Override
      public String prepare() {
         return String.valueOf(219);
      }

      @Override
      public void handle(ByteArrayInputStream data) {
         GameMain.screenFont.unregisterHandler(this.prepare());

         try {
            ExtendedDataInput in = new ExtendedDataInput(data);
            in.readByte();
            switch (in.readByte()) {
               case 0:
                  this.slotCount = in.readInt();
                  this.unlockedCount = in.readInt();
                  short count = in.readShort();

                  for(int i = 0; i < count; ++i) {
                     SkillData skill = new SkillData();
                     skill.setSkillId(in.readLong());
                     skill.setName(in.readUTF());
                     skill.setCooldown(in.readLong());
                     skill.setTier(in.readShort());
                     skill.setType(in.readByte());
                     skill.setVisible(in.readBoolean());
                     skill.loadImages();
                     // Type 0 skills are appended in reply order, while any other type is inserted
                     // at the front. For arrivals A (type 1), B (type 0), C (type 2), the list
                     // becomes C, A, B.
                     if (skill.getType() == 0) {
                        this.skills.addElement(skill);
                     } else {
                        this.skills.insertElementAt(skill, 0);
                     }
                  }
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.loaded = true;
      }
   }

   /**
    * Grid of SkillSlot cells, ten per row and 72 px apart. It routes taps to a flow according to
    * slot state and drives the long-press timer from draw.
    */
   private class SkillListView extends Sprite {
      private Vector slots;
      private LongPressTimer pendingTap;
      private TextLabel emptyLabel;

      public SkillListView() {
         // Keeps its current position and alignment, and takes the frame's size minus 72 px in
         // width and 144 px in height.
         super.setRect(super.posX, super.posY, SkillScreen.this.frame.getWidth() - 72, SkillScreen.this.frame.getHeight() - 72 - 72, super.alignment);
         this.slots = new Vector();
         this.emptyLabel = new TextLabel(Fonts.fontSize20, "加载中…");
         this.emptyLabel.setBaseColor(0xc0c0c0);
      }

      @Override
      public void press(int x, int y) {
         for(int i = 0; i < this.slots.size(); ++i) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(i);
            if (slot.isInside(x, y)) {
               slot.setPressed(true);
               // Only the first slot under the point is pressed, and a long-press timer starts
               // only if that slot has a skill and is not ready.
               if (slot.getSkill() != null && !slot.isReady()) {
                  this.pendingTap = new SkillScreen.LongPressTimer(slot);
               }
               break;
            }
         }

      }

      /**
       * Rebuilds every slot. Indexes below unlockedCount start unlocked and the rest locked.
       * Skills then bind to slots 0 onward in list order, and each skill's visible flag replaces
       * the slot's locked flag. With 20 slots, 12 unlocked and 3 skills, slots 0 to 2 hold skills,
       * 3 to 11 are empty, and 12 to 19 show locks.
       */
      public void applyListData(SkillListHandler data) {
         this.slots.removeAllElements();
         SkillSlot[] slotArray = new SkillSlot[data.slotCount];

         int i;
         for(i = 0; i < slotArray.length; ++i) {
            slotArray[i] = new SkillSlot();
            if (i < data.unlockedCount) {
               slotArray[i].setSelected(false);
            } else {
               slotArray[i].setSelected(true);
            }

            this.slots.add(slotArray[i]);
         }

         for(i = 0; i < data.skills.size(); ++i) {
            slotArray[i].bindSkill((SkillData)data.skills.elementAt(i));
         }

      }

      /**
       * Matches by skill id. The new slot is inserted at the old index before the old one is
       * removed, so the grid position is kept. Its lock state comes from the new skill's visible
       * flag.
       */
      public void replaceSkill(SkillData newSkill) {
         for(int i = 0; i < this.slots.size(); ++i) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(i);
            if (slot.getSkill().getSkillId() == newSkill.getSkillId()) {
               SkillSlot newSlot = new SkillSlot();
               newSlot.bindSkill(newSkill);
               this.slots.insertElementAt(newSlot, i);
               this.slots.remove(slot);
               break;
            }
         }

      }

      @Override
      public void draw(Graphics canvas) {
         for(int i = 0; i < this.slots.size(); ++i) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(i);
            // The column is i % 10 and the row i / 10, both stepping 72 px. Index 13 lands 36 +
            // 216 px from the left and 72 px below the top.
            slot.place(this.getLeft() + 36 + i % 10 * 72, this.getTop() + i / 10 * 72, 17);
            slot.draw(canvas);
         }

         if (this.slots.isEmpty()) {
            this.emptyLabel.place(this.getPosX(), this.getPosY(), 3);
            this.emptyLabel.draw(canvas);
         }

         if (this.pendingTap != null) {
            this.pendingTap.tryFire();
         }

      }

      @Override
      public void release(int x, int y) {
         for(int i = 0; i < this.slots.size(); ++i) {
            SkillSlot slot = (SkillSlot)this.slots.elementAt(i);
            // A tap counts only on the slot under the release point while getNormalImage holds. An
            // empty locked slot starts the unlock price query. A bound slot that is not ready
            // opens the buy dialog for non-zero types, or the detail card for type 0. Empty
            // unlocked slots and ready bound slots do nothing.
            if (slot.getNormalImage() && slot.isInside(x, y)) {
               if (slot.getSkill() == null) {
                  if (slot.isReady()) {
                     Fonts.showWaitScreen();
                     new SkillScreen.UnlockDialog(i);
                  }
               } else if (!slot.isReady()) {
                  if (slot.getSkill().getType() != 0) {
                     // 购买特技（解锁）
                     GameMain.pushScreen(new SkillScreen.BuyDialog(slot.getSkill()));
                  } else {
                     // 显示特技详情
                     Image icon = slot.getSkill().getIcon();
                     String name = slot.getSkill().getName();
                     String desc = slot.getSkill().getDescription();
                     GameMain.pushScreen(new SkillConfirmDialog(icon, name, desc));
                  }
               }
            }

            slot.setPressed(false);
         }

         // Any release unpresses every slot and drops the timer, so a hold shorter than 700 ms
         // never opens the delete dialog.
         this.pendingTap = null;
      }
   }
}
