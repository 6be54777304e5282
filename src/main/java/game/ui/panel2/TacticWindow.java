/*
 * Builds a window where tactical skill slots are filled with skills and each filled slot gets a
 * target rule; the whole setup is sent to the server when the window is closed. The constructor
 * starts two separate loads. SkillLoader asks over command -5 for the saved slot assignments and
 * unlock costs. SetupData gathers the skills that may be placed, either from a command 73 reply or
 * from a player data packet. Each reply hands its data to the TacticPanel view, and the loading
 * overlay is dropped on the first draw after both have finished. In the view, the left
 * TacticalList holds the slots, the right pane switches between SkillList and TargetList, and
 * SetButton and ConfirmButton swap places to move between those two modes.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.arena.PlayerDataPacket;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.model.Channel;
import app.model.ExtendedConfig;
import game.state.GameState;
import game.state.SkillTable;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import game.lottery.CardView;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import ui.panel.GemLabel;
import app.ui.widget.CheckBox2;
import app.ui.frame.NinePatch;
import app.level.Level2Badge;
import app.game2.TimedBar;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import app.map.BattleScene;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

/**
 * UI panel for configuring tactical (combat) skills.
 * Displays a two-column layout: tactical skill slots (left) and available skills or target rules (right).
 * Supports loading and saving skill configurations and choosing the target rule of a slot.
 */
public class TacticWindow extends Component {
   /**
    * Sent as the int after the sub-operation byte in every -5 request (load 0, save 1, unlock 2).
    * It is also passed to SetupData, which compares it with the current player's userId to choose
    * where the skill list comes from.
    */
   private int level;
   private TacticPanel view;
   /**
    * Drawn over the view until tryFinishLoad sets it to null, so null here means both loads have
    * finished.
    */
   private LoadingAnimation overlay;
   /**
    * Shared skill lookup. The SetupData handlers call setType, setSize, setCount, setDepth and
    * setEnabled on the Channel objects getSkill returns, and the skill list shows those same
    * objects.
    */
   private SkillTable itemTable;
   private SetupData skillSelect;
   private SkillLoader pending;

   public TacticWindow(int level) {
      this.level = level;
      // The order of these assignments matters. The view comes first because the reply handlers
      // call applyLoader and showSetup on it. itemTable must exist before SetupData, whose
      // constructor reads skills 31 and 15 from it at once.
      this.view = new TacticPanel();
      this.overlay = new LoadingAnimation();
      this.itemTable = new SkillTable();
      this.skillSelect = new SetupData(level);
      this.pending = new SkillLoader(level);
   }

   /**
    * Returns the tactical name for the skill's number and mode,
    * falling back to the skill's own name.
    */
   private String skillDisplayName(Channel skill) {
      // Only numbers 18 to 27 with mode 1 or 2 have a tactical name. For example, number 20 with
      // mode 2 returns 冰麟, while number 20 with mode 0, or number 17 with any mode, ends the
      // switch and returns getName(). A case whose mode matches neither branch breaks out the same
      // way; case 27 simply reaches the end of the switch.
      switch(skill.getNumber()) {
         case 18:
            if(skill.getMode() == 1) {
               return "烈焰术";
            }

            if(skill.getMode() == 2) {
               return "地狱火";
            }
            break;
         case 19:
            if(skill.getMode() == 1) {
               return "狂风术";
            }

            if(skill.getMode() == 2) {
               return "复仇风暴";
            }
            break;
         case 20:
            if(skill.getMode() == 1) {
               return "冰冻术";
            }

            if(skill.getMode() == 2) {
               return "冰麟";
            }
            break;
         case 21:
            if(skill.getMode() == 1) {
               return "流星雨";
            }

            if(skill.getMode() == 2) {
               return "虚空流星";
            }
            break;
         case 22:
            if(skill.getMode() == 1) {
               return "猛毒";
            }

            if(skill.getMode() == 2) {
               return "毒云术";
            }
            break;
         case 23:
            if(skill.getMode() == 1) {
               return "睡眠术";
            }

            if(skill.getMode() == 2) {
               return "沉睡之云";
            }
            break;
         case 24:
            if(skill.getMode() == 1) {
               return "石之诅咒";
            }

            if(skill.getMode() == 2) {
               return "凝视之眼";
            }
            break;
         case 25:
            if(skill.getMode() == 1) {
               return "狂躁术";
            }

            if(skill.getMode() == 2) {
               return "神经控制";
            }
            break;
         case 26:
            if(skill.getMode() == 1) {
               return "恢复之泉";
            }

            if(skill.getMode() == 2) {
               return "大地复苏";
            }
            break;
         case 27:
            if(skill.getMode() == 1) {
               return "圣水术";
            }

            if(skill.getMode() == 2) {
               return "洁净仪式";
            }
      }

      return skill.getName();
   }

   /**
    * For id 1049, returns copies of the fire, wind, ice and meteor skills (18-21)
    * renamed to their mode 1 tactical names; otherwise an empty vector.
    */
   private Vector filterSkills(Vector skills, int id) {
      // Only id 1049 produces results. Every skill in the input numbered 18 to 21 adds one renamed
      // Channel, so an input holding two number-18 skills yields two entries. Any other id returns
      // an empty vector, and the callers then add nothing.
      Vector result = new Vector();
      if(id == 1049) {
         for(int i = 0; i < skills.size(); ++i) {
            Channel skill = (Channel)skills.elementAt(i);
            String title = "";
            boolean valid = false;
            // Every match gets mode 1, so only the mode 1 names (烈焰术, 狂风术, 冰冻术, 流星雨) appear here.
            // Numbers 22 to 27 are not matched.
            switch(skill.getNumber()) {
               case 18:
                  title = "烈焰术";
                  valid = true;
                  break;
               case 19:
                  title = "狂风术";
                  valid = true;
                  break;
               case 20:
                  title = "冰冻术";
                  valid = true;
                  break;
               case 21:
                  title = "流星雨";
                  valid = true;
            }

            if(valid) {
               // setName and setMode are applied to the object made by new Channel(skill), not to
               // the skill found in the input vector.
               Channel copy = new Channel(skill);
               copy.setName(title);
               copy.setMode((byte)1);
               result.addElement(copy);
            }
         }
      }

      return result;
   }

   /**
    * The loader's slots (SkillEntry objects) and thresholds (Integer costs) are passed to the
    * view, which rebuilds the left slot list from them.
    */
   private void applyLoader(SkillLoader loader) {
      this.view.loadSkills(loader.slots, loader.thresholds);
   }

   private void showSetup(SetupData setup) {
      this.view.showSetup(setup);
   }

   /**
    * Maps an id between 100 and 119 to a tactical skill number and mode and returns
    * a renamed copy of the matching skill from the list, or null.
    */
   private Channel findSkill(Vector skills, int id) {
      // number starts at 18 and mode at 2. Cases that set only a name therefore keep mode 2, and
      // cases 100 and 101 keep number 18. Example: id 107 sets number 20 and name 冰麟 and keeps
      // mode 2, while id 106 also sets mode 1. The id order does not follow number order: 104 and
      // 105 map to 21 but 106 and 107 to 20, and 110 and 111 map to 24 but 112 and 113 to 23.
      int number = 18;
      int mode = 2;
      // Ids 99 and below, or 120 and above, return null before any lookup.
      if(id <= 99 || id >= 120) {
         return null;
      } else {
         String name = "";
         switch(id) {
            case 100:
               name = "烈焰术";
               mode = 1;
               break;
            case 101:
               name = "地狱火";
               break;
            case 102:
               number = 19;
               name = "狂风术";
               mode = 1;
               break;
            case 103:
               number = 19;
               name = "复仇风暴";
               break;
            case 104:
               number = 21;
               name = "流星雨";
               mode = 1;
               break;
            case 105:
               number = 21;
               name = "虚空流星";
               break;
            case 106:
               number = 20;
               name = "冰冻术";
               mode = 1;
               break;
            case 107:
               number = 20;
               name = "冰麟";
               break;
            case 108:
               number = 22;
               name = "猛毒";
               mode = 1;
               break;
            case 109:
               number = 22;
               name = "毒云术";
               break;
            case 110:
               number = 24;
               name = "石之诅咒";
               mode = 1;
               break;
            case 111:
               number = 24;
               name = "凝视之眼";
               break;
            case 112:
               number = 23;
               name = "睡眠术";
               mode = 1;
               break;
            case 113:
               number = 23;
               name = "沉睡之云";
               break;
            case 114:
               number = 25;
               name = "狂躁术";
               mode = 1;
               break;
            case 115:
               number = 25;
               name = "神经控制";
               break;
            case 116:
               number = 26;
               name = "恢复之泉";
               mode = 1;
               break;
            case 117:
               number = 26;
               name = "大地复苏";
               break;
            case 118:
               number = 27;
               name = "圣水术";
               mode = 1;
               break;
            case 119:
               number = 27;
               name = "洁净仪式";
               break;
            default:
               mode = 0;
               number = 0;
         }

         if(number == 0) {
            return null;
         } else {
            // The id parameter is reused as the loop index, because number, mode and name now hold
            // everything needed. The first skill in list order with the wanted number is the one
            // renamed, and later skills with that number are not examined. If none matches, null
            // is returned.
            for(id = 0; id < skills.size(); ++id) {
               Channel item = (Channel)skills.elementAt(id);
               if(item.getNumber() == number) {
                  // The name and mode are set on new Channel(item), so the skill found in the list
                  // is not itself renamed.
                  Channel copy = new Channel(item);
                  copy.setName(name);
                  copy.setMode((byte)mode);
                  return copy;
               }
            }

            return null;
         }
      }
   }

   /**
    * Rules 1 to 14 have texts: 1 the target the player picked, 2 and 3 highest and lowest health,
    * 4 and 5 highest and lowest mana, 6 a random target, 7 to 13 one class each, and 14 the player
    * themselves. Any other value, including 0, gives an empty string, which ActiveSlot shows as "<
    * >".
    */
   private String describeTargetRule(int rule) {
      String text = "";
      switch(rule) {
         case 1:
            text = "选择玩家选取的目标";
            break;
         case 2:
            text = "选择生命值最高的目标";
            break;
         case 3:
            text = "选择生命值最低的目标";
            break;
         case 4:
            text = "选择法力值最高的目标";
            break;
         case 5:
            text = "选择法力值最低的目标";
            break;
         case 6:
            text = "随机选择目标";
            break;
         case 7:
            text = "选择法师职业的目标";
            break;
         case 8:
            text = "选择牧师职业的目标";
            break;
         case 9:
            text = "选择战士职业的目标";
            break;
         case 10:
            text = "选择术士职业的目标";
            break;
         case 11:
            text = "选择圣骑士职业的目标";
            break;
         case 12:
            text = "选择游侠职业的目标";
            break;
         case 13:
            text = "选择游荡者职业的目标";
            break;
         case 14:
            text = "选择玩家本身为目标";
      }

      return text;
   }

   /**
    * Called at the end of every draw. The overlay is removed only when SetupData.ready and
    * SkillLoader.loaded are both true, and once it is null the check stops at the first test. If a
    * reply never comes, or its handler throws before setting its flag, the overlay keeps being
    * drawn.
    */
   private void tryFinishLoad() {
      if(this.overlay != null && this.skillSelect != null && this.skillSelect.ready && this.pending != null && this.pending.loaded) {
         this.overlay = null;
      }

   }

   /**
    * Removes this window through GameMain.removeScreen. CloseButton calls it before it builds and
    * sends the save request.
    */
   private void showWindow() {
      GameMain.removeScreen(this);
   }

   /**
    * Presses outside the view are ignored, whereas release and onReleased below are always
    * forwarded. A drag that started inside and ends outside therefore still reaches the lists.
    */
   public void press(int x, int y) {
      if(this.view.isInside(x, y)) {
         this.view.press(x, y);
      }

   }

   public void draw(Graphics g) {
      // The view is re-centred on the screen every frame, so it follows any change to
      // GameCanvas.screenWidth or screenHeight. The overlay is drawn after it so that it covers
      // the panel.
      this.view.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.view.draw(g);
      if(this.overlay != null) {
         this.overlay.draw(g);
      }

      // The check runs after drawing, so the overlay is still painted in the frame in which both
      // loads complete and disappears from the next one.
      this.tryFinishLoad();
   }

   public void release(int x, int y) {
      this.view.release(x, y);
   }

   public void onReleased(int x, int y) {
      this.view.onReleased(x, y);
   }

   /**
    * Tactical slot entry: a skill, the index of its slot and its target rule.
    */
   private class SkillEntry {
      /**
       * index is the 1-based slot number set by ActiveSlot.bindEntry. level holds the target rule
       * id, which describeTargetRule turns into text and CloseButton writes as one byte. skill is
       * the Channel placed in the slot.
       */
      private int index;
      /**
       * The default 6 is the random-target rule. Both constructor callers pass a value anyway:
       * addSkill passes 6 and LoadResponse passes the saved rule byte.
       */
      private byte level = 6;
      private Channel skill;

      public SkillEntry(Channel skill, int level) {
         this.skill = skill;
         this.level = (byte)level;
      }

      public int getIndex() {
         return this.index;
      }

      public void setIndex(int index) {
         this.index = index;
      }

      /**
       * Returns the slot's Channel. Callers use it for the icon file, display name, type badge,
       * and the mode and number bytes written on save.
       */
      public Channel onClaim() {
         return this.skill;
      }

      public void setLevel(int level) {
         this.level = (byte)level;
      }

      public int getLevel() {
         return this.level;
      }
   }

   /**
    * Dialog prompting player to confirm unlocking a tactical slot using gems.
    */
   private class UnlockDialog extends BaseQuestScreen {
      /**
       * Gem cost of the slot being unlocked. It appears only in the title; the unlock request
       * sends level, not the cost.
       */
      private int cost;

      public UnlockDialog(int cost) {
         this.cost = cost;
         // Centred on the screen with the same placement call the main window uses in draw.
         this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      /**
       * Removes this dialog through GameMain.removeScreen. Both the confirm path and onDetach use
       * it, so the dialog goes away on either route.
       */
      private void reopen() {
         GameMain.removeScreen(this);
      }

      protected String getTitle() {
         return new StringBuffer().append("是否消耗").append("\u00a46666cc").append(this.cost + "宝石").append("\u00a4FFFFFF").append("开启？").toString();
      }

      /**
       * Shows the wait screen and registers UnlockResponse before the request is sent, so the
       * reply has a handler when it arrives. It then sends command -5 with sub-operation 2 and
       * level. The dialog is removed at once, and the wait screen stays until
       * UnlockResponse.handle hides it.
       */
      public void getRight() {
         Fonts.showWaitScreen();

         try {
            GameMain.screenFont.registerHandler(new UnlockResponse());
            ByteArrayOutputStream outcome = new ByteArrayOutputStream();
            ExtendedDataOutput out = new ExtendedDataOutput(outcome);
            out.writeByte(2);
            out.writeInt(TacticWindow.this.level);
            byte[] data = outcome.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte)-5, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.reopen();
      }

      protected void onDetach() {
         this.reopen();
      }

      /**
       * Handles the unlock reply under key "251", the same key the load and save replies in this
       * file use. It hides the wait screen and unregisters itself before parsing, so a reply that
       * fails to parse still releases both.
       */
      private class UnlockResponse implements MessageHandler {
         public String prepare() {
            return String.valueOf(251);
         }

         public void handle(ByteArrayInputStream input) {
            Fonts.hideWaitScreen();
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput in = new ExtendedDataInput(input);
               // The first byte is read and ignored. The second is the status: 0 is success, and
               // any other value shows the not-enough-gems message without changing any slot.
               in.readByte();
               switch(in.readByte()) {
                  case 0:
                     Fonts.broadcastMessage("开启成功", 2);
                     // On success the view's unlockable slot becomes an open slot and the next
                     // plainly locked slot becomes unlockable (see shiftSlots). GameState.sync()
                     // is called afterwards.
                     TacticWindow.this.view.canvas.tacticalPanel.shiftSlots();
                     GameState.sync();
                     break;
                  default:
                     Fonts.broadcastMessage("您的宝石不足，充值就能获得宝石哦！", 2);
               }

               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Requests the tactical slot assignments and the slot unlock costs from the server.
    */
   private class SkillLoader {
      /**
       * Set only after applyLoader returns. tryFinishLoad needs this together with SetupData.ready
       * to remove the overlay.
       */
      public boolean loaded = false;
      /**
       * slots holds SkillEntry objects in reply order. thresholds holds one Integer per slot;
       * rebuildSlots treats a positive value as that slot's gem cost and zero or below as an open
       * slot.
       */
      private Vector slots = new Vector();
      private Vector thresholds = new Vector();

      /**
       * The request goes out as soon as the loader is built, which happens inside TacticWindow's
       * constructor. Sub-operation 0 asks for the saved slots of level. The handler is registered
       * before sending.
       */
      public SkillLoader(int level) {
         try {
            GameMain.screenFont.registerHandler(new LoadResponse());
            ByteArrayOutputStream outcome = new ByteArrayOutputStream();
            ExtendedDataOutput out = new ExtendedDataOutput(outcome);
            out.writeByte(0);
            out.writeInt(level);
            byte[] data = outcome.toByteArray();
            GameMain.screenFont.sendCommandWithData((byte)-5, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      private class LoadResponse implements MessageHandler {
         public String prepare() {
            return String.valueOf(251);
         }

         /**
          * Reply layout: one ignored byte, a slot-count byte, three bytes per slot (mode, skill
          * id, rule), then a cost-count byte followed by that many ints. Example: count 2 with (1,
          * 18, 6) and (2, 20, 3), then costs 0, 0, 50, 80. This gives two SkillEntry objects and
          * four thresholds, which rebuildSlots turns into two open slots, one unlockable slot
          * costing 50 and one locked slot costing 80.
          */
         public void handle(ByteArrayInputStream input) {
            try {
               ExtendedDataInput in = new ExtendedDataInput(input);
               in.readByte();
               // The count is a signed byte, so a value above 127 reads as negative and the loop
               // below does not run.
               byte count = in.readByte();

               for(int i = 0; i < count; ++i) {
                  byte mode = in.readByte();
                  // Masking with 255 turns the signed byte into 0 to 255, so ids from 128 up are
                  // looked up as positive numbers. CloseButton writes getNumber() back as a single
                  // byte in this position.
                  int id = in.readByte() & 255;
                  byte level = in.readByte();
                  Channel skill = TacticWindow.this.itemTable.getSkill(id);
                  // Ids that itemTable does not know are skipped. Later entries then move up one
                  // place, because rebuildSlots binds entries to slots by position in this vector.
                  if(skill != null) {
                     Channel copy = new Channel(skill);
                     // The saved mode is set on new Channel(skill) rather than on the object held
                     // by itemTable.
                     copy.setMode(mode);
                     SkillLoader.this.slots.addElement(new SkillEntry(copy, level));
                  }
               }

               byte thresholdCount = in.readByte();

               for(int i = 0; i < thresholdCount; ++i) {
                  SkillLoader.this.thresholds.addElement(new Integer(in.readInt()));
               }

               in.close();
               // applyLoader runs before loaded is set. An exception anywhere above skips both,
               // and the handler is still unregistered after the catch.
               TacticWindow.this.applyLoader(SkillLoader.this);
               SkillLoader.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }
   }

   /**
    * Collects the skills that can be put into tactical slots, either from the own
    * skill data or from the player data packet of the given id.
    */
   private class SetupData {
      public boolean ready;
      public Vector skills = new Vector();

      /**
       * level is compared with the current player's userId. If they are equal, the skills come
       * from a command 73 reply handled by SetupResponse. Otherwise a SetupReader is registered
       * and PlayerDataPacket.onIndexChanged(level) is called, and the packet is parsed in
       * SetupReader.handle.
       */
      public SetupData(int level) {
         // Skills 31 and 15 always head the list, in that order, each given type 1, size 100 and
         // count 100. The setters act on the objects getSkill returned, since no new Channel is
         // made here. The reply handlers only append after these two.
         Channel item = TacticWindow.this.itemTable.getSkill(31);
         item.setType((byte)1);
         item.setSize(100);
         item.setCount(100);
         Channel copy = TacticWindow.this.itemTable.getSkill(15);
         copy.setType((byte)1);
         copy.setSize(100);
         copy.setCount(100);
         this.skills.addElement(item);
         this.skills.addElement(copy);
         if(level == BattleScene.player.userId) {
            try {
               GameMain.screenFont.registerHandler(new SetupResponse());
               GameMain.screenFont.sendCommand((byte)73);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            GameMain.screenFont.registerHandler(new SetupReader());
            PlayerDataPacket.onIndexChanged(level);
         }

      }

      /**
       * Reads another player's data packet. onConfigLoaded is left empty, and handle takes only
       * the skill blocks from the packet.
       */
      private class SetupReader extends PlayerDataPacket {
         public void onConfigLoaded(ExtendedConfig g) {
         }

         /**
          * Skips the player fields around the skill data and reads the enabled,
          * listed, tactical and added skills.
          */
         public void handle(ByteArrayInputStream ins) {
            try {
               // The fields before and after the skill blocks are read only to skip them; the
               // field order must match the packet exactly.
               ExtendedDataInput in = new ExtendedDataInput(ins);
               in.readInt();
               in.readInt();
               in.readUTF();
               // The byte read here sizes an array whose ints are read only to move past them.
               int[] icon = new int[in.readByte()];

               for(int i = 0; i < icon.length; ++i) {
                  icon[i] = in.readInt();
               }

               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readUTF();
               // The class name is looked up and the result is discarded. Only the read itself
               // matters, for the stream position.
               ClassPalette.getIdByName(in.readUTF());
               in.readByte();
               in.readByte();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               // Enabled block: each id marks its itemTable skill as enabled. These ids are not
               // added to the skill list.
               byte enabledCount = in.readByte();

               for(int i = 0; i < enabledCount; ++i) {
                  short sid = in.readShort();
                  TacticWindow.this.itemTable.getSkill(sid).setEnabled(true);
               }

               byte listCount = in.readByte();

               // Listed block: each skill is looked up in the getSkills() map under the decimal
               // string of its id. It is given type, size, count and an unsigned-byte depth, then
               // appended. A byte such as -56 becomes depth 200.
               for(int i = 0; i < listCount; ++i) {
                  short sid = in.readShort();
                  Channel skill = TacticWindow.this.itemTable.getSkills().get(String.valueOf(sid));
                  skill.setType(in.readByte());
                  skill.setSize(in.readInt());
                  skill.setCount(in.readInt());
                  skill.setDepth((short)(in.readByte() & 255));
                  SetupData.this.skills.addElement(skill);
               }

               // Tactical block. filterSkills and findSkill search SetupData.skills as it stands
               // at this point, so they see only the two fixed skills, the listed block and copies
               // added by earlier ids in this loop. Example: id 101 finds the first number-18
               // skill already collected and appends a copy named 地狱火 with mode 2.
               short slotCount = in.readShort();

               for(int i = 0; i < slotCount; ++i) {
                  short sid = in.readShort();
                  // The skill under the raw id gets type 1 whether or not any copy is added below.
                  TacticWindow.this.itemTable.getSkill(sid).setType((byte)1);
                  Vector matches = TacticWindow.this.filterSkills(SetupData.this.skills, sid);
                  if(!matches.isEmpty()) {
                     for(int j = 0; j < matches.size(); ++j) {
                        SetupData.this.skills.addElement(matches.elementAt(j));
                     }
                  }

                  Channel skill = TacticWindow.this.findSkill(SetupData.this.skills, sid);
                  if(skill != null) {
                     SetupData.this.skills.addElement(skill);
                  }
               }

               byte setCount = in.readByte();

               // Added block: type is raised by addType rather than replaced, and depth is taken
               // as an unsigned byte. The skill is appended only if indexOf does not find it and
               // getStatus() is 1, so a skill already taken from the listed block is not listed
               // twice.
               for(int i = 0; i < setCount; ++i) {
                  short sid = in.readShort();
                  byte addType = in.readByte();
                  byte depth = in.readByte();
                  Channel skill = TacticWindow.this.itemTable.getSkill(sid);
                  skill.setType((byte)(addType + skill.getType()));
                  skill.setDepth((short)(depth & 255));
                  if(SetupData.this.skills.indexOf(skill) == -1 && skill.getStatus() == 1) {
                     SetupData.this.skills.addElement(skill);
                  }
               }

               // These trailing fields are read only to finish the packet. None of the values is
               // kept.
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readShort();
               in.readByte();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readInt();
               in.readByte();
               in.close();
               // The view gets the list before ready is set, so the overlay cannot disappear
               // before the chips exist.
               TacticWindow.this.showSetup(SetupData.this);
               SetupData.this.ready = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Unregistered after the catch, so the handler is removed whether parsing succeeded or
            // not.
            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }

      /**
       * Parses the command 73 reply for the player's own skills, using the same block order as
       * SetupReader's skill section without the surrounding player fields. It differs in three
       * reads: depth is a short, each added-skill record has an extra short that is skipped, and
       * the added block has no getStatus check.
       */
      private class SetupResponse implements MessageHandler {
         public String prepare() {
            return String.valueOf(73);
         }

         public void handle(ByteArrayInputStream input) {
            try {
               ExtendedDataInput in = new ExtendedDataInput(input);
               byte enableCount = in.readByte();

               for(int i = 0; i < enableCount; ++i) {
                  short id = in.readShort();
                  TacticWindow.this.itemTable.getSkill(id).setEnabled(true);
               }

               byte listCount = in.readByte();

               for(int i = 0; i < listCount; ++i) {
                  // Unlike SetupReader, this block looks skills up with getSkill instead of the
                  // getSkills() string map.
                  Channel skill = TacticWindow.this.itemTable.getSkill(in.readShort());
                  skill.setType(in.readByte());
                  skill.setSize(in.readInt());
                  skill.setCount(in.readInt());
                  skill.setDepth(in.readShort());
                  SetupData.this.skills.addElement(skill);
               }

               short tacticCount = in.readShort();

               // Same copying as in SetupReader: an id of 1049 adds renamed copies of numbers 18
               // to 21, and an id from 100 to 119 adds one renamed copy found by findSkill.
               for(int i = 0; i < tacticCount; ++i) {
                  short id = in.readShort();
                  TacticWindow.this.itemTable.getSkill(id).setType((byte)1);
                  Vector matches = TacticWindow.this.filterSkills(SetupData.this.skills, id);
                  if(!matches.isEmpty()) {
                     for(int j = 0; j < matches.size(); ++j) {
                        SetupData.this.skills.addElement(matches.elementAt(j));
                     }
                  }

                  Channel found = TacticWindow.this.findSkill(SetupData.this.skills, id);
                  if(found != null) {
                     SetupData.this.skills.addElement(found);
                  }
               }

               byte assignCount = in.readByte();

               // Each record is id, addType byte, an ignored short and a short depth. Any skill
               // that indexOf does not find is appended, whatever its status.
               for(int i = 0; i < assignCount; ++i) {
                  short id = in.readShort();
                  byte addType = in.readByte();
                  in.readShort();
                  short depth = in.readShort();
                  Channel skill = TacticWindow.this.itemTable.getSkill(id);
                  skill.setType((byte)(addType + skill.getType()));
                  skill.setDepth(depth);
                  if(SetupData.this.skills.indexOf(skill) == -1) {
                     SetupData.this.skills.addElement(skill);
                  }
               }

               in.close();
               TacticWindow.this.showSetup(SetupData.this);
               SetupData.this.ready = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }
   }

   /**
    * Tactical skill configuration panel.
    * Left side: tactical skill slots (assigned skills or slots locked behind gem costs).
    * Right side: available skills list or target selection list.
    */
   private class TacticPanel extends ItemPanel {
      /**
       * setButton and confirmButton are kept as fields so that each can remove itself and add the
       * other.
       */
      private TacticPanel.TacticCanvas canvas = new TacticCanvas();
      private TacticPanel.SetButton setButton;
      private TacticPanel.ConfirmButton confirmButton;

      /**
       * Only CloseButton and setButton are added at first. confirmButton is created here but joins
       * the panel only when SetButton swaps itself out.
       */
      public TacticPanel() {
         super(480);
         this.setTopPanel(new TitlePanel());
         this.setRightPanel(this.canvas);
         this.setButton = new SetButton();
         this.confirmButton = new ConfirmButton();
         this.addItem(new CloseButton());
         this.addItem(this.setButton);
      }

      /**
       * Called from both SetupData handlers once parsing ends; the skills become chips in the
       * right-hand SkillList.
       */
      public void showSetup(SetupData dialog) {
         this.canvas.loadSetup(dialog);
      }

      /**
       * Called through applyLoader. skills are SkillEntry objects and levels are the Integer costs
       * that decide which slots are open.
       */
      public void loadSkills(Vector skills, Vector levels) {
         this.canvas.loadAssignments(skills, levels);
      }

      /**
       * Tactical skill configuration panel with left (assigned/locked slots) and
       * right (available skills or target list) panes.
       */
      private class TacticCanvas extends Sprite {
         private TacticPanel.TacticCanvas.TacticalList tacticalPanel;
         private TacticPanel.TacticCanvas.SkillList skillPanel;
         private Sprite activePanel;

         public TacticCanvas() {
            // 608 by 376 pixels; the left list is 272 wide and each right pane 328, so together
            // they use 600 of the width.
            this.setRect(this.posX, this.posY, 608, 376, this.alignment);
            this.tacticalPanel = new TacticalList();
            this.skillPanel = new SkillList();
            // Starts in skill-list mode. activePanel also decides what LockedSlot and ActiveSlot
            // do when tapped, since both check whether it is the SkillList.
            this.activePanel = this.skillPanel;
         }

         /**
          * New entries start with target rule 6. If every open slot already holds an entry,
          * assignToSlot binds nothing and the entry is not kept anywhere.
          */
         private void addSkill(Channel skill) {
            this.tacticalPanel.assignToSlot(TacticWindow.this.new SkillEntry(skill, 6));
         }

         /**
          * The slot list has priority; the right pane gets the press only when the point is
          * outside the slot list.
          */
         public void press(int x, int y) {
            if(this.tacticalPanel.isInside(x, y)) {
               this.tacticalPanel.press(x, y);
            } else {
               if(this.activePanel.isInside(x, y)) {
                  this.activePanel.press(x, y);
               }

            }
         }

         public void loadSetup(SetupData dialog) {
            this.skillPanel.addChips(dialog.skills);
         }

         public void loadAssignments(Vector skills, Vector levels) {
            this.tacticalPanel.rebuildSlots(skills, levels);
         }

         public void draw(Graphics g) {
            // The slot list is anchored to the canvas's left edge and the current right pane to
            // its right edge, both at the bottom, and both are placed again each frame.
            this.tacticalPanel.place(this.getLeft(), this.getBottom(), 36);
            this.tacticalPanel.draw(g);
            this.activePanel.place(this.getRight(), this.getBottom(), 40);
            this.activePanel.draw(g);
         }

         /**
          * Both panes receive every release, so a pane whose press started it also sees the
          * release even when the point is now over the other pane.
          */
         public void release(int x, int y) {
            this.tacticalPanel.release(x, y);
            this.activePanel.release(x, y);
         }

         public void onReleased(int x, int y) {
            this.tacticalPanel.onReleased(x, y);
            this.activePanel.onReleased(x, y);
         }

         /**
          * A new TargetList is built on every call, so its checkmark follows the entry's current
          * rule. If the selected slot is not an ActiveSlot (a locked slot, or no selection), the
          * list is shown with no header and no options.
          */
         public void showDetail() {
            TacticPanel.TacticCanvas.TargetList targets = new TacticPanel.TacticCanvas.TargetList();
            if(this.tacticalPanel.getSelected() instanceof TacticPanel.TacticCanvas.ActiveSlot) {
               targets.setEntry(((TacticPanel.TacticCanvas.ActiveSlot)this.tacticalPanel.getSelected()).getEntry());
            }

            this.activePanel = targets;
         }

         /**
          * The TargetList is dropped here. The selected slot's rule text is rebuilt from its
          * entry, so the left list shows the rule chosen while the target pane was open.
          */
         public void showTactical() {
            this.activePanel = this.skillPanel;
            if(this.tacticalPanel.getSelected() instanceof TacticPanel.TacticCanvas.ActiveSlot) {
               ((TacticPanel.TacticCanvas.ActiveSlot)this.tacticalPanel.getSelected()).refreshLevel();
            }

         }

         /**
          * True when any open slot holds an entry, not only the selected one. SetButton uses it to
          * decide whether the target pane may open.
          */
         public boolean hasSelectedSkill() {
            return this.tacticalPanel.hasAnyEntry();
         }

         /**
          * Target selection list shown when a tactical skill slot is selected.
          * Displays all available targeting rules (player pick, lowest HP, etc.)
          * with a checkbox indicating the current configuration.
          */
         private class TargetList extends Sprite {
            private TacticPanel.TacticCanvas.TargetList.TargetInfo info;
            private TacticPanel.TacticCanvas.TargetList.TargetOption selected;
            private ImageLayer background;
            private ImageLayer divider;
            private ListSprite list;
            private TimedBar scroll;

            public TargetList() {
               // Same height as the canvas. The list leaves 32 pixels at the bottom for the
               // divider and header, and the scroll bar is 48 shorter than the list.
               this.setRect(this.posX, this.posY, 328, TacticCanvas.this.getHeight(), this.alignment);
               this.background = new ImageLayer((new NinePatch(loadImage("rect14.png", 5), this.getWidth(), this.getHeight() + 12)).getImage());
               this.divider = new ImageLayer(loadImage("line5.png", 5));
               this.list = new ListSprite(this.getWidth(), this.getHeight() - 32);
               this.scroll = new TimedBar(this.list.getHeight() - 48);
            }

            /**
             * The pressed option is highlighted and remembered. release acts only if it ends on
             * this same option, so dragging off an option cancels the choice.
             */
            public void press(int x, int y) {
               if(this.list.isInside(x, y)) {
                  this.list.press(x, y);
                  TacticPanel.TacticCanvas.TargetList.TargetOption option = (TacticPanel.TacticCanvas.TargetList.TargetOption)this.list.setCount(x, y);
                  if(option != null) {
                     option.setHighlighted(true);
                     this.selected = option;
                  }
               }

            }

            /**
             * A null entry leaves the list empty. Otherwise options 1 to 14 are added, and the one
             * equal to the entry's rule is checked and remembered. Example: rule 6 checks the
             * random-target option. A rule outside 1 to 14 checks none and leaves selected
             * unchanged.
             */
            public void setEntry(SkillEntry entry) {
               if(entry != null) {
                  this.info = TacticPanel.TacticCanvas.TargetList.this.new TargetInfo(entry);

                  for(int i = 1; i < 15; ++i) {
                     TacticPanel.TacticCanvas.TargetList.TargetOption option = TacticPanel.TacticCanvas.TargetList.this.new TargetOption(TacticWindow.this.describeTargetRule(i), i, this.getWidth() - 16, 42);
                     if(i == entry.getLevel()) {
                        option.setChecked(true);
                        this.selected = option;
                     }

                     this.list.draw(option);
                  }

               }
            }

            public void draw(Graphics g) {
               this.background.place(this.getLeft(), this.getTop(), 20);
               this.background.draw(g);
               this.divider.place(this.getPosX(), this.getBottom() - 28, 33);
               this.divider.draw(g);
               if(this.info != null) {
                  this.info.place(this.getRight(), this.getBottom() - 4, 40);
                  this.info.draw(g);
               }

               this.list.place(this.getPosX(), this.getTop(), 17);
               // The list and scroll bar are drawn only when getScrollOffset() is false. The same
               // test guards the getHeadItem() call in rebuildSlots.
               if(!this.list.getScrollOffset()) {
                  this.list.draw(g);
                  this.scroll.place(this.list.getRight() - 16, this.list.getPosY(), 10);
                  this.scroll.adjust(this.list.getTop(), this.list.getHeadItem().getTop(), this.list.getOffset(), this.list.getHeight(), this.list.getContentHeight());
                  this.scroll.draw(g);
               }

            }

            /**
             * Worked case: the selected slot holds rule 6 and the player presses and releases
             * option 3. Every option is unchecked, the entry's rule becomes 3, the slot text
             * becomes "< 选择生命值最低的目标 >", and option 3 ends checked.
             */
            public void release(int x, int y) {
               boolean checked = false;
               this.list.release(x, y);
               TacticPanel.TacticCanvas.TargetList.TargetOption option = (TacticPanel.TacticCanvas.TargetList.TargetOption)this.list.setCount(x, y);
               if(option != null && option == this.selected) {
                  SoundEffects.playSound((byte)4, 1);

                  // isScrollable() is used here as the item count. Each pass unchecks one option
                  // and writes the same rule into the selected slot's entry, so the outcome equals
                  // a single write.
                  for(int i = 0; i < this.list.isScrollable(); ++i) {
                     ((TacticPanel.TacticCanvas.TargetList.TargetOption)this.list.getItem(i)).setChecked(false);
                     if(TacticCanvas.this.tacticalPanel.getSelected() instanceof TacticPanel.TacticCanvas.ActiveSlot) {
                        TacticPanel.TacticCanvas.ActiveSlot slot = (TacticPanel.TacticCanvas.ActiveSlot)TacticCanvas.this.tacticalPanel.getSelected();
                        slot.getEntry().setLevel(option.getId());
                        slot.refreshLevel();
                     }
                  }

                  option.setHighlighted(false);
                  // The loop above has just unchecked every option, so isChecked() is false and
                  // this call sets the option to true. checked stays false throughout.
                  option.setChecked(!option.isChecked()?true:checked);
               }

            }

            public void onReleased(int x, int y) {
               this.list.onReleased(x, y);
               // The scroll bar animation starts after a release that leaves the list scrolling.
               if(this.list.isScrolling()) {
                  this.scroll.start();
               }

               // When setHGap(y) returns true, the remembered option's highlight is removed so a
               // drag does not leave it lit.
               if(this.list.setHGap(y) && this.selected != null) {
                  this.selected.setHighlighted(false);
               }

            }

            /**
             * Skill info header showing the slot number, skill icon and skill name
             * within the target selection dialog.
             */
            private class TargetInfo extends Sprite {
               private ImageLayer wordImage;
               private ImageLayer iconImage;
               private TextLabel nameLabel;

               public TargetInfo(SkillEntry entry) {
                  // The slot-number image comes from the entry's index, so index 3 loads
                  // "make_word_3..png". The icon comes from the skill number, so number 18 loads
                  // "18.png".
                  this.wordImage = new ImageLayer(loadImage("make_word_" + entry.getIndex() + "..png", 7));
                  this.iconImage = new ImageLayer(loadImage((int)entry.onClaim().getNumber() + ".png", 3));
                  this.nameLabel = new TextLabel(Fonts.fontSize18, entry.onClaim().getName());
                  this.nameLabel.setBaseColor(16777215);
                  // Width is the three parts plus 16 pixels of gaps; height follows the name
                  // label.
                  this.setRect(this.posX, this.posY, this.wordImage.getWidth() + this.iconImage.getWidth() + this.nameLabel.getWidth() + 16, this.nameLabel.getHeight(), this.alignment);
               }

               public void draw(Graphics g) {
                  this.wordImage.place(this.getLeft(), this.getPosY(), 6);
                  this.wordImage.draw(g);
                  this.iconImage.place(this.wordImage.getRight() + 8, this.getPosY(), 6);
                  this.iconImage.draw(g);
                  this.nameLabel.place(this.getRight(), this.getPosY(), 10);
                  this.nameLabel.draw(g);
               }
            }

            /**
             * A selectable targeting option within the target list.
             */
            private class TargetOption extends ListItem {
               /**
                * The label is placed half of labelWidth left of the centre and the checkbox half
                * of it right of the centre, so the two sit 276 pixels apart about the middle.
                */
               private int labelWidth = 276;
               /**
                * The rule id from 1 to 14 that release writes into the slot's entry.
                */
               private int targetId;
               private TextLabel label;
               private CheckBox2 checkIcon;

               public TargetOption(String text, int id, int width, int height) {
                  this.targetId = id;
                  this.label = new TextLabel(Fonts.fontSize20, text);
                  this.label.setBaseColor(16777215);
                  this.checkIcon = new CheckBox2();
                  this.setRect(this.posX, this.posY, width, height, this.alignment);
               }

               public void draw(Graphics g) {
                  this.label.place(this.getPosX() - (this.labelWidth >> 1), this.getPosY(), 6);
                  this.label.draw(g);
                  this.checkIcon.place(this.getPosX() + (this.labelWidth >> 1), this.getPosY(), 10);
                  this.checkIcon.draw(g);
               }

               public void setChecked(boolean checked) {
                  this.checkIcon.setChecked(checked);
               }

               public boolean isChecked() {
                  return this.checkIcon.isChecked();
               }

               public int getId() {
                  return this.targetId;
               }
            }
         }

         /**
          * The first locked slot; it shows its gem cost and can be unlocked from the skill list view.
          */
         private class LockedSlot extends TacticPanel.TacticCanvas.SkillSlot {
            /**
             * power is the gem cost shown in LockInfo and passed to UnlockDialog.
             */
            private int power;
            private ImageLayer icon;
            private ModeSprite background;
            private TacticPanel.TacticCanvas.LockedSlot.LockInfo lockInfo;

            public LockedSlot(int index, int power) {
               super();
               // Same 240 by 56 size as the other slot kinds, so replacing one with another in
               // shiftSlots keeps the list layout.
               this.setRect(this.posX, this.posY, 240, 56, this.alignment);
               this.power = power;
               this.icon = new ImageLayer(loadImage("make_word_" + index + "..png", 7));
               this.background = new ModeSprite(this.getWidth() - 40, this.getHeight(), 1929379839);
               this.lockInfo = this.new LockInfo(power);
            }

            public void draw(Graphics g) {
               this.background.place(this.getRight(), this.getPosY(), 10);
               // The coloured background is painted only while the slot is highlighted, that is,
               // between press and release.
               if(this.isHighlighted()) {
                  this.background.draw(g);
               }

               if(this.icon != null) {
                  this.icon.place(this.getLeft() + 32, this.getTop() + 22, 10);
                  this.icon.draw(g);
                  this.lockInfo.place(this.getPosX() + this.icon.getWidth(), this.icon.getPosY(), 3);
                  this.lockInfo.draw(g);
               }

            }

            /**
             * An unlock can be started only in skill-list mode. While the target pane is shown,
             * tapping plays sound 0 and does nothing else.
             */
            public void activate() {
               if(TacticCanvas.this.activePanel instanceof TacticPanel.TacticCanvas.SkillList) {
                  SoundEffects.playSound((byte)4, 1);
                  GameMain.pushScreen(TacticWindow.this.new UnlockDialog(this.power));
               } else {
                  SoundEffects.playSound((byte)0, 1);
               }

            }

            private class LockInfo extends Sprite {
               private int power;
               private TextLabel requiredText;
               private TextLabel openText;
               private GemLabel gemIcon;

               /**
                * Reads as 需要, the gem label, then 开启. The width adds the two words, the gem label
                * and two 2-pixel gaps; the height is fixed at 24.
                */
               public LockInfo(int power) {
                  this.power = power;
                  this.requiredText = new TextLabel(Fonts.fontSize18, "需要");
                  this.requiredText.setBaseColor(16777215);
                  this.openText = new TextLabel(Fonts.fontSize18, "开启");
                  this.openText.setBaseColor(16777215);
                  this.gemIcon = new GemLabel(power);
                  this.gemIcon.toggleSwapped();
                  int posX = this.posX;
                  int posY = this.posY;
                  int width = this.requiredText.getWidth() + 2 + this.gemIcon.getWidth() + 2;
                  this.setRect(posX, posY, this.openText.getWidth() + width, 24, this.alignment);
               }

               public void draw(Graphics g) {
                  this.requiredText.place(this.getLeft(), this.getPosY(), 6);
                  this.requiredText.draw(g);
                  this.openText.place(this.getRight(), this.getPosY(), 10);
                  this.openText.draw(g);
                  this.gemIcon.place(this.requiredText.getRight() + 2, this.getPosY(), 6);
                  this.gemIcon.draw(g);
               }
            }
         }

         /**
          * A locked slot behind the first locked one; it only shows a lock icon.
          */
         private class PowerSlot extends TacticPanel.TacticCanvas.SkillSlot {
            /**
             * The cost is kept although it is not displayed, so that shiftSlots can turn this slot
             * into a LockedSlot with the same cost.
             */
            private int power;
            private ImageLayer icon;
            private ModeSprite background;
            private ImageLayer lockIcon;

            public PowerSlot(int index, int power) {
               super();
               this.power = power;
               this.setRect(this.posX, this.posY, 240, 56, this.alignment);
               this.icon = new ImageLayer(loadImage("make_word_" + index + "..png", 7));
               this.background = new ModeSprite(this.getWidth() - 40, this.getHeight(), 1929379839);
               this.lockIcon = new ImageLayer(loadImage("j_word_lock.png", 7));
            }

            public void draw(Graphics g) {
               this.background.place(this.getRight(), this.getPosY(), 10);
               if(this.isHighlighted()) {
                  this.background.draw(g);
               }

               if(this.icon != null) {
                  this.icon.place(this.getLeft() + 32, this.getTop() + 22, 10);
                  this.icon.draw(g);
                  this.lockIcon.place(this.getPosX() + this.icon.getWidth(), this.icon.getPosY(), 3);
                  this.lockIcon.draw(g);
               }

            }

            public int getPower() {
               return this.power;
            }

            /**
             * A plainly locked slot cannot be unlocked directly; tapping only plays sound 0.
             */
            public void activate() {
               SoundEffects.playSound((byte)0, 1);
            }
         }

         /**
          * An unlocked slot that can hold a tactical skill entry and shows its target rule.
          */
         private class ActiveSlot extends TacticPanel.TacticCanvas.SkillSlot {
            /**
             * slotIcon, nameText, levelBadge and ruleText exist only after bindEntry. draw reads
             * them only while entry is non-null.
             */
            private ImageLayer slotIcon;
            private TextLabel nameText;
            private Level2Badge levelBadge;
            private TextLabel ruleText;
            private SkillEntry entry;
            private int slotIndex;
            private ImageLayer frame;
            private ModeSprite background;

            /**
             * index is the 1-based slot number. It picks the number image and is copied into every
             * entry bound here.
             */
            public ActiveSlot(int index) {
               super();
               this.setRect(this.posX, this.posY, 240, 56, this.alignment);
               this.slotIndex = index;
               this.frame = new ImageLayer(loadImage("make_word_" + index + "..png", 7));
               this.background = new ModeSprite(this.getWidth() - 40, this.getHeight(), 1929379839);
            }

            /**
             * The entry's index is overwritten with this slot's number, so the header in
             * TargetList shows the slot the entry now sits in.
             */
            public void bindEntry(SkillEntry entry) {
               this.entry = entry;
               entry.setIndex(this.slotIndex);
               this.slotIcon = new ImageLayer(loadImage((int)entry.onClaim().getNumber() + ".png", 3));
               String name = TacticWindow.this.skillDisplayName(entry.onClaim());
               // Names whose byteLength is under 9 use the 24-point font, and longer ones the
               // 18-point font, to fit the 240-pixel slot.
               if(Interpolator.byteLength(name) < 9) {
                  this.nameText = new TextLabel(Fonts.fontSize24, name);
               } else {
                  this.nameText = new TextLabel(Fonts.fontSize18, name);
               }
               this.nameText.setBaseColor(16777215);
               this.levelBadge = new Level2Badge();
               // The badge shows the skill's getType() value as text.
               this.levelBadge.setText(String.valueOf(entry.onClaim().getType()));
               this.ruleText = new TextLabel(Fonts.fontSize20, "< " + TacticWindow.this.describeTargetRule(this.entry.getLevel()) + " >");
               this.ruleText.setBaseColor(16777215);
            }

            public void draw(Graphics g) {
               this.background.place(this.getRight(), this.getPosY(), 10);
               if(this.isHighlighted()) {
                  this.background.draw(g);
               }

               if(this.frame != null) {
                  this.frame.place(this.getLeft() + 32, this.getTop() + 22, 10);
                  this.frame.draw(g);
                  // Without an entry only the slot-number image is drawn, so an emptied slot shows
                  // just its number.
                  if(this.entry != null) {
                     this.slotIcon.place(this.frame.getRight() + 20, this.frame.getPosY(), 3);
                     this.slotIcon.draw(g);
                     this.nameText.place(this.slotIcon.getPosX() + 20, this.slotIcon.getPosY(), 6);
                     this.nameText.draw(g);
                     this.levelBadge.place(this.nameText.getLeft() + 112, this.slotIcon.getPosY(), 6);
                     this.levelBadge.draw(g);
                     this.ruleText.place(this.getRight(), this.getBottom() - 2, 40);
                     this.ruleText.draw(g);
                  }
               }

            }

            /**
             * Creates ruleText when the slot has none yet; otherwise only its text changes.
             * Nothing happens for an empty slot.
             */
            public void refreshLevel() {
               if(this.entry != null) {
                  if(this.ruleText == null) {
                     this.ruleText = new TextLabel(Fonts.fontSize20, "< " + TacticWindow.this.describeTargetRule(this.entry.getLevel()) + " >");
                     this.ruleText.setBaseColor(16777215);
                  } else {
                     this.ruleText.setText("< " + TacticWindow.this.describeTargetRule(this.entry.getLevel()) + " >");
                  }
               }

            }

            /**
             * In skill-list mode a tap empties the slot, and an empty slot tapped this way stays
             * empty. In target mode the slot becomes the selection and a new TargetList is built
             * for its entry.
             */
            public void activate() {
               if(TacticCanvas.this.activePanel instanceof TacticPanel.TacticCanvas.SkillList) {
                  SoundEffects.playSound((byte)3, 1);
                  this.clearEntry();
               } else {
                  SoundEffects.playSound((byte)4, 1);
                  TacticWindow.this.view.canvas.tacticalPanel.setSelected(this);
                  TacticPanel.this.canvas.showDetail();
               }

            }

            /**
             * ruleText is not cleared. draw hides it because entry is null, and the next bindEntry
             * creates a new one.
             */
            public void clearEntry() {
               this.entry = null;
               this.slotIcon = null;
               this.nameText = null;
               this.levelBadge = null;
            }

            public boolean hasEntry() {
               return this.entry != null;
            }

            public SkillEntry getEntry() {
               return this.entry;
            }
         }

         /**
          * Common base so TacticalList can call activate on any kind of slot after a matching
          * press and release.
          */
         private abstract class SkillSlot extends ListItem {
            public abstract void activate();
         }

         /**
          * Left-side list of tactical slots: unlocked slots and slots that are unlocked with gems.
          */
         private class TacticalList extends Sprite {
            /**
             * selected is set by press, by setSelected from ActiveSlot.activate, and by
             * rebuildSlots. showDetail reads it to choose whose rule to edit.
             */
            private TacticPanel.TacticCanvas.SkillSlot selected;
            private ImageLayer background;
            private ImageLayer divider;
            private ImageLayer title;
            private ListSprite list;
            private TimedBar scroll;

            public TacticalList() {
               this.setRect(this.posX, this.posY, 272, TacticCanvas.this.getHeight(), this.alignment);
               this.background = new ImageLayer((new NinePatch(loadImage("rect14.png", 5), this.getWidth(), this.getHeight() + 12)).getImage());
               this.divider = new ImageLayer(loadImage("line5.png", 5));
               this.title = new ImageLayer(loadImage("word_tactical_skill.png", 7));
               this.list = new ListSprite(this.getWidth(), this.getHeight() - 32);
               this.scroll = new TimedBar(this.list.getHeight() - 48);
            }

            /**
             * As in the other lists, the slot under the press is highlighted and remembered, and
             * release activates it only if it ends on the same slot.
             */
            public void press(int x, int y) {
               if(this.list.isInside(x, y)) {
                  this.list.press(x, y);
                  TacticPanel.TacticCanvas.SkillSlot slot = (TacticPanel.TacticCanvas.SkillSlot)this.list.setCount(x, y);
                  if(slot != null) {
                     slot.setHighlighted(true);
                     this.selected = slot;
                  }
               }

            }

            public void setSelected(TacticPanel.TacticCanvas.SkillSlot slot) {
               this.selected = slot;
            }

            /**
             * Goes through the Vector that list.clear() returns and binds the entry to the first
             * open slot that is empty. Example: slots 1 and 2 filled, slot 3 empty, slot 4 locked
             * puts the entry in slot 3.
             */
            public void assignToSlot(SkillEntry entry) {
               Vector items = this.list.clear();

               for(int i = 0; i < items.size(); ++i) {
                  TacticPanel.TacticCanvas.SkillSlot slot = (TacticPanel.TacticCanvas.SkillSlot)items.elementAt(i);
                  if(slot instanceof TacticPanel.TacticCanvas.ActiveSlot) {
                     TacticPanel.TacticCanvas.ActiveSlot active = (TacticPanel.TacticCanvas.ActiveSlot)slot;
                     if(!active.hasEntry()) {
                        active.bindEntry(entry);
                        break;
                     }
                  }
               }

            }

            /**
             * A positive level is the gem cost of a locked slot; the first of them
             * becomes the unlockable slot, the rest stay plainly locked.
             */
            public void rebuildSlots(Vector skills, Vector levels) {
               int index = 0;
               boolean firstPower = true;

               int i;
               for(i = 0; i < levels.size(); ++i) {
                  int value = ((Integer)levels.elementAt(i)).intValue();
                  if(value > 0) {
                     if(firstPower) {
                        this.list.draw(TacticCanvas.this.new LockedSlot(i + 1, value));
                        firstPower = false;
                     } else {
                        this.list.draw(TacticCanvas.this.new PowerSlot(i + 1, value));
                     }
                  } else {
                     this.list.draw(TacticCanvas.this.new ActiveSlot(i + 1));
                  }
               }

               // index is 0, so entry i is bound to list item i when that item is an open slot. An
               // entry whose position falls on a locked slot is not shown.
               for(i = index; i < skills.size(); ++i) {
                  TacticPanel.TacticCanvas.SkillSlot slot = (TacticPanel.TacticCanvas.SkillSlot)this.list.getItem(i);
                  if(slot instanceof TacticPanel.TacticCanvas.ActiveSlot) {
                     ((TacticPanel.TacticCanvas.ActiveSlot)slot).bindEntry((SkillEntry)skills.elementAt(i));
                  }
               }

               // The first slot becomes the selection, so SetButton has a slot to work on before
               // any tap.
               if(!this.list.getScrollOffset()) {
                  this.selected = (TacticPanel.TacticCanvas.SkillSlot)this.list.getHeadItem();
               }

            }

            public void draw(Graphics g) {
               this.background.place(this.getLeft(), this.getTop(), 20);
               this.background.draw(g);
               this.divider.place(this.getPosX(), this.getBottom() - 28, 33);
               this.divider.draw(g);
               this.title.place(this.getLeft() + 24, this.getBottom() - 4, 36);
               this.title.draw(g);
               this.list.place(this.getPosX(), this.getTop(), 17);
               // Same guard as in TargetList: the list, the scroll bar and the getHeadItem() call
               // are used only when getScrollOffset() is false.
               if(!this.list.getScrollOffset()) {
                  this.list.draw(g);
                  this.scroll.place(this.list.getRight() - 16, this.list.getPosY(), 10);
                  this.scroll.adjust(this.list.getTop(), this.list.getHeadItem().getTop(), this.list.getOffset(), this.list.getHeight(), this.list.getContentHeight());
                  this.scroll.draw(g);
               }

            }

            public void release(int x, int y) {
               this.list.release(x, y);
               TacticPanel.TacticCanvas.SkillSlot slot = (TacticPanel.TacticCanvas.SkillSlot)this.list.setCount(x, y);
               if(slot != null && slot == this.selected) {
                  slot.setHighlighted(false);
                  slot.activate();
               }

            }

            public void onReleased(int x, int y) {
               this.list.onReleased(x, y);
               if(this.list.isScrolling()) {
                  this.scroll.start();
               }

               if(this.list.setHGap(8) && this.selected != null) {
                  this.selected.setHighlighted(false);
               }

            }

            /**
             * Replaces the unlockable slot by an unlocked one and makes the next locked slot unlockable.
             */
            public void shiftSlots() {
               int index = 0;

               while(index < this.list.isScrollable()) {
                  if(!(this.list.getItem(index) instanceof TacticPanel.TacticCanvas.LockedSlot)) {
                     ++index;
                  } else {
                     this.list.setVGap(index);
                     this.list.draw(TacticCanvas.this.new ActiveSlot(index + 1), index);
                     if(index + 1 < this.list.isScrollable()) {
                        TacticPanel.TacticCanvas.SkillSlot next = (TacticPanel.TacticCanvas.SkillSlot)this.list.getItem(index + 1);
                        if(next instanceof TacticPanel.TacticCanvas.PowerSlot) {
                           this.list.setVGap(index + 1);
                           this.list.draw(TacticCanvas.this.new LockedSlot(index + 2, ((TacticPanel.TacticCanvas.PowerSlot)next).getPower()), index + 1);
                        }
                     }
                     break;
                  }
               }

            }

            /**
             * Entries are gathered from filled open slots in list order, with empty slots skipped.
             * Example: slot 1 empty and slot 2 filled gives one entry, whose index still says 2.
             */
            public Vector collectEntries() {
               Vector entries = new Vector();

               for(int i = 0; i < this.list.isScrollable(); ++i) {
                  TacticPanel.TacticCanvas.SkillSlot slot = (TacticPanel.TacticCanvas.SkillSlot)this.list.getItem(i);
                  if(slot instanceof TacticPanel.TacticCanvas.ActiveSlot) {
                     TacticPanel.TacticCanvas.ActiveSlot active = (TacticPanel.TacticCanvas.ActiveSlot)slot;
                     if(active.getEntry() != null) {
                        entries.addElement(active.getEntry());
                     }
                  }
               }

               return entries;
            }

            public TacticPanel.TacticCanvas.SkillSlot getSelected() {
               return this.selected;
            }

            /**
             * Stops at the first open slot holding an entry; locked slots and empty open slots are
             * passed over.
             */
            public boolean hasAnyEntry() {
               for(int i = 0; i < this.list.isScrollable(); ++i) {
                  if(this.list.getItem(i) instanceof TacticPanel.TacticCanvas.ActiveSlot && ((TacticPanel.TacticCanvas.ActiveSlot)this.list.getItem(i)).hasEntry()) {
                     return true;
                  }
               }

               return false;
            }
         }

         /**
          * Right-side available skills list with chips for each known skill.
          */
         private class SkillList extends Sprite {
            /**
             * Shown when the canvas is in skill-list mode. A matching press and release on a chip
             * puts that skill into the first empty open slot.
             */
            private ListItem selected;
            private ImageLayer background;
            private ImageLayer divider;
            private ImageLayer title;
            private ListSprite list;
            private TimedBar scroll;

            public SkillList() {
               this.setRect(this.posX, this.posY, 328, TacticCanvas.this.getHeight(), this.alignment);
               this.background = new ImageLayer((new NinePatch(loadImage("rect14.png", 5), this.getWidth(), this.getHeight() + 12)).getImage());
               this.divider = new ImageLayer(loadImage("line5.png", 5));
               this.title = new ImageLayer(loadImage("word_have_skill.png", 7));
               this.list = new ListSprite(this.getWidth(), this.getHeight() - 32);
               this.scroll = new TimedBar(this.list.getHeight() - 48);
            }

            public void press(int x, int y) {
               if(this.list.isInside(x, y)) {
                  this.list.press(x, y);
                  ListItem item = (ListItem)this.list.setCount(x, y);
                  if(item != null) {
                     item.setHighlighted(true);
                     this.selected = item;
                  }
               }

            }

            /**
             * Appends one 47-pixel chip per skill, in list order, after any chips already present.
             */
            public void addChips(Vector skills) {
               for(int i = 0; i < skills.size(); ++i) {
                  TacticPanel.TacticCanvas.SkillList.SkillChip chip = new SkillChip((Channel)skills.elementAt(i), this.getWidth() - 16, 47);
                  this.list.draw(chip);
               }

            }

            public void draw(Graphics g) {
               this.background.place(this.getLeft(), this.getTop(), 20);
               this.background.draw(g);
               this.divider.place(this.getPosX(), this.getBottom() - 28, 33);
               this.divider.draw(g);
               this.title.place(this.getRight() - 24, this.getBottom() - 4, 40);
               this.title.draw(g);
               this.list.place(this.getPosX(), this.getTop(), 17);
               if(!this.list.getScrollOffset()) {
                  this.list.draw(g);
                  this.scroll.place(this.list.getRight() - 16, this.list.getPosY(), 10);
                  this.scroll.adjust(this.list.getTop(), this.list.getHeadItem().getTop(), this.list.getOffset(), this.list.getHeight(), this.list.getContentHeight());
                  this.scroll.draw(g);
               }

            }

            /**
             * The chip's Channel goes into a new SkillEntry with rule 6. Each such tap adds
             * another entry, so one skill may occupy more than one slot.
             */
            public void release(int x, int y) {
               this.list.release(x, y);
               ListItem item = (ListItem)this.list.setCount(x, y);
               if(item != null && item == this.selected) {
                  SoundEffects.playSound((byte)4, 1);
                  item.setHighlighted(false);
                  TacticCanvas.this.addSkill(((TacticPanel.TacticCanvas.SkillList.SkillChip)item).getEntry());
               }

            }

            public void onReleased(int x, int y) {
               this.list.onReleased(x, y);
               if(this.list.isScrolling()) {
                  this.scroll.start();
               }

               // When setHGap(y) returns true, the remembered chip's highlight is removed.
               if(this.list.setHGap(y) && this.selected != null) {
                  this.selected.setHighlighted(false);
               }

            }

            /**
             * A chip representing one available skill with its card view.
             */
            private class SkillChip extends ListItem {
               private Channel entry;
               private ModeSprite background;
               private CardView card;

               /**
                * The background is 16 pixels narrower than the width passed in, and the chip's own
                * size is taken from that background.
                */
               public SkillChip(Channel entry, int width, int height) {
                  this.entry = entry;
                  this.background = new ModeSprite(width - 16, height, 1929379839);
                  this.card = new CardView(entry);
                  this.setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
               }

               public void draw(Graphics g) {
                  this.background.place(this.getRight(), this.getPosY(), 10);
                  if(this.isHighlighted()) {
                     this.background.draw(g);
                  }

                  this.card.place(this.getPosX() + 12, this.getPosY(), 3);
                  this.card.draw(g);
               }

               public Channel getEntry() {
                  return this.entry;
               }
            }
         }
      }

      /**
       * Confirm button shown while the target list is open.
       * Returns to the skill list and swaps itself back for the SetButton.
       */
      private class ConfirmButton extends FrameButton {
         public Image loadIcon() {
            return loadImage("word_confirm.png", 7);
         }

         /**
          * Returns the right pane to the skill list, refreshes the selected slot's rule text and
          * puts SetButton back. Only one of the two buttons is ever in the panel.
          */
         public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            TacticPanel.this.canvas.showTactical();
            TacticPanel.this.removeItem(this);
            TacticPanel.this.addItem(TacticPanel.this.setButton);
         }
      }

      /**
       * Set button that checks if skills are assigned.
       * If skills are present, shows the target configuration screen.
       */
      private class SetButton extends FrameButton {
         public Image loadIcon() {
            return loadImage("word_set.png", 7);
         }

         /**
          * Opens the target pane only if at least one open slot holds a skill; otherwise it shows
          * the message that no tactical skill has been set and stays in skill-list mode.
          */
         public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            if(TacticPanel.this.canvas.hasSelectedSkill()) {
               TacticPanel.this.canvas.showDetail();
               TacticPanel.this.removeItem(this);
               TacticPanel.this.addItem(TacticPanel.this.confirmButton);
            } else {
               Fonts.broadcastMessage("尚未设置战术技能", 2);
            }

         }
      }

      private class TitlePanel extends Sprite {
         private ImageLayer title = new ImageLayer(loadImage("title_tacticalword.png", 5));

         public TitlePanel() {
            this.setRect(this.posX, this.posY, this.title.getWidth(), this.title.getHeight(), this.alignment);
         }

         public void draw(Graphics g) {
            this.title.place(this.getLeft(), this.getTop(), 20);
            this.title.draw(g);
         }
      }

      private class CloseButton extends FrameButton {
         public Image loadIcon() {
            return loadImage("word_close.png", 7);
         }

         /**
          * Closing always saves: the window is removed first, then sub-operation 1 is sent with
          * level and the filled slots. This happens even if nothing changed.
          */
         public void onClaim() {
            SoundEffects.playSound((byte)3, 1);
            TacticWindow.this.showWindow();

            try {
               GameMain.screenFont.registerHandler(new SaveResponse());
               ByteArrayOutputStream outcome = new ByteArrayOutputStream();
               ExtendedDataOutput out = new ExtendedDataOutput(outcome);
               out.writeByte(1);
               out.writeInt(TacticWindow.this.level);
               Vector entries = TacticPanel.this.canvas.tacticalPanel.collectEntries();
               // The count is written as one byte, followed by three bytes per entry in the same
               // mode, number, rule order that LoadResponse reads.
               out.writeByte(entries.size());

               for(int i = 0; i < entries.size(); ++i) {
                  SkillEntry entry = (SkillEntry)entries.elementAt(i);
                  out.writeByte(entry.onClaim().getMode());
                  // The skill number fits one byte; LoadResponse reads it back masked with 255, so
                  // numbers up to 255 survive the round trip.
                  out.writeByte(entry.onClaim().getNumber());
                  out.writeByte(entry.getLevel());
               }

               // The bytes are taken before both streams are closed, so closing does not affect
               // the data sent.
               byte[] data = outcome.toByteArray();
               outcome.close();
               out.close();
               GameMain.screenFont.sendCommandWithData((byte)-5, data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         /**
          * The reply's content is not read. Any reply under key "251" plays sound 6, shows the
          * message that the tactics were saved, and unregisters the handler.
          */
         private class SaveResponse implements MessageHandler {
            public String prepare() {
               return String.valueOf(251);
            }

            public void handle(ByteArrayInputStream input) {
               SoundEffects.playSound((byte)6, 1);
               Fonts.broadcastMessage("战术设置成功", 0);
               GameMain.screenFont.unregisterHandler(this.prepare());
            }
         }
      }
   }
}
