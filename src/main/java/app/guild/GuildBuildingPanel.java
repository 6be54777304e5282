/*
 * Builds a 368-pixel-wide item panel for one guild building item from a BaseStats record. A top
 * row shows the shop price, an info row shows icons, the coloured name and a count, and a
 * right-hand area shows the title, the description and two action buttons. Touches pass from the
 * owner into the panel and on to the rows; the action list selects a button on press and fires it
 * on release. The extract button sends the guild id and the item's getMp value, and a response
 * handler then broadcasts a message for the result code or, on success, calls the listener set by
 * setListener.
 */
package app.guild;

import app.audio.SoundEffects;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.MenuButton;
import app.ui.widget.button.ButtonBase;
import app.ui.listener3.Callback;
import game.stats.BaseStats;
import game.ui.panel.ItemInfoScreen;
import app.data2.ColorUtil;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntCommand17;
import ui.panel.AnimationList;

public class GuildBuildingPanel extends Component {
   /**
    * Written into every extract request; it is set only by the constructor.
    */
   private int guildId;
   private ItemPanel panel;
   private InfoRow infoRow;
   private GuildNameRow nameRow;
   private ShopPriceRow priceRow;
   /**
    * Optional; its onAction runs only when an extract reply carries result 0, and a null listener
    * is skipped.
    */
   private Callback listener;

   public GuildBuildingPanel(int guildId, BaseStats stats, int x, int y, int height) {
      this.guildId = guildId;
      // The panel must exist before the rows are built, because GuildNameRow and its ActionList
      // read its width in their constructors.
      this.panel = new ItemPanel(x, y, 368, height);
      this.infoRow = new InfoRow(stats);
      this.nameRow = new GuildNameRow(stats);
      this.priceRow = new ShopPriceRow(stats);
      this.panel.addItem(this.infoRow);
      this.panel.setRightPanel(this.nameRow);
      this.panel.setTopPanel(this.priceRow);
      this.panel.addItem(new CloseButton());
   }

   public void onRemoved() {
      if (this.panel != null) {
         this.panel.dispose();
      }

   }

   /**
    * Presses outside the panel are dropped here, while release and onReleased below forward
    * without any isInside check.
    */
   public void press(int x, int y) {
      if (this.panel.isInside(x, y)) {
         this.panel.press(x, y);
      }

   }

   public void setListener(Callback listener) {
      this.listener = listener;
   }

   public void draw(Graphics g) {
      this.panel.draw(g);
   }

   public void release(int x, int y) {
      this.panel.release(x, y);
   }

   public void onReleased(int x, int y) {
      this.panel.onReleased(x, y);
   }

   private class GuildNameRow extends Sprite {
      private Image lineImage;
      private ImageLayer nameStrip;
      private TextLabel nameLabel;
      private TextLabel levelLabel;
      private GuildNameRow.ActionList actions;

      public GuildNameRow(BaseStats stats) {
         // Takes the panel's full width and a fixed height of 216 pixels.
         this.setRect(this.posX, this.posY, GuildBuildingPanel.this.panel.getWidth(), 216, this.alignment);
         this.nameStrip = new ImageLayer(this.loadImage("name_strip.png", 5));
         // The title joins ColorUtil's kind string for getSex, " · Lv" and getBaseDef, so kind "X"
         // with value 3 gives "X · Lv3".
         this.nameLabel = new TextLabel(Font.createFont(0, 1, 24), ColorUtil.getItemKind(stats.getSex()) + " · Lv" + stats.getBaseDef());
         // 16777215 is 0xFFFFFF, so both labels draw in white.
         this.nameLabel.setBaseColor(16777215);
         this.actions = new GuildNameRow.ActionList(stats);
         this.lineImage = this.loadImage("line9.png", 5);
         this.levelLabel = new TextLabel(Fonts.fontSize20, "" + stats.getDescription(), 448, 20);
         this.levelLabel.setBaseColor(16777215);
      }

      public void press(int x, int y) {
         if (this.actions.isInside(x, y)) {
            this.actions.press(x, y);
         }

      }

      public void draw(Graphics g) {
         // Children are placed again on every draw from the row's current bounds. The order is the
         // strip, then the title 40 px right of the strip's left edge, then the actions at the row
         // bottom, then the description, which needs both the strip and the actions placed first.
         this.nameStrip.place(this.getLeft(), this.getTop(), 20);
         this.nameStrip.draw(g);
         this.nameLabel.place(this.nameStrip.getLeft() + 40, this.nameStrip.getPosY(), 6);
         this.nameLabel.draw(g);
         this.actions.place(this.getPosX(), this.getBottom(), 33);
         this.actions.draw(g);
         // Centres the description label vertically in the gap between the bottom of the strip
         // and the top of the action list. The shift by 1 halves the gap, so a 60 px gap puts it
         // 30 px below the strip.
         this.levelLabel.place(this.getPosX(), this.nameStrip.getBottom() + (this.actions.getTop() - this.nameStrip.getBottom() >> 1), 3);
         this.levelLabel.draw(g);

         // Draws two separator lines at the description's x, 22 and 62 pixels below its top (22 +
         // i*40 for i = 0 and 1).
         for(int i = 0; i < 2; ++i) {
            g.drawImageAligned(this.lineImage, this.levelLabel.getPosX(), this.levelLabel.getTop() + 22 + i * 40, 3);
         }

      }

      public void release(int x, int y) {
         this.actions.release(x, y);
      }

      private class ActionList extends Sprite {
         private BaseStats stats;
         private Vector buttons;
         /**
          * Set by press to the button under the touch. Release acts on it but only clears its
          * selected state, so the field keeps the last pressed button.
          */
         private ButtonBase activeButton;
         /**
          * Matches the 120-pixel slot spacing written into draw.
          */
         private final int buttonWidth = 120;

         public ActionList(BaseStats stats) {
            this.setRect(this.posX, this.posY, GuildBuildingPanel.this.panel.getWidth(), 64, this.alignment);
            this.stats = stats;
            this.buttons = new Vector();
            // Order matters: index 0 is the info button, which draw puts leftmost.
            this.buttons.addElement(this.new InfoButton());
            this.buttons.addElement(this.new ExtractButton(stats));
         }

         public void press(int x, int y) {
            int size = this.buttons.size();
            for(int i = 0; i < size; ++i) {
               ButtonBase button = (ButtonBase)this.buttons.elementAt(i);
               // Only the first button containing the point is selected; a press on no button
               // leaves activeButton unchanged.
               if (button.isInside(x, y)) {
                  button.setSelected(true);
                  this.activeButton = button;
                  break;
               }
            }

         }

         public void draw(Graphics g) {
            int size = this.buttons.size();

            for(int i = 0; i < size; ++i) {
               ButtonBase button = (ButtonBase)this.buttons.elementAt(i);
               // Centres the slots on posX. With two buttons, i = 0 lands at posX − 120 + 60 =
               // posX − 60 and i = 1 at posX + 60.
               button.place(this.getPosX() - (size * 120 >> 1) + 60 + i * 120, this.getPosY(), 3);
               button.draw(g);
            }

         }

         public void release(int x, int y) {
            if (this.activeButton != null) {
               // onClaim fires only if onNormalClick returns true and the release is still over
               // the same button; the button is deselected in either case.
               if (this.activeButton.onNormalClick()) {
                  boolean inside = this.activeButton.isInside(x, y);
                  if (inside) {
                     this.activeButton.onClaim();
                  }
               }

               this.activeButton.setSelected(false);
            }

         }

         private class ExtractButton extends MenuButton {
            private BaseStats stats;

            public ExtractButton(BaseStats stats) {
               this.stats = stats;
            }

            public void onClaim() {
               SoundEffects.playSound((byte)4, 1);
               // Calls pushScreen with null, as the close button does, before waiting on the
               // server.
               GameMain.pushScreen((Component)null);

               try {
                  Fonts.showWaitScreen();
                  // The handler is registered before sending, so a reply arriving right after the
                  // send is dispatched to it.
                  GameMain.screenFont.registerHandler(this.new ExtractResponseHandler());
                  ByteArrayOutputStream stream = new ByteArrayOutputStream();
                  ExtendedDataOutput output = new ExtendedDataOutput(stream);
                  // The payload is 9 bytes: opcode 15, then the guild id and the item's getMp
                  // value as ints.
                  byte opcode = 15;
                  output.writeByte(opcode);
                  output.writeInt(GuildBuildingPanel.this.guildId);
                  output.writeInt(this.stats.getMp());
                  byte[] data = stream.toByteArray();
                  stream.close();
                  output.close();
                  GameMain.screenFont.sendCommandWithData((byte)-75, data);
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }

            public Image createIcon() {
               return this.loadImage("function_icon_extract.png", 5);
            }

            private class ExtractResponseHandler implements MessageHandler {
               public String prepare() {
                  // The handler's registration key; handle unregisters with the same key, so each
                  // registration serves one reply.
                  return String.valueOf(181);
               }

               public void handle(ByteArrayInputStream stream) {
                  // Unregistering and hiding the wait screen come before parsing, so both happen
                  // even if reading the reply throws.
                  GameMain.screenFont.unregisterHandler(this.prepare());
                  Fonts.hideWaitScreen();

                  try {
                     ExtendedDataInput input = new ExtendedDataInput(stream);
                     // the first byte is skipped, the second one is the result code
                     input.readByte();
                     byte result = input.readByte();
                     // Result 0 means success and notifies the listener. Codes 1 to 8 each
                     // broadcast a fixed message, and any other value broadcasts a generic one,
                     // all with the second argument 2.
                     switch(result) {
                     case 0:
                        if (GuildBuildingPanel.this.listener != null) {
                           GuildBuildingPanel.this.listener.onAction();
                        }
                        break;
                     case 1:
                        Fonts.broadcastMessage("没有公会建筑", 2);
                        break;
                     case 2:
                        Fonts.broadcastMessage("建筑物没有该功能", 2);
                        break;
                     case 3:
                        Fonts.broadcastMessage("不是自己公会的建筑", 2);
                        break;
                     case 4:
                        Fonts.broadcastMessage("您还没有公会", 2);
                        break;
                     case 5:
                        Fonts.broadcastMessage("道具键值错误", 2);
                        break;
                     case 6:
                        Fonts.broadcastMessage("背包已满", 2);
                        break;
                     case 7:
                        Fonts.broadcastMessage("取出物品失败", 2);
                        break;
                     case 8:
                        Fonts.broadcastMessage("您的权限不足", 2);
                        break;
                     default:
                        Fonts.broadcastMessage("取出物品发生未知错误", 2);
                     }

                     input.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            }
         }

         private class InfoButton extends MenuButton {
            public void onClaim() {
               SoundEffects.playSound((byte)4, 1);
               // Builds the info command from the same getMp value the extract request sends, and
               // lays the info screen out at the panel's position.
               IntCommand17 command = new IntCommand17(ActionList.this.stats.getMp());
               ItemInfoScreen cmp = new ItemInfoScreen(command);
               cmp.setLayout(GuildBuildingPanel.this.panel.getPosX(), GuildBuildingPanel.this.panel.getPosY(), 3);
               GameMain.pushScreen(cmp);
            }

            public Image createIcon() {
               return this.loadImage("function_icon_info.png", 5);
            }
         }
      }
   }

   private class ShopPriceRow extends Sprite {
      /**
       * Field initializers run before the constructor body, so wordImage's height is ready for
       * setRect below.
       */
      private Image wordImage = this.loadImage("word_shopprice.png", 7);
      private Image moneyIcon = this.loadImage("icon_money.png", 6);
      private NumberLabelC label;

      public ShopPriceRow(BaseStats stats) {
         // Shows getMaxSp as digits.
         this.label = new NumberLabelC(String.valueOf(stats.getMaxSp()));
         this.setRect(this.posX, this.posY, 256, this.wordImage.getHeight(), this.alignment);
      }

      public void draw(Graphics g) {
         // The word is anchored at the left edge and the number at the right edge. The coin icon
         // sits 2 pixels left of the number, so a longer price pushes the icon left.
         g.drawImageAligned(this.wordImage, this.getLeft(), this.getPosY(), 6);
         this.label.place(this.getRight(), this.getPosY(), 10);
         this.label.draw(g);
         g.drawImageAligned(this.moneyIcon, this.label.getLeft() - 2, this.label.getPosY(), 10);
      }

      protected void onDetach() {
         if (this.label != null) {
            this.label.dispose();
         }

      }
   }

   private class InfoRow extends Sprite {
      private TextLabel text;
      private AnimationList iconList;

      public InfoRow(BaseStats stats) {
         this.iconList = new AnimationList(stats.getFont());
         // Builds one markup string: a ¤-prefixed colour from ColorUtil for getSex and getStar,
         // the getText name, then ¤ffffff, " x" and getMaxExp.
         String line = "¤" + ColorUtil.getColorHex(stats.getSex(), stats.getStar()) + stats.getText() + "¤ffffff x" + stats.getMaxExp();
         this.text = new TextLabel(Font.createFont(0, 3, 28), line);
         this.text.setBaseColor(16777215);
         // Width is the icons plus the text plus 8 pixels. Draw pins the icons to the left edge
         // and the text to the right edge, which leaves exactly that gap.
         this.setRect(this.posX, this.posY, this.iconList.getWidth() + this.text.getWidth() + 8, this.text.getHeight(), this.alignment);
      }

      public void draw(Graphics g) {
         this.iconList.place(this.getLeft(), this.getPosY(), 6);
         this.iconList.draw(g);
         this.text.place(this.getRight(), this.getPosY(), 10);
         this.text.draw(g);
      }
   }

   private class CloseButton extends FrameButton {
      public Image loadIcon() {
         return this.loadImage("word_close.png", 7);
      }

      /**
       * Plays sound 3, not the 4 the action buttons use, then calls pushScreen with null.
       */
      public void onClaim() {
         SoundEffects.playSound((byte)3, 1);
         GameMain.pushScreen((Component)null);
      }
   }
}
