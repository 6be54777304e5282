/*
 * Draws one row of the consign list: a 520-wide row with an item card, the item name, a time-left
 * value and a price shown as a GemLabel. bind() fills the row from a MediaItem, and draw() lays it
 * out on each frame. When item.getEnabled() is true, the name turns grey, a fixed bracketed text
 * follows the name heading and both value columns show "--". bind() must be called before draw,
 * which reads the item and the labels that bind creates.
 */
package shop.auction;

import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.MediaItem;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import ui.panel.GemLabel;
import app.ui.menu2.ItemCard;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class ConsignItemView extends ListItem {
   private MediaItem item;
   private ItemCard icon;
   private ImageLayer blockIcon;
   private ImageLayer nameIcon;
   /**
    * Despite its name, this label shows the item's name.
    */
   private TextLabel priceLabel;
   private ImageLayer timeLeftIcon;
   private ImageLayer priceIcon;
   /**
    * Holds the duration text, which is drawn under the time-left heading.
    */
   private TextLabel sellerLabel;
   private Sprite detailView;
   private ConsignItemView.TitleBar header;

   public ConsignItemView() {
      this.blockIcon = new ImageLayer(this.loadImage("block.png", 5));
      this.nameIcon = new ImageLayer(this.loadImage("word_name.png", 7));
      this.timeLeftIcon = new ImageLayer(this.loadImage("word_timeleft.png", 7));
      this.priceIcon = new ImageLayer(this.loadImage("word_cargoprice.png", 7));
      // At 520 wide the row has room for three heading columns, with the price heading 312 pixels
      // from the block's right edge.
      this.header = new ConsignItemView.TitleBar(520, this.blockIcon.getHeight());
      super.setRect(super.posX, super.posY, this.header.getWidth(), this.header.getHeight(), super.alignment);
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
      this.sellerLabel = new TextLabel(Fonts.fontSize20, item.getDurationText());
      this.sellerLabel.setBaseColor(16777215);
      this.detailView = new GemLabel(item.getCount());
      ((GemLabel)this.detailView).toggleSwapped();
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
      this.timeLeftIcon.place(this.blockIcon.getRight() + 184, this.header.getPosY(), 36);
      this.timeLeftIcon.draw(g);
      this.priceIcon.place(this.blockIcon.getRight() + 312, this.header.getPosY(), 36);
      this.priceIcon.draw(g);
      // The name colour is reset on every draw, so it follows getEnabled() between binds.
      if(this.item.getEnabled()) {
         this.priceLabel.setBaseColor(12632256);
         g.setFont(Fonts.fontSize18);
         g.setRgb(12632256);
         g.drawText("（已出售）", this.nameIcon.getRight() + 8, this.nameIcon.getPosY() - (Fonts.fontSize18.getLineHeight() >> 1), 20);
         g.setFont(Fonts.fontSize20);
         g.setRgb(16777215);
         g.drawText("--", this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         g.drawText("--", this.header.getRight(), this.header.getBottom() - 8, 40);
         g.setFont(GameCanvas.defaultFont);
      } else {
         this.priceLabel.setBaseColor(ColorUtil.getColorValue(this.item.getType(), this.item.getFlags()));
         this.sellerLabel.place(this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         this.sellerLabel.draw(g);
         // The price value is anchored at the header's right edge, level with the other values.
         this.detailView.place(this.header.getRight(), this.header.getBottom() - 8, 40);
         this.detailView.draw(g);
      }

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
