/*
 * Draws the on-screen chat box: a 384×80 backdrop frame, a three-row ChatPanel message list, a
 * ToolBar below it, an AutoWalkButtonPanel and an arrow toggle. Each add* method wraps its text in
 * a ChatMessage, files it in ChatHistory's system or normal bucket, and prepends it to the list.
 * Inline ¤RRGGBB colour codes and '$' breaks in that text follow the format
 * RichTextLabel.parseText decodes. Pointer input arrives as press then release, both forwarded to
 * the toolbar and button panel, and this pair drives the arrow. While the arrow is flipped, draw
 * and isInside reduce the panel to the arrow alone.
 */
package app.chat;

import app.autowalk.AutoWalkButtonPanel;
import app.game4.GameMain;
import app.data2.ColorUtil;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import game.ui.toolbar.ToolBar;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ChatPanel2 extends Sprite implements PointerListener {

   private ChatPanel messageList;
   /**
    * Chooses between the backdrop-and-list layout and the compact bottom-image layout in draw and
    * getContentY.
    */
   private boolean expanded = true;
   /**
    * The backdrop fixes the panel's size: the constructor copies its width and height into the
    * panel rect, and rebuildLayout recreates it the same way.
    */
   private FrameSprite backdrop = new FrameSprite(loadImage("rect5.png", 5), 384, 80);
   public ToolBar scrollBar;
   public AutoWalkButtonPanel pointerArea;
   private javax.graphics.Image bottomImage;
   private ArrowButton arrowButton;

   public ChatPanel2(int x, int y, int layer) {
      this.setRect(x, y, this.backdrop.getWidth(), this.backdrop.getHeight(), layer);
      this.bottomImage = ImageLoader.acquireImage("chat_bottom.png", 49);
      // The list is three rows tall, each row the fontSize20 line height plus 4, inset 16 px on
      // both sides and centred vertically. For example, a line height of 20 gives height 72 and y
      // = (80 - 72) / 2 = 4.
      this.messageList = new ChatPanel(
         this.backdrop.getLeft() + 16, (this.backdrop.getHeight() - (Fonts.fontSize20.getLineHeight() + 4) * 3) / 2, this.backdrop.getWidth() - 32, (Fonts.fontSize20.getLineHeight() + 4) * 3, 20, null
      );
      this.messageList.setFont(Fonts.fontSize20);
      // The same list is handed to Fonts.messageSender as its primary target, so it can be written
      // from outside this panel as well as through the add* methods.
      Fonts.messageSender.setPrimaryTarget(this.messageList);
      this.messageList.setLimit(0);
      // This starting position only matters until the first draw, which re-places the toolbar 14
      // px in from the left every frame.
      this.scrollBar = new ToolBar(this.getLeft(), this.getBottom() + 4, 20);
      this.pointerArea = new AutoWalkButtonPanel();
      this.arrowButton = new ArrowButton();
   }

   /**
    * The arrow only marks itself selected here; the toggle waits for release, so a press that
    * slides off the arrow changes nothing.
    */
   @Override
   public void press(int x, int y) {
      this.scrollBar.press(x, y);
      this.pointerArea.press(x, y);
      if (this.arrowButton.isInside(x, y)) {
         this.arrowButton.setSelected(true);
      }
   }

   /**
    * Passes a null sender and null parts, so unlike addMessage no sender name reaches the list;
    * extras stay null because the new message never gets any.
    */
   public void addSystemNotice(int type, String sender, String text) {
      ChatMessage message = new ChatMessage(64, sender, text);
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * Passes an empty sender string together with the parts; getParts falls back to the sender name
    * when the message has none, so the name still reaches the list.
    */
   public void addMessage(ChatMessage message) {
      ChatHistory.addNormal(message);
      this.messageList.prependMessage(message.getChannel(), "", message.getText(), message.getParts(), message.getExtras());
   }

   public void addAnnouncement(String text) {
      ChatMessage message = new ChatMessage(256, "", text);
      ChatHistory.addNormal(message);
      this.messageList.prependMessage(256, null, message.getText(), null, message.getExtras());
   }

   /**
    * For name "Sword", count 2 and colour c, this builds the gain prefix, then the bracketed name
    * in ColorUtil.getColorHex(0, c) between two 7FFF00 codes, then ×2 in fafff0.
    */
   public void addItemGain(String name, int count, int color) {
      ChatMessage message = new ChatMessage(64, "", "获得¤7FFF00[" + "¤" + ColorUtil.getColorHex(0, color) + name + "¤7FFF00]" + "¤fafff0×" + count);
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * The sender is written into the text as "sender:text", and the parts, which default to the
    * sender name, are passed alongside.
    */
   public void addChatLine(String sender, String text) {
      ChatMessage message = new ChatMessage(128, sender, text);
      ChatHistory.addNormal(message);
      this.messageList
         .prependMessage(128, "", sender + ":" + message.getText(), message.getParts(), message.getExtras());
   }

   /**
    * The two '$' characters force line breaks in RichTextLabel.parseText, so the note takes at
    * least three rows: heading, item name and detail.
    */
   public void addDiscoveryNote(String name, String item, String detail) {
      ChatMessage message = new ChatMessage(
         64, "", "领悟¤7FFF00'¤6666cc" + name + "之" + item + "¤7FFF00'。$¤00b050" + item + "：$¤7FFF00" + detail
      );
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * The toolbar is re-placed first because the arrow, and in the compact branch the button panel,
    * are positioned against it. When the arrow is flipped only the arrow is drawn. The expanded
    * branch draws the backdrop and scrolled list, with the button panel at the top right. The
    * compact branch only lays out the list items, draws the bottom image and moves the button
    * panel just above the toolbar.
    */
   @Override
   public void draw(Graphics g) {
      this.scrollBar.place(this.getLeft() + 14, this.getBottom() + 4, 20);
      if (!this.arrowButton.flipped) {
         if (this.expanded) {
            this.backdrop.place(this.posX, this.posY, this.alignment);
            this.backdrop.draw(g);
            this.messageList.place(this.backdrop.getPosX(), this.backdrop.getTop() + 12, 17);
            this.messageList.drawScrolled(g);
            this.pointerArea.place(this.getRight() - 64, this.getTop() - 2, 40);
         } else {
            this.messageList.layoutItems();
            g.drawImageAligned(this.bottomImage, this.backdrop.getPosX(), this.backdrop.getBottom(), 33);
            this.pointerArea.place(this.getRight() - 64, this.scrollBar.getTop() - 4, 40);
         }
         this.scrollBar.draw(g);
      }
      // The arrow is placed and drawn in every state, 2 px above the toolbar's y, so it stays
      // reachable after flipping hides the rest.
      this.arrowButton.place(this.scrollBar.getLeft(), this.scrollBar.getPosY() - 2, 10);
      this.arrowButton.draw(g);
   }

   /**
    * Second half of the press/release pair. The arrow toggles only if it reports onNormalClick and
    * the release point is still inside it. Selection is cleared on every release, inside or not,
    * so each press starts fresh.
    */
   @Override
   public void release(int x, int y) {
      this.scrollBar.release(x, y);
      this.pointerArea.release(x, y);
      if (this.arrowButton.onNormalClick() && this.arrowButton.isInside(x, y)) {
         this.arrowButton.onClaim();
      }
      this.arrowButton.setSelected(false);
   }

   public void addLocalMessage(ChatMessage message) {
      ChatHistory.addNormal(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   public void addBroadcast(String text) {
      ChatMessage message = new ChatMessage(1024, "", text);
      ChatHistory.addNormal(message);
      this.messageList.prependMessage(1024, null, message.getText(), null, message.getExtras());
   }

   /**
    * Null or empty text is dropped. Anything else is filed as a system message whatever its
    * channel, while its own channel is still passed for display.
    */
   public void addNonEmptyMessage(ChatMessage message) {
      if (message.getText() != null && message.getText().length() > 0) {
         ChatHistory.addSystem(message);
         this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
      }
   }

   /**
    * Gain template: prefix, then the name framed by brackets coloured 7FFF00, with the name itself
    * in E3170D. Each ¤ followed by six hex digits becomes a colour switch when parsed.
    */
   public void addGainNotice(String name) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("E3170D")
         .append(name)
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * Only backdrop and toolbar are replaced with fresh instances. The panel rect, message list and
    * arrow keep their state, and the new toolbar gets its real position on the next draw.
    */
   public void rebuildLayout() {
      this.backdrop = new FrameSprite(loadImage("rect5.png", 5), 384, 80);
      this.scrollBar = new ToolBar(this.getLeft(), this.getBottom() + 4, 20);
   }

   /**
    * When flipped, only the arrow counts. Otherwise the arrow, toolbar or button panel count, but
    * the backdrop and message text do not. For example, a point on the toolbar while flipped gives
    * false.
    */
   @Override
   public boolean isInside(int x, int y) {
      boolean hit = false;
      boolean result = true;
      if (this.arrowButton.flipped) {
         if (!this.arrowButton.isInside(x, y)) {
            result = false;
         }
      } else if (!this.arrowButton.isInside(x, y)) {
         result = this.scrollBar.isInside(x, y) || this.pointerArea.isInside(x, y) ? true : hit;
      }
      return result;
   }

   public void scrollUp() {
      this.scrollBar.showDialog();
   }

   public void scrollDown() {
      this.scrollBar.hideDialog();
   }

   /**
    * Returns the y where content begins: the backdrop top in the expanded layout, or 32 px above
    * the backdrop bottom in the compact layout, where only the bottom image is drawn.
    */
   public int getContentY() {
      return this.expanded ? this.backdrop.getTop() : this.backdrop.getBottom() - 32;
   }

   /**
    * The amount is concatenated before the unit text, so 150 gives "150" plus the unit in FAFFF0,
    * between the 7FFF00 brackets.
    */
   public void addExpGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("FAFFF0")
         .append(amount + "经验")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * The gold, prestige, skill point, honor and duel point notices repeat this template and differ
    * only in the amount's colour code and unit text.
    */
   public void addGoldGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("FFD700")
         .append(amount + "金币")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   public void addPrestigeGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("DDA0DD")
         .append(amount + "声望")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   public void addSkillPointGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("6666CC")
         .append(amount + "点竞技点")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   public void addHonorGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("DDA0DD")
         .append(amount + "荣誉")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   public void addDuelPointGain(int amount) {
      StringBuffer buffer = new StringBuffer()
         .append("获得")
         .append('¤')
         .append("7FFF00")
         .append("『")
         .append('¤')
         .append("6666CC")
         .append(amount + "角斗点")
         .append('¤')
         .append("7FFF00")
         .append("』");
      ChatMessage message = new ChatMessage(64, "", buffer.toString());
      ChatHistory.addSystem(message);
      this.messageList.prependMessage(message.getChannel(), null, message.getText(), null, message.getExtras());
   }

   /**
    * Toggle drawn next to the toolbar; its flipped field is read by the outer panel to hide
    * everything but this button.
    */
   private class ArrowButton extends ButtonBase {

      public boolean flipped;
      private ImageLayer normalIcon;
      private ImageLayer selectedIcon;

      public ArrowButton() {
         javax.graphics.Image arrowImage = ImageLoader.acquireImage("arrow.png", 53);
         javax.graphics.Image flippedImage = GameMain.createImage(arrowImage.getWidth(), arrowImage.getHeight());
         // mirrored copy of the arrow for the collapsed state
         flippedImage.getGraphics()
            .drawImageRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 0, 0, 20);
         this.normalIcon = new ImageLayer(arrowImage);
         this.selectedIcon = new ImageLayer(flippedImage);
         // The rect is 4 px wider than the icon, leaving room for the 2 px pressed shift to either
         // side in draw.
         this.setRect(posX, posY, this.normalIcon.getWidth() + 4, this.normalIcon.getHeight(), alignment);
      }

      /**
       * While onNormalClick holds, the normal icon shifts 2 px left and the flipped icon 2 px
       * right; otherwise each icon is drawn at the button position.
       */
      @Override
      public void draw(Graphics g) {
         if (this.flipped) {
            if (this.onNormalClick()) {
               this.selectedIcon.place(this.getPosX() + 2, this.getPosY(), 3);
            } else {
               this.selectedIcon.place(this.getPosX(), this.getPosY(), 3);
            }
            this.selectedIcon.draw(g);
         } else {
            if (this.onNormalClick()) {
               this.normalIcon.place(this.getPosX() - 2, this.getPosY(), 3);
            } else {
               this.normalIcon.place(this.getPosX(), this.getPosY(), 3);
            }
            this.normalIcon.draw(g);
         }
      }

      /**
       * Called from the outer release handler; the new flipped value takes effect on the next draw
       * and isInside.
       */
      @Override
      public void onClaim() {
         this.flipped = !this.flipped;
      }
   }
}
