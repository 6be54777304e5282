/*
 * Shows chat messages as a vertical stack of RichTextLabels clipped to the sprite's rectangle.
 * Only the first label's y is real scroll state: draw, drawScrolled and layoutItems chain each
 * later label to the previous label's bottom. appendMessage adds to the bottom, keeps totalHeight,
 * and pins the newest line to the panel bottom once content overflows. prependMessage adds above
 * the first label instead. press, onReleased and release together tell a tap on a label from a
 * drag that scrolls the stack. loadChannel rebuilds the stack from ChatHistory.
 */
package app.chat;

import app.battle6.Fonts;
import app.engine.GameCanvas;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class ChatPanel extends Sprite {
   private Font font;
   /**
    * The y recorded at press, against which onReleased measures whether the finger moved far
    * enough to count as a drag.
    */
   private int lastY;
   /**
    * The y of the last drag step, so each onReleased call applies only the movement since the
    * previous call.
    */
   private int dragStartY;
   private int dragDelta;
   private boolean dragging;
   private boolean moved;
   /**
    * Sum of heights of labels added by appendMessage. It decides whether the content overflows the
    * panel.
    */
   private int totalHeight;
   private int limit;
   private final byte maxItems = 100;
   private Vector items;
   private TextCallback listener;

   public ChatPanel(int x, int y, int width, int height, int anchor, TextCallback listener) {
      this.setRect(x, y, width, height, anchor);
      this.items = new Vector();
      this.listener = listener;
   }

   /**
    * Some channels share an icon: 1 with 128, and 64 with 1024. Unlisted channels get null, so
    * their label is built without an icon.
    */
   private Image channelIcon(int channel) {
      Object icon;
      switch(channel) {
      case 1:
      case 128:
         icon = this.loadImage("word_zhonghe.png", 30);
         break;
      case 2:
         icon = this.loadImage("word_miyu.png", 30);
         break;
      case 4:
         icon = this.loadImage("word_zudui.png", 30);
         break;
      case 8:
         icon = this.loadImage("word_gonghui.png", 30);
         break;
      case 16:
         icon = this.loadImage("word_quyu.png", 30);
         break;
      case 32:
         icon = this.loadImage("word_shijie.png", 30);
         break;
      case 64:
      case 1024:
         icon = this.loadImage("word_xitong.png", 30);
         break;
      case 256:
         icon = this.loadImage("word_haojiao.png", 30);
         break;
      default:
         icon = null;
      }

      return (Image)icon;
   }

   // '¤' followed by six hex digits switches the text colour.
   private String channelPrefix(int channel) {
      StringBuffer prefix = new StringBuffer();
      prefix.append('¤').append("FFFFFF").append("『").append(this.channelColor(channel));
      switch(channel) {
      case 1:
         prefix.append("普通");
         break;
      case 2:
         prefix.append("密语");
         break;
      case 4:
         prefix.append("队伍");
         break;
      case 8:
         prefix.append("公会");
         break;
      case 16:
         prefix.append("区域");
         break;
      case 32:
         prefix.append("世界");
         break;
      case 64:
         prefix.append("系统");
         break;
      case 128:
         return this.channelColor(channel);
      case 256:
         prefix.append("号角");
         break;
      case 1024:
         return "¤ffff00【公告】";
      }

      return prefix.append('¤').append("FFFFFF").append("』").toString();
   }

   /**
    * Returns an inline colour code in the same '¤' plus six hex digits form, placed before the
    * message text. Unlisted channels fall back to the channel 32 value.
    */
   private String channelColor(int channel) {
      Object color;
      switch(channel) {
      case 1:
         color = "¤808069";
         break;
      case 2:
         color = "¤DA70D6";
         break;
      case 4:
         color = "¤6a5acd";
         break;
      case 8:
         color = "¤00FA9A";
         break;
      case 16:
         color = "¤ed9121";
         break;
      case 32:
         color = "¤ffffff";
         break;
      case 64:
         color = "¤7FFF00";
         break;
      case 128:
         color = "¤808A87";
         break;
      case 256:
         color = "¤ffcc33";
         break;
      case 1024:
         color = "¤ffff00";
         break;
      default:
         color = "¤ffffff";
      }

      return (String)color;
   }

   /**
    * Gives the int colour that appendMessage passes to setCurrentColor. Channels 32, 256, 1024 and
    * unlisted ones keep the starting value.
    */
   private int channelBgColor(int channel) {
      int color = 16777215;
      switch(channel) {
      case 1:
         color = 8421481;
         break;
      case 2:
         color = 14315734;
         break;
      case 4:
         color = 6970061;
         break;
      case 8:
         color = 64154;
         break;
      case 16:
         color = 15569185;
         break;
      case 64:
         color = 8388352;
         break;
      case 128:
         color = 8424071;
      }

      return color;
   }

   @Override
   public void press(int x, int y) {
      // Both fields start at the press point: lastY for the drag threshold and dragStartY for
      // per-step scrolling.
      this.lastY = y;
      this.dragStartY = y;
      if(this.isInside(x, y)) {
         this.dragging = true;
         int size = this.items.size();

         // Pauses the first label under the finger, marking it as the candidate that release will
         // treat as tapped.
         for(int i = 0; i < size; ++i) {
            RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
            if(label.isInside(x, y)) {
               label.setPaused(true);
               break;
            }
         }
      }

   }

   /**
    * Drops the bottom label when 100 are held. It builds the line with the channel prefix but no
    * icon or colour, and leaves totalHeight as it is.
    */
   public void prependMessage(int channel, String sender, String text, TextTable parts, TextTable extras) {
      if(this.items.size() >= 100) {
         this.items.removeElement(this.items.lastElement());
      }

      StringBuffer builder = new StringBuffer();
      builder.append(this.channelPrefix(channel));
      if(sender != null && !sender.equals("")) {
         builder.append(sender + "：");
      }

      StringBuffer message = builder.append(this.channelColor(channel)).append(text);
      RichTextLabel label = new RichTextLabel(this.font, message.toString(), this.getWidth(), parts, extras, this.listener);
      if(this.items.isEmpty()) {
         // The very first label is placed just above the panel top. Later ones go directly above
         // the current first label, so their bottom meets its top.
         label.setRect(this.getLeft(), this.getTop() - label.getHeight(), this.getWidth(), label.getHeight(), 20);
      } else {
         label.setPosY(((RichTextLabel)this.items.firstElement()).getPosY() - label.getHeight());
      }

      this.items.insertElementAt(label, 0);
   }

   public void sendText(String text) {
      this.listener.accept(text);
   }

   public void setFont(Font font) {
      this.font = font;
   }

   @Override
   public void draw(Graphics graphics) {
      // The clip is 2 pixels wider than the panel. Labels are re-chained on every frame, and those
      // lying wholly above or below the panel are skipped.
      graphics.clipRect(this.getLeft(), this.getTop(), this.getWidth() + 2, this.getHeight());
      graphics.setFont(this.font);
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
         label.setAlignment(20);
         label.setPosX(this.getLeft());
         if(i > 0) {
            label.setPosY(((RichTextLabel)this.items.elementAt(i - 1)).getBottom());
         }

         if(label.getBottom() > this.getTop() && label.getPosY() < this.getBottom()) {
            label.draw(graphics);
         }
      }

      Fonts.drawBackground(graphics);
   }

   /**
    * Adds a message with its channel icon and colour at the bottom of the stack. When the stack is
    * full, the oldest label is removed, its height is subtracted from totalHeight, and every
    * remaining label moves up by that height, keeping the layout continuous.
    */
   public void appendMessage(int channel, String sender, String text, TextTable parts, TextTable extras) {
      if(this.items.size() >= 100) {
         RichTextLabel oldest = (RichTextLabel)this.items.firstElement();
         this.totalHeight -= oldest.getHeight();
         this.items.removeElement(oldest);

         for(int i = 0; i < this.items.size(); ++i) {
            RichTextLabel item = (RichTextLabel)this.items.elementAt(i);
            item.setPosY(item.getPosY() - oldest.getHeight());
         }
      }

      StringBuffer builder = new StringBuffer();
      if(sender != null && !sender.equals("")) {
         builder.append(sender + "：");
      }

      StringBuffer message = builder.append(this.channelColor(channel)).append(text);
      RichTextLabel label = new RichTextLabel(this.channelIcon(channel), this.font, message.toString(), this.getWidth(), parts, extras, this.listener);
      label.setCurrentColor(this.channelBgColor(channel));
      if(this.items.isEmpty()) {
         label.setRect(this.getLeft(), this.getTop(), this.getWidth(), label.getHeight(), 20);
      } else if(this.totalHeight > this.getHeight()) {
         RichTextLabel last = (RichTextLabel)this.items.lastElement();
         if(last.getBottom() <= this.getBottom() && last.getBottom() + label.getHeight() > this.getBottom()) {
            ((RichTextLabel)this.items.firstElement()).setPosY(this.getBottom() - this.totalHeight - label.getHeight());
         }
      } else if(this.totalHeight <= this.getHeight() && this.totalHeight + label.getHeight() > this.getHeight()) {
         ((RichTextLabel)this.items.firstElement()).setPosY(this.getBottom() - this.totalHeight - label.getHeight());
      }

      this.items.addElement(label);
      this.totalHeight += label.getHeight();
   }

   /**
    * Unlike draw, this moves the first label down 8 pixels per call until it reaches the top, then
    * snaps it there. For example, a first label at top-20 goes to top-12, then top-4, then top.
    * Drawing stops at the first label starting at or below the panel bottom, and the default font
    * is restored afterwards.
    */
   public void drawScrolled(Graphics graphics) {
      graphics.clipRect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
      graphics.setFont(this.font);
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
         label.setAlignment(20);
         label.setPosX(this.getLeft());
         if(i == 0) {
            if(label.getPosY() + 8 < this.getTop()) {
               label.setPosY(label.getPosY() + 8);
            } else {
               label.setPosY(this.getTop());
            }
         } else {
            label.setPosY(((RichTextLabel)this.items.elementAt(i - 1)).getBottom());
         }

         if(label.getPosY() >= this.getBottom()) {
            break;
         }

         label.draw(graphics);
      }

      graphics.setFont(GameCanvas.defaultFont);
      Fonts.drawBackground(graphics);
   }

   @Override
   public void release(int x, int y) {
      // A release counts as a tap only if press started inside the panel and no drag was detected.
      // The paused label is then unpaused and hit-tested on both axes at the release point.
      if(this.dragging && !this.moved) {
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
            if(label.isPaused()) {
               label.setPaused(false);
               label.hitsX(x, y);
               label.hitsY(x, y);
               break;
            }
         }
      }

      // Cleared on every release so the next press starts a fresh gesture.
      this.moved = false;
      this.dragging = false;
   }

   @Override
   public void onReleased(int x, int y) {
      // Once the finger strays more than 16 pixels vertically from the press point, the gesture
      // becomes a drag. Unpausing every label stops release from treating it as a tap.
      if(!this.moved && Math.abs(this.lastY - y) > 16) {
         this.moved = true;
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
            label.setPaused(false);
         }
      }

      // Scrolls only when content overflows. If the last label would rise above the panel bottom,
      // the first is preset so that adding dragDelta leaves it at getBottom() - totalHeight,
      // ending the stack at the bottom. The first label is then never allowed below the panel top.
      if(this.dragging && !this.items.isEmpty() && this.totalHeight > this.getHeight()) {
         this.dragDelta = y - this.dragStartY;
         this.dragStartY = y;
         RichTextLabel first = (RichTextLabel)this.items.firstElement();
         RichTextLabel last = (RichTextLabel)this.items.lastElement();
         if(last.getBottom() + this.dragDelta < this.getBottom()) {
            first.setPosY(this.getBottom() - this.totalHeight - this.dragDelta);
         }

         if(first.getPosY() + this.dragDelta > this.getTop()) {
            first.setPosY(this.getTop());
         } else {
            first.setPosY(first.getPosY() + this.dragDelta);
         }
      }

   }

   public int getLimit() {
      return this.limit;
   }

   public void reset() {
      this.clearAll();
   }

   /**
    * Runs the same positioning pass as drawScrolled without drawing. Labels after the first one
    * starting below the panel keep their previous y.
    */
   public void layoutItems() {
      int size = this.items.size();

      for(int i = 0; i < size; ++i) {
         RichTextLabel label = (RichTextLabel)this.items.elementAt(i);
         label.setAlignment(20);
         label.setPosX(this.getLeft());
         if(i == 0) {
            if(label.getPosY() + 8 < this.getTop()) {
               label.setPosY(label.getPosY() + 8);
            } else {
               label.setPosY(this.getTop());
            }
         } else {
            label.setPosY(((RichTextLabel)this.items.elementAt(i - 1)).getBottom());
         }

         if(label.getPosY() >= this.getBottom()) {
            break;
         }
      }

   }

   /**
    * totalHeight is reset together with the list so the overflow checks in appendMessage and
    * onReleased start from zero.
    */
   public void clearAll() {
      this.totalHeight = 0;
      this.items.removeAllElements();
      System.gc();
   }

   /**
    * Gives how far the stack is scrolled above the panel top, for example 30 when the first label
    * sits at getTop() - 30. It is 0 when the content fits.
    */
   public int getOverflow() {
      return !this.items.isEmpty() && this.totalHeight > this.getHeight()?this.getTop() - ((RichTextLabel)this.items.firstElement()).getPosY():0;
   }

   public int getTopY() {
      return this.items.isEmpty()?this.getTop():((RichTextLabel)this.items.firstElement()).getPosY();
   }

   /**
    * Zero is stored as 1. loadChannel passes the channel type here, so after loading channel 0
    * getLimit returns 1.
    */
   public void setLimit(int limit) {
      this.limit = limit == 0?1:limit;
   }

   public int getTotalHeight() {
      return this.totalHeight;
   }

   /**
    * Starts totalHeight from zero and appends each stored message in order. Messages without a
    * sender get an empty sender and no parts; the rest use RichTextLabel.yOpenMarker as the sender
    * text along with their parts.
    */
   public void loadChannel(int channel) {
      this.setLimit(channel);
      Vector history = ChatHistory.getChannel(channel);
      int size = history.size();
      this.totalHeight = 0;

      for(int i = 0; i < size; ++i) {
         ChatMessage message = (ChatMessage)history.elementAt(i);
         if(message.getSender() == null || message.getSender() != null && message.getSender().length() == 0) {
            this.appendMessage(message.getChannel(), "", message.getText(), (TextTable)null, message.getExtras());
         } else {
            this.appendMessage(message.getChannel(), "" + RichTextLabel.yOpenMarker, message.getText(), message.getParts(), message.getExtras());
         }
      }

      // After loading, an overflowing stack is placed so its last label ends at the panel bottom,
      // showing the newest messages.
      if(this.totalHeight > this.getHeight()) {
         ((RichTextLabel)this.items.firstElement()).setPosY(this.getBottom() - this.totalHeight);
      }

   }
}
