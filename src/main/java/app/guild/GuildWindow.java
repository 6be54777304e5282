/*
 * Shows a guild window with two side-by-side panels: a mercenary list and a guard list split into
 * the player's own entries and all entries. Building the window at once sends both list requests
 * through GameMain.screenFont, with reply handlers registered first, and a loading overlay blocks
 * all input until both loaders set their loaded flags. That check is polled from draw rather than
 * pushed by the handlers. Tapping an entry opens a GuardDialog or a detail request, and any dialog
 * action calls reset, which clears both lists and repeats the whole load.
 */
package app.guild;

import app.arena.PlayerDataPacket;
import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.map.BattleScene;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.game.panel.CharacterPanel;
import app.game.panel.Countdown;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.NinePatch;
import app.ui2.ItemInfoPanel;
import game.state.SkillTable;
import game.ui.panel2.MercenaryInfoPage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ui.panel.IconBadge;

public class GuildWindow extends Component {
   /**
    * Guild id written into every member and detail request and passed to every GuardDialog this
    * window opens.
    */
   private int guildId;
   private MercenaryPanel mercenaryPanel;
   private MemberPanel memberPanel;
   private MercenaryLoader mercenaryLoader;
   private MemberData memberData;
   /**
    * Non-null while loading; press, release and onReleased ignore input until checkLoaded nulls
    * it.
    */
   private LoadingAnimation loadingOverlay;

   /**
    * Creating MercenaryLoader and MemberData sends their network requests straight away, so
    * construction alone starts loading.
    */
   public GuildWindow(int guildId) {
      this.guildId = guildId;
      this.mercenaryPanel = new GuildWindow.MercenaryPanel();
      this.memberPanel = new GuildWindow.MemberPanel();
      this.mercenaryLoader = new MercenaryLoader();
      this.memberData = new MemberData();
      this.loadingOverlay = new LoadingAnimation();
   }

   // Drops the loading overlay once both lists have been received.
   private void checkLoaded() {
      // The overlay is cleared only when both loaded flags are true; once it is null the condition
      // fails, so later frames do nothing here.
      if(this.loadingOverlay != null && this.mercenaryLoader != null && this.mercenaryLoader.loaded && this.memberData != null && this.memberData.loaded) {
         this.loadingOverlay = null;
      }

   }

   /**
    * Order matters: the overlay comes back first so input is blocked, and both lists are cleared
    * before the new loaders fire, because setItems appends entries and would otherwise stack new
    * rows on the old ones.
    */
   private void reset() {
      this.loadingOverlay = new LoadingAnimation();
      this.mercenaryPanel.resetList();
      this.memberPanel.resetList();
      this.mercenaryLoader = new MercenaryLoader();
      this.memberData = new MemberData();
   }

   private void close() {
      GameMain.removeScreen(this);
   }

   @Override
   public void onRemoved() {
      if(this.mercenaryPanel != null) {
         this.mercenaryPanel.dispose();
      }

      if(this.memberPanel != null) {
         this.memberPanel.dispose();
      }

   }

   @Override
   public void press(int x, int y) {
      if(this.loadingOverlay == null) {
         // A press goes only to the panel containing the point, while release and onReleased below
         // go to both panels, so a panel can clear a pressed entry even when the finger ends up
         // elsewhere.
         if(this.mercenaryPanel.isInside(x, y)) {
            this.mercenaryPanel.press(x, y);
         } else if(this.memberPanel.isInside(x, y)) {
            this.memberPanel.press(x, y);
         }
      }

   }

   @Override
   public void draw(Graphics g) {
      this.mercenaryPanel.draw(g);
      this.memberPanel.draw(g);
      if(this.loadingOverlay != null) {
         this.loadingOverlay.draw(g);
      }

      this.checkLoaded();
   }

   @Override
   public void release(int x, int y) {
      if(this.loadingOverlay == null) {
         this.mercenaryPanel.release(x, y);
         this.memberPanel.release(x, y);
      }

   }

   @Override
   public void onReleased(int x, int y) {
      if(this.loadingOverlay == null) {
         this.mercenaryPanel.onReleased(x, y);
         this.memberPanel.onReleased(x, y);
      }

   }

   /**
    * One-shot handler for the detail reply requested in RecruitList.onItemClicked; it unregisters
    * itself and hides the wait screen before parsing, so neither is left behind if parsing fails.
    */
   private class BuildReplyHandler implements MessageHandler {
      @Override
      public String prepare() {
         // 232 is the unsigned value of the command byte (byte)-24 used by the detail and member
         // requests, so their replies are routed here.
         return String.valueOf(232);  // 0xe8
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
         boolean special = true;
         int channelIndex = 0;
         GameMain.screenFont.unregisterHandler(this.prepare());
         Fonts.hideWaitScreen();

         try {
            ExtendedDataInput input = new ExtendedDataInput(stream);
            // Replies begin with the echoed subcommand and a result code; 0 means the record
            // follows, other codes only pick a message.
            byte command = input.readByte();
            byte result = input.readByte();
            switch(command) {
            case 4:
               switch(result) {
               // Fields are read in strict wire order; adding, dropping or reordering any read
               // shifts every later field.
               case 0:
                  Countdown mercenary = new Countdown();
                  mercenary.setQuality(input.readInt());
                  mercenary.setLabel(input.readUTF());
                  mercenary.setDisplayTitle(input.readUTF());
                  mercenary.setRemaining(input.readLong());
                  mercenary.setFlags(input.readInt());
                  // Only flag values from 10000 to 14999 inclusive lock the entry. For
                  // example, 10000 and 14999 are special, while 15000 is not.
                  mercenary.setLocked(mercenary.getFlags() >= 10000 && mercenary.getFlags() < 15000?special:false);
                  mercenary.setName(input.readUTF());
                  // The count is one signed byte, so at most 127 entries; a negative count makes
                  // the allocation throw, which the catch below reports.
                  int[] parts = new int[input.readByte()];

                  int index;
                  for(index = 0; index < parts.length; ++index) {
                     parts[index] = input.readInt();
                  }

                  mercenary.setEqualizer(parts);
                  mercenary.setContrast((int)input.readShort());
                  mercenary.setSaturation((int)input.readShort());
                  mercenary.setSharpness((int)input.readShort());
                  mercenary.setGamma((int)input.readShort());
                  mercenary.setHue((int)input.readShort());
                  mercenary.setVolume((int)input.readShort());
                  mercenary.setLanguage(input.readUTF());
                  mercenary.setFormat(ClassPalette.getIdByName(input.readUTF()));
                  mercenary.setVideoMode(input.readByte());
                  mercenary.setLineCount((int)input.readByte());
                  mercenary.setMaxConnections(input.readInt());
                  mercenary.setMinBufferMs(input.readInt());
                  mercenary.setCodecLevel((int)input.readShort());
                  mercenary.setPortNumber((int)input.readShort());
                  mercenary.setPollInterval((int)input.readShort());
                  mercenary.setRetryInterval((int)input.readShort());
                  mercenary.setGainLevel(input.readShort());
                  mercenary.setSliceCount(input.readShort());
                  mercenary.setSliceWidth(input.readShort());
                  mercenary.setSliceHeight(input.readShort());
                  mercenary.setTileOffset(input.readShort());
                  mercenary.setTileSpacing(input.readShort());
                  mercenary.setTileMargin(input.readShort());
                  // These values arrive as ints and the cast keeps only the low 16 bits, for
                  // example 70000 becomes 4464.
                  mercenary.setBrightness((short)input.readInt());
                  mercenary.setBass((short)input.readInt());
                  mercenary.setTreble((short)input.readInt());
                  mercenary.setBalance((short)input.readInt());
                  mercenary.setFade((short)input.readInt());
                  mercenary.setReverb((short)input.readInt());
                  mercenary.setEcho((short)input.readInt());
                  mercenary.setChorus((short)input.readInt());
                  mercenary.setPitch((short)input.readInt());
                  // Channel count is also a signed byte; the loop starts at channelIndex, which is
                  // 0, and reads five fields per channel.
                  byte channelCount = input.readByte();

                  for(index = channelIndex; index < channelCount; ++index) {
                     Channel channel = new Channel();
                     channel.setNumber(input.readShort());
                     channel.setName(input.readUTF());
                     channel.setType(input.readByte());
                     channel.setWidth(input.readShort());
                     channel.setStatus(input.readByte());
                     // Height is fixed at 1 instead of being read from the stream.
                     channel.setHeight((short)1);
                     mercenary.addChannel(channel);
                  }

                  mercenary.setOffsetX(input.readShort());
                  mercenary.setOffsetY(input.readShort());
                  mercenary.setWidth(input.readShort());
                  mercenary.setHeight(input.readShort());
                  mercenary.setMarginLeft(input.readShort());
                  mercenary.setMarginTop(input.readShort());
                  mercenary.setLevel(input.readByte());
                  mercenary.setTempo(input.readInt());
                  mercenary.setDelay(input.readInt());
                  mercenary.setBufferSize(input.readInt());
                  mercenary.setCacheSize(input.readInt());
                  // Only a complete record opens MercenaryInfoPage on top of this window.
                  GameMain.pushScreen(new MercenaryInfoPage(mercenary));
                  break;
               case 1:
                  // Each failure code broadcasts its own fixed message with argument 2; codes not
                  // listed use the default message.
                  Fonts.broadcastMessage("\u6ca1\u6709\u516c\u4f1a\u5efa\u7b51", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("\u5efa\u7b51\u7269\u6ca1\u6709\u8be5\u529f\u80fd", 2);
                  break;
               case 3:
                  Fonts.broadcastMessage("\u4e0d\u662f\u81ea\u5df1\u516c\u4f1a\u7684\u5efa\u7b51", 2);
                  break;
               case 4:
                  Fonts.broadcastMessage("\u60a8\u8fd8\u6ca1\u6709\u516c\u4f1a", 2);
                  break;
               case 5:
                  Fonts.broadcastMessage("\u4f63\u5175\u5bf9\u8c61\u4e0d\u5b58\u5728", 2);
                  break;
               default:
                  Fonts.broadcastMessage("\u67e5\u770b\u5b88\u536b\u4fe1\u606f\u53d1\u751f\u672a\u77e5\u9519\u8bef", 2);
               }
            // Reached for other subcommands and also after subcommand 4 is handled, so the stream
            // is closed in both cases.
            default:
               input.close();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Holds the guard list; creating it sends the request, and loaded is set once the reply has
    * been parsed, whatever its result code.
    */
   private class MemberData {
      public boolean loaded;
      public Vector members = new Vector();
      /**
       * Subset of members whose label equals the current player's character name.
       */
      public Vector ownMembers = new Vector();

      public MemberData() {
         try {
            // The handler is registered before sending so the reply cannot arrive with nothing to
            // receive it.
            GameMain.screenFont.registerHandler(new MemberListHandler());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(stream);
            // Subcommand 3 followed by the guild id; MemberListHandler reacts only to a reply
            // echoing subcommand 3.
            output.writeByte(3);
            output.writeInt(GuildWindow.this.guildId);
            byte[] data = stream.toByteArray();
            stream.close();
            output.close();
            GameMain.screenFont.sendCommandWithData((byte)-24, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      private class MemberListHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(232);
         }

         @Override
         public void handle(ByteArrayInputStream stream) {
            // Unregistered before parsing so the same key is free for BuildReplyHandler later.
            GameMain.screenFont.unregisterHandler(this.prepare());

            try {
               ExtendedDataInput input = new ExtendedDataInput(stream);
               byte command = input.readByte();
               byte result = input.readByte();
               switch(command) {
               case 3:
                  switch(result) {
                  case 0:
                     // Unlike the other lists, this count is a full int.
                     int count = input.readInt();
                     int memberIndex = 0;

                     for(memberIndex = 0; memberIndex < count; ++memberIndex) {
                        Countdown member = new Countdown();
                        member.setQuality(input.readInt());
                        member.setName(input.readUTF());
                        member.setFormat(input.readByte());
                        member.setLabel(input.readUTF());
                        int[] parts = new int[input.readByte()];

                        int partIndex;
                        for(partIndex = 0; partIndex < parts.length; ++partIndex) {
                           parts[partIndex] = input.readInt();
                        }

                        member.setEqualizer(parts);
                        // Masking with 255 reads the byte as unsigned, so byte -1 becomes 255,
                        // whereas the mercenary parsers keep the signed value.
                        member.setLineCount(input.readByte() & 255);
                        member.setRemaining(input.readLong());
                        MemberData.this.members.addElement(member);
                        // A matching entry goes into both vectors, so every own entry also appears
                        // in the full list.
                        if(member.getLabel().equals(BattleScene.player.getCharacterName())) {
                           MemberData.this.ownMembers.addElement(member);
                        }
                     }

                     // MemberRow.setData puts ownMembers in the upper list and all members in the
                     // lower list.
                     GuildWindow.this.memberPanel.setMembers(MemberData.this.members, MemberData.this.ownMembers);
                     break;
                  // On a failure code nothing is passed to the panel, but loaded still becomes
                  // true below, so the overlay clears on an empty list.
                  case 1:
                     Fonts.broadcastMessage("\u6ca1\u6709\u516c\u4f1a\u5efa\u7b51", 2);
                     break;
                  case 2:
                     Fonts.broadcastMessage("\u5efa\u7b51\u7269\u6ca1\u6709\u8be5\u529f\u80fd", 2);
                     break;
                  case 3:
                     Fonts.broadcastMessage("\u4e0d\u662f\u81ea\u5df1\u516c\u4f1a\u7684\u5efa\u7b51", 2);
                     break;
                  case 4:
                     Fonts.broadcastMessage("\u6ca1\u6709\u516c\u4f1a", 2);
                  }
               }

               input.close();
               // Set only after parsing finishes; if a read throws, loaded stays false and the
               // overlay keeps blocking input.
               MemberData.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Loads mercenaries in two stages: the list reply gives a count and summary ids, a lookup is
    * started per id, and MercenaryCallback collects one config per arrival until the count reaches
    * zero, then fills the panel.
    */
   private class MercenaryLoader {
      public boolean loaded;
      /**
       * Starts as the count from the list reply and is decremented by each
       * MercenaryCallback.onConfigLoaded.
       */
      private int remaining;
      /**
       * Filled from the configs delivered to MercenaryCallback, not from the summaries in the list
       * reply.
       */
      private Vector list;
      private SkillTable iconLoader;

      public MercenaryLoader() {
         this.list = new Vector();
         this.iconLoader = new SkillTable();
         // The callback is registered before any lookups are started, so no delivered config is
         // missed.
         GameMain.screenFont.registerHandler(new MercenaryCallback());

         try {
            GameMain.screenFont.registerHandler(new MercenaryListHandler());
            // (byte)-105 is 151 unsigned, the key MercenaryListHandler answers to.
            GameMain.screenFont.sendCommand((byte)-105);
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      private void requestIcon(int id) {
         PlayerDataPacket.onIndexChanged(id);
      }

      private class MercenaryListHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(151);
         }

         @Override
         public void handle(ByteArrayInputStream stream) {
            try {
               ExtendedDataInput input = new ExtendedDataInput(stream);
               Vector received = new Vector();
               // The first byte of the reply is skipped.
               input.readByte();
               // Signed byte count; it sets both how many summaries are read and how many
               // callbacks are awaited.
               MercenaryLoader.this.remaining = input.readByte();

               for(int mercenaryIndex = 0; mercenaryIndex < MercenaryLoader.this.remaining; ++mercenaryIndex) {
                  Countdown mercenary = new Countdown();
                  // Locked only when this byte is exactly 1.
                  mercenary.setLocked(input.readByte() == 1);
                  mercenary.setQuality(input.readInt());
                  mercenary.setName(input.readUTF());
                  mercenary.setLineCount((int)input.readByte());
                  mercenary.setFormat(ClassPalette.getIdByName(input.readUTF()));
                  int[] parts = new int[input.readByte()];

                  int partIndex;
                  for(partIndex = 0; partIndex < parts.length; ++partIndex) {
                     parts[partIndex] = input.readInt();
                  }

                  mercenary.setEqualizer(parts);
                  mercenary.setCodecLevel((int)input.readShort());
                  mercenary.setPortNumber((int)input.readShort());
                  mercenary.setPollInterval((int)input.readShort());
                  mercenary.setRetryInterval((int)input.readShort());
                  // Summaries are kept only for their quality ids used below; the panel shows the
                  // configs collected later.
                  received.addElement(mercenary);
               }

               input.close();
               // With a count of 3, three lookups start and the third callback finishes loading; a
               // count of 0 or less leaves nothing to wait for, so loaded is set here and the
               // panel stays empty.
               if(MercenaryLoader.this.remaining > 0) {
                  for(int index = 0; index < received.size(); ++index) {
                     Countdown mercenary = (Countdown)received.elementAt(index);
                     MercenaryLoader.this.requestIcon(mercenary.getQuality());
                  }
               } else {
                  MercenaryLoader.this.loaded = true;
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            // Runs after the try, so the handler is removed even when parsing fails.
            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }

      private class MercenaryCallback extends PlayerDataPacket {
         @Override
         public void onConfigLoaded(ExtendedConfig config) {
            // Configs are appended in arrival order, so the panel order follows callback order.
            MercenaryLoader.this.list.addElement(new Countdown(config));
            --MercenaryLoader.this.remaining;
            // With remaining 2, the first callback leaves 1 and the second leaves 0, which hands
            // the list to the panel once, marks loading done and unregisters the callback.
            if(MercenaryLoader.this.remaining <= 0) {
               GuildWindow.this.mercenaryPanel.setItems(MercenaryLoader.this.list);
               MercenaryLoader.this.loaded = true;
               GameMain.screenFont.unregisterHandler(this.prepare());
            }

         }
      }
   }

   private class MemberCell extends CharacterPanel {
      private ImageLayer overlay;

      public MemberCell(Image normalImage, Image pressedImage) {
         super(normalImage, pressedImage);
      }

      @Override
      public void draw(Graphics g) {
         // The overlay is drawn after the base cell so it sits on top, 12 and 8 pixels in from the
         // cell's left and top.
         super.draw(g);
         if(this.overlay != null) {
            this.overlay.place(this.getLeft() + 12, this.getTop() + 8, 3);
            this.overlay.draw(g);
         }

      }
   }

   private class MemberPanel extends ItemPanel {
      private GuildWindow.MemberPanel.MemberRow list;

      public MemberPanel() {
         super(8, GameCanvas.screenHeight >> 1, 548, GameCanvas.screenHeight - 72, 6);
         super.setBackground(loadImage("line9.png", 5));
         super.addItem(new ImageLayer(loadImage("word_title_guarder_list.png", 7)));
         // The inner row is 32 narrower and 96 shorter than the panel.
         this.list = this.new MemberRow(this.getWidth() - 32, this.getHeight() - 96);
         this.setRightPanel(this.list);
      }

      public void setMembers(Vector members, Vector ownMembers) {
         this.list.setData(members, ownMembers);
      }

      /**
       * Called from GuildWindow.reset so replies after a reload do not append to old rows.
       */
      public void resetList() {
         this.list.resetScroll();
      }

      /**
       * Stacks a heading badge and list for the player's own entries above a second badge and list
       * for all entries.
       */
      private class MemberRow extends Sprite {
         private MemberList memberList;
         private RecruitList recruitList;
         private IconBadge memberButton;
         private IconBadge recruitButton;

         public MemberRow(int width, int height) {
            this.setRect(posX, posY, width, height, alignment);
            this.memberButton = new IconBadge(loadImage("line9.png", 5), 18);
            this.memberButton.setBadge(new ImageLayer(loadImage("word_mer_list.png", 7)));
            this.memberList = new MemberList(this.getWidth() - 8, 104);
            this.recruitButton = new IconBadge(loadImage("line9.png", 5), 18);
            this.recruitButton.setBadge(new ImageLayer(loadImage("word_guarder_list.png", 7)));
            // The lower list is given 192 in height against 104 for the upper one.
            this.recruitList = new RecruitList(this.getWidth() - 8, 192);
         }

         @Override
         public void press(int x, int y) {
            if(this.memberList.isInside(x, y)) {
               this.memberList.press(x, y);
            } else if(this.recruitList.isInside(x, y)) {
               this.recruitList.press(x, y);
            }

         }

         public void setData(Vector members, Vector ownMembers) {
            // Own entries fill the upper list and the full set fills the lower one.
            this.memberList.setItems(ownMembers);
            this.recruitList.setItems(members);
         }

         @Override
         public void draw(Graphics g) {
            // Layout is recomputed every frame: each piece is placed under the one before it, with
            // a 20 pixel gap above the second badge.
            this.memberButton.place(this.getPosX(), this.getTop() + 8, 17);
            this.memberButton.draw(g);
            this.memberList.place(this.memberButton.getPosX(), this.memberButton.getBottom(), 17);
            this.memberList.draw(g);
            this.recruitButton.place(this.memberList.getPosX(), this.memberList.getBottom() + 20, 17);
            this.recruitButton.draw(g);
            this.recruitList.place(this.recruitButton.getPosX(), this.recruitButton.getBottom(), 17);
            this.recruitList.draw(g);
         }

         @Override
         public void release(int x, int y) {
            // Both lists get every release so either can clear its pressed cell.
            this.memberList.release(x, y);
            this.recruitList.release(x, y);
         }

         @Override
         public void onReleased(int x, int y) {
            this.memberList.onReleased(x, y);
            this.recruitList.onReleased(x, y);
         }

         public void resetScroll() {
            this.memberList.clear();
            this.recruitList.clear();
         }

         /**
          * Tap-to-open list: press marks the cell under the finger, and release opens it only if
          * the finger is still inside that cell.
          */
         private class MemberList extends app.sprite.ItemPanel {
            private MemberCell selected;
            /**
             * Field initializers run after the super constructor returns, so getHeight here is the
             * height passed to super, and the bar is six sevenths of it.
             */
            private TimedBar clipBuffer = new TimedBar(getHeight() * 6 / 7);

            public MemberList(int width, int height) {
               super(width, height);
            }

            @Override
            public void press(int x, int y) {
               super.press(x, y);

               // Loops over the first onCloseClick() items and stops at the first cell containing
               // the point.
               for(int index = 0; index < this.onCloseClick(); ++index) {
                  MemberCell cell = (MemberCell)this.getItem(index);
                  if(cell.isInside(x, y)) {
                     cell.setPressed(true);
                     this.selected = cell;
                     break;
                  }
               }

            }

            protected void onItemClicked(MemberCell cell) {
               // Mode 1 is used for own entries; after any dialog action the callback reloads the
               // whole window.
               GuardDialog dialog = new GuardDialog(GuildWindow.this.guildId, (Countdown)cell.getPlayer(), 1);
               dialog.setCallback(new Callback() {
                  @Override
                  public void onAction() {
                     GuildWindow.this.reset();
                  }
               });
               GameMain.pushScreen(dialog);
            }

            public void setItems(Vector players) {
               // Both images are built once per call and shared by every cell added in it.
               Image normalImage = (new NinePatch(loadImage("rect15.png", 5), 124, 104)).getImage();
               Image pressedImage = (new NinePatch(loadImage("rect13.png", 5), 124, 104)).getImage();

               for(int index = 0; index < players.size(); ++index) {
                  Countdown player = (Countdown)players.elementAt(index);
                  MemberCell cell = new MemberCell(normalImage, pressedImage);
                  cell.setPlayer(player);
                  // Cells are appended, not replaced, so repeated calls grow the list until
                  // resetScroll clears it.
                  this.draw((Sprite)cell);
               }

            }

            @Override
            public void draw(Graphics g) {
               super.draw(g);
               // The scroll bar is placed 4 pixels right of the list and drawn only when the
               // content can scroll.
               if(this.isScrollable()) {
                  this.clipBuffer.place(this.getRight() + 4, this.getPosY(), 3);
                  this.clipBuffer.adjust(this.getTop(), this.onGemClick().getTop(), this.getContentHeight(), this.getHeight(), this.getScrollOffset());
                  this.clipBuffer.draw(g);
               }

            }

            @Override
            public void release(int x, int y) {
               super.release(x, y);
               if(this.selected != null) {
                  // Opens only if getNormalImage returns true and the release point is still
                  // inside the selected cell.
                  if(this.selected.getNormalImage() && this.selected.isInside(x, y)) {
                     this.onItemClicked(this.selected);
                  }

                  // The pressed look is cleared whether or not the tap opened anything.
                  this.selected.setPressed(false);
               }

            }

            @Override
            public void onReleased(int x, int y) {
               super.onReleased(x, y);
               if(this.isScrolling()) {
                  this.clipBuffer.start();
               }

               // A drag beyond the threshold drops the selection so it is not handled as a tap.
               if(this.isDragBeyond(y) && this.selected != null) {
                  this.selected.setPressed(false);
                  this.selected = null;
               }

            }
         }

         /**
          * Reuses every touch and drawing rule of MemberList and only changes what a tap does.
          */
         private class RecruitList extends GuildWindow.MemberPanel.MemberRow.MemberList {
            public RecruitList(int width, int height) {
               super(width, height);
            }

            // With permission bit 0x40 the dialog opens directly; otherwise the details are requested first.
            @Override
            protected void onItemClicked(MemberCell cell) {
               // Without an owner the else branch is taken, so details are requested instead.
               if(BattleScene.player.getOwner() != null && (BattleScene.player.getOwner().getRank() & 64) > 0) {
                  // Mode 2 marks the dialog as opened from the full list.
                  GuardDialog dialog = new GuardDialog(GuildWindow.this.guildId, (Countdown)cell.getPlayer(), 2);
                  dialog.setCallback(new Callback() {
                     @Override
                     public void onAction() {
                        GuildWindow.this.reset();
                     }
                  });
                  GameMain.pushScreen(dialog);
               } else {
                  // The wait screen stays up until BuildReplyHandler hides it on reply.
                  Fonts.showWaitScreen();

                  try {
                     GameMain.screenFont.registerHandler(new BuildReplyHandler());
                     ByteArrayOutputStream stream = new ByteArrayOutputStream();
                     ExtendedDataOutput output = new ExtendedDataOutput(stream);
                     // Subcommand 4, the guild id and the entry's quality id, in the order
                     // BuildReplyHandler expects the echo and record back.
                     output.writeByte(4);
                     output.writeInt(GuildWindow.this.guildId);
                     output.writeInt(cell.getPlayer().getQuality());
                     byte[] data = stream.toByteArray();
                     stream.close();
                     output.close();
                     GameMain.screenFont.sendCommandWithData((byte)-24, data);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

            }
         }
      }
   }

   private class MercenaryPanel extends ItemPanel {
      private GuildWindow.MercenaryPanel.MercenaryRow list;

      public MercenaryPanel() {
         super(GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 411, GameCanvas.screenHeight - 72, 10);
         // The inner row is 64 narrower and 92 shorter than the panel.
         this.list = this.new MercenaryRow(this.getWidth() - 64, this.getHeight() - 92);
         super.setBackground(loadImage("line2.png", 5));
         super.setRightPanel(this.list);
         super.addItem(new ImageLayer(loadImage("word_title_mercenay_list.png", 7)));
         // Items go in order: title image, then the close button.
         super.addItem(this.new CloseButton());
      }

      public void setItems(Vector mercenaries) {
         this.list.setItems(mercenaries);
      }

      public void resetList() {
         this.list.resetScroll();
      }

      private class CloseButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return loadImage("word_close.png", 7);
         }

         @Override
         public void onClaim() {
            // Plays the sound before closing, since close removes the window and triggers
            // onRemoved.
            SoundEffects.playSound((byte)3, 1);
            GuildWindow.this.close();
         }
      }

      private class MercenaryRow extends Sprite {
         private Image icon;
         private GuildWindow.MercenaryPanel.MercenaryRow.MercenaryListView scroll;

         public MercenaryRow(int width, int height) {
            this.setRect(posX, posY, width, height, alignment);
            this.scroll = this.new MercenaryListView(width, height);
            // One background image, 4 pixels narrower than the list and 72 high, is built once and
            // shared by every entry.
            this.icon = (new NinePatch(loadImage("r.png", 5), this.scroll.getWidth() - 4, 72)).getImage();
         }

         @Override
         public void press(int x, int y) {
            if(this.scroll.isInside(x, y)) {
               this.scroll.press(x, y);
            }

         }

         /**
          * Entries are appended to the list view, so resetScroll must run before a reload refills
          * it.
          */
         public void setItems(Vector mercenaries) {
            for(int index = 0; index < mercenaries.size(); ++index) {
               Countdown mercenary = (Countdown)mercenaries.elementAt(index);
               ItemInfoPanel panel = new ItemInfoPanel(this.icon);
               panel.setItem(mercenary);
               this.scroll.draw((Sprite)panel);
            }

         }

         @Override
         public void draw(Graphics g) {
            this.scroll.place(this.getPosX(), this.getPosY(), 3);
            this.scroll.draw(g);
         }

         @Override
         public void release(int x, int y) {
            this.scroll.release(x, y);
         }

         @Override
         public void onReleased(int x, int y) {
            this.scroll.onReleased(x, y);
         }

         public void resetScroll() {
            // Cleared through invalidateAll when the window resets.
            this.scroll.invalidateAll();
         }

         @Override
         protected void onDetach() {
            // Disposes the list view when this row is detached.
            if(this.scroll != null) {
               this.scroll.dispose();
            }

         }

         private class MercenaryListView extends ListSprite {
            private ItemInfoPanel selected;
            /**
             * The bar is 24 pixels shorter than the list view.
             */
            private TimedBar clipBuffer = new TimedBar(getHeight() - 24);

            public MercenaryListView(int width, int height) {
               super(width, height);
            }

            private void openDetail(ItemInfoPanel panel) {
               // Mode 0 is used for mercenary entries; after any dialog action the whole window
               // reloads.
               GuardDialog dialog = new GuardDialog(GuildWindow.this.guildId, (Countdown)panel.getItem(), 0);
               dialog.setCallback(new Callback() {
                  @Override
                  public void onAction() {
                     GuildWindow.this.reset();
                  }
               });
               GameMain.pushScreen(dialog);
            }

            @Override
            public void press(int x, int y) {
               super.press(x, y);
               // A selection is made only while isScrolling() reports true; setCount returns the
               // entry under the point, or null if there is none.
               if(this.isScrolling()) {
                  ItemInfoPanel panel = (ItemInfoPanel)this.setCount(x, y);
                  if(panel != null) {
                     panel.setPressed(true);
                     this.selected = panel;
                  }
               }

            }

            @Override
            public void draw(Graphics g) {
               super.draw(g);
               if(this.relayout()) {
                  // The bar sits 8 pixels right of the list and is drawn only when relayout()
                  // returns true.
                  this.clipBuffer.place(this.getRight() + 8, this.getPosY(), 6);
                  this.clipBuffer.adjust(this.getTop(), this.getHeadItem().getTop(), this.getOffset(), this.getHeight(), this.getContentHeight());
                  this.clipBuffer.draw(g);
               }

            }

            @Override
            public void release(int x, int y) {
               super.release(x, y);
               // A tap opens the detail only if setHGap(y) is false, the pressed entry is still
               // under the finger and it holds an item; the sound plays whenever the finger stays
               // inside.
               if(!this.setHGap(y) && this.selected != null) {
                  if(this.selected.getNormalImage() && this.selected.isInside(x, y)) {
                     SoundEffects.playSound((byte)4, 1);
                     if(this.selected.getItem() != null) {
                        this.openDetail(this.selected);
                     }
                  }

                  this.selected.setPressed(false);
               }

            }

            @Override
            public void onReleased(int x, int y) {
               super.onReleased(x, y);
               // When setHGap(y) is true, only the pressed look is removed.
               if(this.setHGap(y) && this.selected != null) {
                  this.selected.setPressed(false);
               }

               // The scroll bar timer restarts whenever the list reports scrolling after a
               // release.
               if(this.isScrolling()) {
                  this.clipBuffer.start();
               }

            }
         }
      }
   }
}
