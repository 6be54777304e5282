/*
 * Runs a battle overlay that asks the server for the acting unit's skills, sorts them into usable
 * and lacking groups, and shows them as cards in a skill panel beside a turn timer button. Either
 * constructor registers the overlay on its button's battle. init then creates the loading
 * animation and the timer and sends skill request 42. The reply handler parses the skills, stores
 * weight and burden, calls selectUsableSkills and clears pending. Input and drawing are ignored
 * until then and while the overlay is inactive. onRemoved disposes the timer and detaches the
 * overlay and the panel.
 */
package app.battle5;

import android.util.Log;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.Channel;
import app.ui.team.TeamScreen;
import game.BattleUnit;
import game.battle.action.BackButton;
import game.battle.action.BattleHandler;
import game.battle.action.MagicButton;
import game.battle.action.SpecialButton;
import game.battle.ui.BattleSkillPanel;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

public class BattleScene extends Component implements BattleHandler {
   /**
    * Set by the first constructor; enemy is set by the second. The field a constructor does not
    * take stays null, and every mode branch tests player first.
    */
   private MagicButton player;
   private SpecialButton enemy;
   private BattleSkillPanel skillPanel;
   /**
    * Non-null from init until the skill reply has been handled; while set, press, release,
    * onReleased and draw do nothing.
    */
   private LoadingAnimation pending;
   private SceneTransition game;
   private TurnTimer turnTimer;
   /**
    * Filled, together with burden, from the two ints at the end of the skill reply; both feed the
    * cost penalties in calcCost.
    */
   private int weight;
   private int burden;
   /**
    * Set in init from the count of active allies; skill 14 is usable only when this is at least 1.
    */
   private int round;
   private boolean active;

   public BattleScene(MagicButton player, SceneTransition game) {
      this.player = player;
      this.player.getBattle().addOverlay(this);
      this.game = game;
   }

   public BattleScene(SpecialButton enemy, SceneTransition game) {
      this.enemy = enemy;
      this.enemy.getBattle().addOverlay(this);
      this.game = game;
   }

   /**
    * Looks up the local player's unit by userId in the battle's units map. Color indices 4 to 6
    * admit skills of rank 1 and 3; other indices admit ranks 1 and 2. Skills of any other rank are
    * skipped entirely.
    */
   private void selectUsableSkills(BattleScene.SkillList list) {
      BattleUnit unit;
      if (this.player != null) {
         unit = (BattleUnit)this.player.getBattle().units.get(String.valueOf(app.map.BattleScene.player.userId));
      } else if (this.enemy != null) {
         unit = (BattleUnit)this.enemy.getBattle().units.get(String.valueOf(app.map.BattleScene.player.userId));
      } else {
         unit = null;
      }

      Vector lacking = new Vector();
      Vector usable = new Vector();

      for(int i = 0; i < list.skills.size(); ++i) {
         Channel skill = (Channel)list.skills.elementAt(i);
         Log.i("moveber", "battle>>>>>>>>>>>>>" + (int)unit.getColorIndex());
         switch(unit.getColorIndex()) {
         case 4:
         case 5:
         case 6:
            switch(skill.getRank()) {
            case 1:
            case 3:
               this.classifySkill(skill, unit, lacking, usable);
               continue;
            default:
               continue;
            }
         default:
            switch(skill.getRank()) {
            case 1:
            case 2:
               this.classifySkill(skill, unit, lacking, usable);
               continue;
            default:
               continue;
            }
         }
      }

      // With no usable skill the overlay closes through pushScreen(null) and the battle menu comes
      // back, even when lacking skills exist.
      if (usable.size() == 0) {
         GameMain.pushScreen((Component)null);
         this.game.setMenuActive(true);
         Fonts.broadcastMessage("当前技能不能使用！", 0);
      } else {
         // Order of the effect-layer entry named MagicList, compared against skill numbers below;
         // -1 when that entry is absent.
         int lastId = this.game.getEffectLayer().find("MagicList") != null ? this.game.getEffectLayer().find("MagicList").getOrder() : -1;
         if (usable.size() <= 0 && lacking.size() <= 0) {
            GameMain.pushScreen((Component)null);
            this.game.setMenuActive(true);
            Fonts.broadcastMessage("魔力值不足！", 0);
         } else {
            // The panel is built once and reused on later calls.
            if (this.skillPanel == null) {
               this.skillPanel = new BattleSkillPanel(95, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 195, 3);
            }

            for(int i = 0; i < usable.size(); ++i) {
               this.skillPanel.addCard((Channel)usable.elementAt(i), this, false);
               // The card just added for the matching skill is stored in the MagicList slot of the
               // effect layer.
               if (lastId == ((Channel)usable.elementAt(i)).getNumber()) {
                  this.game.getEffectLayer().putForSlot("MagicList", this.skillPanel.getLastCard());
               }
            }

            // Lacking cards are added after every usable card, with the flag set to true.
            for(int i = 0; i < lacking.size(); ++i) {
               this.skillPanel.addCard((Channel)lacking.elementAt(i), this, true);
            }

            // The battle menu stays off while the panel is shown.
            this.game.setMenuActive(false);
            this.skillPanel.collapseFirst();
            this.setActive(true);
         }
      }
   }

   /**
    * Compares the unit's defense with the skill's cost at multiplier 1. Player mode keeps only
    * instant skills and enemy mode only non-instant ones; anything else is dropped. For example, a
    * cost of 11 against a defense of 8 lists the skill as lacking.
    */
   private void classifySkill(Channel skill, BattleUnit unit, Vector lacking, Vector usable) {
      if (unit.getDefense() < this.calcCost(skill, 1)) {
         if (this.player != null) {
            if (EffectTable.isInstant(skill.getNumber())) {
               lacking.addElement(skill);
            }
         } else if (this.enemy != null && !EffectTable.isInstant(skill.getNumber())) {
            // Skill 45 belongs to units that are not magic users and 46 to magic users; a unit of
            // the other kind gets neither group.
            if (skill.getNumber() == 45) {
               if (!this.isMagicUser(unit)) {
                  lacking.addElement(skill);
               }
            } else if (skill.getNumber() == 46) {
               if (this.isMagicUser(unit)) {
                  lacking.addElement(skill);
               }
            } else {
               lacking.addElement(skill);
            }
         }
      } else if (this.player != null) {
         if (EffectTable.isInstant(skill.getNumber())) {
            usable.addElement(skill);
         }
      } else if (this.enemy != null && !EffectTable.isInstant(skill.getNumber())) {
         // Even when affordable, skill 14 counts as lacking while round is 0.
         if (skill.getNumber() == 14) {
            if (this.round >= 1) {
               usable.addElement(skill);
            } else {
               lacking.addElement(skill);
            }
         } else if (skill.getNumber() == 45) {
            if (!this.isMagicUser(unit)) {
               // Skills 45 and 46 also need defense to equal energy exactly; a unit above cost but
               // below full energy still gets them as lacking.
               if (unit.getDefense() == unit.getEnergy()) {
                  usable.addElement(skill);
               } else {
                  lacking.addElement(skill);
               }
            }
         } else if (skill.getNumber() == 46) {
            if (this.isMagicUser(unit)) {
               if (unit.getDefense() == unit.getEnergy()) {
                  usable.addElement(skill);
               } else {
                  lacking.addElement(skill);
               }
            }
         } else {
            usable.addElement(skill);
         }
      }

   }

   /**
    * Uses the same color indices 4 to 6 that choose the rank filter in selectUsableSkills.
    */
   private boolean isMagicUser(BattleUnit unit) {
      switch(unit.getColorIndex()) {
      case 4:
      case 5:
      case 6:
         return true;
      default:
         return false;
      }
   }

   @Override
   public void onRemoved() {
      this.turnTimer.dispose();
      if (this.player != null) {
         this.player.getBattle().removeOverlay(this);
      } else if (this.enemy != null) {
         this.enemy.getBattle().removeOverlay(this);
      }

      if (this.skillPanel != null) {
         this.skillPanel.onDetach();
      }

   }

   /**
    * Skills 45 and 46 cost their plain depth. Others cost depth times multiplier plus the weight
    * penalty minus the burden penalty, floored at 1. With depth 10, weight -9 and burden 12 the
    * cost is 10 + 3 - 2 = 11. With burden 100 it is 10 + 3 - 20, which floors to 1.
    */
   public int calcCost(Channel skill, int multiplier) {
      return skill.getNumber() != 45 && skill.getNumber() != 46 ? Math.max(1, skill.getDepth() * multiplier + this.getWeightPenalty() - this.getBurdenPenalty()) : skill.getDepth();
   }

   @Override
   public void press(int x, int y) {
      // Targets are tried in a fixed order and the first hit takes the press. The skill panel sees
      // it only when its current row is in state -1.
      if (this.pending == null && this.active) {
         if (this.game.getStateBar().hitsToggle(x, y)) {
            // Locking here makes the matching release just unlock the state bar and do nothing
            // else.
            this.game.getStateBar().setLocked(true);
         } else if (this.game.getStateBar().hitsList(x, y)) {
            this.game.getStateBar().press(x, y);
         } else if (this.turnTimer.isInside(x, y)) {
            this.turnTimer.setEnabled(true);
         } else if (this.game.getUnitSelector().isInside(x, y)) {
            this.game.getUnitSelector().press(x, y);
         } else if (this.game.getCommandMenu().contains(x, y)) {
            this.game.getCommandMenu().setEnabled(true);
         } else if (TeamScreen.toolbarButton.isInside(x, y)) {
            TeamScreen.toolbarButton.press(x, y);
         } else if (this.skillPanel.getCurrentRow().getState() == -1) {
            this.skillPanel.press(x, y);
         }

      }
   }

   @Override
   public void draw(Graphics g) {
      if (this.pending == null && this.active) {
         this.skillPanel.draw(g);
         this.skillPanel.advanceRow();
         this.turnTimer.draw(g);
      }
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   @Override
   public void release(int x, int y) {
      if (this.pending == null && this.active) {
         if (this.game.getStateBar().isLocked()) {
            this.game.getStateBar().setLocked(false);
         } else {
            // The unit selector gets every release that is not an unlock, before the other targets
            // are tried.
            this.game.getUnitSelector().release(x, y);
            if (this.turnTimer.isActive() && this.turnTimer.isInside(x, y)) {
               this.turnTimer.activate();
            } else if (this.game.getCommandMenu().isActive() && this.game.getCommandMenu().contains(x, y)) {
               this.game.getCommandMenu().activate();
               // In auto battle mode 1, confirming the command menu also hides this overlay and
               // clears the countdown.
               if (SceneTransition.autoBattleMode == 1) {
                  this.setActive(false);
                  this.game.clearCountdown();
               }
            } else if (TeamScreen.toolbarButton.isInside(x, y)) {
               TeamScreen.toolbarButton.release(x, y);
            } else if (this.game.getStateBar().isHidden()) {
               this.game.getStateBar().release(x, y);
            } else if (this.skillPanel.getCurrentRow().getState() == -1) {
               this.skillPanel.release(x, y);
               // After a tap, not a drag, on a locked panel: no focused card activates the turn
               // timer, and a focused card other than the stored MagicList entry disables that
               // entry.
               if (this.skillPanel.isLocked()) {
                  if (!this.skillPanel.isDragging()) {
                     if (this.skillPanel.getFocusedItem() == null) {
                        this.turnTimer.activate();
                     } else if (this.game.getEffectLayer().find("MagicList") != null && this.game.getEffectLayer().find("MagicList") != this.skillPanel.getFocusedItem()) {
                        this.game.getEffectLayer().find("MagicList").setEnabled(false);
                     }
                  } else {
                     this.skillPanel.setDragging(false);
                  }
               }
            }

            // These pressed states are cleared after every handled release, whichever target took
            // it.
            this.turnTimer.setEnabled(false);
            this.game.getCommandMenu().setEnabled(false);
            this.game.getStateBar().setHidden(false);
            TeamScreen.toolbarButton.release(x, y);
         }
      }
   }

   @Override
   public void init() {
      this.round = this.game.countActiveAllies();
      this.pending = new LoadingAnimation();
      // turnTimer is only assigned here, and press, release, draw and onRemoved all dereference it,
      // so this must run before any of them.
      this.turnTimer = new BattleScene.TurnTimer(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
      // The skill list requests its data from the server on construction
      new BattleScene.SkillList();
   }

   @Override
   public void onReleased(int x, int y) {
      // Unlike release, a locked state bar blocks this callback entirely.
      if (this.pending == null && this.active && !this.game.getStateBar().isLocked()) {
         if (this.skillPanel.getCurrentRow().getState() == -1) {
            this.skillPanel.onReleased(x, y);
         }
      }

   }

   @Override
   public void reset() {
      // Closes the overlay by clearing the current screen.
      GameMain.pushScreen((Component)null);
   }

   @Override
   public boolean isDone() {
      // Never reports completion; the overlay ends only through pushScreen(null).
      return false;
   }

   public int getWeightPenalty() {
      // Only negative weight costs extra. Integer division truncates toward zero, so -10 / 3 is -3
      // and gives 3. Any weight of 0 or more gives 0.
      return this.weight < 0 ? Math.abs(this.weight / 3) : 0;
   }

   public int getBurdenPenalty() {
      // Integer division: a burden of 14 gives 2. A burden of -7 gives -1, which raises the cost
      // by 1.
      return this.burden / 5;
   }

   public MagicButton getPlayer() {
      return this.player;
   }

   public SpecialButton getEnemy() {
      return this.enemy;
   }

   /**
    * Holds the skills parsed from the server reply; building it sends the request.
    */
   private class SkillList {
      public Vector skills = new Vector();

      public SkillList() {
         this.requestSkills();
      }

      public void requestSkills() {
         try {
            // The handler is registered before command 42 is sent.
            GameMain.screenFont.registerHandler(new BattleScene.SkillList.SkillReceiver());
            GameMain.screenFont.sendCommand((byte)42);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      private class SkillReceiver implements MessageHandler {
         /**
          * Linear search that returns the first skill with this number, or null.
          */
         private Channel findSkill(int number) {
            int size = SkillList.this.skills.size();

            for(int i = 0; i < size; ++i) {
               Channel skill = (Channel)SkillList.this.skills.elementAt(i);
               if (skill.getNumber() == number) {
                  return skill;
               }
            }

            return null;
         }

         @Override
         public String prepare() {
            // The same key is used to unregister this handler at the end of handle.
            return String.valueOf(42);
         }

         @Override
         public void handle(ByteArrayInputStream stream) {
            try {
               Channel lastUsed = null;
               ExtendedDataInput input = new ExtendedDataInput(stream);
               // The count is a signed byte, so a value above 127 reads as negative and the loop
               // does not run.
               byte count = input.readByte();
               int lastId = -1;
               if (BattleScene.this.game.getEffectLayer().find("MagicList") != null) {
                  lastId = BattleScene.this.game.getEffectLayer().find("MagicList").getOrder();
               }

               for(int i = 0; i < count; ++i) {
                  short number = input.readShort();
                  Channel skill = EffectTable.create(number);
                  skill.setName(input.readUTF());
                  skill.setWidth(input.readShort());
                  skill.setType(input.readByte());
                  skill.setDepth(input.readShort());
                  skill.setMode(input.readByte());
                  skill.setOffset(input.readShort());
                  skill.setLimit(input.readShort());
                  SkillList.this.skills.addElement(skill);
                  // Only the first skill whose number matches lastId is remembered.
                  if (lastId == number && lastUsed == null) {
                     lastUsed = skill;
                  }
               }

               // Second block updates known skills or adds new ones, accumulating the type value
               byte extraCount = input.readByte();

               for(int i = 0; i < extraCount; ++i) {
                  short number = input.readShort();
                  Channel skill = this.findSkill(number);
                  byte baseType;
                  // A known skill is removed and re-added at the end, and its type becomes the
                  // sum: existing type 2 plus a read 3 gives 5. The byte cast wraps sums above
                  // 127.
                  if (skill == null) {
                     skill = EffectTable.create(number);
                     baseType = 0;
                  } else {
                     baseType = skill.getType();
                     SkillList.this.skills.remove(skill);
                  }

                  skill.setName(input.readUTF());
                  skill.setWidth(input.readShort());
                  skill.setType((byte)(baseType + input.readByte()));
                  // Two shorts are read into depth here; the second one is the depth that is kept.
                  skill.setDepth(input.readShort());
                  skill.setDepth(input.readShort());
                  skill.setMode(input.readByte());
                  skill.setOffset(input.readShort());
                  skill.setLimit(input.readShort());
                  SkillList.this.skills.addElement(skill);
                  if (lastId == number && lastUsed == null) {
                     lastUsed = skill;
                  }
               }

               // Stored before selectUsableSkills runs, because calcCost reads both through the
               // penalty getters.
               BattleScene.this.weight = input.readInt();
               BattleScene.this.burden = input.readInt();
               // Show the last used skill first
               if (lastUsed != null) {
                  SkillList.this.skills.removeElement(lastUsed);
                  SkillList.this.skills.insertElementAt(lastUsed, 0);
               }

               input.close();
               // Runs after the stream is closed, with skills reordered and weight and burden
               // already set.
               BattleScene.this.selectUsableSkills(SkillList.this);
               // If parsing throws, the catch below clears pending and closes the scene.
               BattleScene.this.pending.dispose();
               BattleScene.this.pending = null;
            } catch (Exception e) {
               e.printStackTrace();
               if (BattleScene.this.pending != null) {
                  BattleScene.this.pending.dispose();
                  BattleScene.this.pending = null;
               }

               // On a parse failure the overlay closes and the battle menu is restored.
               GameMain.pushScreen((Component)null);
               BattleScene.this.game.setMenuActive(true);
            }

            // Reached after both the success path and the catch, so the handler is unregistered
            // either way.
            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }
   }

   /**
    * Button placed 10 pixels from the right edge at the panel's height. Activating it hands
    * control back to the battle: it re-enables the action menu, plays sound 3 and closes the
    * overlay.
    */
   private class TurnTimer extends BackButton {
      public TurnTimer(int x, int y, int size) {
         super(x, y, size);
      }

      @Override
      public void activate() {
         if (BattleScene.this.player != null) {
            BattleScene.this.player.getBattle().setMenuActive(true);
            BattleScene.this.player.getBattle().refreshActionMenu();
         } else if (BattleScene.this.enemy != null) {
            BattleScene.this.enemy.getBattle().setMenuActive(true);
            BattleScene.this.enemy.getBattle().refreshActionMenu();
         }

         this.setEnabled(true);
         SoundEffects.playSound((byte)3, 1);
         GameMain.pushScreen((Component)null);
      }
   }
}
