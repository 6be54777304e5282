/*
 * Friend profile popup. Construction registers a reply handler and sends the target name to the
 * server; the visible panel is built only when the reply carries a profile. The reply flows
 * through FriendInfoHandler into FriendSlot.openPanel and then FriendPanel.setSelectedFriend,
 * which builds nested sprites for the avatar, the name and a row of action buttons: transfer and
 * talk, plus block in mode 1. Input passes from the window to the panel to an action button. Each
 * action opens a dialog or another screen, and server actions register a handler that removes
 * itself after one reply.
 */
package app.ui.chat;

import app.audio.SoundEffects;
import app.chat.TextCallback;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.proto.RoleShadowSprite;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.quest.SessionScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import game.battle.SceneController;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FriendChatWindow extends Component {
   /**
    * Null until the profile reply arrives, so press, draw and release do nothing before then.
    */
   private FriendPanel chatPanel;
   /**
    * Created only when the profile reply has status 0; onRemoved disposes it if present.
    */
   private FriendSlot listPanel;
   /**
    * Created by init only in mode 1; ActionSlot looks the target name up in it.
    */
   private FriendCache chatLog;
   /**
    * Sent in the profile request, and reused as the block target, in dialog titles and as the name
    * handed to owner.
    */
   private String targetName = "";
   private int panelX;
   private int panelY;
   private int panelWidth;
   /**
    * 0 shows the transfer and talk actions; 1 adds the block action and a chatLog; any other value
    * lays out only the name entry.
    */
   private byte mode;
   /**
    * When null, talk opens a SessionScreen; otherwise talk passes the target name to this
    * callback.
    */
   private TextCallback owner;
   /**
    * Only the second constructor sets it; when true, transfer requests lead with byte 2 instead of
    * 0.
    */
   private boolean flag;

   public FriendChatWindow(TextCallback owner, String targetName, int panelX, int panelY, int panelWidth, int mode) {
      this.panelX = panelX;
      this.panelY = panelY;
      this.panelWidth = panelWidth;
      this.mode = (byte)mode;
      this.owner = owner;
      this.targetName = targetName;
      // The profile request goes out immediately, and the panel appears only after
      // FriendInfoHandler gets the reply.
      this.sendInitPacket();
   }

   public FriendChatWindow(TextCallback owner, String targetName, int panelX, int panelY, int panelWidth, int mode, boolean flag) {
      this.panelX = panelX;
      this.panelY = panelY;
      this.panelWidth = panelWidth;
      this.mode = (byte)mode;
      this.owner = owner;
      this.targetName = targetName;
      this.flag = flag;
      this.sendInitPacket();
   }

   /**
    * The handler is registered before the send, so it is already in place when the reply to
    * command -7 comes back; the payload is only the target name as UTF.
    */
   private void sendInitPacket() {
      GameMain.screenFont.registerHandler(new FriendChatWindow.FriendInfoHandler());

      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         ExtendedDataOutput output = new ExtendedDataOutput(stream);
         output.writeUTF(this.targetName);
         byte[] data = stream.toByteArray();
         stream.close();
         output.close();
         GameMain.screenFont.sendCommandWithData((byte)-7, data);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Removes only this window; callers follow it with a message or another screen.
    */
   private void closePanel() {
      GameMain.removeScreen(this);
   }

   /**
    * Releases the profile slot and resumes the scene's message board if one exists.
    */
   @Override
   public void onRemoved() {
      if (this.listPanel != null) {
         this.listPanel.dispose();
      }

      if (SceneController.messageBoard != null) {
         SceneController.messageBoard.setPaused(false);
      }

   }

   @Override
   public void prepare() {
   }

   /**
    * Only a press inside the panel marks it pressed, and release reads that mark to decide whether
    * to close.
    */
   @Override
   public void press(int x, int y) {
      if (this.chatPanel != null && this.chatPanel.isInside(x, y)) {
         this.chatPanel.setPressed(true);
         this.chatPanel.press(x, y);
      }

   }

   @Override
   public void draw(Graphics g) {
      if (this.chatPanel != null) {
         // Re-placed every frame at the stored position, with panelWidth passed as the third
         // argument of place. This overrides the placement made in openPanel from the first frame
         // onward.
         this.chatPanel.place(this.panelX, this.panelY, this.panelWidth);
         this.chatPanel.draw(g);
      }

   }

   @Override
   public void release(int x, int y) {
      if (this.chatPanel != null) {
         this.chatPanel.release(x, y);
         // The window closes itself when the release did not follow a press on the panel.
         if (!this.chatPanel.getNormalImage()) {
            this.closePanel();
         }

         // Reset after the close check, so every gesture starts unpressed.
         this.chatPanel.setPressed(false);
      }

   }

   @Override
   public void init() {
      // Only mode 1 keeps a FriendCache, which the block-capable layout consults.
      if (this.mode == 1) {
         this.chatLog = new FriendCache();
      }

   }

   /**
    * Block action, laid out only in mode 1. After confirmation it asks the server to add the
    * target name to the player's block list.
    */
   public class PingAction extends ActionButton {
      private FriendChatWindow.FriendPanel panel;

      public PingAction(FriendChatWindow.FriendPanel panel) {
         super();
         this.panel = panel;
      }

      @Override
      protected Image createIcon() {
         return this.loadImage("word_ping.png", 7);
      }

      @Override
      public void activate() {
         // Requires a profile with appearance data. The window closes before the dialog is pushed,
         // so the dialog continues alone.
         if (this.panel.getSelectedFriend() != null && this.panel.getSelectedFriend().appearance != null) {
            FriendChatWindow.this.closePanel();
            GameMain.pushScreen(this.new BlockConfirmDialog());
         }

      }

      private class BlockConfirmDialog extends BaseQuestScreen {
         public BlockConfirmDialog() {
            // Centred using half the canvas width and height.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         }

         @Override
         protected String getTitle() {
            return new StringBuffer()
               .append("屏蔽玩家『")
               .append("\u00a400ffff" + FriendChatWindow.this.targetName)
               .append("\u00a4ffffff』，确定这样做吗？")
               .toString();
         }

         /**
          * The confirm path closes the dialog, shows the wait screen and registers
          * BlockResultHandler, then sends command -38 with byte 1 followed by the target name.
          */
         @Override
         protected void getRight() {
            GameMain.removeScreen(this);

            try {
               Fonts.showWaitScreen();
               GameMain.screenFont.registerHandler(this.new BlockResultHandler());
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               ExtendedDataOutput output = new ExtendedDataOutput(stream);
               output.writeByte(1);
               output.writeUTF(FriendChatWindow.this.targetName);
               byte[] data = stream.toByteArray();
               stream.close();
               output.close();
               GameMain.screenFont.sendCommandWithData((byte)-38, data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         protected void onDetach() {
            GameMain.removeScreen(this);
         }

         /**
          * Keyed by "218"; it unregisters before parsing, so it handles a single reply.
          */
         private class BlockResultHandler implements MessageHandler {
            @Override
            public String prepare() {
               return String.valueOf(218);
            }

            @Override
            public void handle(ByteArrayInputStream stream) {
               GameMain.screenFont.unregisterHandler(this.prepare());

               try {
                  ExtendedDataInput input = new ExtendedDataInput(stream);
                  // Only outer status 1 carries a result byte; any other outer status ends without
                  // a message. Example: bytes 1,2 show the already-blocked message, while bytes
                  // 1,0 play sound 6, report success and add the name to the player's local list.
                  switch(input.readByte()) {
                     case 1:
                        switch(input.readByte()) {
                           case 0:
                              SoundEffects.playSound((byte)6, 1);
                              Fonts.broadcastMessage("添加成功", 2);
                              BattleScene.player.addName(FriendChatWindow.this.targetName);
                              break;
                           case 1:
                              Fonts.broadcastMessage("屏蔽列表已达上限", 2);
                              break;
                           case 2:
                              Fonts.broadcastMessage("该玩家已在您的屏蔽列表中", 2);
                              break;
                           case 3:
                              Fonts.broadcastMessage("查无此人", 2);
                              break;
                           default:
                              Fonts.broadcastMessage("未知错误", 2);
                              break;
                        }
                        break;
                     default:
                        break;
                  }

                  input.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Sits outside the try, so the wait screen is hidden even when parsing throws.
               Fonts.hideWaitScreen();

            }
         }
      }
   }

   /**
    * Teleport action. An online friend gets a plain confirmation, and an offline one gets a dialog
    * naming the item the trip consumes; both dialogs send the same request.
    */
   public class TransferAction extends ActionButton {
      private FriendChatWindow.FriendPanel panel;

      public TransferAction(FriendChatWindow.FriendPanel panel) {
         super();
         this.panel = panel;
      }

      @Override
      protected Image createIcon() {
         return this.loadImage("word_transfer.png", 7);
      }

      @Override
      public void activate() {
         if (this.panel != null) {
            // online comes from the profile reply, so a selected friend must already be set.
            if (this.panel.getSelectedFriend().online) {
               GameMain.pushScreen(this.new TransferDialog());
            } else {
               GameMain.pushScreen(this.new TransferCostDialog());
            }
         }

      }

      /**
       * Shared by both dialogs and keyed by "247". It hides the wait screen first and unregisters
       * only after parsing, a step the catch block does not skip.
       */
      private class TransferResultHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(247);
         }

         @Override
         public void handle(ByteArrayInputStream stream) {
            Fonts.hideWaitScreen();

            try {
               ExtendedDataInput input = new ExtendedDataInput(stream);
               // Status 1 means not a friend, 2 friend offline, 3 not enough of the crystal item,
               // 4 not idle, and 5 the friend's area blocks teleport; any other value shows
               // nothing.
               switch(input.readByte()) {
                  case 1:
                     Fonts.broadcastMessage("他还不是你的好友！", 2);
                     break;
                  case 2:
                     Fonts.broadcastMessage("好友不在线！", 2);
                     break;
                  case 3:
                     Fonts.broadcastMessage(new StringBuffer()
                        .append("\u00a4ffffff『")
                        .append("\u00a4ba55d8")
                        .append("时空水晶")
                        .append("\u00a4ffffff』不足")
                        .toString(), 2);
                     break;
                  case 4:
                     Fonts.broadcastMessage("不在空闲状态", 2);
                     break;
                  case 5:
                     Fonts.broadcastMessage("好友所处区域无法传送！", 2);
                     break;
                  default:
                     break;
               }

               input.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }

      private class TransferDialog extends BaseQuestScreen {
         public TransferDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         }

         @Override
         protected String getTitle() {
            return new StringBuffer()
               .append("传送至『")
               .append("\u00a400ffff" + FriendChatWindow.this.targetName)
               .append("\u00a4ffffff』，确定这样做吗？")
               .toString();
         }

         /**
          * The payload is a flag byte (2 when flag is set, otherwise 0) followed by the selected
          * friend's profile name rather than targetName, sent as command -9.
          */
         @Override
         protected void getRight() {
            GameMain.removeScreen(this);
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new TransferResultHandler());

            try {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               ExtendedDataOutput output = new ExtendedDataOutput(stream);
               if (FriendChatWindow.this.flag) {
                  output.writeByte(2);
               } else {
                  output.writeByte(0);
               }

               output.writeUTF(TransferAction.this.panel.getSelectedFriend().appearance.getName());
               byte[] data = stream.toByteArray();
               stream.close();
               output.close();
               GameMain.screenFont.sendCommandWithData((byte)-9, data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         protected void onDetach() {
            GameMain.removeScreen(this);
         }
      }

      private class TransferCostDialog extends BaseQuestScreen {
         public TransferCostDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         }

         @Override
         protected String getTitle() {
            // Names the friend and the item the transfer consumes.
            return new StringBuffer()
               .append("传送至")
               .append("\u00a4c79c6e")
               .append(TransferAction.this.panel.getSelectedFriend().appearance.getName())
               .append('\u00a4')
               .append("ffffff")
               .append("身边，需消耗『")
               .append("\u00a4ba55d8")
               .append("时空水晶")
               .append("\u00a4ffffff")
               .append("』，确定要传送吗？")
               .toString();
         }

         /**
          * Sends exactly the same request as TransferDialog; only the title differs.
          */
         @Override
         protected void getRight() {
            GameMain.removeScreen(this);
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new TransferResultHandler());

            try {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               ExtendedDataOutput output = new ExtendedDataOutput(stream);
               if (FriendChatWindow.this.flag) {
                  output.writeByte(2);
               } else {
                  output.writeByte(0);
               }

               output.writeUTF(TransferAction.this.panel.getSelectedFriend().appearance.getName());
               byte[] data = stream.toByteArray();
               stream.close();
               output.close();
               GameMain.screenFont.sendCommandWithData((byte)-9, data);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         protected void onDetach() {
            GameMain.removeScreen(this);
         }
      }
   }

   public class TalkAction extends ActionButton {
      private FriendChatWindow.FriendPanel panel;

      public TalkAction(FriendChatWindow.FriendPanel panel) {
         super();
         this.panel = panel;
      }

      @Override
      protected Image createIcon() {
         return this.loadImage("word_talk.png", 7);
      }

      /**
       * The two paths use different names: the session screen uses the profile's name, while the
       * callback receives targetName.
       */
      @Override
      public void activate() {
         SoundEffects.playSound((byte)4, 1);
         GameMain.removeScreen(FriendChatWindow.this);
         if (FriendChatWindow.this.owner == null) {
            GameMain.pushScreen(new SessionScreen(this.panel.selectedFriend.appearance.getName()));
         } else {
            FriendChatWindow.this.owner.accept(FriendChatWindow.this.targetName);
         }

      }
   }

   /**
    * Middle row that draws addEntry. Its width is header width plus the fixed titleWidth plus 24,
    * so it does not grow with the name. It must be built after addEntry, whose height it copies.
    */
   public class CommandEntry extends Sprite {
      public CommandEntry() {
         this.setRect(
            this.posX,
            this.posY,
            FriendChatWindow.this.chatPanel.header.getWidth() + FriendChatWindow.this.chatPanel.titleWidth + 24,
            FriendChatWindow.this.chatPanel.addEntry.getHeight(),
            20
         );
      }

      @Override
      public void draw(Graphics g) {
         FriendChatWindow.this.chatPanel.addEntry.place(this.getPosX(), this.getPosY(), 3);
         FriendChatWindow.this.chatPanel.addEntry.draw(g);
      }
   }

   /**
    * Shared look and click behaviour for the actions: a frame layer, a lit overlay while
    * onNormalClick() holds, and the subclass icon. The hit box is the frame width minus 24.
    */
   private abstract class ActionButton extends ButtonBase {
      private ImageLayer frameButton = new ImageLayer(this.loadImage("frame_button1.png", 5));
      private Image lightImage = this.loadImage("frame_button1_light.png", 5);
      private Image iconImage = this.createIcon();

      public ActionButton() {
         this.setRect(this.posX, this.posY, this.frameButton.getWidth() - 24, this.frameButton.getHeight(), this.alignment);
      }

      @Override
      public void draw(Graphics g) {
         if (this.onNormalClick()) {
            // Uses the frame layer's position from its previous place() call, because the layer is
            // placed only further down.
            g.drawImageAligned(this.lightImage, this.frameButton.getPosX(), this.frameButton.getPosY(), 3);
         }

         if (this.frameButton != null) {
            this.frameButton.place(this.getPosX(), this.getPosY(), 3);
            this.frameButton.draw(g);
         }

         if (this.iconImage != null) {
            g.drawImageAligned(this.iconImage, this.getPosX(), this.getPosY(), 3);
         }

      }

      protected abstract Image createIcon();

      public abstract void activate();

      /**
       * Every action plays sound 4 before running its own activate.
       */
      @Override
      public void onClaim() {
         SoundEffects.playSound((byte)4, 1);
         this.activate();
      }
   }

   /**
    * Outer row drawn by FriendPanel: the name entry, then transfer, talk and, in mode 1, block,
    * left to right. Its width is the sum of those parts.
    */
   public class ActionSlot extends Sprite {
      private byte iconState;

      public ActionSlot() {
         if (FriendChatWindow.this.mode == 0) {
            this.setRect(
               this.posX,
               this.posY,
               FriendChatWindow.this.chatPanel.nameEntry.getWidth()
                  + FriendChatWindow.this.chatPanel.transferAction.getWidth()
                  + FriendChatWindow.this.chatPanel.talkAction.getWidth(),
               FriendChatWindow.this.chatPanel.transferAction.getHeight(),
               20
            );
         } else if (FriendChatWindow.this.mode == 1) {
            // In mode 1 every branch sets the same rectangle. The chatLog lookup only chooses
            // iconState: 0 when the name is not cached, 1 when it is.
            if (FriendChatWindow.this.chatLog != null) {
               if (FriendChatWindow.this.chatLog.lookup(FriendChatWindow.this.targetName) == null) {
                  System.out.println("读取名字 null " + FriendChatWindow.this.targetName);
                  this.iconState = 0;
                  this.setRect(
                     this.posX,
                     this.posY,
                     FriendChatWindow.this.chatPanel.nameEntry.getWidth()
                        + FriendChatWindow.this.chatPanel.transferAction.getWidth()
                        + FriendChatWindow.this.chatPanel.talkAction.getWidth()
                        + FriendChatWindow.this.chatPanel.pingAction.getWidth(),
                     FriendChatWindow.this.chatPanel.transferAction.getHeight(),
                     20
                  );
               } else {
                  this.iconState = 1;
                  this.setRect(
                     this.posX,
                     this.posY,
                     FriendChatWindow.this.chatPanel.nameEntry.getWidth()
                        + FriendChatWindow.this.chatPanel.transferAction.getWidth()
                        + FriendChatWindow.this.chatPanel.talkAction.getWidth()
                        + FriendChatWindow.this.chatPanel.pingAction.getWidth(),
                     FriendChatWindow.this.chatPanel.transferAction.getHeight(),
                     20
                  );
               }
            } else {
               this.setRect(
                  this.posX,
                  this.posY,
                  FriendChatWindow.this.chatPanel.nameEntry.getWidth()
                     + FriendChatWindow.this.chatPanel.transferAction.getWidth()
                     + FriendChatWindow.this.chatPanel.talkAction.getWidth()
                     + FriendChatWindow.this.chatPanel.pingAction.getWidth(),
                  FriendChatWindow.this.chatPanel.transferAction.getHeight(),
                  20
               );
            }
         }

      }

      @Override
      public void draw(Graphics g) {
         // Anchored at the slot's left edge; each following button starts at the previous one's
         // right edge.
         FriendChatWindow.this.chatPanel.nameEntry.place(this.getLeft(), this.getPosY(), 6);
         FriendChatWindow.this.chatPanel.nameEntry.draw(g);
         if (FriendChatWindow.this.mode == 0) {
            // Buttons sit 5 pixels below the name entry's anchor.
            FriendChatWindow.this.chatPanel
               .transferAction
               .place(FriendChatWindow.this.chatPanel.nameEntry.getRight(), 5 + FriendChatWindow.this.chatPanel.nameEntry.getPosY(), 6);
            FriendChatWindow.this.chatPanel.transferAction.draw(g);
            FriendChatWindow.this.chatPanel
               .talkAction
               .place(FriendChatWindow.this.chatPanel.transferAction.getRight(), FriendChatWindow.this.chatPanel.transferAction.getPosY(), 6);
            FriendChatWindow.this.chatPanel.talkAction.draw(g);
         } else if (FriendChatWindow.this.mode == 1) {
            FriendChatWindow.this.chatPanel
               .transferAction
               .place(FriendChatWindow.this.chatPanel.nameEntry.getRight(), 5 + FriendChatWindow.this.chatPanel.nameEntry.getPosY(), 6);
            FriendChatWindow.this.chatPanel.transferAction.draw(g);
            FriendChatWindow.this.chatPanel
               .talkAction
               .place(FriendChatWindow.this.chatPanel.transferAction.getRight(), FriendChatWindow.this.chatPanel.transferAction.getPosY(), 6);
            FriendChatWindow.this.chatPanel.talkAction.draw(g);
            FriendChatWindow.this.chatPanel
               .pingAction
               .place(FriendChatWindow.this.chatPanel.talkAction.getRight(), FriendChatWindow.this.chatPanel.talkAction.getPosY(), 6);
            FriendChatWindow.this.chatPanel.pingAction.draw(g);
         }

      }
   }

   /**
    * Innermost row: the avatar header, then nameLabel 16 pixels to its right and 2 lower. Its
    * width is header plus label plus 16, so it follows the name's length.
    */
   public class AddFriendEntry extends Sprite {
      public AddFriendEntry() {
         this.setRect(
            this.posX,
            this.posY,
            FriendChatWindow.this.chatPanel.header.getWidth() + FriendChatWindow.this.chatPanel.nameLabel.getWidth() + 16,
            FriendChatWindow.this.chatPanel.nameLabel.getHeight(),
            20
         );
      }

      @Override
      public void draw(Graphics g) {
         FriendChatWindow.this.chatPanel.header.place(this.getLeft(), this.getTop(), 20);
         FriendChatWindow.this.chatPanel.header.draw(g);
         FriendChatWindow.this.chatPanel.nameLabel.place(FriendChatWindow.this.chatPanel.header.getRight() + 16, FriendChatWindow.this.chatPanel.header.getPosY() + 2, 6);
         FriendChatWindow.this.chatPanel.nameLabel.draw(g);
      }
   }

   /**
    * Filled by FriendInfoHandler in wire order. A null nickname changes the name colour in
    * setSelectedFriend.
    */
   public class FriendInfo {
      public String nickname;
      public String signature;
      public boolean online;
      public BaseConfig appearance = new BaseConfig();
   }

   /**
    * Keyed by "249", the reply to the profile request; it unregisters before parsing, so it runs
    * once.
    */
   public class FriendInfoHandler implements MessageHandler {
      @Override
      public String prepare() {
         return String.valueOf(249);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         GameMain.screenFont.unregisterHandler(this.prepare());
         ExtendedDataInput input = new ExtendedDataInput(stream);

         try {
            // 0: profile follows, 1: target offline, 2: not a friend
            switch(input.readByte()) {
               case 0:
                  FriendChatWindow.this.listPanel = FriendChatWindow.this.new FriendSlot();
                  FriendChatWindow.FriendInfo info = FriendChatWindow.this.new FriendInfo();
                  info.appearance.setName(input.readUTF());
                  info.appearance.setFormat(input.readByte());
                  info.appearance.setLineCount(input.readByte());
                  info.nickname = input.readUTF();
                  info.signature = input.readUTF();
                  // The element count is a signed byte. For example, 3 reads the next three ints;
                  // a negative count throws, and the catch turns that into closing the window.
                  int[] values = new int[input.readByte()];

                  for(int i = 0; i < values.length; ++i) {
                     values[i] = input.readInt();
                  }

                  info.appearance.setEqualizer(values);
                  info.online = input.readBoolean();
                  // The panel is built only after every field has been read.
                  FriendChatWindow.this.listPanel.openPanel(info);
                  break;
               case 1:
                  FriendChatWindow.this.closePanel();
                  Fonts.broadcastMessage("对象不在线！", 2);
                  break;
               case 2:
                  FriendChatWindow.this.closePanel();
                  Fonts.broadcastMessage("对方不是好友！", 2);
                  break;
               default:
                  break;
            }
         } catch (Exception e) {
            e.printStackTrace();
            // Any read failure closes the window, just like the offline and not-a-friend statuses.
            FriendChatWindow.this.closePanel();
         }

      }
   }

   /**
    * Visible panel: a notice frame background, with the action row on top once a friend is set. It
    * owns the three action buttons and routes press and release to them.
    */
   public class FriendPanel extends ListItem {
      private RoleShadowSprite header;
      private TextLabel nameLabel;
      private FriendChatWindow.FriendInfo selectedFriend;
      private FriendChatWindow.AddFriendEntry addEntry;
      private FriendChatWindow.CommandEntry nameEntry;
      private FriendChatWindow.ActionSlot actionEntry;
      private int titleWidth;
      private int titleColor = 16777215;
      private NoticeFrame pane = new NoticeFrame(2);
      private ActionButton transferAction;
      private ActionButton talkAction;
      private ActionButton pingAction;

      public FriendPanel(Image icon) {
         this.transferAction = FriendChatWindow.this.new TransferAction(this);
         this.talkAction = FriendChatWindow.this.new TalkAction(this);
         this.pingAction = FriendChatWindow.this.new PingAction(this);
         // Height is the frame's height plus 7.
         this.setRect(this.posX, this.posY, this.pane.getWidth(), this.pane.getHeight() + 7, this.alignment);
      }

      /**
       * Marks only the first action that contains the point; release then checks onNormalClick()
       * and the point again.
       */
      @Override
      public void press(int x, int y) {
         if (this.transferAction.isInside(x, y)) {
            this.transferAction.setSelected(true);
         } else if (this.talkAction.isInside(x, y)) {
            this.talkAction.setSelected(true);
         } else if (this.pingAction.isInside(x, y)) {
            this.pingAction.setSelected(true);
         }

      }

      /**
       * Order matters here. nameLabel, titleWidth and header must exist before AddFriendEntry is
       * built, CommandEntry reads addEntry, and ActionSlot needs nameEntry and the action buttons.
       */
      public void setSelectedFriend(FriendChatWindow.FriendInfo friend) {
         this.selectedFriend = friend;
         this.nameLabel = new TextLabel(Fonts.fontSize18, friend.appearance.getName());
         this.nameLabel.setBaseColor(16777215);
         // Fixed width of five wide glyphs at size 18, reserved by CommandEntry whatever the name
         // is.
         this.titleWidth = Interpolator.measure("一一一一一", Fonts.fontSize18);
         // A missing nickname switches titleColor and the name label from 16777215 to 13421772.
         if (friend.nickname == null) {
            this.titleColor = 13421772;
            this.nameLabel.setBaseColor(13421772);
         }

         this.header = new RoleShadowSprite(
            this.selectedFriend.appearance.getClothId(), this.selectedFriend.appearance.getHairId(), 0
         );
         this.addEntry = FriendChatWindow.this.new AddFriendEntry();
         this.nameEntry = FriendChatWindow.this.new CommandEntry();
         this.actionEntry = FriendChatWindow.this.new ActionSlot();
      }

      @Override
      public void draw(Graphics g) {
         this.pane.place(this.getPosX(), this.getPosY(), 3);
         this.pane.draw(g);
         // nameLabel acts as the friend-set marker: before setSelectedFriend, only the frame is
         // drawn.
         if (this.nameLabel != null) {
            this.actionEntry.place(this.pane.getPosX(), this.pane.getPosY(), 3);
            this.actionEntry.draw(g);
         }

      }

      /**
       * Fires at most one action: the first whose onNormalClick() holds and that contains the
       * release point. All three are then deselected, whether or not one fired.
       */
      @Override
      public void release(int x, int y) {
         if (this.transferAction.onNormalClick() && this.transferAction.isInside(x, y)) {
            this.transferAction.onClaim();
         } else if (this.talkAction.onNormalClick() && this.talkAction.isInside(x, y)) {
            this.talkAction.onClaim();
         } else if (this.pingAction.onNormalClick() && this.pingAction.isInside(x, y)) {
            this.pingAction.onClaim();
         }

         this.transferAction.setSelected(false);
         this.talkAction.setSelected(false);
         this.pingAction.setSelected(false);
      }

      public FriendChatWindow.FriendInfo getSelectedFriend() {
         return this.selectedFriend;
      }

      @Override
      protected void onDetach() {
         if (this.transferAction != null) {
            this.transferAction.dispose();
         }

         if (this.talkAction != null) {
            this.talkAction.dispose();
         }

      }
   }

   /**
    * Holder whose openPanel builds the window's FriendPanel; it draws nothing itself.
    */
   public class FriendSlot extends Sprite {
      private Image icon;

      public void openPanel(FriendChatWindow.FriendInfo friend) {
         // chatPanel is assigned before setSelectedFriend, because the entry sprites built there
         // read it through the outer window.
         FriendChatWindow.this.chatPanel = FriendChatWindow.this.new FriendPanel(this.icon);
         // Initial placement at the right edge and vertically centred; the window's draw re-places
         // it starting with the next frame.
         FriendChatWindow.this.chatPanel.place(GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6);
         FriendChatWindow.this.chatPanel.setSelectedFriend(friend);
      }

      @Override
      public void draw(Graphics g) {
      }
   }
}
