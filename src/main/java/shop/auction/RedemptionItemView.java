/*
 * Draws one row of the redemption list: an item card, the item name, a date and a redemption price
 * shown as a MoneyLabel. bind() reads item.getDuration() as epoch milliseconds, turns it into text
 * through formatDate, and builds the labels. draw() places the headings and values from the
 * block's right edge on each frame. Unlike the auction and consign rows, every value is drawn
 * whatever the item's state. bind() must run before draw.
 */
package shop.auction;

import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.MediaItem;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import ui.panel.MoneyLabel;
import app.ui.menu2.ItemCard;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import java.util.Calendar;
import java.util.Date;

public class RedemptionItemView extends ListItem {
   private MediaItem item;
   private ItemCard icon;
   private ImageLayer blockIcon;
   private ImageLayer nameIcon;
   /**
    * Despite its name, this label shows the item's name, not a price.
    */
   private TextLabel priceLabel;
   private ImageLayer lostDateIcon;
   private TextLabel dateLabel;
   private ImageLayer redemptionPriceIcon;
   private Sprite detailView;
   private RedemptionItemView.TitleBar header;

   public RedemptionItemView() {
      this.blockIcon = new ImageLayer(this.loadImage("block.png", 5));
      this.nameIcon = new ImageLayer(this.loadImage("word_name.png", 7));
      this.lostDateIcon = new ImageLayer(this.loadImage("word_lostdate.png", 7));
      this.redemptionPriceIcon = new ImageLayer(this.loadImage("word_redemptionprice.png", 7));
      this.header = new RedemptionItemView.TitleBar(664, this.blockIcon.getHeight());
      super.setRect(super.posX, super.posY, this.header.getWidth(), this.header.getHeight(), super.alignment);
   }

   // Formats the time as zero-padded "yyyy-MM-dd HH:mm".
   private String formatDate(long milis) {
      // Calendar.getInstance uses the default time zone and locale, so the text depends on both.
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(milis));
      int[] numbers = new int[6];
      String[] text = new String[numbers.length];
      // Fields 1, 2, 5, 11 and 12 are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
      // MONTH counts from 0, hence the +1.
      numbers[0] = cal.get(1);
      numbers[1] = cal.get(2) + 1;
      numbers[2] = cal.get(5);
      numbers[3] = cal.get(11);
      numbers[4] = cal.get(12);

      for(int i = 0; i < numbers.length; ++i) {
         // Values below 10 get a leading zero. For example, March is 2 + 1 = 3, which becomes
         // "03", and 9:05 gives "09" and "05".
         if(numbers[i] < 10) {
            text[i] = "0" + numbers[i];
         } else {
            text[i] = String.valueOf(numbers[i]);
         }
      }

      // Only the first five slots are joined into the result.
      return (new StringBuffer()).append(text[0]).append("-").append(text[1]).append("-").append(text[2]).append(" ").append(text[3]).append(":").append(text[4]).toString();
   }

   public void bind(MediaItem item) {
      this.item = item;
      this.icon = new ItemCard(item.getDevice());
      // Names under 13 bytes get font size 20; longer ones get size 18.
      if(Interpolator.byteLength(item.getName()) < 13) {
         this.priceLabel = new TextLabel(Fonts.fontSize20, item.getName());
      } else {
         this.priceLabel = new TextLabel(Fonts.fontSize18, item.getName());
      }

      this.priceLabel.setBaseColor(ColorUtil.getColorValue(item.getType(), item.getFlags()));
      this.dateLabel = new TextLabel(Fonts.fontSize20, this.formatDate(item.getDuration()));
      this.dateLabel.setBaseColor(16777215);
      this.detailView = new MoneyLabel(item.getCount());
      ((MoneyLabel)this.detailView).toggleSwapped();
   }

   @Override
   public void draw(Graphics g) {
      // When getNormalImage() is true, the row is drawn one pixel right and one pixel down.
      if(super.getNormalImage()) {
         this.header.place(super.getPosX() + 1, super.getPosY() + 1, 3);
      } else {
         this.header.place(super.getPosX(), super.getPosY(), 3);
      }

      this.blockIcon.place(this.header.getLeft() + 40, this.header.getPosY(), 3);
      this.blockIcon.draw(g);
      if(this.icon != null) {
         this.icon.place(this.blockIcon.getPosX(), this.blockIcon.getPosY(), 3);
         this.icon.draw(g);
      }

      this.nameIcon.place(this.blockIcon.getRight() + 16, this.header.getPosY(), 36);
      this.nameIcon.draw(g);
      // The headings sit 16, 208 and 464 pixels from the block's right edge. The date value is
      // placed 192 pixels right of its heading's left edge.
      this.lostDateIcon.place(this.blockIcon.getRight() + 208, this.header.getPosY(), 36);
      this.lostDateIcon.draw(g);
      this.redemptionPriceIcon.place(this.blockIcon.getRight() + 464, this.header.getPosY(), 36);
      this.redemptionPriceIcon.draw(g);
      this.dateLabel.place(this.lostDateIcon.getLeft() + 192, this.header.getBottom() - 8, 40);
      this.dateLabel.draw(g);
      this.detailView.place(this.header.getRight(), this.header.getBottom() - 8, 40);
      this.detailView.draw(g);
      this.priceLabel.place(this.nameIcon.getPosX() + 4, this.header.getBottom() - 8, 36);
      this.priceLabel.draw(g);
   }

   public MediaItem getItem() {
      return this.item;
   }

   private class TitleBar extends Sprite {
      public TitleBar(int width, int height) {
         super.setRect(super.posX, super.posY, width, height, super.alignment);
      }

      @Override
      public void draw(Graphics g) {
      }
   }
}
