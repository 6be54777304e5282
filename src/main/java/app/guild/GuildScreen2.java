/*
 * Lists a guild's enemy guilds in a fixed grid of twelve slots and lets the player add or remove
 * enemies through server requests. The constructor fills slots from the profile's enemy list. Each
 * filled slot shows a delete button that opens a confirmation dialog. The add button opens a name
 * input that is checked against the word filter and the profile's enemy and friend lists. Both
 * paths register a GuildActionHandler holding the guild name, send an action-11 command, and on a
 * success reply change both the visible list and the profile. The return button removes this
 * screen and pushes a new GuildScreen3.
 */
package app.guild;

import android.widget.EditText;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.PlayerProfile;
import app.game4.GameMain;
import app.game4.WordFilter;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ScaledButton;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GuildScreen2 extends Component {
   private final byte version = 12;
   private PlayerProfile guild;
   private GuildScreen2.EnemyGuildPanel panel;

   public GuildScreen2(PlayerProfile profile) {
      this.guild = profile;
      this.panel = this.new EnemyGuildPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      // Names beyond the twelfth find no empty slot in addEnemy and are not shown.
      Vector enemies = profile.getEnemies();

      for(int i = 0; i < enemies.size(); ++i) {
         String enemyName = (String)enemies.elementAt(i);
         this.panel.enemyList.addEnemy(enemyName);
      }

   }

   private void goBack() {
      GameMain.removeScreen(this);
   }

   @Override
   public void onRemoved() {
      if (this.panel != null) {
         this.panel.dispose();
      }

   }

   @Override
   public void press(int x, int y) {
      if (this.panel.isInside(x, y)) {
         this.panel.press(x, y);
      }

   }

   @Override
   public void draw(Graphics g) {
      this.panel.draw(g);
   }

   @Override
   public void release(int x, int y) {
      this.panel.release(x, y);
   }

   @Override
   public void onReleased(int x, int y) {
      this.panel.onReleased(x, y);
   }

   /**
    * Handles the reply to one add or remove request; the name passed at construction is the one
    * changed, since the reply is not read for a name.
    */
   private class GuildActionHandler implements MessageHandler {
      private String guildName;

      public GuildActionHandler(String name) {
         this.guildName = name;
      }

      @Override
      public String prepare() {
         // 181 is the unsigned value of the byte -75 passed to sendCommandWithData.
         return String.valueOf(181);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         // The wait screen is hidden and the handler unregistered before parsing, so a reply that
         // fails to parse still clears both.
         Fonts.hideWaitScreen();
         GameMain.screenFont.unregisterHandler(this.prepare());

         try {
            ExtendedDataInput in = new ExtendedDataInput(stream);
            byte action = in.readByte();
            byte status = in.readByte();
            // The reply is an action byte, then a status byte, and on status 0 a result byte that
            // picks the list change; only action 11 is handled.
            switch(action) {
            case 11:
               switch(status) {
               case 0:
                  byte okResult = in.readByte();
                  switch(okResult) {
                  // Result 0 removes the name from both the slots and the profile, matching a
                  // removal request.
                  case 0:
                     GuildScreen2.this.panel.enemyList.removeEnemy(this.guildName);
                     GuildScreen2.this.guild.removeEnemy(this.guildName);
                     Fonts.broadcastMessage("操作成功", 2);
                     break;
                  case 1:
                     // Result 1 only shows a message and changes no list.
                     Fonts.broadcastMessage("添加同盟公会成功", 2);
                     break;
                  case 2:
                     // Result 2 adds the name to both the slots and the profile.
                     GuildScreen2.this.panel.enemyList.addEnemy(this.guildName);
                     GuildScreen2.this.guild.addEnemy(this.guildName);
                     Fonts.broadcastMessage("添加敌对公会成功", 2);
                     break;
                  }
                  break;
               case 1:
                  Fonts.broadcastMessage("你还没有公会", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("你的权限不足", 2);
                  break;
               // Statuses 3 and 4 share one failure message; other statuses show nothing.
               case 3:
               case 4:
                  Fonts.broadcastMessage("添加敌对公会失败", 2);
               }
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * A panel 360 wide holding the return, add and title items, with the enemy list as its right
    * panel.
    */
   private class EnemyGuildPanel extends ItemPanel {
      private GuildScreen2.EnemyGuildPanel.EnemyGuildList enemyList = this.new EnemyGuildList();

      public EnemyGuildPanel(int x, int y, int anchor) {
         super(x, y, 360, anchor);
         this.addItem(this.new EnemyReturnButton());
         this.addItem(this.new AddEnemyButton());
         this.addItem(this.new EnemyListTitle());
         this.setRightPanel(this.enemyList);
      }

      /**
       * Twelve slots, each empty until given a name; filled slots always form a prefix, because
       * addEnemy fills the first empty slot and removeEnemy appends a new empty slot at the end.
       */
      private class EnemyGuildList extends Sprite {
         private Vector entries;

         public EnemyGuildList() {
            this.setRect(posX, posY, 560, 280, this.alignment);
            this.entries = new Vector();

            // The slot count of 12 matches the limit checked in AddEnemyButton.onClaim.
            for(int i = 0; i < 12; ++i) {
               this.entries.addElement(this.new EnemyGuildEntry());
            }

         }

         @Override
         public void press(int x, int y) {
            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               if (entry.isInside(x, y)) {
                  entry.press(x, y);
               }
            }

         }

         /**
          * Fills the first empty slot; when all twelve are taken the name is dropped, and
          * duplicates are not checked here.
          */
         public void addEnemy(String e) {
            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               if (entry.isEmpty()) {
                  entry.setEnemyName(e);
                  break;
               }
            }

         }

         @Override
         public void draw(Graphics g) {
            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               // two columns: even entries on the left, odd ones on the right
               if (i % 2 == 0) {
                  entry.place(this.getLeft(), this.getTop() + i / 2 * 40, 20);
               } else {
                  entry.place(this.getRight(), this.getTop() + i / 2 * 40, 24);
               }

               entry.draw(g);
            }

         }

         @Override
         public void release(int x, int y) {
            // Every entry gets the release wherever it lands, so each can clear its button's
            // selected state.
            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               entry.release(x, y);
            }

         }

         /**
          * Removes only the first filled slot whose text equals the name; an unknown name leaves
          * the list unchanged.
          */
         public void removeEnemy(String r) {
            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               if (!entry.isEmpty() && entry.nameLabel.getText().equals(r)) {
                  // The loop breaks right after changing the vector, so no entry is skipped or
                  // read twice.
                  this.entries.remove(entry);
                  // keep the number of slots constant
                  this.entries.addElement(this.new EnemyGuildEntry());
                  break;
               }
            }

         }

         public int countEnemies() {
            int e = 0;

            for(int i = 0; i < this.entries.size(); ++i) {
               GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry entry = (GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry)this.entries.elementAt(i);
               if (!entry.isEmpty()) {
                  ++e;
               }
            }

            return e;
         }

         @Override
         public void onReleased(int x, int y) {
         }

         /**
          * One 248 by 40 slot; setEnemyName gives it a label, after which it draws the name and a
          * delete button.
          */
         private class EnemyGuildEntry extends Sprite {
            private ImageLayer icon;
            private TextLabel nameLabel;
            private GuildScreen2.EnemyGuildPanel.EnemyGuildList.EnemyGuildEntry.RemoveEnemyButton removeButton;

            public EnemyGuildEntry() {
               this.setRect(posX, posY, 248, 40, this.alignment);
               this.removeButton = this.new RemoveEnemyButton();
               this.icon = new ImageLayer(this.loadImage("line6.png", 5));
            }

            @Override
            public void press(int x, int y) {
               // Empty slots ignore presses; a press on the delete button only marks it selected,
               // and the action runs on release.
               if (this.nameLabel != null && this.removeButton.isInside(x, y)) {
                  this.removeButton.setSelected(true);
               }

            }

            public void setEnemyName(String n) {
               this.nameLabel = new TextLabel(Fonts.fontSize20, n);
               this.nameLabel.setBaseColor(16777215);
            }

            @Override
            public void draw(Graphics g) {
               // The icon is drawn even for empty slots; the name and button appear only once a
               // label exists.
               this.icon.place(this.getLeft(), this.getBottom(), 36);
               this.icon.draw(g);
               if (this.nameLabel != null) {
                  // The name is placed 4 pixels above the top of the icon.
                  this.nameLabel.place(this.icon.getPosX(), this.icon.getTop() - 4, 33);
                  this.nameLabel.draw(g);
                  this.removeButton.place(this.getRight(), this.getPosY(), 10);
                  this.removeButton.draw(g);
               }

            }

            @Override
            public void release(int x, int y) {
               if (this.nameLabel != null) {
                  // The button fires only if onNormalClick() returns true and the release is
                  // inside it, so releasing elsewhere does nothing; the selection is cleared
                  // either way.
                  if (this.removeButton.onNormalClick() && this.removeButton.isInside(x, y)) {
                     this.removeButton.onClaim();
                  }

                  this.removeButton.setSelected(false);
               }

            }

            public boolean isEmpty() {
               return this.nameLabel == null;
            }

            private class RemoveEnemyDialog extends BaseQuestScreen {
               private String guildName;

               public RemoveEnemyDialog(String e) {
                  this.guildName = e;
                  this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
               }

               @Override
               protected String getTitle() {
                  StringBuffer str = new StringBuffer();
                  // The bracketed guild name sits between two ¤-prefixed markers inside the
                  // question text.
                  str.append("是否解除与").append("¤f2737f").append("[" + this.guildName + "]").append("¤ffffff").append("的敌对关系？");
                  return str.toString();
               }

               @Override
               protected void getRight() {
                  // Confirming closes the dialog and shows the wait screen before the request; the
                  // handler hides the wait screen when the reply arrives.
                  GameMain.removeScreen(this);
                  Fonts.showWaitScreen();

                  try {
                     // The handler is registered before sending and keeps the name, so a result 0
                     // reply removes that guild.
                     GameMain.screenFont.registerHandler(GuildScreen2.this.new GuildActionHandler(this.guildName));
                     ByteArrayOutputStream bo = new ByteArrayOutputStream();
                     ExtendedDataOutput out = new ExtendedDataOutput(bo);
                     // action 11, sub-action 0: end the enmity with the named guild
                     out.writeByte(11);
                     out.writeByte(0);
                     out.writeUTF(this.guildName);
                     byte[] data = bo.toByteArray();
                     bo.close();
                     out.close();
                     GameMain.screenFont.sendCommandWithData((byte)-75, data);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }

               @Override
               protected void onDetach() {
                  GameMain.removeScreen(this);
               }
            }

            private class RemoveEnemyButton extends ScaledButton {
               @Override
               public void onClaim() {
                  SoundEffects.playSound((byte)4, 1);
                  // The name is read from this slot's label at click time, so the dialog names the
                  // guild the slot shows.
                  GameMain.pushScreen(EnemyGuildEntry.this.new RemoveEnemyDialog(EnemyGuildEntry.this.nameLabel.getText()));
               }

               @Override
               public Image finish() {
                  return this.loadImage("word_little_delete.png", 7);
               }
            }
         }
      }

      private class AddEnemyButton extends FrameButton {
         /**
          * Shows the wait screen, registers a handler holding the name, then sends action 11 with
          * the name.
          */
         private void sendEnemyRequest(String g) {
            Fonts.showWaitScreen();

            try {
               GameMain.screenFont.registerHandler(GuildScreen2.this.new GuildActionHandler(g));
               ByteArrayOutputStream bo = new ByteArrayOutputStream();
               ExtendedDataOutput di = new ExtendedDataOutput(bo);
               // action 11, sub-action 2: declare the named guild an enemy
               di.writeByte(11);
               di.writeByte(2);
               di.writeUTF(g);
               byte[] data = bo.toByteArray();
               bo.close();
               di.close();
               GameMain.screenFont.sendCommandWithData((byte)-75, data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public Image loadIcon() {
            return this.loadImage("word_add.png", 7);
         }

         @Override
         public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            // The limit of 12 matches the slot count; at the limit no dialog opens and a message
            // is shown.
            if (GuildScreen2.this.panel.enemyList.countEnemies() < 12) {
               // The name input accepts at most 10 characters.
               new InputDialog("输入公会名称", 10, new InputCallback() {
                  @Override
                  public void onInput(EditText g) {
                     String guildName = g.getText().toString().trim();
                     WordFilter filter = new WordFilter();
                     if (filter.containsBadWord(guildName)) {
                        Fonts.broadcastMessage("输入内容不可包含非法词汇", 2);
                     } else {
                        // type is 0 for a new name, 1 if it is already an enemy and 2 if it is a
                        // friend; the enemy check runs first, so a name in both lists counts as an
                        // enemy.
                        int type = 0;
                        if (GuildScreen2.this.guild.getEnemies().indexOf(guildName) != -1) {
                           type = 1;
                        } else if (GuildScreen2.this.guild.getFriends().indexOf(guildName) != -1) {
                           type = 2;
                        }

                        if (type == 0) {
                           // Only a name found in neither list is sent to the server.
                           AddEnemyButton.this.sendEnemyRequest(guildName);
                        } else if (type == 1) {
                           Fonts.broadcastMessage("该公会已是你的敌对公会！", 2);
                        } else if (type == 2) {
                           Fonts.broadcastMessage("不可与同盟公会宣战！", 2);
                        }
                     }

                  }
               });
            } else {
               Fonts.broadcastMessage("敌对公会已达上限", 2);
            }

         }
      }

      private class EnemyListTitle extends Sprite {
         private TextLabel title;

         public EnemyListTitle() {
            this.title = new TextLabel(Fonts.fontSize24, " ● 敌对公会列表");
            this.title.setBaseColor(16777215);
            this.setRect(posX, posY, 240, 32, this.alignment);
         }

         @Override
         public void draw(Graphics g) {
            this.title.place(this.getLeft(), this.getPosY(), 6);
            this.title.draw(g);
         }
      }

      /**
       * Always pushes the no-argument GuildScreen3 after removing this screen.
       */
      private class EnemyReturnButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return this.loadImage("word_return.png", 7);
         }

         @Override
         public void onClaim() {
            SoundEffects.playSound((byte)3, 1);
            GuildScreen2.this.goBack();
            GameMain.pushScreen(new GuildScreen3());
         }
      }
   }
}
